/*
 * Carries the inputs for a full create-friend task: an HTTP context, consumer and friend names,
 * the friend's root services location, an internal flag, a preauthorized user id, and source and
 * target base URLs. Each value is set and read back as an attribute of the AbstractTaskIO base
 * under a key prefixed with this class's canonical name, and clear() removes all eight keys.
 * Unlike FullCreateProjectLinkTaskInput, the root services location and the base URLs are held as
 * plain Strings, not URI objects.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class FullCreateFriendTaskInput extends AbstractTaskIO {

	private static final String NS = FullCreateFriendTaskInput.class.getCanonicalName() + ".";
	
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	private static final String CONSUMER_NAME = NS + "CONSUMER_NAME";
	private static final String FRIEND_NAME = NS + "FRIEND_NAME";
	private static final String FRIEND_ROOT_SERVICES = NS + "FRIEND_ROOT_SERVICES";
	private static final String INTERNAL = NS + "INTERNAL";
	private static final String PREAUTHORIZED_USER_ID = NS + "PREAUTHORIZED_USER_ID";
	private static final String SOURCE_BASE_URL = NS + "SOURCE_BASE_URL";
	private static final String TARGET_BASE_URL = NS + "TARGET_BASE_URL";

	public FullCreateFriendTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * Removes all eight keys declared above, so a key added later must also be listed here.
	 */
	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(CONSUMER_NAME);
		removeAttribute(FRIEND_NAME);
		removeAttribute(FRIEND_ROOT_SERVICES);
		removeAttribute(INTERNAL);
		removeAttribute(PREAUTHORIZED_USER_ID);
		removeAttribute(SOURCE_BASE_URL);
		removeAttribute(TARGET_BASE_URL);
	}

	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	public String getConsumerName() {
		return getStringAttribute(CONSUMER_NAME);
	}

	public String getFriendName() {
		return getStringAttribute(FRIEND_NAME);
	}

	/**
	 * Stored as a String rather than a URI, so no URI parsing or validation happens on set or get.
	 */
	public String getFriendRootServices() {
		return getStringAttribute(FRIEND_ROOT_SERVICES);
	}
	
	/**
	 * Boxed Boolean: a caller that unboxes a null result gets NullPointerException.
	 */
	public Boolean getInternal() {
		return getBooleanAttribute(INTERNAL);
	}
	
	public String getPreauthorizedUserId() {
		return getStringAttribute(PREAUTHORIZED_USER_ID);
	}

	/**
	 * Source and target base URLs use separate keys; setting one never affects the other.
	 */
	public String getSourceBaseUrl() {
		return getStringAttribute(SOURCE_BASE_URL);
	}

	public String getTargetBaseUrl() {
		return getStringAttribute(TARGET_BASE_URL);
	}
	
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	public void setConsumerName(String consumerName) {
		setAttribute(CONSUMER_NAME, consumerName);
	}

	public void setFriendName(String friendName) {
		setAttribute(FRIEND_NAME, friendName);
	}
	
	public void setFriendRootServices(String friendRootServices) {
		setAttribute(FRIEND_ROOT_SERVICES, friendRootServices);
	}
	
	public void setInternal(Boolean internal) {
		setAttribute(INTERNAL, internal);
	}

	public void setPreauthorizedUserId(String preauthorizedUserId) {
		setAttribute(PREAUTHORIZED_USER_ID, preauthorizedUserId);
	}

	public void setSourceBaseUrl(String sourceBaseUrl) {
		setAttribute(SOURCE_BASE_URL, sourceBaseUrl);
	}

	public void setTargetBaseUrl(String targetBaseUrl) {
		setAttribute(TARGET_BASE_URL, targetBaseUrl);
	}

}
