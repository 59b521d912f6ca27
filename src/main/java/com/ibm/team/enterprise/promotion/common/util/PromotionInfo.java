package com.ibm.team.enterprise.promotion.common.util;

import com.ibm.team.enterprise.promotion.common.IPromotableResource;

import java.util.List;
import java.util.Map;

/**
 * Holds what one promotion build promotes: the promotable resources keyed by their source name,
 * the slugs of the temporary build maps and, once set, the final build maps by label.
 */
public class PromotionInfo {

	/**
	 * The values are: oldzos, zos, ibmi.
	 */
	public static enum PromotionBuildType { oldzos, zos, ibmi }

	private Map<String, IPromotableResource> fPromotableResources;
	private List<String> fTemporaryBuildMapSlugs;
	private Map<String, String> fFinalBuildMapLabelsAndSlugs;
	private final PromotionBuildType type;

	public PromotionInfo(Map<String, IPromotableResource> promotableResources,
			List<String> temporaryBuildMapSlugs, PromotionBuildType type) {
		this.fPromotableResources = promotableResources;
		this.fTemporaryBuildMapSlugs = temporaryBuildMapSlugs;
		this.type = type;
	}

	public Map<String, IPromotableResource> getPromotableResources() {
		return fPromotableResources;
	}

	public List<String> getTemporaryBuildMapSlugs() {
		return fTemporaryBuildMapSlugs;
	}

	public Map<String, String> getFinalBuildMapLabelsAndSlugs() {
		return fFinalBuildMapLabelsAndSlugs;
	}

	public void setFinalBuildMapLabelsAndSlugs(Map<String, String> finalBuildMapLabelsAndSlugs) {
		this.fFinalBuildMapLabelsAndSlugs = finalBuildMapLabelsAndSlugs;
	}

	public PromotionBuildType getPromotionBuildType() {
		return this.type;
	}

}
