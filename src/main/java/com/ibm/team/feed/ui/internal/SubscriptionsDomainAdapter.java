/*
 * Renders preview HTML for feed channels. convertToDomainObject accepts only Channel objects. For
 * any other element, generateContentAsHTML defers to the superclass. For a channel it writes
 * either the channel's last error or its title, description and a date-sorted list of news items.
 * It then adds a shared style block to the head-elements map unless a block is already stored
 * under GENERAL_CSS. Titles and links pass through escapeHTML before insertion, while the
 * description and error text go through XMLString.createFromPlainText.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class SubscriptionsDomainAdapter extends DomainAdapter {

    /**
     * Key for the style block in the headElements map; its presence tells later calls that the
     * styles were already contributed.
     */
    private static final String GENERAL_CSS = "GENERAL_SUBSCRIPTION_CSS"; //$NON-NLS-1$

    /**
     * Returns a Channel unchanged and null for everything else, so only channels count as domain
     * objects here.
     */
    protected Object convertToDomainObject(Object obj) {
        if (obj instanceof Channel)
            return obj;

        return null;
    }
    
    @Override
    public void generateContentAsHTML(HashMap headElements, StringBuffer html, Object element, IDomainAdapter.Info info) {
        if (!(element instanceof Channel)) {
            super.generateContentAsHTML(headElements, html, element, info);
            return;
        }

        Channel channel = (Channel)element;
        // A channel with a recorded error shows only that error text, converted from plain text to
        // markup, in place of its title and items. The style block is still added further down.
        if (channel.getLastError() != null) {
            XMLString text = XMLString.createFromPlainText(channel.getLastError());
            html.append(text.getXMLText());
        } else {
            String desc = channel.getDescription();
            html.append("<b>"); //$NON-NLS-1$
            html.append(escapeHTML(channel.getTitle()));
            html.append("</b> <p>"); //$NON-NLS-1$
            if (desc != null && desc.length() > 0) {
                XMLString description = XMLString.createFromPlainText(desc);
                html.append(description.getXMLText());
            }

            // Sorts the array returned by getItems in place, newest publish date first, because
            // the comparator compares the second item's date to the first's. For example, an item
            // dated June is placed ahead of one dated March. When the second item has no date, the
            // comparator returns -1 and puts the first item ahead.
            NewsItem[] items = channel.getItems();
            Arrays.sort(items, new Comparator() {
            	public int compare(Object arg0, Object arg1) {
            		NewsItem item1 = (NewsItem)arg0;
            		NewsItem item2 = (NewsItem)arg1;
            		
            		Date d1 = item1.getPublishDate();
            		Date d2 = item2.getPublishDate();
            		return d2 != null ? d2.compareTo(d1) : -1;     			
            	}
            });
            // An empty item array shows a gray italic placeholder message instead of an empty
            // list.
            if (items.length> 0) {
                StringBuilder itemsHTML = new StringBuilder();
                itemsHTML.append("<ul>"); //$NON-NLS-1$
                for (int i=0; i<items.length; i++) {
                    NewsItem item = items[i];

                    itemsHTML.append("<li>"); //$NON-NLS-1$
                    // Unread items get an opening bold tag here and the matching closing tag after
                    // the entry.
                    if (!item.isIsRead())
                        itemsHTML.append("<b>"); //$NON-NLS-1$
                    // The link is turned into text with String.valueOf and escaped, so a quote
                    // inside it cannot end the href attribute early; the title is escaped the same
                    // way.
                    if (item.getLink() != null)
                        itemsHTML.append(new StringBuilder("<a href=\"").append(escapeHTML(String.valueOf(item.getLink()))).append("\">").toString()).append(escapeHTML(item.getTitle())).append("</a></li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    else
                        itemsHTML.append(escapeHTML(item.getTitle())).append("</li>"); //$NON-NLS-1$
                    if (!item.isIsRead())
                        itemsHTML.append("</b>"); //$NON-NLS-1$
                }
                itemsHTML.append("</ul>"); //$NON-NLS-1$
                
                html.append(itemsHTML);
            } else {
                String noNewsItemsReceived = Messages.SubscriptionsDomainAdapter_NO_ITEMS_RECEIVED;
                html.append(new StringBuilder("<div style='color:gray; '><i>").append(noNewsItemsReceived).append("</i></div>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        // Returns once a style block is already in the map, for example from an earlier call that
        // shared the same map; the body content has already been appended by this point.
        if (headElements.containsKey(GENERAL_CSS)) return;
        
        StringBuffer headHTML = new StringBuffer();
        headHTML.append("<style type=\"text/css\">"); //$NON-NLS-1$
        headHTML.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$
        headHTML.append(".{ ").append(MarkupUtil.getGlobalFont()).append(" }");
        headHTML.append("li { margin-bottom: 5px; }"); //$NON-NLS-1$

        // Hover tooltips get black, undecorated links, while other previews get blue ones. The
        // underline-on-hover rule applies in both cases.
        if (info != null && info.isHoverTooltip) {
            headHTML.append("a:link { text-decoration: none; color: black; } "); //$NON-NLS-1$
            headHTML.append("a:visited { color: black; text-decoration: none; } "); //$NON-NLS-1$
        } else {
            headHTML.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
            headHTML.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
        }
        headHTML.append("a:hover { color: #000080; text-decoration: underline; }"); //$NON-NLS-1$
        headHTML.append("</style>"); //$NON-NLS-1$
        headElements.put(GENERAL_CSS, headHTML.toString());
    }

    /**
     * Escapes the five characters that matter in element text and in quoted attributes. For
     * example, a<"b" becomes a&lt;&quot;b&quot;. Returns null for null input. The initial capacity
     * is only a starting size and grows as entities expand.
     */
    private static String escapeHTML(String text) {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': result.append("&amp;"); break; //$NON-NLS-1$
                case '<': result.append("&lt;"); break; //$NON-NLS-1$
                case '>': result.append("&gt;"); break; //$NON-NLS-1$
                case '"': result.append("&quot;"); break; //$NON-NLS-1$
                case '\'': result.append("&#39;"); break; //$NON-NLS-1$
                default: result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Returns the same fixed progress message whatever the element or info.
     */
    public String generateJobInfo(Object element, IDomainAdapter.Info info) {
        return Messages.SubscriptionsDomainAdapter_CREATING_CONTENT;
    }

    /**
     * Does nothing: the elapsed time is ignored and no item is marked read through this adapter.
     */
    public void markAsRead(Object element, int elapsedTime) {
        // nothing to do here
    }
    
    @Override
    public String generateTitle(Object element) {
        // A channel is titled by its own title, which may be null; other elements use the
        // superclass title.
        if (element instanceof Channel)
            return ((Channel)element).getTitle();
        
        return super.generateTitle(element);
    }

}
