/*
 * Models one building tile on a planet: its type, levels, selected input letters and the Economy
 * slots it draws from or feeds. Changing type or level through reset(), increase_level() or
 * set_selected_level() rebuilds the slot list and re-sorts the planet's list for that type. The
 * economy(index, name) helper is the single place that relinks a slot, keeping each Economy's
 * machine_nb equal to the slots that point at it. Each tick, an update_xxx() method for the
 * building's kind pulls from its input slots and pushes to its output slots at the pace given by
 * rate(). The static tables give per-level power draw, generator output and rate.
 */
package jallenor;

import java.util.ArrayList;
import java.util.Comparator;

import pkg_core.HardInfo;

import pkg_ixe.Ixe;
import pkg_ixe.IxeConst;

import calmetor.EfficiencyTech;
import calmetor.InputPerformanceTech;
import calmetor.Tech;

/**
 * Natural ordering is by type code only, so buildings of the same type compare equal whatever
 * their position or level.
 */
public class Building implements Comparable<Building>
{
    // building base_type enum
    public static final byte BUILDING_NONE        = -1;
    public static final byte BUILDING_COMBINATOR  = 0;
    public static final byte BUILDING_EXCHANGER   = 1;
    public static final byte BUILDING_EXTRACTOR   = 2;
    public static final byte BUILDING_FACTORY     = 3;
    public static final byte BUILDING_GENERATOR   = 4;
    public static final byte BUILDING_LABORATORY  = 5;
    public static final byte BUILDING_OBSERVATORY = 6;
    public static final byte BUILDING_REFINERY    = 7;
    public static final byte BUILDING_SPLITTER    = 8;
    public static final byte BUILDING_STOCKPILE   = 9;
    public static final byte BUILDING_RANGE       = 10;
    
    // static data
    private static final boolean[] economy_by_level = {false, false, true, false, false, false, true, true, true, true};
    /**
     * Starting slot count per type code, indexed by type; reset() and find_all_economies() read
     * it, so it must cover every type passed to them.
     */
    private static final int[] base_economy = {3, 0, 1, 0, 1, 1, 1, 1, 3, 1};
    public static String[] land = {"solid", "liquid", "gaz"};
    
    // static emulation data
    public static float[] power_in;
    public static float[] power_out;
    private static float[] rate;
    
    public byte type = BUILDING_NONE; // byte BUILDING_XXX
    /**
     * For example, land_type 14 splits into digit 0 = 2, digit 1 = 1 and digit 2 = 1 (see
     * land_type(int)).
     */
    public byte land_type; // three base-3 digits, each an index into land
    public byte level = 0; // the building upgrade state (for level dependent input)
    /**
     * Indexes power_in, power_out and rate, and also sets the pool size through resource_pool().
     */
    public byte selected_level = 0; // the operating level (for most machines)
    public boolean active = true; // player shut down flag
    public float used_storage = 0;
    public boolean append_orientation = false; // splitter and combinator orientation
    public Tech tech = null; // the research tech of a laboratory
    public boolean[] input_pool = new boolean[IxeConst.alphabet.length]; // the input slots selected by player (<= resource_pool) -- currently only subset of economy
    public String input_str = ""; // the stored input names of combinators and splitters
    public float[] output_pool = new float[IxeConst.alphabet.length]; // the output contains indefinitely many base_types
    public byte x; // x coordinates
    public byte y; // y coordinates
    public byte id; // planet sub-id
    /**
     * For factories rate() divides by it, and it is the construction capacity; for splitters it
     * caps how many single letters are split off; for combinators find_all_economies() splits
     * input_str at it.
     */
    public byte machine_range = 1; // factory buildings range and splitter vector state
    public float power_satisfaction = 0; // power satisfaction
    public float activity_input_expected = 0; // the total input expectation
    public float activity_input_realized = 0; // the total realized input after transaction
    public Planet planet; // parent planet
    /**
     * Number of slots update_pool() last filled from input_pool; rate(), power_usage_max() and
     * activity_type() treat 0 as having no input.
     */
    public byte pool_nb = 0;
    /**
     * Each entry is null or an Economy whose machine_nb counts this slot; only economy(index,
     * name) should change an entry, or those counts drift.
     */
    public ArrayList<Economy> economy = new ArrayList<Economy>();
    
