package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This encapsulates the input typically given by the user for a
 * comparison. It always has a source and may have one or two targets.
 * 
 */
public class CompareInput extends ChangeInput {
	Object source;
	Object targetIncoming; // what input to target even when no repository connection is set (need for caching)
	IConnection from;  // source
	IConnection toIncoming; // target connection
	Object targetOutgoing; // what input to target even when no repository connection is set (need for caching)
	IConnection toOutgoing; // target connection
	boolean customQuery = false;
	List<IChangeSetHandle> changeSets = null;
	List<IComponentHandle> components = null;
	
	private CompareInput() {
		super();
	}

	/**
	 * A single target serves as both the incoming and the outgoing side.
	 */
	public CompareInput(Object source, Object target) {
		this(source, target, target);
	}
	
	public CompareInput(Object source, Object targetIncoming, Object targetOutgoing) {
		this(source, targetIncoming, targetOutgoing, null);
	}

	public CompareInput(Object source, Object target, List components) {
		this(source, target, target, components);
	}
	
	public CompareInput(Object source, Object targetIncoming, Object targetOutgoing, List components) {
		this.source = source;
		this.targetIncoming = targetIncoming;
		this.targetOutgoing = targetOutgoing;
		// The connection fields are set only for arguments that are already connections; for item
		// handles they stay null.
		this.from = source instanceof IConnection ? (IConnection)source : null;
		this.toIncoming = targetIncoming instanceof IConnection ? (IConnection)targetIncoming : null;
		this.toOutgoing = targetOutgoing instanceof IConnection ? (IConnection)targetOutgoing : null;
		this.components = components;
	}

	/**
	 * Used to compare using a query for change sets
	 * @param changeSets
	 */
	public CompareInput(Object source, List changeSets) {
		// Only the source and the change sets are set here. Both targets and the component filter
		// stay null, and the change sets are read back through getOutgoing.
		this.source = source;
		this.changeSets = changeSets;
		this.customQuery = true;
	}

	public Object getSource() {
		return source;
	}

	public Object getTargetIncoming() {
		return targetIncoming;
	}

	public Object getTargetOutgoing() {
		return targetOutgoing;
	}
	
	public boolean useCustomQuery() {
		return customQuery;
	}

	public boolean runCustomQuery(IProgressMonitor monitor) throws TeamRepositoryException {
		return true;
	}

	/**
	 * Null means no incoming change sets; customChangeSetsPerComponent treats it as an empty list.
	 */
	public List getIncoming() {
		return null;
	}
	public List getOutgoing() {
		return this.changeSets;
	}

	public final List getComponents() {
		return components;
	}
}
