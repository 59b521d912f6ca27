/*
 * Describes the "social" EMF package. It names the package, holds its single instance, and numbers
 * its 13 classes (IDs 0 to 12) and each class's features. It also exposes the EClass, EAttribute
 * and EReference metadata objects for them. The int constants give positions, the get methods on
 * eINSTANCE return the metadata objects, and the nested Literals interface caches those same
 * objects in constants. Reading any Literals constant first initializes SocialPackage, so
 * eINSTANCE is built by SocialPackageImpl.init() before Literals asks it for metadata. Renumbering
 * a constant changes which class or feature that number addresses wherever it is used.
 */
package com.ibm.team.social.common.internal.model;

import com.ibm.team.social.common.internal.model.impl.SocialPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extends EPackage, so every generic EPackage query is available on eINSTANCE alongside the typed
 * getters below.
 */
public interface SocialPackage extends EPackage {
  /**
   * Package name, namespace URI and namespace prefix. EMF identifies a package by its namespace
   * URI, so data or lookups keyed by an earlier value of eNS_URI would no longer match this
   * package.
   */
  String eNAME = "social";

  String eNS_URI = "com.ibm.team.social";

  String eNS_PREFIX = "social";

  /**
   * Set once, when the interface is first initialized, to the result of SocialPackageImpl.init().
   * Every Literals constant is read from this instance, and Java's initialization order guarantees
   * it exists first because Literals refers to it.
   */
  SocialPackage eINSTANCE = SocialPackageImpl.init();

  /**
   * Class IDs count up from 0 in declaration order, from INITIAL_INFO at 0 to LIST_DESCRIPTOR at
   * 12, and each class's feature IDs restart at 0. For example, INITIAL_INFO__LINKED_COMMUNITY is
   * 2 because it is the third feature of class 0.
   */
  int INITIAL_INFO = 0;

  /**
   * Feature 0 of INITIAL_INFO has no typed getter in this interface, unlike features 1 to 6. The
   * same holds for INTERNAL_ID in every other class that has it.
   */
  int INITIAL_INFO__INTERNAL_ID = 0;

  int INITIAL_INFO__SOCIAL_SITE_INFO = 1;

  int INITIAL_INFO__LINKED_COMMUNITY = 2;

  int INITIAL_INFO__UPDATE_STATUS_SUPPORTED = 3;

  int INITIAL_INFO__SAME_SNAS_PROJECT_COMMUNITY = 4;

  int INITIAL_INFO__RECENT_POST_CONFIGURATION = 5;

  int INITIAL_INFO__UPDATES_REFRESH_INTERVAL_SECONDS = 6;

  /**
   * Each FEATURE_COUNT is its class's highest feature ID plus one, here 6 + 1 = 7. A new feature
   * takes the next ID and raises the count by one.
   */
  int INITIAL_INFO_FEATURE_COUNT = 7;

  int SOCIAL_SITE_INFO = 1;

  int SOCIAL_SITE_INFO__INTERNAL_ID = 0;

  int SOCIAL_SITE_INFO__URL = 1;

  /**
   * LISTS is a reference (getSocialSiteInfo_Lists returns an EReference), so its values are model
   * objects rather than plain data.
   */
  int SOCIAL_SITE_INFO__LISTS = 2;

  int SOCIAL_SITE_INFO_FEATURE_COUNT = 3;

  int SOCIAL_SITE_CREDENTIAL = 2;

  /**
   * IDs 0 to 16 carry the same names and numbers as LINKED_COMMUNITY's 0 to 16, and IDs 0 to 3
   * also match both handle classes. None of these 17 has a typed getter here; only features from
   * 17 on do.
   */
  int SOCIAL_SITE_CREDENTIAL__STATE_ID = 0;

  int SOCIAL_SITE_CREDENTIAL__ITEM_ID = 1;

  int SOCIAL_SITE_CREDENTIAL__ORIGIN = 2;

  int SOCIAL_SITE_CREDENTIAL__IMMUTABLE = 3;

  int SOCIAL_SITE_CREDENTIAL__CONTEXT_ID = 4;

  int SOCIAL_SITE_CREDENTIAL__MODIFIED = 5;

  int SOCIAL_SITE_CREDENTIAL__MODIFIED_BY = 6;

  int SOCIAL_SITE_CREDENTIAL__WORKING_COPY = 7;

  int SOCIAL_SITE_CREDENTIAL__STRING_EXTENSIONS = 8;

