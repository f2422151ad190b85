/*
 * Swing tests of the main window's wiring: tab switching, the planet list, the clock, and each
 * tab's controls. Each test takes the window from TestGame.window(), which the assertions show
 * starts a fresh game on its first planet. Tests then drive components directly or find them by
 * type and label through TestGame. Some reach into tab internals by index into found component
 * lists, by popup item position or by reflection, so reordering a tab's components breaks those
 * tests.
 */
package pkg_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pkg_graphic.Format;

import jallenor.Building;
import jallenor.Construction;
import jallenor.Planet;

import calmetor.Tech;

public class MainWindowTest {
	private static final long SECOND = 1000l, DAY = 86400000l;

	@Test
	public void start_opens_every_tab_on_the_first_planet() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planets.get(0);
		assertSame(p, HardInfo.game.planet);
		assertEquals(1, w.model_planet.size());
		assertSame(p, w.list_planet.getSelectedValue());
		String[] names = {"Overview", "Infrastructure", "Market", "Construction", "Research", "Data"};
		for(int i = 0;i < names.length;i++) {
			assertEquals(names[i], w.pane.getTitleAt(i));
			w.pane.setSelectedIndex(i);
			// Selecting a pane index fires the change listener, which must leave w.tab on the
			// matching tabs entry.
			assertSame(w.tabs[i], w.tab);
		}
	}

	@Test
	public void new_game_resets_the_tabs_on_a_new_first_planet() {
		MainWindow w = TestGame.window();
		Planet old = HardInfo.game.planet;
		// Gives the infrastructure tab a building, so the null check after new_game shows that
		// reopen reset it.
		w.open_infrastructure(old, old.buildings[10].list.get(0));
		assertNotNull(w.infrastructure.building);
		w.new_game();
		assertNotEquals(old, HardInfo.game.planet);
		assertSame(HardInfo.game.planets.get(0), HardInfo.game.planet);
		assertSame(HardInfo.game.planets.get(0), w.list_planet.getSelectedValue());
		assertEquals(1, w.model_planet.size());
		assertNull(w.infrastructure.building);
	}

	@Test
	public void instructions_show_the_goal() throws Exception {
		TestGame.window();
		List<String> seen = TestGame.dialogs("Instructions", () -> HardInfo.game.instructions());
		assertEquals(1, seen.size());
		// The goal text names the full alphabet.
		assertTrue(seen.get(0).contains("ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
	}

	@Test
	public void clock_updates_the_game_unless_it_is_locked() throws Exception {
		MainWindow w = TestGame.window();
		long time = HardInfo.game.time_current;
		// Sleeping 5 ms lets the wall clock move, so an unchanged time_current can only mean the
		// tick was skipped.
		Thread.sleep(5);
		w.tick();
		assertNotEquals(time, HardInfo.game.time_current);
		time = HardInfo.game.time_current;
		HardInfo.game.lock = true;
		Thread.sleep(5);
		w.tick();
		// Unlocked before the assertion, so a failure does not leave the shared game locked.
		HardInfo.game.lock = false;
		assertEquals(time, HardInfo.game.time_current);
	}

	@Test
	public void list_shows_accessible_planets_and_picks_one() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Planet q = TestGame.second(p);
		q.accessible = false;
		// update_list must drop q while it is not accessible and show it again once it is.
		w.update_list();
		assertEquals(1, w.model_planet.size());
		q.accessible = true;
		w.update_list();
		assertEquals(2, w.model_planet.size());
		w.pane.setSelectedComponent(w.infrastructure);
		// Selecting q in the list runs select_planet through the listener, and the open
		// infrastructure tab then shows q's building count.
		w.list_planet.setSelectedValue(q, false);
		assertSame(q, HardInfo.game.planet);
		assertTrue(TestGame.texts(w.infrastructure).contains("Buildings: 0/" + q.building_nb));
	}

	@Test
	public void open_infrastructure_shows_that_building() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Planet q = TestGame.second(p);
		Building b = TestGame.build(p, Building.BUILDING_FACTORY);
		w.pane.setSelectedIndex(3);
		// Moving to q while on the Construction tab makes open_infrastructure switch both the
		// planet and the tab back.
		w.select_planet(q);
		w.open_infrastructure(p, b);
		assertSame(p, HardInfo.game.planet);
		assertSame(w.infrastructure, w.pane.getSelectedComponent());
		assertSame(b, w.infrastructure.building);
	}

	@Test
	public void notes_are_kept_across_tabs_and_planets() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Planet q = TestGame.second(p);
		JTextArea notes = TestGame.find(w.tabs[0], JTextArea.class).get(0);
		notes.setText("mine");
		// Leaving and returning to the Overview tab confirms and reopens the notes without losing
		// them.
		w.pane.setSelectedIndex(5);
		w.pane.setSelectedIndex(0);
		assertEquals("mine", notes.getText());
		w.select_planet(q);
		// Each planet keeps its own note, so q starts empty.
		assertEquals("", notes.getText());
		// "All planets" swaps the area to the shared Planet.comment_all, and toggling it again
		// restores p's own note.
		TestGame.click(w.tabs[0], "All planets");
		notes.setText("shared");
		w.select_planet(p);
		w.pane.setSelectedIndex(5);
		w.pane.setSelectedIndex(0);
		assertEquals("shared", notes.getText());
		TestGame.click(w.tabs[0], "All planets");
		assertEquals("mine", notes.getText());
		assertEquals("shared", Planet.comment_all);
		assertEquals("mine", p.comment);
	}

	@Test
	public void event_log_click_opens_its_building() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Building b = TestGame.build(p, Building.BUILDING_EXTRACTOR);
		TestGame.build(p, Building.BUILDING_STOCKPILE);
		w.pane.setSelectedIndex(0);
		// Filters the log to active events; after the reopen, the upgrade below is the one entry
		// listed.
		TestGame.click(w.tabs[0], "Active only");
		w.tab.open();
		TestGame.raise_cap(b);
		p.upgrade_building(b);
		w.tab.open();
		JList<?> log = TestGame.find(w.tabs[0], JList.class).get(0);
		assertEquals(1, log.getModel().getSize());
		// Clicking the entry switches to the infrastructure tab on the upgraded building.
		log.setSelectedIndex(0);
		assertSame(w.infrastructure, w.pane.getSelectedComponent());
		assertSame(b, w.infrastructure.building);
	}

	@Test
	public void tile_panel_builds_switches_levels_and_removes() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Building b = p.buildings[10].list.get(0);
		w.open_infrastructure(p, b);
		TestGame.click(w.infrastructure, "Build");
		TestGame.pick(w.infrastructure, "Extractor");
		TestGame.click(w.infrastructure, "Confirm");
		assertEquals(Building.BUILDING_EXTRACTOR, b.type);
		assertTrue(p.buildings[Building.BUILDING_EXTRACTOR].list.contains(b));
		TestGame.click(w.infrastructure, "Disable");
		assertFalse(b.active);
		TestGame.click(w.infrastructure, "Enable");
		assertTrue(b.active);
		// Letter buttons map by offset from A, so F sets input_pool[5] and names slot 0.
		TestGame.click(w.infrastructure, "F");
		assertTrue(b.input_pool[5]);
		assertEquals("F", b.economy.get(0).name);
		b.increase_level(1);
		// Reselecting after increase_level refreshes the level combo, found here with a null
		// label, so that index 1 exists.
		w.infrastructure.select_building(b);
		TestGame.combo(w.infrastructure, null).setSelectedIndex(1);
		assertEquals(1, b.selected_level);
		TestGame.click(w.infrastructure, "Remove");
		assertEquals(Building.BUILDING_NONE, b.type);
		// Remove turns the tile back to BUILDING_NONE, and it stays in buildings[10].
		assertTrue(p.buildings[10].list.contains(b));
	}

	@Test
	public void construction_queue_moves_and_cancels() throws Exception {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Building a = TestGame.build(p, Building.BUILDING_EXTRACTOR);
		Building b = TestGame.build(p, Building.BUILDING_STOCKPILE);
		Building f = TestGame.build(p, Building.BUILDING_FACTORY);
		TestGame.raise_cap(a);
		TestGame.raise_cap(b);
		Construction ca = p.upgrade_building(a);
		// One tick separates the two upgrades, and both still wait in the queue afterward.
		TestGame.tick(1, SECOND);
		Construction cb = p.upgrade_building(b);
		w.pane.setSelectedIndex(3);
		JList<?> queue = TestGame.find(w.tabs[3], JList.class).get(0);
		assertEquals(2, queue.getModel().getSize());
		// The queue's popup menu is private, so reflection fetches it in order to click items by
		// position.
		java.lang.reflect.Field field = w.tabs[3].getClass().getDeclaredField("popup");
		field.setAccessible(true);
		JPopupMenu popup = (JPopupMenu)field.get(w.tabs[3]);
		// With cb selected, popup item 0 moves it to the front, and the factory now builds it.
		queue.setSelectedIndex(1);
		((JMenuItem)popup.getComponent(0)).doClick();
		assertEquals(Arrays.asList(cb, ca), p.constructions);
		assertSame(f, cb.builder);
		// With cb at the front selected, item 2 moves it back down, handing the factory to ca.
		queue.setSelectedIndex(0);
		((JMenuItem)popup.getComponent(2)).doClick();
		assertEquals(Arrays.asList(ca, cb), p.constructions);
		assertSame(f, ca.builder);
		((JMenuItem)popup.getComponent(5)).doClick();
		// Popup item 5, clicked while cb was still selected, removed it from the queue and marked
		// its event canceled.
		assertEquals(Arrays.asList(ca), p.constructions);
		assertTrue(cb.event.canceled);
		// Selecting the first entry of the second list opens f in the infrastructure tab.
		TestGame.find(w.tabs[3], JList.class).get(1).setSelectedIndex(0);
		assertSame(f, w.infrastructure.building);
	}

	@Test
	public void two_upgrades_clicked_in_one_tick_both_raise_their_levels() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Building a = TestGame.build(p, Building.BUILDING_EXTRACTOR);
		Building b = TestGame.build(p, Building.BUILDING_STOCKPILE);
		TestGame.build(p, Building.BUILDING_GENERATOR);
		TestGame.build(p, Building.BUILDING_FACTORY);
		// Both upgrades are clicked with no tick between them; after a hundred days each must
		// reach level 1.
		for(Building o:Arrays.asList(a, b)) {
			TestGame.raise_cap(o);
			w.open_infrastructure(p, o);
			TestGame.click(w.infrastructure, "Upgrade");
		}
		TestGame.tick(100, DAY);
		assertEquals(1, a.level);
		assertEquals(1, b.level);
	}

	@Test
	public void observatory_expands_to_a_planet_that_joins_the_list() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Building b = TestGame.build(p, Building.BUILDING_OBSERVATORY);
		TestGame.input(b, 'C');
		Building other = p.buildings[10].list.get(0);
		// Planet.base_id is set to another tile of p, which is removed below before q turns
		// accessible.
		Planet.base_id = other.id;
		w.open_infrastructure(p, b);
		TestGame.click(w.infrastructure, "Expand");
		assertEquals(2, HardInfo.game.planets.size());
		Planet q = HardInfo.game.planets.get(1);
		assertFalse(q.accessible);
		assertEquals(1, w.model_planet.size());
		w.open_infrastructure(p, other);
		TestGame.click(w.infrastructure, "Remove");
		assertEquals(Building.BUILDING_NONE, other.type);
		// Three half-day ticks, a day and a half in all, after which q must be accessible and
		// listed.
		TestGame.tick(3, DAY / 2);
		assertTrue(q.accessible);
		assertEquals(2, w.model_planet.size());
	}

	@Test
	public void market_trades_only_a_real_amount_and_moves_goods() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Planet q = TestGame.second(p);
		TestGame.build(p, Building.BUILDING_EXCHANGER);
		p.find_economy("A").value = 10;
		w.pane.setSelectedIndex(2);
		JTextField amount = TestGame.find(w.tabs[2], JTextField.class).get(0);
		// Zero, a tiny positive amount and text that is not a number must each leave trade_out
		// empty.
		for(String text:new String[]{"0", "0.0009", "x"}) {
			amount.setText(text);
			TestGame.click(w.tabs[2], "Trade");
			assertTrue(p.trade_out.isEmpty());
		}
		amount.setText("0.5");
		TestGame.click(w.tabs[2], "Trade");
		assertEquals(1, p.trade_out.size());
		// The same trade object sits in p's outgoing list and q's incoming list.
		assertSame(p.trade_out.get(0), q.trade_in.get(0));
		JTable table = TestGame.find(w.tabs[2], JTable.class).get(0);
		assertEquals(1, table.getRowCount());
		TestGame.tick(1, SECOND);
		assertTrue(q.trade_incoming_total > 0);
		assertTrue(p.trade_outgoing_total > 0);
		// Selecting the row and clicking popup item 4 sets that trade's value_out to 0.
		table.setRowSelectionInterval(0, 0);
		((JMenuItem)table.getComponentPopupMenu().getComponent(4)).doClick();
		assertEquals(0, p.trade_out.get(0).value_out);
	}

	@Test
	public void data_tab_shows_the_planet() {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		w.pane.setSelectedIndex(5);
		ArrayList<String> texts = TestGame.texts(w.tabs[5]);
		// Values are matched in the same Format.gstr form that the tab shows.
		assertTrue(texts.contains(Format.gstr(p.p[0])));
		assertTrue(texts.contains("" + p.moon_nb));
		for(float e:p.extraction) assertTrue(texts.contains(Format.gstr(e)));
		assertTrue(texts.contains("0/" + p.building_nb));
	}

	@Test
	public void victory_is_announced_once() throws Exception {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Building s = TestGame.build(p, Building.BUILDING_STOCKPILE);
		Arrays.fill(s.input_pool, true);
		// Every input pool is on, the selected level is 25 and the whole alphabet has a value of
		// 1; two ticks must show the Victory dialog only once.
		s.selected_level = 25;
		p.find_economy("ABCDEFGHIJKLMNOPQRSTUVWXYZ").value = 1;
		List<String> seen = TestGame.dialogs("Victory!", () -> {
			w.tick();
			w.tick();
		});
		assertEquals(1, seen.size());
		assertTrue(HardInfo.game.is_victorious);
	}

	@Test
	public void research_tab_shows_a_tech_and_its_planets() throws Exception {
		MainWindow w = TestGame.window();
		Planet p = HardInfo.game.planet;
		Tech tech = HardInfo.game.tech[0];
		TestGame.build(p, Building.BUILDING_LABORATORY).replace_tech(tech);
		w.pane.setSelectedIndex(4);
		// Flushes events already queued on the Swing thread before the tech list is read.
		SwingUtilities.invokeAndWait(() -> {});
		TestGame.find(w.tabs[4], JList.class).get(0).setSelectedIndex(0);
		assertTrue(TestGame.texts(w.tabs[4]).contains("Tech: " + tech.msg));
		assertTrue(TestGame.texts(w.tabs[4]).contains("Input: " + tech.name));
		// The fifth JList found must list p first, the planet whose lab works on tech.
		assertSame(p, TestGame.find(w.tabs[4], JList.class).get(4).getModel().getElementAt(0));
	}
}
