/*
 * Shows a titled "Warnings" column with one name and count row per warning kind, hiding each row
 * whose count is zero. The constructor builds two parallel grids, one for names and one for
 * values, indexed like warning_str. open recomputes the counts from HardInfo.game: summed over
 * every accessible planet when the tab's box_full is checked, or taken from the current planet
 * alone otherwise. update does nothing, so the numbers change only when open runs.
 */
package cytelio;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pkg_core.HardInfo;

import jallenor.Planet;

import jaltador.OverviewTab;

public class OverviewInfo extends TabComponent {
	// calls
	OverviewTab tab;

	/**
	 * Index i here is the warning kind passed to Planet.warning(i); warning_nb, warning_labels and
	 * warning_values share this length and order.
	 */
	String[] warning_str = {"EMPTY", "POWER", "INACTIVE", "INPUT", "OUTPUT"};
	int[] warning_nb = new int[warning_str.length];
	JLabel[] warning_labels = new JLabel[warning_str.length];
	JLabel[] warning_values = new JLabel[warning_str.length];
	
	public OverviewInfo(OverviewTab t) {
		tab = t;

		JPanel panel_warning_labels = new JPanel(new GridLayout(warning_str.length, 1));
		JPanel panel_warning_values = new JPanel(new GridLayout(warning_str.length, 1));

		for (int i = 0; i < warning_str.length; i++) {
			warning_labels[i] = new JLabel(warning_str[i], SwingConstants.RIGHT);
			panel_warning_labels.add(warning_labels[i]);
			warning_values[i] = new JLabel("", SwingConstants.RIGHT);
			panel_warning_values.add(warning_values[i]);
		}
		add(make_col(panel_warning_labels, panel_warning_values, "Warnings"), BorderLayout.WEST);
	}

	@Override
	public void open() {
		// Without a current planet the whole section is hidden and no counts are read.
		boolean valid = HardInfo.game.planet != null;
		setVisible(valid);

		if (!valid) {
			return;
		}

		// Counts are zeroed first because the full view accumulates across planets; e.g. planets
		// reporting 2 and 3 for "POWER" show 5.
		if (tab.box_full.isSelected()) {
			for (int i = 0; i < warning_nb.length; i++) {
				warning_nb[i] = 0;
			}

			for (Planet p : HardInfo.game.planets) {
				if (!p.accessible) {
					continue;
				}

				for (int i = 0; i < warning_str.length; i++) {
					warning_nb[i] += p.warning(i);
				}
			}
		} else {
			for (int i = 0; i < warning_str.length; i++) {
				warning_nb[i] = HardInfo.game.planet.warning(i);
			}
		}

		for (int i = 0; i < warning_str.length; i++) {
			// A zero count hides both the name and the value, so the column lists only warnings
			// that are present.
			warning_labels[i].setVisible(warning_nb[i] > 0);
			warning_values[i].setVisible(warning_nb[i] > 0);
			warning_values[i].setText(warning_nb[i] + "");
		}
	}

	@Override
	public void update() {
		return;
	}

	private JPanel make_col(JPanel col1, JPanel col2, String title) {
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createTitledBorder(title));
		content.add(col1, BorderLayout.CENTER);
		content.add(col2, BorderLayout.EAST);
		// The left padding of 10 keeps the values apart from their names.
		col2.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(content, BorderLayout.NORTH);
		return panel;
	}

}
