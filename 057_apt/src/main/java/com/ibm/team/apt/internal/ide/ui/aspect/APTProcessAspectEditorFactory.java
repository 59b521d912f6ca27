/*
 * Maps a process aspect identifier to a new editor instance for the plan-related configuration
 * aspects. The single method compares the id against fixed strings in order, returns on the first
 * match and holds no state between calls.
 */
package com.ibm.team.apt.internal.ide.ui.aspect;

import com.ibm.team.apt.internal.ide.ui.aspect.binding.PlanItemBindingAspectEditor;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.EstimationModeAspectEditor;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.MessageAspectEditor;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.PlanAttributesAspectEditor;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.RequiredEstimatesEditor;
import com.ibm.team.apt.internal.ide.ui.aspect.resources.WorkResourcesAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Factory for creating process aspect editors.
 */
public final class APTProcessAspectEditorFactory implements IProcessAspectEditorFactory {

	/**
	 * These are named aspect ids. The remaining ids appear as inline literals in
	 * createProcessAspectEditor, and both forms are matched the same way.
	 */
	private static final String PLAN_TYPES_ASPECT = "com.ibm.team.apt.configuration.plantypes"; //$NON-NLS-1$

	private static final String PLAN_ITEMS_ASPECT = "com.ibm.team.apt.configuration.planitems"; //$NON-NLS-1$

	private static final String PLAN_MODES_ASPECT = "com.ibm.team.apt.configuration.planmodes"; //$NON-NLS-1$

	private static final String PLAN_CONF_ELEMENT_ASPECT = "com.ibm.team.apt.configuration.planConfigurationElement"; //$NON-NLS-1$

	private static final String PLAN_SCRIPTS = "com.ibm.team.apt.plan.scripts"; //$NON-NLS-1$

	/**
	 * Each call builds a fresh editor, so the caller owns the returned instance. Every comparison
	 * calls equals on the constant string, so a null id matches nothing and falls through to the
	 * final null.
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		if ("com.ibm.team.apt.configuration.workItemProgressMode".equals(processAspectId)) {
			return new EstimationModeAspectEditor();
		} else if ("com.ibm.team.apt.advisor.requiredEstimates".equals(processAspectId)) {
			return new RequiredEstimatesEditor();
		} else if ("com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding".equals(processAspectId)) {
			return new PlanItemBindingAspectEditor();
		} else if ("com.ibm.team.apt.configuration.workResourcesSpecification".equals(processAspectId)) {
			return new WorkResourcesAspectEditor();
		} else if ("com.ibm.team.apt.configuration.attributes".equals(processAspectId)) {
			return new PlanAttributesAspectEditor();
		} else if (PLAN_ITEMS_ASPECT.equals(processAspectId)) {
			// Plan items here and plan scripts below share the same message-style editor from the
			// advancedSettings factory method.
			return MessageAspectEditor.advancedSettings();
		} else if (PLAN_TYPES_ASPECT.equals(processAspectId)) {
			return new PlanTypeAspectEditor();
		} else if (PLAN_MODES_ASPECT.equals(processAspectId)) {
			return new PlanModesAspectEditor();
		} else if (PLAN_CONF_ELEMENT_ASPECT.equals(processAspectId)) {
			return new PlanConfigurationElementAspectEditor();
		} else if (PLAN_SCRIPTS.equals(processAspectId)) {
			return MessageAspectEditor.advancedSettings();
		}
		// Any id not listed above, including null, yields null.
		return null;
	}
}
