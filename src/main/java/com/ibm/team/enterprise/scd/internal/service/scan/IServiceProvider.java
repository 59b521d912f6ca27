package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.scd.internal.service.IScanService;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

/**
 * Interface for getting service provides such as JFS Service ...
 */
public interface IServiceProvider {

    /**
     * Get the scm service
     * 
     * @return Reference to the initialized scm service object
     */
    IScmService getScmService();

    
    /**
     * Get the server side versioned content service
     * 
     * @return Reference to the versioned content service
     */
    public IServerSideVersionedContentService getServerSideVersionedContentService();

    
    /**
     * Get the metadata scanner service
     * 
     * @return reference to the IMetadataScannerService
     */
    IMetadataScannerService getMetadataScannerService();
    
    /**
     * Get the JPI mapping service
     * 
     * @return reference to the IJPIMappingService
     */
    IJPIMappingService getJPSMappingService();
    
    /**
     * Get the scan service
     * @return
     */
    IScanService getScanService();
    
    /**
     * Get the system definition service
     * @return
     */
    IServerSideSystemDefinitionService getSystemDefinitionService();
    
    /**
     * Get the Jfs client util
     * @return
     */
    JfsClientUtil getJfsClientUtil();

    /**
     * Get the Jfs query util used to query the JFS database
     * @return JfsQueryUtil
     */
    JfsQueryUtil getJfsQueryUtil();
}
