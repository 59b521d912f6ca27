/*
 * Holds the localized strings of the contributor editor package as static fields. The Eclipse NLS
 * class fills them in once, when the class is first loaded, from the properties bundle named
 * below, matching each field to the key of the same name. The field names group the texts by the
 * class that uses them, so the dialog, editor, input, license, page, detail, name, photo,
 * permission and team area texts sit in separate runs.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The bundle is found by this base name together with the current locale, and a different name
	 * makes initialization look for another properties file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.editors.contributor.messages"; //$NON-NLS-1$
	/**
	 * Each field gets the text of the bundle key spelled exactly like it, and a field whose key is
	 * absent receives a text reporting the missing message instead of staying null.
	 */
	public static String ChangePasswordDialog_0;
	public static String ChangePasswordDialog_1;
	public static String ChangePasswordDialog_3;
	public static String ChangePasswordDialog_4;
	public static String ChangePasswordDialog_5;
	public static String ChangePasswordDialog_6;
	public static String ContributorDetailsPart_0;
	public static String ContributorDetailsPart_1;
	public static String ContributorDetailsPart_10;
	public static String ContributorDetailsPart_2;
	public static String ContributorDetailsPart_3;
	public static String ContributorDetailsPart_4;
	public static String ContributorDetailsPart_5;
	public static String ContributorDetailsPart_6;
	public static String ContributorDetailsPart_7;
	public static String ContributorDetailsPart_8;
	public static String ContributorDetailsPart_9;
	public static String ContributorEditor_0;
	public static String ContributorEditor_1;
	public static String ContributorEditor_10;
	public static String ContributorEditor_11;
	public static String ContributorEditor_12;
	public static String ContributorEditor_13;
	public static String ContributorEditor_14;
	public static String ContributorEditor_15;
	public static String ContributorEditor_16;
	public static String ContributorEditor_17;
	public static String ContributorEditor_18;
	public static String ContributorEditor_19;
	public static String ContributorEditor_2;
	public static String ContributorEditor_20;
	public static String ContributorEditor_21;
	public static String ContributorEditor_3;
	public static String ContributorEditor_6;
	public static String ContributorEditor_8;
	public static String ContributorEditor_9;
	public static String ContributorEditorInput_0;
	public static String ContributorEditorInputFuture_0;
	public static String ContributorEditorInputFuture_1;
	public static String ContributorEditorInputFuture_2;
	public static String ContributorEditorInputFuture_3;
	public static String ContributorEditorInputFuture_4;
	public static String ContributorEditorInputFuture_5;
	public static String ContributorEditorInputFuture_6;
	public static String ContributorEditorInputFuture_7;
	public static String ContributorEditorInputFuture_CannotGetDefaultLicense;
	public static String ContributorLicenseBlock_0;
	public static String ContributorLicenseBlock_0_No_Variant;
	public static String ContributorLicenseBlock_1;
	public static String ContributorLicenseBlock_1_No_Variant;
	public static String ContributorLicenseBlock_2;
	public static String ContributorLicensePart_0;
	public static String ContributorLicensePart_0_No_Variant;
	public static String ContributorLicensePart_2;
	public static String ContributorLicensePart_2_No_Variant;
	/**
	 * The five ContributorPage entries are the section titles in the order that ContributorPage
	 * builds them: details, photo, repository permissions, team areas and licenses.
	 */
	public static String ContributorPage_0;
	public static String ContributorPage_1;
	public static String ContributorPage_2;
	public static String ContributorPage_3;
	public static String ContributorPage_4;
	public static String DetailsPart2_0;
	public static String DetailsPart2_1;
	public static String DetailsPart2_10;
	public static String DetailsPart2_11;
	public static String DetailsPart2_12;
	public static String DetailsPart2_13;
	public static String DetailsPart2_2;
	public static String DetailsPart2_3;
	public static String DetailsPart2_4;
	public static String DetailsPart2_5;
	public static String DetailsPart2_6;
	public static String DetailsPart2_7;
	public static String DetailsPart2_8;
	public static String DetailsPart2_9;
	public static String NamePart2_0;
	public static String NamePart2_12;
	public static String NamePart2_13;
	public static String NamePart2_14;
	public static String NamePart2_15;
	public static String NamePart2_16;
	public static String NamePart2_17;
	public static String NamePart2_18;
	public static String NamePart2_19;
	public static String NamePart2_2;
	public static String NamePart2_20;
	public static String NamePart2_21;
	public static String NamePart2_22;
	public static String NamePart2_3;
	public static String NamePart2_5;
	public static String NamePart2_6;
	public static String NamePart2_7;
	public static String NamePart2_8;
	public static String NamePart2_9;
	/**
	 * PhotoPart_0 labels the browse button, PhotoPart_1 labels the remove button and PhotoPart_3
	 * is the title of the file dialog.
	 */
	public static String PhotoPart_0;
	public static String PhotoPart_1;
	/**
	 * PhotoPart_2 is passed to NLS.bind with two values, the width and the height of 100 pixels,
	 * so its text takes the arguments {0} and {1}.
	 */
	public static String PhotoPart_2;
	public static String PhotoPart_3;
	public static String PhotoPart_4;
	public static String RepositoryPermissionsPart_0;
	public static String RepositoryPermissionsPart_1;
	public static String RepositoryPermissionsPart_2;
	public static String RepositoryPermissionsPart_3;
	public static String RepositoryPermissionsPart_4;
	public static String TeamAreaPart_1;
	public static String TeamAreaPart_2;
	public static String TeamAreaPart_3;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances, so the strings are only ever read through the
	 * static fields.
	 */
	private Messages() {
	}
}
