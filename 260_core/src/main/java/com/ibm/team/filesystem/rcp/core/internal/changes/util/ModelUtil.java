package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemBaseReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class contains a set of static utility functions for handling the
 * ComponentSyncModel.
 */
public class ModelUtil {
	/**
	 * Created once when the class loads, so every use shares this one instance and its time is the
	 * class-load time.
	 */
	public static final String DATA_NOT_AVAILABLE = "";
	public static final Date DATE_NOT_AVAILABLE = new Date();
	/**
	 * Each trace flag is read from the platform debug options once, at class load; only the value
	 * "true", in any case, turns it on. The fields are not final, so code can switch them at
	 * runtime.
	 */
	public static boolean TRACE_REFRESH = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.rcp.core/trace.componentsyncmodel.refresh")); //$NON-NLS-1$//$NON-NLS-2$
	public static boolean TRACE_CONTEXTS = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.rcp.core/trace.componentsyncmodel.contexts")); //$NON-NLS-1$//$NON-NLS-2$
	public static boolean TRACE_ACTIVE_WORKSPACES = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.rcp.core/trace.activeworkspaces")); //$NON-NLS-1$//$NON-NLS-2$	
	public static boolean TRACE_PORT_CACHE_UPDATE = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.rcp.core/trace.portscachemanager.update")); //$NON-NLS-1$//$NON-NLS-2$

	/**
	 * A resolver that always goes through RepositoryUtils.getTeamRepository with flags 0 for the
	 * given URI and repository id.
	 */
	public static final IRepositoryResolver phantomRepositoryResolutionAllowed = new IRepositoryResolver() {
		public ITeamRepository getRepoFor(String uri, UUID repoId) throws TeamRepositoryException {
			return RepositoryUtils.getTeamRepository(uri, 0, repoId);
		}
	};

	/**
	 * Returns a copy of the input collection with the counter-parts of the
	 * changes of type 8 appended.
	 * 
	 * @param localChanges
	 * @return
	 */
	public static Collection addCounterParts(Collection localChanges) {
		// The input collection is never modified. Counterparts go after all the original changes,
		// and a counterpart already in the input is added a second time.
		Collection forCommit = new ArrayList(localChanges);
		for (Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
			final ILocalChange localChange = (ILocalChange)iLocalChanges.next();
			if (localChange.isType(8))
				forCommit.add(localChange.getCounterpart());
		}
		return forCommit;
	}

	/**
	 * Commits the set of local changes supplied to a new Activity
	 * 
	 * @param teamPlace
	 * @param component
	 * @param localChanges
	 * @param setCurrent
	 * @param problemHandler
	 * @return
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	public static IChangeSetHandle commitToNewActivityLocalChanges(final IWorkspaceConnection teamPlace, final IComponentHandle component, Collection localChanges,
			final boolean setCurrent, final CommitDilemmaHandler problemHandler, final IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		try {
			// Work units are 30 for the change set, 2 for the request and 38 for the checkin,
			// which is 70 of 100; done() in the finally block closes out the rest.
			monitor.beginTask(Messages.ModelUtil_5, 100);

			localChanges = addCounterParts(localChanges);

			final ILocalChange[] toCommit = (ILocalChange[])localChanges.toArray(new ILocalChange[localChanges.size()]);

			IChangeSetHandle changeSet = null;

			// The change set is created even when there is nothing to commit, so empty input
			// returns a new, empty change set.
			changeSet = teamPlace.createChangeSet(component, "", setCurrent, new SubProgressMonitor(monitor, 30)); //$NON-NLS-1$

			if (toCommit.length != 0) {
				final ICheckinOperation ncio = IOperationFactory.instance.getCheckinOperation(problemHandler, IRepositoryResolver.EXISTING_SHARED);
				ncio.requestCheckin(toCommit, changeSet, null, new SubProgressMonitor(monitor, 2));
				ncio.run(new SubProgressMonitor(monitor, 38));
			}
			return changeSet;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Calculated the history sync report for source relative to destination
	 * 
	 * @param source
	 * @param destination
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static IChangeHistorySyncReport getHistorySyncReport(final IWorkspaceConnection source, final IWorkspaceConnection destination, final IProgressMonitor monitor)
			throws TeamRepositoryException {
		return source.compareTo(destination, 0, Collections.EMPTY_LIST, monitor);
	}

	/**
	 * Sorts the source list according to the reference list. Returns a new list
	 * contain the IItemHandle's from reference
	 * 
	 * @param source
	 * @param reference
	 * @return
	 */
	public static List sort(List source, List reference) {
		// Empty or single-element input returns an immutable list. A single element comes back
		// without being checked against the reference.
		if (source.size() == 0)
			return Collections.EMPTY_LIST;
		if (source.size() == 1)
			return Collections.singletonList(source.get(0));
		// The order follows the reference, and the elements added are the reference's own handles.
		// Source items missing from the reference are dropped, and a handle that appears twice in
		// the reference appears twice in the result.
		final List result = new ArrayList(source.size());

		for (final Iterator iReference = reference.iterator(); iReference.hasNext();) {
			final IItemHandle element = (IItemHandle)iReference.next();
			if (containsSameItemId(source, element))
				result.add(element);
		}
		return result;
	}

