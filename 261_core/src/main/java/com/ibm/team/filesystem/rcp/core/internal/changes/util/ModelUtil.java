/*
 * Static helpers for the component sync model. They commit local changes into a freshly created
 * change set and accept change sets, building a new sync report and retrying once when the given
 * report is stale. They also order handles by a reference list and look up update or conflict
 * entries by item id. Other helpers compare workspace or baseline connections, either through a
 * server compare or through change histories, and collect change sets that appeared after the
 * basis across sync contexts. Two trace flags, read once at class load, switch on timing output
 * through logBegin and logEnd.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemBaseReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.ByteArrayOutputStream;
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

public class ModelUtil {
	public static final String DATA_NOT_AVAILABLE = "";  //NON-NLS-1$

    public static final Date DATE_NOT_AVAILABLE = new Date();  // Sentinal value

    /**
     * Only a debug option equal to "true", ignoring case, enables tracing. A missing option gives
     * null, which equalsIgnoreCase treats as false.
     */
    public static boolean TRACE_REFRESH = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.rcp.core/trace.componentsyncmodel.refresh"));
    public static boolean TRACE_CONTEXTS = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.rcp.core/trace.componentsyncmodel.contexts"));

    /**
     * Returns a new list and leaves the input untouched. It holds every original change, followed
     * by the counterpart of each change that passes isType(8). For example, three changes with one
     * passing give four elements.
     */
    public static Collection addCounterParts(Collection localChanges) {
	    Collection forCommit = new ArrayList(localChanges);
	    
	    // add in counterparts as handles are not valid for renames
	    for(Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
	    	ILocalChange localChange = (ILocalChange) iLocalChanges.next();
	    	if (localChange.isType(8)) {
	    		forCommit.add(localChange.getCounterpart());
	    	}
	    }
        return forCommit;
    }

	/**
	 * The monitor must be non-null because beginTask is called on it directly; callers can pass it
	 * through monitorFor first. Of the 100 progress units, 30 go to creating the change set and 40
	 * to the check-in.
	 */
	public static IChangeSetHandle commitToNewActivityLocalChanges(IWorkspaceConnection teamPlace, IComponentHandle component, Collection localChanges, boolean setCurrent, CommitDilemmaHandler problemHandler, IProgressMonitor monitor)
			throws FileSystemClientException, TeamRepositoryException {

	    	try {
	    		monitor.beginTask(Messages.ModelUtil_5, 100);
		        // add in counterparts as handles are not valid for renames
		        localChanges = addCounterParts(localChanges);
		        
		        ILocalChange[] toCommit = (ILocalChange[]) localChanges.toArray(new ILocalChange[localChanges.size()]);
		        
		        IChangeSetHandle changeSet= null;
		        // The change set is created, with an empty comment, before anything is checked in.
		        // It therefore exists, and is returned, even when there is nothing to commit.
		        changeSet = teamPlace.createChangeSet(component, "", setCurrent, new SubProgressMonitor(monitor, 30)); //$NON-NLS-1$
		        if (toCommit.length != 0) {
		            new NewCheckInOperation(teamPlace, component, changeSet, toCommit, problemHandler).run(new SubProgressMonitor(monitor, 40));
		        }
		        return changeSet;
	    	} finally {
	    		monitor.done();
	    	}
    }
	
	/**
	 * Compares change sets only and excludes no components.
	 */
	public static IChangeHistorySyncReport getHistorySyncReport(IWorkspaceConnection source, IWorkspaceConnection destination, IProgressMonitor monitor) throws TeamRepositoryException {
		return source.compareTo(destination, WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY, Collections.EMPTY_LIST, monitor);
	}

    /**
     * The first attempt uses the caller's sync report and half of the progress. On
     * StaleDataException a fresh report is computed from teamPlaceTo against teamPlaceFrom (25
     * units), and the accept runs once more (25 units). A second stale failure propagates to the
     * caller.
     */
    public static void accept(IWorkspaceConnection teamPlaceTo, IWorkspaceConnection teamPlaceFrom, IChangeHistorySyncReport syncReport, 
                              List changeSetHandles, 
                              AcceptDilemmaHandler problemHandler, IProgressMonitor monitor)
            throws FileSystemClientException, TeamRepositoryException
    {
    	try {
    		SubMonitor progress= SubMonitor.convert(monitor, 100);
        	progress.beginTask(Messages.ModelUtil_7, 100);
        	try {
        		IAcceptOperation acceptOp= IEclipseFileSystemManager.instance.getAcceptOperation(problemHandler);
        		acceptOp.acceptCombined(teamPlaceTo, syncReport, Collections.EMPTY_LIST, changeSetHandles);
        		acceptOp.run(progress.newChild(50));
        	} catch (StaleDataException e) {
				// OK, operating on a stale syncReport. Lets just generate a new one.
        		IAcceptOperation acceptOp= IEclipseFileSystemManager.instance.getAcceptOperation(problemHandler);
        		acceptOp.acceptCombined(teamPlaceTo, getHistorySyncReport(teamPlaceTo, teamPlaceFrom, progress.newChild(25)), 
        				                Collections.EMPTY_LIST, changeSetHandles);
        		acceptOp.run(progress.newChild(25));
        	}
        } finally {
    		monitor.done();
    	}
    }

    /**
     * Return the elements of the reference list whose item ids appear in the source, in reference order.
     */
    public static List sort(List source, List reference) {
        // An empty source returns the immutable empty list.
        if (source.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        
        // A single-element source is returned as is, even if its id is absent from reference. For
        // example, source [X] with reference [] gives [X], while source [X, Y] with reference []
        // gives [].
        if (source.size() == 1) {
            return Collections.singletonList(source.get(0));
        }

        List result = new ArrayList(source.size());
        
        // The result holds the reference's handle objects, not the source's, ordered as in
        // reference.
        for (Iterator iReference = reference.iterator(); iReference.hasNext();) {
            IItemHandle element = (IItemHandle) iReference.next();
            if (containsSameItemId(source, element)) {
                result.add(element);
			}
		}

        return result;
    }


    /**
     * Works like sort, but matches each reference handle against the change set handle of each
     * activity and returns the matching activities in reference order. The zero- and one-element
     * shortcuts also apply here, and both return immutable lists.
     */
    public static List sortActivities(Collection source, List reference) {
        if (source.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        
        if (source.size() == 1) {
            return Collections.singletonList((source.iterator().next()));
        }

        List result = new ArrayList(source.size());
        
        for (Iterator iReference = reference.iterator(); iReference.hasNext();) {
            IItemHandle element = (IItemHandle) iReference.next();
            IRemoteActivity other= getSameItemId(source, element);
            if (other != null) {
                result.add(other);
			}
		}

        return result;
    }

	/**
	 * A linear scan by item id that ignores state ids. This makes sort cost source size times
	 * reference size.
	 */
	public static boolean containsSameItemId(Collection list, IItemHandle handle) {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
			IItemHandle other = (IItemHandle) iter.next();
			if (handle.sameItemId(other)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first activity whose change set handle has the handle's item id, or null when
	 * none does.
	 */
	private static IRemoteActivity getSameItemId(Collection collection, IItemHandle handle) {
        for (Iterator iter = collection.iterator(); iter.hasNext();) {
			IRemoteActivity other = (IRemoteActivity) iter.next();
			if (handle.sameItemId(other.getChangeSetHandle())) {
				return other;
			}
		}
		return null;
	}

    /**
     * A null conflict report yields an empty collection from getConflictsWith, so the change
     * counts as resolved.
     */
    static boolean isUnresolved(ILogicalConflictReport conflictReport, IComponentHandle component, IChangeSummary changeSummary) {
        return !getConflictsWith(component, changeSummary, conflictReport).isEmpty();
    }
    
    /**
     * Returns the first update entry whose item id matches the summary's item, or null. Entries
     * are compared by item id only, so any state of the item matches.
     */
    public static IItemUpdateReport getItemUpdateReport(IUpdateReport report, IChangeSummary changeSummary) {
        IVersionableHandle handle = changeSummary.item();
        Collection changes = report.updates();
        for (Iterator iter = changes.iterator(); iter.hasNext();) {
            IItemUpdateReport itemReport = (IItemUpdateReport) iter.next();
            if (itemReport.item().sameItemId(handle))
                return itemReport;
        }
        return null;
    }

    /**
     * Same lookup as getItemUpdateReport, but over the report's conflict entries.
     */
    public static IItemConflictReport getItemConflictReport(IUpdateReport report, IChangeSummary changeSummary) {
        IVersionableHandle handle = changeSummary.item();
        Collection changes = report.conflicts();
        for (Iterator iter = changes.iterator(); iter.hasNext();) {
            IItemConflictReport itemReport = (IItemConflictReport) iter.next();
            if (itemReport.item().sameItemId(handle))
                return itemReport;
        }
        return null;
    }

    public static boolean hasPotentialConflicts(IUpdateReport report, IComponentHandle component) {
        return !report.getConflictsForComponent(component).isEmpty();
    }

    /**
     * Return the pending changes that conflict with the given change.
     */
    static Collection<ILogicalChange> getConflictsWith(IComponentHandle component, IChangeSummary appliedChange, ILogicalConflictReport conflictReport) {
        // A null report gives the immutable empty list, so callers must not add to the result.
        return conflictReport != null ? conflictReport.getPendingChanges(component, appliedChange) : Collections.EMPTY_LIST;
    }

    /**
     * Return the changes recorded for the item of the given change.
     */
    static Collection<ILogicalChange> getConflictFor(IComponentHandle component, IChangeSummary proposedChange, ILogicalConflictReport conflictReport) {
        // Only the proposed change's item is used for the lookup, and a null report gives the
        // immutable empty list.
        return conflictReport != null ? conflictReport.getChange(component, proposedChange.item()) : Collections.EMPTY_LIST;
    }


    /**
     * Collects the item of each report in iteration order into a new mutable list.
     */
    static List getVersionableHandles(Collection itemBaseReports) {
        List handles= new ArrayList();
        for (Iterator iter = itemBaseReports.iterator(); iter.hasNext();) {
            IItemBaseReport itemReport = (IItemBaseReport) iter.next();
            handles.add(itemReport.item());
        }
        return handles;
    }
    
    /**
     * Matches by item id only, returning true at the first summary whose item shares the handle's
     * id.
     */
    static boolean contains(List changeSummaries, IVersionableHandle handle) {
        for (Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
            IChangeSummary changeSummary = (IChangeSummary) iter.next();
            if (changeSummary.item().sameItemId(handle))
                return true;
        }
        return false;
    }

    /********************************************************************
     * Debug related methods
     ********************************************************************/
    static void print(ITeamRepository repo, IUpdateReport report) {        
        Collection updates= report.updates();
        System.out.println("Updates (" + updates.size() + ")");  //$NON-NLS-1$ //$NON-NLS-2$
        for (Iterator iter = updates.iterator(); iter.hasNext();) {
            IItemUpdateReport itemReport = (IItemUpdateReport) iter.next();
            System.out.println(" item: " + itemReport.item());  //$NON-NLS-1$
            System.out.println();
            System.out.println(" NewCurrentState:" + itemReport.getNewCurrentState());  //$NON-NLS-1$
            System.out.println(" PreviousState: " + itemReport.getPreviousState());  //$NON-NLS-1$
            if (!(itemReport.item() instanceof IFileItemHandle)) return;
            System.out.println();
            System.out.println(" NewCurrent content: " + getContent(repo, (IFileItemHandle) itemReport.getNewCurrentState()));  //$NON-NLS-1$
            System.out.println(" Previous content: " + getContent(repo, (IFileItemHandle) itemReport.getPreviousState()));  //$NON-NLS-1$
        }
        Collection conflicts= report.conflicts();
        System.out.println("Conflicts (" + conflicts.size() + ")");  //$NON-NLS-1$ //$NON-NLS-2$
        for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
            IItemConflictReport itemReport = (IItemConflictReport) iter.next();
            System.out.println(" item: " + itemReport.item());  //$NON-NLS-1$
            System.out.println();
            System.out.println(" CommonAncestorState:" + itemReport.getCommonAncestorState());  //$NON-NLS-1$
            System.out.println(" SelectedContributorState:" + itemReport.getSelectedContributorState());  //$NON-NLS-1$
            System.out.println(" ProposedContributorState:" + itemReport.getProposedContributorState());  //$NON-NLS-1$
            if (!(itemReport.item() instanceof IFileItemHandle)) return;
            System.out.println();
            System.out.println(" CommonAncestor content: " + getContent(repo, (IFileItemHandle) itemReport.getCommonAncestorState()));  //$NON-NLS-1$
            System.out.println(" Selected content: " + getContent(repo, (IFileItemHandle) itemReport.getSelectedContributorState()));  //$NON-NLS-1$
            System.out.println(" Proposed content: " + getContent(repo, (IFileItemHandle) itemReport.getProposedContributorState()));  //$NON-NLS-1$
        }
    }

    /**
     * Fetches the full file state, streams its content into memory and decodes it with the
     * platform default charset. Any failure prints the stack trace and returns the exception text
     * instead, so a string always comes back.
     */
    static String getContent(ITeamRepository repo, IFileItemHandle handle) {
        try {
            IFileItem fileItem= (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(handle, null);
        
            ByteArrayOutputStream contents= new ByteArrayOutputStream();
            repo.contentManager().retrieveContent(fileItem.getContent(), contents, null);
            return contents.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Lets callers pass null and still call monitor methods without checks.
     */
    public static IProgressMonitor monitorFor(IProgressMonitor monitor) {
        if (monitor == null) {
            return new NullProgressMonitor();
        }
        return monitor;
    }

    public static String[] getPathHint(IChangeSummary changeSummary) {
        // Picks the new path hint when the change type check with 8 passes, and the plain path
        // hint otherwise.
        return !changeSummary.isChangeType(8)
                ? changeSummary.getPathHint()
                : changeSummary.getNewPathHint();
    }


    /**
     * Find the first occurrence of the item in the list of handles.
     * 
     * @param itemHandles the handles
     * @param item the target item
     * @param checkStateId - true to check state id, false to leave out
     * @return the item found, or null
     */
    public static IItemHandle find(List itemHandles, IItemHandle item, boolean checkStateId) {
        // Null arguments are rejected up front instead of failing during the scan.
        if (itemHandles == null || item == null)
            throw new IllegalArgumentException();
        for (Iterator iter = itemHandles.iterator(); iter.hasNext();) {
            IItemHandle current = (IItemHandle) iter.next();
            if (current.sameItemId(item)) {
                // With checkStateId set, an entry with the same item but a different state is
                // skipped and the scan goes on. A later entry with a matching state can therefore
                // be returned.
                if (!checkStateId || current.sameStateId(item)) {
                    return current;
                }
            }
        }
        return null;
    }
    
    /**
     * Get the list of component handles for the given connection that should be excluded from the compare to.
     * This list inlcudes all the components other than the target component.  
     */
    static List excludedComponents(IConnection connection, IComponentHandle target){
        List excludedComponents = new ArrayList();
        try {
            List components = null;
            if (connection instanceof IWorkspaceConnection) {
                components = ((IWorkspaceConnection)connection).getComponents();
            } else if (connection instanceof IBaselineConnection){
                components = Collections.singletonList( ((IBaselineConnection)connection).getComponent());
            } else { 
                throw new IllegalArgumentException("Unsupported Type " + connection); //$NON-NLS-1$
            }
            for (Iterator iComponents = components.iterator(); iComponents.hasNext();) {
                IComponentHandle component = (IComponentHandle) iComponents.next();
                if (!component.sameItemId(target)) {
                    excludedComponents.add(component);
                }
            }
        } catch (TeamRepositoryException e) {
            StatusUtil.log(CompareToNode.class, e);
        }
        return excludedComponents;
    }
    
    /**
     * A baseline connection ignores the component argument and returns its own history.
     */
    public static IChangeHistory changeHistory(IConnection connection, IComponentHandle component) throws TeamRepositoryException{
        if (connection instanceof IWorkspaceConnection){
            return ((IWorkspaceConnection)connection).changeHistory(component);
        } 
        if (connection instanceof IBaselineConnection){
            return ((IBaselineConnection)connection).changeHistory();
        }
        throw new IllegalArgumentException("Unsupported type " + connection); //$NON-NLS-1$
    }

    public static IChangeHistorySyncReport compareTo(IConnection connectionFrom, IConnection connectionTo, int flags, IComponentHandle target, IProgressMonitor monitor) throws TeamRepositoryException{
        
        long traceBegin = 0;
        if (TRACE_REFRESH) {
            traceBegin = logBegin("ModelUtil.compareTo");
        }
        
        try {
            // When both sides are workspaces, the server compare runs with flags and excludes
            // every component except target. A null target excludes nothing.
            if (connectionTo instanceof IWorkspaceConnection && connectionFrom instanceof IWorkspaceConnection){
                List excludedComponents = (target != null)
                    ? excludedComponents(connectionFrom, target)
                    : Collections.EMPTY_LIST;
                return ((IWorkspaceConnection)connectionFrom).compareTo((IWorkspaceConnection)connectionTo, flags, excludedComponents, monitor);
            }
            
            // Otherwise the change-history path runs, where flags are not used. A missing target
            // is taken from the baseline side, with connectionTo preferred over connectionFrom.
            if (target == null) {
                if (connectionTo instanceof IBaselineConnection) {
                    target = ((IBaselineConnection)connectionTo).getComponent();
                } else if (connectionFrom instanceof IBaselineConnection) {
                    target = ((IBaselineConnection)connectionFrom).getComponent();
                }
            }
            
            // An unsupported connection type surfaces here as IllegalArgumentException from
            // changeHistory.
            return changeHistory(connectionFrom, target).compareChangeHistories(changeHistory(connectionTo, target), monitor);
        } finally {
            // Trace timing is logged in finally, so it is written even when the compare throws.
            if (TRACE_REFRESH) {
                logEnd("ModelUtil.compareTo", traceBegin);
            }
        }
    }
    /**
     * Fetches the connection's components and matches them by item id.
     */
    public static boolean hasComponent(IConnection connection, IComponentHandle component) throws TeamRepositoryException{
        List components = getComponents(connection);
        for (Iterator iComponents = components.iterator(); iComponents.hasNext();) {
            IComponentHandle current = (IComponentHandle) iComponents.next();
            if (component.sameItemId(current)) {
                return true;
            }
        }
        return false;
    }
    public static List<IComponentHandle> getComponents(IConnection connection) throws TeamRepositoryException{
        if (connection instanceof IWorkspaceConnection){
            return ((IWorkspaceConnection) connection).getComponents();
        } 
        if (connection instanceof IBaselineConnection){
            return Collections.singletonList(((IBaselineConnection)connection).getComponent());
        } 
        throw new IllegalArgumentException("Unsupported type " + connection); //$NON-NLS-1$
    }
    /**
     * Keeps c1's order. c2's component list is fetched again for every component of c1.
     */
    public static List getCommonComponents(IConnection c1, IConnection c2) throws TeamRepositoryException {
        List components1 = getComponents(c1);
        List result = new ArrayList();
        for (Iterator iComponents1 = components1.iterator(); iComponents1.hasNext();) {
            IComponentHandle component = (IComponentHandle) iComponents1.next();
            
            if (hasComponent(c2, component)){
                result.add(component);
            }
        }
        return result;
        
    }
    /**
     * Each context is given one progress unit, which only the SyncCache fetch consumes. Results
     * from all contexts go into a single list without de-duplication.
     */
    public static Collection<IChangeSetHandle> newChangeSetsAfterBasis(Collection<IComponentSyncContext> contexts, boolean includeActiveChangeSets, IProgressMonitor monitor) {
        SubMonitor progress= SubMonitor.convert(monitor, contexts.size());
        List<IChangeSetHandle> result= new ArrayList<IChangeSetHandle>();
        
        // Collect the new change sets for all the contexts 
        try {
        	for (IComponentSyncContext context :  contexts) {
        			context.getComponentSyncModel();
        			// The sync model is cast to ComponentSyncModel to read the compare flags used
        			// for the cache fetch.
        			int flags = ((ComponentSyncModel)context.getComponentSyncModel()).getCompareToFlags();
        			IWorkspaceConnection source = context.getOutgoingTeamPlace();
        			// Contexts missing either the outgoing or the incoming workspace are skipped
        			// entirely, including their active change sets.
        			if (source == null) continue;
        			IWorkspaceConnection target = context.getIncomingTeamPlace();
        			if (target == null) continue;
        			IComponent component = context.getComponent();
        			
        			// Active change sets are added before the type check, so contexts of any type
        			// contribute them.
        			if (includeActiveChangeSets)
        				result.addAll(source.activeChangeSets(component));
        			
        			// Only contexts whose type equals 2 go on to the report comparison.
        			if (context.getType() != 2)
        				continue;
        			IChangeHistorySyncReport oldReport = context.getChangeHistorySyncReport();
        			SyncCache.SyncDataFlow data = SyncCache.get().fetch(source, target, flags, progress.newChild(1));
        			IChangeHistorySyncReport newReport = (data != null ? data.syncReport : null);
        			if (newReport == null) continue;
        			// With no earlier report, every incoming and outgoing change set after basis
        			// for this component is added. Otherwise the new and old lists, taken over the
        			// whole report without a component filter, are passed to
        			// ComponentBaselineUtil.diff and its result is added.
        			if (oldReport == null) {
        				result.addAll(newReport.incomingChangeSetsAfterBasis(component));
        				result.addAll(newReport.outgoingChangeSetsAfterBasis(component));
        			} else {
        				result.addAll(ComponentBaselineUtil.diff(newReport.incomingChangeSetsAfterBasis(), 
        						                                 oldReport.incomingChangeSetsAfterBasis()));
        				result.addAll(ComponentBaselineUtil.diff(newReport.outgoingChangeSetsAfterBasis(), 
        						                                 oldReport.outgoingChangeSetsAfterBasis()));
        			}
        		}
        	return result;
    	} catch (TeamRepositoryException e) {
    		return Collections.EMPTY_LIST;
    	}
    }
    
    /*
     * Utility methods
     */
    public static void log(String log) {
        System.out.println(log);
    }

    /**
     * Returns the start time so it can be passed to logEnd, which computes the elapsed
     * milliseconds.
     */
    public static long logBegin(String log) {
        long begin = System.currentTimeMillis();
        System.out.println("BEGIN:\t" + log + " (" + new Date(begin) + ")");
        return begin;
    }

    public static void logEnd(String log, long begin) {
        long delay = System.currentTimeMillis() - begin;
        System.out.println("END:\t" + log + " (" + delay + " ms" + marker(delay) + ")");
    }

    /**
     * Adds a marker that grows with duration: none under 1 s, ">>" under 10 s, ">>>" under 1 min,
     * ">>>>" under 5 min, and ">>>>>" beyond that. For example, 12000 ms is not below 10000 but is
     * below 60000, so it gives ">>>".
     */
    private static String marker(long delay) {
        if (delay < 1000)
            return ""; //$NON-NLS-1$
        if (delay < 10000)
            return ">>"; //$NON-NLS-1$
        if (delay < 60000)
            return ">>>"; //$NON-NLS-1$
        if (delay < 5 * 60000)
            return ">>>>"; //$NON-NLS-1$

        return ">>>>>"; //$NON-NLS-1$
    }
}
