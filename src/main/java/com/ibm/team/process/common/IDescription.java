package com.ibm.team.process.common;

import com.ibm.team.repository.common.IContent;

/**
 * The description of a process item: a one-line summary and details kept as content.
 */
public interface IDescription {

	String getSummary();

	void setSummary(String summary);

	IContent getDetails();

	void setDetails(IContent details);
}
