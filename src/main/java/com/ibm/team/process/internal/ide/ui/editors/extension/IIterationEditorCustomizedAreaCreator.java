package com.ibm.team.process.internal.ide.ui.editors.extension;

import com.ibm.team.process.common.IIteration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

/**
 * Interface to be implemented by
 * 'com.ibm.team.process.ide.ui.iterationEditorCustomizedAreaCreator'
 * extensions.
 * 
 */
public interface IIterationEditorCustomizedAreaCreator {

    /**
     * Creates a customized area in the Iteration Editor.
     *  
     * @param iteration The iteration corresponding to the opened iteration editor
     * @param container The customized area's container
     * @param monitor The progress monitor (may be <code>null</code>)
     * @return <code>true</code> if the customized area was created, <code>false</code> otherwise
     */
    public boolean createCustomizedArea(IIteration iteration, Composite container, IProgressMonitor monitor);
}
