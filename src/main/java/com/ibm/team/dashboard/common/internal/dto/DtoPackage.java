/*
 * Describes the dto Ecore model as a Java interface: integer ids for each classifier and for each
 * feature of each class, typed getters that return the matching EClass, EAttribute, EReference and
 * EEnum objects, and a nested Literals interface that holds those objects as fields. The int
 * constants are compile-time values, usable without building the model. The getters and every
 * Literals field go through the singleton eINSTANCE, which DtoPackageImpl.init() builds when the
 * interface is first initialized. Feature ids restart at 0 inside each class, and each class's
 * FEATURE_COUNT is one past its highest feature id.
 */
package com.ibm.team.dashboard.common.internal.dto;

import com.ibm.team.dashboard.common.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Because it extends EPackage, the instance also has the generic lookups every EMF package offers,
 * such as getEClassifier(String). Callers can use those when they hold only a name instead of one
 * of the ids below.
 */
public interface DtoPackage extends EPackage {
	/**
	 * Simple name of the package. It has the same text as eNS_PREFIX, but the two are separate
	 * constants and can be changed independently.
	 */
	String eNAME = "dto";

	/**
	 * Namespace URI by which EMF identifies this package, for example as the key in a package
	 * registry and in serialized instances. Changing it changes that identity for any data already
	 * written with the old value.
	 */
	String eNS_URI = "com.ibm.team.dashboard.common";

	/**
	 * Prefix paired with eNS_URI when the package namespace is written out, for instance in XML
	 * serialization.
	 */
	String eNS_PREFIX = "dto";

	/**
	 * Interface fields are implicitly static and final, so DtoPackageImpl.init() runs once, when
	 * DtoPackage is first initialized. Reading one of the int constants below does not trigger it,
	 * because they are compile-time constants copied into callers. Reading this field, any
	 * Literals field, or anything that needs the instance does trigger it.
	 */
	DtoPackage eINSTANCE = DtoPackageImpl.init();

	/**
	 * Classifier ids run from 0 to 39 across all classes and enums with no gaps. A new classifier
	 * takes the next free number, and existing numbers keep their values.
	 */
	int CONTRIBUTOR_DTO = 0;

	/**
	 * Feature ids count from 0 within each class and are independent of classifier ids, so
	 * CONTRIBUTOR_DTO__NAME and CONTRIBUTOR_DTO both equal 0 without clashing. A feature id means
	 * something only together with the class it belongs to.
	 */
	int CONTRIBUTOR_DTO__NAME = 0;

	int CONTRIBUTOR_DTO__ITEM_ID = 1;

	int CONTRIBUTOR_DTO__USER_ID = 2;

	/**
	 * Each FEATURE_COUNT equals the highest feature id of its class plus one. Here NAME, ITEM_ID
	 * and USER_ID are 0, 1 and 2, so the count is 3. The ids stay contiguous, so the count is also
	 * the number of features.
	 */
	int CONTRIBUTOR_DTO_FEATURE_COUNT = 3;

	/**
	 * All int constants here are compile-time constants, so their values are copied into every
	 * class that uses them when that class is compiled. After renumbering, those users must be
	 * recompiled, or they keep the old numbers.
	 */
	int DASHBOARD_BUNDLE_DTO = 1;

	int DASHBOARD_BUNDLE_DTO__CONTRIBUTOR_ITEM_ID = 0;

	/**
	 * DASHBOARD (1) is a reference to another model object, because
	 * getDashboardBundleDTO_Dashboard() returns an EReference. DASHBOARD_URL (2) is a plain
	 * attribute. The getters further down show which kind each id is.
	 */
	int DASHBOARD_BUNDLE_DTO__DASHBOARD = 1;

	int DASHBOARD_BUNDLE_DTO__DASHBOARD_URL = 2;

	int DASHBOARD_BUNDLE_DTO__DEFAULTS = 3;

	int DASHBOARD_BUNDLE_DTO__PERMISSIONS = 4;

	/**
	 * SCOPE is an attribute, while SCOPE_ITEM (6) is a reference. SCOPE_DTO (32) is a separate
	 * enum classifier id, not a feature of this class.
	 */
	int DASHBOARD_BUNDLE_DTO__SCOPE = 5;

	int DASHBOARD_BUNDLE_DTO__SCOPE_ITEM = 6;

	int DASHBOARD_BUNDLE_DTO__VIEWLET_DEFINITIONS = 7;

	int DASHBOARD_BUNDLE_DTO__IS_DEFAULT_DASHBOARD = 8;

	int DASHBOARD_BUNDLE_DTO__IS_SCOPE_ARCHIVED = 9;

	int DASHBOARD_BUNDLE_DTO__ITEM_NAMES = 10;

	/**
	 * Eleven features, numbered 0 to 10. By the return types of their getters, DASHBOARD,
	 * DEFAULTS, PERMISSIONS, SCOPE_ITEM, VIEWLET_DEFINITIONS and ITEM_NAMES are references, and
	 * the other five are attributes.
	 */
	int DASHBOARD_BUNDLE_DTO_FEATURE_COUNT = 11;

	int DASHBOARD_DEFAULTS_DTO = 2;

	/**
	 * All three DASHBOARD_DEFAULTS_DTO features are references, as getDashboardDefaultsDTO_Team(),
	 * _Project() and _Contributor() each return an EReference.
	 */
	int DASHBOARD_DEFAULTS_DTO__TEAM = 0;

	int DASHBOARD_DEFAULTS_DTO__PROJECT = 1;

	int DASHBOARD_DEFAULTS_DTO__CONTRIBUTOR = 2;

	int DASHBOARD_DEFAULTS_DTO_FEATURE_COUNT = 3;

	int DASHBOARD_DESCRIPTOR_DTO = 3;

	int DASHBOARD_DESCRIPTOR_DTO__ID = 0;

	int DASHBOARD_DESCRIPTOR_DTO__ITEM_ID = 1;

	int DASHBOARD_DESCRIPTOR_DTO__TITLE = 2;

	int DASHBOARD_DESCRIPTOR_DTO__URL = 3;

	/**
	 * USER is the only reference among DASHBOARD_DESCRIPTOR_DTO's seven features. ID, ITEM_ID,
	 * TITLE, URL, SHARED and DEFAULT are attributes.
	 */
	int DASHBOARD_DESCRIPTOR_DTO__USER = 4;

	int DASHBOARD_DESCRIPTOR_DTO__SHARED = 5;

	int DASHBOARD_DESCRIPTOR_DTO__DEFAULT = 6;

	int DASHBOARD_DESCRIPTOR_DTO_FEATURE_COUNT = 7;

	/**
	 * ITEM_NAME_DTO holds two attributes, ITEM_ID and NAME. DASHBOARD_BUNDLE_DTO__ITEM_NAMES,
	 * feature 10 of that class, is a reference.
	 */
	int ITEM_NAME_DTO = 4;

	int ITEM_NAME_DTO__ITEM_ID = 0;

	int ITEM_NAME_DTO__NAME = 1;

	int ITEM_NAME_DTO_FEATURE_COUNT = 2;

	int LEFT_NAV_DTO = 5;

	int LEFT_NAV_DTO__CONTRIBUTOR = 0;

	/**
	 * The matching getter is spelled getLeftNavDTO_UserID(), with a capital D, while this constant
	 * and its Literals field use USER_ID. Search for both spellings when renaming.
	 */
	int LEFT_NAV_DTO__USER_ID = 1;

	int LEFT_NAV_DTO__PERSONAL_PERMISSIONS = 2;

	int LEFT_NAV_DTO__PERSONAL_DASHBOARDS = 3;

	int LEFT_NAV_DTO__PROJECT_AREAS = 4;

	int LEFT_NAV_DTO__NAMED_TEMPLATES = 5;

	/**
	 * Six features, 0 to 5. USER_ID is the only attribute; CONTRIBUTOR, PERSONAL_PERMISSIONS,
	 * PERSONAL_DASHBOARDS, PROJECT_AREAS and NAMED_TEMPLATES are references.
	 */
	int LEFT_NAV_DTO_FEATURE_COUNT = 6;

	/**
	 * NAMED_TEMPLATES_DTO (6) and NAMED_TEMPLATE_DTO (7) differ only by the plural. The first has
	 * a single reference feature, NAMED_TEMPLATES. The second carries the TEMPLATE_ID and
	 * TEMPLATE_NAME attributes.
	 */
	int NAMED_TEMPLATES_DTO = 6;

	int NAMED_TEMPLATES_DTO__NAMED_TEMPLATES = 0;

	int NAMED_TEMPLATES_DTO_FEATURE_COUNT = 1;

	int NAMED_TEMPLATE_DTO = 7;

	/**
	 * As with LEFT_NAV_DTO, the getter is spelled getNamedTemplateDTO_TemplateID() while the
	 * constant uses TEMPLATE_ID.
	 */
	int NAMED_TEMPLATE_DTO__TEMPLATE_ID = 0;

	int NAMED_TEMPLATE_DTO__TEMPLATE_NAME = 1;

	int NAMED_TEMPLATE_DTO_FEATURE_COUNT = 2;

	int PERMISSIONS_DTO = 8;

	int PERMISSIONS_DTO__ADD_TAB = 0;

	int PERMISSIONS_DTO__CREATE = 1;

	int PERMISSIONS_DTO__MODIFY = 2;

	int PERMISSIONS_DTO__DELETE = 3;

