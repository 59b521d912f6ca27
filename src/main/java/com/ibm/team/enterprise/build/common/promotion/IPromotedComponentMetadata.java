package com.ibm.team.enterprise.build.common.promotion;

import java.util.Map;

/**
 * Stores information related by volume id (int) and last revision pulled
 * from the target build result.
 */
public interface IPromotedComponentMetadata {
	public String getId();
	/**
	 * Keyed by Integer volume id, so it holds at most one revision string per volume.
	 */
	public Map<Integer, String> getVolumeRevisions();
}
