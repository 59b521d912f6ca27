package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings(value={"unchecked"})
public class WorkspaceUtil {

	/**
	 *  Maximum length of a workspace description (32K).
	 */
	public static final int WORKSPACE_DESCRIPTION_LIMIT = 32768;

	private WorkspaceUtil() {
		// prevent instantiation
	}

	public static List<AbstractPlaceWrapper> itemsToWrappers(ITeamRepository repo, Collection<IWorkspace> workspaces) {
		return itemsToWrappers(repo, workspaces, false);
	}

	public static List<AbstractPlaceWrapper> itemsToWrappers(ITeamRepository repo, Collection<IWorkspace> workspaces, boolean allowFolderActions) {

		workspaces = removeNulls(workspaces);
		// The returned empty list is immutable, so callers must not add to it.
		if (workspaces.isEmpty()) {
			return Collections.emptyList();
		}

		final List<AbstractPlaceWrapper> result = new ArrayList<AbstractPlaceWrapper>(workspaces.size());
		for (IWorkspace workspace : workspaces) {
			AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper(workspace);
			wrapper.setAllowFolderActions(allowFolderActions);
			result.add(wrapper);
		}
		return result;
	}

	// Returns the same collection when it holds no null. Otherwise it returns a new list that
	// keeps the order of the non-null items.
	private static <T> Collection<T> removeNulls(Collection<T> items) {
		if (!items.contains(null)) {
			return items;
		}
		List<T> result = new ArrayList<T>(items.size());
		for (T item : items) {
			if (item != null) {
				result.add(item);
			}
		}
		return result;
	}

	public static AbstractPlaceWrapper toWrapper(IWorkspaceConnection connection) {
		return AbstractPlaceWrapper.newWrapper(connection.getResolvedWorkspace());
	}

	public static IAuditableHandle getComponentOwner(IWorkspaceConnection connection) {
		// Only contributor or process area owners are returned as they are. Any other owner falls
		// back to the logged-in contributor.
		if (connection.getOwner() instanceof IContributorHandle || connection.getOwner() instanceof IProcessAreaHandle) {
			return connection.getOwner();
		}
		IContributor contributor = connection.teamRepository().loggedInContributor();
		// Fails with an assertion error when no contributor is logged in on the repository.
		Assert.isNotNull(contributor);
		return (IContributorHandle)contributor.getItemHandle();
	}

	// A connection counts as deleted once the workspace manager no longer lists it among its known
	// connections.
	public static boolean isDeleted(IWorkspaceConnection connection) {
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(connection.teamRepository());
		return !mgr.knownWorkspaceConnections().contains(connection);
	}

	/**
	 * Returns the connection that is associated with the given wrapper, or <code>null</code>
	 * if such a connection cannot be determined.
	 * 
	 * @param wrapper Wrapper to determine the connection for.
	 * @param monitor Progress monitor to report progress on. May be <code>null</code>.
	 * @return A connection that is associated with the given wrapper, or <code>null</code>
	 * if such a connection cannot be determined.
	 * @throws TeamRepositoryException
	 */
	public static IConnection getConnection(AbstractWrapper wrapper, IProgressMonitor monitor) throws TeamRepositoryException {
		// Any other wrapper type, or null, gives null.
		if (wrapper instanceof AbstractPlaceWrapper) {
			return ((AbstractPlaceWrapper)wrapper).getWorkspaceConnection(monitor);
		} else if (wrapper instanceof BaselineWrapper) {
			return ((BaselineWrapper)wrapper).getBaselineConnection(monitor);
		} else if (wrapper instanceof WorkspaceComponentWrapper) {
			return ((WorkspaceComponentWrapper)wrapper).getWorkspaceConnection();
		}
		return null;
	}

	/**
	 * Returns the {@link ItemNamespace} that is associated with the given wrapper, or <code>null</code>
	 * if such a namespace cannot be determined.
	 * 
	 * @param wrapper Wrapper to determine the namespace for.
	 * @return A namespace that is associated with the given wrapper, or <code>null</code>
	 * if such a namespace cannot be determined.
	 */
	public static ItemNamespace getNamespace(AbstractWrapper wrapper) {
		if (wrapper instanceof BaselineWrapper) {
			return ((BaselineWrapper)wrapper).getNamespace();
		} else if (wrapper instanceof WorkspaceComponentWrapper) {
			return ((WorkspaceComponentWrapper)wrapper).getNamespace();
		}
		return null;
	}

