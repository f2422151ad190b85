/*
 * Fills a scrollable read-only summary of the current planet: a status column, per-type bonuses,
 * per-type building counts and per-letter resource extraction. The constructor lays out
 * label/value column pairs once and keeps the value JLabels in arrays. open() only rewrites their
 * text from HardInfo.game.planet. Status rows combine the planet's position, moon count, age and
 * parent with totals tallied over all of its buildings.
 */
package jaltador;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import pkg_core.HardInfo;

import pkg_graphic.Format;

import pkg_ixe.IxeConst;
import pkg_ixe.IxeMath;

import jallenor.Building;
import jallenor.Planet;

public class DataTab extends Tab {

    /**
     * One value label per letter of IxeConst.alphabet, indexed like planet.extraction.
     */
    JLabel[] resources = new JLabel[IxeConst.alphabet.length];
    JLabel[] bonus = new JLabel[Building.BUILDING_RANGE];
    /**
     * One more entry than the bonus array, indexed like planet.buildings.
     */
    JLabel[] building_labels = new JLabel[Building.BUILDING_RANGE + 1];
    /**
     * Names starting with "-" are sub-rows and are right-aligned; the last five rows show the five
     * tallies held in status.
     */
    String[] status_str = {"Position","-X","-Y","-Z","Moons","Occupation","Parent","Buildings","-Solid","-Liquid","-Gaz","Power",};
    JLabel[] status_labels = new JLabel[status_str.length];
    /**
     * Rows are all buildings, three land-type rows, then power. Column 0 holds the used count (or
     * power used) and column 1 the total count (or power available).
     */
    int[][] status = new int[5][2];


    public DataTab() {
        JPanel panel_status_labels = new JPanel(new GridLayout(status_str.length,1));
        JPanel panel_status_values = new JPanel(new GridLayout(status_str.length,1));
        for (int i=0;i<status_str.length;i++) {
            panel_status_labels.add(new JLabel(status_str[i],status_str[i].startsWith("-")?JLabel.RIGHT:JLabel.CENTER));
            status_labels[i] = new JLabel("",JLabel.RIGHT);
            panel_status_values.add(status_labels[i]);
        }

        // Letters and values alternate, so each grid row holds two resource pairs, and half the
        // alphabet length gives the row count.
        JPanel panel_rates = new JPanel(new GridLayout(IxeConst.alphabet.length/2,4));

        Border b = BorderFactory.createEmptyBorder(0,10,0,0);
        for (int i=0;i<IxeConst.alphabet.length;i++) {
            panel_rates.add(new JLabel(IxeConst.alphabet[i]+" ",JLabel.RIGHT));
            resources[i] = new JLabel("",JLabel.RIGHT);
            resources[i].setBorder(b);
            panel_rates.add(resources[i]);
        }
        panel_rates.setBorder(BorderFactory.createTitledBorder("Resources"));
        JPanel subpack_rates = new JPanel(new BorderLayout());
        JPanel pack_rates = new JPanel(new BorderLayout());
        subpack_rates.add(panel_rates,"West");
        pack_rates.add(subpack_rates,"North");

        JPanel panel_bonus_labels = new JPanel(new GridLayout(bonus.length,1));
        JPanel panel_bonus_values = new JPanel(new GridLayout(bonus.length,1));
        for (int i=0;i<bonus.length;i++) {
            panel_bonus_labels.add(new JLabel(Building.name(i),JLabel.RIGHT));
            bonus[i] = new JLabel("",JLabel.RIGHT);
            panel_bonus_values.add(bonus[i]);
        }

        JPanel panel_buildings_labels = new JPanel(new GridLayout(building_labels.length,1));
        JPanel panel_buildings_values = new JPanel(new GridLayout(building_labels.length,1));
        for (int i=0;i<building_labels.length;i++) {
            panel_buildings_labels.add(new JLabel(Building.name(i), JLabel.RIGHT));
            building_labels[i] = new JLabel("", JLabel.RIGHT);
            panel_buildings_values.add(building_labels[i]);
        }


        JPanel panel_stack1 = new JPanel(new BorderLayout());
        JPanel panel_stack2 = new JPanel(new BorderLayout());
        JPanel panel_stack3 = new JPanel(new BorderLayout());
        JPanel panel_stack4 = new JPanel(new BorderLayout());
        panel_stack1.add(panel_stack2,"Center");
        panel_stack2.add(panel_stack3,"Center");
        panel_stack3.add(panel_stack4,"Center");

        panel_stack1.add(make_col(panel_status_labels,panel_status_values,"Status"),"West");
        panel_stack2.add(make_col(panel_bonus_labels,panel_bonus_values,"Bonus"),"West");
        panel_stack3.add(make_col(panel_buildings_labels,panel_buildings_values,"Buildings"),"West");

        panel_stack4.add(pack_rates,"West");

        JScrollPane scroller = new JScrollPane(panel_stack1);
        add(scroller,"Center");
    }