    /**
     * Each level doubles both draw and rate, and a generator yields four buildings' worth of draw:
     * level 3 gives power_in 8, rate 8 and power_out 32.
     */
    static
    {
        float buildings_per_generator = 4;
        int  length = IxeConst.alphabet.length;
        power_in = new float[length];
        power_out = new float[length];
        rate = new float[length];
        power_in[0] = 1;
        rate[0] = 1;
        power_out[0] = buildings_per_generator;
        
        for(int i = 1; i < length; ++i)
        {
            power_in[i] = power_in[i-1] * 2;
            rate[i] = rate[i-1] * 2;
            power_out[i] = power_in[i] * buildings_per_generator;
        }
    }
    
    /**
     * Holds all the buildings of one type on a planet so that they can be re-sorted whenever one
     * of them changes level or range.
     */
    public static class BuildingList
    {
        int type; // building byte type
        public ArrayList<Building> list = new ArrayList<Building>(); // stores references to mutual buildings
        
        private static Comparator<Building> factory_compare = new Comparator<Building>()
        {
            @Override
            public int compare(Building o1, Building o2)
            {
                // Reversed sign sorts factories by descending machine_range, so the widest-range
                // factories come first.
                int compare = o1.machine_range - o2.machine_range;
                if(compare > 0) return -1;
                if(compare < 0) return 1;
                return 0;
            }
        };
        
        public BuildingList(int type)
        {
            this.type = type;
        }
        
        /**
         * Only factory lists have an ordering; for any other type the list keeps its insertion
         * order.
         */
        public void sort()
        {
            switch(type)
            {
            case Building.BUILDING_FACTORY:
                list.sort(factory_compare);
                break;
            }
        }
    }
    
    /**
     * Serves only as a hook for loading a saved building; passing false throws, and all fields
     * keep their defaults until the loader fills them.
     */
    public Building(boolean load_from_memory)
    {
        if(!load_from_memory) throw new RuntimeException();
    }
    
    public Building(Planet planet, int id, byte land_type, byte x, byte y)
    {
        this.planet = planet;
        this.id = (byte)id;
        this.land_type = land_type;
        this.x = x;
        this.y = y;
    }
    
    /**
     * Reads one base-3 digit of land_type; any index other than 1 or 2 reads digit 0.
     */
    public int land_type(int index)
    {
        switch(index)
        {
        case 1:
            return (land_type / 3) % 3;
        case 2:
            return (land_type / 9) % 3;
        default:
            return land_type % 3;
        }
    }
    
    /**
     * A call with the current type does nothing, so levels, inputs and links survive a repeated
     * request.
     */
    public void reset(int type)
    {
        if(this.type == type) return;
        this.type = (byte)type;
        
        selected_level = 0;
        level = 0;
        for(int i = 0; i < IxeConst.alphabet.length; ++i)
        {
            input_pool[i] = false;
            output_pool[i] = 0;
        }
        input_str = "";
        machine_range = 1;
        active = true;
        
        // Unlinks slot 0 and detaches this building from any tech first; when the list is empty,
        // economy() ignores the index.
        replace_tech(null);
        // Drops the counts for every remaining link before the list is cleared, because clear()
        // alone would leave machine_nb too high.
        for(Economy e : economy)
        {
            if(e == null) continue;
            --e.machine_nb;
        }
        
        economy.clear();
        
        // BUILDING_NONE (-1) gets no slots and has no type list to re-sort.
        if(type >= 0)
        {
            for(int i = 0; i < base_economy[type]; ++i)
                economy.add(null);
            
            planet.buildings[type].sort();
        }
        
        // With every input_pool entry now false, this only records pool_nb as 0.
        update_pool();
    }
    
