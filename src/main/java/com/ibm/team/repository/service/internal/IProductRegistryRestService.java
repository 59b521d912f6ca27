package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;

/**
 * The products installed in the server, each with the patches applied to it.
 */
public interface IProductRegistryRestService extends ITeamModelledRestService {

    public ProductInfoDTO[] getAllProductInfo();
}
