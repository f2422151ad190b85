/*
 * Rebuilds a Game from one ListPage of a Lists by reading typed arrays stored at consecutive
 * integer keys. A one-element array is passed down as a shared cursor, so the key each reader uses
 * depends only on how many keys the earlier reads took. The order is the header, then the techs,
 * then the planet table, then for each planet its economies, buildings, constructions, trades and
 * events. All planets are created before their sub-records, so ids that point at other planets can
 * be looked up, and trade links between planets are made last. Within each call, every stream has
 * its own index that moves forward one field at a time in a fixed order.
 */
package belderia;

import java.util.ArrayList;

import pkg_ixe.IxeConst;

import pkg_list.ListPage;
import pkg_list.Lists;

import jallenor.Building;
import jallenor.Construction;
import jallenor.Economy;
import jallenor.Event;
import jallenor.Game;
import jallenor.Planet;
import jallenor.Trade;

import calmetor.BuildingInputTech;
import calmetor.BuildingLevelTech;
import calmetor.EfficiencyTech;
import calmetor.InputPerformanceTech;

public class SavestateReader {
	
	public void read_list(Game game, Lists list){
		
		// game.lock is raised for the whole rebuild and lowered only once read returns normally.
		game.lock = true;
		
		ListPage page = list.get_page(Savestate.PAGE_ID);
		
		// The cursor starts at key 0; read takes keys 0 and 1 for the header before the tech and
		// planet readers continue from key 2.
		read(new int[]{0}, page, game);
		
		game.lock = false;
	}
	
	private void read(int it[], ListPage page, Game game){
		
		boolean[] bools = page.getBooleans(it[0]++);
		long[] longs = page.getLongs(it[0]++);
		
		int bool_it = 0, long_it = 0;
		
		game.is_victorious = bools[bool_it++];
		game.time_start = longs[long_it++];
		game.time_offset = longs[long_it++];
		game.time_current = longs[long_it++];
		game.timelapse = longs[long_it++];
		
		// Only the id is kept for now, because read_planet replaces the planet list; the id is
		// resolved after that call.
		long selected_planet = longs[long_it++];
		
		this.read_tech(it, page, game);
		
		this.read_planet(it, page, game, game.planets);
		
		game.planet = game.find_planet(selected_planet);
		
	}
	
	private void read_planet(int it[], ListPage page, Game game, ArrayList<Planet> planets){
		
		planets.clear();
		
		boolean[] bools = page.getBooleans(it[0]++);
		byte[] bytes = page.getBytes(it[0]++);
		long[] longs = page.getLongs(it[0]++);
		float[] floats = page.getFloats(it[0]++);
		String[] strings = page.getStrings(it[0]++);
		
		int bool_it = 0, byte_it = 0, long_it = 0, float_it = 0, string_it = 0;
		
		Planet planet;
		int f;
		
		// There is one flag per planet, so the flag stream's length is the planet count; for
		// example, 4 flags give 4 planets.
		int size = bools.length / Savestate.PLANET_BOOLS;
		
		// The first long and the first string are page-wide values, so each planet's longs start
		// at index 1 and its strings at index 1.
		Planet.base_id = longs[long_it++];
		Planet.comment_all = strings[string_it++];
		
		for(int i=0;i<size;++i){

			planet = new Planet(true);
			planets.add(planet);
			
			planet.accessible = bools[bool_it++];
			
			planet.building_nb = bytes[byte_it++];
			planet.moon_nb = bytes[byte_it++];
			
			planet.id = longs[long_it++];
			planet.parent_id = longs[long_it++];
			
			planet.timestamp = longs[long_it++];
			
			planet.trade_outgoing_total = floats[float_it++];
			planet.trade_incoming_total = floats[float_it++];
			
			// The float count per planet depends on p.length, the alphabet length and
			// bonus.length, read in this order.
			for(f=0;f<planet.p.length;++f){
				planet.p[f] = floats[float_it++];
			}
			
			for(f=0;f<IxeConst.alphabet.length;++f){
				planet.extraction[f] = floats[float_it++];
			}
			
			for(f=0;f<planet.bonus.length;++f){
				planet.bonus[f] = floats[float_it++];
			}
			
			planet.name = strings[string_it++];
			planet.comment = strings[string_it++];

		}
		
		// Sub-records are read in a second pass, so the id of any planet can already be looked up.
		// Economies are read before buildings, which call find_all_economies, and buildings before
		// constructions, which look buildings up through find_building.
		for(int i=0;i<planets.size();++i){
			planet = planets.get(i);
			this.read_economy(it, page, game, planet.resources);
			this.read_building(it, page, game, planet.buildings);
			this.read_construction(it, page, game, planet.constructions);
			this.read_trade(it, page, game, planet.trade_out);
			this.read_event(it, page, game, planet.events);
			planet.eval_events();
		}
		
		// A third pass runs once every planet has its economies and trades, and attaches each
		// outgoing trade to its destination planet.
		for(Planet p:planets){
			for(Trade t:p.trade_out){
				t.economy2 = t.p2.find_economy(t.name);
				t.p2.add_trade(true, t);
			}
		}
		
	}
	
