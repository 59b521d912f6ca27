/*
 * Upgrades repository data once tables are added. For data exported before schema version 9, with
 * new iterations enabled, it turns each unlinked legacy test phase into a process iteration. For
 * data before version 11 it deletes test phases whose target plan is purged or missing. Migration
 * walks every project area, makes sure it has an active development line, and hangs one root
 * iteration on that line. Under the root it adds one iteration per test plan that has such phases,
 * and one child iteration per phase, grouped into subgroups of 512 when a plan has more. Process
 * items are saved batch by batch as they are built. Updated test phases and test plans are
 * collected across all project areas and saved only at the end.
 */
package com.ibm.rqm.process.service.migration;

import com.ibm.rational.test.lm.logging.ILogger;
import com.ibm.rational.test.lm.logging.RlmLogger;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.model.query.BaseTestPlanQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestPlanQueryModel;
import com.ibm.rqm.planning.common.service.ITestPlanService;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.service.internal.ItemMaxIdUtil;
import com.ibm.rqm.process.service.util.TestPhaseUtil;
import com.ibm.rqm.rqmprocess.common.model.query.BaseTestPhaseQueryModel;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.internal.common.DevelopmentLine;
import com.ibm.team.process.internal.common.Iteration;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * Migration Handler used to seed the process model with auto-generated iterations.
 */
@SuppressWarnings("restriction")
public class ProcessComponentMigrationHandler2012 extends AbstractMigrationHandler {

	/**
	 * serviceLog carries the keyed warning raised when a phase end date is dropped; LOG carries
	 * the plain progress and summary lines.
	 */
	protected final static ILogger serviceLog = RlmLogger.getLogger("com.ibm.rqm.process.service");
	protected static final Log LOG = LogFactory.getLog(ProcessComponentMigrationHandler2012.class);
	/**
	 * Id given to the root iteration that each migrated development line receives; the per-plan,
	 * subgroup and phase iterations all sit beneath it.
	 */
	public static final String ROOT_ITERATION_ID = "migration_generated_root";

	/**
	 * Built once when the class loads and reused for every project area and plan; the handle
	 * argument in each filter is supplied per call as the project area or test plan.
	 */
	private static final IItemQuery TEST_PLANS_FOR_PA_QUERY = createAllTestPlansForPAQuery();
	private static final IItemQuery VTP_FOR_TP_QUERY = createVersionedTestPlanQuery();
	private static final IItemQuery TEST_PHASES_FOR_TP_QUERY = createAllUnlinkedTestPhasesForTPQuery();
	private static final IDataQuery ARCHIVED_TEST_PLAN_QUERY = createArchivedTestPlanQuery();
	
	/**
	 * Stays null until the first isTestPlanArchived call, then holds the item IDs of every test
	 * plan whose non-snapshot versioned plan is archived.
	 */
	private List<UUID> archivedTestPlans = null;
	/**
	 * Summed across all project areas by migratePhasesToIterations and reported in the summary.
	 */
	private int totalProcessItemsCreated = 0;
	
	private static final String OPTION_NAME = "com.ibm.rqm.migration.iteration.name.useIdOnly";
	/**
	 * Boolean.getBoolean is true only when the system property is set to "true", so by default
	 * iteration names get ": " plus the plan name appended; setting the property keeps only the
	 * id-based name.
	 */
	private static Boolean APPEND_NAME = !Boolean.getBoolean(OPTION_NAME); //$NON-NLS-1$
	/**
	 * Used both as the number of phase iterations per subgroup and as the page size of the orphan
	 * query.
	 */
	private static final int TEST_PLAN_ITERATION_SUBGROUP_SIZE = 512;

	protected void initializeMapping() {
		// empty
	}

