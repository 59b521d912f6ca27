/*
 * Serves the REST/OSLC read side for execution script steps: it finds single steps, runs paged
 * filtered queries over them, and turns each stored step into an ExecutionScriptStep XML binding.
 * A lazily built, class-wide map tells the shared field filtering which query-model attribute and
 * deserializer to use for each filter path. runPagedQuery builds a predicate and a list of
 * positional arguments side by side, then hands both to the query service. marshal fetches the
 * step and, unless abbreviated, its versioned script and manual script, which it uses for the test
 * script reference and the step position. marshal also adds the keyword link or the rich-text
 * content, linked requirements and attachments, each only when the field selection asks for it.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RestUtils;
import com.ibm.rqm.execution.service.integration.jaxb.util.TestscriptStepUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ExtensionValuePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ItemIdPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.IDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Handle;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScriptStepLookup;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.model.query.BaseExecutionElement2QueryModel;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirementHandle;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.xml.bind.ExecutionScriptStep;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExecutionScriptStepGetHandler extends AbstractProcessEnableGetHandler<ExecutionScriptStep> {

	
	/**
	 * Filter path to predicate binding, shared by every instance and built once on first use by
	 * getPredicateBindingMap.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;
	
	/**
	 * Builds the map on first call using a double null check around a synchronized block, so
	 * concurrent first callers do not each build their own copy; later calls return the existing
	 * map without locking.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		
		if(predicateBindingMap == null) {
			synchronized(ExecutionResultGetHandler.class) {
				
				if(predicateBindingMap == null) {
					
					BaseExecutionElement2QueryModel.ExecutionElement2QueryModel stepQueryModel = BaseExecutionElement2QueryModel.ExecutionElement2QueryModel.ROOT;
					
			 		IProjectAliasService projectAliasService = getService(IProjectAliasService.class);
			 		
			 	    IIntegrationService integrationService = getService(IIntegrationService.class);
			 	    
			 		predicateBindingMap = new HashMap<String, IPredicateBinding>();
			 		
			 		// The project area can be filtered either by its alias, resolved through the
			 		// alias service, or by its item URI.
			 		predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(stepQueryModel.projectArea(),
			 				new ProjectAreaAliasDeserializer(projectAliasService)));
			 		
			 		predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(stepQueryModel.projectArea(),
			 				new ItemOidUriDeserializer()));
			 		
			 		predicateBindingMap.put("updated", new DateTimePredicateBinding(stepQueryModel.modified()));
			 		
			 		// A custom attribute value is matched against all four extension value columns
			 		// (string, medium string, int and timestamp).
			 		predicateBindingMap.put("customAttributes/customAttribute/value", new ExtensionValuePredicateBinding(
			 				stepQueryModel.stringExtensions().value(), 
			 				stepQueryModel.mediumStringExtensions().value(),
				            stepQueryModel.intExtensions().value(), 
				            stepQueryModel.timestampExtensions().value()));
			 		
			 		// testscript/@href
			 		IntegrationServiceUriDeserializer uriDeserializer = new IntegrationServiceUriDeserializer(integrationService);
			 		
			 		// Wraps the URI deserializer so that a testscript filter given as a versioned
			 		// script URI is turned into the underlying execution script handle before
			 		// matching.
			 		IDeserializer<IItemHandle> deserializer = new IDeserializer<IItemHandle>() {

						@Override
						public IItemHandle deserialize(String serializedValue)
								throws TeamRepositoryException {
							IItemHandle itemHandle = uriDeserializer.deserialize(serializedValue);
							//
							// A versioned execution script resolves to its execution script
							//
							if((itemHandle != null) && (itemHandle instanceof IVersionedExecutionScript)) {
								itemHandle = ((IVersionedExecutionScript)itemHandle).getExecutionScript();
							}
							return itemHandle;
						}
			 			
			 		};
			 		// Use the execution script item ID as the deserialized result
			 		predicateBindingMap.put("testscript/@href", new ItemIdPredicateBinding(stepQueryModel.vExecutionScript().executionScript().itemId(), 
			 				deserializer));
				}
					 	    
			}
		}
		return predicateBindingMap;
	}

	public IItemType getItemType() {
		return IExecutionElement2.ITEM_TYPE;
	}
	
	
	/**
	 * Returns null when the URI has no ID, the ID has no colon, or no step with that UUID exists;
	 * a text after the colon that is not a valid UUID raises IntegrationServiceURIException
	 * instead.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		
		IItemHandle itemHandle = null;
		
		String id = iuri.getId();
		if (id != null) {
		
			// Look for the item's UUID. It will be everything after the last ":"
			int index = id.lastIndexOf(":");
			if (index >= 0) {
				// For an ID such as "executionscriptstep:_abc", lastIndexOf finds the colon before
				// "_abc", so uuidStr becomes "_abc"; any earlier colons stay in the discarded
				// prefix.
				String uuidStr = id.substring(index + 1, id.length());
				
				UUID uuid;
				try {
					uuid = UUID.valueOf(uuidStr);
				}
				catch (Exception e) {
					throw new IntegrationServiceURIException(e);
				}
				
				IRepositoryItemService itemSvc = getService(IRepositoryItemService.class);
				
				// A handle with no state ID is built only to ask whether the item exists; it is
				// returned only when itemExists confirms it.
				IItemHandle tmpHandle = IExecutionElement2.ITEM_TYPE.createItemHandle(uuid, null);
				if (itemSvc.itemExists(tmpHandle)) {
					itemHandle = tmpHandle;
				}
				
			}
		}
		return itemHandle;
	}
	

	
	@Override
	public IItemQueryPage runPagedQuery(
			IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders,
			int maxPageSize,
			boolean includeArchived,
			boolean includeSnapshot,
			IFields fields)
	throws TeamRepositoryException {

		long start = System.currentTimeMillis();
		
		IQueryService qSvc = getService(IQueryService.class);
		
		BaseExecutionElement2QueryModel.ExecutionElement2QueryModel executionElement2QueryModel = BaseExecutionElement2QueryModel.ExecutionElement2QueryModel.ROOT;
		
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(executionElement2QueryModel);
		
		// Each newDateTimeArg placeholder in the predicate is bound by position to this list, so
		// values must be added in exactly the order their placeholders are created.
		List<Object> queryParams = new ArrayList<Object>();
		
		// A null predicate means the request resolves to no readable project area, so an empty
		// page is returned without running a query.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, queryParams, executionElement2QueryModel.projectArea());
		if (predicate == null){
			return IItemQueryPage.EMPTY_RESULT;
		}
		
		// Apply any modifiedSince data filter -- time stamp
		String date_str = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
		if (date_str != null) {
			try {
				
				// An unparseable modifiedSince value is logged and the IllegalArgumentException is
				// rethrown to the caller rather than being ignored.
				final Date date = Util.parseDate(date_str);
				final Timestamp timestamp = new Timestamp(date.getTime());
				
				predicate = predicate._and(
						executionElement2QueryModel.modified()._gt(query.newDateTimeArg())
						);
				// This timestamp fills the placeholder created just above for modified > argument.
				queryParams.add(timestamp);
			}
			catch (IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince request parameter: " + date_str, e); //$NON-NLS-1$
				throw e;
			}
		}
		
		if (! includeArchived) {
			// When archived items are excluded, only steps whose archived flag is false match.
			predicate = predicate._and(executionElement2QueryModel.archived()._isFalse());
		}
		
		// In requirement link mode, find all steps that link to calm requirement
		//
		if (iuri.isRequirementLinkedSteps()) {
			
			BaseAuditableLinkQueryModel.AuditableLinkQueryModel linksQueryModel = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
			// Matches steps that are the source of at least one link named with the test step
			// requirement link type.
			IPredicate hasRequirementLinkPredicate = executionElement2QueryModel._exists(linksQueryModel,
						executionElement2QueryModel.itemId(),
						linksQueryModel.sourceRef().referencedItem().itemId(),
						linksQueryModel.name()._eq("com.ibm.rqm.calmrequirement.linkType.testStep")); //$NON-NLS-1$
			
			if (date_str != null) {
				// The header was already parsed successfully above, so this second parse yields
				// the same timestamp for the second placeholder.
				final Date date = Util.parseDate(date_str);
				final Timestamp timestamp = new Timestamp(date.getTime());
				
				//
				// Either a requirement link exists, or the requirement links were
				// cleared after the given timestamp
				//
				hasRequirementLinkPredicate = hasRequirementLinkPredicate._or(
						executionElement2QueryModel.lastReqLinkCleared()._gt(query.newDateTimeArg()));
				
				queryParams.add(timestamp);
				
			}
			
			predicate = predicate._and(hasRequirementLinkPredicate);
			
		}
		
		// Field-based filters from the request are added using getPredicateBindingMap and may add
		// their own arguments to queryParams.
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, queryParams);

		//
		//	Filter the query with the predicate we have calculated
		//
		query.filter(predicate);

		//
		// Sort the results
		// 
		sortQueryResults(iuri, query, executionElement2QueryModel, executionElement2QueryModel.projectArea());
		
		//
		// Remove duplicate results
		//
		query.distinct();

		// The argument array is built from queryParams, whose order matches the placeholders;
		// maxPageSize limits how many items this first page holds.
		IItemQueryPage page = qSvc.queryItems(
			
					query, 
					queryParams.toArray(new Object[queryParams.size()]),
					maxPageSize        );
		
		if(PerfLog.isDetailEnabled()) {
			PerfLog.logDetail(iuri.getResourceType(), "ExecutionScriptStepGetHandler.runPagedQuery", System.currentTimeMillis() - start);
		}
		
		return page;

	}
	
	/**
	 * Always use the OSLC link or defined relative URI for the OSLC resource identifier
	 * 
	 * @param uri the request URI
	 * @param item the step item
	 * @return the identifier of the step
	 * @throws TeamRepositoryException
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		
		// OSLC requests use the "OSLC link" as the identifier
		//
		if (uri.isOslcLinksRequest()) {
			// The OSLC link is built for the project area carried by the request URI.
			return createOslcURI(uri.getProjectAreaHandle(), item).toString();
		}
		else {
			// Otherwise the identifier is the resource URI resolved from the IRI prefix, the
			// resource type, a colon and the step's UUID.
			return uri.resolve(uri.getResourceType(), getIRIPrefix() + uri.getResourceType() + ":" + item.getItemId().getUuidValue()).toString(true);
		}
		
	}



	
	@Override
	protected ExecutionScriptStep marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate,
			IFields fields) throws TeamRepositoryException {
		
		// A null fields argument selects every field; otherwise each property below is written
		// only if the selection names it.
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		ILinkService linkService = getService(ILinkService.class);
		long richtextMaxLength = getRichtextMaxLength(uri);
		String scriptHref;
		
		ExecutionScriptStep jaxbStep = new ExecutionScriptStep();

		
		//
		//  Fetch the full step state if it is not already loaded
		//
		IExecutionElement2Handle stepHandle = (IExecutionElement2Handle) item;
		// The handle may already carry its full state from the query; a complete fetch happens
		// only when it does not.
		IExecutionElement2 step = (IExecutionElement2) stepHandle.getFullState();
		if (step == null) {
			step = (IExecutionElement2) itemService.fetchItem(stepHandle, IRepositoryItemService.COMPLETE);
		}
		
		if ((fields == null) || fields.select("identifier") ) {
			jaxbStep.setIdentifier(resolveIdentifierProperty(uri, step));
		}
		
		if ((fields == null) || fields.select("type") ) {
			// Keeps the text after the last dot of the element type, so "a.b.execution" gives
			// "execution"; a type without a dot has lastIndexOf -1 and is kept whole.
			jaxbStep.setType(step.getElementType().substring(step.getElementType().lastIndexOf(".") + 1));
		}
		
		if ((fields == null) || fields.select("title") ) {
			// The summary is unescaped in two steps, general escapes first and then Unicode
			// escapes.
			String summary = CommonUtils.unescape(step.getSummary());
			summary = CommonUtils.unEscapeUnicode(summary);
			jaxbStep.setTitle(summary);
		}
		
		if ((fields == null) || fields.select("updated") ) {
			Date modified = step.modified();
			if (modified != null) {
			// When modified is null the updated element is simply left out.
			jaxbStep.setUpdated(Util.getGregorianCalendar(modified, uri.isEtlMode()));
				
			}
		}
		
		
		// An abbreviated step carries only the four properties above; everything below needs the
		// script and extra fetches.
		if (!abbreviate) {

			IVersionedExecutionScriptHandle vscriptH = step.getVExecutionScript();
			
			// The versioned script and the manual script are fetched here whatever fields are
			// selected, because both testscript and position need them.
			IVersionedExecutionScript vscript = (IVersionedExecutionScript) itemService.fetchItem(vscriptH, IRepositoryItemService.COMPLETE);	
			
			IManualExecutionScriptHandle scriptHandle = (IManualExecutionScriptHandle) vscript.getExecutionScript();
			
			IManualExecutionScript script = (IManualExecutionScript) itemService.fetchItem(scriptHandle,
					IRepositoryItemService.COMPLETE);

			// Test script reference
			//
			
			if ((fields == null) || fields.select("testscript") ) {
				
				scriptHref = null;
				
				// An OSLC request references the versioned test script by its OSLC link
				//
				if (uri.isOslcLinksRequest()) {
					// In OSLC mode the reference points at the versioned script, not the manual
					// script.
					URI oslcURI =  createOslcURI(uri.getProjectAreaHandle(), vscriptH);
					scriptHref = oslcURI.toString();
				}
				else {
					
					String id = script.getExternalId();
					// A script without an external ID falls back to the IRI prefix, "testscript:"
					// and its numeric ID.
					if (id == null || id.length() == 0) {
						id = getIRIPrefix() + "testscript:" + script.getId(); //$NON-NLS-1$
					}
					IIntegrationServiceURI scriptUri = uri.resolveHref("testscript/" + id); //$NON-NLS-1$
					scriptHref = scriptUri.toString();
				}
				ExecutionScriptStep.Testscript jaxbTestscript = new ExecutionScriptStep.Testscript();
				jaxbTestscript.setHref(scriptHref);
	
				if (uri.isEtlMode()) {
					// ETL mode also exposes the script's UUID next to the href.
					jaxbTestscript.setId(script.getItemId().getUuidValue());
				}
	
				jaxbStep.setTestscript(jaxbTestscript);
			}

			//
			// Add the position of the step within the script
			//
			if((fields == null) || fields.select("position") ) {
				// The position is 1-based, or -1 when the step is not in the script's current step
				// list.
				int stepIndex = getStepPosition(step, script);
				jaxbStep.setPosition(stepIndex);

			}
			// 
			// Add keyword reference
			//
			IItemHandle keywordHandle = step.getKeyword();
			// A step with a keyword gets only the keyword link; description and expected result
			// are written only for steps without a keyword.
			if(keywordHandle != null) {
				
				if((fields == null) || fields.select("link") ) {
					
					IKeyword keyword = (IKeyword) itemService.fetchItem(keywordHandle, IRepositoryItemService.COMPLETE);
					String keywordId = keyword.getExternalId();
					// Like the script, a keyword without an external ID is addressed by the IRI
					// prefix, "keyword:" and its numeric ID.
					if(!RestUtils.isParameterSet(keywordId)) {
						keywordId = getIRIPrefix() + "keyword" + ":" + keyword.getId();
					}
					
					try
					{
						String keywordHref = uri.resolve("keyword", keywordId).toString(); //$NON-NLS-1$
			
						ExecutionScriptStep.Link link = new ExecutionScriptStep.Link();
						link.setHref(keywordHref);
						
						jaxbStep.setLink(link);
						
					}
					catch(IntegrationServiceURIException e)
					{
						// A keyword URI that cannot be resolved is logged and the step is still
						// returned, just without its link.
						LogUtils.error("com.ibm.rqm.execution.service", e, "EXEC_INTEGRATION_SERVICE_URI_ERROR", new Object[]{e.getMessage()});
					}
				}
			}
			else
			{						
				// Step description
				//
				if((fields == null) || fields.select("description") ) {
					
					IContent description = step.getContent();
					// Content above the request's rich-text size limit is left out entirely rather
					// than cut short; the check uses the raw stored length before conversion.
					if (description != null && isWithinRichtextSizeLimit(description.getRawLength(), uri)) {
						String descriptionString = fromIContent(description);
						descriptionString = TestscriptStepUtils.unEscapeAll(descriptionString); 
						
						try {
							// The text is passed as UTF-8 bytes together with its encoding name,
							// along with the request's choice to strip tags and the maximum
							// rich-text length.
							Richtext richtext = createRichtext(
									descriptionString.getBytes("UTF-8"), //$NON-NLS-1$
									"UTF-8",  //$NON-NLS-1$
									uri.isStripRichTextTags(),
									richtextMaxLength
							);
							jaxbStep.setDescription(richtext);
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is a charset every Java platform must support, so this
							// wrapping is only needed to satisfy the checked exception.
							throw new TeamRepositoryException(e);
						}	
					}
				}
				
				// Step Expected Result
				//
				if((fields == null) || fields.select("expectedResult") ) {
					
					
					IContent exptectedResult = step.getExpectedResult();
					// Expected result follows the same size check, unescaping and rich-text
					// conversion as the description.
					if (exptectedResult != null && isWithinRichtextSizeLimit(exptectedResult.getRawLength(), uri)) {
						String expectedResultString = fromIContent(exptectedResult);
						expectedResultString = TestscriptStepUtils.unEscapeAll(expectedResultString); 
						
						try {
							Richtext richtext = createRichtext(
									expectedResultString.getBytes("UTF-8"), //$NON-NLS-1$
									"UTF-8", //$NON-NLS-1$
									uri.isStripRichTextTags(),
									richtextMaxLength);
							jaxbStep.setExpectedResult(richtext);
						} catch (UnsupportedEncodingException e) {
							throw new TeamRepositoryException(e);
						}
						
						
					}
				}
			}
			// Create one requirement element for every requirement linked to
			if((fields == null) || fields.select("requirement") ) {
				// Outgoing links of the test step requirement type are read from the step, one
				// requirement element per link.
				List<ILink> reqLinks = Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testStep", step, linkService); //$NON-NLS-1$
				for (ILink reqLink : reqLinks) {
					
					IReference target = reqLink.getTargetRef();
					
					// Only links whose target is a repository item are written; targets of other
					// reference kinds are skipped.
					if (target.isItemReference()) {
						// Retrieve the item
						ICalmRequirementHandle calmReqHandle = (ICalmRequirementHandle) target.resolve();
						ICalmRequirement calmReq = (ICalmRequirement) itemService.fetchItem(calmReqHandle, IRepositoryItemService.COMPLETE);
						
						ExecutionScriptStep.Requirement requirement = new ExecutionScriptStep.Requirement();
						// The href is the requirement's own link, while the summary comes from the
						// comment stored on the link target, not from the requirement.
						requirement.setHref(calmReq.getCalmLink());
						
						// Use the link comment as the summary
						requirement.setSummary(target.getComment());
						
						jaxbStep.getRequirement().add(requirement);
					}
				}
			}
			
			if((fields == null) || fields.select("attachment") ) {
				
				IItemHandle attachmentHandle;
	
				// Each attachment is fetched in full to check its archived flag; archived ones are
				// skipped.
				for (Iterator<IAttachmentHandle> it = step.getAttachments().iterator(); it.hasNext(); ) {
					
					attachmentHandle = it.next();
		
					IAttachment attachment = (IAttachment) itemService.fetchItem(attachmentHandle, IRepositoryItemService.COMPLETE);
					
					if (attachment.isArchived()) {
						continue;
					}
					
					ExecutionScriptStep.Attachment jaxbAttachment = new ExecutionScriptStep.Attachment();
					
					
					// Attachment IDs use the IRI prefix, "attachment:" and the numeric attachment
					// ID, resolved against the request URI.
					String id = getIRIPrefix() + "attachment" + ":" + Integer.toString(attachment.getId()); //$NON-NLS-1$
					IIntegrationServiceURI attachmentUri = uri.resolve("attachment", id); //$NON-NLS-1$
					jaxbAttachment.setHref(attachmentUri.toString());
					
					jaxbStep.getAttachment().add(jaxbAttachment);
				}

			}
		}
		
		return jaxbStep;
		
	}
	
	
	/**
	 * Looks up the ordered step list stored for this exact script state, so the result matches the
	 * version of the script that was just fetched.
	 */
	private int getStepPosition(IExecutionElement2 step, IManualExecutionScript script) throws TeamRepositoryException {
		IManualExecutionScriptStepLookupService lookupSvc = getService(IManualExecutionScriptStepLookupService.class);
			
		IManualExecutionScriptStepLookup lookup = lookupSvc.findScriptStepLookupByScript_StateId(script, script.getStateId());
		
		//
		// Traverse the ordered list of steps in the lookup and return the 1-based index,
		// or -1 if the step is not found
		//
		int count = 0;
		// Counts elements while walking, so a match on the third element returns 3; items are
		// compared by item ID, not by object identity.
		for(IExecutionElement2Helper element : lookup.getElement2Helpers()) {
			count++;
			if(element.getElement2().getItemId().equals(step.getItemId())) {
				return count;
			}
		}
		
		return -1;
		
	}
	
	
	/**
	 * Passes through to the superclass unchanged; the same holds for the owner selection below.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		
		return super.getCreatorSelectionElements(model);
		
	}
	
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {

		return super.getOwnerSelectionElements(model);
		
	}


}