	private void read_building(int it[], ListPage page, Game game, Building.BuildingList[] lists){
		
		for(int i=0;i<lists.length;++i){
			lists[i].list.clear();
		}
		
		boolean[] bools = page.getBooleans(it[0]++);
		byte[] bytes = page.getBytes(it[0]++);
		long[] longs = page.getLongs(it[0]++);
		float[] floats = page.getFloats(it[0]++);
		String[] strings = page.getStrings(it[0]++);
		
		int bool_it = 0, byte_it = 0, long_it = 0, float_it = 0, string_it = 0;
		
		Building building;
		int k, f;
		
		// There are eight bytes per building, so the byte stream's length divided by
		// BUILDING_BYTES is the building count; for example, 24 bytes give 3 buildings.
		int size = bytes.length / Savestate.BUILDING_BYTES;
		
		for(int i=0;i<size;++i){

			building = new Building(true);
			
			building.active = bools[bool_it++];
			building.append_orientation = bools[bool_it++];
			for(k=0;k<IxeConst.alphabet.length;++k){
				building.input_pool[k] = bools[bool_it++];
			}
			
			building.type = bytes[byte_it++];
			building.land_type = bytes[byte_it++];
			building.level = bytes[byte_it++];
			building.selected_level = bytes[byte_it++];
			building.x = bytes[byte_it++];
			building.y = bytes[byte_it++];
			building.id = bytes[byte_it++];
			building.machine_range = bytes[byte_it++];
			
			// The planet and the tech are stored as ids and resolved below; the tech id is
			// narrowed to int for find_tech.
			long planet = longs[long_it++];
			long tech = longs[long_it++];
			
			building.power_satisfaction = floats[float_it++];
			building.activity_input_expected = floats[float_it++];
			building.activity_input_realized = floats[float_it++];
			building.used_storage = floats[float_it++];
			for(f=0;f<IxeConst.alphabet.length;++f){
				building.output_pool[f] = floats[float_it++];
			}
			
			building.input_str = strings[string_it++];
			
			building.planet = game.find_planet(planet);
			building.replace_tech(game.find_tech((int)tech));
			// empty land goes into the last list
			lists[building.type == Building.BUILDING_NONE ? lists.length-1 : building.type].list.add(building);
			building.find_all_economies();
		}
		
	}
	
