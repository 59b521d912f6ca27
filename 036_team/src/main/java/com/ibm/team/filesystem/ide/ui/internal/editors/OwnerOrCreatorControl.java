/*
 * Shows the owner or creator of an item as either a fallback text label or a decorated image
 * hyperlink in a one-column grid. setOwner hands the item to the label provider and binds its
 * current text into an accessible name. It then adjusts the provider for team areas and
 * workspaces, and hides and excludes whichever child does not apply before re-laying out.
 * setEnabled only changes the hyperlink.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.scm.common.IWorkspace;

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

public class OwnerOrCreatorControl extends Composite {
 
    private Label missingLabel;
    private StandardControlLabelProvider labelProvider;

    public OwnerOrCreatorControl(IWorkbenchPartSite site, FileSystemEditorToolkit toolkit, Composite parent, String id)  {
        super(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().applyTo(this);

        // The fallback starts with the "no owner" text until setOwner decides otherwise.
        missingLabel = new Label(this, SWT.NONE);
        missingLabel.setText(Messages.TeamPlaceOverviewPage_ownerNone);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(missingLabel);

        // The hyperlink id is the site id, a dot, then the caller's id, so each use on one site
        // needs its own id.
        labelProvider = toolkit.createDecoratedImageHyperlink(this, site, site.getId() + "." + id); //$NON-NLS-1$
        // A minimum width of 100 pixels keeps the hyperlink visible when space is tight.
        GridDataFactory.fillDefaults().minSize(100, 0).align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(labelProvider.getControl());
    
    }
    

    

    public void setOwner(IItem item, boolean isInaccessible) {
        labelProvider.setTextAware(item != null);
        labelProvider.setElement(item);
        Control labelControl =  labelProvider.getControl();
        if (labelControl instanceof ImageHyperlink) {
            // The text is captured before the team-area and workspace adjustments below, so the
            // accessible name reflects the item exactly as first set.
            final String ownerText = ((ImageHyperlink)labelControl).getText();
            labelProvider.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
                @Override
                public void getName(AccessibleEvent e) {
                    e.result = NLS.bind(Messages.TeamPlaceOverviewPage_creatorAccessibleLabel, ownerText);
                }
            });
        } 
        
        // For a null item, the fallback text depends on whether an owner exists but cannot be
        // read.
        if (item == null ){
            if (isInaccessible) {
                missingLabel.setText(Messages.TeamPlaceOverviewPage_ownerInaccessible);
            } else {
                missingLabel.setText(Messages.TeamPlaceOverviewPage_ownerNone);
            }
        }else if (item instanceof ITeamArea) {
            labelProvider.setTextAware(false);
        } else if (item instanceof IWorkspace) {
            labelProvider.setElement(AbstractPlaceWrapper.newWrapper((IWorkspace)item));
        }
        // Same swap as in the component control: visibility plus the GridData exclude flag, then
        // layout(). The casts rely on the GridData applied in the constructor.
        boolean hasOwner = item != null;
        Control c1 = missingLabel;
        Control c2 = labelProvider.getControl();
        c1.setVisible(!hasOwner);
        c2.setVisible(hasOwner);
        ((GridData)c1.getLayoutData()).exclude = hasOwner;
        ((GridData)c2.getLayoutData()).exclude = !hasOwner;
        layout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the hyperlink is enabled or disabled, and only when its state actually differs.
        if (enabled != labelProvider.getControl().getEnabled())
            labelProvider.getControl().setEnabled(enabled);
    }
}
