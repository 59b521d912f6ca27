/*
 * Shows one component in an editor as either a placeholder label or a decorated image hyperlink
 * from the toolkit, stacked in a one-column grid. The constructor builds both children.
 * setComponent chooses which one is shown and laid out, sets the placeholder wording, and gives
 * the hyperlink an accessible name. setEnabled acts only on the hyperlink.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class ComponentControl extends Composite {

    private Label unknownLabel;
    private StandardControlLabelProvider labelProvider;

    public ComponentControl(IWorkbenchPartSite site, FileSystemEditorToolkit toolkit, Composite parent, String id)  {
        super(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().applyTo(this);

        unknownLabel = new Label(this, SWT.NONE);
        unknownLabel.setText(Messages.ComponentControl_UnknownLabel);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(unknownLabel);

        // The provider id joins the site id and the caller's id with a dot, so site id "editor"
        // and id "comp" give "editor.comp".
        labelProvider = toolkit.createDecoratedImageHyperlink(this, site, site.getId() + "." + id); //$NON-NLS-1$
        GridDataFactory.fillDefaults().minSize(100, 0).align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(labelProvider.getControl());
    }
    
    public void setComponent(IComponent component, boolean isInaccessible) {

       labelProvider.setTextAware(component != null);
        labelProvider.setElement(component);

        Control labelControl = labelProvider.getControl();
        if (labelControl instanceof ImageHyperlink) {
            // The text is read after setElement so it names the new component, and the listener
            // keeps this captured value rather than rereading the control.
            final String componentText = ((ImageHyperlink)labelControl).getText();
            labelProvider.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
                @Override
                public void getName(AccessibleEvent e) {
                    e.result = NLS.bind(Messages.ComponentControl_ComponentLabel, componentText);
                }
            });
        } 

        
        // With no component, isInaccessible picks between the inaccessible and unknown wording;
        // with a component, the text is left as is because the label is hidden.
        if (component == null ){
            if (isInaccessible) {
                unknownLabel.setText(Messages.ComponentControl_InaccessibleLabel);
            } else {
                unknownLabel.setText(Messages.ComponentControl_UnknownLabel);
            }
        }
        boolean hasComponent = component != null;
        Control c1 = unknownLabel;
        Control c2 = labelProvider.getControl();
        // Visibility and GridData.exclude change together so the hidden control takes no space,
        // and layout() then repositions the shown one.
        c1.setVisible(!hasComponent);
        c2.setVisible(hasComponent);
        ((GridData)c1.getLayoutData()).exclude = hasComponent;
        ((GridData)c2.getLayoutData()).exclude = !hasComponent;
        layout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The placeholder label keeps its state, and setEnabled is called on the hyperlink only
        // when its state would change.
        if (enabled != labelProvider.getControl().getEnabled())
            labelProvider.getControl().setEnabled(enabled);
    }
}