	private void read_economy(int it[], ListPage page, Game game, Economy.EconomyList[] lists){
		
		for(int i=0;i<lists.length;++i){
			lists[i].list.clear();
		}
		
		int[] ints = page.getInts(it[0]++);
		float[] floats = page.getFloats(it[0]++);
		String[] strings = page.getStrings(it[0]++);
		
		int int_it = 0, float_it = 0, string_it = 0;
		
		Economy economy;
		// There is one int per economy, so the int stream's length is the economy count.
		int size = ints.length / Savestate.ECONOMY_INTS;
		
		for(int i=0;i<size;++i){
			
			economy = new Economy(true);
			
			economy.machine_nb = ints[int_it++];
			
			economy.value = floats[float_it++];
			economy.purity = floats[float_it++];
			economy.input_expected_last = floats[float_it++];
			economy.input_realized_last = floats[float_it++];
			economy.input_value = floats[float_it++];
			economy.input_expected = floats[float_it++];
			economy.input_realized = floats[float_it++];
			economy.expected = floats[float_it++];
			economy.realized = floats[float_it++];
			economy.room = floats[float_it++];
			
			economy.set_name(strings[string_it++]);
			
			// Economies are grouped by name length: a one-letter name goes to lists[0] and a
			// two-letter name to lists[1]. An economy with an empty name is read but added to no
			// list.
			if( ! economy.name.isEmpty() ){
				lists[economy.name.length() - 1].list.add(economy);	
			}
		}
	}
	
	private void read_construction(int it[], ListPage page, Game game, ArrayList<Construction> constructions){
		
		constructions.clear();
		
		byte[] bytes = page.getBytes(it[0]++);
		long[] longs = page.getLongs(it[0]++);
		float[] floats = page.getFloats(it[0]++);

		int byte_it = 0, long_it = 0, float_it = 0;

		Construction construction;
		byte target_id;
		byte builder_id;
		long planet_id;
		int size = bytes.length / Savestate.CONSTRUCTION_BYTES;
		
		for(int i=0;i<size;++i){
			
			construction = new Construction(true);
			constructions.add(construction);
			
			// Target and builder are byte building ids that are looked up with find_building on
			// the construction's planet.
			target_id = bytes[byte_it++];
			builder_id = bytes[byte_it++];
			planet_id = longs[long_it++];
			
			construction.cost = floats[float_it++];
			construction.progress = floats[float_it++];
			construction.increment = floats[float_it++];
			
			construction.planet = game.find_planet(planet_id);
			construction.target = construction.planet.find_building(target_id);
			construction.builder = construction.planet.find_building(builder_id);
			
		}
		
	}
	
	private void read_trade(int it[], ListPage page, Game game, ArrayList<Trade> trades){
		
		trades.clear();
		
		long[] longs = page.getLongs(it[0]++);
		float[] floats = page.getFloats(it[0]++);
		String[] strings = page.getStrings(it[0]++);
		
		int string_it = 0, long_it = 0, float_it = 0;
		
		Trade trade;
		
		long p1;
		long p2;
		
		// The id counter adds one long ahead of the records. With three longs per trade, 3n+1
		// longs still divide to n; for example, 7 longs give 2 trades.
		int size = longs.length / Savestate.TRADE_LONGS;
		
		// The first long holds the trade id counter
		Trade.base_id = longs[long_it++];
		
		for(int i=0;i<size;++i){
			
			trade = new Trade(true);
			trades.add(trade);
			
			trade.id = longs[long_it++];
			p1 = longs[long_it++];
			p2 = longs[long_it++];
			
			trade.value_in = floats[float_it++];
			trade.value_out = floats[float_it++];
			trade.purity = floats[float_it++];
			trade.distance = floats[float_it++];

			trade.name = strings[string_it++];
			
			trade.p1 = game.find_planet(p1);
			trade.p2 = game.find_planet(p2);
			
			// Both ends look up their economy by the trade's name; the destination's end is linked in
			// read_planet once every planet's economies are read.
			trade.economy1 = trade.p1.find_economy(trade.name);
			
		}
		
	}
	
