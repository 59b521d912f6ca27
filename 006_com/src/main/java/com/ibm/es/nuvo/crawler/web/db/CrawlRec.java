/*
 * Holds everything the crawler learns about one URL during a fetch: its addresses, dates, HTTP
 * statuses, fingerprints, content, ACLs, robots flags, out-links and metadata fields. Most setters
 * store raw values, but a few normalize on the way in: the content type is lower-cased, out-links
 * are resolved against a base URL, and date strings are parsed to epoch seconds. After a download,
 * handleDownloadException turns a failure into a synthetic status. metadataProcessing then derives
 * the final status, the downstream URL, the fingerprint and whether the record is written. The
 * attached Bucket supplies the config and proxy credentials and is told when fetching starts and
 * ends; setFetching sends each at most once, and deregister sends any still unsent before
 * releasing the record.
 */
package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.crawler.util.hash.HashableDataBufferOutputStream;
import com.ibm.es.nuvo.crawler.web.admin.WCMonitor;
import com.ibm.es.nuvo.crawler.web.bucket.Bucket;
import com.ibm.es.nuvo.crawler.web.configuration.space.CrawlSpaceConfig;
import com.ibm.es.nuvo.crawler.web.error.WCException;
import com.ibm.es.nuvo.crawler.web.http.HTTPCategory;
import com.ibm.es.nuvo.crawler.web.net.CURL;
import com.ibm.es.nuvo.crawler.web.net.InvalidURLException;
import com.ibm.es.nuvo.crawler.web.parser.doc.Field;
import com.ibm.es.nuvo.crawler.web.parser.html.stream.MetaHandler;
import com.ibm.es.nuvo.crawler.web.rule.WebSpace;
import com.ibm.es.nuvo.crawler.web.rule.WildcardRule;
import com.ibm.es.nuvo.logging.ExtendedLogger;
import com.ibm.es.nuvo.logging.Loggers;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * Crawl record for a single URL.
 * Transient values are calculated on the fly
 * (see getCrawlerId, getConfig).
 */
public class CrawlRec {
 	private static final String  copyright = "Acme Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Acme Software  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
 	private static ExtendedLogger logger = Loggers.logger;
 	private static final ExtendedLogger tracer = ExtendedLogger.getLogger("NuvoTracer." + CrawlRec.class.getName());

    /**
     * Cached from the bucket by setBucket or set directly by setConfig; getCrawlerId and
     * recordCrawled dereference it, so one of those must run first.
     */
    private CrawlSpaceConfig config;
    private boolean verified;
    private Properties headerProperties;
    private boolean rss;
    private boolean html;
    private String knownCharset;
 
    public String toString()
    {
        return m_url.toString();
    }
    
    // CRAWL RECORD
    
    private int m_depth;
    
    public int getDepth()
    {
        return m_depth;
    }
    
    public void setDepth(int depth)
    {
        m_depth = depth;
    }
    
    // URL
    private CURL m_url;
    
    public void setURL(CURL url)
    {
        m_url = url;
    }
    
    public CURL getURL()
    {
        return m_url;
    }
    
    private CURL m_baseURL;
    
    public void setBaseURL(CURL url)
    {
        m_baseURL = url;
    }
    
    public CURL getBaseURL()
    {
        return m_baseURL;
    }
    
    private CURL m_redirectURL;
    
    /**
     * Stores the redirect URL unless it equals this record's URL or is invalid;
     * null clears it.
     */
    public void setRedirectURL(CURL redirectURL)
    {
        // Because && binds tighter than ||, the value is stored when it is null, or when it is
        // valid and its text differs from this record's URL; any other value leaves the previous
        // redirect in place. m_url must already be set whenever a non-null redirect is passed.
        if ( (redirectURL==null) ||
                (!m_url.toString().equals(redirectURL.toString())) && redirectURL.isValid() )
            m_redirectURL = redirectURL;
    }
    
    public CURL getRedirectURL()
    {
        return m_redirectURL;
    }
    
    // downstream URL
    private CURL m_downstreamURL;
    
    public void setDownstreamURL(CURL downstreamURL)
    {
        // An invalid URL is ignored and the earlier downstream URL kept, while null clears it.
        if (downstreamURL==null || downstreamURL.isValid())
            m_downstreamURL = downstreamURL;
    }
    
