/*
 * Provides the folder node that lists a project area's shared queries. Its children load lazily:
 * fetchDeferredChildren blocks overlapping loads, then collectSharedQueryNodes asks the
 * repository's metadata query client for the project area's query descriptors and wraps each in a
 * QueryNodeEE parented to this node. Its context menu offers creating a new query in the same
 * project area.
 */
package com.ibm.team.enterprise.metadata.ui.query.navigator;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.action.NewMetadataQueryAction;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Node for the rendering SharedQueries in the TeamNavigator
 * 
 * 
 */
public class SharedQueriesNodeEE extends AbstractEnterpriseExtensionsNode {

	public static final String NODE_PATH_ID = "SourceCodeData/SharedQueries"; //$NON-NLS-1$

	public static final String NODE_ID = "com.ibm.team.enterprise.metadata.ui.query.sharedqueries";

	/**
	 * True while the child queries are being fetched; further fetch requests are ignored meanwhile.
	 */
	private boolean isFetching;

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object node = selection.getFirstElement();
			if (node instanceof SharedQueriesNodeEE) {
				IProjectAreaHandle handle = ((SharedQueriesNodeEE) node).getProjectAreaHandle();
				NewMetadataQueryAction action = new NewMetadataQueryAction(handle);
				action.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
				manager.appendToGroup("jazz.new.group", action);
			}
		}
		super.contributeContextMenuActions(manager, selection);
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {

		// The check and the set happen together under the lock, so two concurrent calls cannot
		// both start a fetch; the second returns without adding children.
		synchronized (this) {
			if (isFetching) {
				return; // ignore the request
			}
			this.isFetching = true;
		}

		try {
			monitor.beginTask("", -1);
			this.collectSharedQueryNodes(collector, monitor);
		} finally {
			// Cleared in finally so a failure during collection does not leave the node ignoring
			// every later fetch.
			synchronized (this) {
				this.isFetching = false;
			}
		}
	}

	private void collectSharedQueryNodes(IElementCollector collector, IProgressMonitor monitor) {
		IProjectAreaHandle projectArea = getProjectAreaHandle();
		List<QueryNodeEE> children = new ArrayList<QueryNodeEE>();

		// The project area handle's origin is cast to the team repository, from which the query
		// client library is obtained.
		ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
		IMetadataQueryClient queryClient = (IMetadataQueryClient) repository.getClientLibrary(IMetadataQueryClient.class);

		try {
			IScdQueryDescriptor[] queries = queryClient.getQueryScdQueryDescriptors(projectArea);
			for (IScdQueryDescriptor queryDescriptor : queries) {
				QueryNodeEE child = new QueryNodeEE(queryDescriptor, getDomainSubtreeRoot(), getProjectAreaHandle(), this);
				children.add(child);
			}
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		collector.add(children.toArray(), monitor);
		collector.done();
	}

	/**
	 * Always reports children so the node can be expanded before its queries are fetched, even
	 * when the project area has none.
	 */
	public boolean hasChildren() {
		return true;
	}

	public Image getIcon() {
		return MetadataUIPlugin.getImage("icons/obj16/shared_queries.gif"); //$NON-NLS-1$
	}

	public String getLabel() {
		return Messages.SharedQueriesNode_label;
	}
}
