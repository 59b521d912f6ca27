/*
 * Refreshes the suspended change sets shown under each SuspendedNode in a list. A caller first
 * passes the nodes and query context to computeItemsAndChildren(List, IQueryContext), then runs
 * the operation. execute gives each node one unit of progress. Each node's change set list is
 * rebuilt from its team place and the query cache, and is then written back to the node and to its
 * first child slot.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SuspendOperation extends FileSystemOperation {

	/**
	 * Held between the setup call and execute; each entry is cast to SuspendedNode, so any other
	 * element type fails with a ClassCastException.
	 */
	List elements;
	IQueryContext context;

	public SuspendOperation(DilemmaHandler handler) {
		super(handler);
	}

	/**
	 * Only stores its arguments; it must run before the operation executes, because execute
	 * dereferences elements and would throw a NullPointerException otherwise.
	 */
	public void computeItemsAndChildren(List elements, IQueryContext context) {
		this.elements = elements;
		this.context = context;
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		try {
			monitor.beginTask(Messages.SuspendedNode_0, elements.size());
			for (Iterator iter = elements.iterator(); iter.hasNext();) {
				computeItemsAndChildren((SuspendedNode) iter.next(), context, new SubProgressMonitor(monitor, 1));
			}
		} finally {
			monitor.done();
		}
	}

	void computeItemsAndChildren(SuspendedNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		// Remote models contribute no handles, so the fetch below resolves an empty list and the
		// node is updated against nothing.
		Collection newChangeSets = src.model.isLocal() ? src.teamPlace.suspendedChangeSets(src.model.getComponent()) : Collections.EMPTY_LIST;
		List<IChangeSet> changeSets = context.getCache().fetchCurrent(context.teamRepository(), new ArrayList(newChangeSets), 0, monitor);
		// A null result from the cache is treated as no current change sets rather than skipping
		// the update.
		if (changeSets == null) {
			changeSets = Collections.EMPTY_LIST;
		}
		// The node's list is copied, updated, and only then swapped in, so src.suspendedChangeSets
		// is not modified while update reads it.
		List suspendedChangeSets = new ArrayList(src.suspendedChangeSets);
		src.update(suspendedChangeSets, changeSets, src.teamPlace, context);
		src.suspendedChangeSets = suspendedChangeSets;
		src.children[0] = suspendedChangeSets;
	}
}
