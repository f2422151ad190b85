/*
 * Research entries that raise performance for one input of a stockpile or generator, with progress
 * shared per (slot, input) pair. Unlike BuildingInputTech, gen() gives every pair its own chain,
 * in which each level adds one random character to the last.
 */
package calmetor;

import pkg_ixe.IxeArray;
import pkg_ixe.IxeConst;

import jallenor.Building;
import jallenor.Economy;
import jallenor.Planet;

public class InputPerformanceTech extends Tech {
	/**
	 * The building field is a slot in this array; set_msg and _available map it to the Building
	 * id.
	 */
	public static final int[] building_indices = new int[] { Building.BUILDING_STOCKPILE,
			Building.BUILDING_GENERATOR
	};
	
	public static final int TECH_STOCKPILE = IxeArray.find(building_indices, Building.BUILDING_STOCKPILE);
	public static final int TECH_GENERATOR = IxeArray.find(building_indices, Building.BUILDING_GENERATOR);
	
	public static final int d1 = building_indices.length;
	public static final int d2 = IxeConst.alphabet.length;
	public static final int d3 = IxeConst.alphabet.length;
	
	public static byte[][] index = new byte[d1][d2];
	public static float[][] progress = new float[d1][d2];
	
	public static final int max_recipe = d1 * d2 * d3;
	public static String[] all = new String[max_recipe];
	/**
	 * Computed per instance here, from the same table size each time.
	 */
	public float relative_mod = eval_relative_mod(max_recipe);
	
	public byte building, input;
	
	public InputPerformanceTech(int new_id, byte building, byte input, byte nl) {
		super(new_id, 2, nl);
		this.input = input;
		this.building = building;
		set(all[building * d2 * d3
		        + input * d3
		        + nl],
				relative_mod);
	}
	
	
	public float progress() { return progress[building][input]; }
	
	public void progress(float val) {	progress[building][input] += val; }
	
	
	public void apply() {
		// Level rises before indexing, so the next recipe belongs to the new level.
		index[building][input] = ++level;
		progress[building][input] = 0.0f;
		if (level < MAX_LEVEL)
			set(all[building * d2 * d3
			        + input * d3
			        + level],
					relative_mod);
	}
	
	
	protected void set_msg() {
		msg = Building.name(building_indices[building]) + " " + Economy.raw_str(input) + " performance " + level;
	}
	
	
	public static void gen() {
		for (int b = 0; b < d1; ++b) {
			for (int i = 0; i < d2; ++i) {
				String tmp = "";
				for (int l = 0; l < d3; ++l) {
					// Index b*d2*d3 + i*d3 + l; the recipe stored there has length l.
					int ix = b * d2 * d3 + i * d3 + l;
					all[ix] = tmp;
					tmp = insert_char(tmp);
				}
			}
		}
	}
	
	
	public boolean _available(Planet p) {
		for (Building blg: p.buildings[building_indices[building]].list)
			if (blg.level >= level) return true;
		return false;
	}
	
}
