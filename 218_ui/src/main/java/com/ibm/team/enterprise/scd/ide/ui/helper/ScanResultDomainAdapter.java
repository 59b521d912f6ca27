/*
 * Builds an HTML preview of a scan result for the preview framework. The code reads the repository
 * from the handle's origin and fetches the complete result. It then makes partial fetches of the
 * scan request and of the configuration's stream, and resolves the requestor's display name. From
 * these it builds an HTMLGenerator that lists state, status, stream and requestor in a table. An
 * item-not-found failure is replaced by a generator that shows a not-found message. Any other
 * TeamRepositoryException is logged and replaced by one that shows an error message and the
 * exception's text. The chosen generator writes into the head map and body buffer that the caller
 * supplies.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Arrays;
import java.util.HashMap;

public class ScanResultDomainAdapter extends DomainAdapter {

    /**
     * Key for this table's CSS in the head map. ScanSummaryDomainAdapter uses the same key value
     * and rule, so only the first generator to run adds the style block.
     */
    private static final String SCD_CSS = "scdcss";

    @Override
    public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
        if ((input instanceof IScanResultHandle) || (input instanceof IScanResult)) {
            HTMLGenerator htmlGenerator = null;
            
            try {

                IScanResultHandle scanResultHandle = (IScanResultHandle) input;

                // The cast assumes the handle came from a client repository, whose item manager
                // serves all three fetches below.
                ITeamRepository repository = (ITeamRepository) scanResultHandle.getOrigin();

                final IScanResult scanResult = (IScanResult) repository.itemManager().fetchCompleteItem(
                        scanResultHandle, 0, null);
                // The partial fetch asks only for the requestor and the configuration instance,
                // the two properties read from the request below.
                IScanRequest scanRequest = (IScanRequest) repository.itemManager().fetchPartialItem(scanResult.getScanRequest(), 0,
                        Arrays.asList(new String[] {IScanRequest.PROPERTY_REQUESTOR, IScanRequest.PROPERTY_SCAN_CONFIGURATION_INSTANCE}), null);
                // Only the stream's name is displayed, so only NAME_PROPERTY is fetched.
                final IWorkspace stream = (IWorkspace) repository.itemManager().fetchPartialItem(
                        scanRequest.getScanConfigurationInstance().getStream(), 0, Arrays
                                .asList(new String[] {IWorkspace.NAME_PROPERTY}), null);

                // The requestor is resolved before the generator is built, so the anonymous class
                // captures a ready string and does no repository calls itself.
                final String requestorName = ScdUIUtil.getRequestorName(ScdUIUtil.fetchRequestor(scanRequest.getRequestor()));

                htmlGenerator = new HTMLGenerator() {

                    @Override
                    protected void createControl(Composite parent) {
                        // The result's label heads a section. The two-column table is filled in
                        // pairs of Labels, each a caption followed by its value, one pair per row.
                        Label label = new Label(this, scanResult.getLabel());
                        Section section = new Section(this, parent, label);
                        Table table = new Table(this, section, 2);
                        table.setCSSClass("layout");

                        new Label(this, table, Messages.ScanResultDomainAdapter_STATE_LABEL);
                        new Label(this, table, ScdCommonUtil.getTranslatedString(scanResult.getState()));

                        // The status row appears only for COMPLETED scans. In any other state the
                        // table goes from state straight to stream.
                        if (scanResult.getState() == ScanState.COMPLETED) {
                            new Label(this, table, Messages.ScanResultDomainAdapter_STATUS_LABEL);
                            new Label(this, table, ScdCommonUtil.getTranslatedString(scanResult.getStatus()));
                        }

                        new Label(this, table, Messages.ScanResultDomainAdapter_STREAM_LABEL);
                        new Label(this, table, stream.getName());

                        new Label(this, table, Messages.ScanResultDomainAdapter_REQUESTOR_LABEL);
                        new Label(this, table, requestorName);

                    }

                    @Override
                    protected void generateHead(HashMap headDefinitions) {
                        // If another generator has already put this key into the shared map, the
                        // style is not added a second time.
                        if (headDefinitions.containsKey(SCD_CSS)) {
                            return;
                        }

                        StringBuilder css = new StringBuilder();
                        css.append("<style type=\"text/css\">"); //$NON-NLS-1$
                        css.append("table.layout"); //$NON-NLS-1$
                        // The rule hides empty cells, shifts the table 1px to the left and applies
                        // the default markup font.
                        css.append(" { empty-cells:hide; margin-left: -1px; ").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        css.append("</style>");//$NON-NLS-1$
                        headDefinitions.put(SCD_CSS, css.toString());

                    }
               
                };
            } catch (ItemNotFoundException e) {
                // A missing item is shown as a plain message and is not logged.
                htmlGenerator = new HTMLGenerator() {
                    @Override
                    protected void createControl(Composite parent) {
                        new Label(this, parent, XMLString.createFromPlainText(Messages.ScanResultDomainAdapter_NOT_FOUND));
                    }
                };
            } catch (TeamRepositoryException e) {
                // Only failures other than not-found reach the log.
                Activator.log(e);
                // A final copy that the anonymous generator captures so it can show the
                // exception's localized message.
                final TeamRepositoryException ex = e;
                htmlGenerator = new HTMLGenerator() {
                    @Override
                    protected void createControl(Composite parent) {
                        new Label(this, parent, XMLString.createFromPlainText(Messages.ScanResultDomainAdapter_ERROR_FETCH));
                        new LineBreak(this, parent);
                        new Label(this, parent, XMLString.createFromPlainText(ex.getLocalizedMessage()));
                    }
                };
                
            }
        
            // Only the generator picked above runs; it writes into the caller's head map and body
            // buffer.
            if (htmlGenerator != null) {
                htmlGenerator.generate(head, body, info);
            }
        }
    }

    /**
     * The same pending message is returned for any input.
     */
    @Override
    public String generateJobInfo(Object input, IDomainAdapter.Info info) {
        return Messages.ScanResultDomainAdapter_PENDING;
    }

    @Override
    public String generateTitle(Object input) {
        return Messages.ScanResultDomainAdapter_TITLE;
    }

    /**
     * Accepts a scan result handle or a scan result unchanged; null means the input is not handled
     * here.
     */
    @Override
    protected Object convertToDomainObject(Object object) {
        if ((object instanceof IScanResultHandle)|| (object instanceof IScanResult)) {
            return object;
        } else {
            return null;
        }
    }

}