	int PERMISSIONS_DTO__VIEW_PERSONAL = 4;

	int PERMISSIONS_DTO__VIEW_TEAM = 5;

	int PERMISSIONS_DTO__VIEW_PROJECT = 6;

	/**
	 * Seven features, 0 to 6. Every PermissionsDTO getter returns an EAttribute, so the class has
	 * no references.
	 */
	int PERMISSIONS_DTO_FEATURE_COUNT = 7;

	/**
	 * PREFERENCE_DTO has ID at 0, and so does PREFERENCE_DEFINITION_DTO (10). The equal numbers
	 * belong to different classes, so read a feature id only together with its class id.
	 */
	int PREFERENCE_DTO = 9;

	int PREFERENCE_DTO__ID = 0;

	int PREFERENCE_DTO__VALUE = 1;

	int PREFERENCE_DTO_FEATURE_COUNT = 2;

	int PREFERENCE_DEFINITION_DTO = 10;

	int PREFERENCE_DEFINITION_DTO__ID = 0;

	int PREFERENCE_DEFINITION_DTO__NAME = 1;

	/**
	 * PREFERENCE_TYPE is an attribute, per getPreferenceDefinitionDTO_PreferenceType(). The enum
	 * classifier PREFERENCE_TYPE_DTO (31) is a separate id in the classifier range.
	 */
	int PREFERENCE_DEFINITION_DTO__PREFERENCE_TYPE = 2;

	int PREFERENCE_DEFINITION_DTO__DEFAULT_VALUE = 3;

	/**
	 * OPTIONS is the only reference of PREFERENCE_DEFINITION_DTO; its other six features are
	 * attributes.
	 */
	int PREFERENCE_DEFINITION_DTO__OPTIONS = 4;

	int PREFERENCE_DEFINITION_DTO__REQUIRED = 5;

	int PREFERENCE_DEFINITION_DTO__DESCRIPTION = 6;

	int PREFERENCE_DEFINITION_DTO_FEATURE_COUNT = 7;

	int PREFERENCE_LIST_OPTION_DTO = 11;

	int PREFERENCE_LIST_OPTION_DTO__VALUE = 0;

	int PREFERENCE_LIST_OPTION_DTO__LABEL = 1;

	int PREFERENCE_LIST_OPTION_DTO_FEATURE_COUNT = 2;

	int PROCESS_AREA_DTO = 12;

	int PROCESS_AREA_DTO__ITEM_ID = 0;

	int PROCESS_AREA_DTO__NAME = 1;

	int PROCESS_AREA_DTO__PATH = 2;

	/**
	 * CHILDREN is the only reference among PROCESS_AREA_DTO's six features. ITEM_ID, NAME, PATH,
	 * MEMBER and CAN_DELETE are attributes.
	 */
	int PROCESS_AREA_DTO__CHILDREN = 3;

	int PROCESS_AREA_DTO__MEMBER = 4;

	int PROCESS_AREA_DTO__CAN_DELETE = 5;

	int PROCESS_AREA_DTO_FEATURE_COUNT = 6;

	int RESPONSE_DTO = 13;

	/**
	 * STATUS and MSG are attributes and DATA is a reference. STATUS_DTO (33) is a separate enum
	 * classifier id, not a feature of this class.
	 */
	int RESPONSE_DTO__STATUS = 0;

	int RESPONSE_DTO__DATA = 1;

	int RESPONSE_DTO__MSG = 2;

	int RESPONSE_DTO_FEATURE_COUNT = 3;

	/**
	 * SEARCH_RESULT_DTO (14) and SEARCH_RESULTS_DTO (15) differ by one letter. Here CHILDREN is a
	 * reference, and TEAMS and SHARED of SEARCH_RESULTS_DTO are also references.
	 */
	int SEARCH_RESULT_DTO = 14;

	int SEARCH_RESULT_DTO__ID = 0;

	int SEARCH_RESULT_DTO__NAME = 1;

	int SEARCH_RESULT_DTO__CHILDREN = 2;

	int SEARCH_RESULT_DTO_FEATURE_COUNT = 3;

	int SEARCH_RESULTS_DTO = 15;

	int SEARCH_RESULTS_DTO__TEAMS = 0;

	int SEARCH_RESULTS_DTO__SHARED = 1;

	int SEARCH_RESULTS_DTO_FEATURE_COUNT = 2;

	/**
	 * VIEWLET_CATEGORY_DTO has six features. VIEWLET_ENTRIES and VIEWLET_CATEGORIES are
	 * references; NAME, ID, PARENT_CATEGORY and DESCRIPTION are attributes.
	 */
	int VIEWLET_CATEGORY_DTO = 16;

	int VIEWLET_CATEGORY_DTO__NAME = 0;

	int VIEWLET_CATEGORY_DTO__ID = 1;

	/**
	 * PARENT_CATEGORY is an attribute, per getViewletCategoryDTO_ParentCategory(), so the parent
	 * is held as a value, not as a reference to another category object. Nested categories go the
	 * other way, through the VIEWLET_CATEGORIES reference.
	 */
	int VIEWLET_CATEGORY_DTO__PARENT_CATEGORY = 2;

	int VIEWLET_CATEGORY_DTO__DESCRIPTION = 3;

	int VIEWLET_CATEGORY_DTO__VIEWLET_ENTRIES = 4;

	int VIEWLET_CATEGORY_DTO__VIEWLET_CATEGORIES = 5;

	int VIEWLET_CATEGORY_DTO_FEATURE_COUNT = 6;

	int VIEWLET_DEFINITION_DTO = 17;

	/**
	 * VIEWLET_DEFINITION_DTO has twenty features, 0 to 19. GADGET_DEFINITION_DTO and
	 * IWIDGET_DEFINITION_DTO use exactly these names and numbers for their own ids 0 to 19, and
	 * number their further features from 20.
	 */
	int VIEWLET_DEFINITION_DTO__ALLOW_REMOTE = 0;

	int VIEWLET_DEFINITION_DTO__APPLIES_TO = 1;

	int VIEWLET_DEFINITION_DTO__CLOSABLE = 2;

	int VIEWLET_DEFINITION_DTO__COLLAPSABLE = 3;

	int VIEWLET_DEFINITION_DTO__ICON = 4;

	int VIEWLET_DEFINITION_DTO__ID = 5;

	int VIEWLET_DEFINITION_DTO__SCOPE_SENSITIVE = 6;

	int VIEWLET_DEFINITION_DTO__WIDGET = 7;

	int VIEWLET_DEFINITION_DTO__ZOOMABLE = 8;

	int VIEWLET_DEFINITION_DTO__NAME = 9;

	int VIEWLET_DEFINITION_DTO__EDITABLE = 10;

	int VIEWLET_DEFINITION_DTO__TITLE_AS_HYPERLINK = 11;

	/**
	 * PREFERENCE_DEFINITIONS is the only reference among the twenty; every other feature of this
	 * class is an attribute.
	 */
	int VIEWLET_DEFINITION_DTO__PREFERENCE_DEFINITIONS = 12;

	int VIEWLET_DEFINITION_DTO__REFRESH_INTERVAL = 13;

	int VIEWLET_DEFINITION_DTO__SCOPE_SUBTEAMS = 14;

	int VIEWLET_DEFINITION_DTO__DYNAMIC_TITLE = 15;

	/**
	 * TRIM is an attribute. TRIM_NAME_DTO (34) is a separate enum classifier id.
	 */
	int VIEWLET_DEFINITION_DTO__TRIM = 16;

	int VIEWLET_DEFINITION_DTO__VERSION = 17;

	int VIEWLET_DEFINITION_DTO__FILTERABLE = 18;

	int VIEWLET_DEFINITION_DTO__GADGETABLE = 19;

	int VIEWLET_DEFINITION_DTO_FEATURE_COUNT = 20;

	/**
	 * VIEWLET_HIERARCHY_DTO holds one reference, VIEWLET_CATEGORIES, at id 0. It is unrelated to
	 * VIEWLET_CATEGORY_DTO__VIEWLET_CATEGORIES, which is 5.
	 */
	int VIEWLET_HIERARCHY_DTO = 18;

	int VIEWLET_HIERARCHY_DTO__VIEWLET_CATEGORIES = 0;

	int VIEWLET_HIERARCHY_DTO_FEATURE_COUNT = 1;

	int VIEWLET_ENTRY_DTO = 19;

	/**
	 * VIEWLET_ENTRY_DTO and VIEWLET_ITEM_DTO (39) share several feature names but not their
	 * numbers. PREFERENCES is 9 here and 6 there; ICON is 5 here and 4 there. Ids cannot be copied
	 * between the two classes.
	 */
	int VIEWLET_ENTRY_DTO__APPLIES_TO = 0;

	int VIEWLET_ENTRY_DTO__DESCRIPTION = 1;

	int VIEWLET_ENTRY_DTO__TITLE = 2;

	int VIEWLET_ENTRY_DTO__VIEWLET_DEF_ID = 3;

	int VIEWLET_ENTRY_DTO__CATEGORY = 4;

	int VIEWLET_ENTRY_DTO__ICON = 5;

	int VIEWLET_ENTRY_DTO__PREVIEW = 6;

	int VIEWLET_ENTRY_DTO__TRIM = 7;

	int VIEWLET_ENTRY_DTO__SHOW_BACKGROUND = 8;