    public CURL getDownstreamURL()
    {
        return m_downstreamURL;
    }

    // address the page is fetched from
    private InetSocketAddress m_inetSocketAddress;
    
    public void setInetSocketAddress(InetSocketAddress inetSocketAddress)
    {
    	m_inetSocketAddress=inetSocketAddress;
    }
    
    public InetSocketAddress getInetSocketAddress()
    {
    	return m_inetSocketAddress;
    }
    
    // HTTP authentication data for proxy servers
    private String httpProxyAuth;
    
	public void setProxyAuth(String credential) {
	    httpProxyAuth = credential;
    }

	public String getProxyAuth() {
	    return httpProxyAuth;
    }
    
    // CREATION DATE
    private Integer m_creationDate;
    
    public void setCreationDate(int creationDateUT)
    {
        m_creationDate = Integer.valueOf(creationDateUT);
    }

    /**
     * The wasNull form stores null instead of the value; the getter then reports 0, so callers
     * cannot tell a missing value from a stored 0. The other wasNull setters below follow the same
     * rule.
     */
    public void setCreationDate(int creationDateUT, boolean wasNull)
    {
        m_creationDate = wasNull ? null : Integer.valueOf(creationDateUT);
    }

    public int getCreationDate()
    {
        return m_creationDate == null ? 0 : m_creationDate.intValue();
    }
    
    // CRAWL DATE
    private Integer m_crawlDate;
    
    public void setCrawlDate(int crawlDateUT)
    {
        m_crawlDate = Integer.valueOf(crawlDateUT);
    }

    public void setCrawlDate(int crawlDateUT, boolean wasNull)
    {
        m_crawlDate = wasNull ? null : Integer.valueOf(crawlDateUT);
    }

    public int getCrawlDate()
    {
        return m_crawlDate == null ? 0 : m_crawlDate.intValue();
    }    
    
    // CRAWL INTERVAL 
    private Integer crawlIntervalSec;
    
    /**
     * @param oldCrawlIntervalSec - previous crawl interval
     */
    public void setCrawlIntervalSec(int oldCrawlIntervalSec)
    {
    	this.crawlIntervalSec = oldCrawlIntervalSec;
    }

    public void setCrawlIntervalSec(int crawlIntervalSec, boolean wasNull)
    {
    	this.crawlIntervalSec = wasNull ? null : Integer.valueOf(crawlIntervalSec);
    }

    public int getCrawlIntervalSec()
    {
        return crawlIntervalSec == null ? 0 : crawlIntervalSec.intValue();
    }    

    // HTTP STATUS
    private Short m_newHTTPStatus;
    
    {
        // Instance initializers start both statuses at 0 and the status count at 1, so a new
        // record reports those before any setter runs.
        m_newHTTPStatus = Short.valueOf((short)0);
    }
    
    /**
     * Narrows to short, so only values from -32768 to 32767 survive unchanged; every code this
     * class assigns, 3020 being the largest, fits.
     */
    public void setNewHTTPStatus(int httpStatus)
    {
        m_newHTTPStatus = Short.valueOf((short)httpStatus);
    }

    public short getNewHTTPStatus()
    {
        return m_newHTTPStatus == null ? (short) 0 : m_newHTTPStatus.shortValue();
    }

    private Short m_oldHTTPStatus;
    
    {
        m_oldHTTPStatus = Short.valueOf((short)0);
    }
    
    public void setOldHTTPStatus(int httpStatus)
    {
        m_oldHTTPStatus = Short.valueOf((short)httpStatus);
    }

    public void setOldHTTPStatus(int httpStatus, boolean wasNull)
    {
        m_oldHTTPStatus = wasNull ? null : Short.valueOf((short)httpStatus);
    }

    public short getOldHTTPStatus()
    {
        return m_oldHTTPStatus == null ? (short) 0 : m_oldHTTPStatus.shortValue();
    }

    private Short m_httpStatusCount;
    
    {
        m_httpStatusCount=Short.valueOf((short)1);
    }
    
    public void setHTTPStatusCount(int httpStatusCount)
    {
        m_httpStatusCount = Short.valueOf((short)httpStatusCount);
    }

