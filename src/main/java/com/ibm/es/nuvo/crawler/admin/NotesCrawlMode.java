package com.ibm.es.nuvo.crawler.admin;

/**
 * Notes crawl modes
 */
public enum NotesCrawlMode {
	/**
	 * The declared order fixes ordinal() and values(), so add new modes at the end.
	 */
	NORMAL,
	QUICK,
	ULTRA_QUICK
}
