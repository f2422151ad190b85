/*
 * Timed game actions (building creation, upgrade and removal, trade creation and changes,
 * expansion) that carry planet and object ids, a start and a stop time in milliseconds, and
 * messages for the running and finished states. Factory methods set the fields for each kind.
 * should_apply reports when an active event's stop time has passed, and apply then looks up the
 * target through the global game and changes it. Events order by stop time, update_stop recomputes
 * that time from remaining cost, and toString renders a countdown.
 */
package jallenor;

import pkg_core.HardInfo;

import pkg_ixe.IxeTime;

//A negative stop value indicates the event has been stalled.
public class Event implements Comparable<Event> {
	public static final byte EVENT_BUILDING_CREATE = 0;
	public static final byte EVENT_BUILDING_UPDATE = 1;
	public static final byte EVENT_BUILDING_REMOVE = 2;
	public static final byte EVENT_TRADE_CREATE = 3;
	public static final byte EVENT_TRADE_UPDATE = 4;
	public static final byte EVENT_EXPAND = 5;

	public long     	start, stop;
	public long			id1, id2;
	public float    	float_val;
	public byte     	byte_val;
	public byte     	type, type_after;
	public String   	msg_active, msg_inactive;
	public boolean		active;
	public boolean		canceled;

	public Event() {
		id2 = -1;
		float_val = 0;
		byte_val = 0;
		type = -1;
		msg_active = "Event";
		msg_inactive = "Event";
		active = true;
		canceled = false;
		start = IxeTime.time();
	}

	/**
	 * Stop equals start and the event is inactive, so should_apply never fires. The event only
	 * displays its finished message.
	 */
	public static Event gen_build_event(long planet, long building, int type) {
		Event e = new Event();
		e.stop = e.start;
		e.type = Event.EVENT_BUILDING_CREATE;
		e.id1 = planet;
		e.id2 = building;
		e.msg_inactive = "Construction of " + Building.name(type);
		e.active = false;
		return e;
	}

	/**
	 * Stop is left at 0 and must be set by update_stop; byte_val holds the target level, one above
	 * the current one.
	 */
	public static Event gen_upgrade_event(Building building) {
		Event e = new Event();
		e.type = Event.EVENT_BUILDING_UPDATE;
		e.id1 = building.planet.id;
		e.id2 = building.id;
		e.byte_val = (byte)(building.level + 1);
		e.msg_active = "Upgrading " + building.name() + " " + building.level + " -> " + e.byte_val;
		e.msg_inactive = "Upgraded " + building.name() + " " + building.level + " -> " + e.byte_val;
		return e;
	}

	//Default build time is 0.
	public static Event gen_clear_event(long planet, int building, byte type) {
		Event e = new Event();
		e.stop = e.start;
		e.id1 = planet;
		e.id2 = building;
		e.byte_val = type;
		e.msg_inactive = "Removal of " + Building.name(type);
		e.active = false;

		e.type = Event.EVENT_BUILDING_REMOVE;
		return e;
	}
	
	public static Event gen_trade_event(long duration, long planet, Trade trade, float value) {
		Event e = new Event();
		e.id1 = planet;
		e.id2 = trade.id;
		e.float_val = value;
		// Duration is in seconds and is converted to milliseconds.
		e.stop = e.start + duration * 1000l;
		e.type = Event.EVENT_TRADE_CREATE;
		e.msg_active = "Establishing trade line for " + value + " " + trade.economy1.name;
		e.msg_inactive = "Established trade line for " + value + " " + trade.economy1.name;
		return e;
	}

	public static Event gen_trade_modification_event(long duration, long planet, Trade trade, float value) {
		Event e = new Event();
		e.id1 = planet;
		e.id2 = trade.id;
		e.stop = e.start + duration * 1000l;
		e.type = Event.EVENT_TRADE_UPDATE;

		// An origin stock under MINIMUM_VALUE turns the change into an abandonment with a flow of
		// 0.
		if(trade.economy1.value < Economy.MINIMUM_VALUE) {
			e.msg_active = "Abandoning trade line for " + trade.economy1.name;
			e.msg_inactive = "Abandoned trade line for " + trade.economy1.name;
			e.float_val = 0;
		} else {
			e.msg_active = "Changing trade line for " + value + " " + trade.economy1.name;
			e.msg_inactive = "Changed trade line for " + value + " " + trade.economy1.name;
			e.float_val = value;
		}
		return e;
	}

	public static Event gen_expand_event(long duration, long planet1, long planet2, String name) {
		Event e = new Event();
		e.stop = e.start + duration * 1000l;
		e.type = Event.EVENT_EXPAND;
		e.id1 = planet1;
		e.id2 = planet2;

		e.msg_active = "Expanding to unknown planet";
		e.msg_inactive = "Expanded to " + name;

		return e;
	}