    public void setHTTPStatusCount(int httpStatusCount, boolean wasNull)
    {
        m_httpStatusCount = wasNull ? null : Short.valueOf((short)httpStatusCount);
    }

    public short getHTTPStatusCount()
    {
        return m_httpStatusCount == null ? (short) 0 : m_httpStatusCount.shortValue();
    }

    private Integer m_newFingerprint;
    
    public void setNewFingerprint(int fingerprint)
    {
        m_newFingerprint = Integer.valueOf(fingerprint);
    }

    public void setNewFingerprint(int fingerprint, boolean wasNull)
    {
        m_newFingerprint = wasNull ? null : Integer.valueOf(fingerprint);
    }

    public int getNewFingerprint()
    {
        return m_newFingerprint == null ? 0 : m_newFingerprint.intValue();
    }

    private Integer m_oldFingerprint;
    
    public void setOldFingerprint(int fingerprint)
    {
        m_oldFingerprint =  Integer.valueOf(fingerprint);
    }

    public void setOldFingerprint(int fingerprint, boolean wasNull)
    {
        m_oldFingerprint = wasNull ? null : Integer.valueOf(fingerprint);
    }

    public int getOldFingerprint()
    {
        return m_oldFingerprint == null ? 0 : m_oldFingerprint.intValue();
    }

    // BINARY CONTENT
    private HashableDataBufferOutputStream binaryContent;
    
    /**
     * The 64-bit hash is read from the stream when it is attached and kept in longHash, which
     * metadataProcessing folds into the fingerprint; null content clears the stream but leaves
     * longHash as it was.
     */
    public void setContent(HashableDataBufferOutputStream data)
    {
        binaryContent=data;
        if (binaryContent!=null)
        	longHash = binaryContent.getHash();
    }
    
    public HashableDataBufferOutputStream getContent()
    {
        return binaryContent;
    }

    // HTTP BASIC AUTH
    private String m_httpBasicAuthACLString;
    
    public void setHTTPBasicAuthACLString(String httpBasicAuthACLString)
    {
        m_httpBasicAuthACLString = httpBasicAuthACLString;
    }
    
    /**
     * 
     * @return String including space-separated acls if found
     */
    public String getHTTPBasicAuthACLString()
    {
        return m_httpBasicAuthACLString;
    }
    
    private boolean m_truncated;
    
    public void setTruncated(boolean truncated)
    {
        m_truncated = truncated;
    }
    
    public boolean isTruncated()
    {
        return m_truncated;
    }
    
    private boolean m_compressed;
    
    public void setCompressed(boolean compressed)
    {
        m_compressed = compressed;
    }
    
    public boolean isCompressed()
    {
        return m_compressed;
    }
    
    private String m_contentTypeLC;
    
    public void setContentTypeLC(String contentType)
    {
        // Stored lower-cased using the default locale; null stays null.
        m_contentTypeLC = contentType==null ? null : contentType.toLowerCase();
    }
    
    public String getContentTypeLC()
    {
        return m_contentTypeLC;
    }
    
    /**
     * Default charset, kept until a non-null encoding arrives, because setEncoding and
     * setKnownCharset both ignore null.
     */
    private String m_encoding = "ISO8859-1";
    
    public void setEncoding(String encoding)
    {
        if(encoding != null)
            m_encoding = encoding;
    }
    
    public String getEncoding()
    {
        return m_encoding;
    }
    
    /**
     * Replaced wholesale by setOutLinks and null until that runs.
     */
    private List<CURL> m_outLinks;

