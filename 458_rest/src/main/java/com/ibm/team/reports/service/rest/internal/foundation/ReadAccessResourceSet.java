/*
 * Streams one row per contributor query row for each project area a contributor can read. next()
 * walks non-archived project areas, opens a contributor query for each one, then advances through
 * its rows, copying the item ID and the ID property onto a reused contributor object that
 * getFieldValue reads. A public project yields every contributor, narrowed to those modified since
 * modifiedSince when the project itself has not changed. A non-public project yields its members
 * only when it changed, and nothing otherwise. Project handles come from a fresh query or from
 * results saved under queryId; failures are logged and rethrown through handleException.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.IResourceService;
import com.ibm.team.reports.service.rest.IResultIterator;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.exceptions.InvalidQueryIdentifierException;
import com.ibm.team.reports.service.rest.internal.util.DataQueryResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ItemHandleResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ItemQueryResultIterator;
import com.ibm.team.reports.service.rest.internal.util.RESTUtil;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.service.IContextManagerService;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;

/**
 * Resource set wrapping Read Access instances.
 * 
 */
public class ReadAccessResourceSet extends AbstractRepositoryResourceSet<IFoundationResource> {

	/**
	 * When null, every project counts as modified, so no date filter is applied anywhere (see
	 * projectModified).
	 */
	private final Date modifiedSince;
    /**
     * Key under which project results are saved and read back with the type "ReadAccess"; when
     * null, the project list is streamed without being saved.
     */
    private final String queryId;
	private final int pagePos;
	
	private final int pageSize;
	/**
	 * When true with a non-null queryId, a fresh project query is run and saved under queryId
	 * instead of reading results saved earlier.
	 */
	private final boolean newQueryId;
	
	/**
	 * Opened lazily in next() and closed and set back to null once every project has been
	 * consumed.
	 */
	private IResultIterator<IItemHandle> projects = null;
	/**
	 * Open row iterator for the current project's contributors; null between projects.
	 */
	private DataQueryResultIterator contributors = null;
	private IProjectAreaHandle project = null;
	/**
	 * Reused across rows; null before the first row, after the last, or when the current row lacks
	 * an item ID or an ID value.
	 */
	private IContributor contributor = null;
	
	public ReadAccessResourceSet(IFoundationResource resource, Date modifiedSince, String queryId, 
			int pagePos, int pageSize, boolean newQueryId, Log log) {
		super(resource);
		this.modifiedSince = modifiedSince;
        this.queryId = queryId;
		this.pagePos = pagePos;
		this.pageSize = pageSize;
		this.newQueryId = newQueryId;
	}

