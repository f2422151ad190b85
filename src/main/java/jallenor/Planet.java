/*
 * Models one planet of the game: the generating constructor derives its position, name, resource
 * extraction rates, building bonuses and a tile map of lands from four scores, and update_it then
 * advances it one phase per call. Buildings sit in lists indexed by type, with empty lands in the
 * extra last list, and economies sit in lists indexed by name length minus one, kept sorted for
 * lookup. Production first settles generator power, then runs the processing buildings and
 * reassigns factories to constructions. Static state is shared by all planets: base_id hands out
 * ids, and HardInfo.game supplies time, the planet list and the technologies.
 */
package jallenor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import pkg_core.HardInfo;

import pkg_ixe.Ixe;
import pkg_ixe.IxeArray;
import pkg_ixe.IxeConst;
import pkg_ixe.IxeMath;

import calmetor.EfficiencyTech;
import calmetor.Tech;

public class Planet {
	/**
	 * Shared id counter; each generating constructor takes the current value as its id and then
	 * increments it.
	 */
	public static long base_id = 0;
	public static String comment_all = "";
	
	/**
	 * Phase codes for update_it, one phase per call; MAX_SIZE is the number of phases, here 8.
	 */
	public static final int UPDATE_TRADE_IN = 0;
	public static final int UPDATE_PRODUCTION = 1;
	public static final int UPDATE_TRADE_OUT = 2;
	public static final int UPDATE_STORAGE = 3;
	public static final int UPDATE_EVENTS = 4;
	public static final int UPDATE_RES = 5;
	public static final int UPDATE_TECH = 6;
	public static final int UPDATE_RANGE = 7;
	public static final int MAX_SIZE = UPDATE_RANGE + 1;
	
	public ArrayList<Tech> available_tech = new ArrayList<>();//technologies available to study
	public ArrayList<Construction> constructions = new ArrayList<>();
	public ArrayList<Event> events = new ArrayList<>();
		
	//POSITION
	public float p[] = new float[3];
	public long parent_id = -1;
	
	//PLANET CHARACTERISTICS
	public long id;
	public String name = "";
	public boolean accessible = false;
	
	//TRADE
	public ArrayList<Trade> trade_in = new ArrayList<>();
	public ArrayList<Trade> trade_out = new ArrayList<>();
	public float trade_incoming_total = 0;
	public float trade_outgoing_total = 0;
	
	//RESOURCES
	public float[] extraction = new float[IxeConst.alphabet.length];
	/**
	 * One bonus per building type; generation leaves each value within 0 to 1.
	 */
	public float[] bonus = new float[Building.BUILDING_RANGE];
	
	//BUILDINGS
	public byte building_nb;
	
	//MOONS
	public byte moon_nb;
	
	//USER PARAMETERS
	public String comment = "";
	
	public long timestamp;
	
	//BUILDING LIST
	public Building.BuildingList[] buildings = new Building.BuildingList[Building.BUILDING_RANGE + 1];//finished buildings, last list holds empty lands
	
	//RESOURCE LISTS
	public Economy.EconomyList[] resources = new Economy.EconomyList[IxeConst.alphabet.length];
	//indexed by resource name length - 1
	
	public Planet(boolean load_from_memory) {
		// Both constructors must build every list, including the empty-land list, before anything
		// else touches buildings or resources.
		for (int i = 0; i < buildings.length; i++) {
			buildings[i] = new Building.BuildingList(i);
		}
		
		for (int i = 0; i < resources.length; i++) {
			resources[i] = new Economy.EconomyList();
		}
		
		// Callers restoring saved state pass true; passing false throws once the lists are built.
		if (!load_from_memory) throw new RuntimeException();
	}

