/*
 * HTML anchor element whose href and id are attributes and whose title is its only child text
 * node.
 */
package com.ibm.team.jis.lqe.web;

public class Link extends DomNode {
	
	public Link(String href, String title, String id) {
		setAttribute("href", href);
		setAttribute("id", id);
		addChildNode(new TextNode(title));
	}

	@Override
	public String getTagName() {
		return "a";
	}

	public String getHref() {
		return getAttribute("href");
	}

	public String getId() {
		return getAttribute("id");
	}

}
