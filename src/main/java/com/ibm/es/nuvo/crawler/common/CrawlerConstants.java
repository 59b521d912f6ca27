/*
 * Registers the default crawler-wide and crawl-space settings in a ConfigurationMap, and reads one
 * of them back. addCrawlerCommon and addCrawlSpaceCommon each call a fixed series of add helpers.
 * Each helper builds its own attribute set and calls configs.add with an "es:" key and a default
 * value. extractExcludedExtensions reads back the list that addExcludeExtensions builds, so both
 * must use the EXCLUDE_EXTENSIONS key.
 */
package com.ibm.es.nuvo.crawler.common;

import com.ibm.es.nuvo.crawler.adapter.AdapterException;
import com.ibm.es.nuvo.crawler.adapter.ConfigurationElement;
import com.ibm.es.nuvo.crawler.adapter.ConfigurationElement.Attribute;
import com.ibm.es.nuvo.crawler.adapter.ConfigurationMap;
import com.ibm.es.nuvo.crawler.adapter.ListConfiguration;
import com.ibm.es.nuvo.crawler.adapter.ListConfiguration.Style;

import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Common constants used in crawler plug-ins
 */
public class CrawlerConstants {
    private static final String COPYRIGHT = "Northwind Confidential " + //$NON-NLS-1$
	"OCO Source Materials " + // $NON-NLS-1$
	"5724-R21 " + // $NON-NLS-1$
	"\u00A9 Copyright Northwind Ltd. " + // $NON-NLS-1$
	" 2006, 2007.  " + // $NON-NLS-1$
	" All Rights Reserved. " + // $NON-NLS-1$
	"The source code for this program is not published or otherwise divested " +  //$NON-NLS-1$
	"of its trade secrets, irrespective of what has been " + // $NON-NLS-1$
	"deposited with the U.S. Copyright Office." ; // $NON-NLS-1$
    
    /**
     * Error codes with the same numbers as the HTTP status codes 500 and 404.
     */
    public static final int ERROR_DOC_QUEUE_NOT_AVAILABLE = 500;

    public static final int ERROR_DOC_NOT_FOUND = 404;
    
    /**
     * addFetchInterval passes this as the initial value of FETCH_INTERVAL; zero is the default.
     */
    public static final long DEFAULT_ITNERVAL = 0;
    public static final long DEFAULT_MAX_CONNECTION = 10;
    /**
     * 50 * 1024 * 1024 = 52,428,800. The product is computed as an int, which fits, and is then
     * widened to long.
     */
    public static final long DEFAULT_MAX_PAGE_LENGTH = 50 * 1024 * 1024; // 50MB
    
    /**
     * Configuration keys. Writers and readers must use the same constant, because the map is
     * looked up by this exact string.
     */
    public static final String MAX_CONNECTIONS = "es:max_connections"; //$NON-NLS-1$
    public static final String FETCH_INTERVAL = "es:fetch_interval"; //$NON-NLS-1$
    public static final String MAX_PAGE_LENGTH = "es:max_page_length"; //$NON-NLS-1$
    public static final String LANGUAGE = "es:language"; //$NON-NLS-1$
    public static final String KNOWN_LANGUAGE = "es:known_language"; //$NON-NLS-1$
    public static final String CHARSET = "es:charset"; //$NON-NLS-1$
    public static final String KNOWN_CHARSET = "es:known_charset"; //$NON-NLS-1$
    public static final String MIMETYPE = "es:mimetype"; //$NON-NLS-1$
    public static final String KNOWN_MIMETYPE = "es:known_mimetype"; //$NON-NLS-1$
    public static final String EXCLUDE_EXTENSIONS = "es:exclude_extensions"; //$NON-NLS-1$
    public static final String CRAWLER_PLUGIN_CLASS = "es:crawler_plugin"; //$NON-NLS-1$
    public static final String CRAWLER_PLUGIN_CLASSPATH = "es:crawler_plugin_classpath"; //$NON-NLS-1$
    public static final String CRAWLER_PLUGIN_EXCLUDE = "es:crawler_plugin_exclude"; //$NON-NLS-1$
    
    /**
     * add common configurations used by crawler plug-ins to the specified map.
     * 
     * @param configs empty map for crawler configurations
     */
    public static void addCrawlerCommon(ConfigurationMap configs) {
	// The helpers run in this fixed order, and each adds one element. The javadoc expects an empty
	// map, so duplicate keys are not dealt with here.
	addMaxConnections(configs);
	addCrawlerPlugin(configs);
	addCrawlerPluginClasspath(configs);
	addCrawlerPluginUseExclude(configs);
	addMaxPageLength(configs);
	addFetchInterval(configs);
    }

    /**
     * add common configurations used by crawler plug-ins to the specified map.
     * 
     * @param configs empty map for crawl-space configurations
     */
    public static void addCrawlSpaceCommon(ConfigurationMap configs) {
	// Only this method registers EXCLUDE_EXTENSIONS, which is the key extractExcludedExtensions
	// later reads.
	addLanguage(configs);
	addKnownLanguage(configs);
	addCharset(configs);
	addKnownCharset(configs);
	addMimetype(configs);
	addKnownMimetype(configs);
	addExcludeExtensions(configs);
    }

    public static ConfigurationElement addMaxConnections(ConfigurationMap configs) {
	// Starts from an empty EnumSet and adds NO_FORCE and MANDATORY; the default value is 10
	// connections.
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	option.add(Attribute.MANDATORY);
	return configs.add(MAX_CONNECTIONS, CrawlerConstants.DEFAULT_MAX_CONNECTION, option);
    }

