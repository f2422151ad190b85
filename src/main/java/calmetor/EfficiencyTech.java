/*
 * Research entries that give one building type a per-level bonus, with one recipe chain per
 * building and level and progress shared by building id. gen() builds each chain by repeated
 * random insertion, the constructor and apply() pick the recipe for the current level, and set_msg
 * describes the bonus that level brings.
 */
package calmetor;

import pkg_ixe.IxeConst;

import jallenor.Building;
import jallenor.Planet;

public class EfficiencyTech extends Tech {
	public static final int d1 = Building.BUILDING_RANGE;
	public static final int d2 = IxeConst.alphabet.length;
	
	public static byte[] index = new byte[d1];
	public static float[] progress = new float[d1];
	
	/**
	 * Flat [building][level] table: building b, level l sits at b*d2 + l.
	 */
	public static final int max_recipe = d1 * d2;
	public static String[] all = new String[max_recipe];
	public static float relative_mod = eval_relative_mod(max_recipe);
	
	public byte building;
	
	
	public EfficiencyTech(int new_id, byte building, byte nl) {
		super(new_id, 3, nl);
		this.building = building;
		set(all[building * d2 + nl], relative_mod);
	}
	
	
	public float progress() { return progress[building]; }
	
	public void progress(float val) { progress[building] += val; }
	
	
	public void apply() {
		// Stores the new level in the shared table, clears progress and, below MAX_LEVEL, loads
		// the next recipe, one character longer than the last.
		index[building] = ++level;
		progress[building] = 0.0f;
		if (level < MAX_LEVEL)
			set(all[building * d2 + level], relative_mod);
	}
	
	
	public static void gen() {
		for (int b = 0; b < d1; ++b) {
			String tmp = "";
			for (int i = 0; i < d2; ++i) {
				int ix = b * d2 + i;
				all[ix] = tmp;
				tmp = insert_char(tmp);
			}
		}
	}
	
	
	protected void set_msg() {
		String bname = Building.name(building);
		int next_level = level + 1;
		// Integer percent of the maximum level; with a 20-character alphabet, level 5 gives
		// 100*5/20 = 25.
		int percent = 100 * level / IxeConst.alphabet.length;
		
		String _msg = "";
		// One case per building type, as d1 counts them; any other building leaves msg empty.
		switch (building) {
		case Building.BUILDING_COMBINATOR:
			_msg = bname + " " + next_level + "-length appends";
			break;
		case Building.BUILDING_EXCHANGER:
			_msg = bname + " " + percent + "% trade balance";
			break;
		case Building.BUILDING_EXTRACTOR:
			_msg = bname + " " + percent + "% versatility";
			break;
		case Building.BUILDING_FACTORY:
			_msg = "Planet limit " + next_level;
			break;
		case Building.BUILDING_GENERATOR:
			_msg = bname + " " + percent + "% free power";
			break;
		case Building.BUILDING_LABORATORY:
			_msg = bname + " " + next_level + "-lab research";
			break;
		case Building.BUILDING_OBSERVATORY:
			_msg = bname + " " + percent + "% resource retention";
			break;
		case Building.BUILDING_REFINERY:
			_msg = bname + " " + percent + "% versatility";
			break;
		case Building.BUILDING_SPLITTER:
			_msg = bname + " " + next_level + "-length splitting";
			break;
		case Building.BUILDING_STOCKPILE:
			_msg = bname + " " + percent + "% compatibility";
			break;
		}
		msg = _msg;
	}
	
	
	public boolean _available(Planet p) {
		// Unlocked once any building of this type on the planet reaches the tech's level.
		for (Building blg: p.buildings[building].list)
			if (blg.level >= level) return true;
		return false;
	}
}
