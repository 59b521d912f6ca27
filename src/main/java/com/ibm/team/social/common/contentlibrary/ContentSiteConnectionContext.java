package com.ibm.team.social.common.contentlibrary;

/**
 * <p>Used to setup a unified way to facilitate runtime products with early binding of diff. libs.<br>
 *    Essentially the test hook leaves a closed door to allow modifying states in product's binding to lib.<br>
 *    
 *    OpenSource requires these kind of context options from a runtime product running the lib<br>
 *    given OpenSource provides also various standalone (stand-in for the real product) runables for test. 
 */

public class ContentSiteConnectionContext {
	/**
	 * Public mutable field with no default. It is null until a caller assigns it.
	 */
	public String productName;
}
