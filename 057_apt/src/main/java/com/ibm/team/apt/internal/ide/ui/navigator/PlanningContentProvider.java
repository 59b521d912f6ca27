/*
 * Feeds a JFace tree viewer with the planning navigator's children, keyed by TreePath, and loads
 * them in background jobs through a DeferredTreeContentManager. getChildren hands every
 * DomainSubtreeRoot or PlanningDomainFolder path to the manager, which calls back
 * fetchDeferredChildren. That method branches on the folder type, fetches iterations, development
 * lines and plan records from the repository, and pushes them into an IElementCollector. Root
 * folders and iteration structures are cached per project area in maps that inputChanged resets,
 * and expanding a root also clears the iteration cache and the inlined iteration. Plan model and
 * preference store listeners are registered in the constructor and removed in dispose; on the UI
 * thread they refresh or update the viewer when plans are added, changed or deleted.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.util.IterationStructure;
import com.ibm.team.apt.internal.common.plantype.IBacklogIteration;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.SortMode;
import com.ibm.team.apt.internal.ide.core.IPlanElementChangedListener;
import com.ibm.team.apt.internal.ide.core.PlanAddedEvent;
import com.ibm.team.apt.internal.ide.core.PlanChangedEvent;
import com.ibm.team.apt.internal.ide.core.PlanDeletedEvent;
import com.ibm.team.apt.internal.ide.core.PlanEvent;
import com.ibm.team.apt.internal.ide.core.PlanModel;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.DevelopmentLineUIComparator;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessRCPUI;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * DeferredContentProvider that knows how to get children of planning domain
 * elements.
 * 
 */