    /**
     * Rebuilds the list from scratch, so a null input leaves an empty list rather than null.
     * Elements must be String specs or CURL objects, since any other type fails the cast. Null
     * elements are skipped, and links still invalid after resolution are dropped and traced at
     * FINE.
     */
    public void setOutLinks(List<?> outLinks)
    {
        // Relative links resolve against the base URL when it is valid, otherwise against the
        // page's own URL.
        CURL base = m_baseURL;
        if(base == null || !base.isValid())
            base = m_url;
        
        if((base == null || !base.isValid()) && tracer.isLoggable(Level.FINE)) {
            tracer.log(Level.FINE, new InvalidURLException("base", base == null ? null : base.toString(), m_url).toString());
        }
        
        List<CURL> newList =new ArrayList<CURL>();
        if(outLinks != null) {
            Iterator<?> it = outLinks.iterator();
            while(it.hasNext()) {
                Object o = it.next();
                if(o == null)
                    continue;
                
                CURL curl = null;
                if(o instanceof String) {
                    String urlSpec = (String)o;
                    curl = new CURL(urlSpec);
                    // A spec is resolved against the base only when it is not a valid URL by
                    // itself and CURL considers it possibly relative; a valid spec is used as
                    // parsed.
                    if(!curl.isValid() && curl.mayBeRelative() && base != null && base.isValid()) {
                        curl = new CURL(base,urlSpec);
                    }
                }
                else {
                    curl = (CURL)o;
                }
                
                if(curl.isValid()) {
                    newList.add(curl);
                }
                else {
                    if(tracer.isLoggable(Level.FINE)) {
                        tracer.log(Level.FINE, new InvalidURLException("doc outlink", curl, m_url.toString()).toString());
                    }
                }
            }
        }
        
        m_outLinks = newList;
    }
    
    public List<CURL> getOutLinks()
    {
        return m_outLinks;
    }
    
    /**
     * Comma-joined ACL tokens, created lazily so getSecurityACLs returns null rather than an empty
     * string until a non-empty token arrives.
     */
    private StringBuffer m_securityACLs;
    
    /**
     * Splits on runs of commas, spaces and tabs and appends each non-empty token to the existing
     * list, comma-separated. For example, "a, b,,c," gives tokens a, b, c and a trailing empty one
     * that is skipped, leaving "a,b,c". A later call with "d" then makes "a,b,c,d". A null or
     * empty string adds nothing.
     */
    public void addSecurityACLs(String csl)
    {
    	// parse string and create security ACLs
    	if(csl == null || csl.length()==0)
    		return;
    	
    	// The limit of -1 keeps trailing empty tokens, and a leading separator yields an empty
    	// first token; the loop skips both.
    	String[] sa = csl.split("[, \t]+",-1);
    	if(sa == null || sa.length==0)
    		return;
    	for(int j = 0; j < sa.length; j++)
    	{
    		if(sa[j] == null)
    			continue;
    		sa[j] = sa[j].trim();
    		if(sa[j] == null|| sa[j].length()==0)
    			continue;
    		if(m_securityACLs == null)
    		{
    			m_securityACLs = new StringBuffer();
    		}
    		if(m_securityACLs.length()>0)
    		{
    			m_securityACLs.append(",");
    		}
    		m_securityACLs.append(sa[j]);
    	}
    	return;
    }
    
    /**
     * 
     * @return String of security ACLs, separated by commas
     */
    public String getSecurityACLs()
    {
        return m_securityACLs == null ? null : m_securityACLs.toString();
    }
    
    public void setSecurityACLs(String acl)
    {
    	// Clears before adding, so setting null or an empty string leaves no ACLs at all.
    	m_securityACLs = null;
    	addSecurityACLs(acl);       
    }
    
    private boolean m_noIndex;
    
    public void setNoIndex(boolean noIndex)
    {
        m_noIndex = noIndex;
    }
    
    public boolean isNoIndex()
    {
        return m_noIndex;
    }
    
    private boolean m_noFollow;
    
    public void setNoFollow(boolean noFollow)
    {
        m_noFollow = noFollow;
    }
    
    public boolean isNoFollow()
    {
        return m_noFollow;
    }

    private String m_contentLanguage="en";
    
    /**
     * 
     * @param contentLanguage e.g. en, en-US,..
     */
    public void setContentLanguage(String contentLanguage)
    {
        m_contentLanguage=contentLanguage;
    }
    
    public String getContentLanguage()
    {
        return m_contentLanguage;
    }
    
    private int m_serverDate;
    
    /**
     * 
     * @param serverDate date string, stored as seconds since the epoch
     */
    public void setServerDate(String serverDate)
    {
        m_serverDate = _parseDateString(serverDate);
    }
    
    public int getServerDate()
    {
    	return m_serverDate;
    }
    
