/*
 * Lists handles of deleted items of one type, optionally only those after a given date, with
 * paging over saved results. On the first next it chooses one of three paths. With no query id it
 * runs the deleted-items query inside a transaction and wraps it. With a new id it saves the
 * results under that id and reads back one page. With an existing id it reads a page saved
 * earlier. Each row answers only the item id field.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.exceptions.InvalidQueryIdentifierException;
import com.ibm.team.reports.service.rest.internal.util.DeletedItemsResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ItemHandleResultIterator;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class DeletedItemResourceSet<T extends IRepositoryResource> extends AbstractRepositoryResourceSet<T> {
	private final IItemType itemType;
	private final Date modifiedSince;
	private final String queryId;
	/**
	 * Page position and size are passed straight to getQueryResults; they are not used when there
	 * is no query id.
	 */
	private final int pagePos;
	private final int pageSize;
	/**
	 * True when the results for queryId must be computed and saved now rather than read from an
	 * earlier save.
	 */
	private final boolean newQueryId;
	private IResultIterator<IItemHandle> iterator = null;
	/**
	 * Handle of the current row, set by next; field reads before the first successful next find it
	 * null.
	 */
	private IItemHandle item = null;
	
	public DeletedItemResourceSet(T resource, IItemType itemType, Date modifiedSince, String queryId, int pagePos, int pageSize, boolean newQueryId) {
		super(resource);
		this.itemType = itemType;
		this.modifiedSince = modifiedSince;
		this.queryId = queryId;
		this.pagePos = pagePos;
		this.pageSize = pageSize;
		this.newQueryId = newQueryId;
	}
	
	@Override
	public Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException {
		String fieldName = field.getSimpleName();
		if (fieldName.equals(IItem.ITEM_ID_PROPERTY)) {
			// Only the item id has a value; every other field reads as null.
			return item.getItemId();
		}
		return null;
	}

	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		return null;
	}

	public boolean next() throws ResourceErrorMessageException {
		try {
			if (iterator == null) {
				IResourceService resourceService = getResource().getResourceService();
				if (queryId == null || newQueryId) {
					getResource().getTransactionService().runInTransaction(false, new ITransactionRunnable<Object>() {
						public Object run() throws TeamRepositoryException {
							// A null modifiedSince becomes Timestamp(0), the epoch, so no deleted
							// item of the type is excluded by date.
							DeletedItemsResultIterator queryResults = new DeletedItemsResultIterator(getResource().getInternalItemService(), itemType, modifiedSince == null ? new Timestamp(0) : new Timestamp(modifiedSince.getTime()));
							try {
								if (queryId == null) {
									iterator = new ItemHandleResultIterator(queryResults);
								} else {
									// Saved under the query id and the name "Deleted" plus the
									// type name; reads in the other branch must use the same name
									// to find them.
									resourceService.saveQueryResults(queryId, "Deleted"+itemType.getName(), queryResults);
									iterator = resourceService.getQueryResults(queryId, "Deleted"+itemType.getName(), pagePos, pageSize);
								}
								return null;
							} finally {
								queryResults.close();
							}
						}
					});
				} else {
					iterator = resourceService.getQueryResults(queryId, "Deleted"+itemType.getName(), pagePos, pageSize);
					// A null page means nothing is known under that id, and it is reported as
					// InvalidQueryIdentifierException.
					if (iterator == null) {
						throw new InvalidQueryIdentifierException(queryId);
					}
				}
			}
			// Null handles are skipped. When the iterator runs out it is closed and cleared, so
			// the next call starts the query again.
			do {
				if (!iterator.hasNext()) {
					iterator.close();
					iterator = null;
					return false;
				}
				item = iterator.next(); 
			} while (item == null);
			return true;
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(e, item);
		}
	}
}
