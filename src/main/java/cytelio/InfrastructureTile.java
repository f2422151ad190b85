/*
 * Paints one map cell as a button: a background colored by land type and, when a building other
 * than BUILDING_NONE is attached, a box with the building's name and attribute text plus a circle
 * colored by its activity. paintComponent never reads the building's values directly. It draws
 * from cached fields that refresh copies out of building and e, so new data shows only after
 * refresh, update or open runs. The selected flag switches the background and the box to darker
 * palettes.
 */
package cytelio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

import pkg_core.HardInfo;

import jallenor.Building;
import jallenor.Event;

@SuppressWarnings("serial")
public class InfrastructureTile extends JButton {
  
  // Indexed by land type + 1
  private static Color slg_color[] = { 
     new Color(0.f, 0.f, 0.f),
     new Color(0.f, 1.0f, 0.f),
     new Color(0.f, 0.f, 1.0f),
     new Color(1.0f, 0.f, 0.f)
  };
  /**
   * Half-intensity copies of slg_color, used when the tile is selected; it shares land_index, so
   * both arrays must keep the same length and order.
   */
  private static Color slg_inv_color[] = { 
    new Color(0.f, 0.f, 0.f),
    new Color(0.f, 0.5f, 0.f),
    new Color(0.f, 0.f, 0.5f),
    new Color(0.5f, 0.f, 0.f)
  };
  // Indexed by activity type
  private static Color activity_color[] = { 
    new Color(0.f, 1.f, 0.f),
    new Color(1.f, 1.f, 0.f),
    new Color(0.5f, 0.5f, 0.5f),
    new Color(1.f, 0.f, 0.f)
  };
  /**
   * When this is null, refresh hides the whole tile.
   */
  public Building building = null; // Can be NULL
  String building_name = "";
  /**
   * Ends with "+" while the event e is active, as set in refresh.
   */
  String building_attributes = "";
  private static final Color box_color = Color.WHITE;
  private static final Color box_inv_color = Color.LIGHT_GRAY;
  /**
   * land_index indexes slg_color and slg_inv_color and holds land type + 1, so land type -1
   * gives index 0; activity_index indexes activity_color.
   */
  int land_index = 0;
  /**
   * activity_color has four entries, so activity_type() must return 0..3, and land_index must
   * likewise stay in 0..3, or painting throws ArrayIndexOutOfBoundsException.
   */
  int activity_index = 0;
  int x, y;
  public boolean selected = false;
  /**
   * Only its active flag is read, to add the "+" marker to the attribute text.
   */
  public Event e = null;
  
  public InfrastructureTile(int x, int y) {
    this.x = x;
    this.y = y;
  }
  
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    int w = getWidth();
    int h = getHeight();
    g.setColor(selected ? slg_inv_color[land_index] : slg_color[land_index]);
    g.fillRect(0, 0, w, h); // Background land type
    // Empty land gets only the land background.
    if (building != null && building.type != Building.BUILDING_NONE) {
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      int border_h = 4;
      // The box is inset 4 pixels from the sides and a quarter of the height from the top and
      // bottom; for a 80x60 tile it is 72x30 at (4,15).
      int border_v = h / 4;
      g2d.setColor(selected ? box_inv_color : box_color);
      g2d.fillRect(border_h, border_v, w-2*border_h, h-2*border_v);
      // The circle is half the box's smaller side but at least 10 pixels, in the bottom-right
      // corner: for 80x60, cd = max(10, 30/2) = 15 at (65,45). It is filled in the box color
      // first, then refilled 2 pixels inside with the activity color, leaving a ring.
      int cd = Math.max(10, Math.min(w-2*border_h, h-2*border_v)/2);
      int cx = w-cd;
      int cy = h-cd;
      g2d.fillOval(cx, cy, cd, cd); // Activity (color)
      g2d.setColor(activity_color[activity_index]);
      g2d.fillOval(cx+2, cy+2, cd-4, cd-4);
      g2d.setColor(Color.BLACK);
      // Text baselines sit at half and three quarters of the height, so the two lines stack inside
      // and below the box.
      g2d.drawString(building_name, border_h+1, h/2);        // Building type
      g2d.drawString(building_attributes, border_h+1, 3*h/4);  // Building attributes
    }
  }
  
  public void open() {
    // With no current planet the tile is hidden and its cached fields are left as they were.
    boolean valid = HardInfo.game.planet != null;
    setVisible(valid);
    if (!valid) return; 
    refresh();
  }
  
  public void set_selected(boolean selected) {
    this.selected = selected;
    revalidate();
    repaint();
  }
  
  public void refresh() {
    setVisible(building != null);
    if (building == null) return;
    // Adding 1 shifts land type -1 to index 0 of the color arrays.
    land_index = building.land_type(0) + 1;
    activity_index = building.activity_type();
    building_name = Building.name(building.type);
    building_attributes = building.attribute_str() + (e != null && e.active ? "+" : "");
    revalidate();
    repaint();
  }
  
  public void update() {
    refresh();
  }
  
  /**
   * Only the references are cleared; cached text, colors and visibility stay until refresh runs,
   * which then hides the tile.
   */
  public void reset() {
    building = null;
    e = null;
  }

}