    private int m_expirationDate;
    
    public void setExpirationDate(String expirationDate)
    {
        m_expirationDate = _parseDateString(expirationDate);
    }
    
    public int getExpirationDate()
    {
        return m_expirationDate;
    }
    
    private int m_lastModifiedDate;
    
    public void setLastModifiedDate(String lastModifiedDate)
    {
        m_lastModifiedDate = _parseDateString(lastModifiedDate);
    }
    
    public void setLastModifiedDate(int lastModifiedDate)
    {
        m_lastModifiedDate = lastModifiedDate;
    }
    
    public int getLastModifiedDate()
    {
        return m_lastModifiedDate;
    }
    
    /**
     * Null, empty or unparseable input all yield 0. A parsed date is converted from milliseconds
     * to whole seconds with truncation, so 5,999 ms becomes 5.
     */
    private int _parseDateString(String s)
    {
        if(s == null || s.length() == 0)
            return 0;
        
        Date d = MetaHandler.parseDate(s);
        return d == null ? 0 : (int)(d.getTime()/1000L);
    }
    
    private String m_serverID;
    
    public void setServerID(String serverID)
    {
        m_serverID = serverID;
    }
    
    public String getServerID()
    {
        return m_serverID;
    }
    
    /**
     * Both write flags default to true; metadataProcessing turns m_writeRDS off for a redirect
     * status without a redirect URL, for a new server or connection failure, and for an invalid
     * target URL.
     */
    private boolean m_writeRDS = true;
    
    /**
     * @param writeRDS
     */
    public void setWriteRDS(boolean writeRDS)
    {
        m_writeRDS = writeRDS;
    }
    
    public boolean doWriteRDS()
    {
        return m_writeRDS;
    }
    
    private boolean m_updateURL = true;
    
    /**
     * @param update
     */
    public void setUpdateURL(boolean update)
    {
        m_updateURL = update;
    }
    
    public boolean doUpdateURL()
    {
        return m_updateURL;
    }
    
    public List<Field> getMetadataFields()
    {
        return m_metadataFields;
    }
    
    /**
     * Copies the given entries into the list this record owns, replacing its contents, so list
     * must be non-null. getMetadataFields hands out that same owned list, so changes callers make
     * to it show up here.
     */
    public void setMetadataFields(List<Field> list)
    {
        m_metadataFields.clear();
        m_metadataFields.addAll(list);
    }
    
    private ArrayList<Field> m_metadataFields = new ArrayList<Field>();
    
    /**
     * Walks the cause chain below wce, skipping wce itself, and sets a status from the first
     * recognized cause: 613 for SocketTimeoutException, 612 for ConnectException, 611 for other
     * SocketException, and 614 for SSLException. Nested WCExceptions are logged at INFO and
     * unwrapped. Any other cause, or a chain that runs out, gives 615. A null wce changes nothing.
     */
    public void handleDownloadException(WCException wce)
    {
        if(wce==null)
            return;
        
        Throwable t = wce.getCause();
        while (t!=null)
        {
            //score the most important elements:
            
            if ( t instanceof SocketTimeoutException )
            {
                setNewHTTPStatus(613);
                return;
            }
            
            // ConnectException extends SocketException, so this test must come before the
            // SocketException one or it would never match.
            if (t instanceof java.net.ConnectException)
            {
                setNewHTTPStatus(612);
                return;
            }
            
            if (t instanceof java.net.SocketException)
            {
                setNewHTTPStatus(611);
                return;
            }
            
            if (t instanceof javax.net.ssl.SSLException)
            {
                setNewHTTPStatus(614);
                return;
            }
            
            // WCExceptions are logged and unwrapped to reach the underlying cause
            if (t instanceof com.ibm.es.nuvo.crawler.web.error.WCException)
            {
                if(logger.isLoggable(Level.INFO)){
                    Message message = new com.ibm.es.nuvo.common.Message(
                            "C5021I.UNKNOWN_DOWNLOAD_ERROR", 
                            m_url.toString());
                    ExtendedException exception = new ExtendedException(message, wce); 
                    // The logged exception wraps the outer wce, not the nested cause being
                    // unwrapped.
                    logger.log(Level.INFO, exception);
                }
                t = t.getCause();
                continue;
            }
          
            //all other exceptions
            if (tracer.isLoggable(Level.FINE))
                tracer.log(Level.FINE, "handleDownloadException", wce);
            // An unrecognized cause stops the walk and falls through to 615.
            break;
        }
        
        //no specific cause recognized
        setNewHTTPStatus(615);
    }
    