	/**
	 * Sorts the Collection of source activities according to the order of the
	 * reference list. Returns a new list containing the activities from source
	 * 
	 * @param source
	 * @param reference
	 * @return
	 */
	public static List sortActivities(Collection source, List reference) {
		// Same short cuts as sort, but the result holds the activities from source, ordered by
		// where their change sets appear in the reference.
		if (source.size() == 0)
			return Collections.EMPTY_LIST;
		if (source.size() == 1)
			return Collections.singletonList(source.iterator().next());
		final List result = new ArrayList(source.size());

		for (final Iterator iReference = reference.iterator(); iReference.hasNext();) {
			final IItemHandle element = (IItemHandle)iReference.next();
			final IRemoteActivity other = getSameItemId(source, element);
			if (other != null)
				result.add(other);
		}
		return result;
	}

	/**
	 * Returns true if an item handle with the same itemId is in the list
	 * 
	 * @param list
	 * @param handle
	 * @return
	 */
	public static boolean containsSameItemId(Collection list, IItemHandle handle) {
		for (final Iterator iter = list.iterator(); iter.hasNext();) {
			final IItemHandle other = (IItemHandle)iter.next();
			if (handle.sameItemId(other))
				return true;
		}
		return false;
	}

	/**
	 * Returns the activity whose change set has the same itemId as handle, or
	 * null if there is none
	 * 
	 * @param collection
	 * @param handle
	 * @return
	 */
	private static IRemoteActivity getSameItemId(Collection collection, IItemHandle handle) {
		// The first activity with a matching change set wins.
		for (final Iterator iter = collection.iterator(); iter.hasNext();) {
			final IRemoteActivity other = (IRemoteActivity)iter.next();
			if (handle.sameItemId(other.getChangeSetHandle()))
				return other;
		}
		return null;
	}

	/**
	 * Return true if the changeSummary is unresolved for the component
	 * 
	 * @param conflictReport
	 * @param component
	 * @param changeSummary
	 * @return
	 */
	static boolean isUnresolved(ILogicalConflictReport conflictReport, IComponentHandle component, IChangeSummary changeSummary) {
		// With no conflict report the conflict list is empty, so this returns false.
		return !getConflictsWith(component, changeSummary, conflictReport).isEmpty();
	}

