/*
 * Serves keyword items through the integration service. It finds one keyword from the id in a
 * request URI, runs paged and filtered queries over keywords, and turns each keyword into the JAXB
 * Keyword type. A class-wide map, built on first use, links request field names to query predicate
 * bindings. handlePrefetch loads related scripts, categories, contributors and templates into
 * per-type caches for full output. marshal reads cached info through uri.getCachedItem and fetches
 * from the repository when nothing is cached. Script links follow one pattern throughout: an OSLC
 * URI for OSLC link requests, and otherwise a "remotescript/" or "testscript/" href built from the
 * script's external id or from a prefixed numeric id.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.Channel;
import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRichTextProducer;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociation;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociationHandle;
import com.ibm.rqm.keyword.common.model.impl.KeywordImpl;
import com.ibm.rqm.keyword.common.model.query.BaseKeywordQueryModel;
import com.ibm.rqm.keyword.common.service.rest.IKeywordRestService;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestCaseQueryModel;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.template.common.ITemplate;
import com.ibm.rqm.template.common.ITemplateHandle;
import com.ibm.rqm.xml.bind.Channelscript;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Keyword;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Element;

/**
 * The type argument Keyword is the JAXB root that marshal returns. IRichTextProducer adds
 * getRichTextElements for the sections of a KeywordImpl.
 */
