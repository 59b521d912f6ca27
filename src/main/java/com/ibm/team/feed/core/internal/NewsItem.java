/*
 * Holds one entry parsed from a feed: fixed fields such as title, link, dates, category and guid,
 * plus a map for any other element name. setField sends each key to its field or to the custom
 * map. LoadManager reads these getters to build model items. equals compares link, title, publish
 * date and custom fields, but not description, category or guid.
 */
package com.ibm.team.feed.core.internal;

import com.ibm.team.feed.core.internal.dao.DateParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NewsItem {
	
	private String fTitle;
	private String fLink;
	private String fDescription;
	private Date fPublishDate;
	private String fCategory;
	private String fGuid;

	/**
	 * Holds the values of any keys setField does not recognise. The getters below return this live
	 * map, not a copy.
	 */
	private final HashMap<String, String> fCustomFields = new HashMap<String, String>();
	
	@Override
    public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof NewsItem))
			return false;
		NewsItem toCheck = (NewsItem) obj;
		// This test covers only a null link here with a non-null link on the other item. The
		// reverse case fails later, when the link comparison gets null.
		if (this.getLink() == null && toCheck.getLink() != null)
			return false;
		if (this.getTitle() == null && toCheck.getTitle() != null)
			return false;

		Date pubDate1 = this.getPublishDate();
		Date pubDate2 = toCheck.getPublishDate();
		
		// Check that publishDates match if they exist
		if ((pubDate1 == null && pubDate2 != null) 
				|| (pubDate2 == null && pubDate1 != null))
			return false;
		// Two missing publish dates count as a match. A missing date on only one side was already
		// rejected above.
		if (pubDate1 != null && pubDate2 != null) {
			if (!pubDate1.equals(pubDate2))
				return false;
		}
		
		// check custom fields match
		if (! this.fCustomFields.equals(toCheck.getAllCustomFields()))
			return false;

		// check the link and title match.  If both have links, then match on link and title
        // If neither have links then just match on title
		if (this.getLink() ==null && toCheck.getLink() == null ) {
		    // When neither item has a link, they match on title alone. A null title never matches,
		    // so two distinct items with no link and no title are unequal.
		    if (this.getTitle() != null) {
		        return this.getTitle().equals(toCheck.getTitle());
		    }
		    else {
		        return false;
		    }
		}
		else if (this.getLink().equals(toCheck.getLink()) && this.getTitle().equals(toCheck.getTitle()))
		    return true;
		else
		    return false;
	}
	
	public String getCategory() {
		return fCategory;
	}
	public String getDescription() {
		return fDescription;
	}
	public String getLink() {
		return fLink;
	}
	public Date getPublishDate() {
		return fPublishDate;
	}
	public String getTitle() {
		return fTitle;
	}
	public void setCategory(String category) {
		fCategory = category;
	}
	public void setDescription(String description) {
		fDescription = description;
	}
	public void setLink(String link) {
		fLink = link;
	}
	public void setPublishDate(Date publishDate) {
		fPublishDate = publishDate;
	}
	public void setTitle(String title) {
		fTitle = title;
	}
	
	public Object getCustomFieldValue(String fieldname){
	    return fCustomFields.get(fieldname);
	}
	
	/**
	 * Returns the live map, which is why LoadManager copies it with putAll instead of keeping a
	 * reference.
	 */
	public Map getCustomFields(){
	    return fCustomFields;
	}
	
	public HashMap getAllCustomFields(){
        return fCustomFields;
    }
	
	/**
	 * Keys are matched exactly, case included. Any other key is stored as a custom field, and a
	 * repeated key overwrites its earlier value.
	 */
	public void setField(String key, String value) {
		if( "title".equals(key) ) //$NON-NLS-1$
			fTitle = value;
		else if ("link".equals(key)) //$NON-NLS-1$
			fLink = value;
		else if ("description".equals(key)) //$NON-NLS-1$
			fDescription = value;
		else if ("pubDate".equals(key)) //$NON-NLS-1$
			fPublishDate = DateParser.parseDate(value);
		else if ("category".equals(key)) //$NON-NLS-1$
			fCategory = value;
		else if ("guid".equals(key)) //$NON-NLS-1$
			fGuid = value;
		else
		{
     	   fCustomFields.put(key, value);

		}
	}
	
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("\n[NewsItem]"); //$NON-NLS-1$
        strBuf.append("\nLink: ").append(fLink); //$NON-NLS-1$
        strBuf.append("\nTitle: ").append(fTitle); //$NON-NLS-1$
        strBuf.append("\nDate: ").append(fPublishDate); //$NON-NLS-1$
        strBuf.append("\nDescription: ").append(fDescription);  //$NON-NLS-1$
        strBuf.append("\nGuid: ").append(fGuid);  //$NON-NLS-1$
        // Custom fields are listed only when present, in HashMap iteration order, which is not
        // stable.
        if (fCustomFields.size() > 0)
        {
           strBuf.append("\nCustom Fields:\n"); //$NON-NLS-1$
        	  final Set<String> keys = fCustomFields.keySet();
              final Iterator<String> iterator = keys.iterator();
              while (iterator.hasNext()) {
                  final String key = iterator.next();
            	  strBuf.append(key).append(" => ").append(//$NON-NLS-1$
            		     fCustomFields.get(key)).append('\n');
              }
        }
        return strBuf.toString();
    }

    public String getGuid() {
        return fGuid;
    }
    
    public void setGuid(String guid) {
        fGuid = guid;
    }
}
