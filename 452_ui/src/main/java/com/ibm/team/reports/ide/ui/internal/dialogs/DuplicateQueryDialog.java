/*
 * Shows a dialog that asks for a name for a copy of a report query and then hands the copy request
 * to DuplicateQueryAction. The constructor takes a working copy of the given descriptor and fills
 * the name field with a message prefix and the query's current name. A modify listener turns OK on
 * or off as the text changes. OK passes the working copy and the typed name to
 * DuplicateQueryAction.duplicateQuery, then closes the dialog.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.actions.DuplicateQueryAction;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public class DuplicateQueryDialog extends AbstractPart {
    
    private final IReportQueryDescriptor queryDescriptor;
    private final Text name;

    /**
     * The descriptor itself is the input that the constructor receives.
     */
    public static void open(IWorkbenchPage page, IReportQueryDescriptor reportDescriptor) {
        Parts.openDialog(page.getWorkbenchWindow().getShell(), reportDescriptor,
                new PartFactory(DuplicateQueryDialog.class));
    }
    
    public DuplicateQueryDialog(final IControlSite site, IReportQueryDescriptor reportDescriptor) {
        super(site, reportDescriptor);
        // The dialog works on a working copy, which ok() later passes on for duplication.
        this.queryDescriptor = (IReportQueryDescriptor) reportDescriptor.getWorkingCopy();
        
        Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();
        
        // Three-column group: the description label fills a whole row, and the name label and text
        // field share the next row.
        Composite descriptionInformation = new Group(parent, SWT.NONE);
        Label descriptionLabel = toolkit.createLabel(descriptionInformation,
                Messages.getString("DuplicateQueryDialog.0")); //$NON-NLS-1$
        GridDataFactory.generate(descriptionLabel, 3, 1);
        
        toolkit.createLabel(descriptionInformation, Messages.getString("DuplicateQueryDialog.1")); //$NON-NLS-1$
        // The field starts with the message prefix, a space and the query's current name, so OK is
        // usable at once without typing.
        name = toolkit.createText(descriptionInformation, Messages.getString("DuplicateQueryDialog.2") + ' ' + queryDescriptor.getName()); //$NON-NLS-1$
        GridDataFactory.generate(name, 1, 1);
        GridDataFactory.fillDefaults().hint(200, -1).grab(true, false).applyTo(name);
        
        GridLayoutFactory.fillDefaults().numColumns(3).margins(LayoutConstants.getMargins()).generateLayout(descriptionInformation);
        
        Composite buttons = toolkit.createComposite(parent);
        final Button okButton = toolkit.createButton(buttons, Messages.getString("DuplicateQueryDialog.3"), SWT.PUSH); //$NON-NLS-1$
        site.setDefaultButton(okButton);
        Button cancelButton = toolkit.createButton(buttons, Messages.getString("DuplicateQueryDialog.4"), SWT.PUSH); //$NON-NLS-1$
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(buttons);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).grab(false, false).applyTo(buttons);

        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(parent);
        site.getNameable().setName(Messages.getString("DuplicateQueryDialog.5")); //$NON-NLS-1$
        
        // Runs on every edit: OK is disabled when the hash code of the entered text is zero and
        // enabled otherwise.
        ModifyListener modifyListner = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (DuplicateQueryDialog.this.name.getText().hashCode() == 0) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        };

        name.addModifyListener(modifyListner);

        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The copy is requested before the site closes, while the name field can still be
                // read.
                ok();
                site.close();
            }
        });
        
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                site.close();
            }
        });
        
        Util.hookHelpListener(parent, "com.ibm.team.reports.ide.ui.duplicateQueryDialog"); //$NON-NLS-1$
        
    }
    
    /**
     * The typed name is read as it stands, without trimming, and passed with the working copy.
     */
    private void ok() {
        DuplicateQueryAction.duplicateQuery(queryDescriptor, name.getText());
    }
    
}
