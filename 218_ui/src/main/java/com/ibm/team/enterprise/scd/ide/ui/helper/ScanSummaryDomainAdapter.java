/*
 * Builds an HTML preview of a scan summary straight from the input object, with no repository
 * fetch. If the files-processed total is known, a two-column table shows the scanned and skipped
 * counts, plus the deleted count when present. Each count is bound with that total into the
 * progress-report message; otherwise a single computing label is shown. The head style uses the
 * same key and rule as ScanResultDomainAdapter, so only the first generator to run adds it. Inputs
 * of other types produce no output.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.osgi.util.NLS;

public class ScanSummaryDomainAdapter extends DomainAdapter {

    private static final String SCD_CSS = "scdcss";

    @Override
    public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
        if (input instanceof IScanSummary) {
            final IScanSummary scanSummary = (IScanSummary) input;

            HTMLGenerator htmlGenerator = new HTMLGenerator() {

                @Override
                protected void createControl(Composite parent) {

                    // Any value of -1 or below means the processed total is not yet known, and the
                    // else branch shows the computing label.
                    if (scanSummary.getNumberFilesProcessed() > -1) {
                        Table table = new Table(this, parent, 2);
                        table.setCSSClass("layout");

                        new Label(this, table, Messages.ScanSummaryComposite_NUM_FILES_SCANNED);
                        new Label(this, table, NLS.bind(Messages.ScanSummaryComposite_PROGRESS_REPORT_LABEL, scanSummary.getNumberFilesScanned(),
                                scanSummary.getNumberFilesProcessed()));

                        // The deleted row is left out when the count is -1 or lower. For example,
                        // 0 is shown as a row, while -1 leaves the table with only the scanned and
                        // skipped rows.
                        if (scanSummary.getNumberFilesDeleted() > -1) {
                            new Label(this, table, Messages.ScanSummaryComposite_NUM_FILES_DELETED);
                            new Label(this, table, NLS.bind(Messages.ScanSummaryComposite_PROGRESS_REPORT_LABEL, scanSummary.getNumberFilesDeleted(),
                                scanSummary.getNumberFilesProcessed()));
                        }

                        new Label(this, table, Messages.ScanSummaryComposite_NUM_FILES_SKIPPED);
                        new Label(this, table, NLS.bind(Messages.ScanSummaryComposite_PROGRESS_REPORT_LABEL, scanSummary.getNumberFilesSkipped(),
                            scanSummary.getNumberFilesProcessed()));
                    } else {
                        new Label(this, parent, XMLString.createFromPlainText(Messages.ScanQueryRow_PROGRESS_COMPUTING_LABEL));
                        }
                }

                @Override
                protected void generateHead(HashMap headDefinitions) {
                    // If the shared key is already in the map, the style is not added again.
                    if (headDefinitions.containsKey(SCD_CSS)) {
                        return;
                    }

                    StringBuilder css = new StringBuilder();
                    css.append("<style type=\"text/css\">"); //$NON-NLS-1$
                    css.append("table.layout"); //$NON-NLS-1$
                    css.append(" { empty-cells:hide; margin-left: -1px; ").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
                    css.append("</style>");//$NON-NLS-1$
                    headDefinitions.put(SCD_CSS, css.toString());
                }

            };

            if (htmlGenerator != null) {
                htmlGenerator.generate(head, body, info);
            }

        }
    }

    /**
     * This reuses the scan result adapter's pending message, for every input.
     */
    @Override
    public String generateJobInfo(Object input, IDomainAdapter.Info info) {
        return Messages.ScanResultDomainAdapter_PENDING;
    }

    @Override
    public String generateTitle(Object input) {
        return Messages.ScanSummaryDomainAdapter_TITLE;
    }

    @Override
    protected Object convertToDomainObject(Object object) {
        // Only scan summaries are accepted; null rejects everything else.
        if (object instanceof IScanSummary) {
            return object;
        } else {
            return null;
        }
    }

}
