/*
 * Serves step results (execution element results) through the integration service. A single step
 * result is looked up by the uuid in the URI and returned only if it belongs to the URI's project
 * area. Paged queries run over execution results but select distinct step result ids, and each
 * handle is then marshalled into an Executionelementresult with only the fields the request
 * selects. Much of what is reported comes from the owning execution result, which the REST service
 * resolves for each step. Two static collections cache each step's 1-based position within its
 * execution result, and the field-to-predicate map is built once and shared by all instances.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.execution.common.IExecutionElementResult;
import com.ibm.rqm.execution.common.IExecutionElementResultHandle;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel;
import com.ibm.rqm.execution.common.service.rest.IExecutionElementResultRestService;
import com.ibm.rqm.execution.service.integration.jaxb.util.ExecutionElementResultUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.LongDateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.UuidPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.LinkEndpointCmUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.model.Attachment;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.xml.bind.Executionelementresult;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The type parameter is the JAXB type that marshal fills in. Item lookups, query rows and
 * marshalled output all refer to IExecutionElementResult items.
 */
public class ExecutionStepResultGetHandler extends AbstractProcessEnableGetHandler<Executionelementresult> {

	/**
	 * Shared by every instance and request. It maps a step result item id to its 1-based position
	 * in its execution result's getStepResults list, and marshal fills it so that stepIndex can
	 * skip a list walk.
	 */
	private static HashMap<UUID, Integer> stepResultIndexMap = new HashMap<UUID, Integer>();
	/**
	 * Ids of execution results whose step positions are already in stepResultIndexMap, so each
	 * execution result's step list is walked into the cache once.
	 */
	private static HashSet<UUID> executionResultSet = new HashSet<UUID>();