    /**
     * Runs its steps in an order the later ones depend on: status adjustments, then the downstream
     * URL, then the fingerprint, and last the write checks. If the new status is a server or
     * connection problem and the old one was not, writing is stopped and the old fingerprint is
     * restored, overriding the fold computed just before. When both statuses are such problems,
     * the folded value stays.
     */
    public void metadataProcessing() 
    {	
        // A 200 with a redirect URL becomes 3020; otherwise a 200 on a noindex page becomes 2004,
        // so the redirect wins when both apply.
        if (getNewHTTPStatus()==200)
        {
            // the case where we redirect without http statuses of 301 or 302
            if (m_redirectURL!=null)
                setNewHTTPStatus(3020);
            else if (isNoIndex())
                setNewHTTPStatus(2004);
        }
        
        // A status that HTTPCategory treats as a redirect, but with no redirect URL recorded,
        // becomes 618 and the record is not written.
        if ( HTTPCategory.redirect(getNewHTTPStatus())&&
                m_redirectURL==null )
        {
            setNewHTTPStatus(618);
            m_writeRDS=false;
        }
        
        //special case for Domino expandsection URLs
        if (expandSectionPattern.matches(m_url.toString()))
        {    
        	// The greedy .* reaches the last "&expandsection=" after the first ".nsf", and m.end()
        	// points just past it; that marker is 15 characters long, so end-15 is where it
        	// starts. A URL ending "db.nsf/v?OpenDocument&ExpandSection=3" therefore gets a
        	// downstream URL ending "db.nsf/v?OpenDocument".
        	Matcher m = expandSectionRegex.matcher(m_url.toString());
        	if(m.find())
        	{
        		int n = m.end()-15;
        		// n is always at least 4 after a match, because ".nsf" precedes the marker;
        		// setDownstreamURL still drops the result if it is not valid.
        		if(n>0)
        		{
        			setDownstreamURL(new CURL(m_url.toString().substring(0,m.end()-15)));
        		}
        	}
        	m=null;
        }
        
        // fold the 64-bit content hash into the fingerprint
        if (binaryContent!=null)
        {
        	// After the cast only the low 32 bits remain, so the result is the lower half of
        	// longHash XOR its upper half; for example, 0x0000000500000003 folds to 3 ^ 5 = 6.
        	int ihash = (int)((longHash & 0xffffffff) ^ ((longHash >> 32) & 0xffffffff));
        	setNewFingerprint(ihash);
        }
        
        // if the http server disappeared
        // ignore any indexing done.
        if (HTTPCategory.serverOrConnectionProblem(getNewHTTPStatus()))
        {
            // only when the previous status was not a connection problem
            if (!HTTPCategory.serverOrConnectionProblem(getOldHTTPStatus()))
            {
            	// do not try to process a failing request.
            	m_writeRDS = false;
            	
            	// keep the previous fingerprint
            	setNewFingerprint(getOldFingerprint());
            }
        }
        
        // validate our urls
        CURL u = m_downstreamURL;
        // The check uses the downstream URL when there is one and the page URL otherwise; a
        // missing or invalid URL disables the write.
        if (u==null) u = m_url;
        if (u==null || (!u.isValid())) m_writeRDS=false;
         
    }
    
    /**
     * Both patterns must accept a URL for the downstream rewrite: the wildcard rule gates it and
     * the regex locates the marker.
     */
    private static Pattern expandSectionRegex = Pattern.compile("\\.nsf.*\\&expandsection=", Pattern.CASE_INSENSITIVE);
    private static WildcardRule expandSectionPattern = WildcardRule.compile("*.nsf*&expandsection=*",false,false);

    private Bucket m_bucket;
    
    public boolean isProxied()
    {    	
    	// Proxied means the bucket reports a proxy address; without a bucket the record is not
    	// proxied.
    	return m_bucket==null ? false : (m_bucket.getProxyAddress()!=null);
    }
    
