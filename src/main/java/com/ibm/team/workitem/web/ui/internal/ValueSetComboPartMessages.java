package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Unlike the sibling bundles, this class does not extend DojoObject. It only holds the constant.
 */
@LocalizationBundle
public class ValueSetComboPartMessages {
    /**
     * This message is for when an attribute is updated and the previously selected attribute value is no longer
     * applicable because of the state transition change.
     */
    public static final String ValueSetComboPart_NO_LONGER_APPLICABLE = "The selected value is not applicable";
}
