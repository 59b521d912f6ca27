/*
 * Holds the localized user-interface strings for the metadata collection editor and its pages,
 * actions, dialogs and widget sets as public static fields. The static initializer hands the class
 * to Eclipse NLS, which fills each field from the properties bundle named by BUNDLE_NAME by
 * matching the field name to a key of the same text. The fields therefore hold their values before
 * any other code reads them. Renaming a field without renaming its key leaves that field without
 * its bundle text.
 */
package com.ibm.team.enterprise.metadata.ui.collection.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves locale-specific variants of it for the
	 * current locale, and the NON-NLS marker keeps Eclipse tooling from flagging this literal as
	 * untranslated text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.collection.nls.messages"; //$NON-NLS-1$
	/**
	 * Each field name is the exact key looked up in the bundle; most begin with the name of a
	 * class, then an underscore, which groups the strings by the class name they start with.
	 */
	public static String CommonCollectionPage_SECTION_DEFAULT;

	public static String CommonCollectionPage_SECTION_DEFAULT_DESCRIPTION;

	public static String EmptyCollectionPage_SECTION_DEPENDENCY;

	public static String EmptyCollectionPage_LABEL_DEPENDENCY;

	public static String DeleteNamespaceAction_TITLE;

	public static String DeleteNamespaceAction_TOOLTIP;

	public static String DeleteNamespaceAction_DIALOG_TITLE;

	public static String DeleteNamespaceAction_DIALOG_MESSAGE;

	public static String EmptyCollectionPage_TITLE;

	public static String OpenDependencyEditorAction_TITLE;

	public static String MetadataCollectionEditor_LABEL_NAMESPACE;
     
    public static String MetadataCollectionEditor_TITLE;

	public static String MetadataCollectionEditor_TABTITLE;
    
    public static String MetadataCollectionEditor_TABTITLE_GENERAL;

    public static String MetadataCollectionEditor_FORMTITLE;
    
    public static String MetadataCollectionEditor_ERROR_GENERAL_TITLE;

    public static String MetadataCollectionEditor_ERROR_GENERAL_DESCRIPTION;

    public static String MetadataCollectionEditor_ERROR_NODATA;

	public static String MetadataCollectionEditor_ERROR_NOSTREAM;

	public static String MetadataCollectionEditor_ERROR_NOFILE;

	public static String MetadataCollectionEditor_ERROR_LOGGED_OUT;

	public static String MetadataCollectionEditor_ERROR_UNKNOWN;
	
	public static String MetadataCollectionEditor_ERROR_NOT_SHARED;    
    
    public static String MetadataCollectionEditor_ERROR_NAMESPACE_SLASH;
    
    public static String MetadataCollectionEditor_ERROR_NAMESPACE_ABSOLUTE;
	
	public static String NamespaceCollectionPage_SECTION_GENERAL;	

	public static String NamespaceCollectionPage_SECTION_GENERAL_DESCRIPTION;
	
	public static String NamespaceCollectionPage_SECTION_DEPENDENCY;


	public static String NewNamespaceAction_TITLE;
	
	public static String NewNamespaceAction_DIALOG_TITLE;
	
	public static String NewNamespaceAction_DIALOG_MESSAGE;
	
	public static String NewNamespaceAction_ERROR_NAMESPACEEXISTS;

	public static String RefreshEditorAction_TITLE;

	public static String RefreshEditorAction_CONFIRM_TITLE;

	public static String RefreshEditorAction_CONFIRM_DESCRIPTION;

	/**
	 * Used as the label of the push button that SaveEditorAction creates.
	 */
	public static String SaveEditorAction_TITLE;
	
	public static String NamespaceCollectionPage_SECTION_USER;
	
	public static String NamespaceCollectionPage_SECTION_USER_DESCRIPTION;
    
    public static String NamespaceCollectionPage_DIALOG_TITLE;
    
    public static String NamespaceCollectionPage_DIALOG_MESSAGE;

    public static String NamespaceCollectionPage_DIALOG_MESSAGE_COMPLEX;

    public static String NamespaceCollectionPage_BUTTON_REMOVE;
	
    public static String NamespaceCollectionPage_BUTTON_ADD;
    
    public static String AddNewMetadataPropertyDialog_TITLE;
    
    public static String AddNewMetadataPropertyDialog_COLUMN_NAME;
    
    public static String AddNewMetadataPropertyDialog_COLUMN_TYPE;
    
    public static String AddNewMetadataPropertyDialog_BUTTON_ADD;
    
    public static String AddNewMetadataPropertyDialog_BUTTON_REMOVE;
    
    public static String AddNewMetadataPropertyDialog_BUTTON_OK;
    
    public static String AddNewMetadataPropertyDialog_LABEL_TYPE;
    
    public static String AddNewMetadataPropertyDialog_LABEL_NAME;
    
    public static String AddNewMetadataPropertyDialog_BUTTON_STRINGTYPE;
    
    public static String AddNewMetadataPropertyDialog_BUTTON_NUMBERTYPE;
    
    public static String AddNewMetadataPropertyDialog_BUTTON_BOOLEANTYPE;

    public static String AddNewMetadataPropertyDialog_BUTTON_COMPLEXTYPE;

    public static String AddNewMetadataPropertyDialog_BUTTON_DEPENDENCYTYPE;

    public static String AddNewMetadataPropertyDialog_ERROR_SYNTAX;
    
    public static String AddNewMetadataPropertyDialog_ERROR_NONAME;

    public static String AddNewMetadataPropertyDialog_ERROR_ILLEGAL_CHAR;

    public static String AddNewMetadataPropertyDialog_ERROR_COMPLEX_NONAME;

    public static String AddNewMetadataPropertyDialog_ERROR_COMPLEX_NOCHILD;

    public static String AddNewMetadataPropertyDialog_ERROR_COMPLEX_DEFAULT;

    public static String AddNewMetadataPropertyDialog_ERROR_DEPENDENCY;

    public static String AddNewMetadataPropertyDialog_COMBO_DESCRIPTION;
    
    public static String DEPENDENCY_COUNT_MESSAGE;

    public static String DEPENDENCY_COUNT_ONE;
    
    public static String ChildProperty_DEFAULTNAME;
    
    public static String ComplexListWidgetSet_ERROR_NONAME;
    
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only carries static fields filled by NLS, so no instance is ever needed.
	 */
	private Messages() {}
}
