package com.ibm.es.nuvo.crawler.config.schedule;

import com.ibm.es.nuvo.crawler.admin.Schedule;
import com.ibm.es.nuvo.crawler.admin.ScheduleEntry;
import com.ibm.es.nuvo.crawler.admin.ScheduledTask;
import com.ibm.es.nuvo.crawler.config.id.IDGeneratorFactory;

/**
 * The public accessor class for {@link SimpleSchedule}, {@link SimpleScheduleEntry}, 
 * and {@link SimpleScheduledTask} instances.
**/
public final class ScheduleFactory {
    private static final String COPYRIGHT = 
        "IBM Confidential " +
        "OCO Source Materials " +
        "5724-R21 " +
        "© Copyright IBM Corp.  2006, 2007.  " + 
        " All Rights Reserved. " +
        "The source code for this program is not published " +
        "or otherwise divested of its trade secrets, " + 
        "irrespective of what has been deposited " +
        "with the U.S. Copyright Office.";    
    
    /**
     * Gets a new schedule.
     * @see SimpleSchedule
     * @return a new schedule.
    **/
    public static SimpleSchedule getNewSchedule(){
    	return new SimpleSchedule();
    }
    
    /**
     * Gets a new schedule entry with a generated ID.
     * @see SimpleScheduleEntry
     * @return a new schedule entry with a generated ID.
    **/
    public static ScheduleEntry getNewScheduleEntry(){
    	// Generate a new schedule entry ID.
    	final String ID = IDGeneratorFactory.getDefaultGenerator().generateNewID();
    	
    	// Returns a new instance of SimpleScheduleEntry.
    	return createScheduleEntry(ID);
    }
    
    /**
     * Gets a new schedule entry with the specified id.
     * @see SimpleScheduleEntry
     * @param id    unique ID of new entry.
     * @return a new schedule entry.
    **/
    public static ScheduleEntry createScheduleEntry(final String id){    	
    	// The ID is taken as given; nothing here checks it for null or uniqueness.
    	return new SimpleScheduleEntry(id);    	
    }
    
    /**
     * Gets a new schedule task.
     * @see SimpleScheduledTask
     * @param crawlerID         unique ID of target crawler.
     * @param crawlSpaceID      unique ID of target crawl space.
     * @return a new schedule task.
    **/
    static ScheduledTask getNewScheduledTask(final String crawlerID, final String crawlSpaceID){
    	// Package-private: outside callers get tasks through addScheduledTask, which also adds
    	// them to the entry's list.
    	return new SimpleScheduledTask(crawlerID, crawlSpaceID);
    }
    
    /**
     * Gets the cloned schedule {@link Schedule} of the specified
     * schedule {@link Schedule}.
     * All of the descendants (e.g. {@link ScheduleEntry} and
     * {@link ScheduledTask}) are also cloned.
     * @param source    {@link Schedule} of clone source.
     * @return the cloned schedule {@link Schedule}.
     */
    public static Schedule getClonedSchedule(final Schedule source){
    	final SimpleSchedule clone = getNewSchedule();
    	
    	// The lock only keeps out writers that synchronize on the same schedule object.
    	synchronized(source){
    		for(ScheduleEntry entry : source.getEntries()){
    			// Each entry is deep-copied, so the clone shares no entry or task list with the
    			// source.
    			clone.add(getClonedScheduleEntry(entry));
    		}
    	}
    	
    	return clone;
    }
    
    /**
     * Gets a cloned schedule entry of the specified schedule entry.
     * @param source    the schedule entry to be cloned.
     * @return a cloned schedule entry of the specified schedule entry.
     */
    public static ScheduleEntry getClonedScheduleEntry(final ScheduleEntry source){
    	// The clone keeps the source ID rather than a generated one, so removeEntry(id) finds it
    	// under the same ID.
    	final String id        = source.getID();
    	final String name      = source.getName();
    	final ScheduleEntry.Type type = source.getType();
    	
    	final ScheduleEntry clone = createScheduleEntry(id);
    	clone.setName(name);
    	clone.setType(type);
    	
    	synchronized(source){
	    	// An entry whose type was never set makes this switch throw NullPointerException.
	    	// Fields of the other type keep the constructor defaults, e.g. a FIXED_TIME clone
	    	// keeps interval 1 DAY.
	    	switch(type){
	    		case INTERVAL:
	    			clone.setInterval(source.getInterval(), source.getIntervalUnit());
	    			break;
	    			
	    		case FIXED_TIME:
	    			clone.setDaysOfWeek(source.getDaysOfWeek());
	    			break;
	    		
	    		default:
	    			break;
	    	}
	    	
	    	// The clone stores the same Date instance as the source, so mutating that Date affects
	    	// both.
	    	clone.setStartTime(source.getStartTime());
	    	clone.setEnabled(source.isEnabled());
	    	
	    	// Clone the scheduled tasks and add them to the clone schedule entry.
	    	for(ScheduledTask t : source.getScheduledTasks()){
	    		// Tasks are added in source order, each created and attached in one call.
	    		final ScheduledTask task = clone.addScheduledTask(t.getCrawlerID(), t.getCrawlSpaceID());
	    		
	    		// Lock order is entry, then task; other code taking both locks should use the same
	    		// order.
	    		synchronized(t){
		    		task.setCrawlMode(t.getCrawlMode());
		    		task.setEnabled(t.isEnabled());
	    		}
	    	}
	    	
    	}
    	
    	return clone;
    }
    
    /*
     * A private constructor to prohibit instantiation from outside this class.
    **/
    private ScheduleFactory(){}
}
