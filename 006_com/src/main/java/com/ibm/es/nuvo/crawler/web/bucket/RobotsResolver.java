/*
 * Downloads a site's robots.txt for a bucket through one shared instance, trying the bucket's
 * resolved addresses in turn and following redirects that still point at a robots.txt, even across
 * buckets. A throwaway crawl record carries the URL, bucket and socket address into Client. Before
 * the record is handed to URLSorter, it is pointed back at the original URL and bucket with its
 * write flags off. Parsed text goes to RobotsTable under the caller's lock when the bucket manager
 * is persistent and the text is short enough; otherwise it stays on the bucket. The final return
 * code decides whether the bucket's robots fail count is raised or reset.
 */
package com.ibm.es.nuvo.crawler.web.bucket;

import com.ibm.es.nuvo.crawler.util.hash.Hash64;
import com.ibm.es.nuvo.crawler.web.config.InvalidRuleException;
import com.ibm.es.nuvo.crawler.web.db.CrawlRec;
import com.ibm.es.nuvo.crawler.web.db.tables.RobotsTable;
import com.ibm.es.nuvo.crawler.web.http.Client;
import com.ibm.es.nuvo.crawler.web.http.DownloadFailedException;
import com.ibm.es.nuvo.crawler.web.http.FetchIncompleteLineException;
import com.ibm.es.nuvo.crawler.web.http.HTTPCategory;
import com.ibm.es.nuvo.crawler.web.http.URLSorter;
import com.ibm.es.nuvo.crawler.web.net.CURL;
import com.ibm.es.nuvo.crawler.web.rule.RobotsTxtParser;
import com.ibm.es.nuvo.crawler.web.util.StreamUtils;
import com.ibm.es.nuvo.logging.ExtendedLogger;
import com.ibm.es.nuvo.logging.Loggers;

import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;

/**
 * Retrieves the Robots.txt file from a web site and writes its content to
 * the Internet Bucket for the site.  
 * 
 */
public class RobotsResolver {
	private static final String copyright = "Copyright notice placeholder. All Rights Reserved.";	
    private static Logger logger = Loggers.logger;
    /**
     * Trace output goes to this separate tracer, while the SEVERE report of unexpected download
     * errors goes to the shared logger.
     */
    private static final ExtendedLogger tracer = 
        ExtendedLogger.getLogger("NuvoTracer."+RobotsResolver.class.getName());
    public final static String S_ROBOTS_ENCODING = "ISO-8859-1"; 

    private RobotsResolver() {
        /* do nothing */
    }

    /** Get that single instance of this class. */
    public static RobotsResolver instance() {
    	return s_instance;
    }
    
    /**
     * Built when the class loads, so every caller of instance() gets this same object; the private
     * constructor prevents others.
     */
    private static RobotsResolver s_instance = new RobotsResolver();


    /**
     * Caps the set of seen URL hashes, which starts with the original. Rounds run while the set
     * holds fewer than ten entries, so the original plus at most eight redirect targets are
     * fetched.
     */
    private static final int MAX_REDIRECT = 10; 
	

    /**
     * Retrieves the Robots.txt file for the web site represented by
     * the Internet Bucket. If this method is called  while
     * bucket.needsRobotsUpdate() returns false for the same bucket the
     * results are undefined probably the old file will be downloaded again. 
     * Uses a new private lock.
     */
     public void downloadRobots(Bucket bucket) {
         // A fresh lock is held by no other thread, so it only gives the lock calls below
         // something to take.
         downloadRobots(bucket, new ReentrantLock());
     }
     
    

