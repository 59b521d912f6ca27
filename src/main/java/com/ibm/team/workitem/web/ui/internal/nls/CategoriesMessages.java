/*
 * Holds the English display texts of the category editor as public static final String constants
 * in a class marked @LocalizationBundle. The texts cover labels, action and menu entries,
 * tooltips, loading texts, description paragraphs and validation messages. Each literal carries a
 * NON-NLS marker, so Java tooling does not flag it as an unexternalized string.
 */
package com.ibm.team.workitem.web.ui.internal.nls;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * NOTE TO TRANSLATORS:
 * <ol>
 * <li>Do not prepend or append a space to the nls string value. If a space is needed separate it clearly visually from the string using separate
 * properties lines.
 * </ol>
 */
@LocalizationBundle
public class CategoriesMessages extends DojoObject
{
	/**
	 * This text appears verbatim in parentheses inside both CATEGORIES_DESCRIPTION values, so a
	 * reworded or translated label should be changed there as well.
	 */
	public static final String VISIBILITY_LABEL = "Restrict Category Visibility"; //$NON-NLS-1$
	
	/**
	 * Quoted in parentheses in both description texts, in the same way as VISIBILITY_LABEL.
	 */
	public static final String READ_ACCESS_LABEL = "Restrict Work Item Access"; //$NON-NLS-1$
	public static final String ASSOCIATED_TEAM_AREA = "Associated Project/Team Area"; //$NON-NLS-1$
	public static final String TEAM_AREA = "Team Area"; //$NON-NLS-1$
	
	/**
	 * These four values begin with a space, so each keeps a separating space when appended
	 * directly after another text; a translation that drops the space runs the words together.
	 */
	public static final String DEFAULT_TEAMAREA_LABEL = " [default]"; //$NON-NLS-1$
	public static final String INHERITED_TEAMAREA_LABEL = " [inherited]"; //$NON-NLS-1$
	public static final String ARCHIVED_TEAMAREA_LABEL = " (archived)"; //$NON-NLS-1$
	public static final String PROJECT_TEAMAREA_LABEL = " [Project Area]"; //$NON-NLS-1$
	
	public static final String LOADING_CATEGORIES = "Loading Categories..."; //$NON-NLS-1$
	public static final String LOADING_TIMELINES = "Loading Categories..."; //$NON-NLS-1$
	public static final String LOADING_TEAMAREAS = "Loading Categories..."; //$NON-NLS-1$

	/**
	 * The trailing colon is part of the value here and in PATH, NAME and DESCRIPTION, whereas
	 * ReleasesMessages keeps its colon in a separate DIALOG_LABEL_SUFFIX constant.
	 */
	public static final String TIMELINE = "Timeline:"; //$NON-NLS-1$
	public static final String CATEGORIES = "Categories"; //$NON-NLS-1$
	/**
	 * Differs from CATEGORIES_DESCRIPTION_WITH_TEAMAREA only in that text's sentences on team area
	 * association and the default team area; the remaining wording is identical.
	 */
	public static final String CATEGORIES_DESCRIPTION_NOTEAMAREA = "Define the categories that work items are filed against. Use drag and drop to change the category hierarchy. Each category can be configured to be visible to members of the team only (Restrict Category Visibility). In addition, each category can be configured so that work items filed against the category are only accessible from members of the associated team (Restrict Work Item Access)."; //$NON-NLS-1$
	public static final String CATEGORIES_DESCRIPTION_WITH_TEAMAREA = "Define the categories that work items are filed against, and associate categories with the team areas responsible for those categories. The team area associated to the top-level category is the default team area used when no other team area association takes precedence. Use drag and drop to change the category hierarchy. Each category can be configured to be visible to members of the team only (Restrict Category Visibility). In addition, each category can be configured so that work items filed against the category are only accessible from members of the associated team (Restrict Work Item Access)."; //$NON-NLS-1$

	public static final String CATEGORIES_ACTIONS = "Actions"; //$NON-NLS-1$
	public static final String DEFAULT_TIMELINE = "(any)"; //$NON-NLS-1$
	public static final String ASSOCIATE_BUTTON = "Associate"; //$NON-NLS-1$
	public static final String OK_BUTTON = "OK"; //$NON-NLS-1$
	public static final String CANCEL_BUTTON = "Cancel"; //$NON-NLS-1$

