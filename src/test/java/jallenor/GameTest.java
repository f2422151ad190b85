/*
 * JUnit tests of the game rules. Each test restarts the shared HardInfo.game through TestGame,
 * builds on its first planet, advances the clock with TestGame.tick and checks economy values,
 * tech tables and building state. Helpers chain an extractor, a generator and a stockpile so that
 * a letter is produced and stored. Static tables such as BuildingLevelTech.progress outlive a
 * single test, so every test begins with a restart.
 */
package jallenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pkg_core.HardInfo;
import pkg_core.TestGame;

import calmetor.BuildingLevelTech;
import calmetor.EfficiencyTech;
import calmetor.Tech;

public class GameTest {
	/**
	 * One second and one day in milliseconds: 86400000 = 24 × 3600 × 1000.
	 */
	private static final long SECOND = 1000l, DAY = 86400000l;

	@Test
	public void restart_gives_one_planet_and_every_tech() {
		// Set before the restart, so the later assertion proves that restart clears
		// BuildingLevelTech.progress.
		BuildingLevelTech.progress[0][0] = .5f;
		Planet p = TestGame.restart();
		assertEquals(1, HardInfo.game.planets.size());
		assertTrue(p.accessible);
		assertTrue(p.buildings[p.buildings.length - 1].list.size() >= 1);
		for(Tech t:HardInfo.game.tech) assertNotNull(t);
		assertEquals(0, BuildingLevelTech.progress[0][0]);
		long time = HardInfo.game.time_current;
		TestGame.tick(1, SECOND);
		assertTrue(HardInfo.game.time_current >= time + SECOND);
	}

	// An extractor of letter, a generator and a stockpile of letter.
	private void produce(Planet p, char letter) {
		// letter - 'A' is the letter's index, so 'D' sets extraction[3].
		p.extraction[letter - 'A'] = 1;
		TestGame.input(TestGame.build(p, Building.BUILDING_EXTRACTOR), letter);
		TestGame.build(p, Building.BUILDING_GENERATOR);
		TestGame.input(TestGame.build(p, Building.BUILDING_STOCKPILE), letter);
	}

	@Test
	public void extractor_with_power_and_storage_grows_its_letter() {
		Planet p = TestGame.restart();
		produce(p, 'D');
		TestGame.tick(2, SECOND);
		float before = p.find_economy("D").value;
		TestGame.tick(10, SECOND);
		assertTrue(p.find_economy("D").value > before);
	}

	// A laboratory fed its tech's letter, produced and stored beside it.
	private Building laboratory(Planet p, Tech tech) {
		// The first letter of the tech's name picks the letter that is produced and stored for the
		// lab.
		produce(p, tech.name.charAt(0));
		Building lab = TestGame.build(p, Building.BUILDING_LABORATORY);
		lab.replace_tech(tech);
		return lab;
	}

	@Test
	public void laboratory_makes_progress_at_the_game_clock() {
		Planet p = TestGame.restart();
		Tech tech = HardInfo.game.tech[0];
		laboratory(p, tech);
		TestGame.tick(300, SECOND);
		assertTrue(tech.progress() > 0);
	}

	@Test
	public void finished_tech_raises_its_table_and_frees_its_labs() {
		Planet p = TestGame.restart();
		BuildingLevelTech tech = (BuildingLevelTech)HardInfo.game.tech[0];
		Building lab = laboratory(p, tech);
		// Progress is set just under 1, so 300 seconds of lab work finish it and the index for
		// that land and building must then read 2.
		BuildingLevelTech.progress[tech.land][tech.building] = .9999999f;
		TestGame.tick(300, SECOND);
		assertEquals(2, BuildingLevelTech.index[tech.land][tech.building]);
		assertNull(lab.tech);
		assertTrue(tech.labs.isEmpty());
	}

