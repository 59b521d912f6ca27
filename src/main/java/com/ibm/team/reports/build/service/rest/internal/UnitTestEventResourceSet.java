/*
 * Lists the unit test failures and errors of one build result as rows with component, test and
 * event fields, and marks as regressions the tests that passed in the previous completed,
 * non-personal build of the same definition. The first call to next builds the whole list: it
 * fetches the build's JUnit suite contributions, groups their test cases by component name, and
 * loads each component's previous passing tests before classifying that component's cases. Later
 * calls step through the list, and getFieldValue reads the row that next last moved to. After the
 * last row the iterator is reset, so a further next rebuilds the list from the repository.
 */
package com.ibm.team.reports.build.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Build Unit Test Event Resource Set.
 * 
 */
public class UnitTestEventResourceSet extends AbstractRepositoryResourceSet<IBuildResource> {
	
	/**
	 * Build whose tests are reported; it is also handed to the repository exception when a lookup
	 * fails.
	 */
	private final IBuildResult buildResult;
	/**
	 * Null means the event list has not been built yet; next sets it back to null once the rows
	 * run out.
	 */
	private Iterator<UnitTestEventResult> iterator = null;
	/**
	 * Row that next last moved to; getFieldValue may only be called after next has returned true.
	 */
	private UnitTestEventResult result = null;
	
	public UnitTestEventResourceSet(IBuildResource resource, IBuildResult buildResult) {
		super(resource);
		this.buildResult = buildResult;
	}

	@Override
	public Object getFieldValue(IFieldDefinition field) {
		// Fields are matched by simple name only; any other name gives null.
		String fieldName = field.getSimpleName();
		if (fieldName.equals("component")) { //$NON-NLS-1$
			return result.component;
		} else if (fieldName.equals("test")) { //$NON-NLS-1$
			return result.test;
		} else if (fieldName.equals("event")) { //$NON-NLS-1$
			return result.event;
		}
		return null;
	}

