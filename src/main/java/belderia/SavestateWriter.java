/*
 * Flattens a Game into one ListPage of typed arrays, each stored under a sequential integer key.
 * write_list sets game.lock, runs write, then clears the lock and wraps the page in a Lists. A
 * one-element int array is the key cursor shared by every helper, so each array's key follows call
 * order: game flags and times, the tech tables, the flat planet arrays, then each planet's
 * economy, buildings, constructions, trades and events. Most arrays are sized as a Savestate
 * per-record count times the number of records.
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

// this generates a ListPage from current game.
public class SavestateWriter {

  public SavestateWriter() {
  }

  // locks the game while its state is written into a single page
  public Lists write_list(Game game) {game.lock = true;
    Lists lists = new Lists();
    ListPage page = new ListPage(Savestate.PAGE_ID);
    
    // The cursor starts at key 0 and is wrapped in an array because Java passes an int by value;
    // every helper advances this one counter.
    write(new int[]{0}, page, game);
    
    lists.add_page(page);
    game.lock = false; return lists; }

  private void write(int[] it, ListPage page, Game game) {
    // Key 0 holds the victory flag, and key 1 holds the four time values followed by the current
    // planet's id.
    page.put(it[0]++, new boolean[]{game.is_victorious});
    page.put(it[0]++, new long[]{game.time_start, game.time_offset,
        game.time_current, game.timelapse, game.planet.id});
    // write_tech uses keys 2 to 5, so the planet arrays always land on keys 6 to 10.
    write_tech(it, page, game);
    write_planet(it, page, game.planets); }

  /**
   * Writes one array per type for all planets, then each planet's children. Each planet takes
   * 3+5+3+3+5 = 19 child keys. With two planets, the first planet's children use keys 11 to 29 and
   * the second's use 30 to 48.
   */
  private void write_planet(int[] it, ListPage page, ArrayList<Planet> planets) {
    boolean[] bools = new boolean[Savestate.PLANET_BOOLS  * planets.size()             ];
    byte[]   bytes  = new byte   [Savestate.PLANET_BYTES  * planets.size()             ];
    // The extra slot at index 0 holds the class-level Planet.base_id. The strings array reserves
    // one for Planet.comment_all the same way, so planet i's three longs start at index 1+3i.
    long[]   longs  = new long   [Savestate.PLANET_LONGS  * planets.size() + 1         ];
    float[]  floats = new float  [Savestate.PLANET_FLOATS * planets.size()             ];
    String[] strings= new String [Savestate.PLANET_STRINGS * planets.size() + 1         ];
    int bool_it=0, byte_it=0, long_it=0, float_it=0, string_it=0;
    
    longs[long_it++] = Planet.base_id;
    strings[string_it++] = Planet.comment_all;
    for(int i=0; i<planets.size(); i++) { Planet o = planets.get(i);
      bools[bool_it++] = o.accessible;
      bytes[byte_it++] = o.building_nb;
      bytes[byte_it++] = o.moon_nb;
      longs[long_it++] = o.id;
      longs[long_it++] = o.parent_id;
      longs[long_it++] = o.timestamp;
      floats[float_it++] = o.trade_outgoing_total;
      floats[float_it++] = o.trade_incoming_total;
      // Each planet writes 2 + p.length + alphabet length + bonus.length floats. These must fit in
      // Savestate.PLANET_FLOATS per planet, or the array index goes out of bounds.
      for(int f=0; f<o.p.length; f++) floats[float_it++] = o.p[f];
      // The loop is bounded by the alphabet length, not by extraction.length.
      for(int f=0; f<IxeConst.alphabet.length; f++) floats[float_it++] = o.extraction[f];
      for(int f=0; f<o.bonus.length; f++) floats[float_it++] = o.bonus[f];
      strings[string_it++] = o.name;
      strings[string_it++] = o.comment;
    }
    
    page.put(it[0]++, bools);
    page.put(it[0]++, bytes);
    page.put(it[0]++, longs);
    page.put(it[0]++, floats);
    page.put(it[0]++, strings);
    
    // children
    for(int i=0; i<planets.size(); i++) { Planet o = planets.get(i);
      // Children follow in the same order as the planet list, so a planet's block of keys depends
      // only on its index.
      write_economy(it, page, o.resources);
      write_building(it, page, o.buildings);
      write_construction(it, page, o.constructions);
      write_trade(it, page, o.trade_out);
      write_event(it, page, o.events);
    }
  }
  
  /**
   * Merges all economy lists into one sequence in list order, with no marker where one list ends.
   * Each entry adds 1 int, 10 floats and 1 string.
   */
  private void write_economy(int[] it, ListPage page, Economy.EconomyList[] economy_lists) {
    int size = 0;
    for(int i=0; i<economy_lists.length; i++) size += economy_lists[i].list.size();
    
    int[] ints = new int[Savestate.ECONOMY_INTS * size];
    float[] floats = new float[Savestate.ECONOMY_FLOATS * size];
    String[] strings = new String[Savestate.ECONOMY_STRINGS * size];
    int int_it=0, float_it=0, string_it=0;
    
    for(int i=0; i<economy_lists.length; i++) {
      for(Economy o : economy_lists[i].list) {
        ints[int_it++] = o.machine_nb;
        floats[float_it++] = o.value;
        floats[float_it++] = o.purity;
        floats[float_it++] = o.input_expected_last;
        floats[float_it++] = o.input_realized_last;
        floats[float_it++] = o.input_value;
        floats[float_it++] = o.input_expected;
        floats[float_it++] = o.input_realized;
        floats[float_it++] = o.expected;
        floats[float_it++] = o.realized;
        floats[float_it++] = o.room;
        strings[string_it++] = o.name;
    } }
    
    page.put(it[0]++, ints);
    page.put(it[0]++, floats);
    page.put(it[0]++, strings);
  }
  
  /**
   * Each building adds 2 + alphabet length bools, 8 bytes, 2 longs, 4 + alphabet length floats and
   * 1 string. All building lists are merged with no boundaries stored.
   */
  private void write_building(int[] it, ListPage page, Building.BuildingList[] building_lists) {
    int size = 0;
    for(int i=0; i<building_lists.length; i++) size += building_lists[i].list.size();
    
    boolean[] bools = new boolean[Savestate.BUILDING_BOOLS * size]; // input_pool, active, append_orientation
    byte[] bytes = new byte[Savestate.BUILDING_BYTES * size]; // type, land type, levels, position, id, machine range
    long[] longs = new long[Savestate.BUILDING_LONGS * size]; // planet, research
    float[] floats = new float[Savestate.BUILDING_FLOATS * size]; // pwr, activity x2, used storage, output_pool
    String[] strings = new String[Savestate.BUILDING_STRINGS * size]; // input_str
    int bool_it=0, byte_it=0, long_it=0, float_it=0, string_it=0;
    
    for(int i=0; i<building_lists.length; i++) {
      for(Building o : building_lists[i].list) {
        bools[bool_it++] = o.active;
        bools[bool_it++] = o.append_orientation;
        for(int b=0; b<IxeConst.alphabet.length; b++) bools[bool_it++] = o.input_pool[b];
        
        bytes[byte_it++] = o.type;
        bytes[byte_it++] = o.land_type;
        bytes[byte_it++] = o.level;
        bytes[byte_it++] = o.selected_level;
        
        bytes[byte_it++] = o.x;
        bytes[byte_it++] = o.y;
        bytes[byte_it++] = o.id;
        bytes[byte_it++] = o.machine_range;
        
        // The owning planet is stored as its id, not as a reference.
        longs[long_it++] = o.planet.id;
        // A building without a tech is stored as -1.
        longs[long_it++] = o.tech==null? -1L : o.tech.id;
        
        floats[float_it++] = o.power_satisfaction;
        floats[float_it++] = o.activity_input_expected;
        floats[float_it++] = o.activity_input_realized;
        floats[float_it++] = o.used_storage;
        for(int f=0; f<IxeConst.alphabet.length; f++) floats[float_it++] = o.output_pool[f];
        
        strings[string_it++] = o.input_str;
    } }
    
    page.put(it[0]++, bools);
    page.put(it[0]++, bytes);
    page.put(it[0]++, longs);
    page.put(it[0]++, floats);
    page.put(it[0]++, strings);
  }

  /**
   * Each construction adds 2 bytes, 1 long and 3 floats. The target and builder are stored by
   * their byte ids.
   */
  private void write_construction(int[] it, ListPage page, ArrayList<Construction> constructions) {
    byte[] bytes  = new byte[Savestate.CONSTRUCTION_BYTES * constructions.size()];
    long[] longs  = new long[Savestate.CONSTRUCTION_LONGS * constructions.size()];
    float[] floats = new float[Savestate.CONSTRUCTION_FLOATS * constructions.size()];
    int bytes_it = 0, longs_it = 0, floats_it = 0;
    
    for(int i=0; i<constructions.size(); i++) { Construction o = constructions.get(i);
      bytes[bytes_it++] = o.target.id;
      // A construction without a builder is stored as byte -1.
      bytes[bytes_it++] = o.builder==null? (byte) -1 : o.builder.id;
      longs[longs_it++] = o.planet.id;
      floats[floats_it++] = o.cost;
      floats[floats_it++] = o.progress;
      floats[floats_it++] = o.increment;
    }
    
    page.put(it[0]++, bytes);
    page.put(it[0]++, longs);
    page.put(it[0]++, floats);
  }

  private void write_trade(int[] it, ListPage page, ArrayList<Trade> trades) {
    // Index 0 holds Trade.base_id. The write repeats for every planet, so each planet's trade
    // block carries its own copy of that value.
    long[] longs  = new long[Savestate.TRADE_LONGS * trades.size() + 1];
    float[] floats = new float[Savestate.TRADE_FLOATS * trades.size()];
    String[] strings = new String[Savestate.TRADE_STRINGS * trades.size()];
    int longs_it = 0, floats_it = 0, strings_it = 0;
    
    longs[longs_it++] = Trade.base_id;
    for(int i=0; i<trades.size(); i++) { Trade o = trades.get(i);
      longs[longs_it++] = o.id;
      // Both ends of a trade are stored as planet ids.
      longs[longs_it++] = o.p1.id;
      longs[longs_it++] = o.p2.id;
      floats[floats_it++] = o.value_in;
      floats[floats_it++] = o.value_out;
      floats[floats_it++] = o.purity;
      floats[floats_it++] = o.distance;
      strings[strings_it++] = o.name;
    }
    
    page.put(it[0]++, longs);
    page.put(it[0]++, floats);
    page.put(it[0]++, strings);
  }

  private void write_event(int[] it, ListPage page, ArrayList<Event> events) {
    // only events that are still running are saved
    ArrayList<Event> active = new ArrayList<>();
    // After this filter, every saved event has active true and canceled false.
    for(Event o : events) if(o.active && !o.canceled) active.add(o);
    int size = active.size();
    
    // Arrays are sized by the filtered count, so skipped events take no slots.
    boolean[]  bools   = new boolean[Savestate.EVENT_BOOLS * size]; // active, canceled
    byte[]    bytes   = new byte[Savestate.EVENT_BYTES * size]; // type, byte_val
    long[]    longs   = new long[Savestate.EVENT_LONGS * size]; // start, stop, id x2
    float[]   floats  = new float[Savestate.EVENT_FLOATS * size]; // float_val
    String[]  strings = new String[Savestate.EVENT_STRINGS * size]; // msg_active, msg_inactive
    int[]     its     = new int[7];
    
    for(int i=0; i<active.size(); i++) { Event o = active.get(i);
      bools[its[0]++] = o.active;
      bools[its[0]++] = o.canceled;
      bytes[its[1]++] = o.type; bytes[its[1]++] = o.byte_val;
      longs[its[3]++] = o.start; longs[its[3]++] = o.stop;
      longs[its[3]++] = o.id1; longs[its[3]++] = o.id2;
      floats[its[4]++] = o.float_val;

      strings[its[6]++] = o.msg_active; strings[its[6]++] = o.msg_inactive;
    }
    
    page.put(it[0]++, bools);
    page.put(it[0]++, bytes);
    page.put(it[0]++, longs);
    page.put(it[0]++, floats);
    page.put(it[0]++, strings);
  }

  /**
   * Writes four arrays: completion flags, then a byte index and float progress per tech entry,
   * then recipe strings. Entries are read from the four tech classes' static tables in the order
   * level, input, performance, efficiency.
   */
  private void write_tech(int[] it, ListPage page, Game game) {
    // bytes and floats are sized by Game.TECH_COUNT. The four loops below must fill at most that
    // many entries.
    byte[] bytes  = new byte[Game.TECH_COUNT];
    float[] floats = new float[ bytes.length];
    String[] strings = new String[BuildingInputTech.max_recipe + BuildingLevelTech.max_recipe + InputPerformanceTech.max_recipe + EfficiencyTech.max_recipe];
    int byte_it = 0, float_it = 0, string_it = 0;
    
    // The table is read row by row, and every row uses the length of row 0. For a 2x3 table the
    // order is (0,0), (0,1), (0,2), (1,0), (1,1), (1,2).
    for(int i=0; i<BuildingLevelTech.index.length; i++)
      for(int j=0; j<BuildingLevelTech.index[0].length; j++) {
        bytes[byte_it++] = BuildingLevelTech.index[i][j];
        floats[float_it++] = BuildingLevelTech.progress[i][j];
      }
    
    for(int i=0; i<BuildingInputTech.index.length; i++)
      for(int j=0; j<BuildingInputTech.index[0].length; j++) {
        bytes[byte_it++] = BuildingInputTech.index[i][j];
        floats[float_it++] = BuildingInputTech.progress[i][j];
      }
    
    for(int i=0; i<InputPerformanceTech.index.length; i++)
      for(int j=0; j<InputPerformanceTech.index[0].length; j++) {
        bytes[byte_it++] = InputPerformanceTech.index[i][j];
        floats[float_it++] = InputPerformanceTech.progress[i][j];
      }
    
    // EfficiencyTech uses one-dimensional tables, one entry per index.
    for(int i=0; i<EfficiencyTech.index.length; i++) {
      bytes[byte_it++] = EfficiencyTech.index[i];
      floats[float_it++] = EfficiencyTech.progress[i];
    }
    
    // Strings follow the same class order as the bytes. Each class adds its first max_recipe names
    // from all, which fills the array's summed length exactly.
    for(int i=0; i<BuildingLevelTech.max_recipe; i++) strings[string_it++] = BuildingLevelTech.all[i];
    for(int i=0; i<BuildingInputTech.max_recipe; i++) strings[string_it++] = BuildingInputTech.all[i];
    for(int i=0; i<InputPerformanceTech.max_recipe; i++) strings[string_it++] = InputPerformanceTech.all[i];
    for(int i=0; i<EfficiencyTech.max_recipe; i++) strings[string_it++] = EfficiencyTech.all[i];
    
    // One completion flag is stored per game.tech entry. This count comes from game.tech, not from
    // Game.TECH_COUNT.
    boolean[] bools = new boolean[game.tech.length];
    for(int i=0; i<bools.length; i++) bools[i] = game.tech[i].completed;
    
    // Booleans are written first, so they take key 2 and the recipe strings take key 5.
    page.put(it[0]++, bools);
    page.put(it[0]++, bytes);
    page.put(it[0]++, floats);
    page.put(it[0]++, strings);
  }
}
