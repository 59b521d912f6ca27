package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateStatus;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.tags.internal.TagServiceUtil;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;

/**
 * Status endpoint for template application tasks. Only GET is supported; every other method throws
 * method-not-allowed.
 */
public class ProjectTemplateStatusServiceInternal extends InternalDomainServiceBase {

    protected RRCConstants.Service getServiceInfo(String objectBaseURI) {
        return null;
    }

    @Override
    public void doDeleteInternal(InternalHttpExecutionContext context) throws Exception {
        throw RRSException.newMethodNotAllowException();
    }

    @Override
    public boolean requiresLicenseCheck() {
        return true;
    }

    @Override
    public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
    	
    	/** 
    	 * If the user doesn't have administrator access, reject the request
    	 */
        if (!RepositoryRoleCheck.INSTANCE.hasRole(context, RepositoryRoleCheck.RepositoryRole.JazzProjectAdmins)) {
        	throw RRSException.newMethodForbiddenException(	RRSNLS.getNLS(ServerMessages.class).RRSException_0);
        }

        //We don't know the URL of the specific project template (as we don't know its id) so we are requiring
        //a resourceContext query parameter that will indicate project that was associated with the task.
        //We can then lookup the task and return the response.
        String requestUrl = RequestUtils.getRequestURI(context.getRequest());

        // The project URL comes from the resourceContext query parameter, the same one
        // buildStatusUrlForProjectUrl writes. Without it the request is rejected as a bad request.
        String projectUrl = TagServiceUtil.getProjectUrlFromQueryParameter(context);
        if (projectUrl == null) {
        	throw RRSException.newBadRequestParametersException();
        }
        
       
        RestParams params = (RestParams) context.getRestParams().init(new RestParams());
        /*
         * Make a call to get the projectURL to make sure it exists.
         */
        IRestClient.GET.create(params.setURI(projectUrl)).execute();
        //load the status for the project

        ProjectTemplateStatus status = ProjectTemplateStatusManager.getInstance(Activator.getInstance()).getStatus(projectUrl);
        // These defaults are overwritten in both branches below; the message stays empty on
        // success.
        byte[] responseContents = null;
        int rc = HttpStatus.SC_OK;
        String message = "";

        //write the body to return to the user
        if(status == null) {
            //no status to return
            responseContents = new byte[0];
            // When no status is recorded for the project, the reply is 404 with an empty body and
            // a localised reason text.
            rc = HttpStatus.SC_NOT_FOUND;
            message = RRSNLS.getNLS(ServerMessages.class).ProjectTemplateStatusServiceInternal_0;
        }else {
            // The status is written as XML with the project templates writer and sent as UTF-8
            // bytes.
            responseContents = status.getXmlString(RRMProjectTemplates.getWriter(status.getResourceModel())).getBytes(
                    CharSet.Utf8.toString());
            rc = HttpStatus.SC_OK;

        }

        //fill in the response
        BasicHttpEntity outEntity = new BasicHttpEntity();
        context.getResponse().setEntity(outEntity);
        outEntity.setContent(new ByteArrayInputStream(responseContents));

        // Location echoes the request URI, including the resourceContext query, so the client can
        // poll the same URL again.
        context.getResponse().setHeader("Location", requestUrl);
        context.getResponse().setStatusLine(context.getRequest().getProtocolVersion(), rc,
                message);

    }

    @Override
    public void doHeadInternal(InternalHttpExecutionContext context) throws Exception {
        throw RRSException.newMethodNotAllowException();
    }

    @Override
    public void doPostInternal(InternalHttpExecutionContext context) throws Exception {
        throw RRSException.newMethodNotAllowException();

    }

    @Override
    public void doPutInternal(InternalHttpExecutionContext context) throws Exception {
        throw RRSException.newMethodNotAllowException();
    }
}