  int SOCIAL_SITE_CREDENTIAL__INT_EXTENSIONS = 9;

  int SOCIAL_SITE_CREDENTIAL__BOOLEAN_EXTENSIONS = 10;

  int SOCIAL_SITE_CREDENTIAL__TIMESTAMP_EXTENSIONS = 11;

  int SOCIAL_SITE_CREDENTIAL__LONG_EXTENSIONS = 12;

  int SOCIAL_SITE_CREDENTIAL__LARGE_STRING_EXTENSIONS = 13;

  int SOCIAL_SITE_CREDENTIAL__MEDIUM_STRING_EXTENSIONS = 14;

  int SOCIAL_SITE_CREDENTIAL__BIG_DECIMAL_EXTENSIONS = 15;

  int SOCIAL_SITE_CREDENTIAL__PREDECESSOR = 16;

  /**
   * Credential-specific features start at 17, right after PREDECESSOR, and run to 23, which is why
   * the count below is 24.
   */
  int SOCIAL_SITE_CREDENTIAL__URL = 17;

  int SOCIAL_SITE_CREDENTIAL__USERNAME = 18;

  int SOCIAL_SITE_CREDENTIAL__PASSWORD = 19;

  /**
   * OWNER is ID 20 here but 17 in LINKED_COMMUNITY, so a feature ID means something only together
   * with its class ID.
   */
  int SOCIAL_SITE_CREDENTIAL__OWNER = 20;

  int SOCIAL_SITE_CREDENTIAL__SERVER_TYPE = 21;

  int SOCIAL_SITE_CREDENTIAL__USER_ID = 22;

  int SOCIAL_SITE_CREDENTIAL__RECENT_POST_CONFIGURATION = 23;

  int SOCIAL_SITE_CREDENTIAL_FEATURE_COUNT = 24;

  /**
   * The handle class has only IDs 0 to 3 and no typed getter for any feature, just
   * getSocialSiteCredentialHandle for the class itself.
   */
  int SOCIAL_SITE_CREDENTIAL_HANDLE = 3;

  int SOCIAL_SITE_CREDENTIAL_HANDLE__STATE_ID = 0;

  int SOCIAL_SITE_CREDENTIAL_HANDLE__ITEM_ID = 1;

  int SOCIAL_SITE_CREDENTIAL_HANDLE__ORIGIN = 2;

  int SOCIAL_SITE_CREDENTIAL_HANDLE__IMMUTABLE = 3;

  int SOCIAL_SITE_CREDENTIAL_HANDLE_FEATURE_COUNT = 4;

  int LINKED_COMMUNITY = 4;

  int LINKED_COMMUNITY__STATE_ID = 0;

  int LINKED_COMMUNITY__ITEM_ID = 1;

  int LINKED_COMMUNITY__ORIGIN = 2;

  int LINKED_COMMUNITY__IMMUTABLE = 3;

  int LINKED_COMMUNITY__CONTEXT_ID = 4;

  int LINKED_COMMUNITY__MODIFIED = 5;

  int LINKED_COMMUNITY__MODIFIED_BY = 6;

  int LINKED_COMMUNITY__WORKING_COPY = 7;

  int LINKED_COMMUNITY__STRING_EXTENSIONS = 8;

  int LINKED_COMMUNITY__INT_EXTENSIONS = 9;

  int LINKED_COMMUNITY__BOOLEAN_EXTENSIONS = 10;

  int LINKED_COMMUNITY__TIMESTAMP_EXTENSIONS = 11;

  int LINKED_COMMUNITY__LONG_EXTENSIONS = 12;

  int LINKED_COMMUNITY__LARGE_STRING_EXTENSIONS = 13;

  int LINKED_COMMUNITY__MEDIUM_STRING_EXTENSIONS = 14;

  int LINKED_COMMUNITY__BIG_DECIMAL_EXTENSIONS = 15;

  int LINKED_COMMUNITY__PREDECESSOR = 16;

  int LINKED_COMMUNITY__OWNER = 17;

  int LINKED_COMMUNITY__ENTRY_URI = 18;

  int LINKED_COMMUNITY__TITLE = 19;

  int LINKED_COMMUNITY__VIEW_URL = 20;

  int LINKED_COMMUNITY__SERVER_URL = 21;

