/*
 * Holds localized message texts for the work item interop managers and transformers as public
 * static String fields. When the class is first loaded, its static initializer asks Eclipse NLS to
 * read the properties bundle named by BUNDLE_NAME. NLS then assigns each field the text whose key
 * equals the field's name. Callers read the fields directly after that.
 */
package com.ibm.team.interop.service.managers.workitem;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, looked up on the class path. NLS adds locale suffixes to
     * it when it looks for translated files, so renaming the package or the properties file means
     * changing this value too.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.interop.service.managers.workitem.messages"; //$NON-NLS-1$

    /**
     * Each field is filled only by a bundle key with exactly the same name. Renaming a field
     * without renaming its key leaves that field without its intended text.
     */
    public static String InteropCategoryManager_ERROR_INVALID_CATEGORY_PROPERTY;

    public static String InteropWorkItemManager_ERROR_ATTRIBUTE_INFO;
    
    public static String InteropWorkItemManager_ERROR_CUSTOM_ATTRIBUTE_NOT_DECLARED_IN_PROCESS_SPEC;

    public static String InteropWorkItemManager_ERROR_ENUM_MAP_INFO;

    public static String InteropWorkItemManager_ERROR_EXPECTED_STRING_ATTRIBUTE_TYPE;

    public static String InteropWorkItemManager_ERROR_EXPECTED_STRING_OR_BOOLEAN_ATTRIBUTE_TYPE;

    public static String InteropWorkItemManager_ERROR_EXPECTED_STRING_OR_INTEGER_ATTRIBUTE_TYPE;

    public static String InteropWorkItemManager_ERROR_EXPECTED_STRING_OR_LONG_ATTRIBUTE_TYPE;

    public static String InteropWorkItemManager_ERROR_EXPECTED_STRING_OR_TIMESTAMP_ATTRIBUTE_TYPE;

    public static String InteropWorkItemManager_ERROR_GET_CUSTOM_ATTR_INFO;

    public static String InteropWorkItemManager_ERROR_INVALID_CUSTOM_ATTRIBUTE_FORMAT;

    public static String InteropWorkItemManager_ERROR_INVALID_STATE_TRANSITION;

    public static String InteropWorkItemManager_ERROR_INVALID_WORK_ITEM_PROPERTY;
    
    public static String InteropWorkItemManager_ERROR_MISMATCH_CUSTOM_ATTRIBUTE_TYPE;
    
    public static String InteropWorkItemManager_ERROR_UNRESOLVED_AMBIGUOUS_STATE_TRANSITION;

    public static String InteropWorkItemManager_ERROR_WORK_ITEM_INFO;
    
    public static String InteropWorkItemManager_ERROR_WORK_ITEM_TYPE_NOT_EXIST;

    public static String InteropWorkItemManager_ERROR_WORK_ITEM_TYPE_NOT_SPECIFIED;
    
    public static String InteropWorkItemManager_WORK_ITEM_TYPES_NOT_DETERMINED;
    
    public static String ReferenceToCustomAttributeValueTransformer_ERROR_EXTERNAL_PROPERTY_REQUIRED;
    
    public static String ReferenceToCustomAttributeValueTransformer_ERROR_INVALID_CUSTOM_ATTRIBUTE_TYPE;

    public static String ReferenceToCustomAttributeValueTransformer_ERROR_NO_EXTERNAL_PROPERTY_MAPPING_FOUND;

    public static String ReferenceToCustomAttributeValueTransformer_ERROR_REFERENCE_SYNC_RULE_NOT_DECLARED;
    
    public static String ReferenceToCustomAttributeValueTransformer_ERROR_SYNC_RULE_NOT_FOUND;
    
    public static String ReferenceToCustomAttributeValueTransformer_INVALID_EXTERNAL_PROPERTY;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor prevents instances; all use goes through the static fields.
     */
    private Messages() {
    }
}
