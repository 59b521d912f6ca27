/*
 * Routes the project template REST methods. GET, PUT and DELETE each wrap the execution context
 * and this service in a request command, then hand it to the command runner service looked up
 * through the Activator. POST parses the body as an RDF model and pre-validates it. It then
 * schedules an ApplyProjectTemplateTask and answers 202 Accepted, with the task's monitoring URI
 * in the Location header. HEAD is passed to the base class only for users holding the
 * JazzProjectAdmins repository role.
 */
package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;

import java.io.InputStream;

/**
 * Project templates service
 */
public class ProjectTemplateServiceInternal extends InternalDomainServiceBase {
    /**
     * Returns the project templates service descriptor
     */
    protected RRCConstants.Service getServiceInfo(String objectBaseURI) {
        // The base URI argument is ignored; every request maps to the ProjectTemplates service
        // descriptor.
        return RRCConstants.Service.ProjectTemplates;
    }

    @Override
    public boolean requiresLicenseCheck() {
        return true;
    }

    @Override
    public void doDeleteInternal(InternalHttpExecutionContext context) throws Exception {
        ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance()
                .getService(ICommandRunnerService.class);

        // This follows the same lookup-and-run pattern as GET and PUT; only the command class
        // differs.
        IRRSServiceCommand deleteRequest = ProjectTemplateDeleteRequest.create(context, this);

        commandRunner.runCommand(deleteRequest);
    }

    @Override
    public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
        ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance()
                .getService(ICommandRunnerService.class);

        IRRSServiceCommand getRequest = ProjectTemplateGetRequest.create(context, this);

        commandRunner.runCommand(getRequest);
    }

    @Override
    public void doHeadInternal(InternalHttpExecutionContext context) throws Exception {
    	
    	/** 
    	 * If the user doesn't have administrator access, reject the request
    	 */
        if (!RepositoryRoleCheck.INSTANCE.hasRole(context, RepositoryRoleCheck.RepositoryRole.JazzProjectAdmins)) {
        	// The role check runs before the base class sees the request, so non-admins get a
        	// forbidden error and no HEAD processing happens.
        	throw RRSException.newMethodForbiddenException(	RRSNLS.getNLS(ServerMessages.class).RRSException_0);
        }
    	
    	super.doHeadInternal(context);
    }

    @Override
    public void doPostInternal(InternalHttpExecutionContext context) throws Exception {

        //wrap the input stream in an RDF model
        InputStream stream = context.getRestParams().getStream();
        // The body is deserialized before any task exists, so a body that fails to parse stops the
        // request here and nothing is scheduled.
        Model applicant = RDFWriterUtil.deserializeModelFromUTF8Stream(stream);

        RestParams restParams = context.getRestParams();

        ApplyProjectTemplateTask postRequest = new ApplyProjectTemplateTask(restParams.getOauthToken(), context.getProjectContext());
            // If preValidate throws, schedule() is never reached and no Location header or status
            // is written.
            postRequest.preValidate(applicant, restParams.getURI().toString());
        postRequest.schedule();
        // The monitoring URI is read after schedule(), and the client can poll it for the outcome.
        context.getResponse().setHeader("Location", postRequest.getMonitoringURI().toString());
        // A 202 status tells the client the work continues after this response is sent.
        ProjectTemplateUtil.getInstance().setAcceptedStatusLineOnResponse(context);

    }

    @Override
    public void doPutInternal(InternalHttpExecutionContext context) throws Exception {
        ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance()
                .getService(ICommandRunnerService.class);

        IRRSServiceCommand putRequest = ProjectTemplatePutRequest.create(context, this);
        commandRunner.runCommand(putRequest);
    }
}
