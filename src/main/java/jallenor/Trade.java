/*
 * A flow of one named resource from an origin planet to a destination planet. The constructor
 * links both planets' economies and increments their machine counts. update() draws value_out from
 * the origin, and update(float) delivers value_in scaled by efficiency to the destination.
 * alter_value schedules a change event whose delay depends on distance. Event.apply later sets
 * value_in or calls remove.
 */
package jallenor;

public class Trade implements Comparable<Trade> {
	/**
	 * Shared counter that gives each new trade the next id.
	 */
	public static long base_id = 0;
	public Planet p1, p2;  //p1 is origin, p2 is destination.
	public float value_in, value_out;
	public float purity;
	public float distance;
	public String name;
	public long id;
	public Event event = null;
	public Economy economy1, economy2;

	public Trade(boolean load_from_memory) {
		if(!load_from_memory) throw new RuntimeException();
	}
	
	public Trade(Planet p1, Planet p2, String name, float value, float purity) {
		id = Trade.base_id++;
		this.p1 = p1;
		this.p2 = p2;
		this.name = name;
		economy1 = p1.find_economy(name);
		economy2 = p2.find_economy(name);
		economy1.machine_nb++;
		economy2.machine_nb++;
		value_in = value;
		value_out = value;
		this.purity = purity;
		distance = p1.dist(p2);
	}

	public void alter_value(float value) {
		value_out = value;
		Event event = Event.gen_trade_modification_event(Planet.far(distance), p1.id, this, value_out);
		p1.events.add(event);
		p2.events.add(event);
		this.event = event;
	}

	public void remove() {
		economy1.machine_nb--;
		economy2.machine_nb--;
		economy1 = null;
		economy2 = null;
		event = null;
		p1.trade_out.remove(this);
		p2.trade_in.remove(this);
		p1 = null;
		p2 = null;
	}

	public float update(float trade_efficiency) {
		float value = value_in * trade_efficiency;
		economy2.gain(value, purity);  //Adding to destination.
		// The returned figure is the amount times the name length.
		return value * name.length();
	}

	public float update() {
		float value = value_out;
		economy1.lose(value, purity);
		
		// If the origin cannot cover the flow, it is halved toward the remaining stock, e.g. a
		// flow of 4 with 3 left requests 1.5.
		if(economy1.value < value_out) alter_value(economy1.value / 2);  //Need to choke off the flow smoothly.
		return value * name.length();
	}

	public int compareTo(Trade t) {
		// Orders by resource name, then by purity.
		int compare = economy1.name.compareTo(t.economy1.name);
		if(compare == 0) {
			if(purity < t.purity) compare = -1;
			else if(purity > t.purity) compare = 1;
		}
		return compare;
	}
}
