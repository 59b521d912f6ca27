package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.service.internal.dto.ClusterMemberInfoDTO;

/*
 This class provides cluster/node and system related information
 for a particular node.
 */
public interface IClusterMemberDetailsService {

    /**
     * Returns details of the node answering the call.
     */
    public ClusterMemberInfoDTO getClusterMemberInfo();

}
