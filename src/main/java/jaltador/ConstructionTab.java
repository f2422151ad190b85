/*
 * Shows the current planet's construction queue beside its factory buildings and lets the user
 * reorder or cancel queue entries. open() copies planet.constructions into m_constructions and the
 * factory list into buildings and m_factories, so each list model stays index-aligned with its
 * source. The reorder handlers rely on that alignment by editing the planet list and the model at
 * the same index. A right-click selects the row under the cursor and shows a popup whose items are
 * enabled for that row each time it appears; chosen actions go through move_row, which ends by
 * asking the planet to reassign its constructions. Clicking a row or selecting a factory opens the
 * infrastructure view on the related building.
 */
package jaltador;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import pkg_core.HardInfo;

import pkg_ixe.Ixe;

import jallenor.Building;
import jallenor.Construction;

/**
 * Tab listing the current planet's construction queue and its factories. Both lists are
 * rebuilt from the planet on each open().
 */
public class ConstructionTab extends Tab {
    DefaultListModel<Construction> m_constructions = new DefaultListModel<>();
    JList<Construction> l_constructions = new JList<>(m_constructions);

    DefaultListModel<String> m_factories = new DefaultListModel<>();
    JList<String> l_factories = new JList<>(m_factories);

    private final JPopupMenu popup = new JPopupMenu();
    private ArrayList<Building> factories = new ArrayList<>();

    JLabel lbl_active = new JLabel("",JLabel.LEFT);
    JLabel lbl_concurrent = new JLabel("",JLabel.LEFT);

    ArrayList<Building> buildings = new ArrayList<>();

