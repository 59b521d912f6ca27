/*
 * Loads the location part of a compact preview: the folder path and project of a resource, plus
 * its tags, all read in the request's baseline when one is given. load first runs
 * getFolderPathAndProjectUrl, a SPARQL query for the parent folder and project URI that is then
 * expanded into a path through the folder helper. It passes the project URI to getProjectName and
 * finally calls getTagList. The project and tag lookups build a fake context from a copy of the
 * request parameters. Checked failures in them are rethrown unchecked.
 */
package com.ibm.rdm.fronting.server.compact.internal.loader;

import com.google.common.base.Throwables;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.discovery.JFSProjectAreaResource;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.tag.TagUtil;
import com.ibm.rdm.fronting.server.common.tag.Tags;
import com.ibm.rdm.fronting.server.compact.internal.CompactParams;
import com.ibm.rdm.fronting.server.compact.internal.info.LocationDetails;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.FakeRequest;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.tags.internal.TagServiceUtil;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;

import java.io.ByteArrayInputStream;
import java.util.List;

public class LocationDataLoader extends DataLoader<LocationDetails> {
	
	/**
	 * Resource URI given to getInstance; used in the folder query and the tag lookup.
	 */
	private String resourceURI;
	
	public static LocationDataLoader getInstance(String uri) {				
		return new LocationDataLoader(uri);		
	}
	
	private LocationDataLoader(String uri) {			
		this.resourceURI = uri;
	}
	
	@Override
	public LocationDetails load(CompactParams context) {
		
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLoggerDL, "LocDL.load", true, false);

		LocationDetails locationDetails = new LocationDetails();									
		// Element 0 is the display folder path and element 1 the project URI; both are empty
		// strings when the query finds nothing.
		String folderPath[] =  getFolderPathAndProjectUrl(context);
		locationDetails.setFolder(folderPath[0]);	
		
		String projectUri = folderPath[1];
		locationDetails.setProjectUrl(projectUri);
		locationDetails.setProjectName(getProjectName(context,projectUri));								
		List<Tag> tags = getTagList(context);								
		locationDetails.setTags(tags);	
		
		perfLog.endTiming();
		
