/*
 * Lists game events in a single-selection list, filtered by an "Active only" check box, and turns
 * a click on an event into navigation in the main window. open shows the panel only when a current
 * planet exists, rebuilds the model through update_list and lays it out again; toggling the box
 * reruns open. With the tab's box_full checked, events from every accessible planet are merged in
 * sorted order through sort_worker before being copied to the model. Otherwise the current
 * planet's events appear in their stored order. update only repaints, so the list content changes
 * only on open.
 */
package cytelio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pkg_core.HardInfo;

import jallenor.Building;
import jallenor.Event;
import jallenor.Planet;
import jallenor.Trade;

import jaltador.OverviewTab;

public class OverviewLog extends TabComponent {
	// calls
	private OverviewTab tab;

	// components
	private DefaultListModel<Event> model_events = new DefaultListModel<Event>();
	private JList<Event> list_events = new JList<Event>(model_events);

	/**
	 * Scratch list kept sorted by the events' natural ordering during the full-view merge, and
	 * cleared on each rebuild.
	 */
	private ArrayList<Event> sort_worker = new ArrayList<Event>();
	JCheckBox box_active = new JCheckBox("Active only");
	
	public OverviewLog(OverviewTab t) {
		tab = t;

		// event
		JScrollPane scroller = new JScrollPane(list_events);
		// Width 275 with height 0 leaves the height to the BorderLayout center.
		scroller.setPreferredSize(new Dimension(275, 0));
		add(scroller, BorderLayout.CENTER);
		add(box_active, BorderLayout.SOUTH);
		setBorder(BorderFactory.createTitledBorder("Event log"));
		box_active.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				open();
			}
		});

		list_events.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list_events.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Index is -1 when the selection is cleared, which also happens when update_list
				// empties the model, so that case does nothing.
				int index = list_events.getSelectedIndex();
				if (index >= 0) {
					Event event = model_events.elementAt(index);

					// Every navigating case needs the planet in id1, so a missing one stops here.
					Planet p1 = HardInfo.game.find_planet(event.id1);
					if (p1 == null) {
						return;
					}

					// Building events open the building, trade events select the other planet of
					// the trade, and expansions select the planet in id2; other types do nothing.
					// Missing planets, buildings or trades are ignored.
					switch (event.type) {
						// building events
						case Event.EVENT_BUILDING_CREATE:
						case Event.EVENT_BUILDING_UPDATE:
						case Event.EVENT_BUILDING_REMOVE: {
							Building b = p1.find_building(event.id2);
							if (b == null) {
								return;
							}
							HardInfo.window.open_infrastructure(p1, b);
							break;
						}

						// trade events
						case Event.EVENT_TRADE_CREATE:
						case Event.EVENT_TRADE_UPDATE: {
							Trade t = p1.find_trade(event.id2);
							if (t == null) {
								return;
							}
							// Picks whichever end of the trade is not p1, so the window moves to
							// the partner planet.
							HardInfo.window.select_planet(t.p1 == p1 ? t.p2 : t.p1);
							break;
						}

						// event pointing to another planet
						case Event.EVENT_EXPAND: {
							Planet p2 = HardInfo.game.find_planet(event.id2);
							if (p2 == null) {
								return;
							}
							HardInfo.window.select_planet(p2);
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void open() {
		boolean valid = HardInfo.game.planet != null;
		setVisible(valid);

		if (!valid) {
			return;
		}

		update_list();
		refresh();
	}

	private void update_list() {
		sort_worker.clear();
		model_events.clear();
		boolean active_only = box_active.isSelected();

		if (tab.box_full.isSelected()) {
			for (Planet p : HardInfo.game.planets) {
				if (!p.accessible) {
					continue;
				}

				for (Event e : p.events) {
					if (active_only && !e.active) {
						continue;
					}

					// When absent, binarySearch returns -(insertion point + 1); e.g. -3 means
					// insert at 2, which keeps the list sorted. A non-negative result means an
					// equal event is already present, so it is not added twice.
					int index = Collections.binarySearch(sort_worker, e);
					if (index < 0) {
						sort_worker.add(-(index + 1), e);
					}
				}
			}

			for (Event e : sort_worker) {
				model_events.addElement(e);
			}
		} else {
			for (Event e : HardInfo.game.planet.events) {
				if (active_only && !e.active) {
					continue;
				}
				
				model_events.addElement(e);
			}
		}
	}

	@Override
	public void update() {
		list_events.repaint();
	}

}