    public void increase_level(int level)
    {
        // Only a step of exactly one is accepted: a level 1 building advances on increase_level(2)
        // and ignores any other value.
        if(this.level != level - 1) return;
        ++this.level;
        
        // For these types the slot count follows level + base_economy, e.g. an extractor at level 2
        // has 3 slots and a splitter 5, growing with nulls or trimming from the end.
        if(economy_by_level[type])
        {
            int diff = level + base_economy[type] - economy.size();
            for(int i = 0; i < diff; ++i)
                economy.add(null);
            for(int i = 0; i < -diff; ++i)
            {
                // Unlinks the last slot before removing it, so its Economy's machine_nb drops.
                economy(economy.size() - 1, "");
                economy.remove(economy.size() - 1);
            }
        }
        
        planet.buildings[type].sort();
    }
    
    /**
     * Input letters that the new level no longer allows are dropped before update_pool() refills
     * the slots; range and stored combinator or splitter input go back to their defaults.
     */
    public void set_selected_level(int level)
    {
        selected_level = (byte)level;
        for(int i = 0; i < input_pool.length; ++i)
        {
            if(!input_pool[i]) continue;
            if(!allow_input(i)) input_pool[i] = false;
        }
        update_pool();
        machine_range = 1;
        input_str = "";
        planet.buildings[type].sort();
    }
    
    /**
     * Fills slots 0, 1, ... with the selected letters in alphabet order until resource_pool() is
     * reached. At selected_level 1 (pool 2) with letters 0, 3 and 5 selected, slot 0 gets letter
     * 0, slot 1 gets letter 3, and letter 5 is unselected.
     */
    public void update_pool()
    {
        byte count = 0;
        int max_pool = resource_pool();
        
        for(int i = 0; i < input_pool.length; ++i)
        {
            if(input_pool[i] && count < max_pool)
            {
                // economy() ignores an index past the slot list, so count can exceed the slots
                // that actually got linked.
                economy(count++, IxeConst.alphabet_str[i]);
            }
            else
            {
                // A letter past the pool is unselected too, so input_pool keeps to the filled slots.
                input_pool[i] = false;
                output_pool[i] = 0;
            }
        }
        
        // Slots past the filled ones are relinked to the name "" so that leftover letters lose
        // their link.
        for(int i = count; i < economy.size(); ++i)
        {
            economy(i, "");
        }
        
        pool_nb = count;
    }
    
    public String name()
    {
        return name(type);
    }
    
    /**
     * Label for any type code; BUILDING_NONE shows "<empty>" and unknown codes show "Empty".
     */
    public static String name(int type)
    {
        String str = "";
        switch(type)
        {
        case Building.BUILDING_NONE:
            str = "<empty>";
            break;
        case Building.BUILDING_COMBINATOR:
            str = "Combinator";
            break;
        case Building.BUILDING_EXCHANGER:
            str = "Exchanger";
            break;
        case Building.BUILDING_EXTRACTOR:
            str = "Extractor";
            break;
        case Building.BUILDING_FACTORY:
            str = "Factory";
            break;
        case Building.BUILDING_GENERATOR:
            str = "Generator";
            break;
        case Building.BUILDING_LABORATORY:
            str = "Laboratory";
            break;
        case Building.BUILDING_OBSERVATORY:
            str = "Observatory";
            break;
        case Building.BUILDING_REFINERY:
            str = "Refinery";
            break;
        case Building.BUILDING_SPLITTER:
            str = "Splitter";
            break;
        case Building.BUILDING_STOCKPILE:
            str = "Stockpile";
            break;
        default:
            str = "Empty";
            break;
        }
        
        return str;
    }
    
