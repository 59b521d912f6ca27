package com.ibm.team.repository.service.feed;

/**
 * A person of a feed (an author or a contributor of an entry).
 */
public interface IFeedPerson {

	public String getName();

	public void setName(String name);

	public String getEmail();

	public void setEmail(String email);

	public String getUri();

	public void setUri(String uri);
}