	/**
	 * Returns the component that is associated with the given wrapper, or <code>null</code>
	 * if such a component cannot be determined.
	 * 
	 * @param wrapper Wrapper to determine the component for.
	 * @return A component that is associated with the given wrapper, or <code>null</code>
	 * if such a component cannot be determined.
	 */
	public static IComponent getComponent(AbstractWrapper wrapper) {
		if (wrapper instanceof BaselineWrapper) {
			return ((BaselineWrapper)wrapper).getComponent();
		} else if (wrapper instanceof WorkspaceComponentWrapper) {
			return ((WorkspaceComponentWrapper)wrapper).getComponent();
		}
		return null;
	}

	public static List<WorkspaceComponentWrapper> getComponentWrappers(IWorkspaceConnection connection, IProgressMonitor monitor)
			throws TeamRepositoryException {
		List handles = connection.getComponents();
		Collection<IComponent> components = connection.teamRepository().itemManager().fetchCompleteItems(handles, 0, monitor);
		List<WorkspaceComponentWrapper> result = NewCollection.arrayList(components.size());
		for (IComponent component : components) {
			// A null entry in the fetched components gets no wrapper, so the result can be shorter
			// than the handle list.
			if (component != null) {
				result.add(WorkspaceComponentWrapper.newWrapper(connection, component));
			}
		}
		return result;
	}

    public static List<SnapshotWrapper> getBaselineSetWrappers(ITeamRepository repo,IWorkspace workspace, int max, String namePattern, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // A null repository or workspace gives an immutable empty list and does not search.
        if(repo != null && workspace != null){
            // Progress is split evenly between the search and the fetch, 50 units each.
            SubMonitor progress = SubMonitor.convert(monitor, Messages.WorkspaceUtil_1, 100);
            IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
            IBaselineSetSearchCriteria baselineSetSearchCriteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
            baselineSetSearchCriteria.setOwnerWorkspaceOptional(workspace);
            baselineSetSearchCriteria.setPartialNameIgnoreCase(namePattern);
    		
		    List snapshotHandles = workspaceManager.findBaselineSets(baselineSetSearchCriteria, max, progress.newChild(50));
		    IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(snapshotHandles, 1, progress.newChild(50));
            List<SnapshotWrapper> result = new ArrayList<SnapshotWrapper>(fetchResult.getRetrievedItems().size());
            for(Object o : fetchResult.getRetrievedItems()){
                // Retrieved items that are not baseline sets are skipped.
                if(o instanceof IBaselineSet)
                 result.add(new SnapshotWrapper(workspace, (IBaselineSet) o));
            }
            return result;
        }else {
        	return Collections.emptyList();
        }

	}
	
	public static List<SnapshotWrapper> getBaselineSetWrappers(ITeamRepository repo,IWorkspace workspace, int max, IProgressMonitor monitor)
    	throws TeamRepositoryException {
		// Passes a null name pattern to the search criteria.
		return getBaselineSetWrappers(repo, workspace, max, null, monitor);
	}
	
