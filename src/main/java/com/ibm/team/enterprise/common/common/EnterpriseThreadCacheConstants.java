/*
 * Holds the string keys that name EnterpriseThreadCache sub-caches; a key must be enabled with
 * enableSubcache on the current thread before put stores anything under it, and get returns null
 * until then.
 */
package com.ibm.team.enterprise.common.common;

/**
 * Constants used by the EnterpriseThreadCache to access sub-caches
 */
final public class EnterpriseThreadCacheConstants {
		
	// Service Cache Keys
	final public static String ISystemDefinitionService = "com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionModelService";
	final public static String DeliveryContext  = "com.ibm.team.enterprise.internal.promotion.common.DeliveryContext";
	final public static String IPromotionService = "com.ibm.team.enterprise.promotion.common.IPromotionService";
	final public static String IPackagingService = "com.ibm.team.enterprise.packaging.common.IPackagingService";
	final public static String IEnterpriseBuildPreprocService = "com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildPreprocService";
	final public static String IBuildableSubsetService = "com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService";
	
	/**
	 * Unlike the keys above, this is a plain name rather than a fully qualified type name; any
	 * unique string works, since sub-caches are matched by exact key in a HashMap.
	 */
	final public static String Cache_Key_VersionableCache = "VersionableCacheUtility";

	// sub-cache key for the DD translator's unresolved files
	final public static String DD_TRANSLATOR_CACHE_FOR_UNRESOLVED_FILES = "DD_TRANSLATOR_CACHE_FOR_UNRESOLVED_FILES";
}
