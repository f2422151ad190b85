package jaltador;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import jallenor.Building;

/**
 * Basic class for TAB component
 */
@SuppressWarnings("serial")
public abstract class Tab extends JPanel {
  
  public Tab() {
    // BorderLayout, so subclasses place their content with CENTER and SOUTH.
    super(new BorderLayout());
  }

  public abstract String name();  // Name of the tab
  
  public abstract void open();
  
  public abstract void update();
  
  public abstract void reset();
  
  /**
   * Only re-lays-out and repaints; it does not reload data as open() does.
   */
  public void refresh() {
    revalidate();
    repaint();
  }
  
  public void select_building(Building b) {
    // DO NOTHING
  }
  
  /**
   * "Confirm" latest input data
   */
  public void confirm_data() {
    // DEFAULT, DO NOTHING
  }

}
