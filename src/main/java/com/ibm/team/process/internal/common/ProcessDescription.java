package com.ibm.team.process.internal.common;

import com.ibm.team.repository.common.IContent;

/**
 * The process description kept with a project area: its name, summary, details content and the
 * path of its process content.
 */
public interface ProcessDescription {

	public String getName();

	public String getDescSummary();

	public IContent getDescDetails();

	public void setDescDetails(IContent details);

	public String getProcessContentPath();
}
