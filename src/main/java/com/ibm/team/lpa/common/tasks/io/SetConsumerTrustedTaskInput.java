/*
 * Typed accessors over the attribute store inherited from AbstractTaskIO, holding a task's admin
 * HTTP context, consumer key and the URI to call to mark that consumer trusted. Each key is
 * prefixed with this class's canonical name and a dot, so these entries stay distinct from those
 * of other task input or output classes sharing the same execution context. clear() removes all
 * three keys, and a getter returns whatever the store yields for an unset key.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class SetConsumerTrustedTaskInput extends AbstractTaskIO {

	private final static String NS = SetConsumerTrustedTaskInput.class
			.getCanonicalName() + ".";

	private final static String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";

	private final static String CONSUMER_KEY = NS + "CONSUMER_KEY";

	private final static String SET_CONSUMER_TRUSTED_URI = NS
			+ "SET_CONSUMER_TRUSTED_URI";

	public SetConsumerTrustedTaskInput(IExecutionContext context) {

		super(context);

	}

	@Override
	public void clear() {

		this.removeAttribute(ADMIN_CONTEXT);

		this.removeAttribute(CONSUMER_KEY);

		this.removeAttribute(SET_CONSUMER_TRUSTED_URI);

	}

	public HttpContext getAdminHttpContext() {

		return this.getHttpContextAttribute(ADMIN_CONTEXT);

	}

	public String getConsumerKey() {

		return this.getStringAttribute(CONSUMER_KEY);

	}

	public URI getSetConsumerTrustedUri() {

		return this.getUriAttribute(SET_CONSUMER_TRUSTED_URI);

	}

	public void setAdminHttpContext(HttpContext adminHttpContext) {

		this.setAttribute(ADMIN_CONTEXT, adminHttpContext);

	}

	public void setConsumerKey(String consumerKey) {

		this.setAttribute(CONSUMER_KEY, consumerKey);

	}

	public void setSetConsumerTrustedUri(URI setConsumerTrustedUri) {

		this.setAttribute(SET_CONSUMER_TRUSTED_URI, setConsumerTrustedUri);

	}

}
