/*
 * Maintains an XML feed of recently published reports that is stored on a remote server, and
 * deletes reports once their lifetime has passed. addRecentReportFeedItem fetches the feed, or
 * builds a new one with a recentReportsFeed root, appends an entry with the report URL, name and
 * timestamp, and writes the feed back. Its first call also schedules the singleton to run on the
 * configured cleanup interval. Each run fetches the feed, deletes expired reports from the front
 * of it over REST, removes their entries and saves the feed. Reads use feedUrl, while writes send
 * a HEAD to reportsFeedUrl for the ETag and then either PUT with If-Match or POST to create the
 * feed. addRecentReportFeedItem and run are synchronized on the instance.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal.rpe;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.DirectRequestCheck;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PublishServiceUtil;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.PubUtils;
import com.ibm.team.jfs.app.http.util.HttpConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ReportsRecentFeedsWorker implements Runnable
{
    /**
     * The scheduled task is this shared instance, so run and addRecentReportFeedItem lock the same
     * monitor.
     */
    public static final ReportsRecentFeedsWorker INSTANCE = new ReportsRecentFeedsWorker();

    protected Queue<RecentReportsFeedItem> reportsRecentFeedItemQueue = new LinkedList<RecentReportsFeedItem>();

    /**
     * Ensures that only the first added item schedules the periodic cleanup.
     */
    private boolean sheduled = false;

    /**
     * One dedicated thread, so cleanup runs never overlap each other.
     */
    private final ScheduledExecutorService timer = RRSConcurrency.registerExecutor(Executors
            .newSingleThreadScheduledExecutor(RRSConcurrency.makeThreadFactory(ReportsRecentFeedsWorker.class
                    .getSimpleName())));

    private static final String RECENT_REPORTS_FEED_CONTENT_TYPE = "application/xml";

    private static final int MAX_LIMIT = 1000;

    private static Log logger = LogFactory.getLog(ReportsRecentFeedsWorker.class);

    /**
     * Feed read URL: front-side URL + publish namespace + "/report/reportsFeed". Built once from
     * Config when the singleton is created.
     */
    private final String feedUrl = new StringBuilder().append(Config.getInstance().getRDMFrontSideURL()).append('/')
            .append(RRCConstants.Service.Publish.getNamespace()).append('/').append("report").append("/")
            .append("reportsFeed").toString();

    /**
     * Write URL: storage URL + template namespace + "/reportsFeed". It is the target of the HEAD
     * and PUT in updateFeed.
     */
    private final String reportsFeedUrl = new StringBuilder().append(Config.getInstance().getJFSStorageUrl())
            .append(PublishServiceUtil.TemplateLocation.getNamespace()).append('/').append("reportsFeed").toString();

    public synchronized void addRecentReportFeedItem(RecentReportsFeedItem recentFeedItem)
    {
        logger.debug(new StringBuilder().append("Adding the report to the queue ")
                .append(recentFeedItem.getReportLocation()).toString());

        if (!sheduled)
        {
            // Initial delay and period are both the configured cleanup interval in milliseconds.
            timer.scheduleAtFixedRate(INSTANCE, Config.getInstance().getReportsCleanupInterval(), Config.getInstance()
                    .getReportsCleanupInterval(), TimeUnit.MILLISECONDS);

            sheduled = true;
        }

        try
        {
            Document recentFeedDoc = null;
            // A null result means the feed is missing (404/410, NotFound or Gone), or its XML
            // could not be parsed or repaired; in either case a new one-entry feed is built and
            // saved.
            recentFeedDoc = getRecentFeedDoc("reportsFeed");
            if (recentFeedDoc == null)
            {
                // generate new ReportsFeed document
                recentFeedDoc = generateRecentReportsFeedDoc(recentFeedItem);
                if (logger.isDebugEnabled())
                {
                    String recentFeedDocString = PubUtils.getInstance().parseNodeToString(recentFeedDoc);
                    logger.debug(new StringBuilder().append("Created reports feed:\n").append(recentFeedDocString)
                            .toString());
                }
            }
            else
            {
                // add entry to existing reports Feed document
                addReportToRecentReportFeedXml(recentFeedDoc, getReportXML(recentFeedItem, recentFeedDoc));
            }

            saveRecentFeedDoc(recentFeedDoc, true, "reportsFeed",
                    RECENT_REPORTS_FEED_CONTENT_TYPE, MAX_LIMIT);
        }
        catch (Exception e)
        {
            // Every failure, including a failed save, is swallowed here and logged only at debug
            // level, so the caller gets no signal.
            logger.debug("Unable to add the report feed item to the report feeds document");
        }
    }

    @Override
    public synchronized void run()
    {
        Document recentFeedDoc = null;
        try
        {
            recentFeedDoc = getRecentFeedDoc("reportsFeed");
            if (recentFeedDoc != null)
            {
                // delete expired reports and remove their entries from the reports Feed document
                removeReportFromRecentReportFeed(recentFeedDoc, deleteExpiredReports(recentFeedDoc));
            }
        }
        catch (Exception e)
        {
            logger.debug("Unable to retrieve the reports feed document");
        }
    }

    protected Document getRecentFeedDoc(String resourceName) throws Exception
    {
        Document recentFeedDoc = null;
        boolean bRecentArtifactsFeedExits = false;
        // When the feed URL fails the direct-request check, the helper below always throws a
        // SecurityException, so no fetch happens.
        if (!DirectRequestCheck.isDirectRequestSafe(feedUrl))
        {
            handlePossibleDirectRequestAttack(feedUrl);
        }
        IRestClient httpClient = (IRestClient) Activator.getInstance().getService(IRestClient.class);
        RMRestResponse jfsResp;
        RestParams getParams = new RestParams();
        getParams.setPreauthorizedUser();
        getParams.setURI(this.feedUrl);
        try
        {
            // A NotFound or Gone exception means no feed has been stored yet.
            jfsResp = httpClient.get(getParams);
        }
        catch (NotFoundException e)
        {
            // the reports feed doesn't exist yet
            return null;
        }
        catch (GoneException e)
        {
            return null;
        }
        // A returned 404 or 410 status is also treated as a missing feed, so recentFeedDoc stays
        // null.
        if ((jfsResp != null && jfsResp.getStatusCode() == 404) || (jfsResp != null && jfsResp.getStatusCode() == 410))
        {
            bRecentArtifactsFeedExits = false;
        }
        else
        {
            bRecentArtifactsFeedExits = true;
        }
        if (bRecentArtifactsFeedExits)
        {
            InputStream inputStream = jfsResp.getStream();
            byte[] recentReportsFeedBytes = StreamUtil.toBytes(inputStream);
            // The feed body is decoded as UTF-8 before parsing.
            String recentReportsFeed = new String(recentReportsFeedBytes, "UTF-8"); //$NON-NLS-1$

            boolean invalidDoc = false;

            try

            {
                recentFeedDoc = parseFeedsDoc(recentReportsFeed);
            }
            catch (Exception e)
            {
                invalidDoc = true;
                logger.debug("exception occurred while parsing the feeds doc", e); //$NON-NLS-1$
            }

            if (invalidDoc)
            {
                String fixedRecentFeedsXML = null;
                // most likely there's a matching issue between start and end entries, try to fix it before we proceed
                logger.debug("Seems like an error happened while parsing the doc, check if we can fix the invalid XML: " //$NON-NLS-1$
                        + recentReportsFeed);
                // Repair attempt: find the last "<entry>" and look for a "</entry>" after it. If
                // there is none, cut the text at that entry and close the root. Example:
                // "<recentReportsFeed><entry>…</entry><entry><content>" becomes
                // "<recentReportsFeed><entry>…</entry></recentReportsFeed>". If a closing tag does
                // follow, no repair is made and null is returned.
                int potentialNonMatchingEntryBeg = recentReportsFeed.lastIndexOf("<entry>"); //$NON-NLS-1$
                int potentialNonMatchingEntryEnd = recentReportsFeed.indexOf("</entry>", //$NON-NLS-1$
                        potentialNonMatchingEntryBeg);
                if (potentialNonMatchingEntryEnd < 0)
                {
                    // There's an entry that's not matching an end entry
                    logger.debug("Seems like an entry without a matching end entry, strip it out"); //$NON-NLS-1$
                    fixedRecentFeedsXML = recentReportsFeed.substring(0, potentialNonMatchingEntryBeg);
                    if (fixedRecentFeedsXML.indexOf("</recentReportsFeed>") < 0) //$NON-NLS-1$
                    {
                        fixedRecentFeedsXML = fixedRecentFeedsXML + "</recentReportsFeed>"; //$NON-NLS-1$
                    }
                    logger.debug("Tried to fix the XML, and the XML is: " + fixedRecentFeedsXML); //$NON-NLS-1$

                    // If the repaired text still fails to parse, the exception propagates to the
                    // caller.
                    recentFeedDoc = parseFeedsDoc(fixedRecentFeedsXML);

                }
            }

        }
        return recentFeedDoc;
    }

    /**
     * @param recentFeedDoc
     * @param bRecentArtifactsFeedExits
     * @param resourceName
     * @param contentType
     * @param maxEntries
     * @throws Exception
     */
    protected void saveRecentFeedDoc(Document recentFeedDoc, boolean bRecentArtifactsFeedExits, String resourceName,
            String contentType, int maxEntries) throws Exception
    {
        ByteArrayOutputStream xmlOutPut = new ByteArrayOutputStream();
        Result result = new StreamResult(xmlOutPut);
        try
        {
            // Only the document element is serialized. A transform failure is printed and the
            // upload still goes ahead with whatever was written.
            Source source = new DOMSource(recentFeedDoc.getDocumentElement());
            XPathParser.transform(source, result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Trying to PUT the XML of feed"); //$NON-NLS-1$
            logger.debug(xmlOutPut.toString("UTF-8"));
        }

        byte[] recentFeedsContent = xmlOutPut.toByteArray();
        // updateFeed returns the response URI; a null location is reported as a plain Exception.
        String location = updateFeed(recentFeedsContent, contentType, resourceName);
        if (location == null)
        {
            throw new Exception();
        }

    }

    /**
     * Returns the report XML element to be added in the RecentReportsFeed document.
     * 
     * @param recentReportFeedItem
     * @param oDoc
     * @return XML Element describing the report
     * @throws Exception
     */
    protected Element getReportXML(RecentReportsFeedItem recentReportFeedItem, Document oDoc) throws Exception
    {
        // The report's URL, timestamp and name are taken from the item and passed to the overload
        // below.
        return getReportXML(recentReportFeedItem.getReportLocation(), recentReportFeedItem.getTimestap(),
                recentReportFeedItem.getReportName(), oDoc);
    }

    /**
     * Builds entry/content(lang, type)/report/{reportUrl@reportName, timestamp} in the given
     * document without attaching it. deleteExpiredReports reads report's first child as the URL
     * and its last child as the timestamp, so this child order must stay.
     */
    protected Element getReportXML(String reportURL, String timestamp, String reportName, Document oDoc)
            throws Exception
    {
        // Create a <entry>
        Element artifactEntryElement = oDoc.createElement("entry");

        // Create a <content/>
        Element contentElement = oDoc.createElement("content");

        contentElement.setAttribute("lang", "english");
        contentElement.setAttribute("type", "application/xml");
        artifactEntryElement.appendChild(contentElement);

        // Create a <report>
        Element artifactElement = oDoc.createElement("report");
        contentElement.appendChild(artifactElement);

        Element reportUriElement = oDoc.createElement("reportUrl");
        Text resourceUriElementText = oDoc.createTextNode(reportURL);

        reportUriElement.appendChild(resourceUriElementText);
        // getReportNameFromURL reads this attribute back later.
        reportUriElement.setAttribute("reportName", reportName);
        artifactElement.appendChild(reportUriElement);

        // Create a <timestamp>
        Element timestampElement = oDoc.createElement("timestamp");
        Text resourceUriElementTextTo = oDoc.createTextNode(timestamp);
        timestampElement.appendChild(resourceUriElementTextTo);

        artifactElement.appendChild(timestampElement);

        return artifactEntryElement;
    }

    /**
     * generate the new recent reports feed XML document.
     * 
     * @param recentReportFeedItem
     * @return the recent reports feed XML document
     * @throws Exception
     */
    protected Document generateRecentReportsFeedDoc(RecentReportsFeedItem recentReportFeedItem) throws Exception
    {
        // Create a new XML document
        Document recentFeedDoc = XMLUtil.createDocument(false);

        // Create a <recentReportsFeed>
        Element recentReportsFeedElement = recentFeedDoc.createElement("recentReportsFeed");

        // add this <recentReportsFeed> to the document
        recentFeedDoc.appendChild(recentReportsFeedElement);

        // The entry element is appended under the new root as the feed's only entry.
        Element artifactElement = getReportXML(recentReportFeedItem, recentFeedDoc);

        recentReportsFeedElement.appendChild(artifactElement);

        return recentFeedDoc;

    }

    /**
     * adds the Reports in the recent reports document.
     * 
     * @param recentFeedDoc
     * @param reportXML
     */
    protected void addReportToRecentReportFeedXml(Document recentFeedDoc, Element reportXML)
    {
        // A null element leaves the document unchanged.
        if (reportXML == null)
        {
            return;
        }
        // adds the entry to the recent reports doc.
        try
        {
            Node recentFeedsElem = recentFeedDoc.getDocumentElement();

            // The entry is appended as the last child of the root, so entries stay in the order
            // they were added.
            recentFeedsElem.appendChild(reportXML);

        }
        catch (Exception e1)
        {
            logger.debug("Exception occurred while adding the entries to the recent feeds", e1);
        }
    }

    /**
     * Walks the root's children from the oldest entry and deletes each expired report over REST.
     * An entry is expired when its timestamp is before now minus the configured report lifetime;
     * an unparsable timestamp or a DOM error also counts as expired. Example: with a lifetime of
     * 86400000 ms, a report stamped two days ago is deleted. Scanning stops at the first entry
     * that has not expired. The method returns only the URLs whose deletion succeeded or whose
     * report was already gone.
     */
    protected String[] deleteExpiredReports(Document recentFeedDoc)
    {
        Node recentReportsFeed = recentFeedDoc.getFirstChild();
        List<String> removeReports = new ArrayList<String>();

        // looking for expired entries whose reports should be deleted
        for (int i = 0; i < recentReportsFeed.getChildNodes().getLength(); i++)
        {
            Node entry = recentReportsFeed.getChildNodes().item(i);
            Node content = entry.getFirstChild();
            Node report = content.getFirstChild();
            String reportURL = report.getFirstChild().getTextContent();
            boolean delete = false;
            try
            {
                Date timestamp = PubUtils.parseDate(report.getLastChild().getTextContent(), true);
                Calendar expireDate = Calendar.getInstance();
                // The lifetime is subtracted from the current time to give the cutoff.
                expireDate.add(Calendar.MILLISECOND, 0-Config.getInstance().getReportsLifeTime());
                Calendar reportDate = Calendar.getInstance();
                reportDate.setTime(timestamp);
                if (reportDate.before(expireDate))
                {
                    // expired report
                    delete = true;
                    logger.debug("Report " + reportURL + " " + reportDate.getTime() + " timestamp compared with "
                            + expireDate.getTime());
                }
            }
            catch (DOMException e)
            {
                delete = true;
            }
            catch (ParseException e)
            {
                delete = true;
            }

            if (false == delete)
                break; // entries are appended in chronological order, so the first report not expired ends the scan
            
            // When a remote delete fails, its URL is not returned, so its entry stays first in the
            // feed and is tried again on the next run.
            if (doDeleteReport(reportURL))
                removeReports.add(reportURL);
          }

        return (String[]) removeReports.toArray(new String[0]);
    }

    /**
     * Fetches the feed itself and returns false only when that fetch throws.
     */
    public boolean removeReportFromRecentReportFeed(String reportURL)
    {
        Document recentFeedDoc = null;
        try
        {
            recentFeedDoc = getRecentFeedDoc("reportsFeed");
        }
        catch (Exception e)
        {
            logger.debug("Unable to retrieve the reports feed document");
            return false;
        }

        return removeReportFromRecentReportFeed(recentFeedDoc, reportURL);
    }

    /**
     * For each URL, removes the first entry whose reportUrl matches it; a URL whose removal fails
     * is logged and skipped. The feed is saved only when at least one entry was removed. The
     * result is false only when that save fails, so true is returned even if nothing matched.
     */
    public boolean removeReportFromRecentReportFeed(Document recentFeedDoc, String... reportURLs)
    {

        boolean isReportRemoved = false;

        for (String reportURL : reportURLs)
        {
            try
            {
                // The URL is quoted with toXPathLiteral so that quote characters cannot break the
                // expression.
                NodeList entries = XPathParser.findNodes(
                        "/recentReportsFeed/entry[content/report/reportUrl=" + toXPathLiteral(reportURL) + "]", recentFeedDoc);

                recentFeedDoc.getDocumentElement().removeChild(entries.item(0));

                isReportRemoved = true;

            }
            catch (Exception e)
            {
                logger.debug("Exception occurred while removing the entries from the recent feeds", e);
            }
        }

        if ((recentFeedDoc != null) && (isReportRemoved == true))
        {
            try
            {
                saveRecentFeedDoc(recentFeedDoc, true, "reportsFeed",
                        RECENT_REPORTS_FEED_CONTENT_TYPE, MAX_LIMIT);
            }
            catch (Exception e)
            {
                logger.debug("Exception occurred while saving the recent reports feed", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Sends an HTTP DELETE for the report. NotFound and Gone count as success because the report
     * is already absent. Any other Throwable is logged as a warning and returns false.
     */
    private boolean doDeleteReport(String reportURL)
    {
        try
        {
            IRestClient.DELETE.create(new RestParams().setPreauthorizedUser().setURI(reportURL)).execute();
            PublishService.logger.info(String.format("Report %s deleted", reportURL));
            return true;
        }
        catch (NotFoundException e)
        {
            // ok
        }
        catch (GoneException e)
        {
            // ok
        }
        catch (Throwable t)
        {
            PublishService.logger.warn(t.getMessage());
            return false;
        }
        return true;
    }
    /**
     * Explicit method to parse the document
     * 
     * @param feedXML
     * @return
     * @throws Exception
     */
    protected Document parseFeedsDoc(String feedXML) throws Exception
    {
        // Protected so that parsing can be replaced; both the first parse and the repaired
        // re-parse in getRecentFeedDoc go through it.
        return XMLUtil.parse(feedXML, false);
    }

    /**
     * A HEAD request fetches the current ETag; NotFound switches to creating the feed, and any
     * other failure propagates. An existing feed is replaced with PUT to reportsFeedUrl. A missing
     * one is created with POST to the storage URL plus the internal namespace, named
     * "reportsFeed". The method returns the response URI.
     */
    private String updateFeed(byte[] resourceFileContents, String contentType, String name) throws Exception
    {
        boolean shouldCreateFeed= false;
        String location= null;

        // An empty ETag means no If-Match header is sent, which is always the case on the create
        // path.
        String eTag= "";
        RestParams headParams = new RestParams().setPreauthorizedUser();
        try 
        {
            IServiceResponse reply = IRestClient.HEAD.create(headParams.setURI(this.reportsFeedUrl)).execute();
            eTag = reply.getEtag();
            logger.debug(String.format("Existing reports feed eTag: %s", eTag));

        } 
        catch (NotFoundException e) 
        {
            shouldCreateFeed= true;
        }

        RestParams updateParams = getFeedUpdateParams( resourceFileContents, contentType, eTag );

        if( !shouldCreateFeed )
        {
            updateParams.setMethod(HttpConstants.HttpMethod.PUT.name());
            logger.debug(String.format("Updating existing reports feed at %s", this.reportsFeedUrl));                

            location = IRestClient.PUT.create(updateParams.setURI(this.reportsFeedUrl)).execute().getURI();
        }
        else
        {
            // The create target differs from reportsFeedUrl: storage URL + internal namespace.
            String feedsUrl = new StringBuilder().append(Config.getInstance().getJFSStorageUrl())
                    .append(RRCConstants.Service.Internal.getNamespace()).toString();
            updateParams.setMethod(HttpConstants.HttpMethod.POST.name());
            updateParams.setName("reportsFeed");
            location = IRestClient.POST.create(updateParams.setURI(feedsUrl)).execute().getURI();
        }
        
        return location;
    }
    private static RestParams getFeedUpdateParams(byte[] resourceFileContents, String contentType, String eTag) 
    {
        RestParams params = new RestParams(); 
        params.setPreauthorizedUser();

        params.setContentType(contentType);
        // If-Match is set only for a non-blank ETag, so a blank or null ETag from HEAD leads to an
        // unconditional write.
        if (!CharUtil.isNullOrBlank(eTag)) 
        {
            params.setIfMatches(eTag);
        } 

        params.setStream( new ByteArrayInputStream(resourceFileContents) );
        return params;
    }

    // Quotes a value as an XPath string literal, also when it contains quote characters
    private static String toXPathLiteral(String value)
    {
        // String.valueOf turns a null value into the text "null".
        String text = String.valueOf(value);
        if (text.indexOf('"') < 0)
        {
            // Without double quotes the value is wrapped in them, e.g. a/b → "a/b"; a value with
            // double quotes but no single quotes is wrapped in single quotes instead.
            return "\"" + text + "\"";
        }
        if (text.indexOf('\'') < 0)
        {
            return "'" + text + "'";
        }
        // With both kinds of quote present, each double quote becomes its own single-quoted piece,
        // e.g. a"b'c → concat("a",'"',"b'c").
        return "concat(\"" + text.replace("\"", "\",'\"',\"") + "\")";
    }

    private void handlePossibleDirectRequestAttack(String incomingUrl) throws Exception
    {
        // Always throws with the localized direct-request message and never returns normally.
        throw new com.ibm.rdm.fronting.server.common.util.SecurityException(RRSNLS.getNLS(ServerMessages.class).DirectRequest_Vulnerability);
    }
    
    /**
     * 
     * @param reportURL
     * @return Report name or the last segment of the URL
     */
    public String getReportNameFromURL(String reportURL)
    {
        Document recentFeedDoc = null;
        // The fallback is the last path segment, e.g. ".../Q3%20Summary" gives "Q3%20Summary". It
        // is used when the feed is missing, has no matching entry or no reportName attribute, or
        // when any step throws.
        String reportName = reportURL.substring(reportURL.lastIndexOf('/')+1);
        try
        {
            recentFeedDoc = getRecentFeedDoc("reportsFeed");
            NodeList reportNameElement = PublishServiceUtil.xPathQuery(recentFeedDoc, new StringBuilder()
                    .append("/recentReportsFeed/entry/content/report/reportUrl[.=").append(toXPathLiteral(reportURL)).append("]")
                    .toString());

            if (reportNameElement != null && reportNameElement.getLength() > 0)
            {
                Node reportNameAttribute = reportNameElement.item(0).getAttributes().getNamedItem("reportName");
                if (reportNameAttribute != null)
                {
                    reportName= reportNameAttribute.getTextContent();
                    // Plus signs become %20, e.g. "Q3+Summary" → "Q3%20Summary".
                    reportName= reportName.replace("+", "%20");
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return reportName;
    }
}
