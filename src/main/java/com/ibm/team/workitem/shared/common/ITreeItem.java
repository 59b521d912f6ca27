/*
 * Contract for tree nodes: each reports its own id and its parent's id.
 */
package com.ibm.team.workitem.shared.common;

public interface ITreeItem {

	public String getParentId();

	public String getId();
}