  /**
   * LINKED_COMMUNITY has five features of its own, 17 to 21, giving 22 in all.
   */
  int LINKED_COMMUNITY_FEATURE_COUNT = 22;

  int LINKED_COMMUNITY_HANDLE = 5;

  int LINKED_COMMUNITY_HANDLE__STATE_ID = 0;

  int LINKED_COMMUNITY_HANDLE__ITEM_ID = 1;

  int LINKED_COMMUNITY_HANDLE__ORIGIN = 2;

  int LINKED_COMMUNITY_HANDLE__IMMUTABLE = 3;

  /**
   * Same four-feature layout as SOCIAL_SITE_CREDENTIAL_HANDLE, under its own class ID 5.
   */
  int LINKED_COMMUNITY_HANDLE_FEATURE_COUNT = 4;

  int VIEW_DESCRIPTOR = 6;

  int VIEW_DESCRIPTOR__INTERNAL_ID = 0;

  int VIEW_DESCRIPTOR__ID = 1;

  int VIEW_DESCRIPTOR__NAME = 2;

  int VIEW_DESCRIPTOR__ICON_LOOKUP = 3;

  int VIEW_DESCRIPTOR__GROUP = 4;

  int VIEW_DESCRIPTOR__IS_SEARCHABLE = 5;

  int VIEW_DESCRIPTOR__IS_USER_SPECIFIC = 6;

  int VIEW_DESCRIPTOR__IS_DEFAULT = 7;

  int VIEW_DESCRIPTOR__IS_AUTO_REFRESHABLE = 8;

  int VIEW_DESCRIPTOR_FEATURE_COUNT = 9;

  int TAG = 7;

  int TAG__INTERNAL_ID = 0;

  int TAG__NAME = 1;

  /**
   * WEIGHT is feature 2 of class 7, and the Tag interface exposes it as an int.
   */
  int TAG__WEIGHT = 2;

  int TAG_FEATURE_COUNT = 3;

  int PROPERTY = 8;

  int PROPERTY__INTERNAL_ID = 0;

  int PROPERTY__KEY = 1;

  /**
   * VALUES is an attribute (getProperty_Values returns an EAttribute), so it holds data values,
   * not references to model objects.
   */
  int PROPERTY__VALUES = 2;

  int PROPERTY_FEATURE_COUNT = 3;

  int LIST_ENTRY = 9;

  int LIST_ENTRY__INTERNAL_ID = 0;

  int LIST_ENTRY__ID = 1;

  int LIST_ENTRY__TITLE = 2;

  int LIST_ENTRY__URL = 3;

  int LIST_ENTRY__PROPERTIES = 4;

  /**
   * CHILD_ENTRIES is a reference, so the child entries are model objects reached through it rather
   * than stored as plain values.
   */
  int LIST_ENTRY__CHILD_ENTRIES = 5;

  int LIST_ENTRY_FEATURE_COUNT = 6;

  int LIST_PAGE = 10;

  int LIST_PAGE__INTERNAL_ID = 0;

  /**
   * SIZE, START_INDEX and TOTAL_RESULTS (1 to 3) are attributes, while ENTRIES and TAGS (4 and 5)
   * are references, as the getter return types below show.
   */
  int LIST_PAGE__SIZE = 1;

  int LIST_PAGE__START_INDEX = 2;

  int LIST_PAGE__TOTAL_RESULTS = 3;

  int LIST_PAGE__ENTRIES = 4;

  int LIST_PAGE__TAGS = 5;

  int LIST_PAGE_FEATURE_COUNT = 6;

  int SEARCH_METHOD = 11;

  int SEARCH_METHOD__INTERNAL_ID = 0;

  int SEARCH_METHOD__ID = 1;

  int SEARCH_METHOD__NAME = 2;

  int SEARCH_METHOD__ICON_LOOKUP = 3;

  int SEARCH_METHOD_FEATURE_COUNT = 4;

  int LIST_DESCRIPTOR = 12;

  int LIST_DESCRIPTOR__INTERNAL_ID = 0;

  int LIST_DESCRIPTOR__ID = 1;

  int LIST_DESCRIPTOR__NAME = 2;

  /**
   * VIEWS and SEARCH_METHODS are references, while REQUIRES_SEARCH_PARAMETERS and LIST_VIEW_URL (5
   * and 6) are attributes.
   */
  int LIST_DESCRIPTOR__VIEWS = 3;

  int LIST_DESCRIPTOR__SEARCH_METHODS = 4;

