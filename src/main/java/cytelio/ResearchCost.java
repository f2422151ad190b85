/*
 * Shows research techs split across four tabbed lists by type, plus details for the selected tech
 * and the accessible planets whose laboratories work on it. open queues a rebuild of the lists on
 * the event thread and at once refreshes the detail area with _open. Picking a different tech in
 * any list stores it in the tech field and reruns _open. The lists, the labels and the planet list
 * all depend on that single field, which reset clears. update reopens everything only while
 * Tech.request_update is set.
 */
package cytelio;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pkg_core.HardInfo;

import pkg_graphic.Format;

import jallenor.Building;
import jallenor.Planet;

import jaltador.ResearchTab;

import calmetor.Tech;

public class ResearchCost extends TabComponent {
	// calls
	private ResearchTab tab;

	// components
	private DefaultListModel<Tech.TechLabel1> model_input = new DefaultListModel<Tech.TechLabel1>();
	private DefaultListModel<Tech.TechLabel1> model_input_performance = new DefaultListModel<Tech.TechLabel1>();
	private DefaultListModel<Tech.TechLabel1> model_level = new DefaultListModel<Tech.TechLabel1>();
	private DefaultListModel<Tech.TechLabel1> model_efficiency = new DefaultListModel<Tech.TechLabel1>();

	private JList<Tech.TechLabel1> list_input = new JList<Tech.TechLabel1>(model_input);
	private JList<Tech.TechLabel1> list_input_performance = new JList<Tech.TechLabel1>(model_input_performance);
	private JList<Tech.TechLabel1> list_level = new JList<Tech.TechLabel1>(model_level);
	private JList<Tech.TechLabel1> list_efficiency = new JList<Tech.TechLabel1>(model_efficiency);

	/**
	 * Indexed by Tech.type: slot 0 level, 1 input, 2 performance, 3 efficiency. The tab order
	 * matches, so each tech's type must lie in 0 to 3.
	 */
	private JList<Tech.TechLabel1>[] lists = new JList[4];
	private DefaultListModel<Tech.TechLabel1>[] models = new DefaultListModel[4];

	/**
	 * The selected tech, shared by the list listeners, the worker and _open; null means no details
	 * are shown.
	 */
	private Tech tech = null;

	JLabel lbl_msg = new JLabel("", SwingConstants.LEFT);
	JLabel lbl_name = new JLabel("", SwingConstants.LEFT);
	JLabel lbl_progress = new JLabel("", SwingConstants.LEFT);
	JLabel lbl_limit = new JLabel("", SwingConstants.LEFT);

	private DefaultListModel<Planet> model_planet = new DefaultListModel<Planet>();
	private JList<Planet> list_planet = new JList<Planet>(model_planet);

	private JTabbedPane pane = new JTabbedPane();

	/**
	 * Rebuilds all four tech lists from game.tech and reselects the current tech in the list of
	 * its type. A SwingWorker runs only once, so each open takes a new one.
	 */
	SwingWorker<Void, Void> worker() { return new SwingWorker<Void, Void>() {
		@Override
		protected Void doInBackground() throws Exception {
			int list_index = -1;
			int tech_index = -1;

			for (int i = 0; i < lists.length; i++) {
				// Clearing the selection before emptying the model fires the listener with index
				// -1, which it ignores, so the stored tech survives the rebuild.
				lists[i].clearSelection();
				models[i].clear();
			}
			
			for (Tech t : HardInfo.game.tech) {
				models[t.type].addElement(t.label1);

				if (t == tech) {
					list_index = t.type;
					// Position of the tech just added; e.g. the third tech of type 1 gives
					// tech_index 2 in list 1.
					tech_index = models[t.type].size() - 1;
				}
			}

			if (list_index >= 0) {
				// Restoring the selection fires the list listener, but the tech is unchanged, so
				// _open is not called again.
				lists[list_index].setSelectedIndex(tech_index);
			}
			return null;
		};
	}; }

	public ResearchCost(ResearchTab t) {
		tab = t;

		lists[0] = list_level;
		lists[1] = list_input;
		lists[2] = list_input_performance;
		lists[3] = list_efficiency;

		models[0] = model_level;
		models[1] = model_input;
		models[2] = model_input_performance;
		models[3] = model_efficiency;

		pane.addTab("Level tech", new JScrollPane(list_level));
		pane.addTab("Input tech", new JScrollPane(list_input));
		pane.addTab("Performance tech", new JScrollPane(list_input_performance));
		pane.addTab("Efficiency tech", new JScrollPane(list_efficiency));

		for (int i = 0; i < lists.length; i++) {
			// Copy of i that the listener captures, so each listener reads its own slot.
			final int x = i;
			lists[x].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lists[x].addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					int index = lists[x].getSelectedIndex();
					
					if (index >= 0) {
						Tech t = models[x].getElementAt(index).tech;

						// Skips _open when the selection lands on the tech already shown, as
						// happens when the worker restores it.
						if (t != tech) {
							tech = models[x].getElementAt(index).tech;
							_open();
						}
					}
				}
			});
		}
		
		JPanel grid_north = new JPanel(new GridLayout(4, 1));
		grid_north.add(lbl_msg);
		grid_north.add(lbl_name);
		grid_north.add(lbl_progress);
		grid_north.add(lbl_limit);

		JPanel panel_north = new JPanel(new BorderLayout());
		panel_north.add(grid_north, BorderLayout.NORTH);
		panel_north.add(list_planet, BorderLayout.CENTER);

		panel_north.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		list_planet.setBorder(BorderFactory.createTitledBorder("Participating Planets"));
		list_planet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list_planet.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int index = list_planet.getSelectedIndex();
				if (index >= 0) {
					Planet p = model_planet.getElementAt(index);
					if (p != null) {
						HardInfo.window.select_planet(p);
					}
				}
			}
		});

		add(pane, BorderLayout.CENTER);
		add(panel_north, BorderLayout.NORTH);
	}

	@Override
	public void open() {
		// invokeLater defers the worker's run until the current event finishes, so _open below
		// fills the labels and planet list before the tech lists are rebuilt.
		EventQueue.invokeLater(worker());
		_open();
	}

	private void _open() {
		// Clearing the selection first fires the planet listener with -1, which it skips, so no
		// planet gets selected as a side effect.
		list_planet.clearSelection();
		model_planet.clear();

		if (tech == null) {
			lbl_msg.setText("");
			lbl_name.setText("");
			lbl_progress.setText("");
			lbl_limit.setText("");
		} else {
			for (Planet p : HardInfo.game.planets) {
				if (!p.accessible) {
					continue;
				}

				// planets with a lab building working on this tech
				for (Building b : p.buildings[Building.BUILDING_LABORATORY].list) {
					if (b.tech == tech) {
						model_planet.addElement(p);
						// break keeps each planet listed once, even when several of its labs work
						// on this tech.
						break;
					}
				}
			}

			lbl_msg.setText("Tech: " + tech.msg);
			lbl_name.setText("Input: " + tech.name);
			lbl_progress.setText("Progress: " + Format.gstr_percent(tech.progress()));
			// E.g. 3 participating planets with a lab limit of 5 reads "Limit: 3/5".
			lbl_limit.setText("Limit: " + model_planet.size() + "/" + HardInfo.game.lab_limit());
		}

		refresh();
	}

	@Override
	public void update() {
		// The flag is only read here, not cleared, so each update reopens the section while it
		// stays set.
		if (Tech.request_update) {
			open();
		}
	}

	@Override
	public void reset() {
		tech = null;
	}
}
