/*
 * Drives a dashboard section that shows, for one process area and iteration, a load bar above a
 * table with one row per contributor's load. The section switches between that table, a status
 * pane and a configuration hint through a stack layout. All repository work runs in SectionJob
 * subclasses on worker threads. Each job checks fSectionState before it is scheduled and again
 * before it runs, and TEAMLOAD_CONTEXT turns its final status into the next state, which update
 * applies on the UI thread. load is the hub: the jump-start job, memento restore, the
 * configuration dialog, plan or team-area drops and repopulation all feed it, and its job stores
 * the configuration, sets the viewer input and starts the repeating refresh job.
 */
package com.ibm.team.apt.internal.ide.ui.teamload;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.ILoadListener;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.teamload.AbstractLoadItem;
import com.ibm.team.apt.internal.client.teamload.ITeamLoadClient;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.client.teamload.LoadItems;
import com.ibm.team.apt.internal.client.teamload.TeamLoadInformation;
import com.ibm.team.apt.internal.client.teamload.TeamLoadItem;
import com.ibm.team.apt.internal.client.util.AssignmentAwareProcessAreaComparator;
import com.ibm.team.apt.internal.client.util.IterationClient;
import com.ibm.team.apt.internal.common.nucleus.IterationPlanRecord;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.actions.OpenUserAction;
import com.ibm.team.apt.internal.ide.ui.util.QueryHelper;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.Line;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.LoadBarPainter;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.client.util.FoundationJobContext;
import com.ibm.team.foundation.common.internal.util.ExceptionDescription;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.wizards.ProjectAreaConnectionWizard;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A dashboard section reporting the team load of a given project area, team
 * area, and iteration.
 */
public class TeamLoadSection extends Section {

	/**
	 * Refresh intervals offered in the section menu, each carrying its delay in milliseconds; for
	 * example MIN_5 holds 5 * 60 * 1000 = 300000. DISABLE (-1) and NOW (0) are special:
	 * RefreshAction never stores either of them as the configured interval.
	 */
	public enum Intervals {
		DISABLE(-1), 
		NOW(0), 
		MIN_3(3 * 60 * 1000), 
		MIN_5(5 * 60 * 1000),
		MIN_10(10 * 60 * 1000),
		MIN_15(15 * 60 * 1000),
		MIN_30(30 * 60 * 1000),
		MIN_60(60 * 60 * 1000);
		
		/**
		 * Delay handed to scheduleSectionJob; RefreshAction divides it by 60000 for its label, so
		 * MIN_15 is shown as 15 minutes.
		 */
		public final int millis;
		Intervals(int milliseconds) {
			this.millis = milliseconds;
		}
	}
	
	/** represents the current state of the section */
	enum State {
		/**
		 * fSectionState starts as NOT_CONNECTED. populateSection moves it to NOT_CONFIGURED or
		 * CONFIGURED once a project area is connected, LOADING and POPULATED bracket a load job,
		 * and ERROR follows a failed load or refresh. update picks the visible stack child for
		 * each value.
		 */
		NOT_CONFIGURED, CONFIGURED, NOT_CONNECTED, LOADING, POPULATED, ERROR
	}

	/**
	 * Status code the load job returns when it finds no iteration; isExpectedStatus in
	 * TEAMLOAD_CONTEXT reports statuses with this code as expected, while handleStatus still maps
	 * their ERROR severity to the job's failure state.
	 */
	private static final int NO_CURRENT_ITERATION = 10;

	/** a job that may only run in given section states and updates the user interface from the worker thread */
	abstract class SectionJob extends FoundationJob {

		/** required section state */
		final Collection<State> fValidStates;
		
		/** the resulting section state is the job terminates succesfully */
		final State fEndSucesses;
		
		/** the resulting section state is the job terminates with failure */
		final State fEndFailure;
		
		/** the section state when the job has been started */
		private State fStartedIn;
		
		/**
		 * Creates a new job for this section.
		 * 
		 * @param name display in progress view 
		 * @param endSuccess section state if the job terminates successfully
		 * @param endFailure section state if the job terminates with failure
		 * @param startStates required states at job start time
		 */
		public SectionJob(String name, State endSuccess, State endFailure, State... startStates) {
			// Every SectionJob shares TEAMLOAD_CONTEXT, so the results of all section jobs are
			// turned into section states by that context's handleStatus.
			super(name, TEAMLOAD_CONTEXT);
			// Start states are wrapped read-only; passing State.values(), as load does, lets a job
			// run in any state, while passing no states would make shouldSchedule return false
			// every time.
			fValidStates = Collections.unmodifiableCollection(Arrays.asList(startStates));
			fEndSucesses = endSuccess;
			fEndFailure = endFailure;
		}
		
		/**
		 * Returns the section state when the job started.
		 * @return the section state at job start
		 */
		public State getStartedIn() {
			// Set only when runProtected begins, so it stays null for a job that never ran;
			// handleStatus uses it to return to the pre-run state after a cancel.
			return fStartedIn;
		}
		
		public boolean shouldSchedule() {
			// Scheduling needs both a progress service on the section site and a current
			// fSectionState that is one of the start states; for example fRefreshJob, whose only
			// start state is POPULATED, is declined while the section shows ERROR or LOADING.
			if(progressServiceInitialized() && fValidStates.contains(fSectionState)) {
				return true;
			}
			return false;
		}
		
		public boolean shouldRun() {
			// The same check repeats just before the job runs, so a job queued with a delay, such
			// as the periodic refresh, is skipped if the section state changed while it waited.
			return shouldSchedule();
		}
		
		protected final IStatus runProtected(IProgressMonitor monitor) throws Exception {
			// Captures the state before runInSection posts changes such as LOADING, so a cancelled
			// job can return the section to where it was.
			fStartedIn = fSectionState;
			return runInSection(monitor);
		}
		
		/**
		 * Run the job
		 * @param monitor the progress monitor
		 * @return the resulting status
		 * @throws Exception for internal errors
		 */
		protected abstract IStatus runInSection(IProgressMonitor monitor) throws Exception;
		
		public void postToUI(Runnable runnable) {
			// Hands the runnable to UI.syncExec with the display of the section's shell; this is
			// the route every job here uses to reach widgets from its worker thread.
			UI.syncExec(getSectionSite().getViewSite().getShell().getDisplay(), runnable);
		}
	}

	/** maps the results of section jobs to section states */
	final FoundationJobContext TEAMLOAD_CONTEXT = new FoundationJobContext() {

		/* (non-Javadoc)
		 * @see com.ibm.team.foundation.client.util.FoundationJobContext#createStatus(org.eclipse.core.runtime.jobs.Job, java.lang.Exception)
		 */
		@Override
		public IStatus createStatus(Job job, Exception x) {
			// A missing read license gets a dedicated message instead of the generic exception
			// text; handleStatus then shows it because the status carries a message.
			if(x instanceof LicenseNotGrantedException) {
				return new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Messages.TeamLoadSection_NO_READ_ACCESS_LICENSE);
			}
			return super.createStatus(job, x);
		}
		