	@Override
	public IStatus postAddTables() throws TeamRepositoryException {

		// Parses the exported version, so a non-numeric value throws NumberFormatException.
		// Version 8 with new iterations enabled runs both steps, migration first; version 10 runs
		// only the orphan deletion; 11 or later runs neither.
		int exportedVersion = Integer.valueOf(getVersionOfExportedData());
		if (exportedVersion < 9 && TestPhaseUtil.isNewIterationsEnabled()) {
			migratePhasesToIterations();
		}
		if (exportedVersion < 11) {
			deleteOrphanedTestPhases();
		}
		return super.postAddTables();
	}
	
	
	/**
	 * Fetch all project areas
	 */
	private List<IItem> getAllProjectAreas() throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IItemQuery query;

		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// No filter is applied, so every project area is returned, archived ones included, fetched
		// in full through getAllItemsForPages.
		IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, Integer.MAX_VALUE);
		List<IItem> projectAreas = getAllItemsForPages(page);
		
		return projectAreas;
	}
	
	
	/**
	 * Delete orphaned phases
	 */
	private void deleteOrphanedTestPhases() throws TeamRepositoryException {
		LOG.info("	Removing orphaned test phases.");
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		List<IItem> projectAreas = getAllProjectAreas();
		IItemQuery orphanedQuery = createAllTestPhasesQueryForOrphaned();
		
		int totalOrphanCount = 0;
		// Per project area the orphan query takes the area as its only parameter.
		// getAllItemsForPages reads every page before the loop starts deleting, so deletions
		// cannot disturb the paging.
		for (IItem itemProjectArea : projectAreas) {
			int projectOrphanCount = 0;
			IProjectArea projectArea = (IProjectArea) itemProjectArea;
			Object[] params = { projectArea };
			IItemQueryPage page = queryService.queryItems(orphanedQuery, params, TEST_PLAN_ITERATION_SUBGROUP_SIZE);
			for (IItem item : getAllItemsForPages(page)) {
				repoService.deleteItem(item);
				projectOrphanCount++;
			}
			LOG.info("		Found and removed " + projectOrphanCount + " orphans from project area: " + projectArea.getName());
			totalOrphanCount += projectOrphanCount;
		}
		
		LOG.info("	Finished removing orphaned test phases.  Found and removed a total " + totalOrphanCount + " orphans across all project areas.");
	}
	
	
	/**
	 * Queries all orphaned test phases for a specified project area.  Parameter: the project area.
	 */
	private IItemQuery createAllTestPhasesQueryForOrphaned() {
		BaseTestPhaseQueryModel.TestPhaseQueryModel queryModel = BaseTestPhaseQueryModel.TestPhaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		
		// A phase counts as orphaned when it belongs to the given project area and its target
		// versioned plan is either purged or no longer refers to a test plan.
		IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
		predicate = predicate._and((queryModel.targetTestPlan().purged()._isTrue())	// Get orphaned test phases by querying the TP's that should be deleted
									._or(queryModel.targetTestPlan().testPlan()._isMissing()));
		query.filter(predicate);
		return query;
	}
	
	
	private void migratePhasesToIterations() throws TeamRepositoryException {
		LOG.info("	Migrating Test Phases to Iterations.");

		// These lists span all project areas and are saved only after every iteration has been
		// saved, so phases and plans end up pointing to iterations that already exist.
		List<ITestPhase> testPhaseItemsToSave = new ArrayList<ITestPhase>();
		List<ITestPlan> testPlanItemsToSave = new ArrayList<ITestPlan>();
		
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IItemQueryPage page = null;
		List<IItem> testPlans = null;

		List<IItem> projectAreas = getAllProjectAreas();

		for (IItem item : projectAreas) {
			int projectAreaProcessItemsCreated = 0;
			IProjectArea pa = (IProjectArea) item;
			LOG.info("		Migrating project area: " + pa.getName());

			// Fetch all test plans for this PA
			page = queryService.queryItems(TEST_PLANS_FOR_PA_QUERY, new Object[] { pa }, Integer.MAX_VALUE);
			testPlans = getAllItemsForPages(page);

			// The root is saved lazily, only when the first plan with unlinked phases turns up. A
			// project area with no such phases gets no saved root, and a newly built development
			// line for it is never saved.
			boolean rootCreated = false;
			IDevelopmentLine projectDevelopmentLine = getProjectDevelopmentLine(pa);
			// A null line means none exists or it is archived. A fresh line inherits the project
			// area's archived flag, and a working copy of the area is made so the line can be
			// attached and saved with it.
			if (projectDevelopmentLine == null) {
				// Create a project development line
				LOG.info("			'Project area has no active project timeline.  Creating.");
				projectDevelopmentLine = createDevelopmentLine(pa, pa.isArchived());
				pa = (IProjectArea) pa.getWorkingCopy();
				pa.addDevelopmentLine(projectDevelopmentLine);
				pa.setProjectDevelopmentLine(projectDevelopmentLine);
				// The project area is saved together with the new development line below
			} else {
				projectDevelopmentLine = (IDevelopmentLine) projectDevelopmentLine.getWorkingCopy();
			}

			// The root exists only in memory here; it is added to the line before anything is
			// saved so both can go in the first batch.
			IIteration root = createRootNodeIteration(projectDevelopmentLine);
			projectDevelopmentLine.addIteration(root);

			for (IItem tp : testPlans) {
				List<IProcessItem> processItemsToSave = new ArrayList<IProcessItem>();

				// fetch all phases for this plan
				page = queryService.queryItems(TEST_PHASES_FOR_TP_QUERY, new Object[] { tp }, Integer.MAX_VALUE);
				// Plans with no unlinked phases are skipped entirely: no iteration, no update and
				// no wrapper phase.
				if (page.getResultSize() > 0) {
					ITestPlan testPlan = (ITestPlan) tp;
					LOG.info("			Test Plan [id: " + testPlan.getId() + ", name: '" + testPlan.getName() + "', phases: " + page.getResultSize() + "]");

					// The first batch holds the root, the development line and, when the line is
					// new, the project area, so the references between them are saved together.
					// The saved root from the response replaces the in-memory one.
					if (!rootCreated) {
						processItemsToSave.add(root);
						processItemsToSave.add(projectDevelopmentLine);
						if (projectDevelopmentLine.isNewItem()) {
							processItemsToSave.add(pa);
						}
						IItemsResponse response = ((IProcessService) getService(IProcessService.class)).saveProcessItemsWithOverride(
								processItemsToSave.toArray(new IProcessItem[processItemsToSave.size()]), true);
						root = (IIteration) response.getFirstClientItem();
						processItemsToSave.clear();
						rootCreated = true;
					}

					// Each plan starts its batch from a working copy of the latest saved root,
					// placed first, so adding the plan iteration as its child is persisted and the
					// root is at index 0 of the save response.
					root = (IIteration) root.getWorkingCopy();
					processItemsToSave.add(root);

					// Create an iteration for this test plan (Legacy: test plan may have been archived)
					boolean archived = isTestPlanArchived(testPlan);
					IIteration tpIteration = createTestPlanNodeIteration(projectDevelopmentLine, root, testPlan, archived);
					root.addChild(tpIteration);
					processItemsToSave.add(tpIteration);

					// Update test plan to point to iteration
					testPlan = (ITestPlan) testPlan.getWorkingCopy();
					testPlan.setIteration(tpIteration);
					testPlanItemsToSave.add(testPlan);

					// Add phase iterations
					List<IItem> testPhases = getAllItemsForPages(page);
					// The wrapper span is the earliest start and latest end among the phase
					// iterations. A null date is taken only while the running value is still null.
					// For example, phases starting on days 5, 1 and 9 leave a wrapper start of day
					// 1.
					Date wrapperStartDate = null;
					Date wrapperEndDate = null;
					IIteration parentIteration = tpIteration;
					for (int counter = 0; counter < testPhases.size(); counter++) {
						// Subgroups appear only for plans with more than 512 phases. With 1100
						// phases, subgroups 1, 2 and 3 open at counters 0, 512 and 1024, numbered
						// counter / 512 + 1, and they hold 512, 512 and 76 phases.
						if (testPhases.size() > TEST_PLAN_ITERATION_SUBGROUP_SIZE && counter % TEST_PLAN_ITERATION_SUBGROUP_SIZE == 0) {
							// From the second subgroup on, the pending batch is flushed first. At
							// counter 512 it holds root, plan iteration, subgroup 1 and 512
							// phases, so 515 items are saved.
							if (counter >= TEST_PLAN_ITERATION_SUBGROUP_SIZE) {
								IItemsResponse response = ((IProcessService) getService(IProcessService.class)).saveProcessItemsWithOverride(
												processItemsToSave.toArray(new IProcessItem[processItemsToSave.size()]), true);
								IItem[] savedProcessItems = response.getClientItems();
								// Minus one leaves out the root, which is resent in every batch.
								projectAreaProcessItemsCreated = projectAreaProcessItemsCreated + savedProcessItems.length - 1;
								processItemsToSave.clear();
								// Keeps the leading length − 512 − 1 saved items as working
								// copies. With 515 saved items that is the first two, root and
								// plan iteration in the order added. The last kept item becomes
								// tpIteration so the next subgroup attaches to its saved copy.
								for (int index = 0; index < savedProcessItems.length - TEST_PLAN_ITERATION_SUBGROUP_SIZE - 1; index++) {
									processItemsToSave.add((IProcessItem) savedProcessItems[index].getWorkingCopy());
								}
								tpIteration = (IIteration) processItemsToSave.get(processItemsToSave.size() - 1);
							}
							// Every following phase, up to the next multiple of 512, is parented
							// to this subgroup rather than to the plan iteration.
							parentIteration = createTestPlanNodeIterationSubgroup(projectDevelopmentLine, tpIteration, testPlan, archived, (counter / TEST_PLAN_ITERATION_SUBGROUP_SIZE) + 1);
							tpIteration.addChild(parentIteration);
							processItemsToSave.add(parentIteration);
						}

						ITestPhase testPhase = (ITestPhase) testPhases.get(counter);
						IIteration phaseIteration = createPhaseIteration(projectDevelopmentLine, parentIteration, testPhase, testPlan, archived);

						parentIteration.addChild(phaseIteration);
						processItemsToSave.add(phaseIteration);

						// Update the phase to point to the iteration
						testPhase = (ITestPhase) testPhase.getWorkingCopy();
						testPhase.setIteration(phaseIteration);
						// The phase's archived flag follows its iteration, which is archived if
						// the plan, the phase or the timeline is.
						testPhase.setArchived(phaseIteration.isArchived());
						testPhaseItemsToSave.add(testPhase);

						Date startDate = phaseIteration.getStartDate();
						Date endDate = phaseIteration.getEndDate();
						if (wrapperStartDate == null || startDate != null && startDate.before(wrapperStartDate)) {
							wrapperStartDate = startDate;
						}
						if (wrapperEndDate == null || endDate != null && endDate.after(wrapperEndDate)) {
							wrapperEndDate = endDate;
						}
					}

					// Set the dates on the wrapper
					tpIteration.setStartDate(wrapperStartDate);
					tpIteration.setEndDate(wrapperEndDate);
					fixStartDateIfNecessary(tpIteration);

					IItemQueryPage vtpResult = queryService.queryItems(VTP_FOR_TP_QUERY, new Object[] { tp }, Integer.MAX_VALUE);
					// A wrapper phase is created only when the plan has a non-snapshot versioned
					// plan; only the first handle returned is used.
					if (vtpResult.getResultSize() != 0) {
						// Create a migration wrapper test phase
						IVersionedTestPlanHandle handle = (IVersionedTestPlanHandle) vtpResult.getItemHandles().get(0);
						ITestPhase wrapperPhase = (ITestPhase) ITestPhase.ITEM_TYPE.createItem();
						// Each wrapper asks ItemMaxIdUtil for an id, computed from a max-id query
						// over all test phases.
						wrapperPhase.setId(getNextTestPhaseId());
						wrapperPhase.setOwner(getAuthenticatedContributor());
						wrapperPhase.setProjectArea(pa);
						wrapperPhase.setName("TestPlan " + testPlan.getId());
						wrapperPhase.setTableType("phase");
						wrapperPhase.setTargetTestPlan(handle);
						wrapperPhase.setIteration(tpIteration);
						// The wrapper copies the plan iteration's span into both actual and
						// expected dates, leaving them unset where no phase supplied a date.
						if (wrapperStartDate != null) {
							wrapperPhase.setStartDate(new Timestamp(wrapperStartDate.getTime()));
							wrapperPhase.setExpectedStartDate(new Timestamp(wrapperStartDate.getTime()));
						}
						if (wrapperEndDate != null) {
							wrapperPhase.setEndDate(new Timestamp(wrapperEndDate.getTime()));
							wrapperPhase.setExpectedEndDate(new Timestamp(wrapperEndDate.getTime()));
						}
						testPhaseItemsToSave.add(wrapperPhase);
					}

					// Saves what is left of this plan's batch. The root is taken from the first
					// client item because it was placed first in the batch, so the next plan
					// builds on the saved root.
					IItemsResponse response = ((IProcessService) getService(IProcessService.class)).saveProcessItemsWithOverride(
							processItemsToSave.toArray(new IProcessItem[processItemsToSave.size()]), true);
					projectAreaProcessItemsCreated = projectAreaProcessItemsCreated + response.getClientItems().length - 1;
					root = (IIteration) response.getFirstClientItem();
				}
			}
			LOG.info("			# of process items to save for project area: " + projectAreaProcessItemsCreated);
			totalProcessItemsCreated += projectAreaProcessItemsCreated;
		}

		LOG.info("");
		LOG.info("		============== Summary ==============");
		LOG.info("		" + totalProcessItemsCreated + " total process items created.");
		// Phases go through the repository item service, while plans are saved through the test
		// plan service's saveAuditable.
		for (ITestPhase testPhase : testPhaseItemsToSave) {
			((IRepositoryItemService) getService(IRepositoryItemService.class)).saveItem(testPhase);
		}
		LOG.info("		" + testPhaseItemsToSave.size() + " test phases updated.");
		for (ITestPlan testPlan : testPlanItemsToSave) {
			((ITestPlanService) getService(ITestPlanService.class)).saveAuditable(testPlan);
		}
		LOG.info("		" + testPlanItemsToSave.size() + " test plans updated.");
		LOG.info("		=====================================");
	}
	
	
	/*
	 * If null, then the project development line has been archived
	 */
	private IDevelopmentLine getProjectDevelopmentLine(IProjectArea pa) throws TeamRepositoryException {
		// Returns the fully fetched line only when it exists and is not archived; otherwise null,
		// so the caller builds a fresh line.
		if (pa.getProjectDevelopmentLine() != null) {
			IDevelopmentLine projectDevelopmentLine = (IDevelopmentLine) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
					pa.getProjectDevelopmentLine(), IRepositoryItemService.COMPLETE);
			if (!projectDevelopmentLine.isArchived()) {
				return projectDevelopmentLine;
			}
		}
		return null;
	}

	
	/**
	 * Builds an unsaved line with a fixed id and name; it is saved later together with the root
	 * iteration and the project area.
	 */
	private IDevelopmentLine createDevelopmentLine(IProjectArea projectArea, boolean archive) {
		IDevelopmentLine projectDevelopmentLine = (IDevelopmentLine) IDevelopmentLine.ITEM_TYPE.createItem();
		projectDevelopmentLine.setProjectArea(projectArea);
		projectDevelopmentLine.setId("development_line_rqm_generated");
		projectDevelopmentLine.setName("Project Development Line");
		((DevelopmentLine) projectDevelopmentLine).setArchived(archive);
		return projectDevelopmentLine;
	}
	
		
	/**
	 * Create the root iteration for a development line
	 */
	private static IIteration createRootNodeIteration(IDevelopmentLine timeline){
		// The root copies the line's archived state so it matches a line created for an archived
		// project area.
		IIteration iteration = createIteration(timeline, null, ROOT_ITERATION_ID, "Auto-Migrated"); //$NON-NLS-1$
		if (timeline.isArchived()) {
			((Iteration)iteration).setArchived(true);
		}
		return iteration;
	}
	
	
	/**
	 * For plan 42 the id becomes "migration_generated_tp_42", and the name "TestPlan 42" gets ": "
	 * plus the plan name when APPEND_NAME holds, passed through Util.trimToSmallString.
	 */
	private static IIteration createTestPlanNodeIteration(IDevelopmentLine timeline, IIteration parent, ITestPlan testPlan, boolean archived) {
		int id = testPlan.getId();
		String name = "TestPlan " + id; //$NON-NLS-1$
		if (APPEND_NAME) {
			name += ": " + testPlan.getName(); //$NON-NLS-1$
			name = Util.trimToSmallString(name);
		}
		IIteration iteration = createIteration(timeline, parent, "migration_generated_tp_" + id, name); //$NON-NLS-1$
		iteration.setHasDeliverable(true);
		if (archived || timeline.isArchived()) {
			((Iteration)iteration).setArchived(true);
		}
		return iteration;
	}	
	
	
	/**
	 * For plan 42 and subgroup 2 the id becomes "migration_generated_tp_42_iteration_subgroup_2",
	 * so ids stay distinct per plan and subgroup.
	 */
	private static IIteration createTestPlanNodeIterationSubgroup(IDevelopmentLine timeline, IIteration parent, ITestPlan testPlan, boolean archived, int subgroupNumber) {
		String name = "Iteration Subgroup " + subgroupNumber; //$NON-NLS-1$
		if (APPEND_NAME) {
			name += ": " + testPlan.getName(); //$NON-NLS-1$
			name = Util.trimToSmallString(name);
		}
		IIteration iteration = createIteration(timeline, parent, "migration_generated_tp_" + testPlan.getId() + "_iteration_subgroup_" + subgroupNumber, name); //$NON-NLS-1$
		iteration.setHasDeliverable(true);
		if (archived || timeline.isArchived()) {
			((Iteration)iteration).setArchived(true);
		}
		return iteration;
	}	
	
	
	/**
	 * The iteration id is "phase_" plus the phase id, and its name is the phase name.
	 */
	private static IIteration createPhaseIteration(IDevelopmentLine timeline, IIteration parent, ITestPhase testPhase, ITestPlan testPlan, boolean archived) {
		IIteration iteration = createIteration(timeline, parent, "phase_" + testPhase.getId(), testPhase.getName()); //$NON-NLS-1$
		iteration.setHasDeliverable(true);

		Timestamp migratedStartDate = testPhase.getStartDate();
		Timestamp migratedEndDate = testPhase.getEndDate();
		
		// Actual dates win; expected dates are only a fallback when the actual one is null.
		if (null == migratedStartDate) {
			migratedStartDate = testPhase.getExpectedStartDate();
		}	
		if (null == migratedEndDate) {
			migratedEndDate = testPhase.getExpectedEndDate();
		}

		iteration.setStartDate(migratedStartDate);
		iteration.setEndDate(migratedEndDate);
		// When the start is after the end, only the end is dropped, with a warning. A start on day
		// 10 and an end on day 3 leave start day 10 and no end.
		if (migratedStartDate != null && migratedEndDate != null) {
			if (migratedStartDate.after(migratedEndDate)) {
				serviceLog.warning(ProcessComponentMigrationHandler2012.class, "createPhaseIteration", "PLANNING_MIGRATION_ENDDATE_IGNORED", new Object[] {testPhase.getName(), testPlan.getName()});
				iteration.setEndDate(null);
			}
		}
		fixStartDateIfNecessary(iteration);
		if (archived || testPhase.isArchived() || timeline.isArchived()) {
			((Iteration)iteration).setArchived(true);
		}
		return iteration;
	}
	
	
	/**
	 * An end on day 7 with no start gives a start of day 7; a missing end is left alone.
	 */
	private static void fixStartDateIfNecessary(IIteration iteration) {
		// if start date is missing but end date present: set start date to end date
		if (iteration.getEndDate() != null && iteration.getStartDate() == null) {
			iteration.setStartDate(iteration.getEndDate());
		}
	}

	
	/**
	 * Returns an unsaved iteration attached to the given line; a null parent makes it a top-level
	 * iteration, as the root is.
	 */
	private static IIteration createIteration(IDevelopmentLineHandle timeline, IIteration parent, String id, String name ){
		IIteration iteration = (IIteration) IIteration.ITEM_TYPE.createItem();
		iteration.setDevelopmentLine(timeline);
		iteration.setParent(parent);
		iteration.setId(id);
		iteration.setName(name);
		return iteration;
	}


	/**
	 * The first call runs one data query and pages through every row, reading the test plan item
	 * ID from column 0. Later calls only look the plan up in the list.
	 */
	private boolean isTestPlanArchived(ITestPlan testPlan) throws TeamRepositoryException {
		if (archivedTestPlans == null) {
			archivedTestPlans = new ArrayList<UUID>();
			IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IQueryService qSvc = (IQueryService) getService(IQueryService.class);
			IDataQueryPage page = qSvc.queryData(ARCHIVED_TEST_PLAN_QUERY, new Object[] {}, Integer.MAX_VALUE);
			do {
				for (int i = 0; i < page.getSize(); i++) {
					UUID uuid = page.getRow(i).getUUID(0);
					archivedTestPlans.add(uuid);
				}
				if (page.hasNext()) {
					page = (IDataQueryPage) qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
				} else {
					break;
				}
			} while (true);
		}
		return archivedTestPlans.contains(testPlan.getItemId());
	}


	/**
	 * Fetches complete items for each page of handles and follows page tokens until hasNext is
	 * false. The list is presized to the query's total result size.
	 */
	private List<IItem> getAllItemsForPages(IItemQueryPage page) throws TeamRepositoryException {
		final List<IItem> results = new ArrayList<IItem>(page.getResultSize());
		final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		
		do {
			for (IItem item : rSvc.fetchItems(page.handlesAsArray(), IRepositoryItemService.COMPLETE)) {
				results.add(item);
			}
			if (page.hasNext()) {
				page = (IItemQueryPage) qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
			} else {
				break;
			}
		} while (true);	
		return results;
	}

	
	/* Queries all test plans for a specified project area.  Parameter: the project area. */
	private static IItemQuery createAllTestPlansForPAQuery() {
		// Takes the project area as parameter and orders by plan id, so plans are migrated in
		// ascending id order.
		BaseTestPlanQueryModel.TestPlanQueryModel queryModel = BaseTestPlanQueryModel.TestPlanQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.processArea().projectArea()._eq(query.newItemHandleArg()));
		query.orderByAsc(queryModel.id());
		return query;
	}

	
	/* Queries the versioned test plan for a test plan.  Parameter: the test plan. */
	private static IItemQuery createVersionedTestPlanQuery() {
		BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel queryModel = BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// Takes the test plan as parameter and limits the result to its non-snapshot versioned
		// plan.
		query.filter(queryModel.snapshot()._isFalse()
				._and(queryModel.testPlan()._eq(query.newItemHandleArg())));
		return query;
	}

	
	private static IDataQuery createArchivedTestPlanQuery() {
		BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel queryModel = BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		// Selects only the test plan item IDs of archived, non-snapshot versioned plans, which
		// isTestPlanArchived reads as column 0.
		query.filter(queryModel.snapshot()._isFalse()
				._and(queryModel.archived()._eq(true)));
		query.select(queryModel.testPlan().itemId());
		return query;
	}

	
	/* Queries all TP-legacy test phases for a test plan.  Parameter: the test plan. */
	private static IItemQuery createAllUnlinkedTestPhasesForTPQuery() {
		BaseTestPhaseQueryModel.TestPhaseQueryModel queryModel = BaseTestPhaseQueryModel.TestPhaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

		// A phase is unlinked when its table type is "phase", its target versioned plan is not a
		// snapshot and points to the given test plan, and it has no iteration yet. Ordering by
		// expected start sets the order in which phase iterations and subgroups are filled.
		IPredicate predicate = queryModel.tableType()._eq("phase");
		predicate = predicate._and(queryModel.targetTestPlan().snapshot()._isFalse());
		predicate = predicate._and(queryModel.targetTestPlan().testPlan()._eq(query.newItemHandleArg()));
		predicate = predicate._and(queryModel.iteration()._isNull());
		query.filter(predicate);

		query.distinct();
		query.orderByAsc(queryModel.expectedStartDate());
		return query;
	}

	
	private int getNextTestPhaseId() throws TeamRepositoryException {
		BaseTestPhaseQueryModel.TestPhaseQueryModel model = BaseTestPhaseQueryModel.TestPhaseQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		// Selects the highest existing test phase id; ItemMaxIdUtil.computeId derives the next id
		// from it.
		query.select(query.max(model.id()));
		return ItemMaxIdUtil.getInstance((IQueryService) getService(IQueryService.class), query).computeId();
	}
}
