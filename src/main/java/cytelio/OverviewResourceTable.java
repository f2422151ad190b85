/*
 * Shows resource economies in a sortable, read-only table with nine columns. open refills the
 * shared data list from HardInfo.game, taking the per-letter lists of all_resources when the tab's
 * box_full is checked, or of the current planet's resources otherwise. It then fires a full data
 * change, so the inner model, which reads data directly, redraws every row. gen_table sets column
 * behaviour once at construction, and update only revalidates and repaints.
 */
package cytelio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import pkg_core.HardInfo;

import pkg_ixe.IxeConst;

import jallenor.Economy;

import jaltador.OverviewTab;

public class OverviewResourceTable extends TabComponent {
	// calls
	private OverviewTab tab;

	// components
	private OverviewResourceModel model = new OverviewResourceModel();
	private JTable table = new JTable(model);

	/**
	 * Filled by open and read by the inner model; model rows follow its order, while the row
	 * sorter may reorder what the view shows.
	 */
	public ArrayList<Economy> data = new ArrayList<Economy>();

	public OverviewResourceTable(OverviewTab t) {
		tab = t;

		gen_table();
		JScrollPane table_scroller = new JScrollPane(table);
		add(table_scroller, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder("Resources"));
		setPreferredSize(new Dimension(280, 0));
	}

	@Override
	public void open() {
		boolean valid = HardInfo.game.planet != null;
		setVisible(valid);

		if (!valid) {
			return;
		}

		data.clear();
		// Walks the letters from the last index down to 0, so economies of the last letter come
		// first in data.
		for (int i = IxeConst.alphabet.length - 1; i >= 0; i--) {
			if (tab.box_full.isSelected()) {
				data.addAll(HardInfo.game.all_resources[i].list);
			} else {
				data.addAll(HardInfo.game.planet.resources[i].list);
			}
		}

		model.fireTableDataChanged();
	}

	@Override
	public void update() {
		refresh();
	}

	private void gen_table() {
		int size = 40;
		// These arrays are indexed by column and must hold one entry per model column, nine in
		// all.
		int[] column_size = { 100, 40, size, size, 40, size, size, size, size };
		// non-positive means no maximum width
		int max = -1;
		// E.g. column 1 prefers 40 px, may shrink to 20 and never grows past 40, while column 0
		// prefers 100 with no upper limit.
		int[] max_column_size = { max, 40, max, max, 40, max, max, max, max };
		int[] min_column_size = { 100, 20, 30, 30, 30, 30, 30, 30, 30 };

		table.setModel(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// A null default editor for Object, together with isCellEditable returning false, keeps
		// cells from being edited.
		table.setDefaultEditor(Object.class, null);
		// The automatic row sorter compares each column by the class that getColumnClass reports.
		table.setAutoCreateRowSorter(true);
		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setShowHorizontalLines(true);

		TableColumn column = null;

		for (int i = 0; i < model.col_nb; i++) {
			column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(column_size[i]);
			if (max_column_size[i] > 0) {
				column.setMaxWidth(max_column_size[i]);	
			}
			column.setMinWidth(min_column_size[i]);
		}
	}

	private class OverviewResourceModel extends AbstractTableModel {
		private String[] columns = new String[] {
			"Name",
			"Level",
			"Store",
			"Room",
			"Purity",
			"Input?",
			"Input!",
			"Output?",
			"Output!"
		};

		/**
		 * Sample values whose runtime classes tell JTable and its sorter how to render and compare
		 * each column; e.g. Float columns sort numerically rather than as text.
		 */
		private Object[] classes = new Object[] {
			new String(),
			new Integer(0),
			new Float(0),
			new Float(0),
			new Float(0),
			new Float(0),
			new Float(0),
			new Float(0),
			new Float(0)
		};

		public int col_nb = columns.length;

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return classes[columnIndex].getClass();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object value = null;

			// An out-of-range row yields null instead of throwing, e.g. if data shrinks before the
			// table repaints.
			if ((rowIndex < 0) || (rowIndex >= data.size())) {
				return null;
			}

			// Column indexes follow the order of columns; any index outside 0 to 8 leaves value
			// null.
			switch (columnIndex) {
				case 0: value = data.get(rowIndex).name; break;
			 	case 1: value = data.get(rowIndex).name.length(); break;
				case 2: value = data.get(rowIndex).value; break;
				case 3: value = data.get(rowIndex).room; break;
				case 4: value = data.get(rowIndex).purity; break;
				case 5: value = data.get(rowIndex).input_expected; break;
				case 6: value = data.get(rowIndex).input_realized; break;
				case 7: value = data.get(rowIndex).expected; break;
				case 8: value = data.get(rowIndex).realized; break;
			}
			return value;
		}
	}
}
