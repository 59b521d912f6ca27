/*
 * The kind of change a change log entry records.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

public enum ChangeKind 
	{
		CREATION, MODIFICATION, DELETION;
	}
