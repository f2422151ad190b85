/*
 * Market tab that combines the trade table, the trade creation panel, and a side list of the
 * current planet's exchanger buildings with labels for trade balance, efficiency and capacity.
 * open rebuilds the list and labels from HardInfo.game.planet, then opens both child panels. The
 * create panel calls open again after adding a trade, so the labels and table reload together.
 * Choosing an exchanger in the list opens the infrastructure view for that building.
 */
package jaltador;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pkg_core.HardInfo;

import pkg_graphic.Format;

import jallenor.Building;

import cytelio.MarketCreateTrade;
import cytelio.MarketTable;

@SuppressWarnings("serial")
public class MarketTab extends Tab {

  private MarketTable table = new MarketTable(this);
  private MarketCreateTrade create = new MarketCreateTrade(this);
  
  /**
   * Filled in the same order as m_exchangers, so a list index maps directly to its building.
   */
  ArrayList<Building> buildings = new ArrayList<Building>();
  DefaultListModel<String> m_exchangers = new DefaultListModel<String>();
  JList<String> l_exchangers = new JList<String>(m_exchangers);
  private JLabel lbl_trade_efficiency = new JLabel();  
  private JLabel lbl_trade_balance = new JLabel();
  private JLabel lbl_trade_capacity = new JLabel();
  
  public MarketTab() {
    JPanel pnl_south = new JPanel(new GridLayout(3, 1));
    pnl_south.add(lbl_trade_balance);
    pnl_south.add(lbl_trade_efficiency);
    pnl_south.add(lbl_trade_capacity);
    
    JPanel pnl_exchanger = new JPanel(new BorderLayout());
    
    l_exchangers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    l_exchangers.addListSelectionListener(new ListSelectionListener() {
      
      @Override
      public void valueChanged(ListSelectionEvent e) {
        int index = l_exchangers.getSelectedIndex();
        // The bounds check covers a selection event that arrives while the two lists are being
        // cleared and refilled.
        if (index >= 0 && index < buildings.size()) {
          HardInfo.window.open_infrastructure(HardInfo.game.planet, buildings.get(index));
        }
      }
      
    });
    JScrollPane scroller_exchanger = new JScrollPane(l_exchangers);
    scroller_exchanger.setBorder(BorderFactory.createTitledBorder("Exchangers"));
    // Fixes the preferred width at 200; the 0 height leaves the height to the BorderLayout.
    scroller_exchanger.setPreferredSize(new Dimension(200, 0));
    pnl_exchanger.add(scroller_exchanger, BorderLayout.CENTER);
    pnl_exchanger.add(pnl_south, BorderLayout.NORTH);
    
    JPanel main_panel = new JPanel(new BorderLayout());
    main_panel.add(table, BorderLayout.CENTER);
    main_panel.add(pnl_exchanger, BorderLayout.WEST);
    
    add(main_panel, BorderLayout.CENTER);
    add(create, BorderLayout.SOUTH);
  }

  @Override
  public String name() {
    return "Market";
  }

  @Override
  public void open() {
    // With no current planet the tab returns early, and every list, label and child panel keeps
    // its previous content.
    if (HardInfo.game.planet == null) return;
    m_exchangers.clear();
    buildings.clear();
    for (Building b : HardInfo.game.planet.buildings[Building.BUILDING_EXCHANGER].list) {
      buildings.add(b);
      // For a building with level 2 at (4,7) this reads "Exchanger(4,7) 3/2".
      String str = "Exchanger(" + b.x + "," + b.y + ") " + (b.level+1) + "/" + b.level;
      m_exchangers.addElement(str);
    }
    lbl_trade_balance.setText(
        "Trade balance: " + 
        Format.gstr(HardInfo.game.planet.trade_incoming_total - HardInfo.game.planet.trade_outgoing_total));
    lbl_trade_efficiency.setText(
        "Trade efficiency: " + Format.gstr_percent(HardInfo.game.planet.trade_efficiency()));    
    lbl_trade_capacity.setText(
        "Trade capacity: " + HardInfo.game.planet.trade_out.size() + "/" + HardInfo.game.planet.trade_capacity());
    table.open();
    create.open();
  }

  @Override
  public void update() {
    table.update();
    create.update();
    revalidate();
    repaint();
  }

  @Override
  public void reset() {
    // Reset is passed on to both child panels; the exchanger list and labels are left until the
    // next open.
    table.reset();
    create.reset();
  }

}