	/**
	 * The scores drive generation: distance_score is the orbit radius, resource_score sets how
	 * many resources are boosted, space_score sets the land count, and personality_score weights
	 * each Ixe.mix blend. Averages of the three set the moons and the bonus spread.
	 */
	public Planet(Planet parent, float distance_score, float resource_score, float space_score, float personality_score) {
		for (int i = 0; i < buildings.length; i++) {
			buildings[i] = new Building.BuildingList(i);
		}
		
		for (int i = 0; i < resources.length; i++) {
			resources[i] = new Economy.EconomyList();
		}
		
		//ID
		id = base_id++;
		// A planet without a parent keeps parent_id at -1.
		if (!(parent == null)) parent_id = parent.id;
		
		timestamp = HardInfo.game.time_current;
		
		//POLAR BASED RANDOM POS
		double azimuth = IxeConst.ixe_RANDOM.nextDouble() * Math.PI * 2;
		// Places the planet at a random point on a sphere of radius distance_score; for example,
		// azimuth 0 and inclination of half pi give (distance_score, 0, 0).
		double inclination = IxeConst.ixe_RANDOM.nextDouble() * Math.PI;
		p[0] = (float)(distance_score * Math.cos(azimuth) * Math.sin(inclination));
		p[1] = (float)(distance_score * Math.sin(azimuth) * Math.sin(inclination));
		p[2] = (float)(distance_score * Math.cos(inclination));
		
		//NAME
		name = gen_name();
		
		//RESOURCES
		int resource_nb = (int)(resource_score * IxeConst.alphabet.length + 0.5f);
		//base extraction
		for (int i = 0; i < extraction.length; i++) {
			// (u - 0.5) * 2 * rs / 2 + rs / 2 reduces to u * rs, a uniform draw in [0,
			// resource_score); the base rate keeps only a quarter of it.
			float mix_resource = (IxeConst.ixe_RANDOM.nextFloat() - 0.5f) * 2 * resource_score / 2 + resource_score / 2;
			mix_resource = Ixe.mix(mix_resource, resource_score / 2 + Math.max(mix_resource / 2, resource_score / 2), personality_score);
			extraction[i] = mix_resource * 0.25f;
		}
		// resource_nb is resource_score times the alphabet length, rounded. Each pass overwrites a
		// random index with at least 0.25, but indices can repeat, so fewer than resource_nb
		// resources may end up boosted.
		for (int i = 0; i < resource_nb; i++) {
			float mix_resource = (IxeConst.ixe_RANDOM.nextFloat() - 0.5f) * 2 * resource_score / 2 + resource_score / 2;
			mix_resource = Ixe.mix(mix_resource, resource_score / 2 + Math.max(mix_resource / 2, resource_score / 2), personality_score);
			extraction[IxeConst.ixe_RANDOM.nextInt(IxeConst.alphabet.length)] = mix_resource * 0.75f + 0.25f;
		}
		
		//BONUS
		float average_score = (space_score + resource_score + personality_score) / 3;
		// bonus_count is len * (1 + (u - 0.5) * avg) + avg / 2, so the start value lands near 0.5;
		// for example, len 10, avg 0.5 and u 0.5 give 10.25 and a start of 0.5125.
		float bonus_count = bonus.length + bonus.length * ((IxeConst.ixe_RANDOM.nextFloat() - 0.5f) * 2 * average_score / 2) + average_score / 2;
		float bonus_average = bonus_count / (2 * bonus.length);
		for (int i = 0; i < bonus.length; i++) {
			bonus[i] = bonus_average;
		}
		for (int i = 0; i < bonus.length; i++) {
			// Raises this bonus by a random part of its headroom, then takes a part of that gain,
			// r_left, from random entries (possibly this one), zeroing any entry too small to
			// cover the rest, until r_left is used up.
			float r = IxeConst.ixe_RANDOM.nextFloat() * (1 - bonus[i]);
			bonus[i] += r;
			bonus[i] = Ixe.clamp(bonus[i], 0, 1);
			float r_left = Ixe.mix(r, 0, IxeConst.ixe_RANDOM.nextFloat() * average_score);
			while (r_left > 0) {
				int b = IxeConst.ixe_RANDOM.nextInt(bonus.length);
				if (bonus[b] >= r_left) {
					bonus[b] -= r_left;
					break;
				} else {
					r_left -= bonus[b];
					bonus[b] = 0;
				}
			}
		}
		// Pulls every bonus halfway toward the mean, which narrows the spread; bonuses of 1 and 0
		// with a mean of 0.5 become 0.75 and 0.25.
		bonus_average = 0;
		for (int i = 0; i < bonus.length; i++) {
			bonus_average += bonus[i];
		}
		bonus_average /= bonus.length;
		for (int i = 0; i < bonus.length; i++) {
			bonus[i] = bonus[i] / 2 + bonus_average / 2;
		}
		
		//SOLID/LIQUID/GAZ
		float states[] = new float[3];
		// Three shares that sum to 1, for solid, liquid and gas. They are shuffled so no state is
		// favored by draw order, and they are used as thresholds: r below s0 gives 0, below s0 +
		// s1 gives 1, otherwise 2.
		states[0] = IxeConst.ixe_RANDOM.nextFloat();
		states[1] = (1 - states[0]) * IxeConst.ixe_RANDOM.nextFloat();
		states[2] = 1 - states[0] - states[1];
		IxeArray.shuffle(IxeConst.ixe_RANDOM, states);
		
		//SIZE
		//BUILDINGS
		//counting buildings
		int land_max = 64;
		
		// mix_space is drawn the same way as mix_resource; the land count is clamped to 1..64, so
		// a mix_space of 0.5 gives 33.
		float mix_space = (IxeConst.ixe_RANDOM.nextFloat() - 0.5f) * 2 * space_score / 2 + space_score / 2;
		mix_space = Ixe.mix(mix_space, space_score / 2 + Math.max(mix_space / 2, space_score / 2), personality_score);
		building_nb = (byte)Ixe.clamp((int)(mix_space * land_max) + 1, 1, land_max);
		
		//constructing map
		int sqrt = (int)Math.sqrt(building_nb);
		int w = Ixe.clamp(sqrt + 1, 1, 8);
		int h = Ixe.clamp(sqrt + 1, 1, 8);
		
		int moon_max = 4;
		moon_nb = 0;
		// Each moon needs a draw below average_score, and the first failed draw stops, so there
		// are 0 to 4 moons.
		for (int i = 0; i < moon_max; i++) {
			if (!(IxeConst.ixe_RANDOM.nextFloat() < average_score)) break;
			moon_nb++;
		}
		
		// Centers the grid in an 8x8 frame; w = 6 gives offx = 1.
		int offx = 4 - w / 2;
		int offy = 4 - h / 2;
		
		int tiles[][] = new int[w][h];
		int remaining = building_nb;
		
		// Inner tiles are always filled and counted off remaining. Border tiles start at -1 and
		// are filled only while lands are still missing.
		initialization:{
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					if ((i <= 0 || i >= w - 1) || (j <= 0 || j >= h - 1)) {
						tiles[i][j] = -1;//forced empty
					} else {
						float r = IxeConst.ixe_RANDOM.nextFloat();
						byte type = 2;
						if (r < states[0]) {
							type = 0;
						} else if (r < states[0] + states[1]) {
							type = 1;
						}
						tiles[i][j] = type;//filled freely
						remaining--;
					}
				}
			}
			if (remaining <= 0) break initialization;
			
