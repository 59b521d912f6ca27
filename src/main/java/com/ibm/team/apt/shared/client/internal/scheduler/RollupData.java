/*
 * Mutable holder for values aggregated over plan items: dates, actual dates, duration sums, item
 * counts and progress. Callers write the public fields directly, and clear restores the empty
 * state.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;

public class RollupData extends DojoObject {
	
	public IInstant startDate;
	public IInstant endDate;

	public IInstant actualstartDate;
	public IInstant actualendDate;

	public IDuration estimate;
	public IDuration timespent;
	public IDuration workEstimated;
	public IDuration workDone;
	
	
	public int inProgressCount;
	public int openItemsCount;
	public int todoItemsCount;
	public int resolvedCount;
	public int estimatedCount;
	
	public ProgressInformation progressInformation;
	
	boolean calculated;
	boolean visited;
	
	public void clear() {
		this.startDate = null;
		this.endDate = null;
		this.actualstartDate = null;
		this.actualendDate = null;
		this.estimate = null;
		this.timespent = null;
		this.workEstimated = null;
		this.workDone = null;
		this.estimatedCount = 0;
		this.openItemsCount = 0;
		this.todoItemsCount = 0;
		this.resolvedCount = 0;
		this.inProgressCount = 0;
		this.calculated = false;
		this.visited = false;
		// Progress is reset to a ProgressInformation built with -1, -1 rather than to null, so
		// readers still get an object after clear.
		this.progressInformation = new ProgressInformation(-1,-1);
	}

}
