/*
 * Holds the whole game state: the clock, the planets, the tech table and galaxy-wide resource
 * totals. restart builds one accessible starting planet and resets every tech to level 1. update
 * advances the clock, runs seven ordered update passes over accessible planets, rebuilds the
 * per-resource totals, checks for victory, prunes unused totals and updates every tech.
 */
package jallenor;

import java.util.ArrayList;

import pkg_ixe.IxeConst;
import pkg_ixe.IxeDialog;
import pkg_ixe.IxeMath;
import pkg_ixe.IxeTime;

import calmetor.BuildingInputTech;
import calmetor.BuildingLevelTech;
import calmetor.EfficiencyTech;
import calmetor.InputPerformanceTech;
import calmetor.Tech;

public class Game {
	/**
	 * Victory requires an aggregate economy with this name reaching value 1 in the last resource
	 * list.
	 */
	private static final String WIN_STR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public long time_start = IxeTime.time();
	public long time_offset;
	public long time_current = time_start;
	public long timelapse = 1000l;
	public float tl = 1;
	/**
	 * Slot count for restart, which fills the array with level, input, input-performance and
	 * efficiency techs in that order.
	 */
	public static final int TECH_COUNT = BuildingInputTech.d1 * BuildingInputTech.d2 + BuildingLevelTech.d1 * BuildingLevelTech.d2 + InputPerformanceTech.d1 * InputPerformanceTech.d2 + EfficiencyTech.d1;
	public Tech[] tech = new Tech[TECH_COUNT];
	public ArrayList<Planet> planets = new ArrayList<Planet>();
	public Planet planet = null;
	public boolean is_victorious;
	public Economy.EconomyList[] all_resources = new Economy.EconomyList[IxeConst.alphabet.length];  //Each index is a resource.
	/**
	 * Set for the duration of restart.
	 */
	public boolean lock = false;
	
	public Game() {
		for(int i = 0;i < all_resources.length;i++) all_resources[i] = new Economy.EconomyList();
	}

	public void instructions() {
		IxeDialog.msg("Instructions", "A total of 1 " + Game.WIN_STR + " has to be generated.");
	}

	public void restart() {
		lock = true;
		planets.clear();
		planet = null;
		int start_planets = 1;

		for(int i = 0;i < start_planets;i++) {
			Planet p = new Planet(null, 100, .5f, .5f, .5f);
			p.accessible = true;
			planets.add(p);
		}
		
		is_victorious = false;
		
		timelapse = 1000l;
		tl = 1;
		time_offset = 0;
		
		Tech.gen_all();
		int index = 0;
		// Every tech starts at level 1 with no progress.
		byte fill = 1;
		for(int i = 0;i < BuildingLevelTech.index.length;i++) for(int j = 0;j < BuildingLevelTech.index[0].length;j++) {
			BuildingLevelTech.index[i][j] = fill;
			BuildingLevelTech.progress[i][j] = 0;
			tech[index] = new BuildingLevelTech(index, (byte)(i), (byte)(j), fill);
			index++;
		}
		
		for(int i = 0;i < BuildingInputTech.index.length;i++) for(int j = 0;j < BuildingInputTech.index[0].length;j++) {
			BuildingInputTech.index[i][j] = fill;
			BuildingInputTech.progress[i][j] = 0;
			tech[index] = new BuildingInputTech(index, (byte)(i), (byte)(j), fill);
			index++;
		}

		for(int i = 0;i < InputPerformanceTech.index.length;i++) for(int j = 0;j < InputPerformanceTech.index[0].length;j++) {
			InputPerformanceTech.index[i][j] = fill;
			InputPerformanceTech.progress[i][j] = 0;
			tech[index] = new InputPerformanceTech(index, (byte)(i), (byte)(j), fill);
			index++;
		}

		for(int i = 0;i < EfficiencyTech.index.length;i++) {
			EfficiencyTech.index[i] = fill;
			EfficiencyTech.progress[i] = 0;
			tech[index] = new EfficiencyTech(index, (byte)(i), fill);
			index++;
		}
		lock = false;
	}

	public Planet find_planet(long id) {
		if(id < 0) return null;
		for(Planet o:planets) {
			if(o.id == id) return o;
		}
		return null;
	}

	public Tech find_tech(int id) {
		if(id < 0 || id >= tech.length) return null;
		return tech[id];
	}

	public void update() {
		long time = IxeTime.time() + time_offset;
		// Ticks last at least 1 ms; tl divides the tick by 8.64e7 ms per day, e.g. 1000 ms gives
		// about 1.157e-5.
		timelapse = Math.max(1l, time - time_current);
		tl = (float)(timelapse) / 8.64e7f;  //Fraction of a day.
		time_current = time;

		// Each pass runs across all accessible planets before the next pass starts.
		for(int i = 0;i < 7;i++) {
			for(Planet p:planets) {
				if(!p.accessible) continue;
				p.update_it(i);
			}
		}

		for(int i = 0;i < all_resources.length;i++) {
			// reset clears amounts and machine counts but keeps names, so the same entries are
			// re-summed.
			for(Economy e:all_resources[i].list) e.reset();
		}
		
		//This tracks the global resource supply, whether or not it can be transported.
		for(Planet p:planets) {
			if(!p.accessible) continue;
			for(int i = 0;i < p.resources.length;i++) {
				for(Economy e:p.resources[i].list) {
					// A miss inserts a copy at -(index+1), which keeps the list sorted for later
					// searches.
					int index = all_resources[i].search(e.name);
					if(index >= 0) all_resources[i].list.get(index).add(e);
					else all_resources[i].list.add(-(index + 1), new Economy(e));
				}
			}
		}

		if(!is_victorious) {
			for(Economy e:all_resources[IxeConst.alphabet.length - 1].list) {
				if(e.name.equals(Game.WIN_STR) && e.value >= 1) {
					is_victorious = true;
					IxeDialog.msg("Victory!", "A total of 1 " + Game.WIN_STR + " has been generated.");
					break;
				}
			}
		}

		// Runs after the sum so machine_nb reflects all planets, dropping entries no machine uses
		// that hold under MINIMUM_VALUE.
		for(int i = 0;i < all_resources.length;i++) all_resources[i].clear_inert();

		Tech.request_update = false;
		for(Tech o:tech) o.update();
	}

	public int level_max(Building b) {
		if(b == null) return 0;
		// The highest level allowed across the building's three land types.
		return IxeMath.max(BuildingLevelTech.index[b.land_type(0)][b.type], BuildingLevelTech.index[b.land_type(1)][b.type], BuildingLevelTech.index[b.land_type(2)][b.type]);
	}

	public int input_tech(byte building, int resource) {
		int index = -1;

		switch(building) {
		case Building.BUILDING_EXTRACTOR:
			index = BuildingInputTech.TECH_EXTRACTOR;
			break;

		case Building.BUILDING_OBSERVATORY:
			index = BuildingInputTech.TECH_OBSERVATORY;
			break;

		case Building.BUILDING_REFINERY:
			index = BuildingInputTech.TECH_REFINERY;
			break;

		case Building.BUILDING_STOCKPILE:
			index = BuildingInputTech.TECH_STOCKPILE;
			break;
		}

		// Building types without input tech give -1.
		return (index >= 0)?BuildingInputTech.index[index][resource]:-1;
	}

	public int performance_tech(byte performance_type) {
		return EfficiencyTech.index[performance_type];
	}

	public int building_limit() {
		return performance_tech(Building.BUILDING_FACTORY);
	}

	public int lab_limit() {
		return performance_tech(Building.BUILDING_LABORATORY);
	}
}