    /**
     * Places the label and value columns side by side under a titled border; the North slot of the
     * wrapper keeps the box at its preferred height.
     */
    private JPanel make_col(JPanel col1, JPanel col2, String title) {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createTitledBorder(title));
        content.add(col1,"Center");
        content.add(col2,"East");
        col2.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(content,"North");

        return panel;
    }

    public String name() {
        return "Data";
    }

    public void reset() {

    }

    public void open() {
        boolean valid = HardInfo.game.planet != null;
        if (!valid) return;

        for (int i=0;i<resources.length;i++) {
            resources[i].setText(Format.gstr(HardInfo.game.planet.extraction[i]));
        }

        for (int i=0;i<bonus.length;i++) {
            bonus[i].setText(Format.gstr(HardInfo.game.planet.bonus[i]));
        }

        for (int i=0;i<building_labels.length;i++)
            building_labels[i].setText(""+HardInfo.game.planet.buildings[i].list.size());


        // The tallies accumulate, so they are zeroed on each open.
        for (int i=0;i<status.length;i++)
            for (int j=0;j<status[0].length;j++)
                status[i][j] = 0;
        for (int i=0;i<HardInfo.game.planet.buildings.length;i++)
            for (Building b: HardInfo.game.planet.buildings[i].list) {
                // Buildings with a negative land type are skipped entirely, and types 0, 1, 2 fall
                // into the Solid, Liquid and Gaz rows. A building counts as used when its type is
                // not negative. Example: a used, active factory on type 1 raises both columns of
                // status[0] and status[2] and adds its maximum usage to status[4][0].
                int type = b.land_type(0);
                if (type < 0) continue;
                boolean used = b.type >= 0;

                status[0][1]++;
                status[1+type][1]++;
                if (used) {
                    status[0][0]++;
                    status[1+type][0]++;

                    int power_usage = (int)(b.active?b.power_usage_max():0);
                    // A generator adds its negated usage to the available column instead of the
                    // used one.
                    if (b.type != Building.BUILDING_GENERATOR) status[4][0]+=power_usage;
                    else status[4][1]-=power_usage;
                }
            }

        float x = 0, y = 0, z = 0, count = 0;
        // The mean position of the accessible planets is the reference point for the octant.
        for (Planet p : HardInfo.game.planets) {
            if (!p.accessible) continue;
            x += p.p[0];
            y += p.p[1];
            z += p.p[2];
            count++;
        }
        x/=count;
        y/=count;
        z/=count;

        String position_str = position_str(HardInfo.game.planet.p[0],HardInfo.game.planet.p[1],HardInfo.game.planet.p[2],
                x,y,z);

        status_labels[0].setText(position_str);
        status_labels[1].setText(Format.gstr(HardInfo.game.planet.p[0]));
        status_labels[2].setText(Format.gstr(HardInfo.game.planet.p[1]));
        status_labels[3].setText(Format.gstr(HardInfo.game.planet.p[2]));
        status_labels[4].setText(""+HardInfo.game.planet.moon_nb);
        // Age in whole years: elapsed milliseconds divided by the milliseconds in a 365-day year,
        // truncated.
        status_labels[5].setText(((int)((HardInfo.game.time_current-HardInfo.game.planet.timestamp)/31536000000L))+" years");
        Planet parent = HardInfo.game.find_planet(HardInfo.game.planet.parent_id);
        status_labels[6].setText(parent == null ? "Unknown" : parent.name);


        // The last status.length labels receive the tallies, written as used/total.
        for (int i=0;i<status.length;i++)
            status_labels[status_labels.length-status.length+i].setText(status[i][0]+"/"+status[i][1]);


        revalidate();repaint();
    }

    // Octant of the planet relative to the mean position, 0 when close to it
    private String position_str(float x1, float y1, float z1, float x2, float y2, float z2) {
        // Example: a planet more than 1 away from the mean, with x below, y above and z below,
        // gives 1+4+0+1 = 6, shown as "Octa-6"; the octants run from 1 to 8.
        int p = 0;
        if (IxeMath.dist(x1,y1,z1,x2,y2,z2) > 1)
            p = 1 + (x1 >= x2?0:4) + (y1 >= y2?0:2) + (z1 >= z2?0:1);

        return "Octa-"+p;
    }

    public void update() {

    }
}