	/**
	 * Texts that end in an ellipsis pair with a _LABEL twin that has none, as ADD_CATEGORY does
	 * with ADD_CATEGORY_LABEL and EDIT_CATEGORY with EDIT_CATEGORY_LABEL.
	 */
	public static final String ADD_CATEGORY = "Add Category..."; //$NON-NLS-1$
	public static final String ADD_CATEGORY_LABEL = "Add Category"; //$NON-NLS-1$
	public static final String EDIT_CATEGORY = "Edit Category..."; //$NON-NLS-1$
	public static final String EDIT_CATEGORY_LABEL = "Edit Category"; //$NON-NLS-1$
	public static final String ARCHIVE_CATEGORY = "Archive"; //$NON-NLS-1$
	public static final String ARCHIVE_TOOLTIP = "Archive Selected"; //$NON-NLS-1$
	public static final String ARCHIVE_ALL_CATEGORY = "Archive All Selected"; //$NON-NLS-1$
	public static final String UNARCHIVE_CATEGORY = "Unarchive"; //$NON-NLS-1$
	public static final String UNARCHIVE_TOOLTIP = "Unarchive Selected"; //$NON-NLS-1$
	public static final String UNARCHIVE_ALL_CATEGORY = "Unarchive All Selected"; //$NON-NLS-1$
	public static final String ASSOCIATE_CATEGORY = "Associate..."; //$NON-NLS-1$
	public static final String ASSOCIATE_ALL_CATEGORY = "Associate All Selected..."; //$NON-NLS-1$
	public static final String DISASSOCIATE_CATEGORY = "Disassociate"; //$NON-NLS-1$
	public static final String DISASSOCIATE_ALL_CATEGORY = "Disassociate All Selected"; //$NON-NLS-1$
	public static final String PROMOTE_CATEGORY = "Promote"; //$NON-NLS-1$
	public static final String DEMOTE_CATEGORY = "Demote"; //$NON-NLS-1$

	public static final String SHOW_ARCHIVED = "Show Archived"; //$NON-NLS-1$

	public static final String PATH = "Path:"; //$NON-NLS-1$
	public static final String NAME = "Name:"; //$NON-NLS-1$
	public static final String DESCRIPTION = "Description:"; //$NON-NLS-1$

	/**
	 * Same text as FILTER_TOOLTIP, and UNFILTERED_LABEL matches UNFILTER_TOOLTIP, so rewording one
	 * constant of a pair does not change the other.
	 */
	public static final String FILTERED_LABEL = "Hide Category Visibility from All but Members of this Team"; //$NON-NLS-1$
	public static final String UNFILTERED_LABEL = "Restore Category Visibility to All Teams"; //$NON-NLS-1$
	
	public static final String CATEGORY_ADDEDITMESSAGE = "Enter Category Name"; //$NON-NLS-1$
	public static final String ADDEDIT_CATEGORY_EMPTY_ERRORMSG = "Category name can not be empty."; //$NON-NLS-1$
	public static final String ADDEDIT_CATEGORY_DUPLICATE_ERRORMSG = "Category name already present."; //$NON-NLS-1$
	/**
	 * The message names the / character literally, and that character must stay a plain slash in
	 * translations.
	 */
	public static final String ADDEDIT_CATEGORY_INCORRECT_NAME_ERRORMSG = "Category name may not contain / character."; //$NON-NLS-1$
	
	/**
	 * The angle brackets here are raw characters, not entity-escaped markup.
	 */
	public static final String ROOT_CATEGORY_NAME = "Unassigned <Root Category>"; //$NON-NLS-1$
	
	
	public static final String ACTION_MENU_NAME = "Action Menu"; //$NON-NLS-1$
	public static final String FILTER_TOOLTIP = "Hide Category Visibility from All but Members of this Team"; //$NON-NLS-1$
	public static final String UNFILTER_TOOLTIP = "Restore Category Visibility to All Teams"; //$NON-NLS-1$
	/**
	 * The _ALL_ texts are the wording for selected categories, adding Selected or for Selected
	 * Categories to the matching single-item text.
	 */
	public static final String FILTERED_ALL_LABEL = "Hide Selected Categories Visibility from All but Members of this Team"; //$NON-NLS-1$
	public static final String UNFILTERED_ALL_LABEL = "Restore Selected Categories Visibility to All Teams"; //$NON-NLS-1$
	public static final String READ_ACCESS_TOOLTIP = "Restrict Work Items Access to only Members of this Team"; //$NON-NLS-1$
	public static final String NO_READ_ACCESS_TOOLTIP = "Restore Work Item Access to All Teams"; //$NON-NLS-1$
	public static final String READ_ACCESS_ALL_LABEL = "Restrict Work Items Access to only Members of this Team for Selected Categories"; //$NON-NLS-1$
	public static final String NO_READ_ACCESS_ALL_TOOLTIP = "Restore Work Item Access to All Teams for Selected Categories"; //$NON-NLS-1$
	
}
