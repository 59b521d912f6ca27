package com.ibm.rdm.fronting.server.compact.internal.loader;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.link.ClientLink;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.services.JSONUtils;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.compact.internal.CompactParams;
import com.ibm.rdm.fronting.server.compact.internal.info.ExternalCompactInfo;
import com.ibm.rdm.fronting.server.compact.internal.info.ICompactResourceInfo;
import com.ibm.rdm.fronting.server.compact.internal.info.LinkCompactInfo;
import com.ibm.rdm.fronting.server.compact.internal.info.LinkDetails;
import com.ibm.rdm.fronting.server.compact.internal.info.LinkList;
import com.ibm.rdm.fronting.server.compact.internal.info.LinkSummary;
import com.ibm.rdm.fronting.server.compact.internal.info.LinkTypeInfo;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.UnauthorizedException;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.services.links.ILinkQueryUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.validity.DefaultValidityProfile;
import com.ibm.rdm.fronting.server.services.validity.IValidityService;
import com.ibm.rdm.fronting.server.services.validity.Validity;
import com.ibm.rdm.fronting.server.services.validity.ValidityParams;
import com.ibm.rdm.fronting.server.services.validity.ValidityService;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.osgi.util.NLS;

/**
 * DataLoader class that tries to load all links to other resources associated with a given ICompactResourceInfo.  It then
 * groups the links by type, calculates start and end labels and returns the results in a LinkDetails instance, which contains
 * a list of LinkSummaries and an authentication indicator.
 */
public class LinkDataLoader extends DataLoader<LinkDetails> {

	// the maximum links to display for each link type
	public static final int MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE = 15;
	//Maximum number of links to queryView when collecting the links lables and titles.
	private static final int CHUNK_SIZE = 50;
	
	private final ICompactResourceInfo info;

	/**
	 * Orders compact infos by numeric id, falling back to string comparison.
	 */
	class LinkComparator implements Comparator<ICompactResourceInfo>{

