/*
 * Localization bundle holding the console error text SimpleTwistie logs when it is given a parent
 * that is not an ICollapsible.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String SimpleTwistie_ERROR_UNEXPECTED_PARENT = /*! SimpleTwistie_ERROR_UNEXPECTED_PARENT begin */ "Not a valid type. Was expecting an ICollapsible." /*! end */;
}
