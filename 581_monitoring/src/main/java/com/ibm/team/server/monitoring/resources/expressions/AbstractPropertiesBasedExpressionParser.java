/*
 * Base for parsers that read rule properties: parse(handler) stores the handler and hands a shared
 * property view to the subclass, which turns entries into expressions via createExpression and
 * reports each one through notifyNewExpression. Fragments added beforehand sit in front of the
 * server configuration, so an added key shadows the configured value of the same name.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;

public abstract class AbstractPropertiesBasedExpressionParser implements
		IExpressionParser {
	
	private static final Log LOGGER = Activator.getLog(AbstractPropertiesBasedExpressionParser.class);
	
	/**
	 * Set only by parse(IExpressionHandler); calling notifyNewExpression before that throws
	 * NullPointerException.
	 */
	private IExpressionHandler handler = null;

	private Properties props = new SmarterServerProperties();

	public final void parse(IExpressionHandler handler) {
		this.handler = handler;
		parse(this.props);
	}
	
	protected void notifyNewExpression(String type, String group, IExpression expression, String rawForm) {
		handler.newExpression(type, group, expression, rawForm);
	}

	protected abstract void parse(Properties props);
	
	/**
	 * Example: " cpu.gt = 90 " stores key "cpu.gt" with value "90"; text without '=' or ending
	 * right after '=' is ignored, while "a= " stores an empty value.
	 */
	public void addFragment(String fragment) {
		int idx = fragment.indexOf('=');
		if (idx > -1) {
			String key = fragment.substring(0, idx).trim();
			if (idx+1 < fragment.length()) {
				String value = fragment.substring(idx+1).trim();
				props.put(key, value);
			}
		}
	}
	
	/**
	 * The operator is matched case-insensitively; an unknown one is logged and yields null, as
	 * does any operator outside the three cases. GT and LT parse the value with Long.valueOf, so
	 * non-numeric text throws NumberFormatException. Example: ("gt", "duration", "5000") returns a
	 * ResolveAndTestExpression for "duration" holding GreaterThan 5000.
	 */
	protected IExpression createExpression(String operator, String attributeName, String expectedValue) {
		Operator op = null;
		try {
			op = Operator.valueOf(operator.toUpperCase());
		} catch (IllegalArgumentException e) {
			logInvalidRule(attributeName);
		}
		IExpression expression = null;
		if (op != null) {
			switch (op) {
				case GT:
					expression = new GreaterThanExpression(Long.valueOf(expectedValue));
					break;
				case EQ:
					expression = new EqualsExpression(expectedValue);
					break;
				case LT:
					expression = new LessThanExpression(Long.valueOf(expectedValue));
					break;
			}
		}
		if (expression != null) {
			ResolveAndTestExpression resolve = new ResolveAndTestExpression(attributeName);
			resolve.addExpression(expression);
			return resolve;
		} else {
			return expression;
		}
	}
	
	protected void logInvalidRule(String key) {
		LOGGER.error(MessageFormat.format("Invalid rule was found.  The rule will be discarded.  The property key is: \"{0}\"", key));
	}
	
	/**
	 * Reads check fragments first, then the server configuration with the given default; writes
	 * land only in the fragment map, and keySet merges configuration, system and fragment keys.
	 */
	class SmarterServerProperties extends Properties {
		private Map<Object, Object> extraProps = new HashMap<Object, Object>();
		
		@Override
		public String getProperty(String key, String defaultValue) {
			Object extra = extraProps.get(key);
			if (extra != null) {
				return extra.toString();
			}
			return SmarterServerJMX.aspectOf().getConfiguration()
					.getStringProperty(key, defaultValue);
		}

		@Override
		public String getProperty(String key) {
			return getProperty(key, null);
		}

		@Override
		public synchronized void putAll(
				Map<? extends Object, ? extends Object> properties) {
			extraProps.putAll(properties);
		}

		@Override
		public synchronized Object put(Object key, Object value) {
			return extraProps.put(key, value);
		}

		@Override
		public Set<Object> keySet() {
			Set<Object> keys = new HashSet<Object>();
			keys.addAll(SmarterServerJMX.aspectOf().getConfiguration().keySet());
			keys.addAll(System.getProperties().keySet());
			keys.addAll(extraProps.keySet());
			return keys;
		}
		
	}
}