    /**
	 * Retrieves the Robots.txt file for the web site represented by
	 * the Internet Bucket. If this method is called  while
	 * bucket.needsRobotsUpdate() returns false for the same bucket the
	 * results are undefined probably the old file will be downloaded again.
	 * Database writes and bucket lookups are guarded by the given lock.
     */
    public void downloadRobots(Bucket bucket, Lock lock) {
        if (tracer.isLoggable(Level.FINE))
            tracer.fine("Start to download robots.txt from "+bucket.getHostname());
        
        CURL url = bucket.getRobotsTxtURL();
        // Returns before the try block, so no crawl record is passed to URLSorter and no download
        // is marked as started.
        if (url == null || !url.isValid()) {
            if (tracer.isLoggable(Level.FINE))
                tracer.log(Level.FINE, "An invalid URL"+url+" is generated for host "+bucket.toString());
            bucket.setRobotsTxt(null);
            return;
        }
        bucket.startRobotsDownload(bucket.getTimeout());
        CrawlRec cr = null;
        try {
            // Create a dummy crawl record so we have someway of storing
            // the CURL and the bucket together.
            cr = new CrawlRec();
            cr.setURL(url);
            cr.setBucket(bucket);
            boolean connected = false;
            boolean truncated = false;
            // Stamped before any attempt, so the date reflects the try even when every address
            // fails.
            bucket.updateRobotsDate(); // Remember when we are trying
            int rc=0;
            HashSet<Hash64> redirectURIs = new HashSet<Hash64>();
            boolean redirect = false;
            CURL orgURL = cr.getURL();
            // Each pass starts over from the bucket's own addresses, with the redirect set reduced
            // to the original URL's hash.
            for (int retryCounter = 0; retryCounter < 1 && !connected; retryCounter++) {
                if (retryCounter > 0) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that sleep cleared so callers can still see
                        // it.
                        Thread.currentThread().interrupt();
                    }
                }
                // For each IP address comes back so far
                Iterator<InetSocketAddress> it = bucket.getIP();
                //reset for redirect
                redirectURIs.clear();
                redirectURIs.add(orgURL.getURLHash());
                Bucket redirectBucket = null;
                while(redirectURIs.size() < MAX_REDIRECT){
                    redirect = false;
                    // Stops on the first address that answers, on an accepted redirect, or when
                    // the current bucket's addresses run out.
                    while (!connected && !redirect && it.hasNext()) {
                        InetSocketAddress isa = it.next();
                        Client client=null;
                        try {
                            // Client is built from the record, so the address and URL set on cr
                            // decide what is fetched.
                            cr.setInetSocketAddress(isa);
                            client=new Client(cr);
                            try{
                                client.download(lock);
                            }finally{
                                // Deregisters the record after each attempt, whether or not the
                                // download threw.
                                cr.deregister();
                            }
                            // Returns at once when the config is no longer valid; the outer
                            // finally still hands the record to URLSorter.
                            if(!bucket.getConfig().isValid()){
                                return;
                            }
                            truncated = client.isTruncated();
                            rc = client.getHTTPReturnCode();
                            // A code showing no server contact leaves the address loop without
                            // trying the rest, and connected stays false. A 500 is counted as a
                            // connection.
                            if (!HTTPCategory.talkedToServer(rc) && 500 != rc)
                                break;
        
                            connected = true;
                            if (HTTPCategory.successful(rc)) {
        
                                String robotsTxt = null;
                                Reader reader = null;
                                try {
                                    reader = client.getContentAsReader(null);
                                    // The raw body is parsed against the configured agent name;
                                    // the resulting string is what gets stored.
                                    robotsTxt = RobotsTxtParser.parseRaw(reader,bucket.getConfig().getAgent().getName());
                                    if(tracer.isLoggable(Level.FINE)){
                                        tracer.log(Level.FINE, url+" "+robotsTxt);
                                        if(tracer.isLoggable(Level.FINER)){
                                            tracer.finer("Original text\n"
                                                +client.getContentString());
                                        }
                                    }
                                } finally {
                                    // Runs even when parsing throws, so the reader is closed and
                                    // the client's content is released on every path.
                                    StreamUtils.safeClose(reader);
                                    client.clear();
                                }
                                //store

                                if (bucket.getManager().isPersistent() && (robotsTxt == null || robotsTxt.length() < 31743)) {
                                    lock.lock();
                                    try {
                                        RobotsTable.getInstance(cr.getCrawlerId()).updateRobotText(bucket,robotsTxt);
                                    } 
                                    finally {
                                        lock.unlock();
                                    }
                                    bucket.setLargeRobots(false);
                                } 
                                else {
                                    if (tracer.isLoggable(Level.FINER))
                                        tracer.finer("Robots.txt is too large " + cr.getURL());
                                    bucket.setRobotsTxt(robotsTxt);
                                    bucket.setLargeRobots(true);
                                }
                                // connected is true and redirect false here, so the address loop
                                // and then the redirect loop both end.
                                break;                  
                            }
                            //handle redirection    
                            if (HTTPCategory.redirect(rc)) {
                                // A redirect is not counted as a connection; only an answer from a
                                // later target can set it again.
                                connected = false;
                                CURL newURL = client.getRedirectURL();
                                client.clear();
                                // add both tests and records the hash, so a target already seen
                                // fails here and the loop ends with connected still false.
                                if(newURL != null && newURL.isValid() && redirectURIs.add(newURL.getURLHash())){//prevent the loop redirection
                                    //only follow redirects that still point to a robots.txt
                                    if(!newURL.isRobots()){
                                        //treat as not found
                                        rc = 404;
                                        // Setting connected makes the outcome follow rc rather
                                        // than count as a connection failure.
                                        connected = true;
                                        break;
                                    }
                                    //look up the bucket for the redirect target
                                    lock.lock();
                                    try {
                                        redirectBucket = bucket.getManager().bucketForURL(newURL);
                                    } finally {
                                        lock.unlock();
                                    }
                                    if(redirectBucket == null){//no bucket for the redirect target
                                        if (tracer.isLoggable(Level.FINE))
                                            tracer.log(Level.FINE, "G0002I.TRACE_MESSAGE",
                                                new Object[] { newURL + " " + cr.getURL().toString() });
                                        // With redirect still false, the redirect loop also ends
                                        // and the attempt counts as a failed connection.
                                        break;
                                    }
                                    if (redirectBucket.needsDNSUpdate()) {
                                        DNSResolver.instance().resolve(redirectBucket, lock);
                                      }   
                                    if(redirectBucket.hasIP()){
                                        // Swapping the iterator lets the inner loop continue with
                                        // the target bucket's addresses.
                                        it = redirectBucket.getIP();
                                        if(tracer.isLoggable(Level.FINE))
                                            tracer.log(Level.FINE,"Robots.txt for "+newURL+" was redirected to "+cr.getURL().toString()+".");
                                        //redirect ok
                                        cr.setURL(newURL);
                                        cr.setBucket(redirectBucket);                                       
                                        client = null;//keep the finally block from clearing it again
                                        redirect = true;
                                    }
                                }
                            }
                            // Reached after handling any non-successful answer; a redirect with no
                            // usable target leaves redirect false, which ends both loops.
                            break;
                        }  
                        catch (DownloadFailedException e) {
                            connected = false;
                            if (tracer.isLoggable(Level.FINE)) {
                                logDownloadFail(url, isa, e);
                            }
                            // Moves on to the bucket's next address.
                            continue;
                        } 
                        catch (FetchIncompleteLineException e) {
                            connected = false;
                            if(tracer.isLoggable(Level.FINE))
                                tracer.log(Level.FINE,"fetching robots.txt "+e.getMessage());
                            continue;
                        }
                        catch (InvalidRuleException e){
                            //Since some site, the robots.txt is not the text file
                            String contentType = client.getContentType();
                            // connected was already set true before parsing. Only a text/plain
                            // body resets it and lets the next address be tried. For other content
                            // types the loop stops, the success code decides the outcome, and
                            // nothing is stored.
                            if(contentType != null && contentType.equalsIgnoreCase("text/plain")){
                                connected = false;
                                if(tracer.isLoggable(Level.FINE))
                                    tracer.log(Level.FINE,"parsing robots.txt",e);
                            }
                            continue;
                        }
                        catch (Exception e) {
                            if (logger.isLoggable(Level.SEVERE))
                                logger.log(Level.SEVERE, "C4807E.ROBOT_DOWNLOAD", e);
                            // When the failure happened after connected was set, as in a table
                            // write, the loop condition still stops further addresses.
                            continue;
                        }finally{
                            if(client != null)
                                client.clear();
                        }  
                    }
                    if(!redirect){//means we have used all ip for this bucket
                        break;
                    }
                }
            }     

