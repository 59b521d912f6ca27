package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * ValueSetPickerContent_VALUE_LABEL contains HTML, so a translation must keep the span and its
 * valueLabel class. ${0} and ${1} keep their roles from its comment.
 */
@LocalizationBundle
public class ValueSetPickerMessages extends DojoObject {

    public static final String SELECT_IMAGE_TOOLTIP = "Select a value from a list";

    public static final String CLEAR_IMAGE_TOOLTIP = "Clear the value";

    /**
     * Value to display in the textbox when the item value is unassigned. It can be an item or literal depending on the
     * type.
     */
    public static final String UNASSIGNED = "Unassigned";

    /**
     * ${0} is substituted by the caller, so "Priority" gives "Choose a Value for Priority".
     */
    public static final String DIALOG_TITLE = "Choose a Value for ${0}";

    /**
     * There is no singular form, so 1 gives "1 Results", and 12 gives "12 Results".
     */
    public static final String RESULTS = "${0} Results";

    public static final String NORESULTS = "No Results Found";

    public static final String SEARCHING = "Searching...";

    public static final String EMPTY_STRING = "";

    public static final String ENTERSEARCHSTRING = "Type a filtering criteria:";

    public static final String VALUES_LABEL = "Values:";

    public static final String OKBUTTON = "OK";

    public static final String CANCELBUTTON = "Cancel";

    public static final String PUBLISH_SELECTION = "";

    /**
     * Error message that prefixes the real error message reported by the server.
     */
    public static final String VALUE_SET_RECEIVE_ERROR = "Unable to receive attribute values (${0}).";

    /**
     * Label for each of the values in the drop down for the picker. ${0} is the display value, ${1} is the internal
     * value which is displayed in square brackets when the display value is not the same. The CSS class for the text is
     * "valueLabel".
     */
    public static final String ValueSetPickerContent_VALUE_LABEL = "${0} <span class='valueLabel'>[${1}]</span>";
}