		/**
		 * Ids are compared as numbers when both parse as longs, otherwise as strings, so a numeric
		 * id against a URI falls back to plain string order. Any failure is rethrown unchecked,
		 * which aborts the whole sort.
		 */
		public int compare(ICompactResourceInfo info1,
				ICompactResourceInfo info2) {
			//some of the links data is missing the id so we substitute it with the URI, or Long.MAX_VALUE if that is missing too
			try{				
				String id1 = info1.getId();
				if (id1==null)
					id1 = info1.getUri();
				// With neither id nor URI, Long.MAX_VALUE sorts the entry after every numeric id.
				if (id1==null)
					id1 = String.valueOf(Long.MAX_VALUE);
				
				String id2 = info2.getId();			
				if (id2==null)
					id2 = info2.getUri();
				if (id2==null)
					id2 = String.valueOf(Long.MAX_VALUE);
				
				try{
					Long idL1 = Long.parseLong(id1);
					Long idL2 = Long.parseLong(id2);			
					return idL1.compareTo(idL2);
				}
				catch (NumberFormatException e){			
					//in case we failed to parse the numbers simply compare the string value 				
					return id1.compareTo(id2);
				}
			}
			catch(Exception e){
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Returns an instance of LinkDataLoader for a given ICompactResourceInfo
	 * 
	 * @param forResource the compact info for the resource whose links are to be loaded
	 * @return an instance of LinkDataLoader for the given resource
	 */
	public static LinkDataLoader getInstance(ICompactResourceInfo forResource) {
		return new LinkDataLoader(forResource);
	}
	
	/**
	 * The Constructor.
	 * 
	 * @param forResource
	 *            the ICompactResourceInfo instance containing the resource and
	 *            project context for whose links will be loaded.
	 */
	private LinkDataLoader(ICompactResourceInfo forResource) {
		this.info = forResource;
	}

	/**
	 * Loads and returns the links to other resources associated with the
	 * resource associated with this LinkDataLoader instance.
	 * 
	 * @param context
	 *            the parameters of the load request
	 * @return a LinkDetails instance, which contains a list of LinkSummaries and
	 *         an authentication indicator
	 */
	@Override
	public LinkDetails load(CompactParams context) {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLoggerDL, "LinkDL.load", true, false);
		String resourceURI = info.getUri();
		// The materialized view URI is the one matched against link source and target URLs further
		// down, so every later step uses it.
		resourceURI =OSLC20ContentHandler.convertViewURIToMaterializedViewURI(resourceURI).toString();
		LinkDetails linkDetails = new LinkDetails();
		linkDetails.setLinkSummaries(getLinkSummaries(context, resourceURI,linkDetails));
		perfLog.endTiming();
		return linkDetails;
	}

	/**
	 * Gets the summaries of all the links to other resources of the given resource and returns
	 * them as a List.
	 * 
	 * @param context the parameters of the load request
	 * @param resourceURI the URI of the resource whose link summaries are to be loaded
	 * @param linkDetails the details object that is marked when authentication fails
	 * @return the list of link summaries for the given resource
	 */
	private List<LinkSummary> getLinkSummaries(CompactParams context, String resourceURI, LinkDetails linkDetails) {
		List<ClientLink> links = getLinks(context, resourceURI, linkDetails);
		Map<String, List<ClientLink>> linksByLabel = groupLinksByLabel(context, resourceURI, links);
		Map<String,String> validityStatusMap = getValidityStatusMap(context, resourceURI, links);
		//If any validity statuses were found, apply them to the links
		if (validityStatusMap.size()>0) {
			for (ClientLink link : links) {
				if (!Strings.isNullOrEmpty(link.getAbout()) && validityStatusMap.containsKey(link.getAbout())) {
					link.setValidityStatus(Integer.parseInt(validityStatusMap.get(link.getAbout())));
				}
				// Links with no about URI get their validity under a composite key instead. This
				// expects at least one target and one source URL.
				if(Strings.isNullOrEmpty(link.getAbout()) && !Strings.isNullOrEmpty(link.getLinkTypeWellKnownUrl()) 
						&& DefaultValidityProfile.VALID_REMOTE_TYPES.contains(link.getLinkTypeWellKnownUrl()) ) {
					String OslclinkUri = null;
					// The key is type_target_source. getValidityStatusMap builds
					// type_source_target after swapping source and target for ValidatedBy,
					// Derives, Satisfy, Trace and Refines, so for those types both strings name
					// the same link.
					OslclinkUri =  new StringBuilder(link.getLinkTypeWellKnownUrl()).append("_").append(link.getTargetURLs().get(0)).append("_").append(link.getSourceURLs().get(0)).toString();
					// A missing or empty status is skipped because Integer.parseInt would throw on
					// it.
					if(!Strings.isNullOrEmpty(OslclinkUri) && !Strings.isNullOrEmpty(validityStatusMap.get(OslclinkUri)) && validityStatusMap.containsKey(OslclinkUri)){
						link.setValidityStatus(Integer.parseInt(validityStatusMap.get(OslclinkUri)));
					} 
				}
			}
		}
		List<LinkSummary> summaries = new ArrayList<LinkSummary>();
		// One summary per label, in HashMap order. Links dropped during grouping get no summary.
		for (String label : linksByLabel.keySet()) {
			List<ClientLink> linksForType = linksByLabel.get(label);
			summaries.add(getLinkSummary(context, resourceURI, label, linksForType));
		}
		return summaries;
		
	}
	//returns a Map of link URI to its validity status
	private Map<String, String> getValidityStatusMap(CompactParams context, String resourceURI, List<ClientLink> links) {
		Map<String,String> resMap = new HashMap<>();
		IConfig config = (IConfig)ServiceManager.getService(this, IConfig.class);
		// Both the server config flag and the validity service's own isEnabled setting must be on,
		// or the map stays empty.
		if (config.isLinkValidityEnabled()) {
			ValidityParams vp = context.init(new ValidityParams()); 
			IServiceResponse resp = IValidityService.READ_CONFIG.execute(vp);
			JSONObject validityConfig = resp.getAdapter(JSONObject.class);
			boolean isEnabled = (Boolean) validityConfig.get("isEnabled");
			if(!isEnabled) {
				return resMap;
			}
			List<IServiceRequest> requests =  Lists.newArrayList();
			JSONArray reqArr = new JSONArray();
			JSONArray resArr = new JSONArray();
			for (ClientLink link : links) {
				JSONObject reqObj = new JSONObject();
				String sourceUrl = "";
				String targetUrl = "";
				String linkType = null;
				List<String> targetURLs = ((ClientLink) link).getTargetURLs();
				List<String> sourceURLs = ((ClientLink) link).getSourceURLs();
				String getWellKnownLinkType = ((ClientLink) link).getLinkTypeWellKnownUrl();
				// The well-known link type URL wins over the plain link type URL.
				if(getWellKnownLinkType == null) {
					linkType = ((ClientLink) link).getLinkTypeUrl();
				}else {
					linkType = getWellKnownLinkType;
				}
				// For these link types the validity request runs in the opposite direction, so
				// source and target are exchanged before the first URL of each is taken.
				if (OSLCLinkType.ValidatedBy.getWellKnownURI().equals(linkType) 
						|| OSLCLinkType.Derives.getWellKnownURI().equals(linkType)
						|| OSLCLinkType.Satisfy.getWellKnownURI().equals(linkType)
						|| OSLCLinkType.Trace.getWellKnownURI().equals(linkType)
						|| OSLCLinkType.Refines.getWellKnownURI().equals(linkType)) {
					List<String> temp = targetURLs;
					targetURLs = sourceURLs;
					sourceURLs = temp;
				}
				// An empty URL list leaves the concept as an empty string.
				if(targetURLs.size() >= 1) {
					targetUrl = targetURLs.get(0);
				}
				if(sourceURLs.size() >= 1) {
					sourceUrl = sourceURLs.get(0);
				}
				
				// When the link type is null an empty request object is still added, so every link
				// still yields one request.
				if (link != null && linkType != null) {
					reqObj.put("linkType", linkType);
					// Remote links without an about URI are keyed as type_source_target.
					// getLinkSummaries rebuilds this key to find the status.
					if(Strings.isNullOrEmpty(((ClientLink) link).getAbout()) && DefaultValidityProfile.VALID_REMOTE_TYPES.contains(linkType)) {
						String OslclinkUri = null;
						OslclinkUri =  new StringBuilder(linkType).append("_").append(sourceUrl).append("_").append(targetUrl).toString();
						reqObj.put("linkUri", OslclinkUri);
					} else {
						reqObj.put("linkUri", ((ClientLink) link).getAbout());
					}					 
					reqObj.put("srcConcept", sourceUrl);
					reqObj.put("targetConcept", targetUrl);
				}
				reqArr.add(reqObj);
			}
			// One IS_VALID request per link. They are all sent together in the single bulk call
			// below.
			for(int index = 0 ; index< reqArr.size() ; index++) {
				JSONObject obj = (JSONObject)reqArr.get(index);
				ValidityParams params = new ValidityParams();
				context.init(params);
				params.setTargetConcept(JSONUtils.getJSONString(obj, "targetConcept"))
					.setSourceConcept(JSONUtils.getJSONString(obj, "srcConcept"))
					.setLinkType(JSONUtils.getJSONString(obj, "linkType"))
					.setLinkUri(JSONUtils.getJSONString(obj, Validity.PARAMS.LINK_URI));
				
				requests.add(IValidityService.IS_VALID.create(params));
			}
			
			List<IServiceExchange> exchanges  =  CoreServices.bulk(context.init(new CoreParams()),
					requests);
			for (IServiceExchange exchange : exchanges) {
				try {
					IServiceResponse response = exchange.getResponse();
					JSONObject obj = response.getAdapter(JSONObject.class);
					resArr.add(obj);
				}catch (NotFoundException e) {
					JSONObject obj = ValidityService.buildResponseObject((ValidityParams) exchange.getRequest().getParameters());
					obj.put("error", e.getLocalizedMessage());	
					resArr.add(obj);
				}					
			}
			for(int index = 0 ; index< resArr.size() ; index++) {
				JSONObject obj = (JSONObject)resArr.get(index);
				// The map is keyed by link URI. When two responses share a URI, the later one
				// wins.
				resMap.put(JSONUtils.getJSONString(obj, Validity.PARAMS.LINK_URI), JSONUtils.getJSONString(obj, "status"));
			}
			return resMap;
		}else {
			return resMap;
		}
	}
	
	/**
	 * Groups links by type label.
	 * 
	 * @param context the parameters of the load request
	 * @param resourceURI the URI of the resource whose links to groups by label
	 * @param links the list of links to group
	 * @return a map that maps to each link label in the list  all the links with that label
	 */
	private Map<String, List<ClientLink>> groupLinksByLabel(CompactParams context, String resourceURI, List<ClientLink> links) {
		Map<String, List<ClientLink>> map = new HashMap<String, List<ClientLink>>();
		for (ClientLink link : links) {
			String linkType = link.getLinkTypeUrl();
			// A link whose type model cannot be loaded is left out of every group.
			Model linkTypeModel = loadAttributeType(context, linkType);
			if(linkTypeModel != null){
				// when it is null we can't group the link, and were not able to find or load the resource	
				Resource linkTypeResource = linkTypeModel.getResource(linkType);
				// The label can be null when the type has no end label. HashMap accepts that, so
				// such links share a null-keyed group.
				String label = getLinkLabel(resourceURI, link, linkTypeResource);
				List<ClientLink> linksByLabel = map.get(label);
				if (linksByLabel == null) {
					linksByLabel = new ArrayList<ClientLink>();
					map.put(label, linksByLabel);
				}
				linksByLabel.add(link);
			}
		}
		return map;
	}

	/**
	 * Returns the LinkSummary whose label is the given label and whose links are stored in the given link list.
	 * 
	 * @param context the parameters of the load request
	 * @param resourceURI the URI of the resource for which the LinkSummary is being created
	 * @param label the label of the links in the summary
	 * @param links the list of links in the summary
	 * @return a LinkSummary with a given label and link list
	 */
	private LinkSummary getLinkSummary(CompactParams context, String resourceURI, String label, List<ClientLink> links) {
		LinkSummary summary = new LinkSummary();
		summary.setLinkLabel(label);
		// Groups are only created together with their first link, so the list is never empty here.
		summary.setLinkType(links.get(0).getLinkTypeUrl());
		summary.setIconUrl(LinkTypeInfo.getLinkTypeIcon(label));
		LinkList linkList = getLinkList(context, resourceURI, links);
		summary.setLinkList(linkList);
		return summary;
	}

	/**
	 * Creates and returns a LinkList for the given list of links and resource URI.
	 * 
	 * @param context the parameters of the load request
	 * @param resourceURI the uri of the resource from which the links to the creates LinkList are made
	 * @param links the links to include in the LinkList
	 * @return a LinkList with that includes the links
	 */
	private LinkList getLinkList(CompactParams context, String resourceURI, List<ClientLink> links) {
		int count = 0;
		List<ICompactResourceInfo> infos = new ArrayList<ICompactResourceInfo>();
		// Maps each far-end URL to its link. A URL reached by several links keeps the last one.
		// Hashtable rejects null keys, so every source and target URL must be non-null.
		Map<String,ClientLink> allLinksMap = new Hashtable<String,ClientLink>(); 
		List<String> allLinks = new ArrayList<String>();
		for (ClientLink link : links) {
			List<String> sources = link.getSourceURLs();
			List<String> targets = link.getTargetURLs();
			// A link whose source and target both contain the resource contributes both ends.
			if (sources.contains(resourceURI)) {
				allLinks.addAll(targets);
				for(String target : targets){
					allLinksMap.put(target, link);
				}
			}
			if (targets.contains(resourceURI)) {
				allLinks.addAll(sources);
				for(String source : sources){
					allLinksMap.put(source, link);
				}
			}
		}	
		int linksListSize = allLinks.size();
		ViewQueryResults results = ViewQueryResults.emptyResults();
		// URLs are queried in chunks of 50, and querying stops once more than 15 results are
		// collected. With 120 URLs and 20 hits in the first chunk, only URLs 0–49 are queried.
		for(int i=0; i< linksListSize && results.length() <= MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE ; i+=CHUNK_SIZE){
			List<String> linksChunk = allLinks.subList(i, Math.min(i+CHUNK_SIZE, linksListSize));
			// The property paths requested here must match the binding keys read in
			// loadFromSolution.
			ViewQueryResults chunkResults = executeViewQueryForMultipleCompactResources(context, linksChunk,  
					new String[] {DCTerms.title.getURI(), DCTerms.identifier.getURI(), RRMModules.module.getURI()+">.<"+DCTerms.title.getURI(),
					RRMType.WellKnownTypes.ArtifactFormat.getNamespace()});
			results.append(chunkResults);
		}
		IProjectTypeSystemProvider projectTypeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		Iterator<ViewQuerySolution> iterator = results.iterator();
		// At most 15 resolved links are shown. count is shared with the external loop below.
		while (iterator.hasNext() && count < MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE) {
			count++;
			ViewQuerySolution solution = iterator.next();			
			LinkCompactInfo info = loadFromSolution(solution, context);
			
			String toolTip = info.getId()+": "+info.getTitle();
			if(info.getModule() != null){
				String inModule = NLS.bind(RRSNLS.getNLS(Messages.class).LinkDataLoader_InModule, info.getModule());
				toolTip += " (" + inModule+ ")";
			}
			info.setToolTip(StringEscapeUtils.unescapeHtml4(toolTip));
			
			infos.add(info);
			URIUtil.ParsedURI resourceUri = URIUtil.parse(info.getUri());
			// The base URI is used because loadFromSolution adds configuration parameters to the
			// info URI.
			ClientLink thisLink = allLinksMap.get(resourceUri.getBaseUri().toString());
			if(null != thisLink && null != thisLink.getValidityStatus()){
				info.setValidityStatus(thisLink.getValidityStatus());
			}
			// Removing resolved URLs leaves only those the view query returned nothing for. These
			// are handled as external links below.
			allLinksMap.remove(resourceUri.getBaseUri().toString());
		}
		
		String globalConfiguration = context.getGlobalConfigurationUri();
		
		for(String linkUri : allLinksMap.keySet()){
			if(count < MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE){
				ClientLink link = allLinksMap.get(linkUri);
				if(link!=null){
					String linkType = link.getLinkTypeUrl();
					// Leftover links are shown only when the project type system knows their type
					// as an OSLC link type.
					IProjectTypeSystem projectTypeSystem = projectTypeSystemProvider.getProjectTypesystem(link.getResourceContext(), context.getConfigurationUri());
					OSLCLinkType oslcLinkType = projectTypeSystem.getOSLCLinkType(linkType);
					boolean oslc = oslcLinkType != null;
					if(oslc){
						ExternalCompactInfo info = new ExternalCompactInfo();
						URIUtil.ParsedURI linkURI = URIUtil.parse(linkUri);
						// External links carry only the global configuration. The
						// vvc.configuration fallback used in loadFromSolution is not applied here.
						if (globalConfiguration != null){
							linkURI = linkURI.addParam("oslc_config.context", globalConfiguration);
							linkUri = linkURI.toString();
						}
						if(null != link.getValidityStatus()){
							info.setValidityStatus(link.getValidityStatus());
						}
						info.initialize(true,false, linkUri, null, null, null, context, null);
						info.setLinkLabel(StringEscapeUtils.unescapeHtml4(link.getLabel()));
						infos.add(info);
						count++;		
					}
				}	
			}
		}
		// Sorting happens after capping, so which 15 links appear depends on query order, not on
		// id order.
		Collections.sort(infos, new LinkComparator());
		LinkList linkList = new LinkList();
		// The count is the number of links of this type, which can exceed the number of entries
		// listed.
		linkList.setCount(links.size());
		linkList.setLinks(infos);
		return linkList;
	}
	
	/**
	 * Parses the solution of a view query and store its information in a new LinkCompactInfo instance which is returned.
	 * 
	 * @param solution the solution of a view query to a link
	 * @param context the parameters of the load request
	 * @return a new LinkCompactInfo instance based on the solution
	 */
	private LinkCompactInfo loadFromSolution(ViewQuerySolution solution, CompactParams context) {
		LinkCompactInfo info = new LinkCompactInfo();
		String resourceUri = solution.getObjectUrl();
		URIUtil.ParsedURI resourceURI = URIUtil.parse(resourceUri);
		String globalConfiguration = context.getGlobalConfigurationUri();
		// Global configuration takes precedence, and vvc.configuration is added only when no
		// global configuration is set.
		if (globalConfiguration != null) {
			resourceURI = resourceURI.addParam("oslc_config.context", globalConfiguration);
			resourceUri = resourceURI.toString();
		} else {
			String vvcConfiguration = context.getConfigurationUri();
			if (vvcConfiguration != null) {
				resourceURI = resourceURI.addParam("vvc.configuration", vvcConfiguration);
				resourceUri = resourceURI.toString();
			}
		}
		Binding bId = solution.get("R1.<"+DCTerms.identifier.getURI()+">");
		String id = bId==null ? null : bId.getLiteral().getContent();
		Binding bTitle = solution.get("R1.<"+DCTerms.title.getURI()+">");
		String title = bTitle==null ? null : bTitle.getLiteral().getContent();
		Binding bModuleTitle = solution.get("R1.<"+RRMModules.module.getURI()+">.<"+DCTerms.title.getURI()+">");
		String moduleTitle = bModuleTitle==null ? null : bModuleTitle.getLiteral().getContent();
		Binding bArtifactFormat = solution.get("R1.<"+RRMType.WellKnownTypes.ArtifactFormat.getNamespace()+">");
		String artifactFormat = bArtifactFormat==null ? null : bArtifactFormat.getUri();
		
		info.initialize(resourceUri, id, title,moduleTitle, artifactFormat);
		return info;
	}

	/**
	 * Returns the label for the given link type and resource URI.
	 * 
	 * @param resourceURI the URI of the resource whose label will be stored in the calculated label
	 * @param link the link whose type's label will be in the calculated label
	 * @param linkTypeResource the Resource for the type of the given link
	 * @return the label for links of the given type for the resource whose URI is resourceURI 
	 */
	private String getLinkLabel(String resourceURI, ClientLink link, Resource linkTypeResource) {
		String label;
		// If the resource is both source and target, the subject-to-object label is used.
		if (link.getSourceURLs().contains(resourceURI)) {
			label = getSubjectToObjectLabel(linkTypeResource);
		} else {
			label = getObjectToSubjectLabel(linkTypeResource);
		}
		return label;
	}

	/**
	 * Returns the words to display on a subject to object edge on the given link type resource URI.
	 * 
	 * @param linkTypeResource the Resource for the link type whose end labels will be returned 
	 * @return the subject to object end label from the given label type.
	 */
	private String getSubjectToObjectLabel(Resource linkTypeResource) {
	    // Returns null when the type has no such label. The caller then groups the link under a
	    // null label.
	    if (linkTypeResource.hasProperty(RRS30.subjectToObjectLabel)) {
	        return Formatter.removeLanguage(linkTypeResource.getProperty(RRS30.subjectToObjectLabel).getLiteral().toString());
	    }
	    return null;
	}

	/**
	 * Returns the words to display on a object to subject edge on the given link type resource URI.
	 * 
	 * @param linkTypeResource the Resource for the link type whose end labels will be returned 
	 * @return the object to subject end label from the given label type.
	 */
	private String getObjectToSubjectLabel(Resource linkTypeResource) {
	    if (linkTypeResource.hasProperty(RRS30.objectToSubjectLabel)) {
	    	return Formatter.removeLanguage(linkTypeResource.getProperty(RRS30.objectToSubjectLabel).getLiteral().toString());
	    }
	    return null;
	}

	/**
	 * @param context the parameters of the load request
	 * @param resourceURI the URI of the resource to get the links for
	 * @param linkDetails object describing the links for the given resource
	 * @return the list of links for the given resource
	 */
	private List<ClientLink> getLinks(CompactParams context, String resourceURI, LinkDetails linkDetails) {
		ILinkQueryUtil linkQueryUtil = (ILinkQueryUtil)Activator.getInstance().getService(ILinkQueryUtil.class);
		List<ClientLink> results = linkQueryUtil.getLinks(context, resourceURI, null, true);

		List<ClientLink> derivedResults = null;
		// Failure to read derived links does not fail the load. The direct links are still
		// returned and the details are marked unauthenticated.
		try {
			List<String> allLinkTypes = OSLCLinkType.getAllOSLCLinkTypesValues();
			derivedResults = linkQueryUtil.getDerivedLinks(resourceURI, context,allLinkTypes);
		} catch (UnauthorizedException e) {
			//mark the details as not authenticated
			linkDetails.setAuthenticated(false);
		}

		if (derivedResults != null && !derivedResults.isEmpty()) {
			results.addAll(derivedResults);
		}
		return results;
	}
}
