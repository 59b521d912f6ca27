/*
 * Editor for a process aspect that lets the user scope it to components. createControl lays out a
 * bold header across a three-column grid, lets a ComponentScopeDefinitionBlock add its controls,
 * then has the block fill them from the repository behind the edited process item. Saving and
 * restoring the aspect's state are handed to the same block.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Generic aspect editor for scoping to components
 * 
 * 
 */
public class GenericComponentScopeAspectEditor extends OperationDetailsAspectEditor {
    
    /**
     * One block serves both the UI and the memento read and write, so both paths share its
     * component list; it is built in the constructor so every method finds it non-null.
     */
    private ComponentScopeDefinitionBlock fComponentBlock;
    
    public GenericComponentScopeAspectEditor() {
        fComponentBlock = new ComponentScopeDefinitionBlock();
    }

    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {
        // Create a visual area to hold the controls to be displayed for this aspect.
        GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(3).applyTo(parent);
        // Spanning all three columns puts the header on its own row above the block's controls.
        Label headerLabel = toolkit.createLabel(parent, Messages.GenericComponentScopeAspectEditor_0);
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(headerLabel);
        headerLabel.setFont(getBoldFont());
        fComponentBlock.createControl(parent, toolkit, this);
        
        ProcessAspect processAspect = getAspect();
        // The repository is taken from the origin of the underlying process item, and the cast
        // expects that origin to be an ITeamRepository.
        IProcessItem processDefinition = processAspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
        ITeamRepository repository = (ITeamRepository) processDefinition.getOrigin();
        // Called only after the block's controls have been created.
        fComponentBlock.populateUi(repository);
    }

    /**
     * The bold font comes from the shared JFace registry, which owns it, so this editor does not
     * dispose it.
     */
    private Font getBoldFont() {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

    @Override
    public void dispose() {
        // nothing to do
    }

    @Override
    public void restoreState(IMemento state) {
        // Reading is left wholly to the block, in the block's own memento format.
        fComponentBlock.readComponents(state);
    }

    @Override
    public boolean saveState(IMemento state) {
        // True is returned unconditionally; this method never reports a failed save.
        fComponentBlock.saveComponents(state);
        return true;
    }

}
