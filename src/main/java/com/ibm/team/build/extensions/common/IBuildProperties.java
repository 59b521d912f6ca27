/*
 * Collects the property names shared across the build extensions. They fall into groups: standard
 * Ant and Java property names, the repository address and request id, the fully qualified
 * team.extensions.attribute names for task attributes, short synonym names, and internal Ant
 * properties along with the two values the startup flag takes. Most synonym values equal the final
 * segment of an attribute name, for example rtcServer beside team.extensions.attribute.rtcServer.
 * Some attributes, such as checkContent or zosRelease, have no synonym, and zosSymbols appears
 * only as a synonym.
 */
package com.ibm.team.build.extensions.common;

public interface IBuildProperties {

	/**
	 * basedir is the property Ant sets to the project's base directory.
	 */
	public static final String ANT_PROPERTY_BASEDIR                        = "basedir";

	/**
	 * java.io.tmpdir is the standard JVM system property naming the default temporary-file
	 * directory.
	 */
	public static final String JAVA_PROPERTY_IO_TMPDIR                     = "java.io.tmpdir";
	
	/**
	 * repositoryAddress is the same string as ELEMENT_CBE_REPOSITORY in IBuildEngineElements, so a
	 * property and that attribute share one name.
	 */
	public static final String RTC_PROPERTY_REPOSITORY_ADDRESS             = "repositoryAddress";
	public static final String RTC_PROPERTY_REQUEST_UUID                   = "requestUUID";
	
	/**
	 * Every attribute name starts with team.extensions.attribute. and then the attribute's own
	 * name, which keeps these keys apart from Ant's own properties and from the bare synonyms
	 * below.
	 */
	public static final String PROPERTY_ATTRIBUTE_CHECKCONTENT             = "team.extensions.attribute.checkContent";
	public static final String PROPERTY_ATTRIBUTE_FAILONCONTENT            = "team.extensions.attribute.failOnContent";
	public static final String PROPERTY_ATTRIBUTE_FINALVERSION             = "team.extensions.attribute.finalVersion";
	public static final String PROPERTY_ATTRIBUTE_LOGPACKAGINGFILEITEM     = "team.extensions.attribute.logPackagingFileItem";
	public static final String PROPERTY_ATTRIBUTE_LOGPACKAGINGFOLDERITEM   = "team.extensions.attribute.logPackagingFolderItem";
	public static final String PROPERTY_ATTRIBUTE_LOGPACKAGINGLANGUAGE     = "team.extensions.attribute.logPackagingLanguage";
	public static final String PROPERTY_ATTRIBUTE_LOGPACKAGINGVERSION      = "team.extensions.attribute.logPackagingVersion";
	public static final String PROPERTY_ATTRIBUTE_REPORTBYFMID             = "team.extensions.attribute.reportByFmid";
	public static final String PROPERTY_ATTRIBUTE_RTCCHECKINONLY           = "team.extensions.attribute.rtcCheckinOnly";
	public static final String PROPERTY_ATTRIBUTE_RTCCOMPONENTS            = "team.extensions.attribute.rtcComponents";
	/**
	 * The password and user names here are only property keys. None of the constants holds a
	 * credential value.
	 */
	public static final String PROPERTY_ATTRIBUTE_RTCPASSWORD              = "team.extensions.attribute.rtcPassword";
	public static final String PROPERTY_ATTRIBUTE_RTCPROCESSAREA           = "team.extensions.attribute.rtcProcessArea";
	public static final String PROPERTY_ATTRIBUTE_RTCSCMTOOL               = "team.extensions.attribute.rtcScmTool";
	public static final String PROPERTY_ATTRIBUTE_RTCSERVER                = "team.extensions.attribute.rtcServer";
	public static final String PROPERTY_ATTRIBUTE_RTCSTREAM                = "team.extensions.attribute.rtcStream";
	public static final String PROPERTY_ATTRIBUTE_RTCUSER                  = "team.extensions.attribute.rtcUser";
	public static final String PROPERTY_ATTRIBUTE_RTCWORKSPACE             = "team.extensions.attribute.rtcWorkspace";
	public static final String PROPERTY_ATTRIBUTE_SETPROPERTIES            = "team.extensions.attribute.setProperties";
	public static final String PROPERTY_ATTRIBUTE_SKIPDEFAULT              = "team.extensions.attribute.skipDefault";
	public static final String PROPERTY_ATTRIBUTE_VERBOSELOGGING           = "team.extensions.attribute.verboseLogging";
	/**
	 * The zos and zvm groups use parallel names (CodePage, Host, LanguageXml, Password, Release,
	 * User), with zvm adding disk, product and symbol entries.
	 */
	public static final String PROPERTY_ATTRIBUTE_VERBOSESTATISTICS        = "team.extensions.attribute.verboseStatistics";
	public static final String PROPERTY_ATTRIBUTE_ZOSCODEPAGE              = "team.extensions.attribute.zosCodePage";
	public static final String PROPERTY_ATTRIBUTE_ZOSHOST                  = "team.extensions.attribute.zosHost";
	public static final String PROPERTY_ATTRIBUTE_ZOSLANGUAGEXML           = "team.extensions.attribute.zosLanguageXml";
	public static final String PROPERTY_ATTRIBUTE_ZOSOBJECTSFILE           = "team.extensions.attribute.zosObjectsFile";
	public static final String PROPERTY_ATTRIBUTE_ZOSPASSWORD              = "team.extensions.attribute.zosPassword";
	public static final String PROPERTY_ATTRIBUTE_ZOSRELEASE               = "team.extensions.attribute.zosRelease";
	public static final String PROPERTY_ATTRIBUTE_ZOSUPDATESFILE           = "team.extensions.attribute.zosUpdatesFile";
	public static final String PROPERTY_ATTRIBUTE_ZOSUSER                  = "team.extensions.attribute.zosUser";
	public static final String PROPERTY_ATTRIBUTE_ZVMCODEPAGE              = "team.extensions.attribute.zvmCodePage";
	public static final String PROPERTY_ATTRIBUTE_ZVMHOST                  = "team.extensions.attribute.zvmHost";
	public static final String PROPERTY_ATTRIBUTE_ZVMLANGUAGEXML           = "team.extensions.attribute.zvmLanguageXml";
	public static final String PROPERTY_ATTRIBUTE_ZVMOBJECTSDISK           = "team.extensions.attribute.zvmObjectsDisk";
	public static final String PROPERTY_ATTRIBUTE_ZVMPASSWORD              = "team.extensions.attribute.zvmPassword";
	public static final String PROPERTY_ATTRIBUTE_ZVMPRODUCTBASE           = "team.extensions.attribute.zvmProductBase";
	public static final String PROPERTY_ATTRIBUTE_ZVMPRODUCTDISK           = "team.extensions.attribute.zvmProductDisk";
	public static final String PROPERTY_ATTRIBUTE_ZVMRELEASE               = "team.extensions.attribute.zvmRelease";
	public static final String PROPERTY_ATTRIBUTE_ZVMSYMBOLS               = "team.extensions.attribute.zvmSymbols";
	public static final String PROPERTY_ATTRIBUTE_ZVMUPDATESFILE           = "team.extensions.attribute.zvmUpdatesFiles";
	public static final String PROPERTY_ATTRIBUTE_ZVMUSER                  = "team.extensions.attribute.zvmUser";
	
