/*
 * Decides which folding regions of a process specification start collapsed. It uses the editor
 * input set through setInput together with the inherited fInitialUpdate flag. The projection work
 * itself is left to AbstractProcessSpecificationFoldingStructureProvider.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionSupport;

public class ProcessSpecificationFoldingStructureProvider extends 	AbstractProcessSpecificationFoldingStructureProvider {

	private ProcessSpecificationEditorInput fEditorInput;

	public ProcessSpecificationFoldingStructureProvider(ProjectionSupport projectionSupport, ISourceViewer sourceViewer) {
		super(projectionSupport, sourceViewer);
	}

	/**
	 * Until this is called, fEditorInput is null and computeCollapseState returns false for every
	 * element, so no region starts collapsed.
	 */
	public void setInput(ProcessSpecificationEditorInput editorInput) {
		fEditorInput = editorInput;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.settings.text.AbstractProcessSpecificationFoldingStructureProvider#computeCollapseState(java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected boolean computeCollapseState(Object element, IProgressMonitor monitor) {
		// on the initial update of a shared project area, the initialization element is collapsed
		// once the project area is initialized; role definitions and project configuration are always collapsed
		if (fInitialUpdate && fEditorInput != null && fEditorInput.connectToWorkingCopy() && fEditorInput.getProcessContainer() instanceof IProjectArea) {
			IProjectArea projectArea = (IProjectArea)fEditorInput.getProcessContainer();
			if (element instanceof InitializationElement) {
				// For example, opening a connected project area that is already initialized folds
				// the initialization element, while an uninitialized one leaves it open.
				return projectArea.isInitialized();
			} else if (element instanceof RoleDefinitions || element instanceof ProjectConfigurationElement) {
				return true;
			}
		}
		// Every other case leaves the region expanded, including later updates, inputs that do not
		// connect to the working copy, and containers that are not project areas.
		return false;
	}

}
