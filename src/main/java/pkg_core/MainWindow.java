/*
 * Main Swing frame: a list of accessible planets on the left sets HardInfo.game.planet, and a
 * tabbed pane shows one Tab for it. Changing tab or picking a planet calls confirm_data on the
 * current tab before switching, then open on the tab shown after. A one-second timer runs
 * game.update and refreshes only the visible tab. New game and load go through reopen, which
 * resets every tab, rebuilds the list and reopens the current tab.
 */
package pkg_core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pkg_ixe.IxeDialog;

import pkg_list.Lists;

import jallenor.Building;
import jallenor.Planet;

import jaltador.ConstructionTab;
import jaltador.DataTab;
import jaltador.InfrastructureTab;
import jaltador.MarketTab;
import jaltador.OverviewTab;
import jaltador.ResearchTab;
import jaltador.Tab;

import belderia.Savestate;

@SuppressWarnings("serial")
public class MainWindow extends JFrame {
	public InfrastructureTab infrastructure = new InfrastructureTab();
	public Tab[] tabs = {new OverviewTab(), infrastructure, new MarketTab(), new ConstructionTab(), new ResearchTab(), new DataTab()};
	public JTabbedPane pane = new JTabbedPane();
	public DefaultListModel<Planet> model_planet = new DefaultListModel<Planet>();
	public JList<Planet> list_planet = new JList<Planet>(model_planet);
	public Timer timer;
	/**
	 * Starts at tabs[0], the pane's first tab, so the first change event confirms the right one.
	 */
	public Tab tab = tabs[0];

	public MainWindow() {
		super("Planets");
		for(Tab t:tabs) pane.addTab(t.name(), t);
		pane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Runs before tab is reassigned, so the outgoing tab, not the new one, gets
				// confirm_data.
				tab.confirm_data();
				tab = (Tab)pane.getSelectedComponent();
				tab.open();
			}
		});

		list_planet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list_planet.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Planet p = list_planet.getSelectedValue();
				// Comparing with the current planet stops re-entry: select_planet calls
				// setSelectedValue, which fires this listener again with that same planet. The
				// null check skips a cleared selection.
				if(p != null && p != HardInfo.game.planet) select_planet(p);
			}
		});
		JScrollPane scroller = new JScrollPane(list_planet);
		scroller.setPreferredSize(new Dimension(150, 0));

		JMenu menu = new JMenu("Game");
		menu.add(item("New game", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new_game();
			}
		}));
		menu.add(item("Save", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if(chooser.showSaveDialog(MainWindow.this) == JFileChooser.APPROVE_OPTION) save(chooser.getSelectedFile());
			}
		}));
		menu.add(item("Load", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if(chooser.showOpenDialog(MainWindow.this) == JFileChooser.APPROVE_OPTION) load(chooser.getSelectedFile());
			}
		}));
		menu.add(item("Instructions", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HardInfo.game.instructions();
			}
		}));
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);

		add(scroller, BorderLayout.WEST);
		add(pane, BorderLayout.CENTER);

		// Fires every 1000 ms on the Swing thread, and main starts it only after the first game
		// exists.
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tick();
			}
		});
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(1280, 800);
	}

	private JMenuItem item(String name, ActionListener listener) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(listener);
		return item;
	}

	public void tick() {
		// While game.lock is set, neither the game nor the tab advances.
		if(HardInfo.game.lock) return;
		HardInfo.game.update();
		tab.update();
	}

	public void select_planet(Planet p) {
		tab.confirm_data();
		HardInfo.game.planet = p;
		// Keeps the list in step when the planet is chosen from elsewhere, such as
		// open_infrastructure.
		list_planet.setSelectedValue(p, true);
		tab.open();
	}

	public void open_infrastructure(Planet p, Building b) {
		if(p != HardInfo.game.planet) select_planet(p);
		// This tab change runs the listener, which confirms the old tab and opens infrastructure.
		// If infrastructure is already selected, no event fires.
		pane.setSelectedComponent(infrastructure);
		infrastructure.select_building(b);
	}

	public void update_list() {
		model_planet.clear();
		for(Planet p:HardInfo.game.planets) {
			if(p.accessible) model_planet.addElement(p);
		}
		// A current planet that is not accessible is absent from the list, so nothing stays
		// selected.
		list_planet.setSelectedValue(HardInfo.game.planet, true);
	}

	public void new_game() {
		HardInfo.game.restart();
		// Set before reopen so that update_list can select planet 0.
		HardInfo.game.planet = HardInfo.game.planets.get(0);
		reopen();
	}

	public void save(File file) {
		// Pushes the visible tab's pending edits into the game before the game is saved.
		tab.confirm_data();
		try {
			Savestate.save(HardInfo.game).write(file);
		} catch(IOException e) {
			IxeDialog.msg("Save", e.toString());
		}
	}

	public void load(File file) {
		try {
			Savestate.load(HardInfo.game, Lists.read(file));
		} catch(IOException e) {
			IxeDialog.msg("Load", e.toString());
			// A failed read skips reopen, so the tabs are not reset.
			return;
		}
		reopen();
	}

	private void reopen() {
		for(Tab t:tabs) t.reset();
		update_list();
		tab.open();
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				HardInfo.window = new MainWindow();
				HardInfo.window.new_game();
				HardInfo.window.setVisible(true);
				HardInfo.window.timer.start();
			}
		});
	}
}
