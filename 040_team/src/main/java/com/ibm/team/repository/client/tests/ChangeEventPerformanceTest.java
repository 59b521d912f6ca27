/*
 * Times two identical reads of the feed service for one query on contributor items, printing the
 * wall-clock time before and after each read. No elapsed time is computed; the four printed times
 * are meant to be compared by eye. readFeed turns each parse or connection error into a test
 * failure.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.IFeedService;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Time;
import java.text.DateFormat;

public class ChangeEventPerformanceTest extends AbstractAutoLoginClientTest {

	public ChangeEventPerformanceTest(String testname) {
		super(testname);
	}
	
	public void testTimeFeedServiceQuery() throws Exception
	{
		// The service URL is resolved from the repository URI, and the filter is appended as a
		// query string.
		String feedUrl = getFeedServiceURL() + "?itemType=Contributor&user=contributor99";
		
		Time startTime;
		Time endTime;
		// A time-only formatter, so the output shows the time of day without the date.
		DateFormat dateFormat = DateFormat.getTimeInstance();

		startTime = new Time(System.currentTimeMillis());
		System.out.println("Time 1 start = " + dateFormat.format(startTime));
		readFeed(feedUrl);
		endTime = new Time(System.currentTimeMillis());
		System.out.println("Time 1 end   = " + dateFormat.format(endTime));
		
		startTime = new Time(System.currentTimeMillis());
		System.out.println("Time 2 start = " + dateFormat.format(startTime));
		// Repeats the exact same request, so the two timings can be compared.
		readFeed(feedUrl);
		endTime = new Time(System.currentTimeMillis());
		System.out.println("Time 2 end   = " + dateFormat.format(endTime));
	}
	
	private String getFeedServiceURL()
	{
		Location loc = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
		return loc.toAbsoluteUri().toString();
	}
	
	/**
	 * fail() throws, so the return is reached only when the feed parsed; the caller ignores the
	 * returned feed.
	 */
	private SyndFeed readFeed(String url) throws IllegalArgumentException{
		SyndFeed feed = null;
		SyndFeedInput input = new SyndFeedInput();
		try {
			feed = input.build(new XmlReader(new URL(url)));

		} catch (MalformedURLException ex) {
			fail("bad URL format specified to feed: " + ex.getMessage());
		} catch (FeedException ex) {
			fail("FeedException generated while reading feed: "
					+ ex.getMessage());
		} catch (IOException ex) {
			fail("IOException generation while reading feed: " + ex.getMessage());
		}

		return feed;
	}
}
