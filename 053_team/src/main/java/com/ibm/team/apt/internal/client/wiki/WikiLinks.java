/*
 * Builds wiki link markup for work items and for arbitrary reference and label pairs. Work item
 * links put display name and id before a separator and the id in parentheses after it; only the
 * label of the generic link is escaped.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import org.eclipse.core.runtime.Assert;

/**
 * Utility methods for dealing with Wiki links.
 */
public class WikiLinks {
    private static final char WHITESPACE_CHAR = ' ';
    private static final char LEFT_PAREN = '(';
    private static final char RIGHT_PAREN = ')';
    private static final char DASH = '-';

    /**
     * Needs type, id and summary loaded. For a Defect with id 42 the result is the link start,
     * "Defect 42 ", the separator, the summary's XML text, " (42)" and the link end; the summary
     * is not escaped.
     */
    public static String staticLink(IWorkItem item, IWorkItemType type) {
        Assert.isTrue(item.isPropertySet(IWorkItem.TYPE_PROPERTY));
        Assert.isTrue(item.isPropertySet(IWorkItem.ID_PROPERTY));
        Assert.isTrue(item.isPropertySet(IWorkItem.SUMMARY_PROPERTY));
        StringBuilder text = new StringBuilder();
        text.append(Token.LINK_START.wiki);
        text.append(getDisplayName(item, type));
        text.append(WHITESPACE_CHAR);
        text.append(item.getId());
        text.append(WHITESPACE_CHAR);
        text.append(Token.SEPARATOR.wiki);
        text.append(item.getHTMLSummary().getXMLText());
        text.append(WHITESPACE_CHAR);
        text.append(LEFT_PAREN);
        text.append(item.getId());
        text.append(RIGHT_PAREN);
        text.append(Token.LINK_END.wiki);
        return returnString(text);
    }

    /**
     * Same shape as staticLink, but writes a variable named summary between the variable tokens
     * instead of the text, so the summary property need not be loaded.
     */
    public static String link(IWorkItem item, IWorkItemType type) {
        Assert.isTrue(item.isPropertySet(IWorkItem.TYPE_PROPERTY));
        Assert.isTrue(item.isPropertySet(IWorkItem.ID_PROPERTY));
        StringBuilder text = new StringBuilder();
        text.append(Token.LINK_START.wiki);
        text.append(getDisplayName(item, type));
        text.append(WHITESPACE_CHAR);
        text.append(item.getId());
        text.append(WHITESPACE_CHAR);
        text.append(Token.SEPARATOR.wiki);
        text.append(Token.VAR_START.wiki);
        text.append("summary"); //$NON-NLS-1$
        text.append(Token.VAR_END.wiki);
        text.append(WHITESPACE_CHAR);
        text.append(LEFT_PAREN);
        text.append(item.getId());
        text.append(RIGHT_PAREN);
        text.append(Token.LINK_END.wiki);
        return returnString(text);
    }

    public static String link(Object reference, Object label) {
        StringBuilder text = new StringBuilder();
        text.append(Token.LINK_START.wiki);
        // The reference goes in unescaped through its toString; a null reference becomes the text
        // null.
        text.append(reference);
        text.append(WHITESPACE_CHAR);
        text.append(Token.SEPARATOR.wiki);
        text.append(escapeString(label));
        text.append(Token.LINK_END.wiki);
        return returnString(text);
    }

    /**
     * Falls back to the item's type identifier when no type is given or the type has no display
     * name.
     */
    private static String getDisplayName(IWorkItem workItem, IWorkItemType type) {
        String displayName = workItem.getWorkItemType();
        if (type != null && type.getDisplayName() != null) {
            displayName = type.getDisplayName();
        }
        return displayName;
    }

    private static String returnString(StringBuilder text) {
        return text.toString();
    }

    /**
     * Non-strings are turned into text with String.valueOf, so null becomes null. A tilde goes
     * before each character equal to the first character of the link start or end token.
     */
    private static String escapeString(Object label) {
        String text = (label instanceof String) ? ((String) label) : String.valueOf(label);
        int len = text.length();
        StringBuilder result = new StringBuilder((int) (len * 1.1f));
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (Token.LINK_START.wiki.indexOf(c) == 0 || Token.LINK_END.wiki.indexOf(c) == 0) {
                result.append('~');
            }
            result.append(c);
        }
        return returnString(result);
    }
}
