/*
 * Renders the database lock status, fetched from the lock-status service, as a diagnostic page
 * either as an XML document or as an HTML page. Both formats follow the same order: write the
 * header, write the fetched status text, then close the markup. The status text is written
 * unescaped inside the wrapper.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterContentService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.PrintWriter;

public class DBLockContentService extends CounterContentService implements IDBLockContentService {

    /**
     * Message key looked up in the HTML branch to print a bold notice above the status block.
     */
    private static final String NLS_INTERNAL_DIAGNOSTIC_PURPOSE_MESSAGE = "Enhancement186955.InternalDiagnosticPurposeMessage";


    @Override
    protected void generateContent(PrintWriter pWriter, boolean asXml) {
        // Looked up on every request, before any output, so the service is resolved even when the
        // XML branch is taken.
        IFetchDBLockStatusService dbLockService =  this.getService(IFetchDBLockStatusService.class);
        
        if (asXml) {
            pWriter.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$
            pWriter.println("<jazz:DBLockCounters xmlns:jazz=\"http://galbenia.net/xmlns/foundation/1.0/\">"); //$NON-NLS-1$
        } else {
            pWriter.println("<html>"); //$NON-NLS-1$
            pWriter.println("<head>"); //$NON-NLS-1$
            pWriter.println("<title>" + getClass().getName() + "</title>"); //$NON-NLS-1$ //$NON-NLS-2$
            pWriter.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"); //$NON-NLS-1$
            pWriter.println("<style type='text/css'>"); //$NON-NLS-1$
            pWriter.println(cssContent);
            pWriter.println("</style>"); //$NON-NLS-1$
            pWriter.println("</head>"); //$NON-NLS-1$
            pWriter.println("<body>\n"); //$NON-NLS-1$
            String internalDiagnosticPurposeMessage = Messages.getClientString(NLS_INTERNAL_DIAGNOSTIC_PURPOSE_MESSAGE);
            pWriter.println("<b>" + internalDiagnosticPurposeMessage + "</b>"); //$NON-NLS-1$//$NON-NLS-2$
            pWriter.println("<pre>\n"); //$NON-NLS-1$
        }
        
        // A lookup failure still yields a complete page, because the stack trace is printed into
        // the same writer in place of the status.
        try {
            String lockStatus = dbLockService.fetchDBLockStatus();
            pWriter.println(lockStatus);
        } catch (TeamRepositoryException e) {
            e.printStackTrace(pWriter);
        } finally {
            // In the finally block, the HTML pre block is closed even when the fetch fails. The
            // XML form has no inner element to close.
            if (!asXml) {
                pWriter.println("</pre>\n"); //$NON-NLS-1$
            }
        }
        
        if (asXml) {
            pWriter.println("</jazz:DBLockCounters>"); //$NON-NLS-1$
        } else {
            pWriter.println("</body>\n"); //$NON-NLS-1$
            pWriter.println("</html>\n"); //$NON-NLS-1$
        }
    }
}
