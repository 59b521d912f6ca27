/*
 * SimpleItem that is its own handle and holds one java.sql.Timestamp feature.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

public interface TimestampHolder extends SimpleItem, TimestampHolderHandle {
	java.sql.Timestamp getTs();
	void setTs(java.sql.Timestamp value);
	void unsetTs();
	boolean isSetTs();
}