    /**
     * Codes that have no case, such as BUILDING_RANGE, give an empty string.
     */
    public static String description(int type)
    {
        String str = "";
        switch(type)
        {
        case Building.BUILDING_NONE:
            str = "Build something here.";
            break;
        case Building.BUILDING_COMBINATOR:
            str = "Appends a material to a base material";
            break;
        case Building.BUILDING_EXCHANGER:
            str = "Enables establishing trade lines";
            break;
        case Building.BUILDING_EXTRACTOR:
            str = "Extracts raw materials";
            break;
        case Building.BUILDING_FACTORY:
            str = "Improve quantity and speed of constructions";
            break;
        case Building.BUILDING_GENERATOR:
            str = "Enable the normal operation of non-generator buildings";
            break;
        case Building.BUILDING_LABORATORY:
            str = "Unlock new recipes and building upgrades";
            break;
        case Building.BUILDING_OBSERVATORY:
            str = "Enables expanding to new planets";
            break;
        case Building.BUILDING_REFINERY:
            str = "Modify raw materials into their refined form";
            break;
        case Building.BUILDING_SPLITTER:
            str = "Splits base material";
            break;
        case Building.BUILDING_STOCKPILE:
            str = "Enables to stockpile materials";
            break;
        }
        
        return str;
    }
    
    public String land_str()
    {
        // Names only digit 0; a negative land_type shows "?".
        return land_type >= 0 ? land[land_type(0)] : "?";
    }
    
    public float power_usage()
    {
        if(!active)
        {
            return 0;
        }
        
        // Scales the full draw by how well it was powered last tick, so an underpowered building
        // reports less usage.
        return power_usage_max() * power_satisfaction;
    }
    
    public float power_usage_max()
    {
        switch(type)
        {
        case BUILDING_COMBINATOR:
        case BUILDING_EXTRACTOR:
        case BUILDING_FACTORY:
        case BUILDING_LABORATORY:
        case BUILDING_OBSERVATORY:
        case BUILDING_REFINERY:
        case BUILDING_SPLITTER:
        case BUILDING_STOCKPILE:
            return power_in[selected_level];
            
        case BUILDING_GENERATOR:
            // Negative means supply. A level 2 generator with fuel yields -16, while one with no
            // input still yields -(2 + 1) = -3.
            return -(pool_nb == 0 ? selected_level + 1 : power_out[selected_level]);
        }
        
        return 0;
    }
    
    public float expansion_score()
    {
        // Each letter can contribute one part of the score, and the parts are weighted equally.
        float part = 1.0F / IxeConst.alphabet.length;
        float part_count = 0;
        
        for(int i = 0; i < output_pool.length; ++i)
            if(output_pool[i] <= 100) part_count += output_pool[i] / 100;
            else part_count += 1 + (float)Math.log10(output_pool[i] / 100);
        
        return part * part_count;
    }
    
    public void toggle_active()
    {
        toggle_active(!active);
    }
    
    public void toggle_active(boolean toggle)
    {
        active = toggle;
    }
    
    public float flat_rate()
    {
        // The base per-level rate times the planet's bonus for this type, before activity, input
        // split, range or power are applied.
        return rate[selected_level] * planet.bonus[type];
    }
    
    public float rate()
    {
        if(!active)
        {
            return 0;
        }
        
        float rate = flat_rate();
        
        switch(type)
        {
        case Building.BUILDING_EXTRACTOR:
        case Building.BUILDING_REFINERY:
            // The performance tech level over the alphabet length sets how much of the full rate
            // each input keeps compared with an even split.
            float mix = (float)HardInfo.game.performance_tech(type) / IxeConst.alphabet.length;
            // With rate 8, pool_nb 2 and mix 0.5: 8 * 0.5 + (8 / 2) * 0.5 = 6 per input.
            rate = (pool_nb == 0 ? 0 : rate * mix + (rate / pool_nb) * (1 - mix));
            break;
            
        case Building.BUILDING_FACTORY:
            // Wider factory ranges trade speed for breadth, so a range of 4 builds at a quarter of
            // the rate.
            rate /= machine_range;
            break;
            
        case Building.BUILDING_OBSERVATORY:
            rate = (pool_nb == 0 ? 0 : rate / pool_nb);
            break;
        }
        
        // Final rate also depends on last tick's power satisfaction and on HardInfo.game.tl.
        return rate * power_satisfaction * HardInfo.game.tl;
    }
    
