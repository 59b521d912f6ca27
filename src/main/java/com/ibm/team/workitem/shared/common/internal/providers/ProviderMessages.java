/*
 * Holds user-facing validator text as constants in a class annotated as a localization bundle.
 */
package com.ibm.team.workitem.shared.common.internal.providers;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ProviderMessages extends DojoObject {

	/**
	 * Used by RegularExpressionValidator when the configured pattern cannot be built.
	 */
	public final static String errorInvalidRegularExpression = "The value validation regular expression has an error. The project area administrator must correct the configuration.";

}
