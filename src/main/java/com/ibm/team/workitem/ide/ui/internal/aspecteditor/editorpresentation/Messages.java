/*
 * Provides the user-visible texts for this package as public static String fields, each filled
 * from a properties bundle when the class is first initialized. The static block passes this class
 * and the bundle base name to NLS, which reads the locale-specific file before the base one and
 * writes each value into the field whose name equals the key. Callers only read the fields. The
 * text follows the default locale at that moment and is not reloaded later.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of messages.properties in this package, looked up through this class's loader. The
     * $NON-NLS-1$ marker keeps Eclipse's string-externalization check from flagging the literal
     * itself.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.messages"; //$NON-NLS-1$

    /**
     * Fields carry no initializer. One placed here would run before the static block and be
     * overwritten, while one declared after that block would run later and replace the loaded
     * text.
     */
    public static String EditorPresentationAspectEditor_EDITOR_PRESENTATION;

    public static String EditorPresentationAspectPart_ADD_HEADER;

    public static String EditorPresentationAspectPart_ADD_HEADER_SECTION;

    public static String EditorPresentationAspectPart_ADD_PRESENTATION;

    public static String EditorPresentationAspectPart_ADD_PRESENTATION_TITLE;

    public static String EditorPresentationAspectPart_ADD_SECTION;

    public static String EditorPresentationAspectPart_ADD_SECTION_TITLE;

    public static String EditorPresentationAspectPart_ADD_TAB;

    public static String EditorPresentationAspectPart_ADD_TAB_TITLE;

    /**
     * Keys are case-sensitive, so the bundle must spell these suffixes in upper case exactly as
     * the field names do. A near match counts as a different key.
     */
    public static String EditorPresentationAspectPart_ATTRIBUTE_NO_DEFAULT_KIND;

    public static String EditorPresentationAspectPart_ATTRIBUTE_USES_DEFAULT_KIND;

    public static String EditorPresentationAspectPart_CREATE_SECTION;

    public static String EditorPresentationAspectPart_CREATE_TAB;

    /**
     * DUPLICATE, DUPLICATE_SECTION, DUPLICATE_TAB and DUP_HEADER are four unrelated keys to NLS. A
     * shared prefix makes no alias, so each needs its own bundle entry.
     */
    public static String EditorPresentationAspectPart_DUPLICATE;

    public static String EditorPresentationAspectPart_DUPLICATE_SECTION;

    public static String EditorPresentationAspectPart_DUPLICATE_TAB;

    public static String EditorPresentationAspectPart_DUP_HEADER;

    public static String EditorPresentationAspectPart_EDIT;

    public static String EditorPresentationAspectPart_EDIT_HEADER_SECTION;

    public static String EditorPresentationAspectPart_EDIT_PRESENTATION_TITLE;

    public static String EditorPresentationAspectPart_EDIT_PROPERTIES;

    public static String EditorPresentationAspectPart_EDIT_SECTION_TITLE;

    public static String EditorPresentationAspectPart_EDIT_TAB_TITLE;

    public static String EditorPresentationAspectPart_ENTER_DUP_SECTION_ID;

    public static String EditorPresentationAspectPart_ENTER_DUP_TAB_ID;

    public static String EditorPresentationAspectPart_ENTER_ID;

    public static String EditorPresentationAspectPart_HEADER_TAB;

    public static String EditorPresentationAspectPart_ID_LABEL;

    public static String EditorPresentationAspectPart_KEY_LABEL;

    public static String EditorPresentationAspectPart_KIND_DOES_NOT_NEED_ATTRIBUTE;

    public static String EditorPresentationAspectPart_KIND_DOES_NOT_SUPPORT_ATTRIBUTE;

    public static String EditorPresentationAspectPart_KIND_NEEDS_ATTRIBUTE_OF_TYPE;

    public static String EditorPresentationAspectPart_LAYOUT_LABEL;

    public static String EditorPresentationAspectPart_LIST_ATTRIBUTE_NAMES;

    public static String EditorPresentationAspectPart_LIST_POSSIBLE_KINDS;

    public static String EditorPresentationAspectPart_LOCKED_SECTION;

    public static String EditorPresentationAspectPart_LOCKED_TAB;

    public static String EditorPresentationAspectPart_MOVE_DOWN;

    public static String EditorPresentationAspectPart_MOVE_UP;

    /**
     * If a translated file lacks one of these keys, NLS keeps the base file's text for that field.
     * Only a key that is also absent from the base file yields the missing-message text naming the
     * key and bundle.
     */
    public static String EditorPresentationAspectPart_NONE;

    public static String EditorPresentationAspectPart_NO_KIND;

    public static String EditorPresentationAspectPart_NO_SLOT;

    public static String EditorPresentationAspectPart_NO_TITLE;

    public static String EditorPresentationAspectPart_PRESENTATION_ATTRIBUTE_LABEL;

    public static String EditorPresentationAspectPart_PRESENTATION_INFO;

    public static String EditorPresentationAspectPart_PRESENTATION_LABEL;

    public static String EditorPresentationAspectPart_PROPERTIES_LABEL;

    public static String EditorPresentationAspectPart_REMOVE;

    public static String EditorPresentationAspectPart_REUSE_SECTION;

    public static String EditorPresentationAspectPart_REUSE_TAB;

    public static String EditorPresentationAspectPart_SECTION;

    public static String EditorPresentationAspectPart_SECTION_ID_EXISTS;

    public static String EditorPresentationAspectPart_SECTION_LABEL;

    public static String EditorPresentationAspectPart_SECTION_LOCKED;

    public static String EditorPresentationAspectPart_SHARED_SECTION;

    public static String EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING;

    /**
     * Each *_EXPLANATION field is a key of its own, separate from the field it is named after.
     * Dropping either from the bundle affects only that one field.
     */
    public static String EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING_EXPLANATION;

    public static String EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING_SECTION;

    public static String EditorPresentationAspectPart_SHARED_SECTION_TAB_REMOVE_SHARING;

    public static String EditorPresentationAspectPart_SHARED_SECTION_TAB_REMOVE_SHARING_EXPLANATION;

    public static String EditorPresentationAspectPart_SHARED_SECTION_UNLOCK;

    public static String EditorPresentationAspectPart_SHARED_SECTION_UNLOCK_EXPLANATION;

    public static String EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING;

    public static String EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_EXPLANATION;

    public static String EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_TAB;

    public static String EditorPresentationAspectPart_SHARED_TAB_UNLOCK;

    public static String EditorPresentationAspectPart_SHARED_TAB_UNLOCK_EXPLANATION;

    public static String EditorPresentationAspectPart_SHOW_IDS;

    public static String EditorPresentationAspectPart_SLOT_LABEL;

    public static String EditorPresentationAspectPart_SLOT_NAME;

    public static String EditorPresentationAspectPart_TAB;

    public static String EditorPresentationAspectPart_TAB_ID_EXISTS;

    public static String EditorPresentationAspectPart_TAB_LABEL;

    public static String EditorPresentationAspectPart_TAB_LABEL_WITH_TITLE;

    public static String EditorPresentationAspectPart_TAB_LOCKED;

    public static String EditorPresentationAspectPart_TITLE_LABEL;

    public static String EditorPresentationAspectPart_TITLE_NAME;

    public static String EditorPresentationAspectPart_VALUE_LABEL;

    /**
     * Reading any field, this one included, first triggers class initialization. The JVM runs it
     * once under a lock, so threads that touch the class at the same time all see the loaded
     * values.
     */
    public static String EditorPresentationAspectPart_WARNING_MESSAGE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so no instance is made; all use goes through the static fields.
     */
    private Messages() {
    }
}