    public int trade_capacity()
    {
        if(type == Building.BUILDING_EXCHANGER && active)
            return (int)Math.pow(planet.bonus[type] * 2.0F, selected_level);
        else
            return 0;
    }
    
    public int construction_capacity()
    {
        if(type == Building.BUILDING_FACTORY && active)
            return machine_range;
        else
            return 0;
    }
    
    public float raw_storage_capacity()
    {
        if(type == Building.BUILDING_STOCKPILE && active)
            return power_satisfaction * (float)Math.pow(2.0, selected_level);
        else
            return 0;
    }
    
    public float storage_capacity()
    {
        if(type == Building.BUILDING_STOCKPILE && active)
            return power_satisfaction * (float)Math.pow(2.0, selected_level);
        else
            return 0;
    }
    
    // get normalized weight of stored objects in comparison to raw resources
    public float storage_weight(Economy e)
    {
        // For example, a letter whose stockpile tech index is 3, stored at selected_level 2,
        // weighs 1 / (1 + 2) = 1/3.
        float weight = 0;
        // Starts at the heaviest possible weight and drops to the lightest weight of any letter
        // the Economy holds.
        float min_weight = 1;
        
        for(int i = 0; i < e.chars.length; ++i)
            if(e.chars[i] > 0)
            {
                float w = 1.0F / (1.0F + Math.min(selected_level, InputPerformanceTech.index[InputPerformanceTech.TECH_STOCKPILE][i]));
                if(min_weight > w) min_weight = w;
            }
        
        // Blend factor: the stockpile's efficiency tech level over the alphabet length.
        float mix = (float)EfficiencyTech.index[BUILDING_STOCKPILE] / IxeConst.alphabet.length;
        
        for(int i = 0; i < e.chars.length; ++i)
            weight += e.chars[i] * Ixe.mix(1.0F / (1.0F + Math.min(selected_level, InputPerformanceTech.index[InputPerformanceTech.TECH_STOCKPILE][i])), min_weight, mix);
        
        return weight;
    }
    
    /**
     * Storable only if every letter present in the Economy's chars has its input slot selected; an
     * Economy with no letters always fits.
     */
    public boolean compatible_storage(Economy e)
    {
        for(int i = 0; i < e.chars.length; ++i)
            if(e.chars[i] > 0 && !input_pool[i])
                return false;
        
        return true;
    }
    
    @Override
    public int compareTo(Building o)
    {
        int compare = this.type - o.type;
        if(compare > 0) return 1;
        if(compare < 0) return -1;
        return 0;
    }
    
    /**
     * Out-of-range indices are ignored. Otherwise the old link is uncounted, the slot is replaced
     * by whatever planet.find_economy returns for the name, and the new link is counted if
     * non-null.
     */
    public void economy(int index, String name)
    {
        if(index < 0 || index >= economy.size()) return;
        
        if(economy.get(index) != null)
        {
            --economy.get(index).machine_nb;
        }
        
        Economy e = planet.find_economy(name);
        
        economy.set(index, e);
        
        if(e != null) ++e.machine_nb;
    }
    
