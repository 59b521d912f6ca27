package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * A filter on names: the pattern a name must match, whether it must match exactly (or only
 * contain it), and whether case is ignored.
 */
public interface NameFilter extends Virtual {
	String getMatchPattern();

	void setMatchPattern(String value);

	boolean isExact();

	void setExact(boolean value);

	boolean isIgnoreCase();

	void setIgnoreCase(boolean value);
}
