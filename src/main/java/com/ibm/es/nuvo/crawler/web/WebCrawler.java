package com.ibm.es.nuvo.crawler.web;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The web crawler. Its timer runs the crawler's background tasks, such as shutting down a crawl
 * database some time after its last connection closed.
 */
public class WebCrawler {

	private static final Timer timer = new Timer("WebCrawler", true); //$NON-NLS-1$

	/**
	 * Runs the task on the crawler's timer after delay milliseconds, then every period
	 * milliseconds until it is cancelled.
	 */
	public static void schedule(TimerTask task, long delay, long period) {
		timer.schedule(task, delay, period);
	}
}
