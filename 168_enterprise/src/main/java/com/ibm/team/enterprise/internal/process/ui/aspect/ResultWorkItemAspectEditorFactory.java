/*
 * Maps a process aspect id to the editor that configures it: each of the three result work item
 * aspect ids below gets its own editor class, built with that id.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class ResultWorkItemAspectEditorFactory implements IProcessAspectEditorFactory {
	
	public static final String PROMOTION_ASPECT_ID = "com.ibm.team.enterprise.process.configuration.promotion.resultWorkItem"; //$NON-NLS-1$
	public static final String PACKAGING_ASPECT_ID = "com.ibm.team.enterprise.process.configuration.packaging.resultWorkItem"; //$NON-NLS-1$
	public static final String DEPLOYMENT_ASPECT_ID = "com.ibm.team.enterprise.process.configuration.deployment.resultWorkItem"; //$NON-NLS-1$

	/**
	 * Compares the id against each constant in turn; an id matching none of them, null included,
	 * yields null rather than an editor.
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		if (PROMOTION_ASPECT_ID.equals(processAspectId)) {
			return new PromotionResultWorkItemAspectEditor(processAspectId);
		} else if (PACKAGING_ASPECT_ID.equals(processAspectId)) {
			return new PackagingResultWorkItemAspectEditor(processAspectId);
		} else if (DEPLOYMENT_ASPECT_ID.equals(processAspectId)) {
			return new DeploymentResultWorkItemAspectEditor(processAspectId);
		}
		return null;
	}

}