  int LIST_DESCRIPTOR__REQUIRES_SEARCH_PARAMETERS = 5;

  int LIST_DESCRIPTOR__LIST_VIEW_URL = 6;

  int LIST_DESCRIPTOR_FEATURE_COUNT = 7;

  /**
   * Each getter returns the metadata object for an ID above. For example, getInitialInfo()
   * describes class 0 and getInitialInfo_LinkedCommunity() its feature 2. The return type tells
   * whether a feature is a data attribute or a reference to other model objects.
   */
  EClass getInitialInfo();

  EReference getInitialInfo_SocialSiteInfo();

  EReference getInitialInfo_LinkedCommunity();

  EAttribute getInitialInfo_UpdateStatusSupported();

  EAttribute getInitialInfo_SameSNasProjectCommunity();

  EAttribute getInitialInfo_RecentPostConfiguration();

  EAttribute getInitialInfo_UpdatesRefreshIntervalSeconds();

  EClass getSocialSiteInfo();

  EAttribute getSocialSiteInfo_Url();

  EReference getSocialSiteInfo_Lists();

  EClass getSocialSiteCredential();

  EAttribute getSocialSiteCredential_Url();

  EAttribute getSocialSiteCredential_Username();

  EAttribute getSocialSiteCredential_Password();

  EReference getSocialSiteCredential_Owner();

  EAttribute getSocialSiteCredential_ServerType();

  EAttribute getSocialSiteCredential_UserId();

  EAttribute getSocialSiteCredential_RecentPostConfiguration();

  EClass getSocialSiteCredentialHandle();

  EClass getLinkedCommunity();

  EReference getLinkedCommunity_Owner();

  EAttribute getLinkedCommunity_EntryUri();

  EAttribute getLinkedCommunity_Title();

  EAttribute getLinkedCommunity_ViewUrl();

  EAttribute getLinkedCommunity_ServerUrl();

  EClass getLinkedCommunityHandle();

  EClass getViewDescriptor();

  EAttribute getViewDescriptor_Id();

  EAttribute getViewDescriptor_Name();

  EAttribute getViewDescriptor_IconLookup();

  EAttribute getViewDescriptor_Group();

  EAttribute getViewDescriptor_IsSearchable();

  EAttribute getViewDescriptor_IsUserSpecific();

  EAttribute getViewDescriptor_IsDefault();

  EAttribute getViewDescriptor_IsAutoRefreshable();

  EClass getTag();

  EAttribute getTag_Name();

  EAttribute getTag_Weight();

  EClass getProperty();

  EAttribute getProperty_Key();

  EAttribute getProperty_Values();

  EClass getListEntry();

  EAttribute getListEntry_Id();

  EAttribute getListEntry_Title();

  EAttribute getListEntry_Url();

  EReference getListEntry_Properties();

  EReference getListEntry_ChildEntries();

  EClass getListPage();

  EAttribute getListPage_Size();

  EAttribute getListPage_StartIndex();

  EAttribute getListPage_TotalResults();

  EReference getListPage_Entries();

  EReference getListPage_Tags();

  EClass getSearchMethod();

  EAttribute getSearchMethod_Id();

  EAttribute getSearchMethod_Name();

  EAttribute getSearchMethod_IconLookup();

  EClass getListDescriptor();

  EAttribute getListDescriptor_Id();

  EAttribute getListDescriptor_Name();

  EReference getListDescriptor_Views();

  EReference getListDescriptor_SearchMethods();

  EAttribute getListDescriptor_RequiresSearchParameters();

  EAttribute getListDescriptor_ListViewUrl();

  /**
   * Typed access to this package's SocialFactory.
   */
  SocialFactory getSocialFactory();

  /**
   * Holds the same metadata objects as the getters, fetched once when Literals is first
   * initialized. Names reuse the int constant names above but with EClass, EAttribute or
   * EReference types. So SocialPackage.TAG is the int 7, while SocialPackage.Literals.TAG is the
   * EClass, and inside Literals the unqualified name means its own constant.
   */
  public interface Literals {
    /**
     * Literals has no constant for any INTERNAL_ID feature or for features 0 to 16 of the item
     * classes, just as no getter exists to read them from.
     */
    EClass INITIAL_INFO = SocialPackage.eINSTANCE.getInitialInfo();

    EReference INITIAL_INFO__SOCIAL_SITE_INFO = SocialPackage.eINSTANCE
        .getInitialInfo_SocialSiteInfo();

