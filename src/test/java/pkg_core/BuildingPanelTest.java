/*
 * Swing tests of the infrastructure panel for combinator and splitter buildings. Each test opens
 * the shared window and prepares a level-1 building beside a generator and a stockpile of A and B.
 * It then drives the panel through TestGame helpers that pick combo-box entries by label and click
 * buttons by text. Assertions read both the building's economy slots and the panel's visible
 * texts, and a run of ticks confirms that the chosen recipe actually produces.
 */
package pkg_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jallenor.Building;
import jallenor.Planet;

// The options of combinators and splitters, picked in their panel.
public class BuildingPanelTest {
	// A level-1 building of type beside power and a stockpile holding A, B and what they make.
	private Building ready(Planet p, int type) {
		TestGame.build(p, Building.BUILDING_GENERATOR);
		Building s = TestGame.level_one(p, Building.BUILDING_STOCKPILE);
		TestGame.input(s, 'A');
		TestGame.input(s, 'B');
		p.find_economy("A").value = 1;
		p.find_economy("B").value = 1;
		Building b = TestGame.level_one(p, type);
		// Opens the infrastructure tab on b, so the TestGame lookups below find its panel.
		HardInfo.window.open_infrastructure(p, b);
		return b;
	}

	@Test
	public void combinator_joins_its_inputs_picked_in_either_order() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Building b = ready(p, Building.BUILDING_COMBINATOR);
		TestGame.choose(TestGame.combo(w.infrastructure, "Resource"), "A");
		TestGame.choose(TestGame.combo(w.infrastructure, "Append"), "B");
		// By default the append letter goes first: resource A with append B yields BA in slot 2.
		assertEquals("BA", b.economy.get(2).name);
		assertTrue(TestGame.texts(w.infrastructure).contains("B, A -> BA"));
		TestGame.click(w.infrastructure, "Suffix");
		assertEquals("AB", b.economy.get(2).name);
		assertTrue(TestGame.texts(w.infrastructure).contains("A, B -> AB"));
		// Twenty one-second ticks let the combinator turn A and B into AB.
		TestGame.tick(20, 1000l);
		assertTrue(b.economy.get(2).realized > 0);
		assertTrue(p.find_economy("AB").value > 0);

		TestGame.choose(TestGame.combo(w.infrastructure, "Resource"), "");
		TestGame.choose(TestGame.combo(w.infrastructure, "Append"), "");
		assertNull(b.economy.get(0));
		assertNull(b.economy.get(1));
		TestGame.choose(TestGame.combo(w.infrastructure, "Append"), "A");
		TestGame.choose(TestGame.combo(w.infrastructure, "Resource"), "B");
		// Suffix stays chosen after the inputs are cleared: resource B with append A now joins as
		// BA, and Prefix turns it into AB.
		assertEquals("BA", b.economy.get(2).name);
		TestGame.click(w.infrastructure, "Prefix");
		assertEquals("AB", b.economy.get(2).name);
		assertEquals("AB", b.input_str);
	}

	@Test
	public void splitter_makes_the_parts_of_its_input() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		p.find_economy("AB").value = 1;
		Building b = ready(p, Building.BUILDING_SPLITTER);
		TestGame.choose(TestGame.combo(w.infrastructure, "Resource"), "AB");
		assertEquals("AB", b.input_str);
		assertEquals("B", b.economy.get(1).name);
		// The splitter defaults to B in slot 1 and A in slot 2; Suffix swaps them.
		assertEquals("A", b.economy.get(2).name);
		assertTrue(TestGame.texts(w.infrastructure).contains("AB -> A, B"));
		TestGame.click(w.infrastructure, "Suffix");
		assertEquals("A", b.economy.get(1).name);
		assertEquals("B", b.economy.get(2).name);
		TestGame.tick(20, 1000l);
		assertTrue(b.economy.get(1).realized > 0);
		assertTrue(b.economy.get(2).realized > 0);
		TestGame.choose(TestGame.combo(w.infrastructure, "Resource"), "");
		assertNull(b.economy.get(0));
	}
}
