/*
 * Builds the Ecore metamodel for the feed model: five EClasses, one data type, their features and
 * operations, and the namespace URI. init runs a two-phase setup guarded by a static flag.
 * createPackageContents allocates classes and features by numeric ID. initializePackageContents
 * then gives them names, types, multiplicities, defaults and operation signatures, and freeze
 * fixes the package. Each feature getter reads a fixed position in its class's feature list, so
 * these positions depend on the creation order in createPackageContents.
 */
package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.Channels;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.core.model.FeedModel;
import com.ibm.team.feed.core.model.FeedPackage;
import com.ibm.team.feed.core.model.NewsItem;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The package implementation
 */
public class FeedPackageImpl extends EPackageImpl implements FeedPackage {

	/**
	 * These classifier fields stay null until createPackageContents runs. Any getter that reads a
	 * feature list before then fails with NullPointerException.
	 */
	private EClass feedModelEClass = null;

	private EClass channelsEClass = null;

	private EClass channelEClass = null;

	private EClass newsItemEClass = null;

	private EClass customFieldEntryEClass = null;

	private EDataType newsItemArrayEDataType = null;

	/**
	 * Private, so instances come only from init. The constructor passes the namespace URI and the
	 * factory constant to the EPackageImpl base.
	 */
	private FeedPackageImpl() {
		super(eNS_URI, FeedFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by all calls to init. After the first call, init only returns
	 * whatever the registry holds under eNS_URI.
	 */
	private static boolean isInited = false;

	public static FeedPackage init() {
		if (isInited) return (FeedPackage)EPackage.Registry.INSTANCE.getEPackage(FeedPackage.eNS_URI);

		// Reuses a FeedPackageImpl already registered under the URI. If the registry holds nothing
		// or an object of another type, the instanceof test fails and a new package is built.
		FeedPackageImpl theFeedPackage = (FeedPackageImpl)(EPackage.Registry.INSTANCE.getEPackage(FeedPackage.eNS_URI) instanceof FeedPackageImpl ? EPackage.Registry.INSTANCE.getEPackage(FeedPackage.eNS_URI) : new FeedPackageImpl());

		// Set before the contents are built, so a nested call to init during the build gets the
		// registry lookup instead of starting a second build.
		isInited = true;

		// Creation must come before initialization, because initializePackageContents reads the
		// classifiers and feature lists that this step allocates.
		theFeedPackage.createPackageContents();
		theFeedPackage.initializePackageContents();

		// Marks the package and its contents frozen, so EMF can treat the metadata as fixed once
		// initialization has finished.
		theFeedPackage.freeze();

		return theFeedPackage;
	}

	public EClass getFeedModel() {
		return feedModelEClass;
	}

	public EReference getFeedModel_Channels() {
		// Index 0 holds because the channels reference is the first and only feature created for
		// FeedModel.
		return (EReference)feedModelEClass.getEStructuralFeatures().get(0);
	}

	public EClass getChannels() {
		return channelsEClass;
	}

	public EReference getChannels_InternalContents() {
		return (EReference)channelsEClass.getEStructuralFeatures().get(0);
	}

	public EClass getChannel() {
		return channelEClass;
	}

	public EReference getChannel_InternalContents() {
		return (EReference)channelEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Channel indices follow the creation order in createPackageContents. internalContents is 0,
	 * title is 1, and so on up to itemLimit at 14.
	 */
	public EAttribute getChannel_Title() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getChannel_Homepage() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getChannel_Url() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getChannel_Description() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getChannel_Category() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getChannel_UpdateInterval() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getChannel_LastError() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getChannel_ETag() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getChannel_LastModified() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getChannel_Color() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(10);
	}

	public EAttribute getChannel_ForceDownload() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * Position 12 is a reference, not an attribute, because customFields is created between
	 * forceDownload (11) and ageLimit (13). Reordering those lines would make these casts fail.
	 */
	public EReference getChannel_CustomFields() {
		return (EReference)channelEClass.getEStructuralFeatures().get(12);
	}

	public EAttribute getChannel_AgeLimit() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(13);
	}

	public EAttribute getChannel_ItemLimit() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(14);
	}

	public EClass getNewsItem() {
		return newsItemEClass;
	}

