/*
 * Checks that a non-empty attribute value matches, in full, a pattern from the "regExp"
 * configuration child. The option casesensitive defaults to "true" and multiline to "false"; they
 * set the expression's flags. A pattern that cannot be built gives the configured severity with a
 * fixed message instead of the configured one.
 */
package com.ibm.team.workitem.shared.common.internal.providers;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.api.common.providers.ConfigurationParameters;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.api.common.providers.IValidator;

public class RegularExpressionValidator extends DojoObject implements IValidator {
	private static final String REG_EXP = "regExp"; //$NON-NLS-1$
	private static final String MATCH = "match"; //$NON-NLS-1$
	private static final String CASE_SENSITIVE = "casesensitive"; //$NON-NLS-1$
	private static final String MULTI_LINE = "multiline"; //$NON-NLS-1$
	public RegularExpressionValidator() {
		super();
	}
	public IStatus validate(String attributeId, WorkItem workItem,
			IContext context) {
		String currentValue = (String) workItem.getValue(attributeId);
		if (currentValue != null && currentValue.length() != 0) {
			ConfigurationParameters regularExpression = context.getChild(REG_EXP);
			String severity = regularExpression.getStringDefault(ValidatorConstants.SEVERITY, Severity.ERROR.name());
			String message = regularExpression.getStringDefault(ValidatorConstants.MESSAGE, "");// TODO NLS message //$NON-NLS-1$
			String match = regularExpression.getStringDefault(MATCH, ""); //$NON-NLS-1$
			String caseSensitive = regularExpression.getStringDefault(CASE_SENSITIVE, "true"); //$NON-NLS-1$
			String multiLine = regularExpression.getStringDefault(MULTI_LINE, "false"); //$NON-NLS-1$
			
			JSRegExp regExp = null;
			String[] matches;
			try {
				// Any exception from building the pattern is caught, so a bad pattern yields a
				// status instead of an error.
				regExp = new JSRegExp(match);
			} catch (Exception e) {
				return new Status(Severity.valueOf(severity),
						ProviderMessages.errorInvalidRegularExpression);
			}
			// Only the exact string "false" turns on ignoreCase; "False" or "no" leave matching
			// case-sensitive.
			regExp.ignoreCase = "false".equals(caseSensitive); //$NON-NLS-1$
			// Likewise, only the exact string "true" turns on multiline.
			regExp.multiline = "true".equals(multiLine); //$NON-NLS-1$
			matches = regExp.exec(currentValue);
			// the whole value must be matched
			if (matches != null && currentValue.equals(matches[0])) {
				return Status.OK_STATUS;
			} else {
				return (new Status(Severity.valueOf(severity),
						message));
			}
		}
		return Status.OK_STATUS;
	}
}