	/**
	 * PREFERENCES is the only reference of VIEWLET_ENTRY_DTO. CATEGORY is an attribute, not a link
	 * to a VIEWLET_CATEGORY_DTO object.
	 */
	int VIEWLET_ENTRY_DTO__PREFERENCES = 9;

	int VIEWLET_ENTRY_DTO__URL = 10;

	int VIEWLET_ENTRY_DTO_FEATURE_COUNT = 11;

	/**
	 * DASHBOARD_EXTENSION_DATA_FACADE is declared before DASHBOARD_EXTENSION_DATA but has the
	 * higher id, 21 against 20. The ids count, not the position in this file, so scanning the
	 * declarations in order does not give the next free number.
	 */
	int DASHBOARD_EXTENSION_DATA_FACADE = 21;

	/**
	 * The count is 0, so the facade class has no features. No feature constants, feature getters
	 * or Literals feature fields exist for it.
	 */
	int DASHBOARD_EXTENSION_DATA_FACADE_FEATURE_COUNT = 0;

	int DASHBOARD_EXTENSION_DATA = 20;

	/**
	 * EXTENSION_ELEMENT_MAP is a reference, per getDashboardExtensionData_ExtensionElementMap().
	 */
	int DASHBOARD_EXTENSION_DATA__EXTENSION_ELEMENT_MAP = 0;

	int DASHBOARD_EXTENSION_DATA_FEATURE_COUNT = 1;

	/**
	 * CONFIGURATION_ELEMENT_ENTRY and CONFIGURATION_ATTRIBUTE_ENTRY both number KEY as 0 and VALUE
	 * as 1, and both keys are attributes. Their VALUE features differ in kind: here VALUE is a
	 * reference, per getConfigurationElementEntry_Value(), while in the attribute entry it is an
	 * attribute.
	 */
	int CONFIGURATION_ELEMENT_ENTRY = 22;

	int CONFIGURATION_ELEMENT_ENTRY__KEY = 0;

	int CONFIGURATION_ELEMENT_ENTRY__VALUE = 1;

	int CONFIGURATION_ELEMENT_ENTRY_FEATURE_COUNT = 2;

	int CONFIGURATION_ATTRIBUTE_ENTRY = 23;

	int CONFIGURATION_ATTRIBUTE_ENTRY__KEY = 0;

	int CONFIGURATION_ATTRIBUTE_ENTRY__VALUE = 1;

	int CONFIGURATION_ATTRIBUTE_ENTRY_FEATURE_COUNT = 2;

	/**
	 * In CONFIGURATION_ELEMENT, INTERNAL_CHILDREN and ATTRIBUTES are references; NAME, VALUE and
	 * INTERNAL_NAMESPACE_IDENTIFIER are attributes.
	 */
	int CONFIGURATION_ELEMENT = 24;

	int CONFIGURATION_ELEMENT__NAME = 0;

	int CONFIGURATION_ELEMENT__VALUE = 1;

	int CONFIGURATION_ELEMENT__INTERNAL_NAMESPACE_IDENTIFIER = 2;

	int CONFIGURATION_ELEMENT__INTERNAL_CHILDREN = 3;

	int CONFIGURATION_ELEMENT__ATTRIBUTES = 4;

	int CONFIGURATION_ELEMENT_FEATURE_COUNT = 5;

	int SHARED_DASHBOARDS_DTO = 25;

	/**
	 * DASHBOARDS is the only reference. TOTAL_RESULTS, START_INDEX and the four page features, 3
	 * to 6, are attributes.
	 */
	int SHARED_DASHBOARDS_DTO__DASHBOARDS = 0;

	int SHARED_DASHBOARDS_DTO__TOTAL_RESULTS = 1;

	int SHARED_DASHBOARDS_DTO__START_INDEX = 2;

	int SHARED_DASHBOARDS_DTO__PREV_PAGE = 3;

	int SHARED_DASHBOARDS_DTO__NEXT_PAGE = 4;

	int SHARED_DASHBOARDS_DTO__FIRST_PAGE = 5;

	int SHARED_DASHBOARDS_DTO__LAST_PAGE = 6;

	int SHARED_DASHBOARDS_DTO_FEATURE_COUNT = 7;

	int GADGET_DEFINITION_DTO = 26;

	/**
	 * GADGET_DEFINITION_DTO has 32 features, 0 to 31. Ids 0 to 19 repeat the
	 * VIEWLET_DEFINITION_DTO list exactly. Only URL (20) through SCROLLABLE (31) get their own
	 * getters and Literals fields in this interface.
	 */
	int GADGET_DEFINITION_DTO__ALLOW_REMOTE = 0;

	int GADGET_DEFINITION_DTO__APPLIES_TO = 1;

	int GADGET_DEFINITION_DTO__CLOSABLE = 2;

	int GADGET_DEFINITION_DTO__COLLAPSABLE = 3;

	int GADGET_DEFINITION_DTO__ICON = 4;

	int GADGET_DEFINITION_DTO__ID = 5;

	int GADGET_DEFINITION_DTO__SCOPE_SENSITIVE = 6;

	int GADGET_DEFINITION_DTO__WIDGET = 7;

	int GADGET_DEFINITION_DTO__ZOOMABLE = 8;

	int GADGET_DEFINITION_DTO__NAME = 9;

	int GADGET_DEFINITION_DTO__EDITABLE = 10;

	int GADGET_DEFINITION_DTO__TITLE_AS_HYPERLINK = 11;

	int GADGET_DEFINITION_DTO__PREFERENCE_DEFINITIONS = 12;

	int GADGET_DEFINITION_DTO__REFRESH_INTERVAL = 13;

	int GADGET_DEFINITION_DTO__SCOPE_SUBTEAMS = 14;

	int GADGET_DEFINITION_DTO__DYNAMIC_TITLE = 15;

	int GADGET_DEFINITION_DTO__TRIM = 16;

	int GADGET_DEFINITION_DTO__VERSION = 17;

	int GADGET_DEFINITION_DTO__FILTERABLE = 18;

	int GADGET_DEFINITION_DTO__GADGETABLE = 19;

	int GADGET_DEFINITION_DTO__URL = 20;

	int GADGET_DEFINITION_DTO__AUTHOR = 21;

	int GADGET_DEFINITION_DTO__AUTHOR_EMAIL = 22;

	int GADGET_DEFINITION_DTO__AUTHOR_LINK = 23;

	int GADGET_DEFINITION_DTO__AUTHOR_PHOTO = 24;

	int GADGET_DEFINITION_DTO__DIRECTORY_TITLE = 25;

	int GADGET_DEFINITION_DTO__SCREENSHOT = 26;

	int GADGET_DEFINITION_DTO__THUMBNAIL = 27;

	int GADGET_DEFINITION_DTO__TITLE_URL = 28;

	/**
	 * VIEWS is the only reference among features 20 to 31.
	 */
	int GADGET_DEFINITION_DTO__VIEWS = 29;

	/**
	 * ERROR is 30 here but 31 in IWIDGET_DEFINITION_DTO. Past TITLE_URL (28) the two definition
	 * classes number their features differently.
	 */
	int GADGET_DEFINITION_DTO__ERROR = 30;

	int GADGET_DEFINITION_DTO__SCROLLABLE = 31;

	int GADGET_DEFINITION_DTO_FEATURE_COUNT = 32;

	/**
	 * GADGET_VIEW_DTO's NAME and HEIGHT are both attributes. IWIDGET_DEFINITION_DTO has its own
	 * HEIGHT feature, at 29.
	 */
	int GADGET_VIEW_DTO = 27;

	int GADGET_VIEW_DTO__NAME = 0;

	int GADGET_VIEW_DTO__HEIGHT = 1;

	int GADGET_VIEW_DTO_FEATURE_COUNT = 2;

	int IWIDGET_DEFINITION_DTO = 28;

	/**
	 * IWIDGET_DEFINITION_DTO has 33 features, 0 to 32. It shares 0 to 19 with
	 * VIEWLET_DEFINITION_DTO and URL through TITLE_URL (20 to 28) with GADGET_DEFINITION_DTO, then
	 * continues with HEIGHT, SUPPORTED_MODES, ERROR and MODE.
	 */
	int IWIDGET_DEFINITION_DTO__ALLOW_REMOTE = 0;

	int IWIDGET_DEFINITION_DTO__APPLIES_TO = 1;

	int IWIDGET_DEFINITION_DTO__CLOSABLE = 2;

	int IWIDGET_DEFINITION_DTO__COLLAPSABLE = 3;

	int IWIDGET_DEFINITION_DTO__ICON = 4;

	int IWIDGET_DEFINITION_DTO__ID = 5;

	int IWIDGET_DEFINITION_DTO__SCOPE_SENSITIVE = 6;

	int IWIDGET_DEFINITION_DTO__WIDGET = 7;

	int IWIDGET_DEFINITION_DTO__ZOOMABLE = 8;

	int IWIDGET_DEFINITION_DTO__NAME = 9;

	int IWIDGET_DEFINITION_DTO__EDITABLE = 10;

	int IWIDGET_DEFINITION_DTO__TITLE_AS_HYPERLINK = 11;

	int IWIDGET_DEFINITION_DTO__PREFERENCE_DEFINITIONS = 12;

	int IWIDGET_DEFINITION_DTO__REFRESH_INTERVAL = 13;

	int IWIDGET_DEFINITION_DTO__SCOPE_SUBTEAMS = 14;

	int IWIDGET_DEFINITION_DTO__DYNAMIC_TITLE = 15;

	int IWIDGET_DEFINITION_DTO__TRIM = 16;