	/**
	 * Returns the item conflict report for the item of changeSummary if it
	 * exists in the update report.
	 * 
	 * @param report
	 * @param changeSummary
	 * @return
	 */
	public static IItemConflictReport getItemConflictReport(IUpdateReport report, IChangeSummary changeSummary) {
		final IVersionableHandle handle = changeSummary.item();
		Collection changes = report.conflicts();
		for (final Iterator iter = changes.iterator(); iter.hasNext();) {
			final IItemConflictReport itemReport = (IItemConflictReport)iter.next();
			if (itemReport.item().sameItemId(handle))
				return itemReport;
		}
		return null;
	}

	/**
	 * Returns true if the report has potential conflicts
	 * 
	 * @param report
	 * @return
	 */
	public static boolean hasPotentialConflicts(IUpdateReport report, IComponentHandle component) {
		return !report.getConflictsForComponent(component).isEmpty();
	}

	/**
	 * Get the conflicts (pending changes on the component that conflict with
	 * this change). Returns an empty list if there is no conflict report.
	 * 
	 * @param appliedChange
	 * @return
	 */
	static Collection<ILogicalChange> getConflictsWith(IComponentHandle component, IChangeSummary appliedChange, ILogicalConflictReport conflictReport) {
		return conflictReport != null ? conflictReport.getPendingChanges(component, appliedChange) : Collections.EMPTY_LIST;
	}

	/**
	 * Returns the conflict for proposedChange
	 * 
	 * @param proposedChange
	 * @return
	 */
	static Collection<ILogicalChange> getConflictFor(IComponentHandle component, IChangeSummary proposedChange, ILogicalConflictReport conflictReport) {
		return conflictReport != null ? conflictReport.getChange(component, proposedChange.item()) : Collections.EMPTY_LIST;
	}

	/**
	 * Returns a list of handles from the item report list
	 * 
	 * @param itemBaseReports
	 * @return
	 */
	static List getVersionableHandles(Collection itemBaseReports) {
		final List handles = new ArrayList();
		for (final Iterator iter = itemBaseReports.iterator(); iter.hasNext();) {
			final IItemBaseReport itemReport = (IItemBaseReport)iter.next();
			handles.add(itemReport.item());
		}
		return handles;
	}

	/**
	 * Returns true if the change summary list contains a handle with the same
	 * item id
	 * 
	 * @param changeSummaries
	 * @param handle
	 * @return
	 */
	static boolean contains(List changeSummaries, IVersionableHandle handle) {
		for (final Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
			final IChangeSummary changeSummary = (IChangeSummary)iter.next();
			if (changeSummary.item().sameItemId(handle))
				return true;
		}
		return false;
	}

	public static IProgressMonitor monitorFor(IProgressMonitor monitor) {
		return monitor == null ? new NullProgressMonitor() : monitor;
	}

	/**
	 * Returns the new path hint for changes of type 8, else the path hint
	 * 
	 * @param changeSummary
	 * @return
	 */
	public static String[] getPathHint(IChangeSummary changeSummary) {
		// Changes of type 8 take the new path hint; all other changes take the plain path hint.
		return !changeSummary.isChangeType(8) ? changeSummary.getPathHint() : changeSummary.getNewPathHint();
	}

	/**
	 * Finds the item with the same item-id. If checkStateId is set then
	 * match both the item id and state id.
	 * 
	 * @param itemHandles
	 *            Must not be null
	 * @param item
	 * @param checkStateId
	 * @return
	 */
	public static IItemHandle find(List itemHandles, IItemHandle item, boolean checkStateId) {
		// Null arguments are rejected up front rather than failing inside the loop.
		if (itemHandles == null || item == null)
			throw new IllegalArgumentException();
		for (final Iterator iter = itemHandles.iterator(); iter.hasNext();) {
			final IItemHandle current = (IItemHandle)iter.next();
			// When checkStateId is false, the first handle with the same item id is returned,
			// whatever its state.
			if (current.sameItemId(item))
				if (!checkStateId || current.sameStateId(item))
					return current;
		}
		return null;
	}