			//trying to add buildings on border to meet requirements
			int all = 2 * w + 2 * h - 4;
			while (remaining > 0 && all > 0) {
				//horizontally
				for (int i = 0; i < w; i++) {
					int x = i;
					for (int j = 0; j < 2; j++) {
						int y = j * (h - 1);
						if (tiles[x][y] == -1 && IxeConst.ixe_RANDOM.nextFloat() < (float)remaining / all) {
							//adding
							float r = IxeConst.ixe_RANDOM.nextFloat();
							byte type = 2;
							if (r < states[0]) {
								type = 0;
							} else if (r < states[0] + states[1]) {
								type = 1;
							}
							tiles[x][y] = type;//filled freely
							remaining--;
							all--;
						}
						if (remaining <= 0) break;
					}
					if (remaining <= 0) break;
				}
				
				//vertically
				for (int j = 0; j < h; j++) {
					int y = j;
					for (int i = 0; i < 2; i++) {
						int x = i * (w - 1);
						if (tiles[x][y] == -1 && IxeConst.ixe_RANDOM.nextFloat() < (float)remaining / all) {
							//adding
							float r = IxeConst.ixe_RANDOM.nextFloat();
							byte type = 2;
							if (r < states[0]) {
								type = 0;
							} else if (r < states[0] + states[1]) {
								type = 1;
							}
							tiles[x][y] = type;//filled freely
							remaining--;
							all--;
						}
						if (remaining <= 0) break;
					}
					if (remaining <= 0) break;
				}
			}
		}
		
		//smoothing map
		int blur_tiles[][] = new int[w][h];
		int blur_count[] = new int[3];
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[0].length; j++) {
				blur_tiles[i][j] = tiles[i][j];
				if (tiles[i][j] >= 0) {
					blur_count[0] = 0;
					blur_count[1] = 0;
					blur_count[2] = 0;
					blur_count[tiles[i][j]]++;
					for (int k = 0; k < IxeConst.ortho_move.length; k++) {
						int x = i + IxeConst.ortho_move[k][0];
						int y = j + IxeConst.ortho_move[k][1];
						if (!(x < 0 || x >= tiles.length) && !(y < 0 || y >= tiles[0].length)) {
							if (tiles[x][y] >= 0) blur_count[tiles[x][y]]++;
						}
					}
					for (int k = 0; k < blur_count.length; k++) {
						if (blur_count[k] >= 3) {
							blur_tiles[i][j] = k;
							break;
						}
					}
				}
			}
		}
		
		//creating buildings
		int id = 0;
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[0].length; j++) {
				if (blur_tiles[i][j] >= 0) {
					int t_first = blur_tiles[i][j];
					int t_second = t_first;
					int t_third = t_first;
					
					// land_type stores up to three distinct states as base-3 digits: own type,
					// then the first two other states found among neighbours, with unused digits
					// repeating the own type. Own solid with liquid then gas neighbours gives 0 +
					// 1*3 + 2*9 = 21.
					boolean has_solid = t_first == 0;
					boolean has_liquid = t_first == 1;
					boolean has_gaz = t_first == 2;
					
					for (int k = 0; k < IxeConst.ortho_move.length; k++) {
						int x = i + IxeConst.ortho_move[k][0];
						int y = j + IxeConst.ortho_move[k][1];
						if (!(x < 0 || x >= tiles.length) && !(y < 0 || y >= tiles[0].length)) {
							if (blur_tiles[x][y] >= 0) {
								int blur_type = blur_tiles[x][y];
								//adding
								int add = -1;
								if (blur_type == 0 && !has_solid) {
									has_solid = true;
									add = 0;
								} else if (blur_type == 1 && !has_liquid) {
									has_liquid = true;
									add = 1;
								} else if (blur_type == 2 && !has_gaz) {
									has_gaz = true;
									add = 2;
								}
								if (add >= 0) {
									if (t_second == t_first) {
										t_second = add;
									} else if (t_third == t_first) {
										t_third = add;
									}
								}
							}
						}
					}
					
					// Map coordinates are grid index plus offset; every new land starts in the
					// last list as empty land.
					byte x = (byte)(i + offx);
					byte y = (byte)(j + offy);
					Building building = new Building(this, id++, (byte)blur_tiles[i][j], x, y);
					building.land_type = (byte)(t_first + t_second * 3 + t_third * 9);
					buildings[buildings.length - 1].list.add(building);
				}
			}
		}
		// Moons count as buildings. They sit at x 9, y 0, 2, 4 and 6, outside the 8x8 frame, get a
		// random state and keep the default land_type.
		building_nb += moon_nb;
		
		for (int i = 0; i < moon_nb; i++) {
			byte x = 9;
			byte y = (byte)(i * 2);
			float r = IxeConst.ixe_RANDOM.nextFloat();
			byte type = 2;
			if (r < states[0]) {
				type = 0;
			} else if (r < states[0] + states[1]) {
				type = 1;
			}
			Building building = new Building(this, id++, type, x, y);
			buildings[buildings.length - 1].list.add(building);
		}
	}
	
	/**
	 * Builds consonant-vowel-consonant-vowel names with a suffix from 1 to 16, drawing again until
	 * no planet in HardInfo.game.planets has the name. The new planet is not yet in that list
	 * while its own name is drawn.
	 */
	private static String gen_name() {
		String name = "";
		boolean match;
		do {
			name = "" + IxeConst.name_consonant[IxeConst.ixe_RANDOM.nextInt(IxeConst.name_consonant.length)]
					+ IxeConst.vowel[IxeConst.ixe_RANDOM.nextInt(IxeConst.vowel.length)]
					+ IxeConst.name_consonant[IxeConst.ixe_RANDOM.nextInt(IxeConst.name_consonant.length)]
					+ IxeConst.vowel[IxeConst.ixe_RANDOM.nextInt(IxeConst.vowel.length)]
					+ "-" + (IxeConst.ixe_RANDOM.nextInt(16) + 1);
			
			match = false;
			for (Planet p:HardInfo.game.planets) {
				if (p.name.equals(name)) {
					match = true;
					break;
				}
			}
		} while (match);
		
		return name;
	}
	
	public String list_str() {
		return name;
	}
	
	public void add_event(Event event) {
		// Sorted insert by Event's ordering; it needs events already sorted, and an event equal to
		// an existing one is not added.
		int index = Collections.binarySearch(events, event);
		if (index < 0) events.add(-(index + 1), event);
	}
	
	public boolean excess(int res_index, boolean raw) {
		return res_index == 0;
	}
	
	public boolean depleted(int res_index, boolean raw) {
		return res_index == 0;
	}
	
	public int trade_capacity() {
		int capacity = 0;
		for (Building b:buildings[Building.BUILDING_EXCHANGER].list) {
			capacity += b.trade_capacity();
		}
		
		return capacity;
	}
	
	public int construction_capacity() {
		int capacity = 0;
		for (Building b:buildings[Building.BUILDING_FACTORY].list) {
			capacity += b.construction_capacity();
		}
		
		return capacity;
	}
	
	public String toString() {
		return name;
	}

	public float dist(Planet planet) {
		return IxeMath.dist(p[0], p[1], p[2], planet.p[0], planet.p[1], planet.p[2]);
	}

	/**
	 * Spawns a child planet from building b's pool and its expansion score, records an expand
	 * event on this planet, then clears the pool.
	 */
	public void create_planet(Building b) {
		//computing new planet
		int pool = b.pool_nb;
		
		double dist1 = 26.0 * IxeMath.min(1, pool);
		double dist2 = 26.0 * IxeMath.min(1, pool - 1);
		// dist2 - dist2 / 2 is half of dist2, so d_score ranges over dist1 plus up to half of
		// dist2; with both at 26 it lies in [26, 39).
		float d_score = (float)(dist1 + IxeConst.ixe_RANDOM.nextDouble() * (dist2 - dist2 / 2));
		
		// Splits the clamped expansion score into three parts summing to s, shuffled before use as
		// the resource, space and personality scores; s = 0.9 with draws 0.5 and 0.2 gives 0.45,
		// 0.09 and 0.36 before shuffling.
		float s = Ixe.clamp(b.expansion_score(), 0, 1);
		float[] roll = new float[3];
		roll[0] = s * IxeConst.ixe_RANDOM.nextFloat();
		s -= roll[0];
		roll[1] = s * IxeConst.ixe_RANDOM.nextFloat();
		s -= roll[1];
		roll[2] = s;
		IxeArray.shuffle(IxeConst.ixe_RANDOM, roll);
		
		Planet planet = new Planet(this, d_score, roll[0], roll[1], roll[2]);
		//adding new planet
		HardInfo.game.planets.add(planet);
		events.add(Event.gen_expand_event(far(d_score), id, planet.id, planet.name));
		//creating colonies in space
		b.clear_pool(true);
	}
	
	/**
	 * Turns a distance into an event duration at 3600 per unit; 26 gives 93600.
	 */
	public static long far(float distance) {
		return (long)(distance * 3600.0f);
	}
	
	/**
	 * A negative type gives 0; passing Building.BUILDING_RANGE counts empty lands.
	 */
	public int building_count(int type) {
		if (type < 0) return 0;
		return buildings[type].list.size();
	}
	
	public int trade_count() {
		return trade_out.size();
	}
	
	public int construction_count() {
		return constructions.size();
	}
	
	public int active_construction_count() {
		int count = 0;
		for (Construction c:constructions) {
			if (!(c.builder == null)) count++;
		}
		
		return count;
	}
	
	/**
	 * Runs one phase; the caller chooses the order in which phases run.
	 */
	public void update_it(int it) {
		switch (it) {
		case UPDATE_TRADE_IN:{
			float trade_incoming = 0;
			
			// Computed once before the loop, so every incoming trade in this tick uses the same
			// factor; the totals keep growing across calls.
			final float trade_efficiency = trade_efficiency();
			for (Trade t:trade_in) {
				trade_incoming += t.update(trade_efficiency);
			}
			
			trade_incoming_total += trade_incoming;
		}
		
		break;
		case UPDATE_PRODUCTION:{
			production();
		}
		
		break;
		case UPDATE_TRADE_OUT:{
			float trade_outgoing = 0;
			
			for (int i = 0; i < trade_out.size(); i++) {
				trade_outgoing += trade_out.get(i).update();
			}
			
			trade_outgoing_total += trade_outgoing;
		}
		
		break;
		case UPDATE_STORAGE:{
			// Without a depot every stored resource is lost this tick.
			if (buildings[Building.BUILDING_STOCKPILE].list.isEmpty()) {
				//no storage depot: deleting all resources
				for (int i = resources.length - 1; i >= 0; i--) {
					for (Economy e:resources[i].list) {
						e.clear();
					}
				}
				
				return;
			}
			
			// Storage is recomputed from scratch each tick.
			for (Building b:buildings[Building.BUILDING_STOCKPILE].list) {
				b.used_storage = 0;
			}
			
			// Economies take free room in order, from the longest-name list down and in list order
			// within each list, so earlier ones get first claim on depot room.
			for (int i = resources.length - 1; i >= 0; i--) {
				for (Economy e:resources[i].list) {
					// capacity is the free room of all compatible depots, measured in units of
					// this economy, taken before any of it is stored.
					float capacity = 0;
					float stored_value = 0;
					
					for (Building b:buildings[Building.BUILDING_STOCKPILE].list) {
						if (b.compatible_storage(e)) {
							capacity += (b.storage_capacity() - b.used_storage) / b.storage_weight(e);
						}
					}
					
					for (Building b:buildings[Building.BUILDING_STOCKPILE].list) {
						if (b.compatible_storage(e)) {
							float weight = b.storage_weight(e);
							float c = (b.storage_capacity() - b.used_storage) / weight;
							// Each compatible depot takes a share in proportion to its free room.
							// Example: free room of 30 and 10 and a value of 20 store 15 and 5. With
							// no free room left, nothing is stored.
							float amount = capacity > 0 ? Ixe.clamp(e.value * c / capacity, 0, c) : 0;
							b.used_storage += amount * weight;
							stored_value += amount;
						}
					}
					
					//float rounding can make e.room slightly negative
					e.value = Ixe.clamp(stored_value, 0, e.value);
					// Room left for this economy after its own share is stored.
					e.room = capacity - stored_value;
				}
			}
		}
		
		break;
		case UPDATE_EVENTS:{
			for (Event e:events) {
				// Events are only applied here; none are removed from the list.
				if (e.should_apply()) e.apply();
			}
		}
		
		break;
		case UPDATE_RES:{
			//resetting inert resources
			for (int i = 0; i < resources.length; i++) {
				resources[i].clear_inert();
			}
		}
		
		break;
		case UPDATE_TECH:{
			// Rebuilt from scratch each time, from every game tech whose available check passes
			// for this planet.
			available_tech.clear();
			
			for (Tech tech:HardInfo.game.tech) {
				if (tech.available(this)) available_tech.add(tech);
			}
		}
		
		break;
		case UPDATE_RANGE:{
			
		}
		
		break;
		}
	}

	private void production() {
		for (int i = 0; i < resources.length; i++) {
			for (Economy e:resources[i].list) {
				// Snapshots last tick's input; a realized input below the current stock is raised
				// to the smaller of stock and expected, so realized 2, stock 5 and expected 4 give
				// 4.
				e.input_expected_last = e.input_expected;
				e.input_realized_last = e.input_realized;
				{
					if (e.input_realized_last < e.value) {
						e.input_realized_last = IxeMath.min(e.value, e.input_expected_last);
					}
				}
				
				e.input_value = e.value;
				e.input_expected = 0;
				e.input_realized = 0;
				e.expected = 0;
				e.realized = 0;
			}
		}
		
		//extractors
		for (Building b:buildings[Building.BUILDING_EXTRACTOR].list) {
			b.update_extractor();
		}
		
		//generators
		for (Building b:buildings[Building.BUILDING_GENERATOR].list) {
			b.update_generator();
		}
		
		//accumulating all generated energy
		float available_power = 0;
		for (Building b:buildings[Building.BUILDING_GENERATOR].list) {
			// Generators report negative usage, so negating it gives the supplied power.
			available_power += -b.power_usage();
		}
		//accumulating potential power needs
		float power_expected = 0;
		
		//managing free power
		float free_power = Ixe.clamp((float)EfficiencyTech.index[Building.BUILDING_GENERATOR] / Tech.MAX_LEVEL, 0, 1);
		float unfree_power = 1 - free_power;
		
		// Skips generators, exchangers and the empty lands (last list).
		for (int i = 0; i < buildings.length - 1; i++) {
			if (i == Building.BUILDING_GENERATOR) continue;
			if (i == Building.BUILDING_EXCHANGER) continue;
			for (Building b:buildings[i].list) {
				if (b.active) {
					power_expected += b.power_usage_max() * unfree_power;
				}
			}
		}
		
		//satisfying as much as possible of needs
		float remaining_power = available_power;
		// max(1, ...) avoids dividing by zero. Supply 50 against demand 100 gives 0.5; a building
		// with max 20 and unfree 0.8 then draws 8, for a satisfaction of 0.2 + 8 / 20 = 0.6.
		// Buildings are visited in type order, so any shortfall in remaining_power falls on later
		// ones.
		float satisfaction = IxeMath.min(power_expected, available_power) / Math.max(1, power_expected);
		
		for (int i = 0; i < buildings.length - 1; i++) {
			if (i == Building.BUILDING_GENERATOR) continue;
			if (i == Building.BUILDING_EXCHANGER) continue;
			for (Building b:buildings[i].list) {
				if (b.active) {
					float max = b.power_usage_max();
					float power = IxeMath.min(satisfaction * max * unfree_power, remaining_power);
					remaining_power -= power;
					b.power_satisfaction = free_power + power / max;
				}
			}
		}
		
		//refinery
		for (Building b:buildings[Building.BUILDING_REFINERY].list) {
			b.update_refinery();
		}
		
		//combinator
		for (Building b:buildings[Building.BUILDING_COMBINATOR].list) {
			b.update_combinator();
		}
		
		//splitter
		for (Building b:buildings[Building.BUILDING_SPLITTER].list) {
			b.update_splitter();
		}
		
		// researching
		for (Building b:buildings[Building.BUILDING_LABORATORY].list) {
			b.update_laboratory();
		}
		
		//space telescope
		for (Building b:buildings[Building.BUILDING_OBSERVATORY].list) {
			b.update_observatory();
		}
		
		//checking if a new construction is possible
		
		int capacity_total = construction_capacity();
		int capacity_used = active_construction_count();
		
		boolean assign_constructions = false;
		// Builders whose factory went inactive are dropped, which forces a reassignment.
		for (Construction c:constructions) {
			if (!(c.builder == null) && !c.builder.active) {
				assign_constructions = true;
				c.builder = null;//un-assigns
			}
		}
		
		// Otherwise reassignment is forced when a construction rejects its builder, or when one
		// has no builder while factory capacity is free.
		if (!assign_constructions) {
			for (Construction c:constructions) {
				if (!c.allow_builder(c.builder)) {
					assign_constructions = true;
					break;
				}
				
				if (c.builder == null && capacity_used < capacity_total) {
					assign_constructions = true;
					break;
				}
			}
		}
		
		if (assign_constructions) assign_constructions();
		
		//building, removing completed constructions
		assign_constructions = false;
		// Removes finished constructions through the iterator so the loop can continue, then
		// reassigns once more so freed factories are given out.
		for (Iterator<Construction> it = constructions.iterator(); it.hasNext();) {
			Construction c = it.next();
			c.build();
			
			if (c.cost <= c.progress) {
				it.remove();
				//remove from list
				assign_constructions = true;
			}
		}
		
		if (assign_constructions) assign_constructions();
	}
	
	public Economy find_economy(String name) {
		// The economy list is chosen by name length, so "ab" lives in resources[1]; an empty name
		// gives null.
		int name_length = name.length() - 1;
		
		if (name_length < 0) return null;
		
		int index = resources[name_length].search(name);
		if (index < 0 || index >= resources[name_length].list.size()) {
			// On a miss the search result is turned into its insertion point and a new Economy is
			// inserted there, keeping the list sorted; lookup therefore creates what it cannot
			// find.
			index = -(index + 1);
			resources[name_length].list.add(index, new Economy(name));
		}
		
		return resources[name_length].list.get(index);
	}
	
	/**returns buffer size factor
	 */
	public float trade_efficiency() {
		// (in * k + out + 1) / (in + out + 1), with k the exchanger performance over the alphabet
		// length: it is 1 with no trade, and in 10, out 0, k 0.5 give 6 / 11.
		return (trade_incoming_total * ((float)HardInfo.game.performance_tech(Building.BUILDING_EXCHANGER) / IxeConst.alphabet.length) + trade_outgoing_total + 1) / (trade_incoming_total + trade_outgoing_total + 1);
	}

	public void change_building_type(Building building, int type) {
		// Empty land is kept in the last list.
		buildings[building.type == Building.BUILDING_NONE ? buildings.length - 1 : building.type].list.remove(building);
		buildings[type == Building.BUILDING_NONE ? buildings.length - 1 : type].list.add(building);
		building.reset(type);
	}
	
	public Building find_building(long id) {
		if (id < 0) return null;
		// Searches every list, empty lands included; a negative id gives null.
		for (int i = 0; i < buildings.length; i++) {
			for (Building b:buildings[i].list) {
				if (b.id == id) {
					return b;
				}
			}
		}
		
		return null;
	}

	public Trade find_trade(long id) {
		if (id < 0) return null;
		for (Trade o: trade_out) {
			if (o.id == id) {
				return o;
			}
		}
		
		return null;
	}

	/**type of warning
	 * @param type: 0 -> empty lands
	 * 1 -> powerless
	 * 2 -> offline
	 * 3 -> missing input
	 * 4 -> storage
	 * */
	public int warning(int type) {
		int warning = 0;
		
		switch (type) {
		case 0:
			// The list at Building.BUILDING_RANGE is the empty-land list.
			warning = buildings[Building.BUILDING_RANGE].list.size();
		
		break;
		case 1:
			// Generators are skipped, and satisfaction below 0.995 counts; cases 1 to 3 never look
			// at empty lands.
			for (int i = 0; i < Building.BUILDING_RANGE; i++) {
				if (i == Building.BUILDING_GENERATOR) continue;
				for (Building b:buildings[i].list) {
					if (b.power_satisfaction < 0.995) {
						warning++;
					}
				}
			}
		
		break;
		case 2:
			for (int i = 0; i < Building.BUILDING_RANGE; i++) {
				for (Building b:buildings[i].list) {
					if (!b.active) warning++;
				}
			}
		
		break;
		case 3:
			for (int i = 0; i < Building.BUILDING_RANGE; i++) {
				for (Building b:buildings[i].list) {
					if (!b.input_match()) warning++;
				}
			}
		
		break;
		case 4:
			for (int i = 0; i < resources.length; i++) {
				for (Economy e:resources[i].list) {
					// Room below 0.001 marks an economy whose storage is full.
					if (e.room < 0.001f) warning++;
				}
			}
		
		break;
		}
		
		return warning;
	}

	public void update_construction() {
		
	}

	public void assign_constructions() {
		int factory_index = -1;
		Building b = null;
		int available = 0;
		int count = 0;
		// The order of constructions sets priority. With no factories b stays null and available
		// stays 0, so every construction is left without a builder.
		int s = buildings[Building.BUILDING_FACTORY].list.size();
		for (Construction c:constructions) {
			// Walks the factories in order, each taking up to machine_range
			// constructions. Once factories run out, the rest get no builder.
			if (count >= available && factory_index + 1 < s) {
				//searching for the next available factory
				do {
					factory_index++;
					b = buildings[Building.BUILDING_FACTORY].list.get(factory_index);
				} while (!b.active && factory_index + 1 < s);
				count = 0;
				available = b.machine_range;
			}
			
			if (c.allow_builder(b) && count < available) {
				c.builder = b;
				count++;
			} else {
				c.builder = null;
			}
		}
	}

	/**
	 * Keeps at most one construction per target, returning the existing one; a new one also
	 * appends its event and reassigns builders.
	 */
	public Construction upgrade_building(Building b) {
		if (b == null) return null;
		for (Construction c:constructions) {
			if (c.target == b) return c;
		}
		
		Construction c = new Construction(this, b);
		constructions.add(c);
		events.add(c.event);
		assign_constructions();
		return c;
	}

	public void clear_building(Building building) {
		// The event is made before the type change so it records the building's former type; at
		// most one construction for the building is dropped.
		events.add(Event.gen_clear_event(id, building.id, building.type));
		change_building_type(building, Building.BUILDING_NONE);
		for (int i = 0; i < constructions.size(); i++) {
			if (constructions.get(i).target == building) {
				constructions.remove(i);
				break;
			}
		}
		
		assign_constructions();
	}
	
	public String distance_str() {
		// Distance to HardInfo.game.planet, truncated to an int.
		return name + "  " + (int)dist(HardInfo.game.planet) + "far";
	}
	
	public int available_trade_capacity() {
		int trade_capacity = 0;
		for (Building b:buildings[Building.BUILDING_EXCHANGER].list) {
			trade_capacity += b.trade_capacity();
		}
		// Negative when there are more outgoing trades than exchanger capacity.
		return trade_capacity - trade_out.size();
	}
	
	/**adds a trade
	* @param trade is put at the right position in the list
	 */
	public void add_trade(boolean in, Trade trade) {
		ArrayList<Trade> list = in ? trade_in : trade_out;
		int index = Collections.binarySearch(list, trade);
		// Unlike add_event, a trade equal to an existing one is still inserted, at the matching
		// position.
		list.add(index < 0 ? -(index + 1) : index, trade);
	}

	public void eval_events() {
		for (Construction c:constructions) c.find_event();
		for (Trade t:trade_out) {
			// Reset on every call so a trade with no matching event ends up with null.
			t.event = null;
			long stop = 0;
			for (Event e:events) {
				if (!e.active || e.canceled || !(e.type == Event.EVENT_TRADE_UPDATE) || !(e.id2 == t.id)) continue;
				// Keeps the active, uncanceled trade update event for this trade with the latest stop. A
				// stop of 0 or below is never chosen.
				if (e.stop > stop) {
					t.event = e;
					stop = e.stop;
				}
			}
		}
	}
}
