package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The backup in shed data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface BackupInShedDTO extends EObject {

	public ShareableDTO getShareable();

	public void setShareable(ShareableDTO value);

	public void setShedLocation(String value);
}
