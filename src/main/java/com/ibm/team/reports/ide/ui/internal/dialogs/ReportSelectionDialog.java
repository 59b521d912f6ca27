/*
 * A list dialog for choosing one report: ReportLabelProvider labels each element, the title and
 * prompt come from localized messages, and the chosen element is read back as a report descriptor.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.providers.ReportLabelProvider;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ReportSelectionDialog extends ElementListSelectionDialog {
    
    public ReportSelectionDialog(Shell parent) {
        super(parent, new ReportLabelProvider());
        setTitle(Messages.getString("ReportSelectionDialog.0")); //$NON-NLS-1$
        setMessage(Messages.getString("ReportSelectionDialog.1")); //$NON-NLS-1$
    }
    
    public IReportDescriptor getSelectedReport() {
        // Yields null when there is no result, as after cancel; the cast assumes only
        // IReportDescriptor elements were given to the dialog.
        return (IReportDescriptor) this.getFirstResult();
    }
}