	int IWIDGET_DEFINITION_DTO__VERSION = 17;

	int IWIDGET_DEFINITION_DTO__FILTERABLE = 18;

	int IWIDGET_DEFINITION_DTO__GADGETABLE = 19;

	int IWIDGET_DEFINITION_DTO__URL = 20;

	int IWIDGET_DEFINITION_DTO__AUTHOR = 21;

	int IWIDGET_DEFINITION_DTO__AUTHOR_EMAIL = 22;

	int IWIDGET_DEFINITION_DTO__AUTHOR_LINK = 23;

	int IWIDGET_DEFINITION_DTO__AUTHOR_PHOTO = 24;

	int IWIDGET_DEFINITION_DTO__DIRECTORY_TITLE = 25;

	int IWIDGET_DEFINITION_DTO__SCREENSHOT = 26;

	int IWIDGET_DEFINITION_DTO__THUMBNAIL = 27;

	int IWIDGET_DEFINITION_DTO__TITLE_URL = 28;

	int IWIDGET_DEFINITION_DTO__HEIGHT = 29;

	/**
	 * SUPPORTED_MODES is a reference, while MODE, at 32, is an attribute, per their getters.
	 */
	int IWIDGET_DEFINITION_DTO__SUPPORTED_MODES = 30;

	int IWIDGET_DEFINITION_DTO__ERROR = 31;

	int IWIDGET_DEFINITION_DTO__MODE = 32;

	int IWIDGET_DEFINITION_DTO_FEATURE_COUNT = 33;

	int IWIDGET_MODE_DTO = 29;

	/**
	 * IWIDGET_MODE_DTO has one feature, the NAME attribute.
	 */
	int IWIDGET_MODE_DTO__NAME = 0;

	int IWIDGET_MODE_DTO_FEATURE_COUNT = 1;

	int INIT_DATA_DTO = 30;

	int INIT_DATA_DTO__ALLOW_RESTORE = 0;

	int INIT_DATA_DTO__CURRENT_CONTRIBUTOR = 1;

	int INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI = 2;

	/**
	 * In INIT_DATA_DTO, CURRENT_CONTRIBUTOR is the only reference. ALLOW_RESTORE and the three URI
	 * features are attributes.
	 */
	int INIT_DATA_DTO__DASHBOARD_SERVICE_URI = 3;

	int INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI = 4;

	int INIT_DATA_DTO_FEATURE_COUNT = 5;

	/**
	 * PREFERENCE_TYPE_DTO through VIEWLET_AUDIENCE_DTO (31 to 35) are enum classifiers. They have
	 * no feature ids or FEATURE_COUNT, and their getters return EEnum rather than EClass.
	 */
	int PREFERENCE_TYPE_DTO = 31;

	int SCOPE_DTO = 32;

	int STATUS_DTO = 33;

	int TRIM_NAME_DTO = 34;

	int VIEWLET_AUDIENCE_DTO = 35;

	/**
	 * Classes added after the enums take the ids from 36 on.
	 */
	int MIGRATION_STATUS_DTO = 36;

	/**
	 * MIGRATION_STATUS_DTO and the three classes after it have feature ids and counts here, but no
	 * per-feature getters or Literals feature fields. Their feature objects come from the EClass,
	 * for example getMigrationStatusDTO().getEStructuralFeature(MIGRATION_STATUS_DTO__STATUS).
	 */
	int MIGRATION_STATUS_DTO__STATUS = 0;

	int MIGRATION_STATUS_DTO__TOTAL = 1;

	int MIGRATION_STATUS_DTO__COMPLETED = 2;

	int MIGRATION_STATUS_DTO__IS_ADMIN = 3;

	int MIGRATION_STATUS_DTO__DURATION = 4;

	int MIGRATION_STATUS_DTO__ERRORS = 5;

	int MIGRATION_STATUS_DTO_FEATURE_COUNT = 6;

	int WELCOME_INFO_DTO = 37;

	/**
	 * WELCOME_INFO_DTO has separate SCOPE_ITEM_ID and SCOPE_ITEM_NAME features, whereas
	 * DASHBOARD_BUNDLE_DTO has a single SCOPE_ITEM reference.
	 */
	int WELCOME_INFO_DTO__SCOPE_ITEM_ID = 0;

	int WELCOME_INFO_DTO__SCOPE_ITEM_NAME = 1;

	int WELCOME_INFO_DTO__PERMISSIONS = 2;

	int WELCOME_INFO_DTO_FEATURE_COUNT = 3;

	int SETTINGS_AREA_DTO = 38;

	int SETTINGS_AREA_DTO__PROJECT_AREAS = 0;

	int SETTINGS_AREA_DTO__CONTRIBUTORS = 1;

	/**
	 * SCOPE_ITEM_NAME is 2 here and 1 in WELCOME_INFO_DTO; equal names across classes do not mean
	 * equal ids.
	 */
	int SETTINGS_AREA_DTO__SCOPE_ITEM_NAME = 2;

	int SETTINGS_AREA_DTO_FEATURE_COUNT = 3;

	int VIEWLET_ITEM_DTO = 39;

	/**
	 * VIEWLET_ITEM_DTO puts NAME first, at 0, and has no TITLE, CATEGORY or URL, unlike
	 * VIEWLET_ENTRY_DTO. Its nine features are 0 to 8.
	 */
	int VIEWLET_ITEM_DTO__NAME = 0;

	int VIEWLET_ITEM_DTO__APPLIES_TO = 1;

	int VIEWLET_ITEM_DTO__DESCRIPTION = 2;

	int VIEWLET_ITEM_DTO__VIEWLET_DEF_ID = 3;

	int VIEWLET_ITEM_DTO__ICON = 4;

	int VIEWLET_ITEM_DTO__PREVIEW = 5;

	int VIEWLET_ITEM_DTO__PREFERENCES = 6;

	int VIEWLET_ITEM_DTO__TRIM = 7;

	int VIEWLET_ITEM_DTO__SHOW_BACKGROUND = 8;

	int VIEWLET_ITEM_DTO_FEATURE_COUNT = 9;

	/**
	 * Each classifier getter returns the model object for one classifier id above. The underscore
	 * getters after it return that class's features in the order of their ids. An EAttribute
	 * return type marks a value feature; an EReference marks a link to other model objects.
	 */
	EClass getContributorDTO();

	EAttribute getContributorDTO_Name();

	EAttribute getContributorDTO_ItemId();

	EAttribute getContributorDTO_UserId();

	EClass getDashboardBundleDTO();

	EAttribute getDashboardBundleDTO_ContributorItemId();

	/**
	 * Returns an EReference while its neighbours around it return EAttribute. The return type, not
	 * the name, tells whether a feature is a value or a link.
	 */
	EReference getDashboardBundleDTO_Dashboard();

	EAttribute getDashboardBundleDTO_DashboardUrl();

	EReference getDashboardBundleDTO_Defaults();

	EReference getDashboardBundleDTO_Permissions();

	EAttribute getDashboardBundleDTO_Scope();

	EReference getDashboardBundleDTO_ScopeItem();

	EReference getDashboardBundleDTO_ViewletDefinitions();

	EAttribute getDashboardBundleDTO_IsDefaultDashboard();

	EAttribute getDashboardBundleDTO_IsScopeArchived();

	EReference getDashboardBundleDTO_ItemNames();

	EClass getDashboardDefaultsDTO();

	EReference getDashboardDefaultsDTO_Team();

	EReference getDashboardDefaultsDTO_Project();

	EReference getDashboardDefaultsDTO_Contributor();

	EClass getDashboardDescriptorDTO();

	EAttribute getDashboardDescriptorDTO_Id();

	EAttribute getDashboardDescriptorDTO_ItemId();

	EAttribute getDashboardDescriptorDTO_Title();

	EAttribute getDashboardDescriptorDTO_Url();

	EReference getDashboardDescriptorDTO_User();

	EAttribute getDashboardDescriptorDTO_Shared();

	EAttribute getDashboardDescriptorDTO_Default();

	EClass getItemNameDTO();

	EAttribute getItemNameDTO_ItemId();

	EAttribute getItemNameDTO_Name();

	EClass getLeftNavDTO();

	EReference getLeftNavDTO_Contributor();

	EAttribute getLeftNavDTO_UserID();

	EReference getLeftNavDTO_PersonalPermissions();

	EReference getLeftNavDTO_PersonalDashboards();

	EReference getLeftNavDTO_ProjectAreas();

	EReference getLeftNavDTO_NamedTemplates();

	EClass getNamedTemplatesDTO();

	EReference getNamedTemplatesDTO_NamedTemplates();

	EClass getNamedTemplateDTO();

	EAttribute getNamedTemplateDTO_TemplateID();

	EAttribute getNamedTemplateDTO_TemplateName();

	EClass getPermissionsDTO();

	/**
	 * Return types show the kind of each feature: all seven PermissionsDTO getters return
	 * EAttribute.
	 */
	EAttribute getPermissionsDTO_AddTab();

	EAttribute getPermissionsDTO_Create();

	EAttribute getPermissionsDTO_Modify();

	EAttribute getPermissionsDTO_Delete();

	EAttribute getPermissionsDTO_ViewPersonal();

	EAttribute getPermissionsDTO_ViewTeam();

	EAttribute getPermissionsDTO_ViewProject();

	EClass getPreferenceDTO();

	EAttribute getPreferenceDTO_Id();

