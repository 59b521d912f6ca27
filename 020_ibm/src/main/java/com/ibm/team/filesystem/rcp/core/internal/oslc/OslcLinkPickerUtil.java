/*
 * Finds OSLC service providers and change-request selection dialogs that can be reached through
 * the project links of project areas. Both getServiceProviders variants fetch a project area and
 * its links, drop links that came back null, and ask the CALM link type information for matching
 * providers. getSelectedPickerEntries walks every link of every given project area and filters the
 * links by link type. It then either builds basic entries from the link alone, or performs a GET
 * on each link's target services URL and parses the returned XML for default selection dialogs.
 * getPickerEntries is the same walk restricted to changes-tracked-by links.
 */
package com.ibm.team.filesystem.rcp.core.internal.oslc;

import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.filesystem.client.internal.calm.RESTClient;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.scm.common.internal.util.FileLinkTypes;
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

@SuppressWarnings("deprecation")
public class OslcLinkPickerUtil {
    /**
     * The link type for connected projects for which the change sets on the
     * source system can be tracked on the target system.
     */
	public static final String PROJECT_LINK_CHANGES_TRACKED_BY = "changes-tracked-by";
	
    /**
     * The link type for connected projects for which change sets on the target
     * project can be tracked on the source project.
     */
	public static final String PROJECT_LINK_TRACKS_CHANGES = "tracks-changes";
	
	public static final String IMPLEMENTS_FILE_LINK_TYPE_ID = "com.ibm.team.scm.service.file.implements.file.link";
    
    /**
     * Holds one selectable entry as plain mutable fields, and every entry has label and type set.
     * Only targetServiceUrl is filled in the basic mode, while url, title, hintWidth and
     * hintHeight are filled only when the target service document is read.
     */
    public static class PickerEntry {
        
        public String label;
        public String type;
        public String targetServiceUrl;
        public String url;
        public String hintHeight;
        public String hintWidth;
        public String title;
    }
    
