package com.ibm.team.enterprise.build.common.promotion.util;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;

/**
 *         Utility class for promotion build information
 * 
 */

public class PromotionBuildUtil {

	/**
	 * Returns true if the build definition is for an IBM i Promotion build
	 * 
	 * @param buildDefinition
	 * @return boolean
	 */
	public static boolean isIBMiPromotionBuild(IBuildDefinition buildDefinition) {
		// Only the presence of this configuration element id matters; its contents are not
		// inspected.
		IBuildConfigurationElement buildConfigElement = buildDefinition
				.getConfigurationElement("com.ibm.team.enterprise.ibmi.promotion.build");

		if (buildConfigElement != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the build definition is for a z/OS Promotion build
	 * 
	 * @param buildDefinition
	 * @return boolean
	 */
	public static boolean isZosPromotionBuild(IBuildDefinition buildDefinition) {
		IBuildConfigurationElement buildConfigElement = buildDefinition
				.getConfigurationElement("com.ibm.team.enterprise.promotion.build");

		if (buildConfigElement != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the build definition is for a Promotion build
	 * 
	 * @param buildDefinition
	 * @return boolean
	 */
	public static boolean isPromotionBuild(IBuildDefinition buildDefinition) {
		// A definition that has both elements counts as a promotion build. The z/OS element is the
		// one returned by getPromotionBuildConfigurationElement.
		if (isZosPromotionBuild(buildDefinition) || isIBMiPromotionBuild(buildDefinition)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the build definition instance is for an IBM i Promotion build
	 * 
	 * @param buildDefinitionInstance
	 * @return boolean
	 */
	public static boolean isIBMiPromotionBuild(IBuildDefinitionInstance buildDefinitionInstance) {
		IBuildConfigurationElement buildConfigElement = buildDefinitionInstance
				.getConfigurationElement("com.ibm.team.enterprise.ibmi.promotion.build");

		if (buildConfigElement != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the build definition instance is for a z/OS Promotion build
	 * 
	 * @param buildDefinitionInstance
	 * @return boolean
	 */
	public static boolean isZosPromotionBuild(IBuildDefinitionInstance buildDefinitionInstance) {
		IBuildConfigurationElement buildConfigElement = buildDefinitionInstance
				.getConfigurationElement("com.ibm.team.enterprise.promotion.build");

		if (buildConfigElement != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the build definition instance is for a Promotion build
	 * 
	 * @param buildDefinitionInstance
	 * @return boolean
	 */
	public static boolean isPromotionBuild(IBuildDefinitionInstance buildDefinitionInstance) {
		// Same rule as the definition overload, applied to a build definition instance.
		if (isZosPromotionBuild(buildDefinitionInstance) || isIBMiPromotionBuild(buildDefinitionInstance)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the Promotion configuration element from the given Promotion build definition
	 * 
	 * @param buildDefinition
	 * @return the promotion configuration element, or null if it is not a promotion build
	 */
	public static IBuildConfigurationElement getPromotionBuildConfigurationElement(IBuildDefinition buildDefinition) {
		IBuildConfigurationElement buildConfigElement = null;
		// The z/OS element is checked first, so it takes precedence when both are present. When
		// neither is present, null is returned.
		if (isZosPromotionBuild(buildDefinition)) {
			buildConfigElement = buildDefinition.getConfigurationElement("com.ibm.team.enterprise.promotion.build");
		} else if (isIBMiPromotionBuild(buildDefinition)) {
			buildConfigElement = buildDefinition.getConfigurationElement("com.ibm.team.enterprise.ibmi.promotion.build");
		}

		return buildConfigElement;
	}

	/**
	 * Builds path + separator + dir + "_" + label + extension. For example, ("/var/logs", "L1",
	 * "promo", ".log", "/") gives "/var/logs/promo_L1.log". Returns null when concurrentLogsDir is
	 * null or empty.
	 */
	public static String getConcurrentFilePath(String concurrentLogPath, String buildLabel, 
			String concurrentLogsDir, String logFileExtension, String dirSeperator) {
		String logFilePath = null;

		// Determine available log file path and name.
		if (concurrentLogsDir != null && !concurrentLogsDir.isEmpty()) {

			// Determine full log path.
			StringBuilder pathBuilder = new StringBuilder();
			if (concurrentLogPath != null && concurrentLogPath.length() > 0) {
				pathBuilder.append(concurrentLogPath);
				// No separator is added when the path already ends in either slash style, so
				// "/var/logs/" does not become "/var/logs//".
				if (!concurrentLogPath.endsWith("/") && !concurrentLogPath.endsWith("\\")) {
					pathBuilder.append(dirSeperator);
				}
			}
			pathBuilder.append(concurrentLogsDir);

			// Append build label if supported.
			if (buildLabel != null) {
				// Any non-null label adds the underscore, even an empty one, which gives "promo_".
				pathBuilder.append('_');
				pathBuilder.append(buildLabel);
			}

			// Append file extension.
			if (logFileExtension != null) {
				// The extension is appended as given, so it must include its own dot.
				pathBuilder.append(logFileExtension);
			}

			// Set log file path.
			logFilePath = pathBuilder.toString();

		}

		return logFilePath;

	}
}