    public ConstructionTab() {
        l_constructions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A right-click first moves the selection to the row under the pointer so the popup acts
        // on that row. Any other button opens the infrastructure view on the selected
        // construction's target, guarded against an empty selection (-1).
        l_constructions.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    l_constructions.setSelectedIndex(l_constructions.locationToIndex(e.getPoint()));
                    popup.show(l_constructions, e.getPoint().x,e.getPoint().y);
                }
                else {
                    int selected_index = l_constructions.getSelectedIndex();
                    if (selected_index >= 0 && selected_index < m_constructions.size()) {
                        HardInfo.window.open_infrastructure(HardInfo.game.planet, m_constructions.getElementAt(selected_index).target);
                    }
                }
            }
        });

        popup();

        l_factories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // buildings is filled in the same order as m_factories, so a list index picks the matching
        // building; the bounds check skips the -1 sent when the selection is cleared.
        l_factories.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int index = l_factories.getSelectedIndex();
                if (index >= 0 && index < buildings.size()) {
                    HardInfo.window.open_infrastructure(HardInfo.game.planet, buildings.get(index));
                }
            }
        });

        JScrollPane scroller_construction = new JScrollPane(l_constructions);
        scroller_construction.setBorder(BorderFactory.createTitledBorder("Construction queue"));
        JScrollPane scroller_factories = new JScrollPane(l_factories);
        scroller_factories.setBorder(BorderFactory.createTitledBorder("Factories"));
        // Width 200 fixes the west column; height 0 lets BorderLayout stretch it vertically.
        scroller_factories.setPreferredSize(new Dimension(200,0));

        JPanel main_panel = new JPanel(new BorderLayout());
        main_panel.add(scroller_construction,"Center");

        JPanel panel_labels = new JPanel(new GridLayout(2,1));
        panel_labels.add(lbl_active);
        panel_labels.add(lbl_concurrent);
        JPanel panel_west = new JPanel(new BorderLayout());
        panel_west.add(scroller_factories,"Center");
        panel_west.add(panel_labels,"North");
        main_panel.add(panel_west,"West");


        add(main_panel,"Center");
    }

    public String name() {
        return "Construction";
    }

    public void reset() {

    }

    public void open() {
        // With no planet selected nothing is rebuilt, and the previous content stays on screen.
        boolean valid = HardInfo.game.planet != null;
        if (!valid) return;

        m_constructions.clear();
        int active=0;
        for (Construction c:HardInfo.game.planet.constructions) {
            m_constructions.addElement(c);
            // A construction counts as active when it has a builder assigned; with 3 queued and 1
            // assigned the label reads 1/3.
            if (c.builder!=null) active++;
        }

        m_factories.clear();
        buildings.clear();
        int max_concurrent = 0;
        for (Building b:HardInfo.game.planet.buildings[Building.BUILDING_FACTORY].list) {
            buildings.add(b);
            // Each entry shows the grid position, then machine_range/selected_level/level, then
            // whether the factory is active.
            String str = "Factory("+b.x+","+b.y+") "+b.machine_range+"/"+b.selected_level+"/"+b.level+" "+(b.active?"active":"inactive");
            m_factories.addElement(str);

            // Max concurrent is the sum of machine_range over all factories, active or not; ranges
            // 2 and 3 give 5.
            max_concurrent+=b.machine_range;
        }

        int max_level = 0;
        for (Building b:HardInfo.game.planet.buildings[Building.BUILDING_FACTORY].list) {
            if(max_level < b.selected_level) max_level = b.selected_level;
        }

        lbl_active.setText("Active constructions: " + active+"/"+HardInfo.game.planet.constructions.size());
        lbl_concurrent.setText("Max concurrent: " + max_concurrent);

        revalidate();repaint();
    }

    public void update() {
        revalidate();repaint();

    }

    /**
     * Each menu item passes a fixed code to move_row: 0 first, 1 up, 2 down, 3 last, 4 cancel.
     */
    private void popup() {
        JMenuItem popup_first = new JMenuItem("Move first");
        JMenuItem popup_up = new JMenuItem("Move up");
        JMenuItem popup_down = new JMenuItem("Move down");
        JMenuItem popup_last = new JMenuItem("Move last");
        JMenuItem popup_cancel = new JMenuItem("Cancel");

        popup_first.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move_row(0);
            }
        });
        popup_up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move_row(1);
            }
        });
        popup_down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move_row(2);
            }
        });
        popup_last.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move_row(3);
            }
        });
        popup_cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move_row(4);
            }
        });

        popup.add(popup_first);
        popup.add(popup_up);
        popup.add(popup_down);
        popup.add(popup_last);
        popup.addSeparator();
        popup.add(popup_cancel);

        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Enablement is recomputed from the current selection every time the menu
                        // shows. A move is offered only when the row is not already at that end
                        // and allowed_move accepts the destination row; Cancel needs only a valid
                        // row.
                        int index = l_constructions.getSelectedIndex();
                        boolean valid = index >= 0 && index < m_constructions.size();
                        popup_first.setEnabled(valid && index > 0 && allowed_move(index,0));
                        popup_up.setEnabled(valid && index > 0 && allowed_move(index,index-1));
                        popup_down.setEnabled(valid && index < m_constructions.size()-1 && allowed_move(index,index+1));
                        popup_last.setEnabled(valid && index < m_constructions.size()-1 && allowed_move(index, m_constructions.size()-1));
                        popup_cancel.setEnabled(valid);
                    }
                });
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
    }

    /**
     * Asks the moving construction whether it accepts the builder of the construction now at the
     * destination index; both indexes must lie inside the model.
     */
    private boolean allowed_move(int x1, int x2) {
        Construction c1 = m_constructions.getElementAt(x1);
        Construction c2 = m_constructions.getElementAt(x2);

        return c1.allow_builder(c2.builder);
    }

    // type: 0 first, 1 up, 2 down, 3 last, 4 cancel
    private void move_row(int type) {
        if (HardInfo.game.planet == null) return;

        // The selection is read and then cleared before the edit, so the list does not keep
        // pointing at a row that is about to be removed.
        int selected_index = l_constructions.getSelectedIndex();
        l_constructions.clearSelection();

        if (selected_index < 0 || selected_index >= HardInfo.game.planet.constructions.size()) return;

        // The row is removed from both lists first, so every destination index is computed against
        // the shortened list. Example: 5 rows, row 3 moved down: the size becomes 4, x = min(4,4)
        // = 4 and the row is appended at the end; "last" likewise appends at size.
        Construction c = HardInfo.game.planet.constructions.remove(selected_index);
        m_constructions.removeElementAt(selected_index);
        int x = 0;
        switch (type) {
            case 0: x = 0; break;
            case 1: x = Math.max(selected_index-1,0); break;
            case 2: x = Math.min(selected_index+1,m_constructions.size()); break;
            case 3: x = m_constructions.size(); break;
            case 4: x = selected_index-1; break;
        }

        // Cancel cancels the construction's event and drops the construction without reinserting
        // it; x = index-1 then only moves the selection to the previous row, clamped to 0 for the
        // first row.
        if (type == 4) c.event.cancel();
        else {
            HardInfo.game.planet.constructions.add(x,c);
            m_constructions.add(x,c);
        }

        l_constructions.setSelectedIndex(Ixe.clamp(x,0,m_constructions.size()-1));


        l_constructions.revalidate();
        l_constructions.repaint();

        // The queue order has changed, so the planet reassigns its constructions afterwards.
        HardInfo.game.planet.assign_constructions();
    }
}