	EAttribute getPreferenceDTO_Value();

	EClass getPreferenceDefinitionDTO();

	EAttribute getPreferenceDefinitionDTO_Id();

	EAttribute getPreferenceDefinitionDTO_Name();

	EAttribute getPreferenceDefinitionDTO_PreferenceType();

	EAttribute getPreferenceDefinitionDTO_DefaultValue();

	EReference getPreferenceDefinitionDTO_Options();

	EAttribute getPreferenceDefinitionDTO_Required();

	EAttribute getPreferenceDefinitionDTO_Description();

	EClass getPreferenceListOptionDTO();

	EAttribute getPreferenceListOptionDTO_Value();

	EAttribute getPreferenceListOptionDTO_Label();

	EClass getProcessAreaDTO();

	EAttribute getProcessAreaDTO_ItemId();

	EAttribute getProcessAreaDTO_Name();

	EAttribute getProcessAreaDTO_Path();

	EReference getProcessAreaDTO_Children();

	EAttribute getProcessAreaDTO_Member();

	EAttribute getProcessAreaDTO_CanDelete();

	EClass getResponseDTO();

	EAttribute getResponseDTO_Status();

	EReference getResponseDTO_Data();

	EAttribute getResponseDTO_Msg();

	EClass getSearchResultDTO();

	EAttribute getSearchResultDTO_Id();

	EAttribute getSearchResultDTO_Name();

	EReference getSearchResultDTO_Children();

	EClass getSearchResultsDTO();

	EReference getSearchResultsDTO_Teams();

	EReference getSearchResultsDTO_Shared();

	EClass getViewletCategoryDTO();

	EAttribute getViewletCategoryDTO_Name();

	EAttribute getViewletCategoryDTO_Id();

	/**
	 * An EAttribute, so code that walks categories has to match this value rather than follow a
	 * reference to the parent.
	 */
	EAttribute getViewletCategoryDTO_ParentCategory();

	EAttribute getViewletCategoryDTO_Description();

	EReference getViewletCategoryDTO_ViewletEntries();

	EReference getViewletCategoryDTO_ViewletCategories();

	EClass getViewletDefinitionDTO();

	EAttribute getViewletDefinitionDTO_AllowRemote();

	EAttribute getViewletDefinitionDTO_AppliesTo();

	EAttribute getViewletDefinitionDTO_Closable();

	EAttribute getViewletDefinitionDTO_Collapsable();

	EAttribute getViewletDefinitionDTO_Icon();

	EAttribute getViewletDefinitionDTO_Id();

	EAttribute getViewletDefinitionDTO_ScopeSensitive();

	EAttribute getViewletDefinitionDTO_Widget();

	EAttribute getViewletDefinitionDTO_Zoomable();

	EAttribute getViewletDefinitionDTO_Name();

	EAttribute getViewletDefinitionDTO_Editable();

	EAttribute getViewletDefinitionDTO_TitleAsHyperlink();

	/**
	 * The one EReference among the ViewletDefinitionDTO getters; the rest return EAttribute.
	 */
	EReference getViewletDefinitionDTO_PreferenceDefinitions();

	EAttribute getViewletDefinitionDTO_RefreshInterval();

	EAttribute getViewletDefinitionDTO_ScopeSubteams();

	EAttribute getViewletDefinitionDTO_DynamicTitle();

	EAttribute getViewletDefinitionDTO_Trim();

	EAttribute getViewletDefinitionDTO_Version();

	EAttribute getViewletDefinitionDTO_Filterable();

	EAttribute getViewletDefinitionDTO_Gadgetable();

	EClass getViewletHierarchyDTO();

	EReference getViewletHierarchyDTO_ViewletCategories();

	EClass getViewletEntryDTO();

	EAttribute getViewletEntryDTO_AppliesTo();

	EAttribute getViewletEntryDTO_Description();

	EAttribute getViewletEntryDTO_Title();

	EAttribute getViewletEntryDTO_ViewletDefId();

	EAttribute getViewletEntryDTO_Category();

	EAttribute getViewletEntryDTO_Icon();

	EAttribute getViewletEntryDTO_Preview();

	EAttribute getViewletEntryDTO_Trim();

	EAttribute getViewletEntryDTO_ShowBackground();

	EReference getViewletEntryDTO_Preferences();

	EAttribute getViewletEntryDTO_Url();

	/**
	 * Getters follow classifier-id order here: getDashboardExtensionData() (20) comes before
	 * getDashboardExtensionDataFacade() (21), which is the reverse of how their constants are
	 * declared above.
	 */
	EClass getDashboardExtensionData();

	EReference getDashboardExtensionData_ExtensionElementMap();

	/**
	 * No feature getters follow, since the facade's FEATURE_COUNT is 0.
	 */
	EClass getDashboardExtensionDataFacade();

	EClass getConfigurationElementEntry();

	EAttribute getConfigurationElementEntry_Key();

	/**
	 * Returns an EReference, while getConfigurationAttributeEntry_Value() below returns an
	 * EAttribute, although both features have id 1 in their classes.
	 */
	EReference getConfigurationElementEntry_Value();

	EClass getConfigurationAttributeEntry();

	EAttribute getConfigurationAttributeEntry_Key();

	EAttribute getConfigurationAttributeEntry_Value();

	EClass getConfigurationElement();

	EAttribute getConfigurationElement_Name();

	EAttribute getConfigurationElement_Value();

	EAttribute getConfigurationElement_InternalNamespaceIdentifier();

	EReference getConfigurationElement_InternalChildren();

	EReference getConfigurationElement_Attributes();

	EClass getSharedDashboardsDTO();

	EReference getSharedDashboardsDTO_Dashboards();

	EAttribute getSharedDashboardsDTO_TotalResults();

	EAttribute getSharedDashboardsDTO_StartIndex();

	EAttribute getSharedDashboardsDTO_PrevPage();

	EAttribute getSharedDashboardsDTO_NextPage();

	EAttribute getSharedDashboardsDTO_FirstPage();

	EAttribute getSharedDashboardsDTO_LastPage();

	/**
	 * Feature getters for this class start at getGadgetDefinitionDTO_Url(), id 20. There are no
	 * getGadgetDefinitionDTO_ variants for ids 0 to 19; those objects are reached through the
	 * ViewletDefinitionDTO getters.
	 */
	EClass getGadgetDefinitionDTO();

	EAttribute getGadgetDefinitionDTO_Url();

	EAttribute getGadgetDefinitionDTO_Author();

	EAttribute getGadgetDefinitionDTO_AuthorEmail();

	EAttribute getGadgetDefinitionDTO_AuthorLink();

	EAttribute getGadgetDefinitionDTO_AuthorPhoto();

	EAttribute getGadgetDefinitionDTO_DirectoryTitle();

	EAttribute getGadgetDefinitionDTO_Screenshot();

	EAttribute getGadgetDefinitionDTO_Thumbnail();

	EAttribute getGadgetDefinitionDTO_TitleUrl();

	EReference getGadgetDefinitionDTO_Views();

	EAttribute getGadgetDefinitionDTO_Error();

	EAttribute getGadgetDefinitionDTO_Scrollable();

	EClass getGadgetViewDTO();

	EAttribute getGadgetViewDTO_Name();

	EAttribute getGadgetViewDTO_Height();

	EClass getIWidgetDefinitionDTO();

	/**
	 * As for the gadget class, IWidgetDefinitionDTO feature getters begin at id 20, and the shared
	 * ids 0 to 19 have no getters under this class's name.
	 */
	EAttribute getIWidgetDefinitionDTO_Url();

	EAttribute getIWidgetDefinitionDTO_Author();

	EAttribute getIWidgetDefinitionDTO_AuthorEmail();

	EAttribute getIWidgetDefinitionDTO_AuthorLink();

	EAttribute getIWidgetDefinitionDTO_AuthorPhoto();

	EAttribute getIWidgetDefinitionDTO_DirectoryTitle();

	EAttribute getIWidgetDefinitionDTO_Screenshot();

	EAttribute getIWidgetDefinitionDTO_Thumbnail();

	EAttribute getIWidgetDefinitionDTO_TitleUrl();

	EAttribute getIWidgetDefinitionDTO_Height();

	EReference getIWidgetDefinitionDTO_SupportedModes();

	EAttribute getIWidgetDefinitionDTO_Error();

	EAttribute getIWidgetDefinitionDTO_Mode();

	EClass getIWidgetModeDTO();

	EAttribute getIWidgetModeDTO_Name();

	EClass getInitDataDTO();

	EAttribute getInitDataDTO_AllowRestore();

	EReference getInitDataDTO_CurrentContributor();

	EAttribute getInitDataDTO_CurrentContributorUri();

	EAttribute getInitDataDTO_DashboardServiceUri();

	EAttribute getInitDataDTO_DashboardQueryServiceUri();

	/**
	 * The five enum getters return EEnum. Their literals come from EEnum.getELiterals(), not from
	 * feature ids.
	 */
	EEnum getPreferenceTypeDTO();

	EEnum getScopeDTO();

	EEnum getStatusDTO();

	EEnum getTrimNameDTO();

	EEnum getViewletAudienceDTO();

	/**
	 * Ids 36 to 39 expose only their EClass here; see MIGRATION_STATUS_DTO__STATUS above for how
	 * to reach their features.
	 */
	EClass getMigrationStatusDTO();

	EClass getWelcomeInfoDTO();

	EClass getSettingsAreaDTO();