		@Override
		public boolean isExpectedStatus(Job job, IStatus status) {
			// A load that found no current iteration is reported as expected rather than as an
			// unexpected failure.
			if(status.getCode() == NO_CURRENT_ITERATION) {
				return true;
			} 
			return super.isExpectedStatus(job, status);
		}
		

		
		@Override
		public void handleStatus(Job job, IStatus status) {
			// The cast holds because in this class TEAMLOAD_CONTEXT is only passed to SectionJob
			// constructors.
			SectionJob sectionJob = (SectionJob) job;
			State nextState = null;
			String summary = null;
			switch (status.getSeverity()) {
			case IStatus.ERROR:
				Throwable exception = status.getException();
				// Not-logged-in and connection failures are not logged because they lead to
				// NOT_CONNECTED below; any other exception is written to the plug-in log.
				if (exception != null && !(exception instanceof NotLoggedInException) && !(exception instanceof ConnectionException)) {
					PlanningClientPlugin.log(exception);
				}
				// The status message wins; only without one is a summary derived from the job name
				// and the exception.
				if(status.getMessage() != null) {
					summary = status.getMessage();
				} else {
					ExceptionDescription description = ExceptionDescription.findDescription(job.getName(), status.getException());
					summary = description.getSummary();
				}
				// Connection-type failures move any job to NOT_CONNECTED. Other errors use the
				// job's own failure state: ERROR for the load and refresh jobs, NOT_CONFIGURED for
				// the jump-start job, and POPULATED for the query and adopt jobs, so those keep
				// the table visible.
				nextState = (exception instanceof NotLoggedInException || exception instanceof ConnectionException)
					? State.NOT_CONNECTED : sectionJob.fEndFailure;
				break;
			case IStatus.CANCEL:
				// on cancel the logic needs to return to the section
				// state the job was started with
				nextState = sectionJob.getStartedIn();
				summary = status.getMessage();
				break;
			default:
				summary = status.getMessage();
				// Every severity other than ERROR and CANCEL, including OK, INFO and WARNING,
				// counts as success and leads to the job's success state, e.g. POPULATED for the
				// load job.
				nextState = sectionJob.fEndSucesses;
				break;
			}
			
			// One-element arrays carry the chosen state and summary into the anonymous runnable,
			// which can capture only final locals; update then runs on the UI thread.
			final State[] nextStateFinal = new State[] { nextState };
			final String[] summaryFinal = new String[] { summary };
			sectionJob.postToUI(new Runnable() {
				public void run() {
					update(nextStateFinal[0], summaryFinal[0]);
				}
			});
		}
	};

	/** an action enabled only in the given section states */
	abstract class SectionAction extends Action {
		private Collection<State> fValidStates;
		
		/**
		 * Enablement is not stored; isEnabled reads fSectionState on each query, so the action
		 * follows state changes without explicit enable calls.
		 */
		public SectionAction(String name, int style, State... validStates) {
			super(name, style);
			fValidStates = Collections.unmodifiableCollection(Arrays.asList(validStates));
		}

		public boolean isEnabled() {
			return fValidStates.contains(fSectionState);
		}
	}
	
	/** computes and displays the current configuration */
	private Job fJumpStartJob = new SectionJob(Messages.TeamLoadSection_JOB_COMPUTE_CONFIGURATION, State.POPULATED, State.NOT_CONFIGURED, State.NOT_CONFIGURED) {

		{
			// Runs as a non-user job, so it does not demand the user's attention while computing a
			// starting configuration.
			setUser(false);
		}

		protected IStatus runInSection(IProgressMonitor monitor) throws Exception {
			
			// The monitor is converted without a total; the first two children cover the
			// project-area fetch and the team-area lookup, then setWorkRemaining resizes the rest
			// to one tick per associated area.
			SubMonitor progress = SubMonitor.convert(monitor);
			
			postToUI(new Runnable() {
				public void run() {
					update(State.LOADING, null);
				}
			});
			
			// With no connected project area there is nothing to configure, so returnCancel shows
			// the configuration hint and ends the job as cancelled.
			IProjectAreaHandle projectAreaHandle = initProjectArea();
			if (projectAreaHandle == null)
				return returnCancel();
			ITeamRepository repository = PlanningClientPlugin.getTeamRepository(projectAreaHandle);
			IterationPlanClient planClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(projectAreaHandle);
			IContributor contributor = repository.loggedInContributor();
			
			IItemManager itemManager = repository.itemManager();
			IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, progress.newChild(1));
			// The candidates are the process areas the plan client associates with the logged-in
			// contributor in this project area.
			IProcessArea[] associatedProcessAreas = planClient.getAssociatedTeamAreas(contributor, projectArea, progress.newChild(1));
			progress.setWorkRemaining(associatedProcessAreas.length);
			
			// Archived, member-less and category-less areas are dropped; a cancel request during
			// this filtering ends the job with an OK status and no load.
			ItemList<IProcessArea> processAreas = filterArchivedEmptyNoCategory(Arrays.asList(associatedProcessAreas), progress.newChild(1));
			if(monitor.isCanceled()) {
				return Status.OK_STATUS;
			}
			
			if (!processAreas.isEmpty()) {
				
				// The area sorted first by the assignment-aware comparator becomes the starting
				// point. Only a project area also gets a development line from the comparator; a
				// team area is loaded with a null line, and the load job then reads its line from
				// the project's team-area hierarchy.
				AssignmentAwareProcessAreaComparator comparator = AssignmentAwareProcessAreaComparator.newInstance(contributor, projectArea, false, monitor);
				ItemCollections.sort(processAreas, comparator);

				final IProcessArea processArea = processAreas.iterator().next();
				final IDevelopmentLine line = processArea instanceof IProjectArea ? comparator.getDevelopmentLine((IProjectArea) processArea) : null;
				postToUI(new Runnable() {
					public void run() {
						// The load is posted to the UI thread; load itself cancels fJumpStartJob
						// and cancels any earlier load before scheduling its own job.
						load(repository, processArea, line, null);
					}
				});
			} else {
				// No usable area remains after filtering, so the section stays on the
				// configuration hint.
				return returnCancel();
			}
			
			return Status.OK_STATUS;
		}

		// Works on a copy of the list and removes archived areas, areas without members, and areas
		// whose work-item client finds no categories; only areas passing the first two checks cost
		// a category query. The client comes from the first area and is used for all. Each early
		// removal lowers the remaining work, e.g. with three areas and the first archived, the
		// total drops from 3 to 2 and the two others each use one tick.
		private ItemList<IProcessArea> filterArchivedEmptyNoCategory(List<IProcessArea> processAreas, IProgressMonitor monitor) throws TeamRepositoryException {
			if (processAreas.isEmpty())
				return ItemCollections.emptyList();

			// filter out archived and empty process areas and those without category
			int ticksTeamAreas= processAreas.size();
			SubMonitor progress= SubMonitor.convert(monitor, ticksTeamAreas);
			ItemList<IProcessArea> result= new ItemArrayList<IProcessArea>(processAreas);
			IWorkItemClient client= PlanningClientPlugin.getWorkItemClient(processAreas.get(0));
			for (Iterator<IProcessArea> iter= result.iterator(); iter.hasNext();) {
				IProcessArea processArea= iter.next();
				if (!processArea.isArchived() && processArea.getMembers().length != 0) {
					List<ICategory> categories= client.findCategoriesOfProcessArea(processArea, ICategory.SMALL_PROFILE, progress.newChild(1));
					if (categories.isEmpty()) {
						iter.remove();
					}
				} else {
					iter.remove();
					ticksTeamAreas--;
					progress.setWorkRemaining(ticksTeamAreas);
				}

			}
			return result;
		}

		// Shows the configuration hint and returns CANCEL with the hint text; handleStatus then
		// restores the state the job started in, which is NOT_CONFIGURED because that is this
		// job's only start state.
		private IStatus returnCancel() {
			postToUI(new Runnable() {
				public void run() {
					update(State.NOT_CONFIGURED, null);
				}
			});
			return new Status(IStatus.CANCEL, PlanningUI.getPluginId(), JUMP_START);
		}
	};
	/** updates the view if needed */
	private Job fRefreshJob = new SectionJob(Messages.TeamLoadSection_JOB_UPDATE_TEAM_LOAD, State.POPULATED, State.ERROR, State.POPULATED) {

		{
			// Runs as a system job; the busy flag on the section site signals the refresh instead.
			setSystem(true);
		}

		protected IStatus runInSection(IProgressMonitor monitor) throws Exception {

			try {
				// The busy flag is cleared in the finally block even when fetching throws.
				getSectionSite().setBusy(true);
				monitor.beginTask(Messages.TeamLoadSection_MONITOR_UPDATE_TEAM_LOAD, 2);
				final TeamLoadInformation input = getInput();
				ITeamLoadClient client = PlanningClientPlugin.getTeamLoadClient(PlanningClientPlugin.getTeamRepository(input.getProcessArea()));
				
				// updateIteration looks up the current leaf iteration of the input's development
				// line; when it differs from the shown iteration the section reloads fully instead
				// of refreshing in place.
				IIteration newIteration = updateIteration(input.getIteration(), monitor);
				boolean iterationUpdated = !newIteration.sameItemId(input.getIteration());
				
				if (!iterationUpdated) {
					// In-place refresh: the client refreshes the existing information, then the
					// teaser text and the viewer input are replaced on the UI thread in that
					// order.
					final TeamLoadInformation newInput = client.refreshTeamLoadInformation(input, new SubProgressMonitor(monitor, 1));
					final String msg;
					if (fConfiguration.useCurrentIteration()) {
						msg = NLS.bind(Messages.TeamLoadSection_TEASER_CURRENT_ITERATION, newInput.getProcessArea().getName(), newInput.getIteration().getLabel());
					} else {
						msg = NLS.bind(Messages.TeamLoadSection_TEASER_ITERATION, newInput.getProcessArea().getName(), newInput.getIteration().getLabel());
					}

					postToUI(teaserUpdater(null, msg, null, SWT.NORMAL));
					postToUI(new Runnable() {
						public void run() {
							setInput(newInput);
						}
					});
				} else {
					
					// reload
	                final ITeamRepository repository = PlanningClientPlugin.getTeamRepository(input.getProcessArea());
	                final IProcessArea teamArea = input.getProcessArea();
	                final IDevelopmentLine devLine = input.getDevelopmentLine();
	                final IIteration iteration = input.getIteration();
					postToUI(new Runnable() {
						public void run() {
							// A configuration that follows the current iteration passes null so
							// the load job resolves the new current iteration; a fixed iteration
							// is reloaded as it was.
							load(repository, teamArea, devLine, (fConfiguration.useCurrentIteration() ? null : iteration));
						}
					});
					
				}

				// The job reschedules itself after each run unless the configured interval is
				// DISABLE, so one scheduling starts a repeating cycle; cancelling fRefreshJob
				// while it waits ends the cycle.
				if (fConfiguration.getRefreshInterval() != Intervals.DISABLE) {
					scheduleSectionJob(this, fConfiguration.getRefreshInterval().millis);
				}
				return Status.OK_STATUS;
			} finally {
				getSectionSite().setBusy(false);
				monitor.done();
			}
		}
		
	};

	/**
	 * Passing all State values keeps the configure action enabled in every state.
	 */
	private Action fConfigureAction = new SectionAction(Messages.TeamLoadSection_CONFIGURE_ACTION_LABEL, IAction.AS_PUSH_BUTTON, State.values()) {

		// The last choices survive between dialog openings so the dialog starts from them;
		// fLastIteration is only taken from the input when the configuration uses a fixed
		// iteration.
		private IProcessArea fLastProcessArea;
		private IDevelopmentLine fLastDevelopmentLine;
		private IIteration fLastIteration;
		
		public void run() {

			// we need a connected project area
			fJumpStartJob.cancel();
			// Without any connected project area the user is offered the connection wizard instead
			// of the dialog, and the action ends whether or not the wizard is opened.
			IProjectAreaHandle projectAreaHandle = initProjectArea();
			if (projectAreaHandle == null) {
				final Shell shell = getSectionSite().getViewSite().getShell();
				boolean connect = MessageDialog.openQuestion(shell, Messages.TeamLoadSection_CONFIGURE_ACTION_NO_PROJECT_AREA, Messages.TeamLoadSection_CONFIGURE_ACTION_NO_PROJECT_AREA_DETAIL);
				if (connect) {
					WizardDialog dialog = new WizardDialog(shell, new ProjectAreaConnectionWizard());
					dialog.open();
				}
				return;
			}
			
			// remember previous config of course not using dialog instances
			TeamLoadInformation teamLoadInfo = ((TeamLoadContentProvider) fViewer.getContentProvider()).getInput();
			if (teamLoadInfo != null) {
				fLastProcessArea = teamLoadInfo.getProcessArea();
				fLastDevelopmentLine = teamLoadInfo.getDevelopmentLine();
				if (!fConfiguration.useCurrentIteration()) {
					fLastIteration = teamLoadInfo.getIteration();
				}
			}

			final TeamLoadDialog dialog = new TeamLoadDialog(getSectionSite().getViewSite().getShell(), initProjectArea(), fLastProcessArea, fLastDevelopmentLine, fLastIteration);
			if (dialog.open() == Window.OK) {
				final IProcessArea newProcessArea = dialog.getProcessArea();
				IIteration newIteration = dialog.getIteration();
				IDevelopmentLine newDevelopmentLine = dialog.getDevelopmentLine();
				// An iteration lacking a start or end date is not loaded: the input is cleared,
				// the teaser blanked and the hint switched to a text with a link to the project
				// area.
				if(newIteration != null && (newIteration.getEndDate() == null || newIteration.getStartDate() == null)) {
					
					// This one-shot listener removes itself on the first link click of any anchor
					// and opens the project area only for LINK_PROJECT_AREA; the permanent
					// listener from setupJumpStartPart still handles LINK_CONFIGURE.
					fJumpStartLink.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e) {
							fJumpStartLink.removeSelectionListener(this);
							if(LINK_PROJECT_AREA.equals(e.text)) {
								IProjectAreaHandle area = newProcessArea.getProjectArea();
								Location location = Location.itemLocation(area, PlanningClientPlugin.getTeamRepository(area).getRepositoryURI());
								Hyperlinks.open(location.toAbsoluteUri(), null);
							}
						}
					});
					setInput(null);
					teaserUpdater(null, "", "", SWT.NORMAL).run(); //$NON-NLS-1$ //$NON-NLS-2$
					update(State.NOT_CONFIGURED, JUMP_START_ITERATION);
				} else {
					// A waiting refresh of the old input is cancelled before the new load is
					// scheduled.
					fRefreshJob.cancel();
					load(PlanningClientPlugin.getTeamRepository(newProcessArea),  newProcessArea, newDevelopmentLine, newIteration);
				}
				// The dialog results are remembered in both branches, so the next opening starts
				// from them even when the iteration was rejected.
				fLastProcessArea = newProcessArea;
				fLastDevelopmentLine = newDevelopmentLine;
				fLastIteration = newIteration;
			}
		}
	};

	private ISectionListener fSectionListener = new ISectionListener() {

		// Opening the section opens the iteration plan editor for the shown process area and
		// iteration; with no input it does nothing.
		public void sectionOpened() {
			TeamLoadInformation input = getInput();
			if (input == null)
				return;
			PlanningUIPlugin.openIterationPlanEditor(input.getProcessArea(), input.getIteration(), getSectionSite().getViewSite().getPage());
		}

		public void sectionExpanded() {
		}

		public void sectionResized() {
		}

		public void sectionMaximized(boolean isContentClipped) {
		}

		public void sectionCollapsed() {
		}
		
	};

	/** listens for precense changes to redraw incremental loads */
	private ICollaborationPresenceListener fPresenceListener = new ICollaborationPresenceListener() {
		// Widget work is deferred with asyncExec on the shell's display, and inside it the control
		// and input are checked again because the section may have been disposed or its input
		// replaced. Only the row of the contributor whose presence changed is updated, and only
		// when that contributor has a load item.
		public void presenceNotification(CollaborationPresenceEvent event) {
			Shell shell = getSectionSite().getViewSite().getShell();
			if(shell != null && !shell.isDisposed()) {
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						Control control = fViewer.getControl();
						if (control != null && !control.isDisposed()) {
							Object input = fViewer.getInput();
							if (input instanceof TeamLoadInformation) {
								TeamLoadInformation info = (TeamLoadInformation) input;
								IContributorHandle handle = event.getUser().getContributor();
								if (handle != null) {
									LoadItem item = info.getLoadItem(handle);
									if (item != null) {
										fViewer.update(item, null);
									}
								}
							}
						}
					}
				});
			}
		}
	};
	
	/** listens for session changes to redraw incremental loads */
	private ICollaborationSessionListener fSessionListener = new ICollaborationSessionListener() {
		public void sessionNotification(CollaborationSessionEvent event) {
			int type = event.getType();
			// Only session events of type 0 or 1 lead to a redraw, and the whole table control is
			// redrawn rather than a single row.
			if (type == 0 || type == 1) {
				Shell shell = getSectionSite().getViewSite().getShell();
				if (shell != null && !shell.isDisposed()) {
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							Control control = fViewer.getControl();
							if (control != null && !control.isDisposed()) {
								control.redraw();
							}
						}
					});
				}
			}
		}
	};
	
	/** control the section view with state changes of associated project areas */
	private IConnectedProjectAreaRegistryListener fProjectAreaStateListener = new IConnectedProjectAreaRegistryListener() {
		public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent event) {
			// The listener relies on fViewer, which exists because createContent registers it
			// after setupTableViewer.
			Assert.isNotNull(fViewer);
			Display display = fViewer.getControl().getDisplay();
			// For an event of type 2 concerning the project area of the current input, the section
			// switches to NOT_CONNECTED; other project areas are ignored.
			if (2 == event.getType()) {
				if (getInput() != null && getInput().getProjectArea().sameItemId(event.getProjectAreaHandle())) {
					update(State.NOT_CONNECTED, null);
				}
			}
			// refresh content if relevant project area has been added and no information has been loaded before (e.g. reconnect after logout)
			else if (event.getType() == 0) {
				// Events from a repository that is not logged in are ignored. Otherwise only a
				// section in NOT_CONFIGURED, NOT_CONNECTED or ERROR repopulates, asynchronously on
				// the UI thread; LOADING, CONFIGURED and POPULATED are left alone.
				ITeamRepository repository = event.getTeamRepository();
				if (!repository.loggedIn()) {
					return;
				}
				
				switch (fSectionState) {
					case NOT_CONFIGURED :
					case NOT_CONNECTED :
					case ERROR :
						UI.asyncExec(display, new Runnable() {
							public void run() {
								populateSection();
							}
						});
						break;
				}
			}
		}
	};
	
	/** switches the section to not connected when the repository of the input logs out */
	private ITeamRepository.ILoginParticipant fLogoutHandler = new ITeamRepository.ILoginParticipant() {

		public void handleLogin(ITeamRepository repository) {
		}

		public void handleLogout(final ITeamRepository repository) {

			// Registered by each successful load job. On logout of the repository serving the
			// current input the section switches to NOT_CONNECTED through asyncExec.
			Assert.isNotNull(repository);
			Assert.isNotNull(fViewer);
			
			Display display = fViewer.getControl().getDisplay();
			final TeamLoadInformation input = (TeamLoadInformation) fViewer.getInput();
			if (input != null) {
				String uri = PlanningClientPlugin.getTeamRepository(input.getProcessArea()).getRepositoryURI();
				if (uri.equals(repository.getRepositoryURI())) {
					display.asyncExec(new Runnable() {
						public void run() {
							update(State.NOT_CONNECTED, null);
						}
					});
				}
			}
			// The handler removes itself on every logout it receives, whether or not that
			// repository serves the input; the next successful load adds it again.
			repository.removeLoginParticipant(this);
		}
	};

	/**
	 * Anchor identifiers compared with SelectionEvent.text when the hint link is clicked;
	 * JUMP_START and JUMP_START_ITERATION bind them into the localized hint messages.
	 */
	private static final String LINK_CONFIGURE = "Configure"; //$NON-NLS-1$
	private static final String LINK_PROJECT_AREA = "ProjectAreaEditor"; //$NON-NLS-1$ 
	private static final String JUMP_START = NLS.bind(Messages.TeamLoadSection_HINT_CONFIGURATION, LINK_CONFIGURE);
	private static final String JUMP_START_ITERATION = NLS.bind(Messages.TeamLoadSection_HINT_INVALD_ITERATION, LINK_PROJECT_AREA);
	/**
	 * A token owned by this section instance; load jobs claim it in belongsTo, so load and dispose
	 * can cancel every pending load of this section without touching other jobs.
	 */
	private final Object LOAD_JOB_FAMILY = new Object();
	private StackLayout fStackLayout;
	private CLabel fTeaserTitle;
	private Image fTeaserWarning;
	private Link fJumpStartLink;
	private TableViewer fViewer;
	private Label fStatusLabel;
	private Composite fJumpStartPart;
	private TeamLoadConfiguration fConfiguration;
	/**
	 * Read from worker threads by shouldSchedule and shouldRun, but assigned only in update and
	 * populateSection.
	 */
	private State fSectionState = State.NOT_CONNECTED;
	private LocalResourceManager fResources;
	private LoadBarPainter fProgressBarPainter;
	private Canvas fProgressBarCanvas;
	private Composite fContent;
	/**
	 * One listener moved by setInput from the old input to the new one, so only the current input
	 * triggers load-bar redraws.
	 */
	private LoadListener fLoadListener = new LoadListener();

	/**
	 * Restores the configuration from the memento before any widgets exist; createContent later
	 * hands it to the label provider, and populateSection reads it.
	 */
	public void init(ISectionSite sectionSite, IMemento memento) {
		super.init(sectionSite, memento);
		fConfiguration = new TeamLoadConfiguration();
		fConfiguration.loadState(memento);
		sectionSite.addSectionListener(fSectionListener);
	}

	/**
	 * The teaser font is derived through UI.modifyFont from the label's font and created by
	 * fResources, whose lifetime is tied to the teaser label; teaserUpdater creates later fonts
	 * through the same manager, and the warning image is used when a populated section loses its
	 * connection.
	 */
	public void createTeaser(Composite parent) {

		fTeaserTitle = new CLabel(parent, 131073);
		
		FontData[] defFont = UI.modifyFont(fTeaserTitle.getFont().getFontData(), -1, SWT.NONE);
		fResources = new LocalResourceManager(JFaceResources.getResources(), fTeaserTitle);
		fTeaserTitle.setFont(fResources.createFont(FontDescriptor.createFrom(defFont)));
		fTeaserTitle.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, true));
		fTeaserTitle.setBackground(null);
		fTeaserTitle.setForeground(JazzResources.getColor(fResources, PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getColorDescriptor("com.ibm.team.apt.ide.ui.TEASER"))); //$NON-NLS-1$
		
		fTeaserWarning = fResources.createImage(ImagePool.WARNING_OVR);
		UI.hookHelpListener(parent.getParent(), "com.ibm.team.apt.ide.ui.section_teamLoad"); //$NON-NLS-1$
	}
	
	public void refreshContent() {
		// Cancelling first replaces a waiting periodic refresh with an immediate one; the job
		// still runs only while the section is POPULATED.
		fRefreshJob.cancel();
		scheduleSectionJob(fRefreshJob);
	}

	/**
	 * Returns a runnable rather than applying the change, so jobs can post it with postToUI and UI
	 * code can call run directly. A null tooltip falls back to the message, and a disposed teaser
	 * label makes the runnable do nothing.
	 */
	protected Runnable teaserUpdater(final Image image, String message, String tooltip, final int style) {
		return new Runnable() {
			public void run() {
				if (fTeaserTitle.isDisposed())
					return;
				FontData[] fontDef = UI.modifyFont(fTeaserTitle.getFont().getFontData(), SWT.NORMAL, style);
				fTeaserTitle.setFont(fResources.createFont(FontDescriptor.createFrom(fontDef)));

				fTeaserTitle.setImage(image);
				fTeaserTitle.setText(message);
				fTeaserTitle.setToolTipText((tooltip != null ? tooltip : message));
				getSectionSite().layoutTeaser();
			}
		};
	}

	/**
	 * The parent's stack layout holds three children: fContent with load bar, separator and table,
	 * the hint part and the status part; update chooses one through reveal. The registry and
	 * collaboration listeners are added after populateSection, and dispose removes them.
	 */
	public void createContent(Composite parent) {
		fStackLayout = new StackLayout();
		parent.setLayout(fStackLayout);
		fContent = new Composite(parent, SWT.NONE);
		fContent.setBackground(parent.getBackground());
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(fContent);
		createTeamLoadCanvas(fContent);
		Line line = new Line(fContent, SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(line);
		setupTableViewer(fContent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fViewer.getControl());
		setupJumpStartPart(parent);
		setupStatusPart(parent);

		// overall initialization
		createSectionMenu();
		createContextMenu();
		new TeamLoadToolTip(fViewer.getControl());
		addDragSupport();
		addDropSupport();

		// late activation
		populateSection();
		ConnectedProjectAreaRegistry.getDefault().addListener(fProjectAreaStateListener);
		CollaborationCore.getCollaborationService().addPresenceListener(fPresenceListener);
		CollaborationCore.getCollaborationService().addSessionListener(fSessionListener);
	}

	private void setupTableViewer(Composite parent) {

		// Single selection means drag, the context menu and the open action work on one load item
		// at a time.
		fViewer = new TableViewer(new Table(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION));
		fViewer.getTable().setBackground(parent.getBackground());

		fViewer.getTable().setHeaderVisible(false);
		fViewer.getTable().setLinesVisible(false);
		fViewer.setLabelProvider(new TeamLoadLabelProvider(fConfiguration, fViewer));
		fViewer.setContentProvider(new TeamLoadContentProvider());
		// Rows are ordered by contributor name with a locale-aware collator; for example 'anna'
		// sorts before 'Bob', whereas plain String order would put 'Bob' first.
		fViewer.setComparator(new ViewerComparator() {
			Collator collator = CollatorCache.getInstance();

			public int compare(Viewer viewer, Object e1, Object e2) {
				LoadItem item1 = (LoadItem) e1;
				LoadItem item2 = (LoadItem) e2;
				return collator.compare(item1.getContributor().getName(), item2.getContributor().getName());
			}
		});
		// One column as wide as the table's client area serves as a full-width row. The resize
		// listener updates it only while fContent is the visible stack child, and reveal
		// re-applies the width when fContent is shown again.
		final TableColumn column = new TableColumn(fViewer.getTable(), SWT.NONE);
		column.setWidth(fViewer.getTable().getClientArea().width);
		fViewer.getTable().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {

				Assert.isTrue((event.type & (SWT.Resize | SWT.Paint)) != 0);
				if (fStackLayout.topControl == fContent) {
					column.setWidth(fViewer.getTable().getClientArea().width);
				}
			}
		});
		// Registering the viewer with the site publishes its selection of load items.
		getSectionSite().addSelectionProvider(fViewer);
		UI.hookHelpListener(fViewer.getControl(), "com.ibm.team.apt.ide.ui.section_teamLoad"); //$NON-NLS-1$
	}

	private void setupJumpStartPart(Composite parent) {
		fJumpStartPart = new Composite(parent, SWT.NONE);
		fJumpStartPart.setBackground(parent.getBackground());
		fJumpStartLink = new Link(fJumpStartPart, SWT.LEFT);
		fJumpStartLink.setBackground(parent.getBackground());
		// Only the LINK_CONFIGURE anchor runs the configure action; other anchors are left to
		// listeners added later, as the configure action does for LINK_PROJECT_AREA.
		fJumpStartLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (LINK_CONFIGURE.equals(e.text)) {
					fConfigureAction.run();
				}
			}
		});
		GridLayoutFactory.swtDefaults().applyTo(fJumpStartPart);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fJumpStartLink);
		UI.hookHelpListener(fJumpStartPart, "com.ibm.team.apt.ide.ui.section_teamLoad"); //$NON-NLS-1$
	}

	private void setupStatusPart(Composite parent) {
		Composite part = new Composite(parent, SWT.NONE);
		part.setBackground(parent.getBackground());
		fStatusLabel = new Label(part, SWT.CENTER);
		fStatusLabel.setBackground(part.getBackground());
		fStatusLabel.setFont(JFaceResources.getBannerFont());
		fStatusLabel.setForeground(PlanningUIPlugin.getDefault().getMidShadow());
		GridLayoutFactory.fillDefaults().applyTo(part);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(fStatusLabel);
		UI.hookHelpListener(part, "com.ibm.team.apt.ide.ui.section_teamLoad"); //$NON-NLS-1$
	}

	private void addDragSupport() {
		// The dragged selection is built from the contributors of the selected load items rather
		// than the items themselves, so drop targets elsewhere receive people.
		new DragSupport(fViewer.getControl()) {
			public ISelection getSelection() {
				if (fViewer == null)
					return StructuredSelection.EMPTY;
				IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
				List<IContributor> elements = new ArrayList<IContributor>(selection.size());
				for (Iterator iter = selection.iterator(); iter.hasNext();) {
					LoadItem item = (LoadItem) iter.next();
					elements.add(item.getContributor());
				}
				return new StructuredSelection(elements);
			}
		};
	}

	private void addDropSupport() {

		// dropping plans and team areas onto viewer frame
		DropTarget target = new DropTarget(fViewer.getControl().getParent(), DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		// This target lies on the viewer's parent and uses local selection transfer; it accepts
		// only a selection of exactly one iteration plan record or team area, shown as a link drop
		// without feedback.
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new DropTargetAdapter() {

			public void dragOver(DropTargetEvent event) {
				IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
				if (selection.size() == 1 && (selection.getFirstElement() instanceof IterationPlanRecord || selection.getFirstElement() instanceof ITeamArea)) {
					event.detail = DND.DROP_LINK;
					event.feedback = DND.FEEDBACK_NONE;
				} else {
					event.detail = DND.DROP_NONE;
				}
			}

			public void drop(DropTargetEvent event) {

				IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
				// A plan's owner may be a team area or a project area; both are loaded with a null
				// development line and the plan's iteration. A dropped team area is loaded with
				// its current iteration.
				if (selection.getFirstElement() instanceof IterationPlanRecord) {
					IterationPlanRecord plan = (IterationPlanRecord) selection.getFirstElement();
					IProcessAreaHandle planOwner = plan.getOwner();
					if (planOwner instanceof ITeamAreaHandle) {
						load(PlanningClientPlugin.getTeamRepository(planOwner), planOwner, null, plan.getIteration());
					} else if (planOwner instanceof IProjectAreaHandle) {
						load(PlanningClientPlugin.getTeamRepository(planOwner), planOwner, null, plan.getIteration());
					} 
				} else if (selection.getFirstElement() instanceof ITeamArea) {
					ITeamArea teamArea = (ITeamArea) selection.getFirstElement();
					load(PlanningClientPlugin.getTeamRepository(teamArea), teamArea, null, null);
				}
			}
			
		});
		
		// dropping work items onto viewer content
		ViewerDropAdapter dropAdapter = new ViewerDropAdapter(fViewer) {

			// A default drop becomes a link drop before the superclass evaluates it.
			public void dragEnter(DropTargetEvent event) {
				if(event.detail == DND.DROP_DEFAULT) {
					event.detail = DND.DROP_LINK;
				}
				super.dragEnter(event);
			}
			
			// Team areas and plan records are handled as on the frame target. Any other selection
			// is treated as work item handles, and each one starts its own adopt job for the row
			// under the cursor; the result is true once any job is queued, even if that job later
			// declines the adoption.
			public boolean performDrop(Object data) {
				if(!(data instanceof IStructuredSelection)) {
					return false;
				}
				IStructuredSelection selection = (IStructuredSelection) data;
				if(selection.getFirstElement() instanceof ITeamArea)
				{
					ITeamArea teamArea = (ITeamArea) selection.getFirstElement();
					ITeamRepository repository = PlanningClientPlugin.getTeamRepository(teamArea);
					load(repository, teamArea, null, null);
					return true;
				}
				
				if(selection.getFirstElement() instanceof IIterationPlanRecord)
				{
					IIterationPlanRecord plan = (IIterationPlanRecord) selection.getFirstElement();
					ITeamRepository repository = PlanningClientPlugin.getTeamRepository(plan.getOwner());
					load(repository, plan.getOwner(), null, plan.getIteration());
					return true;
				}
				  
				
				
				int adoptCount = 0;
				Iterator iter = selection.iterator();
				LoadItem target = (LoadItem) getCurrentTarget();
				while (iter.hasNext()) {
					IWorkItemHandle item = (IWorkItemHandle) iter.next();
					adoptWorkItem(item, target);
					adoptCount++;
				}
				
				if (adoptCount > 0)
					return true;
				return false;
			}

			// A row must be under the cursor. A single plan record or team area is accepted
			// outright. Otherwise only the first work item handle decides: an item not cached
			// locally, or one lacking owner, target or project area, is accepted and rechecked in
			// the adopt job, else canAdoptWorkItem decides. A selection without any work item
			// handle is refused.
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				if (target == null) {
					return false;
				}
				IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
				if (selection.size() == 1 && (selection.getFirstElement() instanceof IterationPlanRecord || selection.getFirstElement() instanceof ITeamArea)) {
					return true;
				}
				else
				{
					LoadItem item = (LoadItem) target;
					Iterator<?> iter = selection.iterator();
					while(iter.hasNext())
					{
						Object next = iter.next();
						if (next instanceof IWorkItemHandle) {
							IWorkItem workItem = null;
							if(next instanceof IWorkItem) {
								workItem = (IWorkItem) next;
							} else {
								workItem = (IWorkItem) PlanningClientPlugin.getTeamRepository((IItemHandle) next).itemManager().getSharedItemIfKnown((IItemHandle) next);
							}
							if(workItem == null) {
								return true;
							}
							if (workItem.isPropertySet(IWorkItem.OWNER_PROPERTY) && workItem.isPropertySet(IWorkItem.TARGET_PROPERTY) && workItem.isPropertySet(IWorkItem.PROJECT_AREA_PROPERTY)) {
								return canAdoptWorkItem(workItem, item);
							}
							return true;
						}
					}
					return false;
				}
			}
		};
		dropAdapter.setFeedbackEnabled(true);
		dropAdapter.setScrollExpandEnabled(true);
		dropAdapter.setSelectionFeedbackEnabled(true);
		fViewer.addDropSupport(DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_TARGET_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() }, dropAdapter);
	}
	
	/**
	 * The font is one point smaller than the default font, e.g. 9 points become 8, and belongs to
	 * a resource manager tied to the parent composite.
	 */
	private void createTeamLoadCanvas(Composite parent) {

		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		
		// create a smaller font based on the default font
		FontData[] dialogFontDatas = JFaceResources.getDefaultFont().getFontData();
		for (int i = 0; i < dialogFontDatas.length; i++) {
			dialogFontDatas[i].setHeight(dialogFontDatas[i].getHeight() - 1);
		}
		final Font statusFont = resourceManager.createFont(FontDescriptor.createFrom(dialogFontDatas));
		
		// computes the size of the canvas 
		Display display = parent.getDisplay();
		final Color color = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		final TextLayout textLayout = new TextLayout(display);
		textLayout.setFont(statusFont);
		// The canvas height is the bar's trim height for this font plus one text line for the
		// hours label beneath the bar.
		int statusFontHeight = textLayout.getBounds().height;
		
		final BarResources barResources = new BarResources(resourceManager, statusFont);
		fProgressBarPainter = new LoadBarPainter(barResources);
		final int BAR_HEIGHT = fProgressBarPainter.computeTrimHeight(statusFontHeight);
		final int PROGRESSBAR_CANVAS_HEIGHT = BAR_HEIGHT + statusFontHeight;
		
		fProgressBarCanvas = new Canvas(parent, SWT.NO_BACKGROUND);
		// Every point of the canvas shows the tooltip of the team load item built from the current
		// input.
		new TooltipSupport(fProgressBarCanvas, true, false) {

			public Object getElement(Control control, int x, int y) {
				return getTeamLoadItem();
			}
		};
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, PROGRESSBAR_CANVAS_HEIGHT).applyTo(fProgressBarCanvas);
		fProgressBarCanvas.setBackground(parent.getBackground());
		new DoubleBufferPainter(fProgressBarCanvas) {
			
			public void doPaint(PaintEvent e) {
				
				AbstractLoadItem loadItem = getTeamLoadItem();
				if (loadItem == null)
					return;
				
				// compute bar area
				GC gc = e.gc;
				// The bar keeps the canvas bounds but BAR_HEIGHT as its height; text_margin is a
				// quarter of BAR_HEIGHT, e.g. 5 for a 20-pixel bar, and is passed to
				// Rectangles.resize doubled and negated and to Rectangles.move as it is.
				Rectangle bounds = fProgressBarCanvas.getBounds();
				bounds.height = BAR_HEIGHT;
				int text_margin = BAR_HEIGHT / 4;
				Rectangles.resize(bounds, -2 * text_margin, 0);
				Rectangles.move(bounds, text_margin, 0);
				fProgressBarPainter.paint(gc, bounds, loadItem);
				
				// draw bar label
				int x = bounds.x;
				int y = bounds.y + bounds.height;
				textLayout.setFont(statusFont);
				String status = LoadItems.getTextHours(loadItem);
				textLayout.setText(status);
				textLayout.setStyle(new TextStyle(null, color, null), 0, status.length());
				
				Color deltaColor = LoadItems.isOverbooked(loadItem) ? barResources.getRed() : barResources.getGreen();
				// The hours text is first coloured grey, then the span after the last '|' up to
				// just before the last 'h' is coloured red when overbooked or green otherwise. For
				// a text like "x | 12h" the '|' is at 2 and 'h' at 6, giving the range 3 to 5. The
				// hours text is drawn only when it contains a '|'.
				int index1 = status.lastIndexOf('|');
				if (index1 != -1) {
					int index2 = status.lastIndexOf('h');
					if (index2 == -1) {
						index2 = status.length();
					}
					
					textLayout.setStyle(new TextStyle(null, deltaColor, null), index1 + 1, Math.max(index1 + 1, index2 - 1));
					textLayout.draw(gc, x, y);
				}

				// draw estimate text
				gc.setForeground(color);
				gc.setFont(statusFont);
				String estimateInfo = LoadItems.getTextEstimate(loadItem);
				Point sizeStr = gc.stringExtent(estimateInfo);
				// The estimate text is right-aligned to the bar's right edge on the same row as
				// the hours text.
				gc.drawString(estimateInfo, x + bounds.width - sizeStr.x, y, true);
			}
			
		};
		// The TextLayout is created outside the resource manager, so it is disposed together with
		// the canvas.
		fProgressBarCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				textLayout.dispose();
			}
		});
	}

	/**
	 * Returns the team load item of the current input.
	 * @return the team load item, or null if there is no input
	 */
	private TeamLoadItem getTeamLoadItem() {
		
		TeamLoadInformation input = getInput();
		if (input == null) 
			return null;
		
		// A fresh wrapper is built on every call, so each paint and tooltip reflects the current
		// input.
		return new TeamLoadItem(input);
	}

	/**
	 * Creates the section menu.
	 */
	private void createSectionMenu() {
		Menu menu = getSectionSite().getSectionMenu();
		MenuItem showImagesItem = new MenuItem(menu, SWT.CHECK);
		showImagesItem.setText(Messages.TeamLoadSection_SHOW_IMAGES_LABEL);
		showImagesItem.setSelection(fConfiguration.isShowImages());
		showImagesItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Toggling images updates the shared configuration, which the label provider was
				// given, and forces a redraw of the table.
				fConfiguration.setShowImages(showImagesItem.getSelection());
				fViewer.getControl().redraw();
			}
		});
		final String group1 = "group.now"; //$NON-NLS-1$
		final String group2 = "group.intervals"; //$NON-NLS-1$
		MenuManager refreshMenu = new MenuManager(Messages.TeamLoadSection_UPDATE_MENU);
		// NOW sits alone in the first group as a push button; the other intervals are radio
		// buttons in a second group, with the configured interval checked when its action is
		// created.
		refreshMenu.add(new Separator(group1)); 
		refreshMenu.appendToGroup(group1, new RefreshAction(Intervals.NOW));
		refreshMenu.add(new Separator(group2));
		refreshMenu.appendToGroup(group2, new RefreshAction(Intervals.DISABLE));
		refreshMenu.appendToGroup(group2, new RefreshAction(Intervals.MIN_3));
		refreshMenu.appendToGroup(group2, new RefreshAction(Intervals.MIN_5));
		refreshMenu.appendToGroup(group2, new RefreshAction(Intervals.MIN_10));
		refreshMenu.appendToGroup(group2, new RefreshAction(Intervals.MIN_15));
		refreshMenu.appendToGroup(group2, new RefreshAction(Intervals.MIN_30));
		refreshMenu.appendToGroup(group2, new RefreshAction(Intervals.MIN_60));
		refreshMenu.fill(menu, -1);
		// Each time the section menu opens, the update submenu and all its items are enabled only
		// while the section is POPULATED.
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				boolean enabled = fSectionState == State.POPULATED;
				refreshMenu.getMenu().setEnabled(enabled);
				MenuItem[] items = refreshMenu.getMenu().getItems();
				for (MenuItem item : items) {
					item.setEnabled(enabled);
				}
			}
		});
		
		// layout
		new MenuItem(menu, SWT.SEPARATOR);
		new ActionContributionItem(fConfigureAction).fill(menu, -1);
	}

	/**
	 * Creates the context menu.
	 */
	private void createContextMenu() {

		// Maps the selected load item to its contributor, so the standard actions and registered
		// context menu contributions act on the person.
		final ISelectionProvider provider = new SelectionProvider() {
			
			public ISelection getSelection() {
				
				Object firstElement = ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
				if (firstElement == null)
					return StructuredSelection.EMPTY;
				return new StructuredSelection(new Object[] { ((LoadItem) firstElement).getContributor() });
			}
		};

		final MenuManager menu = new MenuManager();
		// The menu is rebuilt on every showing, so the show-work-items action captures the load
		// item selected at that moment; with no selection the menu stays empty.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {

				final LoadItem item = (LoadItem) ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
				if (item == null)
					return;
				
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				ContextMenuHelper2.addStandardActions(manager, provider, getSectionSite().getViewSite(), IMenuOperationTarget.ALL_TYPES);
				manager.appendToGroup("additions", new SectionAction(Messages.TeamLoadSection_SHOW_WORK_ITEMS_ACTION_LABEL, IAction.AS_PUSH_BUTTON, State.POPULATED) { //$NON-NLS-1$
					public void run() {
						// The query job starts and ends in POPULATED, so a failure keeps the table
						// visible; it queries the item's team load with type, priority, state,
						// summary, duration and target columns sorted by priority and shows the
						// results titled with the contributor's name.
						Job job = new SectionJob(Messages.TeamLoadSection_JOB_RUNNING_QUERY, State.POPULATED, State.POPULATED, State.POPULATED) {
							protected IStatus runInSection(IProgressMonitor monitor) throws Exception {

								IProjectAreaHandle projectArea = item.getLoadInformation().getProjectArea();
								SortCriteria[] sortCriteria = QueryHelper.createSortCriteria(projectArea, Arrays.asList(new String[] { IWorkItem.PRIORITY_PROPERTY }), monitor);
								SelectClause select = QueryHelper.createSelectClause(projectArea, Arrays.asList(new String[] { IWorkItem.TYPE_PROPERTY, IWorkItem.PRIORITY_PROPERTY, IWorkItem.STATE_PROPERTY, IWorkItem.SUMMARY_PROPERTY, IWorkItem.DURATION_PROPERTY, IWorkItem.TARGET_PROPERTY}), monitor);
								Expression expression = QueryHelper.createTeamLoadQuery(item, false, monitor);
								Statement stmt = new Statement(select, expression, sortCriteria);
								IWorkbenchWindow workbenchWindow = getSectionSite().getViewSite().getWorkbenchWindow();
								ITeamRepository repository = PlanningClientPlugin.getTeamRepository(item.getContributor());
								QueriesUI.showQueryResults(workbenchWindow, repository, projectArea, NLS.bind(Messages.TeamLoadSection_QUERY_TITLE, item.getContributor().getName()), stmt);
								return Status.OK_STATUS;
							}
						};
						job.setUser(true);
						getSectionSite().getProgressService().schedule(job);
					}
				});
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		getSectionSite().getViewSite().registerContextMenu(menu, provider);
		menu.createContextMenu(fViewer.getControl());
		fViewer.getControl().setMenu(menu.getMenu());
		
		// make opening the current contributor the default
		menu.getMenu().addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				// After the menu widget appears, the item whose contribution id is the open id
				// becomes the default entry; the search stops at the first match.
				Menu widget = (Menu) e.widget;
				for (MenuItem item : widget.getItems()) {
					if(item.getData() instanceof ActionContributionItem) {
						ActionContributionItem ci = (ActionContributionItem) item.getData();
						if("jazz.open".equals(ci.getId())) { //$NON-NLS-1$
							widget.setDefaultItem(item);
							return;
						}
					}
				}
			}
		});
		
		// handle default action
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// Double-click or Enter on a row opens the contributor of that load item.
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element instanceof LoadItem) {
					IContributor contributor = ((LoadItem) element).getContributor();
					new OpenUserAction(getSectionSite().getViewSite().getPage(), contributor, null).run();
				}
			}
		});
	}

	/**
	 * Populates the section according to the current state.
	 */
	private void populateSection() {
		
		// login but not configured -> getting started
		if (fSectionState == State.NOT_CONNECTED) { 
			// Leaving NOT_CONNECTED needs a connected project area; the saved configuration then
			// chooses between the jump-start job and restoring from the memento. Without a
			// connected area the state stays NOT_CONNECTED.
			if (initProjectArea() != null) {
				 if (!fConfiguration.isConfigured())
					 fSectionState = State.NOT_CONFIGURED;
				 else if (fSectionState != State.POPULATED) {
					 fSectionState = State.CONFIGURED;
				 }
			}
		}
		
		// populate according current state
		switch (fSectionState) {
		// An unconfigured section searches for a starting configuration in the background.
		case NOT_CONFIGURED:
			scheduleSectionJob(fJumpStartJob);
			break;
		case CONFIGURED:
			initFromMemento();
			break;
		// A populated section reloads its current input with the same process area, development
		// line and iteration.
		case POPULATED:
			if (fViewer.getInput() != null) {
				TeamLoadInformation input = (TeamLoadInformation) fViewer.getInput();
				load(PlanningClientPlugin.getTeamRepository(input.getProcessArea()), input.getProcessArea(), input.getDevelopmentLine(), input.getIteration());
			}
			break;
		// Remaining states such as NOT_CONNECTED or ERROR only re-apply their pane through update.
		default:
			update(fSectionState, null);
			break;
		}
	}

	private void initFromMemento() {

		ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(fConfiguration.getRepositoryUrl());
		
		IItemHandle processAreaHandle = fConfiguration.getProcessAreaHandle();
		IDevelopmentLineHandle devLineHandle = fConfiguration.getDevLineHandle();

		// The stored id CURRENT becomes a null handle so load follows the current iteration; any
		// other id is parsed as a UUID.
		IItemHandle iterationHandle = fConfiguration.getIterationId().equals("CURRENT") ? null : IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf(fConfiguration.getIterationId()), null); //$NON-NLS-1$
		// If the stored repository is not logged in, a one-shot login participant loads on the
		// next login and removes itself, while the section shows NOT_CONNECTED meanwhile.
		if (repository.loggedIn()) {
			load(repository, processAreaHandle, devLineHandle, iterationHandle);
		} else {
			repository.addLoginParticipant(new ITeamRepository.ILoginParticipant() {
				public void handleLogin(ITeamRepository repository) {
					load(repository, processAreaHandle, devLineHandle, iterationHandle);
					repository.removeLoginParticipant(this);
				}
				public void handleLogout(ITeamRepository repository) {
				}
			});
			update(State.NOT_CONNECTED, null);
		}
	}
	
	
	/**
	 * Detaches fLoadListener from the old input before the viewer changes and attaches it to the
	 * new one, then repaints the load bar; a null input clears the table and leaves the bar empty.
	 */
	private void setInput(TeamLoadInformation input) {
		
		Object oldInput = fViewer.getInput();
		if(oldInput instanceof TeamLoadInformation) {
			((TeamLoadInformation) oldInput).removeTeamLoadListener(fLoadListener);
		}
		
		fViewer.setInput(input);
		
		if(input != null) {
			input.addTeamLoadListener(fLoadListener);
		}
		
		fProgressBarCanvas.redraw();
	}
	
	/**
	 * Returns the project area of the current input, or the first connected
	 * project area if there is no input.
	 * 
	 * @return the project area, or null if no project area is connected
	 */
	private IProjectAreaHandle initProjectArea() {
		// The connection check comes first, so with no connected project area the result is null
		// even when an input exists; otherwise the input's project area wins over the first
		// connected one.
		List<IProjectAreaHandle> list = ProjectAreaPicker.getAllConnectedProjectAreas(false);
		if (list.isEmpty()) {
			return null;
		}
		TeamLoadInformation input = getInput();
		if (input != null)
			return input.getProcessArea().getProjectArea();
		return list.get(0);
	}

	/**
	 * Returns the content provider input.
	 * 
	 * @return the input
	 */
	public TeamLoadInformation getInput() {
		Object input = fViewer.getInput();
		if (input != null) {
			return (TeamLoadInformation) input;
		}
		return null;
	}

	/** persist state */
	public void saveState(IMemento memento) {
		fConfiguration.saveState(memento);
	}


	/** Updates the teaser and content section components */
	protected void update(State state, String summary) {

		// The new state is stored before any widget changes so that actions and job checks see it,
		// then the matching pane is shown; for NOT_CONFIGURED a null summary keeps the previous
		// link text.
		Assert.isNotNull(state);
		State previousState = fSectionState;
		fSectionState = state;
		switch (fSectionState) {
		case POPULATED:
			reveal(fContent);
			break;
		case LOADING:
			fStatusLabel.setText(Messages.TeamLoadSection_MSG_LOADING);
			reveal(fStatusLabel.getParent());
			break;
		case ERROR:
			// An error clears the teaser and puts the summary, or a generic message when there is
			// none, on the status pane.
			fTeaserTitle.setText(""); //$NON-NLS-1$
			if (summary != null) {
				fStatusLabel.setText(summary);
			} else {
				fStatusLabel.setText(Messages.TeamLoadSection_UNKNOWN_ERROR);
			}
			reveal(fStatusLabel.getParent());
			break;
		case NOT_CONFIGURED:
			if (summary != null)
				fJumpStartLink.setText(summary);
			reveal(fJumpStartPart);
			break;
		case CONFIGURED:
			reveal(fViewer.getControl());
			break;
		// A section that was POPULATED keeps its table and teaser text, adding the warning image
		// and a not-connected tooltip; from any other state the teaser is cleared and the status
		// pane shows the not-connected message.
		case NOT_CONNECTED:
			switch (previousState) {
			case POPULATED:
				teaserUpdater(fTeaserWarning, fTeaserTitle.getText(), Messages.TeamLoadSection_TEASER_NOT_CONNECTED, SWT.NONE).run();
				return;
			default:
				teaserUpdater(null, "", null, SWT.NORMAL).run(); //$NON-NLS-1$
				fStatusLabel.setText(Messages.TeamLoadSection_MSG_NOT_CONNECTED);
				reveal(fStatusLabel.getParent());
				return;
			}
		}
	}

	/**
	 * Brings the given control to the top of the stack layout.
	 * @param c the control to show
	 */
	protected void reveal(Control c) {
		
		// Only direct children of the stack-layout composite may be revealed. Showing fContent
		// re-applies the column width because resize events while it was hidden left the column
		// unchanged.
		Assert.isTrue(c.getParent().getLayout() == fStackLayout);
		fStackLayout.topControl = c;
		if (c == fContent) {
			fViewer.getTable().getColumn(0).setWidth(fViewer.getTable().getClientArea().width);
		}
		c.getParent().layout(true, true);
		c.getParent().update();
	}

	/** forward focus to table viewer */
	public void setFocus() {
		if (fViewer != null) {
			fViewer.getControl().setFocus();
		}
	}

	/** cleanup */
	public void dispose() {
		// Stops the refresh cycle and every pending load of this section, unhooks the logout
		// handler from the input's repository and disposes the input, then removes the listeners
		// added in createContent.
		super.dispose();

		// remove this section from all participants
		fRefreshJob.cancel();
		Job.getJobManager().cancel(LOAD_JOB_FAMILY);
		if(fViewer != null) {
			TeamLoadInformation input = (TeamLoadInformation) fViewer.getInput();
			if (input != null) {
				PlanningClientPlugin.getTeamRepository(input.getProcessArea()).removeLoginParticipant(fLogoutHandler);
				input.dispose();
			}
		}
		ConnectedProjectAreaRegistry.getDefault().removeListener(fProjectAreaStateListener);
		CollaborationCore.getCollaborationService().removePresenceListener(fPresenceListener);
		CollaborationCore.getCollaborationService().removeSessionListener(fSessionListener);
	}

	/**
	 * Schedules the job to run immediately if the section has a part instance.
	 * 
	 * @param job the job to run
	 */
	public void scheduleSectionJob(Job job) {
		// A delay of zero asks the progress service to run the job at once.
		scheduleSectionJob(job, 0);
	}
	
	/**
	 * Schedules the job to run immediately if the section has a part instance.
	 * 
	 * @param job the job to run
	 * @param delay the delay
	 */
	public void scheduleSectionJob(Job job, long delay) {
		// Unlike shouldSchedule, which declines quietly, this throws IllegalStateException when
		// the site or its progress service is missing, so jobs may only be scheduled once the
		// section site is set up.
		if (!progressServiceInitialized()) {
			throw new IllegalStateException();
		}
		getSectionSite().getProgressService().schedule(job, delay, true);
	}
	
	private boolean progressServiceInitialized() {
		if((getSectionSite() == null) || (getSectionSite().getProgressService() == null)) {
			return false;
		}
		return true;
	}	

	/**
	 * Loads the content provider asynchronously
	 * 
	 * @param repository the repository
	 * @param processAreaHandle the process area handle
	 * @param devLineHandle the development line handle
	 * @param iterationHandle if null current iteration will be used
	 */
	private void load(final ITeamRepository repository, final IItemHandle processAreaHandle, final IDevelopmentLineHandle devLineHandle, final IItemHandle iterationHandle) {

		// The jump-start job and any earlier load of this section are cancelled first, so only the
		// newest request fills the viewer. The new load may start in any state and ends in
		// POPULATED on success or ERROR on failure.
		fJumpStartJob.cancel();
		Job.getJobManager().cancel(LOAD_JOB_FAMILY);
		Assert.isNotNull(repository);
		Assert.isNotNull(processAreaHandle);
		scheduleSectionJob(new SectionJob(Messages.TeamLoadSection_JOB_LOADING_TEAM_LOAD, State.POPULATED, State.ERROR, State.values()) {
			
			// Joining LOAD_JOB_FAMILY is what lets load and dispose cancel this job by family.
			public boolean belongsTo(Object family) {
				if(LOAD_JOB_FAMILY == family) {
					return true;
				}
				return false;
			}
			
			protected IStatus runInSection(IProgressMonitor monitor) throws Exception {

				postToUI(new Runnable() {
					public void run() {
						update(State.LOADING, null);
					}
				});
				
				// verify iteration
				boolean autoIteration = iterationHandle == null;
				// A null iteration handle means following the current iteration: a team area takes
				// it from its development line in the project's team hierarchy, any other process
				// area from devLineHandle.
				IProcessArea processArea = resolve(repository, processAreaHandle, monitor);
				IIteration iteration;
				if (iterationHandle == null) {
					if(processArea instanceof ITeamArea) {
						iteration = defaultIteration(repository, (ITeamArea) processArea, monitor);
					} else {
						iteration = defaultIteration(repository, devLineHandle, monitor);
					}
				} else {
					iteration = (IIteration) resolve(repository, iterationHandle, monitor);
				}
				// For an automatic iteration, updateIteration asks again for the current leaf
				// iteration of its line and keeps the found one when the lookup returns nothing.
				if (autoIteration && iteration != null) {
					IIteration newIteration = updateIteration(iteration, monitor);
					iteration = newIteration;
				}
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				
				// No iteration found yields ERROR with code NO_CURRENT_ITERATION, so the load ends
				// in ERROR and the status pane shows this message.
				if (iteration == null) {
					return new Status(IStatus.ERROR, PlanningUI.getPluginId(), NO_CURRENT_ITERATION, Messages.TeamLoadSection_NO_CURRENT_ITERATION, null);
				}
				
				String label = autoIteration 
					? NLS.bind(Messages.TeamLoadSection_TEASER_CURRENT_ITERATION, processArea.getName(), iteration.getLabel())
					: NLS.bind(Messages.TeamLoadSection_TEASER_ITERATION, processArea.getName(), iteration.getLabel());
				postToUI(teaserUpdater(null, label, null, SWT.NORMAL));

				Assert.isNotNull(processArea);
				Assert.isNotNull(iteration);
				ITeamLoadClient client = PlanningClientPlugin.getTeamLoadClient(repository);
				final TeamLoadInformation input = client.fetchTeamLoadInformation(processArea, iteration, monitor);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				// The configuration is stored before the input is shown, so saveState persists
				// what was loaded; the iteration is saved as CURRENT when chosen automatically,
				// otherwise as its UUID.
				fConfiguration.setRepositoryUrl(repository.getRepositoryURI());
				fConfiguration.setProcessArea(input.getProcessArea());
				fConfiguration.setDevLineHandle(input.getDevelopmentLine());
				fConfiguration.setIterationId(autoIteration ? "CURRENT" : input.getIteration().getItemId().getUuidValue()); //$NON-NLS-1$

				// report results to UI
				postToUI(new Runnable() {
					public void run() {
						setInput(input);
					}
				});
				
				// activate auto-refresh if required
				repository.addLoginParticipant(fLogoutHandler);
				// After a successful load the logout handler is registered on this repository and
				// the next refresh is scheduled with the configured delay.
				scheduleSectionJob(fRefreshJob, fConfiguration.getRefreshInterval().millis);
				return Status.OK_STATUS;
			}
			
			// Returns null when the team area has no development line in its project's hierarchy,
			// which ends the load with NO_CURRENT_ITERATION.
			private IIteration defaultIteration(ITeamRepository repository, ITeamArea teamArea, IProgressMonitor monitor) throws TeamRepositoryException {
				
				IProjectArea projectArea = (IProjectArea) resolve(repository, teamArea.getProjectArea(), new SubProgressMonitor(monitor, 1));
				IDevelopmentLineHandle devLineHandle = projectArea.getTeamAreaHierarchy().getDevelopmentLine(teamArea);
				if (devLineHandle == null) {
					return null;
				}
				
				IDevelopmentLine devLine = (IDevelopmentLine) resolve(repository, devLineHandle, new SubProgressMonitor(monitor, 1));
				return IterationClient.getCurrentPlanLeafIteration(devLine, new SubProgressMonitor(monitor, 1));
			}
			
			private IIteration defaultIteration(ITeamRepository repository, IDevelopmentLineHandle devLineHandle, IProgressMonitor monitor) throws TeamRepositoryException {
				
				IDevelopmentLine devLine = (IDevelopmentLine) resolve(repository, devLineHandle, new SubProgressMonitor(monitor, 1));
				return IterationClient.getCurrentPlanLeafIteration(devLine, new SubProgressMonitor(monitor, 1));
			}
			
			// Casts the fetched item to whatever type the caller expects; each fetch takes one
			// tick of a sub-monitor.
			private <T extends IItem> T resolve(ITeamRepository repository, IItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
				return (T) repository.itemManager().fetchCompleteItem(handle, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
			}
		});
	}
	
	/**
	 * Returns the current leaf plan iteration of the given iteration's development line, or the
	 * given iteration when the lookup finds none. Example: shown iteration A with current leaf B
	 * returns B, which the refresh job treats as a reason to reload; a null lookup returns A.
	 */
	private IIteration updateIteration(IIteration iteration, IProgressMonitor monitor) throws TeamRepositoryException {
		IDevelopmentLineHandle devLineHandle = iteration.getDevelopmentLine();
		IIteration result = IterationClient.getCurrentPlanLeafIteration(devLineHandle, new SubProgressMonitor(monitor, 1));
		if(result != null) {
			return result;
		}
		return iteration;
	}

	/**
	 * Class LoadListener is notified whenever the load information changed.
	 */
	private class LoadListener implements ILoadListener {
		
		/**
		 * Only the load bar is repainted on a change; the redraw is posted with asyncExec on the
		 * canvas display, and disposal is checked both before posting and when the runnable runs.
		 */
		public void loadItemChanged(LoadItem item) {

			if(fProgressBarCanvas != null && !fProgressBarCanvas.isDisposed()) {
				fProgressBarCanvas.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if(!fProgressBarCanvas.isDisposed()) {
							fProgressBarCanvas.redraw();
						}
					}
				});
			}
		}
		
	}

	/**
	 * Menu action for one interval, enabled only while POPULATED. Its label is built from the
	 * interval, e.g. MIN_30 gives 30 through millis / 60000, and it starts checked when it matches
	 * the configured interval.
	 */
	public class RefreshAction extends SectionAction {
		private Intervals fInterval;
		public RefreshAction(Intervals interval) {
			super(null, interval == Intervals.NOW ? IAction.AS_PUSH_BUTTON : IAction.AS_RADIO_BUTTON, State.POPULATED);
			switch (interval) {
			case DISABLE:
				setText(Messages.TeamLoadSection_UPDATE_INTERVAL_DISABLE);
				break;
			case NOW:
				setText(Messages.TeamLoadSection_UPDATE_INTERVAL_NOW);
				break;
			default:
				setText(NLS.bind(Messages.TeamLoadSection_UPDATE_INTERVAL_FREQUENT, interval.millis / (60 * 1000)));
				break;
			}
			if (interval == fConfiguration.getRefreshInterval()) {
				setChecked(true);
			}
			fInterval = interval;
		}
		
		public void run() {
			// Every choice first cancels the waiting refresh. A timed interval is stored and
			// schedules the next refresh after its delay, NOW refreshes at once without changing
			// the stored interval, and DISABLE only cancels, leaving the stored interval as it
			// was.
			fRefreshJob.cancel();
			if (fInterval != Intervals.NOW && fInterval != Intervals.DISABLE) {
				fConfiguration.setRefreshInterval(fInterval);
				scheduleSectionJob(fRefreshJob, fInterval.millis);
			}
			if (fInterval == Intervals.NOW) {
				scheduleSectionJob(fRefreshJob);
			}
		}
	};

	/**
	 * Adopts the work item by the given load item.
	 * @param workItem the work item handle
	 * @param loadItem the load item of the adopting contributor
	 */
	private void adoptWorkItem(final IWorkItemHandle workItem, final LoadItem loadItem) {
		// Starts and ends in POPULATED, so a failed adoption keeps the table. The work item is
		// connected as a working copy with the properties the load information needs and
		// disconnected in the outer finally; canAdoptWorkItem is checked again on the loaded item
		// because validateDrop may have accepted an item that was not cached.
		scheduleSectionJob(new SectionJob(Messages.TeamLoadSection_JOB_ADOPTING_WORK_ITEM, State.POPULATED, State.POPULATED, State.POPULATED) {
			protected IStatus runInSection(IProgressMonitor monitor) throws Exception {
				
				final IWorkItemClient client = PlanningClientPlugin.getWorkItemClient(workItem);
				final IWorkItemWorkingCopyManager workItemManager = client.getWorkItemWorkingCopyManager();
				
				final ItemProfile<IWorkItem> profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, loadItem.getLoadInformation().getRequiredProperties());
				workItemManager.connect(workItem, profile, monitor);
				try {
					final WorkItemWorkingCopy workingCopy = workItemManager.getWorkingCopy(workItem);
					
					// A working copy that already held unsaved edits is changed but not saved, so
					// the adoption does not commit those pending edits.
					final boolean retrievedDirty = workingCopy.isDirty();
					
					if (!canAdoptWorkItem(workingCopy.getWorkItem(), loadItem)) {
						return Status.OK_STATUS;
					}
					// The category, owner and target changes form one compound change, ended in
					// finally even if a category lookup throws.
					workItemManager.beginCompoundWorkItemChange(workingCopy.getWorkItem());
					try {
						
						// adopt contributor, category and target
						ItemList<ICategory> categories = new ItemArrayList<ICategory>((client.findCategoriesOfProcessArea(((TeamLoadInformation) loadItem.getLoadInformation()).getProcessArea(), ICategory.DEFAULT_PROFILE, monitor)));
						ICategoryHandle category = workingCopy.getWorkItem().getCategory();
						// With no categories in the row's process area, the project's unassigned
						// category is set; if the item has no category or one outside the area's
						// list, the area's first category is taken; otherwise the category is
						// kept. Owner then becomes the row's contributor and target the iteration
						// of the viewer's input.
						if(categories.isEmpty()) {

							// adopt unassigned category
							category = client.findUnassignedCategory(loadItem.getLoadInformation().getProjectArea(), ICategory.DEFAULT_PROFILE, monitor);
							workingCopy.getWorkItem().setCategory(category);

						} else if (category == null || !categories.contains(category)) {
							
							// adopt category of target project area
							workingCopy.getWorkItem().setCategory((ICategoryHandle) categories.get(0));
						}
						workingCopy.getWorkItem().setOwner(loadItem.getContributor());
						workingCopy.getWorkItem().setTarget(((TeamLoadContentProvider) fViewer.getContentProvider()).getInput().getIteration());
					} finally {
						workItemManager.endCompoundWorkItemChange(workingCopy.getWorkItem());
					}
					
					if (!retrievedDirty) {
						workItemManager.save(new WorkItemWorkingCopy[] { workingCopy }, new SubProgressMonitor(monitor, 1));
					}
				} finally {
					workItemManager.disconnect(workItem);
				}
				return Status.OK_STATUS;
			}
		});
	}

	/**
	 * Refuses work items of another project area. An owned item is adoptable when its owner
	 * differs from the row's contributor, or when that contributor already owns it but it targets
	 * an iteration other than the first of the load information's iterations. Example: owned by
	 * the row's contributor and targeted at that first iteration returns false, as does any item
	 * without an owner.
	 */
	private boolean canAdoptWorkItem(IWorkItem workItem, LoadItem loadItem) {
		
		if(workItem.getProjectArea() != null && !workItem.getProjectArea().sameItemId(loadItem.getLoadInformation().getProjectArea())) {
			return false;
		}
		if (workItem.getOwner() != null) {
			if(!workItem.getOwner().sameItemId(loadItem.getContributor())) {
				return true;
			}
			if(workItem.getTarget() != null && !workItem.getTarget().sameItemId((IItemHandle) loadItem.getLoadInformation().getIterations().iterator().next())) {
				return true;
			}
		}
		return false;
	}
}
