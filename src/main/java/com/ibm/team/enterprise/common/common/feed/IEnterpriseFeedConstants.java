/*
 * Shared string keys for enterprise feed events: the event category, the extension key holding the
 * event type, and the provider id looked for in feed URLs.
 */
package com.ibm.team.enterprise.common.common.feed;

public interface IEnterpriseFeedConstants {
	public static final String ENTERPRISE_EVENT_CATEGORY = "com.ibm.team.enterprise.event.category"; 
	public static final String EVENT_TYPE = "com.ibm.team.enterprise.event.type";
	public static final String NOTFICATION_MESSAGE = "com.ibm.team.enterprise.event.message";
	public static final String ENTERPRISE_FEED_PROVIDER="ee";
}