	EClass getViewletItemDTO();

	/**
	 * Returns the package's factory typed as DtoFactory, rather than the plain EFactory type that
	 * the generic EPackage API uses.
	 */
	DtoFactory getDtoFactory();

	/**
	 * Literals keeps each model object in a field, so callers can write
	 * DtoPackage.Literals.CONTRIBUTOR_DTO instead of DtoPackage.eINSTANCE.getContributorDTO().
	 * These fields are not compile-time constants. The first read of any of them initializes
	 * Literals, which reads eINSTANCE and so initializes the package if that has not happened yet.
	 */
	public interface Literals {
		/**
		 * Each field gets its value once, when Literals is initialized, and keeps that object
		 * afterwards. The getters are called in declaration order, once per field.
		 */
		EClass CONTRIBUTOR_DTO = DtoPackage.eINSTANCE.getContributorDTO();

		EAttribute CONTRIBUTOR_DTO__NAME = DtoPackage.eINSTANCE.getContributorDTO_Name();

		EAttribute CONTRIBUTOR_DTO__ITEM_ID = DtoPackage.eINSTANCE.getContributorDTO_ItemId();

		EAttribute CONTRIBUTOR_DTO__USER_ID = DtoPackage.eINSTANCE.getContributorDTO_UserId();

		EClass DASHBOARD_BUNDLE_DTO = DtoPackage.eINSTANCE.getDashboardBundleDTO();

		EAttribute DASHBOARD_BUNDLE_DTO__CONTRIBUTOR_ITEM_ID = DtoPackage.eINSTANCE.getDashboardBundleDTO_ContributorItemId();

		EReference DASHBOARD_BUNDLE_DTO__DASHBOARD = DtoPackage.eINSTANCE.getDashboardBundleDTO_Dashboard();

		EAttribute DASHBOARD_BUNDLE_DTO__DASHBOARD_URL = DtoPackage.eINSTANCE.getDashboardBundleDTO_DashboardUrl();

		EReference DASHBOARD_BUNDLE_DTO__DEFAULTS = DtoPackage.eINSTANCE.getDashboardBundleDTO_Defaults();

		EReference DASHBOARD_BUNDLE_DTO__PERMISSIONS = DtoPackage.eINSTANCE.getDashboardBundleDTO_Permissions();

		EAttribute DASHBOARD_BUNDLE_DTO__SCOPE = DtoPackage.eINSTANCE.getDashboardBundleDTO_Scope();

		EReference DASHBOARD_BUNDLE_DTO__SCOPE_ITEM = DtoPackage.eINSTANCE.getDashboardBundleDTO_ScopeItem();

		EReference DASHBOARD_BUNDLE_DTO__VIEWLET_DEFINITIONS = DtoPackage.eINSTANCE.getDashboardBundleDTO_ViewletDefinitions();

		EAttribute DASHBOARD_BUNDLE_DTO__IS_DEFAULT_DASHBOARD = DtoPackage.eINSTANCE.getDashboardBundleDTO_IsDefaultDashboard();

		EAttribute DASHBOARD_BUNDLE_DTO__IS_SCOPE_ARCHIVED = DtoPackage.eINSTANCE.getDashboardBundleDTO_IsScopeArchived();

		EReference DASHBOARD_BUNDLE_DTO__ITEM_NAMES = DtoPackage.eINSTANCE.getDashboardBundleDTO_ItemNames();

		EClass DASHBOARD_DEFAULTS_DTO = DtoPackage.eINSTANCE.getDashboardDefaultsDTO();

		EReference DASHBOARD_DEFAULTS_DTO__TEAM = DtoPackage.eINSTANCE.getDashboardDefaultsDTO_Team();

		EReference DASHBOARD_DEFAULTS_DTO__PROJECT = DtoPackage.eINSTANCE.getDashboardDefaultsDTO_Project();

		EReference DASHBOARD_DEFAULTS_DTO__CONTRIBUTOR = DtoPackage.eINSTANCE.getDashboardDefaultsDTO_Contributor();

		EClass DASHBOARD_DESCRIPTOR_DTO = DtoPackage.eINSTANCE.getDashboardDescriptorDTO();

		EAttribute DASHBOARD_DESCRIPTOR_DTO__ID = DtoPackage.eINSTANCE.getDashboardDescriptorDTO_Id();

		EAttribute DASHBOARD_DESCRIPTOR_DTO__ITEM_ID = DtoPackage.eINSTANCE.getDashboardDescriptorDTO_ItemId();

		EAttribute DASHBOARD_DESCRIPTOR_DTO__TITLE = DtoPackage.eINSTANCE.getDashboardDescriptorDTO_Title();

		EAttribute DASHBOARD_DESCRIPTOR_DTO__URL = DtoPackage.eINSTANCE.getDashboardDescriptorDTO_Url();

		EReference DASHBOARD_DESCRIPTOR_DTO__USER = DtoPackage.eINSTANCE.getDashboardDescriptorDTO_User();

		EAttribute DASHBOARD_DESCRIPTOR_DTO__SHARED = DtoPackage.eINSTANCE.getDashboardDescriptorDTO_Shared();

		EAttribute DASHBOARD_DESCRIPTOR_DTO__DEFAULT = DtoPackage.eINSTANCE.getDashboardDescriptorDTO_Default();

		EClass ITEM_NAME_DTO = DtoPackage.eINSTANCE.getItemNameDTO();

		EAttribute ITEM_NAME_DTO__ITEM_ID = DtoPackage.eINSTANCE.getItemNameDTO_ItemId();

		EAttribute ITEM_NAME_DTO__NAME = DtoPackage.eINSTANCE.getItemNameDTO_Name();

		EClass LEFT_NAV_DTO = DtoPackage.eINSTANCE.getLeftNavDTO();

		EReference LEFT_NAV_DTO__CONTRIBUTOR = DtoPackage.eINSTANCE.getLeftNavDTO_Contributor();

		/**
		 * The field is named USER_ID, while the getter it reads is getLeftNavDTO_UserID().
		 */
		EAttribute LEFT_NAV_DTO__USER_ID = DtoPackage.eINSTANCE.getLeftNavDTO_UserID();

		EReference LEFT_NAV_DTO__PERSONAL_PERMISSIONS = DtoPackage.eINSTANCE.getLeftNavDTO_PersonalPermissions();

		EReference LEFT_NAV_DTO__PERSONAL_DASHBOARDS = DtoPackage.eINSTANCE.getLeftNavDTO_PersonalDashboards();

		EReference LEFT_NAV_DTO__PROJECT_AREAS = DtoPackage.eINSTANCE.getLeftNavDTO_ProjectAreas();

		EReference LEFT_NAV_DTO__NAMED_TEMPLATES = DtoPackage.eINSTANCE.getLeftNavDTO_NamedTemplates();

		EClass NAMED_TEMPLATES_DTO = DtoPackage.eINSTANCE.getNamedTemplatesDTO();

		EReference NAMED_TEMPLATES_DTO__NAMED_TEMPLATES = DtoPackage.eINSTANCE.getNamedTemplatesDTO_NamedTemplates();

		EClass NAMED_TEMPLATE_DTO = DtoPackage.eINSTANCE.getNamedTemplateDTO();

		/**
		 * Named TEMPLATE_ID, while the getter it reads is getNamedTemplateDTO_TemplateID().
		 */
		EAttribute NAMED_TEMPLATE_DTO__TEMPLATE_ID = DtoPackage.eINSTANCE.getNamedTemplateDTO_TemplateID();

		EAttribute NAMED_TEMPLATE_DTO__TEMPLATE_NAME = DtoPackage.eINSTANCE.getNamedTemplateDTO_TemplateName();

		EClass PERMISSIONS_DTO = DtoPackage.eINSTANCE.getPermissionsDTO();

		EAttribute PERMISSIONS_DTO__ADD_TAB = DtoPackage.eINSTANCE.getPermissionsDTO_AddTab();

		EAttribute PERMISSIONS_DTO__CREATE = DtoPackage.eINSTANCE.getPermissionsDTO_Create();

		EAttribute PERMISSIONS_DTO__MODIFY = DtoPackage.eINSTANCE.getPermissionsDTO_Modify();

		EAttribute PERMISSIONS_DTO__DELETE = DtoPackage.eINSTANCE.getPermissionsDTO_Delete();

		EAttribute PERMISSIONS_DTO__VIEW_PERSONAL = DtoPackage.eINSTANCE.getPermissionsDTO_ViewPersonal();

		EAttribute PERMISSIONS_DTO__VIEW_TEAM = DtoPackage.eINSTANCE.getPermissionsDTO_ViewTeam();

		EAttribute PERMISSIONS_DTO__VIEW_PROJECT = DtoPackage.eINSTANCE.getPermissionsDTO_ViewProject();

		EClass PREFERENCE_DTO = DtoPackage.eINSTANCE.getPreferenceDTO();

		EAttribute PREFERENCE_DTO__ID = DtoPackage.eINSTANCE.getPreferenceDTO_Id();

		EAttribute PREFERENCE_DTO__VALUE = DtoPackage.eINSTANCE.getPreferenceDTO_Value();

		EClass PREFERENCE_DEFINITION_DTO = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO();

		EAttribute PREFERENCE_DEFINITION_DTO__ID = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO_Id();

		EAttribute PREFERENCE_DEFINITION_DTO__NAME = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO_Name();

		EAttribute PREFERENCE_DEFINITION_DTO__PREFERENCE_TYPE = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO_PreferenceType();

