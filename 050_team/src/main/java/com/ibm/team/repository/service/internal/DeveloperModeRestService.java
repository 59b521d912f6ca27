/*
 * Reads and sets whether exceptions are serialized with stack traces, on this server and, in a
 * cluster, on each other member. The local methods read StackUtil's check and write the
 * neverSerializeExceptions system property. getDevMode and postDevMode run the local step and wrap
 * the result as a StatusDTO with id 1 or 0. processOtherNodes then calls each other member's
 * "Local" variant through DevModeRedirectToClusterNode and ORs the replies into that id. Members
 * that fail are logged and named in a warning message on the same status.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.StackUtil;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;

/**
 * A service to control whether exceptions are serialized with their stack
 * traces, for developer mode.
 */
@ServiceName("Developer Mode Rest Service")
@ServiceDescription("The Service to create and fetch dev mode")
@ArchitecturalComment("")
@ServiceMotivation("")
@Visibility("private")
@Comment("")
public class DeveloperModeRestService  extends AbstractService implements IDeveloperModeRestService {

    static final Log LOG = LogFactory.getLog(DeveloperModeRestService.class);

    @Override
    protected void activate() {
        super.activate();
    }

    /**
     * Dev mode is on when StackUtil does not avoid serializing exceptions, so the result is the
     * inverse of that check.
     */
    public Boolean getDevModeLocal() throws TeamRepositoryException {
        return !StackUtil.shouldAvoidSerializingExceptions();
    }

    /**
     * Stores the inverse of the requested mode in the property: mode true writes "false". The
     * value returned is that stored property value, not newMode.mode itself.
     */
    public Boolean postDevModeLocal(DevMode newMode) {
        Boolean newModeBoolean = !newMode.mode;
        System.setProperty("com.ibm.team.repository.neverSerializeExceptions", newModeBoolean.toString());
        return  newModeBoolean;
    }


    private IClusterMemberService getClusterMemberService() {
        return getService(IClusterMemberService.class);
    }

    @Override
    public StatusDTO postDevMode(DevMode newMode) throws TeamRepositoryException {
        Boolean retVal = postDevModeLocal(newMode);
        StatusDTO status = getStatus(retVal);
        processOtherNodes(retVal, status);
        return status;
    }

    /**
     * Leaves the status untouched when the server is not in a cluster or the cluster has at most
     * one member. Otherwise it asks every other member and sets the id to 1 if the local value or
     * any successful reply is true. For example, local false and one member replying true gives id
     * 1.
     */
    private void processOtherNodes(Boolean retVal, StatusDTO status) throws TeamRepositoryException {
        IClusterMemberService cms = getClusterMemberService();
        if(cms.getIsInCluster()){
            ClusterMemberDTO[] nodes = cms.getClusterMembers();
            if (nodes.length <= 1) {
                return;
            }

            String thisNodeId = cms.getNodeId();
            // The capacity is the number of other members; each failed member adds its ID once.
            ArrayList<String> errors = new ArrayList<String>(nodes.length-1);
            for (int i=0; i<nodes.length; i++) {
                ClusterMemberDTO clusterMemberDTO = nodes[i];
                String otherNodeId = clusterMemberDTO.getHumanReadableNodeId();
                // Skips the member whose readable ID matches this node's ID, since the local value
                // is already in retVal.
                if (!otherNodeId.equals(thisNodeId)){
                    DevModeRedirectToClusterNode redirect = new DevModeRedirectToClusterNode(TeamServiceContext.getCurrent(), clusterMemberDTO);
                    try {
                        // A member for which no redirect happens adds nothing and is not reported
                        // as an error.
                        if(redirect.isRedirectedToAnotherClusterNode()) {
                            // A reply that could not be parsed is stored on the redirect rather
                            // than thrown. It is logged here as an error for that node and the
                            // loop continues.
                            if(redirect.exception==null){
                                boolean otherNodeDevMode = redirect.otherNodeDevMode;
                                retVal = retVal || otherNodeDevMode;
                            } else {
                                logError(errors, otherNodeId, redirect.exception);
                            }
                        }
                    } catch (TeamRepositoryException e) {
                        logError(errors, otherNodeId, e);
                    }
                }
            }
            // Any failed node turns the status from OK to WARNING, with a message naming the
            // failed IDs, e.g. "[node2]". The id still reflects the nodes that did answer.
            if (!errors.isEmpty()) {
                String msg = NLS.bind(Messages.getClientString("DevModeService.ErrorsOnClusterNodesUser"), errors.toString());
                status.setMessage(msg);
                status.setCode(StatusCode.WARNING_LITERAL);
            }
            status.setId(retVal ? 0x1 : 0x0);
            return;
        }
    }

    private void logError(ArrayList<String> errors, String otherNodeId, Exception e) {
        String msg = NLS.bind(Messages.getServerString("DevModeService.ErrorsOnClusterNodesLogger"), otherNodeId);
        LOG.error(msg, e);
        errors.add(otherNodeId);
    }


    /**
     * Forwards the current request to one given cluster member. It keeps that member's Boolean
     * reply, or the parse failure, for processOtherNodes to read after the call.
     */
    class DevModeRedirectToClusterNode extends BaseServiceRedirectToClusterNode{
        private Boolean otherNodeDevMode = null;
        private TeamRepositoryException exception = null;
        private ClusterMemberDTO targetClusterMemberDTO;
        public DevModeRedirectToClusterNode(ITeamServiceContext teamServiceContext, ClusterMemberDTO targetClusterMemberDTO) {
            super(teamServiceContext, null);
            this.targetClusterMemberDTO = targetClusterMemberDTO;
        }

        //override setHeaders
        @Override
        protected void setHeaders(HttpRequest httpRequest) {
            super.setHeaders(httpRequest, true);
        }

        @Override
        protected String getOriginalURI() {
            String uri = super.getOriginalURI();
            uri += "Local"; // target the node-local variant of the operation
            return uri;
        }

        @Override
        protected IClusterMemberService getClusterMemberService() throws ServiceNotAvailableException{
            return DeveloperModeRestService.this.getService(IClusterMemberService.class);
        }

        @Override
        public String getRequestedNodeId() {
            return  targetClusterMemberDTO.getHumanReadableNodeId();
        }

        @Override
        protected String getRequestedNodeAddress() throws TeamRepositoryException{
            return targetClusterMemberDTO.getUrl();
        }

        @Override
        protected String shouldCopyHeader(String headerName, String headerValue) {
            // An Accept-Encoding header is forwarded with the value application/json; all other
            // headers follow the base class rule.
            if(headerName.equalsIgnoreCase("Accept-Encoding")){
                return "application/json";
            }
            return super.shouldCopyHeader(headerName, headerValue);
        }

        @Override
        protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
            // A deserialization error is kept in exception instead of propagating, and
            // otherNodeDevMode stays null.
            try{
                otherNodeDevMode=this.deserialize(response, Boolean.class);
            } catch(TeamRepositoryException tre){
                exception = tre;
            }
        }
    }

    @Override
    public StatusDTO getDevMode() throws TeamRepositoryException{
        boolean devMode = getDevModeLocal();
        StatusDTO status = getStatus(devMode);
        processOtherNodes(devMode, status);
        return status;
    }

    /**
     * Builds an OK status whose id encodes the flag as 1 for true and 0 for false.
     * processOtherNodes may later overwrite both the id and the code.
     */
    private StatusDTO getStatus(Boolean value) {
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        status.setCode(StatusCode.OK_LITERAL);
        status.setId(value ? 0x1 : 0x0);
        return status;
    }


}
