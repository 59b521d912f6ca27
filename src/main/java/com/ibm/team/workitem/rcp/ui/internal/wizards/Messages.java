/*
 * Holds the localized strings for the wizards package. NLS.initializeMessages fills each public
 * static String field from the properties bundle entry whose key equals the field name. A separate
 * ResourceBundle over the same bundle serves lookups by arbitrary key at run time. The context
 * overload of getString lets a LocalizationContext resolve keys instead.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name used by the NLS initialization, by ResourceBundle.getBundle and by the context
	 * overload, so all three read the same properties.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.wizards.messages"; //$NON-NLS-1$

	/**
	 * Each field's name is its key in the bundle; renaming a field without renaming the key breaks
	 * its lookup.
	 */
	public static String CopyToProjectAreaOperation_ACTION;
	public static String CopyToProjectAreaOperation_ATTACHMENT_ID_NAME_IS_REFERENCED;
	public static String CopyToProjectAreaOperation_COPY_TO_OTHER_REPOSITORY_NOT_SUPPORTED;
	public static String CopyToProjectAreaOperation_NONE;
	public static String CopyToProjectAreaOperation_PROPERTY_NOT_FOUND;
	public static String CopyToProjectAreaOperation_RESOLUTION;
	public static String CopyToProjectAreaOperation_STATE;
	public static String CopyToProjectAreaOperation_UPDATING_SOURCE;
	public static String CopyToProjectAreaOperation_WORKFLOW_DOES_NOT_MATCH;
	public static String CopyToProjectAreaOperation_WORKFLOWS_DIFFER;
	public static String CopyToProjectAreaOperation_WORKITEM_ID_SUMMARY;
	public static String CopyToProjectAreaOperation_COPIED_FROM;
    public static String CopyToProjectAreaOperation_COPIED_TO;
	public static String CopyToProjectAreaWizard_CANCELED;
	public static String CopyToProjectAreaWizard_COMPUTING_PROBLEMS;
	public static String CopyToProjectAreaWizard_COPY_OPTION;
	public static String CopyToProjectAreaWizard_COPY_PROBLEMS;
	public static String CopyToProjectAreaWizard_COPY_PROBLEMS_PAGE;
	public static String CopyToProjectAreaWizard_COPY_TO_PROJECT_AREA_WIZARD;
	public static String CopyToProjectAreaWizard_COPYING;
	public static String CopyToProjectAreaWizard_ERROR;
	public static String CopyToProjectAreaWizard_MOVE_ATTACHMENTS_OPTION;
	public static String CopyToProjectAreaWizard_MOVE_OPTION;
	public static String CopyToProjectAreaWizard_MOVING;
	public static String CopyToProjectAreaWizard_NO_PROBLEMS;
	public static String CopyToProjectAreaWizard_NO_WORK_ITEMS_SELECTED;
	public static String CopyToProjectAreaWizard_NOT_CONNECTED_TO_OTHER_PROJECT_AREA;
	public static String CopyToProjectAreaWizard_OPTIONS_LABEL;
	public static String CopyToProjectAreaWizard_PROJECT_AREAS_LABEL;
	public static String CopyToProjectAreaWizard_RESOLVE_OPTION;
	public static String CopyToProjectAreaWizard_COPYATTACHMENTS_OPTION;
	public static String CopyToProjectAreaWizard_TARGET_PROJECT_AREA_PAGE;
	public static String CopyToProjectAreaWizard_WORK_ITEMS_FROM_MULTIPLE_REPOSITORIES;
	public static String LinkNewWorkItemWizard_CREATING_WORKITEM;
	public static String LinkTypePage_CHOOSE_LINK_TYPE_PAGE;
	public static String LinkTypePage_LINK_TYPE_TITLE;
	public static String LinkTypePage_LINK_TYPES;
	public static String LinkTypePage_SELECT_LINK_TYPE_MSG;
	public static String LinkWorkItemOperation_LINKING_WORK_ITEMS;
	public static String LinkWorkItemWizard_CHOOSE_WORK_ITEM_PAGE;
	public static String LinkWorkItemWizard_CREATE_NEW_WORK_ITEM;
	public static String LinkWorkItemWizard_LINK_TO_WORK_ITEM_WINDOW;
	public static String LinkWorkItemWizard_LINK_WORK_ITEM_WIZARD;
	public static String LinkWorkItemWizard_RESOLVING_WORK_ITEMS;
	public static String LinkWorkItemWizard_SEARCHING_WORK_ITEMS;
	public static String LinkWorkItemWizard_WORK_ITEMS_FOUND;
	/**
	 * Used by NewWorkItemWizard for its window title and for the titles of its repository creation
	 * and selection pages.
	 */
	public static String NewWorkItemWizard_CREATE_NEW_WORK_ITEM_WINDOW;
	public static String NewWorkItemWizard_CREATE_REPOSITORY_CONNECTION;
	public static String NewWorkItemWizard_SELECT_REPOSITORY_CONNECTION;
	public static String SelectProjectAreaWizardPage_CHOOSE_PROJECT_AREA_PAGE;
	public static String SelectProjectAreaWizardPage_CHOOSE_PROJECT_AREA_PAGE_DESCRIPTION;
	public static String SelectProjectAreaWizardPage_NO_PROJECT_AREAS_AVAILABLE;
	public static String SelectProjectAreaWizardPage_PROJECT_AREAS;
	public static String SelectWorkItemAttributesWizardPage_ATTRIBUTES;
	public static String SelectWorkItemAttributesWizardPage_CLOSING_WIZARD;
	public static String SelectWorkItemAttributesWizardPage_COMPUTING_ATTRIBUTES;
	public static String SelectWorkItemAttributesWizardPage_DESELECT_ALL;
	public static String SelectWorkItemAttributesWizardPage_NO_ATTRIBUTES;
	public static String SelectWorkItemAttributesWizardPage_NOT_LOGGED_IN;
	public static String SelectWorkItemAttributesWizardPage_PA_OR_TYPE_NOT_SELECTED;
	public static String SelectWorkItemAttributesWizardPage_SELECT_ALL;
	public static String SelectWorkItemAttributesWizardPage_SELECT_ATTRIBUTES;
	public static String SelectWorkItemAttributesWizardPage_WAITING_FOR_LOGIN;
	public static String SelectWorkItemAttributesWizardPage_WORK_ITEM_ATTRIBUTES;
	public static String SelectWorkItemTypeWizardPage_CHOOSE_WORK_ITEM_TYPE_PAGE;
	public static String SelectWorkItemTypeWizardPage_CHOOSE_WORK_ITEM_TYPE_PAGE_DESCRIPTION;
	public static String SelectWorkItemTypeWizardPage_CLOSING_WIZARD;
	public static String SelectWorkItemTypeWizardPage_NO_PROJECT_AREA_SELECTED;
	public static String SelectWorkItemTypeWizardPage_NOT_LOGGED_IN;
	public static String SelectWorkItemTypeWizardPage_TASK_FETCH_ITEM_TYPES;
	public static String SelectWorkItemTypeWizardPage_WAITING_FOR_LOGIN;
	public static String SelectWorkItemTypeWizardPage_WORK_ITEM_TYPES;
	public static String WorkItemSelectorHelper_CONTAINING_ID_OR_TEXT;
	public static String WorkItemSelectorHelper_MATCHING_WORK_ITEMS;
	public static String WorkItemSelectorHelper_PROJECT_AREA;

	/**
	 * Only static members are used; the class is never instantiated.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		// Assigning the blank final before its textual declaration is legal in a static
		// initializer; if the bundle cannot be found, getBundle throws MissingResourceException
		// and class initialization fails.
		RESOURCE_BUNDLE = ResourceBundle
				.getBundle(BUNDLE_NAME);
	}

	/**
	 * Assigned exactly once, in the static block above.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE;

	/**
	 * Looks up a key not bound to a field.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked rather than failing, for example key Foo returns
			// !Foo!; the char plus String expression builds a String.
			return '!' + key + '!';
		}
	}
	
	public static String getString(LocalizationContext context, String key) {
		// Without a context, the lookup falls back to this bundle.
		if (context == null) return getString(key);
		// Delegates to the context with this class and the bundle name, leaving the choice of
		// locale and source to LocalizationContext.
		return context.getString(Messages.class, BUNDLE_NAME, key);
	}
}
