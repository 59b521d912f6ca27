package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import org.eclipse.emf.ecore.EObject;

/**
 * The structured baseline update report data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface StructuredBaselineUpdateReportDTO extends EObject {

	public int getBaselineId();

	public void setBaselineId(int value);

	public String getBaselineItemId();

	public void setBaselineItemId(String value);

	public String getBaselineName();

	public void setBaselineName(String value);
}
