/*
 * Describes the inputs of a create-friend task as an AbstractTaskIO built from an
 * IExecutionContext. It carries an admin HttpContext, a consumer key and secret, a friend name,
 * the friend's root-services string, an internal flag, and the URI of the new friend. Each value
 * has a matching getter and setter.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class CreateFriendTaskInput extends AbstractTaskIO {
	/**
	 * Static key fields shared by all instances, one per property plus NS.
	 */
	private static String NS;
	
	private static String ADMIN_CONTEXT;
	private static String CONSUMER_KEY;
	private static String CONSUMER_SECRET;
	private static String FRIEND_NAME;
	private static String FRIEND_ROOT_SERVICES;
	private static String INTERNAL;
	private static String NEW_FRIEND_URI;

	public CreateFriendTaskInput(IExecutionContext context) {
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n\tHttpContext cannot be resolved to a type\n");
	}

	@Override
	public void clear() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public HttpContext getAdminHttpContext() {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n");
	}

	public String getConsumerKey() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getConsumerSecret() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getFriendName() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getFriendRootServices() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The flag is a boxed Boolean rather than a primitive, so null is a third state. A caller must
	 * handle null before unboxing.
	 */
	public Boolean getInternal() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The new friend is exposed as a java.net.URI, while the root services value above is a plain
	 * String.
	 */
	public URI getNewFriendUri() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setAdminHttpContext(HttpContext adminUser) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	public void setConsumerKey(String consumerKey) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setConsumerSecret(String consumerSecret) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setFriendName(String name) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setFriendRootServices(String rootServices) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setInternal(Boolean value) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setNewFriendUri(URI newFriend) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
