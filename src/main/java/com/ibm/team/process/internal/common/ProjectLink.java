package com.ibm.team.process.internal.common;

import com.ibm.team.process.common.IProjectLink;

/**
 * The project link item as the process component itself sees it.
 */
public interface ProjectLink extends IProjectLink {

	public void setIconUrl(String iconUrl);
}
