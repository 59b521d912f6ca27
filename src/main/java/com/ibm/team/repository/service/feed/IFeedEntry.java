/*
 * Describes one feed entry through paired setters and getters for its id, titles, activity type,
 * update time, author, summary, link and category, plus a contributor list that can be added to or
 * cleared. Namespaces registered with addNamespace are exposed through getNamespaces, and
 * addTextElement and addPersonElement attach further named elements beyond the fixed fields.
 */
package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

public interface IFeedEntry {

	public Map<String, String> getNamespaces();

	public void setId(UUID id);

	public void setTitle(IFeedText title);

	public void setActivityStreamTitle(IFeedText activitystreamtitle);

	public void setActivityType(IFeedText activitystreamtitle);

	public void setUpdated(Timestamp updated);

	public void setAuthor(IFeedPerson author);

	public void setSummary(IFeedText summary);

	public void setLink(IFeedLink link);

	public void setCategory(IFeedCategory category);

	public UUID getId();

	public IFeedText getTitle();

	public Timestamp getUpdated();

	public IFeedPerson getAuthor();

	public IFeedText getSummary();

	public IFeedLink getLink();

	public IFeedText getActivityStreamTitle();
	
	public IFeedText getActivityType();

	public IFeedCategory getCategory();

	public Collection getContributors();

	public void addContributor(IFeedPerson contributor);

	public void clearContributors();

	public void addNamespace(String name, String uri);

    public void addTextElement(String name, IFeedText value);

    public void addPersonElement(String name, IFeedPerson person);

}
