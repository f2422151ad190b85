/*
 * Tracks one upgrade of a building by one level: the cost doubles with each level, and progress
 * comes from the factory assigned as builder. Each build() call adds that factory's rate and
 * reports the progress to the upgrade Event, or asks it to stop once the cost is reached.
 * allow_builder() decides which factories may take the job.
 */
package jallenor;

import pkg_graphic.Format;

public class Construction
{
    public Building target;
    public Planet planet;
    public Building builder = null;
    public float cost;
    public float progress = 0;
    public float increment = 0; // the last delta value of progress
    private String name; // must be computed at construction
    public Event event;
    
    public Construction(boolean load_from_memory)
    {
        if(!load_from_memory) throw new RuntimeException();
    }
    
    public Construction(Planet planet, Building target)
    {
        this.planet = planet;
        this.target = target;
        name = gen_name();
        // For example, a level 2 target needs 2^3 = 8 progress.
        cost = (float)Math.pow(2, target.level + 1);
        event = Event.gen_upgrade_event(target);
    }
    
    private String gen_name()
    {
        return target.name() + "(" + target.x + "," + target.y + ") " + target.level + " -> " + (target.level + 1);
    }
    
    // A loaded construction takes back its text and its upgrade event from its planet's events.
    public void find_event()
    {
        name = gen_name();
        // If several active update events match the target id, the last one in the list is kept.
        for(Event e : planet.events)
            if(e.active && e.type == Event.EVENT_BUILDING_UPDATE && e.id2 == target.id) event = e;
    }
    
    @Override
    public String toString()
    {
        String progress_str = "Progress: " + Format.gstr(progress) + "/" + Format.gstr(cost);
        
        if(builder == null)
        {
            return "Unassigned " + name + ", " +  progress_str;
        }
        else
        {
            return (increment <= 0 ? "Stalled " : "") + name + ", Factory(" + builder.x + "," + builder.y + ") lvl" + builder.selected_level + "(" + builder.machine_range + "), " + progress_str;
        }
    }
    
    public void build()
    {
        if(builder == null)
        {
            // Without a builder the event is still refreshed, with a zero increment.
            event.update_stop(cost, progress, 0);
        }
        else
        {
            increment = builder.rate();
            progress += increment;
            
            // Reaching the cost asks the event to stop rather than completing the upgrade here.
            if(progress >= cost)
                event.request_stop();
            else
                event.update_stop(cost, progress, increment);
        }
    }
    
    public boolean allow_builder(Building builder)
    {
        // Unfinished jobs can always be unassigned; a builder must be an active factory whose
        // selected level is at least the target's current level.
        return progress < cost && (builder == null || (builder.active && builder.type == Building.BUILDING_FACTORY && (target.level <= builder.selected_level)));
    }
}
