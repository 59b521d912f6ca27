/*
 * Handles a PUT of a keyword resource: the XML body is read, given a default namespace if it lacks
 * one, and unmarshalled, then unmarshal(Keyword, ...) turns the bound Keyword into a
 * ParamsPostKeyword and hands it to the keyword REST service in one postKeyword call. That call
 * creates the keyword when none matches the request id and updates it otherwise. Custom sections
 * in the body's extra elements become ISection objects serialized to JSON, and dropped dynamic
 * sections are listed by id. Script associations come either from channelscript elements, diffed
 * against the stored associations into added, updated and removed JSON arrays, or from the legacy
 * defaultscript, testscript and remotescript elements. The HTTP status is set to 201 or 200 up
 * front and replaced by 400 on each failure path, each of which returns before anything is posted.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rational.test.lm.common.model.impl.ChannelHandleImpl;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractPostHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociation;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociationHandle;
import com.ibm.rqm.keyword.common.service.IKeywordService;
import com.ibm.rqm.keyword.common.service.rest.IKeywordRestService;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.editor.SectionJSONUtil;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.template.common.ITemplate;
import com.ibm.rqm.template.common.service.ITemplateRestService;
import com.ibm.rqm.template.common.web.rest.dto.TemplateDTO;
import com.ibm.rqm.xml.bind.Channelscript;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Keyword;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * PUT handler for keywords, reusing the POST handler base with the JAXB Keyword type as the bound
 * resource.
 */
