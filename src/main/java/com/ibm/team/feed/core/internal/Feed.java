package com.ibm.team.feed.core.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An internal feed object used for globally storing feed
 * details.
 *
 */
public class Feed {
    
    private String fDescription;
    private String fLink;
    private final List<NewsItem> fNewsItems;
    private String fTitle;
    private String fUrl;
    private Map<String, String> fCustomFields; 
    
    /**
     * Constructs an internal feed providing the feed url.
     * 
     * @param url the feed url 
     */
    public Feed(String url) {
        fUrl = url;
        fNewsItems = new ArrayList<NewsItem>();
    }
    
    /**
     * Adds a news item to the feed.
     * 
     * @param newsItem the news item
     */
    public void addItem(NewsItem newsItem) {
        // Items equal to one already in the list are dropped; the check scans the whole list, so
        // adding n items costs about n² comparisons.
        if (!fNewsItems.contains(newsItem))
            fNewsItems.add(newsItem);
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    /**
     * Returns an array with all available news items for this feed.
     * 
     * @return entries the news items
     */
    public NewsItem[] getItems() {
        // Returns a fresh array, so changing it does not change the feed's item list.
        return (NewsItem[]) fNewsItems.toArray(new NewsItem[fNewsItems.size()]);
    }

    public String getLink() {
        return fLink;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getUrl() {
        return fUrl;
    }

    public void setDescription(String description) {
        fDescription = description;
    }

    public void setLink(String link) {
        this.fLink = link;
    }

    public void setTitle(String title) {
        this.fTitle = title;
    }

    public void setUrl(String url) {
        this.fUrl = url;
    }
    
    /**
     * Sets a key-value pair assigned.
     * 
     * @param key the key
     * @param value the value
     */
    public void setField(String key, String value) {
        // The keys link, title and description fill the fixed fields; any other key goes to the
        // custom map, created on first use, and a repeated key overwrites.
        if ("link".equals(key)) {
            this.fLink = value;
        } else if ("title".equals(key)) {
            this.fTitle = value;
        } else if ("description".equals(key)) {
            this.fDescription = value;
        } else {
            if (fCustomFields == null) {
                fCustomFields = new HashMap<String, String>();
            }
            fCustomFields.put(key, value);
        }
    }
    
    /**
     * Returns the value for the supplied key.
     * 
     * @param key the key
     * @return the value
     */
    public String getCustomField(String key) {
        // With no custom field set yet, every key yields null, the same as an unknown key.
        if (fCustomFields == null) {
            return null;
        }
        return fCustomFields.get(key);
    }
    
    /**
     * Returns a map of all set custom fields in this feed.
     * 
     * @return a map
     */
    public Map<String, String> getCustomFields() {
        // Null until a custom field has been set; otherwise the live map, so changes made by
        // callers affect this feed.
        return fCustomFields;
    }
    
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("\n[Feed]");
        strBuf.append("\nTitle: ").append(fTitle);
        strBuf.append("\nLink: ").append(fLink);
        strBuf.append("\nDescription: ").append(fDescription);
        // Custom fields appear in HashMap iteration order, which is not fixed.
        if (fCustomFields != null && fCustomFields.size() > 0) {
            strBuf.append("\nCustom Fields:\n");
            Set<String> keys = fCustomFields.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                strBuf.append(key).append(" => ").append(fCustomFields.get(key)).append('\n'); 
            }
        }
        NewsItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            strBuf.append(items[i]);
        }
        return strBuf.toString();
    }

}
