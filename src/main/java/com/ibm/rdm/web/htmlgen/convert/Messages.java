/*
 * Binds the ConvertedResource texts of the HTML conversion code to static String fields. The
 * static block runs NLS.initializeMessages once, at class initialization, and fills each field
 * from the bundle entry whose key equals the field's name. Callers then read the fields directly.
 */
package com.ibm.rdm.web.htmlgen.convert;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties files; only the static initializer below reads it.
     */
    private static final String BUNDLE_NAME = "com.ibm.rdm.web.htmlgen.convert.messages"; //$NON-NLS-1$

    /**
     * Renaming any of these fields without renaming its key leaves the field unmatched. Eclipse
     * NLS then logs the missing message and fills the field with a placeholder text instead of the
     * translation.
     */
    public static String ConvertedResource_ACCEPT_PRIVATE;

    public static String ConvertedResource_BASELINEURI_PARAM;

    public static String ConvertedResource_CACHE_DIR_SET;

    public static String ConvertedResource_CACHE_SIZE_SET;

    public static String ConvertedResource_CONTENT_TYPE_PARAM;

    public static String ConvertedResource_CREATE_CACHE_ERROR;

    public static String ConvertedResource_EXCEPTION;

    public static String ConvertedResource_FRAME_INDEX_PARAM;

    public static String ConvertedResource_HEIGHT_PARAM;

    public static String ConvertedResource_MAX_RETRIES_SET;

    public static String ConvertedResource_PERSIST_ERROR;

    public static String ConvertedResource_RENDER_URI;

    public static String ConvertedResource_RESOURCECONTEXT_PARAM;

    public static String ConvertedResource_RESOURCE_PARAM;

    public static String ConvertedResource_RESOURCE_PERSISTED;

    public static String ConvertedResource_REVIEWURI_PARAM;

    public static String ConvertedResource_REVISION_PARAM;

    public static String ConvertedResource_SUPPRESS_COMMENT_DIV;

    public static String ConvertedResource_WIDTH_PARAM;

    public static String ConvertedResource_cacheExisted;

    public static String ConvertedResource_checkingStale;

    public static String ConvertedResource_convertingResource;

    public static String ConvertedResource_creatingConvertedResource;

    public static String ConvertedResource_etagsStale;

    public static String ConvertedResource_foundKey;

    public static String ConvertedResource_generatingHTML;

    public static String ConvertedResource_generatingImage;

    public static String ConvertedResource_gettingEtagInfoForResource;

    public static String ConvertedResource_initializingGraphicalViewerHandle;

    public static String ConvertedResource_keyForRequest;

    public static String ConvertedResource_recordedEtag;

    public static String ConvertedResource_resourceCacheFresh;

    public static String ConvertedResource_resourceEmbedsNoPermission;

    public static String ConvertedResource_resourceEmbedsRemoved;

    public static String ConvertedResource_resourceFoundInPermissionCache;

    public static String ConvertedResource_resourceNotCacheable;

    public static String ConvertedResource_resourceNotInCache;

    /**
     * The static block that follows always runs before any field is read, because the JVM runs it
     * during class initialization, which the first field access triggers.
     */
    public static String ConvertedResource_retryConvert;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Nothing in the class creates an instance; the class only holds static texts.
     */
    private Messages() {
    }
}
