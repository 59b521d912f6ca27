/*
 * Supplies the tree content for a work item queries view. For a project area, given directly or
 * through a DomainSubtreeRoot, it returns an optional global configuration picker node, a personal
 * folder and a shared folder. Folder contents and project area arrays are fetched in the
 * background by a DeferredTreeContentManager, which inputChanged creates and which calls back into
 * fetchDeferredChildren. Query create, change and delete events are turned into tree paths, and
 * those paths are applied to the viewer on the UI thread through postUpdate. Registry listeners
 * keep the set of project areas that show the picker up to date, and dispose unregisters the
 * query, global configuration and registry listeners.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.GlobalConfigurationChangeEvent;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IGlobalConfigurationListener;
import com.ibm.team.workitem.client.QueryChangeEvent;
import com.ibm.team.workitem.client.QueryEventAdapter;
import com.ibm.team.workitem.client.QueryExecutionStateChangeEvent;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.QueryDescriptorEvents;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IAssociation;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class QueriesContentProvider implements ITreePathContentProvider, ITreeContentProvider, IDeferredWorkbenchAdapter, IGlobalConfigurationListener {

	/**
	 * Source of connected project areas for the shared folders and for the picker check. Every
	 * listener added to it is also kept in fProjectListeners so that dispose can remove it.
	 */
	private final IConnectedProjectAreaRegistry fConnectedProjectAreaRegistry;
	/**
	 * When true, getElements leaves out the personal folder, and add attaches new queries to the
	 * grandparent segment of their path instead of the middle folder.
	 */
	private final boolean fLimitScopeToTeamAreas;
	private DeferredTreeContentManager fDeferred;
	private AbstractTreeViewer fViewer;
	private QueryChangeListener fChangeListener;
	/**
	 * Project areas for which getElements puts the global configuration adapter first. The
	 * registry listener's background job writes to it, while getElements reads it on the viewer
	 * side.
	 */
	private Set<IProjectAreaHandle> fProjectAreasShowingGCPicker;
	private List<IConnectedProjectAreaRegistryListener> fProjectListeners;
	/**
	 * When true, fetchDeferredChildren drops query descriptors that have parameter variables
	 * before handing folder contents to the viewer.
	 */
	private final boolean fFilterParameterQueries;
	
	/**
	 * Routes the three query event types registered in the constructor to the add, update and
	 * remove handlers; execution state changes have no effect on the tree.
	 */
	private class QueryChangeListener extends QueryEventAdapter {

		protected void executionStateChanged(QueryExecutionStateChangeEvent event) {
		}

		/**
		 * Only the three event type strings below are acted on; any other event type falls through
		 * and is ignored.
		 */
		protected void changed(QueryChangeEvent event) {
			if  ("com.ibm.team.workitem.query.event.QueryCreated".equals(event.getEventType())) {
				handleCreated(event.getQueryDescriptor());
			} else if  ("com.ibm.team.workitem.query.event.QueryChanged".equals(event.getEventType())) {
				handleChanged(event.getQueryDescriptor(), event.getBeforeState());
			} else if  ("com.ibm.team.workitem.query.event.QueryDeleted".equals(event.getEventType())) {
				handleDeleted(event.getQueryDescriptor());
			}
		}
		
	}
	
	/**
	 * Refreshes the whole viewer on any registry change. fViewer is checked again inside the
	 * runnable because it is read at run time rather than captured.
	 */
	private IConnectedProjectAreaRegistryListener createRefreshOnProjectAreaRegistryChangedListener() {
		return new IConnectedProjectAreaRegistryListener() {    		
    		public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
    			if (fViewer != null) {
    				postUpdate(new Runnable() {
    					public void run() {
    						if (fViewer != null) {
    							fViewer.refresh();
    						}
    					}
    				});
    			}
    		}    		
    	};
	}
	
	/**
	 * Keeps fProjectAreasShowingGCPicker in step with the registry so that getElements knows where
	 * to put the picker node.
	 */
	private IConnectedProjectAreaRegistryListener createCheckGCEnablementOnProjectAreaRegistryChangedListener() {
		return new IConnectedProjectAreaRegistryListener() {
    		public void connectedProjectAreaRegistryChanged(final IConnectedProjectAreaRegistryChangeEvent changeEvent) {
    			// type 2: the project area was removed from the registry
    			if (changeEvent.getType() == 2) {
    				// A removal needs no server call, so it is handled at once without a job or a
    				// login check.
    				GlobalConfigurationManager.getInstance().removeGlobalConfigurationReference(changeEvent.getProjectAreaHandle());
    				fProjectAreasShowingGCPicker.remove(changeEvent.getProjectAreaHandle());
        			return;
    			}
    			
    			// A repository that is not logged in cannot answer shouldShowGCPicker, so no job
    			// is scheduled for it.
    			if (!changeEvent.getTeamRepository().loggedIn()) {
    				return;
    			}
    			
    			// The job rechecks every connected project area of the event's repository, not
    			// only the one named in the event.
    			FoundationJob job = new FoundationJob(this.getClass().getName()) {
					protected IStatus runProtected(IProgressMonitor monitor) {
						List<IProjectAreaHandle> connectedProjectAreas = fConnectedProjectAreaRegistry.getConnectedProjectAreas(changeEvent.getTeamRepository());
	    				for (IProjectAreaHandle projectAreaHandle : connectedProjectAreas) {
	    					boolean showGCPicker = false;
	    					boolean removePreference = true;
	    					// If the check throws, the area leaves the picker set but its stored
	    					// configuration reference is kept, so a failed lookup does not discard
	    					// it; only a definite false removes the reference.
	    					try {
	    						showGCPicker = GlobalConfigurationManager.getInstance().shouldShowGCPicker(projectAreaHandle);
	    					} catch (TeamRepositoryException e) {
	    						removePreference = false;
	    					}
		    				if (showGCPicker) {
		    					fProjectAreasShowingGCPicker.add(projectAreaHandle);
		    				}
		    				else {
		    					fProjectAreasShowingGCPicker.remove(projectAreaHandle);
		    					if (removePreference) {
		    						GlobalConfigurationManager.getInstance().removeGlobalConfigurationReference(projectAreaHandle);
		    					}
		    				}
	    				}
	    				return Status.OK_STATUS;
					}
    			};
    			job.schedule();
    		}
    	};
		
	}

	/**
	 * Registration order: the picker-check listener is always added, the refresh listener only
	 * when requested, then the three query listeners and this object as global configuration
	 * listener. All of these stay registered until dispose is called.
	 */
	public QueriesContentProvider(IConnectedProjectAreaRegistry cpas, boolean limitScopeToTeamAreas, boolean connectedProjectAreaRegistryChangeTriggersRefresh, boolean filterParameterQueries) {
		fConnectedProjectAreaRegistry = cpas;
		fLimitScopeToTeamAreas = limitScopeToTeamAreas;
		fFilterParameterQueries = filterParameterQueries;
		fChangeListener = new QueryChangeListener();
		fProjectAreasShowingGCPicker = new ItemHandleAwareHashSet();
		fProjectListeners = new ArrayList<IConnectedProjectAreaRegistryListener>();
		
		addConnectedProjectAreaRegistryListener(createCheckGCEnablementOnProjectAreaRegistryChangedListener());
		if (connectedProjectAreaRegistryChangeTriggersRefresh) {
			addConnectedProjectAreaRegistryListener(createRefreshOnProjectAreaRegistryChangedListener());
		}
		
		QueryDescriptorEvents.getInstance().addQueryListener("com.ibm.team.workitem.query.event.QueryCreated", fChangeListener);
		QueryDescriptorEvents.getInstance().addQueryListener("com.ibm.team.workitem.query.event.QueryChanged", fChangeListener);
		QueryDescriptorEvents.getInstance().addQueryListener("com.ibm.team.workitem.query.event.QueryDeleted", fChangeListener); 
		GlobalConfigurationManager.getInstance().addGlobalConfigurationListener(this);
	}

	/**
	 * Runs in a background job started by the deferred manager. For a folder, 90 of the 100 units
	 * go to the fetch and 10 to the add. For example, with filtering on, a folder holding three
	 * descriptors, one of which has parameter variables, delivers two.
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		try {
			if (object instanceof AbstractQueryFolder) {
				monitor.beginTask(Messages.QueriesContentProvider_FETCHING_SHARED_QUERIES, 100);
				AbstractQueryFolder abstractFolder = (AbstractQueryFolder)object;
				List<?> contents = abstractFolder.fetchFolderContents(new SubProgressMonitor(monitor, 90));
				if (fFilterParameterQueries) {
					Iterator<?> it = contents.iterator();
					while (it.hasNext()) {
						Object cur = it.next();
						if (cur instanceof IQueryDescriptor) {
							if (((IQueryDescriptor)cur).hasParameterVariables()) {
								// Filtering removes entries in place from the list that
								// fetchFolderContents returned.
								it.remove();
							}
						}
					}
				}
				collector.add(contents.toArray(), new SubProgressMonitor(monitor, 10));			
			} else if (object instanceof IProjectAreaHandle[]) {
				IProjectAreaHandle[] projectAreas = (IProjectAreaHandle[])object;
				fetchProjectAreaRoots(projectAreas, collector, monitor);
			}
		} catch (TeamRepositoryException e) {
			handleException(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Uses 10 units per project area: 9 to resolve the full project area and 1 to add it, so three
	 * areas give 30 units. A failure on one area is logged, and the loop goes on with the next
	 * area.
	 */
	private void fetchProjectAreaRoots(IProjectAreaHandle[] projectAreaHandles, IElementCollector collector, IProgressMonitor monitor) {
		monitor.beginTask(Messages.QueriesContentProvider_FETCHING_PROJECT_AREAS, projectAreaHandles.length * 10);
		for (int i = 0; i < projectAreaHandles.length; i++) {
			ITeamRepository teamRepository = (ITeamRepository) projectAreaHandles[i].getOrigin();
			IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
			try {
				IAuditable queryable = auditableClient.resolveAuditable(projectAreaHandles[i], ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE), new SubProgressMonitor(monitor, 9));
				collector.add(queryable, new SubProgressMonitor(monitor, 1));
			} catch (TeamRepositoryException e) {
				handleException(e);
			}
		}
	}
	
	/**
	 * A null rule puts no scheduling constraint on the fetch jobs.
	 */
	public ISchedulingRule getRule(Object object) {
		return null;
	}

	public boolean isContainer() {		
		return true;
	}

	/**
	 * Delegates to the element's own workbench adapter; other elements get no image.
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof IWorkbenchAdapter) {
			return ((IWorkbenchAdapter)object).getImageDescriptor(object);
		} 
		return null;
	}

	/**
	 * Gives fixed labels for the folder kinds and for project area arrays; any other element
	 * returns null.
	 */
	public String getLabel(Object object) {
		if (object instanceof SharedQueryFolder) {
			return Messages.QueriesContentProvider_SHARED_QUERIES_LABEL;
		}
		if (object instanceof PersonalQueryFolder) {
			return Messages.QueriesContentProvider_MY_QUERIES_LABEL;
		}
		if (object instanceof TeamAreaQueryFolder) {
			return Messages.QueriesContentProvider_TEAM_QUERIES_LABEL;
		}
		if (object instanceof IProcessAreaHandle[]) {
			return Messages.QueriesContentProvider_PROJECT_AREAS_LABEL;
		}
		if (object instanceof ProjectAreaQueryFolder) {
			return Messages.QueriesContentProvider_PROJECT_QUERIES;
		}
		if (object instanceof IndividuallySharedQueryFolder) {
			return Messages.QueriesContentProvider_INDIVIDUALLY_SHARED_QUERIES;
		}
		
		return null;
	}

	/**
	 * Project area roots are answered at once through getElements, and arrays are their own
	 * children. Everything else goes through fDeferred, which is null until inputChanged has run.
	 */
	public Object[] getChildren(TreePath treePath) {
		Object parentElement = treePath.getLastSegment();
		if(parentElement instanceof DomainSubtreeRoot || parentElement instanceof IProjectAreaHandle)
			return getElements(parentElement);
		if(parentElement instanceof IProjectAreaHandle[]) {
			return (Object[]) parentElement;
		}
		return fDeferred.getChildren(parentElement);
	}

	public Object[] getChildren(Object parentElement) {
		return getChildren(new TreePath(new Object[] { parentElement }));
	}

	/**
	 * No parents are tracked; add instead relies on the full paths built by getPaths.
	 */
	public TreePath[] getParents(Object element) {
		return new TreePath[] {};
	}

	public Object getParent(Object element) {
		return null;
	}
	
	/**
	 * Collects every place where the query appears. A team area share adds the personal path as
	 * well as a team path, so two team area associations yield the personal path twice. A
	 * contributor share adds the individual path when the logged-in user is the target, and the
	 * personal path when that user is also the creator. comparisonOnly selects a cheap comparison
	 * object for the team folder instead of a resolved one.
	 */
	private List<TreePath> getPaths(IQueryDescriptor queryDescriptor, IProgressMonitor monitor, boolean comparisonOnly) throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) queryDescriptor.getOrigin();
		ArrayList<TreePath> result = new ArrayList<TreePath>(1);
		IContributor loggedInUser = teamRepository.loggedInContributor();
		
		TreePath personalPath = createPersonalPath(queryDescriptor);
		
		if (queryDescriptor.isShared()) {
			List<IAssociation> sharing = queryDescriptor.getAssociations().getContents();
			for (IAssociation association: sharing) {
				IAuditableHandle handle = association.getTarget();
				if (handle instanceof ITeamAreaHandle) {
					result.add(personalPath);
					result.add(createTeamAreaPath(queryDescriptor, (ITeamAreaHandle) handle, monitor, comparisonOnly));
				} else if (handle instanceof IContributorHandle) {
					if (handle.sameItemId(loggedInUser))
						result.add(createIndividualPath(queryDescriptor));
					if (queryDescriptor.getCreator().sameItemId(loggedInUser))
						result.add(personalPath);
				} else if (handle instanceof IProjectAreaHandle) {
					result.add(createProjectAreaPath(queryDescriptor));
				}
			}
		} else {
			if (queryDescriptor.getCreator().sameItemId(loggedInUser)) {
				result.add(personalPath);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the three-segment path shared folder, team area folder, descriptor. The resolved
	 * variant needs server calls and so must run off the UI thread.
	 */
	private TreePath createTeamAreaPath(IQueryDescriptor queryDescriptor, ITeamAreaHandle teamAreaHandle, IProgressMonitor monitor, boolean comparisonOnly) throws TeamRepositoryException {
		ArrayList< Object > list = new ArrayList<Object>(3);
		list.add(createSharedQueryFolder(queryDescriptor.getProjectArea()));
		if (comparisonOnly) {
			list.add(TeamAreaQueryFolder.createComparisonObject(queryDescriptor.getProjectArea(), teamAreaHandle));
		} else {
			list.add(createResolvedTeamAreaFolder(queryDescriptor.getProjectArea(), teamAreaHandle, monitor));
		}
		list.add(queryDescriptor);
		return new TreePath(list.toArray());
	}
	
	/**
	 * Resolves the project area, the team area and, if it exists, the team's development line; all
	 * three resolves share the same monitor.
	 */
	private TeamAreaQueryFolder createResolvedTeamAreaFolder(IProjectAreaHandle projectAreaHandle, ITeamAreaHandle teamAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectAreaHandle, IAuditableClient.class);
		IProjectArea projectArea = (IProjectArea) auditableClient.resolveAuditable(projectAreaHandle, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
		ITeamArea teamArea = (ITeamArea) auditableClient.resolveAuditable(teamAreaHandle, ItemProfile.TEAM_AREA_DEFAULT, monitor);
		IDevelopmentLineHandle devLineHandle = projectArea.getTeamAreaHierarchy().getDevelopmentLine(teamAreaHandle);
		IDevelopmentLine devLine = null;
		// A team area without a development line yields a folder built with a null line.
		if (devLineHandle != null) {
			devLine = (IDevelopmentLine) auditableClient.resolveAuditable(devLineHandle, ItemProfile.DEVELOPMENT_LINE_DEFAULT, monitor);
		}
		
		return new TeamAreaQueryFolder(projectArea, teamArea, devLine);
	}
	
	/**
	 * Builds the path shared folder, project area folder, descriptor, using a comparison object
	 * that needs no server access.
	 */
	private TreePath createProjectAreaPath(IQueryDescriptor queryDescriptor) {
		ArrayList< Object > list = new ArrayList<Object>(3);
		list.add(createSharedQueryFolder(queryDescriptor.getProjectArea()));
		list.add(ProjectAreaQueryFolder.createComparisonObject(queryDescriptor.getProjectArea()));
		list.add(queryDescriptor);
		return new TreePath(list.toArray());		
	}
	
	/**
	 * Builds a two-segment path, so in add its parent is the personal folder and it has no
	 * grandparent.
	 */
	private TreePath createPersonalPath(IQueryDescriptor queryDescriptor) {
		PersonalQueryFolder personalFolder = new PersonalQueryFolder(queryDescriptor.getProjectArea());
		return new TreePath(new Object[]{personalFolder, queryDescriptor});
	}
	
	private TreePath createIndividualPath(IQueryDescriptor queryDescriptor) {
		ArrayList< Object > list = new ArrayList<Object>(3);
		list.add(createSharedQueryFolder(queryDescriptor.getProjectArea()));
		list.add(new IndividuallySharedQueryFolder(queryDescriptor.getProjectArea()));
		list.add(queryDescriptor);
		return new TreePath(list.toArray());
	}

	private SharedQueryFolder createSharedQueryFolder(IProjectAreaHandle projectAreaHandle) {
		return new SharedQueryFolder(projectAreaHandle, fConnectedProjectAreaRegistry, fLimitScopeToTeamAreas);
	}

	/**
	 * Roots, project areas, project area arrays and query folders are expandable; everything else,
	 * including query descriptors, is a leaf.
	 */
	public boolean hasChildren(TreePath treePath) {
		
		Object element = treePath.getLastSegment();
		if (element instanceof DomainSubtreeRoot) return true;

		if(element instanceof IProjectAreaHandle) return true;
		
		if(element instanceof IProjectAreaHandle[]) return true;
		
		if (!(element instanceof AbstractQueryFolder) && !(element instanceof TeamAreaQueryFolder)) {
			return false;
		}

		return true;
	}

	public boolean hasChildren(Object element) {
		return hasChildren(new TreePath(new Object[] {element}));
	}

	/**
	 * Finds the project area either from the category element of a DomainSubtreeRoot (a team area
	 * maps to its project area) or from the handle itself. With limited scope and the picker
	 * enabled, the result is [picker adapter, shared folder].
	 */
	public Object[] getElements(Object inputElement) {
		IProjectAreaHandle projectAreaHandle = null;
		
		if(inputElement instanceof DomainSubtreeRoot) {
			Object element = ((DomainSubtreeRoot) inputElement).getCategoryElement();
			if (element instanceof ITeamArea) {
				ITeamArea teamArea = (ITeamArea) element;
				projectAreaHandle = teamArea.getProjectArea();
			}
			if (element instanceof IProjectAreaHandle) {
				projectAreaHandle = (IProjectAreaHandle) element;
			}
			
		} else if(inputElement instanceof IProjectAreaHandle) {
			projectAreaHandle = (IProjectAreaHandle)inputElement;
		}
		
		if (projectAreaHandle != null) {
			ArrayList<Object> result = new ArrayList<Object>();

			if (fProjectAreasShowingGCPicker.contains(projectAreaHandle)) {
				result.add(GlobalConfigurationManager.getInstance().getGlobalConfigurationReferenceAdapter(projectAreaHandle));
			}
			
			if (!fLimitScopeToTeamAreas) {
				result.add(new PersonalQueryFolder(projectAreaHandle));
			}
			result.add(new SharedQueryFolder(projectAreaHandle, fConnectedProjectAreaRegistry, fLimitScopeToTeamAreas));
			return result.toArray();
		}
		// An array of project area handles is returned as-is through getChildren.
		if (inputElement instanceof IProjectAreaHandle[]) {
			return getChildren(inputElement);
		}

		return new Object[0];
	}

	/**
	 * Unregisters everything the constructor registered, along with the registry listeners
	 * recorded in fProjectListeners.
	 */
	public void dispose() {
		QueryDescriptorEvents.getInstance().removeQueryListener(fChangeListener);
		GlobalConfigurationManager.getInstance().removeGlobalConfigurationListener(this);
		for (IConnectedProjectAreaRegistryListener listener : fProjectListeners) {
			fConnectedProjectAreaRegistry.removeListener(listener);
		}
	}

	/**
	 * Creates a new deferred manager on every input change. Its getAdapter falls back to this
	 * provider for any element that hasChildren accepts, so folders without an adapter of their
	 * own are still fetched through fetchDeferredChildren.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fViewer = (AbstractTreeViewer) viewer;
		fDeferred = new DeferredTreeContentManager(this, (AbstractTreeViewer) viewer) {
			@Override
			protected IDeferredWorkbenchAdapter getAdapter(Object element) {
				IDeferredWorkbenchAdapter result = super.getAdapter(element);
				if (result == null) {
					if (hasChildren(element))
						return QueriesContentProvider.this;
					return null;
				}
				return result;
			}
		};
	}
	
	/**
	 * Repaints only the label of the element whose configuration changed; events with no element
	 * are ignored.
	 */
	public void globalConfigurationChanged(GlobalConfigurationChangeEvent evt) {
		final IAdaptable element = evt.getAdaptable();
		if (element == null) {
			return;
		}
		postUpdate(new Runnable() {
            public void run() {
            	if (fViewer != null) {
            		fViewer.update(element, null);
            	}
            }
        });
	}
	
	/**
	 * Logs a warning with code 2 under the plug-in id, carrying the exception.
	 */
	protected void handleException(TeamRepositoryException t) {
		IStatus status = new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.ui", 2, Messages.QueriesContentProvider_EXCEPTION_RETRIEVING_DATA, t);
		WorkItemRCPUIPlugin.getDefault().log(status);
	}
	
	/**
	 * Removal uses comparison objects and a null monitor so it runs synchronously without
	 * resolving team areas; exceptions are swallowed.
	 */
	private void handleDeleted(IQueryDescriptor queryDescriptor) {
		try {
			remove(getPaths(queryDescriptor, null, true));
		} catch (TeamRepositoryException e) {
			// ignored
		}
	}
	
	/**
	 * Equal associations mean the placement has not changed, so only the label is refreshed.
	 * Otherwise the old placement is removed by its before-state paths and the new one is added.
	 * Null associations always take the remove-and-add route.
	 */
	private void handleChanged(IQueryDescriptor queryDescriptor, IQueryDescriptor beforeState) {
		IAssociations sharing = queryDescriptor.getAssociations();
		IAssociations beforeSharing = beforeState.getAssociations();
		if (sharing != null && sharing.equals(beforeSharing)) {
			update(queryDescriptor);				
		} else {
			handleDeleted(beforeState);
			handleCreated(queryDescriptor);
		}
		
	}
	
	/**
	 * Team area shares need resolved team folders and so go through a background job; all other
	 * shares build their paths synchronously with comparison objects.
	 */
	private void handleCreated(final IQueryDescriptor queryDescriptor) {
		IAssociations sharing = queryDescriptor.getAssociations();
		if (sharing != null && sharing.filterTargets(ITeamAreaHandle.class).size() > 0) {       				
			FoundationJob job = new FoundationJob(Messages.QueriesContentProvider_RESOLVING_TEAMS) {
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					add(getPaths(queryDescriptor, monitor, false));
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			try {
				add(getPaths(queryDescriptor, null, true));
			} catch (TeamRepositoryException e) {
				// ignored
			}
		}
	}
	
	private void update(final IQueryDescriptor element) {
		if  (element == null)
			return;
		
		postUpdate(new Runnable() {
            public void run() {
            	if (fViewer != null) {
            		fViewer.update(element, null);
            	}
            }
        });
	}
	
	/**
	 * Paths have two segments (personal folder, descriptor) or three (shared folder, middle
	 * folder, descriptor).
	 */
	private void add(final List<TreePath> paths) {
		if  (paths.isEmpty())
			return;
		
		postUpdate(new Runnable() {
            public void run() {
            	if (fViewer != null) {
            		for (TreePath path : paths) {
	            		Object element = path.getLastSegment();
	            		Object parent = (path.getSegmentCount() > 1) ? path.getSegment(path.getSegmentCount() - 2) : null;
	            		Object pparent = (path.getSegmentCount() > 2) ? path.getSegment(path.getSegmentCount() - 3) : null;
		           		// With limited scope, the descriptor goes straight under the shared
		           		// folder. Two-segment personal paths have no grandparent and are skipped.
		           		if (fLimitScopeToTeamAreas) {
		           			// only shared folder as parent
		           			if (pparent != null) {
		           				add(pparent, element);
		           			}
		           		} else {   				
			           		// If the middle folder is not in the tree yet, it is first added under
			           		// the shared folder so that the descriptor has a parent item to attach
			           		// to.
			           		if (pparent != null) {
				           		if (fViewer.testFindItem(parent) == null) {
			           				add(pparent, parent);				
				           		}
			           		}
		           			add(parent, element);
		           		}
            		}	
            	}
            }

            // adds the element, then refreshes and expands its parent
           	private void add(Object parent, Object element) {
           			// Refreshing and expanding the parent make the newly added item visible at
           			// once.
           			fViewer.add(parent, element);
           			fViewer.refresh(parent);
           			fViewer.setExpandedState(parent, true);
           	}
		});
	}
	
	/**
	 * Only the last segment is used, so the viewer removes every item showing that descriptor,
	 * whichever folder holds it.
	 */
	private void remove(final List<TreePath> paths) {
		if  (paths.isEmpty())
			return;
		
		postUpdate(new Runnable() {
            public void run() {
            	if (fViewer != null) {
            		for (TreePath path : paths) {
	            		Object element = path.getLastSegment();
	            		fViewer.remove(element);
            		}	
            	}
            }
		});
	}
	
	/**
	 * syncExec blocks the calling thread, including background jobs, until the UI thread has run
	 * the update. Nothing runs if there is no viewer or its control is disposed.
	 */
	private void postUpdate(Runnable runnable) {
		if  (fViewer == null)
			return;
		
		Control control = fViewer.getControl();
		if (!control.isDisposed()) {
			control.getDisplay().syncExec(runnable);
		}   			
	}
	
	/**
	 * Records the listener before registering it so that dispose can remove it later.
	 */
	private void addConnectedProjectAreaRegistryListener(IConnectedProjectAreaRegistryListener listener) {
		fProjectListeners.add(listener);
		fConnectedProjectAreaRegistry.addListener(listener);
	}	
}
