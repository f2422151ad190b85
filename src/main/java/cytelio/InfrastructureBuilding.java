/*
 * Shows and edits the building picked in an infrastructure tab (tab.building): its name and level,
 * a per-type status panel, a description, its pending events, an action column and an options
 * area. The constructor builds one layout object per building type index, and open() swaps in the
 * panels of the layout matching the building's type. Each button, combo and list listener changes
 * the building or the planet through HardInfo.game, then calls an open() method so the view is
 * rebuilt from that new state. The show_building_list flag is shared by both inner panels: while
 * it is true, the options area lists other building types to replace this one and the Replace and
 * Remove buttons become Confirm and Cancel. Combo listeners are detached while their models are
 * refilled, so rebuilding the view does not feed back into the building.
 */
package cytelio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pkg_core.HardInfo;

import pkg_graphic.Format;
import pkg_graphic.ReadOnlyText;

import pkg_ixe.IxeConst;

import jallenor.Building;
import jallenor.Construction;
import jallenor.Economy;
import jallenor.Event;

import jaltador.InfrastructureTab;

import calmetor.Tech;

/**
 * Lays out the building name on top, a scrollable column of status, description and events in the
 * middle, and the options area beside the action column at the bottom.
 */
public class InfrastructureBuilding extends TabComponent
{
    /**
     * Holds only the status_panel of the current building's layout; open() empties it and refills
     * it each time.
     */
    private JPanel pnl_status = new JPanel(new BorderLayout());
    private ActionPanel actions;
    private OptionPanel options;
    private InfrastructureTab tab;
    /**
     * True while the user is choosing a replacement type. ActionPanel.open and OptionPanel.open
     * both read it to decide which controls and texts to show.
     */
    private boolean show_building_list = false;
    /**
     * Indexed by building type and filled once in the constructor, so each type keeps the same
     * status and options panels, and their widget state, between openings.
     */
    private LayoutBuilding [] layout = new LayoutBuilding[Building.BUILDING_RANGE];
    private ReadOnlyText txt_desc = new ReadOnlyText();
    /**
     * Refilled on each open with only the planet events whose id2 equals the shown building's id.
     */
    private DefaultListModel<Event> model_events = new DefaultListModel<Event>();
    private JList<Event> list_event = new JList<Event>(model_events);
    private JLabel lbl_name = new JLabel();

    public InfrastructureBuilding(InfrastructureTab tab)
    {
        this.tab = tab;
        this.actions = new ActionPanel();
        this.options = new OptionPanel();
        JPanel pnl_main = new JPanel(new BorderLayout());
        pnl_main.add(options, "Center");
        pnl_main.add(actions, "East");
        JPanel panel_north = new JPanel(new BorderLayout());
        JPanel panel_north2 = new JPanel(new BorderLayout());
        panel_north.add(pnl_status, BorderLayout.NORTH);
        panel_north.add(panel_north2, BorderLayout.CENTER);
        panel_north2.add(txt_desc, BorderLayout.NORTH);
        panel_north2.add(list_event, BorderLayout.CENTER);
        list_event.setBorder(BorderFactory.createTitledBorder("Events"));
        pnl_status.setBorder(BorderFactory.createEmptyBorder(4,2,6,2));
        txt_desc.setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
        JScrollPane scroller = new JScrollPane(panel_north);
        add(pnl_main, BorderLayout.SOUTH);
        add(scroller, BorderLayout.CENTER);
        add(lbl_name, BorderLayout.NORTH);
        // Each index is matched against the Building type constants. The array is fully filled
        // only when those ten constants cover every value from 0 to BUILDING_RANGE - 1.
        for(int i = 0; i < layout.length; i++)
        {
            switch(i)
            {
                case Building.BUILDING_COMBINATOR: layout[i] = new LayoutCombinator(); break;
                case Building.BUILDING_EXCHANGER: layout[i] = new LayoutExchanger(); break;
                case Building.BUILDING_EXTRACTOR: layout[i] = new LayoutExtractor(); break;
                case Building.BUILDING_FACTORY: layout[i] = new LayoutFactory(); break;
                case Building.BUILDING_GENERATOR: layout[i] = new LayoutGenerator(); break;
                case Building.BUILDING_LABORATORY: layout[i] = new LayoutLaboratory(); break;
                case Building.BUILDING_OBSERVATORY: layout[i] = new LayoutObservatory(); break;
                case Building.BUILDING_REFINERY: layout[i] = new LayoutRefinery(); break;
                case Building.BUILDING_SPLITTER: layout[i] = new LayoutSplitter(); break;
                case Building.BUILDING_STOCKPILE: layout[i] = new LayoutStockpile(); break;
            }
        }
    }

    /**
     * The public entry point. It hides the component when the tab is hidden or no building is
     * selected. Because it always passes false, any listener that calls it also closes the
     * replacement list.
     */
    public void open() 
    {
        this.setVisible(tab.isVisible() && tab.building != null);
        if(tab.building == null)
        {
            return;
        }
        open(false);
    }
    /**
     * Rebuilds every part of the view for tab.building and records whether the replacement list
     * should be showing. Callers must first make sure tab.building is not null, as the public
     * open() does.
     */
    private void open(boolean building_list)
    {
        show_building_list = building_list;
        // The event list is cleared and filtered again on every open, so events added or cancelled
        // by a button show up right away.
        model_events.clear();
        for(Event event : HardInfo.game.planet.events)
        {
            if(event.id2 == tab.building.id) model_events.addElement(event);
        }
        // The titled events box is hidden when the building has no events, so an empty border is
        // never shown.
        list_event.setVisible(!model_events.isEmpty());
        // The old layout's status panel is removed first, so switching between types never stacks
        // two status panels.
        pnl_status.removeAll();
        // A negative type gets no status panel or layout refresh, since it could not index the
        // layout array.
        if(tab.building.type >= 0)
        {
            pnl_status.add(layout[tab.building.type].status_panel, BorderLayout.CENTER);
            // Opening the layout refreshes the tile and fills the layout's labels and combos
            // before the panel is revalidated below.
            layout[tab.building.type].open();
        }
        txt_desc.setText(Building.description(tab.building.type));
        // The level suffix is added only for a non-negative type. For example, a level-2 building
        // gets its name followed by " level 2", while a negative type shows the bare name.
        lbl_name.setText(tab.building.name() + (tab.building.type >= 0 ? (" level " + tab.building.level) : ""));
        actions.open();
        options.open();
        revalidate();
        repaint();
    }
    /**
     * A lighter refresh than open(): it repaints the events list and relayouts without re-reading
     * the building or the planet, so the list contents stay as open() last built them.
     */
    public void update()
    {
        list_event.repaint();
        revalidate();
        repaint();
    }

