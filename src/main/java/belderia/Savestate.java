/*
 * Holds how many fields one record of each kind puts into each primitive stream of a saved game,
 * and passes saving and loading to one shared writer and one shared reader. A reader divides a
 * stream's length by the matching count to get its number of records. Each count must therefore
 * equal the number of fields one record writes to that stream.
 */
package belderia;

import pkg_ixe.IxeConst;

import pkg_list.Lists;

import jallenor.Building;
import jallenor.Game;

public class Savestate {
	
	public static final long PAGE_ID = 0;
	
	public static final int PLANET_BOOLS = 1;
	public static final int PLANET_BYTES = 2;
	public static final int PLANET_LONGS = 3;
	public static final int PLANET_FLOATS = 5+IxeConst.alphabet.length+Building.BUILDING_RANGE;
	public static final int PLANET_STRINGS = 2;
	
	public static final int ECONOMY_INTS = 1;
	public static final int ECONOMY_FLOATS = 10;
	public static final int ECONOMY_STRINGS = 1;
	
	/**
	 * Two flags plus one input flag per letter of IxeConst.alphabet, matching the reader's active,
	 * append_orientation and input_pool fields.
	 */
	public static final int BUILDING_BOOLS = 2+IxeConst.alphabet.length;
	public static final int BUILDING_BYTES = 8;
	public static final int BUILDING_LONGS = 2;
	public static final int BUILDING_FLOATS = 4+IxeConst.alphabet.length;
	public static final int BUILDING_STRINGS = 1;
	
	public static final int TRADE_LONGS = 3;
	public static final int TRADE_FLOATS = 4;
	public static final int TRADE_STRINGS = 1;
	
	public static final int CONSTRUCTION_BYTES = 2;
	public static final int CONSTRUCTION_LONGS = 1;
	public static final int CONSTRUCTION_FLOATS = 3;
	
	public static final int EVENT_BOOLS = 2;
	public static final int EVENT_BYTES = 2;
	public static final int EVENT_LONGS = 4;
	public static final int EVENT_FLOATS = 1;
	public static final int EVENT_STRINGS = 2;
	
	private static final SavestateWriter save = new SavestateWriter();
	private static final SavestateReader load = new SavestateReader();
	
	public static Lists save(Game game){
		return save.write_list(game);
	}
	
	public static void load(Game game, Lists lists){
		load.read_list(game,lists);
	}
	
}