public class KeywordGetHandler 
	extends AbstractProcessEnableGetHandler<Keyword> implements IRichTextProducer<KeywordImpl>
{

    /** PredicateBinding map */
	private volatile static HashMap<String, IPredicateBinding> predicateBindingMap = null;

	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
	{
		if (predicateBindingMap == null) 
		{
			synchronized (KeywordGetHandler.class) 
			{
				if(predicateBindingMap == null)
				{ 

					BaseKeywordQueryModel.KeywordQueryModel keywordQueryModel = BaseKeywordQueryModel.KeywordQueryModel.ROOT;

					// These services are looked up once here and captured by the deserializers, so
					// the map holds them for as long as it lives.
					IProjectAliasService projectAliasService = (IProjectAliasService) getService(IProjectAliasService.class);
					IContributorService contributorService = (IContributorService) getService(IContributorService.class);
					IQueryService queryService = (IQueryService)getService(IQueryService.class);

					BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
					// Matches categories whose type name equals the single string argument. It is
					// limited to category types whose scope equals this handler's item type name,
					// so keyword filters never match categories scoped to other item types.
					// distinct drops duplicate rows.
					IItemQuery categoryTypeItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryTypeItemQuery.filter(categoryQueryModel.categoryType().name()._eq(categoryTypeItemQuery.newStringArg())
							._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
					categoryTypeItemQuery.distinct();

					// Uses the same scope limit, but its single string argument is compared with
					// the category name.
					IItemQuery categoryItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryItemQuery.filter(categoryQueryModel.name()._eq(categoryItemQuery.newStringArg())
							._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
					categoryItemQuery.distinct();

					// Takes two string arguments, filled in order: first the category name, then
					// the category type name.
					IItemQuery compoundCategoryItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					compoundCategoryItemQuery.filter(categoryQueryModel.name()._eq(compoundCategoryItemQuery.newStringArg())
							._and(categoryQueryModel.categoryType().name()._eq(compoundCategoryItemQuery.newStringArg()))
							._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
					compoundCategoryItemQuery.distinct();

					predicateBindingMap = new HashMap<String, IPredicateBinding>();


					predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(keywordQueryModel.projectArea(), new ProjectAreaAliasDeserializer(projectAliasService)));
					predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(keywordQueryModel.projectArea(), new ItemOidUriDeserializer()));
					// creator and owner take a contributor id directly. The /@resource variants
					// wrap the same ContributorIdDeserializer in an ItemNameUriDeserializer.
					predicateBindingMap.put("creator", new SingleItemPredicateBinding(keywordQueryModel.originator(), new ContributorIdDeserializer(contributorService)));
					predicateBindingMap.put("creator/@resource", new SingleItemPredicateBinding(keywordQueryModel.originator(), new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
					predicateBindingMap.put("owner", new SingleItemPredicateBinding(keywordQueryModel.owner(), new ContributorIdDeserializer(contributorService)));
					predicateBindingMap.put("owner/@resource", new SingleItemPredicateBinding(keywordQueryModel.owner(), new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
					predicateBindingMap.put("updated", new DateTimePredicateBinding(keywordQueryModel.modified()));
					predicateBindingMap.put("title", new StringPredicateBinding(keywordQueryModel.name()));
					predicateBindingMap.put("tags", new StringPredicateBinding(keywordQueryModel.tags()));
					// category/@term filters the keyword's collections through
					// categoryTypeItemQuery. category/@value hands both the name-only query and
					// the name-plus-type query to one compound deserializer.
					predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding(keywordQueryModel.collections(), new QueriedStringDeserializer(queryService, categoryTypeItemQuery)));
					predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding(keywordQueryModel.collections(), new QueriedStringsCompoundDeserializer(queryService, categoryItemQuery, compoundCategoryItemQuery)));
				}
			}
		}
		// The same map instance is returned to every caller and every instance, so any change to
		// it affects all keyword requests.
		return predicateBindingMap;
	}
	
	/**
	 * Handle prefetching of any other related items
	 * @throws TeamRepositoryException 
	 */
	@SuppressWarnings("unchecked") 
	@Override 
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException 
	{
		// When abbreviate is true, marshal skips the sections inside its !abbreviate block, so no
		// caches are built. The remotescript section still runs and fetches from the repository
		// instead.
		if(!abbreviate)
		{
			Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap< IItemType, Map<UUID, ItemInfo>>();
			
			// Each entry maps item UUIDs to ItemInfo for one related item type, selected by the
			// label passed last.
			cacheMap.put(IVersionedExecutionScript.ITEM_TYPE,prefetch(handles, BaseKeywordQueryModel.KeywordQueryModel.ROOT,"Script"));
			cacheMap.put(ICategory.ITEM_TYPE, prefetch(handles, BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT, "Category"));
			// Creator and owner results share one map keyed by contributor UUID. A contributor who
			// is both appears once, and putAll lets the owner entry replace the creator entry for
			// that UUID.
			Map<UUID, ItemInfo> contributorMap = prefetch(handles, BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT, "Creator");
			contributorMap.putAll(prefetch(handles, BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT, "Owner"));
			cacheMap.put(IContributor.ITEM_TYPE, contributorMap);
			cacheMap.put(ITemplate.ITEM_TYPE, prefetch(handles, BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT, "Template"));
			
			return cacheMap;
		}
		else
		{
			// The raw EMPTY_MAP is why unchecked warnings are suppressed. The map is immutable, so
			// callers cannot add to it.
			return Collections.EMPTY_MAP;
		}
	}

	/**
	 * Uses the keyword's external id when it is non-blank, otherwise builds a synthetic id. Either
	 * one is then resolved into a full URI string under the request's resource type.
	 */
	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException
	{
		IKeyword keyword = (IKeyword) item;
		String resourceId = keyword.getExternalId();
		if (resourceId == null || resourceId.trim().isEmpty())
		{
			// Example: resource type "keyword" and numeric id 12 give getIRIPrefix() +
			// "keyword:12".
			resourceId = getIRIPrefix() + uri.getResourceType() + ":" + keyword.getId();
		}

		return uri.resolve(uri.getResourceType(), resourceId).toString(true);	
	}
	
	/**
	 * Marshals the given item to its JAXB representation.
	 * <p>
	 * @param item
	 *         A root item to marshal.
	 * @param uri
	 *         An request represented as an {@link IIntegrationServiceURI URI}.
	 * @return A JAXB root type.
	 */
	@Override
	protected Keyword marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException
	{
		// Script links carry the versioned script's UUID as an extra id only when the request
		// metadata is exactly "UUID". The comparison is null-safe because the literal comes first.
		boolean includeVegaId = "UUID".equals(uri.getMetadata());
		
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// Uses the full state already on the handle when present, and fetches the item otherwise.
		IKeyword keyword = (IKeyword) item.getFullState();
		if (keyword == null)
		{
			keyword = (IKeyword) RepositoryUtils.fetchItem(itemService, item);
		}

		Keyword jaxbKeyword = new Keyword();
		IOptionRestService optSvc = (IOptionRestService) getService(IOptionRestService.class);
		UUID projectAreaItemId = uri.getProjectArea().getItemId();
		// Read once per keyword. Channel-bound script associations are left out of channelscript
		// unless channels are enabled for the request's project area.
		boolean isChannelEnabled = PlanningRestUtil.isChannelEnabled(optSvc, projectAreaItemId); 
		
		// Each section is emitted when fields is null, meaning all fields, or when fields selects
		// that name. identifier, title, description and updated are emitted even in abbreviated
		// output.
		if (fields == null || fields.select("identifier"))
		{
			jaxbKeyword.setIdentifier(resolveIdentifierProperty(uri, keyword));
		}
		
		if(fields == null || fields.select("title"))
		{
			jaxbKeyword.setTitle(keyword.getName());
		}
		
		if (fields == null || fields.select("description"))
		{
			jaxbKeyword.setDescription(keyword.getDescription());
		}
		
		if(fields == null || fields.select("updated"))
		{
			// updated
			Date modified = keyword.modified();
			if (modified != null)
			{
				// Converted with the request's ETL mode flag. A null modified date leaves updated
				// unset.
				XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode());
				jaxbKeyword.setUpdated(calendar);
			}
		}
						
		// Everything up to the end-of-abbrev brace is left out of abbreviated output. The
		// remotescript section after that brace is not.
		if (!abbreviate)
		{
		if(fields == null || fields.select("creator"))
		{
			IContributorHandle originatorHandle = keyword.getOriginator();
			if (originatorHandle != null)
			{
				// Prefers contributor info from the cache. The creator's resource URI then comes
				// from JaxbUtils using the cached user id, and may be null.
				ContributorInfo originatorInfo = (ContributorInfo) (Object) uri.getCachedItem(originatorHandle);
				if (originatorInfo != null)
				{
					Creator creator = new Creator();
					creator.setContent(originatorInfo.userId);
					
					URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService) getService(IServerDescriptionService.class), originatorHandle,originatorInfo.userId);
					creator.setResource(contributorUri == null ? null: contributorUri.toString());

					jaxbKeyword.setCreator(creator);
				}
				else
				{
					// When nothing is cached, the contributor is fetched and creator is built from
					// it. If the fetch yields null, no creator is set.
					IContributor originatorContributor = (IContributor) RepositoryUtils.fetchItem(itemService, keyword.getOriginator(), null);
					if (originatorContributor != null)
					{
						Creator creator = new Creator();
						creator.setResource(getContributorURI(originatorContributor));
						creator.setContent(originatorContributor.getUserId());

						jaxbKeyword.setCreator(creator);
					}					
				}
			}
		}
		
		if(fields == null || fields.select("owner"))
		{
			//owner
			jaxbKeyword.setOwner(utilGetJazzUser(uri, itemService,keyword.getOwner()));
		}
		
		if(fields == null || fields.select("tags"))
		{
			//tags
			jaxbKeyword.setTags(keyword.getTags());
		}
		
		if(fields == null || fields.select("webId"))
		{
			jaxbKeyword.setWebId(keyword.getId());
		}
		
		// Emits one category for each non-null, non-archived category in the keyword's
		// collections. The time taken is logged when detailed perf logging is on.
		if(fields == null || fields.select("category"))
		{
			//category
			long startCat = System.currentTimeMillis();
			for (ICategoryHandle categoryHandle : keyword.getCollections())
			{
				if (categoryHandle == null)
				{
					continue;
				}

				categoryHandle.getItemId().getUuidValue();
				// Cached category info is used as it is. Otherwise the category and its type are
				// fetched, and info is built only when neither is archived. A null cat therefore
				// means the entry is skipped.
				CatInfo cat = (CatInfo) (Object) uri.getCachedItem(categoryHandle);
				if (cat == null)
				{
					ICategory category = (ICategory) RepositoryUtils.fetchItem(itemService, categoryHandle);
					ICategoryType type = (ICategoryType) RepositoryUtils.fetchItem(itemService, category.getCategoryType(), IRepositoryItemService.COMPLETE);
					if (!category.isArchived() && !type.isArchived())
					{
						cat = new CatInfo(category.getName(), type.getName(), type.getItemId().getUuidValue(), category.isArchived() || type.isArchived(), category.getExternalId());
					}
				}

				// This check also drops cached entries marked archived. term carries the category
				// type name and value carries the category name.
				if (cat != null && !cat.isArchived)
				{
					Keyword.Category jaxbCategory = new Keyword.Category();
					jaxbCategory.setTerm(cat.typeName);
					jaxbCategory.setValue(cat.name);
					jaxbKeyword.getCategory().add(jaxbCategory);
				}
			}
			
			if (PerfLog.isDetailEnabled())
			{
				PerfLog.logDetail(uri.getResourceType(), "TestcaseGetHandler.marshal_buildJaxbFull_cat", System.currentTimeMillis() - startCat);
			}
		}
		

		// Adds a template link only when both an id and a UUID are found. A cached ItemInfo
		// supplies its external id and item UUID. A fetched template supplies its id only if it is
		// not archived.
		if(fields == null || fields.select("template"))
		{
			long startT = System.currentTimeMillis();
			ITemplateHandle templateHandle = keyword.getTemplate();
			if (templateHandle != null)
			{
				String templateId = null;
				String templateUUID = null;
				ItemInfo templateInfo = (ItemInfo) uri.getCachedItem(templateHandle);
				if (templateInfo != null)
				{
					templateId = templateInfo.externalId;
					templateUUID = templateInfo.itemId.getUuidValue();
				}
				else
				{
					ITemplate template = (ITemplate) RepositoryUtils.fetchItem(itemService, templateHandle);
					if (!template.isArchived()) // archived templates are not exposed
					{
						templateId = template.getId();
						templateUUID = template.getItemId().getUuidValue();
					}
				}
				
				if (templateId != null && templateUUID != null)
				{
					Keyword.Template jaxbTemplate = new Keyword.Template();
					// The href is resolved from "template/keyword/" + id, relative to the request
					// URI.
					IIntegrationServiceURI templateUri = uri.resolveHref("template/keyword/" + templateId);
					jaxbTemplate.setHref(templateUri.toString());
					jaxbKeyword.setTemplate(jaxbTemplate);
				}
			}

			if (PerfLog.isDetailEnabled())
			{
				PerfLog.logDetail(uri.getResourceType(), "KeywordGetHandler.marshal_buildJaxbFull_template", System.currentTimeMillis() - startT);
			}
		}
		
		// Groups the keyword's channel-script associations into one Channelscript per key. The key
		// is the empty string for associations without a channel, and the channel name otherwise.
		// Each group holds at most one default script and any number of test scripts. The map is a
		// HashMap, so the output order of groups is not defined.
		if(fields == null || fields.select("channelscript"))
		{			
			List<IKeywordChannelScriptAssociationHandle> handles = keyword.getChannelScriptRelation();
			HashMap<String, Channelscript> channelScriptMap = new HashMap<String, Channelscript>();
			for (IKeywordChannelScriptAssociationHandle kcsaHandle: handles)
			{
				IKeywordChannelScriptAssociation association = (IKeywordChannelScriptAssociation)itemService.fetchItem(kcsaHandle, null);
				Channelscript.Channel channel = new Channelscript.Channel();
				Channelscript cScript = null;
				ChannelHandle channelhandle = association.getChannel();
				// Associations without a channel share the "" group. Its Channel element is
				// created without an href.
				if (channelhandle == null)
				{
					//TODO verify if we need to handle default keys, other than through ""
					if (channelScriptMap.get("")==null)
					{
						cScript = new Channelscript();	
						cScript.setChannel(channel);
					}
					else
					{
						cScript = channelScriptMap.get("");
					}
					// Script info comes from the cache or, when nothing is cached, from the
					// versioned script and its execution script. isManual is true only when the
					// script type equals the manual script type string.
					ScriptInfo scriptInfo = (ScriptInfo) (Object) uri.getCachedItem(association.getVScript());
					if (scriptInfo == null)
					{
						IVersionedExecutionScript verScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, association.getVScript());
						IExecutionScriptHandle scriptHandle = verScript.getExecutionScript();
						IExecutionScript execScript = (IExecutionScript) RepositoryUtils.fetchItem(itemService, scriptHandle);
						scriptInfo = new ScriptInfo(execScript.getId(),     
								execScript.getExternalId(),  
								verScript.getRevision(),
								verScript.isSnapshot(), 
								(execScript.getScriptType() != null && "com.ibm.rqm.planning.common.scripttype.manual".equals(execScript.getScriptType())) //manual scripts have the scripttype set, function scripts do not
								);
					}
					String scriptHref = null;
					// OSLC link requests get an OSLC URI for the versioned script. Other requests
					// get a "testscript/" path for manual scripts or a "remotescript/" path for
					// others, followed by the external id or a prefixed numeric id.
					if (uri.isOslcLinksRequest())
					{
						//TODO verify that this is the appropriate resourceType
						URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), association.getVScript());
						scriptHref = oslcURI.toString();
					}
					else
					{
						String suffix = "";
						if (!scriptInfo.isManual)
							{
								suffix = "remotescript";
							}
						else
							{
								suffix = "testscript";
							}
						String id_script=scriptInfo.externalId; 
						if (id_script == null || id_script.length() == 0)
						{
							// Example: a manual script with no external id and id 5 yields
							// getIRIPrefix() + "testscript:5". The href is then resolved from
							// "testscript/" + that id.
							id_script = getIRIPrefix() + suffix + ":" + scriptInfo.id;
						}

						IIntegrationServiceURI scriptUri = uri.resolveHref(suffix + "/" + id_script);

						scriptHref = scriptUri.toString();
					}	
					
					// A later default association in the same group replaces the earlier default,
					// while test scripts accumulate.
					if(association.isDefaultScript())
					{

							Channelscript.Defaultscript jaxbDefaultScript = new Channelscript.Defaultscript();
							jaxbDefaultScript.setHref(scriptHref);
							cScript.setDefaultscript(jaxbDefaultScript);

					}
					else
					{
						Channelscript.Testscript jaxbScript = new Channelscript.Testscript();
						jaxbScript.setHref(scriptHref);
						cScript.getTestscript().add(jaxbScript);
					}
					// The put also happens when cScript came from the map, because a newly created
					// Channelscript is reachable only through this put. continue skips the channel
					// handling below.
					channelScriptMap.put("", cScript);
					continue;
				}
				// channel-bound scripts are only returned when channels are enabled
				
				if (!isChannelEnabled)
				{
					continue;
				}
				
				// The channel href uses the channel's external id, or its internal id as text when
				// the external id is empty.
				Channel ch = (Channel)itemService.fetchItem(channelhandle, null);
				
				String id = ch.getExternalId(); 
				
				if (id == null || id.length() == 0 )
				{
					id = ch.getInternalId() + "";
				}
				IIntegrationServiceURI href = uri.resolveHref("channel/" + id);
				channel.setHref(href.toString());
				
				
				// Grouping is by channel name. Associations whose channels share a name go into
				// one Channelscript, which keeps the channel href set by the first of them.
				String key = ch.getName();

				if (channelScriptMap.get(key)==null)
				{
					cScript = new Channelscript();	
					cScript.setChannel(channel);
				}
				else
				{
					cScript = channelScriptMap.get(key);
				}
				// Uses the same script lookup and href rules as the no-channel branch above.
				ScriptInfo scriptInfo = (ScriptInfo) (Object) uri.getCachedItem(association.getVScript());
				if (scriptInfo == null)
				{
					IVersionedExecutionScript verScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, association.getVScript());
					IExecutionScriptHandle scriptHandle = verScript.getExecutionScript();
					IExecutionScript execScript = (IExecutionScript) RepositoryUtils.fetchItem(itemService, scriptHandle);
					scriptInfo = new ScriptInfo(execScript.getId(),     
							execScript.getExternalId(),  
							verScript.getRevision(),
							verScript.isSnapshot(), 
							(execScript.getScriptType() != null && "com.ibm.rqm.planning.common.scripttype.manual".equals(execScript.getScriptType())) //manual scripts have the scripttype set, function scripts do not
							);
				}
				String scriptHref = null;
				if (uri.isOslcLinksRequest())
				{
					//TODO verify that this is the appropriate resourceType
					URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), association.getVScript());
					scriptHref = oslcURI.toString();
				}
				else
				{
					String suffix = "";
					if (!scriptInfo.isManual)
						{
							suffix = "remotescript";
						}
					else
						{
							suffix = "testscript";
						}
					String id_script=scriptInfo.externalId; 
					if (id_script == null || id_script.length() == 0)
					{
						id_script = getIRIPrefix() + suffix + ":" + scriptInfo.id;
					}
	
					IIntegrationServiceURI scriptUri = uri.resolveHref(suffix + "/" + id_script);
	
					scriptHref = scriptUri.toString();
				}	
				
				if(association.isDefaultScript())
				{

						Channelscript.Defaultscript jaxbDefaultScript = new Channelscript.Defaultscript();
						jaxbDefaultScript.setHref(scriptHref);
						cScript.setDefaultscript(jaxbDefaultScript);

				}
				else
				{
					Channelscript.Testscript jaxbScript = new Channelscript.Testscript();
					jaxbScript.setHref(scriptHref);
					cScript.getTestscript().add(jaxbScript);
				}
				// Put back for the same reason as for the "" key.
				channelScriptMap.put(key, cScript);

			}//end channelscriptrelation for loop
			
			for (Channelscript cScript : channelScriptMap.values())
			{
				jaxbKeyword.getChannelscript().add(cScript);
			}
		}
		
		// defaultscript points at the keyword's own versioned default script, which is separate
		// from channel defaults. No link is added when the keyword has none.
		if (fields == null || fields.select("defaultscript"))
		{
			IVersionedExecutionScriptHandle verDefaultScriptHandle = keyword.getVDefaultScript();
			if (verDefaultScriptHandle != null)
			{
				ScriptInfo scriptInfo = (ScriptInfo) (Object) uri.getCachedItem(verDefaultScriptHandle);
				if (scriptInfo == null)
				{
					IVersionedExecutionScript verDefaultScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, verDefaultScriptHandle);
					IExecutionScriptHandle defScriptHandle = verDefaultScript.getExecutionScript();
					IExecutionScript execScript = (IExecutionScript) RepositoryUtils.fetchItem(itemService, defScriptHandle);
					scriptInfo = new ScriptInfo(execScript.getId(),     
							execScript.getExternalId(),  
							verDefaultScript.getRevision(),
							verDefaultScript.isSnapshot(), 
							(execScript.getScriptType() != null && "com.ibm.rqm.planning.common.scripttype.manual".equals(execScript.getScriptType())) //manual scripts have the scripttype set, function scripts do not
								);
				}
				String scriptHref = null;
				// Uses the same OSLC-or-path choice as the channel sections, but it builds the
				// OSLC URI from the default script handle itself.
				if (uri.isOslcLinksRequest())
				{
					//TODO verify that this is the appropriate resourceType
					URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), verDefaultScriptHandle);
					scriptHref = oslcURI.toString();
				}
				else
				{
					String suffix = "";
					if (!scriptInfo.isManual)
						{
							suffix = "remotescript";
						}
					else
						{
							suffix = "testscript";
						}
					String id=scriptInfo.externalId; 
					if (id == null || id.length() == 0)
					{
						id = getIRIPrefix() + suffix + ":" + scriptInfo.id;
					}
	
					IIntegrationServiceURI defaultscriptUri = uri.resolveHref(suffix + "/" + id);
					
					scriptHref = defaultscriptUri.toString();
				}
				Keyword.Defaultscript jaxbDefaultScript = new Keyword.Defaultscript();
				jaxbDefaultScript.setHref(scriptHref);
				// With "UUID" metadata, the link also carries the versioned script's UUID.
				if (includeVegaId) 
				{
					jaxbDefaultScript.setId(verDefaultScriptHandle.getItemId().getUuidValue());
				}
				jaxbKeyword.setDefaultscript(jaxbDefaultScript);
			}
		}
		
		// testscript always uses the "testscript/" path and the "testscript:" synthetic prefix,
		// without checking isManual.
		if (fields == null || fields.select("testscript"))
		{
			IVersionedExecutionScriptHandle verTestScriptHandle = keyword.getVManualScript();
			if (verTestScriptHandle != null)
			{
				ScriptInfo scriptInfo = (ScriptInfo) (Object) uri.getCachedItem(verTestScriptHandle);
				if (scriptInfo == null)
				{
					IVersionedExecutionScript verTestScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, verTestScriptHandle);
					IExecutionScriptHandle defTestScriptHandle = verTestScript.getExecutionScript();
					IExecutionScript execTestScript = (IExecutionScript) RepositoryUtils.fetchItem(itemService, defTestScriptHandle);
					scriptInfo = new ScriptInfo(execTestScript.getId(),     
							execTestScript.getExternalId(),  
							verTestScript.getRevision(),
							verTestScript.isSnapshot(), 
							(execTestScript.getScriptType() != null && "com.ibm.rqm.planning.common.scripttype.manual".equals(execTestScript.getScriptType())) //manual scripts have the scripttype set, function scripts do not
								);
				}
				String scriptHref = null;
				if (uri.isOslcLinksRequest()) 
				{
					//TODO verify that this is the appropriate resourceType
					URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), verTestScriptHandle);
					scriptHref = oslcURI.toString();
				}
				else
				{
					String testScriptId = scriptInfo.externalId;
					if (testScriptId == null || testScriptId.length() == 0)
					{
						testScriptId = getIRIPrefix() + "testscript:" + scriptInfo.id; 
					}
	
					IIntegrationServiceURI testScriptUri = uri.resolveHref("testscript/" + testScriptId);
					
					scriptHref = testScriptUri.toString();
				}
				Keyword.Testscript jaxbTestScript = new Keyword.Testscript();
				jaxbTestScript.setHref(scriptHref); 
				if (includeVegaId)
				{
					jaxbTestScript.setId(verTestScriptHandle.getItemId().getUuidValue());
				}
				jaxbKeyword.setTestscript(jaxbTestScript);
			}
		}//end defscript
		}//end !abbrev
		
		// Runs for abbreviated output as well. Lists only associations without a channel whose
		// script is not manual.
		if(fields ==null || fields.select("remotescript"))
		{
			List<IKeywordChannelScriptAssociationHandle> associationHandles = keyword.getChannelScriptRelation();
			for (IKeywordChannelScriptAssociationHandle handle : associationHandles)
			{
				// Associations are fetched again here, because the channelscript section may not
				// have run.
				IKeywordChannelScriptAssociation association = (IKeywordChannelScriptAssociation) RepositoryUtils.fetchItem(itemService, handle);
				
				
				if (association.getChannel() !=null)
				{
					continue;
				}
				IVersionedExecutionScriptHandle verTestScriptHandle = association.getVScript();
				if (verTestScriptHandle != null)
				{
					ScriptInfo scriptInfo = (ScriptInfo) (Object) uri.getCachedItem(verTestScriptHandle);
					if(scriptInfo==null)
					{
						IVersionedExecutionScript verDefaultScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, verTestScriptHandle);
						IExecutionScriptHandle defScriptHandle = verDefaultScript.getExecutionScript();
						IExecutionScript execScript = (IExecutionScript) RepositoryUtils.fetchItem(itemService, defScriptHandle);
							
							scriptInfo = new ScriptInfo(
							execScript.getId(),
							execScript.getExternalId(),
							verDefaultScript.getRevision(),
							verDefaultScript.isSnapshot(),
							(execScript.getScriptType() !=null && "com.ibm.rqm.planning.common.scripttype.manual".equals(execScript.getScriptType()))
							//manual script have the scripttype set, function scripts do not
							);
					}

					// Manual scripts are skipped. The rest get an OSLC URI or a "remotescript/"
					// href.
					if(!scriptInfo.isManual)
					{
						String scriptHref = null;
						if(uri.isOslcLinksRequest())
						{
							URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), verTestScriptHandle);
							scriptHref = oslcURI.toString();
						}
						else
						{
							String suffix="remotescript";
							String id=scriptInfo.externalId;
							if(id==null || id.length()==0)
							{
								// Example: an empty external id and id 8 give getIRIPrefix() +
								// "remotescript:8".
								id=getIRIPrefix()+suffix+":"+scriptInfo.id; 
							}
							IIntegrationServiceURI scriptUri=uri.resolveHref(suffix+"/"+id);	
							scriptHref=scriptUri.toString();
						}
					
							
						//create the link to remote script
						Keyword.Remotescript jaxbScript = new Keyword.Remotescript();
						jaxbScript.setHref(scriptHref);
						if (includeVegaId)
						{
							jaxbScript.setId(verTestScriptHandle.getItemId().getUuidValue());
						}
						jaxbKeyword.getRemotescript().add(jaxbScript);
					}

				}
			}//end remotescript loop
		}//end remotescript
		

		return jaxbKeyword;
	}

	/**
	 * Gets an item for the specified integration service <code>URI</code>
	 * <p>
	 * @param iuri
	 *            An involved integration service actor represented by a <code>URI</code>.
	 * @return An asset handle.
	 * @throws TeamRepositoryException
	 */
	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException
	{
		// Looks up a keyword in the request's project area, either by numeric id or by external
		// id. Returns the first match, or null when there is none.
		IKeywordRestService.ParamsGetKeyword paramsGetKeyword = new IKeywordRestService.ParamsGetKeyword();
		
		String externalId = iuri.getId();
		String iriPrefix = getIRIPrefix() + getURIPrefix();
		
		paramsGetKeyword.projectAreaItemId = iuri.getProjectArea().getItemId().getUuidValue();
		// Ids that begin with getIRIPrefix() + getURIPrefix() are synthetic. The one character
		// after the prefix is skipped as the ":" separator, and the rest is parsed as an int.
		// Example: prefix P and id "P:42" set id 42. A non-numeric remainder throws
		// NumberFormatException. Any other string is sent as the external id.
		if (externalId.startsWith(iriPrefix)) {
			int id = new Integer(externalId.substring(iriPrefix.length() + 1)); //skip the ":"
			paramsGetKeyword.id = id;
		} else {
			paramsGetKeyword.externalId = externalId;
		}

		IKeywordRestService keywordRestService = (IKeywordRestService) getService(IKeywordRestService.class);
		// Both a null array and an empty array lead to null. When several keywords match, only the
		// first is returned.
		IKeyword[] keywords = keywordRestService.getKeywords(paramsGetKeyword); 

		/* Get the item and check to see if it is defined */
		if (keywords != null && keywords.length > 0) {
			return keywords[0];
		}
		else {
			return null;
		}
	}
	
	/*
	 * Returns the archived state of the item
	 */
	@Override
	public boolean isArchived(IItem item)
	{
		// Throws ClassCastException for items that are not IKeyword.
		IKeyword kw = (IKeyword) item;
		return kw.isArchived();
	}
	
	/**
	 * Get the item type to be handled.
	 */
	@Override
	public IItemType getItemType() 
	{
		// Also supplies the scope name that the category queries in getPredicateBindingMap compare
		// against.
		return IKeyword.ITEM_TYPE;
	}
	

	@Override 
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException
	{
		// The parameters list must line up, in order, with the argument placeholders created in
		// the predicate. resolveProjectAreasFilter and resolveFieldsFilter append their values,
		// and the modifiedSince date is appended last.
		BaseKeywordQueryModel.KeywordQueryModel queryModel = BaseKeywordQueryModel.KeywordQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();
		
		// Always make sure we filter on project area
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
		// A null predicate means there is no project area to filter on, so the empty page is
		// returned without running any query.
		if (predicate == null)
		{
			// no project areas to filter on, return the empty result
			return IItemQueryPage.EMPTY_RESULT;
		}

		// ignore items without an id
		predicate = predicate._and(queryModel.id()._isNull()._not());

		// add a filter to handle archived 
		if(!includeArchived)
		{
			// When archived items are excluded, only keywords whose archived flag is false pass.
			predicate = predicate._and(queryModel.archived()._eq(false));
		}

		// add in all the fields conditions
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		
		// modifiedSince is read from the request headers map. Only keywords modified strictly
		// after that time pass.
		String dateString = requestHeaders.get("modifiedSince");

		if(dateString != null)
		{
			try
			{
				// The date placeholder is created before its value is added, which keeps the
				// parameter order. If Util.parseDate rejects the text with
				// IllegalArgumentException, the error is logged and rethrown, so the whole query
				// fails.
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));		
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
				parameters.add(modifiedDate);
			}
			catch (java.lang.IllegalArgumentException e)
			{
				log.warn("Cannot parse modifiedSince request parameter: " + dateString, e);
				throw e;
			}
		}
		
		query.filter(predicate);

		// sortings
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
	
		// distinct
		query.distinct();

		IQueryService qSvc = (IQueryService)getService(IQueryService.class);
		
		// maxPageSize limits the size of the returned page.
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]),  maxPageSize);
				
		return queryPage;
	}

	@Override
	protected String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException
	{
		// Example: an item UUID value U gives "&subAction=viewKeyword&itemId=U".
		return "&subAction=viewKeyword&itemId=" + itemHandle.getItemId().getUuidValue();
	}
	
    @Override
    public List<Element> getRichTextElements(KeywordImpl keyword, boolean isEtlMode, Long richtextMaxLengthOverwrite) throws TeamRepositoryException
    {
        long start = System.currentTimeMillis();

        log.trace("ENTER: " + KeywordGetHandler.class + ":getRichTextElements: " + keyword);

        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
        List<Element> richtextElements = new ArrayList<Element>();

        List<ISection> sections = keyword.getSections();

        try
        {
            // Sections are handled in list order, each through addSectionRichTextElement with
            // Keyword.class as the element type.
            for(ISection section : sections)
            {
                addSectionRichTextElement(section, richtextElements, Keyword.class, isEtlMode, richtextMaxLengthOverwrite);
            }
        } catch (UnsupportedEncodingException e)
        {
            // An encoding failure in any section aborts the whole call as a
            // TeamRepositoryException, and no elements are returned.
            throw new TeamRepositoryException(e);
        }

        log.trace("EXIT: " + KeywordGetHandler.class + ":getRichTextElements");
        if (PerfLog.isDetailEnabled())
        {
            PerfLog.logDetail("keyword", "KeywordGetHandler.getRichTextElements", System.currentTimeMillis() - start);
        }
        return richtextElements;
    }
    
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) 
	{
		// Narrows a keyword query model to its originator so the base class selects creator
		// columns from it. Any other model yields null.
		if(model instanceof BaseKeywordQueryModel.KeywordQueryModel) 
		{
			BaseContributorQueryModel.ContributorQueryModel contributorModel = ((BaseKeywordQueryModel.KeywordQueryModel)model).originator();
			return super.getCreatorSelectionElements(contributorModel);
		}
		return null;
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model)
	{
		// Follows the same pattern as getCreatorSelectionElements, using the keyword owner instead
		// of the originator.
		if(model instanceof BaseKeywordQueryModel.KeywordQueryModel)
		{
			BaseContributorQueryModel.ContributorQueryModel contributorModel = ((BaseKeywordQueryModel.KeywordQueryModel)model).owner();
			return super.getOwnerSelectionElements(contributorModel);
		}
		return null;
	}
}