		return locationDetails;
	}
	
	/**
	 * Scans every project area visible to the fake context and returns the name of the one whose
	 * URL equals the given URI. If several match, the last one wins, and "" is returned when none
	 * matches. Guava's Throwables.propagate rethrows unchecked exceptions as they are and wraps
	 * checked ones in a RuntimeException.
	 */
	public String getProjectName(CompactParams context , String projectUli){
		try{
			String retValue = "";
			FakeContext fakeContext = FakeContext.fakeContext(context);
			fakeContext.setRequestForFakeContext(FakeRequest.create((RestParams)context.copy(new RestParams())));
			List<JFSProjectAreaResource> projects = ((IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class)).getProjectAreas(fakeContext);
			for ( final JFSProjectAreaResource projectAreaResource : projects ) {
				if(projectAreaResource.getUrl().equals(projectUli)){
					retValue=projectAreaResource.getName();
				}
			}
			return retValue;
		}
		catch(final Exception e ){
		   throw Throwables.propagate(e);
		}
	}

	
	/**
	 * Queries the resource's jfs:resourceContext and rrmNav:parent and uses only the first result
	 * row. The folder URI and project URI then go to IFolderHelper.getPath, and the returned
	 * folder titles are joined with " > ".
	 */
	public String[] getFolderPathAndProjectUrl(CompactParams context) {
		
		//get the folder uri for the resourceURI in the context
					
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("PREFIX rdf: <" + XmlNamespaces.Rdf.getURL() + ">\n"); 
			queryBuilder.append("PREFIX jfs: <" + XmlNamespaces.Jfs.getURL() + ">\n"); 
			queryBuilder.append("PREFIX dcTerms: <" + XmlNamespaces.DcTerms.getURL() + ">\n"); 
			queryBuilder.append("PREFIX rrmNav: <" + XmlNamespaces.RRMNavigation.getURL() + ">\n"); 

			queryBuilder.append("SELECT ?folderUri ?projectUri WHERE {"+ "\n");
			// The resource URI is percent-encoded with toIriRef so it cannot break out of the
			// <...> IRI delimiters in the query text.
			String resourceIri = toIriRef(resourceURI);
			queryBuilder.append("	<" + resourceIri + "> jfs:resourceContext ?projectUri ."	+ "\n");	
			queryBuilder.append("	<" + resourceIri + "> rrmNav:parent ?folderUri ."	+ "\n");
			queryBuilder.append("}");

			String queryString = queryBuilder.toString();
			
			String parentFolderUri = "";		
			String projectUri="";
		
			String baseline = context.getURI().getFirstParamValue("baseline");
		
			IQueryService queryService = (IQueryService)Activator.getInstance().getService(IQueryService.class);	
			QueryParams params = (QueryParams) context.init(new QueryParams());			
			params.setBaseline(baseline); 
			IServiceResponse queryResponse = queryService.query(params.setQuery(queryString));
			
			QueryResults queryResults = (QueryResults) queryResponse.getAdapter(QueryResults.class);
			
			// With no result rows, both URIs stay "" and are still passed to getPath.
			if (queryResults != null && queryResults.getResults().size() > 0) {
								
					Binding folderUriBinding = ((Result) queryResults.getResults().get(0)).getBindingByName("folderUri");
					parentFolderUri = folderUriBinding.getUri();
					
					Binding projectUrlBinding = ((Result) queryResults.getResults().get(0)).getBindingByName("projectUri");
					projectUri = projectUrlBinding.getUri();
			}	
								
			IFolderHelper folderHelper = (IFolderHelper)Activator.getInstance().getService(IFolderHelper.class);
			List<Folder> folders = folderHelper.getPath(parentFolderUri, projectUri, baseline);
			
			StringBuilder foldersPath = new StringBuilder();
			for (Folder folder : folders) {
				foldersPath.append(folder.getTitle() + " > ");
			}		
			
			// Removes the trailing " > " after the last title, so folders A and B give "A > B". An
			// empty path stays empty because its length is under 3.
			return new String[] {foldersPath.length() < 3 ? foldersPath.toString() : foldersPath.substring(0, foldersPath.length() - 3), projectUri};
	}
	
	/**
	 * Replaces each character at or below 0x20 and each of < > " { } | ^ ` and \ with %XX, two
	 * uppercase hex digits. For example, a space becomes %20 and '<' becomes %3C. Every other
	 * character, including non-ASCII ones, is copied unchanged, and null input returns null.
	 */
	private static String toIriRef(String uri) {
		if (uri == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(uri.length());
		for (int i = 0; i < uri.length(); i++) {
			char c = uri.charAt(i);
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Uses the in-baseline tag lookup when the request has a baseline parameter and the current
	 * tag lookup otherwise. The returned string is encoded as UTF-8 and parsed by
	 * TagUtil.deserializeTags into the Tag list.
	 */
	public List<Tag> getTagList(CompactParams context){
		
		try {	
			FakeContext fakeContext = FakeContext.fakeContext(context);
			fakeContext.setRequestForFakeContext(FakeRequest.create((RestParams)context.copy(new RestParams())));
			String tagString = null;
			String baseline = context.getURI().getFirstParamValue("baseline");
			if (baseline == null) {
				tagString = TagServiceUtil.doGetTagsForResource(resourceURI, fakeContext);
			} else {
				tagString = TagServiceUtil.doGetTagsForResourceInBaseline(resourceURI, baseline, fakeContext);
			}
			
			Tags tags = TagUtil.deserializeTags(new ByteArrayInputStream(tagString.getBytes(CharSet.Utf8.toString())));
			return tags.getTag();
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}	
	}
		
}
