/*
 * Produces exactly one row, and all of that row's properties are nested resource sets: an item
 * footprint report and several counter sets, chosen by the requested property name. next() returns
 * true only on its first call, which gives the single row. getNestedResources builds a fresh
 * resource set for each property request. Counter sets draw either on all counter services of the
 * foundation resource or, for names with the license prefix, on its license counter service alone
 * with three fixed counter names. Each counter set receives the request's reset flag.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.internal.foundation.util.Constants;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.util.List;

/**
 * The statistics resource set provides access to the repository's statistics, 
 * specifically an item footprint report, scalar counters, and range counters.
 * 
 * The format looks like the following:
  {
      "total_rows": 1,
      "offset": 0,
      "rows": [
          {
              "ItemFootprintReport": {
                   ...
              },
              "ScalarCounter": {
                   ...
              },
              "RangeCounter": {
                   ...
              }
          }
      ]
  }
 * 
 * The "reset" request parameter is passed on to the counter resource sets.
 */
public class StatisticsResourceSet extends AbstractRepositoryResourceSet<IFoundationResource>
{
	
	//~ Constants --------------------------------------------------------------
	
	private static final String RESET_PARAM = "reset";
	
	//~ Instance Fields --------------------------------------------------------
	
	private boolean done = false;

	//~ Constructors -----------------------------------------------------------

	public StatisticsResourceSet(IFoundationResource resource)
	{
		super(resource);
	}

	
	//~ Methods ----------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#getFieldValue(com.ibm.rational.dataservices.interfaces.IFieldDefinition)
	 */
	@Override
	public Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException
	{
		// The row has no scalar values; everything is reached as a nested property.
		return null;
	}


	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#getNestedResources(com.ibm.rational.dataservices.interfaces.IRequestInfo, com.ibm.rational.dataservices.interfaces.IFieldDefinition, com.ibm.rational.dataservices.interfaces.filter.IFilter, java.util.List)
	 */
	public IResourceSet getNestedResources(IRequestInfo info, IFieldDefinition field, IFilter filter, List<IFieldDefinition> properties)
			throws ResourceErrorMessageException
	{
		IResourceSet resourceSet = null;
		String simpleName = field.getSimpleName();
		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing parameter
		// (null) or any other value, such as "1" or "yes", gives false. The flag is read on every
		// call, even when the footprint report branch ignores it.
		boolean reset = Boolean.parseBoolean(info.getParameterValue(StatisticsResourceSet.RESET_PARAM));
		// Names match case-insensitively, so "itemfootprintreport" or "scalarcounter" select their
		// branches as well.
		if (simpleName.equalsIgnoreCase(Constants.ITEM_FOOTPRINT_REPORT_TYPE)) {
			resourceSet = new ItemFootprintReportResourceSet(getResource());
		}
		else if (simpleName.equalsIgnoreCase(Constants.SCALAR_COUNTER_TYPE)) {
			// Non-license counters pass every counter service of the foundation resource, and null
			// where the license branches pass a list of names.
			resourceSet = new CounterResourceSet(getResource(),
					Constants.SCALAR_COUNTER_TYPE, getResource().getCounterServices(), null, reset);
		}
		else if (simpleName.equalsIgnoreCase(Constants.RANGE_COUNTER_TYPE)) {
			resourceSet = new CounterResourceSet(getResource(),
					Constants.RANGE_COUNTER_TYPE, getResource().getCounterServices(), null, reset);
		}
		else if (simpleName.equalsIgnoreCase(Constants.INTEGRAL_RANGE_COUNTER_TYPE))	{
			resourceSet = new CounterResourceSet(getResource(),
					Constants.INTEGRAL_RANGE_COUNTER_TYPE, getResource().getCounterServices(), null, reset);
		}
		else if (simpleName.equalsIgnoreCase(Constants.LICENSE_PREFIX + Constants.SCALAR_COUNTER_TYPE)) {
			// Selected by the prefix joined to the counter type, e.g. "License" + "ScalarCounter"
			// = "LicenseScalarCounter"; the set still uses the plain counter type, but over a
			// one-element array holding only the license counter service.
			resourceSet = new CounterResourceSet(getResource(),
					Constants.SCALAR_COUNTER_TYPE, new ICounterService[] { getResource().getLicenseCounterService() },
					new String[] { "Floating license concurrent use", "Floating license denials",
							"Floating license checkout time" }, reset);
		}
		else if (simpleName.equalsIgnoreCase(Constants.LICENSE_PREFIX + Constants.RANGE_COUNTER_TYPE)) {
			resourceSet = new CounterResourceSet(getResource(),
					Constants.RANGE_COUNTER_TYPE, new ICounterService[] { getResource().getLicenseCounterService() },
					new String[] { "Floating license concurrent use", "Floating license denials",
							"Floating license checkout time" }, reset);
		}
		else if (simpleName.equalsIgnoreCase(Constants.LICENSE_PREFIX + Constants.INTEGRAL_RANGE_COUNTER_TYPE))	{
			resourceSet = new CounterResourceSet(getResource(),
					Constants.INTEGRAL_RANGE_COUNTER_TYPE, new ICounterService[] { getResource().getLicenseCounterService() },
					new String[] { "Floating license concurrent use", "Floating license denials",
							"Floating license checkout time" }, reset);
		}
		
		// Null for any unrecognized property name, since no branch assigned resourceSet.
		return resourceSet;
	}


	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#next()
	 */
	public boolean next() throws ResourceErrorMessageException
	{
		// The done flag makes the set exactly one row long: the first call returns true and every
		// later call returns false; nothing resets it, so an instance serves one pass.
		if (this.done) {
			return false;
		} else {
			this.done = true;
			return true;
		}
	}

}
