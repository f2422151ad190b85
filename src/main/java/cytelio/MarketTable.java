/*
 * Table panel listing the current planet's trade lines, outgoing first and then incoming, held in
 * data and read cell by cell by the inner MarketTableModel. open refills data from the planet and
 * fires a full data change. The table has an automatic row sorter, so a selected view row is
 * converted to a model row before it indexes data. A right-click popup offers Match all, Match
 * output and Remove. These call alter_value on the selected trade with its first economy's value,
 * its realized amount, or zero, and are enabled only while a row is selected.
 */
package cytelio;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import pkg_core.HardInfo;

import pkg_ixe.IxeTime;

import jallenor.Trade;

import jaltador.MarketTab;

@SuppressWarnings("serial")
public class MarketTable extends TabComponent {

  private MarketTab tab;
  private MarketTableModel model = new MarketTableModel();
  private JTable table = new JTable(model);
  /**
   * The row index in the model equals the index in this list: trade_out entries first, then
   * trade_in.
   */
  public ArrayList<Trade> data = new ArrayList<Trade>();
  private final JPopupMenu popup = new JPopupMenu();
  
  public MarketTable(MarketTab tab) {
    this.tab = tab;
    gen_table();
    popup(); // Popup menu
    
    JScrollPane table_scroller = new JScrollPane(table);
    table_scroller.setBorder(BorderFactory.createTitledBorder("Trade Lines"));
    
    add(table_scroller, BorderLayout.CENTER);
  }
  
  private void popup() {
    JMenuItem popup_remove = new JMenuItem("Remove");
    JMenuItem popup_all = new JMenuItem("Match all");
    JMenuItem popup_output = new JMenuItem("Match output");
    
    popup_all.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The codes 0, 1 and 2 passed here must match the cases in set_trade.
        set_trade(0);
      }
    });
    popup_output.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        set_trade(1);
      }
    });
    
    popup_remove.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        set_trade(2);
      }
    });
    
    popup.add(popup_all);
    popup.addSeparator();
    popup.add(popup_output);
    popup.addSeparator();
    popup.add(popup_remove);
    
    popup.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The enabled check is deferred until events already queued have been handled, then reads
        // whichever row is selected at that point.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            boolean valid = table.getSelectedRow() >= 0;
            popup_all.setEnabled(valid);
            popup_output.setEnabled(valid);
            popup_remove.setEnabled(valid);
          }
        });
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
        
      }
    });
    table.setComponentPopupMenu(popup);
  }
  
  private void set_trade(int type) {
    // Nothing happens if no row is selected.
    int index = table.getSelectedRow();
    if (index >= 0) {
      // The row sorter can reorder rows, so the view index must be mapped to the model index;
      // without this a sorted table would change the wrong trade.
      index = table.convertRowIndexToModel(index);
      Trade t = data.get(index);
      switch (type) {
      case 0: t.alter_value(t.economy1.value);     break; // ALL 
      case 1: t.alter_value(t.economy1.realized);  break; // OUTPUT
      // Remove sets the trade's value to zero and leaves data unchanged, so the row stays until
      // open reloads the list.
      case 2: t.alter_value(0);                    break; // REMOVE
      }
    }
  }

  @Override
  public void open() {
    boolean valid = HardInfo.game.planet != null;
    setVisible(valid);
    if (!valid) return;
    data.clear();
    data.addAll(HardInfo.game.planet.trade_out);
    data.addAll(HardInfo.game.planet.trade_in);
    model.fireTableDataChanged();
  }

  @Override
  public void update() {
    
  }
  
  private void gen_table() {
    table.setModel(model);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // With no default editor and isCellEditable returning false, no cell can be edited.
    table.setDefaultEditor(Object.class, null);
    // The sorter uses getColumnClass, so the Float columns sort numerically rather than as text.
    table.setAutoCreateRowSorter(true);
    table.setFillsViewportHeight(true);
    table.getTableHeader().setReorderingAllowed(false);
    table.setRowSelectionAllowed(false);
    table.setColumnSelectionAllowed(false);
    table.setShowHorizontalLines(true);
    
    // The two name columns are fixed at 65 pixels. For the others, -1 leaves the minimum or
    // maximum at the column's default.
    int name_size = 65;
    set_column_dim(0, name_size, name_size, name_size);
    set_column_dim(1, name_size, name_size, name_size);
    set_column_dim(2, 100, -1, -1);
    set_column_dim(3, 220, -1, 220);
    set_column_dim(4, 100, -1, -1);
    set_column_dim(5, 40, -1, 40);
    set_column_dim(6, 100, -1, 100);
    set_column_dim(7, 200, -1, 200);
  }
  
  private void set_column_dim(int index, int size, int min, int max) {
    TableColumn column = table.getColumnModel().getColumn(index);
    // Only positive values are applied, which is how -1 means "leave unchanged".
    if (size > 0) column.setPreferredWidth(size);
    if (min > 0) column.setMinWidth(min);
    if (max > 0) column.setMaxWidth(max);
  }
  
  private class MarketTableModel extends AbstractTableModel {
    private String[] columns = {
     "From",
     "To",
     "Distance",
     "Name",
     "Value",
     "Purity",
     "Delayed value",
     "Delay"
    };
    
    /**
     * Sample values whose runtime classes getColumnClass returns, one per column in the same order
     * as columns.
     */
    private Object[] classes = {
        new String(),
        new String(),
        new Float(0),
        new String(),
        new Float(0),
        new Float(0),
        new Float(0),
        new String()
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
    
      
    /**
     * Cells not editable
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
    
    @Override
    public String getColumnName(int column) {
      return columns[column];
    } 
      
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return classes[columnIndex].getClass();
    }
    
    
    /**
     * Data Retriever
     * [rowIndex] = index in $data$ list
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      Object value = null;
      // Rows outside data return null rather than throwing.
      if (rowIndex >= 0 && rowIndex < data.size()) {
        Trade t = data.get(rowIndex);
        // gain is true when the current planet is not p1. Value and delayed value then show
        // positive, and otherwise are negated: value_in 12 on a trade whose p1 is the current
        // planet shows as -12.
        boolean gain = t.p1 != HardInfo.game.planet;
        switch(columnIndex) {
        case 0:  value = t.p1.name;                      break;
        case 1:  value = t.p2.name;                      break;
        case 2:  value = t.distance;                     break;
        case 3:  value = t.economy1.name;                break;
        case 4:  value = gain ? t.value_in : -t.value_in;break;
        case 5:  value = t.purity;                       break;
        case 6:  value = gain ? t.value_out : -t.value_out;  break;
        // Trades without an event show an empty delay; otherwise the event's remaining time is
        // formatted by IxeTime.time_str.
        case 7:  value = (t.event == null) ? "" : IxeTime.time_str(t.event.remaining_time());   break;
        }
        return value;
      } else {
        return null;
      }
    }
  }

}
