package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Localized strings for this package. ${0} in the deprecation warning is replaced with the
 * attribute type.
 */
@LocalizationBundle
public class Messages extends DojoObject {

    /**
     * I18N: Warning message for deprecated presentations.
     */
    public static final String WARN_DEPRECATED_PRESENTATION = "Deprecated: This presentation does not support type ${0}";

    /**
     * I18N: Application error message for duplicate entries in lists.
     */
    public static final String ItemListPresentation_DUPLICATE_ENTRY_NOT_ALLOWED = "Duplicate entries for item lists are not allowed.";
}