	@Test
	public void removed_laboratory_frees_its_tech() {
		Planet p = TestGame.restart();
		Tech tech = HardInfo.game.tech[0];
		Building lab = laboratory(p, tech);
		// Clearing the lab must unlink both sides: the tech's lab list and the lab's tech.
		p.clear_building(lab);
		assertTrue(tech.labs.isEmpty());
		assertNull(lab.tech);
	}

	@Test
	public void refinery_raises_the_purity_of_its_letter() {
		Planet p = TestGame.restart();
		produce(p, 'E');
		TestGame.input(TestGame.build(p, Building.BUILDING_REFINERY), 'E');
		TestGame.tick(100, SECOND);
		assertTrue(p.find_economy("E").purity > 0);
	}

	@Test
	public void upgrade_is_built_by_a_factory_and_raises_the_level() {
		Planet p = TestGame.restart();
		Building b = TestGame.build(p, Building.BUILDING_EXTRACTOR);
		TestGame.build(p, Building.BUILDING_GENERATOR);
		TestGame.build(p, Building.BUILDING_FACTORY);
		// raise_cap lifts level_max for b to 2, so upgrade_building has a level to reach.
		TestGame.raise_cap(b);
		assertEquals(2, HardInfo.game.level_max(b));
		Construction c = p.upgrade_building(b);
		assertNotNull(c.builder);
		// A hundred day-long ticks give the factory time to finish the upgrade to level 1.
		TestGame.tick(100, DAY);
		assertEquals(1, b.level);
		assertTrue(p.constructions.isEmpty());
		// Level 1 gives b a second economy slot. Selecting that level and inputting B sets
		// input_pool[1], since 'B' - 'A' = 1, and names slot 0 B.
		assertEquals(2, b.economy.size());
		b.set_selected_level(1);
		TestGame.input(b, 'B');
		assertTrue(b.input_pool[1]);
		assertEquals("B", b.economy.get(0).name);
	}

	@Test
	public void free_power_keeps_power_satisfaction_a_share() {
		Planet p = TestGame.restart();
		TestGame.level_one(p, Building.BUILDING_GENERATOR);
		Building b = TestGame.level_one(p, Building.BUILDING_FACTORY);
		for(Tech t:HardInfo.game.tech) {
			if(t instanceof EfficiencyTech && ((EfficiencyTech)t).building == Building.BUILDING_GENERATOR) {
				// Applies each generator efficiency tech MAX_LEVEL / 4 times; power satisfaction
				// must still come out as 1, within 1e-6.
				for(int i = 0;i < Tech.MAX_LEVEL / 4;i++) t.apply();
			}
		}
		TestGame.tick(1, SECOND);
		assertEquals(1, b.power_satisfaction, 1e-6);
	}

	@Test
	public void splitter_upgrade_keeps_room_for_its_parts() {
		Planet p = TestGame.restart();
		Building b = TestGame.build(p, Building.BUILDING_SPLITTER);
		b.increase_level(1);
		b.set_selected_level(1);
		// The returned economy is discarded; the call is made before b.economy(0, "AB") refers to
		// that name.
		p.find_economy("AB");
		b.economy(0, "AB");
		// With append orientation on, the parts of AB sit in slots 1 and 2 as A, then B.
		b.set_append_orientation(true);
		assertEquals("A", b.economy.get(1).name);
		assertEquals("B", b.economy.get(2).name);
	}

	@Test
	public void stockpile_without_room_empties_its_letters() {
		Planet p = TestGame.restart();
		Building s = TestGame.build(p, Building.BUILDING_STOCKPILE);
		TestGame.input(s, 'A');
		p.find_economy("A").value = 1;
		TestGame.tick(1, SECOND);
		assertTrue(p.find_economy("A").value > 0);
		// Disabling the only stockpile leaves A with no storage, so one tick empties it to 0.
		s.toggle_active();
		TestGame.tick(1, SECOND);
		assertEquals(0, p.find_economy("A").value);
	}
}
