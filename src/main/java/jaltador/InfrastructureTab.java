/*
 * Shows the current planet's buildings on a 10 by 8 tile grid, with a detail panel for the
 * selected tile. open() clears the selection, places each building on the tile at its x,y,
 * recomputes the building and power totals and links active upgrade events to tiles; update() only
 * refreshes the tiles and the panel. Clicking a tile or calling select_building goes through
 * tile(), which moves the selection highlight and reopens building_panel on that tile's building.
 */
package jaltador;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pkg_core.HardInfo;

import pkg_graphic.Format;

import jallenor.Building;
import jallenor.Event;

import cytelio.InfrastructureBuilding;
import cytelio.InfrastructureTile;

public class InfrastructureTab extends Tab {

    InfrastructureTile[][] tiles = new InfrastructureTile[10][8];


    JLabel[] moon_labels = new JLabel[4];
    /**
     * GridLayout gets 8 rows and 10 columns, matching the row-by-row fill order in the
     * constructor.
     */
    JPanel panel_tiles = new JPanel(new GridLayout(tiles[0].length,tiles.length));
    InfrastructureBuilding building_panel = new InfrastructureBuilding(this);


    public Building building = null;
    public InfrastructureTile tile = null;

    JLabel lbl_power = new JLabel();
    JLabel lbl_space = new JLabel();

    public InfrastructureTab() {

        // Rows form the outer loop so components are added in GridLayout order. Every tile is
        // created, but in the last column the odd rows show a moon label instead of the tile
        // button, giving four labels (rows 1, 3, 5, 7 map to indexes 0 to 3).
        for (int j=0;j<tiles[0].length;j++)
            for (int i=0;i<tiles.length;i++) {
                // Byte copies are captured by the click listener, which passes them to tile().
                byte x = (byte)i;
                byte y = (byte)j;

                tiles[x][y] = new InfrastructureTile(x,y);

                // Last column, odd rows: moon name label instead of a tile
                if (i == tiles.length-1 && j%2==1) {
                    moon_labels[j/2] = new JLabel("",JLabel.CENTER);
                    JPanel pnl_pack = new JPanel(new BorderLayout());
                    pnl_pack.add(moon_labels[j/2],"North");
                    panel_tiles.add(pnl_pack);
                }
                else {
                    tiles[x][y].addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            tile(x, y);
                        }
                    });
                    panel_tiles.add(tiles[x][y]);
                }
            }

        JPanel panel_south = new JPanel(new BorderLayout());
        JPanel grid = new JPanel(new GridLayout(1,2));
        grid.add(lbl_space);
        grid.add(lbl_power);
        panel_south.add(grid,"West");

        JPanel panel_main = new JPanel(new BorderLayout());
        panel_main.add(panel_tiles,"Center");
        panel_main.add(panel_south,"South");

        add(panel_main,"Center");
        add(building_panel,"East");
    }


    private void tile(byte x, byte y) {
        // Only one tile is highlighted at a time, so the previous one is unselected first.
        if (tile != null) {
            tile.set_selected(false);
        }
        tiles[x][y].set_selected(true);
        tile = tiles[x][y];
        this.building = tile.building;
        building_panel.open();
    }

    public String name() {
        return "Infrastructure";
    }

    public void reset() {
        for (int i=0;i<tiles.length;i++)
            for (int j=0;j<tiles[0].length;j++)
                tiles[i][j].reset();

        building_panel.reset();
    }

    public void open() {
        if (HardInfo.game.planet == null) return;


        building = null;
        if (tile != null) {
            tile.set_selected(false);
            tile = null;
        }
        building_panel.open();

        // The mappings are cleared first so tiles of removed buildings show empty.
        for (int i=0;i<tiles.length;i++)
            for (int j=0;j<tiles[0].length;j++)
                tiles[i][j].building = null;

        int nb_building = 0;
        float power_usage = 0;
        float power_available = 0;
        for (int i=0;i<HardInfo.game.planet.buildings.length;i++)
            for (Building b: HardInfo.game.planet.buildings[i].list) {
                tiles[b.x][b.y].building = b;

                // Buildings with a negative type occupy a tile but are not counted in the space
                // total.
                if (b.type >= 0) nb_building++;

                float power = b.active ? b.power_usage_max() : 0;
                if (b.type != Building.BUILDING_GENERATOR) power_usage+=power;
                else power_available-=power;
            }

        // Moon label i names the moon when the tile just above it, in the last column at row 2i,
        // holds a building; row 2 gives "<planet>-2".
        for (int i=0;i<moon_labels.length;i++) {
            Building building = tiles[tiles.length-1][i*2].building;
            moon_labels[i].setText(building != null ? HardInfo.game.planet.name+"-" + (i+1) : "");
        }


        for (int i=0;i<tiles.length;i++)
            for (int j=0;j<tiles[0].length;j++) {
                tiles[i][j].open();
                // Event links are cleared after each tile's open and then set again from the
                // planet's active upgrade events.
                tiles[i][j].e = null;
            }


        for (Event event:HardInfo.game.planet.events)
            if (event.active && event.type == Event.EVENT_BUILDING_UPDATE) {
                Building b = HardInfo.game.planet.find_building(event.id2);
                tiles[b.x][b.y].e = event;
        }

        lbl_power.setText("Power: "+Format.gstr(power_usage)+"/"+Format.gstr(power_available));

        lbl_space.setText("Buildings: "+nb_building+"/"+HardInfo.game.planet.building_nb);

        revalidate();
        repaint();
    }

    public void update() {

        for (int i=0;i<tiles.length;i++)
            for (int j=0;j<tiles[0].length;j++)
                tiles[i][j].update();

        building_panel.update();


        revalidate();
        repaint();
    }

    public void select_building(Building b) {
        if (b == null) return;

        tile(b.x,b.y);
    }
}
