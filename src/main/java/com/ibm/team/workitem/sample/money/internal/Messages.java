/*
 * Loads localized text when the class is first initialized and exposes each string as a public
 * static field. The static initializer passes BUNDLE_NAME and this class to Eclipse's
 * NLS.initializeMessages. That call reads the matching properties resources and writes each value
 * into the field whose name equals its key. Callers read the fields directly, and the first read
 * triggers class initialization, so no field is seen before loading has run.
 */
package com.ibm.team.workitem.sample.money.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Every field must stay public, static and non-final, because NLS assigns them by reflection,
 * matching on name; a final field could not take the loaded text.
 */
public class Messages extends NLS {
	
	/**
	 * Base name of the properties resources in dotted form. NLS turns the dots into path
	 * separators and tries locale variants before the plain file. With default locale en_US it
	 * tries messages_en_US, then messages_en, then messages, each with the .properties suffix.
	 * Changing this string without moving the files leaves every field unresolved.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.sample.money.internal.messages"; //$NON-NLS-1$
	
	/**
	 * Each field is filled from the key with exactly its name, matched case-sensitively. Renaming
	 * only one side leaves the field holding a missing-message placeholder instead of throwing.
	 * The list is sorted as plain strings, which is why 10 follows 1 and comes before 2; the order
	 * plays no part in loading.
	 */
	public static String ExtraWorkItemContribution_13;
	/**
	 * The *_TAG_NAME texts come only from the properties file, so adding one means adding both a
	 * field here and a key there.
	 */
	public static String ExtraWorkItemContribution_ADVICE_TAG_NAME;
	public static String ExtraWorkItemContribution_BUSINESS_TAG_NAME;
	/**
	 * Three fields end in _APPROVAL_NAME rather than _TAG_NAME: CODE_REVIEW, TEAM_APPROVAL and
	 * VERIFICATION. They sit among the tag names only because of the sort.
	 */
	public static String ExtraWorkItemContribution_CODE_REVIEW_APPROVAL_NAME;
	public static String ExtraWorkItemContribution_EVALUATE_TAG_NAME;
	public static String ExtraWorkItemContribution_GLOBALIZATION_TAG_NAME;
	public static String ExtraWorkItemContribution_IDEA_TAG_NAME;
	public static String ExtraWorkItemContribution_INFO_TAG_NAME;
	public static String ExtraWorkItemContribution_INSTALL_TAG_NAME;
	public static String ExtraWorkItemContribution_NOTEWORTHY_TAG_NAME;
	public static String ExtraWorkItemContribution_SERVICEABILITY_TAG_NAME;
	public static String ExtraWorkItemContribution_SETTINGS_TAG_NAME;
	public static String ExtraWorkItemContribution_TEAM_APPROVAL_APPROVAL_NAME;
	public static String ExtraWorkItemContribution_TEAM_TAG_NAME;
	public static String ExtraWorkItemContribution_UI_TAG_NAME;
	public static String ExtraWorkItemContribution_VERIFICATION_APPROVAL_NAME;
	public static String ExtraWorkItemContribution_WAREHOUSE_TAG_NAME;
	/**
	 * Work item keys follow WORK_ITEM_<n>_<part>, where part is SUMMARY, DESCRIPTION,
	 * DESCRIPTION_FORMAT, COMMENT_<k> or APPROVAL_<k>. Not every number has every part; here item
	 * 1 has only a summary and item 21 only a description.
	 */
	public static String ExtraWorkItemContribution_WORK_ITEM_1_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_10_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_10_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_11_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_12_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_13_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_14_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_15_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_16_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_17_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_18_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_18_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_19_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_19_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_2_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_20_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_21_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_22_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_22_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_23_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_23_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_24_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_24_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_25_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_25_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_26_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_26_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_27_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_27_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_28_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_28_SUMMARY;
	/**
	 * The two _FORMAT keys, for items 29 and 30, are loaded like the rest. initializeMessages
	 * stores the raw text without substituting arguments, so any placeholders in it stay in the
	 * field until a caller fills them.
	 */
	public static String ExtraWorkItemContribution_WORK_ITEM_29_DESCRIPTION_FORMAT;
	public static String ExtraWorkItemContribution_WORK_ITEM_29_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_3_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_30_DESCRIPTION_FORMAT;
	public static String ExtraWorkItemContribution_WORK_ITEM_30_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_31_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_31_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_32_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_32_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_33_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_33_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_34_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_34_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_35_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_35_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_36_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_36_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_37_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_37_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_38_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_38_SUMMARY;
	/**
	 * Comment keys are numbered from 1 within each item: item 4 has one, item 6 has four and item
	 * 8 has two.
	 */
	public static String ExtraWorkItemContribution_WORK_ITEM_4_COMMENT_1;
	public static String ExtraWorkItemContribution_WORK_ITEM_4_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_4_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_5_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_5_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_1;
	public static String ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_2;
	public static String ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_3;
	public static String ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_4;
	public static String ExtraWorkItemContribution_WORK_ITEM_6_SUMMARY;
	public static String ExtraWorkItemContribution_WORK_ITEM_7_SUMMARY;
	/**
	 * Items 8 and 9 each carry a single APPROVAL_1 text next to their description, and neither has
	 * a summary key in this group.
	 */
	public static String ExtraWorkItemContribution_WORK_ITEM_8_APPROVAL_1;
	public static String ExtraWorkItemContribution_WORK_ITEM_8_COMMENT_1;
	public static String ExtraWorkItemContribution_WORK_ITEM_8_COMMENT_2;
	public static String ExtraWorkItemContribution_WORK_ITEM_8_DESCRIPTION;
	public static String ExtraWorkItemContribution_WORK_ITEM_9_APPROVAL_1;
	public static String ExtraWorkItemContribution_WORK_ITEM_9_DESCRIPTION;
	/**
	 * Fields from here on use the WorkItemSampleContribution_ prefix. Both prefixes share one
	 * bundle, so the prefix is what keeps keys unique where item numbers repeat, as with
	 * WORK_ITEM_10_DESCRIPTION in both groups.
	 */
	public static String WorkItemSampleContribution_CORE_JKE_BANKING_APPLICATION_DESCRIPTION;
	/**
	 * There are four *_TASK_NAME fields, covering link creation, work item creation, category
	 * setup and release setup; because of the sort they are split across this group.
	 */
	public static String WorkItemSampleContribution_CREATING_WORK_ITEM_LINKS_TASK_NAME;
	public static String WorkItemSampleContribution_CREATING_WORK_ITEMS_TASK_NAME;
	public static String WorkItemSampleContribution_JKE_BANKING_BANKING_LOGIC_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_BRM_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_BUILD_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_C_SHARP_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_DATABASE_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_DATABASE_JAVA_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_EEM_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_MOBILE_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_PREREQUISITES_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_RELEASE_ENGINEERING_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_JKE_BANKING_WEB_CATEGORY_DESCRIPTION;
	public static String WorkItemSampleContribution_RELEASE_1_DESCRIPTION;
	public static String WorkItemSampleContribution_RELEASE_2_DESCRIPTION;
	public static String WorkItemSampleContribution_SETTING_UP_CATEGORIES_TASK_NAME;
	public static String WorkItemSampleContribution_SETTING_UP_RELEASES_TASK_NAME;
	/**
	 * In this group every work item key is a DESCRIPTION. Numbers run from 1 to 29 and then from
	 * 50 to 54, with nothing in between.
	 */
	public static String WorkItemSampleContribution_WORK_ITEM_1_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_10_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_11_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_12_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_13_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_14_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_15_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_16_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_17_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_18_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_19_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_2_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_20_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_21_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_22_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_23_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_24_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_25_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_26_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_27_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_28_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_29_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_3_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_4_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_5_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_50_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_51_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_52_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_53_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_54_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_6_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_7_DESCRIPTION;
	public static String WorkItemSampleContribution_WORK_ITEM_8_DESCRIPTION;
	/**
	 * The static initializer that follows runs once, when Messages is first initialized. If no
	 * properties resource is found, the fields receive missing-message placeholders rather than
	 * staying null.
	 */
	public static String WorkItemSampleContribution_WORK_ITEM_9_DESCRIPTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private and empty, so no instance can be made from outside. All values
	 * live in static fields.
	 */
	private Messages() {
	}
}
