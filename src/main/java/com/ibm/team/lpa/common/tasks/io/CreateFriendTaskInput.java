/*
 * Carries the inputs for creating a friend entry: an admin HTTP context, a consumer key and
 * secret, a friend name, a root services string, an internal flag and a new friend URI. Each
 * getter and setter pair maps one value to one prefixed key through the inherited attribute
 * methods, so the getter's type matches whatever the setter stored. clear() removes all seven
 * keys, so a key added here also needs a removal there.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class CreateFriendTaskInput extends AbstractTaskIO {
	
	/**
	 * Building keys from the canonical class name means ADMIN_CONTEXT here is a different string
	 * from the ADMIN_CONTEXT key in the add-members input class.
	 */
	private static final String	NS					= CreateFriendTaskInput.class.getCanonicalName() + ".";
	private static final String	ADMIN_CONTEXT		= NS + "ADMIN_CONTEXT";
	private static final String	CONSUMER_KEY		= NS + "CONSUMER_KEY";
	private static final String	CONSUMER_SECRET		= NS + "CONSUMER_SECRET";
	private static final String	FRIEND_NAME			= NS + "FRIEND_NAME";
	private static final String	FRIEND_ROOT_SERVICES	= NS + "FRIEND_ROOT_SERVICES";
	private static final String	INTERNAL			= NS + "INTERNAL";
	private static final String	NEW_FRIEND_URI		= NS + "NEW_FRIEND_URI";
	
	public CreateFriendTaskInput(IExecutionContext ctx) {
		super(ctx);
	}
	
	@Override
	public void clear() {
		removeAttribute(ADMIN_CONTEXT);
		removeAttribute(CONSUMER_KEY);
		removeAttribute(CONSUMER_SECRET);
		removeAttribute(FRIEND_NAME);
		removeAttribute(FRIEND_ROOT_SERVICES);
		removeAttribute(INTERNAL);
		removeAttribute(NEW_FRIEND_URI);
	}
	
	public HttpContext getAdminHttpContext() {
		return getHttpContextAttribute(ADMIN_CONTEXT);
	}
	
	public String getConsumerKey() {
		return getStringAttribute(CONSUMER_KEY);
	}
	
	public String getConsumerSecret() {
		return getStringAttribute(CONSUMER_SECRET);
	}
	
	public String getFriendName() {
		return getStringAttribute(FRIEND_NAME);
	}
	
	/**
	 * The friend root services value is kept as a plain String, while the new friend URI is kept
	 * as a URI.
	 */
	public String getFriendRootServices() {
		return getStringAttribute(FRIEND_ROOT_SERVICES);
	}
	
	/**
	 * Returns a boxed Boolean; if the stored value is null, assigning the result to a primitive
	 * boolean throws NullPointerException.
	 */
	public Boolean getInternal() {
		return getBooleanAttribute(INTERNAL);
	}
	
	public URI getNewFriendUri() {
		return getUriAttribute(NEW_FRIEND_URI);
	}
	
	public void setAdminHttpContext(HttpContext adminHttpContext) {
		setAttribute(ADMIN_CONTEXT, adminHttpContext);
	}
	
	public void setConsumerKey(String consumerKey) {
		setAttribute(CONSUMER_KEY, consumerKey);
	}
	
	public void setConsumerSecret(String consumerSecret) {
		setAttribute(CONSUMER_SECRET, consumerSecret);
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
	
	public void setNewFriendUri(URI newFriendUri) {
		setAttribute(NEW_FRIEND_URI, newFriendUri);
	}
	
}
