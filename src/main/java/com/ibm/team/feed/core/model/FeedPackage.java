/*
 * Declares the EMF metadata for the feed model. It covers the package name, namespace URI and
 * prefix, integer IDs for five classes and one data type, and feature IDs and counts per class.
 * Getters return the matching EClass, EAttribute, EReference or EDataType objects, and the nested
 * Literals interface caches those same objects as constants. Both routes go through eINSTANCE,
 * which FeedPackageImpl.init supplies when the interface is initialized, and getFeedFactory links
 * the package to its factory.
 */
package com.ibm.team.feed.core.model;

import com.ibm.team.feed.core.model.internal.FeedPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public abstract interface FeedPackage extends EPackage
{
  /**
   * EMF identifies a package by its namespace URI, and the name and prefix go with it. The prefix
   * also names the namespace in serialized models.
   */
  public static final String eNAME = "model";
  public static final String eNS_URI = "http:///com/ibm/team/feed/core.ecore";
  public static final String eNS_PREFIX = "com.ibm.team.feed.core";
  /**
   * Literals reads every constant through this instance, so the first use of Literals also
   * initializes this interface and runs FeedPackageImpl.init.
   */
  public static final FeedPackage eINSTANCE = FeedPackageImpl.init();

  /**
   * Classifier IDs are FEED_MODEL 0, CHANNELS 1, CHANNEL 2, NEWS_ITEM 3, CUSTOM_FIELD_ENTRY 4 and
   * NEWS_ITEM_ARRAY 5. Feature IDs restart at 0 within each class, so the same number means
   * different features in different classes.
   */
  public static final int FEED_MODEL = 0;

  public static final int FEED_MODEL__CHANNELS = 0;

  /**
   * Each feature count is one past the class's last feature ID. FEED_MODEL has feature 0 only, so
   * its count is 1, and a count must change with any added or removed feature.
   */
  public static final int FEED_MODEL_FEATURE_COUNT = 1;

  public static final int CHANNELS = 1;

  public static final int CHANNELS__INTERNAL_CONTENTS = 0;

  public static final int CHANNELS_FEATURE_COUNT = 1;

  public static final int CHANNEL = 2;

  /**
   * Channel's feature 0 has the same name as the only feature of Channels. The Channel interface
   * has no accessor for it; here it is reached only through getChannel_InternalContents.
   */
  public static final int CHANNEL__INTERNAL_CONTENTS = 0;

  /**
   * Features 1 to 14 follow the getter order of the Channel interface, from title to item limit.
   */
  public static final int CHANNEL__TITLE = 1;

  public static final int CHANNEL__HOMEPAGE = 2;

  public static final int CHANNEL__URL = 3;

  public static final int CHANNEL__DESCRIPTION = 4;

  public static final int CHANNEL__CATEGORY = 5;

  public static final int CHANNEL__UPDATE_INTERVAL = 6;

  public static final int CHANNEL__LAST_ERROR = 7;

  public static final int CHANNEL__ETAG = 8;

  public static final int CHANNEL__LAST_MODIFIED = 9;

  public static final int CHANNEL__COLOR = 10;

  public static final int CHANNEL__FORCE_DOWNLOAD = 11;

  /**
   * Custom fields are a reference feature, not an attribute, both here and in NEWS_ITEM. Both
   * interfaces still return them from getCustomFields as a Map.
   */
  public static final int CHANNEL__CUSTOM_FIELDS = 12;

  public static final int CHANNEL__AGE_LIMIT = 13;

  public static final int CHANNEL__ITEM_LIMIT = 14;

  /**
   * 15 counts internal contents at 0 plus the fourteen properties at 1 to 14.
   */
  public static final int CHANNEL_FEATURE_COUNT = 15;

  /**
   * News item features 0 to 9 follow the getter order of the NewsItem interface, from title to
   * guid.
   */
  public static final int NEWS_ITEM = 3;

  public static final int NEWS_ITEM__TITLE = 0;

  public static final int NEWS_ITEM__LINK = 1;

  public static final int NEWS_ITEM__DESCRIPTION = 2;

  public static final int NEWS_ITEM__PUBLISH_DATE = 3;

  public static final int NEWS_ITEM__CATEGORY = 4;

  public static final int NEWS_ITEM__IS_READ = 5;

  public static final int NEWS_ITEM__CUSTOM_FIELDS = 6;

  public static final int NEWS_ITEM__DELETED = 7;

  public static final int NEWS_ITEM__RECEIVE_DATE = 8;

  public static final int NEWS_ITEM__GUID = 9;

  public static final int NEWS_ITEM_FEATURE_COUNT = 10;

  /**
   * A class with a key attribute at 0 and a value attribute at 1, which gives a feature count of
   * 2.
   */
  public static final int CUSTOM_FIELD_ENTRY = 4;

  public static final int CUSTOM_FIELD_ENTRY__KEY = 0;

  public static final int CUSTOM_FIELD_ENTRY__VALUE = 1;

  public static final int CUSTOM_FIELD_ENTRY_FEATURE_COUNT = 2;

  /**
   * A data type rather than a class, so it has no feature IDs or feature count, and
   * getNewsItemArray returns an EDataType.
   */
  public static final int NEWS_ITEM_ARRAY = 5;

  /**
   * There is one getter for each ID constant above, leaving out the feature counts. Classes return
   * EClass, references return EReference and attributes return EAttribute.
   */
  public abstract EClass getFeedModel();

  public abstract EReference getFeedModel_Channels();

  public abstract EClass getChannels();

  public abstract EReference getChannels_InternalContents();

  public abstract EClass getChannel();

  public abstract EReference getChannel_InternalContents();

  public abstract EAttribute getChannel_Title();

  public abstract EAttribute getChannel_Homepage();

  public abstract EAttribute getChannel_Url();

  public abstract EAttribute getChannel_Description();

  public abstract EAttribute getChannel_Category();

  public abstract EAttribute getChannel_UpdateInterval();

  public abstract EAttribute getChannel_LastError();

  public abstract EAttribute getChannel_ETag();

  public abstract EAttribute getChannel_LastModified();

  public abstract EAttribute getChannel_Color();

  public abstract EAttribute getChannel_ForceDownload();

  public abstract EReference getChannel_CustomFields();

  public abstract EAttribute getChannel_AgeLimit();

  public abstract EAttribute getChannel_ItemLimit();

  public abstract EClass getNewsItem();

  public abstract EAttribute getNewsItem_Title();

  public abstract EAttribute getNewsItem_Link();

  public abstract EAttribute getNewsItem_Description();

  public abstract EAttribute getNewsItem_PublishDate();

  public abstract EAttribute getNewsItem_Category();

  public abstract EAttribute getNewsItem_IsRead();

  public abstract EReference getNewsItem_CustomFields();

  public abstract EAttribute getNewsItem_Deleted();

  public abstract EAttribute getNewsItem_ReceiveDate();

  public abstract EAttribute getNewsItem_Guid();

  public abstract EClass getCustomFieldEntry();

  public abstract EAttribute getCustomFieldEntry_Key();

  public abstract EAttribute getCustomFieldEntry_Value();

  public abstract EDataType getNewsItemArray();

  /**
   * Returns the package's factory, typed as FeedFactory.
   */
  public abstract FeedFactory getFeedFactory();

  /**
   * The getters above in constant form, each read once from eINSTANCE when Literals is first
   * initialized. Because the fields are final, they keep the objects returned at that point.
   */
  public static abstract interface Literals
  {
    public static final EClass FEED_MODEL = FeedPackage.eINSTANCE.getFeedModel();

    public static final EReference FEED_MODEL__CHANNELS = FeedPackage.eINSTANCE.getFeedModel_Channels();

    public static final EClass CHANNELS = FeedPackage.eINSTANCE.getChannels();

    public static final EReference CHANNELS__INTERNAL_CONTENTS = FeedPackage.eINSTANCE.getChannels_InternalContents();

    public static final EClass CHANNEL = FeedPackage.eINSTANCE.getChannel();

    public static final EReference CHANNEL__INTERNAL_CONTENTS = FeedPackage.eINSTANCE.getChannel_InternalContents();

    public static final EAttribute CHANNEL__TITLE = FeedPackage.eINSTANCE.getChannel_Title();

    public static final EAttribute CHANNEL__HOMEPAGE = FeedPackage.eINSTANCE.getChannel_Homepage();

    public static final EAttribute CHANNEL__URL = FeedPackage.eINSTANCE.getChannel_Url();

    public static final EAttribute CHANNEL__DESCRIPTION = FeedPackage.eINSTANCE.getChannel_Description();

    public static final EAttribute CHANNEL__CATEGORY = FeedPackage.eINSTANCE.getChannel_Category();

    public static final EAttribute CHANNEL__UPDATE_INTERVAL = FeedPackage.eINSTANCE.getChannel_UpdateInterval();

    public static final EAttribute CHANNEL__LAST_ERROR = FeedPackage.eINSTANCE.getChannel_LastError();

    public static final EAttribute CHANNEL__ETAG = FeedPackage.eINSTANCE.getChannel_ETag();

    public static final EAttribute CHANNEL__LAST_MODIFIED = FeedPackage.eINSTANCE.getChannel_LastModified();

    public static final EAttribute CHANNEL__COLOR = FeedPackage.eINSTANCE.getChannel_Color();

    public static final EAttribute CHANNEL__FORCE_DOWNLOAD = FeedPackage.eINSTANCE.getChannel_ForceDownload();

    public static final EReference CHANNEL__CUSTOM_FIELDS = FeedPackage.eINSTANCE.getChannel_CustomFields();

    public static final EAttribute CHANNEL__AGE_LIMIT = FeedPackage.eINSTANCE.getChannel_AgeLimit();

    public static final EAttribute CHANNEL__ITEM_LIMIT = FeedPackage.eINSTANCE.getChannel_ItemLimit();

    public static final EClass NEWS_ITEM = FeedPackage.eINSTANCE.getNewsItem();

    public static final EAttribute NEWS_ITEM__TITLE = FeedPackage.eINSTANCE.getNewsItem_Title();

    public static final EAttribute NEWS_ITEM__LINK = FeedPackage.eINSTANCE.getNewsItem_Link();

    public static final EAttribute NEWS_ITEM__DESCRIPTION = FeedPackage.eINSTANCE.getNewsItem_Description();

    public static final EAttribute NEWS_ITEM__PUBLISH_DATE = FeedPackage.eINSTANCE.getNewsItem_PublishDate();

    public static final EAttribute NEWS_ITEM__CATEGORY = FeedPackage.eINSTANCE.getNewsItem_Category();

    public static final EAttribute NEWS_ITEM__IS_READ = FeedPackage.eINSTANCE.getNewsItem_IsRead();

    public static final EReference NEWS_ITEM__CUSTOM_FIELDS = FeedPackage.eINSTANCE.getNewsItem_CustomFields();

    public static final EAttribute NEWS_ITEM__DELETED = FeedPackage.eINSTANCE.getNewsItem_Deleted();

    public static final EAttribute NEWS_ITEM__RECEIVE_DATE = FeedPackage.eINSTANCE.getNewsItem_ReceiveDate();

    public static final EAttribute NEWS_ITEM__GUID = FeedPackage.eINSTANCE.getNewsItem_Guid();

    public static final EClass CUSTOM_FIELD_ENTRY = FeedPackage.eINSTANCE.getCustomFieldEntry();

    public static final EAttribute CUSTOM_FIELD_ENTRY__KEY = FeedPackage.eINSTANCE.getCustomFieldEntry_Key();

    public static final EAttribute CUSTOM_FIELD_ENTRY__VALUE = FeedPackage.eINSTANCE.getCustomFieldEntry_Value();

    /**
     * The data type constant, the only Literals entry that is not a class or a feature.
     */
    public static final EDataType NEWS_ITEM_ARRAY = FeedPackage.eINSTANCE.getNewsItemArray();
  }
}
