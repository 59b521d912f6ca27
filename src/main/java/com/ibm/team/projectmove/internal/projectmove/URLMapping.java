/*
 * An item pairing a source URL with a target URL. The URL setters carry @Override, so the public
 * IURLMapping view can write them. The item links back to its status only through an
 * IProjectMoveStatusHandle rather than a full item.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.common.IURLMapping;
import com.ibm.team.repository.common.model.SimpleItem;

public interface URLMapping extends SimpleItem, URLMappingHandle, IURLMapping {
	@Override
	public String getTargetURL();

	@Override
	public void setTargetURL(String newTargetURL);

	public void unsetTargetURL();

	public boolean isSetTargetURL();

	@Override
	public String getSourceURL();

	@Override
	public void setSourceURL(String newSourceURL);

	public void unsetSourceURL();

	public boolean isSetSourceURL();

	public IProjectMoveStatusHandle getProjectMoveStatus();

	/**
	 * This stores a handle, so the full status must be fetched separately when its fields are
	 * needed.
	 */
	public void setProjectMoveStatus(IProjectMoveStatusHandle newProjectMoveStatus);

	public void unsetProjectMoveStatus();

	public boolean isSetProjectMoveStatus();
}
