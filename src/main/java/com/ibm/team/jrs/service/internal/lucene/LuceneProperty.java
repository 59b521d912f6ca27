package com.ibm.team.jrs.service.internal.lucene;

/**
 * One field of the text index for a resource: its name, the text that goes into it and the boost
 * the field is given when the document is indexed.
 */
public class LuceneProperty {

	private String name;
	private String content;
	private float boost;

	public LuceneProperty(String name, String content, float boost) {
		this.name = name;
		this.content = content;
		this.boost = boost;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getBoost() {
		return boost;
	}

	public void setBoost(float boost) {
		this.boost = boost;
	}
}
