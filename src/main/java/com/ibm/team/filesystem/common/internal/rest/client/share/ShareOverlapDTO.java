/*
 * Declares a share overlap record: a root, the roots and shares that overlap it, and the
 * component, workspace and repository strings. Setters exist only for the single values, while the
 * two lists have getters alone.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The share overlap data the filesystem REST client exchanges with the daemon (share).
 */
public interface ShareOverlapDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public List<ShareableDTO> getOverlappingRoots();

	public List<ShareDTO> getOverlappingShares();

	public String getRepositoryURL();

	public void setRepositoryURL(String value);

	public ShareableDTO getRoot();

	public void setRoot(ShareableDTO value);

	public String getWorkspaceItemId();

	public void setWorkspaceItemId(String value);
}
