/*
 * Carries one page of item changes together with its timestamp and whether an earlier page exists;
 * the array is stored and returned as given.
 */
package com.ibm.team.repository.service.internal.validity;

public class TRSItemChangeSet {

	private TRSItemChange[] changes;
	private long timestamp;
	private boolean hasPreviousPage;

	public TRSItemChangeSet(TRSItemChange[] changes, long timestamp, boolean hasPreviousPage)
	{
		this.changes = changes;
		this.timestamp = timestamp;
		this.hasPreviousPage = hasPreviousPage;
	}

	public TRSItemChange[] getChanges()
	{
		return changes;
	}

	public boolean hasPreviousPage()
	{
		return hasPreviousPage;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

}
