package com.ibm.team.jfs.app.xml.xtree;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Where the reading of an XML document stands: the XPath of the current element, with the
 * position of each step among the siblings of its name ("/feed[1]/entry[2]"), and the base URI
 * (xml:base) in force there.
 */
public class XPathContext {

	private static final class Level {
		final String step;
		final String xmlBase;
		final Map<String, Integer> childCounts = new HashMap<String, Integer>();

		Level(String step, String xmlBase) {
			this.step = step;
			this.xmlBase = xmlBase;
		}
	}

	private final Stack<Level> levels = new Stack<Level>();
	private final Map<String, Integer> rootCounts = new HashMap<String, Integer>();

	/**
	 * Enters an element.
	 *
	 * @param nodeName the name of the element
	 * @param xmlBase the xml:base the element declares, or null
	 */
	public void push(String nodeName, String xmlBase) {
		Map<String, Integer> counts = levels.isEmpty() ? rootCounts : levels.peek().childCounts;
		Integer count = counts.get(nodeName);
		int position = count == null ? 1 : count.intValue() + 1;
		counts.put(nodeName, Integer.valueOf(position));
		String base = xmlBase != null ? xmlBase : currentXmlBase();
		levels.push(new Level(nodeName + '[' + position + ']', base));
	}

	/** Leaves the current element. */
	public void pop() {
		levels.pop();
	}

	/** @return the XPath of the current element, "" outside the document element */
	public String currentPath() {
		StringBuilder path = new StringBuilder();
		for (Level level : levels) {
			path.append('/').append(level.step);
		}
		return path.toString();
	}

	/** @return the xml:base in force at the current element (of the innermost that declares one), or null */
	public String currentXmlBase() {
		return levels.isEmpty() ? null : levels.peek().xmlBase;
	}
}
