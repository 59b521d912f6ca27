/*
 * Holds the extension point, element and attribute names used when reading viewlet contributions
 * and their entries; LegacyViewletCatalog implements this interface so it can use them
 * unqualified.
 */
package com.ibm.team.dashboard.service.internal.registry;

public interface RegistryConstants {

	/** EXTENSION POINTS **/
	public static final String EXTENSION_POINT_VIEWLET = "com.ibm.team.dashboard.common.viewlets";  //$NON-NLS-1$

	/** ELEMENTS **/
	public static final String ELEMENT_CATEGORY = "category";  //$NON-NLS-1$
	/**
	 * Elements with any of these three names are stored as viewlet definitions, keyed by id.
	 */
	public static final String ELEMENT_VIEWLET = "viewlet";  //$NON-NLS-1$
	public static final String ELEMENT_IWIDGET = "iwidget";  //$NON-NLS-1$
	public static final String ELEMENT_GADGET = "gadget";  //$NON-NLS-1$
	/**
	 * Each kept viewlet-entry becomes one catalog entry, which refers to a definition through its
	 * viewlet-id attribute.
	 */
	public static final String ELEMENT_VIEWLET_ENTRY = "viewlet-entry"; //$NON-NLS-1$
	/**
	 * Only the first description child of an entry supplies its text.
	 */
	public static final String ELEMENT_DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String ELEMENT_PREFERENCE_DEF = "preference-def"; //$NON-NLS-1$
	/**
	 * Each preference child of an entry gives one Preference, built from its id and value
	 * attributes.
	 */
	public static final String ELEMENT_PREFERENCE = "preference"; //$NON-NLS-1$
	public static final String ELEMENT_OPTION = "option"; //$NON-NLS-1$
	public static final String ELEMENT_FILTER = "filter"; //$NON-NLS-1$

	/** ATTRIBUTES **/
	public static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	/**
	 * When "true" on an entry, that entry is dropped on a Jazz Team Server.
	 */
	public static final String ATTRIBUTE_NON_JTS = "non-jts"; //$NON-NLS-1$
	/**
	 * Same string as ELEMENT_CATEGORY, but used as the attribute on an entry that names its
	 * starting category.
	 */
	public static final String ATTRIBUTE_CATEGORY = "category"; //$NON-NLS-1$
	/**
	 * Links a category to its parent; getCategoriesById follows these links until one is missing
	 * or empty.
	 */
	public static final String ATTRIBUTE_PARENT_CATEGORY = "parentCategory"; //$NON-NLS-1$
	/**
	 * Read with a locale on category elements to give their display names.
	 */
	public static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	/**
	 * Icon, thumbnail and preview values are resolved to image URLs, taken from the entry first
	 * and then from its definition.
	 */
	public static final String ATTRIBUTE_ICON = "icon"; //$NON-NLS-1$
	public static final String ATTRIBUTE_THUMBNAIL = "thumbnail"; //$NON-NLS-1$
	public static final String ATTRIBUTE_PREVIEW = "preview"; //$NON-NLS-1$
	/**
	 * Looked up on the entry first, then on its definition.
	 */
	public static final String ATTRIBUTE_TITLE = "title"; //$NON-NLS-1$
	public static final String ATTRIBUTE_AUTHOR = "author"; //$NON-NLS-1$
	public static final String ATTRIBUTE_VERSION = "version"; //$NON-NLS-1$
	/**
	 * Read from the definition, not from the entry.
	 */
	public static final String ATTRIBUTE_GADGETABLE = "gadgetable"; //$NON-NLS-1$
	public static final String ATTRIBUTE_SCOPE_SENSITIVE = "scope-sensitive"; //$NON-NLS-1$
	/**
	 * Names the definition an entry uses, and is also the basis of the entry's widget URI.
	 */
	public static final String ATTRIBUTE_VIEWLET_ID = "viewlet-id"; //$NON-NLS-1$
	public static final String ATTRIBUTE_URI = "uri"; //$NON-NLS-1$
	public static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	public static final String ATTRIBUTE_WIDGET = "widget"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	public static final String ATTRIBUTE_EDITABLE = "editable"; //$NON-NLS-1$
	public static final String ATTRIBUTE_DEFAULT_VALUE = "default-value"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ALLOW_REMOTE = "allow-remote"; //$NON-NLS-1$
	/**
	 * Paired with the id attribute on preference children.
	 */
	public static final String ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
	public static final String ATTRIBUTE_CLOSABLE = "closable"; //$NON-NLS-1$
	public static final String ATTRIBUTE_COLLAPSABLE = "collapsable"; //$NON-NLS-1$
	public static final String ATTRIBUTE_REFRESH_INTERVAL = "refresh-interval"; //$NON-NLS-1$
	public static final String ATTRIBUTE_APPLIES_TO = "applies-to"; //$NON-NLS-1$
	public static final String ATTRIBUTE_REQUIRED = "required"; //$NON-NLS-1$
	public static final String ATTRIBUTE_URL = "url"; //$NON-NLS-1$
	/**
	 * Returned as the raw attribute string, not parsed as a boolean.
	 */
	public static final String ATTRIBUTE_SUPPORTS_CM = "supportsCM"; //$NON-NLS-1$
	public static final String ATTRIBUTE_INCLUDE_SUBTEAMS = "include-subteams"; //$NON-NLS-1$
	public static final String ATTRIBUTE_FILTERABLE = "filterable"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TRIM = "trim"; //$NON-NLS-1$
	public static final String ATTRIBUTE_DYNAMIC_TITLE = "dynamic-title";	//$NON-NLS-1$
	public static final String ATTRIBUTE_WIDGET_URI = "widgetUri";	//$NON-NLS-1$
	public static final String ATTRIBUTE_TITLE_AS_HYPERLINK = "title-as-hyperlink"; //$NON-NLS-1$
	public static final String ATTRIBUTE_SHOW_BACKGROUND = "background";	//$NON-NLS-1$
	public static final String ATTRIBUTE_ZOOMABLE = "zoomable";	//$NON-NLS-1$

}
