/*
 * Finds OSLC service providers and link-picker entries from the project links of project areas.
 * getServiceProviders fetches one area's links and hands them to the link type information
 * registered for a link type id. getSelectedPickerEntries walks every link of several areas,
 * optionally filters them by link type, and either copies each link's label, type and target URL
 * or, when extra is set, fetches the link's target services document over REST and builds one
 * entry per default selection dialog found in it.
 */
package com.ibm.team.filesystem.rcp.core.internal.oslc;

import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationUtil;
import com.ibm.team.filesystem.client.internal.calm.RESTClient;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.linktypes.client.ILinkTypeClientLibrary;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.scm.common.internal.util.XMLUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OslcLinkPickerUtil {
	
	public static final String PROJECT_LINK_CHANGES_TRACKED_BY = "changes-tracked-by";
	public static final String PROJECT_LINK_TRACKS_CHANGES = "tracks-changes";
	public static final String IMPLEMENTS_FILE_LINK_TYPE_ID = "com.ibm.team.scm.service.file.implements.file.link";

	/**
	 * Plain result holder: type and label are always filled; targetServiceUrl only when extra is
	 * false; url, title, hintWidth and hintHeight only when extra is true.
	 */
	public static class PickerEntry {
		public String type;
		public String label;
		public String targetServiceUrl;
		
		public String url;
		public String hintWidth;
		public String hintHeight;
		public String title;
		
	}
	
	public static Collection<ServiceProvider> getServiceProviders(ITeamRepository repo, IProjectAreaHandle projectAreHandle, String linkTypeId, IProgressMonitor monitor) throws TeamRepositoryException {
    	IProjectArea projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(projectAreHandle, 0, monitor);
    	assert projectArea != null;
    	
    	IProjectLinkHandle[] projectLinkHandles = projectArea.getProjectLinks();
    	List<IProjectLink> projectLinks = repo.itemManager().fetchCompleteItems(Arrays.asList(projectLinkHandles), 0, null);
    	List<IProjectLink> activeProjectLinks = new ArrayList<IProjectLink>();

    	// Null entries from the bulk fetch are dropped so only fetched links reach the link type
    	// information.
    	for (IProjectLink projectLink : projectLinks) {
    		if (projectLink != null)
    			activeProjectLinks.add(projectLink);
    	}
    	
    	CALMLinkTypeInformation targetLinkType = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkTypeId);
    	// Ids with no registered information fall back to the repository's latest link type
    	// definition for that id, converted as a custom type.
    	if (targetLinkType == null) {
	    	ILinkType linkType = getLinkType(repo, linkTypeId);
	    	targetLinkType = CALMLinkTypeInformationUtil.getLinkTypeInfoForCustomType(linkType);
    	}

    	Collection<ServiceProvider> serviceProviders = targetLinkType.getServiceProviders(activeProjectLinks);
    	
    	return serviceProviders;
	}
	
	private static ILinkType getLinkType(ITeamRepository repo, String linkTypeId) throws TeamRepositoryException {
		ILinkTypeClientLibrary library = (ILinkTypeClientLibrary) repo.getClientLibrary(ILinkTypeClientLibrary.class);

		ILinkType linkType = library.getLatestLinkTypeForLinkTypeId(linkTypeId);
		return linkType;
	}
	
	/**
	 * A null wantedLinkTypes disables filtering; otherwise a link is kept only if its link type
	 * equals one of the given ids. One secure, namespace-aware builder is made up front and reused
	 * for every response.
	 */
	public static List<PickerEntry> getSelectedPickerEntries(ITeamRepository repo, List<IProjectAreaHandle> projectAreaHandles, boolean extra, String[] wantedLinkTypes /* can be null */, IProgressMonitor monitor) throws TeamRepositoryException {
		boolean filter = wantedLinkTypes != null;
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e);
		}
		List<PickerEntry> result = new ArrayList<PickerEntry>();
    	
    	// The monitor is not passed to this fetch or the per-area link fetches.
    	List<IProjectArea> projectAreas = repo.itemManager().fetchCompleteItems(projectAreaHandles, 0, null);
    	RESTClient client = new RESTClient((IClientLibraryContext) repo);
    	
		
    	for (IProjectArea projectArea : projectAreas) {
	    	IProjectLinkHandle[] projectLinkHandles = projectArea.getProjectLinks();
	    	List<IProjectLink> projectLinks = repo.itemManager().fetchCompleteItems(Arrays.asList(projectLinkHandles), 0, null);
	    	
	    	for (IProjectLink projectLink : projectLinks) {
	    		if (projectLink == null)
	    			continue;
	    		// Linear scan of the wanted ids; for example with {"changes-tracked-by"} a
	    		// "tracks-changes" link is skipped.
	    		if (filter) {
	    			boolean wantedCurrent = false;
	    			for (String linkType : wantedLinkTypes) {
	    				if (linkType.equals(projectLink.getLinkType())) {
	    					wantedCurrent = true;
	    					break;
	    				}
	    			}
	    			if (!wantedCurrent)
	    				continue;
	    		}
	    		URI resourceUri;
				try {
					// The target URL is parsed before the extra check, so a malformed URL on any
					// kept link fails the whole call, not just that entry.
					resourceUri = new URI (projectLink.getTargetServicesUrl());
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(e);
				}
	    		// Without extra no network request is made and each kept link yields exactly one
	    		// entry.
	    		if (!extra) {
	    			PickerEntry entry = new PickerEntry();
	    			entry.label = projectLink.getLabel();
	    			entry.type = projectLink.getLinkType();
	                entry.targetServiceUrl = projectLink.getTargetServicesUrl();
	    			result.add(entry);
	    			continue;
	    		}
	    		
				Map<String, String> headers = new HashMap<String, String>();
				ITeamRawRestServiceClient.IRawRestClientConnection.Response response;
				try {
					// Any failure of the GET skips only this link; the remaining links are still
					// processed.
					response = client.performGET(resourceUri, headers, null, null);
				} catch (Exception e) {
					continue;
				}
				Document document;
				try {
					document = builder.parse(response.getResponseStream());
					// Lookup is by qualified tag name, so the document must use the oslc_cm prefix
					// literally; namespace URIs are not consulted.
					NodeList changeRequestsNodes = document.getElementsByTagName("oslc_cm:changeRequests");
					// Zero or several changeRequests elements make this link contribute no
					// entries.
					if (changeRequestsNodes.getLength() == 1) {
						List<Node> selectionDialogNodes = getElementsByTagName(changeRequestsNodes.item(0), "oslc_cm:selectionDialog"); 
							for (Node selectionDialogNode : selectionDialogNodes) {
								Node defaultNode = selectionDialogNode.getAttributes().getNamedItem("oslc_cm:default");
								if (defaultNode != null && "true".equals(defaultNode.getNodeValue())) {
									 //We have a default. Fill in the PickerEntry. We can continue looping because we can have multiple default dialogs.
									PickerEntry entry = new PickerEntry();
					    			entry.label = projectLink.getLabel();
					    			entry.type = projectLink.getLinkType();
					    			// Both hint attributes are read unconditionally; if either is
					    			// absent the resulting exception is caught below and the whole
					    			// call fails with a TeamRepositoryException.
					    			entry.hintWidth = selectionDialogNode.getAttributes().getNamedItem("oslc_cm:hintWidth").getNodeValue();
					    			entry.hintHeight = selectionDialogNode.getAttributes().getNamedItem("oslc_cm:hintHeight").getNodeValue();
					    			List<Node> titleNodes = getElementsByTagName(selectionDialogNode, "dc:title");
					    			// Only the first dc:title child counts, and its text is taken
					    			// from its first child node.
					    			Node titleNode = titleNodes.isEmpty() ? null : titleNodes.get(0);
					    			if (titleNode != null) {
					    				entry.title =  titleNode.getFirstChild().getNodeValue();
					    			}
					    			List<Node> urlNodes = getElementsByTagName(selectionDialogNode, "oslc_cm:url");
					    			Node urlNode = urlNodes.isEmpty() ? null : urlNodes.get(0);
					    			if (urlNode != null) {
					    				entry.url =  urlNode.getFirstChild().getNodeValue();
					    			}
					    			
					    			// A default dialog lacking a url or title is dropped, so one
					    			// link can give zero, one or several entries.
					    			if (entry.url != null && entry.title != null) {
					    				result.add(entry);
					    			}
								}
							}
					}
					
				} catch (Exception e) {
					// Parse errors and any other failure here abort the whole method, unlike GET
					// failures above.
					throw new TeamRepositoryException(e);
				}	    		
	    	}
    	}
    	return result;
	}
	
	public static List<PickerEntry> getPickerEntries(ITeamRepository repo, List<IProjectAreaHandle> projectAreaHandles, boolean extra,  IProgressMonitor monitor) throws TeamRepositoryException {
		// Restricts picking to links of type changes-tracked-by.
		return getSelectedPickerEntries(repo, projectAreaHandles, extra, new String[] {PROJECT_LINK_CHANGES_TRACKED_BY}, monitor);
	}

	/**
	 * Searches direct children only, unlike DOM's getElementsByTagName which descends into all
	 * levels, and compares the full node name including prefix.
	 */
	static List<Node> getElementsByTagName(Node parent, String tagname) {
		List<Node> result = new ArrayList<Node>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals(tagname)) {
				result.add(child);
			}
		}
		return result;
	}
}
