/*
 * Research entries that each raise one input level for one of four building types, with progress
 * kept per (building slot, input) pair in static tables shared by every instance. gen() must fill
 * the recipe table before any instance is built, because the constructor and apply() read their
 * next recipe from it.
 */
package calmetor;

import pkg_ixe.IxeArray;
import pkg_ixe.IxeConst;

import jallenor.Building;
import jallenor.Economy;
import jallenor.Planet;

public class BuildingInputTech extends Tech {
	/**
	 * The building field holds a slot in this array, not a Building id; set_msg and _available map
	 * it back.
	 */
	public static final int[] building_indices = new int[] { Building.BUILDING_EXTRACTOR,
			Building.BUILDING_STOCKPILE,
			Building.BUILDING_REFINERY,
			Building.BUILDING_OBSERVATORY
	};
	
	public static final int TECH_EXTRACTOR = IxeArray.find(building_indices, Building.BUILDING_EXTRACTOR);
	public static final int TECH_STOCKPILE = IxeArray.find(building_indices, Building.BUILDING_STOCKPILE);
	public static final int TECH_REFINERY = IxeArray.find(building_indices, Building.BUILDING_REFINERY);
	public static final int TECH_OBSERVATORY = IxeArray.find(building_indices, Building.BUILDING_OBSERVATORY);
	
	public static final int d1 = building_indices.length;
	public static final int d2 = IxeConst.alphabet.length;
	public static final int d3 = IxeConst.alphabet.length;
	
	public static byte[][] index = new byte[d1][d2];
	public static float[][] progress = new float[d1][d2];
	
	public static final int max_recipe = d1 * d2 * d3;
	/**
	 * Flat [slot][input][level] table: with a 4-character alphabet, slot 1, input 2, level 3 sits
	 * at 1*16 + 2*4 + 3 = 27.
	 */
	public static String[] all = new String[max_recipe];
	public static float relative_mod = eval_relative_mod(max_recipe);
	
	public byte building, input;
	
	
	public BuildingInputTech(int id, byte building, byte input, byte level) {
		super(id, 1, level);
		this.building = building;
		this.input = input;
		set(all[building * d2 * d3
		        + input * d3
		        + level],
				relative_mod);
	}
	
	
	protected void set_msg() {
		msg = Building.name(building_indices[building]) + " input " + Economy.raw_str(input) + " level " + level;
	}
	
	
	public float progress() { return progress[building][input]; }
	
	public void progress(float val) {	progress[building][input] += val; }
	
	
	public void apply() {
		// Level rises before the lookup, so the recipe loaded belongs to the new level; the
		// MAX_LEVEL check keeps the index inside d3.
		index[building][input] = ++level;
		progress[building][input] = 0.0f;
		if (level < MAX_LEVEL)
			set(all[building * d2 * d3
			        + input * d3
			        + level],
					relative_mod);
	}
	
	
	public static void gen() {
		char[] buf = new char[IxeConst.alphabet.length];
		for (int l = 0; l < d3; ++l) {
			// Level l's recipe is the first l characters of buf: buf gets fresh random characters
			// once per level, is reshuffled for each input, and every building slot then shares
			// that input's string.
			for (int j = 0; j <= l; ++j)
				buf[j] = IxeConst.alphabet[IxeConst.ixe_RANDOM.nextInt(IxeConst.alphabet.length)];
			for (int i = 0; i < d2; ++i) {
				IxeArray.shuffle(IxeConst.ixe_RANDOM, buf, 0, l - 1);
				for (int b = 0; b < d1; ++b) {
					int ix = b * d2 * d3 + i * d3 + l;
					all[ix] = "";
					for (int k = 0; k < l; ++k) all[ix] += buf[k];
				}
			}
		}
	}
	
	
	public boolean _available(Planet p) {
		// Available once any building of the mapped type on the planet has reached this tech's
		// level.
		for (Building blg: p.buildings[building_indices[building]].list)
			if (blg.level >= level) return true;
		return false;
	}
	
}
