/*
 * Builds a small two-planet game through the main window and the TestGame helpers, then saves it
 * to a temporary file, starts a new game and loads the file back. The loaded game must match a
 * text snapshot taken after saving. Its references must point at the live objects, and it must
 * keep producing, trading and building when the clock runs on. The research tab is checked before
 * setup, after the new game and after loading, so its first entry must always be the current
 * game's first tech.
 */
package pkg_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jallenor.Building;
import jallenor.Construction;
import jallenor.Economy;
import jallenor.Planet;

import calmetor.Tech;

public class SaveLoadTest {
	/**
	 * Both are in milliseconds; TestGame.tick adds one of them to the game's time offset before
	 * each update.
	 */
	private static final long SECOND = 1000l, DAY = 86400000l;

	// Every economy with its machine count, every building with its slots, every tech name.
	private String state() {
		String state = "";
		for(Planet p:HardInfo.game.planets) {
			state += p.name + p.accessible + p.comment + "\n";
			for(Economy.EconomyList l:p.resources) for(Economy e:l.list) state += e.name + ":" + e.machine_nb + " ";
			for(Building.BuildingList l:p.buildings) for(Building b:l.list) state += "\n" + b.type + " " + b.level + " " + b.economy + " " + (b.tech == null ? "" : b.tech.name);
			state += "\n" + p.constructions + p.trade_in.size() + p.trade_out.size() + "\n";
		}
		for(Tech t:HardInfo.game.tech) state += t.name + t.progress() + " ";
		// comment_all is static on Planet, so it is appended once rather than once per planet.
		return state + Planet.comment_all;
	}

	private void check_research(MainWindow w) throws Exception {
		w.pane.setSelectedIndex(4);
		// The empty task waits until the events queued by the tab switch have run, so the tab's
		// list exists before it is searched.
		SwingUtilities.invokeAndWait(() -> {});
		JList<?> level = TestGame.find(w.tabs[4], JList.class).get(0);
		// assertSame fails if the list still holds a tech object from the game that was replaced.
		assertSame(HardInfo.game.tech[0], ((Tech.TechLabel1)level.getModel().getElementAt(0)).tech);
		assertEquals(HardInfo.game.tech[0].name + " " + HardInfo.game.tech[0].msg, "" + level.getModel().getElementAt(0));
	}

	@Test
	public void loaded_game_is_the_saved_one_and_keeps_running() throws Exception {
		MainWindow w = TestGame.window();
		check_research(w);
		Planet p = HardInfo.game.planet;
		Planet q = TestGame.second(p);
		TestGame.build(q, Building.BUILDING_COMBINATOR);
		p.extraction[0] = 1;
		Building extractor = TestGame.build(p, Building.BUILDING_EXTRACTOR);
		TestGame.input(extractor, 'A');
		TestGame.build(p, Building.BUILDING_GENERATOR);
		Building stockpile = TestGame.level_one(p, Building.BUILDING_STOCKPILE);
		TestGame.input(stockpile, 'A');
		TestGame.input(stockpile, 'B');
		Tech tech = HardInfo.game.tech[1];
		TestGame.build(p, Building.BUILDING_LABORATORY).replace_tech(tech);
		TestGame.build(p, Building.BUILDING_FACTORY);
		Building combinator = TestGame.level_one(p, Building.BUILDING_COMBINATOR);
		Building splitter = TestGame.level_one(p, Building.BUILDING_SPLITTER);
		for(String name:new String[]{"A", "B", "AB"}) p.find_economy(name).value = .1f;
		TestGame.build(p, Building.BUILDING_EXCHANGER);

		w.open_infrastructure(p, combinator);
		TestGame.choose(TestGame.combo(w.infrastructure, "Resource"), "A");
		TestGame.choose(TestGame.combo(w.infrastructure, "Append"), "B");
		w.open_infrastructure(p, splitter);
		TestGame.choose(TestGame.combo(w.infrastructure, "Resource"), "AB");
		TestGame.raise_cap(extractor);
		// raise_cap finishes the needed research first; the upgrade then starts a construction
		// that is saved unfinished and must complete after loading.
		p.upgrade_building(extractor);
		w.pane.setSelectedIndex(2);
		TestGame.find(w.tabs[2], JTextField.class).get(0).setText("0.01");
		// This trade is the single incoming trade that q must still have after loading.
		TestGame.click(w.tabs[2], "Trade");
		p.comment = "here";
		w.pane.setSelectedIndex(0);
		TestGame.click(w.tabs[0], "All planets");
		TestGame.find(w.tabs[0], JTextArea.class).get(0).setText("everywhere");
		// One tick before saving means the saved game has already run once.
		TestGame.tick(1, SECOND);
		long id = HardInfo.game.planet.id;
		File file = Files.createTempFile("game", ".sav").toFile();
		w.save(file);
		// The snapshot is taken after saving, so it describes exactly what was written to the
		// file.
		String saved = state();
		// A new game in between means loading must rebuild the game, not find the old objects
		// still in place.
		w.new_game();
		check_research(w);
		w.load(file);
		file.delete();
		assertEquals(saved, state());
		w.pane.setSelectedIndex(0);
		assertEquals("everywhere", TestGame.find(w.tabs[0], JTextArea.class).get(0).getText());
		assertEquals(id, HardInfo.game.planet.id);
		assertEquals(2, w.model_planet.size());
		check_research(w);

		// The planets are fetched again because loading replaced them.
		p = HardInfo.game.planet;
		q = HardInfo.game.planets.get(1);
		Construction c = p.constructions.get(0);
		assertNotNull(c.event);
		assertFalse(c.toString().contains("null"));
		assertEquals(1, q.trade_in.size());
		// The trade's economy must be q's own object of that name, not a separate copy.
		assertSame(q.find_economy(q.trade_in.get(0).name), q.trade_in.get(0).economy2);
		extractor = p.buildings[Building.BUILDING_EXTRACTOR].list.get(0);
		float incoming = q.trade_incoming_total;
		TestGame.tick(1, SECOND);
		assertTrue(q.trade_incoming_total > incoming);
		assertTrue(p.find_economy("A").realized > 0);
		assertTrue(p.find_economy("BA").realized > 0);
		assertTrue(p.buildings[Building.BUILDING_SPLITTER].list.get(0).economy.get(1).realized > 0);
		// 300 days is long enough for the upgrade construction to finish.
		TestGame.tick(300, DAY);
		assertEquals(1, extractor.level);
		assertTrue(p.constructions.isEmpty());
	}
}
