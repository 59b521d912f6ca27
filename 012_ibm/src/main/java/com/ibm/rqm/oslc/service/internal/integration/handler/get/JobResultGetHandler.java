/*
 * Serves job results to the integration GET service. getItem builds a handle from the URI id, read
 * as a UUID, without reading the repository. marshal loads the item's full state and fills the
 * Jobresult binding; owner, lab resource and job links are added only when abbreviate is false.
 * runPagedQuery queries job results scoped by the project area of the job's provider, with
 * optional modifiedSince and field filters. Job results are never reported as archived or purged,
 * and the predicate binding map is built once and shared.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.Job;
import com.ibm.rational.test.lm.common.model.JobHandle;
import com.ibm.rational.test.lm.common.model.JobResult;
import com.ibm.rational.test.lm.common.model.JobResultHandle;
import com.ibm.rational.test.lm.common.model.LabResource;
import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.query.BaseJobResultQueryModel;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rational.test.lm.spi.common.SPIConstants;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.xml.bind.Jobresult;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class JobResultGetHandler extends AbstractGetHandler<Jobresult> {

    private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service"); //$NON-NLS-1$
    private static final Class<JobResultGetHandler> CLASS = JobResultGetHandler.class;

    /**
     * Shared by all instances and built lazily by getPredicateBindingMap. It binds "updated" and
     * "state" to the modified date and state attributes.
     */
    private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		if (predicateBindingMap == null) {
			synchronized(JobResultGetHandler.class) {
				if (predicateBindingMap == null) {
	
					BaseJobResultQueryModel.JobResultQueryModel jobResultQueryModel = BaseJobResultQueryModel.JobResultQueryModel.ROOT;
	
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("updated", new DateTimePredicateBinding(jobResultQueryModel.modified()));
					predicateBindingMap.put("state", new StringPredicateBinding(jobResultQueryModel.state()));
	
				}
			}
		}
		return predicateBindingMap;
	}
	
	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		// The identifier is the URI resolved from the resource type and the item's UUID string, so
		// it never uses the external id.
		return uri.resolve(uri.getResourceType(),item.getItemId().getUuidValue()).toString(true);
	}

	@Override
	protected Jobresult marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        // The handle's full state is used when it carries one; otherwise the item is fetched.
        JobResult job = (JobResult) item.getFullState();
        if (job == null) {
        	job = (JobResult) RepositoryUtils.fetchItem(itemService, item);
        }

        // Only when the URI metadata equals "UUID" do the labresource and job references also
        // carry the repository UUID.
        boolean includeVegaId = "UUID".equals(uri.getMetadata()); //$NON-NLS-1$

        Jobresult jaxb = new Jobresult();

		if (fields == null || fields.select("identifier")) {
			jaxb.setIdentifier(resolveIdentifierProperty(uri, job));
		}
		if (fields == null || fields.select("title")) {
			jaxb.setTitle(job.getName());
		}
		if (fields == null || fields.select("description")) {
			// The stored result is a numeric string. It is parsed with Integer.parseInt, which
			// throws NumberFormatException on anything else, and then mapped to a name by
			// SPIConstants.
			jaxb.setDescription("Job result: " + SPIConstants.getResultName(Integer.parseInt(job.getResult())));
		}
		if (fields == null || fields.select("updated")) {
	        if (job.getModified() != null) {
	            XMLGregorianCalendar cal = com.ibm.rqm.integration.service.Util.getGregorianCalendar(job.getModified(), uri.isEtlMode());
	            jaxb.setUpdated(cal);
	        }
		}
		// The remaining properties appear only in the full, non-abbreviated form.
		if (!abbreviate) {
			if (fields == null || fields.select("externalId")) {
				jaxb.setExternalId(job.getExternalId());
			}
			if (fields == null || fields.select("name")) {
				jaxb.setName(job.getName());
			}
			if (fields == null || fields.select("result")) {
				jaxb.setResult(SPIConstants.getResultName(Integer.parseInt(job.getResult())));
			}
			if (fields == null || fields.select("owner")) {
				// The owner is stored as a string. It is first tried as a contributor UUID; if
				// building that handle throws, the string is treated as a contributor name and
				// resolved through getContributorByName.
				String jobResultOwner = job.getOwner();
				if (jobResultOwner != null) {
					IContributorHandle ownerContributorHandle = null;
					try {
						ownerContributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(jobResultOwner), null);
					} catch (Exception e) {
						ownerContributorHandle = getContributorByName(jobResultOwner);
					}
                    jaxb.setOwner(utilGetJazzUser(uri, itemService, ownerContributorHandle));
				}
			}
			if (fields == null || fields.select("duration")) {
				jaxb.setDuration((int) job.getDuration());
			}
			if (fields == null || fields.select("state")) {
				jaxb.setState(job.getState());
			}
	        if (fields == null || fields.select("starttime")) {
		        if (job.getStartTime() != null) {
		            XMLGregorianCalendar cal = com.ibm.rqm.integration.service.Util.getGregorianCalendar(job.getStartTime(), uri.isEtlMode());
		            jaxb.setStartTime(cal);
		        }
	        }
	        if (fields == null || fields.select("endTime")) {
		        if (job.getEndTime() != null) {
		            XMLGregorianCalendar cal = com.ibm.rqm.integration.service.Util.getGregorianCalendar(job.getEndTime(), uri.isEtlMode());
		            jaxb.setEndTime(cal);
		        }
	        }

			// The item is fetched again through its handle, once, and only when the lab resource
			// or job link is wanted. The same JobResult then serves both links.
			if (fields == null || fields.select("labresource") || fields.select("job")) {
		        JobResultHandle jrHandle = (JobResultHandle) item;
		        JobResult jobResult = (JobResult) RepositoryUtils.fetchItem(itemService, jrHandle);
		        if (fields == null || fields.select("labresource")) {
		            LabResourceHandle lrHandle = jobResult.getMachineInternalId();
		            if (lrHandle != null) {
		                LabResource lr = (LabResource) RepositoryUtils.fetchItem(itemService, lrHandle);
		                // The lab resource href is "labresource/" followed by the IRI prefix,
		                // "labresource:" and the internal id, resolved against the URI.
		                String id = getIRIPrefix() + "labresource:" + lr.getInternalId();
		                com.ibm.rqm.xml.bind.Jobresult.Labresource jaxbLabresource = new Jobresult.Labresource();
		                jaxbLabresource.setHref(uri.resolveHref("labresource/" + id).toString());
		                if (includeVegaId) {
		                	jaxbLabresource.setId(lr.getItemId().getUuidValue());
		                }
		                jaxb.setLabresource(jaxbLabresource);
		            }
		        }
		        if (fields == null || fields.select("job")) {
		            JobHandle jobHandle = jobResult.getJob();
		            if (jobHandle != null) {
		                Job j = (Job) RepositoryUtils.fetchItem(itemService, jobHandle);
		                String id = j.getExternalId();
		                // The job's external id is used when it is non-empty. Otherwise the id is
		                // the IRI prefix plus "job:" plus the item id's string form.
		                if (id == null || id.length() == 0 ) {
		                    id = getIRIPrefix() + "job:" + j.getItemId();
		                }
		                com.ibm.rqm.xml.bind.Jobresult.Job jaxbJob = new Jobresult.Job();
		                jaxbJob.setHref(uri.resolveHref("job/" + id).toString());
		                if (includeVegaId ) {
		                	jaxbJob.setId(j.getItemId().getUuidValue());
		                }
		                jaxb.setJob(jaxbJob);
		            }
		        }
			}
		}

        return jaxb;
	}

	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		// The item type is found in the registry by the JobResult model class name under
		// "com.ibm.rational.test.lm". The URI id must be a UUID string or UUID.valueOf fails. No
		// repository read happens here, so the item's existence is not checked.
		IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getJobResult().getName(), "com.ibm.rational.test.lm");
		JobResultHandle handle = (JobResultHandle) itemType.createItemHandle(UUID.valueOf(iuri.getId()), null);
		return handle;
	}

	@Override
	public boolean isArchived(IItem item) {
		// Job results are always reported as not archived, whatever includeArchived says.
		return false;
	}
	
	@Override
	public boolean isPurged(IItem item) {
		return false;
	}

	@Override
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		return "&subAction=runAutomation";
	}
	
    @Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, 
									boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
    	
		BaseJobResultQueryModel.JobResultQueryModel queryModel = BaseJobResultQueryModel.JobResultQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();
		
		// handles associated project areas
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.job().provider().projectArea());
		// A null predicate means no project area matched, so an empty page is returned without a
		// query.
		if(predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}
		
		// modifiedSince?
		String dateString = requestHeaders.get("modifiedSince");
		// The date is bound through a date-time argument placeholder, and its Timestamp is
		// appended to parameters at the same point, keeping arguments and placeholders in step. A
		// parse failure is logged with a warning id and rethrown.
		if (dateString != null) {
			try {
				Timestamp modifiedDate = new Timestamp(com.ibm.rqm.integration.service.Util.parseDate(dateString).getTime());
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
				parameters.add(modifiedDate);
			} catch (IllegalArgumentException e) {
				logger.warning( TemplateGetHandler.class, "runPagedQuery", Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), //$NON-NLS-1$
						new Object[] {dateString, e});
				throw e;
			}
		}
		
        // Field filters may add further placeholders and parameters after the date.
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
        
		query.filter(predicate);
		
		// Sorting uses the same job, provider and project area path as the scoping filter.
		sortQueryResults(iuri, query, queryModel, queryModel.job().provider().projectArea());
		query.distinct();
		
		IQueryService qSvc = getService(IQueryService.class);
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
		
		return queryPage;
	}

	@Override
	protected IIntegrationServiceURI resolveResourceUri(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		// The job, provider, projectArea path leads from a result to the project area used for its
		// resource URI, matching the query scoping.
		return resolveResourceUri(uri, item, new String[] {"job", "provider", "projectArea"});
	}
	
	@Override
	public IItemType getItemType() {
		// The same registry lookup as in getItem.
		return IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getJobResult().getName(), "com.ibm.rational.test.lm");
	}

	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		return super.getOwnerSelectionElements(model);
	}
}
