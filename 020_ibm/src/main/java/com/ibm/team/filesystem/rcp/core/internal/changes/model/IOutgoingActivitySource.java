/*
 * Activity source subtype that adds access to conflict items.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.Collection;

public interface IOutgoingActivitySource extends IActivitySource {
	
	Collection getConflictItems(); 
	
}
