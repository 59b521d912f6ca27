package com.ibm.team.enterprise.build.common.promotion.util;

import com.ibm.team.enterprise.build.common.promotion.IPromotableResource;
import com.ibm.team.scm.common.IVersionableHandle;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Holds the inputs for one promotion build. The type and promotionType are fixed at construction.
 * Which build map list is set depends on the constructor used.
 */
public class PromotionInfo {

	private Map<String, IPromotableResource> fPromotableResources;
	private List<BuildMapEntry> fTemporaryBuildMaps;
	private List<BuildMapEntry> fFinalBuildMaps;
	private final PromotionBuildType type;
	private final PromotionType promotionType;
	private String sourceHFSDir;
	private String targetHFSDir;

	/**
	 * The values are: oldzos, zos, ibmi;
	 * 
	 */
	public static enum PromotionBuildType {	oldzos, zos, ibmi }
	public static enum PromotionType { unspecified, component, workitem }

	/**
	 * Class used to represent a Build Map Entry of a Build.
	 * 
	 */
	public static class BuildMapEntry {
		/**
		 * These fields are public and unchecked. The versionable may be null.
		 */
		public URI uri;
		public String label;
		public String versionId;
		public IVersionableHandle versionable;
	}

	/**
	 * @param promotableResources
	 *            Map<String, IPromotableResource>
	 * @param temporaryBuildMaps
	 *            List<BuildMapEntry>. Each entry holds:
	 *            <ul>
	 *            <li>URI</li>
	 *            <li>Build Map Label</li>
	 *            <li>Build Version Identifier</li>
	 *            <li>IVersionableHandle - Versionable for that Build Map Entry. Can be null</li>
	 *            </ul>
	 * @param type
	 *            PromotionBuildType
	 * @param promotionType PromotionType
	 */
	public PromotionInfo(Map<String, IPromotableResource> promotableResources, List<BuildMapEntry> temporaryBuildMaps,
			PromotionBuildType type, PromotionType promotionType) {
		// This constructor leaves the final build maps null until setFinalBuildMaps is called.
		this.fPromotableResources = promotableResources;
		this.fTemporaryBuildMaps = temporaryBuildMaps;
		this.type = type;
		this.promotionType = promotionType;
	}

	/**
	 * @param finalBuildMaps
	 *            List<BuildMapEntry>
	 * @param type
	 *            PromotionBuildType
	 * @param promotionType PromotionType
	 */
	public PromotionInfo(List<BuildMapEntry> finalBuildMaps, PromotionBuildType type, PromotionType promotionType) {
		// This constructor leaves the promotable resources and temporary build maps null until
		// their setters are called.
		this.fFinalBuildMaps = finalBuildMaps;
		this.type = type;
		this.promotionType = promotionType;
	}

	/**
	 * Sets the promotable resources
	 * 
	 * @param promotableResources
	 *            Map<String, IPromotableResource>
	 */
	public void setPromotableResources(Map<String, IPromotableResource> promotableResources) {
		this.fPromotableResources = promotableResources;
	}

	/**
	 * Get the promotable resources: Map<String, IPromotableResource>.
	 * 
	 * @return Map<String, IPromotableResource>
	 */
	public Map<String, IPromotableResource> getPromotableResources() {
		return fPromotableResources;
	}

	/**
	 * Sets the temporary build maps
	 * 
	 * @param buildMaps
	 *            List<BuildMapEntry>
	 */
	public void setTemporaryBuildMaps(List<BuildMapEntry> buildMaps) {
		this.fTemporaryBuildMaps = buildMaps;
	}

	/**
	 * Returns the temporary build maps: List<BuildMapEntry>
	 * 
	 * @return List<BuildMapEntry>
	 */
	public List<BuildMapEntry> getTemporaryBuildMaps() {
		return fTemporaryBuildMaps;
	}

	/**
	 * Sets the final build maps
	 * 
	 * @param buildMaps
	 *            List<BuildMapEntry>
	 */
	public void setFinalBuildMaps(List<BuildMapEntry> buildMaps) {
		this.fFinalBuildMaps = buildMaps;
	}

	/**
	 * Returns the final build maps: List<BuildMapEntry>
	 * 
	 * @return List<BuildMapEntry>
	 */
	public List<BuildMapEntry> getFinalBuildMaps() {
		return fFinalBuildMaps;
	}

	/**
	 * Retrieve the type of Promotion build
	 * 
	 * @return PromotionBuildType type
	 */
	public PromotionBuildType getPromotionBuildType() {
		return this.type;
	}

	/**
	 * Retrieve the type of Promotion
	 * 
	 * @return PromotionType promotionType
	 */
	public PromotionType getPromotionType() {
		return this.promotionType;
	}

	/**
	 * @return the sourceHFSDir
	 */
	public String getSourceHFSDir() {
		return sourceHFSDir;
	}

	/**
	 * Set the HFS Directory for the Source build output.
	 * A trailing slash is appended if missing.
	 * 
	 * @param sourceHFSDir the sourceHFSDir to set
	 */
	public void setSourceHFSDir(String sourceHFSDir) {
		// "/u/build" is stored as "/u/build/". Null or empty values are stored unchanged, so
		// getSourceHFSDir can return either.
		this.sourceHFSDir = sourceHFSDir;
		// Ensure path has a trailing slash (if value is not empty).
		if (sourceHFSDir != null && !sourceHFSDir.isEmpty() && !sourceHFSDir.endsWith("/")) {
			this.sourceHFSDir += "/";
		}
	}

	/**
	 * @return the targetHFSDir
	 */
	public String getTargetHFSDir() {
		return targetHFSDir;
	}

	/**
	 * Set the HFS Directory for the Target build output.
	 * A trailing slash is appended if missing.
	 * 
	 * @param targetHFSDir the targetHFSDir to set
	 */
	public void setTargetHFSDir(String targetHFSDir) {
		// Same rule as setSourceHFSDir: "/u/out" becomes "/u/out/". Null or empty values are kept
		// as given.
		this.targetHFSDir = targetHFSDir;
		// Ensure path has a trailing slash (if value is not empty).
		if (targetHFSDir != null && !targetHFSDir.isEmpty() && !targetHFSDir.endsWith("/")) {
			this.targetHFSDir += "/";
		}
	}

}
