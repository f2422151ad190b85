/*
 * A tab holding a single ResearchCost panel, forwarding open, update and reset to it.
 */
package jaltador;

import java.awt.BorderLayout;

import cytelio.ResearchCost;

@SuppressWarnings("serial")
public class ResearchTab extends Tab {
  
  ResearchCost cost = new ResearchCost(this); 
  
  public ResearchTab() {
    add(cost, BorderLayout.CENTER);
  }

  @Override
  public String name() {
    return "Research";
  }

  @Override
  public void open() {
    cost.open();
  }

  @Override
  public void update() {
    cost.update();
  }

  @Override
  public void reset() {
    cost.reset();
  }

}
