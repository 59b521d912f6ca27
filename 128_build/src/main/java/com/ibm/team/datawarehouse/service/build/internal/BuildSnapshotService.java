/*
 * Copies build data from the repository into warehouse tables. A full update first records build
 * definitions and build engines. It then walks every build definition and queries its non-personal
 * completed or incomplete results that started after the latest TIME_ID already stored for that
 * definition. It writes one BUILD_RESULTS row per result, numbering rows from a counter array
 * shared across the pass. For completed results it passes the new row's fact id, the result and
 * the previous completed result to any snapshot service implementing
 * IExtendedBuildSnapshotService. The per-build update groups compile and JUnit contributions by
 * component and writes per-component totals plus per-test failure and regression events keyed by
 * that fact id.
 */
package com.ibm.team.datawarehouse.service.build.internal;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildAction;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.build.IBuildSnapshotService;
import com.ibm.team.datawarehouse.service.build.IExtendedBuildSnapshotService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Server service that maintains the TEAM-BUILD snapshot.
 *
 */
public class BuildSnapshotService extends AbstractSnapshotService implements IBuildSnapshotService {

    /* (non-Javadoc)
     * @see com.ibm.team.datawarehouse.service.AbstractSnapshotService#updateSnapshot()
     */
    protected void updateSnapshot() throws TeamRepositoryException {
        // Definitions and engines go in first; each BUILD_RESULTS row written by the third step
        // carries a BUILDTYPE_ID and a BUILD_ENGINE_ID naming those items.
        populateDefinitionTable();
        populateBuildEngineTable();
        populateBuildResultsTable();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.datawarehouse.service.AbstractSnapshotService#moveWithProject(java.lang.String)
     */
    protected boolean moveWithProject(String tableName) {

        // Every table of this snapshot moves with its project, whatever name is passed.
        return true;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.datawarehouse.service.build.IBuildSnapshotService#updateSnapshot(long, com.ibm.team.build.common.model.IBuildResult, com.ibm.team.build.common.model.IBuildResult)
     */
    @Override
    public void updateSnapshot(long buildResultFactId, IBuildResult buildResult, IBuildResult previousBuildResult) throws TeamRepositoryException {

        // Only compile and JUnit suite contributions of the build are requested; each one is later
        // fetched in full to read its counts or test classes.
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResult, new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID, IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID });

        // Each map holds one accumulator per component name, and all contributions sharing a
        // component add into the same entry, so totals tables get at most one row per component.
        Map<String, BuildCompilationResults> buildCompilationResultsMap = new HashMap<String, BuildCompilationResults>();
        Map<String, BuildJunitResults> buildJunitResultsMap = new HashMap<String, BuildJunitResults>();
        Map<String, BuildJunitEventResults> buildJunitEventResultsMap = new HashMap<String, BuildJunitEventResults>();

        // Cache of the previous build's JUnit suite contributions by component, filled on first
        // need by getBuildJunitEventResults and shared by all components of this build; it stays
        // empty if the previous build has none, and is then queried again for each new component.
        Map<String, List<IJUnitTestSuiteContribution>> previousData = new HashMap<String, List<IJUnitTestSuiteContribution>>();

        for (IBuildResultContribution contribution : contributions) {
            String component = contribution.getComponentName();
            if ((component == null) || (component.length() == 0)) {
                // Null or empty component names are pooled under the literal "Unassigned", the
                // same default used when reading the previous build, so regression lookups pair
                // up.
                component = "Unassigned";
            }

            IItemHandle extendedContributionHandle = contribution.getExtendedContribution();
            if (extendedContributionHandle != null) {

                // Fetched with null properties; anything other than exactly one returned item is
                // skipped without error.
                IItem[] items = fetchItems(new IItemHandle[] { extendedContributionHandle }, null);
                if (items.length == 1) {

                    IItem extendedContribution = items[0];
                    if (extendedContribution instanceof ICompileContribution) {

                        ICompileContribution compileContribution = (ICompileContribution) extendedContribution;
                        updateBuildCompilationSnapshot(component, compileContribution, buildCompilationResultsMap);
                    } else if (extendedContribution instanceof IJUnitTestSuiteContribution) {

                        IJUnitTestSuiteContribution junitContribution = (IJUnitTestSuiteContribution) extendedContribution;
                        updateJunitBuildSnapshot(component, junitContribution, buildJunitResultsMap);
                        // Event classification needs the previous build's passing tests, so it
                        // gets previousBuildResult and the shared cache; previousBuildResult may
                        // be null, and then nothing counts as a regression.
                        updateJunitEventBuildSnapshot(previousBuildResult, component, junitContribution, buildJunitEventResultsMap, previousData);
                    }
                }
            }
        }

        // Rows are written only after all contributions are tallied; each insert step reads its
        // own table's next fact id and stamps every row with buildResultFactId as BUILD_RESULT_ID.
        insertBuildCompilationResults(buildResultFactId, buildCompilationResultsMap);
        insertBuildJunitResults(buildResultFactId, buildJunitResultsMap);
        insertBuildJunitEventResults(buildResultFactId, buildJunitEventResultsMap);
    }

