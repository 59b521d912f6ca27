package com.ibm.team.scm.common.process;

import java.util.List;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * A delta of an SCM operation that takes changes of some components from one workspace (or
 * stream) into another.
 */
public interface IChangeHistoryOperandDelta {

	/**
	 * @return the workspace the changes come from, or null
	 */
	IWorkspaceHandle getSourceWorkspace();

	/**
	 * @return the workspace the changes go to, or null
	 */
	IWorkspaceHandle getTargetWorkspace();

	List<IComponentHandle> getComponents();
}
