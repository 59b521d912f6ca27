package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

/**
 * Local representation of IBuildActivity. Used to temporarily store information, and to add hierarchy info
 *
 *
 */
public class BuildActivity {
	private String fLabel;			// the name of the activity/command
	private long fStartTime;		// elapsed time in seconds
	/**
	 * BuildActivityHelper records zero as 100 ms and multiplies any other value by 1000.
	 */
	private long fDuration;			// Duration of the activity in seconds
	private int fId;				// order number of the activity in the list
	/**
	 * A negative value marks a top-level activity. Otherwise it must equal the id of an activity
	 * placed earlier in the same list.
	 */
	private int fParentId;			// identifier of the task that contains the current activity
    
	/**
	 * Constructor for the class
	 */
	public BuildActivity (int id, String label, long duration, long startTime, int parent) {
		super();
		fLabel = label;
		fDuration = duration;
		fParentId  = parent;
		fId = id;
		fStartTime = startTime;
	}
	
	public int getParentId() {return fParentId;}
	public int getId() {return fId;}
	public String getLabel() {return fLabel;}
	public long getStartTime() {return fStartTime;}
	public long getDuration() {return fDuration;}

}