		EAttribute PREFERENCE_DEFINITION_DTO__DEFAULT_VALUE = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO_DefaultValue();

		EReference PREFERENCE_DEFINITION_DTO__OPTIONS = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO_Options();

		EAttribute PREFERENCE_DEFINITION_DTO__REQUIRED = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO_Required();

		EAttribute PREFERENCE_DEFINITION_DTO__DESCRIPTION = DtoPackage.eINSTANCE.getPreferenceDefinitionDTO_Description();

		EClass PREFERENCE_LIST_OPTION_DTO = DtoPackage.eINSTANCE.getPreferenceListOptionDTO();

		EAttribute PREFERENCE_LIST_OPTION_DTO__VALUE = DtoPackage.eINSTANCE.getPreferenceListOptionDTO_Value();

		EAttribute PREFERENCE_LIST_OPTION_DTO__LABEL = DtoPackage.eINSTANCE.getPreferenceListOptionDTO_Label();

		EClass PROCESS_AREA_DTO = DtoPackage.eINSTANCE.getProcessAreaDTO();

		EAttribute PROCESS_AREA_DTO__ITEM_ID = DtoPackage.eINSTANCE.getProcessAreaDTO_ItemId();

		EAttribute PROCESS_AREA_DTO__NAME = DtoPackage.eINSTANCE.getProcessAreaDTO_Name();

		EAttribute PROCESS_AREA_DTO__PATH = DtoPackage.eINSTANCE.getProcessAreaDTO_Path();

		EReference PROCESS_AREA_DTO__CHILDREN = DtoPackage.eINSTANCE.getProcessAreaDTO_Children();

		EAttribute PROCESS_AREA_DTO__MEMBER = DtoPackage.eINSTANCE.getProcessAreaDTO_Member();

		EAttribute PROCESS_AREA_DTO__CAN_DELETE = DtoPackage.eINSTANCE.getProcessAreaDTO_CanDelete();

		EClass RESPONSE_DTO = DtoPackage.eINSTANCE.getResponseDTO();

		EAttribute RESPONSE_DTO__STATUS = DtoPackage.eINSTANCE.getResponseDTO_Status();

		EReference RESPONSE_DTO__DATA = DtoPackage.eINSTANCE.getResponseDTO_Data();

		EAttribute RESPONSE_DTO__MSG = DtoPackage.eINSTANCE.getResponseDTO_Msg();

		EClass SEARCH_RESULT_DTO = DtoPackage.eINSTANCE.getSearchResultDTO();

		EAttribute SEARCH_RESULT_DTO__ID = DtoPackage.eINSTANCE.getSearchResultDTO_Id();

		EAttribute SEARCH_RESULT_DTO__NAME = DtoPackage.eINSTANCE.getSearchResultDTO_Name();

		EReference SEARCH_RESULT_DTO__CHILDREN = DtoPackage.eINSTANCE.getSearchResultDTO_Children();

		EClass SEARCH_RESULTS_DTO = DtoPackage.eINSTANCE.getSearchResultsDTO();

		EReference SEARCH_RESULTS_DTO__TEAMS = DtoPackage.eINSTANCE.getSearchResultsDTO_Teams();

		EReference SEARCH_RESULTS_DTO__SHARED = DtoPackage.eINSTANCE.getSearchResultsDTO_Shared();

		EClass VIEWLET_CATEGORY_DTO = DtoPackage.eINSTANCE.getViewletCategoryDTO();

		EAttribute VIEWLET_CATEGORY_DTO__NAME = DtoPackage.eINSTANCE.getViewletCategoryDTO_Name();

		EAttribute VIEWLET_CATEGORY_DTO__ID = DtoPackage.eINSTANCE.getViewletCategoryDTO_Id();

		/**
		 * Typed EAttribute, like its getter; the parent category is a value feature, not a link.
		 */
		EAttribute VIEWLET_CATEGORY_DTO__PARENT_CATEGORY = DtoPackage.eINSTANCE.getViewletCategoryDTO_ParentCategory();

		EAttribute VIEWLET_CATEGORY_DTO__DESCRIPTION = DtoPackage.eINSTANCE.getViewletCategoryDTO_Description();

		EReference VIEWLET_CATEGORY_DTO__VIEWLET_ENTRIES = DtoPackage.eINSTANCE.getViewletCategoryDTO_ViewletEntries();

		EReference VIEWLET_CATEGORY_DTO__VIEWLET_CATEGORIES = DtoPackage.eINSTANCE.getViewletCategoryDTO_ViewletCategories();

		EClass VIEWLET_DEFINITION_DTO = DtoPackage.eINSTANCE.getViewletDefinitionDTO();

		EAttribute VIEWLET_DEFINITION_DTO__ALLOW_REMOTE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_AllowRemote();

		EAttribute VIEWLET_DEFINITION_DTO__APPLIES_TO = DtoPackage.eINSTANCE.getViewletDefinitionDTO_AppliesTo();

		EAttribute VIEWLET_DEFINITION_DTO__CLOSABLE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Closable();

		EAttribute VIEWLET_DEFINITION_DTO__COLLAPSABLE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Collapsable();

		EAttribute VIEWLET_DEFINITION_DTO__ICON = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Icon();

		EAttribute VIEWLET_DEFINITION_DTO__ID = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Id();

		EAttribute VIEWLET_DEFINITION_DTO__SCOPE_SENSITIVE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_ScopeSensitive();

		EAttribute VIEWLET_DEFINITION_DTO__WIDGET = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Widget();

		EAttribute VIEWLET_DEFINITION_DTO__ZOOMABLE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Zoomable();

		EAttribute VIEWLET_DEFINITION_DTO__NAME = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Name();

		EAttribute VIEWLET_DEFINITION_DTO__EDITABLE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Editable();

		EAttribute VIEWLET_DEFINITION_DTO__TITLE_AS_HYPERLINK = DtoPackage.eINSTANCE.getViewletDefinitionDTO_TitleAsHyperlink();

		EReference VIEWLET_DEFINITION_DTO__PREFERENCE_DEFINITIONS = DtoPackage.eINSTANCE.getViewletDefinitionDTO_PreferenceDefinitions();

		EAttribute VIEWLET_DEFINITION_DTO__REFRESH_INTERVAL = DtoPackage.eINSTANCE.getViewletDefinitionDTO_RefreshInterval();

		EAttribute VIEWLET_DEFINITION_DTO__SCOPE_SUBTEAMS = DtoPackage.eINSTANCE.getViewletDefinitionDTO_ScopeSubteams();

		EAttribute VIEWLET_DEFINITION_DTO__DYNAMIC_TITLE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_DynamicTitle();

		EAttribute VIEWLET_DEFINITION_DTO__TRIM = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Trim();

		EAttribute VIEWLET_DEFINITION_DTO__VERSION = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Version();

		EAttribute VIEWLET_DEFINITION_DTO__FILTERABLE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Filterable();

		EAttribute VIEWLET_DEFINITION_DTO__GADGETABLE = DtoPackage.eINSTANCE.getViewletDefinitionDTO_Gadgetable();

		EClass VIEWLET_HIERARCHY_DTO = DtoPackage.eINSTANCE.getViewletHierarchyDTO();

		EReference VIEWLET_HIERARCHY_DTO__VIEWLET_CATEGORIES = DtoPackage.eINSTANCE.getViewletHierarchyDTO_ViewletCategories();

		EClass VIEWLET_ENTRY_DTO = DtoPackage.eINSTANCE.getViewletEntryDTO();

		EAttribute VIEWLET_ENTRY_DTO__APPLIES_TO = DtoPackage.eINSTANCE.getViewletEntryDTO_AppliesTo();

		EAttribute VIEWLET_ENTRY_DTO__DESCRIPTION = DtoPackage.eINSTANCE.getViewletEntryDTO_Description();

		EAttribute VIEWLET_ENTRY_DTO__TITLE = DtoPackage.eINSTANCE.getViewletEntryDTO_Title();

		EAttribute VIEWLET_ENTRY_DTO__VIEWLET_DEF_ID = DtoPackage.eINSTANCE.getViewletEntryDTO_ViewletDefId();

		EAttribute VIEWLET_ENTRY_DTO__CATEGORY = DtoPackage.eINSTANCE.getViewletEntryDTO_Category();

		EAttribute VIEWLET_ENTRY_DTO__ICON = DtoPackage.eINSTANCE.getViewletEntryDTO_Icon();

		EAttribute VIEWLET_ENTRY_DTO__PREVIEW = DtoPackage.eINSTANCE.getViewletEntryDTO_Preview();

		EAttribute VIEWLET_ENTRY_DTO__TRIM = DtoPackage.eINSTANCE.getViewletEntryDTO_Trim();

		EAttribute VIEWLET_ENTRY_DTO__SHOW_BACKGROUND = DtoPackage.eINSTANCE.getViewletEntryDTO_ShowBackground();

		EReference VIEWLET_ENTRY_DTO__PREFERENCES = DtoPackage.eINSTANCE.getViewletEntryDTO_Preferences();

		EAttribute VIEWLET_ENTRY_DTO__URL = DtoPackage.eINSTANCE.getViewletEntryDTO_Url();

		EClass DASHBOARD_EXTENSION_DATA = DtoPackage.eINSTANCE.getDashboardExtensionData();

		EReference DASHBOARD_EXTENSION_DATA__EXTENSION_ELEMENT_MAP = DtoPackage.eINSTANCE.getDashboardExtensionData_ExtensionElementMap();

