/*
 * Returns the items of one type one at a time, matching a filter and optionally restricted by a
 * _dbid path, a nested list of item handles and a modifiedSince date. Results can be paged through
 * query results saved under a query id. The first next() call builds the iterator. It either reads
 * back results already saved for the query id, or builds an AND of the path, filter, date and
 * handle predicates and runs an item query (or iterates the handles directly), saving the results
 * under the id if one was given. Each call then yields one item into the inherited eObject field.
 * At the end the iterator is closed and reset.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.exceptions.InvalidPagePositionException;
import com.ibm.team.reports.service.rest.exceptions.InvalidPageSizeException;
import com.ibm.team.reports.service.rest.exceptions.InvalidQueryException;
import com.ibm.team.reports.service.rest.exceptions.InvalidQueryIdentifierException;
import com.ibm.team.reports.service.rest.exceptions.InvalidResourceException;
import com.ibm.team.reports.service.rest.internal.EObjectResourceSet;
import com.ibm.team.reports.service.rest.internal.util.ItemHandleResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ItemQueryResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A resource set which represents a list of EObjects that match a query expression, as vnd
 * resources
 */

public final class ItemResourceSet extends EObjectResourceSet
{
	private IFieldDefinition rootField;									// field in the src item that has the _dbid path
	private List<String> resourceIdentifiers;							// path elements (if the _dbid path is used)
	private final List<IItemHandle> itemHandles;								// optional nested list of item handles
	/**
	 * Ids of the nested handles when there are at most 20 of them; otherwise null, and the handles
	 * are streamed as a large in-list instead.
	 */
	private final UUID[] itemIds;
	private final IDynamicItemQueryModel model;
	private final String queryId;
	private final int pagePos;
	private final int pageSize;
	/**
	 * When true, results already saved for queryId are not reused; the query is rerun and its
	 * results saved under that id.
	 */
	private final boolean newQueryId;
	private IResultIterator<IItemHandle> iterator = null;

	public ItemResourceSet(IRepositoryResource resource, IItemType type, IFieldDefinition rootField, List<String> resourceIdentifiers,
			IFilter filter, List<IFieldDefinition> fields, Date modifiedSince, String queryId, int pagePos, int pageSize, boolean newQueryId) throws ResourceErrorMessageException
	{
		// Top-level request: not nested and with no handle list.
		this(resource, type, rootField, resourceIdentifiers, filter, fields, modifiedSince, false, null, queryId, pagePos, pageSize, newQueryId);
	}
	
	public ItemResourceSet(IRepositoryResource resource, IItemType type, IFilter filter, List<IFieldDefinition> fields,
			boolean nested, List<IItemHandle> itemHandles) throws ResourceErrorMessageException
	{
		// Nested request over a handle list, with no path, date restriction, paging or query id.
		this(resource, type, null, null, filter, fields, null, nested, itemHandles, null, 0, 0, false);
	}
	
	public ItemResourceSet(IRepositoryResource resource, IItemType type, IFieldDefinition rootField, List<String> resourceIdentifiers,
			IFilter filter, List<IFieldDefinition> fields, Date modifiedSince, boolean nested, List<IItemHandle> itemHandles,
			String queryId, int pagePos, int pageSize, boolean newQueryId) throws ResourceErrorMessageException
	{
		super(resource, type, filter, fields, modifiedSince, nested);
		
		// Zero is accepted for both the page position and the page size; only negative values are
		// rejected.
		if (pagePos < 0)
			throw new InvalidPagePositionException(pagePos);
		
		if (pageSize < 0)
			throw new InvalidPageSizeException(pageSize);
		
		this.rootField = rootField;
		this.resourceIdentifiers = resourceIdentifiers;
		this.itemHandles = itemHandles;
		this.queryId = queryId;
		this.pagePos = pagePos;
		this.pageSize = pageSize;
		this.newQueryId = newQueryId;
		
		// in the general case, itemHandles will be null
		// for small lists (up to 20 items) the array of item ids is used to query the database,
		// larger lists are passed to the query as a large in-list
		if (itemHandles != null && itemHandles.size() <= 20)
		{
			itemIds = new UUID[itemHandles.size()];
			int index = 0;
			for (IItemHandle h : itemHandles)
			{
				itemIds[index] = (UUID)h.getItemId();
				index++;
			}
		}
		else
			itemIds = null;
		
		// The model may be null, and every branch of next() that needs it then returns false.
		model = (IDynamicItemQueryModel)type.getQueryModel();
	}

