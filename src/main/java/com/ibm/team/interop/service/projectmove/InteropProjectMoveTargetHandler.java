/*
 * Adjusts interop items as a project move saves them in the target repository, so that connection
 * and sync rule names stay unique there. preSaveItemInTarget either reuses an equivalent existing
 * connection or renames a clashing connection or sync rule, and records old-to-new names in a
 * shared map. preProjectMove clears that map, so it must run before any items are saved.
 * getChangedName reads the map back so property mappings that reference renamed sync rules can be
 * repointed. Each service comes from its setter when one was injected, otherwise from getService.
 */
package com.ibm.team.interop.service.projectmove;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.internal.IInternalInteropService;
import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class InteropProjectMoveTargetHandler extends AbstractProjectMoveTargetHandler {

	@Override
	public IStatus preProjectMove() throws TeamRepositoryException {
		// Name changes from an earlier move must not carry over into this one, so the map starts
		// empty.
		clearSyncNameChangesMap();

		return createOKStatus();
	}
	
	private void handleSyncRuleNameChanges(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
		for (RepositoryIterator<IItemHandle> syncRuleHandleIter = null; syncRuleHandleIter.hasNext();) {
			IItemHandle syncRuleHandle = syncRuleHandleIter.next();
			ISyncRule syncRule = (ISyncRule)getRepositoryItemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);

			boolean shouldSave = false;

			ISyncRule workingSyncRule = (ISyncRule)syncRule.getWorkingCopy();
			
			// Only the working copy is edited, and shouldSave decides after all its mappings are
			// checked whether a single save is needed.
			for (Iterator i = workingSyncRule.getPropertyMappings().iterator(); i.hasNext(); ) {
				IPropertyMapping map = (IPropertyMapping)i.next();

				String refSyncRuleName = map.getReferenceSyncRule();
				// Null or empty references name no rule and are skipped; a null from
				// getChangedName means that rule was not renamed.
				if (refSyncRuleName != null && !refSyncRuleName.equals("")) {
					String newName = getChangedName(refSyncRuleName);
					if (newName != null) {
						shouldSave = true;
						map.setReferenceSyncRule(newName);
					}
				}
				
			}

			if (shouldSave) {
				getInteropService().saveSyncRule(workingSyncRule);
			}
		}
	}


	private void resumeSynchronization(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) throws TeamRepositoryException {

		// Any exception, not only TeamRepositoryException, is swallowed, so a resume failure does
		// not fail the move.
		try {
			getInternalInteropService().resumeSynchronization(projectAreasToBeMoved, getRequestRepositoryURL());
		} catch (Exception e) {
			// make resume synchronization best-effort
		}
	}

	
	@Override
	public void postProjectMove() throws TeamRepositoryException {
		
	}
	
	/**
	 * Connections count as equivalent when user name, password and connection info are all equal,
	 * and the name is not compared. Each source getter's result is dereferenced, so those values
	 * must be non-null.
	 */
	private boolean equivalentConnections(IExternalRepositoryConnection source, IExternalRepositoryConnection target) {
		if (!source.getUsername().equals(target.getUsername())) {
			return false;
		}

		if (!source.getPassword().equals(target.getPassword())) {
			return false;
		}
	
		if (!source.getConnectionInfo().equals(target.getConnectionInfo())) {
			return false;
		}

		return true;
	}
	
	/**
	 * Scans every connection in the target and returns the first equivalent one, or null when none
	 * matches.
	 */
	private IExternalRepositoryConnection equivalentExternalRepositoryConnectionExists(IExternalRepositoryConnection conn) throws TeamRepositoryException {
		IExternalRepositoryConnection[] allTargets = getInteropService().getAllExternalRepositoryConnections();

		for (IExternalRepositoryConnection target : allTargets) {
			if (equivalentConnections(conn, target)) {
				return target;
			}
		}
		return null;
	}
	
	@Override
	public IItem preSaveItemInTarget(IItem item, boolean isCurrent,
			InputStream additionalContent, boolean[] mayCommit,
			ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
		
		if (item.getItemType().equals(IExternalRepositoryConnection.ITEM_TYPE)) {
			String name = ((IExternalRepositoryConnection)item).getName();
			
			IExternalRepositoryConnection match = equivalentExternalRepositoryConnectionExists((IExternalRepositoryConnection)item);
			// An equivalent connection already exists in the target, so null is returned instead
			// of the item, and the old name is mapped to the existing connection's name.
			if (match != null) {
				// map to the target name
				addNameChange(name, match.getName());

				return null;
			} else {
			
				String uniqueName = name;
	
				// find a name not yet used in the target: "name (moved)", then "name (moved) (2)", ...
				IExternalRepositoryConnection targetItem = getInteropService().findExternalRepositoryConnection(uniqueName);
				// With i = 0 the candidate is "name (moved)", and from i = 1 it is "name (moved)
				// (i+1)". For example, if "Sync" and "Sync (moved)" both exist, the next try is
				// "Sync (moved) (2)", then "(3)", and so on until findExternalRepositoryConnection
				// returns null.
				for (int i = 0; targetItem != null; i++) {
					uniqueName = NLS.bind("{0} (moved)", name);
					if (i > 0) {
						uniqueName = NLS.bind("{0} (moved) ({1})", name, Integer.valueOf(i + 1));
					}
					targetItem = getInteropService().findExternalRepositoryConnection(uniqueName);
				}
				// Unlike a renamed sync rule, a renamed connection is not added to the name change
				// map.
				if (!uniqueName.equals(name)) {
					((IExternalRepositoryConnection)item).setName(uniqueName);
				}
			}
		} else if ((item.getItemType().equals(ISyncRule.ITEM_TYPE))) {
			String name = ((ISyncRule)item).getName();
			String uniqueName = name;

			ISyncRule targetItem = getInteropService().findSyncRule(uniqueName);
			// Uses the same naming sequence as for connections, but checks clashes with
			// findSyncRule.
			for (int i = 0; targetItem != null; i++) {
				uniqueName = NLS.bind("{0} (moved)", name);
				if (i > 0) {
					uniqueName = NLS.bind("{0} (moved) ({1})", name, Integer.valueOf(i + 1));
				}
				targetItem = getInteropService().findSyncRule(uniqueName);
			}
			if (!uniqueName.equals(name)) {

				((ISyncRule)item).setName(uniqueName);
				// The old name is recorded so that sync rules that reference it can be pointed at
				// the new one.
				addNameChange(name, uniqueName);
			}
		}

		return item;
	}
	
	private void addNameChange(String oldName, String newName) {
		// Every access to the map locks on the map itself, because HashMap does no locking of its
		// own.
		synchronized (fsyncNameChangesMap) {
			fsyncNameChangesMap.put(oldName, newName);
		}
	}
	
	private String getChangedName(String oldName) {
		synchronized (fsyncNameChangesMap) {
			return fsyncNameChangesMap.get(oldName);
		}
	}

	private void clearSyncNameChangesMap() {
		synchronized (fsyncNameChangesMap) {
			fsyncNameChangesMap.clear();
		}
	}

	
	/***********************************services*********************************/

	public void setInternalInteropService(IInternalInteropService interopService) {
		fInternalInteropService = interopService;
	}
	
	private IInternalInteropService getInternalInteropService() {
		if (fInternalInteropService != null) {
			return fInternalInteropService;
		}
		// When no service was injected, it is looked up through getService on every call.
		return (IInternalInteropService)getService(IInternalInteropService.class);
	}

	public void setInteropService(IInteropService interopService) {
		fInteropService = interopService;
	}
	
	private IInteropService getInteropService() {
		if (fInteropService != null) {
			return fInteropService;
		}
		return (IInteropService)getService(IInteropService.class);
	}

	public void setRepositoryItemService(IRepositoryItemService itemService) {
		fRepositoryItemService = itemService;
	}
	
	private IRepositoryItemService getRepositoryItemService() {
		if (fRepositoryItemService != null) {
			return fRepositoryItemService;
		}
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}


	private IInternalInteropService fInternalInteropService;
	private IInteropService fInteropService;
	/**
	 * Maps an old sync rule or connection name to its name in the target. It keeps one entry per
	 * old name, and the latest put wins.
	 */
	private Map<String, String> fsyncNameChangesMap = new HashMap<String, String>();
	private IRepositoryItemService fRepositoryItemService;
}