    // must be done on economy change!
    public void eval_output()
    {
        // Derives output slots from input slots; set_append_orientation(), set_splitter_range()
        // and find_all_economies() call it after inputs or settings change.
        switch(type)
        {
        case BUILDING_COMBINATOR:
            if(economy.get(0) != null && economy.get(1) != null)
                economy(2, economy.get(append_orientation ? 0 : 1).name + economy.get(append_orientation ? 1 : 0).name);
            for(int i = 3; i < economy.size(); ++i) economy(i, "");
            break;
            
        case BUILDING_SPLITTER:
            int out_erase_start = 0;
            if(economy.get(0) != null && economy.get(0).name.length() >= 2 /* shorter length can't normally exist */)
            {
                String name = economy.get(0).name;
                int range = economy.size() - 2;
                // Range is the least of the free output slots, machine_range and name length minus
                // one, so at least one letter is always left in slot 1.
                if(machine_range < range) range = machine_range;
                if(name.length() - 1 < range) range = name.length() - 1;
                // For example, "ABCD" with 5 slots and machine_range 2 gives range min(3, 2, 3) =
                // 2; false puts "CD" in slot 1 and 'A', 'B' in slots 2 and 3, while true puts "AB"
                // in slot 1 and 'C', 'D' in slots 2 and 3, and slot 4 is cleared.
                out_erase_start = range + 2;
                
                int start;
                if(append_orientation)
                {
                    start = name.length() - range;
                    economy(1, name.substring(0, start));
                }
                else
                {
                    start = 0;
                    economy(1, name.substring(range));
                }
                
                for(int i = 0; i < range; ++i)
                    economy(i + 2,"" + name.charAt(start + i));
            }
            
            // With no usable input, out_erase_start stays 0, so slot 0 itself is relinked to "" as
            // well.
            for(int i = out_erase_start; i < economy.size(); ++i) economy(i, "");
            break;
        }
    }
    
    public void set_append_orientation(boolean append_orientation)
    {
        this.append_orientation = append_orientation;
        eval_output();
    }
    
    public void set_factory_range(int range)
    {
        machine_range = (byte)range;
        // Range changes capacity and speed, so the planet redistributes constructions among
        // factories.
        planet.assign_constructions();
    }
    
    public void set_splitter_range(int range)
    {
        machine_range = (byte)range;
        eval_output();
    }
    
    public boolean allow_input(int input)
    {
        // Generators take any letter; other types need the input tech for that letter above the
        // selected level, so higher levels accept fewer letters.
        if(type == Building.BUILDING_GENERATOR) return true;
        else return HardInfo.game.input_tech(type, input) > selected_level;
    }
    
    public int resource_pool()
    {
        if(type == Building.BUILDING_GENERATOR)
            return 1;
        else
            return selected_level + 1;
    }
    
    public void replace_tech(Tech tech)
    {
        // Slot 0 is relinked even when the tech is unchanged, which lets find_all_economies() call
        // replace_tech(tech) just to restore the link.
        economy(0, tech == null ? "" : tech.name);
        
        if(this.tech == tech) return;
        
        // Keeps tech.labs listing exactly the laboratories that work on that tech.
        if(this.tech != null) this.tech.labs.remove(this);
        this.tech = tech;
        if(tech != null) tech.labs.add(this);
    }
    
    public void clear_tech()
    {
        // Unlike replace_tech(null), only the field and slot 0 change; tech.labs is left as it is.
        tech = null;
        economy(0, "");
    }
    
    /**
     * Status codes: 2 for shut down, 3 for unconfigured, 1 for under capacity or short of input,
     * and 0 otherwise.
     */
    public int activity_type()
    {
        if(!active)
        {
            return 2;
        }
        
        int activity = 0;
        switch(type)
        {
        case BUILDING_COMBINATOR:
            if(economy.get(0) == null || economy.get(1) == null) activity = 3;
            break;
        case BUILDING_EXCHANGER:
            if(planet.trade_capacity() - planet.trade_out.size() < trade_capacity()) activity = 1;
            break;
        case BUILDING_EXTRACTOR:
        case BUILDING_GENERATOR:
        case BUILDING_OBSERVATORY:
        case BUILDING_REFINERY:
        case BUILDING_STOCKPILE:
            if(pool_nb == 0) activity = 3;
            break;
        case BUILDING_FACTORY:
            if(construction_count() < construction_capacity()) activity = 1;
            break;
        case BUILDING_LABORATORY:
            if(tech == null) activity = 3;
            break;
        case BUILDING_SPLITTER:
            if(economy.get(0) == null) activity = 3;
            break;
        }
        
        // An input shortfall on any linked Economy during the last tick gives 1, even overriding
        // 3.
        for(Economy e : economy)
            if(e != null && e.input_realized_last < e.input_expected_last)
            {
                activity = 1;
                break;
            }
        
        return activity;
    }
    
