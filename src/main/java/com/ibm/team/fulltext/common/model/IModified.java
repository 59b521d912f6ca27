package com.ibm.team.fulltext.common.model;

/**
 * Supplies an artifact's modified time stamp; InformationArtifactAdapter reports 0 until
 * setModified is called.
 */
public interface IModified {
	/**
	 * @return The modified time stamp of the artifact
	 */
	public long modified();
}
