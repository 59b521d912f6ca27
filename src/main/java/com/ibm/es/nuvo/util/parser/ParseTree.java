package com.ibm.es.nuvo.util.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules by which a Parser reads an XML document into objects. A rule names the path of an
 * element from the root, such as "/report/status/name" (a trailing '/' is ignored).
 * <ul>
 * <li>A call method rule calls the named method of the current object with the text of the
 * element when the element ends.</li>
 * <li>A set subcomponent rule calls the named method of the current object when the element
 * starts, with the values of the listed attributes (or their defaults when absent); the object it
 * returns is the current object until the element ends.</li>
 * </ul>
 */
public class ParseTree {

	static final class CallMethod {
		final String method;

		CallMethod(String method) {
			this.method = method;
		}
	}

	static final class SetSubcomponent {
		final String method;
		final String[] attributes;
		final String[] defaults;

		SetSubcomponent(String method, String[] attributes, String[] defaults) {
			this.method = method;
			this.attributes = attributes;
			this.defaults = defaults;
		}
	}

	private final Map<String, CallMethod> callMethods = new HashMap<String, CallMethod>();

	private final Map<String, SetSubcomponent> subcomponents = new HashMap<String, SetSubcomponent>();

	public void addCallMethod(String path, String method) {
		callMethods.put(normalize(path), new CallMethod(method));
	}

	public void addSetSubcomponent(String path, String method) {
		addSetSubcomponent(path, method, new String[0], new String[0]);
	}

	/**
	 * @param attributes the attributes of the element whose values are passed to the method, in
	 *            order
	 * @param defaults the value passed for each attribute the element does not have
	 */
	public void addSetSubcomponent(String path, String method, String[] attributes, String[] defaults) {
		subcomponents.put(normalize(path), new SetSubcomponent(method, attributes, defaults));
	}

	CallMethod getCallMethod(String path) {
		return callMethods.get(path);
	}

	SetSubcomponent getSetSubcomponent(String path) {
		return subcomponents.get(path);
	}

	private static String normalize(String path) {
		while (path.length() > 1 && path.endsWith("/")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
