/*
 * Constants naming the keys under which crawler settings are stored in a configuration. Some keys
 * carry an es: prefix and others are plain words, grouped by comments for limits, language,
 * charset, content type, extension exclusion, plugins, credentials, database, directory and notes
 * settings.
 */
package com.ibm.es.nuvo.crawler.admin;

/**
 * Defines crawler specific keys in the configuration that are understood by
 * the system.
 */
public class CrawlerConfigConstants {

    private static final String COPYRIGHT  = 
        "Examplesoft Confidential OCO Source Materials 5724-R21 \u00A9 Copyright Examplesoft Ltd. "+
        " 2006, 2007.   All Rights Reserved. The source code for this program is not " +
        "published or otherwise divested of its trade secrets, irrespective of what " +
        "has been deposited with the U.S. Copyright Office.";

	/**
	 * Keys in the es: prefixed group differ from the plain-word keys further down, so the exact
	 * text must match what is stored.
	 */
	public static final String MAX_CONNECTIONS = "es:max_connections";
	public static final String FETCH_INTERVAL = "es:fetch_interval";
	public static final String MAX_PAGE_LENGTH = "es:max_page_length";
	
	// language 
	public static final String LANGUAGE = "Language";
	/**
	 * Each plain key sits next to a Known variant, which is a separate key of its own.
	 */
	public static final String KNOWN_LANGUAGE = "KnownLanguage";

	// charset (encoding)
	public static final String CHARSET = "Charset";
	public static final String KNOWN_CHARSET = "KnownCharset";	
	
	// mimetype
	public static final String MIMETYPE = "KnownContentType";
	/**
	 * MIMETYPE and KNOWN_MIMETYPE hold the same text, so a lookup through either name reaches the
	 * same entry.
	 */
	public static final String KNOWN_MIMETYPE = "KnownContentType";	
	
	// exclude extensions from crawl
	public static final String EXCLUDE_EXTENSIONS = "es:exclude_extensions";
	
	// crawler intercept plugin
	public static final String CRAWLER_PLUGIN_CLASS = "es:crawler_plugin";
	/**
	 * The plugin class, its classpath and its exclusion setting are stored under three separate
	 * es: keys.
	 */
	public static final String CRAWLER_PLUGIN_CLASSPATH = "es:crawler_plugin_classpath";
	public static final String CRAWLER_PLUGIN_EXCLUDE = "es:crawler_plugin_exclude";
	
	/**
	 * Plain credential keys, separate from the network user and password keys below.
	 */
	public static final String PARAM_USER = "user";
	public static final String PARAM_PASSWORD = "password";
	
	// Database Adapter
	public static final String JDBC_PARAM_DBURL = "dburl";
	/**
	 * Parameter names used in the database adapter group.
	 */
	public static final String JDBC_PARAM_DRIVER = "driver";
	public static final String JDBC_PARAM_PRIMARY_KEY = "primary_key";
	public static final String JDBC_PARAM_UPDATE_COLUMN = "detect_update";
	public static final String JDBC_PARAM_CONDITION = "condition";
	public static final String JDBC_PARAM_CONTENT_COLUMN = "content_column";	
	public static final String JDBC_PARAM_DOCUMENT_DATE = "document_date";	
	
	/**
	 * Plain keys for subdirectory depth and exclusion patterns, without the es: prefix.
	 */
	public static final String PARAM_SUBDIR_LEVEL = "subdirectory_level";
	public static final String PARAM_EXCLUDE_PATTERNS = "exclude_patterns";
	
	/**
	 * Key for the notes crawl mode, plus network user, password and folder keys.
	 */
	public static final String PARAM_NOTES_CRAWL_MODE = "notes_crawl_mode";
	public static final String PARAM_NETWORK_USER = "network_user";
	public static final String PARAM_NETWORK_PASSWORD = "network_password";
	public static final String PARAM_NETWORK_FOLDER = "network_folder";
	
}
