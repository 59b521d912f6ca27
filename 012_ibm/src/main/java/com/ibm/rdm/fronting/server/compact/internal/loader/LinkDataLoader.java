/*
 * Builds the link section of a compact resource preview. It fetches the resource's stored and
 * derived links, groups them by the direction-specific label of their link type, and builds one
 * summary per label with at most 15 linked artifacts. load calls getLinkSummaries, which uses
 * getLinks and groupLinksByLabel and then getLinkSummary and getLinkList for each label.
 * getLinkList resolves the far endpoints through chunked view queries, adds OSLC entries for
 * endpoints that stay unresolved, applies any baseline from the request, and sorts by ID. An
 * unauthorized error while loading derived links is recorded on the shared LinkDetails instead of
 * being thrown.
 */
package com.ibm.rdm.fronting.server.compact.internal.loader;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.RRSConstants;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.link.ClientLink;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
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
import com.ibm.rdm.fronting.server.core.internal.CALMUnauthorizedException;
import com.ibm.rdm.fronting.server.services.baselines.internal.BaselineVersionUtil;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.services.links.ILinkQueryUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;

public class LinkDataLoader extends DataLoader<LinkDetails> {
	
	/**
	 * Cap on entries listed per label, applied both to query solutions and to the OSLC fallback
	 * entries in getLinkList.
	 */
	public static final int MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE = 15;
	/**
	 * Number of endpoint URIs sent to the view query in one call.
	 */
	private static final int CHUNK_SIZE = 50;
	
	/**
	 * Resource whose links are loaded; set once by the constructor and read only by load.
	 */
	private ICompactResourceInfo info;
	
	/**
	 * Orders entries numerically when both keys parse as longs, and by plain string order
	 * otherwise. The key is the ID, falling back to the URI, and then to the text of
	 * Long.MAX_VALUE, so an entry with neither sorts after every numeric ID. For example, "9"
	 * comes before "12", while "12" and "abc" are compared as strings, which puts "12" first.
	 */
	class LinkComparator implements Comparator<ICompactResourceInfo> {
		@Override
		public int compare(ICompactResourceInfo info1, ICompactResourceInfo info2) {
			try{
				String id1 = info1.getId();
				if (id1 == null) {
					id1 = info1.getUri();
				}
				if (id1 == null) {
					id1 = String.valueOf(Long.MAX_VALUE);
				} 
					
				String id2 = info2.getId();
				if (id2 == null) {
					id2 = info2.getUri();
				} 
				if (id2 == null) {
					id2 = String.valueOf(Long.MAX_VALUE);
				}
		
				
					try {
						Long idL1 = Long.parseLong(id1);
						Long idL2 = Long.parseLong(id2);
						return idL1.compareTo(idL2);
					} catch (NumberFormatException e) {
						return id1.compareTo(id2);
					}
				}
				catch(Exception e){
					// Any unexpected failure during comparison is rethrown unchecked, so
					// Collections.sort aborts instead of returning a partly ordered list.
					throw new RuntimeException(e);
				}
			}
		}
	
	public static LinkDataLoader getInstance(ICompactResourceInfo forResource) {
		return new LinkDataLoader(forResource);
	}
	
	private LinkDataLoader(ICompactResourceInfo forResource) {
		info = forResource;
	}

	@Override
	public LinkDetails load(CompactParams context) {
		
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLoggerDL, "LinkDL.load", true, false);
		
		String resourceURI = info.getUri();
		// Links are stored against the materialized-view form of the URI, so the URI is converted
		// before it is used both to query links and to work out link direction.
		resourceURI = OSLC20ContentHandler.convertViewURIToMaterializedViewURI(resourceURI).toString();		
		LinkDetails linkDetails = new LinkDetails();
		linkDetails.setLinkSummaries(getLinkSummaries(context, resourceURI, linkDetails));
		
		perfLog.endTiming();
		
