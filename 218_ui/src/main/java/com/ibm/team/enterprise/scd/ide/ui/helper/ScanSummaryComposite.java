/*
 * Builds a two-column SWT grid of read-only caption/value text pairs for a scan's counts and fills
 * the values from a scan result. The counts are components processed and shared, files processed,
 * and, indented below them, files scanned, deleted and skipped. Construct it once, place
 * getComposite() in a layout, then call refresh each time the result changes. refresh blanks the
 * values when there is no result or no summary; otherwise updateUI formats by scan state.
 * Completed or cancelled scans show final numbers. Running scans show a computing label for counts
 * still at -1, and show the file sub-counts against the processed total once that total is known.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ScanSummaryComposite {
    
    private Composite composite;
    private Text numComponentField;
    private Text numFileProcessedField;
    private Text numFileScannedField;
    private Text numFileDeletedField;
    private Text numFileSkippedField;
    private Text numSharedComponentField;
    /**
     * Unlike the other captions, this one is kept as a field, because updateUI disposes it
     * together with its value when the deleted count is negative.
     */
    private Text numFileDeletedLabel;

    public ScanSummaryComposite(Composite parent, FormToolkit toolkit) {

        composite = new Composite(parent, SWT.NONE);
        // Two columns, so each caption widget and the value widget created after it form one row.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        ScdUIUtil.createNonEditableText(composite, Messages.ScanSummaryComposite_NUM_COMPONENTS_PROCESSED, toolkit);
        // Values start empty and are filled only by refresh.
        numComponentField = ScdUIUtil.createNonEditableText(composite, "",  toolkit); //$NON-NLS-1$
        // Value cells grab the extra horizontal space; captions keep their natural width.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(numComponentField );

        ScdUIUtil.createNonEditableText(composite, Messages.ScanSummaryComposite_NUM_COMPONENTS_SHARED, toolkit);
        numSharedComponentField = ScdUIUtil.createNonEditableText(composite, "",  toolkit); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(numSharedComponentField);

        ScdUIUtil.createNonEditableText(composite, Messages.ScanSummaryComposite_NUM_FILES_PROCESSED, toolkit);
        numFileProcessedField = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(numFileProcessedField);

        Text numFileScannedLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanSummaryComposite_NUM_FILES_SCANNED, toolkit);
        // A 15-pixel horizontal indent sets the scanned, deleted and skipped captions under the
        // files-processed row.
        GridDataFactory.fillDefaults().indent(15, -1).applyTo(numFileScannedLabel);
        numFileScannedField = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(numFileScannedField);

        numFileDeletedLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanSummaryComposite_NUM_FILES_DELETED, toolkit);
        GridDataFactory.fillDefaults().indent(15, -1).applyTo(numFileDeletedLabel);
        numFileDeletedField = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(numFileDeletedField);

        Text numFileSkippedLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanSummaryComposite_NUM_FILES_SKIPPED, toolkit);
        GridDataFactory.fillDefaults().indent(15, -1).applyTo(numFileSkippedLabel);
        numFileSkippedField = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(numFileSkippedField);
        
    }

    public Composite getComposite() {
        return composite;
    }
    
    /**
     * A null result, or a result without a summary, blanks every value. Otherwise updateUI
     * receives both arguments.
     */
    public void refresh(IScanResult scanResult, Map<UUID, IComponent> componentNameMap) {
        if (scanResult != null && scanResult.getScanSummary() != null) {
            updateUI(scanResult, componentNameMap);
        } else {
            clear();
        }
    }
    
    /**
     * Only the value fields are blanked; the caption widgets keep their text.
     */
    private void clear() {
        numComponentField.setText(""); //$NON-NLS-1$
        numSharedComponentField.setText("");     //$NON-NLS-1$
        numFileProcessedField.setText(""); //$NON-NLS-1$
        numFileScannedField.setText(""); //$NON-NLS-1$
        numFileDeletedField.setText(""); //$NON-NLS-1$
        numFileSkippedField.setText(""); //$NON-NLS-1$
    }

    private void updateUI(IScanResult scanResult, Map<UUID, IComponent> componentNameMap) {
        IScanSummary scanSummary = scanResult.getScanSummary();
        // A NOT_STARTED scan is blanked even though it has a summary.
        if (scanResult.getState() == ScanState.NOT_STARTED) {
            clear();
        } else if ((scanResult.getState() == ScanState.COMPLETED) || (scanResult.getState() == ScanState.CANCELLED)) {
            // In a finished scan -1 is shown as "0". For example, -1 shows "0" and 12 shows "12".
            if (scanSummary.getNumberComponentsProcessed() == -1) {
                numComponentField.setText("0"); //$NON-NLS-1$
            } else {
                numComponentField.setText(String.valueOf(scanSummary.getNumberComponentsProcessed()));
            }
            if (scanSummary.getNumberFilesProcessed() == -1) {
                numFileProcessedField.setText("0"); //$NON-NLS-1$
                } else {
                    numFileProcessedField.setText(String.valueOf(scanSummary.getNumberFilesProcessed()));
                }
            numFileScannedField.setText(String.valueOf(scanSummary.getNumberFilesScanned()));
            // A negative deleted count removes the deleted row for good: both widgets are disposed
            // and never created again.
            if (scanSummary.getNumberFilesDeleted() < 0) {
                numFileDeletedField.dispose();
                numFileDeletedLabel.dispose();
            }
            else {
                numFileDeletedField.setText(String.valueOf(scanSummary.getNumberFilesDeleted()));
            }
            numFileSkippedField.setText(String.valueOf(scanSummary.getNumberFilesSkipped()));
            // A negative shared count shows the not-available label. For example, -1 shows that
            // label and 3 shows "3".
            numSharedComponentField.setText(scanSummary.getNumberComponentsShared()<0?Messages.ScanSummaryComposite_NOT_AVAILABLE_LABEL:String.valueOf(scanSummary.getNumberComponentsShared()));
        } else {            
            // scan job is still running (requested or in progress)
            if (scanSummary.getNumberComponentsProcessed() == -1) {
                // While components processed is -1, the shared count is also shown as computing,
                // whatever its own value.
                numComponentField.setText(Messages.ScanSummaryComposite_COMPUTING_LABEL);
                numSharedComponentField.setText(Messages.ScanSummaryComposite_COMPUTING_LABEL);
                } else {
                    numComponentField.setText(String.valueOf(scanSummary.getNumberComponentsProcessed()));
                    numSharedComponentField.setText(String.valueOf(scanSummary.getNumberComponentsShared()));
                }

            if (scanSummary.getNumberFilesProcessed() == -1) {
                numFileProcessedField.setText(Messages.ScanSummaryComposite_COMPUTING_LABEL);
                } else {
                    numFileProcessedField.setText(String.valueOf(scanSummary.getNumberFilesProcessed()));
                }
                
            // While the processed total is -1, the three sub-counts are shown as bare numbers.
            if (scanSummary.getNumberFilesProcessed() == -1) {
                numFileScannedField.setText(String.valueOf(scanSummary.getNumberFilesScanned()));
                numFileDeletedField.setText(String.valueOf(scanSummary.getNumberFilesDeleted()));
                numFileSkippedField.setText(String.valueOf(scanSummary.getNumberFilesSkipped()));
            }
            else{
                // Each sub-count is bound with the processed total into the progress-report
                // message. For example, 40 scanned of 100 processed binds arguments 40 and 100.
                numFileScannedField.setText(NLS.bind(Messages.ScanSummaryComposite_PROGRESS_REPORT_LABEL, scanSummary.getNumberFilesScanned(), scanSummary.getNumberFilesProcessed()));
                numFileDeletedField.setText(NLS.bind(Messages.ScanSummaryComposite_PROGRESS_REPORT_LABEL, scanSummary.getNumberFilesDeleted(), scanSummary.getNumberFilesProcessed()));
                numFileSkippedField.setText(NLS.bind(Messages.ScanSummaryComposite_PROGRESS_REPORT_LABEL, scanSummary.getNumberFilesSkipped(), scanSummary.getNumberFilesProcessed()));
            }
        }

    } 


}
