/*
 * Base class for OAuth services. It supplies the property names used on consumer records,
 * generation of consumer keys, and lookups of the repository item, query and permission services.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.UUID;

public class AbstractOAuthService extends AbstractService {
  /**
   * Property keys shared by subclasses to store consumer attributes under fixed names.
   */
  protected static final String PROPERTY_COMPONENTID = "componentId"; //$NON-NLS-1$
  protected static final String PROPERTY_PRE_AUTHORIZED_USER = "preAuthorizedUser"; //$NON-NLS-1$
  protected static final String PROPERTY_TRUSTED = "trusted"; //$NON-NLS-1$
  protected static final String PROPERTY_NAME = "name"; //$NON-NLS-1$
 
  protected String generateNewConsumerKey() {
    // Removing the dashes from the 36-character random UUID text leaves a 32-character hexadecimal
    // key.
    return UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  protected IRepositoryItemService getRepositoryService() {
    IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
    return repoService;
  }

  protected IServerQueryService getQueryService() {
    return (IServerQueryService)getService(IServerQueryService.class);
  }
  
  /**
   * Returns normally for callers holding JazzAdmins and otherwise throws
   * PermissionDeniedException.
   */
  protected void assertAdminUser() throws PermissionDeniedException {
    IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
    permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
  }
}
