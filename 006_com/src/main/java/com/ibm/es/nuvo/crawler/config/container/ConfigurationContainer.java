package com.ibm.es.nuvo.crawler.config.container;

import com.ibm.es.nuvo.crawler.admin.CrawlerConfiguration;
import com.ibm.es.nuvo.crawler.admin.ScheduleEntry;

import java.util.List;
import java.util.Map;

/**
 * Serializers fill this container: deserializers put into the map returned by
 * getCrawlerConfigurations, so that map has to accept additions.
 */
public interface ConfigurationContainer{
	
	/**
	 * Gets the {@link List} of {@link ScheduleEntry}.
	 * @return {@link List} of {@link ScheduleEntry}.
	 */
	List<ScheduleEntry> getScheduleEntries();
	
	/**
	 * Gets the {@link Map} of {@link CrawlerConfiguration}, keyed by ID.
	 * @return {@link Map} of {@link CrawlerConfiguration}.
	 */
	Map<String, CrawlerConfiguration> getCrawlerConfigurations();

}
