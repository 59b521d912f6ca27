package com.ibm.team.jrs.service.internal.lucene;

/**
 * A single search hit.
 * 
 */
public class LuceneHit {

	private String resourceUri =  null;
	private float score = 0;

	/**
	 * Create a new hit
	 * 
	 * @param resourceUri URI of the matching resource
	 * @param score score of the match
	 */
	public LuceneHit(String resourceUri, float score) {
		this.resourceUri = resourceUri;
		this.score = score;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}
	
	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

}