    EReference INITIAL_INFO__LINKED_COMMUNITY = SocialPackage.eINSTANCE
        .getInitialInfo_LinkedCommunity();

    EAttribute INITIAL_INFO__UPDATE_STATUS_SUPPORTED = SocialPackage.eINSTANCE
        .getInitialInfo_UpdateStatusSupported();

    EAttribute INITIAL_INFO__SAME_SNAS_PROJECT_COMMUNITY = SocialPackage.eINSTANCE
        .getInitialInfo_SameSNasProjectCommunity();

    EAttribute INITIAL_INFO__RECENT_POST_CONFIGURATION = SocialPackage.eINSTANCE
        .getInitialInfo_RecentPostConfiguration();

    EAttribute INITIAL_INFO__UPDATES_REFRESH_INTERVAL_SECONDS = SocialPackage.eINSTANCE
        .getInitialInfo_UpdatesRefreshIntervalSeconds();

    EClass SOCIAL_SITE_INFO = SocialPackage.eINSTANCE.getSocialSiteInfo();

    EAttribute SOCIAL_SITE_INFO__URL = SocialPackage.eINSTANCE.getSocialSiteInfo_Url();

    EReference SOCIAL_SITE_INFO__LISTS = SocialPackage.eINSTANCE.getSocialSiteInfo_Lists();

    EClass SOCIAL_SITE_CREDENTIAL = SocialPackage.eINSTANCE.getSocialSiteCredential();

    EAttribute SOCIAL_SITE_CREDENTIAL__URL = SocialPackage.eINSTANCE.getSocialSiteCredential_Url();

    EAttribute SOCIAL_SITE_CREDENTIAL__USERNAME = SocialPackage.eINSTANCE
        .getSocialSiteCredential_Username();

    EAttribute SOCIAL_SITE_CREDENTIAL__PASSWORD = SocialPackage.eINSTANCE
        .getSocialSiteCredential_Password();

    EReference SOCIAL_SITE_CREDENTIAL__OWNER = SocialPackage.eINSTANCE
        .getSocialSiteCredential_Owner();

    EAttribute SOCIAL_SITE_CREDENTIAL__SERVER_TYPE = SocialPackage.eINSTANCE
        .getSocialSiteCredential_ServerType();

    EAttribute SOCIAL_SITE_CREDENTIAL__USER_ID = SocialPackage.eINSTANCE
        .getSocialSiteCredential_UserId();

    EAttribute SOCIAL_SITE_CREDENTIAL__RECENT_POST_CONFIGURATION = SocialPackage.eINSTANCE
        .getSocialSiteCredential_RecentPostConfiguration();

    /**
     * Handle classes get only a class literal, since they have no typed feature getters.
     */
    EClass SOCIAL_SITE_CREDENTIAL_HANDLE = SocialPackage.eINSTANCE.getSocialSiteCredentialHandle();

    EClass LINKED_COMMUNITY = SocialPackage.eINSTANCE.getLinkedCommunity();

    EReference LINKED_COMMUNITY__OWNER = SocialPackage.eINSTANCE.getLinkedCommunity_Owner();

    EAttribute LINKED_COMMUNITY__ENTRY_URI = SocialPackage.eINSTANCE.getLinkedCommunity_EntryUri();

    EAttribute LINKED_COMMUNITY__TITLE = SocialPackage.eINSTANCE.getLinkedCommunity_Title();

    EAttribute LINKED_COMMUNITY__VIEW_URL = SocialPackage.eINSTANCE.getLinkedCommunity_ViewUrl();

    EAttribute LINKED_COMMUNITY__SERVER_URL = SocialPackage.eINSTANCE.getLinkedCommunity_ServerUrl();

    EClass LINKED_COMMUNITY_HANDLE = SocialPackage.eINSTANCE.getLinkedCommunityHandle();

    EClass VIEW_DESCRIPTOR = SocialPackage.eINSTANCE.getViewDescriptor();

    EAttribute VIEW_DESCRIPTOR__ID = SocialPackage.eINSTANCE.getViewDescriptor_Id();

    EAttribute VIEW_DESCRIPTOR__NAME = SocialPackage.eINSTANCE.getViewDescriptor_Name();

    EAttribute VIEW_DESCRIPTOR__ICON_LOOKUP = SocialPackage.eINSTANCE.getViewDescriptor_IconLookup();