    public boolean input_match()
    {
        // Gives true when expected and realized input differ by more than one unit.
        return Math.abs(activity_input_expected - activity_input_realized) > 1;
    }
    
    public String attribute_str()
    {
        switch(type)
        {
        case BUILDING_EXCHANGER:
            return trade_capacity() + "/" + level;
        case BUILDING_FACTORY:
            return machine_range + "/" + selected_level + "/" + level;
        default:
            return pool_nb + "/" + selected_level + "/" + level;
        }
    }
    
    public int construction_count()
    {
        int count = 0;
        // Scans the constructions of HardInfo.game.planet rather than this building's own planet
        // field.
        for(Construction c : HardInfo.game.planet.constructions)
            if(c.builder == this)
                ++count;
        
        return count;
    }
    
    public void update_combinator()
    {
        if(!active) return;
        
        Economy in1 = economy.get(0);
        Economy in2 = economy.get(1);
        Economy out1 = economy.get(2);
        
        if(in1 == null || in2 == null || out1 == null) return;
        
        float rate = rate();
        float out_value = rate;
        
        // Output is limited by whichever input has less available at this building.
        out_value = in1.available_input_at_building(out_value);
        out_value = in2.available_input_at_building(out_value);
        
        // Purity is averaged by name length: "AB" at 0.5 with "C" at 0.2 gives (1.0 + 0.2) / 3 =
        // 0.4.
        float purity = (in1.purity * in1.name.length() + in2.purity * in2.name.length()) / (in1.name.length() + in2.name.length());
        
        in1.input(rate, out_value);
        in2.input(rate, out_value);
        // Both inputs are consumed at the same amount, while the output is boosted by (1 +
        // purity).
        out1.output(rate, out_value * (1 + purity), purity);
    }
    
    public void update_extractor()
    {
        if(!active) return;
        
        float rate = rate();
        
        for(int i = 0; i < economy.size(); ++i)
        {
            Economy out = economy.get(i);
            if(out == null) continue;
            // Each slot's first letter indexes the planet's per-letter extraction factor.
            float value = rate * planet.extraction[out.name.charAt(0) - 'A'];
            out.output(value, value, 0);
        }
    }
    
    public void update_generator()
    {
        if(!active) return;
        
        // Satisfaction is reset to 1 before rate() so the generator's own rate is not scaled by
        // last tick's shortfall.
        power_satisfaction = 1;
        
        float rate = rate();
        
        Economy e = economy.get(0);
        if(e == null) return;
        
        // A higher generator tech index for the fuel letter lowers the fuel drawn per tick.
        float performance = (Tech.MAX_LEVEL - InputPerformanceTech.index[InputPerformanceTech.TECH_GENERATOR][e.name.charAt(0) - 'A']) / (float)Tech.MAX_LEVEL;
        rate *= performance;
        
        float in_value = e.available_input_at_building(rate);
        float purity = e.purity;
        
        e.input(rate, in_value, e.purity);
        // Power output follows fuel delivered: 3 units out of a rate of 4 at purity 0 gives 0.75.
        power_satisfaction = (in_value * (1 + purity)) / rate;
    }
    
