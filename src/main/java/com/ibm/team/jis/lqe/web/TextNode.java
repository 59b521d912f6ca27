/*
 * Holds one piece of text and renders it as HTML-escaped text through toString, reporting no tag
 * name, e.g. "a<b" renders as "a&lt;b".
 */
package com.ibm.team.jis.lqe.web;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Represents a simple text node, eg., <code>Some text</code>.
 *
 */
public class TextNode extends DomNode {
    private String text;

    public TextNode(String text) {
        this.text= text;
    }

    @Override
    public String toString() {
        return htmlEscape(text);
    }

    @Override
    public String getTagName() {
        return null;
    }

    private String htmlEscape(final String text) {
        return StringEscapeUtils.escapeHtml(text);
    }
}
