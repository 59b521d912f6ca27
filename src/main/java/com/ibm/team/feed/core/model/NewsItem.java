/*
 * Declares the contract for one feed entry: its title, link, description, publish and receive
 * dates, category, read and deleted flags, GUID, custom fields and owning Channel. Extending
 * IAdaptable lets callers ask an item for other views of itself through Eclipse's adapter
 * mechanism.
 */
package com.ibm.team.feed.core.model;

import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

public abstract interface NewsItem extends IAdaptable
{
  public abstract String getTitle();

  public abstract void setTitle(String paramString);

  public abstract String getLink();

  public abstract void setLink(String paramString);

  public abstract String getDescription();

  public abstract void setDescription(String paramString);

  public abstract Date getPublishDate();

  public abstract void setPublishDate(Date paramDate);

  public abstract String getCategory();

  public abstract void setCategory(String paramString);

  public abstract boolean isIsRead();

  public abstract void setIsRead(boolean paramBoolean);

  public abstract Map getCustomFields();

  /**
   * @return the custom field stored under this key, or null when the item has none
   */
  public abstract Object getCustomField(String key);

  public abstract boolean isDeleted();

  public abstract void setDeleted(boolean paramBoolean);

  public abstract Date getReceiveDate();

  public abstract void setReceiveDate(Date paramDate);

  public abstract String getGuid();

  public abstract void setGuid(String paramString);

  /**
   * Redeclared from Object so equality is an explicit part of the contract, while sameContent
   * below is a separate comparison that implementations define on their own.
   */
  public abstract boolean equals(Object paramObject);

  public abstract String getCustomAttribute(String paramString1, String paramString2);

  public abstract Channel getChannel();

  public abstract boolean sameContent(Object paramObject);
}