	/**
	 * Returns every component of the connection except target. If the repository fails, the
	 * failure is logged and an empty list is returned, so nothing is excluded.
	 */
	static List excludedComponents(final IConnection connection, final IComponentHandle target) {
		final List excludedComponents = new ArrayList();
		try {
			List components = null;
			if (connection instanceof IWorkspaceConnection)
				components = ((IWorkspaceConnection)connection).getComponents();
			else if (connection instanceof IBaselineConnection)
				components = Collections.singletonList(((IBaselineConnection)connection).getComponent());
			else
				// should not happen
				throw new IllegalArgumentException("Unsupported Type " + connection); //$NON-NLS-1$
			for (Iterator iComponents = components.iterator(); iComponents.hasNext();) {
				final IComponentHandle component = (IComponentHandle)iComponents.next();
				if (!component.sameItemId(target))
					excludedComponents.add(component);
			}
		} catch (TeamRepositoryException e) {
			StatusUtil.log(CompareToNode.class, e);
		}
		return excludedComponents;
	}

	public static IChangeHistory changeHistory(IConnection connection, IComponentHandle component) throws TeamRepositoryException {
		if (connection instanceof IWorkspaceConnection)
			return ((IWorkspaceConnection)connection).changeHistory(component);
		else if (connection instanceof IBaselineConnection)
			return ((IBaselineConnection)connection).changeHistory();
		else
			// should not happen
			throw new IllegalArgumentException("Unsupported type " + connection); //$NON-NLS-1$
	}

	/**
	 * Calls the compareTo method for the supported connections. If target is
	 * provided then all other components are excluded where possible
	 * 
	 * @param connectionFrom
	 * @param connectionTo
	 * @param flags
	 * @param target
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static IChangeHistorySyncReport compareTo(final IConnection connectionFrom, final IConnection connectionTo, final int flags, IComponentHandle target,
			final IProgressMonitor monitor) throws TeamRepositoryException {
		// The time is taken only when tracing is on. logEnd runs in finally, so the duration is
		// printed even when the compare throws.
		long traceBegin = 0;
		if (TRACE_REFRESH)
			traceBegin = logBegin("ModelUtil.compareTo"); //$NON-NLS-1$
		try {
			// Only a workspace-to-workspace compare can exclude components. Every other pairing
			// compares the change histories of a single component.
			if ((connectionTo instanceof IWorkspaceConnection) && (connectionFrom instanceof IWorkspaceConnection)) {
				final List excludedComponents = target != null ? excludedComponents(connectionFrom, target) : Collections.EMPTY_LIST;
				return ((IWorkspaceConnection)connectionFrom).compareTo(((IWorkspaceConnection)connectionTo), flags, excludedComponents, monitor);
			}

			// without a target, use the component of a baseline connection
			if (target == null)
				if (connectionTo instanceof IBaselineConnection)
					target = ((IBaselineConnection)connectionTo).getComponent();
				else if (connectionFrom instanceof IBaselineConnection)
					target = ((IBaselineConnection)connectionFrom).getComponent();
			// If there is no target and neither side is a baseline connection, target is still
			// null at this point.
			return changeHistory(connectionFrom, target).compareChangeHistories(changeHistory(connectionTo, target), monitor);
		} finally {
			if (TRACE_REFRESH)
				logEnd("ModelUtil.compareTo", traceBegin); //$NON-NLS-1$
		}
	}

	/**
	 * Return true if the connection has the component
	 * 
	 * @param connection
	 * @param component
	 * @return
	 */
	public static boolean hasComponent(final IConnection connection, final IComponentHandle component) throws TeamRepositoryException {
		// A component that is no longer found makes getComponents return an empty list, so this
		// returns false instead of throwing.
		List components = getComponents(connection);
		for (final Iterator iComponents = components.iterator(); iComponents.hasNext();) {
			final IComponentHandle current = (IComponentHandle)iComponents.next();
			if (component.sameItemId(current))
				return true;
		}
		return false;
	}

