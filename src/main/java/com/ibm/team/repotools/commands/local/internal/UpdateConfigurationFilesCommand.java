package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * UpdateConfigurationFiles will update the configuration files of your
 * repository
 */
public class UpdateConfigurationFilesCommand extends LocalRepositoryCommand {
	/**
	 * Return code indicating the configuration files could not be updated.
	 */
	private static final int RC_ERROR_UPDATING_CONFIGURATION_FILES= 1;

	private static final String NLS_ERROR_READING_PROPERTIES_FILE= "UpdateConfigurationFilesCommand.ErrorReadingPropertiesFile"; //$NON-NLS-1$
	private static final String NLS_ERROR_CLOSING_INPUT_STREAM= "UpdateConfigurationFilesCommand.ErrorClosingInputStream"; //$NON-NLS-1$
	private static final String NLS_ERROR_CLOSING_OUTPUT_STREAM= "UpdateConfigurationFilesCommand.ErrorClosingOutputStream"; //$NON-NLS-1$
	
	private static final char SLASH= '/';
	private static final String NONE= "<none>"; //$NON-NLS-1$
	private static final String EMPTY_STRING= ""; //$NON-NLS-1$
	private static final String HASH= "#"; //$NON-NLS-1$
	private static final String EQUALS= "="; //$NON-NLS-1$
	
	private static final String TYPE= "updateType";  //$NON-NLS-1$
	private static final String UPDATE_TYPE_ALL= "JAZZ_AND_TOMCAT"; //$NON-NLS-1$
	private static final String OLD_JAZZ_HOME= "oldJazzHome";  //$NON-NLS-1$
	private static final String NEW_JAZZ_HOME= "newJazzHome";  //$NON-NLS-1$
	private static final String OLD_CONTEXT_ROOT= "oldContextRoot";   //$NON-NLS-1$
	private static final String NEW_CONTEXT_ROOT= "newContextRoot";   //$NON-NLS-1$
	private static final String JTS_CONTEXT_ROOT= "newJTSContextRoot";  //$NON-NLS-1$
	
	private static final String OLD_TOMCAT_ROOT= "oldTomcatRoot";  //$NON-NLS-1$
	private static final String NEW_TOMCAT_ROOT= "newTomcatRoot";  //$NON-NLS-1$
	  
	private static final String TEAMSERVER_PROPERTIES= "teamserver.properties";   //$NON-NLS-1$
	private static final String JTS_MIGRATION= "jts-migration/" ; //$NON-NLS-1$
	private static final String TOMCAT= "tomcat";   //$NON-NLS-1$
	private static final String CONF= "conf/";  //$NON-NLS-1$
	private static final String TOMCAT_USERS_XML= "tomcat-users.xml";   //$NON-NLS-1$
	private static final String TOMCAT_SERVER_XML= "server.xml";    //$NON-NLS-1$
	private static final String WEBAPPS= "webapps/";  //$NON-NLS-1$
	private static final String WAR_SUFFIX= ".war";  //$NON-NLS-1$
	private static final String WEB_INF= "WEB-INF/";   //$NON-NLS-1$
	private static final String WEB_XML= WEB_INF + "web.xml";//$NON-NLS-1$
	
	private static final String PROPERTY_FRIENDS_CONFIG_LOCATION= "com.ibm.team.repository.friends.config.location"; //$NON-NLS-1$
	private static final String FRIENDS_RESOURCE= "friendsconfig.rdf"; //$NON-NLS-1$
	
	private static final String PROPERTY_DB_JDBC_VENDOR= "com.ibm.team.repository.db.vendor"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_DB_JDBC_VENDOR= "DERBY"; //$NON-NLS-1$
	private static final String PROPERTY_DB_JDBC_LOCATION= "com.ibm.team.repository.db.jdbc.location"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_20_DB_JDBC_LOCATION= "repositoryDB"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_JTS_DB_JDBC_LOCATION= "conf/jts/derby/repositoryDB"; //$NON-NLS-1$
	private static final String PROPERTY_DB_JDBC_PASSWORD= "com.ibm.team.repository.db.jdbc.password"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_DB_JDBC_PASSWORD= "db2admin"; //$NON-NLS-1$
	private static final String PROPERTY_DB_JDBC_CONTENT_TABLESPACE_LOCATION= "com.ibm.team.repository.db.db2.content.tablespace.location"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_DB_JDBC_CONTENT_TABLESPACE_LOCATION= "content_tablespace"; //$NON-NLS-1$
	private static final String PROPERTY_DB_JDBC_CONTENT_TABLESPACE_NUMPAGES= "com.ibm.team.repository.db.db2.content.tablespace.numpages"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_DB_JDBC_CONTENT_TABLESPACE_NUMPAGES= "250000"; //$NON-NLS-1$
	private static final String PROPERTY_DB_DSN_DBNAME= "com.ibm.team.repository.db.db2.dsn.dbname"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_DB_DSN_DBNAME= "JAZZDB"; //$NON-NLS-1$
	private static final String PROPERTY_DB_SCHEMA_PREFIX= "com.ibm.team.repository.db.schemaPrefix";//$NON-NLS-1$
	private static final String DEFAULT_VALUE_DB_SCHEMA_PREFIX= "xx";  //$NON-NLS-1$
	
	private static final String PROPERTY_CHANGEEVENT_EXPIRATION_DEFAULT= "com.ibm.team.repository.changeEvent.expirationDefault"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_CHANGEEVENT_EXPIRATION_DEFAULT= "1209600"; //$NON-NLS-1$
	private static final String PROPERTY_CHANGEEVENT_EXPIRATION_TYPE= "com.ibm.team.repository.changeEvent.expirationByType"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_CHANGEEVENT_EXPIRATION_TYPE= "com.ibm.team.workitem.WorkItem:5184000 com.ibm.team.build.BuildResult:172800"; //$NON-NLS-1$
	private static final String PROPERTY_CHANGEEVENT_EXPIRATION_BY_CATEGORY= "com.ibm.team.repository.changeEvent.expirationByCategory"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_CHANGEEVENT_EXPIRATION_BY_CATEGORY= "SystemLog:259200"; //$NON-NLS-1$
	
	private static final String PROPERTY_CHANGEEVENT_SCRUBBER_FIXED_DELAY= "com.ibm.team.repository.ChangeEventScrubber.fixedDelay"; //$NON-NLS-1$
	
	private static final String PROPERTY_IDENTITY_ASSERTION= "com.ibm.team.repository.ws.allow.identity.assertion"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_IDENTITY_ASSERTION= "false"; //$NON-NLS-1$
	
	private static final String PROPERTY_WEB_SUPPRESSED_PAGES= "com.ibm.team.repository.web.suppressedPages"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_WEB_SUPPRESSED_PAGES= "{\"com.ibm.team.repository.web.admin\": [\"com.ibm.team.repository.provision\"]}"; //$NON-NLS-1$
	
	private static final String PROPERTY_WEB_HELP_URI= "com.ibm.team.repository.web.helpuri"; //$NON-NLS-1$
	 
	private static final String PROPERTY_INDEX_LOCATION= "com.ibm.team.fulltext.indexLocation"; //$NON-NLS-1$
	
	/**
	 * Keys whose 2.0 values are never merged; the 3.0 file keeps its own locations for them.
	 */
	private static final List<String> LUCENE_AND_JENA_DIR_PROPERTIES= new ArrayList<String>(4);
	
	static {
		LUCENE_AND_JENA_DIR_PROPERTIES.add("com.ibm.team.jfs.lucene.directory"); //$NON-NLS-1$
		LUCENE_AND_JENA_DIR_PROPERTIES.add("com.ibm.team.jfs.lucene.history.directory"); //$NON-NLS-1$   
		LUCENE_AND_JENA_DIR_PROPERTIES.add("com.ibm.team.jfs.jena.tdb.storage.dir"); //$NON-NLS-1$  
		LUCENE_AND_JENA_DIR_PROPERTIES.add("com.ibm.team.jfs.jena.tdb.history.dir"); //$NON-NLS-1$   
	}
	
	/**
	 * Map of CCM2.0 keys which can have other default values in CLM3.0
	 */
	private static final Map<String, String> keysWith20Defaults;
	static {
		// Key to its 2.0 default value. mergeProperty keeps the 3.0 value when the 2.0 file still
		// holds exactly this value. The size passed is a capacity hint only; the map holds twelve
		// entries.
		keysWith20Defaults= new HashMap<String, String>(5);
		keysWith20Defaults.put(PROPERTY_CHANGEEVENT_EXPIRATION_DEFAULT, DEFAULT_VALUE_CHANGEEVENT_EXPIRATION_DEFAULT);
		keysWith20Defaults.put(PROPERTY_CHANGEEVENT_EXPIRATION_TYPE, DEFAULT_VALUE_CHANGEEVENT_EXPIRATION_TYPE);
		keysWith20Defaults.put(PROPERTY_CHANGEEVENT_EXPIRATION_BY_CATEGORY, DEFAULT_VALUE_CHANGEEVENT_EXPIRATION_BY_CATEGORY);
		keysWith20Defaults.put(PROPERTY_WEB_SUPPRESSED_PAGES, DEFAULT_VALUE_WEB_SUPPRESSED_PAGES);
		keysWith20Defaults.put(PROPERTY_DB_JDBC_VENDOR, DEFAULT_VALUE_DB_JDBC_VENDOR);
		keysWith20Defaults.put(PROPERTY_DB_JDBC_LOCATION, DEFAULT_VALUE_20_DB_JDBC_LOCATION);
		keysWith20Defaults.put(PROPERTY_DB_JDBC_PASSWORD, DEFAULT_VALUE_DB_JDBC_PASSWORD);
		keysWith20Defaults.put(PROPERTY_DB_JDBC_CONTENT_TABLESPACE_LOCATION, DEFAULT_VALUE_DB_JDBC_CONTENT_TABLESPACE_LOCATION);
		keysWith20Defaults.put(PROPERTY_DB_JDBC_CONTENT_TABLESPACE_NUMPAGES, DEFAULT_VALUE_DB_JDBC_CONTENT_TABLESPACE_NUMPAGES);
		keysWith20Defaults.put(PROPERTY_DB_DSN_DBNAME, DEFAULT_VALUE_DB_DSN_DBNAME);
		keysWith20Defaults.put(PROPERTY_DB_SCHEMA_PREFIX, DEFAULT_VALUE_DB_SCHEMA_PREFIX);
		keysWith20Defaults.put(PROPERTY_IDENTITY_ASSERTION, DEFAULT_VALUE_IDENTITY_ASSERTION);
	}
	
	/*
	 * User Registry Properties
	 */
	private static final String PROPERTY_EXTERNAL_USER_REGISTRY_TYPE= "com.ibm.team.repository.user.registry.type"; //$NON-NLS-1$
	private static final String PROPERTY_CHANGE_USER_ID= "com.ibm.team.repository.changeuserid"; //$NON-NLS-1$
	private static final String PROPERTY_TOMCAT_DIGEST_PASSWORD= "com.ibm.team.repository.tomcat.digest.password"; //$NON-NLS-1$
	
	private static final String PROPERTY_LDAP_LOCATION= "com.ibm.team.repository.ldap.registryLocation"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_USER_NAME= "com.ibm.team.repository.ldap.registryUserName"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_PASSWORD= "com.ibm.team.repository.ldap.registryPassword"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_BASE_USER_DN= "com.ibm.team.repository.ldap.baseUserDN"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_USER_ATTRIBUTE_MAPPING= "com.ibm.team.repository.ldap.userAttributesMapping"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_FIND_USERS_BY_USERID= "com.ibm.team.repository.ldap.findUsersByUserIdQuery"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_FIND_USERS_BY_NAME= "com.ibm.team.repository.ldap.findUsersByNameQuery"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_FIND_USERS_BY_ANY_NAME= "com.ibm.team.repository.ldap.findUsersByAnyNameQuery"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_BASE_GROUP_DN= "com.ibm.team.repository.ldap.baseGroupDN"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_GROUP_NAME= "com.ibm.team.repository.ldap.groupNameAttribute"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_GROUP_MEMBERS= "com.ibm.team.repository.ldap.membersOfGroup"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_FIND_GROUPS_FOR_USER_QUERY= "com.ibm.team.repository.ldap.findGroupsForUserQuery"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_GROUP_MAPPING= "com.ibm.team.repository.ldap.groupMapping"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_MAX_LIMIT_USER_SEARCH= "com.ibm.team.repository.ldap.maxLimitForUserSearch"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_NIGHTLY_SYNC_TASK_FIXED_DELAY= "com.ibm.team.repository.LDAPNightlySyncTask.fixedDelay"; //$NON-NLS-1$
	private static final String PROPERTY_LDAP_ENABLE_SYNC= "com.ibm.team.repository.ldap.enablenightlysync"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_LOCATION= "com.ibm.team.repository.ldaplocalgroup.registryLocation"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_USER_NAME= "com.ibm.team.repository.ldaplocalgroup.registryUserName"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_PASSWORD= "com.ibm.team.repository.ldaplocalgroup.registryPassword"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_BASE_USER_DN= "com.ibm.team.repository.ldaplocalgroup.baseUserDN"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_USER_ATTRIBUTE_MAPPING= "com.ibm.team.repository.ldaplocalgroup.userAttributesMapping"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_FIND_USERS_BY_USERID= "com.ibm.team.repository.ldaplocalgroup.findUsersByUserIdQuery"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_FIND_USERS_BY_NAME= "com.ibm.team.repository.ldaplocalgroup.findUsersByNameQuery"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_FIND_USERS_BY_ANY_NAME= "com.ibm.team.repository.ldaplocalgroup.findUsersByAnyNameQuery"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_MAX_LIMIT_USER_SEARCH= "com.ibm.team.repository.ldaplocalgroup.maxLimitForUserSearch"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_NIGHTLY_SYNC_TASK_FIXED_DELAY= "com.ibm.team.repository.LDAPLocalGroupNightlySyncTask.fixedDelay"; //$NON-NLS-1$
	private static final String PROPERTY_LDAPLOCALGROUP_ENABLE_SYNC= "com.ibm.team.repository.ldapLocalGroup.enablenightlysync"; //$NON-NLS-1$
	
