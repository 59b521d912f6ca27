/*
 * Describes one change inside a remote activity: the item, its before and after paths, its name,
 * and the raw change and summary.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IVersionableHandle;

public interface IRemoteChangeSummary {

	IRemoteActivity getActivity();

	String getAfterPath();

	String getBeforePath();

	String getResourceName();
	
	IVersionableHandle getItem();

	IChange getChange();

	IChangeSummary getChangeSummary();

}