	public EAttribute getNewsItem_Title() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getNewsItem_Link() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getNewsItem_Description() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getNewsItem_PublishDate() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getNewsItem_Category() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getNewsItem_IsRead() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * In NewsItem, customFields sits at 6, between isRead (5) and deleted (7), so this getter
	 * casts to EReference while its neighbours cast to EAttribute.
	 */
	public EReference getNewsItem_CustomFields() {
		return (EReference)newsItemEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getNewsItem_Deleted() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getNewsItem_ReceiveDate() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getNewsItem_Guid() {
		return (EAttribute)newsItemEClass.getEStructuralFeatures().get(9);
	}

	public EClass getCustomFieldEntry() {
		return customFieldEntryEClass;
	}

	/**
	 * Key is created before value, so key is at 0 and value at 1.
	 */
	public EAttribute getCustomFieldEntry_Key() {
		return (EAttribute)customFieldEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getCustomFieldEntry_Value() {
		return (EAttribute)customFieldEntryEClass.getEStructuralFeatures().get(1);
	}

	public EDataType getNewsItemArray() {
		return newsItemArrayEDataType;
	}

	public FeedFactory getFeedFactory() {
		return (FeedFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Guarded so that repeated calls do not add duplicate features. Each createEReference or
	 * createEAttribute appends to the class's feature list, which sets the positions the getters
	 * read.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		feedModelEClass = createEClass(FEED_MODEL);
		createEReference(feedModelEClass, FEED_MODEL__CHANNELS);

		channelsEClass = createEClass(CHANNELS);
		createEReference(channelsEClass, CHANNELS__INTERNAL_CONTENTS);

		channelEClass = createEClass(CHANNEL);
		createEReference(channelEClass, CHANNEL__INTERNAL_CONTENTS);
		createEAttribute(channelEClass, CHANNEL__TITLE);
		createEAttribute(channelEClass, CHANNEL__HOMEPAGE);
		createEAttribute(channelEClass, CHANNEL__URL);
		createEAttribute(channelEClass, CHANNEL__DESCRIPTION);
		createEAttribute(channelEClass, CHANNEL__CATEGORY);
		createEAttribute(channelEClass, CHANNEL__UPDATE_INTERVAL);
		createEAttribute(channelEClass, CHANNEL__LAST_ERROR);
		createEAttribute(channelEClass, CHANNEL__ETAG);
		createEAttribute(channelEClass, CHANNEL__LAST_MODIFIED);
		createEAttribute(channelEClass, CHANNEL__COLOR);
		createEAttribute(channelEClass, CHANNEL__FORCE_DOWNLOAD);
		createEReference(channelEClass, CHANNEL__CUSTOM_FIELDS);
		createEAttribute(channelEClass, CHANNEL__AGE_LIMIT);
		createEAttribute(channelEClass, CHANNEL__ITEM_LIMIT);

		newsItemEClass = createEClass(NEWS_ITEM);
		createEAttribute(newsItemEClass, NEWS_ITEM__TITLE);
		createEAttribute(newsItemEClass, NEWS_ITEM__LINK);
		createEAttribute(newsItemEClass, NEWS_ITEM__DESCRIPTION);
		createEAttribute(newsItemEClass, NEWS_ITEM__PUBLISH_DATE);
		createEAttribute(newsItemEClass, NEWS_ITEM__CATEGORY);
		createEAttribute(newsItemEClass, NEWS_ITEM__IS_READ);
		createEReference(newsItemEClass, NEWS_ITEM__CUSTOM_FIELDS);
		createEAttribute(newsItemEClass, NEWS_ITEM__DELETED);
		createEAttribute(newsItemEClass, NEWS_ITEM__RECEIVE_DATE);
		createEAttribute(newsItemEClass, NEWS_ITEM__GUID);

		customFieldEntryEClass = createEClass(CUSTOM_FIELD_ENTRY);
		createEAttribute(customFieldEntryEClass, CUSTOM_FIELD_ENTRY__KEY);
		createEAttribute(customFieldEntryEClass, CUSTOM_FIELD_ENTRY__VALUE);

		newsItemArrayEDataType = createEDataType(NEWS_ITEM_ARRAY);
	}

	private boolean isInitialized = false;

	/**
	 * Must follow createPackageContents, because every init call below goes through getters that
	 * dereference the classifier fields. The isInitialized guard makes a second call do nothing.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		initEClass(feedModelEClass, FeedModel.class, "FeedModel", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Lower and upper bound 1 with IS_COMPOSITE: a feed model contains exactly one Channels.
		// There is no opposite reference (null), and proxies are not resolved.
		initEReference(getFeedModel_Channels(), this.getChannels(), null, "channels", null, 1, 1, FeedModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(channelsEClass, Channels.class, "Channels", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An upper bound of -1 means unbounded, so Channels may contain any number of Channel
		// objects in order, with no duplicates.
		initEReference(getChannels_InternalContents(), this.getChannel(), null, "internalContents", null, 0, -1, Channels.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Adds only metadata: the signature contains(channel) returning EBoolean. Operations carry
		// no behaviour in the package.
		EOperation op1 = addEOperation(channelsEClass, this.ecorePackage.getEBoolean(), "contains", 0, 1);
		addEParameter(op1, this.getChannel(), "channel", 0, 1);

		initEClass(channelEClass, Channel.class, "Channel", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getChannel_InternalContents(), this.getNewsItem(), null, "internalContents", null, 0, -1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// title and url have lower bound 1, so the metamodel marks them required. The other String
		// attributes of Channel are 0..1.
		initEAttribute(getChannel_Title(), this.ecorePackage.getEString(), "title", null, 1, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Homepage(), this.ecorePackage.getEString(), "homepage", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Url(), this.ecorePackage.getEString(), "url", null, 1, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Description(), this.ecorePackage.getEString(), "description", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Category(), this.ecorePackage.getEString(), "category", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_UpdateInterval(), this.ecorePackage.getEInt(), "updateInterval", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_LastError(), this.ecorePackage.getEString(), "lastError", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_ETag(), this.ecorePackage.getEString(), "eTag", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_LastModified(), this.ecorePackage.getEString(), "lastModified", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Color(), this.ecorePackage.getEInt(), "color", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_ForceDownload(), this.ecorePackage.getEBoolean(), "forceDownload", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChannel_CustomFields(), this.getCustomFieldEntry(), null, "customFields", null, 0, -1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Default values are given as literal strings, "-1" for the ELong ageLimit and "400" for
		// the EInt itemLimit. EMF turns them into values of each attribute's data type.
		initEAttribute(getChannel_AgeLimit(), this.ecorePackage.getELong(), "ageLimit", "-1", 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_ItemLimit(), this.ecorePackage.getEInt(), "itemLimit", "400", 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Returns the NewsItemArray data type, whose instance class is NewsItem[]. The factory
		// gives this type no string conversion.
		addEOperation(channelEClass, this.getNewsItemArray(), "getItems", 0, 1);

		EOperation op3 = addEOperation(channelEClass, this.ecorePackage.getEBoolean(), "equals", 0, 1);
		addEParameter(op3, this.ecorePackage.getEJavaObject(), "obj", 0, 1);

		EOperation op4 = addEOperation(channelEClass, this.ecorePackage.getEBoolean(), "contains", 0, 1);
		addEParameter(op4, this.getNewsItem(), "item", 0, 1);

		EOperation op5 = addEOperation(channelEClass, this.ecorePackage.getEString(), "getCustomAttribute", 0, 1);
		addEParameter(op5, this.ecorePackage.getEString(), "namespace", 0, 1);
		addEParameter(op5, this.ecorePackage.getEString(), "name", 0, 1);

		// A null return type declares an operation with no result.
		addEOperation(channelEClass, null, "clearCustomAttributes");

		EOperation op7 = addEOperation(channelEClass, this.getNewsItemArray(), "getRelated", 0, 1);
		addEParameter(op7, this.getNewsItem(), "item", 0, 1);

		// NewsItem is a leaf in the containment tree: Channel.internalContents contains NewsItems,
		// and NewsItem contains only its customFields entries.
		initEClass(newsItemEClass, NewsItem.class, "NewsItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNewsItem_Title(), this.ecorePackage.getEString(), "title", null, 1, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNewsItem_Link(), this.ecorePackage.getEString(), "link", null, 1, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNewsItem_Description(), this.ecorePackage.getEString(), "description", null, 0, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNewsItem_PublishDate(), this.ecorePackage.getEDate(), "publishDate", null, 0, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Only category has a default literal, "Unknown". The other NewsItem attributes have none.
		initEAttribute(getNewsItem_Category(), this.ecorePackage.getEString(), "category", "Unknown", 0, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNewsItem_IsRead(), this.ecorePackage.getEBoolean(), "isRead", null, 0, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The same CustomFieldEntry class backs the customFields of both Channel and NewsItem,
		// each as an unbounded ordered containment.
		initEReference(getNewsItem_CustomFields(), this.getCustomFieldEntry(), null, "customFields", null, 0, -1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNewsItem_Deleted(), this.ecorePackage.getEBoolean(), "deleted", null, 0, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNewsItem_ReceiveDate(), this.ecorePackage.getEDate(), "receiveDate", null, 0, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNewsItem_Guid(), this.ecorePackage.getEString(), "guid", null, 0, 1, NewsItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		EOperation op8 = addEOperation(newsItemEClass, this.ecorePackage.getEBoolean(), "equals", 0, 1);
		addEParameter(op8, this.ecorePackage.getEJavaObject(), "obj", 0, 1);

		EOperation op9 = addEOperation(newsItemEClass, this.ecorePackage.getEString(), "getCustomAttribute", 0, 1);
		addEParameter(op9, this.ecorePackage.getEString(), "namespace", 0, 1);
		addEParameter(op9, this.ecorePackage.getEString(), "name", 0, 1);

		// A Map.Entry instance class with key and value features is the EMF form for map entries.
		// The flag marks that Map.Entry is not a generated interface.
		initEClass(customFieldEntryEClass, Map.Entry.class, "CustomFieldEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		// Key and value are both required (1..1) and unordered, unlike the ordered features
		// declared above.
		initEAttribute(getCustomFieldEntry_Key(), this.ecorePackage.getEString(), "key", null, 1, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getCustomFieldEntry_Value(), this.ecorePackage.getEString(), "value", null, 1, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		// Registers NewsItem[] as the instance class of NewsItemArray and flags it serializable.
		initEDataType(newsItemArrayEDataType, NewsItem[].class, "NewsItemArray", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

		// Creates a resource for the package at its namespace URI, so objects of these classes can
		// refer to the metamodel by that URI.
		createResource(eNS_URI);
	}

} //FeedPackageImpl
