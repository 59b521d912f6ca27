/*
 * Describes report engine options: three boolean switches (hidden title, custom parameters and
 * archived support), plus export value and export label lists that have getters only.
 */
package com.ibm.team.reports.common.dto;

import java.util.List;

public interface IReportEngineDescriptor {

	public boolean isTitleHidden();

	public void setTitleHidden(boolean titleHidden);

	public boolean hasCustomParams();

	public void setHasCustomParams(boolean hasCustomParams);

	public boolean supportsArchived();

	public void setSupportsArchived(boolean supportsArchived);

	public List<String> getExportValues();

	public List<String> getExportLabels();

}
