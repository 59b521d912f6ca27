package com.ibm.rdm.fronting.server.core;

import com.google.common.base.Objects;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of a service request, kept by name. Subclasses give typed accessors over the
 * named parameters and list the parameters that travel as HTTP headers.
 */
public class ServiceParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String OAUTH_KEY = "oauth"; //$NON-NLS-1$

	/**
	 * What a sequence of requests does when one of them fails.
	 */
	public static enum ExecutionExceptionStrategy {
		/** the failure is kept in the request's exchange and the remaining requests still run */
		IGNORE_AND_CONTINUE
	}

	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	private Map<String, Object> userData = new LinkedHashMap<String, Object>();

	private ExecutionExceptionStrategy exceptionStrategy;

	public ServiceParams() {
	}

	/**
	 * Creates parameters holding a copy of the parameters of <code>rhs</code>.
	 */
	protected ServiceParams(ServiceParams rhs) {
		if (rhs != null) {
			internalSetParameters(rhs, new LinkedHashMap<String, Object>(rhs.parameters), false);
		}
	}

	protected Object getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * Sets a parameter; a <code>null</code> value removes it.
	 */
	protected void setParameter(String name, Object value) {
		if (value == null) {
			parameters.remove(name);
		} else {
			parameters.put(name, value);
		}
	}

	/**
	 * A parameter may hold a Boolean (set in code) or a String (taken from a header).
	 */
	protected boolean getBoolean(String name, boolean defaultValue) {
		Object value = parameters.get(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value != null) {
			return Boolean.parseBoolean(value.toString().trim());
		}
		return defaultValue;
	}

	/**
	 * A parameter may hold a Number (set in code) or a String (taken from a header).
	 */
	protected int getInt(String name, int defaultValue) {
		Object value = parameters.get(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			return Integer.parseInt(value.toString().trim());
		}
		return defaultValue;
	}

	public Object internalGetParameter(String name) {
		return getParameter(name);
	}

	public void internalSetParameter(String name, Object value) {
		setParameter(name, value);
	}

	/**
	 * @return the live map of the parameters
	 */
	public Map<String, Object> internalGetParameters() {
		return parameters;
	}

	/**
	 * Takes <code>params</code> as the parameters of this object. Subclasses adjust the map
	 * after calling this.
	 * 
	 * @param src
	 *            the parameters the map comes from, or <code>null</code>
	 * @param params
	 *            the map to hold
	 * @param sharing
	 *            <code>true</code> when the map is that of <code>src</code> itself (both see the same
	 *            values), <code>false</code> when it is a copy
	 */
	public void internalSetParameters(ServiceParams src, Map<String, Object> params, boolean sharing) {
		this.parameters = params;
		if (src != null) {
			this.userData = sharing ? src.userData : new LinkedHashMap<String, Object>(src.userData);
			this.exceptionStrategy = src.exceptionStrategy;
		}
	}

	/**
	 * @return the names of the parameters that travel as HTTP headers (none at this level)
	 */
	public Iterator<String> internalHeaderNames() {
		return Collections.<String> emptyIterator();
	}

	/**
	 * @return the header parameters that are set, as header name and value
	 */
	public Collection<Map.Entry<String, String>> internalToHeaders() {
		List<Map.Entry<String, String>> result = new ArrayList<Map.Entry<String, String>>();
		Iterator<String> names = internalHeaderNames();
		while (names.hasNext()) {
			String name = names.next();
			Object value = parameters.get(name);
			if (value != null) {
				result.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value.toString()));
			}
		}
		return result;
	}

	/**
	 * Views these parameters as parameters of another type. The new object shares the parameters
	 * of this one.
	 */
	public <T extends ServiceParams> T as(Class<T> type) {
		if (type.isInstance(this)) {
			return type.cast(this);
		}
		T result;
		try {
			result = type.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(type.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
		result.internalSetParameters(this, parameters, true);
		return result;
	}

	/**
	 * Copies these parameters into <code>target</code>.
	 * 
	 * @return <code>target</code>
	 */
	public <T extends ServiceParams> T copy(T target) {
		transferToNew(target);
		return target;
	}

	/**
	 * Gives <code>p</code> a copy of these parameters.
	 */
	@Deprecated
	protected void transferToNew(ServiceParams p) {
		p.internalSetParameters(this, new LinkedHashMap<String, Object>(parameters), false);
	}

	/**
	 * @return the parameters as they are shown by {@link #toString()}
	 */
	protected Map<String, Object> transformToStringParams(Map<String, Object> params) {
		return params;
	}

	public ServiceParams setExceptionStrategy(ExecutionExceptionStrategy strategy) {
		this.exceptionStrategy = strategy;
		return this;
	}

	public OAuthAccessToken getOauthToken() {
		return (OAuthAccessToken) getParameter(OAUTH_KEY);
	}

	public ServiceParams setOauthToken(OAuthAccessToken token) {
		setParameter(OAUTH_KEY, token);
		return this;
	}

	/**
	 * @return data that the caller attached to these parameters (not sent with the request)
	 */
	public Object getUserData(String key) {
		return userData.get(key);
	}

	public void setUserData(String key, Object value) {
		userData.put(key, value);
	}

	/**
	 * @return the helper that builds {@link #toString()}; subclasses add their own entries
	 */
	protected Objects.ToStringHelper getToStringHelper() {
		return Objects.toStringHelper(this).add("params", transformToStringParams(parameters)); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getToStringHelper().toString();
	}
}