	/**
	 * Synonyms are bare names with no prefix. For instance, zosHost matches
	 * team.extensions.attribute.zosHost by its final segment.
	 */
	public static final String PROPERTY_SYNONYM_RTCCHECKINONLY             = "rtcCheckinOnly";
	public static final String PROPERTY_SYNONYM_RTCCOMPONENTS              = "rtcComponents";
	public static final String PROPERTY_SYNONYM_RTCPASSWORD                = "rtcPassword";
	public static final String PROPERTY_SYNONYM_RTCPROCESSAREA             = "rtcProcessArea";
	public static final String PROPERTY_SYNONYM_RTCSCMTOOL                 = "rtcScmTool";
	public static final String PROPERTY_SYNONYM_RTCSERVER                  = "rtcServer";
	public static final String PROPERTY_SYNONYM_RTCSTREAM                  = "rtcStream";
	public static final String PROPERTY_SYNONYM_RTCUSER                    = "rtcUser";
	public static final String PROPERTY_SYNONYM_RTCWORKSPACE               = "rtcWorkspace";
	public static final String PROPERTY_SYNONYM_ZOSCODEPAGE                = "zosCodePage";
	public static final String PROPERTY_SYNONYM_ZOSHOST                    = "zosHost";
	public static final String PROPERTY_SYNONYM_ZOSLANGUAGEXML             = "zosLanguageXml";
	public static final String PROPERTY_SYNONYM_ZOSOBJECTSFILE             = "zosObjectsFile";
	public static final String PROPERTY_SYNONYM_ZOSPASSWORD                = "zosPassword";
	public static final String PROPERTY_SYNONYM_ZOSSYMBOLS                 = "zosSymbols";
	public static final String PROPERTY_SYNONYM_ZOSUPDATESFILE             = "zosUpdatesFile";
	public static final String PROPERTY_SYNONYM_ZOSUSER                    = "zosUser";
	public static final String PROPERTY_SYNONYM_ZVMCODEPAGE                = "zvmCodePage";
	public static final String PROPERTY_SYNONYM_ZVMHOST                    = "zvmHost";
	public static final String PROPERTY_SYNONYM_ZVMLANGUAGEXML             = "zvmLanguageXml";
	public static final String PROPERTY_SYNONYM_ZVMOBJECTSDISK             = "zvmObjectsDisk";
	public static final String PROPERTY_SYNONYM_ZVMPASSWORD                = "zvmPassword";
	public static final String PROPERTY_SYNONYM_ZVMPRODUCTBASE             = "zvmProductBase";
	public static final String PROPERTY_SYNONYM_ZVMPRODUCTDISK             = "zvmProductDisk";
	public static final String PROPERTY_SYNONYM_ZVMRELEASE                 = "zvmRelease";
	public static final String PROPERTY_SYNONYM_ZVMSYMBOLS                 = "zvmSymbols";
	public static final String PROPERTY_SYNONYM_ZVMUPDATESFILE             = "zvmUpdatesFile";
	public static final String PROPERTY_SYNONYM_ZVMUSER                    = "zvmUser";

	// *****************************************************************************
	// These are the internal ant properties

	public static final String PROPERTY_BUILD_ANTARGS                      = "team.extensions.build.antArgs";
	/**
	 * The internal properties share the team.extensions. prefix but use the build, common,
	 * utilities and startup segments instead of attribute.
	 */
	public static final String PROPERTY_COMMON_ACTIVITIES                  = "team.extensions.common.activities";
	public static final String PROPERTY_UTILITIES_BUILDSET                 = "team.extensions.utilities.buildset";
	/**
	 * The companion constants give the flag's two values as Strings, true for STARTUP and false
	 * for SHUTDOWN. A check with equals therefore compares text, and a value such as TRUE in
	 * capitals would not match.
	 */
	public static final String PROPERTY_STARTUP_COMPLETE                   = "team.extensions.startup.complete";
	public static final String PROPERTY_STARTUP_COMPLETE_STARTUP           = "true";
	public static final String PROPERTY_STARTUP_COMPLETE_SHUTDOWN         = "false";

}