    public void update_laboratory()
    {
        if(!active) return;
        
        float rate = rate();
        
        if(tech != null && tech.progress() < 1)
        {
            Economy e = economy.get(0);
            if(e == null) return;
            float value = e.available_input_at_building(rate);
            float purity = e.purity;
            e.input(rate, value);
            // Progress is scaled by the fraction of the unpowered flat rate actually supplied,
            // then by purity and the tech's speed modifier.
            float resource_satisfaction = value / flat_rate();
            tech.progress(resource_satisfaction * (1 + purity) * tech.speed_modifier);
        }
    }
    
    public void update_observatory()
    {
        if(!active) return;
        
        float rate = rate();
        
        for(Economy e : economy)
        {
            if(e == null) continue;
            int raw_type =  e.name.charAt(0) - 'A';
            // Only names starting with a letter in the alphabet range are counted, because
            // raw_type indexes output_pool.
            if(raw_type < 0 || raw_type >= IxeConst.alphabet.length) continue;
            float value = e.available_input_at_building(rate, e.available_purity(1));
            float purity = e.purity;
            e.input(rate, value);
            // Observations add up in output_pool across ticks until clear_pool(true) resets them.
            output_pool[raw_type] += value * (1 + purity);
        }
    }
    
    public void update_refinery()
    {
        if(!active) return;
        
        float rate = rate();
        
        for(Economy e : economy)
        {
            if(e == null) continue;
            // Only the unrefined part of the Economy can be taken; it is consumed at purity 0 and
            // put back as output at purity 1.
            float value = e.available_input_at_building(rate, e.available_unrefined());
            e.input(rate, value, 0);
            e.output(rate, value, 1);
        }
    }
    
    public void update_splitter()
    {
        if(!active) return;
        
        float rate = rate();
        
        Economy in = economy.get(0);
        if(in == null) return;
        float value = in.available_input_at_building(rate);
        float purity = in.purity;
        in.input(rate, value);
        
        for(int i = 1; i < economy.size(); ++i)
        {
            Economy out = economy.get(i);
            if(out == null) continue;
            // Every output slot receives the full purity-boosted input amount.
            out.output(rate, value * (1 + purity), purity);
        }
    }
    
    public void clear_pool(boolean output_pool)
    {
        if(output_pool)
            for(int i = 0; i < IxeConst.alphabet.length; ++i)
                this.output_pool[i] = 0;
        else
            for(int i = 0; i < IxeConst.alphabet.length; ++i)
                this.input_pool[i] = false;
    }
    
    /**
     * Relinks a loaded building's slots from its saved fields without changing any Economy's
     * machine_nb.
     */
    public void find_all_economies()
    {
        if(type < 0) return;
        // A loaded building has no slots yet: it gets those that reset() and increase_level() give.
        for(int i = economy.size(); i < base_economy[type] + (economy_by_level[type] ? level : 0); ++i)
            economy.add(null);
        
        switch(type)
        {
        case BUILDING_COMBINATOR:
            // input_str is split at machine_range: "ABC" with range 1 puts "BC" in slot 0 and "A"
            // in slot 1.
            String str1 = input_str.substring(Math.min(machine_range, input_str.length()));
            String str2 = input_str.substring(0, Math.min(machine_range, input_str.length()));
            economy(0, str1);
            economy(1, str2);
            eval_output();
            break;
        case BUILDING_LABORATORY:
            replace_tech(tech);
            break;
        case BUILDING_EXTRACTOR:
        case BUILDING_GENERATOR:
        case BUILDING_OBSERVATORY:
        case BUILDING_REFINERY:
        case BUILDING_STOCKPILE:
            update_pool();
            break;
        case BUILDING_SPLITTER:
            economy(0, input_str);
            eval_output();
            break;
        }
        
        // Every slot above was linked through economy(), which counted it again; this takes the
        // count back to machine_nb as loaded.
        for(Economy e : economy)
        {
            if(e == null) continue;
            --e.machine_nb;
        }
    }
}
