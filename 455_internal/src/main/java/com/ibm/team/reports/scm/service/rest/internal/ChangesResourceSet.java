/*
 * Presents SCM change records from the data-warehouse snapshot as a forward-only resource set. The
 * first call to next() loads every CHANGE table row created since a computed cutoff into memory.
 * Each later call moves to the next buffered row. getFieldValue and getNestedResources read the
 * current row, so they must only be called after next() has returned true. The cutoff is the later
 * of two years ago and modifiedSince, truncated to a day boundary and then moved back two more
 * days.
 */
package com.ibm.team.reports.scm.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.scm.IScmSnapshotService;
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

public class ChangesResourceSet extends AbstractRepositoryResourceSet<IScmResource> {
    
    /**
     * Caps the look-back window at 730 days, whatever modifiedSince says.
     */
    private static final int MAX_DAYS = 730;
    private static final long MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000L; // ms in one day
    
    /**
     * Stays null until a load succeeds, which is how next() knows the rows still need fetching.
     */
    private Iterator<IDataRow> iterator = null;
    /**
     * Holds the current row and is set only by next().
     */
    private IDataRow row = null;
    /**
     * May be null, in which case only the MAX_DAYS window limits the rows.
     */
    private final Date modifiedSince;

    public ChangesResourceSet(final IScmResource resource, Date modifiedSince) {
        super(resource);
        this.modifiedSince = modifiedSince;
    }

    @Override
    public Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException {
        String fieldName = field.getSimpleName();
        // Each recognised field name maps to one long column of the current row, and any other
        // name returns null.
        if (fieldName.equals("recordId")) {
            return row.getLong("FACT_ID");
        }
        if (fieldName.equals("recordTime")) {
            // TIME_ID is read as epoch milliseconds.
            return new Timestamp(row.getLong("TIME_ID"));
        }
        if (fieldName.equals("changeSetAdditions")) {
            return row.getLong("CHANGE_SET_ADDITION_COUNT");
        }
        if (fieldName.equals("changeSetDeletions")) {
            return row.getLong("CHANGE_SET_DELETION_COUNT");
        }
        if (fieldName.equals("fileAdditions")) {
            return row.getLong("FILE_ADDITION_COUNT");
        }
        if (fieldName.equals("fileDeletions")) {
            return row.getLong("FILE_DELETION_COUNT");
        }
        if (fieldName.equals("fileModifications")) {
            return row.getLong("FILE_MODIFICATION_COUNT");
        }
        if (fieldName.equals("folderAdditions")) {
            return row.getLong("FOLDER_ADDITION_COUNT");
        }
        if (fieldName.equals("folderDeletions")) {
            return row.getLong("FOLDER_DELETION_COUNT");
        }
        if (fieldName.equals("folderModifications")) {
            return row.getLong("FOLDER_MODIFICATION_COUNT");
        }
        if (fieldName.equals("sizeIncrease")) {
            return row.getLong("SIZE_INCREASE");
        }
        if (fieldName.equals("sizeDecrease")) {
            return row.getLong("SIZE_DECREASE");
        }
        return null;
    }

    @Override
    public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, final IFilter filter, final List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
        String fieldName = field.getSimpleName();
        if(fieldName.equals("stream")) {
            // Builds a one-element item set from the row's stream or component UUID, and any other
            // field name returns null.
            return new ItemResourceSet(getResource(), IWorkspace.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(IWorkspace.ITEM_TYPE.createItemHandle(row.getUUID("STREAM_ID"), null)));
        } else if(fieldName.equals("component")) {
            return new ItemResourceSet(getResource(), IComponent.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(IComponent.ITEM_TYPE.createItemHandle(row.getUUID("COMPONENT_ID"), null)));
        }
        return null;
    }

    @Override
    public boolean next() throws ResourceErrorMessageException {
        if (iterator == null) {
            try {
                long now = System.currentTimeMillis();
                // A modifiedSince in the future yields an empty set; because iterator stays null,
                // every call repeats this check.
                if(modifiedSince != null && now < modifiedSince.getTime()) {
                    return false;
                }
                // For example, if modifiedSince is 10 days ago, it is later than now minus 730
                // days, so it becomes the cutoff.
                long since = now - (MAX_DAYS * MILLIS_IN_ONE_DAY);
                if(modifiedSince != null) {
                    long timeSince = modifiedSince.getTime();
                    if(timeSince > since) {
                        since = timeSince;
                    }
                }
                IScmSnapshotService scmSnapshotService = getResource().getScmSnapshotService();
                // If the change table cannot be populated, no rows are returned and the load is
                // retried on the next call.
                if(!scmSnapshotService.populateChangeTable()) {
                    return false;
                }
                
                final List<IDataRow> rows = new LinkedList<IDataRow>();
                // Every row is buffered, and the visitor returns true to keep visiting; the cutoff
                // is getDay(since) minus two days, for example 3.5 days of milliseconds truncates
                // to 3 days and becomes 1 day.
                scmSnapshotService.visitTableRecordsCreatedSince(scmSnapshotService.getSnapshotDescriptor().getTableDescriptor("CHANGE"),
                        new ISnapshotService.IVisitor() {
                            @Override
                            public boolean visit(IDataRow dataRow, boolean lastRow) throws TeamRepositoryException {
                                rows.add(dataRow);
                                return true;
                            }
                        }, new Timestamp(getDay(since) - (2 * MILLIS_IN_ONE_DAY)));
                iterator = rows.iterator();
            }
            catch (TeamRepositoryException e) {
                // Repository failures during the load surface as the REST layer's internal error.
                throw new InternalRepositoryException(e);
            }
        }
        // Once the rows are exhausted this keeps returning false, and row still holds the last
        // value.
        if (iterator.hasNext()) {
            row = iterator.next();
            return true;
        }
        return false;
    }

    /**
     * Rounds down to a whole multiple of a day since the epoch, so 90,000,000 ms becomes
     * 86,400,000 ms.
     */
    private static long getDay(final long time) {
        return ((time / MILLIS_IN_ONE_DAY) * MILLIS_IN_ONE_DAY);
    }
}