    /**
     * Per-component running totals of compile errors and warnings, summed over every compile
     * contribution of that component.
     */
    private static class BuildCompilationResults {

        public int compileErrors = 0;
        public int compileWarnings = 0;
    }

    /**
     * Per-component sums of the test, failure and error counts reported by each JUnit suite
     * contribution, taken from the contribution rather than recounted from test cases.
     */
    private static class BuildJunitResults {

        public int junitTests = 0;
        public int junitFailures = 0;
        public int junitErrors = 0;
    }

    /**
     * Per-component test names in the form ClassName.testName. previousPasses is filled when the
     * entry is created and only read afterwards; the other four sets hold this build's failing
     * tests, and being sets they record a name met in several suites once.
     */
    private static class BuildJunitEventResults {

        Set<String> previousPasses = new HashSet<String>();
        Set<String> junitFailures = new HashSet<String>();
        Set<String> junitErrors = new HashSet<String>();
        Set<String> regressionJunitFailures = new HashSet<String>();
        Set<String> regressionJunitErrors = new HashSet<String>();
    }

    /**
     * Adds this contribution's counts to the component's totals, which start at zero on first use.
     * Example: two compile contributions of one component with 2 and 3 errors yield a single
     * CMP_RESULTS row with 5.
     */
    private void updateBuildCompilationSnapshot(String component, ICompileContribution compileContribution, Map<String, BuildCompilationResults> buildResultsMap) throws TeamRepositoryException {

        BuildCompilationResults buildResults = getBuildCompilationResults(component, buildResultsMap);
        buildResults.compileErrors += compileContribution.getErrorCount();
        buildResults.compileWarnings += compileContribution.getWarningCount();
    }

    /**
     * Adds this suite's test, failure and error counts to the component's totals, creating a
     * zeroed entry on first use.
     */
    private void updateJunitBuildSnapshot(String component, IJUnitTestSuiteContribution junitContribution, Map<String, BuildJunitResults> buildResultsMap) throws TeamRepositoryException {

        BuildJunitResults buildResults = getBuildJunitResults(component, buildResultsMap);
        buildResults.junitTests += junitContribution.getTestCount();
        buildResults.junitFailures += junitContribution.getFailureCount();
        buildResults.junitErrors += junitContribution.getErrorCount();
    }

    /**
     * Sorts each failing test case of the suite into one of four sets. The failure check comes
     * before the error check, so a case reporting both counts as a failure. A name that passed in
     * the previous completed build goes to a regression set, otherwise to the plain set. Example:
     * FooTest.testBar failing now and passing before lands in regressionJunitFailures.
     */
    private void updateJunitEventBuildSnapshot(IBuildResult previousBuildResult, String component, IJUnitTestSuiteContribution junitContribution, Map<String, BuildJunitEventResults> buildResultsMap, Map<String, List<IJUnitTestSuiteContribution>> previousData) throws TeamRepositoryException {

        // Must run before the loop: creating the component's entry is what loads previousPasses.
        BuildJunitEventResults buildResults = getBuildJunitEventResults(previousBuildResult, component, buildResultsMap, previousData);

        for (Object c : junitContribution.getTestClasses()) {
            IJUnitTestClassHandle testClassHandle = (IJUnitTestClassHandle) c;

            // Test classes that cannot be fetched are skipped without error.
            IJUnitTestClass testClass = (IJUnitTestClass) fetchItem(testClassHandle, IRepositoryItemService.COMPLETE);
            if (testClass == null) continue;

            for (Object t : testClass.getTestCases()) {

                IJUnitTestCase testCase = (IJUnitTestCase) t;
                // Key format matches the one built from the previous build, so the contains checks
                // compare like with like.
                String testName = new StringBuilder().append(testClass.getClassName()).append('.').append(testCase.getName()).toString();

                if (testCase.isFailure()) {
                    //has the test passed in the previous build?
                    if (buildResults.previousPasses.contains(testName)) {
                        buildResults.regressionJunitFailures.add(testName);
                    } else {
                        buildResults.junitFailures.add(testName);
                    }
                } else if (testCase.isError()) {
                    //has the test passed in the previous build?
                    if (buildResults.previousPasses.contains(testName)) {
                        buildResults.regressionJunitErrors.add(testName);
                    } else {
                        buildResults.junitErrors.add(testName);
                    }
                }
            }
        }
    }

