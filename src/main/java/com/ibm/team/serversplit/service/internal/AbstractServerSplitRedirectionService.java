/*
 * Gives a base implementation of the redirection service in which all five lookups return null
 * without reading their arguments. These lookups work by URL, project name, project UUID, item
 * UUID, or operation and item id. Subclasses can override any of them, and they share the
 * protected static _logger.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.serversplit.common.service.IServerSplitRedirectionService;

public abstract class AbstractServerSplitRedirectionService extends AbstractService 
implements IServerSplitRedirectionService {
	
	protected static final LogUtil _logger = new LogUtil(AbstractServerSplitRedirectionService.class);
	
	  @Override
	  public String retrieveNewTargetURLByURL(String originalURL) {
	      return null;
	  }
	  
	  @Override
	  public String retrieveNewTargetURLByProjectName(String originalProjectName) {
	      return null;
	  }

	  @Override
	  public String retrieveNewTargetURLByProjectUUID(UUID originalProjectUUID) {
	      return null;
	  }

	  @Override
	  public String retrieveNewTargetURLByItemUUID(UUID originalItemUUID) {
	      return null;
	  }
	  
	  @Override
	  public String retrieveNewTargetURLByItemTypeAndId(String operation,
	          String originalItemId) {
	      return null;
	  }

}