	/**
	 * Marks the event finished at the current game time before acting. A target that cannot be
	 * found ends apply early, leaving the event finished with no effect.
	 */
	public void apply() {
		Planet p = null;
		Building b = null;
		Trade t = null;
		active = false;
		canceled = false;
		stop = HardInfo.game.time_current;

		switch(type) {
		case EVENT_BUILDING_CREATE:
			break;
		case EVENT_BUILDING_UPDATE:
			p = HardInfo.game.find_planet(id1);
			if(p == null) return;
			b = p.find_building(id2);
			if(b == null) return;
			b.increase_level(byte_val);
			break;
		case EVENT_BUILDING_REMOVE:
			break;
		case EVENT_TRADE_CREATE:
			p = HardInfo.game.find_planet(id1);
			if(p == null) return;
			t = p.find_trade(id2);
			if(t == null) return;
			t.value_in = float_val;
			break;
		case EVENT_TRADE_UPDATE:
			p = HardInfo.game.find_planet(id1);
			if(p == null) return;
			t = p.find_trade(id2);
			if(t == null) return;
			// For an abandonment, the trade is removed only if the origin planet's event list
			// holds no trade-update event for the same trade id.
			if(t.economy1.value < Economy.MINIMUM_VALUE) {
				boolean keep = false;
				for(Event e:t.p1.events) {
					if(e.type == Event.EVENT_TRADE_UPDATE && id2 == e.id2) {
						keep = true;
						break;
					}
				}
				if(!keep) t.remove();
			} else {
				t.value_in = float_val;
			}
			break;
		case EVENT_EXPAND:
			// Expansion targets id2, the destination planet, and the window list is refreshed so
			// the newly accessible planet is shown.
			p = HardInfo.game.find_planet(id2);
			if(p == null) return;
			p.accessible = true;
			HardInfo.window.update_list();
			break;
		}
	}

	public String toString() {
		String countdown = "";
		if(stop < 0) {
			countdown = "Stalled";
		} else if(canceled) {
			countdown = "Canceled";
		} else if(HardInfo.game.time_current < stop) {
			long t = (stop-HardInfo.game.time_current) / 1000l;
			String format = "%02d";
			String format2 = "%2d";
			// Seconds are split into days, hours, minutes and seconds, e.g. 90061 becomes "
			// 1:01:01:01". Shorter spans pad with blank characters so the columns line up.
			if(t >= 86400l) {
				countdown = String.format(format2, t / 86400l) + ":" + String.format(format, t % 86400l / 3600l) + ":" + String.format(format, t % 3600l / 60l) + ":" + String.format(format, t % 60l);
			} else if(t >= 3600l) {
				countdown = " ⠀" + String.format(format2, t % 86400l / 3600l) + ":" + String.format(format, t % 3600l / 60l) + ":" + String.format(format, t % 60l);
			} else if(t >= 60l) {
				countdown = "⠀⠀⠀" + String.format(format2, t % 3600l / 60l) + ":" + String.format(format, t % 60l);
			} else {
				countdown = "⠀⠀⠀⠀⠀" + String.format(format2, t % 60l);
			}
		} else if(!active) return msg_inactive;
		return countdown + " " + msg_active;
	}
	
	/**
	 * Equality uses only start and stop, and casts without checking the type.
	 */
	public boolean equals(Object o) { return (start == ((Event)o).start && stop == ((Event)o).stop); }

	//Events sort by stop time.
	public int compareTo(Event o) {
		long c;
		// Compares by sign rather than returning the difference, so large long gaps cannot
		// overflow an int.
		c = stop - o.stop;
		if(c > 0) return 1;
		if(c < 0) return -1;

		return 0;
	}

	//If this is true, the event should be acted on.
	public boolean should_apply() {
		// Requiring stop > start excludes zero-length events and stalled ones, whose stop is -1.
		return (active && stop > start && stop <= HardInfo.game.time_current);
	}

	public void cancel() {
		active = false;
		canceled = true;
		stop = HardInfo.game.time_current;
	}

	public void update_stop(float cost, float progress, float increment) {
		if(!active) return;

		// Remaining cost divided by progress per tick, times tick length. E.g. cost 100, progress
		// 40, increment 20 and timelapse 1000 gives now+3000. No progress stalls the event.
		if(increment <= 0) stop = -1;
		else stop = HardInfo.game.time_current + (long)(HardInfo.game.timelapse * (cost - progress) / increment);
	}

	//Completes the event within one time interval (i.e. not instantly, but immediately).
	public void request_stop() {
		stop = HardInfo.game.time_current;
	}

	//Milliseconds left until the stop time.
	public long remaining_time() {
		return stop - HardInfo.game.time_current;
	}
}
