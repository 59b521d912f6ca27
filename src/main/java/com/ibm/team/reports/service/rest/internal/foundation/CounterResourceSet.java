/*
 * Lists counters from a set of counter services as rows. On the first next() it gathers, from
 * every service, either all counters or those in the given groups, keeps only those of the kind
 * named by counterType, and then steps through them. getFieldValue reports group, name and facet
 * for any counter, plus statistics for its kind; scalar values come from a ScalarInfo snapshot
 * taken in next(), while range values are read live. When reset is set, taking a scalar snapshot
 * also starts a new license usage snapshot or resets a resettable counter.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IResettableCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.license.tracker.IScalarLicenseUsageCounter;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Resource set wrapping Counters.
 *
 */
public class CounterResourceSet extends AbstractRepositoryResourceSet<IFoundationResource> {

    /**
     * Readings of a scalar counter taken before any reset, so the row reports pre-reset values;
     * the snapshot times stay null unless reset is requested on a license usage counter.
     */
    private class ScalarInfo
    {
        long value;
        long max;
        long min;
        Timestamp snapshotMinimumTime;
        Timestamp snapshotMaximumTime;

        ScalarInfo(long value, long max, long min, Timestamp snapshotMinimumTime, Timestamp snapshotMaximumTime )
        {
            this.value = value;
            this.max = max;
            this.min = min;
            this.snapshotMinimumTime = snapshotMinimumTime;
            this.snapshotMaximumTime = snapshotMaximumTime;
        }
    };
    
	/**
	 * Must be "ScalarCounter", "RangeCounter" or "IntegralRangeCounter" for anything to be listed;
	 * any other value selects no counters.
	 */
	private final String counterType;
	/**
	 * When null every counter of each service is used; otherwise only counters in these groups,
	 * and a group listed twice gives its counters twice.
	 */
	private final String[] groups;
	private final ICounterService[] counterSercvices;
	
	private Iterator<ICounter> iterator = null;
	private ICounter counter = null;
	
	// to avoid repeatedly retrieving the info on a counter, cache it here.
	// one per CounterResourceSet instance.
	private ScalarInfo myScalarInfo = null;
	
	// when this is true, a LicenseUsageCounter starts a new snapshot (after its
	// min/max times are taken for the ScalarInfo) and a resettable counter is reset
	private boolean reset = false;

	public CounterResourceSet(IFoundationResource resource, String counterType, ICounterService[] counterSercvices, String[] groups, boolean reset) {
		super(resource); 
		this.counterType = counterType;
		this.counterSercvices = counterSercvices;
		this.groups = groups;
		this.reset = reset;
	}

  	/**
  	 * Valid only after next() has returned true, since counter is null before that.
  	 */
  	@Override
  	public Object getFieldValue(IFieldDefinition field)
  		throws ResourceErrorMessageException {

 		String fieldName = field.getSimpleName();
 		if (fieldName.equals("group")) {
 			return counter.getGroup();
 		} else if (fieldName.equals("name")) {
 			return counter.getName();
 		} else if (fieldName.equals("facet")) {
 			return counter.getFacet();
 		}
 		 		
 		// Scalar fields read the snapshot from the last next() rather than the live counter, so
 		// repeated reads of one row agree.
 		if( counter instanceof IScalarCounter){
 			if (fieldName.equals("value")) {
 				return myScalarInfo.value;
 			} else if (fieldName.equals("min")) {
	 			return myScalarInfo.min;
	 		} else if (fieldName.equals("max")) {
	 			return myScalarInfo.max;
	 		} else if (fieldName.equals("minTime")) {
	 			return myScalarInfo.snapshotMinimumTime;
	 		} else if (fieldName.equals("maxTime")) {
	 			return myScalarInfo.snapshotMaximumTime;
	 		} 
 		}

 		// Range and integral range values are read from the counter on every call, so they can
 		// change between reads of the same row.
 		if( counter instanceof IRangeCounter){
 			IRangeCounter c = (IRangeCounter)counter;
 			if (fieldName.equals("count")) {
 				return c.getCount();
 			} else if (fieldName.equals("total")) {
	 			return c.getTotal();
	 		} else if (fieldName.equals("min")) {
	 			return  c.getMin();
	 		} else if (fieldName.equals("max")) {
	 			return c.getMax();
	 		} else if (fieldName.equals("average")) {
	 			return c.getAverage();
	 		} else if (fieldName.equals("stdDev")) {
	 			return c.getStdDev();
	 		}
 		}
 		
 		if( counter instanceof IIntegralRangeCounter){
 			IIntegralRangeCounter c = (IIntegralRangeCounter)counter;
 			if (fieldName.equals("count")) {
 				return c.getCount();
 			} else if (fieldName.equals("total")) {
	 			return c.getTotal();
	 		} else if (fieldName.equals("min")) {
	 			return  c.getMin();
	 		} else if (fieldName.equals("max")) {
	 			return c.getMax();
	 		} else if (fieldName.equals("average")) {
	 			return c.getAverage();
	 		} else if (fieldName.equals("stdDev")) {
	 			return c.getStdDev();
	 		}
 		}
 		
 		// Fields that do not fit the counter's kind, such as "average" on a scalar counter, give
 		// null.
 		return null;
 	}