	/**
	 * Returns the components for the connection
	 * 
	 * @param connection
	 * @return
	 */
	public static List<IComponentHandle> getComponents(IConnection connection) throws TeamRepositoryException {
		try {
			// Unsupported connection types throw IllegalArgumentException, which the catch below
			// does not handle.
			if (connection instanceof IWorkspaceConnection) {
				return ((IWorkspaceConnection)connection).getComponents();
			} else if (connection instanceof IBaselineConnection) {
				return Collections.singletonList(((IBaselineConnection)connection).getComponent());
			} else {
				throw new IllegalArgumentException("Unsupported type " + connection); //$NON-NLS-1$
			}
		} catch (ItemNotFoundException e) {
			// A missing item counts as having no components. Other repository errors still reach
			// the caller.
			return Collections.emptyList();
		}
	}

	/**
	 * Returns a list of common components
	 * 
	 * @param c1
	 * @param c2
	 * @return
	 */
	public static List getCommonComponents(IConnection c1, IConnection c2) throws TeamRepositoryException {
		// The result keeps the order of c1. The components of c2 are fetched again for every
		// component of c1.
		List components1 = getComponents(c1);
		List result = new ArrayList();
		for (Iterator iComponents1 = components1.iterator(); iComponents1.hasNext();) {
			IComponentHandle component = (IComponentHandle)iComponents1.next();
			if (hasComponent(c2, component))
				result.add(component);
		}
		return result;
	}

