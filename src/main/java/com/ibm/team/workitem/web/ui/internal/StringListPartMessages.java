package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * ${0} in the dialog titles is filled in by the caller, so a field labelled "Tags" gives "New
 * Value For Tags". The remaining keys take no parameters.
 */
@LocalizationBundle
public class StringListPartMessages extends DojoObject {

    /**
     * Title for the dialog that adds a String value for table-based fields.
     */
    public static final String StringListPart_DIALOG_TITLE_ADD = "New Value For ${0}";

    /**
     * Title for the dialog that edits a String value for table-based fields.
     */
    public static final String StringListPart_DIALOG_TITLE_EDIT = "Edit Value For ${0}";

    /**
     * Label that describes the value field in the dialog for adding/editing a String value for table-based fields.
     */
    public static final String StringListPart_DIALOG_VALUE_LABEL = "Value:";

    /**
     * The context hover for the action menu option to edit the value.
     */
    public static final String StringListPart_EDIT_ACTION_HOVER = "Edit this item";

    /**
     * The context menu label for the action to edit the value.
     */
    public static final String StringListPart_EDIT_ACTION_NAME = "Edit";
}
