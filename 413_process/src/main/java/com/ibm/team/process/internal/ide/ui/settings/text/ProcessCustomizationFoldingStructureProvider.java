package com.ibm.team.process.internal.ide.ui.settings.text;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionSupport;

/**
 * Folding structure provider for the process customization editor.
 */
public class ProcessCustomizationFoldingStructureProvider extends AbstractProcessSpecificationFoldingStructureProvider {
	/**
	 * Creates an instance of a projection folding structure provider.
	 * @param support the projection support, translating model ranges to projection ranges
	 * @param viewer the viewer to create the projection ranges on
	 */
	public ProcessCustomizationFoldingStructureProvider(ProjectionSupport support, ISourceViewer viewer) {
		// All projection setup is left to the superclass. This class only overrides the initial
		// collapse state.
		super(support, viewer);
	}

	public void setInput(ProcessCustomizationEditorInput input) {
		
	}
	
	// Nothing is initially collapsed.
	protected boolean computeCollapseState(Object element, IProgressMonitor monitor) {
			return false;
	}



}