	@Override
	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, 
		IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		// This set has no nested resources, so every field gives null.
		return null;
	}

	@Override
	public boolean next() throws ResourceErrorMessageException {
		try {
			if (iterator == null) {
				// Only contributions of the JUnit suite extended type are requested.
				IBuildResultContribution[] contributions = getResource().getBuildService().getBuildResultContributions(buildResult, new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID });
				// Returning here leaves iterator null, so the next call asks the build service
				// again.
				if (contributions == null) {
					// no contributions
					return false;
				}
					
				// try to find the previous build result
				IBuildResult previousBuildResult = getPreviousBuildResult(buildResult);
				
				// unitTestResults holds one entry per component of this build;
				// previousContributions caches the previous build's suites by component and is
				// filled once, by the first getUnitTestResult call that finds it empty.
				Map<String, UnitTestResult> unitTestResults = new HashMap<String, UnitTestResult>();
				Map<String, List<IJUnitTestSuiteContribution>> previousContributions = new HashMap<String, List<IJUnitTestSuiteContribution>>();
				for (IBuildResultContribution contribution : contributions) {
					String component = contribution.getComponentName();
					// Null and empty component names are merged under "Unassigned", the same label
					// used for the previous build, so unnamed components compare with each other.
					if (component == null || component.length() == 0) {
						component = "Unassigned";
					}
					IItemHandle extendedContributionHandle = contribution.getExtendedContribution();
					if (extendedContributionHandle != null) {
						// Handles that fetch as null, or items that are not suite contributions,
						// add no test cases.
						IItem extendedContribution = fetchItem(extendedContributionHandle, IRepositoryItemService.COMPLETE, false);
						if (extendedContribution != null) {
							if (extendedContribution instanceof IJUnitTestSuiteContribution) {
								IJUnitTestSuiteContribution unitTestContribution = (IJUnitTestSuiteContribution) extendedContribution;
					             
								updateUnitTestResults(component, unitTestContribution, unitTestResults, previousBuildResult, previousContributions);
							}
						}
					}
				}
				// Rows follow HashMap order between components; within a component they come as
				// failures, errors, regression failures, then regression errors, and each set
				// holds a test name once.
				List<UnitTestEventResult> unitTestEventResults = new LinkedList<UnitTestEventResult>();
				for (Map.Entry<String, UnitTestResult> e : unitTestResults.entrySet()) {
					String component = e.getKey();
					UnitTestResult result = e.getValue();
					for (String t : result.unitFailures) {
						unitTestEventResults.add(new UnitTestEventResult(component, t, "FAILURE"));
					}
					for (String t : result.unitErrors) {
						unitTestEventResults.add(new UnitTestEventResult(component, t, "ERROR"));
					}
					for (String t : result.regressionUnitFailures) {
						unitTestEventResults.add(new UnitTestEventResult(component, t, "REGRESSION_FAILURE"));
					}
					for (String t : result.regressionUnitErrors) {
						unitTestEventResults.add(new UnitTestEventResult(component, t, "REGRESSION_ERROR"));
					}
				}
				
				iterator = unitTestEventResults.iterator();
			}
			
			if (iterator.hasNext()) {
				result = iterator.next();
				return true;
			} else {
				// Resetting here means another call to next queries the repository and rebuilds
				// every row.
				iterator = null;
				return false;
			}
		} catch (TeamRepositoryException e) {
			// Repository failures are rethrown with the build result attached.
			throw new InternalRepositoryException(e, buildResult);
		}
	}
	
	/**
	 * Sorts each failed or errored case of one contribution into the component's sets. For
	 * example, "a.B.t" failing now and passing in the previous build goes to
	 * regressionUnitFailures; failing in both builds, or missing before, it goes to unitFailures.
	 */
	private void updateUnitTestResults(String component,
			IJUnitTestSuiteContribution unitTestContribution,
			Map<String, UnitTestResult> unitTestResults, IBuildResult previousBuildResult,
			Map<String, List<IJUnitTestSuiteContribution>> previousContributions)
			throws TeamRepositoryException
	{
		// Fetched first because previousPasses must be filled before any case is classified.
		UnitTestResult result = getUnitTestResult(component, unitTestResults, previousBuildResult, previousContributions);
		
		for (Object c : unitTestContribution.getTestClasses()) {
			IJUnitTestClassHandle testClassHandle = (IJUnitTestClassHandle) c;
			IJUnitTestClass testClass = (IJUnitTestClass) fetchItem(testClassHandle, IRepositoryItemService.COMPLETE, false);
			if (testClass == null) {
				continue;
			}
			for (Object t : testClass.getTestCases()) {
				IJUnitTestCase testCase = (IJUnitTestCase) t;
				// Name is class name, a dot, then test name; it must match the format built for
				// previous passes or no regression is ever found.
				String testName = new StringBuilder(String.valueOf(testClass.getClassName())).append(".").append(testCase.getName()).toString();
				// Failure is checked before error, so a case flagged as both is counted only as a
				// failure; passing cases produce no row.
				if (testCase.isFailure()) {
					if (result.previousPasses.contains(testName)) {
						result.regressionUnitFailures.add(testName);
					} else {
						result.unitFailures.add(testName);
					}
				} else if (testCase.isError()) {
					if (result.previousPasses.contains(testName)) {
						result.regressionUnitErrors.add(testName);
					} else {
						result.unitErrors.add(testName);
					}
				}
			}
		}
	}

	/**
	 * Gives the component's entry, creating it on first request and filling its previousPasses
	 * from the previous build's suites with the same component name.
	 */
	private UnitTestResult getUnitTestResult(String component,
			Map<String, UnitTestResult> unitTestResults,
			IBuildResult previousBuildResult,
			Map<String, List<IJUnitTestSuiteContribution>> previousContributions)
			throws IllegalArgumentException, TeamRepositoryException
	{
		UnitTestResult result = unitTestResults.get(component);
		if (result == null) {
			result = new UnitTestResult();
			unitTestResults.put(component, result);
			
			// The previous build's contributions are loaded only while the cache is empty; if that
			// build has no suite contributions the map stays empty and the lookup is repeated for
			// each new component.
			if (previousBuildResult != null && previousContributions.isEmpty()) {
				ITeamBuildService buildService = getResource().getBuildService();
				IBuildResultContribution[] contributions = buildService.getBuildResultContributions(previousBuildResult, new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID });
				for (IBuildResultContribution contribution : contributions ) {
					String previousComponent = contribution.getComponentName();
					if (previousComponent == null || previousComponent.length() == 0) {
						previousComponent = "Unassigned";
					}
					IItemHandle extendedContributionHandle = contribution.getExtendedContribution();
					if (extendedContributionHandle != null) {
						IItem item = fetchItem(extendedContributionHandle, IRepositoryItemService.COMPLETE, false);
						if (item != null) {
							if (item instanceof IJUnitTestSuiteContribution) {
								List<IJUnitTestSuiteContribution> unitTestContributions = previousContributions.get(previousComponent);
								if (unitTestContributions == null) {
									unitTestContributions = new ArrayList<IJUnitTestSuiteContribution>();
									previousContributions.put(previousComponent, unitTestContributions);
								}
								
								unitTestContributions.add((IJUnitTestSuiteContribution) item);
							}
						}
					}
				}
				
			}
			
			// A component absent from the previous build gets no previous passes, so all its
			// failures and errors are reported as plain ones.
			List<IJUnitTestSuiteContribution> junitContributions = previousContributions.get(component);
			if (junitContributions != null) {
				for (IJUnitTestSuiteContribution junitContribution : junitContributions) {
					for (Object c : junitContribution.getTestClasses()) {
						IJUnitTestClassHandle testClassHandle = (IJUnitTestClassHandle) c;
						IJUnitTestClass testClass = (IJUnitTestClass) fetchItem(testClassHandle, IRepositoryItemService.COMPLETE, false);
						if (testClass == null) {
							continue;
						}
						for (Object t : testClass.getTestCases()) {
							IJUnitTestCase testCase = (IJUnitTestCase) t;
							String testName = new StringBuilder(String.valueOf(testClass.getClassName())).append('.').append(testCase.getName()).toString();
							// Only cases that are neither failures nor errors count as previous
							// passes.
							if (!testCase.isFailure() && !testCase.isError()) {
								result.previousPasses.add(testName);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gives the newest build matching the query below, or null when there is none, which turns off
	 * regression detection.
	 */
	private IBuildResult getPreviousBuildResult(IBuildResult buildResult) throws TeamRepositoryException {
		// Arguments bind in order to the build definition handle and the modified time, so only
		// builds modified strictly before this one qualify.
		IItemQueryResult result = getResource().getQueryService().queryItems(getPreviousBuildResultItemQuery(), new Object[] { buildResult.getBuildDefinition(), buildResult.modified() });
		try {
			if (!result.hasNext()) {
				return null;
			} else {
				return (IBuildResult) fetchItem(result.nextHandle(), IRepositoryItemService.COMPLETE, false);
			}
		} finally {
			// The query result is closed on both the empty and the fetched path.
			result.close();
		}
	}
		
	@SuppressWarnings("unchecked")
	private IItemQuery getPreviousBuildResultItemQuery() {
		// Query for builds of the same definition that are not personal, are in the COMPLETED
		// state and were modified earlier, newest first, so the first handle is the previous
		// build.
		BaseBuildResultQueryModel.BuildResultQueryModel r = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
        query.setQueryAgainstAllStreams(true);
        query.filter(
        		(r.buildDefinition()._eq(query.newItemHandleArg()))
        			._and(r.personalBuild()._isFalse())
        			._and(r.buildState()._eq(BuildState.COMPLETED.name()))
        			._and(r.modified()._lt(query.newDateTimeArg())));
        query.orderByDsc(r.modified());
		return query;
	}

	/**
	 * One reported row; event is FAILURE, ERROR, REGRESSION_FAILURE or REGRESSION_ERROR.
	 */
	private static class UnitTestEventResult {
		public final String component;
		public final String test;
		public final String event;
		public UnitTestEventResult(String component, String test, String event) {
			this.component = component;
			this.test = test;
			this.event = event;
		}
	}

	/**
	 * Per-component working sets: previousPasses is the comparison input, the other four become
	 * rows in next.
	 */
	private static class UnitTestResult {
		public Set<String> previousPasses = new HashSet<String>();
		public Set<String> unitFailures = new HashSet<String>();
		public Set<String> unitErrors = new HashSet<String>();
		public Set<String> regressionUnitFailures = new HashSet<String>();
		public Set<String> regressionUnitErrors = new HashSet<String>();
	}
}