	public boolean next() throws ResourceErrorMessageException
	{
		// check if there are no items in the nested list
		if (itemHandles != null && itemHandles.isEmpty())
			return false;
		
		IItemHandle itemHandle = null;
		try
		{
			eObject = null;
			
			final IRepositoryResource resource = getResource();
			if (iterator == null)
			{
				// if target type is hidden model and in a different namespace then use the nested item handles
				if (ResourceUtil.isHidden(type) && !getResource().getComponentId().equals(type.getNamespaceURI()))
				{
					// Items of a hidden type owned by another component can only come from the
					// handles passed in, never from a query.
					if (itemHandles == null)
						return false;
					
					iterator = new ItemHandleResultIterator(itemHandles);
				}
				else
				{
					final IResourceService resourceService = resource.getResourceService();
					if(queryId!=null && !newQueryId){
						// A null result for a query id that is not new is reported as an invalid
						// query identifier.
						iterator=resourceService.getQueryResults(queryId, type.getName(), pagePos, pageSize);
						if(iterator==null){
							throw new InvalidQueryIdentifierException(queryId);
						}
					}else{
						// create an item query for the type and add a predicate from the filter and any item handles
						IPredicate predicate = null;

						//if the resourceIdentifiers is not null, then this request is a nested resource...
						//we generate a string-based query to match the _dbid
						if (resourceIdentifiers != null)
						{
							// the first element is ignored; then come the root field, the field name and the _dbid
							int size = resourceIdentifiers.size();
							// expect more than one extra element (the _dbid)
							if (size > 3)
							{
								String root = null;
								String name = null;
								String value = null;
								StringBuffer buffer = new StringBuffer();
								int index = 0;
								for (String id : resourceIdentifiers)
								{
									if (index == 1)
										root = id;
									else if (index == 2)
										name = id;
									else if (index > 2)
									{
										// add a / between elements of the dbid
										if (index > 3)
											buffer.append('/');
										buffer.append(id);
									}
									index++;
								}
								if (buffer.length() > 0)
									value = buffer.toString();
								
								// An element that is null leaves its slot unset and makes the path
								// invalid.
								if (root == null || name == null || value == null)
									throwInvalidResource();
								
								// check the name matches the field (passed in to the constructor)
								if (rootField != null && root.equals(rootField.getSimpleName()))
								{
									// The name from the path is mapped to the attribute name
									// actually used on the type before it is looked up.
									name = getResource().getActualFieldName(type, name);
									EStructuralFeature feature = eClass.getEStructuralFeature(name);
									if (feature == null)
										return false;
									
									// Reference features cannot be matched against a _dbid string,
									// so no items are returned.
									if (feature instanceof EReference)
										return false;
									
									EAttribute attribute = (EAttribute)feature;
									if (model == null)
										return false;
									
									IField field = model.getField(name);
									if (field != null)
									{
										// This local variable holds the attribute's XML schema
										// type name and shadows the type field inside this block.
										String type = ResourceUtil.getType(attribute.getEAttributeType());
										
										// match on the _dbid string 
										if (field instanceof IBooleanField)
											predicate = ((IBooleanField)field)._eq(new Boolean(value));
										else if (field instanceof INumericField)
										{
											Number n;
											// For example, "42" on an xs:long attribute becomes a
											// Long 42; any other numeric schema type is rejected
											// as an invalid query.
											if (type.equals("xs:integer"))
												n = new Integer(value);
											else if (type.equals("xs:long"))
												n = new Long(value);
											else if (type.equals("xs:float"))
												n = new Float(value);
											else if (type.equals("xs:double"))
												n = new Double(value);
											else
											{
												throw new InvalidQueryException(filter.toString());
											}
											
											predicate = ((INumericField)field)._eq(n);
										}
										else if (field instanceof IDateTimeField)
										{
											Date t;
											try
											{
												t = ResourceUtil.stringToDate(value);
											}
											catch (ParseException e)
											{
												throw new InvalidQueryException(e.getMessage());
											}
											predicate = ((IDateTimeField)field)._eq(t);
										}
										else if (field instanceof IUUIDField)
										{
											// The value must be in the UUID string form that
											// UUID.valueOf accepts.
											predicate = ((IUUIDField)field)._eq(UUID.valueOf(value));
										}
										else if (field instanceof IStringField)
											predicate = ((IStringField)field)._eq(value);
										
										else if (field instanceof IEnumField)
										{
											// match on the ordinal value
											int intValue = getEnumIntValue(value, attribute);
											predicate = ((IEnumField)field)._eq(intValue);
										}
										else
										{
											throwInvalidResource();
										}
									}
								}
								else
								{
									// the root does not match the field name, just exit
									return false;
								}
							}
							// too few elements for a _dbid path
							else if (size > 1)
							throwInvalidResource();
						}

						// The filter predicate is combined with the _dbid predicate by AND.
						if (filter != null)
						{
							if (model == null)
								return false;
							
							IPredicate p = buildPredicate(model, filter);
							if (predicate == null)
								predicate = p;
							else
								predicate = predicate._and(p);
						}

						if (modifiedSince != null)
						{
							IPredicate p = getResource().createModifiedSincePredicate((IItemType)type, modifiedSince);
							// A null predicate from the resource adds no date restriction.
							if (p != null)
							{
								if (predicate == null)
									predicate = p;
								else
									predicate = predicate._and(p);
							}
						}
						
						IItemQuery query = null;
						// Without handles the whole type is queried; with handles and no predicate
						// the handles are iterated directly with no query; with both, the query is
						// also limited to the handles' item ids.
						if (itemHandles == null)
						{
							if (model == null)
								return false;

							// build the query
							query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
							if (predicate != null)
								query.filter(predicate);
						}
						else if (predicate == null)
						{
							// all handles
							// no query is created - use the item handles
							iterator = new ItemHandleResultIterator(itemHandles);
						}
						else
						{
							if (model == null)
								return false;
							
							final IField f = (IField)model.getField(IItem.ITEM_ID_PROPERTY);
							// If the model has no UUID item-id field, query stays null and next()
							// returns false.
							if (f != null && f instanceof IUUIDField)
							{
								@SuppressWarnings("unchecked")
								final IUUIDField field = (IUUIDField)f;
								
								// specify all item handles in a query
								IPredicate p = (itemIds == null) ? field._inLargeList(
										new IInListValueSource<UUID>()
										{
											private Iterator<IItemHandle> i = itemHandles.iterator();
											
											public boolean hasNext() throws TeamRepositoryException {
												return i.hasNext();
											}
											
											public UUID next() throws TeamRepositoryException {
												return (UUID)i.next().getItemId();
											}
											
										}) :
										field._in(itemIds); 
										
								predicate = predicate._and(p);
								
								// build the query
								query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
								query.filter(predicate);
							}
						}

						// Only query results are produced here; a handle iterator built just above
						// skips this branch.
						if (iterator == null && query != null)
						{
							
							ItemQueryResultIterator queryResults=new ItemQueryResultIterator(resource.getQueryService(), query, new Object[0]);
							try{
								if (queryId == null)
									iterator = new ItemHandleResultIterator(queryResults);
								else
								{
									// With a query id, results are saved under it and the
									// requested page is read back, so later calls with that id and
									// newQueryId false can page without rerunning the query.
									resourceService.saveQueryResults(queryId,type.getName(),queryResults);
									iterator=resourceService.getQueryResults(queryId, type.getName(), pagePos, pageSize);
								}
								
							}finally{
								// The raw query results are closed whichever way this block ends.
								queryResults.close();
							}
						}
						else if(iterator!=null && queryId != null){
							resourceService.saveQueryResults(queryId,type.getName(),iterator);
							iterator=resourceService.getQueryResults(queryId, type.getName(), pagePos, pageSize);
						}
					}
				}
			}
			
			if (iterator == null)
				return false;
			
			do
			{
				if (iterator.hasNext()) 
				{
					// Kept outside the try so that a failure can be reported with the handle being
					// processed.
					itemHandle = iterator.next();
					
					// Here the handle's own type is tested rather than the set's type.
					final IItemType t = itemHandle.getItemType();
					
					// if target type is hidden model and in a different namespace then populate the item and state ids
					if (ResourceUtil.isHidden(t) && !getResource().getComponentId().equals(t.getNamespaceURI()))
					{
						// Ids only, with no fetch, as in the link result set.
						Item item = (Item)itemHandle.getItemType().createItem();
						item.setItemId(itemHandle.getItemId());
						item.setStateId(itemHandle.getStateId());
						eObject = (EObject)item;
						return true;
					}
					
					eObject = (EObject)fetchItem(itemHandle, fields);
				}
				else
				{
					// Closing before resetting lets a later call rebuild the iterator from
					// scratch.
					iterator.close();
					iterator = null;
					return false;
				}
			}
			while (eObject == null);
		
			return true;
		}
		catch (TeamRepositoryException e)
		{
			throw new InternalRepositoryException(e, itemHandle);
		}
	}
	
	/**
	 * Always throws. The message joins the non-null identifiers with '/', for example
	 * ["a",null,"b"] gives "a/b", and a null list gives an empty message.
	 */
	private void throwInvalidResource() throws InvalidResourceException
	{
		if (resourceIdentifiers == null)
			throw new InvalidResourceException("");
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String id : resourceIdentifiers)
		{
			if (id == null)
				continue;
			if (first)
				first = false;
			else
				sb.append('/');
			sb.append(id);
		}
		throw new InvalidResourceException(sb.toString());
	}
}
