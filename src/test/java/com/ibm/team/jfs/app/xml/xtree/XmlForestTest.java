package com.ibm.team.jfs.app.xml.xtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class XmlForestTest {

	private static final String ATOM = "http://www.w3.org/2005/Atom";

	/** The names matched by the node, given the matches of its parent. */
	private static List<String> names(List<XmlTreeNode> matches) {
		List<String> names = new ArrayList<String>();
		for (XmlTreeNode node : matches) {
			if (node.isMatch()) {
				names.addAll(node.getNames());
			}
		}
		return names;
	}

	@Test
	public void absolutePathsMatchFromTheDocumentElementOnly() {
		XmlForest forest = new XmlForest();
		forest.graft(new XmlPath("/feed/id", ATOM));
		XmlPath rel = new XmlPath("/feed/link/@rel", ATOM);
		forest.graft(rel);

		List<XmlTreeNode> feed = forest.matches(null, new XmlTreeNode("feed", ATOM));
		List<XmlTreeNode> id = forest.matches(feed, new XmlTreeNode("id", ATOM));
		assertEquals(Collections.singletonList("/feed/id"), names(id));
		List<XmlTreeNode> entry = forest.matches(feed, new XmlTreeNode("entry", ATOM));
		assertTrue(names(forest.matches(entry, new XmlTreeNode("id", ATOM))).isEmpty());
		List<XmlTreeNode> link = forest.matches(feed, new XmlTreeNode("link", ATOM));
		assertTrue(names(link).isEmpty());
		assertEquals(Collections.singletonList("/feed/link/@rel"),
				names(forest.matches(link, new XmlTreeNode("@rel", ATOM))));
		assertTrue(names(forest.matches(feed, new XmlTreeNode("id", "urn:other"))).isEmpty());
	}

	@Test
	public void descendantAndRelativePathsMatchAtAnyDepth() {
		XmlForest forest = new XmlForest();
		XmlPath title = new XmlPath("//title", "*");
		title.setAlternateName("title");
		forest.graft(title);
		XmlPath name = new XmlPath("author/dc:name", "urn:a");
		name.setAlternateName("name");
		forest.graft(name);

		List<XmlTreeNode> feed = forest.matches(null, new XmlTreeNode("feed", "urn:a"));
		List<XmlTreeNode> entry = forest.matches(feed, new XmlTreeNode("entry", "urn:a"));
		assertEquals(Collections.singletonList("title"), names(forest.matches(entry, new XmlTreeNode("title", "urn:b"))));
		List<XmlTreeNode> author = forest.matches(entry, new XmlTreeNode("author", "urn:a"));
		assertEquals(Collections.singletonList("name"), names(forest.matches(author, new XmlTreeNode("name", "urn:c"))));
		assertTrue(names(forest.matches(entry, new XmlTreeNode("name", "urn:c"))).isEmpty());
	}
}
