/*
 * Base for modal properties dialogs that edit the name and description of a descriptor. The static
 * openers build the dialog through Parts.openDialog, using a PartFactory that sets the help id and
 * then calls createControls. The dialog edits a working copy of the descriptor. Each keystroke in
 * the name or description field is copied into that copy, and the subclass's ok() is the only
 * place that acts on the result. Subclasses add their own controls between the core group and the
 * button row, and decide whether OK starts out enabled.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.reports.rcp.ui.parts.AbstractPart;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.PartFactory;
import com.ibm.team.reports.rcp.ui.parts.Parts;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public abstract class AbstractCorePropertiesDialog extends AbstractPart {

    /**
     * This is the working copy returned by getWorkingCopy, not the descriptor that was passed in,
     * so edits collect here until ok() handles them.
     */
    protected final ICoreDescriptor descriptor;

    protected Text nameText;

    protected Text descriptionText;

    protected Button okButton;
    
    protected String helpContextId;

    protected static void open(IWorkbenchPage page, ICoreDescriptor descriptor,
            Class<? extends AbstractCorePropertiesDialog> dialogClass, String helpContextId) {

        openDialog(page.getWorkbenchWindow().getShell(), descriptor, dialogClass, helpContextId);
    }

    /**
     * The input object is passed to Parts.openDialog and later reaches createPart. For the
     * sharable subclass this object is an Input wrapper rather than a bare descriptor.
     */
    protected static Shell openDialog(Shell parent, Object input, final Class<? extends AbstractCorePropertiesDialog> dialogClass, final String helpContextId) {
        return Parts.openDialog(parent, input, 
                new PartFactory(dialogClass) {
                        @Override
                        public AbstractPart createPart(IControlSite site, Object input) {
                            AbstractCorePropertiesDialog part = (AbstractCorePropertiesDialog)super.createPart(site, input);
                            // The help id must be set before createControls runs, because
                            // createControls hooks help only if the id is non-null at that point.
                            part.setHelpContextId(helpContextId);
                            part.createControls();
                            return part;
                        }
                    }
                );
    }

    public AbstractCorePropertiesDialog(IControlSite site, ICoreDescriptor descriptor) {
        super(site, descriptor);
        this.descriptor = (ICoreDescriptor) descriptor.getWorkingCopy();
    }

    public void setHelpContextId(String helpContextId) {
        this.helpContextId = helpContextId;
    }
    
    /**
     * This is queried only once, when the OK button is created, so its answer sets the button's
     * starting state.
     */
    protected abstract boolean okEnabled();

    protected abstract void createMoreControls(IControlSite site);
    
    protected abstract void ok();
    
    /**
     * Final, so the layout order stays fixed: core group, then subclass controls, then buttons.
     * Subclasses can only contribute through createMoreControls.
     */
    public final void createControls() {
        final IControlSite site = getControlSite();
        final Composite parent = site.getParent();
        
        if (helpContextId != null) {
            Util.hookHelpListener(parent, helpContextId);
        }
                
        final WidgetToolkit toolkit = site.getToolkit();
        
        Group coreInformation = new Group(parent, SWT.NONE);
        coreInformation.setText(Messages.getString("AbstractCorePropertiesDialog.4")); //$NON-NLS-1$

        toolkit.createLabel(coreInformation, Messages.getString("AbstractCorePropertiesDialog.0")); //$NON-NLS-1$
        nameText = toolkit.createText(coreInformation, descriptor.getName());
        // The label takes one of the five columns and the name field spans the remaining four,
        // with a preferred width of 400 pixels.
        GridDataFactory.fillDefaults().span(4, 1).hint(400, SWT.DEFAULT).applyTo(nameText);

        toolkit.createLabel(coreInformation, Messages.getString("AbstractCorePropertiesDialog.1")); //$NON-NLS-1$
        descriptionText = toolkit.createText(coreInformation, descriptor.getDescription(), SWT.MULTI);
        // A span of five cannot fit beside the label, so the grid wraps the description onto its
        // own full-width row below the label. It grows with the dialog and prefers a height of 50
        // pixels.
        GridDataFactory.fillDefaults().span(5, 1).grab(true, true).hint(SWT.DEFAULT, 50).applyTo(descriptionText);
        
        // Called after the children exist, so generateLayout can also supply default layout data
        // for the labels, which have none of their own.
        GridLayoutFactory.fillDefaults()
            .numColumns(5)
            .margins(LayoutConstants.getMargins())
            .generateLayout(coreInformation);
        
        ModifyListener modifyListner = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Both fields are copied on any change to either one, so the working copy always
                // matches what is shown.
                descriptor.setName(nameText.getText());
                descriptor.setDescription(descriptionText.getText());
            }
        };
        
        nameText.addModifyListener(modifyListner);
        descriptionText.addModifyListener(modifyListner);

        // Subclass controls are added to the same parent between the core group and the buttons,
        // and appear in that order.
        createMoreControls(site);
        
        Composite buttons = toolkit.createComposite(parent);

        okButton = toolkit.createButton(buttons, Messages.getString("AbstractCorePropertiesDialog.2"), SWT.PUSH); //$NON-NLS-1$
        site.setDefaultButton(okButton);
        // Nothing here re-evaluates okEnabled after creation, so the button keeps this starting
        // state unless a subclass changes it.
        okButton.setEnabled(okEnabled());
        
        Button cancelButton = toolkit.createButton(buttons, Messages.getString("AbstractCorePropertiesDialog.3"), SWT.PUSH); //$NON-NLS-1$
        
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(buttons);

        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // ok() runs before the dialog closes. Cancel below only closes, so its edits
                // remain in the working copy and ok() is never called.
                ok();
                site.close();
            }
        });
        
        GridDataFactory.fillDefaults()
            .align(SWT.RIGHT, SWT.FILL)
            .grab(false, false)
            .applyTo(buttons);

        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                site.close();
            }
        });

        // A single column stacks the core group, any subclass controls and the button row
        // vertically.
        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(site.getParent());
    }
}
