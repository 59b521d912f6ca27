package com.ibm.es.nuvo.crawler.config.schedule;

import com.ibm.es.nuvo.crawler.admin.CrawlMode;
import com.ibm.es.nuvo.crawler.admin.ScheduledTask;

/**
 * The implementation of schedule task {@link ScheduledTask}.
**/
final class SimpleScheduledTask implements ScheduledTask {
    /**
     * Only the IDs are fixed at construction; enabled and mode can change.
     */
    private static final String COPYRIGHT = 
        "IBM Confidential " +
        "OCO Source Materials " +
        "5724-R21 " +
        "© Copyright IBM Corp.  2006, 2007.  " + 
        " All Rights Reserved. " +
        "The source code for this program is not published " +
        "or otherwise divested of its trade secrets, " + 
        "irrespective of what has been deposited " +
        "with the U.S. Copyright Office.";
	
	/** The unique ID of target crawler. **/ 
	private final String crawlerId;
	
	/** The unique ID of target crawl space. **/
	private final String crawlspaceId;
	
	/** Whether this schedule task is enabled. **/
	private boolean enabled;
	
	/** The crawl mode of this schedule task. **/
	private CrawlMode mode;
	
	/**
	 * Constructor.
	 * @param crawlerID         unique ID of target crawler.
	 * @param crawlSpaceID      unique ID of target crawl space.
	 */
	SimpleScheduledTask(final String crawlerID, final String crawlSpaceID){
		// Neither ID is checked; the crawl space ID is null when created through
		// addScheduledTask(crawlerID).
		this.crawlerId = crawlerID;
		this.crawlspaceId = crawlSpaceID;
		this.enabled = true;
		// Together with the null check in setCrawlMode, this keeps mode non-null for the object's
		// whole life.
		this.mode = CrawlMode.NORMAL;
	}
	
	/**
     * @return The unique ID of target crawler.
     */
    public String getCrawlerID(){
    	return crawlerId;
    }
    
    /**
     * @return The unique ID of target crawl space.
     */
    public String getCrawlSpaceID(){
    	return crawlspaceId;
    }
    
    /**
     * @return Whether this schedule task is enabled.
     */
    public boolean isEnabled(){
    	return enabled;
    }
    
    /**
     * Sets the enabled and/or disabled bit of this schedule task.
     * @param enabled true for enabling this schedule task.
     */
    public void setEnabled(final boolean enabled){
    	this.enabled = enabled;
    }
    
    /**
     * @return The crawl mode of this schedule task.
     */
    public CrawlMode getCrawlMode(){
    	return mode;
    }
    
    /**
     * Sets the crawl mode of this schedule task.
     * @param mode  the crawl mode; must be not null.
     */
    public void setCrawlMode(final CrawlMode mode){
    	if(mode == null){
    		throw new IllegalArgumentException("Crawl mode must be not null.");
    	}
    	this.mode = mode;
    }
}
