package com.ibm.team.filesystem.common.internal.rest.client.ignores;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;

/**
 * A rule of an ignore file: the shareable it is rooted at, its pattern and its scope ("directory-local" or
 * "directory-recursive").
 */
public interface JazzIgnoreRuleDTO extends IgnoreRuleDTO {

	public PathDTO getPath();

	public void setPath(PathDTO value);

	public String getPattern();

	public void setPattern(String value);

	public String getScope();

	public void setScope(String value);
}
