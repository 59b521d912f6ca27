/*
 * Before a copied configuration is saved on the target, moves its id URI onto the target
 * repository. The scheme, user info, host and port come from the public repository URL; the path,
 * query and fragment come from the original id. Other items, and configurations with no id set,
 * are returned untouched.
 */
package com.ibm.team.repository.service.internal.vvc.serversplit;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.serversplit.common.dto.ItemCopyStatus;
import com.ibm.team.serversplit.handler.internal.AbstractItemTypeTargetHandler;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class ConfigurationServerSplitTargetHandler extends AbstractItemTypeTargetHandler {

	@Override
	public IItem preItemSaveOnTarget(IItem item, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) {
		if (item instanceof Configuration){
			Configuration configurationItem = (Configuration) item;
			if (configurationItem.isSetId()){
				// Stays empty if the URI cannot be built, so the configuration is then saved with
				// an empty id rather than the source one.
				String targetStr = ""; //$NON-NLS-1$
				URI targetRepoURI = URI.create(this.getPublicRepositoryURL());
				URI sourceURI = URI.create((configurationItem.getId()));
				try {
					URI targetURI = new URI(targetRepoURI.getScheme(), targetRepoURI.getUserInfo(), targetRepoURI.getHost(), targetRepoURI.getPort(), 
							sourceURI.getPath(), sourceURI.getQuery(), sourceURI.getFragment());
					targetStr = targetURI.toString();
				} catch (URISyntaxException e) {
					System.err.println("Using blank for target, Failed to create targetURI from targetRepo:"  //$NON-NLS-1$
							+ targetRepoURI +" source:" + sourceURI); //$NON-NLS-1$
					e.printStackTrace();
				} 
				configurationItem.setId(targetStr);
			}
		}
		return item;
	}

}