    /**
     * Attaching a bucket also caches its config and copies its proxy credentials, but only
     * non-empty ones, so an existing value survives a bucket without credentials. A null bucket
     * detaches it and keeps the cached config.
     */
    public void setBucket(Bucket bucket)
    {
        m_bucket = bucket;
        if ( bucket != null) {
        	config = m_bucket.getConfig();
        	
            // Retrieve and set proxy authentication, if any.
            String proxyAuth = bucket.getProxyAuth();
            if (proxyAuth != null && proxyAuth.length() > 0) {
                setProxyAuth(proxyAuth);
            }
        }
    }
    
    public Bucket getBucket()
    {
        return m_bucket;
    }
    
    public WebSpace getWebSpace()
    {
        if(m_bucket == null)
            return null;
        
        // Reads through the bucket's current config rather than the cached config field.
        return m_bucket.getConfig().getWebSpace();
    }
    
    // whether fetchStarting / fetchEnding have already been reported to the bucket
	private boolean m_setFetchStarting;
    private boolean m_setFetchEnding;
    
    /**
     * Before the bucket drops this record, it gets any fetchStarting or fetchEnding call that
     * setFetching has not yet sent, so it receives both even for a record that was never fetched.
     * The flags are not updated here.
     */
    public void deregister()
    {
        if(m_bucket != null) {
			if(!m_setFetchStarting) {
			    m_bucket.fetchStarting();
			}
			if(!m_setFetchEnding) {
			    m_bucket.fetchEnding();
			}
			m_bucket.deregisterCrawlRec(this);
        }
    }
    
    /**
     * Each direction is reported to the bucket at most once per record, and repeated calls are
     * ignored. Without a bucket nothing is reported and no flag is set.
     */
    public void setFetching(boolean starting)
    {
        if(m_bucket != null) {
            if(starting) {
                if(!m_setFetchStarting) {
                    m_bucket.fetchStarting(); 
                    m_setFetchStarting = true;
                }
            }
            else {
                if(!m_setFetchEnding) {
                    m_bucket.fetchEnding();
                    m_setFetchEnding = true;
                }
            }
        }
    }
    
    private long m_dateOfCommonMeta;
    
    public long getDateOfCommonMeta()
    {
        return m_dateOfCommonMeta;
    }
    
    /**
     * Resolved from the cached config on each call; config must be non-null.
     */
    public String getCrawlerId()
    {
        return config.getId();
    }
    
    /**
     * Every URL, robots files included, is noted with the crawler's monitor. Only non-robots URLs
     * go on to the bucket's manager, so those need a bucket.
     */
    public void recordCrawled()
    {
        WCMonitor.forName(config.getId()).recordRecentlyCrawledURL(m_url);
        
        if(m_url.isRobots()) {
            return;
        }
        getBucket().getManager().recordCrawled(this);
    }
    
    public CrawlSpaceConfig getConfig() {
		return config;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public Properties getHeaderProperties() {
		return headerProperties;
	}

	public void setHeaderProperties(Properties headerProperties) {
		this.headerProperties = headerProperties;
	}
	
	
	/**
	 * Delegates to the bucket's manager, so a bucket must be attached.
	 */
	public boolean isPersistent() {
		return m_bucket.getManager().isPersistent();
	}
    
	public boolean isRss() {
		return rss;
	}

	public void setRss(boolean rss) {
		this.rss = rss;
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public void setConfig(CrawlSpaceConfig config) {
		this.config = config;
	}

	public String getKnownCharset() {
		return knownCharset;
	}

	/**
	 * A non-null charset is both remembered and made the encoding; null changes neither.
	 */
	public void setKnownCharset(String knownCharset) {
		if(knownCharset != null) {
		    this.knownCharset = knownCharset;
		    this.setEncoding(knownCharset);
		}
	}
	
	private long longHash;

	/**
	 * Normally filled from the content stream by setContent. Setting it directly changes the
	 * fingerprint that metadataProcessing computes when content is attached.
	 */
	public void setLongHash(long longHash) {
		this.longHash = longHash;
	}

	public long getLongHash() {
		return longHash;
	}
}
