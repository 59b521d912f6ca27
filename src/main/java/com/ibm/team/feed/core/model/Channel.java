/*
 * Declares the operations of a feed channel. These cover text properties such as title, URL and
 * description, the update interval, color, limits on item age and count, custom fields, loading
 * and refresh flags, and the news items it holds, with calls to add, remove, clear and look them
 * up.
 */
package com.ibm.team.feed.core.model;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

public interface Channel extends IAdaptable
{
  /**
   * Both limits use -1 as their null value. The default age limit is that same -1, while the
   * default item limit is 400.
   */
  public static final long AGE_LIMIT_NULL_VALUE = -1L;
  public static final int ITEM_LIMIT_NULL_VALUE = -1;
  public static final long AGE_LIMIT_DEFAULT_VALUE = -1L;
  public static final int ITEM_LIMIT_DEFAULT_VALUE = 400;

  /**
   * Title through item limit match CHANNEL__TITLE to CHANNEL__ITEM_LIMIT in FeedPackage, in the
   * same order.
   */
  public abstract String getTitle();

  public abstract void setTitle(String paramString);

  public abstract String getHomepage();

  public abstract void setHomepage(String paramString);

  public abstract String getUrl();

  public abstract void setUrl(String paramString);

  public abstract String getDescription();

  public abstract void setDescription(String paramString);

  public abstract String getCategory();

  public abstract void setCategory(String paramString);

  public abstract int getUpdateInterval();

  public abstract void setUpdateInterval(int paramInt);

  public abstract String getLastError();

  public abstract void setLastError(String paramString);

  public abstract String getETag();

  public abstract void setETag(String paramString);

  public abstract String getLastModified();

  public abstract void setLastModified(String paramString);

  public abstract int getColor();

  public abstract void setColor(int paramInt);

  public abstract boolean isForceDownload();

  public abstract void setForceDownload(boolean paramBoolean);

  public abstract Map getCustomFields();

  public abstract long getAgeLimit();

  public abstract void setAgeLimit(long paramLong);

  public abstract int getItemLimit();

  public abstract void setItemLimit(int paramInt);

  public abstract NewsItem[] getItems();

  /**
   * Redeclaring equals does not bind implementers, since every class inherits one from Object.
   */
  public abstract boolean equals(Object paramObject);

  public abstract boolean contains(NewsItem paramNewsItem);

  public abstract String getCustomAttribute(String paramString1, String paramString2);

  public abstract void clearCustomAttributes();

  public abstract NewsItem[] getRelated(NewsItem paramNewsItem);

  /**
   * Loading state, unread count, previous URL and explicit refresh have no feature ID in
   * FeedPackage.
   */
  public abstract boolean isLoading();

  public abstract void setIsLoading(boolean paramBoolean);

  public abstract int getUnreadCount();

  public abstract String getPreviousURL();

  public abstract void setPreviousURL(String paramString);

  public abstract boolean addNewsItem(NewsItem paramNewsItem);

  public abstract boolean removeNewsItem(NewsItem paramNewsItem);

  public abstract NewsItem[] getAllItems();

  public abstract void clearNewsItems();

  public abstract boolean isExplicitRefresh();

  public abstract void setExplicitRefresh(boolean paramBoolean);
}