	private void read_event(int it[], ListPage page, Game game, ArrayList<Event> events){
		
		events.clear();
		
		boolean[] bools = page.getBooleans(it[0]++);
		byte[] bytes = page.getBytes(it[0]++);
		long[] longs = page.getLongs(it[0]++);
		float[] floats = page.getFloats(it[0]++);
		String[] strings = page.getStrings(it[0]++);
		
		// Each stream has its own cursor: its[0] for flags, its[1] for bytes, its[3] for longs,
		// its[4] for floats and its[6] for strings.
		int[] its = new int[7];
		
		// There are two flags per event, so for example 6 flags give 3 events.
		int size = bools.length / Savestate.EVENT_BOOLS;
		
		Event event;
		
		for(int i=0;i<size;++i){
			
			event = new Event();
			events.add(event);
			
			event.active = bools[its[0]++];
			event.canceled = bools[its[0]++];
			
			event.type = bytes[its[1]++];
			event.byte_val = bytes[its[1]++];
			
			event.start = longs[its[3]++];
			event.stop = longs[its[3]++];
			event.id1 = longs[its[3]++];
			event.id2 = longs[its[3]++];
			
			event.float_val = floats[its[4]++];
			
			event.msg_active = strings[its[6]++];
			event.msg_inactive = strings[its[6]++];
			
		}
		
	}
	
	private void read_tech(int it[], ListPage page, Game game){
		
		boolean[] bools = page.getBooleans(it[0]++);
		byte[] bytes = page.getBytes(it[0]++);
		float[] floats = page.getFloats(it[0]++);
		String[] strings = page.getStrings(it[0]++);
		
		int byte_it = 0, float_it = 0, string_it = 0;

		// Recipe strings, max_recipe per family in the same family order, are read before the techs,
		// which take their names from them.
		for(int i=0;i<BuildingLevelTech.max_recipe;++i){
			BuildingLevelTech.all[i] = strings[string_it++];
		}
		
		for(int i=0;i<BuildingInputTech.max_recipe;++i){
			BuildingInputTech.all[i] = strings[string_it++];
		}
		
		for(int i=0;i<InputPerformanceTech.max_recipe;++i){
			InputPerformanceTech.all[i] = strings[string_it++];
		}
		
		for(int i=0;i<EfficiencyTech.max_recipe;++i){
			EfficiencyTech.all[i] = strings[string_it++];
		}
		
		// index runs across all four families, so each family's slots in game.tech start right
		// after the previous family's last one. For example, if BuildingLevelTech.index is 2 by 3,
		// it fills slots 0 to 5 and BuildingInputTech starts at slot 6.
		int index = 0;
		
		for(int i=0;i<BuildingLevelTech.index.length;++i){
			// The inner bound is taken from row 0, so every row is read with the same length.
			for(int j=0;j<BuildingLevelTech.index[0].length;++j){
				// Each tech reads one byte and one float from separate streams, so byte_it and
				// float_it stay equal through all four families.
				BuildingLevelTech.index[i][j] = bytes[byte_it++];
				BuildingLevelTech.progress[i][j] = floats[float_it++];
				game.tech[index] = new BuildingLevelTech(index, (byte)i, (byte)j, BuildingLevelTech.index[i][j]);
				++index;
			}
		}
		
		for(int i=0;i<BuildingInputTech.index.length;++i){
			for(int j=0;j<BuildingInputTech.index[0].length;++j){
				BuildingInputTech.index[i][j] = bytes[byte_it++];
				BuildingInputTech.progress[i][j] = floats[float_it++];
				game.tech[index] = new BuildingInputTech(index, (byte)i, (byte)j, BuildingInputTech.index[i][j]);
				++index;
			}
		}
		
		for(int i=0;i<InputPerformanceTech.index.length;++i){
			for(int j=0;j<InputPerformanceTech.index[0].length;++j){
				InputPerformanceTech.index[i][j] = bytes[byte_it++];
				InputPerformanceTech.progress[i][j] = floats[float_it++];
				game.tech[index] = new InputPerformanceTech(index, (byte)i, (byte)j, InputPerformanceTech.index[i][j]);
				++index;
			}
		}
		
		for(int i=0;i<EfficiencyTech.index.length;++i){
			EfficiencyTech.index[i] = bytes[byte_it++];
			EfficiencyTech.progress[i] = floats[float_it++];
			game.tech[index] = new EfficiencyTech(index, (byte)i, EfficiencyTech.index[i]);
			++index;
		}
		
		// Completion flags are applied after all techs exist, using the same global slot numbers;
		// the number of flags decides how many slots are updated.
		for(int i=0;i<bools.length;++i){
			game.tech[i].completed = bools[i];
		}
		
	}
	
}
