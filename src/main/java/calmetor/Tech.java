/*
 * Shared base for the four research kinds. Subclasses keep level and progress in static tables and
 * supply recipe strings. This class turns a recipe into a research speed, completes research in
 * update() and checks availability. gen_all() must run once before any subclass instance is made.
 */
package calmetor;

import java.util.ArrayList;

import pkg_core.HardInfo;

import pkg_ixe.IxeConst;

import jallenor.Building;
import jallenor.Economy;
import jallenor.Planet;

public abstract class Tech {
	public static boolean request_update = false;
	
	public static final int MAX_LEVEL = IxeConst.alphabet.length;
	
	public String name;
	public byte type;
	public byte level;// string index
	public float speed_modifier = 1.0f;
	public boolean completed = false;
	
	/**
	 * Lab buildings currently working on this tech; each one is cleared and the list is emptied on
	 * completion.
	 */
	public ArrayList<Building> labs = new ArrayList<>();
	public TechLabel1 label1;
	public TechLabel2 label2;
	public String msg = "?";
	
	public int id;
	
	
	public Tech(int new_id, int new_type, int nl) {
		id = new_id;
		// 0 is building level, 1 building input, 2 input performance and 3 efficiency, as the
		// subclasses pass it.
		type = (byte) new_type;
		level = (byte) nl;
		
		label1 = new TechLabel1(this);
		label2 = new TechLabel2(this);
	}
	
	
	public static void gen_all() {
		BuildingInputTech.gen();
		BuildingLevelTech.gen();
		InputPerformanceTech.gen();
		EfficiencyTech.gen();
	}
	
	
	public abstract float progress();
	
	
	public abstract void progress(float val);
	
	
	public void update() {
		// Progress lives in the subclass's shared table, so reaching 1.0 completes the whole slot;
		// apply() loads the next recipe before the labs are released.
		if (!completed && progress() >= 1.0f) {
			apply();
			request_update = true;
			
			for (Building lab: labs) lab.clear_tech();
			labs.clear();
		}
	}
	
	
	public void set(String str, float mod) {
		name = str;
		// Longer recipes research more slowly: a 4-character recipe with mod 2 gives 0.5.
		speed_modifier = 1.0f / str.length() * mod;
		set_msg();
	}
	
	
	abstract public void apply();
	
	
	abstract protected void set_msg();
	
	
	public abstract class TechLabel {
		public Tech tech;
		
		public TechLabel(Tech t) { tech = t; }
		
		
	}
	
	
	public class TechLabel1 extends TechLabel {
		public TechLabel1(Tech t) { super(t); }
		
		
		public String toString() { return tech.name + " " + tech.msg; }
	}
	
	
	public class TechLabel2 extends TechLabel {
		public TechLabel2(Tech t) { super(t); }
		
		
		public String toString() {
			return String.format("%.2f%% ", tech.progress() * 100) + tech.msg +
					" (" + tech.labs.size() + "/" + HardInfo.game.lab_limit() + ")";
		}
	}
	
	
	public String toString() { return String.format("%.2f%% ", progress() * 100) + msg; }
	
	
	static protected String insert_char(String str) {
		// Inserts a random character at a random position of the string
		char ch = Economy.raw_str(IxeConst.ixe_RANDOM.nextInt(IxeConst.alphabet.length));
		int range = str.length() + 1,
				i = range <= 1 ? 0 : IxeConst.ixe_RANDOM.nextInt(range);
		if (i <= 0) return ch + str;
		else if (i >= str.length())
			return str + ch;
		else return str.substring(0, i) + ch + str.substring(i);
		
	}
	
	
	public boolean available(Planet p) {
		if (completed) return false;
		return _available(p);
	}
	
	
	abstract public boolean _available(Planet p);
	
	
	static protected float eval_relative_mod(int recipe_size) {
		final int type_count = 4; // hard number
		// Total recipes divided by four times this kind's count, so a kind holding a quarter of
		// all recipes gets 1.0.
		return (float) total_tech_count() / (type_count * recipe_size);
	}
	
	
	private static long total_tech_count() {
		return BuildingInputTech.max_recipe + BuildingLevelTech.max_recipe
				+ EfficiencyTech.max_recipe + InputPerformanceTech.max_recipe;
	}
}
