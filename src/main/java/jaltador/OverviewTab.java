/*
 * Overview tab showing a log, a resource table and an info panel, plus a notes area. The notes
 * hold either the current planet's comment or the shared Planet.comment_all, depending on the "All
 * planets" box. The planet field remembers which planet's notes were last loaded. Text is written
 * back to the right place before the area is reloaded on open, on toggling the box, or in
 * confirm_data.
 */
package jaltador;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pkg_core.HardInfo;

import jallenor.Planet;

import cytelio.OverviewInfo;
import cytelio.OverviewLog;
import cytelio.OverviewResourceTable;

@SuppressWarnings("serial")
public class OverviewTab extends Tab {
  OverviewLog log = new OverviewLog(this);
  OverviewResourceTable resource = new OverviewResourceTable(this);
  OverviewInfo info = new OverviewInfo(this);
  JTextArea notes_area = new JTextArea();
  public JCheckBox box_full = new JCheckBox("All planets");
  /**
   * The planet whose notes were loaded by the last open, or null after reset or before any open.
   */
  private Planet planet = null;
  
  public OverviewTab() {
    JPanel pnl_main = new JPanel(new BorderLayout());
    
    box_full.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // The box has already flipped when this runs. If it is now selected, the shown text was
        // the planet's own note, so it is saved to the planet; if not, the text was the shared
        // note.
        if (box_full.isSelected()) {
          if (planet != null) planet.comment = notes_area.getText();
        } else {
          Planet.comment_all = notes_area.getText();
        }
        // Because the save happens here, open then sees the same planet and does not save again.
        open();
      }
    });
    JScrollPane scroller_notes = new JScrollPane(notes_area);
    scroller_notes.setPreferredSize(new Dimension(0, 100));
    scroller_notes.setBorder(BorderFactory.createTitledBorder("Notes"));
    
    JPanel panel_south = new JPanel(new BorderLayout());
    JPanel panel_info_south = new JPanel(new BorderLayout());
    panel_info_south.add(box_full, BorderLayout.NORTH);
    panel_info_south.add(info, BorderLayout.CENTER);
    
    panel_south.add(panel_info_south, BorderLayout.WEST);
    panel_south.add(scroller_notes, BorderLayout.CENTER);
    
    pnl_main.add(panel_south, BorderLayout.SOUTH);
    pnl_main.add(log, BorderLayout.EAST);
    pnl_main.add(resource, BorderLayout.CENTER);
    
    add(pnl_main, BorderLayout.CENTER);
  }

  @Override
  public String name() {
    return "Overview";
  }

  @Override
  public void open() {
    log.open();
    resource.open();
    info.open();
    String comment = "";
    if (box_full.isSelected()) {
      // The text is saved only when the current planet changed since the last open, so a plain
      // reopen keeps what open itself loaded.
      if (planet != null && HardInfo.game.planet != planet) Planet.comment_all = notes_area.getText();
      comment = Planet.comment_all;
    } else {
      // When the planet changed, the text shown belonged to the previous planet and is written
      // back to it before the new planet's comment is loaded.
      if (planet != null && planet != HardInfo.game.planet) planet.comment = notes_area.getText();
      if (HardInfo.game.planet != null) comment = HardInfo.game.planet.comment;
    }
    // Updated only after the save, so the next open knows where the shown text came from.
    planet = HardInfo.game.planet;
    notes_area.setText(comment);
  }

  @Override
  public void update() {
    log.update();
    resource.update();
    info.update();
  }
  
  /**
   * Save current notes content
   */
  @Override
  public void confirm_data() {
    if (!box_full.isSelected()) {
      if (planet != null) planet.comment = notes_area.getText();
    } else {
      Planet.comment_all = notes_area.getText();
    }
  }

  @Override
  public void reset() {
    // Forgetting the planet keeps the next open from writing the cleared text into a planet's
    // comment.
    planet = null;
    notes_area.setText("");
    log.reset();
    resource.reset();
    info.reset();
  }

}
