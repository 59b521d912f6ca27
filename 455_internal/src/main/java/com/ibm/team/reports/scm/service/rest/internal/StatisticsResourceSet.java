/*
 * Serves rows from the SCM totals snapshot table as a forward-only resource set. The first call to
 * next() picks a start time, fills the totals table and copies every totals record created since
 * then into a list, and each later call moves the current row along that list. getFieldValue and
 * getNestedResources read columns of the current row, so callers must get true from next() before
 * reading fields. The start time is the later of modifiedSince and MAX_DAYS days ago.
 */
package com.ibm.team.reports.scm.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.scm.IScmSnapshotService;
import com.ibm.team.reports.scm.service.rest.internal.util.Constants;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StatisticsResourceSet extends AbstractRepositoryResourceSet<IScmResource> {
	/**
	 * Caps how far back rows are read, even when modifiedSince is earlier or null.
	 */
	private static final int MAX_DAYS = 730;
	/**
	 * Equals 86,400,000; the long type matters because 730 times this is 63,072,000,000, which
	 * would overflow an int.
	 */
	private static final long MILLIS_IN_ONE_DAY = 1000 * // Milliseconds
			60 * 		// Seconds 
			60 * 		// Minutes
			24;		// Hours

	/**
	 * Stays null until rows are loaded, so a null value tells next() to run the query.
	 */
	private Iterator<IDataRow> iterator = null;
	/**
	 * Current row, null until next() first returns true.
	 */
	private IDataRow row = null;
	private final Date modifiedSince;

	public StatisticsResourceSet(IScmResource resource, Date modifiedSince) {
		super(resource);
		this.modifiedSince = modifiedSince;
	}

	@Override
	public Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException {
		String fieldName = field.getSimpleName();
		if (fieldName.equals(Constants.RECORD_ID_PROP)) {
			return row.getLong("FACT_ID");
		} else if (fieldName.equals(Constants.RECORD_TIME_PROP)) {
			// TIME_ID is read as epoch milliseconds.
			return new Timestamp(row.getLong("TIME_ID"));
		} else if (fieldName.equals(Constants.ITEM_COUNT_PROP)) {
			return row.getLong("ITEM_COUNT");
		} else if (fieldName.equals(Constants.COMPRESSED_CONTENT_SIZE_PROP)) {
			return row.getLong("CONTENT_SIZE_COMPRESSED");
		} else if (fieldName.equals(Constants.UNCOMPRESSED_CONTENT_SIZE_PROP)) {
			return row.getLong("CONTENT_SIZE_UNCOMPRESSED");
		}
		// Field names not matched above yield null.
		return null;
	}

	@Override
	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		String fieldName = field.getSimpleName();
		if (fieldName.equals(Constants.STREAM_PROP)) {
			// The nested set holds just the one stream handle built from this row's STREAM_ID.
			return new ItemResourceSet(getResource(), IWorkspace.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(IWorkspace.ITEM_TYPE.createItemHandle(row.getUUID("STREAM_ID"), null)));
		} else if (fieldName.equals(Constants.COMPONENT_PROP)) {
			return new ItemResourceSet(getResource(), IComponent.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(IComponent.ITEM_TYPE.createItemHandle(row.getUUID("COMPONENT_ID"), null)));
		}
		return null;
	}

	@Override
	public boolean next() throws ResourceErrorMessageException {
		if (iterator == null) {
			try {
				long now = System.currentTimeMillis();
				// A modifiedSince in the future yields no rows; iterator stays null, so every call
				// checks again.
				if (modifiedSince != null && now < modifiedSince.getTime()) {
					return false;
				}
				
				// Only go back MAX_DAYS days
				long since = now - (MAX_DAYS * MILLIS_IN_ONE_DAY);
				if (modifiedSince != null) {
					long timeSince = modifiedSince.getTime();
					// The later time wins: with modifiedSince 10 days ago, since moves from 730
					// days ago to 10 days ago.
					if (timeSince > since) {
						since = timeSince;
					}
				}
				
				IScmSnapshotService scmSnapshotService = getResource().getScmSnapshotService();
				// On failure iterator stays null, so the next call tries to populate the table
				// again.
				if (!scmSnapshotService.populateTotalsTable()) {
					return false;
				}
				
				// All matching rows are held in memory before the first row is returned.
				final List<IDataRow> rows = new LinkedList<IDataRow>();
				scmSnapshotService.visitTableRecordsCreatedSince(
						scmSnapshotService.getSnapshotDescriptor().getTableDescriptor("TOTALS"), new ISnapshotService.IVisitor() {
							@Override
							public boolean visit(IDataRow dataRow, boolean lastRow) throws TeamRepositoryException {
								rows.add(dataRow);
								// Returning true keeps the visit going over every record.
								return true;
							}						
						},
						new Timestamp(since));
				iterator = rows.iterator();
			} catch (TeamRepositoryException e) {
				// Repository failures reach callers as the REST layer's own exception type.
				throw new InternalRepositoryException(e);
			}			
		}
		
		// Runs on every call, including the first, so the first call already moves to the first
		// row.
		if (iterator.hasNext()) {
			row = iterator.next();
			return true;
		}
		
		return false;
	}
}