public class KeywordPutHandler
		extends AbstractPostHandler<Keyword>{

	/**
	 * Builds every postKeyword parameter from the bound resource and the request URI, then posts
	 * once at the end. Any early return leaves the keyword unchanged and the response at 400.
	 */
	@Override
	protected void unmarshal(Keyword resource, IIntegrationServiceURI iuri,
			UUID stateID, HttpServletResponse response)
			throws TeamRepositoryException { 
		
		IKeyword keyword = null;
		IIntegrationService integrationService = getService(IIntegrationService.class);

		IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);
		IContentService contentService = getService(IContentService.class) ;
		// The script and template handlers are fetched once here and passed to the helper methods,
		// which resolve hrefs through them.
		IURIHandler testscriptGetHandler = integrationService.getHandler(
				"testscript", "GET");
		IURIHandler remotescriptGetHandler = integrationService.getHandler(
				"remotescript",
				"GET");
		IURIHandler templateGetHandler = integrationService.getHandler(
				"template", 
				"GET");
		
		// An internal id is numeric and looked up by number; otherwise the URI id is treated as an
		// external id. Either lookup yielding null means the PUT creates a new keyword.
		if(iuri.hasInternalId()) {
			String id = iuri.getInternalId();
			keyword = getService(IKeywordService.class).findKeywordWithId(Integer.parseInt(id), null, false, iuri.getProjectArea());
		} else {
			String externalId = iuri.getId();
			keyword = getService(IKeywordService.class).findKeywordWithExternalId(externalId, null, false, iuri.getProjectArea());	
		}

		IKeywordRestService.ParamsPostKeyword postParam = new IKeywordRestService.ParamsPostKeyword();
		// The project area's default keyword template is the fallback; a template href in the body
		// overrides it further down.
		postParam.templateItemId = getDefaultTemplateId(iuri.getProjectArea(), IKeyword.ITEM_TYPE);
		if (keyword == null)
		{
			postParam.newKeyword = true;
			// The success status is set now because later steps only overwrite it with 400 on
			// failure.
			response.setStatus(HttpServletResponse.SC_CREATED);
		} else {
			postParam.newKeyword = false;
			response.setStatus(HttpServletResponse.SC_OK);
			
			//Resolve and set the stateid
			if(stateID != null)
			{
				// A state id sent with the request wins; otherwise the stored keyword's current
				// state is used.
				postParam.stateId = stateID.getUuidValue();
			}
			else
			{
				postParam.stateId = CommonUtils.resolveStateIdValue(keyword, repositoryItemService);
			}
		}

		String sId = iuri.getId();

		// An id carrying the IRI prefix plus the URI prefix and a colon is read as a numeric id
		// after that prefix, using the inherited parseInt. Any other id is passed on as an
		// external id.
		String iriPrefix = getIRIPrefix() + getURIPrefix() + ":";

		if (sId.startsWith(iriPrefix)) {
			postParam.id = parseInt(sId.substring(iriPrefix.length()));
		} else {
			postParam.externalId = sId;
		}
		
		// Both project area fields get the same UUID value.
		postParam.projectAreaItemId = iuri.getProjectArea().getItemId()
				.getUuidValue();
		
		postParam.projectArea = iuri.getProjectArea().getItemId()
				.getUuidValue();

		if (log.isDebugEnabled()) {
			log.debug("Saving Keyword " + resource.getTitle());
		}
		
		postParam.description = resource.getDescription();
		postParam.tags = resource.getTags();
		postParam.name = resource.getTitle();

		try 
		{	
			// Sections come from the unbound extra elements of the body; a failure anywhere in
			// building them or their JSON aborts the save with 400.
			List<ISection> sections = createCustomSections(contentService, resource.getAny());
		 
			String sectionsJson = SectionJSONUtil.createSectionsJSONString(sections);
			postParam.sectionJsonString = sectionsJson;
			
			if(keyword != null)
			{
				// Only an existing keyword can have sections to drop, so the removal list is
				// computed just on update.
				postParam.sectionsRemoved = resolveCustomSectionsRemovedParameter(keyword.getSections(), sections);
			}
		
			
		} catch (Exception e) {
			log.error("cannot create sections for keyword " + postParam.name, e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		IContributorService contributorService = getService(IContributorService.class);
		String ownerUserId = null;
		Owner owner = resource.getOwner();
		if (owner != null) {
			ownerUserId = owner.getContent();
		}
		// A missing owner or creator element leaves a null user id, which is converted by the
		// inherited userId2UUID helper.
		postParam.ownerId = userId2UUID(ownerUserId,
				contributorService);

		String creatorUserId = null;
		Creator creator = resource.getCreator();
		if (creator != null) {
			creatorUserId = creator.getContent();
		}
		postParam.originatorId = userId2UUID(creatorUserId,
				contributorService);

		// Do we have a template to link to?
		if (resource.getTemplate() != null)
		{					
			// The template href is resolved relative to the request URI, checked against the
			// request's project area, and fetched through the template GET handler. A resolution
			// error aborts with 400, while a template that is not found only logs a warning and
			// keeps the default.
			String href = resource.getTemplate().getHref();
	
			// We need to find the template.
			ITemplate template = null;
			try
			{
				IIntegrationServiceURI templateUri = iuri.resolveHref(href);
				iuri.sameProjectArea(templateUri);
				
				
				// Get the template
				template = (ITemplate) templateGetHandler.getItem(templateUri);
	
			} catch (IntegrationServiceURIException e) {
				log.error("cannot create reference to template "+href+" from keyword " + postParam.name, e);
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
	
			// Set the template id into the post parameter if we found the template.
			if (template != null)
			{
				postParam.templateItemId = template.getItemId().getUuidValue();
			} else {
				log.warn("no template found for link "+href+" from keyword " + postParam.name);
			}
		}

		// Adapts the JAXB Keyword.Category type to the term/value accessors that CategoryUtils
		// expects, so the shared category code can read this resource's categories.
		CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() {

			@Override
			public String getTerm(Object category) {
				return ((Keyword.Category)category).getTerm();
			}

			@Override
			public String getValue(Object category) {
				return ((Keyword.Category)category).getValue();
			}

		};
		postParam.categories = CategoryUtils.processCategories(
				resource.getCategory().toArray(
						new Object[resource.getCategory().size()]),
				jaxbCategoryHandler, iuri.getProjectArea(),
				IKeyword.ITEM_TYPE, resource.getTitle(),
				log,
				getService(ICategoryRestService.class),
				getService(ICategoryTypeRestService.class),
				getService(ICategoryValueSetRestService.class),
				getService(IRepositoryItemService.class),
				getService(ITransactionService.class));
		
		List<Channelscript> channelScriptList = resource.getChannelscript();
		// Stays true unless channelscript elements are present; when true, the legacy script
		// fields are read after the association handling.
		boolean oldWay = true;
		
		/**
		* If channelScript element is not present, the older logic of getting default and test script is used to save the keyword.
		* If channelScript element is present, the newer logic is used to support multiple channel script associations to keyword.
		**/
		if (channelScriptList != null && channelScriptList.size() > 0 )
		{
			oldWay = false;
			
			JSONArray jsonAddedScriptArray = new JSONArray();
			JSONArray jsonRemovedScriptArray = new JSONArray();
			JSONArray jsonUpdatedScriptArray = new JSONArray();

			/**
			** newKeyword - when a new keyword is created, postParam.newKeyword is true and all incoming
			** script and channel associations are added.
			**/
			if (postParam.newKeyword)
			{
				try
				{
					// A new keyword has nothing to diff against, so every incoming test and
					// default script becomes an added association; any unresolvable href aborts
					// with 400.
					jsonAddedScriptArray = toJsonArray(channelScriptList,
							iuri, remotescriptGetHandler,
							testscriptGetHandler,
							integrationService, postParam);
				} catch(Exception e) {
					log.error("One or more target artifacts could not be found for keyword " + postParam.name);
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
			}
			
			/**
			** Editing existing keyword scenario.
			**/
			else
			{
				// Handles to the keyword's stored channel/script associations; each is fetched in
				// full by the helper methods.
				List<IKeywordChannelScriptAssociationHandle> kcsahList = keyword.getChannelScriptRelation();

				/**
				** Add all script and channel associations to keyword if there are no existing associations. 
				**/
				if(kcsahList == null || kcsahList.size()==0)
				{
					try
					{
						jsonAddedScriptArray = toJsonArray(channelScriptList,
								iuri, remotescriptGetHandler,
								testscriptGetHandler,
								integrationService, postParam);
					} catch(Exception e) {
						log.error("One or more target artifacts could not be found for keyword " + postParam.name);
						response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}
					
				}
				
				/**
				** Modify the keyword's script and channel associations.
				**/
				else
				{
					// Associations are compared as "scriptId,channelId" strings. A missing channel
					// is concatenated as the text "null", so a script S with no channel gives
					// "S,null". The existing lists hold stored associations, and the two incoming
					// lists record what the request names.
					ArrayList<String> existingTestScriptList = new ArrayList<String>();
					ArrayList<String> existingDefaultScriptList = new ArrayList<String>();
					ArrayList<String> channelScriptItemIdList = new ArrayList<String>();
					ArrayList<String> channelDefaultScriptItemIdList = new ArrayList<String>();
					
					//setExistingAssociationScripts gets all the script and channel associations for the keyword 
					//and stores it in the existingTestScriptList and existingDefaultScriptList
					setExistingAssociationScripts(kcsahList, existingTestScriptList, existingDefaultScriptList, repositoryItemService);
					
					// Worked case: stored test "S1,C1" and default "S2,C1", incoming test S3 and
					// default S1 on channel C1. S3,C1 is added as non-default, S1,C1 is updated to
					// default, and S2,C1 is removed because no incoming list names it.
					for(Channelscript channelScript:channelScriptList)
					{
						Channelscript.Channel channel = channelScript.getChannel(); //Channel is optional and could be null
						List<Channelscript.Testscript> testScriptList = channelScript.getTestscript();
						String channelItemId = null;

						if(channel != null && channel.getHref()!=null)
						{
							// The channel href is resolved once per channelscript element and
							// shared by all of its test scripts and its default script.
							channelItemId = getChannelItemId(channel.getHref(),iuri, integrationService);
						}

						Channelscript.Defaultscript defaultScript= channelScript.getDefaultscript();
						String scriptItemId = null;
						for(Channelscript.Testscript testScript:testScriptList)
						{
							try
							{
								if(testScript.getHref()!=null && !testScript.getHref().equals(""))
								{
									scriptItemId = getScriptItemId(testScript.getHref(),iuri,remotescriptGetHandler,testscriptGetHandler);
								}
							} catch(Exception e) {
								log.error("no target artifact found for link "+testScript.getHref()+" from keyword " + postParam.name);
								response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
								return;
							}

							// The key is recorded as incoming before the checks, so the removal
							// pass below keeps this association whether or not it is new.
							String incomingAssociation = scriptItemId+","+channelItemId;
							channelScriptItemIdList.add(incomingAssociation);
							/**
							** Add script and channel associations which were not previously present.
							**/
							if(!existingTestScriptList.contains(incomingAssociation)) 
							{
								// Splitting "S,null" gives ["S","null"]; the literal "null" text
								// is mapped back to a real null channel in the JSON entry.
								String[] itemIds = incomingAssociation.split(",");

								/**
								** Process only if the existing script in the channel is not the default script
								**/
								if(!existingDefaultScriptList.contains(incomingAssociation))
								{
									/*
									 * If channel is provided, take the channel and add the script association,
									 * otherwise add the script association without a channel
									 */
									if(itemIds.length >1 &&  !itemIds[1].equals("null"))
									{
										jsonAddedScriptArray.add(toJsonObject(itemIds[0],itemIds[1],false));
									}
									else //channel item id is not provided
									{
										jsonAddedScriptArray.add(toJsonObject(itemIds[0],null,false));
									}
								}
							}
						}
						/**
						** Add/modify the default script and channel associations to keyword.
						**/
						if(defaultScript != null)
						{
							try
							{
								if(defaultScript.getHref()!=null && !defaultScript.getHref().equals(""))
								{
									scriptItemId = getScriptItemId(defaultScript.getHref(), iuri, remotescriptGetHandler, testscriptGetHandler);
								}
							} catch (Exception e) {	
								log.error("no target artifact found for link "+defaultScript.getHref()+" from keyword " + postParam.name);
								response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
								return;
							}
							String incomingAssociation = scriptItemId+","+channelItemId;
							channelDefaultScriptItemIdList.add(incomingAssociation);
							/**
							** If the incoming default script association is not present yet, add it as a new
							** default script association, unless it is already present as a test script association.
							**/
							if(!existingDefaultScriptList.contains(incomingAssociation))
							{
								String[] itemIds = incomingAssociation.split(",");
								// A pair that already exists as a non-default association is
								// promoted through the updated array rather than added a second
								// time.
								if(!existingTestScriptList.contains(incomingAssociation))
								{
									if(itemIds.length >1 &&  !itemIds[1].equals("null"))
									{
										jsonAddedScriptArray.add(toJsonObject(itemIds[0],itemIds[1],true));
									}
									else //channel item id is not provided
									{
										jsonAddedScriptArray.add(toJsonObject(itemIds[0],null,true));
									}
								}
								/**
								** The incoming default script is already associated as a test script,
								** so the existing association is updated to be the default.
								**/ 
								else
								{
									if(itemIds.length >1 &&  !itemIds[1].equals("null"))
									{
										jsonUpdatedScriptArray.add(toJsonObject(itemIds[0],itemIds[1],true));
									}
									else //channel item id is not provided
									{
										jsonUpdatedScriptArray.add(toJsonObject(itemIds[0],null,true));
									}
								}
							}
						}
					}

					/**
					** Remove script and channel associations which were previously present.
					**/
					for (String association : existingTestScriptList)
					{
						/**
						** Remove associations if incoming channelDefaultScriptItemIdList and channelScriptItemIdList 
						** do not contain previous associations.
						**/
						if (!channelDefaultScriptItemIdList.contains(association) && !channelScriptItemIdList.contains(association))
						{
							String[] itemIds = association.split(",");
							if(itemIds.length >1 &&  !itemIds[1].equals("null"))
							{
								jsonRemovedScriptArray.add(toJsonObject(itemIds[0],itemIds[1],false));
							}
							else
							{
								jsonRemovedScriptArray.add(toJsonObject(itemIds[0],null,false));
							}
						}
					}

					/**
					** Remove the default script and channel associations previously present in keyword.
					**/
					for (String association : existingDefaultScriptList)
					{
						/**
						** Remove script and channel associations if there are no incoming default script associations present
						** and also not present in the channelScriptItemIdList
						**/
						if (!channelDefaultScriptItemIdList.contains(association) && !channelScriptItemIdList.contains(association))
						{
							String[] itemIds = association.split(",");
							if(itemIds.length >1 &&  !itemIds[1].equals("null"))
							{
								jsonRemovedScriptArray.add(toJsonObject(itemIds[0],itemIds[1],true));
							}
							else //channel item id is blank
							{
								jsonRemovedScriptArray.add(toJsonObject(itemIds[0],null,true));
							}
						}
					}
					
				}	
			}
			
			// Empty arrays are sent as null rather than as "[]".
			postParam.removedScriptArray = (jsonRemovedScriptArray.size() >0 ? jsonRemovedScriptArray.toString() : null);
			postParam.addedScriptArray = (jsonAddedScriptArray.size() >0 ? jsonAddedScriptArray.toString() : null);
			postParam.updatededScriptArray = (jsonUpdatedScriptArray.size() >0 ? jsonUpdatedScriptArray.toString() : null);
		}
		
		/**
		** edit existing keyword without any script channel associations (channelScript element is not present in jaxb)
		** All existing associations are removed from the keyword.
		** Else condition is taken care in the oldWay logic.
		**/
		else if(!postParam.newKeyword)
		{
			List<IKeywordChannelScriptAssociationHandle> kcsahList = keyword.getChannelScriptRelation();
			
			//Build the json string of all existing associations so that they are removed.
			if(kcsahList.size()>0)
			{
				JSONArray jsonRemovedScriptArray = new JSONArray();
				HashMap<String, ArrayList<String>> existingTestScriptList = new HashMap<String, ArrayList<String>>();
				HashMap<String, String> existingDefaultScriptList = new HashMap<String, String>();
				// This variant keys defaults by channel, with an empty string for no channel, and
				// groups non-default scripts by script id with their channel lists.
				setExistingScriptsList(kcsahList,existingTestScriptList,existingDefaultScriptList,repositoryItemService);
				
				// Each entry is written directly as JSON here instead of through toJsonObject,
				// with the empty string standing for no channel.
				for(String channel:existingDefaultScriptList.keySet())
				{
					JSONObject jsonRemoveScript = new JSONObject();
					jsonRemoveScript.put("vScriptItemId", existingDefaultScriptList.get(channel));
					jsonRemoveScript.put("channelItemId", channel);
					jsonRemoveScript.put("isDefault", true);
					jsonRemovedScriptArray.add(jsonRemoveScript);
				}
	
				for(String testScript:existingTestScriptList.keySet())
				{
					for(String ch:existingTestScriptList.get(testScript))
					{
						JSONObject jsonRemoveScript = new JSONObject();
						jsonRemoveScript.put("vScriptItemId", testScript);
						jsonRemoveScript.put("channelItemId", ch);
						jsonRemoveScript.put("isDefault", false);
						jsonRemovedScriptArray.add(jsonRemoveScript);
					}
				}
				postParam.removedScriptArray = (jsonRemovedScriptArray.size() >0 ? jsonRemovedScriptArray.toString() : null);

			}
		}
		
		/**
		** If channelScript element is not provided, use oldway logic to retrieve default and test scripts and fill in the
		** post parameters.
		**/
		if(oldWay)
		{
			// The legacy default script may be a remote or a test script, chosen by the resolved
			// URI's resource type. An unresolvable href only logs a warning and leaves
			// defaultScript unset.
			Keyword.Defaultscript defScript = resource.getDefaultscript();
			if (defScript != null) {
				String href = defScript.getHref();
	
				try
				{
					IIntegrationServiceURI defaultScriptUri = iuri.resolveHref(href);
					iuri.sameProjectArea(defaultScriptUri);
					
					IVersionedExecutionScript vscript = null;
					if (defaultScriptUri.getResourceType().equals("remotescript"))
					{
						vscript = (IVersionedExecutionScript) remotescriptGetHandler
								.getItem(defaultScriptUri);
					} else {
						vscript = (IVersionedExecutionScript) testscriptGetHandler
								.getItem(defaultScriptUri);
					}
					if (vscript != null) {
						postParam.defaultScript = vscript.getItemId().getUuidValue();
					}
					
				} catch (IntegrationServiceURIException e) {
					log.warn("no target artifact found for link "+href+" from keyword " + postParam.name);
				}
			}

			Keyword.Testscript testScript = resource.getTestscript();
			if (testScript != null) {
				// A testscript element without an href is rejected with 400 and nothing is posted.
				if (!isSet(testScript.getHref())) {
					log.error("a test script reference is required for creating a keyword at " + iuri.toString());
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				String testScriptHref = testScript.getHref();
				// The legacy test script is always fetched through the testscript handler, and a
				// lookup that returns null is turned into an exception so it ends in 400 like a
				// bad URI.
				IIntegrationServiceURI manScriptUri = iuri.resolveHref(testScriptHref);
				try {
					iuri.sameProjectArea(manScriptUri);
		
					// Get the manual test script
					IVersionedExecutionScript vscript = (IVersionedExecutionScript) testscriptGetHandler
							.getItem(manScriptUri);
					if (vscript == null) {
						throw new IntegrationServiceURIException(
								"The script URI " + manScriptUri + " could not be found.");
					}
					postParam.manualScript = vscript.getItemId().getUuidValue();
				} catch (IntegrationServiceURIException e) {
					log.error("cannot create reference to testscript "+testScriptHref+" from testscript " + postParam.name, e);
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
			}
		
			// Without an explicit default, the first remote script that resolves becomes the
			// default; remote scripts that fail to resolve are logged and skipped.
			if(postParam.defaultScript == null)
			{
				List<Keyword.Remotescript> remoteScripts = resource.getRemotescript();
					
				for (Iterator<Keyword.Remotescript> iterator = remoteScripts.iterator(); iterator.hasNext();) 
				{
					Keyword.Remotescript remoteScript = iterator.next();
					String remoteScriptHref = remoteScript.getHref();
					try
					{
						IIntegrationServiceURI remoteScriptUri = iuri.resolveHref(remoteScriptHref);
						iuri.sameProjectArea(remoteScriptUri);
						IVersionedExecutionScript vscript = (IVersionedExecutionScript) remotescriptGetHandler.getItem(remoteScriptUri);
						if (vscript != null) {
							postParam.defaultScript = vscript.getItemId().getUuidValue();
							log.warn("Default Script not provided for keyword:" + postParam.name + " Using first remote script as default script.");
							break;
						}
						
					} catch (IntegrationServiceURIException e) {
						log.warn("cannot create reference to remotescript "+remoteScriptHref+" from testscript " + postParam.name, e);
					}
				}
			}
		}
		
		// The single write of the whole request; the returned keyword is kept only in the local
		// variable.
		keyword = getService(IKeywordRestService.class).postKeyword(postParam);
		if (log.isDebugEnabled()) {
			log.debug("Saved Keyword " + postParam.name);
		}
	}
	
	/**
	 * Resolves an href against the request URI, checks the project area, and fetches the script
	 * through the remote or test script handler according to the resource type. Returns the
	 * script's item UUID, or null when the handler finds nothing.
	 */
	private String getScriptItemId(String href, IIntegrationServiceURI iuri, IURIHandler remotescriptGetHandler, IURIHandler testscriptGetHandler) throws TeamRepositoryException 
	{
		IIntegrationServiceURI defaultScriptUri = iuri.resolveHref(href);
		iuri.sameProjectArea(defaultScriptUri);
		IVersionedExecutionScript vscript = null;
		if (defaultScriptUri.getResourceType().equals("remotescript"))
		{
			vscript = (IVersionedExecutionScript) remotescriptGetHandler.getItem(defaultScriptUri);
		} else {
			vscript = (IVersionedExecutionScript) testscriptGetHandler.getItem(defaultScriptUri);
		}
		if (vscript != null) {
			return vscript.getItemId().getUuidValue();
		}
		return null;
	}
	
	/**
	 * Resolves a channel href through the channel GET handler, which is looked up on each call,
	 * and returns the channel's item UUID or null when nothing is found.
	 */
	private String getChannelItemId(String href,IIntegrationServiceURI iuri, IIntegrationService integrationService) throws TeamRepositoryException
	{
		IURIHandler channelGetHandler = integrationService.getHandler("channel", 
				"GET");
		IIntegrationServiceURI uri = iuri.resolveHref(href);
		iuri.sameProjectArea(uri);
		ChannelHandleImpl channelHandleImpl = null;
		channelHandleImpl = (ChannelHandleImpl) channelGetHandler.getItem(uri);
		
		if (channelHandleImpl!= null)
		{
			return channelHandleImpl.getItemId().getUuidValue();
		}
		return null;
	}
	
	/**
	 * Builds the added-associations array for a keyword with no stored associations: one
	 * non-default entry per test script and one default entry per default script. channelItemId is
	 * put only when the element has a channel href. Resolution exceptions propagate to the caller,
	 * which answers 400.
	 */
	private JSONArray toJsonArray(List<Channelscript> channelScriptList, IIntegrationServiceURI iuri, IURIHandler remotescriptGetHandler, IURIHandler testscriptGetHandler, IIntegrationService integrationService, IKeywordRestService.ParamsPostKeyword postParam) throws TeamRepositoryException
	{
		JSONArray jsonScriptArray = new JSONArray();
		for(Channelscript channelScript:channelScriptList)
		{
			Channelscript.Channel channel = channelScript.getChannel(); //Channel is optional
			List<Channelscript.Testscript> testScriptList = channelScript.getTestscript();	
			
			for(Channelscript.Testscript testScript:testScriptList)
			{
				JSONObject jsonScript = new JSONObject();
				jsonScript.put("vScriptItemId", getScriptItemId(testScript.getHref(), iuri, remotescriptGetHandler,testscriptGetHandler));
				if(channel != null && channel.getHref()!=null)	
				{
					jsonScript.put("channelItemId", getChannelItemId(channel.getHref(),iuri, integrationService));
				}
				jsonScript.put("isDefault", false);
				jsonScriptArray.add(jsonScript);
			}
			Channelscript.Defaultscript defaultScript= channelScript.getDefaultscript();
			if(defaultScript != null)
			{
				JSONObject jsonScript = new JSONObject();
				jsonScript.put("vScriptItemId",getScriptItemId(defaultScript.getHref(), iuri, remotescriptGetHandler,testscriptGetHandler));
				if(channel != null && channel.getHref()!=null)
				{
					jsonScript.put("channelItemId", getChannelItemId(channel.getHref(),iuri, integrationService));
				}
				jsonScript.put("isDefault", true);
				jsonScriptArray.add(jsonScript);
			}
		}
		return jsonScriptArray;
	}
	
	/**
	 * Unlike toJsonArray, this always puts channelItemId, even when the channel id is null.
	 */
	private JSONObject toJsonObject(String scriptId, String channelId, boolean isDefault)
	{
		JSONObject jsonScript = new JSONObject();
		jsonScript.put("vScriptItemId", scriptId);
		jsonScript.put("channelItemId", channelId);
		jsonScript.put("isDefault", isDefault);
		return jsonScript;
	}

	/**
	 * Fills the two lists with "scriptId,channelId" keys of the stored associations, default and
	 * non-default apart. Archived associations and those without a script are skipped, and a
	 * missing channel becomes the text "null".
	 */
	private void setExistingAssociationScripts(List<IKeywordChannelScriptAssociationHandle> kcsahList, ArrayList<String> existingTestScriptList, ArrayList<String> existingDefaultScriptList, IRepositoryItemService repositoryItemService) throws TeamRepositoryException 
	{
		String scriptId = null;
		String channelId = null;
		
		for(IKeywordChannelScriptAssociationHandle handle : kcsahList)
		{
			IKeywordChannelScriptAssociation association = (IKeywordChannelScriptAssociation) repositoryItemService.fetchItem(handle, null);	
			if( !association.isArchived() && association.getVScript() != null )
			{
				scriptId = association.getVScript().getItemId().getUuidValue();
				channelId = (association.getChannel() != null ? (association.getChannel().getItemId().getUuidValue()) : null);

				if(association.isDefaultScript()){
					existingDefaultScriptList.add(scriptId+","+channelId);
				}
				else{
					existingTestScriptList.add(scriptId+","+channelId);
				}
			}
		}
	}
	
	/**
	 * Fills the two maps from the stored associations, skipping archived ones and those without a
	 * script, and using "" for a missing channel. Defaults are keyed by channel, so a second
	 * default on the same channel replaces the first. Non-default scripts map to the list of
	 * channels they are linked to.
	 */
	private void setExistingScriptsList(List<IKeywordChannelScriptAssociationHandle> kcsahList, HashMap<String, ArrayList<String>> existingTestScriptList, HashMap<String, String> existingDefaultScriptList, IRepositoryItemService repositoryItemService) throws TeamRepositoryException 
	{
		String scriptId = null;
		String channelId = null;
		ArrayList<String> channelList = null;
		
		for(IKeywordChannelScriptAssociationHandle handle : kcsahList)
		{
			IKeywordChannelScriptAssociation association = (IKeywordChannelScriptAssociation) repositoryItemService.fetchItem(handle, null);	
			if( !association.isArchived() && association.getVScript() != null )
			{
				scriptId = association.getVScript().getItemId().getUuidValue();
				channelId = (association.getChannel() != null ? (association.getChannel().getItemId().getUuidValue()) : "");

				if(association.isDefaultScript()){
					existingDefaultScriptList.put(channelId,scriptId);
				}
				else
				{
					if(existingTestScriptList.containsKey(scriptId))
					{
						// The list is changed in place, so putting it back under the same key has
						// no further effect.
						channelList = existingTestScriptList.get(scriptId);
						channelList.add(channelId);
						existingTestScriptList.put(scriptId, channelList);
					}
					else
					{
						channelList = new ArrayList<String>();
						channelList.add(channelId);
						existingTestScriptList.put(scriptId, channelList);
					}
				}
			}
		}
	}
	
	/**
	 * Resolves whether or not the given URL parameter for removed sections 
	 * should be provided to the "postKeyword" service based on current
	 * Keyword content and the new content that is being saved.
	 * 
	 * @param existingSections list of existing section objects (from DB)
	 * @param newSections list of new section objects (to be saved)
	 * @return comma separated list of removedSectionsIDs or null if nothing to remove
	 */
	protected String resolveCustomSectionsRemovedParameter(List<ISection> existingSections, List<ISection> newSections)
	{
		// No existing sections, then cannot remove anything.
		if(existingSections == null || existingSections.isEmpty())
		{
			// Only existing sections are examined; new sections never produce a removal entry.
			return null;
		}
		
		StringBuilder removedSectionIds = new StringBuilder();
		for(ISection existingSection : existingSections)
		{
			if(existingSection == null) continue;
    	  	String existingSectionId = existingSection.getId();
    	  	if(existingSectionId == null) continue;
    	  
    	  	// Both the short and the fully qualified dynamic prefixes are accepted, so the same
    	  	// section is recognised whichever id form was stored.
    	  	if(!existingSectionId.startsWith("dynamicSection_") 
    	  			&& !existingSectionId.startsWith("dynamicGridSection_")
    	  			// Also match the fully qualified section IDs.
    	  			&& !existingSectionId.startsWith("com.ibm.rqm.planning.editor.section.dynamicSection_")
    	  			&& !existingSectionId.startsWith("com.ibm.rqm.planning.editor.section.dynamicGridSection_")
    	  		)
    	  	{
    	  		// Only dynamic sections are affected.
    	  		continue;
    	  	}
    	  	
    	  	// Example: existing ids "dynamicSection_1", "summary" and "dynamicGridSection_2" with
    	  	// only "dynamicSection_1" in the new list give "dynamicGridSection_2"; "summary" is
    	  	// ignored because it is not dynamic.
    	  	if(!containsSectionId(newSections, existingSectionId))
    	  	{
    	  		if(removedSectionIds.length() > 0)
    	  		{
    	  			removedSectionIds.append(",");
    	  		}
    	  		removedSectionIds.append(existingSectionId);
    	  	}
		}
		if(removedSectionIds.length() > 0)
		{
			return removedSectionIds.toString();
		}
		return null;
						
	}
	
	/**
	 * Exact, case-sensitive id match; null or blank ids on either side never match.
	 */
	private static boolean containsSectionId(List<ISection> sections, String sectionId)
	{
		if(sections == null || sections.isEmpty()) return false;
		if(sectionId == null || sectionId.trim().isEmpty()) return false;
		
		for(ISection section : sections)
		{
			String currentSectionId = section.getId();
			if(currentSectionId != null && !currentSectionId.trim().isEmpty() && currentSectionId.equals(sectionId))
			{
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Turns each non-empty extra element into a section; empty elements are skipped, so they are
	 * left out of the JSON and can show up as removed. One serializer, set to omit the XML
	 * declaration, is shared by all sections.
	 */
	private List<ISection> createCustomSections(IContentService contentService, List<Element> sectionElements) throws Exception {
		ArrayList<ISection> sections = new ArrayList<ISection>();
		
		if(sectionElements.size() > 0){
			LSSerializer lsWriter = getLsimpl().createLSSerializer();
			lsWriter.getDomConfig().setParameter("xml-declaration", false);
			
			
			for(Element element : sectionElements){
				
				//skip empty sections 
				if(element.hasChildNodes()){             
					// The element's local name becomes the section id, and its first child node is
					// the only node handed on as the content.
					String id = element.getLocalName();
					String name = element.getAttribute("extensionDisplayName");
					String desc = element.getAttribute("extensionDescription");
					String type = element.getAttribute("type");
		            NamedNodeMap attributeNodes = element.getAttributes();
		            Node sectionContent = element.getFirstChild();
		            ISection section = createCustomSection(contentService,id, name, desc, type, attributeNodes, sectionContent, lsWriter );
		            sections.add(section);
				}
			}
			return sections;
		}
		return sections;
	}

	/**
	 * Creates a section for the save
	 */
	protected ISection createCustomSection(IContentService contentService, String id, String name, String desc,
			String type, NamedNodeMap attributeNodes, Node contentNode, LSSerializer lsWriter) throws Exception {
		// Builds the section from the element data: the name falls back to the id and the
		// description to an empty string.
		ISection section = (ISection) ISection.HELPER_TYPE.createHelper();

		section.setId(id);
		section.setName( RestUtils.isParameterSet(name) ? name : id);
		section.setDescription( RestUtils.isParameterSet(desc) ? desc : "");

		if (RestUtils.isParameterSet(type)) {
			// When a type attribute is present the property list is cleared first, so the section
			// ends with exactly one "type" property, plus any xmlns property added below.
			section.getProperties().clear();
			IPropertyEntry property = (IPropertyEntry) IPropertyEntry.HELPER_TYPE
					.createHelper();

			property.setKey("type");
			property.setPropertyType("string");
			property.setValue(type);

			section.getProperties().add(property);
		}
		
		// if there are xml namespace declarations add those as properties to the section
        int length = (attributeNodes != null) ? attributeNodes.getLength() : 0;
        // Names are collected first and removed after the loop, because removing from the
        // NamedNodeMap while indexing it would shift the positions.
        ArrayList<String> nameList = new ArrayList<String>(); 
		for (int i = 0; i < length; i++)
		{
			String nodeName = attributeNodes.item(i).getNodeName();
			if(! "extensionDisplayName".equals(nodeName)){
				nameList.add(nodeName);
			}
			
			 if ("xmlns".equals(nodeName)) {
				 IPropertyEntry property = (IPropertyEntry) IPropertyEntry.HELPER_TYPE.createHelper();

				 property.setKey("xmlns");
				 property.setPropertyType("string");
				 property.setValue(attributeNodes.item(i).getNodeValue());

				 section.getProperties().add(property);
			 }
		}
		
		// remove all attributes except the section display name
		for (String nodeName : nameList) 
		{
			// This removes the attributes from the caller's DOM element itself, not from a copy.
			attributeNodes.removeNamedItem(nodeName);
		}

		if (contentNode == null)
		{
			return section;
		}

		// Looks for the first descendant text node of the content. When the content is an element
		// without one, its text content is parsed as an XML document to find a text node there,
		// and a parse failure is only logged.
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node textNode = (Node) xpath.evaluate("descendant::text()",
				contentNode, XPathConstants.NODE);
		
		boolean isTextNode = (contentNode.getNodeType() == Node.TEXT_NODE);

		
		if (textNode == null && isTextNode == false) {

			// Build a DocumentBuilder.
			DocumentBuilder db = XMLParsers.createDocumentBuilder(false);
			try {
				Document doc = db.parse(new ByteArrayInputStream(contentNode
						.getTextContent().getBytes("UTF-8")));
				textNode =  (Node) xpath.evaluate("descendant::text()",
						doc.getFirstChild(), XPathConstants.NODE);
			}
			catch(Exception e){
				//this doesn't appear to be a textNode
				getLog().warn("Unable to parse incoming shared resource", e);
			}
		}
		if (textNode != null){
			String text = textNode.getTextContent();
			
			//is this an array 
			Pattern arrayPattern = Pattern.compile("^\\[\\{.*\\}\\]$");
			Matcher m = arrayPattern.matcher(text);
			if(m.find())
			{
				//this is a JSONArray
				 contentNode = textNode; 
			}
			else
			{
				Pattern objectPattern = Pattern.compile("^\\{.*\\]\\}$");
				m = objectPattern.matcher(text);
				if(m.find())
				{
					//this is a JSONObject
					contentNode = textNode;
				}
			}

		}
		// isTextNode was taken from the original content node, so a JSON text found inside an
		// element still goes through the serializer, which writes just that text node instead of
		// the whole element.
		IContent jazzContent;
		
		if (isTextNode) {
			// A text node's raw value is stored as is, without serialization.
			String textContent = contentNode.getNodeValue();
			jazzContent = createIContentObject(textContent, "application/xhtml+xml");
		} else {
			// Serialize the input content into an output stream.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			LSOutput lsOutput = getLsimpl().createLSOutput();
			lsOutput.setEncoding("UTF-8");
			lsOutput.setByteStream(baos);
			lsWriter.write(contentNode, lsOutput);

			jazzContent = createIContentObject(baos.toString("UTF-8"), "application/xhtml+xml");
		}


		section.setContent(jazzContent);

		return section;
	} 
	
	
	/**
	 * Every char above 127 becomes a numeric character reference, for example 'é' (233) becomes
	 * "&#233;". A surrogate pair becomes two references, one per UTF-16 unit.
	 */
	private String escapeSectionXml(String unescaped)
	{
		char[] chars = unescaped.toCharArray();
		
		StringBuilder escaped = new StringBuilder();
		
		for(int i = 0; i < chars.length; i++) {
            if(chars[i] > 127) {
              escaped.append("&#");
              escaped.append(Integer.toString(chars[i]));
              escaped.append(';');
            } else {
              escaped.append(chars[i]);
            }
        }
		
		return escaped.toString();
	}
	
	/**
	 * Reads the whole body into memory and closes the reader before any parsing.
	 */
	@Override
	protected Object unmarshal(BufferedReader reader) throws JAXBException {
		try {
			StringBuilder xmlData = new StringBuilder();
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				xmlData.append(buf, 0, numRead);
			}
			reader.close();
			
			String xml = xmlData.toString();
			
	        // When the expected default namespace declaration is missing, it is inserted after
	        // every occurrence of the text "<keyword" so the JAXB binding matches the namespaced
	        // Keyword type.
	        int index = xmlData.indexOf("xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/\"");
	        if (index == -1) //if we don't find the namespace declaration, add it
	        {
	        	xml = xml.replaceAll("<keyword", "<keyword xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/\" ");
	        }
	        StringReader sreader = new StringReader(xml.trim());
	        BufferedReader breader = new BufferedReader(sreader);
	        // The body is trimmed before the superclass unmarshals it. On an IOException the stack
	        // trace is printed and null is returned.
	        return super.unmarshal(breader);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tells the base handler which repository item type this handler serves.
	 */
	public IItemType getItemType() {
		return IKeyword.ITEM_TYPE;
	}
	
	/**
	 * Asks the template REST service for the default template of the keyword editor in the given
	 * project area and returns that template's item id.
	 */
	protected String getDefaultTemplateId(IProjectAreaHandle projectArea, IItemType itemType) throws TeamRepositoryException 
	{		
		ITemplateRestService templateRestService = getService(ITemplateRestService.class);
		ITemplateRestService.GetDefaultParms parms = new ITemplateRestService.GetDefaultParms();
		parms.editorId = "com.ibm.rqm.keyword.editor.keyword";
		parms.processAreaUUID = projectArea.getItemId().getUuidValue();
		TemplateDTO template = templateRestService.getDefaultTemplate(parms);
		return template.getItemId();
	}

}
