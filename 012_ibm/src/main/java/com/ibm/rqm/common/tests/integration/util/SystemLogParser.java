package com.ibm.rqm.common.tests.integration.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.parser.Parser;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * 
 * Checks the system log for JRS errors. Due to misc timing issues, the error
 * may not be present when calling the {@link SystemLogParser#logNewTestCase()},
 * therefore the parse waits 20 seconds before reading the log to ensure that
 * the latest errors have been logged.
 * 
 * 
 */
public class SystemLogParser{


	
	public static final String[] DEFAULT_ERROR_MESSAGE_IDS = new String[] {"CRJZS", "CRJAZ", "CRJCA", "AQXLM5002E"};
	private final int flushSleepTime = 20000;
	
	private final String protocol;
	private final String host;
	private final int port;
	private final String contextRoot;
	private final String user;
	private final String password;
	
	private final String[] errorMessageIds;
	private int testCaseNum;
	private final Map<Integer, Long> testCaseMap = new HashMap<Integer, Long>();
	
	public SystemLogParser(String protocol, String host, int port, String contextRoot, String adminUser, String adminPass) throws IOException{
		this(protocol, host, port, contextRoot, adminUser, adminPass, DEFAULT_ERROR_MESSAGE_IDS);
	}
	
	/**
	 * 
	 * @param errorMessageIds
	 * 		variable number of errors (CRJZS*, CRJCA*, CRJAZ*) - in wildcard
	 *      format. A wildcard is a star (*) or a question mark (?) and does
	 *      not support regular expressions.
	 */
	public SystemLogParser(String protocol, String host, int port, String contextRoot, String adminUser, String adminPass, String... errorMessageIds) throws IOException{
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.contextRoot = contextRoot;
		this.user = adminUser;
		this.password = adminPass;
		this.errorMessageIds = errorMessageIds;
	}

	/**
	 * Signals that a new test case has started.
	 * 
	 * @throws Exception
	 */
	public void logNewTestCase() throws Exception{
		Thread.sleep(100);
		testCaseNum++;
		testCaseMap.put(testCaseNum, getServerTime());
	}
	
	/**
	 * Waits for <i>x</i> seconds, for exception to log, then parses the system
	 * log for any java error strings (matching {@link #errorMessageIds}).
	 * @throws Exception
	 * 		if there are matches
	 */
	public void parseSystemLog() throws Exception{
		
		List<String> error = new ArrayList<String>();
		
		Thread.sleep(flushSleepTime);
		
		JRSHttpsClient client = new JRSHttpsClient(protocol, host, port, contextRoot);
		client.registerTrustingSSL();
		client.login(user, password);
		String session = client.getSessionCookie();
		
		// first try https
		URL url = new URL("https", host, port, new StringBuilder("/").append(contextRoot).append("/service/com.ibm.team.repository.common.internal.IFeedService?category=SystemLog&maxResults=10").toString());
		
		GetMethod get = new GetMethod(url.toString());
		setDefaultHeaders(get, url, session);
		get.setFollowRedirects(true);
		int responseCode = -1;
		try{
			responseCode = client.executeMethod(get);
		}catch(Exception e){
			//ignore
		}
		
		
		// no response, and no content length.. just try again with http to see if that works.
		if(responseCode != 200 || get.getResponseContentLength() == 0){
			url = new URL("http", host, 9080, new StringBuilder("/").append(contextRoot).append("/service/com.ibm.team.repository.common.internal.IFeedService?category=SystemLog&maxResults=10").toString());
			
			get = new GetMethod(url.toString());
			setDefaultHeaders(get, url, session);
			get.setFollowRedirects(true);
			responseCode = client.executeMethod(get);
			
			if(responseCode != 200 || get.getResponseContentLength() == 0)
				throw new Exception("Cannot access SystemLog");
		}
		
		// Get the feed using Abdera's parser
		Parser feedParser = Abdera.getNewParser();
		InputStream in = get.getResponseBodyAsStream();
		Document<Feed> feed = feedParser.parse(in);
		List<Entry> entries = feed.getRoot().getEntries();
		
		Iterator<Entry> iterator = entries.iterator();
		// Need to get time on server, otherwise check below will never match
		long currentServerTime = getServerTime();
		while(iterator.hasNext()){
			Entry entry = iterator.next();
			int testNumWithError = doesEntryContainValidError(entry, currentServerTime);
			
			if(testNumWithError != 0)
				error.add("\nTEST CASE "+testNumWithError+" : " + entry.getSummary() +"\n\n" + "------------------------------------------------------------" +
						"------------------------------------------------------------\n");
		}
		
		if(error.isEmpty() == false)
			throw new Exception(error.toString());
	}
	

	
	
	// ----- helper methods --------
	
	private static void setDefaultHeaders(GetMethod get, URL url, String session) {
		
		Header contentType = new Header("content-type", "application/x-www-form-urlencoded; charset=utf-8");
		Header accept = new Header("accept", "text/json");
		Header xRequestedWith = new Header("X-Requested-With", "XMLHttpRequest");
		
		Header X_Jazz_CSRF_Prevent = new Header("X-Jazz-CSRF-Prevent", session);
		
		Header referer = new Header("Referer", url.toString());
		
		get.addRequestHeader(contentType);
		get.addRequestHeader(accept);
		get.addRequestHeader(xRequestedWith);
		get.addRequestHeader(X_Jazz_CSRF_Prevent);
		get.addRequestHeader(referer);
	}
	
	/**
	 * @return the time on the server at the point of success - e.g. when the the HTTP response
	 * headers from the server were sent.
	 */
	private long getServerTime() throws Exception{
		long serverTimestamp = 0;
		
		JRSHttpsClient client = new JRSHttpsClient(protocol, host, port, contextRoot);
		client.registerTrustingSSL();
		
		URL url = new URL(protocol, host, port, new StringBuilder("/").append(contextRoot).append("/rootservices").toString());
		GetMethod get = new GetMethod(url.toString());
		
		int responseCode = client.executeMethod(get);
		if(responseCode == HttpStatus.SC_OK){
			
			
			Header dateResponseHeader = get.getResponseHeader("Date");
			if(dateResponseHeader != null && dateResponseHeader.getValue() != null){
				SimpleDateFormat rfc822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
				rfc822DateFormat.setTimeZone(TimeZone.getTimeZone("GMT_ID"));
				String stringServerDate = dateResponseHeader.getValue();
				serverTimestamp = rfc822DateFormat.parse(stringServerDate).getTime();
			}else{
				throw new Exception("No date response header");
			}
			
			
			
		}else{
			throw new Exception("Cannot process GET - "+url);
		}
		
		
		return serverTimestamp;
	}
	
	/**
	 * @param entry
	 * @param currentServerTime
	 * @return the test case number if a valid error was found, otherwise 0
	 */
	private int doesEntryContainValidError(Entry entry, long currentServerTime) {
		int testCaseWithError = 0;
		if(isWildCardErrorIdInTitle(entry.getTitle())){
			
			long entryTime = entry.getUpdated().getTime();
			for(int i=1; i<=testCaseNum; i++){
				long currentTestStart = testCaseMap.get(i);
				long nextTestStart = -1;
				if(i<testCaseNum){
					nextTestStart = testCaseMap.get(i+1);
				}else{
					nextTestStart = currentServerTime;
				}
				
				if(entryTime >= currentTestStart && entryTime <= nextTestStart){
					testCaseWithError = i;
					break;
				}
			}
		}
		return testCaseWithError;
	}
	
	/**
	 * @param entryTitle
	 * @return true if the entry title contains one of the error message ids
	 */
	private boolean isWildCardErrorIdInTitle(String entryTitle) {
		boolean errorIdMatches = false;
		if(errorMessageIds != null)
			for(String errorId : errorMessageIds){
				StringBuffer errorIdExpression = new StringBuffer();
				errorIdExpression.append("(?s).*\\b");
				String[] errorIdSegments = errorId.split("((?<=\\?)|(?=\\?)|(?<=\\*)|(?=\\*))");
				for(String errorIdSegment : errorIdSegments){
					if(errorIdSegment.equals("*")){
						errorIdExpression.append(".+");
					}else if(errorIdSegment.equals("?")){
						errorIdExpression.append(".{1}");
					}else{
						errorIdExpression.append(Pattern.quote(errorIdSegment));
					}
				}
				errorIdExpression.append("\\b.*");
				if(entryTitle.matches(errorIdExpression.toString())){
					errorIdMatches = true;
					break;
				}
			}
		return errorIdMatches;
	}
	
	
	
	

}
