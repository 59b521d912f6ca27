/*
 * Adapts source change sets from the change model into UI change-set wrappers, picking the wrapper
 * kind from the requested adapter type. getAdapter only dispatches, and the static convert helpers
 * do the work, so other code can call them directly. Each helper returns null when the source has
 * no change set or no namespace can be formed. getNamespaceFor builds that namespace from the
 * activity source's workspace or baseline, the sync context's component, and a repository chosen
 * per source type.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISourceChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;

public class SourceChangeSetAdapter  extends EclipseAdapterFactory implements IAdapterFactory {

	/**
	 * Answers only for ISourceChangeSet inputs; any other object or adapter type yields null. A
	 * request for ChangeSetWrapper is served by the same in-context conversion as
	 * ChangeSetInContextWrapper.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof ISourceChangeSet){
			ISourceChangeSet sourceChangeSet = (ISourceChangeSet)adaptableObject;
			if (adapterType == ChangeSetInContextWrapper.class){
				return convertToChangeSetInContextWrapper(sourceChangeSet);
			} else if (adapterType == ChangeSetWithLinksWrapper.class){
				return convertToChangeSetWithLinksWrapper(sourceChangeSet);			
			} else if (adapterType == ChangeSetWrapper.class){
				return convertToChangeSetInContextWrapper(sourceChangeSet);
			}
		}
		return null;
	}
	
	/**
	 * Produces one entry per input, in input order, with no filtering, so the list can hold nulls
	 * for sources whose change set is not available.
	 */
	public static List<ChangeSetWrapper> convertToChangeSetWrappers(List<ISourceChangeSet> sourceChangeSets) {
		List<ChangeSetWrapper> result = NewCollection.arrayList();
		for (ISourceChangeSet nxt : sourceChangeSets) {
			result.add(convertToChangeSetWrapper(nxt));
		}
		return result;
	}
	
	
	public static ChangeSetWrapper convertToChangeSetWrapper(ISourceChangeSet sourceChangeSet){
		// Always uses the model's local team repository, unlike getNamespaceFor, which switches to
		// the teamplace repository for ChangeSetNode sources.
		ITeamRepository repo = sourceChangeSet.getRemoteActivity().getActivitySource().getModel().localTeamRepository();
		IChangeSet changeSet = sourceChangeSet.getChangeSet();
		return changeSet!=null ? new ChangeSetWrapper(repo, changeSet) : null;
	}

	public static ChangeSetInContextWrapper convertToChangeSetInContextWrapper(ISourceChangeSet sourceChangeSet) {
		ItemNamespace namespace = getNamespaceFor(sourceChangeSet);	
		IChangeSet changeSet = sourceChangeSet.getChangeSet();
		// Both the change set and a namespace must exist; if either is missing the result is null.
		return changeSet!=null && namespace!=null ? new ChangeSetInContextWrapper(namespace, changeSet) : null;
	}
	
	public static ChangeSetWithLinksWrapper convertToChangeSetWithLinksWrapper(ISourceChangeSet sourceChangeSet){
		IChangeSet changeSet = sourceChangeSet.getChangeSet();
		// Returning here skips the work-item walk and the namespace lookup when there is nothing
		// to wrap.
		if (changeSet == null)return null;
		List<IFileSystemWorkItem> linkProxies = sourceChangeSet.getWorkItems();
		List<ILink> links = new ArrayList<ILink>();
		// Each work item contributes its link in list order, so no work items gives an empty link
		// list rather than null.
		for (IFileSystemWorkItem link : linkProxies){
			links.add(link.getLink());
		}
		ItemNamespace namespace = getNamespaceFor(sourceChangeSet);	
		return namespace!=null ? new ChangeSetWithLinksWrapper(namespace, changeSet, links) : null;
	}

	public static ItemNamespace getNamespaceFor(ISourceChangeSet sourceChangeSet){
		IActivitySource source = sourceChangeSet.getRemoteActivity().getActivitySource();
		IComponentSyncContext context = source.getModel();
		IWorkspace workspace = source.getWorkspace();
		// The workspace is preferred, and the baseline is the fallback; if both are null the
		// method returns null at the end.
		IContextHandle connectionHandle = workspace!=null ? workspace : source.getBaseline();
		ITeamRepository repo = context.localTeamRepository();
		// ChangeSetNode is a special case where the team repository of the source teamplace is used
		if (sourceChangeSet instanceof ChangeSetNode){
			repo = ((ChangeSetNode)sourceChangeSet).teamPlace.teamRepository();
		}
		// The namespace combines the chosen repository, the workspace-or-baseline handle and the
		// sync context's component.
		return connectionHandle!=null ? ItemNamespace.getNamespace(repo, connectionHandle, context.getComponent()) : null;
	}
	

}
