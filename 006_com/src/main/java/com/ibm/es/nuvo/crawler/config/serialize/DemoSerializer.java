/*
 * Fills a configuration container with one fixed crawler configuration instead of reading stored
 * data. deserialize takes the container's crawler map, builds a configured crawler with ID "0000"
 * and name "demo" from a crawler type looked up by a fixed adapter key, and stores it in that map
 * under its ID. serialize writes nothing.
 */
package com.ibm.es.nuvo.crawler.config.serialize;

import com.ibm.es.nuvo.crawler.admin.CrawlerConfiguration;
import com.ibm.es.nuvo.crawler.admin.CrawlerConfigurationException;
import com.ibm.es.nuvo.crawler.admin.CrawlerType;
import com.ibm.es.nuvo.crawler.config.configured.ConfiguredConfigurationFactory;
import com.ibm.es.nuvo.crawler.config.configured.ConfiguredCrawlerConfiguration;
import com.ibm.es.nuvo.crawler.config.container.ConfigurationContainer;
import com.ibm.es.nuvo.crawler.config.id.IDExistingException;

import java.util.Map;

/**
 * A demo serializer. Deserializing adds a single demo crawler configuration
 * to the container; serializing does nothing.
**/
public class DemoSerializer
		implements 
			CrawlerConfigurationSerializer {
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
	
	/**
	 * The package-private constructor means only classes in this package can create one; the
	 * serializer factory here never returns it.
	 */
	DemoSerializer(){
		
    }

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.crawler.config.serialize.CrawlerConfigurationSerializer#deserialize(com.ibm.es.nuvo.crawler.config.container.ConfigurationContainer)
	 */
	public void deserialize(ConfigurationContainer configContainer)
			throws CrawlerConfigurationException {
		// Entries are put straight into the returned map, so the demo crawler reaches the
		// container only if this map is the container's own modifiable map.
		Map<String, CrawlerConfiguration> crawlers = 
			configContainer.getCrawlerConfigurations();

		try {
			final CrawlerType demoType = 
				ConfiguredConfigurationFactory.getCrawlerType("com.ibm.es.nuvo.crawler.adapter.demo");
	        final ConfiguredCrawlerConfiguration crawler =
	        	ConfiguredConfigurationFactory.getNewConfiguredCrawlerConfiguration("0000", "demo", demoType);
	        // Marks the crawler both as available as a crawl space and as a crawl space.
	        crawler.setAvailableAsCrawlSpace(true);
	        crawler.setAsCrawlSpace(true);
	        crawlers.put(crawler.getID(), crawler);
		} catch (IDExistingException exc) {
			exc.printStackTrace();
		}
    }                                      
                                           
	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.crawler.config.serialize.CrawlerConfigurationSerializer#serialize(com.ibm.es.nuvo.crawler.config.container.ConfigurationContainer)
	 */
	public void serialize(ConfigurationContainer configContainer)
			throws CrawlerConfigurationException {}
}