    /**
     * The monitor is used only for fetching the project area, and the links are fetched without
     * progress reporting.
     */
    public static Collection<ServiceProvider> getServiceProviders(ITeamRepository repo, IProjectAreaHandle projectAreHandle, String linkTypeId, IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectArea projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(projectAreHandle, 0, monitor);
        
        assert projectArea != null;
        
        IProjectLinkHandle projectLinkHandles[] = projectArea.getProjectLinks();
        List<IProjectLink> projectLinks = repo.itemManager().fetchCompleteItems(Arrays.asList(projectLinkHandles), 0, null);

        List<IProjectLink> activeProjectLinks = new ArrayList<IProjectLink>();
        for (IProjectLink projectLink : projectLinks) {
            // Null results from the bulk fetch are dropped, so only links that were actually
            // retrieved are passed on to the link type information.
            if (projectLink != null) {
                activeProjectLinks.add(projectLink);
            }
        }
        
        // The id is first resolved to a registered link type, and that link type is then used to
        // look up its CALM information.
        ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId); 
        CALMLinkTypeInformation targetLinkType = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkType);
        return targetLinkType.getServiceProviders(activeProjectLinks);
    }
    
    /**
     * Same as the overload taking a link type id, except that the CALM information is looked up
     * directly from the id held by the link type info, without going through the link type
     * registry.
     */
    public static Collection<ServiceProvider> getServiceProviders(ITeamRepository repo, IProjectAreaHandle projectAreHandle, FileLinkTypes.FileLinkTypeInfo linkTypeInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectArea projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(projectAreHandle, 0, monitor);
        
        assert projectArea != null;
        
        IProjectLinkHandle projectLinkHandles[] = projectArea.getProjectLinks();
        List<IProjectLink> projectLinks = repo.itemManager().fetchCompleteItems(Arrays.asList(projectLinkHandles), 0, null);

        List<IProjectLink> activeProjectLinks = new ArrayList<IProjectLink>();
        for (IProjectLink projectLink : projectLinks) {
            if (projectLink != null) {
                activeProjectLinks.add(projectLink);
            }
        }
        
        CALMLinkTypeInformation targetLinkType = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkTypeInfo.getLinkTypeId()); 
        return targetLinkType.getServiceProviders(activeProjectLinks);
    }    
    
    
    /**
     * Passing null for wantedLinkTypes disables filtering, and the monitor is never used. With
     * extra false, no network call is made and each kept link gives exactly one entry. With extra
     * true, a link can give zero or several entries, one for each default selection dialog that
     * has both a URL and a title.
     */
    public static List<PickerEntry> getSelectedPickerEntries(ITeamRepository repo, List<IProjectAreaHandle> projectAreaHandles, boolean extra, String[] wantedLinkTypes, IProgressMonitor monitor) throws TeamRepositoryException {
        
    	boolean filter = wantedLinkTypes != null;
    	
        DocumentBuilder builder;
        try {
            // One non-validating, namespace-aware builder is created up front and reused to parse
            // every response in this call.
            DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
            factory.setValidating(false);
            factory.setNamespaceAware(true);
            builder = factory.newDocumentBuilder();
            
        } catch (ParserConfigurationException e) {
            throw new TeamRepositoryException(e);
        }

        List<PickerEntry> result = new ArrayList<PickerEntry>();
        
        // Fetch the project areas
        List<IProjectArea> projectAreas = repo.itemManager().fetchCompleteItems(projectAreaHandles, 0, null);
        // A single REST client built from the repository serves all GETs; the cast requires the
        // repository to also be an IClientLibraryContext.
        RESTClient client = new RESTClient((IClientLibraryContext) repo);
        for(IProjectArea projectArea:projectAreas) {
            IProjectLinkHandle projectLinkHandles[] = projectArea.getProjectLinks();
            List<IProjectLink> projectLinks = repo.itemManager().fetchCompleteItems(Arrays.asList(projectLinkHandles), 0, null);

            for (IProjectLink projectLink : projectLinks) {
                if (projectLink == null) {
                    continue;
                }
                
                if (filter) {
                	boolean wantedCurrent = false;
                	// This is a linear scan of the wanted types. For example, with wanted types
                	// {"changes-tracked-by"}, a link of type "tracks-changes" matches nothing and
                	// is skipped.
                	for(String linkType:wantedLinkTypes) {
                		if (linkType.equals(projectLink.getLinkType())) {
                			wantedCurrent = true;
                			break;
                		}
                	}
                	
                	if (!wantedCurrent) {
                		continue;
                	}
                }
                
                URI resourceUri;
                try {
                    // The target URL is parsed in both modes, so a malformed URL aborts the whole
                    // call with a TeamRepositoryException even when no request would be sent.
                    resourceUri = new URI(projectLink.getTargetServicesUrl());
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(e);
                }
                ITeamRawRestServiceClient.IRawRestClientConnection.Response response;
                // Basic mode stops here with the link's own label, type and target URL, and no
                // request is made.
                if (!extra) {
                	PickerEntry entry = new PickerEntry();
                	entry.label = projectLink.getLabel();
                	entry.type = projectLink.getLinkType();
                	entry.targetServiceUrl = projectLink.getTargetServicesUrl();
                	result.add(entry);
                    continue;
                }
                
                Map<String,String> headers = new HashMap<String, String>();
                try {
                    // The request is sent with an empty header map.
                    response = client.performGET(resourceUri, headers, null, null);
                } catch (Exception e) {
                    // Unreachable providers are skipped
                    continue;
                }
                try {
                    // Unlike a failed GET, which only skips the link, any parse or extraction
                    // error below is wrapped and aborts the whole call.
                    Document document = builder.parse(response.getResponseStream());
                    // The document-wide search matches the qualified name, so the prefix must be
                    // exactly oslc_cm. Zero or several such elements skip the link.
                    NodeList changeRequestsNodes = document.getElementsByTagName("oslc_cm:changeRequests"); 
                    if (changeRequestsNodes.getLength() != 1) {
                        continue;
                    }
                    
                    Node changeRequestsNode = changeRequestsNodes.item(0);
                    // Only direct children of the changeRequests element are searched, not nested
                    // descendants.
                    List<Node> selectionDialogNodes = getElementsByTagName(changeRequestsNode, "oslc_cm:selectionDialog");
                    for(Node selectionDialogNode:selectionDialogNodes) {
                        // Only dialogs whose oslc_cm:default attribute is exactly "true" are
                        // considered; a missing attribute or any other value skips the dialog.
                        Node defaultNode = selectionDialogNode.getAttributes().getNamedItem("oslc_cm:default");
                        if ((defaultNode == null) || !"true".equals(defaultNode.getNodeValue())) {
                            continue;
                        }
                        
                    	PickerEntry entry = new PickerEntry();
                    	entry.label = projectLink.getLabel();
                    	entry.type = projectLink.getLinkType();
                        
                        entry.hintWidth = selectionDialogNode.getAttributes().getNamedItem("oslc_cm:hintWidth").getNodeValue();
                        entry.hintHeight = selectionDialogNode.getAttributes().getNamedItem("oslc_cm:hintHeight").getNodeValue();
                        
                        List<Node> titleNodes = getElementsByTagName(selectionDialogNode, "dc:title");
                        Node titleNode = titleNodes.isEmpty() ? null : titleNodes.get(0);
                        if (titleNode != null) {
                            // The title is taken from the first child node's value, which is the
                            // text of an element such as <dc:title>Find</dc:title>.
                            entry.title = titleNode.getFirstChild().getNodeValue();
                        }

                        List<Node> urlNodes = getElementsByTagName(selectionDialogNode, "oslc_cm:url");
                        Node urlNode = urlNodes.isEmpty() ? null : urlNodes.get(0);
                        if (urlNode != null) {
                        	entry.url = urlNode.getFirstChild().getNodeValue();
                        }
                        
                        // Dialogs without both a URL and a title are dropped, even though the
                        // label, type and size hints were already filled in.
                        if ((entry.url == null) || (entry.title == null)) {
                            continue;
                        }
                        
                        result.add(entry);
                    }

                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
            }
        }
        
        return result;
    }

    public static List<PickerEntry> getPickerEntries(ITeamRepository repo, List<IProjectAreaHandle> projectAreaHandles, boolean extra, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Equivalent to the selective call with the single changes-tracked-by link type as the
    	// filter.
    	return getSelectedPickerEntries(repo, projectAreaHandles, extra, new String[] {PROJECT_LINK_CHANGES_TRACKED_BY}, monitor);  
    }

    
    /**
     * Unlike the DOM method of the same name, this checks only the direct children of parent and
     * compares each child's full node name, prefix included, for exact equality. It returns an
     * empty list when nothing matches.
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