            String msg;

            if (!connected) {
                // Each outcome below either raises or resets the bucket's robots fail count; a
                // truncated success still counts as a failure.
                bucket.incrRobotsFailCount();
                msg = "Failed to connect ";
            }
            else if (HTTPCategory.robotsNotInForce(rc)) {
                msg = "Robots.txt was not found at ";
                bucket.zeroRobotsFailCount();
                try {
                    if (bucket.getManager().isPersistent()) {
                        lock.lock();
                        try {
                            // A missing robots.txt clears any stored text so old rules stop
                            // applying; SQL errors from this write are ignored.
                            RobotsTable.getInstance(cr.getCrawlerId()).updateRobotText(bucket,null);
                        } finally {
                            lock.unlock();
                        }
                    }
                } catch (SQLException e) {
                    // Don't care
                }
            }
            else if (HTTPCategory.successful(rc)) {
                if (truncated) {
                    msg = "Robots.txt was truncated at ";
                    bucket.incrRobotsFailCount();
                }
                else {
                    msg = "Robots.txt was found at ";
                    bucket.zeroRobotsFailCount();
                }
            }
            else {
                msg = "Failed to get Robots.txt from ";
                bucket.incrRobotsFailCount();
            }
        
            if (tracer.isLoggable(Level.FINE))
                tracer.log(Level.FINE, msg + orgURL);
            bucket.stopRobotsDownload();
            // After redirects the record points at the last target, so it is reset to the original
            // URL and bucket before URLSorter sees it.
            cr.setURL(orgURL);
            cr.setBucket(bucket);
        } finally {
            /* MUST set the crawl record flag to false. Otherwise it will overwrite the
             * url_queue table. 
             */
            if (cr != null) {
                cr.setWriteRDS(false);
                cr.setUpdateURL(false);
                if (bucket.getManager().isPersistent()) {
                    // Record processing uses the same lock as the table writes above and runs only
                    // for persistent managers.
                    URLSorter.instance().processCrawlResults(cr, lock);
                }
            }
        }
    }

    /**
     * Picks a trace message from the cause of the failure.
     */
    private void logDownloadFail(CURL url, InetSocketAddress isa, DownloadFailedException e) {
        if(!tracer.isLoggable(Level.FINE))
            return;
        // Getting the cause is better than checking the class.
        Throwable cause = e.getCause();
        // The order matters: ConnectException is a SocketException and SSLHandshakeException is an
        // IOException, so the more specific checks come first; any other cause falls through to
        // logging the whole exception.
        if (cause != null && cause instanceof SocketTimeoutException) {
            tracer.log(Level.FINE, "_downloadRobots Timeout " + url+ " " +isa);
        } else if (cause != null && cause instanceof ConnectException) {
            tracer.log(Level.FINE, "_downloadRobots Connection Refused "+ url+ " " +isa);
        } else if (cause != null && cause instanceof SocketException ) {
            tracer.log(Level.FINE,"_downloadRobots Socket Exception "+url+ " " +cause.getMessage());
        } else if(cause != null && cause instanceof SSLHandshakeException) {
            tracer.log(Level.FINE,"_downloadRobots Failed to make SSL Connection " + url
                + " " +cause.getMessage());
        } else if(cause !=null && cause instanceof IOException){
            tracer.log(Level.FINE,"_downloadRobots Failed "+url+" "+cause.getMessage());
        } else {
            tracer.log(Level.FINE,
                "_downloadRobots", e);
        }
    }
}
