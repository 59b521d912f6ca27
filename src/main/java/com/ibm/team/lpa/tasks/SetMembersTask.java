/*
 * Applies membership changes to a members collection over HTTP, exchanging XML in a single
 * namespace written with the jp06 prefix. runTask reads from the input the collection URIs, the
 * sets of users to add and remove, and the role ids per user. It then runs up to three steps in a
 * fixed order. First it adds members with one POST. Next it removes members by fetching the
 * collection and deleting each match. Last it replaces roles by resolving role ids to role URLs
 * and rewriting the role assignments of each listed member. A null set or map skips its step,
 * every request uses the same admin HTTP context, and callers see every error as a TaskException.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.tasks.io.SetMembersTaskInput;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SetMembersTask extends AbstractTask {

    private final HttpClient fHttpClient;
    /**
     * Used only for the locales of the role-not-found message.
     */
    private final ClientExecutionContext fContext;
    
	public SetMembersTask(HttpClient httpClient, ClientExecutionContext context) {
		fHttpClient = httpClient;
		fContext = context;
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
        SetMembersTaskInput input = new SetMembersTaskInput(context);
	    HttpContext adminContext = input.getHttpContext();
	    URI membersCollectionUri = input.getMembersCollectionUri();
	    URI rolesCollectionUri = input.getRolesCollectionUri();
	    // Each of these may be null, which skips the matching step. An empty but non-null added
	    // set still sends a members document with no children.
	    Set<URI> addedMembers = input.getAddedMembers();
	    Set<URI> removedMembers = input.getRemovedMembers();
	    // Keyed by user URL. Each value is the full set of role ids the user should end up with,
	    // because existing assignments are deleted before the new ones are added.
	    Map<URI, Set<String>> roleIdMap = input.getRoles(); 
	    	    
	    try {
	        if (addedMembers != null) {
	            addMembers(membersCollectionUri, addedMembers, adminContext, context);
	        }
	        if (removedMembers != null) {
	            removeMembers(membersCollectionUri, removedMembers, adminContext, context);
	        }
	        // Role ids are resolved only when roles change, which costs one GET of the roles
	        // collection before any member is touched.
	        if (roleIdMap != null) {
	            Map<String, URI> roleIdToUriMap = mapRoleIdsToUris(rolesCollectionUri, adminContext);
	            updateRoles(membersCollectionUri, roleIdMap, roleIdToUriMap, adminContext, context);
	        }
	    } catch (Exception e) {
	        // TaskExceptions pass through as they are, and any other exception is wrapped, so
	        // runTask throws only TaskException.
	        if (e instanceof TaskException) {
	            throw (TaskException)e;
	        } else {
	            throw new TaskException(e);
	        }
	    }
	}
	
	/**
	 * Builds one members document with a member and user-url pair for each URI and POSTs it in a
	 * single request. For example, two users give one members root with two member children.
	 */
	private void addMembers(URI membersCollectionUri, Set<URI> addedMembers, HttpContext adminContext,IExecutionContext executionContext) throws TaskException {
	    
	    HttpResponse postMembersResponse = null;
	    
	    try {
    	    Document xmlDoc = XmlUtil.getNewXMLDoc();
    	    Element membersElem = xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "members");
    	    membersElem.setPrefix("jp06");
    	    // Each element gets the jp06 prefix, and the root declares it once through the
    	    // xmlns:jp06 attribute, so the children can use the prefix without their own
    	    // declarations.
    	    membersElem.setAttribute("xmlns:jp06","http://galbenia.net/xmlns/prod/jazz/process/0.6/");
    	    for (URI memberUri : addedMembers) {
    	        Element memberElem = xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "member");
    	        memberElem.setPrefix("jp06");
    	        Element userUrlElem = xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "user-url");
    	        userUrlElem.setPrefix("jp06");
    	        userUrlElem.appendChild(xmlDoc.createTextNode(memberUri.toString()));
    	        memberElem.appendChild(userUrlElem);
    	        membersElem.appendChild(memberElem);
    	    }
    	    // The root is attached only after all children are built; a document accepts a single
    	    // root element.
    	    xmlDoc.appendChild(membersElem);
    	    
    	    // The body is serialized as UTF-8 text and labelled application/xml.
    	    StringEntity entity = new StringEntity(XmlUtil.xmlDocToString(xmlDoc), "UTF-8");
    	    entity.setContentType("application/xml");
    	    HttpEntityEnclosingRequest postMembersRequest = new BasicHttpEntityEnclosingRequest(HttpConstants.HttpMethod.POST.toString(), membersCollectionUri.toString(), HttpVersion.HTTP_1_1);
            HttpHost host = new HttpHost(membersCollectionUri.getHost(),membersCollectionUri.getPort(),membersCollectionUri.getScheme());
    	    postMembersRequest.setEntity(entity);
    	    postMembersResponse = fHttpClient.execute(host,postMembersRequest,adminContext);
    	    
    	    // The POST is expected to return 201; any other status is handed to handleError with
    	    // the request and response.
    	    if (postMembersResponse.getStatusLine().getStatusCode() != 201) {
    	        handleError(postMembersRequest, postMembersResponse, executionContext);
    	    }
    	    
    	    
	    } catch (Exception e) {
            if (e instanceof TaskException) {
                throw (TaskException)e;
            } else {
                throw new TaskException(e);
            }
	    } finally {
            // Runs on both success and failure, and is given null if execute never returned.
            HttpResponseUtil.finalize(postMembersResponse);
        }
	}
	
	/**
	 * Removal needs each member's own URL, so it fetches the collection and sends a DELETE to the
	 * url element of each member whose user-url is in the set.
	 */
	private void removeMembers(URI membersCollectionUri, Set<URI> removedMembers, HttpContext adminContext, IExecutionContext executionContext) throws TaskException {
	    HttpRequest getMembersRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), membersCollectionUri.toString(), HttpVersion.HTTP_1_1);
        HttpHost host = new HttpHost(membersCollectionUri.getHost(),membersCollectionUri.getPort(),membersCollectionUri.getScheme());
        
        HttpResponse getMembersResponse = null;
        
        try {
            getMembersResponse = fHttpClient.execute(host,getMembersRequest,adminContext);
            Document xmlDoc = XmlUtil.parse(getMembersResponse.getEntity().getContent());
            // Members are matched by namespace and local name, so whatever prefix the server uses
            // does not matter.
            NodeList members = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/","member");
            for (int i = 0; i < members.getLength(); i++) {
                Element curMemberElem = (Element)members.item(i);
                NodeList userUrls = curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/","user-url");
                // Members with no user-url are skipped, and only a member's first user-url is
                // compared.
                if(userUrls.getLength() > 0)
                {
                    String userUrl = userUrls.item(0).getTextContent();
                    // Matching uses URI equality, so the text must equal a requested URI as
                    // parsed; for example, a trailing slash on only one side makes them differ.
                    if (removedMembers.contains(URI.create(userUrl))) {
                        NodeList memberUrl = curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "url");
                        // A matching member with no url element is passed over without an error.
                        if (memberUrl.getLength() > 0) {
                            URI memberUri = URI.create(memberUrl.item(0).getTextContent());
                            HttpRequest deleteMemberRequest = new BasicHttpRequest(HttpConstants.HttpMethod.DELETE.toString(), memberUri.toString(), HttpVersion.HTTP_1_1);
                            HttpHost memberHost = new HttpHost(memberUri.getHost(),memberUri.getPort(),memberUri.getScheme());
                            HttpResponse deleteMemberResponse = null;
                            try {
                                deleteMemberResponse = fHttpClient.execute(memberHost,deleteMemberRequest,adminContext);
                                // Deletion expects 200; any other status goes to handleError.
                                if (deleteMemberResponse.getStatusLine().getStatusCode() != 200) {
                                    handleError(deleteMemberRequest, deleteMemberResponse, executionContext);
                                }
                            } finally {
                                // Each DELETE response is released before the next member is
                                // handled, while the outer GET response stays open until the loop
                                // ends.
                                HttpResponseUtil.finalize(deleteMemberResponse);
                            }
                        }
                    }
                }
                
            }
        } catch (Exception e) {
            if (e instanceof TaskException) {
                throw (TaskException)e;
            } else {
                throw new TaskException(e);
            }
        } finally {
            HttpResponseUtil.finalize(getMembersResponse);
        }
    }
	
	/**
	 * Returns a map from each role's id text to its url. Roles missing either child are left out,
	 * and for a repeated id the url seen last wins.
	 */
	private Map<String, URI> mapRoleIdsToUris(URI rolesCollectionUri, HttpContext adminContext) throws TaskException {
	    Map<String, URI> roleIdToUriMap = new HashMap<String, URI>();
	    HttpRequest getRolesCollectionRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), rolesCollectionUri.toString(), HttpVersion.HTTP_1_1);
        HttpHost rolesCollectionHost = new HttpHost(rolesCollectionUri.getHost(), rolesCollectionUri.getPort(), rolesCollectionUri.getScheme());
        HttpResponse rolesCollectionResponse = null;
        
        try {
            rolesCollectionResponse = fHttpClient.execute(rolesCollectionHost, getRolesCollectionRequest, adminContext);
            Document rolesDoc = XmlUtil.parse(rolesCollectionResponse.getEntity().getContent());
            NodeList roleNodes = rolesDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role");
            for (int i = 0; i < roleNodes.getLength(); i++) {
                Element roleElem = (Element)roleNodes.item(i);
                NodeList idNodes = roleElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "id");
                NodeList urlNodes = roleElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "url");
                // Only the first id and the first url inside each role element are used.
                if (idNodes.getLength() > 0 && urlNodes.getLength() > 0) {
                    roleIdToUriMap.put(idNodes.item(0).getTextContent(), URI.create(urlNodes.item(0).getTextContent()));
                }
            }
            return roleIdToUriMap;
        } catch (Exception e) {
            if (e instanceof TaskException) {
                throw (TaskException)e;
            } else {
                throw new TaskException(e);
            }
        } finally {
            HttpResponseUtil.finalize(rolesCollectionResponse);
        }
	}
	
	/**
	 * For each member whose user-url is a key of roleIdMap and that has a role-assignments-url,
	 * this deletes all current assignments and then POSTs one document listing the requested
	 * roles. Members not in the map keep their roles.
	 */
	private void updateRoles(URI membersCollectionUri, Map<URI, Set<String>> roleIdMap, Map<String, URI> roleIdToUriMap, HttpContext adminContext, IExecutionContext executionContext) throws TaskException {
	    HttpRequest getMembersRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), membersCollectionUri.toString(), HttpVersion.HTTP_1_1);
        HttpHost host = new HttpHost(membersCollectionUri.getHost(),membersCollectionUri.getPort(),membersCollectionUri.getScheme());
        
        HttpResponse getMembersResponse = null;
        
        try {
            getMembersResponse = fHttpClient.execute(host,getMembersRequest,adminContext);
            Document xmlDoc = XmlUtil.parse(getMembersResponse.getEntity().getContent());
            NodeList members = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/","member");
            for (int i = 0; i < members.getLength(); i++) {
                Element curMemberElem = (Element)members.item(i);
                NodeList userUrls = curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/","user-url");
                if(userUrls.getLength() > 0)
                {
                    String userUrl = userUrls.item(0).getTextContent();
                    // Uses the same exact URI equality as removal, and the same parsed URI is used
                    // again below to fetch this user's role ids.
                    if (roleIdMap.containsKey(URI.create(userUrl))) {
                        NodeList roleAssignmentsUrlNodes = curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-assignments-url");
                        // Without a role-assignments-url, the member's roles stay as they are.
                        if (roleAssignmentsUrlNodes.getLength() > 0) {
                            URI roleAssignmentsUri = URI.create(roleAssignmentsUrlNodes.item(0).getTextContent());
                            HttpHost roleAssignmentsHost = new HttpHost(roleAssignmentsUri.getHost(), roleAssignmentsUri.getPort(), roleAssignmentsUri.getScheme());
                            //clear existing role assignments then add the new ones
                            HttpRequest clearRolesRequest = new BasicHttpRequest(HttpConstants.HttpMethod.DELETE.toString(), roleAssignmentsUri.toString(), HttpVersion.HTTP_1_1);
                            HttpResponse clearRolesResponse = null;
                            try {
                                clearRolesResponse = fHttpClient.execute(roleAssignmentsHost, clearRolesRequest, adminContext);
                                // Clearing expects 200, while adding below expects 201.
                                if (clearRolesResponse.getStatusLine().getStatusCode() != 200) {
                                    handleError(clearRolesRequest, clearRolesResponse, executionContext);
                                }
                            } finally {
                                HttpResponseUtil.finalize(clearRolesResponse);
                            }
                            
                            //now add the new role assignments
                            HttpEntityEnclosingRequest addRolesRequest = new BasicHttpEntityEnclosingRequest(HttpConstants.HttpMethod.POST.toString(), roleAssignmentsUri.toString(), HttpVersion.HTTP_1_1);
                            Document rolesDoc = XmlUtil.getNewXMLDoc();
                            Element roleAssignmentsElem = rolesDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-assignments");
                            roleAssignmentsElem.setPrefix("jp06");
                            roleAssignmentsElem.setAttribute("xmlns:jp06","http://galbenia.net/xmlns/prod/jazz/process/0.6/");
                            // Example: roles {"dev","lead"} for one user produce two
                            // role-assignment elements, each holding the url that mapRoleIdsToUris
                            // found for that id.
                            for (String curRoleId : roleIdMap.get(URI.create(userUrl))) {
                                URI curRoleUri = roleIdToUriMap.get(curRoleId);
                                if (curRoleUri == null) {
                                    // An id missing from the roles collection stops the whole task
                                    // with a localized message naming the id. Members handled
                                    // earlier keep their changes.
                                    throw new TaskException(NLS.bind(Messages.getClientString("SetMembersTask.ROLE_NOT_FOUND", fContext.getLocales()), curRoleId));
                                }
                                Element roleAssignmentElem = rolesDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-assignment");
                                roleAssignmentElem.setPrefix("jp06");
                                Element roleUrlElem = rolesDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-url");
                                roleUrlElem.setPrefix("jp06");
                                roleUrlElem.appendChild(rolesDoc.createTextNode(curRoleUri.toString()));
                                roleAssignmentElem.appendChild(roleUrlElem);
                                roleAssignmentsElem.appendChild(roleAssignmentElem);
                            }
                            rolesDoc.appendChild(roleAssignmentsElem);
                            
                            StringEntity entity = new StringEntity(XmlUtil.xmlDocToString(rolesDoc), "UTF-8");
                            entity.setContentType("application/xml");
                            addRolesRequest.setEntity(entity);
                            HttpResponse addRolesResponse = null;
                            try {
                                addRolesResponse = fHttpClient.execute(roleAssignmentsHost, addRolesRequest, adminContext);
                                if (addRolesResponse.getStatusLine().getStatusCode() != 201) {
                                    handleError(addRolesRequest, addRolesResponse, executionContext);
                                }
                            } finally {
                                // Both per-member responses are released before the next member,
                                // so at most one request is open alongside the collection GET.
                                HttpResponseUtil.finalize(addRolesResponse);
                            }
                        }
                    }
                }
                
            }
        } catch (Exception e) {
            if (e instanceof TaskException) {
                throw (TaskException)e;
            } else {
                throw new TaskException(e);
            }
        } finally {
            HttpResponseUtil.finalize(getMembersResponse);
        }
	}

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new SetMembersTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
       // No output object; the only results are the changes made on the server.
       return null;
    }
}
