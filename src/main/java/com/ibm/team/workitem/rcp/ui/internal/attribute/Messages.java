/*
 * Holds the localized strings of the attribute package, loaded at class initialization from one
 * message bundle. Each public static String field is filled with the bundle entry whose key equals
 * the field name, so renaming a field requires renaming its key in the bundle too.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, resolved relative to this package when the class
	 * initializes.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.attribute.messages";//$NON-NLS-1$

	public static String AttributeBulkEditActionRegistry_SELECT_USER_MESSAGE;
	public static String AttributeBulkEditActionRegistry_MULTIPLE_GC_MESSAGE;
	public static String AttributeBulkEditActionRegistry_CHANGE_ATTRIBUTE_TITLE;
	public static String AttributeBulkEditActionRegistry_USERS;
	public static String AttributeColumnFactory_COMMENTS_NAME;
	public static String AttributeColumnFactory_PRIORITY_SHORT;
	public static String AttributeColumnFactory_SEVERITY_SHORT;
	public static String AttributeColumnFactory_TYPE_SHORT;
	public static String AttributeComparatorFactory_ERROR_RESOLVING_ATTRIBUTE;
	public static String AttributeLabelProvider_NOT_AVAILABLE;
	public static String AttributeLabelProvider_UNASSIGNED_LITERAL;
	public static String AttributeLabelProviderFactory_STATE_GROUP_CLOSED;
	public static String AttributeLabelProviderFactory_STATE_GROUP_OPEN;
	public static String AttributeLabelProviderFactory_STATE_GROUP_PROGRESS;
	public static String AttributeLabelProviderFactory_STATE_GROUP_UNKNOWN;
	public static String AttributeLabelProviderFactory_APPROVAL_FORMAT;
	public static String AttributeLabelProviderFactory_APPROVAL_SEPARATOR_FORMAT;
	public static String AttributeLabelProviderFactory_ESIGNATURE_DETAILS;
	public static String AttributeLabelProviderFactory_ESIGNATURE_DETAILS_ADDITIONAL_INFO;
	public static String AttributeLabelProviderFactory_ESIGNATURE_DETAILS_REASON;
	public static String AttributeLabelProviderFactory_ESIGNATURE_SEPARATOR_FORMAT;
	public static String AttributeLabelProviderFactory_COMMENTS_FORMAT;
	public static String AttributeLabelProviderFactory_COMMENTS_NO_CONTRIBUTOR;
	public static String AttributeLabelProviderFactory_COMMENTS_TRUNCATED_ELLIPSIS;
	public static String AttributeLabelProviderFactory_ERROR_RETRIEVING_REFERENCE;
	public static String AttributeLabelProviderFactory_MANY_LINKS_WITH_DESCRIPTION;
	public static String AttributeLabelProviderFactory_MANY_LINKS_NO_DESCRIPTION;
	public static String AttributeLabelProviderFactory_CONCATENATED_LINK_LABELS;
	/**
	 * Patterns filled by NLS.bind with an attribute display name. The ellipsis variant is used for
	 * entries that open further UI.
	 */
	public static String AttributeValueSelectorFactory_PATTERN_CHANGE;
	public static String AttributeValueSelectorFactory_PATTERN_CHANGE_ELLIPSIS;
	/**
	 * Logged together with the exception when AuditableResolver cannot resolve an item.
	 */
	public static String AuditableResolver_ERROR_RESOLVING_ITEM;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
