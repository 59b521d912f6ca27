package com.ibm.team.scm.common.internal.dto;

import java.sql.Timestamp;
import java.util.List;

/**
 * A page of the handles that an SCM query found, and the modification time of the last of them,
 * from which the next page's query starts.
 */
public interface ItemQueryResult {

	/**
	 * @return the handles of the items found, in the order of the query
	 */
	List getItemHandles();

	Timestamp getLastTimestamp();

	void setLastTimestamp(Timestamp value);
}
