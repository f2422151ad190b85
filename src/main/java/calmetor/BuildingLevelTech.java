/*
 * Research entries that raise the level a building type may reach on one land type, with level and
 * progress shared per (land, building) pair in static tables. gen() fills each pair's recipe chain
 * before instances are built, and apply() moves to the next recipe.
 */
package calmetor;

import pkg_ixe.IxeConst;

import jallenor.Building;
import jallenor.Planet;

public class BuildingLevelTech extends Tech {
	public static final int d1 = Building.land.length;
	public static final int d2 = Building.BUILDING_RANGE;
	public static final int d3 = IxeConst.alphabet.length;
	
	public static byte[][] index = new byte[d1][d2];
	public static float[][] progress = new float[d1][d2];
	
	public static final int max_recipe = d1 * d2 * d3;
	public static String[] all = new String[max_recipe];
	public float relative_mod = eval_relative_mod(max_recipe);
	
	public byte building, land;
	
	public BuildingLevelTech(int new_id, byte land, byte building, byte nl) {
		super(new_id,
				0,
				nl);
		this.building = building;
		this.land = land;
		set(all[land * d2 * d3 + building * d3 + nl], relative_mod);
	}
	
	
	public float progress() { return progress[land][building]; }
	
	public void progress(float val) { progress[land][building] += val; }
	
	
	public void apply() {
		index[land][building] = ++level;
		progress[land][building] = 0.0f;
		if (level < MAX_LEVEL)
			set(all[land * d2 * d3 + building * d3 + level],
					relative_mod);
	}
	
	
	protected void set_msg() {
		msg = Building.name(building) + " (" + Building.land[land] + ") level " + level;
	}
	
	
	public static void gen() {
		for (int l = 0; l < d1; ++l) {
			for (int b = 0; b < d2; ++b) {
				String tmp = "";
				for (int i = 0; i < d3; ++i) {
					// Each level's recipe is the previous one with one random character inserted,
					// so level i has length i and a two-character recipe gains a third at a random
					// position.
					int ix = l * d2 * d3 + b * d3 + i;
					all[ix] = tmp;
					tmp = insert_char(tmp);
				}
			}
		}
	}
	
	
	public boolean _available(Planet p) {
		// Needs a building of this type on this land whose level is at least one below the tech's
		// level.
		for (Building blg: p.buildings[building].list)
			if (blg.land_type(0) == land &&
					blg.level >= level - 1) return true;
		return false;
	}
	
}