	/**
	 * Returns the set of change sets that are after the basis. This
	 * also includes Active ChangeSets if specified. If fetching fails, an
	 * empty list is returned.
	 * 
	 * @param contexts
	 * @param includeActiveChangeSets
	 * @param monitor
	 * @return Collection of IChangeSetHandles
	 */
	public static Collection<IChangeSetHandle> newChangeSetsAfterBasis(Collection<IComponentSyncContext> contexts, boolean includeActiveChangeSets, IProgressMonitor monitor) {
		// The result is a plain list with no de-duplication, so a change set reported by more than
		// one source appears more than once.
		SubMonitor progress = SubMonitor.convert(monitor, contexts.size());

		List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>();
		try {
			for (Iterator itr = contexts.iterator(); itr.hasNext();) {
				final IComponentSyncContext context = (IComponentSyncContext)itr.next();

				IComponentSyncModel model = context.getComponentSyncModel();
				// The cast assumes the context's model is a ComponentSyncModel; any other
				// implementation throws ClassCastException.
				int flags = ((ComponentSyncModel)model).getCompareToFlags();

				final IWorkspaceConnection source = context.getOutgoingTeamPlace();
				// Contexts with no outgoing workspace, or with neither an incoming nor an outgoing
				// remote, add nothing.
				if (source == null)
					continue;
				final IWorkspaceConnection incomingTarget = context.getRemoteIncomingTeamPlace();
				final IWorkspaceConnection outgoingTarget = context.getRemoteOutgoingTeamPlace();
				if (incomingTarget == null && outgoingTarget == null) {
					continue;
				}
				final IComponent component = context.getComponent();
				// Active change sets are added before the type checks, so they are included even
				// for contexts that stop below.
				if (includeActiveChangeSets) {
					result.addAll(source.activeChangeSets(component));
				}
				// Sync reports are fetched only for contexts of both type 2 and type 4.
				if (!context.isOfType(2)) {
					continue;
				}
				if (!context.isOfType(4)) {
					continue;
				}

				IChangeHistorySyncReport oldIncomingReport = context.getIncomingChangeHistorySyncReport();
				SyncCache.SyncDataFlow data = SyncCache.get().fetch(source, incomingTarget, flags, progress.newChild(1));
				IChangeHistorySyncReport newIncomingReport = data != null ? data.syncReport : null;

				if (newIncomingReport != null) {
					// With no earlier report, every change set after the basis counts as new.
					// Otherwise only what ComponentBaselineUtil.diff returns for the new and old
					// lists is added.
					if (oldIncomingReport == null) {
						result.addAll(newIncomingReport.incomingChangeSetsAfterBasis(component));
					} else {
						result.addAll(ComponentBaselineUtil.diff(newIncomingReport.incomingChangeSetsAfterBasis(component), oldIncomingReport
								.incomingChangeSetsAfterBasis(component)));
					}
				}

				IChangeHistorySyncReport oldOutgoingReport = context.getOutgoingChangeHistorySyncReport();
				data = SyncCache.get().fetch(source, incomingTarget, flags, progress.newChild(1));
				IChangeHistorySyncReport newOutgoingReport = data != null ? data.syncReport : null;

				if (newOutgoingReport != null) {
					if (oldOutgoingReport == null) {
						result.addAll(newOutgoingReport.outgoingChangeSetsAfterBasis(component));
					} else {
						result.addAll(ComponentBaselineUtil.diff(newOutgoingReport.outgoingChangeSetsAfterBasis(component), oldOutgoingReport
								.outgoingChangeSetsAfterBasis(component)));
					}
				}
			}
			return result;
		} catch (TeamRepositoryException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Sends text to System.out
	 * 
	 * @param text
	 *            String to display
	 */
	public static void log(String text) {
		System.out.println(text);
	}

	/**
	 * Sends text to System.out, optionally including a stack trace
	 * 
	 * @param text
	 *            String to display
	 * @param stackTrace
	 *            whether to include the stack trace of the caller
	 */
	public static void log(String text, boolean stackTrace) {
		// The Throwable is created here, so the printed trace shows this method's caller.
		if (stackTrace)
			new Throwable(text).printStackTrace(System.out);
		else
			System.out.println(text);
	}

	/**
	 * Log the beginning of a statement for performance tracing. Matching
	 * logEnd(String,long) with the same msg string must be called.
	 * 
	 * Note: logEnd merely informs the user how long the step took.
	 * 
	 * @param msg
	 *            String to identify this step (should stay the same as in
	 *            matching logEnd statement)
	 * @return long representing system time for use in matching logEnd
	 *         statement.
	 */
	public static long logBegin(String msg) {
		// Wall-clock milliseconds, so a change to the system clock between begin and end skews the
		// reported delay.
		long beginTime = System.currentTimeMillis();
		System.out.println("BEGIN:\t" + msg + " (" + new Date(beginTime) + ")"); //$NON-NLS-1$//$NON-NLS-3$ //$NON-NLS-2$
		return beginTime;
	}

	/**
	 * Log the end of a statement for performance tracing. Matching
	 * logBegin(String) with the same msg string must be called.
	 * 
	 * @param msg
	 *            String to identify this step (should stay the same as in
	 *            matching logBegin statement)
	 * @param beginTime
	 *            Long representing the system time at the start of this step
	 *            fetched from the matching logBegin statement.
	 */
	public static void logEnd(String msg, long beginTime) {
		long delay = (System.currentTimeMillis() - beginTime);
		System.out.println("END:\t" + msg + " (" + delay + " ms" + marker(delay) + ")"); //$NON-NLS-1$//$NON-NLS-3$ //$NON-NLS-2$
	}

	/**
	 * Marks slow steps by their bracket: for example, 1500 ms gives ">>" and 90000 ms gives
	 * ">>>>". Anything under one second gets no marker.
	 */
	private static String marker(long delay) {
		if (delay < 1000) {
			return ""; //$NON-NLS-1$
		} else if (delay < 10000) {
			return ">>"; //$NON-NLS-1$
		} else if (delay < 60000) {
			return ">>>"; //$NON-NLS-1$
		} else if (delay < 300000) {
			return ">>>>"; //$NON-NLS-1$
		}
		return ">>>>>"; //$NON-NLS-1$
	}
}