    /**
     * Returns a list of SnapshotComponentWrappers for the specified baseline set
     * 
     * @param connection - workspace connection
     * @param bset - snapshot
     * @param monitor - progress monitor
     * @return list of SnapShotComponentWrappers
     * @throws TeamRepositoryException
     */
    public static List<SnapshotComponentWrapper> getBaselineSetComponentWrappers(IWorkspaceConnection connection, IBaselineSet bset, IProgressMonitor monitor)
		throws TeamRepositoryException {

        List<IBaselineHandle> baselineHandles = bset.getBaselines();
        
		// fetch complete items for the baselines of the baseline set
		IFetchResult fetchResult = connection.teamRepository().itemManager().fetchCompleteItemsPermissionAware(baselineHandles, 0, monitor);
		// Only the retrieved baselines are used from here on, so a baseline that is not among them
		// gets no wrapper.
		List<IBaseline> baselines = fetchResult.getRetrievedItems();
		
		// create list of component handles
        List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
        Iterator iterator = baselines.iterator();
        // The update clause runs after each body pass, so every retrieved baseline adds exactly
        // one component handle, in the same order as the baselines.
        for (IBaseline baseline = null; iterator.hasNext(); componentHandles.add(baseline.getComponent())) {
            baseline = (IBaseline)iterator.next();
        }

		List<IComponent> components = connection.teamRepository().itemManager().fetchCompleteItems(componentHandles, 0, monitor);
        List<SnapshotComponentWrapper> result = new ArrayList<SnapshotComponentWrapper>(baselines.size());
        // The position in baselines is used as the index into components, so the two lists must
        // stay aligned one to one.
        int count = 0;
        for (Iterator iterator1 = baselines.iterator(); iterator1.hasNext();)
        {
            IBaseline baseline = (IBaseline)iterator1.next();

            // A null baseline or a null component at the same position gets no wrapper, but count
            // still advances to keep the positions aligned.
            if (baseline != null && components.get(count) != null)
            {
                result.add(new SnapshotComponentWrapper(connection, components.get(count), baseline, bset));
            }
            
            count++;
        }
        return result;
    }

	// Every element must be an AbstractWrapper, or the cast throws. The result keeps the order and
	// size of the input.
	public static List getItems(List wrappers) {
		List result = new ArrayList(wrappers.size());
		for (Iterator iterator = wrappers.iterator(); iterator.hasNext();) {
			AbstractWrapper wrapper = (AbstractWrapper) iterator.next();
			result.add(wrapper.getItem());
		}
		return result;
	}