    /**
     * Writes one CMP_RESULTS row per component. An empty map returns before the next fact id is
     * looked up; otherwise the id is read once and advanced by each row through the one-element
     * array.
     */
    private void insertBuildCompilationResults(long buildResultFactId, Map<String, BuildCompilationResults> buildResultsMap) throws TeamRepositoryException {

        if (buildResultsMap.isEmpty()) return;

        ITableDescriptor table = getTableDescriptor("CMP_RESULTS");
        // The one-element array lets insertBuildCompilationResultsFact advance the counter seen by
        // the next loop pass.
        long[] nextComponentFactId = new long[] { getNextFactId(table) };

        for (Map.Entry<String, BuildCompilationResults> entry : buildResultsMap.entrySet()) {
            String component = entry.getKey();
            BuildCompilationResults buildResults = entry.getValue();
            insertBuildCompilationResultsFact(nextComponentFactId, buildResultFactId, component, buildResults.compileErrors, buildResults.compileWarnings);
        }
    }

    /**
     * Same pattern as the compile insert, writing JUNT_RSULTS rows with each component's test,
     * failure and error totals.
     */
    private void insertBuildJunitResults(long buildResultFactId, Map<String, BuildJunitResults> buildResultsMap) throws TeamRepositoryException {

        if (buildResultsMap.isEmpty()) return;

        ITableDescriptor table = getTableDescriptor("JUNT_RSULTS");
        long[] nextComponentFactId = new long[] { getNextFactId(table) };

        for (Map.Entry<String, BuildJunitResults> entry : buildResultsMap.entrySet()) {
            String component = entry.getKey();
            BuildJunitResults buildResults = entry.getValue();
            insertBuildJunitResultsFact(nextComponentFactId, buildResultFactId, component, buildResults.junitTests, buildResults.junitFailures, buildResults.junitErrors);
        }
    }

    /**
     * One JUNIT_EVENTS row per test name per set; a component whose four sets are all empty writes
     * nothing, though it still has a map entry.
     */
    private void insertBuildJunitEventResults(long buildResultFactId, Map<String, BuildJunitEventResults> buildResultsMap) throws TeamRepositoryException {

        if (buildResultsMap.isEmpty()) return;

        ITableDescriptor table = getTableDescriptor("JUNIT_EVENTS");
        long[] nextComponentFactId = new long[] { getNextFactId(table) };

        for (Map.Entry<String, BuildJunitEventResults> entry : buildResultsMap.entrySet()) {
            String component = entry.getKey();
            BuildJunitEventResults buildResults = entry.getValue();
            insertBuildJunitEventResultsFact(nextComponentFactId, buildResultFactId, component, buildResults.junitFailures, buildResults.junitErrors, buildResults.regressionJunitFailures, buildResults.regressionJunitErrors);
        }
    }

    /**
     * Records each build definition's item id and id, passing SINCE_FOREVER as the modified-after
     * argument of the definition query.
     */
    private void populateDefinitionTable() throws TeamRepositoryException {

        createTableRecordsFromQuery(getTableDescriptor("BUILDTYPE"), getDefinitionTableQuery(), SINCE_FOREVER);
    }

    /**
     * Same as the definition step, for build engines and the BUILD_ENGINE table.
     */
    private void populateBuildEngineTable() throws TeamRepositoryException {

        ITableDescriptor table = getTableDescriptor("BUILD_ENGINE");
        createTableRecordsFromQuery(table, getBuildEngineTableQuery(), SINCE_FOREVER);
    }