    /**
     * The right-hand column: the level selector, land, limit and power labels, and the Enable,
     * Upgrade, Replace and Remove buttons. Their enabled state, visibility and text are all set in
     * open() from the building and its pending events.
     */
    private class ActionPanel extends JPanel
    {
        JButton   btn_enable = new JButton("Enable"),
                  btn_replace = new JButton("Replace"),
                  btn_upgrade = new JButton("Upgrade"),
                  btn_remove = new JButton("Remove");
        JLabel lbl_combolevel = new JLabel("Level: "),
               lbl_power = new JLabel(""),
               lbl_land = new JLabel(""),
               lbl_limit = new JLabel("");
        DefaultComboBoxModel<Integer> model_level = new DefaultComboBoxModel<Integer>();
        JComboBox<Integer> combo_level = new JComboBox<Integer>(model_level);
        ActionListener combo_listener;
        /**
         * The first active EVENT_BUILDING_UPDATE event for the shown building, found again on each
         * open. While it is set, Remove cancels that event instead of clearing the building, and
         * Upgrade and Replace are disabled.
         */
        private Event active_event = null;

        public ActionPanel()
        {
            // Flips the building between active and inactive, then reopens the whole view so the
            // button text changes between Enable and Disable.
            btn_enable.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    if(tab.building != null)
                    {
                        tab.building.toggle_active();
                        InfrastructureBuilding.this.open();
                    }
                }
            });
            // This button has three roles. In list mode it closes the list. With a pending update
            // event it cancels that event. Otherwise it clears the building from the planet.
            btn_remove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // If show_building_list, cancel
                    if(show_building_list)
                    {
                        InfrastructureBuilding.this.open(false);
                        return;
                    }
                    
                    // Otherwise, remove
                    if(tab.building != null)
                    {
                        if(active_event != null)
                        {
                            active_event.cancel();
                            InfrastructureBuilding.this.open();
                        }
                        else
                        {
                            // The tile view is refreshed after the building is cleared and before
                            // this panel reopens, so both show the cleared state.
                            HardInfo.game.planet.clear_building(tab.building);
                            tab.tile.open();
                            InfrastructureBuilding.this.open();
                        }
                    }
                }
            });
            // upgrade_building may return null. In that case the tile's e field is set to null
            // instead of to an event.
            btn_upgrade.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    Building b = tab.building;
                    if(b != null)
                    {
                        Construction c = HardInfo.game.planet.upgrade_building(b);
                        tab.tile.e = c != null ? c.event : null;
                        InfrastructureBuilding.this.open();
                    }
                }
            });
            // A two-step action. The first click opens the list of replacement types. The second
            // click, shown as Confirm, queues a build event and changes the type if a listing is
            // selected, then closes the list either way.
            btn_replace.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    if(show_building_list)
                    {
                        BuildingListing bl = options.selected_building;
                        if(bl != null)
                        {
                            // The build event is created from the building's id while the old type
                            // still applies; only then is the type changed to the chosen listing's
                            // type.
                            HardInfo.game.planet.add_event(Event.gen_build_event(HardInfo.game.planet.id, tab.building.id, bl.type));
                            HardInfo.game.planet.change_building_type(tab.building, bl.type);
                        }
                        InfrastructureBuilding.this.open(false);
                    }
                    else
                    {
                        InfrastructureBuilding.this.open(true);
                    }
                }
            });
            // Kept in a field so that open() can detach it before refilling the model and reattach
            // it afterwards. Otherwise the programmatic selection would call set_selected_level
            // and open() again from inside open().
            combo_listener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // An index of -1, meaning nothing is selected, is ignored, so an emptied model
                    // never changes the building's selected level.
                    int index = combo_level.getSelectedIndex();
                    if(tab.building != null && index >= 0)
                    {
                        tab.building.set_selected_level(model_level.getElementAt(index));
                        InfrastructureBuilding.this.open();
                    }
                }
            };
            JPanel panel_level = new JPanel(new BorderLayout());
            panel_level.add(lbl_combolevel, BorderLayout.WEST);
            panel_level.add(combo_level, BorderLayout.CENTER);
            // Eight rows, one for each control added below in top-to-bottom order.
            JPanel main_panel = new JPanel(new GridLayout(8,1));
            main_panel.add(panel_level);
            main_panel.add(lbl_land);
            main_panel.add(lbl_limit);
            main_panel.add(lbl_power);
            main_panel.add(btn_enable);
            main_panel.add(btn_upgrade);
            main_panel.add(btn_replace);
            main_panel.add(btn_remove);
            this.setLayout(new BorderLayout());
            this.add(main_panel, BorderLayout.SOUTH);
        }

        /**
         * Sets every control from the current building. It returns early when there is no planet
         * or no building, leaving the controls as they were.
         */
        public void open()
        {
            // Run null checks
            if(HardInfo.game.planet == null) return;
            if(tab.building == null) return;
            
            // Refresh variables
            active_event = null;
            // Only active events count, and the search stops at the first match, so an older
            // pending update hides any later one from the Cancel action.
            for(Event event : HardInfo.game.planet.events)
            {
                if(!event.active) continue;
                if(event.id2 == tab.building.id && event.type == Event.EVENT_BUILDING_UPDATE)
                {
                    active_event = event;
                    break;
                }
            }
            int type = tab.building.type;
            boolean valid = type >= 0;

            // Change button states
            btn_enable.setEnabled(valid);
            btn_enable.setText(tab.building.active ? "Disable" : "Enable");
            // Upgrade also needs level_max to be greater than level + 1. For example, at level 2 a
            // level_max of 4 enables it (4 > 3), while a level_max of 3 does not.
            btn_upgrade.setEnabled(valid &&
                                   active_event == null &&
                                   HardInfo.game.level_max(tab.building) > (tab.building.level + 1));
            // Replace depends only on there being no pending update, so it also works for a
            // negative type, where it is labelled Build.
            btn_replace.setEnabled(active_event == null);
            btn_remove.setEnabled(valid);
            // Always true but for the exchanger, whose free trade capacity must cover this
            // building's own capacity. For example, capacity 10 with 7 trades out leaves 3, so a
            // building with capacity 4 hides upgrade, replace and remove.
            boolean available_exchanger = type != Building.BUILDING_EXCHANGER ||
                HardInfo.game.planet.trade_capacity() - HardInfo.game.planet.trade_out.size() >= tab.building.trade_capacity();
            // Enable is hidden in list mode and always hidden for an exchanger.
            btn_enable.setVisible(!show_building_list && type != Building.BUILDING_EXCHANGER);
            btn_upgrade.setVisible(!show_building_list && available_exchanger);
            btn_replace.setVisible(available_exchanger);
            btn_remove.setVisible(available_exchanger);
            // In list mode the text is Confirm; outside it, a negative type gets Build and any
            // other type gets Replace.
            btn_replace.setText(show_building_list ? "Confirm" : (valid ? "Replace" : "Build"));
            // The same Cancel text stands for two actions: leaving list mode, or cancelling the
            // pending update event.
            btn_remove.setText(show_building_list ? "Cancel" : (active_event == null ? "Remove" : "Cancel"));

            // Update combo box
            combo_level.removeActionListener(combo_listener);
            // The model holds the levels 0 through level. It is rebuilt only when its size differs
            // from level + 1, so at level 2 it keeps the entries 0, 1 and 2.
            if((tab.building.level+1) != model_level.getSize())
            {
                model_level.removeAllElements();
            	for(int i = 0; i < tab.building.level+1; i++)
                {
            		model_level.addElement(i);
                }
            }
         	// Each entry equals its own index, so index i selects level i. JComboBox rejects an
         	// index outside -1 through size - 1, so selected_level must lie between 0 and level.
         	combo_level.setSelectedIndex(tab.building.selected_level);
         	combo_level.addActionListener(combo_listener);
        	// Level and power controls are hidden for empty land and the exchanger.
        	lbl_combolevel.setVisible(type != Building.BUILDING_NONE && type != Building.BUILDING_EXCHANGER);
        	combo_level.setVisible(type != Building.BUILDING_NONE && type != Building.BUILDING_EXCHANGER);

            // Update labels
            lbl_power.setVisible(type != Building.BUILDING_NONE && type != Building.BUILDING_EXCHANGER);
            // The limit label shows for every type except BUILDING_NONE. The power label is also
            // hidden for an exchanger.
            lbl_limit.setVisible(type != Building.BUILDING_NONE);
            // Text is recomputed only for labels that are visible, so a hidden label keeps
            // whatever text it had before.
            if(lbl_land.isVisible())
        	{
        		lbl_land.setText("Land: " + tab.building.land_str());
        	}
            if(lbl_limit.isVisible())
            {
                // Shows how many buildings of this type the planet has against the game-wide
                // limit, for example "Limit: 3/5".
                lbl_limit.setText("Limit: " + HardInfo.game.planet.building_count(type) + "/" + HardInfo.game.building_limit());
            }
            if(lbl_power.isVisible())
            {
                // Shows the building's current power use over its maximum.
                lbl_power.setText("Power: " + tab.building.power_usage() + "/" + tab.building.power_usage_max());    
            }
        }
    }

    /**
     * The options area below the status area. In list mode it shows the replacement types;
     * otherwise it shows the options panel of the current building's layout.
     */
    private class OptionPanel extends JPanel
    {
        DefaultListModel<BuildingListing> building_model = new DefaultListModel<BuildingListing>();
        JList<BuildingListing> building_list = new JList<BuildingListing>(building_model);
        /**
         * Built once with one listing per type. building_model holds the subset that passes the
         * filter on each open.
         */
        ArrayList<BuildingListing> full_building_list = new ArrayList<BuildingListing>();
        /**
         * Read by the Replace/Confirm listener. It is reset to null whenever the list is reopened,
         * so an old choice cannot carry over.
         */
        BuildingListing selected_building = null;
        JLabel lbl_invalid_building_list = new JLabel("Must increase planet limit!");

        public OptionPanel()
        {
            // One listing per type, the same numbering as the layout array.
            for(int i = 0; i < Building.BUILDING_RANGE; i++)
            {
                full_building_list.add(new BuildingListing(i));
            }
            building_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            building_list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e)
                {
                    // When the selection is cleared the index is -1, and selected_building keeps
                    // its previous value. open() resets it anyway before refilling.
                    int index = building_list.getSelectedIndex();
                    if(index >= 0)
                    {
                        selected_building = building_model.elementAt(index);
                    }
                }
            });
            building_list.setBorder(BorderFactory.createTitledBorder("Available"));
            lbl_invalid_building_list.setBorder(BorderFactory.createEmptyBorder(0,0,20,10));
            this.setLayout(new BorderLayout());
        }

        public void open()
        {
            if(tab.building == null) return;
            // Everything is removed first, so only one of the list, the warning label or a
            // layout's options panel is shown at a time.
            removeAll();
            if(show_building_list)
            {
                selected_building = null;
                building_model.clear();
                for(BuildingListing bl : full_building_list)
                {
                    // A type is offered only if it is not the current type and the planet is below
                    // the building limit for it. For example, with a limit of 5, a type that
                    // already has 5 buildings is left out.
                    if(bl.type != tab.building.type &&
                       HardInfo.game.planet.building_count(bl.type) < HardInfo.game.building_limit())
                    {
                        building_model.addElement(bl);
                    }
                }
                // When no type passes the filter, the warning label is shown in place of an empty
                // list.
                if(building_model.isEmpty())
                {
                    add(lbl_invalid_building_list, BorderLayout.SOUTH);
                }
                else
                {
                    add(building_list, BorderLayout.SOUTH);
                }
            }
            else if(tab.building.type >= 0 && tab.building.type < Building.BUILDING_RANGE)
            {
                add(layout[tab.building.type].options_panel, BorderLayout.SOUTH);
            }
            revalidate();
            repaint();
        }
    }

    /**
     * One row of the replacement list. The JList draws each row from toString.
     */
    private class BuildingListing
    {
        String name;
        int type;

        public BuildingListing(int type)
        {
            name = Building.name(type);
            this.type = type;
        }

        public String toString()
        {
            // The count is read again each time the row is drawn. For example, a type with 2
            // buildings against a limit of 5 shows its name followed by " 2/5".
            return name + " " + HardInfo.game.planet.building_count(type) + "/" + HardInfo.game.building_limit();
        }
    }

    /**
     * The base for the per-type views. Each one has a status_panel and an options_panel that the
     * outer panels embed. Subclass constructors turn on the shared input toggles or resource combo
     * through the has_ flags and the build_ helpers. Each subclass open() calls super.open()
     * first, then fills its own labels.
     */
    private abstract class LayoutBuilding
    {
        JPanel options_panel = new JPanel(new BorderLayout()),
               status_panel = new JPanel(new BorderLayout());
        boolean has_radio = false,
                has_resource_combo = false;
        /**
         * Created only by build_radio, so it stays null for types that never call it. open_radio
         * runs only when has_radio is set.
         */
        JRadioButton[] radio;
        /**
         * These and panel_append_orientation exist only after build_append_orientation has been
         * called, so only the types that call it may use them.
         */
        JRadioButton btn_prefix,
                     btn_suffix;
        JPanel panel_append_orientation;
        DefaultComboBoxModel<Economy> model_resource = new DefaultComboBoxModel<Economy>();
        JComboBox<Economy> res_combo = new JComboBox<Economy>(model_resource);
        JLabel lbl_pool = new JLabel("", SwingConstants.CENTER);
        /**
         * Writes the building's slot 0 from the resource combo. Index 0 is the Economy.EMPTY
         * entry, and choosing it clears the slot with an empty name.
         */
        ActionListener action_res = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = res_combo.getSelectedIndex();
                if(tab.building != null && index >= 0)
                {
                    if(index == 0)
                    {
                        tab.building.economy(0, "");
                    }
                    else
                    {
                        // The length check below applies only to a combinator. Other types take
                        // any listed name.
                        String name = model_resource.getElementAt(index).name;
                        // For a combinator the two input names together may not be longer than
                        // selected_level + 1. For example, at selected_level 3 a 2-letter name
                        // with a 3-letter slot-1 name totals 5 > 4 and is rejected. The reset to
                        // index 0 fires this listener again, which clears the slot.
                        if(tab.building.type == Building.BUILDING_COMBINATOR && tab.building.economy.get(1)!= null && (name.length() + tab.building.economy.get(1).name.length() > tab.building.selected_level+1))
                        {
                            res_combo.setSelectedIndex(0);
                        }
                        else
                        {
                            tab.building.economy(0, name);
                        }
                    }
                    // For a combinator, input_str is slot 1's name followed by slot 0's name, and
                    // machine_range is slot 1's name length. Both are recomputed after every
                    // change. A splitter stores its input alone.
                    if(tab.building.type == Building.BUILDING_COMBINATOR)
                    {
                        tab.building.input_str = slot_name(1) + slot_name(0);
                        tab.building.machine_range = (byte)slot_name(1).length();
                    }
                    else
                    {
                        tab.building.input_str = slot_name(0);
                    }
                    // The output is recomputed after every input change. The open() below is this
                    // layout's own, which runs the subclass override and does not refresh the
                    // outer action column.
                    tab.building.eval_output();
                    open();
                }
            }
        };

        // An empty slot counts as "".
        String slot_name(int index)
        {
            Economy e = tab.building.economy.get(index);
            return e == null ? "" : e.name;
        }

        public void open() 
        {
            // The tile is refreshed first so it matches the building before the layout's own
            // controls are redrawn.
            if(tab.tile != null)
            {
                tab.tile.refresh();
            }
            if(has_radio)
            {
                open_radio();
            }
            if(has_resource_combo)
            {
                open_resource_combo();
            }
        }
        /**
         * Fills the resource combo with the empty entry, then with every non-null resource from
         * level selected_level down to level 0. It preselects the entry whose name matches slot 0.
         * For example, at selected_level 1 the level-1 resources come before the level-0 ones.
         */
        private void open_resource_combo()
        {
            // Detached so that refilling the model and selecting below do not rewrite slot 0
            // through action_res.
            res_combo.removeActionListener(action_res);
            int selected_index = 0;
            model_resource.removeAllElements();
            model_resource.addElement(Economy.EMPTY);
            for(int i = tab.building.selected_level; i >= 0; i--)
            {
                for(Economy e : HardInfo.game.planet.resources[i].list)
                {
                    if(e == null)
                    {
                        continue;
                    }
                    model_resource.addElement(e);
                    // The isEmpty check comes before get(0). If two entries share slot 0's name,
                    // the later one is selected.
                    if(!tab.building.economy.isEmpty() && tab.building.economy.get(0) != null && tab.building.economy.get(0).name.equals(e.name))
                    {
                        selected_index = model_resource.getSize()-1;
                    }
                }
            }
            res_combo.setSelectedIndex(selected_index);
            res_combo.addActionListener(action_res);
            res_combo.setBorder(BorderFactory.createTitledBorder("Resource"));
        }
        /**
         * Each toggle is enabled by allow_input and checked from input_pool. The pool label shows
         * checked over allowed, for example "2/3" with two letters checked and a resource_pool of
         * 3.
         */
        private void open_radio()
        {
            int count = 0;
            for(int i = 0; i < radio.length; i++)
            {
                radio[i].setEnabled(tab.building.allow_input(i));
                radio[i].setSelected(tab.building.input_pool[i]);
                if(tab.building.input_pool[i]) count++;
            }
            lbl_pool.setText(count + "/" + tab.building.resource_pool());
        }
        /**
         * Creates the two grouped toggles: Prefix stands for append_orientation false and Suffix
         * for true. Each listener acts only when the value actually changes, so clicking the
         * toggle that is already selected does nothing.
         */
        protected void build_append_orientation()
        {
            btn_prefix = new JRadioButton("Prefix");
            btn_suffix = new JRadioButton("Suffix");
            ButtonGroup group = new ButtonGroup();
            group.add(btn_prefix);
            group.add(btn_suffix);
            panel_append_orientation = new JPanel(new GridLayout(1,2));
            panel_append_orientation.add(btn_prefix);
            panel_append_orientation.add(btn_suffix);
            btn_prefix.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    if(tab.building != null && tab.building.append_orientation)
                    {
                        tab.building.set_append_orientation(false);
                        open();
                    }
                }
            });
            btn_suffix.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    if(tab.building != null && !tab.building.append_orientation)
                    {
                        tab.building.set_append_orientation(true);
                        open();
                    }
                }
            });
        }
        /**
         * Builds one input toggle per letter in a two-column grid, filled row by row.
         */
        protected void build_radio()
        {
            radio = new JRadioButton[IxeConst.alphabet.length];
            // The grid has radio.length / 2 rows of two columns. The nested loops fill index 2*i +
            // j, so row 1, column 0 holds letter 2.
            JPanel radio_panel = new JPanel(new GridLayout(radio.length/2,2));
            for(int i = 0; i < radio.length/2; i++)
            {
                for(int j = 0; j < 2; j++)
                {
                    // Copied into a final local so that each listener remembers its own letter
                    // index.
                    final int x = 2*i + j;
                    radio[x] = new JRadioButton(""+Economy.raw_str(x));
                    radio_panel.add(radio[x]);
                    radio[x].addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e)
                        {
                            // One place in the pool is reserved for the clicked toggle. The other
                            // checked toggles are walked in order: each one that is enabled is
                            // kept while the count is below the pool size, and every other one is
                            // unchecked. For example, with a pool of 2 and two other letters
                            // checked, the first stays and the second is cleared.
                            int count = 1,
                                max = tab.building.resource_pool();
                            for(int i = 0; i < radio.length; i++)
                            {
                                if(x != i && radio[i].isSelected())
                                {
                                    if(count < max && radio[i].isEnabled())
                                    {
                                        count++;
                                    }
                                    else 
                                    {
                                        radio[i].setSelected(false);
                                    }
                                }
                            }
                            // The toggle states are then copied into input_pool before
                            // update_pool, so the building sees the trimmed selection.
                            for(int i = 0; i < radio.length; i++)
                            {
                                tab.building.input_pool[i] = radio[i].isSelected();
                            }
                            tab.building.update_pool();
                            open();
                        }
                    });
                }
            }
            options_panel.add(radio_panel, BorderLayout.CENTER);
            options_panel.add(lbl_pool, BorderLayout.NORTH);
        }
        /**
         * Revalidates and repaints both of this layout's panels after their labels change.
         */
        protected void refresh()
        {
            options_panel.revalidate();
            options_panel.repaint();
            status_panel.revalidate();
            status_panel.repaint();
        }
    }

    /**
     * Two inputs: slot 0 comes from the inherited resource combo and slot 1 from the append combo.
     * Their name lengths together are limited to selected_level + 1, and the output name is read
     * from slot 2.
     */
    private class LayoutCombinator extends LayoutBuilding
    {
        DefaultComboBoxModel<String> model_append = new DefaultComboBoxModel<String>();
        JComboBox<String> append_combo = new JComboBox<String>(model_append);
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER),
               lbl_rate = new JLabel("", SwingConstants.CENTER),
               lbl_pool = new JLabel("", SwingConstants.CENTER);
        /**
         * Does for slot 1 what action_res does for slot 0. The length check here applies whenever
         * slot 0 is set; for example, at selected_level 1 a 2-letter append name with a 1-letter
         * slot 0 totals 3 > 2 and is rejected.
         */
        ActionListener action_append = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                int index = append_combo.getSelectedIndex();
                if(tab.building != null && index >= 0)
                {
                    if(index == 0)
                    {
                        tab.building.economy(1, "");
                    }
                    else
                    {
                        String name = model_append.getElementAt(index);
                        if(tab.building.economy.get(0) != null && name.length() + tab.building.economy.get(0).name.length() > tab.building.selected_level+1)
                        {
                            // The listener is still attached, so this reset fires it again with
                            // index 0, which clears slot 1.
                            append_combo.setSelectedIndex(0);                            
                        }
                        else
                        {
                            tab.building.economy(1, name);
                        }
                    }
                    tab.building.input_str = slot_name(1) + slot_name(0);
                    tab.building.machine_range = (byte)slot_name(1).length();
                    tab.building.eval_output();
                    open();
                }
            }
        };

        public LayoutCombinator()
        {
            // Only the resource combo is used. This type has no letter toggles.
            has_resource_combo = true;
            build_append_orientation();
            append_combo.setBorder(BorderFactory.createTitledBorder("Append"));
            JPanel grid = new JPanel(new GridLayout(2,1));
            grid.add(lbl_recipe);
            grid.add(lbl_rate);
            status_panel.add(grid, BorderLayout.NORTH);
            JPanel grid2 = new JPanel(new GridLayout(4,1));
            grid2.add(lbl_pool);
            grid2.add(res_combo);
            grid2.add(panel_append_orientation);
            grid2.add(append_combo);
            options_panel.add(grid2, BorderLayout.SOUTH);
        }

        public void open()
        {
            super.open();
            // Detached while the model is refilled and reselected, for the same reason as the
            // level combo in ActionPanel.
            append_combo.removeActionListener(action_append);
            model_append.removeAllElements();
            model_append.addElement(Economy.EMPTY.name);
            int selected_index = 0;
            // Append candidates start at min(selected_level, performance_tech - 1). For
            // example, level 3 with performance 2 starts at 1. Performance 0 gives -1, leaving
            // only the empty entry.
            int start_efficiency = Math.min(tab.building.selected_level, HardInfo.game.performance_tech(Building.BUILDING_COMBINATOR) - 1);
          	for(int i = start_efficiency; i >= 0; i--)
            {
                for(Economy e : HardInfo.game.planet.resources[i].list)
                {
                    if(e == null)
                    {
                        continue;
                    }
                    model_append.addElement(e.name);
                    // The append entry whose name matches slot 1 is preselected, so reopening
                    // keeps the current choice showing.
                    if(tab.building.economy.get(1) != null && tab.building.economy.get(1).name.equals(e.name))
                    {
                        selected_index = model_append.getSize() - 1;
                    }
                }
            }
            append_combo.setSelectedIndex(selected_index);
            append_combo.addActionListener(action_append);
            // These calls only sync the toggles with the building. The listeners ignore an
            // unchanged value, so they do not write it back.
            if(tab.building.append_orientation)
            {
                btn_suffix.setSelected(true);
            }
            else
            {
                btn_prefix.setSelected(true);
            }
            String recipe = "",
                      rate = "";
            Economy e1 = tab.building.economy.get(0),
                    e2 = tab.building.economy.get(1);
            // A recipe line appears only when both input slots are set. Slot 2 is then read for
            // the output name, so it must not be null in that case.
            boolean has_input = e1 != null && e2 != null;
            if(has_input)
            {
                String in_str1 = e1.name,
                       in_str2 = e2.name,
                       out_str1 = tab.building.economy.get(2).name,
                       ingredients = tab.building.append_orientation ? in_str1 + ", " + in_str2 : in_str2 + ", " + in_str1;
                recipe = ingredients + " -> " + out_str1;
                // An inactive building shows 0.00/day instead of its flat rate.
                rate = String.format("%.2f/day", tab.building.active ? (tab.building.flat_rate()) : 0.f);
            }
            lbl_recipe.setText(recipe);
            lbl_rate.setText(rate);
            // Counts letters used against letters allowed. For example, "ab" and "c" at
            // selected_level 3 give "3/4".
            int pool = (e1 != null ? e1.name.length() : 0) + (e2 != null ? e2.name.length() : 0);
            lbl_pool.setText(pool + "/" + (tab.building.selected_level+1));
        }
    }

    /**
     * Status only: the planet's trade count against its trade capacity, and the capacity this
     * building adds. It has no options.
     */
    private class LayoutExchanger extends LayoutBuilding
    {
        JLabel lbl_global = new JLabel("", SwingConstants.CENTER),
               lbl_local = new JLabel("", SwingConstants.CENTER);

        public LayoutExchanger()
        {
            JPanel grid = new JPanel(new GridLayout(2,1));
            grid.add(lbl_global);
            grid.add(lbl_local);
            status_panel.add(grid, BorderLayout.NORTH);
        }

        public void open()
        {
            super.open();
            lbl_global.setText("Trade capacity: " + HardInfo.game.planet.trade_count() + "/" + (HardInfo.game.planet.trade_capacity()));
            lbl_local.setText("Capacity from building: " + tab.building.trade_capacity());
            refresh();
        }
    }

    /**
     * Letter toggles for inputs. The status lists the checked letters and a rate range.
     */
    private class LayoutExtractor extends LayoutBuilding
    {
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER),
               lbl_rate = new JLabel("", SwingConstants.CENTER);

        public LayoutExtractor()
        {
            has_radio = true;
            build_radio();
            JPanel status_grid = new JPanel(new GridLayout(2, 1));
            status_grid.add(lbl_recipe);
            status_grid.add(lbl_rate);
            status_panel.add(status_grid, BorderLayout.NORTH);
        }

        public void open()
        {
            super.open();
            String recipe = "";
            float   min_rate = Float.MAX_VALUE,
                    max_rate = 0;
            boolean active_recipe = false;
            // The rate is read once and the same value is compared for each checked letter, so min
            // and max both end up equal to it whenever any letter is checked.
            float   rate = tab.building.rate();
            for(int i = 0; i < radio.length; i++)
            {
                if(tab.building.input_pool[i])
                {
                    // Each checked letter is followed by ", ", including the last one.
                    recipe += "" + Economy.raw_str(i) + ", ";
                    if(min_rate > rate) min_rate = rate;
                    if(max_rate < rate) max_rate = rate;
                    active_recipe = true;
                }
            }
            lbl_recipe.setText(active_recipe ? recipe : "");
            // The labels are hidden when no letter is checked, which also keeps the
            // Float.MAX_VALUE start value from ever being shown.
            lbl_rate.setText(active_recipe ? String.format("%.2f/day to %.2f/day", min_rate, max_rate) : "");
            lbl_recipe.setVisible(active_recipe);
            lbl_rate.setVisible(active_recipe);
            refresh();
        }
    }

    /**
     * Offers a range combo from 1 to selected_level + 1 and shows construction load on the planet
     * and in this building.
     */
    private class LayoutFactory extends LayoutBuilding
    {
        JLabel lbl_global = new JLabel("", SwingConstants.CENTER),
               lbl_local = new JLabel("", SwingConstants.CENTER);
        DefaultComboBoxModel<Integer> model_range = new DefaultComboBoxModel<Integer>();
        JComboBox<Integer> range_combo = new JComboBox<Integer>(model_range);
        /**
         * Passes the chosen range value to the building, not the index, then reopens this layout.
         */
        ActionListener action_range = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                int index = range_combo.getSelectedIndex();
                if(tab.building != null && index >= 0)
                {
                    tab.building.set_factory_range(model_range.getElementAt(index));
                    open();
                }
            }
        };

        public LayoutFactory()
        {
            range_combo.setBorder(BorderFactory.createTitledBorder("Range"));
            JPanel grid = new JPanel(new GridLayout(2,1));
            grid.add(lbl_global);
            grid.add(lbl_local);
            status_panel.add(grid, BorderLayout.NORTH);
            options_panel.add(range_combo, BorderLayout.NORTH);
        }

        public void open()
        {
            super.open();
            range_combo.removeActionListener(action_range);
            model_range.removeAllElements();
            int selected_index = 0;
            // Values run from 1 to selected_level + 1; for example, selected_level 2 offers 1, 2
            // and 3. If machine_range is not among them, index 0 (value 1) is shown. The building
            // keeps its own value, because the listener is detached at that point.
            for(int i = 0; i < tab.building.selected_level + 1; i++)
            {
                model_range.addElement(i+1);
                if(tab.building.machine_range == (i+1))
                {
                    selected_index = i;
                }
            }
            range_combo.setSelectedIndex(selected_index);
            range_combo.addActionListener(action_range);
            // Both labels read as used over capacity, for the whole planet and for this building.
            lbl_global.setText("Total capacity: " + HardInfo.game.planet.construction_count() + "/" + HardInfo.game.planet.construction_capacity());
            lbl_local.setText("Local capacity: " + tab.building.construction_count() + "/" + tab.building.construction_capacity());
            refresh();
        }
    }

    /**
     * Works the same way as the extractor: letter toggles for inputs, the checked letters, and a
     * rate range in which min and max both equal the building's single rate.
     */
    private class LayoutGenerator extends LayoutBuilding
    {
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER),
               lbl_rate = new JLabel("", SwingConstants.CENTER);

        public LayoutGenerator()
        {
            has_radio = true;
            build_radio();
            JPanel status_grid = new JPanel(new GridLayout(2,1));
            status_grid.add(lbl_recipe);
            status_grid.add(lbl_rate);
            status_panel.add(status_grid, BorderLayout.NORTH);
        }

        public void open()
        {
            super.open();
            String recipe = "";
            float   min_rate = Float.MAX_VALUE,
                    max_rate = 0;
            boolean active_recipe = false;
            float   rate = tab.building.rate();
            for(int i = 0; i < radio.length; i++)
            {
                if(tab.building.input_pool[i])
                {
                    recipe += "" + Economy.raw_str(i) + ", ";
                    if(min_rate > rate) min_rate = rate;
                    if(max_rate < rate) max_rate = rate;
                    active_recipe = true;
                }
            }
            lbl_recipe.setText(active_recipe ? recipe : "");
            lbl_rate.setText(active_recipe ? String.format("%.2f/day to %.2f/day", min_rate, max_rate) : "");
            lbl_recipe.setVisible(active_recipe);
            lbl_rate.setVisible(active_recipe);
            refresh();
        }
    }

    /**
     * Lists the techs this laboratory may research and shows the current tech's name and its
     * progress.
     */
    private class LayoutLaboratory extends LayoutBuilding
    {
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER),
               lbl_progression = new JLabel("", SwingConstants.CENTER);
        DefaultListModel<Tech.TechLabel2> model_tech = new DefaultListModel<Tech.TechLabel2>();
        JList<Tech.TechLabel2> list_tech = new JList<Tech.TechLabel2>(model_tech);

        public LayoutLaboratory()
        {
            JPanel status_grid = new JPanel(new GridLayout(2,1));
            status_grid.add(lbl_recipe);
            status_grid.add(lbl_progression);
            status_panel.add(status_grid, BorderLayout.NORTH);
            JScrollPane scroller = new JScrollPane(list_tech);
            scroller.setPreferredSize(new Dimension(250, 350));
            options_panel.add(scroller, BorderLayout.CENTER);
            // Picking a tech replaces the building's tech and reopens the layout. Clearing the
            // model in open() can only report index -1, which the guard ignores, so the rebuild
            // does not pick a tech again.
            list_tech.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e)
                {
                    int index = list_tech.getSelectedIndex();
                    if(tab.building != null && index >= 0)
                    {
                        tab.building.replace_tech(model_tech.getElementAt(index).tech);
                        open();
                    }
                }
            });
        }

        public void open()
        {
            super.open();
            model_tech.clear();
            for(Tech tech : HardInfo.game.planet.available_tech)
            {
                // A tech is listed when its level minus 1 does not exceed the building level; for
                // example, at building level 1 a level-2 tech qualifies and a level-3 one does
                // not. It must also be this building's own tech, or one whose lab count is below
                // lab_limit.
                if(tech.level - 1 <= tab.building.level &&
                  (tech == tab.building.tech || HardInfo.game.lab_limit() > tech.labs.size()))
                {
                    model_tech.addElement(tech.label2);
                }
            }
            boolean valid = tab.building.tech != null;
            // The name and progress labels are shown only when a tech is set. A missing tech gives
            // a progress of 0 without calling progress().
            float p = valid ? tab.building.tech.progress() : 0;
            lbl_recipe.setText(valid ? tab.building.tech.name : "");
            // Progress is a fraction shown as a percentage, so 0.456 becomes "45.60%". It is blank
            // while the building is inactive.
            lbl_progression.setText(tab.building.active ? String.format("%.2f%%", p*100) : "");
            lbl_recipe.setVisible(valid);
            lbl_progression.setVisible(valid);
        }
    }

    /**
     * Letter toggles choose pools. The status shows the summed output_pool of the checked letters
     * and a launch button whose label grows with the number of checked letters.
     */
    private class LayoutObservatory extends LayoutBuilding
    {
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER);
        JButton btn_launch = new JButton();
        JLabel lbl_pool = new JLabel();

        public LayoutObservatory()
        {
            has_radio = true;
            build_radio();
            JPanel status_grid = new JPanel(new GridLayout(2,1));
            status_grid.add(lbl_pool);
            status_grid.add(btn_launch);
            status_panel.add(status_grid, BorderLayout.NORTH);
            // Launching hands this building to create_planet, then reopens the layout so the pool
            // and label update.
            btn_launch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    HardInfo.game.planet.create_planet(tab.building);
                    open();
                }
            });
        }

        public void open()
        {
            super.open();
            String recipe = "";
            float   min_rate = Float.MAX_VALUE,
                    max_rate = 0;
            boolean active_recipe = false;
            float   rate = tab.building.rate();
            int pool = 0;
            float pool_val = 0;
            // The loop runs over input_pool.length, and the names come from refined_str instead of
            // raw_str.
            for(int i = 0; i < tab.building.input_pool.length; i++)
            {
                if(tab.building.input_pool[i])
                {
                    pool++;
                    // Only the output_pool values of the checked letters are added into pool_val.
                    pool_val += tab.building.output_pool[i];
                    recipe += "" + Economy.refined_str(i) + ", ";
                    if(min_rate > rate) min_rate = rate;
                    if(max_rate < rate) max_rate = rate;
                    active_recipe = true;
                }
            }
            lbl_recipe.setText(active_recipe ? recipe : "");
            lbl_recipe.setVisible(active_recipe);
            // The launch label is 26 times the number of checked letters; for example, three
            // checked letters show about 78.
            double far = 26.* pool;
            lbl_pool.setText("Pool: " + Format.gstr(pool_val));
            btn_launch.setText("Expand ~" + Format.gstr(far) + "far");
            refresh();
        }
    }

    /**
     * Letter toggles for inputs. The status pairs each checked letter's raw name with its refined
     * name, plus a rate range that collapses to the building's single rate.
     */
    private class LayoutRefinery extends LayoutBuilding
    {
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER),
               lbl_rate = new JLabel("", SwingConstants.CENTER);

        public LayoutRefinery()
        {
            has_radio = true;
            build_radio();
            JPanel status_grid = new JPanel(new GridLayout(2,1));
            status_grid.add(lbl_recipe);
            status_grid.add(lbl_rate);
            status_panel.add(status_grid, BorderLayout.NORTH);
        }

        public void open()
        {
            super.open();
            String recipe_in = "";
            String recipe_out = "";
            float   min_rate = Float.MAX_VALUE,
                    max_rate = 0;
            boolean active_recipe = false;
            float   rate = tab.building.rate();
            for(int i = 0; i < radio.length; i++)
            {
                if(tab.building.input_pool[i])
                {
                    recipe_in += Economy.raw_str(i) + ", ";
                    recipe_out += Economy.refined_str(i) + ", ";
                    if(min_rate > rate) min_rate = rate;
                    if(max_rate < rate) max_rate = rate;
                    active_recipe = true;
                }
            }
            // Both lists keep their trailing ", ", so the arrow sits between two comma-ended
            // lists.
            lbl_recipe.setText(active_recipe ? (recipe_in + " -> " + recipe_out) : "");
            lbl_rate.setText(active_recipe ? String.format("%.2f/day to %.2f/day", min_rate, max_rate) : "");
            lbl_recipe.setVisible(active_recipe);
            lbl_rate.setVisible(active_recipe);
            refresh();
        }
    }

    /**
     * Splits the slot 0 input chosen in the resource combo into outputs. Slot 1 and any later
     * non-empty slots form the output list, ordered by the append orientation. A range combo sets
     * machine_range.
     */
    private class LayoutSplitter extends LayoutBuilding
    {
        DefaultComboBoxModel<Integer> model_range = new DefaultComboBoxModel<Integer>();
        JComboBox<Integer> range_combo = new JComboBox<Integer>(model_range);
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER),
               lbl_rate = new JLabel("", SwingConstants.CENTER);
        /**
         * Passes the chosen range value to set_splitter_range, then reopens this layout.
         */
        ActionListener action_range = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                int index = range_combo.getSelectedIndex();
                if(tab.building != null && index >= 0)
                {
                    tab.building.set_splitter_range(model_range.getElementAt(index));
                    open();
                }
            }
        };

        public LayoutSplitter()
        {
            has_resource_combo = true;
            build_append_orientation();
            range_combo.setBorder(BorderFactory.createTitledBorder("Range"));
            JPanel grid = new JPanel(new GridLayout(2,1));
            grid.add(lbl_recipe);
            grid.add(lbl_rate);
            status_panel.add(grid, BorderLayout.NORTH);
            JPanel grid2 = new JPanel(new GridLayout(3,1));
            grid2.add(res_combo);
            grid2.add(panel_append_orientation);
            grid2.add(range_combo);
            options_panel.add(grid2, BorderLayout.SOUTH);
        }

        public void open()
        {
            super.open();
            range_combo.removeActionListener(action_range);
            model_range.removeAllElements();
            // Starts at -1, so the combo shows no selection when machine_range is not one of the
            // offered values.
            int selected_index = -1;
            int input_length = tab.building.economy.get(0) != null ? tab.building.economy.get(0).name.length() : 0;
            // Range values run 1..min(performance_tech + 1, input name length). For example,
            // performance 2 with a 5-letter input offers 1, 2, 3. An empty slot 0 offers nothing.
            for(int i = 0; i < HardInfo.game.performance_tech(Building.BUILDING_SPLITTER) + 1 && i < input_length; i++)
            {
                model_range.addElement(i+1);
                if(tab.building.machine_range == (i+1))
                {
                    selected_index = i;
                }
            }
            range_combo.setSelectedIndex(selected_index);
            range_combo.addActionListener(action_range);
            if(tab.building.append_orientation)
            {
                btn_suffix.setSelected(true);
            }
            else
            {
                btn_prefix.setSelected(true);
            }
            String in_str = "",
                   out_str = "";
            // A recipe needs a slot 0 name longer than one letter. Slot 1 is then read for the
            // first output, so it must not be null in that case.
            boolean has_recipe = tab.building.economy.get(0) != null && tab.building.economy.get(0).name.length() > 1;
            if(has_recipe)
            {
                in_str = tab.building.economy.get(0).name;
                out_str = tab.building.economy.get(1).name;
            
                String out_str2 = "";
                // Collects the names from slot 2 onward, skipping null and empty ones, each
                // followed by ", ".
                for(int i = 2; i < tab.building.economy.size(); i++)
                {
                    Economy e = tab.building.economy.get(i);
                    if(e == null) continue;
                    String str = e.name;
                    if(str.isEmpty()) continue;
                    out_str2 += str + ", ";
                }
                // In suffix mode the collected names come after slot 1's name; in prefix mode they
                // come before it.
                if(tab.building.append_orientation)
                {
                    out_str += out_str2;
                }
                else
                {
                    out_str = out_str2 + out_str;
                }
            }
            // The texts are always set, but both labels are hidden when there is no recipe. The
            // rate is still formatted, and it is 0 for an inactive building.
            boolean valid = !in_str.isEmpty();
            lbl_recipe.setText(in_str + " -> " + out_str);
            lbl_rate.setText(String.format("%.2f/day", tab.building.active ? (tab.building.flat_rate()) : 0.f));
            lbl_recipe.setVisible(valid);
            lbl_rate.setVisible(valid);
        }
    }

    /**
     * Letter toggles choose what is stored. The status lists the checked letters and the used
     * storage against the raw storage capacity.
     */
    private class LayoutStockpile extends LayoutBuilding
    {
        JLabel lbl_recipe = new JLabel("", SwingConstants.CENTER),
               lbl_usage = new JLabel("", SwingConstants.CENTER);

        public LayoutStockpile()
        {
            has_radio = true;
            build_radio();
            JPanel status_grid = new JPanel(new GridLayout(2,1));
            status_grid.add(lbl_recipe);
            status_grid.add(lbl_usage);
            status_panel.add(status_grid, BorderLayout.NORTH);
        }

        public void open()
        {
            super.open();
            String recipe = "";
            boolean active_recipe = false;
            for(int i = 0; i < radio.length; i++)
            {
                if(tab.building.input_pool[i])
                {
                    recipe += "" + Economy.raw_str(i) + ", ";
                    active_recipe = true;
                }
            }
            lbl_recipe.setText(active_recipe ? recipe : "");
            // Both values are shown with two decimals, for example "12.50/40.00". The line is
            // shown only when at least one letter is checked.
            String usage_str = String.format("%.2f/%.2f", tab.building.used_storage, tab.building.raw_storage_capacity());
            lbl_usage.setText(active_recipe ? usage_str : "");
            lbl_recipe.setVisible(active_recipe);
            lbl_usage.setVisible(active_recipe);
            refresh();
        }
    }
}
