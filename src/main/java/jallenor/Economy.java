/*
 * Tracks the stock of one named resource as an amount plus the fraction of it that is refined,
 * along with per-tick counters of what was expected and realized on input and output. The input
 * and output calls update those counters and then move the amount through lose and gain, which
 * blend purity as an amount-weighted average. available_input_at_building uses the previous tick's
 * counters to estimate what a building can draw. The nested list keeps economies sorted by name so
 * they can be binary searched, and it prunes entries that no machine uses.
 */
package jallenor;

import java.util.ArrayList;
import java.util.Iterator;

import pkg_ixe.Ixe;
import pkg_ixe.IxeConst;
import pkg_ixe.IxeMath;

public class Economy implements Comparable<Economy> {
	public static final Economy EMPTY = new Economy("");

	/**
	 * Threshold below which an amount counts as empty, both for pruning in clear_inert and for the
	 * trade-abandonment checks in Event.
	 */
	public static final float MINIMUM_VALUE = .001f;
	public String			name;
	public float			value;
	public float			purity;  //Fraction of refined material.
	public float			room;  //In the input register.
	public float			input_expected_last, input_realized_last, input_value;  //For computing high-capacity input usage.
	public float			input_expected, input_realized, expected, realized;
	public int				machine_nb;  //For objects, number of true machine pointers.
	/**
	 * Per-letter counts of the name, indexed by char minus 'A'; set_name requires every character
	 * of the name to land inside this array.
	 */
	public byte[]			chars = new byte[IxeConst.alphabet.length];

	/**
	 * Leaves every field at its Java default (name null), so the caller must fill the object in;
	 * passing false throws.
	 */
	public Economy(boolean load_from_memory) {
		if(!load_from_memory) throw new RuntimeException();
	}

	public Economy(String name) {
		this(name, 0, 0);
	}

	public Economy(String name, float value, float purity) {
		reset();
		set_name(name);
		this.value = value;
		this.purity = purity;
	}

	/**
	 * Because reset zeroes value first, add leaves this copy with e's value, purity and counters;
	 * the *_last and input_value fields stay zero.
	 */
	public Economy(Economy e) {
		set_name(e.name);
		reset();
		add(e);
	}

	public void reset(String name) {
		set_name(name);
		reset();
	}

	public void set_name(String name) {
		this.name = name;
		for(int i = 0;i < chars.length;i++) chars[i] = 0;
		for(int i = 0;i < name.length();i++) chars[name.charAt(i) - 'A']++;
	}

	public void reset() {
		clear();
		room = 0;
		input_expected_last = 0;
		input_realized_last = 0;
		input_value = 0;
		input_expected = 0;
		input_realized = 0;
		expected = 0;
		realized = 0;

		machine_nb = 0;
	}

	public void clear() {
		value = 0;
		purity = 0;
	}

	//Used when consolidating planet economies into the galaxy-wide values.
	public void add(Economy e) {
		// Amount-weighted purity, e.g. 2 at 0.5 plus 2 at 1.0 gives (1+2)/4 = 0.75; a non-positive
		// combined amount gives 0.
		purity = (value + e.value <= 0)?0:(value * purity + e.value * e.purity) / (value + e.value);
		value += e.value;
		input_expected += e.input_expected;
		input_realized += e.input_realized;
		expected += e.expected;
		realized += e.realized;

		machine_nb += e.machine_nb;
	}

	//The stat collector tells you how much was input with how much was wanted, and whether that input was pure or not.
	public void input(float expected, float realized) {
		input_expected += expected;
		input_realized += realized;
		lose(realized);
	}

	public void input(float expected, float realized, float purity) {
		input_expected += expected;
		input_realized += realized;
		lose(realized, purity);
	}

	public void output(float expected, float realized) {
		this.expected += expected;
		this.realized += realized;
		gain(realized);
	}

	public void output(float expected, float realized, float purity) {
		this.expected += expected;
		this.realized += realized;
		gain(realized, purity);
	}

	public float available_input_at_building(float rate) { return available_input_at_building(rate, value); }

	/**
	 * Scales last tick's fill ratio by input_value and by this building's share of the expected
	 * input. E.g. expected 10, realized 5, input_value 8, rate 2: 0.5*8*0.2 = 0.8, then capped by
	 * rate and cap.
	 */
	public float available_input_at_building(float rate, float cap) {
		if(input_expected_last <= 0) return 0;

		return IxeMath.min(cap, rate, IxeMath.max(0, (input_realized_last / input_expected_last) * input_value * (rate / input_expected_last)));
	}

	public int compareTo(Economy e) {
		return name.compareTo(e.name);
	}

	public String toString() { return name; }

	public static char raw_str(int res) { return (char)('A' + res); }

	public static char refined_str(int res) { return (char)('a' + res); }

	//Computes the purity of a resource based on the number of lowercase letters.
	public static float purity(String name) {
		int p = 0;
		for(int i = 0;i < name.length();i++) {
			char c = name.charAt(i);
			if('a' <= c && c <= 'z') p++;
		}
		return (float)p / name.length();
	}
	
	//Increases resource count, clamps result to >= 0.
	public void gain(float value) { this.value = Math.max(0, this.value + value); }

	public void gain(float value, float purity) {
		this.purity = Ixe.clamp((this.value + value <= 0)?0:(this.value * this.purity + value * purity) / (this.value + value), 0, 1);
		this.value = Math.max(0, this.value + value);
	}

	//Decreases resource count, clamps result to >= 0.
	public void lose(float value) { this.value = Math.max(0, this.value - value); }

	public void lose(float value, float purity) {
		// Removes an amount together with its purity. E.g. 4 at 0.5 minus 2 at 1.0 gives (2-2)/2 =
		// 0. Emptying the stock sets purity to 0.
		this.purity = Ixe.clamp((this.value - value <= 0)?0:(this.value * this.purity - value * purity) / (this.value - value), 0, 1);
		this.value = Math.max(0, this.value - value);
	}

	/**
	 * Amount usable when a given purity is required. E.g. value 10 at purity 0.3 with 0.6 required
	 * gives 5; a requirement under MINIMUM_VALUE allows the whole value.
	 */
	public float available_purity(float purity) {
		if(purity < MINIMUM_VALUE) return value;
		return IxeMath.min(this.purity / purity * value, value);
	}

	public float available_unrefined() { return IxeMath.max(0, value - value * purity); }

	public static class EconomyList {
		public ArrayList<Economy> list = new ArrayList<Economy>();

		public int search(String key) { return search(key, 0, list.size() - 1); }

		/**
		 * Binary search over names, which must already be sorted. A miss returns -(insertion point
		 * + 1), so an empty list gives -1, meaning insert at 0.
		 */
		public int search(String key, int lo, int hi) {
			while(lo <= hi) {
				int mid = (lo + hi) >>> 1;
				Economy e = list.get(mid);
				int compare = e.name.compareTo(key);
				if(compare < 0) lo = mid + 1;
				else if(compare > 0) hi = mid - 1;
				else return mid;
			}
			return -(lo + 1);
		}

		public void clear_inert() {
			Iterator<Economy> it = list.iterator();
			while(it.hasNext()) {
				Economy e = it.next();
				// Keeps any entry still referenced by a machine, even when its amount is below
				// MINIMUM_VALUE.
				if(e.machine_nb <= 0 && e.value < MINIMUM_VALUE) it.remove();
			}
		}
	}
}