	private static final List<String> userRegistryProperties= new ArrayList<String>(14);
	static {
		// Every key in this list and in mailProperties is moved, not copied: queued for the JTS
		// and removed from the 3.0 CCM file.
		userRegistryProperties.add(PROPERTY_EXTERNAL_USER_REGISTRY_TYPE);
		userRegistryProperties.add(PROPERTY_CHANGE_USER_ID);
		userRegistryProperties.add(PROPERTY_TOMCAT_DIGEST_PASSWORD);
		userRegistryProperties.add(PROPERTY_LDAP_LOCATION);
		userRegistryProperties.add(PROPERTY_LDAP_USER_NAME);
		userRegistryProperties.add(PROPERTY_LDAP_PASSWORD);
		userRegistryProperties.add(PROPERTY_LDAP_BASE_USER_DN);
		userRegistryProperties.add(PROPERTY_LDAP_USER_ATTRIBUTE_MAPPING);
		userRegistryProperties.add(PROPERTY_LDAP_FIND_USERS_BY_USERID);
		userRegistryProperties.add(PROPERTY_LDAP_FIND_USERS_BY_NAME);
		userRegistryProperties.add(PROPERTY_LDAP_FIND_USERS_BY_ANY_NAME);
		userRegistryProperties.add(PROPERTY_LDAP_BASE_GROUP_DN);
		userRegistryProperties.add(PROPERTY_LDAP_GROUP_NAME);
		userRegistryProperties.add(PROPERTY_LDAP_GROUP_MEMBERS);
		userRegistryProperties.add(PROPERTY_LDAP_GROUP_MAPPING);
		userRegistryProperties.add(PROPERTY_LDAP_FIND_GROUPS_FOR_USER_QUERY);
		userRegistryProperties.add(PROPERTY_LDAP_MAX_LIMIT_USER_SEARCH);
		userRegistryProperties.add(PROPERTY_LDAP_NIGHTLY_SYNC_TASK_FIXED_DELAY);
		userRegistryProperties.add(PROPERTY_LDAP_ENABLE_SYNC);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_LOCATION);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_USER_NAME);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_PASSWORD);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_BASE_USER_DN);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_USER_ATTRIBUTE_MAPPING);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_FIND_USERS_BY_USERID);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_FIND_USERS_BY_NAME);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_FIND_USERS_BY_ANY_NAME);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_MAX_LIMIT_USER_SEARCH);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_NIGHTLY_SYNC_TASK_FIXED_DELAY);
		userRegistryProperties.add(PROPERTY_LDAPLOCALGROUP_ENABLE_SYNC);
	}
	
	/* 
	 * Mail Properties
	 */
	private static final String PROPERTY_EMAIL_ENABLED= "com.ibm.team.repository.notification.mail.enabled"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_SERVER= "com.ibm.team.repository.notification.mail.smtp.server"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_PORT= "com.ibm.team.repository.notification.mail.smtp.server.port"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_USER_NAME= "com.ibm.team.repository.notification.mail.smtp.user"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_PASSWORD= "com.ibm.team.repository.notification.mail.smtp.password"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_RESTRICT_TO_WHITELIST= "com.ibm.team.repository.notification.mail.restrict_to_whitelist"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_WHITELIST= "com.ibm.team.repository.notification.mail.whitelist"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_STARTTLS= "com.ibm.team.repository.notification.mail.smtp.starttls"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_REPLY_ADDRESS= "com.ibm.team.repository.notification.mail.reply"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_FROM_ADDRESS= "com.ibm.team.repository.notification.mail.from"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL_SMTP_FROM_NAME= "com.ibm.team.repository.notification.mail.from_name"; //$NON-NLS-1$
	
	private static final List<String> mailProperties= new ArrayList<String>(11);
	static {
		mailProperties.add(PROPERTY_EMAIL_ENABLED);
		mailProperties.add(PROPERTY_EMAIL_SMTP_SERVER);
		mailProperties.add(PROPERTY_EMAIL_SMTP_PORT);
		mailProperties.add(PROPERTY_EMAIL_SMTP_USER_NAME);
		mailProperties.add(PROPERTY_EMAIL_SMTP_PASSWORD);
		mailProperties.add(PROPERTY_EMAIL_RESTRICT_TO_WHITELIST);
		mailProperties.add(PROPERTY_EMAIL_WHITELIST);
		mailProperties.add(PROPERTY_EMAIL_SMTP_STARTTLS);
		mailProperties.add(PROPERTY_EMAIL_SMTP_REPLY_ADDRESS);
		mailProperties.add(PROPERTY_EMAIL_SMTP_FROM_ADDRESS);
		mailProperties.add(PROPERTY_EMAIL_SMTP_FROM_NAME);
	}

	/* 
	 * Other Properties
	 */
	private static final String PROPERTY_WEBAPP_URL= "com.ibm.team.repository.server.webapp.url"; //$NON-NLS-1$
	private static final String PROPERTY_FLOATING_LICENSE_SERVER_URI= "com.ibm.team.repository.licenseService.floatingLicenseServerURI"; //$NON-NLS-1$
	
	/**
	 * Other properties which need to be copied to the JTS.
	 */
	private static final List<String> OTHER_PROPERTIES_TO_COPY_TO_JTS= new ArrayList<String>(9);
	static {	
		//PM Team Server Config
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.auth.realm.name"); //$NON-NLS-1$
		
		//JTS Change Events
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.changeEvent.expirationByCategory"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.changeEvent.expirationDefault"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.ChangeEventScrubber.fixedDelay"); //$NON-NLS-1$
		
		//JTS Feeds
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.feed.render.scheme"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.feed.query.maxentries"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.feed.entrycache.maxlifetime"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.feed.entrycache.size"); //$NON-NLS-1$

		//JTS Scheduling
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.scheduler.async.poolsize"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.scheduler.migration.mode.enabled"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.scheduler.allowed.tasks"); //$NON-NLS-1$
		
		//JTS Gzip
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.compression.gzip.on"); //$NON-NLS-1$
		
		//JTS Deltas
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.compression.delta.on"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.compression.delta.minsize"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.compression.delta.minratio"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.compression.maxbuffer"); //$NON-NLS-1$

		//JTS Content Cleanding Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.content.cleanup.period"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.content.cleanup.lifespan"); //$NON-NLS-1$
		
		//JTS Item Cleanup Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.ItemCleanupTask.fixedDelay"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.item.cleanup.lifespan"); //$NON-NLS-1$
		
		//JTS Change Log Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.LogChangeEventAppenderTask.fixedDelay"); //$NON-NLS-1$
		
		//JTS Miscellaneous Properties
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.caseInsensitiveUserIds"); //$NON-NLS-1$
		
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.logQueryWithDeferredWrites"); //$NON-NLS-1$
		
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.querycache.size"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.querycache.resultSharing"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.querycache.logResultSize"); //$NON-NLS-1$
		
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.ws.allow.admin.access"); //$NON-NLS-1$
		// Also has a 2.0 default. It is queued for the JTS whatever its value, but it replaces the
		// CCM value only when it differs from that default.
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add(PROPERTY_IDENTITY_ASSERTION);

		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.ws.exception.logged"); //$NON-NLS-1$
		
		//JFS Gzip Properties
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.ws.use.gzip"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.servlet.allowedAnonymousURLPrefixes"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.ws.pipeline.batch.request"); //$NON-NLS-1$

		//JTS Database Connection Pooling Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.rdb.mediator.pool.size"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.rdb.mediator.pool.wait"); //$NON-NLS-1$
		
		// JTS Server Version Mismatch Check
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.versionMismatchMessage"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.versionMismatchURI"); //$NON-NLS-1$

		// oauth settings
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.oauth.accessToken.timeout"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.oauth.nonceTrackingPeriod"); //$NON-NLS-1$
		
		// JTS Miscellaneous Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.enable.permission"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.readPermissionEnabled"); //$NON-NLS-1$
		
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.ConnectionKeepAliveTask.fixedDelay"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.db.jdbc.enableKeepAlive"); //$NON-NLS-1$
		
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.server.repourl.port.http"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.server.repourl.port.https"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.server.repourl.use-request-hostname"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.server.repourl.use-canonical-hostname"); //$NON-NLS-1$
		
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.service.xdomain.enabled"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.service.xdomain.whitelist"); //$NON-NLS-1$
		
		// Like identity assertion, this key is also in keysWith20Defaults and goes through both
		// rules.
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add(PROPERTY_WEB_SUPPRESSED_PAGES);
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.web.logouturi"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.repository.server.repourl.hostname"); //$NON-NLS-1$
		
		//JTS Jena Component Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.min.temp.file.size"); //$NON-NLS-1$
		
		//JTS Cache Component Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.cache.local.service"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.cache.distributed.service"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.JFSCacheScrubber.fixedDelay"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.JFSCacheScrubber.runAsUser"); //$NON-NLS-1$
		
		//JTS Cache Settings
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.cache.timeout"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.cache.expiration.default"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.cache.maxsize"); //$NON-NLS-1$
		
		//JTS Jena and Lucene Components Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.persist.timestamp.every"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.max.rdf.literal.size"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.enable.index.migration"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.lucene.alldocscollector.enabled"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.lucene.query.log.time.threshold"); //$NON-NLS-1$
		
		//JTS JFS Cleaning Components Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.JFSIndexFeedReader.fixedDelay"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.JFSIndexFeedReader.runAsUser"); //$NON-NLS-1$
		
		//Jena TDB Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.query.log.time.threshold"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.file-mode"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.query.mutex"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.query.describe.strategy"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.block.read.cache.size"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.block.write.cache.size"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.node.caches.size"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.jena.tdb.in.memory.results"); //$NON-NLS-1$
		
		//JAZZ JFS Content Cache Component Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.content.cache.enabled"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.jfs.max.cached.content.size.in.memory"); //$NON-NLS-1$
		
		//Jazz License Component Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.process.CheckLicenseExpiration.fixedDelay"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.process.CheckLicenseExpiration.runAsUser"); //$NON-NLS-1$
		
		//Jazz Process Engine Component Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.process.ProcessChangeEvents.fixedDelay"); //$NON-NLS-1$
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.process.ProcessChangeEvents.runAsUser"); //$NON-NLS-1$
		
		//JTS Process Engine Defaults
		OTHER_PROPERTIES_TO_COPY_TO_JTS.add("com.ibm.team.process.processModelCacheSize"); //$NON-NLS-1$
	}
	
	/**
	 * Properties which need to be copied to the JTS - these are added as
	 * commented properties in the jts-migration/teamserver.properties and need
	 * to be manually enabled if required
	 */
	private static final List<String> PROPERTIES_TO_BE_COMMENTED_ON_JTS= new ArrayList<String>(10);
	static {	
		//JTS Temporary Directory Component Defaults
		PROPERTIES_TO_BE_COMMENTED_ON_JTS.add("com.ibm.team.repository.tmpdir"); //$NON-NLS-1$
	}
	
	/**
	 * Database Properties which need to be moved to the jts-migration/teamserver.properties file
	 */
	private static final List<String> DATABASE_PROPERTIES= new ArrayList<String>(4);
	static {	
		DATABASE_PROPERTIES.add("com.ibm.team.repository.db.type"); //$NON-NLS-1$	
		DATABASE_PROPERTIES.add("com.ibm.team.repository.db.jdbc.pool.size"); //$NON-NLS-1$	
		DATABASE_PROPERTIES.add("com.ibm.team.repository.db.jdbc.pool.wait"); //$NON-NLS-1$	
		DATABASE_PROPERTIES.add("com.ibm.team.repository.db.j2ee.dataSource"); //$NON-NLS-1$	
		DATABASE_PROPERTIES.add("com.ibm.team.repository.db.override.versioncheck"); //$NON-NLS-1$
		
		// These keys also have 2.0 defaults. Their 2.0 values reach the JTS file only as commented
		// lines, while the CCM file still merges them by the default rule.
		DATABASE_PROPERTIES.add(PROPERTY_DB_JDBC_VENDOR);
		DATABASE_PROPERTIES.add(PROPERTY_DB_JDBC_LOCATION);
		DATABASE_PROPERTIES.add(PROPERTY_DB_JDBC_PASSWORD);
		DATABASE_PROPERTIES.add(PROPERTY_DB_JDBC_CONTENT_TABLESPACE_LOCATION);
		DATABASE_PROPERTIES.add(PROPERTY_DB_JDBC_CONTENT_TABLESPACE_NUMPAGES);
		DATABASE_PROPERTIES.add(PROPERTY_DB_DSN_DBNAME);
		DATABASE_PROPERTIES.add(PROPERTY_DB_SCHEMA_PREFIX);
	}
	
	/**
	 * Jazz License Properties which need to be moved to the jts-migration/teamserver.properties file
	 */
	private static final List<String> LICENSE_PROPERTIES= new ArrayList<String>(4);
	static {	
		// License keys are moved, not copied: mergeProperty removes them from the 3.0 CCM file.
		LICENSE_PROPERTIES.add("com.ibm.team.repository.licenseService.floatingLicenseRefreshRate"); //$NON-NLS-1$	
		LICENSE_PROPERTIES.add("com.ibm.team.repository.licenseService.autoAssignLicense"); //$NON-NLS-1$	
		LICENSE_PROPERTIES.add(PROPERTY_FLOATING_LICENSE_SERVER_URI);
		LICENSE_PROPERTIES.add("com.ibm.team.repository.floatingLicenseLogFile"); //$NON-NLS-1$	
		LICENSE_PROPERTIES.add("com.ibm.team.repository.floatingLicenseEnableLogging"); //$NON-NLS-1$	
		LICENSE_PROPERTIES.add("com.ibm.team.repository.checkoutTime"); //$NON-NLS-1$	
		LICENSE_PROPERTIES.add("com.ibm.team.repository.default.licenseid"); //$NON-NLS-1$	
		LICENSE_PROPERTIES.add("com.ibm.team.repository.tokenProviderService"); //$NON-NLS-1$	
	}

	/**
	 * Filled by mergeProperty and read by mergeJTSTeamServerPropertiesFile. Nothing clears these
	 * maps, and the last value seen for a key wins.
	 */
	private Map<String, String> databasePropertiesToCopyToJTS= new HashMap<String, String>(11);
	private static final String YES = "yes"; //$NON-NLS-1$
	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	private static final String XML = "xml"; //$NON-NLS-1$
	
	private static final String CONNECTOR_ELEMENT = "Connector"; //$NON-NLS-1$
	private static final String VALVE_ELEMENT = "Valve"; //$NON-NLS-1$
	private static final String HOST_ELEMENT = "Host"; //$NON-NLS-1$
	private static final String CLASS_NAME = "className"; //$NON-NLS-1$
	private static final String SSO_CLASS_VALUE  = "org.apache.catalina.authenticator.SingleSignOn"; //$NON-NLS-1$
	
    private static final String SSL_PROTOCOL = "sslProtocol"; //$NON-NLS-1$
    private static final String ALGORITHM = "algorithm"; //$NON-NLS-1$
    private static final String SSL_PROTOCOL_VALUE_20 = "SSL_TLS"; //$NON-NLS-1$
    private static final String SSL_PROTOCOL_VALUE_30 = "${jazz.connector.sslProtocol}"; //$NON-NLS-1$
    private static final String ALGORITHM_VALUE_20 = "IbmX509"; //$NON-NLS-1$
    private static final String ALGORITHM_VALUE_30 = "${jazz.connector.algorithm}"; //$NON-NLS-1$

    private static final String DISTRIBUTABLE_ELEMENT = "distributable";
    private static final String SERVLET_ELEMENT = "servlet";
	
	private Map<String, String> propertiesToAddToJTS= new HashMap<String, String>(30);
	private Map<String, String> commentPropertiesToAddToJTS= new HashMap<String, String>(11);
	
	/**
	 * Set from the 2.0 file during mergeCCMProperties; null means the 2.0 default location.
	 */
	private String friendsConfigLocationValue= null;
	/**
	 * Assigned by validateJazzConfigurationFiles and false until then, so anything that reads it
	 * earlier sees the co-located case.
	 */
	private boolean isDistributedInstallation= false;

	/**
	 * Returns the value of the <code>type</code> parameter which indicates the
	 * update type of this command.
	 * 
	 * @return Value of the <code>type</code> parameter.
	 */
	private String getUpdateType() {
		return getParameter(TYPE);
	}
	
	/**
	 * Returns a boolean which indicates the update type of this command is all
	 * 
	 * @return <code>true</code> if the <code>type</code> parameter is set to 
	 * <code>JAZZ_AND_TOMCAT</code>.
	 */
	private boolean isAllUpdateType() {
		String updateType= getUpdateType();
		// Requires the updateType parameter to be set. Any value other than JAZZ_AND_TOMCAT, in
		// any letter case, limits the command to the Jazz files.
		boolean isAllType= updateType.equalsIgnoreCase(UPDATE_TYPE_ALL);
		
		return isAllType;
	}

	/**
	 * Returns the value of the <code>oldJazzHome</code> parameter which
	 * indicates the location of Jazz version 2.0.x.
	 * 
	 * @return Value of the <code>oldJazzHome</code> parameter.
	 */
	private String getOldJazzHome() {
		return getParameter(OLD_JAZZ_HOME);
	}

	/**
	 * Returns the value of the <code>newJazzHome</code> parameter which
	 * indicates the location of Jazz version 3.0.
	 * 
	 * @return Value of the <code>newJazzHome</code> parameter.
	 */
	private String getNewJazzHome() {
		return getParameter(NEW_JAZZ_HOME);
	}

	/**
	 * Returns the value of the <code>oldContextRoot</code> parameter which
	 * indicates the CCM Context Root of Jazz version 2.0.x.
	 * 
	 * @return Value of the <code>oldContextRoot</code> parameter.
	 */
	private String getOldContextRoot() {
		return getParameter(OLD_CONTEXT_ROOT);
	}

	/**
	 * Returns the value of the <code>newContextRoot</code> parameter which
	 * indicates the CCM Context Root to use for Jazz version 3.0.
	 * 
	 * @return Value of the <code>newContextRoot</code> parameter.
	 */
	private String getNewContextRoot() {
		return getParameter(NEW_CONTEXT_ROOT);
	}
	
	/**
	 * Returns the value of the <code>JTSContextRoot</code> parameter which
	 * indicates the JTS Context Root to use for Jazz version 3.0 updates.
	 * 
	 * @return Value of the <code>JTSContextRoot</code> parameter.
	 */
	private String getJTSContextRoot() {
		return getParameter(JTS_CONTEXT_ROOT);
	}
	
	/**
	 * Returns the value of the <code>oldTomcatRoot</code> parameter which
	 * indicates the location of the Tomcat used by Jazz version 2.0.x.
	 * 
	 * @return Value of the <code>oldTomcatRoot</code> parameter, or
	 * <code>null</code> if it is <code>&lt;none&gt;</code>.
	 */
	private String getOldTomcatRoot() {
		String oldTomcatRoot= getParameter(OLD_TOMCAT_ROOT);
		if (oldTomcatRoot != null) {
			if (oldTomcatRoot.equalsIgnoreCase(NONE)) {
				return null;
			}
		}
		return oldTomcatRoot;
	}

	/**
	 * Returns the value of the <code>newTomcatRoot</code> parameter which
	 * indicates the location of the Tomcat to use for Jazz version 3.0.
	 * 
	 * @return Value of the <code>newTomcatRoot</code> parameter, or
	 * <code>null</code> if it is <code>&lt;none&gt;</code>.
	 */
	private String getNewTomcatRoot() {
		String newTomcatRoot= getParameter(NEW_TOMCAT_ROOT);
		if (newTomcatRoot != null) {
			if(newTomcatRoot.equalsIgnoreCase(NONE)){
				return null;
			}
		}
		
		return newTomcatRoot;
	}

	/**
	 * Returns the location of the old Tomcat, derived from the old JazzHome
	 * if it was not specified.
	 * 
	 * @return Location of the old Tomcat.
	 */
	private String doGetOldTomcatRoot() {
		String oldTomcatRoot= getOldTomcatRoot();
		
		if (oldTomcatRoot == null) {
			String oldJazzHome= getOldJazzHome();
			oldTomcatRoot= doGetTomcatRootFromJazzHomeDir(oldJazzHome);
		}
		
		return oldTomcatRoot;
	}

	/**
	 * Returns the location of the new Tomcat, derived from the new JazzHome
	 * if it was not specified.
	 * 
	 * @return Location of the new Tomcat.
	 */
	private String doGetNewTomcatRoot() {
		String newTomcatRoot= getNewTomcatRoot();
		
		if (newTomcatRoot==null) {
			String newJazzHome= getNewJazzHome();
			newTomcatRoot= doGetTomcatRootFromJazzHomeDir(newJazzHome);
		}
		
		return newTomcatRoot;
	}

	/**
	 * Returns the location of the server.xml file of the new Tomcat.
	 * 
	 * @return server.xml location, or <code>null</code> if the Tomcat root
	 * cannot be determined.
	 */
	private String getNewServerXML() {
		String newTomcatRoot = doGetNewTomcatRoot();
		
		if (newTomcatRoot==null) {
			return null;
		}
		
		return doGetServerXMLPathFromTomcatRoot(newTomcatRoot);
	}

	/**
	 * Returns the tomcat root by removing the CLM folder name from the jazz home dir. 
	 * 
	 * @return tomcat root
	 */
	private String doGetTomcatRootFromJazzHomeDir(String JazzHome) {
		// first strip off the last path segment of the jazz home
		String tomcatRoot = getServerRootFromJazzHomeDir(JazzHome);
		if (tomcatRoot == null) {
			return null;
		}
		
		// Example: JazzHome /opt/jazz/server/conf gives /opt/jazz/server/tomcat.
		StringBuffer buffer= new StringBuffer(100);
		buffer.append(tomcatRoot);
		buffer.append(SLASH);
		buffer.append(TOMCAT);
		
		return buffer.toString();
	}
	
	/**
	 * Drops the last segment of the absolute form of JazzHome, so a relative value is first
	 * resolved against the working directory. Example: /opt/jazz/server/conf gives
	 * /opt/jazz/server. Returns null when the path contains no File.separator.
	 */
	private String getServerRootFromJazzHomeDir(String JazzHome) {
		// strip off the last path segment of the jazz home
		File jazz= new File(JazzHome);
		String path= jazz.getAbsolutePath();
		int index= path.lastIndexOf(File.separator);
		if (index == -1) {
			return null;
		}
		
		String tomcatRoot=path.substring(0, index);
		
		return tomcatRoot;
	}
	
	/**
	 * Returns the location of the server.xml file for the given Tomcat root.
	 * 
	 * @return server.xml location.
	 */
	private String doGetServerXMLPathFromTomcatRoot(String newTomcatRoot) {
		return doConstructTomcatConfFilePath(newTomcatRoot, TOMCAT_SERVER_XML);
	}
	
	/**
	 * Returns the location of the teamserver.properties file for Jazz version
	 * 2.0.x.
	 * 
	 * @return teamserver.properties location.
	 */
	private String getOldTeamServerProperties() {
		String oldJazzHome= getOldJazzHome();
		String oldContextRoot= getOldContextRoot();
		return doGetTeamServerPropertiesPath(oldJazzHome, oldContextRoot);
	}

	/**
	 * Returns the location of the teamserver.properties file for Jazz version
	 * 3.0.
	 * 
	 * @return teamserver.properties location.
	 */
	private String getNewTeamServerProperties() {
		String newJazzHome= getNewJazzHome();
		String newContextRoot= getNewContextRoot();
		return doGetTeamServerPropertiesPath(newJazzHome, newContextRoot);
	}
	
	/**
	 * Returns the location of the jts teamserver.properties file for Jazz
	 *  version 3.0.
	 * 
	 * @return JTS teamserver.properties location.
	 */
	private String getJTSTeamServerProperties() {
		String newJazzHome= getNewJazzHome();
		String jtsContextRoot= getJTSContextRoot();
			
		// The result depends on isDistributedInstallation, so the same call gives two different
		// files before and after validateJazzConfigurationFiles sets it. Co-located:
		// /opt/jazz/server/conf/jts/teamserver.properties. Distributed:
		// /opt/jazz/server/jts-migration/conf/jts/teamserver.properties.
		if(isDistributedInstallation == false){
			return doGetTeamServerPropertiesPath(newJazzHome, jtsContextRoot);
		}
		
		return doGetJTSFileFromJazzHome(newJazzHome, jtsContextRoot, TEAMSERVER_PROPERTIES);
	}

	/**
	 * Example: /opt/jazz/server/conf, jts and teamserver.properties give
	 * /opt/jazz/server/jts-migration/conf/jts/teamserver.properties. Returns null when the server
	 * root cannot be derived.
	 */
	private String doGetJTSFileFromJazzHome(String jazzHome,
			String jtsContextRoot, String fileName) {
		String serverRoot = getServerRootFromJazzHomeDir(jazzHome);
		if (serverRoot == null) {
			return null;
		}
		
		StringBuffer buffer= new StringBuffer(100);
		
		buffer.append(serverRoot);
		buffer.append(SLASH);
		buffer.append(JTS_MIGRATION);
		buffer.append(CONF);
		buffer.append(jtsContextRoot);
		buffer.append(SLASH);
		buffer.append(fileName);
		return buffer.toString();
	}

	/**
	 * Assemble the location of the teamserver.properties file
	 * 
	 * @parameter jazzHome Location of Jazz for which this path should be
	 *            returned.
	 * @parameter contextRoot Context Root of Jazz for which this path should be
	 *            returned.
	 */
	private String doGetTeamServerPropertiesPath(String jazzHome,
			String contextRoot) {
		return doGetTeamServerPropertiesPath(jazzHome, contextRoot, TEAMSERVER_PROPERTIES);
	}
	
	/**
	 * Assemble the location of the teamserver.properties file
	 * 
	 * @parameter jazzHome Location of Jazz for which this path should be
	 *            returned.
	 * @parameter contextRoot Context Root of Jazz for which this path should be
	 *            returned.
	 */
	private String doGetTeamServerPropertiesPath(String jazzHome,
			String contextRoot, String teamServerPropertiesFileName) {
		// Plain concatenation with '/'. Example: /opt/jazz/server/conf and ccm give
		// /opt/jazz/server/conf/ccm/teamserver.properties. A null part is appended as the text
		// "null".
		StringBuffer teamServerPropertiesLocation= new StringBuffer(100);
		teamServerPropertiesLocation.append(jazzHome);
		teamServerPropertiesLocation.append(SLASH);
		teamServerPropertiesLocation.append(contextRoot);
		teamServerPropertiesLocation.append(SLASH);
		teamServerPropertiesLocation.append(teamServerPropertiesFileName);

		return teamServerPropertiesLocation.toString();
	}
	
	/**
	 * {@inheritDoc} 
	 */
	protected int execute() throws Exception {
		
		// Jazz validation must come first. It sets isDistributedInstallation, and that decides
		// which war files the Tomcat validation requires.
		boolean isValid= validateJazzConfigurationFiles();
		if (isValid == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}	
		isValid= validateTomcatConfigurationFiles();
		if (isValid == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		
		// In a distributed installation the JTS teamserver.properties does not exist yet. It is
		// created here with defaults so that the JTS merge below has a file to read and rewrite.
		if(isDistributedInstallation){
			boolean jtsFilesCreated= createJTSMigrationFiles();
			if(jtsFilesCreated == false){
				return RC_ERROR_UPDATING_CONFIGURATION_FILES;
			}
		}
		
		int rc= 0;
		logEmptyInfoLine();
		
		// Tomcat files are touched only after the Jazz merge has succeeded. The first nonzero code
		// ends the command, and files already written by earlier steps stay written.
		rc= mergeJazzConfigurationFiles();
		if (rc != 0) {
			logErrorMergingConfigurationFiles();
			return rc;
		}
		rc= mergeTomcatConfigurationFiles();
		if (rc != 0) {
			logErrorMergingConfigurationFiles();
			return rc;
		}
		
		logMergedSuccessfully();
		return rc;
	}

	/**
	 * Logs a generic error message indicating that a problem occurred while
	 * updating the configuration files.
	 * <p>
	 * When this message is displayed, a lot of information will have already
	 * been logged.
	 */
	private void logErrorMergingConfigurationFiles() {
		String message= Messages.getString("UpdateConfigurationFilesCommand.ErrorMergingConfigurationFiles"); //$NON-NLS-1$

		logEmptyInfoLine();
		logError(message);
	}
	
	private void logMergedSuccessfully() {
		String message= Messages.getString("UpdateConfigurationFilesCommand.ConfigurationFilesMergedSuccessfully"); //$NON-NLS-1$

		logEmptyInfoLine();
		logInfo(message);
	}

	/**
	 * Validates the JazzHome directories provided by the user and the contents of the 
	 * teamserver.properties files.
	 * 
	 * @return <code>true</code> if the Jazz installation is valid
	 */
	private boolean validateJazzConfigurationFiles() {

		logValidatingJazzConfigurationFiles();
		boolean isValid= validateJazzHomeDirectories();
		if (isValid == false) {
			return false;
		}
		
		// Set here, before the property files are validated, because getJTSTeamServerProperties,
		// getContextRootsToUpdate and every later backup and merge step branch on this field.
		// Moving it after validateTomcatConfigurationFiles would make that validation look for the
		// wrong war files.
		isDistributedInstallation = isDistributedInstallation();
		isValid= validateOldAndNewTeamServerPropertyFiles();
		if (isValid == false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Logs a message indicating that the CCM 2.0 and 3.0 configuration files will be validated.
	 */
	private void logValidatingJazzConfigurationFiles() {
		String message= Messages.getString("UpdateConfigurationFilesCommand.ValidatingJazzConfigurationFiles"); //$NON-NLS-1$

		logInfo(message);
	}
	
	/**
	 * Validates the JazzHome directories provided by the user.
	 * 
	 * @return <code>true</code> if the JazzHome directories provided by the
	 * user are valid
	 */
	private boolean validateJazzHomeDirectories() {
		boolean isValid= validateOldJazzHome();
		if (isValid == false) {
			return false;
		}
		isValid= validateNewJazzHome();
		if (isValid == false) {
			return false;
		}
		
		// Validate that the same JazzHome was not provided:
		File oldJazzHome= new File(getOldJazzHome());
		File newJazzHome= new File(getNewJazzHome());
		// Compared as java.io.File, so a trailing separator alone does not make the same directory
		// pass as two different ones.
		if (oldJazzHome.equals(newJazzHome)) {
			String pattern= Messages.getString("UpdateConfigurationFilesCommand.InvalidJazzHomeDirs"); //$NON-NLS-1$
			String message= NLS.bind(pattern, OLD_JAZZ_HOME, new Object[] { NEW_JAZZ_HOME });
			
			logError(message);
			return false;
		}
		
		return true;
	}

	/**
	 * Validates the old JazzHome directory provided by the user.
	 * 
	 * @return <code>true</code> if the old JazzHome directory provided by
	 *         the user is valid
	 */
	private boolean validateOldJazzHome() {

		String oldJazzHome= getOldJazzHome();
		File file= new File(oldJazzHome);
		if (file.isAbsolute() == false) {
			logOldJazzHomeMustBeAbsolute(oldJazzHome);
			return false;
		}

		if (file.isDirectory() == false) {
			logOldJazzHomeIsNotADirectory(oldJazzHome);
			 return false;
		}

		return true;
	}

	/**
	 * Logs an error indicating that the old JazzHome have to be an absolute path.
	 * 
	 * @param filename Old JazzHome directory.
	 */
	private void logOldJazzHomeMustBeAbsolute(String filename) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.OldJazzHomeDirMustBeAbsolute"); //$NON-NLS-1$
		String message= NLS.bind(pattern, filename, new Object[] { });

		logError(message);
	}

	/**
	 * Logs an error indicating that the old JazzHome is not a directory.
	 * 
	 * @param filename Old JazzHome directory.
	 */
	private void logOldJazzHomeIsNotADirectory(String fileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.OldJazzHomeMustBeAValidDir"); //$NON-NLS-1$
		String message= NLS.bind(pattern, fileName, new Object[] { });

		logError(message);
	}
	
	/**
	 * Validates the new JazzHome directory provided by the user.
	 * 
	 * @return <code>true</code> if the new JazzHome directory provided by
	 *         the user is valid
	 */
	private boolean validateNewJazzHome() {

		String newJazzHome= getNewJazzHome();
		File file= new File(newJazzHome);

		if (file.isDirectory() == false) {
			logNewJazzHomeIsNotADirectory(newJazzHome);
			return false;
		}

		return true;
	}

	/**
	 * Logs an error indicating that the new JazzHome is not a directory.
	 * 
	 * @param filename New JazzHome directory.
	 */
	private void logNewJazzHomeIsNotADirectory(String fileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.NewJazzHomeMustBeAValidDir"); //$NON-NLS-1$
		String message= NLS.bind(pattern, fileName, new Object[] { });

		logError(message);
	}
	
	/**
	 * Determines whether this is a distributed installation, which is assumed
	 * when the JTS teamserver.properties file does not exist.
	 * 
	 * @return <code>true</code> if a distributed installation is assumed.
	 */
	private boolean isDistributedInstallation() {
		// Called while isDistributedInstallation is still false, so this is always the co-located
		// path <newJazzHome>/<jtsContextRoot>/teamserver.properties. Once the field turns true,
		// getJTSTeamServerProperties returns the jts-migration path instead.
		String jtsTspPath= getJTSTeamServerProperties();
		File jtsTspFile= new File(jtsTspPath);
		if(jtsTspFile.isFile()){
			return false;
		}
		
		String newJazzHome= getNewJazzHome();
		String serverRoot= getServerRootFromJazzHomeDir(newJazzHome);
		String jtsContextRoot= getJTSContextRoot();
		// Example: /opt/jazz/server and jts give /opt/jazz/server/jts-migration/conf/jts, the
		// directory named in the log message.
		String jtsMigrationConfDir= getJTSMigrationConfDir(serverRoot, jtsContextRoot);
		
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.AssumingDistributedConfiguration"); //$NON-NLS-1$
		String message= NLS.bind(pattern, jtsTspPath, new Object[] { jtsMigrationConfDir });
		logInfo(message);
		
		return true;
	}
	
	/**
	 * Validate that the old and new teamserver.properties files are defined and exist.
	 * @return <code>true</code> if the old and new teamserver.properties files
	 * exist.
	 */
	private boolean validateOldAndNewTeamServerPropertyFiles() {
		String oldTeamServerProperties= getOldTeamServerProperties();
		String newTeamServerProperties= getNewTeamServerProperties();
		
		File sourceFile= new File(oldTeamServerProperties);
		File targetFile= new File(newTeamServerProperties);
		
		if (sourceFile.exists() == false) {
			logTeamServerPropertiesDoesNotExist(oldTeamServerProperties);
			return false;
		}
		if (targetFile.exists() == false) {
			logTeamServerPropertiesDoesNotExist(newTeamServerProperties);
			return false;
		}
		
		if(isDistributedInstallation == false){
			String jtsTeamServerProperties= getJTSTeamServerProperties();
			File jtsTSP = new File(jtsTeamServerProperties);
			
			if (jtsTSP.exists() == false) {
				logTeamServerPropertiesDoesNotExist(jtsTeamServerProperties);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Logs an error indicating that teamserver.properties does not exist.
	 * 
	 * @param fileName teamserver.properties file.
	 */
	private void logTeamServerPropertiesDoesNotExist(String fileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.TeamServerPropertiesDoesNotExist"); //$NON-NLS-1$
		String message= NLS.bind(pattern, fileName, new Object[] {});

		logError(message);
	}

	/**
	 * Validates the old and new Tomcat roots when Tomcat is being updated.
	 * 
	 * @return <code>true</code> if the Tomcat configuration is valid or not
	 * being updated.
	 */
	private boolean validateTomcatConfigurationFiles() {
		boolean isAll= isAllUpdateType();
		if (isAll == false) {
			// Do nothing if not updating Tomcat
			return true;
		}

		logValidatingTomcatConfigurationFiles();
		boolean isValid= validateOldTomcatRoot();
		if (isValid == false) {
			return false;
		}
		isValid= validateNewTomcatRoot();
		if (isValid == false) {
			return false;
		}
		
		// Validate that the same Tomcat root was not provided:
		String oldTomcatRoot= doGetOldTomcatRoot();
		String newTomcatRoot= doGetNewTomcatRoot();
		
		// Two checks: first the strings, then java.io.File. File treats /opt/tomcat and
		// /opt/tomcat/ as equal even though the strings differ.
		boolean legal= ! oldTomcatRoot.equals(newTomcatRoot);
		if (legal) {
			File sourceFile= new File(oldTomcatRoot);
			File targetFile= new File(newTomcatRoot);
			
			legal= ! sourceFile.equals(targetFile);
		}
		
		if (legal) {
			return true;
		}
		
		String message= Messages.getString("UpdateConfigurationFilesCommand.InvalidTomcatRoot"); //$NON-NLS-1$
		logError(message);
		
		return false;
	}
	
	
	/**
	 * Logs a message indicating that the Tomcat configuration files will be validated.
	 */
	private void logValidatingTomcatConfigurationFiles() {
		String message= Messages.getString("UpdateConfigurationFilesCommand.ValidatingTomcatConfigurationFiles"); //$NON-NLS-1$

		logInfo(message);
	}
	
	/**
	 * Validates the old Tomcat root directory provided by the user.
	 * 
	 * @return <code>true</code> if the old Tomcat root directory provided by
	 * the user is valid
	 */
	private boolean validateOldTomcatRoot() {
		
		String oldTomcatRoot= doGetOldTomcatRoot();
		if (oldTomcatRoot == null) {
			logTomcatRootNotSpecifiedOrCantBeCalculated();
			return false;
		}
		File file= new File(oldTomcatRoot);
		if (file.isAbsolute() == false) {
			logOldTomcatRootMustBeAbsolute(oldTomcatRoot);
			return false;
		}

		if (file.isDirectory() == false) {
			logOldTomcatRootIsNotADirectory(oldTomcatRoot);
			return false;
		}

		return true;
	}
	
	/**
	 * Logs an error indicating that the old Tomcat root have to be an absolute path.
	 * 
	 * @param filename Old Tomcat root directory.
	 */
	private void logOldTomcatRootMustBeAbsolute(String oldTomcatRoot) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.OldTomcatRootDirMustBeAbsolute"); //$NON-NLS-1$
		String message= NLS.bind(pattern, oldTomcatRoot, new Object[] {  });

		logError(message);
	}
	
	/**
	 * Logs an error indicating that the old Tomcat root is not a directory.
	 * 
	 * @param filename Old Tomcat root directory.
	 */
	private void logOldTomcatRootIsNotADirectory(String oldTomcatRoot) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.OldTomcatRootMustBeAValidDir"); //$NON-NLS-1$
		String message= NLS.bind(pattern, oldTomcatRoot, new Object[] {  });

		logError(message);
		
		logUseJazzUpdateType();
	}
	
	/**
	 * Validates the new Tomcat root directory provided by the user.
	 * 
	 * @return <code>true</code> if the new Tomcat root directory provided by
	 * the user is valid
	 */
	private boolean validateNewTomcatRoot() {
		String newTomcatRoot= doGetNewTomcatRoot();
		if (newTomcatRoot == null) {
			logTomcatRootNotSpecifiedOrCantBeCalculated();
			return false;
		}
		File file= new File(newTomcatRoot);

		if (file.isDirectory() == false) {
			logNewTomcatRootIsNotADirectory(newTomcatRoot);
			return false;
		}
		
		// Every application to be updated must already be deployed as
		// <newTomcatRoot>/webapps/<contextRoot>.war, because updateWebXMLFiles rewrites those
		// wars. The JTS war is required only in a co-located installation.
		List<String> contextRootsToValidate= getContextRootsToUpdate();
		for(String appName : contextRootsToValidate){
			String newWarFile= doGetAppWarFilePathFromTomcatRoot(newTomcatRoot, appName);
			file= new File(newWarFile);
			
			if(file.exists() == false){
				logWarFileNotFound(newWarFile);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Gets a list of the context roots which need to be updated.
	 * 
	 * @return List of context roots to update.
	 */
	private List<String> getContextRootsToUpdate() {

		List<String> contextRootsToUpdate= new ArrayList<String>(2);
		
		// The CCM root is always updated. The JTS root is added only when the JTS lives in the
		// same Tomcat.
		contextRootsToUpdate.add(getNewContextRoot());
		
		if(isDistributedInstallation == false){
			contextRootsToUpdate.add(getJTSContextRoot());
		}
		
		return contextRootsToUpdate;
	}

	/**
	 * Logs an error indicating that the new Tomcat root is not a directory.
	 * 
	 * @param filename New Tomcat root directory.
	 */
	private void logNewTomcatRootIsNotADirectory(String oldTomcatRoot) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.NewTomcatRootMustBeAValidDir"); //$NON-NLS-1$
		String message= NLS.bind(pattern, oldTomcatRoot, new Object[] {  });

		logError(message);
		
		logUseJazzUpdateType();
	}
	
	/**
	 * Logs an error indicating that the war file does not exist.
	 * 
	 * @param filename war file.
	 */
	private void logWarFileNotFound(String warFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.WarFileNotFound"); //$NON-NLS-1$
		String message= NLS.bind(pattern, warFileName, new Object[] {  });

		logError(message);
		
	}
	
	/**
	 * Logs an error indicating that the Tomcat root was not specified and
	 * cannot be calculated.
	 */
	private void logTomcatRootNotSpecifiedOrCantBeCalculated() {
		String message= Messages.getString("UpdateConfigurationFilesCommand.TomcatRootCannotBeCalculated"); //$NON-NLS-1$
		logError(message);
	}
	
	/**
	 * Logs an error suggesting to use the Jazz only update type.
	 */
	private void logUseJazzUpdateType() {
		String message= Messages.getString("UpdateConfigurationFilesCommand.UseJazzUpdateType"); //$NON-NLS-1$
		logError(message);
	}
	
	private boolean createJTSMigrationFiles(){
		String newJazzHome = getNewJazzHome();
		String serverRoot = getServerRootFromJazzHomeDir(newJazzHome);
		String jtsContextRoot = getJTSContextRoot();
		
		if (serverRoot == null) {
			return false;
		}
		
		boolean jtsMigrationDirCreatedOrExists = createJTSMigrationDirectory(serverRoot, jtsContextRoot);
		if(jtsMigrationDirCreatedOrExists == false){
			return false;
		}
		
		// The new file holds only the defaults below. NONE goes into its header as the backup
		// name, since there was no earlier file to back up.
		Properties jtsProperties= createDefaultJTSProperties();
		String jtsPropertiesFileName= getJTSTeamServerProperties();
		storePropertiesFile(jtsProperties, jtsPropertiesFileName, NONE);
		
		return true;
		
	}
	
	private boolean createJTSMigrationDirectory(String serverRoot, String jtsContextRoot){

		String jtsMigrationConfDir= getJTSMigrationConfDir(serverRoot, jtsContextRoot);
		File file= new File(jtsMigrationConfDir);
		// mkdirs also creates jts-migration and conf when they are missing. A directory that
		// already exists counts as success.
		if(file.exists() == false){
			boolean jtsMigrationDirCreated= file.mkdirs();
			if(jtsMigrationDirCreated == false){
				return false;
			}
		}
	
		return true;
	}

	private String getJTSMigrationConfDir(String serverRoot, String jtsContextRoot) {
		StringBuffer buffer= new StringBuffer(serverRoot);
		buffer.append(SLASH);
		buffer.append(JTS_MIGRATION);
		buffer.append(CONF);
		buffer.append(jtsContextRoot);
		
		return buffer.toString();
	}
	
	private Properties createDefaultJTSProperties(){
		
		// The Lucene and Jena directories and the index location set here are the same 3.0 values
		// that mergeProperty refuses to overwrite with 2.0 paths.
		Properties defaultJTSProperties= new Properties();	
		defaultJTSProperties.put(PROPERTY_WEB_HELP_URI, "/clmhelp/index.jsp"); //$NON-NLS-1$

		defaultJTSProperties.put(PROPERTY_DB_JDBC_VENDOR, "DERBY"); //$NON-NLS-1$
		defaultJTSProperties.put(PROPERTY_DB_JDBC_LOCATION, "conf/jts/derby/repositoryDB"); //$NON-NLS-1$
		
		defaultJTSProperties.put("com.ibm.team.jfs.jena.tdb.storage.dir", "indices/jfs-rdfindex"); //$NON-NLS-1$
		defaultJTSProperties.put("com.ibm.team.jfs.jena.tdb.history.dir", "indices/jfs-rdfhistory"); //$NON-NLS-1$
		defaultJTSProperties.put("com.ibm.team.jfs.lucene.history.directory", "indices/jfs-texthistory"); //$NON-NLS-1$
		defaultJTSProperties.put("com.ibm.team.jfs.lucene.directory", "indices/jfs-textindex"); //$NON-NLS-1$
		
		defaultJTSProperties.put(PROPERTY_IDENTITY_ASSERTION,DEFAULT_VALUE_IDENTITY_ASSERTION);
		
		defaultJTSProperties.put(PROPERTY_INDEX_LOCATION, "conf/jts/indices/workitemindex"); //$NON-NLS-1$
		defaultJTSProperties.put("com.ibm.team.repository.web.pageorder", "{\"com.ibm.team.repository.web.admin\": [\"com.ibm.team.repository.server\", \"com.ibm.team.process.admin\"], " +
				"\"com.ibm.team.process.web.projectArea\": [\"com.ibm.team.dashboard\", \"com.ibm.team.workitem\", \"com.ibm.team.apt\", \"com.ibm.team.scm\", \"com.ibm.team.reports\"], " +
				"\"com.ibm.team.process.web.projectAreaList\": [\"com.ibm.team.repository.web.projectAreaList\"]}"); //$NON-NLS-1$
		
		return defaultJTSProperties;
	}

	/**
	 * Merges the Jazz 2.0 configuration files with the default Jazz 3.0 
	 * configuration files in the teamserver.properties files.
	 * 
	 * @return Return code.
	 */
	private int mergeJazzConfigurationFiles() {
		String backupCCMPropertiesFileName= backupCCMProperties();
		if (backupCCMPropertiesFileName == null ) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		
		// Must run before the JTS steps. mergeProperty fills propertiesToAddToJTS,
		// databasePropertiesToCopyToJTS, commentPropertiesToAddToJTS and
		// friendsConfigLocationValue, and the steps below only read them.
		boolean mergeSuccessful= mergeCCMProperties(backupCCMPropertiesFileName);
		if (mergeSuccessful == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		
		// In a distributed installation this returns NONE rather than null. The check below
		// therefore passes, and NONE ends up as the backup name in the JTS file header.
		String backupJTSPropertiesFileName= backupJTSTeamServerProperties();
		if(backupJTSPropertiesFileName == null){
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		
		mergeSuccessful= mergeJTSTeamServerPropertiesFile(backupJTSPropertiesFileName);
		if (mergeSuccessful == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		
		// Runs last because friendsConfigLocationValue is only known after mergeCCMProperties. If
		// it fails, an error code is returned even though both teamserver.properties files have
		// already been rewritten.
		mergeSuccessful= copyFriendsConfigFile();
		if (mergeSuccessful == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		
		return 0;
	}

	/**
	 * Makes a copy of the file containing the default Jazz 3.0 configuration
	 * properties.
	 * 
	 * @return backup file location.
	 */
	private String backupCCMProperties() {
		String newJazzHome= getNewJazzHome();
		String newContextRoot= getNewContextRoot();
		String newTeamServerPropertiesFileName= doGetTeamServerPropertiesPath(newJazzHome, newContextRoot);
		
		String backupTSPFileName= constructBackupTSPFilePath(newJazzHome, newContextRoot);
		
		logBeginBackupOfCCMProperties(newTeamServerPropertiesFileName, backupTSPFileName);
		
		boolean success= copyFile(newTeamServerPropertiesFileName, backupTSPFileName);
		if (success) {
			logEndBackupOfCCMProperties(backupTSPFileName);
			return backupTSPFileName;
		}
		
		return null;
	}
	
	private void logBeginBackupOfCCMProperties(String tspFileName,	String backupTSPFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.BackingUpCCMTSP"); //$NON-NLS-1$
		String message= NLS.bind(pattern, tspFileName, new Object[] { backupTSPFileName });
		
		logInfo(message);
	}
	
	private void logEndBackupOfCCMProperties(String backupFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.EndBackingUpTSP"); //$NON-NLS-1$
		String message= NLS.bind(pattern, backupFileName, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Gives teamserver-<millis>backup.properties in the same context root directory. The timestamp
	 * keeps a rerun from overwriting an earlier backup. The CCM and JTS backups sit in different
	 * directories, so they can share a timestamp.
	 */
	private String constructBackupTSPFilePath(String jazzHome, String contextRoot){
		StringBuffer backupTSPFileName= new StringBuffer(100);
		backupTSPFileName.append("teamserver-"); //$NON-NLS-1$
		backupTSPFileName.append(System.currentTimeMillis());
		backupTSPFileName.append("backup.properties"); //$NON-NLS-1$
		
		return doGetTeamServerPropertiesPath(jazzHome, contextRoot, backupTSPFileName.toString());
	}

	/**
	 * Copies one file to another.
	 * 
	 * @param sourceFilePath Source file path.
	 * @param destinationFilePath Destination file path.
	 * @return <code>true</code> if the file was copied successfully.
	 */
	protected boolean copyFile(String sourceFilePath, String destinationFilePath) {
		File srcFile= new File(sourceFilePath);
		File targetFile= new File(destinationFilePath);
		return copyFile(srcFile, targetFile);
	}
	
	/**
	 * Copies one file to another.
	 * 
	 * @param srcFile Source file.
	 * @param targetFile Target file.
	 * @return <code>true</code> if the file was copied successfully.
	 */
	protected boolean copyFile(File srcFile, File targetFile) {
		if (srcFile.exists() == false) {
			logSourceFileDoesNotExistError(srcFile, targetFile);
			return false;
		}
		
		try {
			// FileUtils.copyFile overwrites an existing target.
			FileUtils.copyFile(srcFile, targetFile);
		} catch (IOException  e) {
			logErrorCopyingFile(e, srcFile, targetFile);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Logs an error indicating that the source file of a copy does not exist.
	 * 
	 * @param srcFile Source file.
	 * @param targetFile Target file.
	 */
	protected void logSourceFileDoesNotExistError(File srcFile, File targetFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.SrcFileDoesNotExist"); //$NON-NLS-1$
		String message= NLS.bind(pattern, srcFile.getAbsolutePath(), new Object[] { targetFile.getAbsolutePath() });
		
		logError(message);
	}

	/**
	 * Logs an error indicating that an error occurred while copying one file to
	 * another.
	 * 
	 * @param throwable Exception.
	 * @param srcFile Source file.
	 * @param targetFile Target file.
	 */
	protected void logErrorCopyingFile(Throwable throwable, File srcFile,
			File targetFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.ErrorCopyingFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, srcFile.getAbsolutePath(), new Object[] { targetFile.getAbsolutePath() });
		
		logError(message, throwable);
	}
	
	private String backupJTSTeamServerProperties(){
		if(isDistributedInstallation){
			return NONE;
		}
		
		String jtsTeamServerPropertiesFileName= getJTSTeamServerProperties();
		String newJazzHome= getNewJazzHome();
		String jtsContextRoot= getJTSContextRoot();
		
		String backupTSPFileName= constructBackupTSPFilePath(newJazzHome, jtsContextRoot);
		
		logBeginBackupOfJTSProperties(jtsTeamServerPropertiesFileName, backupTSPFileName);
		
		boolean success= copyFile(jtsTeamServerPropertiesFileName, backupTSPFileName);
		if (success) {
			logEndBackupOfJTSProperties(backupTSPFileName);
			return backupTSPFileName;
		}
		
		return null;
		
	}
	
	private void logBeginBackupOfJTSProperties(String tspFileName,	String backupTSPFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.BackingUpJTSTSP"); //$NON-NLS-1$
		String message= NLS.bind(pattern, tspFileName, new Object[] { backupTSPFileName });
		
		logInfo(message);
	}
	
	private void logEndBackupOfJTSProperties(String backupFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.EndBackingUpTSP"); //$NON-NLS-1$
		String message= NLS.bind(pattern, backupFileName, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	private boolean mergeJTSTeamServerPropertiesFile(String backupTSP){
		String jtsTeamServerPropertiesFile= getJTSTeamServerProperties();
		Properties jtsTSP = readPropertiesFile(jtsTeamServerPropertiesFile);	
		logUpdatingJTSTeamServerPropertiesFile(jtsTeamServerPropertiesFile);
		
		// Add or replace all JTS properties collected from the old properties file
		Set<String> propertiesToAdd= propertiesToAddToJTS.keySet();
		for (String key : propertiesToAdd) {
			String value= propertiesToAddToJTS.get(key);
			addJTSPropertyToTSP(jtsTSP, key, value);
		}
		
		// Remove the db properties; they are appended as commented entries afterwards
		Set<String> dbProperties= databasePropertiesToCopyToJTS.keySet();
		
		if(dbProperties.size() > 0){
			for (String dbProperty : dbProperties) {
				removePropertyFromTSP(jtsTSP,dbProperty);
			}
		}
		
		// Remove the properties which are appended as commented entries afterwards
		Set<String> propertiesToCommentOut= commentPropertiesToAddToJTS.keySet();
		
		if(propertiesToCommentOut.size() > 0){
			for (String propertiesToComment : propertiesToCommentOut) {
				removePropertyFromTSP(jtsTSP,propertiesToComment);
			}
		}
		
		// False only when nothing at all was collected from the 2.0 file. In that case the JTS
		// file, and the backup taken of it, are left as they are.
		boolean propertiesAdded = ((propertiesToAdd.size() != 0) ||
				((dbProperties.size()) != 0) ||
				(propertiesToCommentOut.size() != 0));
		
		if (propertiesAdded == false) {
			// Nothing to update in the JTS properties file
			return true;
		}
		
		// Store first, then append. Storing truncates and rewrites the file, so the commented
		// entries can only be appended afterwards. The return value reflects only the store, not
		// the append.
		boolean saveSuccessful= storePropertiesFile(jtsTSP, jtsTeamServerPropertiesFile, backupTSP);
		
		boolean databasePropertiesAddedSuccessfully = addDatabaseAndCommentPropertiesToJTS(jtsTeamServerPropertiesFile);
		if ((saveSuccessful) && (databasePropertiesAddedSuccessfully)) {
			logEndUpdatingJTSTeamServerProperties(jtsTeamServerPropertiesFile);
		}
		
		return saveSuccessful;
	}
	
	private void logUpdatingJTSTeamServerPropertiesFile(String jtsTeamServerPropertiesFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatingJTSTeamServerProperties"); //$NON-NLS-1$
		String message= NLS.bind(pattern, jtsTeamServerPropertiesFile, new Object[] { });
		
		logInfo(message);
	}
	
	private void logEndUpdatingJTSTeamServerProperties(String updatedTSPFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatedJTSTeamServerProperties"); //$NON-NLS-1$
		String message= NLS.bind(pattern, updatedTSPFileName, new Object[] {  });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	private void addJTSPropertyToTSP(Properties newTSP, String key,
			String value) {
		String oldValue= newTSP.getProperty(key);
		if (oldValue != null) {
			replacePropertyInTSP(newTSP, key, oldValue, value);
			return;
		}
		addNewPropertyToTSP(newTSP, key, value);
	
	}

	/**
	 * Constructs a JTS URL from the specified URL. The JTS URL will have the
	 * same scheme, authority and port. It will have the JTS Context Root.
	 * 
	 * @param urlString URL to be transformed.
	 * @return JTS URL.
	 */
	private String constructJTSURLFromValue(String urlString) {
		try {
			URL url= new URL(urlString);
			try {
				URI uri= new URI(url.getProtocol(), url.getAuthority(), SLASH + getJTSContextRoot(), null, null); 
				return uri.toString();
			} catch (URISyntaxException e) {
				logErrorConstructingJTSURLForKey(urlString, e);
			}
		} catch (MalformedURLException e) {
			logErrorConstructingJTSURLForKey(urlString, e);
		}

		return null;
	}
	
	/**
	 * Logs an error indicating that an error occurred while constructing the
	 * JTS URL.
	 * 
	 * @param value URL being transformed.
	 * @param throwable Exception.
	 */
	private void logErrorConstructingJTSURLForKey(String value, Throwable throwable) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.ErrorConstructingURL"); //$NON-NLS-1$
		String message= NLS.bind(pattern, value, new Object[] {  });
		
		logError(message, throwable);
	}

	
	private boolean addDatabaseAndCommentPropertiesToJTS(String fileName){
		File file= new File(fileName);
		OutputStream outputStream= null;
		try {
			// Opened in append mode, so the lines follow what storePropertiesFile wrote just
			// before.
			outputStream= new FileOutputStream(file, true);
			try {
				Writer outputStreamWriter = new OutputStreamWriter(outputStream, UTF8);
				BufferedWriter bufferedWriter= new BufferedWriter(outputStreamWriter);
				    
				addDatabaseProperties(bufferedWriter);
				addCommentProperties(bufferedWriter);
				
				// The writers are never closed. Flushing here pushes the buffered text into
				// outputStream before the finally block closes it, and without the flush that text
				// would be lost.
				bufferedWriter.flush();
			}
			finally {
				closeOutputStream(outputStream, fileName);	
			}
			return true;
		} catch (IOException e) {
			String pattern= Messages.getString(NLS_ERROR_READING_PROPERTIES_FILE);
			String message= NLS.bind(pattern, fileName, new Object[] { });
			logError(message, e);
			return false;	
		}
		
	}
	
	private void addDatabaseProperties(BufferedWriter bufferedWriter) throws IOException{
		Set<String> databasePropertiesToCopy= databasePropertiesToCopyToJTS.keySet();
		
		if(databasePropertiesToCopy.size() == 0){
			return;
		}
		
		writeNewLine(bufferedWriter);
		
		String dbVendorPropertyComment= constructDatabasePropertiesComment();
		write(bufferedWriter, dbVendorPropertyComment);
		
		// An uncommented vendor line whose value is the localized message text. It is written
		// ahead of the commented 2.0 database values.
		String dbVendorProperty= getPropertyString(PROPERTY_DB_JDBC_VENDOR, Messages.getString("UpdateConfigurationFilesCommand.RemoveDatabaseVendorPropertyComment")); //$NON-NLS-1$
		write(bufferedWriter, dbVendorProperty);
		
		// Iterates in HashMap order, so the commented lines come out in no fixed order. Each line
		// is '#' + key + '=' + value, as in
		// #com.ibm.team.repository.db.jdbc.location=repositoryDB.
		for (String databaseProperty : databasePropertiesToCopy) {
			String value = databasePropertiesToCopyToJTS.get(databaseProperty);
			String propertyString = getCommentedPropertyString(databaseProperty, value);
			logAddingNewPropertyToTSP(databaseProperty);
			write(bufferedWriter, propertyString);
		}
	}
	
	private void addCommentProperties(BufferedWriter bufferedWriter) throws IOException {
		Set<String> commentProperties= commentPropertiesToAddToJTS.keySet();
		
		if(commentProperties.size() == 0){
			return;
		}
		
		writeNewLine(bufferedWriter);
		
		String otherCommentedOutProperties= constructOtherFilePathsPropertiesComment();
		write(bufferedWriter, otherCommentedOutProperties);
		
		for (String commentProperty : commentProperties) {
			String value = commentPropertiesToAddToJTS.get(commentProperty);
			String propertyString = getCommentedPropertyString(commentProperty, value);
			logAddingNewPropertyToTSP(commentProperty);
			write(bufferedWriter, propertyString);
		}
	}
	
	private String getPropertyString(String propertyName, String propertyValue) {
		StringBuilder propertyString = new StringBuilder(100);
		propertyString.append(propertyName);
		propertyString.append(EQUALS);
		propertyString.append(propertyValue);
		return propertyString.toString();
	}

	/**
	 * Example: ("a.b", "x") gives "#a.b=x", which a Properties reader skips as a comment.
	 */
	private String getCommentedPropertyString(String propertyName, String propertyValue) {
		String newPropertyName = new StringBuilder(HASH).append(propertyName).toString();
		return getPropertyString(newPropertyName, propertyValue);
	}

	private void writeNewLine(BufferedWriter writer) throws IOException{
		writer.newLine();
	}
	
	private void write(BufferedWriter writer, String outputString) throws IOException{
		writer.write(outputString);
		writer.newLine();
	}
	
	private String constructDatabasePropertiesComment(){
		String message= Messages.getString("UpdateConfigurationFilesCommand.DatabasePropertiesCommentInPropertiesFile"); //$NON-NLS-1$
		return new StringBuilder(HASH).append(message).toString();
	}
	
	private String constructOtherFilePathsPropertiesComment(){
		String message= Messages.getString("UpdateConfigurationFilesCommand.OtherCommentedOutPropertiesInPropertiesFile"); //$NON-NLS-1$
		return new StringBuilder(HASH).append(message).toString();
	}

	
	/**
	 * Copies the friendsconfig.rdf file from the Jazz 2.0 installation to the
	 * Jazz 3.0 installation.
	 * 
	 * @return <code>true</code> if the file was copied successfully.
	 */
	private boolean copyFriendsConfigFile() {
		File friendsConfigFile= getFriendsConfigFile();
		if (friendsConfigFile == null) {
			return false;
		}
		logCopyingFriendsConfigFile(friendsConfigFile.getAbsolutePath());
		
		if (friendsConfigFile.exists() == false) {
			logFriendsConfigFileDoesNotExist(friendsConfigFile.getAbsolutePath());
			return false;
		}
		
		String newJazzHome= getNewJazzHome();
		String newContextRoot= getNewContextRoot();
		String targetFileName= constructFriendsConfigFileName(newJazzHome, newContextRoot);
		File targetFriendsConfigFile= new File(targetFileName);
		
		boolean copiedSuccessfully= copyFile(friendsConfigFile, targetFriendsConfigFile);
		if (copiedSuccessfully) {
			logEndCopyingFriendsConfigFile(targetFriendsConfigFile.getAbsolutePath());
		}
		
		return copiedSuccessfully;
	}
	
	/**
	 * Logs a message indicating that the friendsconfig.rdf file is being
	 * copied.
	 * 
	 * @param path Old friendsConfig.rdf file location.
	 */
	private void logCopyingFriendsConfigFile(String path) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.CopyingFriendsConfigFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, path, new Object[] {  });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that the friendsconfig.rdf file was copied.
	 * 
	 * @param targetFile New friendsConfig.rdf file location.
	 */
	private void logEndCopyingFriendsConfigFile(String targetFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.EndCopyingFriendsConfig"); //$NON-NLS-1$
		String message= NLS.bind(pattern, targetFile, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}

	/**
	 * Returns the CCM 2.0 friendsconfig.rdf file.
	 * 
	 * @return CCM 2.0 friendsconfig.rdf file.
	 */
	private File getFriendsConfigFile() {
		// A location taken from the 2.0 file wins, and it must parse as a URL. Without it, the 2.0
		// default <oldJazzHome>/<oldContextRoot>/friendsconfig.rdf is used.
		if (friendsConfigLocationValue != null) {
			try {
				URL url = new URL(friendsConfigLocationValue);
				File file= getFileFromLocation(url);
				return file;
			} catch (MalformedURLException ex) {
				logMalformedURIException(ex, friendsConfigLocationValue);
				return null;
			}
		}
		
		String oldJazzHome= getOldJazzHome();
		String oldContextRoot= getOldContextRoot();
		
		String friendsConfigFilePath= constructFriendsConfigFileName(oldJazzHome, oldContextRoot);
		
		return new File(friendsConfigFilePath);
	}

	/**
	 * Logs an error indicating that friendsConfig.rdf location is specified as
	 * a URL but it is malformed.
	 * 
	 * @param value friendsConfig.rdf file property specified in teamserver.properties.
	 * @param throwable Exception.
	 */
	private void logMalformedURIException(Throwable e, String value) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.InvalidURLForProperty"); //$NON-NLS-1$
		String message= NLS.bind(pattern, value, new Object[] { PROPERTY_FRIENDS_CONFIG_LOCATION });
		
		logError(message, e);
	}

	/**
	 * Constructs the location of friendsconfig.rdf
	 * 
	 * @param jazzHome
	 * @param contextRoot
	 * @return location of friendsconfig.rdf
	 */
	private String constructFriendsConfigFileName(String jazzHome, String contextRoot) {
		StringBuffer friendsConfig= new StringBuffer(100);
		friendsConfig.append(jazzHome);
		friendsConfig.append(SLASH);
		friendsConfig.append(contextRoot);
		friendsConfig.append(SLASH);
		friendsConfig.append(FRIENDS_RESOURCE);
		return friendsConfig.toString();
	}
	
	/**
	 * Returns a <code>File</code> object for the given <code>URL</code>.
	 * 
	 * @param location a URL.
	 * @return a <code>File</code> object if the URL represents a file URL or
	 *         the corresponding File object does exist, <code>null</code>
	 *         otherwise.
	 */
	public File getFileFromLocation(URL location) {
		// url.getFile() keeps percent escapes. So file:/a/my%20dir/friendsconfig.rdf first gives
		// /a/my%20dir/friendsconfig.rdf, which does not exist, and the URI form then decodes it to
		// /a/my dir/friendsconfig.rdf. File(URI) rejects non-file URIs with
		// IllegalArgumentException, and that gives null.
		File file = new File(location.getFile());
		
		if (!file.exists()) {
			try {
				file = new File(location.toURI());
			} catch (IllegalArgumentException e) {
				return null;
			} catch (URISyntaxException e) {
				logError(e.getMessage(), e);
				return null;
			}
		}
		return file;
	}
	
	/**
	 * Logs an error indicating that the friendsconfig.rdf file does not exist.
	 * 
	 * @param fileName friendsconfig.rdf file.
	 */
	private void logFriendsConfigFileDoesNotExist(String fileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.FriendsConfigFileDoesNotExist"); //$NON-NLS-1$
		String message= NLS.bind(pattern, fileName, new Object[] { });
		
		logError(message);
	}
	
	/**
	 * Merge the old and new teamserver.properties files.
	 * 
	 * @param backupCCMPropertiesFileName Backup of the 3.0 CCM teamserver.properties file.
	 * 
	 * @return <code>true</code> if merged successfully.
	 */
	private boolean mergeCCMProperties(String backupCCMPropertiesFileName) {
		String oldTeamServerPropertiesFileName= getOldTeamServerProperties();
		String newTeamServerPropertiesFileName= getNewTeamServerProperties();
		
		logMergingTeamServerPropertiesFile(oldTeamServerPropertiesFileName, newTeamServerPropertiesFileName);
		
		Properties oldTSP = readPropertiesFile(oldTeamServerPropertiesFileName);
		Properties newTSP = readPropertiesFile(newTeamServerPropertiesFileName);
		
		boolean changed= false;
		Set<Object> keys= oldTSP.keySet();
		for (Object object : keys) {
			String key= (String) object;
			
			String value= oldTSP.getProperty(key);

			boolean updated= mergeProperty(newTSP, key, value);
			// Every key is merged even after a change has been found; changed only decides whether
			// the 3.0 file is rewritten.
			changed= changed | updated;
		}
		
		if (changed == false) {
			// Nothing to update in the new properties file
			logNoUpdatesRequired(newTeamServerPropertiesFileName);
			return true;
		}
		
		// Properties.store writes the whole file anew, so comments and key order of the 3.0 file
		// are not kept. The header names the backup taken before this step.
		boolean saveSuccessful= storePropertiesFile(newTSP, newTeamServerPropertiesFileName, backupCCMPropertiesFileName);
		if (saveSuccessful) {
			logEndUpdatingJazzTeamServerProperties(newTeamServerPropertiesFileName);
		}
		
		return saveSuccessful;
	}
	
	/**
	 * Logs a message indicating that two teamserver.properties files are being
	 * merged.
	 * 
	 * @param oldTSPFileName Old teamserver.properties file location.
	 * @param newTSPFileName New teamserver.properties file location.
	 */
	private void logMergingTeamServerPropertiesFile(String oldTSPFileName, String newTSPFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatingTeamServerPropertiesFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, newTSPFileName, new Object[] { oldTSPFileName });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a teamserver.properties file does not
	 * require any updates.
	 * 
	 * @param newTSPFileName New teamserver.properties file location.
	 */
	private void logNoUpdatesRequired(String newTSPFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.TeamServerPropertiesIsCurrent"); //$NON-NLS-1$
		String message= NLS.bind(pattern, newTSPFileName, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Logs a message indicating that a teamserver.properties file was updated.
	 * 
	 * @param updatedTSPFileName Updated teamserver.properties file location.
	 */
	private void logEndUpdatingJazzTeamServerProperties(String updatedTSPFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatedJazzTeamServerProperties"); //$NON-NLS-1$
		String message= NLS.bind(pattern, updatedTSPFileName, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Logs an empty line in the information log.
	 */
	private void logEmptyInfoLine() {
		logInfo(EMPTY_STRING);
	}
	
	/**
	 * Logs an empty line.
	 */
	private void logEmptyLine() {
		logExtraInfo(EMPTY_STRING);
	}
	
	/**
	 * Verify that the specified value belonging to the given key should be
	 * added to the new teamserver.properties file.
	 * 
	 * @param newTSP new teamserver.properties file being merged.
	 * @param key Name of the property being merged.
	 * @param valueIn20 Property value in the 2.0 teamserver.properties file.
	 * 
	 * @returns <code>true</code> if the value is being updated.
	 */
	private boolean mergeProperty(Properties newTSP, String key, String valueIn20) {
		
		// Blank and whitespace-only 2.0 values are dropped before any routing, so they reach
		// neither the CCM nor the JTS file.
		if (valueIn20 == null || valueIn20.trim().length() == 0) {
			// Blank properties are not merged
			return false;
		}
		
		if (key.equals(PROPERTY_WEB_HELP_URI)) {
			// Use default value in 3.0
			return false;
		}
		
		if (key.equals(PROPERTY_INDEX_LOCATION)) {
			// Use default value in 3.0
			return false;
		}
		
		// The Lucene and Jena directories keep their 3.0 values (see createDefaultJTSProperties),
		// so the 2.0 paths are ignored.
		if (isLuceneOrJenaDirProperty(key)) {
			return false;
		}
		
		// User registry and mail settings move to the JTS. The 2.0 value is queued for the JTS
		// file and the key is removed from the 3.0 CCM file. The result is true only if the 3.0
		// file actually had the key, which is what decides whether that file gets rewritten.
		if (isUserRegistryProperty(key) || isMailProperty(key)) {
			storePropertyToAddToJTS(key, valueIn20);
			boolean removedPropertyFrom30TSP= removePropertyFromTSP(newTSP, key);
			return removedPropertyFrom30TSP;
		}
		
		// License settings move the same way. The floating license server URI is first rewritten
		// to the JTS context root, and it is not queued at all if the URL cannot be parsed,
		// although it is still removed from the CCM file.
		if (isLicenseProperty(key)) {
			fixAndAddLicensePropertiesToJTS(key, valueIn20);
			boolean removedPropertyFrom30TSP= removePropertyFromTSP(newTSP, key);
			return removedPropertyFrom30TSP;
		}
		
		// Kept only for copyFriendsConfigFile. That method reads the file from this location and
		// copies it to the 3.0 default location, so the property itself never reaches the 3.0
		// file.
		if (isFriendsConfigProperty(key)) {
			friendsConfigLocationValue= valueIn20;
			// Do not add to new teamserver.properties
			return false;
		}
		
		// The four checks below do not return and are not exclusive. A key is queued for the JTS
		// as needed and then still merged into the 3.0 CCM file below with its 2.0 value. The
		// public URL is queued in its rewritten JTS form, while the CCM file keeps the original
		// value.
		if (isPublicURLProperty(key)) {
			fixAndAddWebAppURL(key, valueIn20);
		}
		
		if(isDatabaseProperty(key)){
			storeDatabasePropertiesToCopyToJTS(key, valueIn20);
		}
		
		if(isPropertiesToCopyToJTS(key)){
			storePropertyToAddToJTS(key, valueIn20);
		}
		
		if(isPropertiesToBeCopiedAndCommentedInJTS(key)){
			storeCommentPropertyToAddToJTS(key, valueIn20);
		}
		
		// Keys that the 3.0 file lacks are always added, whatever their 2.0 default.
		String valueIn30= newTSP.getProperty(key);

		if (valueIn30 == null) {
			// add new property to newTSP
			addNewPropertyToTSP(newTSP, key, valueIn20);
			return true;
		}
		
		// update existing property in new TSP
		boolean isKnownKey= isKnownKey(key);
		if (isKnownKey == false){
			return replacePropertyInTSP(newTSP, key, valueIn30, valueIn20);
		}
		
		// don't update if the 2.0 default value is specified in the old TSP
		boolean isDefaultValueSetIn20= isDefaultValueSetIn20TSP(key, valueIn20);
		if(isDefaultValueSetIn20){
			return false;
		}

		boolean valueUpdated = replacePropertyInTSP(newTSP, key, valueIn30, valueIn20);		
		return valueUpdated;		
	}

	/**
	 * Adds a new property to the new teamserver.properties file.
	 * 
	 * @param newTSP New teamserver.properties file being merged.
	 * @param key Name of the property being merged.
	 * @param value New value of the property in the new teamserver.properties
	 * file.
	 */
	private void addNewPropertyToTSP(Properties newTSP, String key, String value) {
		logAddingNewPropertyToTSP(key);
		newTSP.put(key, value);
	}
	
	/**
	 * Logs a message indicating that a new property will be added to the new
	 * teamserver.properties file.
	 * 
	 * @param key Name of the property being merged.
	 */
	private void logAddingNewPropertyToTSP(String key) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.AddingProperty"); //$NON-NLS-1$
		String message= NLS.bind(pattern, key, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Removes a property from the given teamserver.properties file.
	 * 
	 * @param key Name of the property being merged.
	 * @return <code>true</code> if the property was present and removed.
	 */
	private boolean removePropertyFromTSP(Properties newTSP, String key) {
		// Properties.remove returns null for an absent key, which gives false and logs nothing.
		Object valueRemoved = newTSP.remove(key);
		if(valueRemoved != null){
			logRemovingPropertyFromTSP(key);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Logs a message indicating that a property will be removed from the new
	 * teamserver.properties file.
	 * 
	 * @param key Name of the property being merged.
	 */
	private void logRemovingPropertyFromTSP(String key) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.RemovingProperty"); //$NON-NLS-1$
		String message= NLS.bind(pattern, key, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Updates the value of a property in the new teamserver.properties file.
	 * 
	 * @param newTSP New teamserver.properties file being merged.
	 * @param key Name of the property being merged.
	 * @param currentValue Current value of the property in the new teamserver.properties
	 * file.
	 * @param newValue New value of the property in the new teamserver.properties
	 * file.
	 * 
	 * @returns <code>true</code> if the file was updated.
	 */
	private boolean replacePropertyInTSP(Properties newTSP, String key, String currentValue, String newValue) {
		// An identical value is not counted as a change. This is what lets a file whose values all
		// match be left unwritten.
		if (currentValue.equals(newValue)) {
			return false;
		}
		
		logReplacingPropertyValue(key, currentValue, newValue);
		newTSP.put(key, newValue);
		return true;
	}
	
	/**
	 * Logs a message indicating that a property value is being replaced in the 
	 * new teamserver.properties file.
	 * 
	 * @param key Name of the property being merged.
	 * @param currentValue Current value of the property in the new teamserver.properties
	 * file.
	 * @param newValue New value of the property in the new teamserver.properties
	 * file.
	 */
	private void logReplacingPropertyValue(String key, String currentValue, String newValue) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.ReplacingPropertyValue"); //$NON-NLS-1$
		String message= NLS.bind(pattern, key, new Object[] { currentValue, newValue });
		
		logInfo(message);
	}

	/**
	 * Determines if a key is a user registry property.
	 * @param key to validate
	 * @return <code>true</code> if the key is a user registry property
	 */
	private boolean isUserRegistryProperty(String key){
		boolean isPresent= userRegistryProperties.contains(key);
		return isPresent;
	}
	
	/**
	 * Determines if a key is a mail property.
	 * @param key to validate
	 * @return <code>true</code> if the key is a mail property
	 */
	private boolean isMailProperty(String key){
		boolean isPresent= mailProperties.contains(key);
		return isPresent;
	}
	
	/**
	 * Determines if a key is the friends config location property.
	 * @param key to validate
	 * @return <code>true</code> if the key is the friends config location property
	 */
	private boolean isFriendsConfigProperty(String key){
		boolean isFriendsConfigProperty= key.equals(PROPERTY_FRIENDS_CONFIG_LOCATION);
		return isFriendsConfigProperty;
	}
	
	/**
	 * Determines if a key is the public URL property.
	 * @param key to validate
	 * @return <code>true</code> if the key is the public URL property
	 */
	private boolean isPublicURLProperty(String key){
		boolean isPublicURLProperty= key.equals(PROPERTY_WEBAPP_URL);
		return isPublicURLProperty;
	}
	
	private boolean isPropertiesToCopyToJTS(String key){
		boolean isPropertiesToCopyToJTS = OTHER_PROPERTIES_TO_COPY_TO_JTS.contains(key);
		return isPropertiesToCopyToJTS;
	}
	
	/**
	 * Determines if a key is a Jazz License property.
	 * @param key to validate
	 * @return <code>true</code> if the key is a license property
	 */
	private boolean isLicenseProperty(String key){
		boolean isFloatingLicenseServerProperty= LICENSE_PROPERTIES.contains(key);
		return isFloatingLicenseServerProperty;
	}
	
	/**
	 * Determines if a key is a database property which is moved to the JTS.
	 * @param key to validate
	 * @return <code>true</code> if the key is a database property
	 */
	private boolean isDatabaseProperty(String key){
		boolean isDatabaseProperty= DATABASE_PROPERTIES.contains(key);
		return isDatabaseProperty;
	}
	
	/**
	 * Determines if a key is a property whose value and commented out property should be added to JTS property
	 *@param key to validate
	 * @return <code>true</code> if the key is added as a commented property to the JTS
	 */
	private boolean isPropertiesToBeCopiedAndCommentedInJTS(String key){
		boolean isDatabaseProperty= PROPERTIES_TO_BE_COMMENTED_ON_JTS.contains(key);
		return isDatabaseProperty;
	}
	
	/**
	 * Determines if a key belongs to the Lucene and Jena directory location properties. 
	 * <p>
	 * The directory location properties are fixed for CLM 3.0 as follows:
	 * <code>line 1: com.ibm.team.jfs.lucene.directory=indices/jfs-textindex<code/>
	 * <code>line 2: com.ibm.team.jfs.lucene.history.directory=indices/jfs-texthistory<code/>
	 * <code>line 3: com.ibm.team.jfs.jena.tdb.storage.dir=indices/jfs-rdfindex<code/>
	 * <code>line 4: com.ibm.team.jfs.jena.tdb.history.dir=indices/jfs-rdfhistory<code/>
	 * 
	 * @param key to validate
	 * @return <code>true</code> if the key belongs to the directory location properties
	 */
	private boolean isLuceneOrJenaDirProperty(String key){
		boolean isLuceneOrJenaDirProperty= LUCENE_AND_JENA_DIR_PROPERTIES.contains(key);
		return isLuceneOrJenaDirProperty;
	}
	
	/**
	 * Convert the public URL for the web application form 2.0 to 3.0.
	 * 
	 * @param key Name of the property being merged.
	 * @param value Value of the property being merged.
	 * 
	 * @return <code>true</code> if the public URL property is updated.
	 */
	private boolean fixAndAddWebAppURL(String key, String value){
		String newURLValue = constructJTSURLFromValue(value);
		if(newURLValue == null){
			return false;
		}
		
		storePropertyToAddToJTS(key, newURLValue);
		return true;
	}
	
	private boolean fixAndAddLicensePropertiesToJTS(String key, String value){
		if(key.equals(PROPERTY_FLOATING_LICENSE_SERVER_URI)){
			String newURLValue = constructJTSURLFromValue(value);
			if(newURLValue == null){
				return false;
			}
			
			storePropertyToAddToJTS(key, newURLValue);
			return true;
		}
		
		storePropertyToAddToJTS(key, value);
		return true;
	}
	
	private void storeDatabasePropertiesToCopyToJTS(String key,	String value) {
		databasePropertiesToCopyToJTS.put(key, value);
	}
	
	private void storePropertyToAddToJTS(String key, String value) {
		propertiesToAddToJTS.put(key, value);
	}
	
	private void storeCommentPropertyToAddToJTS(String key,	String value) {
		commentPropertiesToAddToJTS.put(key, value);
	}

	private boolean isKnownKey(String key) {
		boolean isPresent= keysWith20Defaults.containsKey(key);
		return isPresent;
	}

	private boolean isDefaultValueSetIn20TSP(String key, String valueIn20) {
		 return isDefaultValueSetInTSP(keysWith20Defaults, key, valueIn20);
	}
	
	private boolean isDefaultValueSetInTSP(Map<String, String> defaultValues, String key, String value) {
		boolean isPresent= defaultValues.containsKey(key);
		
		if(isPresent){
			String defaultValue= defaultValues.get(key);
			return value.equals(defaultValue);
		}
		
		return false;
	}

	/**
	 * Merges the old Tomcat configuration files into the new Tomcat
	 * installation.
	 * 
	 * @return Return code.
	 */
	private int mergeTomcatConfigurationFiles() {
		// A Jazz-only update leaves Tomcat alone and reports success.
		if (isAllUpdateType() == false) {
			return 0;
		}
		
		boolean rc= backupTomcatUsersFile();
		if (rc == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		rc= copyTomcatUsersFile();
		if (rc == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}
		rc= mergeServerAndWebXMLFiles();
		if (rc == false) {
			return RC_ERROR_UPDATING_CONFIGURATION_FILES;
		}

		return 0;
	}

	/**
	 * Makes a copy of the tomcat-users.xml file of the new Tomcat.
	 * 
	 * @return <code>true</code> if the backup was made successfully.
	 */
	private boolean backupTomcatUsersFile() {
		String newTomcatRoot= doGetNewTomcatRoot();
		if (newTomcatRoot == null) {
			logTomcatRootNotSpecifiedOrCantBeCalculated();
			return false;
		}
		String tomcatUsersFile= constructTomcatUsersFile(newTomcatRoot);
		String backupTomcatUsersFile= constructBackupTomcatUsersFile(newTomcatRoot);
		
		logBeginBackupOfTomcatUsersXML(tomcatUsersFile, backupTomcatUsersFile);
		
		// The new tomcat-users.xml is backed up before copyTomcatUsersFile replaces it with the
		// 2.0 file.
		boolean success= copyFile(tomcatUsersFile, backupTomcatUsersFile);
		if (success) {
			logEndBackupOfTomcatUsersXMLFile(backupTomcatUsersFile);
		}
		
		return success;
	}
	
	/**
	 * Logs a message indicating that a tomcat-users.xml file is being backed up.
	 * 
	 * @param tomcatUsersFile Tomcat users configuration file.
	 * @param backupTomcatUsersFile Backup of tomcat users configuration file.
	 */
	private void logBeginBackupOfTomcatUsersXML(String tomcatUsersFile, String backupTomcatUsersFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.BackingUpTomcatUsersXML"); //$NON-NLS-1$
		String message= NLS.bind(pattern, tomcatUsersFile, new Object[] { backupTomcatUsersFile });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a tomcat-users.xml file was backed up.
	 * 
	 * @param backupFileName Location of backup for tomcat users configuration file.
	 */
	private void logEndBackupOfTomcatUsersXMLFile(String backupFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.EndBackingUpTomcatUsersXML"); //$NON-NLS-1$
		String message= NLS.bind(pattern, backupFileName, new Object[] {  });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Location of Tomcat's user and roles configuration file for the given Tomcat root.
	 * 
	 * @return tomcat users file.
	 */
	private String constructTomcatUsersFile(String tomcatRoot) {
		return doConstructTomcatConfFilePath(tomcatRoot, TOMCAT_USERS_XML);
	}
	
	/**
	 * Location for the backup copy of Tomcat's user and roles configuration file for the given Tomcat root.
	 * 
	 * @return backup tomcat users file.
	 */
	private String constructBackupTomcatUsersFile(String tomcatRoot) {
		// Gives tomcat-users-<millis>backup.xml in the new Tomcat's conf directory.
		StringBuffer backupTomcatUsersFileName= new StringBuffer(50);
		backupTomcatUsersFileName.append("tomcat-users-"); //$NON-NLS-1$
		backupTomcatUsersFileName.append(System.currentTimeMillis());
		backupTomcatUsersFileName.append("backup.xml"); //$NON-NLS-1$
		
		return doConstructTomcatConfFilePath(tomcatRoot, backupTomcatUsersFileName.toString());
	}
	
	/**
	 * Location of a configuration file in the conf directory of the given Tomcat root.
	 * 
	 * @parameter tomcatRoot Tomcat root.
	 * @parameter confFileName Name of the configuration file.
	 * @return Location of the configuration file.
	 */
	private String doConstructTomcatConfFilePath(String tomcatRoot, String confFileName) {
		
		StringBuffer buffer= new StringBuffer(100);
		// Example: /opt/jazz/server/tomcat and server.xml give
		// /opt/jazz/server/tomcat/conf/server.xml.
		buffer.append(tomcatRoot);
		buffer.append(SLASH);
		buffer.append(CONF);
		buffer.append(confFileName);
		
		return buffer.toString();
	}
	
	/**
	 * Copies the tomcat-users.xml file from the old Tomcat to the new Tomcat.
	 * 
	 * @return <code>true</code> if the file was copied successfully.
	 */
	private boolean copyTomcatUsersFile() {
		return copyTomcatConfFile(true);
	}
		
	private boolean copyTomcatConfFile(boolean userXML){
		String oldTomcatRoot= doGetOldTomcatRoot();
		if (oldTomcatRoot == null) {
			logTomcatRootNotSpecifiedOrCantBeCalculated();
			return false;
		}
		
		String filename= (userXML)? TOMCAT_USERS_XML : TOMCAT_SERVER_XML;
		String oldTomcatConfFilePath= doConstructTomcatConfFilePath(oldTomcatRoot, filename);
		logCopyingTomcatXMLFile(oldTomcatConfFilePath, userXML);
		
		String newTomcatRoot= doGetNewTomcatRoot();
		if (newTomcatRoot == null) {
			logTomcatRootNotSpecifiedOrCantBeCalculated();
			return false;
		}
		
		String newTomcatConfFilePath= doConstructTomcatConfFilePath(newTomcatRoot, filename);
		
		boolean copiedSuccessfully= copyFile(oldTomcatConfFilePath, newTomcatConfFilePath);
		if (copiedSuccessfully) {
			logEndCopyingTomcatXMLFile(newTomcatConfFilePath, userXML);
		}
		
		return copiedSuccessfully;
	}
	
	
	/**
	 * Logs a message indicating that a Tomcat XML file is being copied.
	 * 
	 * @param path Old Tomcat XML file location.
	 */
	private void logCopyingTomcatXMLFile(String path, boolean userXML) {
		String pattern= (userXML)? Messages.getString("UpdateConfigurationFilesCommand.CopyingTomcatUsersXMLFile") : //$NON-NLS-1$
								   Messages.getString("UpdateConfigurationFilesCommand.CopyingTomcatServerXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, path, new Object[] {  });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a Tomcat XML file was copied.
	 * 
	 * @param targetFile New Tomcat XML file location.
	 */
	private void logEndCopyingTomcatXMLFile(String targetFile, boolean userXML) {
		String pattern= (userXML)? Messages.getString("UpdateConfigurationFilesCommand.EndCopyingTomcatUsersXMLFile") : //$NON-NLS-1$
								   Messages.getString("UpdateConfigurationFilesCommand.EndCopyingTomcatServerXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, targetFile, new Object[] {  });
		
		logExtraInfo(message);
		logEmptyLine();
	}

	/**
	 * Backs up, copies and updates the Tomcat server.xml file and updates the
	 * web.xml files of the web applications.
	 * 
	 * @return <code>true</code> if the files are merged successfully. 
	 */
	private boolean mergeServerAndWebXMLFiles() {
		// Order matters. The 3.0 server.xml is backed up before it is overwritten with the 2.0
		// copy, and the SSL and single sign-on changes are then applied to that copy. Swapping the
		// first two steps would leave no copy of the 3.0 file.
		if (backupServerXMLFile() == false) {
			return false;
		}
		if (copyTomcatConfFile(false) == false) {
			return false;
		}
		if (updateServerXMLFile() == false) {
			return false;
		}
		if (updateWebXMLFiles() == false) {
			return false;
		}

		return true;
	}
	
	/**
	 * Constructs the file path for the backup server.xml file.
	 * 
	 * @return backup server.xml file.
	 */
	private String constructBackupServerXMLFile(String tomcatRoot) {
		// Gives server-<millis>backup.xml in the new Tomcat's conf directory.
		StringBuffer backupServerXMLFileName= new StringBuffer(100);
		backupServerXMLFileName.append("server-"); //$NON-NLS-1$
		backupServerXMLFileName.append(System.currentTimeMillis());
		backupServerXMLFileName.append("backup.xml"); //$NON-NLS-1$

		return doConstructTomcatConfFilePath(tomcatRoot, backupServerXMLFileName.toString());
	}
	
	/**
	 * Backs up the server.xml file of the new Tomcat before updating it.
	 * 
	 * @return <code>true</code> if the backup was made successfully.
	 */
	private boolean backupServerXMLFile() {
		String newTomcatRoot= doGetNewTomcatRoot();
		if (newTomcatRoot == null) {
			logTomcatRootNotSpecifiedOrCantBeCalculated();
			return false;
		}
		
		String newFile= doGetServerXMLPathFromTomcatRoot(newTomcatRoot);
		logBeginBackupOfTomcatServerXMLFile(newFile);
		
		String backupFile= constructBackupServerXMLFile(newTomcatRoot);
		boolean success= copyFile(newFile, backupFile);
		if (success) {
			logEndBackupOfTomcatServreXMLFile(backupFile);
		}
		return success;
	}
	
	/**
	 * Logs a message indicating that the server.xml file is being backed up.
	 * 
	 * @param tomcatServerFile Tomcat server.xml file.
	 */
	private void logBeginBackupOfTomcatServerXMLFile(String tomcatServerFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.BackingUpTomcatServerXML"); //$NON-NLS-1$
		String message= NLS.bind(pattern, tomcatServerFile, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that the server.xml file was backed up.
	 * 
	 * @param tomcatServerFile Backup Tomcat server.xml file.
	 */
	private void logEndBackupOfTomcatServreXMLFile(String tomcatServerFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.EndBackingUpTomcatServerXML"); //$NON-NLS-1$
		String message= NLS.bind(pattern, tomcatServerFile, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Location of Tomcat's web.xml for a specific web application for the given Tomcat root.
	 * @param tomcatRoot Tomcat root.
	 * @param appName Application name for which web.xml needs to be updated.
	 * @return Location of the application's web.xml.
	 */
	private String doGetWebXMLFilePathFromTomcatRoot(String tomcatRoot, String appName) {
		
		StringBuffer buffer= new StringBuffer(100);
		// Example: /opt/jazz/server/tomcat and ccm give
		// /opt/jazz/server/tomcat/webapps/ccm/WEB-INF/web.xml.
		buffer.append(tomcatRoot);
		buffer.append(SLASH);
		buffer.append(WEBAPPS);
		buffer.append(appName);
		buffer.append(SLASH);
		buffer.append(WEB_XML);
		
		return buffer.toString();
	}
	
	/**
	 * Location for the backup copy of a web application's web.xml file.
	 * 
	 * @return backup web.xml file.
	 */
	private String constructBackupWebXMLFile(String tomcatRoot, String appName) {
		// Example: <tomcat>/webapps/ccm/WEB-INF/web-<millis>backup.xml, beside the file it backs
		// up.
		StringBuffer buffer= new StringBuffer(100);
		buffer.append(tomcatRoot);
		buffer.append(SLASH);
		buffer.append(WEBAPPS);
		buffer.append(appName);
		buffer.append(SLASH);
		buffer.append(WEB_INF);
		buffer.append("web-"); //$NON-NLS-1$
		buffer.append(System.currentTimeMillis());
		buffer.append("backup.xml"); //$NON-NLS-1$
		
		return buffer.toString();
	}
	
	/**
	 * Location of a file in the webapps directory of the given Tomcat root.
	 * 
	 * @return war file location.
	 */
	private String doConstructAppWarFilePath(String tomcatRoot, String appWarName) {
		StringBuffer buffer= new StringBuffer(100);
		buffer.append(tomcatRoot);
		buffer.append(SLASH);
		buffer.append(WEBAPPS);
		buffer.append(appWarName);
		return buffer.toString();
	}
	
	/**
	 * Location of the war file of a web application.
	 * 
	 * @return war file location.
	 */
	private String doGetAppWarFilePathFromTomcatRoot(String tomcatRoot, String appName) {
		// String.valueOf turns a null name into "null.war" rather than throwing.
		String appWarName= new StringBuilder(String.valueOf(appName)).append(WAR_SUFFIX).toString();
		return doConstructAppWarFilePath(tomcatRoot, appWarName);
	}
	
	/**
	 * Location for the backup copy of the war file of a web application.
	 * 
	 * @return backup war file location.
	 */
	private String constructBackupAppWarFile(String tomcatRoot, String appName) {
		// Example: ccm.war.<millis>backup in webapps, next to ccm.war.
		StringBuffer backupWarName= new StringBuffer(100);
		backupWarName.append(appName);
		backupWarName.append(WAR_SUFFIX);
		backupWarName.append("."); //$NON-NLS-1$
		backupWarName.append(System.currentTimeMillis());
		backupWarName.append("backup"); //$NON-NLS-1$
		
		return doConstructAppWarFilePath(tomcatRoot, backupWarName.toString());
	}
	
	/**
	 * Updates server.xml file with new settings.
	 * 
	 * @return <code>true</code> if the server.xml file was updated successfully.
	 */
	private boolean updateServerXMLFile() {
		// This is the 2.0 server.xml that copyTomcatConfFile has just placed. Any exception,
		// including one caused by a root that cannot be derived, is logged and returns false.
		String newServerXMLFilePath= getNewServerXML();
		
		logBeginUpdatingTomcatServerXMLFile(newServerXMLFilePath);
		
		// Update server.xml
		try {
			Document serverXMLDoc= getDocument(newServerXMLFilePath);
			doUpdateServerXML(serverXMLDoc);
			saveDocument(serverXMLDoc, newServerXMLFilePath);
			
			logEndUpdatingTomcatServreXMLFile(newServerXMLFilePath);
			return true;
		} catch (Exception e) {
			String pattern= Messages.getString("UpdateConfigurationFilesCommand.ErrorUpdatingServerXMLFile"); //$NON-NLS-1$
			String message= NLS.bind(pattern, newServerXMLFilePath, new Object[] { });

			logError(message, e);
			return false;
		}
	}
	
	/**
	 * Logs a message indicating that a Tomcat server.xml file is being updated.
	 * 
	 * @param tomcatServerFile Tomcat server.xml file.
	 */
	private void logBeginUpdatingTomcatServerXMLFile(String tomcatServerFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatingTomcatServerXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, tomcatServerFile, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a Tomcat server.xml file was updated.
	 * 
	 * @param tomcatServerFile Tomcat users server.xml file.
	 */
	private void logEndUpdatingTomcatServreXMLFile(String tomcatServerFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatedTomcatServerXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, tomcatServerFile, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Updates the SSL settings of the Connector elements of server.xml to use
	 * the 3.0 placeholders, and adds the single sign-on valve to each Host if
	 * none is specified.
	 * 
	 * @param serverXMLDoc server.xml file.
	 */
	private void doUpdateServerXML(Document serverXMLDoc) {
		NodeList connectors = serverXMLDoc.getElementsByTagName(CONNECTOR_ELEMENT);
		
		for (int i = 0; i < connectors.getLength(); i++) {
		    Element theConnector = (Element)connectors.item(i);
		    
		    String oldProtocol = theConnector.getAttribute(SSL_PROTOCOL);
		    // Only the exact 2.0 values are swapped for the placeholders. Any other value, or a
		    // missing attribute (which reads as ""), is kept.
		    if (SSL_PROTOCOL_VALUE_20.equals(oldProtocol)) {
		    	theConnector.setAttribute(SSL_PROTOCOL, SSL_PROTOCOL_VALUE_30);
		    }
		    
		    String oldAlg = theConnector.getAttribute(ALGORITHM);
		    if (ALGORITHM_VALUE_20.equals(oldAlg)) {
		    	theConnector.setAttribute(ALGORITHM, ALGORITHM_VALUE_30);
		    }
		    
		}

		// One single sign-on valve anywhere in the document is enough. Only when there is none is
		// a valve appended to every Host, and the document may have several of them.
		boolean isSSOSpecified = false;
		
		NodeList valves = serverXMLDoc.getElementsByTagName(VALVE_ELEMENT);
		for (int i = 0; i < valves.getLength(); i++) {
		    Element theVale = (Element)valves.item(i);
		    String className =  theVale.getAttribute(CLASS_NAME);
		    if (SSO_CLASS_VALUE .equals(className)) {
		    	isSSOSpecified = true;
		    	break;
		    }
		}
		
		if (isSSOSpecified == false) {
			NodeList hosts = serverXMLDoc.getElementsByTagName(HOST_ELEMENT);
			for (int i = 0; i < hosts.getLength(); i++) {
			    Element theHost = (Element)hosts.item(i);
			    
			    Element sso = serverXMLDoc.createElement(VALVE_ELEMENT);
			    sso.setAttribute(CLASS_NAME, SSO_CLASS_VALUE);
			    theHost.appendChild(sso);
			}
		}
	}
	
	/**
	 * Updates web.xml file with new settings.
	 * 
	 * @return <code>true</code> if the web.xml file was updated successfully.
	 */
	private boolean updateWebXMLFiles() {
		String oldTomcatRoot= doGetOldTomcatRoot();
		
		// One document is read from the old Tomcat's exploded web.xml of the old context root and
		// updated once. It is then written to every new web.xml, every war and, when distributed,
		// the JTS copy. Example: /old/tomcat/webapps/ccm/WEB-INF/web.xml.
		String oldWebXMLFilePath= doGetWebXMLFilePathFromTomcatRoot(oldTomcatRoot, getOldContextRoot());
		Document webXmlDocument= null;
		
		// Load web.xml from old TOMCAT_ROOT
		try {
			File f = new File(oldWebXMLFilePath);
			
			if(!f.exists()){
				return true; // We skip the update if there is no web.xml
			}
			
			webXmlDocument =  getDocument(oldWebXMLFilePath);
			doUpdateWebXML(webXmlDocument);
		} catch (Exception e) {
			String pattern= Messages.getString("UpdateConfigurationFilesCommand.ErrorLoadingOldWebXMLFile"); //$NON-NLS-1$
			String message= NLS.bind(pattern, oldWebXMLFilePath, new Object[] { });

			logError(message, e);
			return false;
		}
		
		try {
			String newTomcatRoot= doGetNewTomcatRoot();
			List<String> contextRootsToUpdate= getContextRootsToUpdate();
			
			// Update web.xml for all appName in contextRootToUpdate
			for(String appName : contextRootsToUpdate){
				ZipOutputStream zos = null;
				try {
					String webXMLFile = doGetWebXMLFilePathFromTomcatRoot(newTomcatRoot, appName);
					File f = new File(webXMLFile);
					// Only an already exploded application directory gets its web.xml replaced,
					// and only after a timestamped backup next to it succeeds.
					if(f.exists()){
						logBeginBackupOfWebXMLFile(webXMLFile);
						// Back up the original web.xml
						String backupWebXMLFile= constructBackupWebXMLFile(newTomcatRoot, appName);
						if(!copyFile(webXMLFile, backupWebXMLFile)){
							return false;
						}
						logEndBackupOfWebXMLFile(backupWebXMLFile);
						
						logBeginUpdatingWebXMLFile(webXMLFile);
						// Generate the new web.xml
						saveDocument(webXmlDocument, webXMLFile);
						logEndUpdatingWebXMLFile(webXMLFile);
					}
					
					// The war is rewritten whether or not an exploded web.xml exists. The backup
					// copy must be made before the output stream below is opened, because opening
					// it truncates the war and the backup is then the only source of its entries.
					String newWarFile = doGetAppWarFilePathFromTomcatRoot(newTomcatRoot, appName);
					String backupFile = constructBackupAppWarFile(newTomcatRoot, appName);
					logBeginBackupOfAppWarFile(newWarFile);
					if(!copyFile(newWarFile, backupFile)){
						return false;
					}
					logEndBackupOfAppWarFile(backupFile);
					
					logBeginUpdatingWarFile(newWarFile);
					// Setup a new zip out stream on the new war file
					zos = new ZipOutputStream(new FileOutputStream(newWarFile)); 
					
					// Copy all entries except the web.xml
					copyEntriesInZip(backupFile, zos);
					
					// Put the new web xml file back into the war
					ZipEntry entry = new ZipEntry(WEB_XML); 
					// web.xml goes in as the last entry. saveDocument(Document, OutputStream)
					// leaves zos open, so the finally block can still close the entry and then the
					// archive.
					zos.putNextEntry(entry);
					saveDocument(webXmlDocument, zos);
					logEndUpdatingWarFile(newWarFile);			
				} finally{
					if (zos != null){
						zos.closeEntry();
						zos.close();
					}
				}				
			}
			
			// In a distributed installation the JTS war is not in this Tomcat. Its web.xml is
			// written to <server root>/jts-migration/conf/<jtsContextRoot>/web.xml instead.
			if(isDistributedInstallation){
				String jazzHome = getNewJazzHome();
				String jtsWebXMLFileName= doGetJTSFileFromJazzHome(jazzHome, getJTSContextRoot(), "web.xml");
				logBeginUpdatingWebXMLFile(jtsWebXMLFileName);
				OutputStream fileOutputStream= new FileOutputStream(jtsWebXMLFileName);
				try {
					saveDocument(webXmlDocument, fileOutputStream);
					logEndUpdatingWebXMLFile(jtsWebXMLFileName);
				} finally {
					fileOutputStream.close();
				}
			}
		} catch (Exception e) {
			String message= Messages.getString("UpdateConfigurationFilesCommand.ErrorUpdatingWebXMLFile"); //$NON-NLS-1$

			logError(message, e);
			return false;
		} 
		
		return true;
		
	}
	
	/**
	 * Logs a message indicating that a Tomcat web.xml file is being backed up.
	 * 
	 * @param file Web XML file.
	 */
	private void logBeginBackupOfWebXMLFile(String file) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.BackingUpWebXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, file, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a Tomcat web.xml file was backed up.
	 * 
	 * @param file Web XML file.
	 */
	private void logEndBackupOfWebXMLFile(String file) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.EndBackingUpWebXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, file, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Logs a message indicating that a Tomcat web.xml file is being updated.
	 * 
	 * @param file Web XML file.
	 */
	private void logBeginUpdatingWebXMLFile(String file) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatingWebXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, file, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a Tomcat web.xml file was updated.
	 * 
	 * @param file Web XML file.
	 */
	private void logEndUpdatingWebXMLFile(String file) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatedWebXMLFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, file, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Logs a message indicating that a Tomcat war file is being backed up.
	 * 
	 * @param warFile war file.
	 */
	private void logBeginBackupOfAppWarFile(String warFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.BackingUpWarFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, warFile, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a Tomcat war file was backed up.
	 * 
	 * @param warFile backup war file.
	 */
	private void logEndBackupOfAppWarFile(String warFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.EndBackingUpWarFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, warFile, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}
	
	/**
	 * Logs a message indicating that a Tomcat war file is being updated.
	 * 
	 * @param warFile war file.
	 */
	private void logBeginUpdatingWarFile(String warFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatingWarFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, warFile, new Object[] { });
		
		logInfo(message);
	}
	
	/**
	 * Logs a message indicating that a Tomcat war file was updated.
	 * 
	 * @param warFile war file.
	 */
	private void logEndUpdatingWarFile(String warFile) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.UpdatedWarFile"); //$NON-NLS-1$
		String message= NLS.bind(pattern, warFile, new Object[] { });
		
		logExtraInfo(message);
		logEmptyLine();
	}

	/**
	 * Adds the distributable element after the last servlet element of the
	 * web.xml if it is not present yet.
	 * 
	 * @param webXMLDoc web.xml
	 */
	private void doUpdateWebXML(Document webXMLDoc) {
		// Add the distributable element
		NodeList distribtable = webXMLDoc.getElementsByTagName(DISTRIBUTABLE_ELEMENT);
		// Nothing changes when a distributable element is already present. Otherwise at least one
		// servlet element is required. insertBefore with a null next sibling appends, so the new
		// element ends up right after the last servlet either way.
		if(distribtable.getLength() == 0){
			NodeList servlets = webXMLDoc.getElementsByTagName(SERVLET_ELEMENT);
			Node lastServlet = servlets.item(servlets.getLength() - 1);
			Node newChild = webXMLDoc.createElement(DISTRIBUTABLE_ELEMENT);
			lastServlet.getParentNode().insertBefore(newChild, lastServlet.getNextSibling());
		}
	}
	
	/**
	 * Copies every entry of the backup war except WEB-INF/web.xml into target, and leaves target
	 * open. Only the entry name is carried over, so size, time and method are not copied and the
	 * data is recompressed with the stream's defaults.
	 */
	private void copyEntriesInZip(String filename, ZipOutputStream target) throws IOException {
		ZipInputStream orgWar = new ZipInputStream(new FileInputStream(filename));

		ZipEntry entry = orgWar.getNextEntry();
		byte[] buf = new byte[1024];
		
		while (entry != null) {
			String name = entry.getName();
			// Names are compared exactly, so only the root entry WEB-INF/web.xml is left out; a
			// web.xml anywhere else is copied.
			if (!name.equals(WEB_XML)){
				// Add ZIP entry to output stream.
				target.putNextEntry(new ZipEntry(name));
				
				// Transfer bytes from the ZIP file to the output file
				int len;
				// read works on the current entry only and returns -1 at its end, which ends the
				// inner loop; directory entries produce no bytes.
				while ((len = orgWar.read(buf)) > 0) {
					target.write(buf, 0, len);
				}
				
			}
			entry= orgWar.getNextEntry(); 
		}
	}
	
	/**
	 * Get a document object for the specified XML file path
	 * 
	 * @param path Path to XML file
	 * @return document A document object for the specified file
	 */
	private Document getDocument(String path) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        // External general and parameter entities and XInclude are turned off, and entity
        // references stay as nodes instead of being replaced by their text.
        domFactory.setXIncludeAware(false);
        domFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        return builder.parse(new File(path));		
	}
	
	/**
	 * Save the updated XML file
	 * 
	 * @param doc XML document to save
	 * @param path Fully qualified file system path of file to save
	 */
	private void saveDocument(Document doc, String path) throws TransformerException, IOException {

		File file = new File(path);
		OutputStream fileOutputStream= new FileOutputStream(file);
		// The writer's encoding matches the UTF-8 that getTransformer declares in the output.
		// Closing the writer also closes fileOutputStream.
		Writer writer= new BufferedWriter(new OutputStreamWriter(fileOutputStream, UTF8));
		try {
			Result transformResult= new StreamResult(writer);
			Transformer serializer= getTransformer();
			
			serializer.transform(new DOMSource(doc), transformResult);
		} finally {
			writer.close();
		}
	
	}
	
	/**
	 * Save the updated XML to the provided output stream
	 * 
	 * @param doc XML document to save
	 * @param os Stream to save the document to
	 */
	private void saveDocument(Document doc, OutputStream os) throws TransformerException, IOException {

		// Does not close os, because the caller owns it. For a war, closing it here would end the
		// whole archive before the entry is closed.
		Transformer serializer= getTransformer();
		
		Result transformResult= new StreamResult(os);
		serializer.transform(new DOMSource(doc), transformResult);
	
	}
	
	private Transformer getTransformer() throws TransformerFactoryConfigurationError, TransformerConfigurationException {
		// A new factory and transformer on every call. Output is indented XML in UTF-8.
		TransformerFactory tfactory= TransformerFactory.newInstance();
		Transformer serializer= tfactory.newTransformer();

		Properties oprops= new Properties();
		oprops.put(OutputKeys.METHOD, XML);
		oprops.put(OutputKeys.INDENT, YES);
		oprops.put(OutputKeys.ENCODING, UTF8);

		serializer.setOutputProperties(oprops);
		return serializer;
	}
	
	/**
	 * Reads the contents of a <code>teamserver.properties</code> file into a
	 * <code>Properties</code> object.
	 * 
	 * @param fileName Name of the file to be read.
	 * @return Properties in the <code>teamserver.properties</code> file.
	 */
	protected Properties readPropertiesFile(String fileName) {
		File file= new File(fileName);
		Properties teamserverProperties= new Properties();
		
		// Returns null when the file cannot be opened or read; the error is logged first.
		try {
			InputStream inputStream= new FileInputStream(file);
			
			try {
				teamserverProperties.load(inputStream);
			}
			finally {
				closeInputStream(inputStream, fileName);
			}
			return teamserverProperties;
			
		} catch (IOException e) {
			String pattern= Messages.getString(NLS_ERROR_READING_PROPERTIES_FILE);
			String message= NLS.bind(pattern, fileName, new Object[] { });
			logError(message, e);
			return null;
		}
	}
	
	/**
	 * Closes the given input stream. If an error occurs while closing the input
	 * stream, a message is written to the error log.
	 * 
	 * @param inputStream Input stream to be closed.
	 * @param filename Name of the file.
	 */
	protected void closeInputStream(InputStream inputStream, String filename) {
		if (inputStream == null) {
			return;
		}
		
		try {
			inputStream.close();
		} catch (IOException e) {
			String pattern= Messages.getString(NLS_ERROR_CLOSING_INPUT_STREAM);
			String message= NLS.bind(pattern, filename, new Object[] { });
			logError(message, e);
		}
	}
	
	/**
	 * Stores the contents of a <code>Properties</code> object into the specified 
	 * <code>teamserver.properties</code> file.
	 * 
	 * @param teamserverProperties Object with the properties to be saved.
	 * @param fileName Name of the file to create.
	 * @param backupFileName Name of the file containing the backup of the
	 *  properties.
	 *  
	 * @return <code>true</code> if the properties are stored successfully in
	 *  the file.
	 */
	protected boolean storePropertiesFile(Properties teamserverProperties, String fileName, String backupFileName) {
		String comment= constructConfigurationFileUpdateComment(backupFileName);
		
		File file= new File(fileName);
		try {
			// Opening the stream truncates fileName. The callers make their backup copy before
			// this.
			OutputStream outputStream= new FileOutputStream(file);
			
			try {
				teamserverProperties.store(outputStream, comment);
			}
			finally {
				closeOutputStream(outputStream, fileName);		
			}
			return true;
		}
		catch (IOException e) {
			String pattern= Messages.getString(NLS_ERROR_READING_PROPERTIES_FILE);
			String message= NLS.bind(pattern, fileName, new Object[] { });
			logError(message, e);
			return false;
		}		
	}
	
	/**
	 * Constructs the comment to be added to the <code>teamserver.properties</code> 
	 * file which indicates that the file was updated during migration.
	 * 
	 * @param backupFileName Name of the file containing the backup of the
	 *  properties.
	 *  
	 * @return Comment to be added to the <code>teamserver.properties</code> 
	 * file.
	 */
	private String constructConfigurationFileUpdateComment(String backupFileName) {
		String pattern= Messages.getString("UpdateConfigurationFilesCommand.ConfigurationUpdatedDuringMigration"); //$NON-NLS-1$
		String message= NLS.bind(pattern, backupFileName, new Object[] {  });
		
		return message;		
	}
	
	/**
	 * Closes the given output stream. If an error occurs while closing the 
	 * output stream, a message is written to the error log.
	 * 
	 * @param outputStream Output stream to be closed.
	 * @param filename Name of the file.
	 */
	protected void closeOutputStream(OutputStream outputStream, String filename) {
		if (outputStream == null) {
			return;
		}
		
		try {
			outputStream.close();
		} catch (IOException e) {
			String pattern= Messages.getString(NLS_ERROR_CLOSING_OUTPUT_STREAM);
			String message= NLS.bind(pattern, filename, new Object[] { });
			logError(message);
		}
	}
}
