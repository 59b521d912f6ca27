/*
 * Serves HTML profiling reports built from the counters in the "monitoring" group that
 * CounterServiceExecutionMonitor records. perform_GET builds the page in memory. An empty or "/"
 * URI lists every counter through getHighlights, and any other URI is treated as a name fragment
 * that getSpecifics uses to filter counters. buildTable lays the counters out with NameFacetMap:
 * one row per name, one column group per facet whose kind (integral range, range or scalar) picks
 * the cells, and a closing totals row. activate must run before any request, since it loads the
 * stylesheet and creates the format cache that rendering reads, and it also sets the static flag
 * the monitor checks.
 */
package com.ibm.team.repository.serviceprofiling;

import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.IntegralRangeCounterImpl;
import com.ibm.team.repository.service.internal.counters.RangeCounterImpl;
import com.ibm.team.repository.service.internal.counters.ScalarCounterImpl;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterContentService;
import com.ibm.team.repository.service.internal.counters.contentservice.NameFacetMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTTP servlet that prints out a profiling report.
 * 
 * <p>
 * See {@link CounterServiceExecutionMonitor} for additional information about
 * this profiling report.
 * </p>
 * 
 * 
 * @see CounterServiceExecutionMonitor
 */
public class ServiceProfilingService extends TeamRawService implements
        IServiceProfilingService {
    
    /**
     * Minimum character width that right() left-pads every numeric cell to.
     */
    private static final int ValueWidth = 30;
    /**
     * Stylesheet text pasted into each page's head; it stays null when loading fails in activate.
     */
    protected static String cssContent;
    /**
     * Format cache keyed by pattern; it exists only between activate and deactivate, and
     * getDecimalFormat dereferences it without a null check.
     */
    private static Map<String, DecimalFormat> DecimalFormatMap;
    /**
     * Static so the monitor can read it through isProfilingEnabled without holding a reference to
     * this service.
     */
    private static boolean isEnabled = false;

    public static boolean isProfilingEnabled() {
    	return isEnabled;
    }

    /**
     * check if the service is enabled. If not, the {@link CounterServiceExecutionMonitor} will not
     * monitor the system and collect the statistics
     */
    protected void configurationChanged() {
    	// Re-reads the flag so later preInvoke and postInvoke calls in the monitor follow the new
    	// setting.
    	isEnabled = getBooleanConfigProperty(SERVICE_PROFILING_ENABLED);
    }
    
    /**
     * One instance per thread because DecimalFormat is not synchronized; "#,###" groups thousands
     * and drops fractions, e.g. 1234567 becomes "1,234,567".
     */
    private ThreadLocal<DecimalFormat> integralDecimalFormat = new ThreadLocal<DecimalFormat>(){
		@Override
		protected DecimalFormat initialValue() {
			return new DecimalFormat("#,###"); //$NON-NLS-1$
		}
    	
    };

	protected void activate() {
		isEnabled = getBooleanConfigProperty(SERVICE_PROFILING_ENABLED);
		DecimalFormatMap = new HashMap<String, DecimalFormat>();
        try {
            // A load failure is only logged, so pages still render but with a null stylesheet.
            cssContent = getCssContent();
        } catch (IOException e) {
            System.err.println("Error loading css content in " //$NON-NLS-1$
                            +  CounterContentService.class.getName());
        }
	}

	protected void deactivate() {
		DecimalFormatMap = null;
		cssContent = null;
		isEnabled = false;
	}

    private ICounterService getCounterService() {
        return (ICounterService) getService(ICounterService.class);
    }

    private static String getCssContent() throws IOException {
        // The resource is resolved relative to CounterContentService's package, not this class's.
        InputStream iStream = new BufferedInputStream(CounterContentService.class
            .getResourceAsStream("counters.css")); //$NON-NLS-1$
        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8*1024];

        int read;
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        while ((read = iStream.read(buffer)) > 0) {
            baoStream.write(buffer, 0, read);
        }

        // Decodes the bytes with the platform default charset.
        return baoStream.toString();
    }

	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		response.setContentType("text/html"); //$NON-NLS-1$

	    // Buffering the whole page lets the exact Content-Length be set before any body bytes are
	    // sent.
	    ByteArrayOutputStream array = new ByteArrayOutputStream(16384);

	    if ("".equals(uri) || "/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
	        // When the request URI has no trailing slash, relative links would resolve against its
	        // parent, so getHighlights gets "" and formatName prefixes links with "profile/".
	        if (request.getRequestURI().endsWith("/")) //$NON-NLS-1$
	            getHighlights("/", array); //$NON-NLS-1$
	        else
	            getHighlights("", array); //$NON-NLS-1$
	    } else {
	        // Any other URI is a fragment of a counter name, such as a class name from a link in
	        // the table.
	        getSpecifics(uri, array);
	    }
	    response.setContentLength(array.size());
	    response.setStatus(HttpServletResponse.SC_OK);
	    response.getOutputStream().write(array.toByteArray());
	}

    private void getHighlights(String uri, ByteArrayOutputStream os) throws IOException {
        String title = "Service Highlights"; //$NON-NLS-1$
        // Counters are fetched again on every request, so the page shows current values.
        ICounter[] counters = getCounterService().getCountersByGroup
                              (CounterServiceExecutionMonitor.COUNTER_GROUP );

        PrintWriter pWriter = new PrintWriter(os);
        addHTMLHeader(title, pWriter);
        // Only the "" form needs the "profile/" link prefix.
        buildTable(uri.equals(""), counters, pWriter); //$NON-NLS-1$
        addHtmlFooter(pWriter);
        pWriter.flush();
    }

    private void getSpecifics(String segment, ByteArrayOutputStream os) throws IOException {
        // Drops the leading slash so "/com.a.S" matches names containing "com.a.S".
        if (segment.startsWith("/")) {
            segment = segment.substring(1);
        }
        // The fragment comes from the request URI; addHTMLHeader escapes the title before writing
        // it.
        String title = new StringBuilder(segment).append(" Specifics").toString();
        ICounter[] counters = getCounterService().getCountersByGroup
	                              (CounterServiceExecutionMonitor.COUNTER_GROUP);

        // Initial capacity is only a guess at a tenth of the counters; the list grows as needed.
        List<ICounter> relevantCounters = new ArrayList<ICounter>(counters.length/10);
        for (ICounter counter : counters) {
            // Matches anywhere in the path, so "com.a.S" also selects nested calls such as
            // "com.b.T.run/com.a.S.get/".
            if (counter.getName().contains(segment)) {
                relevantCounters.add(counter);
            }
        }

        ICounter[] countersForTable = relevantCounters.toArray(new ICounter[relevantCounters.size()]);

        PrintWriter pWriter = new PrintWriter(os);
        addHTMLHeader(title, pWriter);
        // "." resolves to the directory of the current page, which leads back to the full listing.
        pWriter.println("<h2><a href=\".\">All Calls</a></h2>");
        // No prefix here, because links in the table then resolve as siblings of this page's URL.
        buildTable(false, countersForTable, pWriter);
        addHtmlFooter(pWriter);
        pWriter.flush();
    }

    private void buildTable(boolean prefixNeeded, ICounter[] counters,
            PrintWriter pWriter) {
        // Rows are counter names and column groups are facets; getCounter may return null where a
        // name has no counter for a facet, and the helpers below substitute empty counters.
        NameFacetMap nameFacetMap = new NameFacetMap(counters);
        String[] names = nameFacetMap.getNames();
        String[] facets = nameFacetMap.getFacets();

        pWriter.println("<table class='table' frame='border' rules='all' cellpadding='5'>"); //$NON-NLS-1$
        pWriter.println();

        pWriter.println("   <tr>"); //$NON-NLS-1$
        pWriter.println("      <td class='header'>counter</td>"); //$NON-NLS-1$
        for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
            pWriter.println("      <td class='header spacer'>&nbsp;</td>"); //$NON-NLS-1$
            int columns;
            // A range facet spans six cells (cnt, avg, max, min, dev, tot) and a scalar facet
            // spans three (val, max, min).
            if (!isScalar(facets[facetIndex], nameFacetMap)) {
                columns = 6;
            } else {
                columns = 3;
            }
            pWriter.println(String.format("      <td class='header' colspan='%d'>%s</td>", //$NON-NLS-1$
                                          columns,
                                          facets[facetIndex]));
        }
        pWriter.println("   </tr>"); //$NON-NLS-1$
        pWriter.println();

        pWriter.println("   <tr>"); //$NON-NLS-1$
        pWriter.println("      <td>&nbsp;</td>"); //$NON-NLS-1$
        for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
            pWriter.println("      <td class='header spacer'>&nbsp;</td>"); //$NON-NLS-1$
            if (!isScalar(facets[facetIndex], nameFacetMap)) {
                pWriter.println("      <td class='header right headercell-count'  >cnt</td>"); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-average'>avg</td>"); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-max'    >max</td>"); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-min'    >min</td>"); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-stddev' >dev</td>"); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-total'  >tot</td>"); //$NON-NLS-1$
            } else {
                pWriter.println("      <td class='header right headercell-value'  >val</td>"); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-max'    >max</td>"); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-min'    >min</td>"); //$NON-NLS-1$
            }
        }
        pWriter.println("   </tr>"); //$NON-NLS-1$
        pWriter.println();

        // cnt, avg, max, min, stddev, tot
        double[][] totals = new double[facets.length][6];

        for (int nameIndex = 0; nameIndex < names.length; nameIndex++) {
            String name = names[nameIndex];
            pWriter.println("   <tr>"); //$NON-NLS-1$
            pWriter.println(
                new StringBuilder(
                    "      <td class='header'>")  //$NON-NLS-1$
                        .append(formatName(prefixNeeded, name))
                        .append("</td>").toString()); //$NON-NLS-1$

            for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
                pWriter.println("      <td class='spacer'>&nbsp;</td>"); //$NON-NLS-1$
                String facet = facets[facetIndex];
                ICounter counter = nameFacetMap.getCounter(name, facet);
                // A facet's kind comes from its first non-null counter, and the integral test runs
                // before the general range branch.
                if (isIntegralRange(facet, nameFacetMap)) {
                    // A missing counter becomes an empty implementation so the row still has every
                    // cell; a counter of another kind fails the cast.
                    IIntegralRangeCounter rangeCounter = getIntegralRangeCounter(counter);
                    pWriter.println(
                        new StringBuilder(
                            "      <td class='right cell-count'  >") //$NON-NLS-1$
                                .append(getCount(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][0] += rangeCounter.getCount();
                    pWriter.println(
                        new StringBuilder(
                            "      <td class='right cell-average'>") //$NON-NLS-1$
                                .append(getAverage(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    // The totals row divides this sum by the number of names, giving an unweighted
                    // mean, e.g. averages 2 and 4 give 3 whatever their counts.
                    totals[facetIndex][1] += rangeCounter.getAverage();
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-max'    >") //$NON-NLS-1$
                                    .append(getMax(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    // The running maximum starts at 0.
                    totals[facetIndex][2] = Math.max(totals[facetIndex][2], rangeCounter.getMax());
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-min'    >") //$NON-NLS-1$
                                    .append(getMin(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    // 0 counts as "no minimum yet", so the first row's min is taken as is; mins 0
                    // and then 5 end as 5.
                    totals[facetIndex][3]
                            = totals[facetIndex][3] == 0 ? rangeCounter.getMin() : Math.min(totals[facetIndex][3], rangeCounter.getMin());
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-stddev' >") //$NON-NLS-1$
                                    .append(getStdDev(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    // Summed here, but the totals row leaves the dev cell blank.
                    totals[facetIndex][4] += rangeCounter.getStdDev();
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-total'  >") //$NON-NLS-1$
                                    .append(getTotal(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][5] += rangeCounter.getTotal();
                } else if (!isScalar(facet, nameFacetMap)) {
                    // Plain range counters are printed through getDecimalFormat rather than the
                    // thousands-grouped integer format.
                    IRangeCounter rangeCounter = getRangeCounter(counter);
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-count'  >") //$NON-NLS-1$
                                    .append(getCount(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][0] += rangeCounter.getCount();
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-average'>") //$NON-NLS-1$
                                    .append(getAverage(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][1] += rangeCounter.getAverage();
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-max'    >") //$NON-NLS-1$
                                .append(getMax(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][2] = Math.max(totals[facetIndex][2], rangeCounter.getMax());
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-min'    >") //$NON-NLS-1$
                                    .append(getMin(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][3]
                            = totals[facetIndex][3] == 0 ? rangeCounter.getMin() : Math.min(totals[facetIndex][3], rangeCounter.getMin());
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-stddev' >") //$NON-NLS-1$
                                    .append(getStdDev(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][4] += rangeCounter.getStdDev();
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-total'  >") //$NON-NLS-1$
                                    .append(getTotal(rangeCounter)).append("</td>").toString()); //$NON-NLS-1$
                    totals[facetIndex][5] += rangeCounter.getTotal();
                } else {
                    // Scalar totals use slots 0 to 2, unlike the range layout.
                    IScalarCounter scalarCounter = getScalarCounter(counter);
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-value'  >").append(scalarCounter.getValue()).append("</td>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    // Scalar values are summed across names, while max and min below are tracked
                    // like the range columns.
                    totals[facetIndex][0] += scalarCounter.getValue();
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-max'    >").append(scalarCounter.getMax()).append("</td>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    totals[facetIndex][1] = Math.max(totals[facetIndex][1], scalarCounter.getMax());
                    pWriter.println(
                            new StringBuilder(
                                "      <td class='right cell-min'    >").append(scalarCounter.getMin()).append("</td>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    totals[facetIndex][2]
                            = totals[facetIndex][2] == 0 ? scalarCounter.getMin() : Math.min(totals[facetIndex][2], scalarCounter.getMin());
                }
            }
            pWriter.println("   </tr>"); //$NON-NLS-1$
            pWriter.println();
        }

        pWriter.println("   <tr>"); //$NON-NLS-1$
        pWriter.println("      <td class='header'>totals</td>"); //$NON-NLS-1$

        for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
            pWriter.println("      <td class='header spacer'>&nbsp;</td>"); //$NON-NLS-1$
            String facet = facets[facetIndex];
            // The format comes from the first name's counter, but getDecimalFormat ignores its
            // argument.
            ICounter counter = nameFacetMap.getCounter(names[0], facet);
            DecimalFormat decimalFormat = getDecimalFormat(counter);
            if (isIntegralRange(facet, nameFacetMap)) {
                 // Integral totals are rounded to whole numbers, e.g. an average sum of 7 over 2
                 // names prints as 4.
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-count'  >") //$NON-NLS-1$
                                 .append(formatInteger(totals[facetIndex][0])).append("</td>").toString()); //$NON-NLS-1$
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-average'>") //$NON-NLS-1$
                                 .append(formatInteger(totals[facetIndex][1]/names.length)).append("</td>").toString()); //$NON-NLS-1$
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-max'    >") //$NON-NLS-1$
                                 .append(formatInteger(totals[facetIndex][2])).append("</td>").toString()); //$NON-NLS-1$
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-min'    >") //$NON-NLS-1$
                                 .append(formatInteger(totals[facetIndex][3])).append("</td>").toString()); //$NON-NLS-1$
                 // Standard deviations don't add, so this totals cell stays blank.
                 pWriter.println("      <td class='header right headercell-stddev' >&nbsp;</td>"); //$NON-NLS-1$
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-total'  >") //$NON-NLS-1$
                                 .append(formatInteger(totals[facetIndex][5])).append("</td>").toString()); //$NON-NLS-1$
            } else if (!isScalar(facet, nameFacetMap)) {
                pWriter.println(
                        new StringBuilder(
                            "      <td class='header right headercell-count'  >") //$NON-NLS-1$
                                .append(right(decimalFormat.format(totals[facetIndex][0]))).append("</td>").toString()); //$NON-NLS-1$
                pWriter.println(
                        new StringBuilder(
                            "      <td class='header right headercell-average'>") //$NON-NLS-1$
                                .append(right(decimalFormat.format(totals[facetIndex][1]/names.length))).append("</td>").toString()); //$NON-NLS-1$
                pWriter.println(
                        new StringBuilder(
                            "      <td class='header right headercell-max'    >") //$NON-NLS-1$
                                .append(right(decimalFormat.format(totals[facetIndex][2]))).append("</td>").toString()); //$NON-NLS-1$
                pWriter.println(
                        new StringBuilder(
                            "      <td class='header right headercell-min'    >") //$NON-NLS-1$
                                .append(right(decimalFormat.format(totals[facetIndex][3]))).append("</td>").toString()); //$NON-NLS-1$
                pWriter.println("      <td class='header right headercell-stddev' >&nbsp;</td>"); //$NON-NLS-1$
                pWriter.println(
                        new StringBuilder(
                            "      <td class='header right headercell-total'  >") //$NON-NLS-1$
                                .append(right(decimalFormat.format(totals[facetIndex][5]))).append("</td>").toString()); //$NON-NLS-1$
            } else {
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-value'>") //$NON-NLS-1$
                                 .append(right(decimalFormat.format(totals[facetIndex][0]))).append("</td>").toString()); //$NON-NLS-1$
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-max'    >") //$NON-NLS-1$
                                 .append(right(decimalFormat.format(totals[facetIndex][1]))).append("</td>").toString()); //$NON-NLS-1$
                 pWriter.println(
                         new StringBuilder(
                             "      <td class='header right headercell-min'    >") //$NON-NLS-1$
                                 .append(right(decimalFormat.format(totals[facetIndex][2]))).append("</td>").toString()); //$NON-NLS-1$
            }
       }
       pWriter.println("   </tr>"); //$NON-NLS-1$
       pWriter.println();
       pWriter.println("</table>"); //$NON-NLS-1$
       pWriter.println();
    }

    private String formatName(boolean prefixNeeded, String name) {
        // The capacity allows for each segment's text appearing several times in the links.
        StringBuffer buffer = new StringBuffer(name.length()*3);

        // Splits the path on "/"; the trailing slash yields no empty token.
        StringTokenizer token = new StringTokenizer(name, "/"); //$NON-NLS-1$
        while (token.hasMoreTokens()) {
            String segment = token.nextToken();
            // The last dot separates class from method, e.g. "com.a.S.get" gives "com.a.S" and
            // "get"; names written by CounterServiceExecutionMonitor always contain one.
            int index = segment.lastIndexOf("."); //$NON-NLS-1$

            String className = segment.substring(0,index);
            String methodName = segment.substring(index+1);

            // For "com.a.S.get/" with the prefix this yields <a
            // href="profile/com.a.S">com.a.S</a>.<a href="profile/com.a.S.get">get</a>/.
            if (prefixNeeded) {
                buffer.append("<a href=\"profile/"); //$NON-NLS-1$
            } else {
                buffer.append("<a href=\""); //$NON-NLS-1$
            }
            buffer.append(className);
            buffer.append("\">"); //$NON-NLS-1$
            buffer.append(className);
            buffer.append("</a>."); //$NON-NLS-1$
            if (prefixNeeded) {
                buffer.append("<a href=\"profile/"); //$NON-NLS-1$
            } else {
                buffer.append("<a href=\""); //$NON-NLS-1$
            }
            buffer.append(segment);
            buffer.append("\">"); //$NON-NLS-1$
            buffer.append(methodName);
            buffer.append("</a>/"); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    private void addHTMLHeader(String title, PrintWriter os) throws IOException {
        os.println("<html>"); //$NON-NLS-1$
        os.println("<head>"); //$NON-NLS-1$
        os.println("<title>"); //$NON-NLS-1$
        // Only the title is escaped; the stylesheet text is written as loaded.
        os.println(escapeHtml(title));
        os.println("</title>"); //$NON-NLS-1$
        os.println("<style type='text/css'>"); //$NON-NLS-1$
        os.println(cssContent);
        os.println("</style>"); //$NON-NLS-1$
        os.println("</head>"); //$NON-NLS-1$
        os.println("<body>"); //$NON-NLS-1$
    }

    // The title may contain text from the request URI, so markup characters are escaped.
    private static String escapeHtml(String text) {
        // Null passes through unchanged; otherwise each markup character becomes its entity, e.g.
        // "a<b" becomes "a&lt;b".
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break; //$NON-NLS-1$
                case '<': escaped.append("&lt;"); break; //$NON-NLS-1$
                case '>': escaped.append("&gt;"); break; //$NON-NLS-1$
                case '"': escaped.append("&quot;"); break; //$NON-NLS-1$
                case '\'': escaped.append("&#39;"); break; //$NON-NLS-1$
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private void addHtmlFooter(PrintWriter os) throws IOException {
        os.println("</body>"); //$NON-NLS-1$
        os.println("</html>"); //$NON-NLS-1$
    }

    private IRangeCounter getRangeCounter(ICounter counter) {
        // Null gets an empty counter so buildTable can print a row with no data for this facet.
        if (counter != null) {
            return (IRangeCounter)counter;
        } else {
            return new RangeCounterImpl();
        }
    }

    private IIntegralRangeCounter getIntegralRangeCounter(ICounter counter) {
        if (counter != null) {
            return (IIntegralRangeCounter)counter;
        } else {
            return new IntegralRangeCounterImpl();
        }
    }


    private IScalarCounter getScalarCounter(ICounter counter) {
        if (counter != null) {
            return (IScalarCounter)counter;
        } else {
            return new ScalarCounterImpl();
        }
    }

    /**
     * Adds spaces on the left up to ValueWidth, e.g. "12" becomes 28 spaces then "12"; longer text
     * is returned unchanged.
     */
    private String right(String text) {
        StringBuffer result = new StringBuffer(text);
        while (result.length() < ValueWidth) {
            result.insert(0, ' ');
        }
        return result.toString();
    }

    /**
     * Integral totals use the grouped whole-number format, unlike the IRangeCounter overload
     * below.
     */
    protected String getTotal(IIntegralRangeCounter counter) {
        long value = counter.getTotal();
        return formatInteger(value);
    }

    private String formatInteger(long value) {
        DecimalFormat df = integralDecimalFormat.get();
        String formatted = df.format(value);
        return right(formatted);
    }
    
    private String formatInteger(double value) {
        // Rounds half up before formatting, e.g. 2.5 becomes 3.
        long asLong = Math.round(value);
        return formatInteger(asLong);
    }

	protected String getTotal(IRangeCounter counter) {
    	// Range values print with up to three decimals and no grouping.
    	DecimalFormat decimalFormat = getDecimalFormat(counter);
		return right(decimalFormat.format(counter.getTotal()));
	}

    /**
     * The integral getters all go through formatInteger, so every cell gets thousands grouping and
     * the same padding.
     */
    private String getCount(IIntegralRangeCounter counter) {
        long value = counter.getCount();
        return formatInteger(value);
    }

    private String getAverage(IIntegralRangeCounter counter) {
        long value = counter.getAverage();
        return formatInteger(value);
    }

    private String getMax(IIntegralRangeCounter counter) {
        long value = counter .getMax();
        return formatInteger(value);
    }

    private String getMin(IIntegralRangeCounter counter) {
        long value = counter.getMin();
        return formatInteger(value);
    }

    private String getStdDev(IIntegralRangeCounter counter) {
        long value = counter.getStdDev();
        return formatInteger(value);
    }

    /**
     * Only the first name with a counter for this facet decides; a facet without counters is
     * treated as not scalar.
     */
    private boolean isScalar(String facet, NameFacetMap map) {

        for (String name : map.getNames()) {
            ICounter counter = map.getCounter(name, facet);
            if (counter != null) {
                return counter instanceof IScalarCounter;
            }
        }
        return false;
    }

    /**
     * Decided the same way as isScalar, from the first non-null counter for the facet.
     */
    private boolean isIntegralRange(String facet, NameFacetMap map) {

        for (String name : map.getNames()) {
            ICounter counter = map.getCounter(name, facet);
            if (counter != null) {
                return counter instanceof IIntegralRangeCounter;
            }
        }
        return false;
    }

   private String getCount(IRangeCounter counter) {
        // Prints the raw count with no grouping, so 1234 appears as "1234" here but as "1,234" for
        // integral counters.
        return right(new StringBuilder().append(counter.getCount()).toString());
    }

    private String getAverage(IRangeCounter counter) {
    	DecimalFormat decimalFormat = getDecimalFormat(counter);
        return right(decimalFormat.format(counter.getAverage()));
    }

    private String getMax(IRangeCounter counter) {
    	DecimalFormat decimalFormat = getDecimalFormat(counter);
        return right(decimalFormat.format(counter.getMax()));
    }

    private String getMin(IRangeCounter counter) {
    	DecimalFormat decimalFormat = getDecimalFormat(counter);
        return right(decimalFormat.format(counter.getMin()));
    }

    private String getStdDev(IRangeCounter counter) {
    	DecimalFormat decimalFormat = getDecimalFormat(counter);
        return right(decimalFormat.format(counter.getStdDev()));
    }

	/**
	 * Always returns the cached "####.###" format whatever the counter, up to three decimals and
	 * no grouping, e.g. 1234.56789 becomes "1234.568"; the cache must have been created by
	 * activate.
	 */
	private DecimalFormat getDecimalFormat(ICounter counter) {
		//TODO: this can return an incorrect decimal format, dependant on the floating point precision used.
		//      however, will need to consider how to treat the existing DecimalFormatMap in terms of multi-threding.
		String decimalFormatString = "####.###"; //$NON-NLS-1$
		DecimalFormat decimalFormat = DecimalFormatMap.get(decimalFormatString);
		if (decimalFormat != null) {
			return decimalFormat;
		}
		decimalFormat = new DecimalFormat(decimalFormatString);
		// Caches the new format so later cells reuse one instance.
		DecimalFormatMap.put(decimalFormatString, decimalFormat);
		return decimalFormat;
	}

}