	/**
	 * Mapping of search conditions to the corresponding database fields.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Doublecheck idiom for lazy initialization.
	 */
	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// Once the map is built, this check returns it without locking. The second check inside
		// the lock stops two threads that both saw null from each building a map.
		if (predicateBindingMap == null) {
			synchronized (ExecutionStepResultGetHandler.class) {
				if (predicateBindingMap == null) {
					// Every binding below is a path from this execution result root. Most of them
					// go through stepResults, so a filter on a step field matches the execution
					// results that hold such a step.
					BaseExecutionResultQueryModel.ExecutionResultQueryModel executionResultQueryModel = BaseExecutionResultQueryModel.ExecutionResultQueryModel.ROOT;
					// These services are used only by the URI and alias deserializers below.
					final ILinkService linkService = (ILinkService) getService(ILinkService.class);
					final IInteropService interopService = (IInteropService) getService(IInteropService.class);
					final IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
					final IProjectAliasService projectAliasService = (IProjectAliasService) getService(IProjectAliasService.class);
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					// Keys are the field names the fields filter accepts. "uuid" matches the step
					// result's item id, which is the id returned in each query row.
					predicateBindingMap.put("uuid", new UuidPredicateBinding(executionResultQueryModel
							.stepResults().itemId()));
					// Bound to the execution result's creation date, which is also the value
					// marshal reports as creationDate.
					predicateBindingMap.put("creationDate", new DateTimePredicateBinding(executionResultQueryModel
							.creationDate()));
					// "updated" filters on the step result's modified date, the same value marshal
					// writes as updated.
					predicateBindingMap.put("updated", new DateTimePredicateBinding(executionResultQueryModel
							.stepResults().modified()));
					predicateBindingMap.put("stepType", new StringPredicateBinding(executionResultQueryModel
							.stepResults().stepType()));
					predicateBindingMap.put("result", new StringPredicateBinding(executionResultQueryModel
							.stepResults().result()));
					// Start and end times are stored as long milliseconds, so they need the long
					// date-time binding. Marshal converts non-zero values into calendars.
					predicateBindingMap.put("starttime", new LongDateTimePredicateBinding(executionResultQueryModel
							.stepResults().startTime()));
					predicateBindingMap.put("endtime", new LongDateTimePredicateBinding(executionResultQueryModel
							.stepResults().endTime()));
					// A defect URI is turned into link endpoints of the defect-related link type,
					// and step results with such links match.
					predicateBindingMap.put(
							"defect/@href",
							new ManyItemsPredicateBinding(executionResultQueryModel.stepResults(),
									new LinkEndpointCmUriDeserializer(linkService, interopService, new String[] { "com.ibm.rqm.execution.linktype.defect.relatedToExecutionElementResult" })));
					// Matches step results whose execution result is the item named by the
					// integration service URI.
					predicateBindingMap.put("executionresult/@href", new SingleItemPredicateBinding(
							executionResultQueryModel,
							new IntegrationServiceUriDeserializer(integrationService)));
					// Project area filters accept either an alias or an item URI, and both resolve
					// to the same project area path.
					predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(
							executionResultQueryModel.processArea().projectArea(),
							new ProjectAreaAliasDeserializer(projectAliasService)));
					predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(
							executionResultQueryModel.processArea().projectArea(),
							new ItemOidUriDeserializer()));
				}
			}
		}
		return predicateBindingMap;
	}

	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		// The URI id is treated as the step result's uuid string. No id means no lookup and a null
		// result.
		String uuid = iuri.getId();
		if (uuid != null) {
			IExecutionElementResultRestService.ParamsGetExecutionElementResult getParams = new IExecutionElementResultRestService.ParamsGetExecutionElementResult();
			getParams.itemId = uuid;
			IExecutionElementResultRestService resultService = (IExecutionElementResultRestService) this.getService(IExecutionElementResultRestService.class);
			// Only the first returned result is used. An empty or null array yields null.
			IExecutionElementResult[] executionElementResults = resultService.getExecutionElementResults(getParams);
			if (executionElementResults != null && executionElementResults.length > 0) {
				IExecutionElementResult executionElementResult = executionElementResults[0];
				// isArchived in this class returns false, so this check passes for every step
				// result here.
				if (!isArchived(executionElementResult)) {
					// The project area comes from the owning execution result's process area. A
					// step result from another project area is treated the same as one that was
					// not found.
					if (iuri.getProjectAreaHandle().sameItemId(resolveProjectAreaHandle(executionElementResult))) {
						return executionElementResult;
					} 
				}
			}
		} 
		// Null covers a missing id, no match, and a project area mismatch.
		return null;
	}

	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders,
			int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		BaseExecutionResultQueryModel.ExecutionResultQueryModel executionResultQueryModel = BaseExecutionResultQueryModel.ExecutionResultQueryModel.ROOT;
		// The query is rooted at execution results. The select at the end picks step result ids,
		// so each row is one step result.
		IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(executionResultQueryModel);
		List<Object> parameters = new ArrayList<Object>();
		// resolveProjectAreasFilter may add query parameters. A null predicate means there is no
		// project area to search, so an empty page is returned without querying.
		IPredicate predicate = resolveProjectAreasFilter(iuri, dataQuery, parameters,
				executionResultQueryModel.processArea().projectArea());
		if (predicate == null) return IItemQueryPage.EMPTY_RESULT;
		// Hidden predicate
		predicate = predicate._and(executionResultQueryModel.id()._isNull()._not());
		// If you don't include snapshots, you must explicitly filter out snapshot execution results.  
		// Add this predicate only if you exclude snapshots.
		if (!includeSnapshot) {
			// With snapshots excluded, execution results cloned for a snapshot are filtered out.
			predicate = predicate._and(executionResultQueryModel.clonedForSnapshot()._isFalse());
		}
			
		// Add a filter on the archived property if both:
		// - you exclude archived artifacts
		// - and you exclude snapshots.
		if( !includeArchived && !includeSnapshot ) {
			predicate = predicate._and(executionResultQueryModel.archived()._isFalse());
		}
		
		// The header value is parsed as a date, and only step results modified strictly after it
		// match.
		String modifiedSince = requestHeaders.get("modifiedSince");
		if(modifiedSince != null) {
			try {
				predicate = predicate._and(executionResultQueryModel.stepResults().modified()
						._gt(Util.parseDate(modifiedSince)));
			} catch (IllegalArgumentException ex) {
				// A bad date is logged and rethrown, so the request fails instead of running
				// without the filter.
				log.warn("Cannot parse modifiedSince request parameter: " + modifiedSince, ex);
				throw ex;
			}
		}
		// Modify the default predicate of the query based on the fields filter
		predicate = resolveFieldsFilter(iuri, fields, dataQuery, predicate, parameters);
		// At this point the predicate joins project area, id, snapshot, archived, modifiedSince
		// and field filters with AND.
		dataQuery.filter(predicate);
		// Sorting is applied to step results, with the project area path passed along for
		// project-based ordering.
		sortQueryResults(iuri, dataQuery, executionResultQueryModel.stepResults(),
				executionResultQueryModel.processArea().projectArea());
		// Distinct keeps each step result id to one row, even when joins through stepResults or
		// links would repeat it.
		dataQuery.distinct();
		dataQuery.select(executionResultQueryModel.stepResults().itemId());
		// Parameters are passed in the order they were collected by the filter helpers, and
		// maxPageSize caps the page.
		return queryService.queryData(dataQuery, parameters.toArray(new Object[parameters.size()]), maxPageSize);
	}

	@Override
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate)
			throws TeamRepositoryException {
		// Nothing is prefetched. marshal loads each step's full state and owning execution result
		// itself.
		return Collections.emptyMap();
	}

	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item)
			throws TeamRepositoryException {
		// The identifier reuses the request's resource type with the item's uuid. Any revision on
		// the request URI is carried over.
		IIntegrationServiceURI resourceUri = uri.resolve(uri.getResourceType(), item.getItemId().getUuidValue());
		String revision = uri.getRevision();
		if (revision != null) {
			resourceUri.setRevision(revision);
		}
		return resourceUri.toString(true);
	}

	@Override
	protected Executionelementresult marshal(IItemHandle handle, IIntegrationServiceURI uri, boolean abbreviate,
			IFields fields) throws TeamRepositoryException {
		 
		
		// rSvc, attachService and qSvc are used only to resolve inline images for offline
		// requests. itemService fetches attachments that the prefetch did not return.
		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IAttachmentRestService attachService = (IAttachmentRestService) getService(IAttachmentRestService.class);
		IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		
		ILinkService linkService = (ILinkService) this.getService(ILinkService.class);		
		
		// The handle is expected to carry the full item state. All step-level fields below are
		// read from it.
		IExecutionElementResult elementResult = (IExecutionElementResult) handle.getFullState();
		Executionelementresult jaxbExecutionelementresult = new Executionelementresult();
		// Boolean.valueOf gives true only for "true" in any case. A missing parameter gives false.
		boolean isOffline = Boolean.valueOf(uri.getParameter("offline"));
		// The owning execution result supplies the step index, the execution result link and the
		// creation date.
		IExecutionResult executionResult = resolveExecutionResult(handle);
				
		// skip this step result if features 'calmLinks' and 'defectLinkedSteps' are set and there is no defect linked to the step result		
		if (!uri.hasId() && uri.isCalmLinksRequest() && uri.isDefectLinkedSteps() && !ExecutionElementResultUtils.hasStepResultLinkedDefects(elementResult, linkService)) {
			return null;
		}
			
		
		
		// On the first step seen from an execution result, all of its steps' positions are
		// recorded. For steps A, B, C this stores A→1, B→2, C→3, so marshalling B later reads 2
		// from the map.
		if(!executionResultSet.contains(executionResult.getItemId())){
			executionResultSet.add(executionResult.getItemId());
			for(int index = 0; index < executionResult.getStepResults().size();index++){
				stepResultIndexMap.put(((IExecutionElementResultHandle) executionResult.getStepResults().get(index)).getItemId(), index+1);
			}
		}
		
		

		// Process each field
		if (fields == null || fields.select("identifier")) {
			// A null fields object selects every field. The same test guards each field below.
			jaxbExecutionelementresult.setIdentifier(resolveIdentifierProperty(uri, elementResult));
		}
		if (fields == null || fields.select("uuid")) {
			jaxbExecutionelementresult.setUuid(elementResult.getItemId().getUuidValue());
		}

		// Description is written only when it is non-empty, within the rich text size limit, and
		// rich text is requested.
		if ((fields == null || fields.select("description")) && elementResult.getDescription() != null &&  elementResult.getDescription().getRawLength() > 0 && isWithinRichtextSizeLimit(elementResult.getDescription().getRawLength(), uri) && uri.isRichText()) {
			// The stored content is URL-unescaped first and then Unicode-unescaped.
			String unescapedDescription = CommonUtils
					.unEscapeUnicode(CommonUtils.unEscapeURL(fromIContent(elementResult.getDescription())));
			// For offline requests, inline image references in the text are rewritten using the
			// attachment and query services.
			if (isOffline) {
				unescapedDescription = ExecutionElementResultUtils
						.resolveInlineImagesForOfflineExecution(rSvc, attachService, qSvc, unescapedDescription);
			}
			Executionelementresult.Description description = new Executionelementresult.Description();

			// With tag stripping on, only the plain text of the XML content is written.
			if (uri.isStripRichTextTags()) {
				if (unescapedDescription != null) {
					description.getContent().add(XMLString.createFromXMLText(unescapedDescription).getPlainText());
				}
			} else {
				Node richtextNode;
				try {
					// The content is parsed into a wrapper element named "temp". Only the
					// wrapper's first child is kept. Java always supports UTF-8, so the catch
					// branch is reached only if that lookup fails, and it then uses the platform
					// default bytes.
					byte[] content = unescapedDescription.getBytes("UTF-8");
					Element richTextElement = createRichTextElement("temp", "temp", content, "UTF-8"); //$NON-NLS-1$
					richtextNode = richTextElement.getFirstChild();
				} catch (UnsupportedEncodingException e) {
					Element richTextElement = createRichTextElement("temp", "temp", //$NON-NLS-1$
							unescapedDescription.getBytes(), "UTF-8");
					richtextNode = richTextElement.getFirstChild();
				}
				// An element child is added as a DOM node, which keeps its markup. Any other node
				// type is added as its text content.
				if (richtextNode.getNodeType() == Node.ELEMENT_NODE) {
					description.getContent().add(richtextNode);
				} else {
					description.getContent().add(richtextNode.getTextContent());
				}
			}
			jaxbExecutionelementresult.setDescription(description);
		}

		if ((fields == null || fields.select("updated"))) {
			Date modified = elementResult.getModified();
			if (modified != null) {
				// The ETL mode flag is passed to the calendar conversion, as for every date field
				// here.
				jaxbExecutionelementresult
						.setUpdated(Util.getGregorianCalendar(modified, uri.isEtlMode()));
			}
		}

		if ((fields == null || fields.select("result"))) {
			jaxbExecutionelementresult.setResult(elementResult.getResult());
		}
		
		if (fields == null || fields.select("executionResult")) {			
			// The external id is preferred. Otherwise the id is built from the IRI prefix, so an
			// execution result with id 42 becomes prefix + "executionresult:42".
			String resourceId = executionResult.getExternalId();
			if(resourceId == null || resourceId.length() == 0){
				resourceId = getIRIPrefix() + "executionresult" + ":"
						+ executionResult.getId();
			}
			IIntegrationServiceURI identifierUri = uri.resolve("executionresult", resourceId);
			
			// Any revision on the request URI is copied onto the execution result link.
			String revision = uri.getRevision();
			if (revision != null) {
				identifierUri.setRevision(revision);
			}
			jaxbExecutionelementresult.setExecutionResult(identifierUri.toString());			
		}

		if (fields == null || fields.select("stepIndex")) {
			// The cache filled above usually answers this. The loop below computes the same
			// 1-based position if the step is not cached.
			Integer stepIndex = stepResultIndexMap.get(handle.getItemId());
			if(stepIndex == null){// if it hasn't been cached yet, calculate index location
				for(int i = 0; i<executionResult.getStepResults().size();i++) {
					IExecutionElementResultHandle er = (IExecutionElementResultHandle) executionResult.getStepResults().get(i); 
					if(er.getItemId().equals(handle.getItemId())) {
						stepIndex = Integer.valueOf(i+1); 
						break;
					}
				}
			}

			// The index stays null, and is not written, when the step is not in its execution
			// result's list.
			if (stepIndex != null) {
				jaxbExecutionelementresult.setStepIndex(stepIndex);
			}
		}

		// Abbreviated output stops after identifier, uuid, description, updated, result,
		// executionResult and stepIndex.
		if (!abbreviate) {

			if (fields == null || fields.select("creationDate")) {
				// This is the creation date of the execution result, not of the step.
				Date creationDate = executionResult.getCreationDate();
				if (creationDate != null) {
					jaxbExecutionelementresult.setCreationDate(Util
							.getGregorianCalendar(creationDate, uri.isEtlMode()));
				}
			}
			

			if (fields == null || fields.select("properties")) {
				// This adds both defect links and stored property entries, and it may also add
				// defect elements.
				addPropertiesAndDefect(elementResult, jaxbExecutionelementresult, uri, fields);
			}
			if (fields == null || fields.select("starttime")) {
				long startTime = elementResult.getStartTime();
				// A start time of 0 means unset and writes nothing. Other values are milliseconds
				// turned into a Date.
				if(startTime != 0L) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(startTime);
					Date dStartTime = calendar.getTime();
					jaxbExecutionelementresult.setStarttime(Util
							.getGregorianCalendar(dStartTime, uri.isEtlMode()));
				}
			}
			if (fields == null || fields.select("endtime")) {
				long endTime = elementResult.getEndTime();
				// The same zero rule applies to the end time.
				if(endTime != 0L) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(endTime);
					Date dEndTime = calendar.getTime();
					jaxbExecutionelementresult.setEndtime(Util
							.getGregorianCalendar(dEndTime, uri.isEtlMode()));
				}
			}
			// Expected result follows the same inclusion, unescaping, offline and rich text rules
			// as the description.
			if ((fields == null || fields.select("expectedResult")) && elementResult.getExpectedResult() != null && elementResult.getExpectedResult().getRawLength() > 0  && isWithinRichtextSizeLimit(elementResult.getExpectedResult().getRawLength(), uri) && uri.isRichText()) {
				Executionelementresult.ExpectedResult expectedResult = new Executionelementresult.ExpectedResult();

				String unescapedExpectedResult = CommonUtils.unEscapeUnicode(
						CommonUtils.unEscapeURL(fromIContent(elementResult.getExpectedResult())));
				if (isOffline) {
					unescapedExpectedResult = ExecutionElementResultUtils.resolveInlineImagesForOfflineExecution(rSvc,
							attachService, qSvc, unescapedExpectedResult);
				}

				if (uri.isStripRichTextTags()) {
					if (unescapedExpectedResult != null) {
						expectedResult.getContent()
								.add(XMLString.createFromXMLText(unescapedExpectedResult).getPlainText());
					}
				} else {
					Node richtextNode;
					try {
						byte[] content = unescapedExpectedResult.getBytes("UTF-8");
						Element richTextElement = createRichTextElement("temp", "temp", content, "UTF-8"); //$NON-NLS-1$
						richtextNode = richTextElement.getFirstChild();
					} catch (UnsupportedEncodingException e) {
						Element richTextElement = createRichTextElement("temp", "temp", //$NON-NLS-1$
								unescapedExpectedResult.getBytes(), "UTF-8");
						richtextNode = richTextElement.getFirstChild();
					}
					if (richtextNode.getNodeType() == Node.ELEMENT_NODE) {
						expectedResult.getContent().add(richtextNode);
					} else {
						expectedResult.getContent().add(richtextNode.getTextContent());
					}
				}

				jaxbExecutionelementresult.setExpectedResult(expectedResult);
			}
			// Actual result follows the same rules again.
			if ((fields == null || fields.select("actualResult")) && elementResult.getActualResult() != null && elementResult.getActualResult().getRawLength() > 0  && isWithinRichtextSizeLimit(elementResult.getActualResult().getRawLength(), uri) && uri.isRichText()) {
				Executionelementresult.ActualResult actualResult = new Executionelementresult.ActualResult();

				String unescapedActualResult = CommonUtils.unEscapeUnicode(
						CommonUtils.unEscapeURL(fromIContent(elementResult.getActualResult())));
				if (isOffline) {
					unescapedActualResult = ExecutionElementResultUtils.resolveInlineImagesForOfflineExecution(rSvc,
							attachService, qSvc, unescapedActualResult);
				}

				if (uri.isStripRichTextTags()) {
					if (unescapedActualResult != null) {
						actualResult.getContent()
								.add(XMLString.createFromXMLText(unescapedActualResult).getPlainText());
					}
				} else {
					Node richtextNode;
					try {
						byte[] content = unescapedActualResult.getBytes("UTF-8");
						Element richTextElement = createRichTextElement("temp", "temp", content, "UTF-8"); //$NON-NLS-1$
						richtextNode = richTextElement.getFirstChild();
					} catch (UnsupportedEncodingException e) {
						Element richTextElement = createRichTextElement("temp", "temp", //$NON-NLS-1$
								unescapedActualResult.getBytes(), "UTF-8");
						richtextNode = richTextElement.getFirstChild();
					}
					if (richtextNode.getNodeType() == Node.ELEMENT_NODE) {
						actualResult.getContent().add(richtextNode);
					} else {
						actualResult.getContent().add(richtextNode.getTextContent());
					}
				}

				jaxbExecutionelementresult.setActualResult(actualResult);
			}
			if (fields == null || fields.select("stepType")) {
				jaxbExecutionelementresult.setStepType(elementResult.getStepType());
			}
			if (fields == null || fields.select("comment")) {
				// comment2 is preferred. A null or whitespace-only comment2, such as "  ", falls
				// back to the older comment.
				String comment = elementResult.getComment2();
				if (comment == null || comment.trim().length() == 0) {
					comment = elementResult.getComment();
				}
				jaxbExecutionelementresult.setComment(comment);
			}
		
			
			if (fields == null || fields.select("compare")) {
				jaxbExecutionelementresult.setCompare(elementResult.getCompare());
			}
			
			if (fields == null || fields.select("stepAttachment")) {

				List<IItemHandle> attachments = new ArrayList<IItemHandle>();
				// General attachments and step attachments are merged into one list. A handle
				// present in both lists yields two entries.
				attachments.addAll(elementResult.getAttachments());
				attachments.addAll(elementResult.getStepAttachments());

				if(attachments != null && !attachments.isEmpty()) {
					// Attachment info for all handles is loaded in one prefetch and keyed by item
					// id.
					Map<UUID, ItemInfo> attachMap = prefetch(attachments, BaseAttachmentQueryModel.AttachmentQueryModel.ROOT, "Attachment");
					for(IItemHandle attHandle : attachments) {
						// Null handles in the lists are skipped.
						if(attHandle == null) {
							continue;
						}
						AbstractGetHandler.AttachmentInfo attachInfo = (AbstractGetHandler.AttachmentInfo) attachMap.get(attHandle.getItemId());
						// An attachment missing from the prefetch map is fetched on its own to
						// build the same info.
						if(attachInfo == null){
							Attachment attachment = (Attachment)RepositoryUtils.fetchItem(itemService, attHandle);
							attachInfo = new AbstractGetHandler.AttachmentInfo(this, attachment.getItemId().getUuidValue(),
									attachment.getId(), attachment.getExternalId());
						}					
						
						Executionelementresult.StepAttachment jaxbAttachment = new Executionelementresult.StepAttachment();

						String id = attachInfo.externalId;
						// The attachment href uses the external id when present. Otherwise it is
						// the IRI prefix + "attachment:" + the numeric id.
						if(id == null || id.length()==0){
							id = getIRIPrefix() + "attachment" + ":"
									+ Integer.toString(attachInfo.id);
						}
						IIntegrationServiceURI attachmentUri = uri.resolve("attachment", id);
						jaxbAttachment.setHref(attachmentUri.toString());
						jaxbAttachment.setId(attachInfo.itemId);
						jaxbExecutionelementresult.getStepAttachment().add(jaxbAttachment);		
					}
				}

			}

		}

		// Fields that were not selected, or that have no value, stay unset on the returned object.
		return jaxbExecutionelementresult;
	}

	/**
	 * Properties come from two sources. First come defect links, which are always typed
	 * "rtcdefectView". Then come stored property entries, where any stored "rtcdefectView" entries
	 * are skipped so that link-derived ones are not listed twice.
	 */
	private void addPropertiesAndDefect(IExecutionElementResult elementResult,
			Executionelementresult jaxbExecutionelementresult, IIntegrationServiceURI uri,
			IFields fields) throws TeamRepositoryException {
		ILinkService linkService = (ILinkService) this.getService(ILinkService.class);
		List<IPropertyEntry> propElements = elementResult.getProperties();
		IWorkItemServer wiServer = (IWorkItemServer) this.getService(IWorkItemServer.class);
		String publicRepoUrl = this.getPublicRepositoryURL();
		// Finds links of the defect link type whose target is this step result. Each source
		// reference carries the defect URI and its summary as the comment.
		List<ILink> links = Util.findLinksTo("com.ibm.rqm.execution.linktype.defect.relatedToExecutionElementResult",
				elementResult, linkService);
		// The Properties container is created only when there is something to add, either here or
		// at the stored entries.
		if (links != null && links.size() > 0) {
			jaxbExecutionelementresult.setProperties(new Executionelementresult.Properties());
			for (ILink link : links) {
				IURIReference sourceRef = (IURIReference) link.getSourceRef();
				if (sourceRef != null) {
					URI defectUri = (URI) sourceRef.getURI();
					String comment = sourceRef.getComment();
					// A link is used only when it has both a URI and a comment. Otherwise it is
					// logged and left out.
					if (defectUri != null && comment != null) {
						Executionelementresult.Properties.Property property = new Executionelementresult.Properties.Property();
						property.setPropertyName(comment);
						property.setPropertyType("rtcdefectView");
						property.setPropertyValue(defectUri.toString());
						jaxbExecutionelementresult.getProperties().getProperty().add(property);
						// The property is always added. A defect element is added only for calm
						// links requests where the defect field is selected or no fields filter is
						// given.
						if ((fields != null && !fields.select("defect")) || !uri.isCalmLinksRequest()) {
							continue;
						}
						Executionelementresult.Defect defect = new Executionelementresult.Defect();
						defect.setHref(property.getPropertyValue());
						defect.setSummary(property.getPropertyName());
						defect.setRel("affectedBy");
						jaxbExecutionelementresult.getDefect().add(defect);
					} else {
						log.warn("Omitting defect link to step result " +  elementResult.getItemId().getUuidValue() + " from the resource xml with defectUri-> " + (defectUri == null ? "null" : defectUri) + ", Defect Comment ->" + String.valueOf(comment));
					}
				} 
			}
		} 
		// With no stored entries, only the link-derived properties remain.
		if (propElements == null || propElements.isEmpty()) {
			return;
		}
		// Create the container only if the link loop did not already create it.
		if(jaxbExecutionelementresult.getProperties() == null) {
			jaxbExecutionelementresult.setProperties(new Executionelementresult.Properties());
		}
		for (IPropertyEntry propElement : propElements) {
			String propertyType = propElement.getPropertyType();
			if(propertyType != null && propertyType.equals("rtcdefectView")) {
				continue;
			}
			Executionelementresult.Properties.Property property = new Executionelementresult.Properties.Property();
			property.setPropertyName(propElement.getKey());
			property.setPropertyType(propElement.getPropertyType());
			property.setPropertyValue(propElement.getValue());
			jaxbExecutionelementresult.getProperties().getProperty().add(property);

			// A defect element follows only for "defectView" entries in calm links requests with
			// the defect field selected.
			if( ((fields != null && !fields.select("defect")) || propertyType == null)
					|| !"defectView".equals(propertyType) || !uri.isCalmLinksRequest()) {
				continue;
			}

			try {

				// The value is read as a work item number, so "123" looks up work item 123 and
				// links to its location under the public repository URL. A non-numeric value or a
				// failed lookup is logged, and the property stays without a defect element.
				int id = Integer.parseInt(property.getPropertyValue());
				IWorkItem workitem = (IWorkItem) wiServer.findWorkItemById(id, IWorkItem.SMALL_PROFILE, null);
				Location location = Location.namedLocation(workitem, publicRepoUrl);
				Executionelementresult.Defect defect = new Executionelementresult.Defect();
				defect.setHref(location.toString());
				defect.setRel("affectedBy");
				jaxbExecutionelementresult.getDefect().add(defect);
			} catch (Exception e) {
				log.warn("cannot find local work item " + property.getPropertyValue() + ". It will be ommitted from the resource XML.", e);
				continue;
			}
		}
	}

	
	
	@Override
	public IItemType getItemType() {
		// This item type ties the handler to execution element results.
		return IExecutionElementResult.ITEM_TYPE;
	}

	@Override
	public boolean isArchived(IItem executionElementResult) throws TeamRepositoryException {
		// No step result is reported as archived, so getItem never rejects on that ground.
		return false;
	}

	@Override
	public boolean isPurged(IItem executionElementResult) throws TeamRepositoryException {
		// No step result is reported as purged.
		return false;
	}

	@Override
	protected IIntegrationServiceURI resolveResourceUri(IIntegrationServiceURI uri,
			IItem item) throws TeamRepositoryException {
		// Sets the project area on the URI when it has none, so the step result can be looked up by project area
		if (uri.getProjectAreaHandle() == null) {
			IProjectAreaHandle projectAreaHandle = resolveProjectAreaHandle(item);
			if (projectAreaHandle != null) {
				// A clone carries the resolved project area. The original URI is returned when it
				// already has one or when none can be resolved.
				IIntegrationServiceURI integrationServiceURI = uri.clone();
				integrationServiceURI.setProjectAreaHandle(projectAreaHandle);
				return integrationServiceURI;
			}
		}
		return uri;
	}
	
	@Override
	protected String getSubactionURLPart(IItemHandle executionElementResultHandle) throws TeamRepositoryException {
		// The subaction points at the owning execution result's view. Null is returned when the
		// step has no owning result.
		IExecutionResult executionResult = resolveExecutionResult(executionElementResultHandle);
		if (executionResult != null) {
			return "&subAction=viewResult&resultItemId=" + executionResult.getItemId().getUuidValue();
		}
		return null;
	}
	
	/**
	 * A step result's project area is the project area of its owning execution result's process
	 * area. Null is returned when there is no owning result.
	 */
	private IProjectAreaHandle resolveProjectAreaHandle(IItemHandle executionElementResultHandle) throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle = null;
		IExecutionResult executionResult = resolveExecutionResult(executionElementResultHandle);
		if (executionResult != null) {
			// Get the Project Area handle
			IProcessAreaHandle processAreaHandle = executionResult.getProcessArea();
			// Use the handle's full state when present, otherwise fetch the process area from the
			// repository.
			IProcessArea processArea = (IProcessArea) processAreaHandle.getFullState();
			if (processArea == null) {
				IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
				processArea = (IProcessArea) RepositoryUtils.fetchItem(rSvc, processAreaHandle);
			}
			projectAreaHandle = processArea.getProjectArea();
		}
		return projectAreaHandle;
	}
	
	/**
	 * The REST service maps the step handle to its execution result handle. The result is null
	 * when there is no mapping, and otherwise full state is used or the item is fetched.
	 */
	private IExecutionResult resolveExecutionResult(IItemHandle executionElementResultHandle) throws TeamRepositoryException {
		IExecutionResult executionResult = null;
		IExecutionElementResultRestService resultService = (IExecutionElementResultRestService) this.getService(IExecutionElementResultRestService.class);
		IExecutionResultHandle executionResultHandle = resultService.getExecutionResultHandleForStepResult(executionElementResultHandle);
		if (executionResultHandle != null) {
			executionResult = (IExecutionResult) executionResultHandle.getFullState();
			if (executionResult == null) {
				IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
				executionResult = (IExecutionResult) RepositoryUtils.fetchItem(rSvc, executionResultHandle);
			}
		}
		return executionResult;
	}
	
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		// We do not have a creator attribute; the default selection is used
		return super.getCreatorSelectionElements(model);
	}

	/**
	 * Returns the selection elements for the "owned by" attribute of this
	 * artifact type. The model of that attribute is provided in the
	 * <code>model</code> parameter.
	 * 
	 * @param model
	 *            The model instance
	 */
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		// We do not have a "ownedby" attribute; the default selection is used
		return super.getOwnerSelectionElements(model);
	}

}
