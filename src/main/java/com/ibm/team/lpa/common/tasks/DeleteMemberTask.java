/*
 * Removes a project member with up to three requests to the member URI's host. First a GET of the
 * member document looks for its role-assignments URL. If one is found, a DELETE of that role
 * collection follows, and then a DELETE of the member itself. The lookup is best effort: any
 * failure while fetching or parsing is swallowed and only skips the role deletion. A failure in
 * either DELETE is raised as a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.DeleteMemberTaskInput;
import com.ibm.team.lpa.common.tasks.io.DeleteMemberTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DeleteMemberTask extends AbstractTask {
    @Override
    protected void runTask(final IExecutionContext context) throws TaskException {
        DeleteMemberTaskInput input = new DeleteMemberTaskInput(context);
        
        URI memberUri = input.getMemberUri();
        
        HttpHost host = new HttpHost(memberUri.getHost(), memberUri.getPort(), memberUri.getScheme());
        
        // try to find the role-assignments-url in the member data
        final URI[] rolesCollectionUris = new URI[1];
        // The one-element array lets the anonymous callback hand the found URI back, because it
        // can capture only final variables. Its value is copied into this local after send
        // returns.
        URI rolesCollectionUri = null;
        
        LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
        
        // get the member data
        try {
            HttpRequest memberRequest = createRequest(HttpConstants.HttpMethod.GET.name(), memberUri.toString());

            authenticatingClientService.send(host, memberRequest, false, new IResponseProcessor() {
                @Override
                public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                    try{
                        // Only a 200 response is parsed. The first role-assignments-url element in
                        // the process namespace is used, and empty or missing text leaves the slot
                        // null.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            Document memberDoc = XmlUtil.parse(response.getEntity().getContent());
                            NodeList roleAssignments = memberDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-assignments-url"); //$NON-NLS-1$ //$NON-NLS-2$
                            if(roleAssignments.getLength() > 0){
                                String rolesCollection = roleAssignments.item(0).getTextContent();
                                if(rolesCollection != null && rolesCollection.length() >0){
                                    rolesCollectionUris[0] = URI.create(rolesCollection);
                                }
                            }
                        }
                    }catch(Throwable e){
                        // do nothing
                    }
                }
            });
            
            // If send throws, this copy is skipped and the local stays null, so no role deletion
            // happens.
            rolesCollectionUri = rolesCollectionUris[0];
        } catch (Throwable e) {
            // do nothing
        }
        
        // delete the role collection if necessary
        if(rolesCollectionUri != null){
            try{
                // The role collection is deleted before the member. Any throwable from this send
                // becomes a TaskException, so the member delete is then not attempted.
                HttpRequest deleteRolesCollectionRequest = createRequest(HttpConstants.HttpMethod.DELETE.name(), rolesCollectionUri.toString());
                authenticatingClientService.send(host, deleteRolesCollectionRequest, false, new IResponseProcessor() {
                    @Override
                    public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                        if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                            ErrorUtils.handleErrorResponse(response, null);
                        }
                    }
                });
            }catch(Throwable e){
                throw new TaskException(e);
            }
        }
        
        try {
            // The member delete runs whether or not a role collection was found, and here too only
            // 200 counts as success.
            HttpRequest deleteMemberRequest = createRequest(HttpConstants.HttpMethod.DELETE.name(), memberUri.toString());
            authenticatingClientService.send(host, deleteMemberRequest, false, new IResponseProcessor() {
                @Override
                public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                    if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                        ErrorUtils.handleErrorResponse(response, null);
                    }
                }
            });
        } catch (Throwable e) {
            throw new TaskException(e);
        }
    }

	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new DeleteMemberTaskInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		return new DeleteMemberTaskOutput(context);
	}

}
