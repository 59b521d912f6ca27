/*
 * Writes the database lock report either as an XML document or as an HTML page. The opening
 * wrapper is printed first, then the status text from the lock status service, then the matching
 * closing tags. If the fetch fails, its stack trace is printed in place of the status, so the
 * document is still closed off.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterContentService;

import java.io.PrintWriter;

public class DBLockContentService extends CounterContentService implements IDBLockContentService {
    @Override
    protected void generateContent(PrintWriter pWriter, boolean asXml) {
        // The service is looked up before any output is written, but it is only called inside the
        // try below, where failures are caught.
        IFetchDBLockStatusService dbLockService = getService(IFetchDBLockStatusService.class);
        if(asXml) {
            pWriter.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            pWriter.println("<jazz:DBLockCounters xmlns:jazz=\"http://galbenia.net/xmlns/foundation/1.0/\">");
        } else {
            pWriter.println("<html>");
            pWriter.println("<head>");
            pWriter.println("<title>" + getClass().getName() + "</title>");
            pWriter.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
            pWriter.println("<style type='text/css'>"); //$NON-NLS-1$
            pWriter.println(cssContent);
            pWriter.println("</style>"); //$NON-NLS-1$
            pWriter.println("</head>");
            pWriter.println("<body>\n");
            pWriter.println("<pre>\n");
        }
        try {
            String lockStatus = dbLockService.fetchDBLockStatus();
            pWriter.println(lockStatus);
        } catch (TeamRepositoryException e) {
            e.printStackTrace(pWriter);
        } finally {
            // This runs whether or not the fetch threw, so the HTML pre block is closed even when
            // a stack trace was printed instead. XML output opened no such block.
            if(!asXml) {
                pWriter.println("</pre>\n");
            }
        }
        if(asXml) {
            pWriter.println("</jazz:DBLockCounters>");
        } else {
            pWriter.println("</body>\n");
            pWriter.println("</html>\n");
        }
    }
}
