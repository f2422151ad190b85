/*
 * Panel for creating a trade line from the current planet to another planet. open fills the planet
 * box with every accessible planet except the current one, sorted by ascending distance using the
 * insertion point from search. It fills the resource box from the current planet's resource lists,
 * and the panel is shown only while outgoing trades are below trade capacity. Picking a planet
 * shows its distance, and picking a resource fills amount and purity from that Economy. The Trade
 * button creates a Trade, adds it and one shared Event to both planets, then reopens the owning
 * MarketTab so every panel reloads.
 */
package cytelio;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import pkg_core.HardInfo;

import pkg_graphic.Format;

import pkg_ixe.IxeConst;

import jallenor.Economy;
import jallenor.Event;
import jallenor.Planet;
import jallenor.Trade;

import jaltador.MarketTab;

@SuppressWarnings("serial")
public class MarketCreateTrade extends TabComponent {
  
  private MarketTab tab;
  private DefaultComboBoxModel<Planet> model_planet = new DefaultComboBoxModel<Planet>();
  private JComboBox<Planet> box_planet = new JComboBox<Planet>(model_planet); 
  private DefaultComboBoxModel<Economy> model_resource = new DefaultComboBoxModel<Economy>();
  private JComboBox<Economy> box_resource = new JComboBox<Economy>(model_resource);
  private JButton btn_trade = new JButton("Trade");
  private JLabel txt_distance = new JLabel("", SwingConstants.CENTER);
  
  JPanel trade_create_panel = new JPanel(new BorderLayout());
  /**
   * Kept in ascending distance from HardInfo.game.planet; search depends on this order, and the
   * combo model is copied from it in the same order.
   */
  ArrayList<Planet> planets = new ArrayList<Planet>();

  public MarketCreateTrade(MarketTab tab) {
    this.tab = tab;
    JPanel panel_res = new JPanel(new GridLayout(2, 1));
    JPanel panel = new JPanel(new GridLayout(2, 4));
    // These fields are locals captured by the listeners below, so only the constructor and its
    // listeners can reach them.
    JTextField txt_amount = new JTextField();
    JTextField txt_purity = new JTextField();
    
    panel_res.add(new JLabel("Resource", SwingConstants.CENTER));
    panel_res.add(box_resource);
    
    panel.add(new JLabel("Planet", SwingConstants.CENTER));
    panel.add(new JLabel("Amount", SwingConstants.CENTER));
    panel.add(new JLabel("Purity", SwingConstants.CENTER));
    panel.add(txt_distance);
    panel.add(box_planet); 
    panel.add(txt_amount);
    panel.add(txt_purity);
    panel.add(btn_trade);
    
    box_planet.addItemListener(new ItemListener() {
      
      @Override
      public void itemStateChanged(ItemEvent e) {
        int planet_index = box_planet.getSelectedIndex();
        if (planet_index >= 0) {
          Planet p = model_planet.getElementAt(planet_index); 
          // The distance is truncated to an int before display, so 12.9 shows as "12far".
          txt_distance.setText((int)p.dist(HardInfo.game.planet) + "far");
        }
      }
    });
    
    box_resource.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent ie) {
        int resource_index = box_resource.getSelectedIndex();
        if (resource_index >= 0) {
          Economy e = model_resource.getElementAt(resource_index);
          txt_amount.setText(Format.gstr(e.value)); 
          txt_purity.setText(Format.gstr(e.purity));
        }
      }
      
    });
    
    btn_trade.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent ae) {
        // Text that does not parse leaves the value at 0. A zero amount then fails the check
        // below, so no trade is made, while a bad purity still produces a trade with purity 0.
        float amount = 0;
        try {
          amount = Float.parseFloat(txt_amount.getText());
        } catch (NumberFormatException e) {
          // IGNORE
        }
        float purity = 0;
        try {
          purity = Float.parseFloat(txt_purity.getText());
        } catch (NumberFormatException e) {
          // IGNORE
        }
        int planet_index = box_planet.getSelectedIndex();
        int resource_index = box_resource.getSelectedIndex();
        // Amounts below 0.001, including zero and negative values, and an empty selection in
        // either box all do nothing.
        if (amount >= 0.001f && planet_index >= 0 && resource_index >= 0) {
          Planet p = model_planet.getElementAt(planet_index);
          // The event's duration comes from the straight distance between the two planets,
          // converted by Planet.far.
          long time = Planet.far(p.dist(HardInfo.game.planet));
          Economy e = model_resource.getElementAt(resource_index);
          Trade trade = new Trade(HardInfo.game.planet, p, e.name, amount, purity);   
          HardInfo.game.planet.add_trade(false, trade);
          p.add_trade(true, trade);
          // One Event object goes into both planets' event lists, so state changes on it are seen
          // from either planet.
          Event event = Event.gen_trade_event(time, HardInfo.game.planet.id, trade, amount);
          HardInfo.game.planet.events.add(event);
          p.events.add(event);
          // Reopening the whole tab reloads the trade table and reruns open here, which hides this
          // panel if capacity is now full.
          tab.open();
        }
      }
    });
    
    JPanel pack1 = new JPanel(new BorderLayout());
    pack1.add(panel_res, BorderLayout.WEST);
    pack1.add(panel, BorderLayout.CENTER);
    trade_create_panel.add(pack1, BorderLayout.WEST);
    add(trade_create_panel, BorderLayout.CENTER);
    
    setBorder(BorderFactory.createTitledBorder("Create/Edit trade line"));
  }

  @Override
  public void open() {
    // The sorted list is rebuilt from scratch on each open; each insertion keeps it ordered.
    planets.clear();
    for (Planet p : HardInfo.game.planets) {
      if (!p.accessible || p == HardInfo.game.planet) continue;
      int index = search(p);
      // A negative result -(lo+1) gives insertion point lo. With distances [3, 7] and a new planet
      // at 5, search returns -2 and the planet goes in at index 1. An equal distance returns the
      // match's index, so the new planet goes before it.
      index = (index < 0) ? -(index+1) : index;
      planets.add(index, p);
    }
    model_planet.removeAllElements();
    for (Planet p : planets) model_planet.addElement(p);
    model_resource.removeAllElements();
    // Walks the resource categories from the last index of IxeConst.alphabet down to 0, so later
    // categories list first; resources must have at least that many entries.
    for (int i = IxeConst.alphabet.length-1; i >= 0; i--) {
      for (Economy e : HardInfo.game.planet.resources[i].list) {
        model_resource.addElement(e);
      }
    }
    // The count uses only outgoing trades against trade_capacity().
    setVisible(HardInfo.game.planet.trade_out.size() < HardInfo.game.planet.trade_capacity());
  }
  
  @Override
  public void update() {
    
  }
  
  /**
   * Binary search (sort by DISTANCE from source planet)
   */
  private int search(Planet key) {
    int lo = 0;
    int hi = planets.size() - 1;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      Planet p = planets.get(mid);
      // Only the sign of the float difference in distance from the current planet matters; equal
      // distances end the search at mid.
      float compare = p.dist(HardInfo.game.planet) - key.dist(HardInfo.game.planet);
      if (compare < 0)      lo = mid + 1;
      else if (compare > 0) hi = mid - 1;
      else
          return mid;
    }
    return -(lo + 1); // key not found, encodes the insertion point
  }

}