	public static WorkspaceComponentWrapper getComponentWrapper(Object element) {
		if (element instanceof WorkspaceComponentWrapper) {
			return (WorkspaceComponentWrapper) element;
		}
		if (element instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext) element;
			// A sync context yields a wrapper only when it is local. Otherwise the result is null.
			if (context.isLocal()) {
				return WorkspaceComponentWrapper.newWrapper(context.getOutgoingTeamPlace(), context.getComponent());
			}
		}
		return null;
	}

	public static IWorkspaceHandle getAdditionWorkspaceScopes(Object element) {
		if (element instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext) element;
			IWorkspaceConnection incomingTeamPlace = context.getRemoteIncomingTeamPlace();
			// Only logged-in local contexts give a scope. The remote incoming workspace is
			// preferred over the remote outgoing one.
			if (context.getLoggedIn() && context.isLocal()) {
				if (incomingTeamPlace != null) {
					return incomingTeamPlace.getResolvedWorkspace();
				}
				IWorkspaceConnection outgoingTeamPlace = context.getRemoteOutgoingTeamPlace();
				if (outgoingTeamPlace != null) {
					return outgoingTeamPlace.getResolvedWorkspace();
				}
			}
		}
		return null;
	}

	public static boolean confirmComponentOperationOnStream(Shell shell) {
		String title = Messages.WorkspaceUtil_2;
		String message = Messages.WorkspaceUtil_3;
		return DialogUtil.openConfirm(shell, title, message, MessageDialog.WARNING, false);
	}
	
	public static boolean hasActiveChanges(ContributorPlaceComponentWrapper wrapper) {
		// True when the workspace has at least one active change set in the wrapper's component.
		return !wrapper.getWorkspaceConnection().activeChangeSets(wrapper.getComponent()).isEmpty();
	}

	public static boolean hasPendingChanges(WorkspaceComponentWrapper wrapper) {
		// True as soon as any sync context of this workspace and component has local changes that
		// are not checked in.
		for (IComponentSyncContext context : FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts(wrapper.getWorkspaceConnection(), wrapper.getComponent())) {
			if (hasPendingChanges(context)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasPendingChanges(IComponentSyncContext context) {
		// Pending means local changes that are not checked in, which is the local change source,
		// not the outgoing activities.
		if (context.getLocalChangeSource().size() > 0) {
			return true;
		}
		return false;
	}

	public static boolean hasUndeliveredChanges(WorkspaceComponentWrapper wrapper, boolean excludeActive) {
		return hasUndeliveredChanges(wrapper.getWorkspaceConnection(), wrapper.getComponent(), excludeActive);
	}

	/**
	 * Returns <code>true</code> if the given workspace has undelivered changes, <code>false</code> otherwise.
	 * 
	 * @param workspace A workspace connection to search for undelivered changes.
	 * @param component The component to search in.
	 * @param excludeActive If <code>true</code>, undelivered changes that are part of an active change set are ignored.
	 * @return <code>true</code> if the given workspace has undelivered changes, <code>false</code> otherwise.
	 */
	public static boolean hasUndeliveredChanges(IWorkspaceConnection workspace, IComponentHandle component, boolean excludeActive) {
		// Stops at the first context with undelivered changes. No contexts means false.
		for (IComponentSyncContext context : FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts(workspace, component)) {
			if (hasUndeliveredChanges(context, excludeActive)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the given component sync context has undelivered changes, <code>false</code> otherwise.
	 * 
	 * @param context A component sync context to search for undelivered changes.
	 * @param excludeActive If <code>true</code>, undelivered changes that are part of an active change set are ignored.
	 * @return <code>true</code> if the given component sync context has undelivered changes, <code>false</code> otherwise.
	 */
	private static boolean hasUndeliveredChanges(IComponentSyncContext context, boolean excludeActive) {

		// An empty outgoing activity source means nothing is undelivered, whatever excludeActive
		// is.
		if (context.getOutgoingActivitySource().size() > 0) {
			if (!excludeActive) {
				return true;
			}
			Collection<IRemoteActivity> outgoing = ComponentSyncUtil.getActivities(context.getOutgoingActivitySource());
			// The set is ordered by ItemIdComparator, so contains() matches change sets through
			// that comparator and not through equals().
			TreeSet active = new TreeSet(ItemIdComparator.INSTANCE);
			active.addAll(context.getOutgoingTeamPlace().activeChangeSets(context.getComponent()));
			// When active change sets are excluded, an outgoing activity with no change set never
			// counts as undelivered.
			for (IRemoteActivity change : outgoing) {
				IChangeSet cs = change.getChangeSet();
				if (cs != null && !active.contains(cs)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasChanges(IComponentSyncContext[] contexts) {
		// An empty array gives false.
		for (IComponentSyncContext context : contexts) {
			if (hasChanges(context)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasChanges(IComponentSyncContext context) {
		// A stream never counts as having changes, even when its contexts have outgoing or local
		// changes.
		if (context.getOutgoingTeamPlace().isStream()) {
			return false;
		}
		if (hasUndeliveredChanges(context, false) || hasPendingChanges(context)) {
			return true;
		}
		return false;
	}

	public static IWorkspaceConnection getKnownConnection(ITeamRepository repo, IWorkspaceHandle workspace) {
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		List known = workspaceManager.knownWorkspaceConnections();
		for (Iterator iterator = known.iterator(); iterator.hasNext();) {
			IWorkspaceConnection connection = (IWorkspaceConnection) iterator.next();
			// Matches by item id and returns the first known connection that matches, or null when
			// the workspace is not known.
			if (connection.getResolvedWorkspace().sameItemId(workspace)) {
				return connection;
			}
		}
		return null;
	}

	public static IWorkspace getWorkspace(Object element) {
		// The adapter check comes first, so an element that adapts to a place wrapper is used that
		// way even if it is also a sync context. A null element or any other type throws
		// IllegalArgumentException.
		if (element != null && Adapters.hasAdapter(element, AbstractPlaceWrapper.class)) {
			AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) Adapters.getAdapter(element, AbstractPlaceWrapper.class);
			return wrapper.getWorkspace();
		}
		if (element instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context = (IWorkspaceSyncContext) element;
			return context.getLocal().getResolvedWorkspace();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Obtains the repository from the element, which may be adaptable to a workspace wrapper, or a workspace sync context.
	 * @param element An element adaptable to a workspace wrapper, or a workspace sync context.
	 * @return The repository.
	 * @throws IllegalArgumentException if the element is neither.
	 */
	public static ITeamRepository getRepository(Object element) {
		// The same lookup order as getWorkspace: the adapter first, then the workspace sync
		// context, otherwise IllegalArgumentException.
		if (element != null && Adapters.hasAdapter(element, AbstractPlaceWrapper.class)) {
			AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) Adapters.getAdapter(element, AbstractPlaceWrapper.class);
			return wrapper.getRepository();
		}
		if (element instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context = (IWorkspaceSyncContext) element;
			return context.teamRepository();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Displays a warning if the given elements have conflicts or unchecked-in changes. There are different messages
	 * displayed depending on which kinds of changes were found.
	 * @param shell The shell to display the dialog in.
	 * @param contexts A selection of sync contexts or workspace component wrappers.
	 * @return <code>false</code> If the user was prompted and cancelled. <code>true</code> otherwise.
	 */
	public static boolean confirmUnresolvedAndConflictsForReplace(Shell shell, List<? extends Object> contexts) {

		boolean hasConflicts = false;
		boolean hasUncheckedInChanges = false;

		// Both flags accumulate across all selected elements. Elements of any other type add no
		// contexts.
		for (Object object : contexts) {
			List<IComponentSyncContext> syncCtx = new ArrayList<IComponentSyncContext>();
			if (object instanceof IComponentSyncContext) {
				syncCtx.add((IComponentSyncContext)object);
			} else if (object instanceof IWorkspaceSyncContext) {
				IWorkspaceSyncContext context = (IWorkspaceSyncContext) object;
				syncCtx.addAll(Arrays.asList(context.getComponentSyncContexts()));
			} else if (object instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)object;
				syncCtx.addAll(Arrays.asList(FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts(wrapper.getWorkspaceConnection(), wrapper.getComponent())));
			}

			// now for each sync context, look for unresolved or conflicts
			for (IComponentSyncContext context : syncCtx) {
				if (context.getOutgoingActivitySource().getConflictItems().size() > 0) {
					hasConflicts = true;
				}
				if (context.getLocalChangeSource().size() > 0) {
					hasUncheckedInChanges = true;
				}
			}
		}

		String message = null;
		// At most one dialog is shown. When both kinds of change are found, the combined message
		// takes precedence over each single one.
		if (hasConflicts && hasUncheckedInChanges) {
			message = Messages.WorkspaceUtil_4;
		} else if (hasConflicts) {
			message = Messages.WorkspaceUtil_5;
		} else if (hasUncheckedInChanges) {
			message = Messages.WorkspaceUtil_6;
		}

		if (message != null) {
			return DialogUtil.openConfirm(shell, Messages.WorkspaceUtil_7, message, MessageDialog.WARNING, false);
		} else {
			// The user is not prompted when nothing was found.
			return true;
		}

	}

	public static String getOwnerName(IAuditable owner) {
		if (owner instanceof IContributor) {
			IContributor contributor = (IContributor) owner;
			return contributor.getName();
		}
		if (owner instanceof IProcessArea) {
			IProcessArea processArea = (IProcessArea) owner;
			return processArea.getName();
		}
		// Any other owner type, including null, gets the fallback label.
		return Messages.WorkspaceUtil_8;
	}

	/**
	 * Returns a validator for component names.
	 */
	public static IInputValidator getComponentNameValidator() {
		return new IInputValidator() {
			@Override
			public String isValid(String newText) {
				// A non-null return marks the input invalid, so empty text blocks the dialog
				// without showing an error message.
				if (newText.equals("")) {
					return "";
				}
				IStatus status = IItemValidator.INSTANCE.validateAttribute(IComponent.ITEM_TYPE, IComponent.NAME_PROPERTY, newText);
				// A null return means the name is accepted.
				return status.isOK() ? null : status.getMessage();
			}
		};
	}

	/**
	 * Returns a validator for stream names.
	 */
	public static IInputValidator getWorkspaceStreamNameValidator() {
		return new IInputValidator() {
			@Override
			public String isValid(String newText) {
				// The same rule as the component name validator: empty text is invalid but shows
				// no message.
				if (newText.equals("")) {
					return "";
				}
				IStatus status = IItemValidator.INSTANCE.validateAttribute(IWorkspace.ITEM_TYPE, IWorkspace.NAME_PROPERTY, newText);
				return status.isOK() ? null : status.getMessage();
			}
		};
	}

	public static String getDefaultComponentName(String workspaceName) {
		return NLS.bind(Messages.WorkspaceUtil_defaultComponentName, workspaceName);
	}

	/**
	 * Returns the configuration that is associated with the given wrapper, or <code>null</code>
	 * if such a configuration cannot be determined.
	 * 
	 * @param wrapper Wrapper to determine the configuration for.
	 * @param monitor Progress monitor to report progress on. May be <code>null</code>.
	 * @return A configuration that is associated with the given wrapper, or <code>null</code>
	 * if such a configuration cannot be determined.
	 * @throws TeamRepositoryException
	 */
	public static IConfiguration configuration(AbstractWrapper wrapper, IProgressMonitor monitor) throws TeamRepositoryException {
		// Any other wrapper type, or null, gives null. Only the baseline branch uses the monitor.
		if (wrapper instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper componentWrapper = (WorkspaceComponentWrapper)wrapper;
			return componentWrapper.getWorkspaceConnection().configuration(componentWrapper.getComponent());
		} else if (wrapper instanceof BaselineWrapper) {
			BaselineWrapper baseline = (BaselineWrapper)wrapper;
			return baseline.getBaselineConnection(monitor).configuration();
		}
		return null;
	}

	// Turns a UI pattern into a regular expression: * becomes .*, ? becomes ., and only the
	// characters listed in the switch are escaped. Any other character is copied as is. Example:
	// "ab" with both flags gives ".*ab.*". "*a" with matchAnyAtBeginning gives ".*a", with no
	// doubled prefix. Empty text gives "" whatever the flags are.
	public static String convertToRegex(String text, boolean matchAnyAtBeginning, boolean matchAnyAtEnd) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // add a .* match if looking for substring matches and it's the first character 
            if (matchAnyAtBeginning && i==0 && ch != '*') {
            	buffer.append(".*");
            }
            switch (ch) {
		        // Escape backslash and other supported escape characters
		        case '\\': buffer.append("\\\\"); break;
		        case '[': buffer.append("\\["); break;
		        case ']': buffer.append("\\]"); break;
		        case '(': buffer.append("\\("); break;
		        case ')': buffer.append("\\)"); break;
		        case '.': buffer.append("\\."); break;
		        
		        // Change * to .* meaning MATCH ANY, 0, 1 OR more TIMES. In regex, single * is invalid
		        case '*': buffer.append(".*"); break;
		        // Change ? to . meaning MATCH EXACTLY 1 any character.
		        case '?': buffer.append("."); break;
		        
		        // by default, just add the character
		        default: buffer.append(ch);
            }
            // add a .* match if looking for substring matches and it's the last character 
            if (matchAnyAtEnd && i==text.length()-1 && ch != '*') {
            	buffer.append(".*");
            }
        }
        return buffer.toString();
	}
	
	/**
	 * Convert a query pattern to the pattern used by the UI.  % is converted to *, _ to ?, and
	 * escaped %, _ and \ are unescaped.
	 * @param text query pattern
	 * @return ui pattern.
	 */
	public static String reverseConvertToQueryPattern(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			// Each break below sits inside a try but still ends the switch, so a matched escape
			// skips the fallback append at the end of this case. When the backslash is the last
			// character, charAt(i + 1) throws, the catch blocks swallow it, and the backslash is
			// copied as is. Example: "a\%b_" becomes "a%b?", a doubled backslash becomes one
			// backslash, and a trailing "\" stays.
			case '\\':
				try {
					if('%' == text.charAt(i + 1)) {
						buffer.append('%');
						// Skip the escaped character so it is not read again as a wildcard.
						i++;
						break;
					}
				} catch(IndexOutOfBoundsException e) {
				}
				try {
						if('_' == text.charAt(i + 1)) {
							buffer.append('_');
							i++;
							break;
						}
				} catch(IndexOutOfBoundsException e) {
				}
				try {
						if('\\' == text.charAt(i + 1)) {
							buffer.append('\\');
							i++;
							break;
						}
				} catch(IndexOutOfBoundsException e) {
				}
				// a backslash that escapes nothing is kept as is
				buffer.append(ch);
				break;
			case '%':
				buffer.append('*');
				break;
			case '_':
				buffer.append('?');
				break;
			default:
				buffer.append(ch);
			}
		}
		
		return buffer.toString();
	}
}
