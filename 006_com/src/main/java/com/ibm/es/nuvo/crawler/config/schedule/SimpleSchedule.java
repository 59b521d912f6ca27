package com.ibm.es.nuvo.crawler.config.schedule;

import com.ibm.es.nuvo.crawler.admin.Schedule;
import com.ibm.es.nuvo.crawler.admin.ScheduleEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The implementation of schedule {@link Schedule}.
**/
public final class SimpleSchedule implements Schedule {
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
    
	/** The {@link List} of {@link ScheduleEntry}. **/
	private final List<ScheduleEntry> entries = new Vector<ScheduleEntry>();
	
	/**
	 * Constructor.
	 */
	SimpleSchedule(){
		// Do nothing.
	}
	
	/**
	 * Adds a new entry to this schedule.
	 * @return an added {@link ScheduleEntry}.
	 */
	public ScheduleEntry addEntry(){
		// The new entry gets a generated ID.
		final ScheduleEntry entry = ScheduleFactory.getNewScheduleEntry();
		
		entries.add(entry);
		
		return entry;
	}
	
	/**
	 * Adds a new entry to this schedule.
	 * @param name  the name of schedule entry. 
	 * @param type  the type of schedule entry. 
	 * @return an added {@link ScheduleEntry}.
	 */
	public ScheduleEntry addEntry(String name, ScheduleEntry.Type type){
		final ScheduleEntry entry = addEntry();
		entry.setName(name);
		entry.setType(type);
		
		return entry;
	}
	
	
	/**
	 * Removes a schedule entry from this schedule.
	 * @param id    unique ID of schedule entry.
	 * @return  removed schedule entry.
	 */
	public ScheduleEntry removeEntry(String id){
		// Thrown even when the schedule is empty, before any search.
		if(id == null){
			throw new NullPointerException();
		}

		ScheduleEntry entry = null;
		
		for(ScheduleEntry e : entries){
			if(e != null && id.equals(e.getID())){
				entry = e;
				break;
			}
		}
		
		// With no match, entry is null, remove(null) changes nothing and null is returned. With
		// duplicate IDs only the first match is removed.
		entries.remove(entry);
		
		return entry;
	}
	
	/**
	 * Gets all of the {@link ScheduleEntry}.
	 * @return all of the {@link ScheduleEntry}. 
	 */
	public List<ScheduleEntry> getEntries(){
		// A snapshot: later changes to this schedule do not show in it, and it rejects
		// modification.
		return Collections.unmodifiableList(new ArrayList<ScheduleEntry>(entries));
	}
	
	/**
	 * Removes all {@link ScheduleEntry}.
	 */
	public void clear(){
		entries.clear();
	}
	
	/**
	 * Adds all of the {@link ScheduleEntry} to this schedule.
	 * @param entries all of the {@link ScheduleEntry} to be added. 
	 */
	public void addAll(final Collection<ScheduleEntry> entries){
		// A null collection throws NullPointerException; null elements are skipped by add.
		for(ScheduleEntry e : entries){
			add(e);
		}
	}
	
	/**
	 * Adds a {@link ScheduleEntry} to this schedule.
	 * @param entry a {@link ScheduleEntry} to be added. 
	 */
	public void add(ScheduleEntry entry){
		if(entry == null){
			return ;
		}
		
		entries.add(entry);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		// The Vector locks each call, not this whole loop, so a concurrent add can break the
		// iteration.
		final StringBuilder sb = new StringBuilder();
		
		for(ScheduleEntry entry : entries){
			sb.append(entry).append('\n');
		}
		
		return sb.toString();
	}
}
