/*
 * Builds one row for each component of a build result, holding the summed test, error and failure
 * counts of its JUnit suite contributions. The first call to next fetches the contributions and
 * groups them by component name, with empty names going to "Unassigned". It adds each suite's
 * counts into a per-component counter and then walks the map entries. getFieldValue reads from the
 * entry that next last selected.
 */
package com.ibm.team.reports.build.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Build Unit Test Results Resource Set.
 * 
 */
public class UnitTestResultResourceSet extends AbstractRepositoryResourceSet<IBuildResource> {
	
	private final IBuildResult buildResult;
	/**
	 * Null means the per-component totals have not been computed; next resets it after the last
	 * entry, so a later call recomputes them.
	 */
	private Iterator<Map.Entry<String, UnitTestResult>> iterator = null;
	/**
	 * Current entry; getFieldValue dereferences it, so it may only be called after next has
	 * returned true.
	 */
	private Map.Entry<String, UnitTestResult> entry = null;
	
	public UnitTestResultResourceSet(IBuildResource resource, IBuildResult buildResult) {
		super(resource);
		this.buildResult = buildResult;
	}

	@Override
	public Object getFieldValue(IFieldDefinition field) {
		// "component" returns the entry's key, and "tests", "errors" and "failures" return its
		// counters; any other name yields null.
		String fieldName = field.getSimpleName();
		if (fieldName.equals("component")) { //$NON-NLS-1$
			return entry.getKey();
		} else if (fieldName.equals("tests")) { //$NON-NLS-1$
			return entry.getValue().unitTests;
		} else if (fieldName.equals("errors")) { //$NON-NLS-1$
			return entry.getValue().unitErrors;
		} else if (fieldName.equals("failures")) { //$NON-NLS-1$
			return entry.getValue().unitFailures;
		}
		return null;
	}

	@Override
	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, 
		IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		return null;
	}

	@Override
	public boolean next() throws ResourceErrorMessageException {
		try {
			if (iterator == null) {
				IBuildResultContribution[] contributions = getResource().getBuildService().getBuildResultContributions(buildResult, new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID });
				// A null array ends the set at once and leaves iterator null.
				if (contributions == null) {
					// no contributions
					return false;
				}
					
				Map<String, UnitTestResult> unitTestResults = new HashMap<String, UnitTestResult>();
				for (IBuildResultContribution contribution : contributions) {
					String component = contribution.getComponentName();
					// Unnamed components share one "Unassigned" total.
					if (component == null || component.length() == 0) {
						component = "Unassigned";
					}
					IItemHandle extendedContributionHandle = contribution.getExtendedContribution();
					if (extendedContributionHandle != null) {
						// Handles that fetch as null or as another item type add nothing to any
						// total.
						IItem extendedContribution = fetchItem(extendedContributionHandle, IRepositoryItemService.COMPLETE, false);
						if (extendedContribution != null) {
							if (extendedContribution instanceof IJUnitTestSuiteContribution) {
								IJUnitTestSuiteContribution unitTestContribution = (IJUnitTestSuiteContribution) extendedContribution;

								updateUnitTestResults(component, unitTestContribution, unitTestResults);
							}
						}
					}
				}
				// Entries come out in HashMap order, so the row order is not stable.
				iterator = unitTestResults.entrySet().iterator();
			}
			
			if (iterator.hasNext()) {
				entry = iterator.next();
				return true;
			} else {
				iterator = null;
				return false;
			}
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(e, buildResult);
		}
	}
	
	private void updateUnitTestResults(String component,
			IJUnitTestSuiteContribution unitTestContribution,
			Map<String, UnitTestResult> unitTestResults)
			throws TeamRepositoryException
	{
		UnitTestResult result = getUnitTestResult(component, unitTestResults);
		
		// Counts accumulate across suites of the same component; for example, suites with 10 and 5
		// tests in "Core" give tests = 15.
		result.unitTests += unitTestContribution.getTestCount();
		result.unitErrors += unitTestContribution.getErrorCount();
		result.unitFailures += unitTestContribution.getFailureCount();
	}

	private UnitTestResult getUnitTestResult(String component,
			Map<String, UnitTestResult> unitTestResults)
	{
		// A component gets its zeroed counter the first time it is seen.
		UnitTestResult result = unitTestResults.get(component);
		if (result == null) {
			result = new UnitTestResult();
			unitTestResults.put(component, result);
		}
		return result;
	}

	/**
	 * Running totals for one component, all starting at zero.
	 */
	private static class UnitTestResult {
		public int unitTests = 0;
		public int unitErrors = 0;
		public int unitFailures = 0;
	}
}
