package pkg_core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import jallenor.Building;
import jallenor.Planet;

import calmetor.BuildingLevelTech;
import calmetor.Tech;

public class TestGame {
	// A new game with its first planet selected, as the window starts one.
	public static Planet restart() {
		HardInfo.game.restart();
		HardInfo.game.planet = HardInfo.game.planets.get(0);
		return HardInfo.game.planet;
	}

	public static MainWindow window() {
		if(HardInfo.window != null) HardInfo.window.dispose();
		HardInfo.window = new MainWindow();
		HardInfo.window.setVisible(true);
		HardInfo.window.new_game();
		return HardInfo.window;
	}

	// A second planet, reached as an expansion leaves it.
	public static Planet second(Planet p) {
		Planet q = new Planet(p, 26, .5f, .5f, .5f);
		q.accessible = true;
		HardInfo.game.planets.add(q);
		HardInfo.window.update_list();
		return q;
	}

	// Builds on the first empty land, as Confirm does.
	public static Building build(Planet p, int type) {
		Building b = p.buildings[p.buildings.length - 1].list.get(0);
		p.change_building_type(b, type);
		return b;
	}

	// Builds type and gives it level 1, as a finished upgrade and the Level box do.
	public static Building level_one(Planet p, int type) {
		Building b = build(p, type);
		b.increase_level(1);
		b.set_selected_level(1);
		return b;
	}

	public static ArrayList<String> texts(Container c) {
		ArrayList<String> texts = new ArrayList<String>();
		for(JLabel l:find(c, JLabel.class)) texts.add(l.getText());
		return texts;
	}

	// Picks an input letter, as its radio button does.
	public static void input(Building b, char letter) {
		b.input_pool[letter - 'A'] = true;
		b.update_pool();
	}

	// The research that lets the building take its next level, finished.
	public static void raise_cap(Building b) {
		for(Tech t:HardInfo.game.tech) {
			if(t instanceof BuildingLevelTech && ((BuildingLevelTech)t).land == b.land_type(0) && ((BuildingLevelTech)t).building == b.type) t.apply();
		}
	}

	public static void tick(int count, long ms) {
		for(int i = 0;i < count;i++) {
			HardInfo.game.time_offset += ms;
			HardInfo.game.update();
		}
	}

	public static <T> ArrayList<T> find(Container c, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		for(Component o:c.getComponents()) {
			if(type.isInstance(o)) found.add(type.cast(o));
			if(o instanceof Container) found.addAll(find((Container)o, type));
		}
		return found;
	}

	public static void click(Container c, String text) {
		for(AbstractButton b:find(c, AbstractButton.class)) {
			if(b.getText().startsWith(text) && b.isShowing()) {
				b.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	// Selects the first entry of a shown list whose text starts with text.
	public static void pick(Container c, String text) {
		for(JComponent o:find(c, JComponent.class)) {
			if(!o.isShowing()) continue;
			if(o instanceof JList) {
				ListModel<?> model = ((JList<?>)o).getModel();
				for(int i = 0;i < model.getSize();i++) {
					if(("" + model.getElementAt(i)).startsWith(text)) {
						((JList<?>)o).setSelectedIndex(i);
						return;
					}
				}
			}
		}
		throw new AssertionError("no entry " + text);
	}

	// The shown combo box titled title, or the one with no title for null.
	public static JComboBox<?> combo(Container c, String title) {
		for(JComboBox<?> o:find(c, JComboBox.class)) {
			String t = o.getBorder() instanceof TitledBorder ? ((TitledBorder)o.getBorder()).getTitle() : null;
			if(o.isShowing() && (title == null ? t == null : title.equals(t))) return o;
		}
		throw new AssertionError("no combo " + title);
	}

	public static void choose(JComboBox<?> combo, String text) {
		for(int i = 0;i < combo.getItemCount();i++) {
			if(text.equals("" + combo.getItemAt(i))) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	// Runs action as the clock does, while the dialogs titled title are closed as they show; gives
	// back their messages.
	public static List<String> dialogs(String title, Runnable action) throws Exception {
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		Thread watcher = new Thread(new Runnable() {
			public void run() {
				try {
					while(true) {
						for(Window w:Window.getWindows()) {
							if(w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) {
								seen.add("" + find(w, JOptionPane.class).get(0).getMessage());
								SwingUtilities.invokeAndWait(w::dispose);
							}
						}
						Thread.sleep(20);
					}
				} catch(Exception e) {
					return;
				}
			}
		});
		watcher.start();
		SwingUtilities.invokeAndWait(action);
		Thread.sleep(200);
		watcher.interrupt();
		watcher.join();
		return seen;
	}
}