    private void populateBuildResultsTable() throws TeamRepositoryException {

        // The BUILD_RESULTS counter is read once and shared by every definition and result in this
        // pass; each stored row advances it.
        long[] nextFactId = new long[] { getNextFactId(getTableDescriptor("BUILD_RESULTS")) };
        long[] nextComponentFactId = new long[] { getNextFactId(getTableDescriptor("CMP_RESULTS")) };

        // Results are gathered per definition because the incremental cut-off is that definition's
        // own latest stored TIME_ID.
        List<IBuildDefinitionHandle> definitions = getBuildDefinitions();
        for (IBuildDefinitionHandle definition : definitions) {

            List<IBuildResult> buildResults = getBuildResults(definition);
            for (IBuildResult buildResult : buildResults) {

                // One query per result finds its predecessor, which may be null, for example for
                // the first completed build of a definition.
                IBuildResult previousBuildResult = getPreviousBuildResult(buildResult);
                populateBuildResultsTable(buildResult, previousBuildResult, nextFactId, nextComponentFactId);
            }
        }
    }

    private void populateBuildResultsTable(IBuildResult buildResult, IBuildResult previousBuildResult, long[] nextFactId, long[] nextComponentFactId) throws TeamRepositoryException {

        // The start time is stored as TIME_ID, and createOneTimeRecord is called with it before
        // the fact row refers to it; getLastSnapshotTime later reads this value back as the
        // incremental cut-off.
        long time = buildResult.getBuildStartTime();
        getCommonSnapshotService().createOneTimeRecord(time);

        // Ids stay NULL_ID when the definition or its process area cannot be read. A team area id
        // is set only when the owning area is a team area, while the project area id comes from
        // whichever area owns the definition.
        UUID projectAreaId = NULL_ID;
        UUID teamAreaId = NULL_ID;
        IProcessArea processArea = getProcessArea(buildResult.getBuildDefinition());
        if (processArea != null) {

            if (processArea instanceof ITeamArea)
                teamAreaId = processArea.getItemId();
            IProjectAreaHandle projectArea = processArea.getProjectArea();
            if (projectArea != null) {
                projectAreaId = projectArea.getItemId();
            }
        }

        // A null status or state falls back to INFO and COMPLETED in the stored row.
        String status = BuildStatus.INFO.name();
        BuildStatus statusEnum = buildResult.getStatus();
        if (statusEnum != null) {
            String statusName = statusEnum.name();
            if (statusName != null) {
                status = statusName;
            }
        }

        String state = BuildState.COMPLETED.name();
        BuildState stateEnum = buildResult.getState();
        if (stateEnum != null) {
            String stateName = stateEnum.name();
            if (stateName != null) {
                state = stateName;
            }
        }

        // Null or empty labels are stored as "Unassigned".
        String label = buildResult.getLabel();
        if ((label == null) || (label.length() == 0)) {
            label = "Unassigned";
        }

        // Picks the first of the result's requests whose action is a requestBuild. Requests that
        // fail to fetch are logged and the scan moves to the next handle. If none qualify, request
        // stays null and the creator, engine and request time fall back to NULL_ID and zero.
        IBuildRequest request = null;
        List<IBuildRequestHandle> requests = buildResult.getBuildRequests();
        for (IBuildRequestHandle h : requests) {
            try {
                IBuildRequest r = (IBuildRequest) fetchItem(h, IRepositoryItemService.COMPLETE);
                if (r == null) continue;

                IBuildAction action = r.getBuildAction();
                if (action != null && "com.ibm.team.build.action.requestBuild".equals(action.getAction())) {
                    request = r;
                    break;
                }
            } catch (TeamRepositoryException e) {
                getLog().error("Error fetching build request data", e);
            }
        }

        UUID creatorId = NULL_ID;
        if (request != null && request.getInitiatingContributor() != null) {
            creatorId = request.getInitiatingContributor().getItemId();
        }

        // Waiting time is the start time minus the request's creation time. Example: created at
        // 1000 and started at 4000 gives 3000. With no request, requestTime is 0, so waitingTime
        // equals the start time itself.
        long requestTime = request == null ? 0 : request.getCreated().getTime();
        long startTime = buildResult.getBuildStartTime();
        long waitingTime = startTime - requestTime;

        long buildingTime = buildResult.getBuildTimeTaken();

        // The request's handler is taken as the build engine.
        UUID buildEngineId = NULL_ID;
        if (request != null && request.getHandler() != null) {
            buildEngineId = request.getHandler().getItemId();
        }

        // Stores the row and advances nextFactId[0], so after this call nextFactId[0]-1 is the
        // fact id just written.
        insertBuildResultsFact(nextFactId, time, projectAreaId, teamAreaId, buildResult.getBuildDefinition().getItemId(), status, state, label, creatorId, waitingTime, buildingTime, buildEngineId);

        // Only retrieve detailed information for completed build results
        if (!buildResult.getState().equals(BuildState.COMPLETED)) return;

        // Notify other extended build snapshot services
        String [] snapshotNames = getDataWarehouseService().fetchAllSnapshotNames();
        // Every snapshot known to the warehouse is checked, and those implementing
        // IExtendedBuildSnapshotService receive the new row's fact id. Example: a row stored with
        // FACT_ID 42 leaves the counter at 43 and passes 42. A failure in one service is logged
        // and does not stop the others or this pass.
        for (String snapshotName : snapshotNames) {

            ISnapshotService service = getSnapshotService(snapshotName);
            if (service instanceof IExtendedBuildSnapshotService) {

                IExtendedBuildSnapshotService extendedService = (IExtendedBuildSnapshotService) service;
                try {
                    extendedService.updateSnapshot(nextFactId[0]-1, buildResult, previousBuildResult);
                } catch (Exception e) {
                    getLog().error(e);
                }
            }
        }
    }

