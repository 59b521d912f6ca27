package com.ibm.es.nuvo.crawler.config.schedule;

import com.ibm.es.nuvo.crawler.admin.ScheduleEntry;
import com.ibm.es.nuvo.crawler.admin.ScheduledTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The implementation of schedule entry {@link ScheduleEntry}.
**/
final class SimpleScheduleEntry implements ScheduleEntry {
    /**
     * This class does no locking of its own; ScheduleFactory synchronizes on instances while
     * cloning.
     */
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
	
	/** The unique ID of this schedule entry. **/
	private final String id;
	
	/** The customer defined name of this schedule entry. **/
	private String name;
	
	/** The type of schedule entry. **/
	private Type type;
	
	/** Whether this schedule entry is enabled. **/
	private boolean isEnabled;
	
	/** The {@link Set} of {@link DayOfWeek} of this schedule entry. **/
	private final Set<DayOfWeek> daysOfWeek;
	
	/** The start date and time of this schedule entry. **/
	private Date startTime;
	
	/** The interval of this schedule entry. **/
	private int interval;
	
	/** The interval unit of this schedule entry. **/
	private IntervalUnit intervalUnit;
	
	/** The {@link List} of {@link ScheduledTask} of this schedule entry. **/
	private final List<ScheduledTask> tasks;
	
	/**
	 * Constructor.
	 * @param id    unique ID of this schedule entry.
	 */
	SimpleScheduleEntry(final String id){
		// The ID is not checked and cannot change after construction.
		this.id = id;
		this.name = null;
		// Defaults: enabled, start time now, interval 1 DAY, no days, no tasks. Type stays null
		// until setType is called.
		this.isEnabled = true;
		// Insertion order is kept and duplicate days collapse to one.
		this.daysOfWeek = new LinkedHashSet<DayOfWeek>();
		this.startTime = new Date(System.currentTimeMillis());
		this.intervalUnit = IntervalUnit.DAY;
		this.interval = 1;
		this.tasks = new ArrayList<ScheduledTask>();
	}
	
	/**
	 * @return The unique ID of this schedule entry.
	 */
	public String getID(){
		return id;
	}
	
	/**
	 * @return The customer defined name of this schedule entry.
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Sets a customer defined name of this schedule entry.
	 * @param name  The customer defined name of this schedule entry.
	 */
	public void setName(final String name){
		this.name = name;
	}
	
	/**
	 * @return The type of schedule entry.
	 */
	public Type getType(){
		return type;
	}
	
	/**
	 * Sets the type of this schedule entry.
	 * @param type  the type of schedule entry.
	 */
	public void setType(final Type type){
		this.type = type;
	}
	
	
	/**
	 * @return  The {@link Set} of {@link DayOfWeek} of this schedule entry, 
	 *          days of the week on which the crawl session are performed.
	 */
	public Set<DayOfWeek> getDaysOfWeek(){
		// The live set is returned, so caller changes alter this entry.
		return daysOfWeek;
	}
	
	/**
	 * Sets {@link Set} of {@link DayOfWeek} of this schedule entry, 
	 * which is the days of the week on which the crawl session are performed.
	 * @param daysOfWeek  {@link Set} of {@link DayOfWeek}.
	 */
	public void setDaysOfWeek(final Set<DayOfWeek> daysOfWeek){
		if(daysOfWeek == null){
			throw new IllegalArgumentException("daysOfWeek is null.");
		}
		
		// Contents are replaced, not the set itself. Passing this entry's own set (from
		// getDaysOfWeek) empties it on clear, so the result is an empty set.
		this.daysOfWeek.clear();
		this.daysOfWeek.addAll(daysOfWeek);
	}
	
	/**
	 * @return The start date and time of this schedule entry.
	 */
	public Date getStartTime(){
		// The stored Date is returned, not a copy.
		return startTime;
	}
	
	/**
	 * @return Whether this schedule entry is enabled.
	 */
	public boolean isEnabled(){
		return isEnabled;
	}

	/**
	 * Gets the interval of this schedule entry. 
	 * @return the interval of this schedule entry.
	 * @see #getIntervalUnit()
	 */
	public int getInterval(){
		return interval;
	}

	
	/**
	 * Gets the interval unit of this schedule entry. 
	 * @return the interval unit of this schedule entry.
	 * @see #getInterval()
	 */
	public IntervalUnit getIntervalUnit(){
		return intervalUnit;
	}
	
	/**
	 * Sets the start date and time of this schedule entry.
	 * @param startTime start date and time to be set.
	 */
	public void setStartTime(final Date startTime){
		if(startTime == null){
			throw new IllegalArgumentException("startTime must be not null.");
		}
		
		this.startTime = startTime;
	}
	
	/**
	 * Sets the interval of this schedule entry. 
	 * @param interval      interval of this schedule entry.
	 * @param intervalUnit  interval unit of this schedule entry.
	 */
	public void setInterval(final int interval, final IntervalUnit intervalUnit){
		if(intervalUnit == null){
			throw new IllegalArgumentException("Interval unit must be not null.");
		}
		
		// The interval is not range-checked; zero or negative values are stored as given.
		this.interval = interval;
		this.intervalUnit = intervalUnit;
	}
	
	/**
	 * Sets the enabled and/or disabled bit of this schedule entry.
	 * @param enabled true for enabling this schedule entry.
	 */
	public void setEnabled(final boolean enabled){
		this.isEnabled = enabled;
	}

	/**
	 * Adds a schedule task to this schedule entry.
	 * @param crawlerID     unique ID of target crawler.
	 * @param crawlSpaceID  unique ID of target crawl space.
	 * @return the added schedule task.
	 */
	public ScheduledTask addScheduledTask(final String crawlerID, final String crawlSpaceID){
		final ScheduledTask task = ScheduleFactory.getNewScheduledTask(crawlerID, crawlSpaceID);
		
		tasks.add(task);
		
		return task;
	}
	
	/**
	 * Adds a schedule task to this schedule entry.
	 * @param crawlerID unique ID of the target crawler
	 * @return the added schedule task.
	 */
	public ScheduledTask addScheduledTask(final String crawlerID){
		// The task is created with a null crawl space ID.
		return addScheduledTask(crawlerID, null);
	}
	
	/**
	 * @return the {@link List} of {@link ScheduledTask}. 
	 */
	public List<ScheduledTask> getScheduledTasks(){
		// The live list is returned; tasks added through it skip addScheduledTask.
		return tasks;
	}
	
	public String toString(){
		final StringBuilder sb = new StringBuilder();
		
		// A null name or type prints as "null".
		sb.append(name)
		  .append('[').append(id)
		  .append(',').append(type)
		  .append(',').append(isEnabled)
		  .append(',').append(startTime)
		  .append(']');
		
		return sb.toString();
	}
}
