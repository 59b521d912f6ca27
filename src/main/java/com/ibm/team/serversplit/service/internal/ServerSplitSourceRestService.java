/*
 * Exposes the serversplit source operations as a REST resource under
 * /serverSplitSourceRestService. A client can ping it, start copying project areas to a target
 * repository, or request a purge of a task. Start and purge check their input, then hand the work
 * to the IServerSplitSourceService looked up through getSourceService. Each POST handler that
 * returns normally reports Status.COMPLETED; for start and purge that happens once the source
 * service call returns without throwing.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ProjectAreaDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ServerSplitParams;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ServerSplitTaskParams;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.Status;
import com.ibm.team.serversplit.common.service.IServerSplitSourceService;
import com.ibm.team.serversplit.common.service.rest.IServerSplitSourceRestService;

import java.util.List;

/**
 * requiredServices names IServerSplitSourceService, which is the service getSourceService obtains
 * through getService.
 */
@Service(provides = @ProvidesService(service = IServerSplitSourceRestService.class), requiredServices = IServerSplitSourceService.class)
@RestResource(path = "/serverSplitSourceRestService", messages = "ServerSplitSourceRestService", properties = {
		@Property(name = "HtmlDocSerializer.links", value = "{options:'?method=OPTIONS',all:'all'}"),
		@Property(name = "HtmlSerializer.title", value = "$L{title}"),
		@Property(name = "BeanContext.beanClassVisibility", value = "DEFAULT") }, converters = { Traversable.class })
@ServiceName("ServerSplitSourceRestService")
@ServiceDescription("This REST service used by ServerSplit application to perform operations"
		+" like COPY, PURGE and REVERT. Each operation will undergo in different phases like Prerequisite, Initialize, Process Activities,"+ 
                   " Finalize and Validate. At high level each operations has a START, CANCEL, SUSPEND and RESUME."+
                   " See <link>repository:com.ibm.team.repository.common.service.rest.IServerSplitSourceRestService</link>.")
@ServiceMotivation("Provides required APIs to perform ServerSplit operations.")
@Visibility("public")
@Comment("A service to trigger ServerSplit.")
public class ServerSplitSourceRestService extends JazzDefaultRestResource
		implements IServerSplitSourceRestService {
	
	private static final long serialVersionUID = 1L;
	
	private JazzLog logger = JazzLog.getLog(ServerSplitSourceRestService.class);

    // Lets a client check that the resource is reachable; it returns true whenever a response is
    // produced.
    @RestMethod(name = "GET", path = "/ping")
    public Boolean isServerActive() {
            return true;
    }
    
	// Starts copying the listed project areas to the target repository URL and passes the doPurge
	// flag through to the source service. Both projectAreas and targetRepository must be non-null.
	// If either is missing, the exception message appends both values directly after "Invalid
	// parameter:", so the missing one shows as "null".
	@Override
    @RestMethod(name = "POST", path = "/startServerSplitCopy")
    public Status postStartServerSplit(@Content ServerSplitParams params) throws TeamRepositoryException {
		if(params.projectAreas == null || params.targetRepository == null ){
			throw new TeamRepositoryException(new StringBuilder("Invalid parameter:").append(params.projectAreas).append(params.targetRepository).toString());
		}
		
		String targetRepositoryURL = params.targetRepository;
		List<ProjectAreaDataBean> projectAreas = params.projectAreas;
		
				
                // The guard avoids building the project area string when debug logging is off.
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("Project Areas to Split : ").append(projectAreas).toString());
                }	
                boolean doPurge = params.doPurge;
                
		IServerSplitSourceService sourceService = getSourceService();
		sourceService.startServerSplit(projectAreas,targetRepositoryURL,doPurge);
		Status status = Status.COMPLETED;
		return status;
    }
    
	
	
	
	@Override
    @RestMethod(name = "POST", path = "/cancelServerSplitCopy")
    public Status postCancelServerSplit(@Content ServerSplitTaskParams params) throws TeamRepositoryException {
		Status status = Status.COMPLETED;
		return status;
    }
    
    @Override
    @RestMethod(name = "POST", path = "/suspendServerSplitCopy")
    public Status postSuspendServerSplit(@Content ServerSplitTaskParams params) throws TeamRepositoryException {	
    	Status status = Status.COMPLETED;
    	return status;
    }
	
    
    @Override
    @RestMethod(name = "POST", path = "/resumeServerSplitCopy")
    public Status postResumeServerSplit(@Content ServerSplitTaskParams params) throws TeamRepositoryException {	
    	Status status = Status.COMPLETED;
    	return status;
    }
	
    
    // Purges the task whose item id string is given, after parsing it with UUID.valueOf. A null id
    // is logged as a warning and rejected with a TeamRepositoryException. Each accepted request is
    // also logged at warning level before the purge runs.
    @Override
    @RestMethod(name = "POST", path = "/purge")
    public Status postPurge(@Content ServerSplitTaskParams params) throws TeamRepositoryException {	
            
    	if(params.getTaskItemId() == null) {
    		logger.warn("Task is empty : ");
    		throw new TeamRepositoryException(new StringBuilder("Invalid taskId:").append(params.getTaskItemId()).toString());
    	}
    	
        logger.warn(new StringBuilder("Purge Task : ").append(params.getTaskItemId()).toString());
    	
        IServerSplitSourceService sourceService = getSourceService();
        
        sourceService.purge(UUID.valueOf(params.getTaskItemId()));
    	
    	Status status = Status.COMPLETED;
    	return status;
    }
	
	// Looks the service up on every call rather than caching it in a field.
	public IServerSplitSourceService getSourceService() {
		return getService(IServerSplitSourceService.class);
	}
}
