/*
 * Finds, for an element selected in the sync tree, every other node in the same component context
 * that refers to the same versionable item or the same resulting path. getSyncSameOccurrences
 * looks up the element by id through SyncViewDTOUtil.find, collects matches with allOccurrences,
 * and turns each match into a SameOccurrenceSyncDTO carrying an id and a flag for the kind of
 * source. allOccurrences walks the context's activity sources and their baselines, and for
 * contexts not of type 0 also the unresolved folders. It relies on match, which compares item ids
 * from getItems first and paths from getAfterPath second. A matched change also brings in its
 * enclosing folder, activity, baseline group and source, so the whole path to it in the tree is
 * marked.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncSameOccurrences;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrenceSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrencesSyncDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.UnresolvedSource;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Find same changes in tree.
 */
public class SearchChangesUtil {
	
	public static SameOccurrencesSyncDTO getSyncSameOccurrences(ParmsSyncSameOccurrences parms){
		SameOccurrencesSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createSameOccurrencesSyncDTO();
		
		IComponentSyncModel csm = ComponentSyncModel.getInstance();
		Object selection = SyncViewDTOUtil.find(csm, parms.id);
		
		// An unknown id yields a DTO with no occurrences rather than an error.
		if ( selection == null){
			return result;
		}
		
		Set occurrences = allOccurrences(selection);
		for (Object element : occurrences) {
			SameOccurrenceSyncDTO occurrence = FilesystemRestClientDTOsyncFactory.eINSTANCE.createSameOccurrenceSyncDTO();
			// Source nodes are identified by the hash code of their model rather than their own,
			// and flagged by kind. The checks run in this order, so an object implementing several
			// source interfaces gets only the first flag.
			if (element instanceof IOutgoingActivitySource){
				occurrence.setId(((IActivitySource)element).getModel().hashCode());
				occurrence.setOutgoing(true);
			} else
			if (element instanceof IIncomingActivitySource){
				occurrence.setId(((IActivitySource)element).getModel().hashCode());
				occurrence.setIncoming(true);
			} else
			if (element instanceof ISuspendedActivitySource){
				occurrence.setId(((IActivitySource)element).getModel().hashCode());
				occurrence.setSuspended(true);
			} else
			if (element instanceof IUnresolvedSource){			
				occurrence.setId(((IUnresolvedSource)element).getModel().hashCode());
				occurrence.setUnresolved(true);
			} else
			{
				// Changes, folders, activities, baseline groups and unresolved items carry only
				// their own hash code and no flag.
				occurrence.setId(element.hashCode());
			}
			result.getOccurrences().add(occurrence);
		}
		
		return result;
	}
	
