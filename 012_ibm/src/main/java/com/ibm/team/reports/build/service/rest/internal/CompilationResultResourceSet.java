/*
 * Exposes a build result's compile contributions as rows, one per component, each carrying summed
 * error and warning counts. The first next() call fetches the contributions from the build
 * service, loads each linked compile contribution item and totals its counts into a map keyed by
 * component name. Later calls step through that map's entries, and getFieldValue reads the current
 * one. When the entries run out the iterator is cleared, so a further next() rebuilds the map from
 * the repository. Repository failures surface as InternalRepositoryException.
 */
package com.ibm.team.reports.build.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompilationResultResourceSet extends AbstractRepositoryResourceSet<IBuildResource>
{
	private final IBuildResult buildResult;
	
	/**
	 * Null means the per-component totals have not been built yet, or the last pass finished.
	 */
	private Iterator<Map.Entry<String,CompilationResult>> iterator = null;
	/**
	 * The current row; it is null until next() first returns true, so getFieldValue must only be
	 * called after that.
	 */
	private Map.Entry<String,CompilationResult> entry = null;
	
	public CompilationResultResourceSet(IBuildResource resource, IBuildResult buildResult)
	{
		super(resource);
		this.buildResult = buildResult;
	}

	public Object getFieldValue(IFieldDefinition field)
	{
		String fieldName = field.getSimpleName();
		// Fields are matched by simple name; any other name yields null.
		if (fieldName.equals("component")) 
		{
			return entry.getKey();
		}
		else if (fieldName.equals("errors"))
		{
			return entry.getValue().compileErrors;
		}
		else if (fieldName.equals("warnings"))
		{
			return entry.getValue().compileWarnings;
		}
		return null;
	}

	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException
	{
		return null;
	}

	public boolean next() throws ResourceErrorMessageException 
	{
		try 
		{
			if (iterator == null)
			{
				// Only contributions of the compile extended type are requested.
				IBuildResultContribution[] contributions = getBuildResultContributions(buildResult, getResource().getBuildService(), new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID });
				// A missing result already comes back as an empty array from the helper, giving an
				// empty row set rather than false here; this catches the service itself returning
				// null.
				if (contributions == null) 
				{
					return false;
				}
				Map<String, CompilationResult> compilationResults = new HashMap<String, CompilationResult>();
				for (IBuildResultContribution contribution : contributions)
				{
					String component = contribution.getComponentName();
					// Null or empty component names share one "Unassigned" row, so two such
					// contributions with 3 and 2 errors give one row with 5 errors.
					if (component == null || component.length() == 0)
					{
						component = "Unassigned";
					}
					IItemHandle extendedContributionHandle = contribution.getExtendedContribution();
					if (extendedContributionHandle != null)
					{
						IItem item = fetchItem(extendedContributionHandle, IRepositoryItemService.COMPLETE);
						// Items that are not compile contributions are skipped; the instanceof
						// test also rejects null.
						if (item != null && item instanceof ICompileContribution)
						{
							ICompileContribution compileContribution = (ICompileContribution) item;
							updateCompilationResults(component, compileContribution, compilationResults);
						}
					}
				}
				// The map is a HashMap, so the order of rows is not defined.
				iterator = compilationResults.entrySet().iterator();
			}
			if (iterator.hasNext())
			{
				entry = iterator.next();
				return true;
			}
			// Clearing the iterator lets a later next() recompute the totals from scratch.
			iterator = null;
			return false;
		}
		catch (TeamRepositoryException ex) 
		{
			throw new InternalRepositoryException(ex, buildResult);
		}
	}
	
	private void updateCompilationResults(String component, ICompileContribution compileContribution, Map<String, CompilationResult> compilationResults) throws TeamRepositoryException
	{
		CompilationResult result = getCompilationResult(component, compilationResults);
		result.compileErrors += compileContribution.getErrorCount();
		result.compileWarnings += compileContribution.getWarningCount();
	}
	
	/**
	 * Gets the component's totals, creating and storing a zeroed entry on first use.
	 */
	private CompilationResult getCompilationResult(String component, Map<String, CompilationResult> compilationResults)
	{
		CompilationResult result = compilationResults.get(component);
		if (result == null)
		{
			result = new CompilationResult();
			compilationResults.put(component, result);
		}
		return result;
	}
	
	private IBuildResultContribution[] getBuildResultContributions(IBuildResult buildResult, ITeamBuildService buildService, String[] contributionIds) throws TeamRepositoryException
	{
		IBuildResultContribution[] results = null;
		try
		{
			results = buildService.getBuildResultContributions(buildResult, contributionIds);
		}
		catch (ItemNotFoundException ex)
		{
			// no contribution found
			// ignore exception and reset results to an empty array
			results = new IBuildResultContribution[0];
		}
		return results;
	}
	
	/**
	 * Mutable per-component counters that start at zero and are summed in place.
	 */
	private static class CompilationResult {
		public int compileErrors = 0;
		public int compileWarnings = 0;
	}
}
