/*
 * Declares one entry of a component analysis report: a description, a severity from ReportType, a
 * list of possible resolutions, the chosen resolution, a long ordering key and a handle back to
 * its report.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReportHandle;
import com.ibm.team.projectmove.analysisreport.IItemResolution;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface ReportItem extends SimpleItem, ReportItemHandle, IReportItem {
	@Override
	public String getDescription();

	@Override
	public void setDescription(String newDescription);

	public void unsetDescription();

	public boolean isSetDescription();

	/**
	 * The severity comes from ReportType: INFO, WARNING or ERROR.
	 */
	public ReportType getType();

	public void setType(ReportType newType);

	public void unsetType();

	public boolean isSetType();

	/**
	 * Candidate resolutions have no setter; the chosen one is stored separately through
	 * setSelectedResolution.
	 */
	public List getPossibleResolutions();

	public void unsetPossibleResolutions();

	public boolean isSetPossibleResolutions();

	@Override
	public IComponentAnalysisReportHandle getComponentAnalysisReport();

	/**
	 * The owning report is stored as a handle, so setting it links this item to the report without
	 * embedding the report.
	 */
	@Override
	public void setComponentAnalysisReport(IComponentAnalysisReportHandle newComponentAnalysisReport);

	public void unsetComponentAnalysisReport();

	public boolean isSetComponentAnalysisReport();

	/**
	 * Stored as a long, so ordering values are not limited to the int range.
	 */
	public long getOrder();

	public void setOrder(long newOrder);

	public void unsetOrder();

	public boolean isSetOrder();

	public IItemResolution getSelectedResolution();

	public void setSelectedResolution(IItemResolution newSelectedResolution);

	public void unsetSelectedResolution();

	public boolean isSetSelectedResolution();
}