		return linkDetails;
	}
	
	/**
	 * Builds one LinkSummary per distinct label. Their order follows HashMap iteration and carries
	 * no meaning.
	 */
	private List<LinkSummary> getLinkSummaries(CompactParams context, String resourceURI, LinkDetails linkDetails) {
		
		List<ClientLink> links = getLinks(context, resourceURI, linkDetails);
		
		Map<String, List<ClientLink>> linksByLabel = groupLinksByLabel(context, resourceURI, links);
		List<LinkSummary> summaries = new ArrayList<LinkSummary>();
		
		for (String label : linksByLabel.keySet()) {
			List<ClientLink> linksForType = linksByLabel.get(label);
			summaries.add(getLinkSummary(context, resourceURI, label, linksForType));
		}
		
		return summaries;
	}

	/**
	 * Groups links by the label seen from this resource's side. A link is dropped when
	 * loadAttributeType returns no model for its link type. A null label is kept as an ordinary
	 * key.
	 */
	private Map<String, List<ClientLink>> groupLinksByLabel(CompactParams context, String resourceURI, List<ClientLink> links) {		
		Map<String, List<ClientLink>> map = new HashMap<String, List<ClientLink>>();
		
		for (ClientLink link : links) {
			
			String linkType = link.getLinkTypeUrl();
			Model m = loadAttributeType(context, linkType);
			
			if(null != m) {
				Resource on = m.getResource(linkType);
			
				String label = getLinkLabel(resourceURI, link, on);			
				List<ClientLink> linksByLabel = map.get(label);
				
				if(linksByLabel == null) {
					linksByLabel = new ArrayList<ClientLink>();
					map.put(label, linksByLabel);
				}
				
				linksByLabel.add(link);
			}
		}
		
		return map; 
	}


	/**
	 * The links list is never empty here, because a label's list is created only when a link is
	 * added to it.
	 */
	private LinkSummary getLinkSummary(CompactParams context, String resourceURI, String label, List<ClientLink> links) {
		LinkSummary summary = new LinkSummary();		
		summary.setLinkLabel(label);
		summary.setLinkType(links.get(0).getLinkTypeUrl()); //doesn't matter which link we use
		summary.setIconUrl(LinkTypeInfo.getLinkTypeIcon(label));
		LinkList linkList = getLinkList(context, resourceURI, links);
		summary.setLinkList(linkList);
		return summary;
	}
			
	/**
	 * Collects the endpoints on the far side of each link: the targets when the resource is a
	 * source, and the sources when it is a target. allLinksMap maps each endpoint to its link, and
	 * a later link with the same endpoint replaces an earlier one. allLinks keeps every occurrence
	 * and is the input for the query.
	 */
	private LinkList getLinkList( CompactParams context, String resourceURI, List<ClientLink> links ) {

		int count = 0;
		List<ICompactResourceInfo> infos = new ArrayList<ICompactResourceInfo>();
		Map<String, ClientLink> allLinksMap = new Hashtable<String, ClientLink>();
		List<String> allLinks = new ArrayList<String>();
	
		
		for(ClientLink link : links) {
			List<String> sources = link.getSourceURLs();
			List<String> targets = link.getTargetURLs();
			
			if(sources.contains(resourceURI)) {
				allLinks.addAll(targets);
				for(String target : targets) {
					allLinksMap.put(target, link);				}
			}
			if(targets.contains(resourceURI)) {
				allLinks.addAll(sources);
				for(String source : sources) {
					allLinksMap.put(source, link);		
				}
			}
		}
		int linksListSize = allLinks.size();
		ViewQueryResults results = ViewQueryResults.emptyResults();
		// Queries in chunks of 50 and stops once more than 15 results have gathered. For example,
		// with 120 endpoints it runs chunks 0-49, 50-99 and 100-119, but if the first chunk
		// already returns 16 results, no further chunk is sent.
		for( int i = 0; i < linksListSize && results.length() <= MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE; i = i + CHUNK_SIZE ) {
			List<String> linksChunk = allLinks.subList(i, Math.min(i + CHUNK_SIZE, linksListSize));
			ViewQueryResults chunkResults = DataLoader.executeViewQueryForMultipleCompactResources(context, linksChunk, 
					new String[] {DCTerms.title.getURI(), DCTerms.identifier.getURI(), 
					RRMModules.module.getURI() + ">.<" + DCTerms.title.getURI(), 
					RRMType.WellKnownTypes.ArtifactFormat.getNamespace()} );
			// The requested properties are title, identifier, the module's title and artifact
			// format; loadFromSolution reads them back under matching "R1.<...>" keys.
			results.append(chunkResults);
		}
		
		IProjectTypeSystemProvider projectTypeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);

		Iterator<ViewQuerySolution> iterator = results.iterator();
		while(iterator.hasNext() && count < MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE) {
			ViewQuerySolution solution = iterator.next();
			LinkCompactInfo info = loadFromSolution(solution, context );
			// The tooltip reads "id: title", plus a localized in-module note when a module title
			// exists, and is then HTML-unescaped.
			String toolTip = info.getId() +": " + info.getTitle();
			if(info.getModule() != null) {
				String inModule = NLS.bind(RRSNLS.getNLS(Messages.class).LinkDataLoader_InModule, new String[]{info.getModule()});
				toolTip += " (" + inModule + ")";
			}
			info.setToolTip(StringEscapeUtils.unescapeHtml4(toolTip));
			infos.add(info);
			
			// Removing each resolved URI leaves in allLinksMap only the endpoints with no solution
			// shown, which the OSLC pass below considers.
			allLinksMap.remove(info.getUri());
			count++;
		}
		
		//check the remaining links for OSLC links
		for (String linkUri : allLinksMap.keySet()) {
			if(count < MAX_LINKS_TO_DISPLAY_FOR_EACH_TYPE ) {
				ClientLink link = allLinksMap.get(linkUri);
				if(link != null) {
					String linkType = link.getLinkTypeUrl();
					IProjectTypeSystem projectTypeSystem = projectTypeSystemProvider.getProjectTypesystem(link.getResourceContext());
					OSLCLinkType oslcLinkType = projectTypeSystem.getOSLCLinkType(linkType);
					boolean oslc = oslcLinkType != null;
					if(oslc) { //is an OSLC link
						ExternalCompactInfo info = new ExternalCompactInfo();
						info.initialize(true, false, linkUri, null, null, null, context, null);							
						info.setLinkLabel(StringEscapeUtils.unescapeHtml4(link.getLabel()));
						infos.add(info);
						
						count++;
					}
				}
			}	
		}
		
		//For each link, if it's a baseline version use that instead of repository version
		String baseline = context.getURI().getFirstParamValue("baseline");
		// With a baseline in the request, every resolved entry is tagged with it. Entries that do
		// not link to a module also take their version URL in that baseline, and keep the
		// repository URI when none is returned.
		if (baseline != null) {
			for (ICompactResourceInfo info : infos) {
				if (info instanceof LinkCompactInfo) {
					LinkCompactInfo linkInfo = (LinkCompactInfo) info;
					linkInfo.setBaseline(baseline);
					if (!linkInfo.linksToModule()) {
						String uri = info.getUri();
						String revision = BaselineVersionUtil.getInstance().getVersionUrlInBaseline(RRSConstants.PREAUTH_ACCESS_TOKEN, uri, baseline);
						if (revision != null) {
							linkInfo.setRevision(revision);
						}
					}
				}
			}
		}
		
        // Sorting happens after truncation, so the cap picks entries in query or map order and
        // only the 15 survivors are ordered by ID.
        Collections.sort(infos, new LinkComparator());
 
		LinkList linkList = new LinkList();	
		// The count is the number of links in the group, not the number of entries listed, so it
		// can exceed the 15 shown.
		linkList.setCount(links.size());		
		linkList.setLinks(infos);

		return linkList;
	}
	
	/**
	 * Converts one view-query row into a LinkCompactInfo. ID, title and module title are literal
	 * contents, artifact format is a resource URI, and any missing binding becomes null.
	 */
	private LinkCompactInfo loadFromSolution( ViewQuerySolution solution, CompactParams context ) {

		LinkCompactInfo info = new LinkCompactInfo();

		String resourceUri = solution.getObjectUrl();

		final Binding bId = (Binding) solution
				.get("R1.<" + DCTerms.identifier.getURI() + ">");
		final String id = (bId == null) ? null : bId.getLiteral().getContent();

		final Binding bTitle = (Binding) solution.get("R1.<" + DCTerms.title.getURI() + ">");
		final String title = (bTitle == null) ? null : bTitle.getLiteral().getContent();

		final Binding bModuleTitle = (Binding) solution.get("R1.<" + RRMModules.module.getURI() + ">.<" + DCTerms.title.getURI() + ">");
		final String moduleTitle = (bModuleTitle == null) ? null : bModuleTitle.getLiteral().getContent();
		
		final Binding bArtifactFormat = (Binding) solution.get("R1.<" + RRMType.WellKnownTypes.ArtifactFormat.getNamespace() + ">");
		final String artifactFormat = (bArtifactFormat == null) ? null : bArtifactFormat.getUri();
		
		info.initialize(resourceUri, id, title, moduleTitle, artifactFormat);

		return info;
	}

	/**
	 * The label depends on direction: subject-to-object when this resource is among the link's
	 * sources, object-to-subject otherwise. It is null when the link-type resource lacks that
	 * property.
	 */
	private String getLinkLabel(String resourceURI, ClientLink link, Resource resource) {
		String label;
		if (link.getSourceURLs().contains(resourceURI))
			label = getSubjectToObjectLabel(resource);
		else
			label = getObjectToSubjectLabel(resource);
		return label;
	}
	
	/**
	 * The label literal has its language part removed by Formatter.removeLanguage before it is
	 * returned.
	 */
	private String getSubjectToObjectLabel(Resource o) {
		if(o.hasProperty(RRS30.subjectToObjectLabel))
			return Formatter.removeLanguage(o.getProperty(RRS30.subjectToObjectLabel).getLiteral().toString());
		return null;
	}

	private String getObjectToSubjectLabel(Resource o) {
		if(o.hasProperty(RRS30.objectToSubjectLabel))
			return Formatter.removeLanguage(o.getProperty(RRS30.objectToSubjectLabel).getLiteral().toString());
		return null;
	}
	
	/**
	 * Returns the stored links, read in the request's baseline when one is given, followed by any
	 * derived links. If loading derived links is unauthorized, the stored links are still
	 * returned, while linkDetails is marked unauthenticated and given the OAuth URL from the
	 * X-jazz-web-oauth-url response header when present. The derived links are appended to the
	 * list returned by getLinks.
	 */
	private List<ClientLink> getLinks(CompactParams context, String resourceURI, LinkDetails linkDetails) {
		ILinkQueryUtil linkQueryUtil = (ILinkQueryUtil)Activator.getInstance().getService(ILinkQueryUtil.class);
		String baseline = context.getURI().getFirstParamValue("baseline");
		List<ClientLink> results = linkQueryUtil.getLinks(context, resourceURI, baseline);
		List<ClientLink> derivedResults = null;
		try {
			derivedResults = linkQueryUtil.getDerivedLinks(resourceURI, context);
		} catch (CALMUnauthorizedException uae) {
			linkDetails.setAuthenticated(false);
			HttpResponse response = uae.getCalmResponse();
			if (response != null) {
				Header OAuthUrlHeader = response.getFirstHeader("X-jazz-web-oauth-url");
				if (OAuthUrlHeader != null) {
					linkDetails.setOAuthURL(OAuthUrlHeader.getValue());
				}
			}
		}
		
		if (derivedResults != null && !derivedResults.isEmpty()) {
			results.addAll(derivedResults);
		}
		return results;
	}
	
}
