package com.ibm.team.repository.service.feed;

/**
 * A category of a feed entry: a term, the scheme it belongs to and a label
 * for people.
 */
public interface IFeedCategory {

	public String getTerm();

	/**
	 * @throws IllegalArgumentException if the term is null
	 */
	public void setTerm(String term);

	public String getScheme();

	public void setScheme(String scheme);

	public String getLabel();

	public void setLabel(String label);
}