		EClass DASHBOARD_EXTENSION_DATA_FACADE = DtoPackage.eINSTANCE.getDashboardExtensionDataFacade();

		EClass CONFIGURATION_ELEMENT_ENTRY = DtoPackage.eINSTANCE.getConfigurationElementEntry();

		EAttribute CONFIGURATION_ELEMENT_ENTRY__KEY = DtoPackage.eINSTANCE.getConfigurationElementEntry_Key();

		/**
		 * Typed EReference, while CONFIGURATION_ATTRIBUTE_ENTRY__VALUE below is an EAttribute.
		 */
		EReference CONFIGURATION_ELEMENT_ENTRY__VALUE = DtoPackage.eINSTANCE.getConfigurationElementEntry_Value();

		EClass CONFIGURATION_ATTRIBUTE_ENTRY = DtoPackage.eINSTANCE.getConfigurationAttributeEntry();

		EAttribute CONFIGURATION_ATTRIBUTE_ENTRY__KEY = DtoPackage.eINSTANCE.getConfigurationAttributeEntry_Key();

		EAttribute CONFIGURATION_ATTRIBUTE_ENTRY__VALUE = DtoPackage.eINSTANCE.getConfigurationAttributeEntry_Value();

		EClass CONFIGURATION_ELEMENT = DtoPackage.eINSTANCE.getConfigurationElement();

		EAttribute CONFIGURATION_ELEMENT__NAME = DtoPackage.eINSTANCE.getConfigurationElement_Name();

		EAttribute CONFIGURATION_ELEMENT__VALUE = DtoPackage.eINSTANCE.getConfigurationElement_Value();

		EAttribute CONFIGURATION_ELEMENT__INTERNAL_NAMESPACE_IDENTIFIER = DtoPackage.eINSTANCE.getConfigurationElement_InternalNamespaceIdentifier();

		EReference CONFIGURATION_ELEMENT__INTERNAL_CHILDREN = DtoPackage.eINSTANCE.getConfigurationElement_InternalChildren();

		EReference CONFIGURATION_ELEMENT__ATTRIBUTES = DtoPackage.eINSTANCE.getConfigurationElement_Attributes();

		EClass SHARED_DASHBOARDS_DTO = DtoPackage.eINSTANCE.getSharedDashboardsDTO();

		EReference SHARED_DASHBOARDS_DTO__DASHBOARDS = DtoPackage.eINSTANCE.getSharedDashboardsDTO_Dashboards();

		EAttribute SHARED_DASHBOARDS_DTO__TOTAL_RESULTS = DtoPackage.eINSTANCE.getSharedDashboardsDTO_TotalResults();

		EAttribute SHARED_DASHBOARDS_DTO__START_INDEX = DtoPackage.eINSTANCE.getSharedDashboardsDTO_StartIndex();

		EAttribute SHARED_DASHBOARDS_DTO__PREV_PAGE = DtoPackage.eINSTANCE.getSharedDashboardsDTO_PrevPage();

		EAttribute SHARED_DASHBOARDS_DTO__NEXT_PAGE = DtoPackage.eINSTANCE.getSharedDashboardsDTO_NextPage();

		EAttribute SHARED_DASHBOARDS_DTO__FIRST_PAGE = DtoPackage.eINSTANCE.getSharedDashboardsDTO_FirstPage();

		EAttribute SHARED_DASHBOARDS_DTO__LAST_PAGE = DtoPackage.eINSTANCE.getSharedDashboardsDTO_LastPage();

		EClass GADGET_DEFINITION_DTO = DtoPackage.eINSTANCE.getGadgetDefinitionDTO();

		/**
		 * Gadget entries start at URL. The shared features 0 to 19 have Literals fields only under
		 * the VIEWLET_DEFINITION_DTO names.
		 */
		EAttribute GADGET_DEFINITION_DTO__URL = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_Url();

		EAttribute GADGET_DEFINITION_DTO__AUTHOR = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_Author();

		EAttribute GADGET_DEFINITION_DTO__AUTHOR_EMAIL = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_AuthorEmail();

		EAttribute GADGET_DEFINITION_DTO__AUTHOR_LINK = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_AuthorLink();

		EAttribute GADGET_DEFINITION_DTO__AUTHOR_PHOTO = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_AuthorPhoto();

		EAttribute GADGET_DEFINITION_DTO__DIRECTORY_TITLE = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_DirectoryTitle();

		EAttribute GADGET_DEFINITION_DTO__SCREENSHOT = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_Screenshot();

		EAttribute GADGET_DEFINITION_DTO__THUMBNAIL = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_Thumbnail();

		EAttribute GADGET_DEFINITION_DTO__TITLE_URL = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_TitleUrl();

		EReference GADGET_DEFINITION_DTO__VIEWS = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_Views();

		EAttribute GADGET_DEFINITION_DTO__ERROR = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_Error();

		EAttribute GADGET_DEFINITION_DTO__SCROLLABLE = DtoPackage.eINSTANCE.getGadgetDefinitionDTO_Scrollable();

		EClass GADGET_VIEW_DTO = DtoPackage.eINSTANCE.getGadgetViewDTO();

		EAttribute GADGET_VIEW_DTO__NAME = DtoPackage.eINSTANCE.getGadgetViewDTO_Name();

		EAttribute GADGET_VIEW_DTO__HEIGHT = DtoPackage.eINSTANCE.getGadgetViewDTO_Height();

		EClass IWIDGET_DEFINITION_DTO = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO();

		/**
		 * IWidget entries likewise start at URL, with no fields under this class for features 0 to
		 * 19.
		 */
		EAttribute IWIDGET_DEFINITION_DTO__URL = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_Url();

		EAttribute IWIDGET_DEFINITION_DTO__AUTHOR = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_Author();

		EAttribute IWIDGET_DEFINITION_DTO__AUTHOR_EMAIL = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_AuthorEmail();

		EAttribute IWIDGET_DEFINITION_DTO__AUTHOR_LINK = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_AuthorLink();

		EAttribute IWIDGET_DEFINITION_DTO__AUTHOR_PHOTO = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_AuthorPhoto();

		EAttribute IWIDGET_DEFINITION_DTO__DIRECTORY_TITLE = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_DirectoryTitle();

		EAttribute IWIDGET_DEFINITION_DTO__SCREENSHOT = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_Screenshot();

		EAttribute IWIDGET_DEFINITION_DTO__THUMBNAIL = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_Thumbnail();

		EAttribute IWIDGET_DEFINITION_DTO__TITLE_URL = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_TitleUrl();

		EAttribute IWIDGET_DEFINITION_DTO__HEIGHT = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_Height();

		EReference IWIDGET_DEFINITION_DTO__SUPPORTED_MODES = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_SupportedModes();

		EAttribute IWIDGET_DEFINITION_DTO__ERROR = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_Error();

		EAttribute IWIDGET_DEFINITION_DTO__MODE = DtoPackage.eINSTANCE.getIWidgetDefinitionDTO_Mode();

		EClass IWIDGET_MODE_DTO = DtoPackage.eINSTANCE.getIWidgetModeDTO();

		EAttribute IWIDGET_MODE_DTO__NAME = DtoPackage.eINSTANCE.getIWidgetModeDTO_Name();

		EClass INIT_DATA_DTO = DtoPackage.eINSTANCE.getInitDataDTO();

		EAttribute INIT_DATA_DTO__ALLOW_RESTORE = DtoPackage.eINSTANCE.getInitDataDTO_AllowRestore();

		EReference INIT_DATA_DTO__CURRENT_CONTRIBUTOR = DtoPackage.eINSTANCE.getInitDataDTO_CurrentContributor();

		EAttribute INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI = DtoPackage.eINSTANCE.getInitDataDTO_CurrentContributorUri();

		EAttribute INIT_DATA_DTO__DASHBOARD_SERVICE_URI = DtoPackage.eINSTANCE.getInitDataDTO_DashboardServiceUri();

		EAttribute INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI = DtoPackage.eINSTANCE.getInitDataDTO_DashboardQueryServiceUri();

		/**
		 * Enum entries hold only the EEnum objects; enums have no feature fields.
		 */
		EEnum PREFERENCE_TYPE_DTO = DtoPackage.eINSTANCE.getPreferenceTypeDTO();

		EEnum SCOPE_DTO = DtoPackage.eINSTANCE.getScopeDTO();

		EEnum STATUS_DTO = DtoPackage.eINSTANCE.getStatusDTO();

		EEnum TRIM_NAME_DTO = DtoPackage.eINSTANCE.getTrimNameDTO();

		EEnum VIEWLET_AUDIENCE_DTO = DtoPackage.eINSTANCE.getViewletAudienceDTO();

		/**
		 * The last four classes appear in Literals only as EClass fields, with no feature fields
		 * such as MIGRATION_STATUS_DTO__STATUS. Their features are reached through the EClass with
		 * the int ids above.
		 */
		EClass MIGRATION_STATUS_DTO = DtoPackage.eINSTANCE.getMigrationStatusDTO();

		EClass WELCOME_INFO_DTO = DtoPackage.eINSTANCE.getWelcomeInfoDTO();

		EClass SETTINGS_AREA_DTO = DtoPackage.eINSTANCE.getSettingsAreaDTO();

		EClass VIEWLET_ITEM_DTO = DtoPackage.eINSTANCE.getViewletItemDTO();

	}

}
