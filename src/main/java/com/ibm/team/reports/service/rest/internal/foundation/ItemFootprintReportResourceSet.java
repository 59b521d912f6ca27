/*
 * Lists item footprint reports gathered from the reporters of the repository snapshot service.
 * Every instance shares one static cache of reports, rebuilt under a lock when it has no timestamp
 * or is older than twelve hours. Each pass takes a copy of that cache and steps through it, and
 * getFieldValue exposes the current report's values by field name.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.datawarehouse.service.repository.IItemFootprintReport;
import com.ibm.team.datawarehouse.service.repository.IRepositoryFootprintReporter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Resource set wrapping ItemFootprintReport instances.
 * 
 *
 */
public class ItemFootprintReportResourceSet extends AbstractRepositoryResourceSet<IFoundationResource> {

	/**
	 * Twelve hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000.
	 */
	private static final long CACHE_DURATION = 1000 * 60 * 60 * 12;
	
	private Iterator<IItemFootprintReport> iterator = null;
	private IItemFootprintReport report = null;
	
	/**
	 * Shared by all instances and only touched while holding lock.
	 */
	private static List<IItemFootprintReport> reports = new LinkedList<IItemFootprintReport>();
	private static Timestamp updateTime = null;
	private static Object lock = new Object();
	
	public ItemFootprintReportResourceSet(IFoundationResource resource) {
		super(resource);
	}

  	/**
  	 * report is null until next() returns true.
  	 */
  	@Override
  	public Object getFieldValue(IFieldDefinition field)
  		throws ResourceErrorMessageException {
 		
 		String fieldName = field.getSimpleName();
 		if (fieldName.equals("namespace")) {
 			return report.getNamespace();
 		} else if (fieldName.equals("name")) {
 			return report.getName();
 		} else if (fieldName.equals("numStates")) {
 			return report.getNumStates();
 		} else if (fieldName.equals("numItems")) {
 			return report.getNumItems();
 		} else if (fieldName.equals("size")) {
 			return report.getSize();
 		} else if (fieldName.equals("contentSize")) {
 			return report.getContentSize();
 		} else if (fieldName.equals("persistedContentSize")) {
 			return report.getPersistedContentSize();
 		} else if (fieldName.equals("ormSize")) {
 			return report.getOrmSize();
 		}

 		return null;
 	}

 	public IResourceSet getNestedResources(IRequestInfo reqInfo,
 			IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields)
 		throws ResourceErrorMessageException {

 		return null;
 	}

	public boolean next() throws ResourceErrorMessageException {
		
		try {
			if (iterator == null) {
				// The reporters are fetched on every pass, but they are only asked for reports
				// when the cache has expired.
				List<IItemFootprintReport> reports = getItemTypeFootprintReports(getResource().getRepositorySnapshotService().getFootprintReporters());
				iterator = reports.iterator();
			}		
			if (iterator.hasNext()) {
				report = iterator.next();
				return true;
			}
			
			// Clearing the iterator lets a further next() start a new pass over a fresh copy.
			iterator = null;
			return false;
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(e);
		}
	}
	
	private static List<IItemFootprintReport> getItemTypeFootprintReports(IRepositoryFootprintReporter[] reporters) throws TeamRepositoryException {
		
		synchronized (lock) {		
			// Rebuilt when never filled or older than CACHE_DURATION; a cache filled 13 hours ago
			// is rebuilt, one filled 11 hours ago is reused.
			if (updateTime == null || System.currentTimeMillis() - updateTime.getTime() > CACHE_DURATION) {
				// Cleared before refilling, so if a reporter throws midway the list is partial and
				// the timestamp unchanged, and the next call tries to rebuild again.
				reports.clear();
				for(IRepositoryFootprintReporter reporter : reporters) {
					reports.addAll(reporter.getItemTypeFootprintReports());
				}
				updateTime = new Timestamp(System.currentTimeMillis());
			}			
			// Returns a copy so callers can iterate outside the lock without seeing a later
			// rebuild.
			return new ArrayList<IItemFootprintReport>(reports);
		}
	}
}