 	public IResourceSet getNestedResources(IRequestInfo reqInfo,
 			IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields)
 		throws ResourceErrorMessageException {

 		return null;
 	}

	public boolean next() throws ResourceErrorMessageException {
		
		// The list is built once per pass; after the last row the iterator is cleared, so a
		// further next() gathers the counters again.
		if (iterator == null) {
			List<ICounter> counters = new LinkedList<ICounter>();
			for(ICounterService counterService: counterSercvices ) {
				if (groups == null) {
					for (ICounter c : counterService.getAllCounters()) {
						if(counterType.equals("ScalarCounter")){
							if( c instanceof IScalarCounter ){
								counters.add(c);
							}
						} else if(counterType.equals("RangeCounter")){
							if( c instanceof IRangeCounter ){
								counters.add(c);
							}
						}else if(counterType.equals("IntegralRangeCounter")){
							if( c instanceof IIntegralRangeCounter ){
								counters.add(c);
							}
						}
					}
				} else {
					for (String group : groups) {
						for (ICounter c : counterService.getCountersByGroup(group)) {
							if(counterType.equals("ScalarCounter")){
								if( c instanceof IScalarCounter ){
									counters.add(c);
								}
							} else if(counterType.equals("RangeCounter")){
								if( c instanceof IRangeCounter ){
									counters.add(c);
								}
							}else if(counterType.equals("IntegralRangeCounter")){
								if( c instanceof IIntegralRangeCounter ){
									counters.add(c);
								}
							}
						}
					}
				}
			}
			iterator = counters.iterator();
		}	
		if (iterator.hasNext()) {
			counter = iterator.next();
 			// The snapshot is taken as the row becomes current, so with reset set a counter is
 			// reset once per visit, not once per field read.
 			if( counter instanceof IScalarCounter ) {
 				populateMyScalarInfo((IScalarCounter)counter);
 			}
			return true;
		}
		
		iterator = null;
		return false;
	}

	// Fills the cached myScalarInfo with the values of the given counter.
	// 
	// this method will modify the counter (reset() or startTrackingNewSnapshot(), so 
	// must be careful of concurrency
	private void populateMyScalarInfo(IScalarCounter counter)
	{
 		// Values are read before the lock and the reset, so the row shows the readings from before
 		// the reset.
 		long value = counter.getValue();
 		long max = counter.getMax();
 		long min = counter.getMin();
 		Timestamp snapshotMinimumTime = null;
 		Timestamp snapshotMaximumTime = null;

 		if ( reset ) {
 			// Holding the counter's monitor excludes only other code that also synchronizes on the
 			// same counter object.
 			synchronized(counter) {
 				if( counter instanceof IScalarLicenseUsageCounter ) {
 					IScalarLicenseUsageCounter usage = (IScalarLicenseUsageCounter) counter;
 					// Snapshot times are captured only for license usage counters, and before the
 					// new snapshot starts; for other counters they stay null.
 					snapshotMaximumTime = new Timestamp( usage.getTimeAtWhichMaxLicenseUsed());
 					snapshotMinimumTime = new Timestamp( usage.getTimeAtWhichMinLicenseUsed());
 					usage.startTrackingNewSnapshot();
 				} else if ((counter instanceof IResettableCounter) ){
 					IResettableCounter resettableCounter = (IResettableCounter) counter;
 					resettableCounter.reset();
 				}
 			}
 		} 
 		// One ScalarInfo is allocated per instance and overwritten for each scalar row.
 		if(myScalarInfo == null){
 			myScalarInfo = new ScalarInfo(value, max, min, snapshotMinimumTime, snapshotMaximumTime);
 		} else {
 			myScalarInfo.value = value;
 			myScalarInfo.max = max;
 			myScalarInfo.min = min;
 			myScalarInfo.snapshotMinimumTime = snapshotMinimumTime;
 			myScalarInfo.snapshotMaximumTime = snapshotMaximumTime;
 		}
	}
}