    public static ConfigurationElement addFetchInterval(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	option.add(Attribute.MANDATORY);
	return configs.add(FETCH_INTERVAL, CrawlerConstants.DEFAULT_ITNERVAL, option);
    }

    public static ConfigurationElement addMaxPageLength(ConfigurationMap configs) {
	// Calls the add overload that takes a boolean third argument instead of an attribute set, with
	// a default of 52,428,800.
	return configs.add(MAX_PAGE_LENGTH, CrawlerConstants.DEFAULT_MAX_PAGE_LENGTH, true);
    }

    public static ConfigurationElement addLanguage(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	// The default value is null and the only attribute is NO_FORCE. The same pattern is used for
	// the known-language, charset and mimetype keys below.
	return configs.add(LANGUAGE, null, option);
    }

    public static ConfigurationElement addKnownLanguage(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	return configs.add(KNOWN_LANGUAGE, null, option);
    }

    public static ConfigurationElement addCharset(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	return configs.add(CHARSET, null, option);
    }

    public static ConfigurationElement addKnownCharset(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	return configs.add(KNOWN_CHARSET, null, option);
    }

    public static ConfigurationElement addMimetype(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	return configs.add(MIMETYPE, null, option);
    }

    public static ConfigurationElement addKnownMimetype(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	return configs.add(KNOWN_MIMETYPE, null, option);
    }

    public static ConfigurationElement addCrawlerPlugin(ConfigurationMap configs) {
	// Registers the plug-in class key with a null default, using the boolean-flag overload with
	// false.
	return configs.add(CrawlerConstants.CRAWLER_PLUGIN_CLASS, null, false);
    }
    
    public static ConfigurationElement addCrawlerPluginClasspath(ConfigurationMap configs) {
	return configs.add(CrawlerConstants.CRAWLER_PLUGIN_CLASSPATH, null, false);
    }
    
    public static ConfigurationElement addCrawlerPluginUseExclude(ConfigurationMap configs) {
	// The default value is true, unlike the two plug-in keys above, which default to null.
	return configs.add(CrawlerConstants.CRAWLER_PLUGIN_EXCLUDE, true, false);
    }

    /**
     * extracts the exclude extensions from crawl space configuration.
     * 
     * @param configs crawl space configurations
     * @return a sorted set of the excluded extensions (in lower case)
     */
    public static Set<String> extractExcludedExtensions(ConfigurationMap configs) {
        // A TreeSet keeps the extensions sorted and removes duplicates. Together with toLowerCase,
        // ".GIF" and ".gif" end up as the single entry ".gif".
        Set<String> excludedExtensions = new TreeSet<String>();

        // A null map yields an empty set rather than an exception.
        if (configs != null) {

            ConfigurationElement config = configs.get(EXCLUDE_EXTENSIONS);
            // If getList or getItems throws AdapterException, the exception is dropped. The method
            // then returns whatever had been collected so far, which may be nothing.
            try {
                ListConfiguration list = config.getList();
                ListConfiguration.Item[] items = list.getItems();
                for (int i = 0; i < items.length; i++) {
                    // Only selected items count; unselected extensions stay in the list but are
                    // left out of the result.
                    if (items[i].isSelected()) {
                        excludedExtensions.add(items[i].getValue().toLowerCase());
                    }
                }
            } catch (AdapterException ignore) {
            }
        }
        return (excludedExtensions);
    }

    public static ConfigurationElement addExcludeExtensions(ConfigurationMap configs) {
	EnumSet<Attribute> option = EnumSet.noneOf(Attribute.class);
	option.add(Attribute.NO_FORCE);
	// Creates a MULTI-style list, so several extensions can be selected at once.
	ConfigurationElement config = configs.add(EXCLUDE_EXTENSIONS, option, Style.MULTI);
	// An AdapterException from getList or any add is dropped, and the element is still returned
	// with whatever entries were added before the failure.
	try {
	    ListConfiguration list = config.getList();
	    // Each call adds one extension, leading dot included, in the lower-case form that
	    // extraction produces.
	    list.add(".a");
	    list.add(".aif");
	    list.add(".au");
	    list.add(".avi");
	    list.add(".bmp");
	    list.add(".cab");
	    list.add(".class");
	    list.add(".com");
	    list.add(".dib");
	    list.add(".dll");
	    list.add(".exe");
	    list.add(".gif");
	    list.add(".ico");
	    list.add(".jar");
	    list.add(".jfif");
	    list.add(".jpe");
	    list.add(".jpeg");
	    list.add(".jpg");
	    list.add(".lib");
	    list.add(".lnk");
	    list.add(".lzh");
	    list.add(".mov");
	    list.add(".mid");
	    list.add(".midi");
	    list.add(".mp3");
	    list.add(".mpeg");
	    list.add(".mpg");
	    list.add(".o");
	    list.add(".obj");
	    list.add(".ocx");
	    list.add(".pif");
	    list.add(".png");
	    list.add(".qt");
	    list.add(".ra");
	    list.add(".ram");
	    list.add(".reg");
	    list.add(".res");
	    list.add(".rm");
	    list.add(".snd");
	    list.add(".so");
	    list.add(".tiff");
	    list.add(".tif");
	    list.add(".xpm");
	    list.add(".wav");
	    list.add(".wm");
	    list.add(".wma");
	    list.add(".wmv");
	    list.add(".z");
	    // After all entries are added, every item is marked selected. By default,
	    // extractExcludedExtensions therefore returns the whole list, for example ".a" through
	    // ".z".
	    ListConfiguration.Item[] items = list.getItems();
	    for (int i = 0; i < items.length; i++) {
		items[i].setSelected(true);
	    }
	} catch (AdapterException ignore) {
	}
	// Returns the element even when the list could not be filled.
	return config;
    }
}
