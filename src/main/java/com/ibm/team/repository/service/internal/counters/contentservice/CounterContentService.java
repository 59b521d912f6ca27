package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterContentService;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page of the server's counters: one table a group, one row a counter (name, facet and the
 * counter's own data), sorted by group, name and facet. GET answers HTML, or XML when the
 * request accepts XML and not HTML. Subclasses serve other pages in the same frame by
 * overriding {@link #generateContent(PrintWriter, boolean)}.
 */
public class CounterContentService extends TeamRawService implements ICounterContentService {

    private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

    /**
     * The style sheet of the HTML pages, read from counters.css beside this class on activation.
     */
    protected static String cssContent;

    @Override
    protected void activate() {
        super.activate();
        try {
            cssContent = getCssContent();
        } catch (IOException e) {
            System.err.println("Error loading css content in " //$NON-NLS-1$
                            +  CounterContentService.class.getName());
        }
    }

    private static String getCssContent() throws IOException {
        InputStream iStream = new BufferedInputStream(CounterContentService.class
            .getResourceAsStream("counters.css")); //$NON-NLS-1$
        try {
            ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8*1024];
            int read;
            while ((read = iStream.read(buffer)) > 0) {
                baoStream.write(buffer, 0, read);
            }
            return baoStream.toString(UTF8);
        } finally {
            iStream.close();
        }
    }

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String accept = request.getHeader("Accept"); //$NON-NLS-1$
        boolean asXml = accept != null && accept.contains("xml") && !accept.contains("html"); //$NON-NLS-1$ //$NON-NLS-2$
        response.setContentType((asXml ? "text/xml" : "text/html") + "; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The page is built first, so a failure does not leave half a page behind.
        StringWriter page = new StringWriter();
        PrintWriter pWriter = new PrintWriter(page);
        generateContent(pWriter, asXml);
        pWriter.flush();
        byte[] bytes = page.toString().getBytes(UTF8);
        response.setContentLength(bytes.length);
        OutputStream out = response.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /**
     * Writes the HTML page to the stream, in UTF-8. The stream is flushed, not closed.
     */
    public void writeContentToStream(OutputStream out) {
        try {
            PrintWriter pWriter = new PrintWriter(new OutputStreamWriter(out, UTF8));
            generateContent(pWriter, false);
            pWriter.flush();
        } catch (IOException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the whole page, as an XML document or as an HTML page.
     */
    protected void generateContent(PrintWriter pWriter, boolean asXml) {
        ICounter[] counters = getCounterService().getAllCounters();
        ICounter[] sorted = counters.clone();
        Arrays.sort(sorted, new Comparator<ICounter>() {
            public int compare(ICounter first, ICounter second) {
                return new CounterKey(first).compareTo(new CounterKey(second));
            }
        });

        if (asXml) {
            pWriter.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$
            pWriter.println("<jazz:Counters xmlns:jazz=\"http://galbenia.net/xmlns/foundation/1.0/\">"); //$NON-NLS-1$
            for (ICounter counter : sorted) {
                CounterKey key = new CounterKey(counter);
                pWriter.print("<jazz:counter group=\"" + escape(key.getGroup()) //$NON-NLS-1$
                        + "\" name=\"" + escape(key.getName()) //$NON-NLS-1$
                        + "\" facet=\"" + escape(key.getFacet()) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
                pWriter.print(escape(counterData(counter)));
                pWriter.println("</jazz:counter>"); //$NON-NLS-1$
            }
            pWriter.println("</jazz:Counters>"); //$NON-NLS-1$
            return;
        }

        pWriter.println("<html>"); //$NON-NLS-1$
        pWriter.println("<head>"); //$NON-NLS-1$
        pWriter.println("<title>" + getClass().getName() + "</title>"); //$NON-NLS-1$ //$NON-NLS-2$
        pWriter.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"); //$NON-NLS-1$
        pWriter.println("<style type='text/css'>"); //$NON-NLS-1$
        pWriter.println(cssContent == null ? "" : cssContent); //$NON-NLS-1$
        pWriter.println("</style>"); //$NON-NLS-1$
        pWriter.println("</head>"); //$NON-NLS-1$
        pWriter.println("<body>"); //$NON-NLS-1$
        String group = null;
        for (ICounter counter : sorted) {
            CounterKey key = new CounterKey(counter);
            if (!key.getGroup().equals(group)) {
                if (group != null) {
                    pWriter.println("</table>"); //$NON-NLS-1$
                }
                group = key.getGroup();
                pWriter.println("<h2>" + escape(group) + "</h2>"); //$NON-NLS-1$ //$NON-NLS-2$
                pWriter.println("<table>"); //$NON-NLS-1$
                pWriter.println("<tr><th>Name</th><th>Facet</th><th>Data</th></tr>"); //$NON-NLS-1$
            }
            pWriter.println("<tr><td>" + escape(key.getName()) + "</td><td>" + escape(key.getFacet()) //$NON-NLS-1$ //$NON-NLS-2$
                    + "</td><td class=\"value\">" + escape(counterData(counter)) + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (group != null) {
            pWriter.println("</table>"); //$NON-NLS-1$
        }
        pWriter.println("</body>"); //$NON-NLS-1$
        pWriter.println("</html>"); //$NON-NLS-1$
    }

    /**
     * The service whose counters the page shows.
     */
    protected ICounterService getCounterService() {
        return getService(ICounterService.class);
    }

    private static String counterData(ICounter counter) {
        StringWriter data = new StringWriter();
        PrintWriter writer = new PrintWriter(data);
        counter.writeCounterDataOn(writer);
        writer.flush();
        return data.toString();
    }

    private static String escape(String text) {
        return XMLEscapeUtil.convert(text);
    }
}
