/*
 * An EMF factory that creates the project-move model objects. The shared instance comes from
 * ProjectmoveFactoryImpl.init(). Each item type has a creator for the full object and one for its
 * lightweight handle. ProjectInfo, ItemResolution and StackTrace have only an object creator.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.internal.projectmove.impl.ProjectmoveFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ProjectmoveFactory extends EFactory {
	/**
	 * Assigned when this interface is first initialized, so every caller shares the single
	 * instance returned by init().
	 */
	ProjectmoveFactory eINSTANCE = ProjectmoveFactoryImpl.init();

	public URLMapping createURLMapping();

	public URLMappingHandle createURLMappingHandle();

	public ProjectMoveStatus createProjectMoveStatus();

	public ProjectMoveStatusHandle createProjectMoveStatusHandle();

	public ProjectInfo createProjectInfo();

	public ProjectMoveComponentDescriptor createProjectMoveComponentDescriptor();

	public ProjectMoveComponentDescriptorHandle createProjectMoveComponentDescriptorHandle();

	public ProjectMoveDataDescriptor createProjectMoveDataDescriptor();

	public ProjectMoveDataDescriptorHandle createProjectMoveDataDescriptorHandle();

	public ItemStatesCopied createItemStatesCopied();

	public ItemStatesCopiedHandle createItemStatesCopiedHandle();

	public ItemStatesProcessedCount createItemStatesProcessedCount();

	public ItemStatesProcessedCountHandle createItemStatesProcessedCountHandle();

	public ComponentAnalysisReport createComponentAnalysisReport();

	public ComponentAnalysisReportHandle createComponentAnalysisReportHandle();

	public ReportItem createReportItem();

	public ReportItemHandle createReportItemHandle();

	public ItemResolution createItemResolution();

	/**
	 * No handle creator exists here because StackTrace is a Helper that lives inside an owning
	 * item.
	 */
	public StackTrace createStackTrace();

	public ProjectmovePackage getProjectmovePackage();
}
