/*
 * Extends the core properties dialog with a group for choosing the process area that a sharable
 * descriptor belongs to and whether it is shared. Input bundles the descriptor, the starting
 * process area and a read-only flag, and open wraps them so that the constructor receives an
 * Input. The Browse button can replace the processArea field. The Shared checkbox writes the
 * shared flag into the working copy straight away. ok() records the chosen area, its project area
 * and the logged-in contributor on the descriptor. Read-only mode disables only Browse and Shared.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.reports.common.ISharableDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public abstract class AbstractSharablePropertiesDialog extends AbstractCorePropertiesDialog {

    /**
     * Not final: Browse may replace it after construction, and ok() reads whatever value it holds
     * at that time.
     */
    protected IProcessArea processArea;
    
    protected final boolean readonly;
    
    protected Text processAreaText;

    protected Button browseButton;

    protected Button sharedButton;
    
    protected static class Input {
        public final ISharableDescriptor descriptor;
        public final IProcessArea processArea;
        public final boolean readonly;
        
        public Input(ISharableDescriptor descriptor, IProcessArea processArea, boolean readonly) {
            // Both the descriptor and the process area are required, because the constructor and
            // the controls dereference them without further checks.
            if (descriptor == null) {
                throw new IllegalArgumentException();
            }
            if (processArea == null) {
                throw new IllegalArgumentException();
            }
            this.descriptor = descriptor;
            this.processArea = processArea;
            this.readonly = readonly;
        }
    }
 
    protected static void open(IWorkbenchPage page, ISharableDescriptor descriptor,
            IProcessArea processArea, boolean readonly, 
            Class<? extends AbstractCorePropertiesDialog> dialogClass, String helpContextId) {

        openDialog(page.getWorkbenchWindow().getShell(), 
                new Input(descriptor, processArea, readonly), 
                dialogClass, 
                helpContextId);
    }

    public AbstractSharablePropertiesDialog(IControlSite site, Input input) {
        // The superclass keeps a working copy of this descriptor, so the casts to
        // ISharableDescriptor below act on that copy.
        super(site, input.descriptor);
        this.processArea = input.processArea;
        this.readonly = input.readonly;
    }

    @Override
    protected void createMoreControls(final IControlSite site) {
        final Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();
        
        Group sharableInformation = new Group(parent, SWT.NONE);   
        sharableInformation.setText(Messages.getString("AbstractSharablePropertiesDialog.3")); //$NON-NLS-1$
		Text infoText = new Text(sharableInformation, SWT.READ_ONLY | SWT.WRAP);
		infoText.setText(Messages.getString("AbstractSharablePropertiesDialog.4")); //$NON-NLS-1$
		// The explanatory text spans all five columns and prefers a width of 300 pixels, so
		// SWT.WRAP breaks it into lines.
		GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).span(5, 1).applyTo(infoText);

        toolkit.createLabel(sharableInformation, Messages.getString("AbstractSharablePropertiesDialog.0")); //$NON-NLS-1$
        processAreaText = toolkit.createText(sharableInformation, processArea.getName());
        // The field is not editable, so the area can change only through Browse, which keeps the
        // text and the processArea field in step.
        processAreaText.setEditable(false);
        // The label (one column), this field (three columns) and Browse (one column) fill the
        // five-column row. Shared, with a span of two, then starts the next row.
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(processAreaText);

        browseButton = toolkit.createButton(sharableInformation, Messages.getString("AbstractSharablePropertiesDialog.1"), SWT.PUSH); //$NON-NLS-1$

        sharedButton = toolkit.createButton(sharableInformation, Messages.getString("AbstractSharablePropertiesDialog.2"), SWT.CHECK); //$NON-NLS-1$
        sharedButton.setSelection(((ISharableDescriptor) descriptor).isShared());
        GridDataFactory.fillDefaults().span(2, 1).applyTo(sharedButton);

        GridLayoutFactory.fillDefaults()
            .numColumns(5)
            .margins(LayoutConstants.getMargins())
            .generateLayout(sharableInformation);

        // Each toggle calls the four-argument setup with null project area and process area, the
        // repository's logged-in contributor and the new checkbox state. This assumes the area's
        // origin is an ITeamRepository.
        sharedButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ((ISharableDescriptor) descriptor).setup(null, 
                                 null,
                                 ((ITeamRepository) processArea.getOrigin()).loggedInContributor(),
                                 sharedButton.getSelection());
            }
        });

        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(parent.getShell(), false);
                dialog.setAllowMultiple(false);
        
                dialog.setInput(processArea.getOrigin());
                dialog.open();
                // If the selection dialog returns null, the current area and the text are left
                // unchanged.
                IProcessArea processArea = dialog.getSelectedProcessArea();
                
                if (processArea != null) {
                    // The local variable shadows the field, so the enclosing instance has to be
                    // named explicitly to update it.
                    AbstractSharablePropertiesDialog.this.processArea = processArea;
                    processAreaText.setText(processArea.getName());
                }
            }
        });

        // Only Browse and Shared are disabled; the name and description fields and OK remain
        // active in read-only mode.
        if (readonly == true) {
            browseButton.setEnabled(false);
            sharedButton.setEnabled(false);
        }
    }

    @Override
    protected void ok() {   
        ISharableDescriptor sharableDescriptor = (ISharableDescriptor)descriptor;
        // This writes the current area, which may have been changed by Browse, together with its
        // project area and the logged-in contributor. It uses the three-argument setup, unlike the
        // checkbox listener.
        sharableDescriptor.setup(this.processArea.getProjectArea(),
                                 this.processArea,
                                 ((ITeamRepository) processArea.getOrigin()).loggedInContributor());
    }
}