  	@Override
  	public Object getFieldValue(IFieldDefinition field)
  		throws ResourceErrorMessageException {
  		try {
  			// With no current contributor every field reads as null, including before the first
  			// next() call.
  			if (contributor == null) {
				return null;
			}
  			
	 		String fieldName = field.getSimpleName();
	 		if (fieldName.equals("contributorItemId")) {
	 			return contributor.getItemId();
	 		} else if (fieldName.equals("contributorUniqueId")) {
	 			// The unique ID is an MD5 of the contributor's item URL, both computed by the
	 			// resource.
	 			return getResource().convertToMD5(getResource().getItemUrl(contributor));
	 		} else if (fieldName.equals("contributorContextId")) {
	 			// The context ID is the project area whose query produced the current contributor
	 			// row.
	 			return project.getItemId();
	 		}
	 		return null;
  		} catch(Exception e) {
  			handleException(e);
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
			// An exhausted contributor iterator is closed and dropped so the code below moves on
			// to the next project.
			if (contributors != null && !contributors.hasNext()) {
				contributors.close();
				contributors = null;
				contributor = null;				
			}				
			if (contributors == null) {
				if (projects == null) {					
					IResourceService resourceService = getResource().getResourceService();					
					// Reads one page, chosen by pagePos and pageSize, of results saved earlier; a
					// null result means nothing is saved under this queryId.
					if (queryId != null && !newQueryId) {						
						projects = resourceService.getQueryResults(queryId, "ReadAccess", pagePos, pageSize);						
						if(projects == null) {							
							throw new InvalidQueryIdentifierException(queryId);
						}
					} else {
						
						IItemQuery query = IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
						query.filter(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT.archived()._isFalse());
						ItemQueryResultIterator queryResults = new ItemQueryResultIterator(getResource().getQueryService(), query, new Object[]{});
						try {
							// With no queryId the handles are streamed directly; otherwise all
							// results are saved first and a single page is read back.
							if (queryId == null) {
								projects = new ItemHandleResultIterator(queryResults);
							} else {								
								resourceService.saveQueryResults(queryId, "ReadAccess", queryResults);	
								projects = resourceService.getQueryResults(queryId, "ReadAccess", pagePos, pageSize);
							}
						} finally {
							queryResults.close();
						}
					}
				}				
				IContextManagerService contextManagerService = getResource().getContextManagerService();				
				// Loops until a project yields at least one contributor row, skipping null handles
				// and projects with no matching contributors.
				while(projects.hasNext()) {
					project = (IProjectAreaHandle) projects.next();
					if (project == null) {
						continue;
					}
					// Computed once per project: true when modifiedSince is null or the project
					// area itself changed since then.
					boolean projectModified = projectModified(project);
					if (contextManagerService.isPublic(project.getItemId())) {
						IDataQuery query = IDataQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
						// An unchanged public project reports only contributors that changed since
						// modifiedSince; a changed one reports all contributors.
						if(!projectModified) {
							query.filter(BaseContributorQueryModel.ContributorQueryModel.ROOT.modified()._gtOrEq(modifiedSince));
						}
						query.select(BaseContributorQueryModel.ContributorQueryModel.ROOT.itemId());
						// Selects the contributor ID property named by ResourceUtil, which is read
						// back from each row below.
						query.select(IContributor.ITEM_TYPE.getQueryModel().getField(ResourceUtil.getIdProperty(IContributor.ITEM_TYPE)));
						contributors = new DataQueryResultIterator(getResource().getQueryService(), query, new Object[]{});						
					} else if (projectModified) {
						final IContributorHandle[] members = contextManagerService.fetchMembersInContext(project.getItemId());						
						if (members != null) {
							
							IDataQuery query = IDataQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
							// Member handles feed an in-list filter; hasNext skips null entries,
							// so for members [a, null, b] next returns a and then b, provided
							// hasNext is called before each next.
							query.filter(BaseContributorQueryModel.ContributorQueryModel.ROOT.itemId()._inLargeList(new IInListValueSource<UUID>() {
								private int i = 0;
								@Override
								public UUID next() throws TeamRepositoryException {
									IContributorHandle c = members[i];
									i++;
									return c.getItemId();
								}
								public boolean hasNext() throws TeamRepositoryException {
									while (i < members.length) {
										if (members[i] != null) {
											return true;
										}
										i++;
									}
									return false;
								}
							}));
							query.select(BaseContributorQueryModel.ContributorQueryModel.ROOT.itemId());
							query.select(IContributor.ITEM_TYPE.getQueryModel().getField(ResourceUtil.getIdProperty(IContributor.ITEM_TYPE)));
							contributors = new DataQueryResultIterator(getResource().getQueryService(), query, new Object[]{});							
						}
					}
					// Stop at the first project that has rows; otherwise close the empty iterator
					// and keep looking.
					if (contributors != null && contributors.hasNext()) {
						break;
					}
					if (contributors != null) {
						contributors.close();
					}
					contributors = null;
				}
				// Every project has been consumed: release the project iterator and clear all
				// state, so a further call runs the project lookup again.
				if (contributors == null) {
					if (projects != null) {
						projects.close();
					}
					projects = null;
					project = null;
					contributor = null;					
					return false;
				}				
			}
			// Reaching here, contributors is non-null and has at least one row.
			IDataRow row = contributors.next();
			UUID itemId = row.getUUID(IItem.ITEM_ID_PROPERTY);
			Object id = row.getObject(ResourceUtil.getIdProperty(IContributor.ITEM_TYPE));
			// A row with no item ID or a null or empty ID value still counts as a row, but its
			// fields read as null.
			if (itemId == null || id == null || id.equals("")) {
				contributor = null;
			} else {
				// The contributor object is created once and overwritten for each later row.
				if (contributor == null) {
					contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
				}				
				((Contributor) contributor).setItemId(itemId);
				((EObject) contributor).eSet(RepositoryPackage.eINSTANCE.getContributor().getEStructuralFeature(ResourceUtil.getIdProperty(IContributor.ITEM_TYPE)), id);
			}
		} catch (Exception e) {
			handleException(e);
		}
	
		// Reached only after a row is consumed, since handleException always throws.
		return true;
	}

	@Override
	protected IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {  

		try {
			return super.fetchItem(itemHandle, properties);
		}catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Tests for change by querying for this one project area together with the modified-since
	 * predicate; any match means it changed.
	 */
	private boolean projectModified(IProjectAreaHandle project) throws TeamRepositoryException {
		
		if (modifiedSince == null) {
			return true;
		}
		
		IItemQuery query = IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
		query.filter(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT._eq(query.newItemHandleArg())
				._and(RESTUtil.createQueryPredicateProjectAreaModifiedSince(new Timestamp(modifiedSince.getTime()))));
		
		ItemQueryResultIterator queryResults = new ItemQueryResultIterator(getResource().getQueryService(), query, new Object[]{project});
		try {
			return queryResults.hasNext();
		} finally {
			queryResults.close();
		}
	}
	
	/**
	 * Logs and then always throws: repository errors become InternalRepositoryException tagged
	 * with the current project, runtime errors are rethrown as they are, and others are wrapped.
	 */
	private void handleException(Exception e) throws ResourceErrorMessageException {
		
		LogFactory.getLog("com.ibm.team.reports").error(e.getMessage(), e);
		if(e instanceof TeamRepositoryException){
			throw new InternalRepositoryException((TeamRepositoryException) e, project);			
		} else if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			throw new RuntimeException(e);
		}
	}
}
