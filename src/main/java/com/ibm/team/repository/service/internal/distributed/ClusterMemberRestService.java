/*
 * Gives the REST layer its cluster operations by delegating to a member service and a
 * member-details service that it looks up when activated and drops when deactivated. Deleting an
 * inactive node returns its outcome as an array of StatusDTOs. Node status is returned as an enum
 * ordinal rather than the enum itself. Member listing and membership checks are passed straight
 * through.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.ClusterMemberInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

/**
 * Backing service for the rest services.
 */
public class ClusterMemberRestService extends AbstractService implements IClusterMemberRestService {
	private IClusterMemberDetailsService memberDetailsService;
	private IClusterMemberService memberService;
	
	 @Override
	protected void activate() {
		super.activate();
		// Both fields stay null until activation and are nulled again on deactivation, so every
		// method below must run between the two.
		memberDetailsService = getService(IClusterMemberDetailsService.class);
		memberService = getService(IClusterMemberService.class);
	}
	
	 @Override
	protected void deactivate() {
		memberService= null;
		memberDetailsService= null;
		super.deactivate();
	}
	 
	@Override
	public StatusDTO[] postDeleteInactiveNode(ParamsID parms)
			throws TeamRepositoryException {
		com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatus deleteStatus = 
				memberService.deleteInactiveNode(parms.id);
		Throwable[] errors = deleteStatus.getErrors();
		StatusDTO[] toReturn;
		// Each error becomes its own StatusDTO, and all of them carry the same delete-code ordinal
		// as id; two errors give a two-element array with no OK code set.
		if(errors != null && errors.length>0){
			toReturn = new StatusDTO[errors.length];
			for(int i=0; i < errors.length; i++){
				toReturn[i] =  DtoFactory.eINSTANCE.createStatusDTO();
				toReturn[i].setErrorStatus(errors[i]);
				toReturn[i].setId(deleteStatus.getCode().ordinal());
			}
		}else{
			// A null or empty error array yields a single OK entry, still tagged with the
			// delete-code ordinal.
			toReturn = new StatusDTO[1];
			toReturn[0] =  DtoFactory.eINSTANCE.createStatusDTO();
			toReturn[0].setCode(StatusCode.OK_LITERAL);
			toReturn[0].setId(deleteStatus.getCode().ordinal());
		}
		return toReturn;
	}

	
	@Override
	public ClusterMemberDTO[] getClusterMembers() throws TeamRepositoryException {
	    return memberService.getClusterMembers();
    }

    @Override
    @AllowProxyingToClusterNodes
    public ClusterMemberInfoDTO getClusterMemberInfo() {
        return memberDetailsService.getClusterMemberInfo();
    }


	@Override
	public Boolean getIsInCluster() throws TeamRepositoryException {
		return memberService.getIsInCluster();
	}
	
	@Override
	public Integer getNodeStatus(ParamsID parms)throws TeamRepositoryException{
		// The number sent back depends on the order of the NodeState constants.
		return memberService.getNodeStatus(parms.id).ordinal();
	}
}