	/**
	 * Returns an untyped set of tree nodes. Null input, or an element with no component sync
	 * context, gives an empty immutable set. Local changes need the component sync model to find
	 * their context, while other elements find it from themselves.
	 */
	public static Set allOccurrences(Object current) {
		if (current == null){
			return Collections.EMPTY_SET;
		}
		IComponentSyncContext context = current instanceof ILocalChange ? ComponentSyncUtil.getContext(FileSystemResourcesPlugin.getComponentSyncModel(), (ILocalChange)current) : ComponentSyncUtil.getContext(current);
		if (context == null){
			return Collections.EMPTY_SET;
		}
		// A HashSet is used because the same folder, activity or source is added again for each
		// further matching change inside it.
		final HashSet occurrences = new HashSet();
		List sources = context.getActivitySources();
		for (Iterator iActivitySources = sources.iterator(); iActivitySources.hasNext();) {
			IActivitySource source = (IActivitySource) iActivitySources.next();
			for (Iterator iActivities = source.getActivities().iterator(); iActivities.hasNext();){
				IRemoteActivity activity = (IRemoteActivity)iActivities.next();
				List changes = activity.getChanges();
				for (Iterator iChanges = changes.iterator(); iChanges.hasNext();){
					IRemoteChangeSummary summary = (IRemoteChangeSummary)iChanges.next();
					if (match(summary, current)){
						occurrences.add(summary);
						occurrences.add(ComponentSyncUtil.findFolder(summary));
						occurrences.add(activity);
						occurrences.add(source);
					}
				}
			}
			
			// Changes inside baselines are searched the same way, and the baseline group is added
			// as well so its node is included.
			for (Iterator iBaselines = source.getBaselines().iterator(); iBaselines.hasNext();) {
				IBaselineGroup baselineGroup = (IBaselineGroup) iBaselines.next();
				for (Iterator iActivities = baselineGroup.getActivities().iterator(); iActivities.hasNext();){
					IRemoteActivity activity = (IRemoteActivity)iActivities.next();				
					List changes = activity.getChanges();
					for (Iterator iChanges = changes.iterator(); iChanges.hasNext();){
						IRemoteChangeSummary summary = (IRemoteChangeSummary)iChanges.next();
						if (match(summary, current)){
							occurrences.add(summary);
							occurrences.add(ComponentSyncUtil.findFolder(summary));
							occurrences.add(activity);
							occurrences.add(baselineGroup);
							occurrences.add(source);
						}
					}
				}
			}
		}
		// Contexts of type 0 skip the unresolved search. Others read the folders from the
		// unresolved source, which is cast to UnresolvedSource.
		if (!context.isOfType(0)){
			// add unresolved
			List folders = ((UnresolvedSource)context.getUnresolvedSource()).getFolders();
			for (Iterator iFolders = folders.iterator(); iFolders.hasNext();){
				IUnresolvedFolder folder = (IUnresolvedFolder)iFolders.next();			
				for (Iterator iItems = folder.getItems().iterator(); iItems.hasNext();){
					IUnresolvedItem item = (IUnresolvedItem)iItems.next();
					// An unresolved item is skipped when the selection is itself one of its local
					// changes, conflict items or local conflict items. Otherwise a matching item
					// adds itself, all those children, its folder and the unresolved source.
					if (match(item, current) && !item.getLocalChanges().contains(current) && !item.getConflictItems().contains(current) && !item.getLocalConflictItems().contains(current)){
						occurrences.add(item);
						occurrences.addAll(item.getLocalChanges());
						occurrences.addAll(item.getConflictItems());
						occurrences.addAll(item.getLocalConflictItems());
						occurrences.add(folder);
						occurrences.add(context.getUnresolvedSource());
					}
				}
			}
		}
		return occurrences;
	}
	
	/**
	 * Two elements match when any item id of the first appears among the second's, or when both
	 * have the same non-null after path. An element never matches itself by identity, so the
	 * selection is not listed as its own occurrence. For example, a local change resulting in
	 * /p/a.txt and a remote change summary whose after path is /p/a.txt match even if their item
	 * ids differ.
	 */
	private static boolean match(Object element1, Object element2) {
		if (element1 == element2){
			return false;
		}
		Collection<IVersionableHandle> handles1 = getItems(element1);
		Collection<IVersionableHandle> handles2 = getItems(element2);
		for (IVersionableHandle handle : handles1) {
			if (ModelUtil.containsSameItemId(handles2, handle)){
				return true;
			}
		}
		String path1 = getAfterPath(element1);
		String path2 = getAfterPath(element2);
		if (path1 != null && path1.equals(path2)){
			return true;
		}
		return false;
	}

	/**
	 * Elements of other kinds have no items, so they can only match by path. An unresolved item
	 * can contribute several handles.
	 */
	private static Collection<IVersionableHandle> getItems(Object element){
		if (element instanceof IRemoteChangeSummary){
			return Collections.singletonList(((IRemoteChangeSummary)element).getItem());
		}
		if (element instanceof IConflictItem){
			return Collections.singletonList(((IConflictItem)element).getItem());
		}
		if (element instanceof ILocalChange){
			return Collections.singletonList(((ILocalChange)element).getTarget());
		}
		if (element instanceof IUnresolvedItem){
			return ((IUnresolvedItem)element).getHandles();
		}
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Returns null for elements without a path, and a null first path makes the path comparison in
	 * match fail.
	 */
	private static String getAfterPath(Object element){
		if (element instanceof IRemoteChangeSummary){
			return ((IRemoteChangeSummary)element).getAfterPath();
		}
		if (element instanceof IUnresolvedItem){
			return ((IUnresolvedItem)element).getPath();
		}
		if (element instanceof IConflictItem){
			return ((IConflictItem)element).getResourceName(true);
		}
		if (element instanceof ILocalChange){
			ILocalChange c = (ILocalChange)element;
			// type 4: the change is a deletion, so only the original path exists
			if (c.isType(4)){
				return c.getPath().toString();				
			} else {
				return c.getResultingPath().toString();				
			}
		}
		return null;
	}
}