public class PlanningContentProvider implements ITreeContentProvider, ITreePathContentProvider,
		IDeferredWorkbenchAdapter {

	/**
	 * Returned by getChildren(TreePath) for leaf elements, so the viewer gets an empty array for
	 * them instead of a deferred fetch.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];
	
	/**
	 * Shared result of getParents, which reports no parent paths for any element.
	 */
	private static final TreePath[] EMPTY_TREEPATH_ARRAY = new TreePath[0];

	/**
	 * Set once by the constructor and asserted non-null. It supplies the workbench part site for
	 * the deferred manager and the connected project area registry that decides which process
	 * areas are selected.
	 */
	private PlanningDomain fDomain;

	/**
	 * Each listener is created only when its field is null, which keeps addListeners from
	 * registering the plan listener twice.
	 */
	private PlanListener fPlanListener;
	private PreferenceListener fPreferenceListener;

	/**
	 * Replaced on every inputChanged; refreshViewer and postUpdate return early while it is still
	 * null.
	 */
	private AbstractTreeViewer fViewer;

	/*
	 * Project ones contain the iteration and development line folders to do
	 * lazy loading.
	 */
	private ItemMap<IProjectAreaHandle, RootFolder> fRootFolders;

	/*
	 * Don't want to repeatedly fetch iterations every time we expand a folder
	 * so cache that information.
	 */
	private ItemMap<IProjectAreaHandle, IterationStructure> fIterationStructures;

	/**
	 * Non-null when the domain has been set to "inline" because there is only a
	 * current iteration which can have its plans directly inlined.
	 */
	private IIteration fInlinedIteration;

	/**
	 * Created on the first inputChanged and kept across later inputs. getChildren(TreePath)
	 * delegates to it, so inputChanged must run before any children are requested.
	 */
	private DeferredTreeContentManager fManager;

	/**
	 * Registers both listeners immediately, so each provider must be disposed to unregister them.
	 * A null domain makes Assert.isLegal throw.
	 */
	public PlanningContentProvider(PlanningDomain domain) {
		super();
		Assert.isLegal(domain != null);
		fDomain = domain;
		addListeners();
	}

	/**
	 * {@inheritDoc}
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Clear everything.
		fRootFolders = new ItemHashMap<IProjectAreaHandle, RootFolder>();
		// Every new input starts from empty caches, so folders, iteration structures and the
		// inlined iteration from a previous input are never reused.
		fIterationStructures = new ItemHashMap<IProjectAreaHandle, IterationStructure>();
		fInlinedIteration = null;
		fViewer = (AbstractTreeViewer) viewer;
		
		// The manager is bound to the first viewer and site it sees; later input changes keep that
		// manager rather than building a new one.
		if (fManager == null) {
			fManager = new DeferredTreeContentManager(this, (AbstractTreeViewer)viewer, fDomain.getWorkbenchPart().getSite()) {
				// For any element this provider says has children, the manager uses this provider
				// as the deferred adapter; other elements fall back to the manager's default
				// adapter lookup.
				@Override
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					// Short-circuit for empty folders
					if (PlanningContentProvider.this.hasChildren(element)) {
						return PlanningContentProvider.this;
					}
					return super.getAdapter(element);
				};
			};
		}
	}

	/**
	 * Drops the manager and unregisters the listeners. The cached maps and the viewer reference
	 * stay until the object is discarded.
	 */
	public void dispose() {
		fManager = null;
		removeListeners();
	}

	/**
	 * Parents are not tracked by this provider.
	 * 
	 * @param element
	 * @return null
	 */
	public Object getParent(Object element) {
		if (element instanceof PlanningDomainFolder) {
			((PlanningDomainFolder) element).getParent();
		}
		return null;
	}

	/**
	 * The input is expected to be a TreePath; any other input makes getChildren(Object) return
	 * null.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}
	
	public boolean hasChildren(Object element) {
		// Object-based calls are routed to the TreePath overloads, and elements that are not paths
		// report no children.
		if (element instanceof TreePath) {
			return hasChildren((TreePath) element);
		}
		return false;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TreePath) {
			return getChildren((TreePath)parentElement);
		}
		return null;
	}
	
	/**
	 * Only domain roots and planning folders are expanded. For them the manager schedules a
	 * background job that calls fetchDeferredChildren and adds results as they arrive.
	 */
	public Object[] getChildren(TreePath parentPath) {
		Object parentElement = parentPath.getLastSegment();
		if (!(parentElement instanceof DomainSubtreeRoot) && !(parentElement instanceof PlanningDomainFolder)) {
			return EMPTY_ARRAY;
		}
		return fManager.getChildren(parentPath);
	}
	
	public TreePath[] getParents(Object element) {
		return EMPTY_TREEPATH_ARRAY;
	}
	
	/**
	 * Answers true without fetching anything, so every root and folder shows an expand arrow even
	 * if its later fetch yields nothing.
	 */
	public boolean hasChildren(TreePath path) {
		Object element = path.getLastSegment();
        if (!(element instanceof DomainSubtreeRoot) && !(element instanceof PlanningDomainFolder)) {
            return false;
        }
        return true;
	}
	
	/**
	 * Tells the deferred framework that the elements it is asked about can hold children.
	 */
	public boolean isContainer() {
		return true;
	}
	
	/**
	 * Runs in a background job with a TreePath and branches on the type of the last segment.
	 * Inside the try, the finally block calls done on the collector and the monitor, so an early
	 * return still ends the fetch. TeamRepositoryException is logged rather than rethrown.
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		TreePath path = (TreePath) object;
		Object element = path.getLastSegment();
		// A cancelled monitor or a leaf element ends the fetch before any repository call is made.
		if (!(element instanceof DomainSubtreeRoot) && !(element instanceof PlanningDomainFolder) || monitor.isCanceled()) {
			return;
		}
		try {
			// Read once per fetch, so a change to the show-archived preference takes effect on the
			// next expansion or refresh.
			boolean showArchived = ProcessRCPUI.getPreferenceStore().getBoolean(
					"teamArtifactsNavigator.showArchived"); //$NON-NLS-1$
			if (element instanceof DomainSubtreeRoot) {
				// Four units of work, one for each fixed folder added below.
				monitor.beginTask("", 4); //$NON-NLS-1$
				DomainSubtreeRoot root = (DomainSubtreeRoot) element;
				// Reuses the RootFolder cached for this project area, or creates and caches one.
				// The plan listeners later find it by project area.
				RootFolder rootFolder = createRootFolder(root);

				// Purge any cached information from these iterations.
				fIterationStructures.clear();

				fInlinedIteration = null; // will be set in AllPlansFolder
														// if set to inline

				IProjectAreaHandle projectAreaHandle = null;
				ITeamArea teamArea = null;

				// A project area handle is used directly, and a team area contributes its owning
				// project area; any other category element leaves the root empty.
				Object categoryElement = root.getCategoryElement();
				if (categoryElement instanceof IProjectAreaHandle) {
					projectAreaHandle = (IProjectAreaHandle) categoryElement;
				} else if (categoryElement instanceof ITeamArea) {
					teamArea = (ITeamArea) categoryElement;
					projectAreaHandle = teamArea.getProjectArea();
				}
				if (projectAreaHandle == null && teamArea == null) {
					return;
				}
				List<IProcessAreaHandle> teamMemberAreas = fDomain.getConnectedProjectAreaRegistry().getSelectedProcessAreas(
						projectAreaHandle);
				// With no selected process areas in the registry for this project area, the root
				// shows no folders at all.
				if (teamMemberAreas.isEmpty()) {
					return;
				}
				ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
				// The four fixed folders are added in this order, each with one unit of progress:
				// recently viewed, my current, current, and all plans.
				collector.add(new RecentlyViewedPlansFolder(rootFolder), new SubProgressMonitor(monitor, 1));
				// Scoped to the contributor logged in to the project area's repository.
				collector.add(new MyCurrentPlansFolder(rootFolder, repository.loggedInContributor()), new SubProgressMonitor(monitor,
						1));
				collector.add(new CurrentPlansFolder(rootFolder), new SubProgressMonitor(monitor, 1));
				collector.add(new AllPlansFolder(rootFolder), new SubProgressMonitor(monitor, 1));
				return;
			} else if (element instanceof RecentlyViewedPlansFolder) {
				// The folder supplies its own records for the project area, and they are added as
				// one batch.
				IProjectAreaHandle projectAreaHandle = getProjectAreaHandle((PlanningDomainFolder) element);

				Collection<IIterationPlanRecord> plans = ((RecentlyViewedPlansFolder) element).getContents(
						projectAreaHandle, monitor);
				collector.add(plans.toArray(), monitor);
				return;

			} else if (element instanceof AllPlansFolder) {
				AllPlansFolder allPlansFolder = (AllPlansFolder) element;

				IProjectAreaHandle projectAreaHandle = getProjectAreaHandle((PlanningDomainFolder) element);
				// Reuses the cached structure if this project area was already fetched since the
				// last root expansion.
				IterationStructure iterationStructure = fetchIterationStructure(projectAreaHandle, monitor);
				ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
				IAuditableCommon auditableCommon = PlanningClientPlugin.getAuditableClient(repository);
				IProcessItemService pis = PlanningClientPlugin.getProcessItemService(repository);

				ITeamArea teamArea = null;

				List<IProcessAreaHandle> teamMemberAreas = fDomain.getConnectedProjectAreaRegistry().getSelectedProcessAreas(
						projectAreaHandle);

				if (teamMemberAreas.isEmpty()) {
					return;
				}

				// Either we are limited to our team area's development line (should only be one)
				// or we can show them all (sorted with default first).
				ItemList<IDevelopmentLine> devLines;
				if (teamArea != null) {
					devLines = new ItemArrayList<IDevelopmentLine>(1);
					IDevelopmentLine line = pis.getDevelopmentLine(teamArea, new SubProgressMonitor(monitor, 1));
					if (showArchived || !line.isArchived()) {
						devLines.add(line);
					}
				} else {
					// Development lines come from the cached iteration structure, filtered by the
					// show-archived setting; one unit of progress is charged to match the other
					// branch.
					devLines = iterationStructure.getDevelopmentLines(showArchived);
					monitor.worked(1);
				}

				// The project's default development line is fetched from the server and handed to
				// the comparator, which costs one unit of progress.
				ItemCollections.sort(devLines, new DevelopmentLineUIComparator(SortMode.ASC,
					auditableCommon.findDefaultDevelopmentLine(projectAreaHandle, new SubProgressMonitor(monitor, 1))));
				
				// Check whether there is only a current iteration.
				List<ItemList<IIteration>> currentIterations = new ArrayList<ItemList<IIteration>>();
				// Builds one inner list per development line, in devLines order. Each list holds
				// that line's current iterations that pass showIteration, reversed from the order
				// the structure returns.
				IProgressMonitor sub = new SubProgressMonitor(monitor, 1);
				sub.beginTask("", devLines.size());
				for (IDevelopmentLine developmentLine : devLines) {
					ItemList<IIteration> ci = iterationStructure.getCurrentIterations(developmentLine);
					List<IIteration> toUse = new ArrayList<IIteration>();
					for (IIteration iteration : ci) {
						if (showIteration(iterationStructure, iteration, showArchived)) {
							toUse.add(iteration);
						}
					}
					Collections.reverse(toUse);
					ItemList<IIteration> iterations = new ItemArrayList<IIteration>(toUse);
					currentIterations.add(iterations);
				}
				sub.done();
				
				// Inlining happens only when there is exactly one development line and its
				// filtered current list has exactly one entry. For example, one line with current
				// iterations [I1] puts I1's plans straight under All Plans, while two lines, or
				// one line with [I1, I2], produce folders instead. fInlinedIteration then lets
				// handlePlanAdded refresh the root for plans in that iteration.
				if (currentIterations.size() == 1 && currentIterations.get(0).size() == 1) {
					fInlinedIteration = currentIterations.get(0).get(0);
					fetchPlanRecords(repository, fInlinedIteration, teamMemberAreas, collector,
							new SubProgressMonitor(monitor, 1));
				} else {
					// either multiple current iterations or multiple development lines
					ItemMap<IItemHandle, IDevelopmentLine> devLineMap = new ItemHashMap<IItemHandle, IDevelopmentLine>();

					// Maps each shown line's handle to the line, so each current iteration can be
					// matched to its line.
					for (IDevelopmentLine line: devLines) {
						devLineMap.put(line.getItemHandle(), line);
					}

					List<AbstractIterationFolder> folders = new ArrayList<AbstractIterationFolder>();
					for (ItemList<IIteration> iterations : currentIterations) {
						for (IIteration iteration : iterations) {
							IDevelopmentLine line = devLineMap.get(iteration.getDevelopmentLine());
							// An iteration whose line was found gets a CurrentIterationFolder that
							// also holds the line; otherwise it gets a plain IterationFolder.
							if (line != null) {
								folders.add(new CurrentIterationFolder(allPlansFolder, iteration, line));
							} else {
								folders.add(new IterationFolder(allPlansFolder, iteration));
							}
						}
					}
					collector.add(folders.toArray(), new SubProgressMonitor(monitor, 1));
				}

				// Now add the actual development lines.
				if (monitor.isCanceled()) {
					return;
				}

				// One folder per sorted line, added after the inlined plans or current iteration
				// folders.
				List<DevelopmentLineFolder> devLineFolders = new ArrayList<DevelopmentLineFolder>(devLines.size());
				for (IDevelopmentLine devLine : devLines) {
					devLineFolders.add(new DevelopmentLineFolder(allPlansFolder, devLine));
				}
				collector.add(devLineFolders.toArray(), new SubProgressMonitor(monitor, 1));
				return;
			} else if (element instanceof CurrentPlansFolder) {
				// Gathers plans owned by the project area and the folder's process areas. It looks
				// across each distinct development line's current iterations plus that line's
				// backlog iteration, then fetches everything in one query.
				IProjectAreaHandle projectAreaHandle = getProjectAreaHandle((PlanningDomainFolder) element);
				IItemManager itemManager = PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager();
				IAuditableCommon auditableClient = PlanningClientPlugin.getAuditableClient(projectAreaHandle);
				IterationPlanClient planClient = (IterationPlanClient) PlanningClientPlugin
						.getIterationPlanClient(projectAreaHandle);
				// Progress is split into 100 units. The first four steps take 5 each, then the
				// remainder is reset to 25 plus 3 per owner.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				List<IProcessArea> owner = new ArrayList<IProcessArea>();
				IAuditableCommonProcess commonProcess = auditableClient.getProcess(projectAreaHandle,
						progress.newChild(5));
				// The project area is fetched complete and placed first among the owners.
				owner.add((IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle, 0,
						progress.newChild(5)));
				owner.addAll(((CurrentPlansFolder)element).getProcessAreas(projectAreaHandle, progress.newChild(5)));
				IterationStructure iterationStructure = fetchIterationStructure(projectAreaHandle, progress.newChild(5));
				List<IIteration> iterations = new ArrayList<IIteration>();
				// Holds the development lines already handled, so several areas on one line add
				// its iterations only once.
				ItemSet<IDevelopmentLine> timelines = new ItemHashSet<IDevelopmentLine>(CMode.CURRENT_HANDLEONLY);
				IProcessItemService processItemService = PlanningClientPlugin.getProcessItemService(projectAreaHandle);
				Iterator<IProcessArea> iter = owner.iterator();
				// Each owner spends exactly 3 units: 1 for the line lookup, and then either
				// worked(2) or the two backlog steps. An archived owner that is skipped spends its
				// 3 at once. For example, 2 owners give 31 units, of which 10 go to the final two
				// fetches.
				progress.setWorkRemaining(25 + owner.size() * 3);
				while (iter.hasNext()) {
					IProcessArea processArea = iter.next();
					// When archived items are hidden, archived areas are removed from the owner
					// list, so no plans are fetched for them.
					if (processArea.isArchived() && !showArchived) {
						iter.remove();
						progress.worked(3);
						continue;
					}
					IDevelopmentLine line = processItemService.getDevelopmentLine(processArea,
							progress.newChild(1));
					if (line != null) {
						if (!timelines.contains(line)) {
							ItemList<IIteration> currentIterations = iterationStructure.getCurrentIterations(line);
							for (IIteration iteration : currentIterations) {
								if (!(iteration.isArchived() && !showArchived)) {
									iterations.add(iteration);
								}
							}
							// The backlog configuration for the line is looked up in the project's
							// process. When present, its path is resolved to an iteration whose
							// plans are fetched as well.
							IBacklogIteration backlogConfig = (IBacklogIteration) planClient.findConfigurationElement(
									IBacklogIteration.class, line.getId(), commonProcess, progress.newChild(1));
							if (backlogConfig != null) {
								IIteration backlogIteration = IterationsHelper.resolveIterationFromPath(projectAreaHandle,
										backlogConfig.getPath(), auditableClient, progress.newChild(1));
								if (backlogIteration != null) {
									iterations.add(backlogIteration);
								}
							} else {
								progress.worked(1);
							}
							timelines.add(line);
							// This path has already used its three units, so it skips the shared
							// worked(2) below.
							continue;
						}
					} else {
						// Areas without a development line are also dropped from the owners.
						iter.remove();
					}
					progress.worked(2);
				}
				// Both lists must be non-empty; otherwise no query is sent and the folder shows
				// nothing.
				if (!owner.isEmpty() && !iterations.isEmpty()) {
					List<IIterationPlanRecordHandle> planRecordHandles = planClient.fetchIterationPlanRecords(owner,
							iterations, progress.newChild(5));
					List<IIterationPlanRecord> planRecords = itemManager.fetchCompleteItems(planRecordHandles,
							0, progress.newChild(5));
					collector.add(planRecords.toArray(), monitor);
				}
				return;
			} else if (element instanceof DevelopmentLineFolder) {
				// Five units are reserved, though only the structure fetch and the folder batch
				// charge units here.
				monitor.beginTask("", 5); //$NON-NLS-1$
				DevelopmentLineFolder folder = (DevelopmentLineFolder) element;
				folder.clearChildren();

				IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(folder);
				List<IProcessAreaHandle> teamMemberAreas = fDomain.getConnectedProjectAreaRegistry()
						.getSelectedProcessAreas(projectAreaHandle);
				if (teamMemberAreas.isEmpty()) {
					return;
				}

				IterationStructure iterationStructure = fetchIterationStructure(projectAreaHandle,
						new SubProgressMonitor(monitor, 1));
				// The line's top-level iteration handles are resolved through the cached
				// structure. Null entries and iterations failing showIteration get no folder.
				ItemList<IIteration> projectPhases = iterationStructure.getIterations(folder.getDevelopmentLine()
						.getIterations());
				if (projectPhases.size() > 0) {
					List<IterationFolder> folders = new ArrayList<IterationFolder>(projectPhases.size());
					for (IIteration iteration: projectPhases) {
						if (iteration != null) {
							if (showIteration(iterationStructure, iteration, showArchived)) {
								folders.add(new IterationFolder(folder, iteration));
							}
						}
					}
					collector.add(folders.toArray(), new SubProgressMonitor(monitor,1));
				}
				return;
			} else if (element instanceof IterationFolder) {
				// The iteration's own plans are collected before its sub-iteration folders.
				monitor.beginTask("", 4); //$NON-NLS-1$
				IterationFolder folder = (IterationFolder) element;
				folder.clearChildren();

				IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(folder);
				List<IProcessAreaHandle> teamMemberAreas = fDomain.getConnectedProjectAreaRegistry()
						.getSelectedProcessAreas(projectAreaHandle);
				if (teamMemberAreas.isEmpty()) {
					return;
				}

				ITeamRepository repository = PlanningClientPlugin.getTeamRepository(projectAreaHandle);

				fetchPlanRecords(repository, folder.getIteration(), teamMemberAreas, collector, new SubProgressMonitor(monitor, 1));
				IterationStructure iterationStructure = fetchIterationStructure(projectAreaHandle,
						new SubProgressMonitor(monitor, 1));
				// An iteration without children yields only its plans; the finally block still
				// completes the collector.
				ItemList<IIteration> iterations = iterationStructure.getIterations(folder.getIteration().getChildren());
				if (iterations.isEmpty()) {
					return;
				}
				List<IterationFolder> folders = new ArrayList<IterationFolder>(iterations.size());
				for (IIteration iteration: iterations) {
					if (iteration != null) {
						if (showIteration(iterationStructure, iteration, showArchived)) {
							folders.add(new IterationFolder(folder, iteration));
						}
					}
				}
				collector.add(folders.toArray(), new SubProgressMonitor(monitor,1));
				return;
			} else if (element instanceof CurrentIterationFolder) {
				// Only the iteration's plans are listed here, with no sub-iteration folders. The
				// whole monitor is passed to the plan fetch, with unknown total work.
				monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				AbstractIterationFolder folder = (AbstractIterationFolder) element;
				folder.clearChildren();

				IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(folder);
				List<IProcessAreaHandle> teamMemberAreas = fDomain.getConnectedProjectAreaRegistry()
						.getSelectedProcessAreas(projectAreaHandle);
				if (teamMemberAreas.isEmpty()) {
					return;
				}
				fetchPlanRecords(PlanningClientPlugin.getTeamRepository(projectAreaHandle), folder.getIteration(), teamMemberAreas,
						collector, monitor);
			}
		} catch (TeamRepositoryException e) {
			// A repository failure stops the branch; anything already handed to the collector
			// stays in the viewer.
			PlanningUIPlugin.log(e);
		} finally {
			// Runs for every path through the try, whatever branch ran or failed, so the viewer's
			// pending state is cleared.
			collector.done();
			monitor.done();
		}
	}

	/**
	 * Idempotent per project area: a second expansion of the same root returns the cached
	 * RootFolder.
	 */
	private RootFolder createRootFolder(DomainSubtreeRoot root) {
		IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(root);
		RootFolder result = getRootFolder(projectAreaHandle);
		if (result != null) {
			return result;
		}
		result = new RootFolder(root);
		fRootFolders.put(projectAreaHandle, result);
		return result;
	}

	/**
	 * Returns null when no root of that project area has been expanded since the last input
	 * change.
	 */
	private RootFolder getRootFolder(DomainSubtreeRoot root) {
		return getRootFolder(getProjectAreaHandle(root));
	}

	private RootFolder getRootFolder(IProjectAreaHandle projectAreaHandle) {
		return fRootFolders.get(projectAreaHandle);
	}

	/**
	 * Memoises the structure per project area until the next root expansion or input change. Only
	 * a cache miss calls the server, and it is charged as one unit of the caller's monitor.
	 */
	private IterationStructure fetchIterationStructure(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IterationStructure iterationStructure = fIterationStructures.get(projectAreaHandle);
		if (iterationStructure == null) {
			iterationStructure = IterationStructure.create(projectAreaHandle, new SubProgressMonitor(monitor, 1));
			fIterationStructures.put(projectAreaHandle, iterationStructure);
		}
		return iterationStructure;
	}

	/**
	 * An iteration is shown only if the structure accepts it and it is not archived while archived
	 * items are hidden. For example, an archived iteration that the structure accepts appears only
	 * when showArchived is true.
	 */
	private boolean showIteration(IterationStructure iterationStructure, IIteration iteration, boolean showArchived) {
		if (!iterationStructure.showIteration(iteration)) {
			return false;
		}
		if (!showArchived && iteration.isArchived()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Add plan records for the given iteration and owners.  Fetch them complete.
	 * @param repository
	 * @param iteration
	 * @param teamMemberAreas
	 * @param collector
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	private void fetchPlanRecords(ITeamRepository repository, IIteration iteration,
			List<IProcessAreaHandle> teamMemberAreas, IElementCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The same monitor is passed to both queries and to the collector. A cancel between the
		// handle query and the complete fetch adds nothing.
		IItemManager manager = repository.itemManager();
		IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(repository);
		List<IIterationPlanRecordHandle> planRecords = client.fetchIterationPlanRecords(teamMemberAreas, iteration,
				monitor);

		if (monitor.isCanceled()) {
			return;
		}

		List items = manager.fetchCompleteItems(planRecords, 0, monitor);
		collector.add(items.toArray(), monitor);
	}

	/**
	 * Resolves through the folder's root folder to its DomainSubtreeRoot and then to the category
	 * element.
	 */
	public IProjectAreaHandle getProjectAreaHandle(PlanningDomainFolder folder) {
		return getProjectAreaHandle(folder.getRoot().getDomainSubtreeRoot());
	}

	private IProjectAreaHandle getProjectAreaHandle(DomainSubtreeRoot parent) {
		Object categoryElement = parent.getCategoryElement();
		// Eclipse's Assert.isTrue throws AssertionFailedException when its condition is false. Any
		// category element other than a project area handle or team area therefore ends in that
		// exception rather than returning.
		if (categoryElement instanceof IProjectAreaHandle) {
			return (IProjectAreaHandle) categoryElement;
		}
		if (categoryElement instanceof ITeamArea) {
			return ((ITeamArea) categoryElement).getProjectArea();
		}
		Assert.isTrue(false, "Shouldn't happen. Category element is: " //$NON-NLS-1$
				+ categoryElement.getClass().getName());
		return null;
	}

	@Override
	public ISchedulingRule getRule(Object object) {
		return null;
	}

	/**
	 * Gives the deferred framework a label for an element. A root path gets the fixed planning
	 * domain label, a folder path gets its folder name, and anything else uses toString.
	 */
	public String getLabel(Object o) {
		if (o instanceof ITeamRepository) {
			return ((ITeamRepository) o).getRepositoryURI();
		} else if (o instanceof IIterationPlanRecord) {
			return ((IIterationPlanRecord) o).getName();
		} else if (o instanceof TreePath) {
			TreePath path = (TreePath)o;
			Object lastSegement = path.getLastSegment();
			if (lastSegement instanceof DomainSubtreeRoot) {
				return Messages.PlanningContentProvider_LABEL_PLANNING_DOMAIN;
			} else if (lastSegement instanceof PlanningDomainFolder) {
				return ((PlanningDomainFolder)lastSegement).getName();
			} else {
				return o.toString();
			}
		}
		return o.toString();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	private class PlanListener implements IPlanElementChangedListener {
		/**
		 * Events whose plan is not an IIterationPlanRecord are ignored. The three type checks are
		 * not chained with else, so one event reaches every handler whose type it matches.
		 */
		public void changed(final PlanEvent event) {
			if (!(event.getPlan() instanceof IIterationPlanRecord)) {
				return;
			}
			if (event instanceof PlanAddedEvent) {
				handlePlanAdded((PlanAddedEvent) event);
			}
			if (event instanceof PlanChangedEvent) {
				handlePlanChanged((PlanChangedEvent) event);
			}
			if (event instanceof PlanDeletedEvent) {
				handlePlanDeleted((PlanDeletedEvent) event);
			}
		}
	}

	private class PreferenceListener implements IPropertyChangeListener {
		/**
		 * Only the show-deleted-iterations preference triggers a refresh here; the show-archived
		 * value is instead read afresh on each fetch.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			if ("teamArtifactsNavigator.showDeletedIterations".equals(event.getProperty())) { //$NON-NLS-1$
				refreshViewer();
			}
		}
	}

	private void addListeners() {
		if (fPlanListener == null) {
			fPlanListener = new PlanListener();
			PlanModel.INSTANCE.addListener(fPlanListener);
		}
		if (fPreferenceListener == null) {
			fPreferenceListener = new PreferenceListener();
			ProcessRCPUI.getPreferenceStore().addPropertyChangeListener(fPreferenceListener);
		}
	}

	private void removeListeners() {
		if (fPlanListener != null) {
			PlanModel.INSTANCE.removeListener(fPlanListener);
			fPlanListener = null;
		}
		if (fPreferenceListener != null) {
			ProcessRCPUI.getPreferenceStore().removePropertyChangeListener(fPreferenceListener);
		}
	}

	/**
	 * Refreshes each cached root on the UI thread, which reruns the deferred fetch for every
	 * domain subtree expanded since the last input change.
	 */
	private void refreshViewer() {
		if (fViewer == null) {
			return;
		}
		UI.syncExec(fViewer.getControl(), new Runnable() {
			public void run() {
				for (RootFolder rootFolder : fRootFolders.values()) {
					fViewer.refresh(rootFolder.getDomainSubtreeRoot());
				}
			}
		});
	}

	/**
	 * Handles only plans whose owner maps to a connected project area with a cached root. A plan
	 * in the inlined iteration refreshes the root. Otherwise only the folders the root folder
	 * lists for the plan's iteration are refreshed, and nothing happens when it lists none.
	 */
	private void handlePlanAdded(final PlanAddedEvent event) {
		postUpdate(new Runnable() {
			public void run() {
				if (fRootFolders.isEmpty()) {
					return;
				}
				IIterationPlanRecord record = event.getPlan();
				IProjectAreaHandle connectedProjectArea = getConnectedProjectArea(record);
				if (connectedProjectArea != null) {
					RootFolder rootFolder = getRootFolder(connectedProjectArea);
					if (rootFolder != null) {
						IIterationHandle iteration = record.getIteration();
						if (fInlinedIteration != null && fInlinedIteration.sameItemId(iteration)) {
							// Just need to refresh the root.
							fViewer.refresh(rootFolder.getDomainSubtreeRoot());
						} else {
							List<PlanningDomainFolder> folders = rootFolder.getFolders(iteration);
							if (folders != null) {
								for (PlanningDomainFolder folder : folders) {
									// Just refresh specific folders so we don't
									// lose other caching.
									fViewer.refresh(folder);
								}
								return;
							}
							// Otherwise, no parent so don't care.
						}
					}
				}
			}
		});
	}

	/**
	 * Runs synchronously through postUpdate, which drops the work when there is no viewer yet or
	 * the tree control is disposed.
	 */
	private void handlePlanChanged(final PlanChangedEvent event) {
		postUpdate(new Runnable() {
			public void run() {
				// A refresh rebuilds the whole domain subtree of the plan's project area, while
				// update with null properties only redraws the plan element where it is shown.
				if (event.isIntervalChanged()) {
					IProjectAreaHandle connectedProjectArea = getConnectedProjectArea(event.getPlan());
					if (connectedProjectArea != null) {
						RootFolder folder = getRootFolder(connectedProjectArea);
						if (folder != null) {
							// The plan may appear in a new folder, be hidden or
							// removed.
							fViewer.refresh(folder.getDomainSubtreeRoot());
						}
					}
				} else {
					// Only the plan's label needs updating.
					fViewer.update(event.getPlan(), null);
				}
			}
		});
	}

	/**
	 * Removes every occurrence of the plan element from the viewer without refreshing any folder.
	 */
	private void handlePlanDeleted(final PlanDeletedEvent event) {
		// Do a sync here rather than async.
		UI.syncExec(fViewer.getControl(), new Runnable() {
			public void run() {
				fViewer.remove(event.getPlan());
			}
		});
	}

	/**
	 * Blocks the calling thread until the runnable has run on the tree's display thread. With no
	 * viewer yet, or a disposed tree, the update is dropped.
	 */
	private void postUpdate(Runnable runnable) {
		if (fViewer == null) {
			return;
		}
		final Control tree = fViewer.getControl();
		if (!tree.isDisposed()) {
			tree.getDisplay().syncExec(runnable);
		}
	}

	/**
	 * Find the connected project area for the given plan.
	 * 
	 * @param plan
	 * @return the project area, null if not connected.
	 */
	private IProjectAreaHandle getConnectedProjectArea(IIterationPlanRecord plan) {
		IProcessAreaHandle owner = plan.getOwner();
		IProjectAreaHandle connectedProjectArea = null;
		// A project area owner is its own connected area. Any other owner is cast to a team area
		// handle and looked up in the domain's connected project area registry.
		if (owner instanceof IProjectAreaHandle) {
			connectedProjectArea = (IProjectAreaHandle) owner;
		} else {
			connectedProjectArea = fDomain.getConnectedProjectAreaRegistry().getConnectedProjectArea((ITeamAreaHandle)owner);
		}
		return connectedProjectArea;
	}

}
