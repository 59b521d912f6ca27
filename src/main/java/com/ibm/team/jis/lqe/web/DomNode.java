/*
 * Renders a tree of nodes as markup text: each subclass supplies its tag name, and toString picks
 * one of four templates by whether the node has attributes and children. Children render
 * recursively in the order they were added.
 */
package com.ibm.team.jis.lqe.web;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DomNode {

	/**
	 * In these templates {0} is the tag, {1} the attribute string or child markup, and {2} the
	 * child markup.
	 */
	private static final String TAG_NOATTR_NOCHILD = "<{0} />";
	private static final String TAG_ATTR_NOCHILD = "<{0} {1} />";
	private static final String TAG_NOATTR_CHILD = "<{0}>{1}</{0}>";
	private static final String TAG_ATTR_CHILD = "<{0} {1}>{2}</{0}>";

	private Map<String, String> attributes = new HashMap<String, String>();

	private List<DomNode> childNodes = new ArrayList<DomNode>();

	public abstract String getTagName();

	public void addChildNode(DomNode node) {
		this.childNodes.add(node);
	}

	/**
	 * Inserts at that position and shifts later children; an index outside 0..size throws
	 * IndexOutOfBoundsException.
	 */
	public void addChildNode(int index, DomNode node) {
		this.childNodes.add(index, node);
	}

	public void setAttribute(String name, String value) {
		this.attributes.put(name, value);
	}

	protected String getAttribute(String name) {
		return this.attributes.get(name);
	}

	/**
	 * A div node with attribute id=a and one bare br child renders as <div id="a"><br /></div>.
	 */
	@Override
	public String toString() {
		if (this.childNodes.size() == 0) {
			if (this.attributes.size() == 0) {
				return MessageFormat.format(TAG_NOATTR_NOCHILD, new Object[] { getTagName() });
			} else {
				return MessageFormat.format(TAG_ATTR_NOCHILD, new Object[] { getTagName(), getAttrString() });
			}
		} else {
			if (this.attributes.size() == 0) {
				return MessageFormat.format(TAG_NOATTR_CHILD, new Object[] { getTagName(), getChildString() });
			} else {
				return MessageFormat.format(TAG_ATTR_CHILD, new Object[] { getTagName(), getAttrString(), getChildString() });
			}
		}
	}

	/**
	 * Attributes are joined with single spaces in HashMap iteration order, which need not match
	 * the order they were set.
	 */
	private String getAttrString() {
		StringBuilder attrSb = new StringBuilder();
		for (String attr : attributes.keySet()) {
			if (attrSb.length() > 0) {
				attrSb.append(' ');
			}
			attrSb.append(MessageFormat.format("{0}=\"{1}\"", new Object[] { attr, attributes.get(attr) }));
		}

		return attrSb.toString();
	}

	private String getChildString() {
		StringBuilder childSb = new StringBuilder();
		for (DomNode node : this.childNodes) {
			childSb.append(node.toString());
		}

		return childSb.toString();
	}
}
