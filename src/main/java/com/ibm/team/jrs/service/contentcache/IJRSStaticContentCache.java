package com.ibm.team.jrs.service.contentcache;

import java.io.IOException;
import java.util.Map;

/**
 * Serves files from a component's static content folder, by path relative to that folder. The
 * localized variants also take a language code. Both lookups return null when no such item exists.
 * Formatting fills {{name}} placeholders from a map of arguments.
 */
public interface IJRSStaticContentCache {

	/**
	 * Retrieve the component content item specified.
	 * @param componentId		the component id.
	 * @param contentItemName	a path that denotes the desired content item relative to the components static content folder.
	 * @return	the content item specified or null, if there was no such content item.
	 */
	IJRSStaticContentItem getContentItem(String componentId, String contentItemName) throws IOException;

	/**
	 * Retrieve the localized component content item specified.
	 * @param componentId		the component id.
	 * @param languageCode		the language code for the desired localized content.
	 * @param contentItemName	a path that denotes the desired content item relative to the components static content folder.
	 * @return	the localized content item specified or null, if there was no such content item.
	 */
	IJRSStaticContentItem getContentItemLocalized(String componentId, String languageCode, String contentItemName) throws IOException;

	/**
	 * Format the component content item specified (ie. replace {{foo}} with arg.get(foo), etc.) 
	 * @param componentId		the component id.
	 * @param contentItemName	a path that denotes the desired content item relative to the components static content folder.
	 * @param args				the arguments to be used for formatting.
	 * @return	the formatted content.
	 */
	String format(String componentId, String contentItemName, Map<String,String> args) throws IOException;
	
	/**
	 * @see IJRSStaticContentCache#format(String, String, Map)
	 */
	String formatLocalized(String componentId, String languageCode, String contentItemName, Map<String,String> args) throws IOException;
}