    EAttribute VIEW_DESCRIPTOR__GROUP = SocialPackage.eINSTANCE.getViewDescriptor_Group();

    EAttribute VIEW_DESCRIPTOR__IS_SEARCHABLE = SocialPackage.eINSTANCE
        .getViewDescriptor_IsSearchable();

    EAttribute VIEW_DESCRIPTOR__IS_USER_SPECIFIC = SocialPackage.eINSTANCE
        .getViewDescriptor_IsUserSpecific();

    EAttribute VIEW_DESCRIPTOR__IS_DEFAULT = SocialPackage.eINSTANCE.getViewDescriptor_IsDefault();

    EAttribute VIEW_DESCRIPTOR__IS_AUTO_REFRESHABLE = SocialPackage.eINSTANCE
        .getViewDescriptor_IsAutoRefreshable();

    EClass TAG = SocialPackage.eINSTANCE.getTag();

    EAttribute TAG__NAME = SocialPackage.eINSTANCE.getTag_Name();

    EAttribute TAG__WEIGHT = SocialPackage.eINSTANCE.getTag_Weight();

    EClass PROPERTY = SocialPackage.eINSTANCE.getProperty();

    EAttribute PROPERTY__KEY = SocialPackage.eINSTANCE.getProperty_Key();

    EAttribute PROPERTY__VALUES = SocialPackage.eINSTANCE.getProperty_Values();

    EClass LIST_ENTRY = SocialPackage.eINSTANCE.getListEntry();

    EAttribute LIST_ENTRY__ID = SocialPackage.eINSTANCE.getListEntry_Id();

    EAttribute LIST_ENTRY__TITLE = SocialPackage.eINSTANCE.getListEntry_Title();

    EAttribute LIST_ENTRY__URL = SocialPackage.eINSTANCE.getListEntry_Url();

    EReference LIST_ENTRY__PROPERTIES = SocialPackage.eINSTANCE.getListEntry_Properties();

    EReference LIST_ENTRY__CHILD_ENTRIES = SocialPackage.eINSTANCE.getListEntry_ChildEntries();

    EClass LIST_PAGE = SocialPackage.eINSTANCE.getListPage();

    EAttribute LIST_PAGE__SIZE = SocialPackage.eINSTANCE.getListPage_Size();

    EAttribute LIST_PAGE__START_INDEX = SocialPackage.eINSTANCE.getListPage_StartIndex();

    EAttribute LIST_PAGE__TOTAL_RESULTS = SocialPackage.eINSTANCE.getListPage_TotalResults();

    EReference LIST_PAGE__ENTRIES = SocialPackage.eINSTANCE.getListPage_Entries();

    EReference LIST_PAGE__TAGS = SocialPackage.eINSTANCE.getListPage_Tags();

    EClass SEARCH_METHOD = SocialPackage.eINSTANCE.getSearchMethod();

    EAttribute SEARCH_METHOD__ID = SocialPackage.eINSTANCE.getSearchMethod_Id();

    EAttribute SEARCH_METHOD__NAME = SocialPackage.eINSTANCE.getSearchMethod_Name();

    EAttribute SEARCH_METHOD__ICON_LOOKUP = SocialPackage.eINSTANCE.getSearchMethod_IconLookup();

    EClass LIST_DESCRIPTOR = SocialPackage.eINSTANCE.getListDescriptor();

    EAttribute LIST_DESCRIPTOR__ID = SocialPackage.eINSTANCE.getListDescriptor_Id();

    EAttribute LIST_DESCRIPTOR__NAME = SocialPackage.eINSTANCE.getListDescriptor_Name();

    EReference LIST_DESCRIPTOR__VIEWS = SocialPackage.eINSTANCE.getListDescriptor_Views();

    EReference LIST_DESCRIPTOR__SEARCH_METHODS = SocialPackage.eINSTANCE
        .getListDescriptor_SearchMethods();

    EAttribute LIST_DESCRIPTOR__REQUIRES_SEARCH_PARAMETERS = SocialPackage.eINSTANCE
        .getListDescriptor_RequiresSearchParameters();

    /**
     * Last literal. Adding a getter above does not add a constant here; each literal needs its own
     * line calling that getter.
     */
    EAttribute LIST_DESCRIPTOR__LIST_VIEW_URL = SocialPackage.eINSTANCE
        .getListDescriptor_ListViewUrl();
  }
}
