/*
 * Fetches the children of the root of the configuration behind an ItemNamespace, as a map from
 * strings to item ids, for the filesystem query base class. Both constructors bind the query to
 * the default data-binding realm of the calling thread.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class RootChildrenQuery extends AbstractFilesystemQuery {

	public RootChildrenQuery(ItemNamespace workspace, IOperationRunner runner){
		super(Realm.getDefault(), workspace, runner);
	}
	
	public RootChildrenQuery(ItemNamespace workspace, VersionDisplayMode versionDisplayMode, IOperationRunner runner) {
		super(Realm.getDefault(), workspace, versionDisplayMode, runner);
	}

	protected String getParentName() {
		// The root has no parent, so the parent name is empty.
		return ""; //$NON-NLS-1$
	}

	public String getName() {
		return Messages.RootChildrenQuery_1; 
	}
	
	protected Map<String,ItemId<IVersionable>> fetchChildren(IProgressMonitor mon) throws TeamRepositoryException {
		// The 100 units are split 5/10/85 between getting the snapshot provider, resolving the
		// root and fetching its children.
		SubMonitor monitor = SubMonitor.convert(mon,100);
		
		IConfigurationWrapper configuration = getSnapshotProvider(monitor.newChild(5));
		// The root id has to be resolved before its children can be fetched.
		ItemId root = configuration.getRoot(monitor.newChild(10));
		return configuration.fetchChildren(root, monitor.newChild(85));
	}

}