    /**
     * Writes one BUILD_RESULTS row from the derived values. The shared counter advances only after
     * storeTableRecord returns, so a failed store leaves it unchanged.
     */
    private void insertBuildResultsFact(long[] nextFactId, long time, UUID projectAreaId, UUID teamAreaId, UUID definitionItemId, String status, String state, String label, UUID creatorId, long waitingTime, long buildingTime, UUID buildEngineId) throws TeamRepositoryException {

        ITableDescriptor table = getTableDescriptor("BUILD_RESULTS");
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]);
        record.setLong("TIME_ID", time);
        record.setUUID("PROJECT_AREA_ID", projectAreaId);
        record.setUUID("TEAM_AREA_ID", teamAreaId);
        record.setUUID("BUILDTYPE_ID", definitionItemId);
        record.setString("BUILD_STATUS", status);
        record.setString("BUILD_STATE", state);
        record.setString("BUILD_LABEL", label);
        record.setUUID("BUILD_CREATOR_ID", creatorId);
        record.setLong("WAITING_TIME", waitingTime);
        record.setLong("BUILDING_TIME", buildingTime);
        record.setUUID("BUILD_ENGINE_ID", buildEngineId);
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * Writes one CMP_RESULTS row tied to its build row by BUILD_RESULT_ID; the counter advances
     * only after the store.
     */
    private void insertBuildCompilationResultsFact(long[] nextFactId, long buildResultFactId, String component, int compileErrors, int compileWarnings) throws TeamRepositoryException {

        ITableDescriptor table = getTableDescriptor("CMP_RESULTS");
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]);
        record.setLong("BUILD_RESULT_ID", buildResultFactId);
        record.setString("COMPONENT", component);
        record.setInt("COMPILE_ERROR_COUNT", compileErrors);
        record.setInt("COMPILE_WARNING_COUNT", compileWarnings);
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * Writes one JUNT_RSULTS row for a component, linked to its build row and advancing the
     * counter after the store.
     */
    private void insertBuildJunitResultsFact(long[] nextFactId, long buildResultFactId, String component, int junitTests, int junitFailures, int junitErrors) throws TeamRepositoryException {

        ITableDescriptor table = getTableDescriptor("JUNT_RSULTS");
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]);
        record.setLong("BUILD_RESULT_ID", buildResultFactId);
        record.setString("COMPONENT", component);
        record.setInt("JUNIT_TEST_COUNT", junitTests);
        record.setInt("JUNIT_FAILURE_COUNT", junitFailures);
        record.setInt("JUNIT_ERROR_COUNT", junitErrors);
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * Emits the four sets in a fixed order, FAILURE, ERROR, REGRESSION_FAILURE, then
     * REGRESSION_ERROR, all drawing fact ids from the same counter; order within a set follows
     * HashSet iteration.
     */
    private void insertBuildJunitEventResultsFact(long[] nextFactId, long buildResultFactId, String component, Set<String> junitFailures, Set<String> junitErrors, Set<String> regressionJunitFailures, Set<String> regressionJunitErrors) throws TeamRepositoryException {

        for (String junit : junitFailures) {
            insertBuildJunitEventResultFact(nextFactId, buildResultFactId, component, junit, "FAILURE");
        }
        for (String junit : junitErrors) {
            insertBuildJunitEventResultFact(nextFactId, buildResultFactId, component, junit, "ERROR");
        }
        for (String junit : regressionJunitFailures) {
            insertBuildJunitEventResultFact(nextFactId, buildResultFactId, component, junit, "REGRESSION_FAILURE");
        }
        for (String junit : regressionJunitErrors) {
            insertBuildJunitEventResultFact(nextFactId, buildResultFactId, component, junit, "REGRESSION_ERROR");
        }
    }

    /**
     * Stores one test event row; the event is one of the four literals passed by
     * insertBuildJunitEventResultsFact.
     */
    private void insertBuildJunitEventResultFact(long[] nextFactId, long buildResultFactId, String component, String junit, String event) throws TeamRepositoryException {

        ITableDescriptor table = getTableDescriptor("JUNIT_EVENTS");
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]);
        record.setLong("BUILD_RESULT_ID", buildResultFactId);
        record.setString("COMPONENT", component);
        record.setString("JUNIT_TEST", junit);
        record.setString("JUNIT_EVENT", event);
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * Lists the handles of all build definitions through a ResultIterator, which is closed in
     * finally even if iteration throws.
     */
    private List<IBuildDefinitionHandle> getBuildDefinitions() throws TeamRepositoryException {

        List<IBuildDefinitionHandle> definitions = new LinkedList<IBuildDefinitionHandle>();

        BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel t = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(t);
        ResultIterator i = new ResultIterator(getQueryService(), query, IServerQueryService.EMPTY_PARAMETERS);

        try {

            while (i.hasNext()) {
                definitions.add((IBuildDefinitionHandle) i.next());
            }

        } finally {
            i.close();
        }

        return definitions;
    }

    /**
     * Finds the newest TIME_ID already stored in BUILD_RESULTS for the definition, which is the
     * latest build start time recorded for it. The query runs through read with a connection, and
     * the value leaves the anonymous runnable through a one-element array because the runnable
     * cannot assign an enclosing local.
     */
    private long getLastSnapshotTime(final IBuildDefinitionHandle definition) throws TeamRepositoryException {

        final long[] time = new long[1];

        read(new ITransactionRunner.IRunnable() {

            @Override
            public Object run(Connection connection) throws TeamRepositoryException {

                try {

                    Statement getMaxTimeIdStmt = null;
                    ResultSet resultSet = null;
                    try {

                        getMaxTimeIdStmt = connection.createStatement();
                        ITableDescriptor table = getTableDescriptor("BUILD_RESULTS");

                        StringBuilder queryBuffer = new StringBuilder();
                        queryBuffer.append("SELECT MAX("); //$NON-NLS-1$
                        queryBuffer.append(table.getFieldDescriptor("TIME_ID").getDbName());
                        queryBuffer.append(") FROM "); //$NON-NLS-1$
                        queryBuffer.append(table.getQualifiedDbName());
                        queryBuffer.append(" WHERE "); //$NON-NLS-1$
                        queryBuffer.append(table.getFieldDescriptor("BUILDTYPE_ID").getDbName());
                        queryBuffer.append(" = '"); //$NON-NLS-1$
                        // The definition's UUID string is placed in the SQL as a quoted literal to
                        // match BUILDTYPE_ID.
                        queryBuffer.append(definition.getItemId().getUuidValue());
                        queryBuffer.append("'"); //$NON-NLS-1$

                        resultSet = getMaxTimeIdStmt.executeQuery(queryBuffer.toString());
                        // MAX over no matching rows returns one row holding SQL NULL, which
                        // getLong reads as 0, so a definition with no stored rows gets a cut-off
                        // of 0 either way.
                        if (!resultSet.next()) {

                            time[0] = 0;

                        } else {

                            time[0] = resultSet.getLong(1);
                        }

                    } finally {

                        // Closed in reverse order of opening; a SQLException from any step,
                        // including close, is rethrown as TeamRepositoryException.
                        if (resultSet != null) resultSet.close();
                        if (getMaxTimeIdStmt != null) getMaxTimeIdStmt.close();
                    }

                } catch (SQLException e) {
                    throw new TeamRepositoryException(e);
                }

                return null;
            }

        });

        return time[0];
    }

    /**
     * Fetches in full each result of the definition whose start time is strictly after the
     * cut-off. Results already stored have a start time at or below the cut-off, so they are
     * excluded. Handles that fetch to null are dropped.
     */
    private List<IBuildResult> getBuildResults(IBuildDefinitionHandle definition) throws TeamRepositoryException {

        List<IBuildResult> buildResults = new LinkedList<IBuildResult>();

        ResultIterator i = new ResultIterator(getQueryService(), getBuildResultsItemQuery(), new Object[] { definition, getLastSnapshotTime(definition) });
        try {

            while (i.hasNext()) {

                IItem item = fetchItem(i.next(), IRepositoryItemService.COMPLETE);
                if (item != null) {
                    buildResults.add((IBuildResult) item);
                }
            }

        } finally {
            i.close();
        }

        return buildResults;
    }

    private IBuildResult getPreviousBuildResult(IBuildResult buildResult) throws TeamRepositoryException {

        // The predecessor is the completed, non-personal result of the same definition with the
        // latest modified time strictly before this one. Only the first row of the descending
        // order is read, and null is returned when there is none or it cannot be fetched.
        ResultIterator i = new ResultIterator(getQueryService(), getPreviousBuildResultItemQuery(), new Object[] { buildResult.getBuildDefinition(), buildResult.modified() });
        try {

            if (i.hasNext()) {

                IBuildResult previous = (IBuildResult) fetchItem(i.next(), IRepositoryItemService.COMPLETE);
                return previous;
            }

        } finally {
            i.close();
        }

        return null;
    }

    private IDataQuery getDefinitionTableQuery() {

        // Selects item id and id of definitions modified after the single date argument.
        BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel t = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;

        IDataQuery query = IDataQuery.FACTORY.newInstance(t);
        query.select(t.itemId());
        query.select(t.id());
        query.filter(t.modified()._gt(query.newDateTimeArg()));
        return query;
    }

    private IDataQuery getBuildEngineTableQuery() {

        // Selects item id and id of build engines modified after the single date argument.
        BaseBuildEngineQueryModel.BuildEngineQueryModel e = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;

        IDataQuery query = IDataQuery.FACTORY.newInstance(e);
        query.select(e.itemId());
        query.select(e.id());
        query.filter(e.modified()._gt(query.newDateTimeArg()));
        return query;
    }

    private IItemQuery getBuildResultsItemQuery() {

        BaseBuildResultQueryModel.BuildResultQueryModel r = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;

        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        // Arguments in order are the definition handle and the start-time lower bound. Only
        // COMPLETED and INCOMPLETE non-personal results qualify, and rows of one definition get
        // fact ids in ascending modified order.
        query.filter(r.buildDefinition()._eq(query.newItemHandleArg())._and(r.buildState()._in(new String[] { BuildState.COMPLETED.name(), BuildState.INCOMPLETE.name() }))._and(r.personalBuild()._isFalse())._and(r.buildStartTime()._gt(query.newLongArg())));
        query.orderByAsc(r.modified());
        return query;
    }

    private IItemQuery getPreviousBuildResultItemQuery() {

        BaseBuildResultQueryModel.BuildResultQueryModel r = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        // Arguments are the definition handle and a modified-before date; descending order puts
        // the nearest earlier result first.
        query.filter(r.buildDefinition()._eq(query.newItemHandleArg())._and(r.personalBuild()._isFalse()._and(r.buildState()._eq(BuildState.COMPLETED.name()))._and(r.personalBuild()._isFalse())._and(r.modified()._lt(query.newDateTimeArg()))));
        query.orderByDsc(r.modified());
        return query;
    }

    /**
     * Fetches only the properties needed: the definition's process area, then that area's project
     * area. Any TeamRepositoryException yields null, leaving the fact row with NULL_ID area ids
     * instead of failing the pass.
     */
    private IProcessArea getProcessArea(IBuildDefinitionHandle definitionHandle) {

        try {

            IProcessArea processArea = null;

            IBuildDefinition definition = (IBuildDefinition) fetchItem(definitionHandle, new String[] { IBuildDefinition.PROPERTY_PROCESS_AREA });
            if (definition != null) {

                IProcessAreaHandle processAreaHandle = definition.getProcessArea();
                if (processAreaHandle != null) {

                    processArea = (IProcessArea) fetchItem(processAreaHandle, new String[] { ProcessPackage.eINSTANCE.getProcessArea_ProjectArea().getName() });
                }
            }

            return processArea;

        } catch (TeamRepositoryException e) {
            return null;
        }
    }

    /**
     * Get-or-create: a missing component gets a zeroed entry stored in the map, so callers can add
     * to the returned object directly.
     */
    private BuildCompilationResults getBuildCompilationResults(String component, Map<String, BuildCompilationResults> buildResultsMap) {

        BuildCompilationResults buildResults = (BuildCompilationResults) buildResultsMap.get(component);
        if (buildResults == null) {

            buildResults = new BuildCompilationResults();
            buildResultsMap.put(component, buildResults);
        }

        return buildResults;
    }

    /**
     * Same get-or-create as the compile variant, for JUnit totals.
     */
    private BuildJunitResults getBuildJunitResults(String component, Map<String, BuildJunitResults> buildResultsMap) {

        BuildJunitResults buildResults = (BuildJunitResults) buildResultsMap.get(component);
        if (buildResults == null) {

            buildResults = new BuildJunitResults();
            buildResultsMap.put(component, buildResults);
        }

        return buildResults;
    }

    /**
     * Get-or-create that also seeds previousPasses when the entry is created. previousPasses holds
     * the names of tests in the same component of the previous build that were neither failures
     * nor errors. An existing entry is returned untouched, so each component is compared with the
     * previous build once.
     */
    private BuildJunitEventResults getBuildJunitEventResults(IBuildResult previousBuildResult, String component, Map<String, BuildJunitEventResults> buildResultsMap, Map<String, List<IJUnitTestSuiteContribution>> previousData) throws IllegalArgumentException, TeamRepositoryException {

        BuildJunitEventResults buildResults = (BuildJunitEventResults) buildResultsMap.get(component);
        if (buildResults == null) {

            buildResults = new BuildJunitEventResults();
            buildResultsMap.put(component, buildResults);

            // With no previous build the entry keeps an empty previousPasses, so every failure is
            // recorded as non-regression.
            if (previousBuildResult == null) return buildResults;

            // Fills the shared cache with the previous build's JUnit suites grouped by component,
            // using the same "Unassigned" default. If the previous build has no such suites the
            // cache stays empty, and this load repeats for the next new component.
            if (previousData.isEmpty()) {

                ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
                IBuildResultContribution[] contributions = buildService.getBuildResultContributions(previousBuildResult, new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID });
                for (IBuildResultContribution contribution : contributions) {

                    String previousComponent = contribution.getComponentName();
                    if ((previousComponent == null) || (previousComponent.length() == 0)) {
                        previousComponent = "Unassigned";
                    }

                    IItemHandle extendedContributionHandle = contribution.getExtendedContribution();
                    if (extendedContributionHandle != null) {

                        IItem[] items = fetchItems(new IItemHandle[] { extendedContributionHandle }, null);
                        if (items.length == 1) {

                            IItem extendedContribution = items[0];

                            if (extendedContribution instanceof IJUnitTestSuiteContribution) {

                                List<IJUnitTestSuiteContribution> junitContributions = previousData.get(previousComponent);
                                if (junitContributions == null) {

                                    junitContributions = new ArrayList<IJUnitTestSuiteContribution>();
                                    previousData.put(previousComponent, junitContributions);
                                }
                                junitContributions.add((IJUnitTestSuiteContribution) extendedContribution);
                            }
                        }
                    }
                }
            }

            // A component absent from the previous build has no passes, so none of its failures
            // count as regressions.
            List<IJUnitTestSuiteContribution> junitContributions = previousData.get(component);
            if (junitContributions == null) return buildResults;

            for (IJUnitTestSuiteContribution junitContribution : junitContributions) {

                for (Object c : junitContribution.getTestClasses()) {
                    IJUnitTestClassHandle testClassHandle = (IJUnitTestClassHandle) c;

                    IJUnitTestClass testClass = (IJUnitTestClass) fetchItem(testClassHandle, IRepositoryItemService.COMPLETE);
                    if (testClass == null) continue;

                    for (Object t : testClass.getTestCases()) {

                        IJUnitTestCase testCase = (IJUnitTestCase) t;
                        // Same ClassName.testName key that updateJunitEventBuildSnapshot builds.
                        String testName = new StringBuilder().append(testClass.getClassName()).append('.').append(testCase.getName()).toString();

                        if (!testCase.isFailure() && !testCase.isError()) {
                            //passed
                            buildResults.previousPasses.add(testName);
                        }
                    }
                }
            }
        }

        return buildResults;
    }

}
