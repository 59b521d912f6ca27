package com.ibm.team.enterprise.ibmi.build.ui.editors;

import com.ibm.team.enterprise.build.ui.editors.AbstractResourcePrefixValidator;
import com.ibm.team.enterprise.build.ui.editors.IResourcePrefixValidator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This is the platform specific class to validate library name prefix. A prefix comes in two
 * forms, as target library names do: a plain prefix, made only of the characters a library name
 * may have after its first position, and a quoted prefix, whose only double quote is its last
 * character and whose other characters are none of <code>' ? *</code>. Either form has at most
 * {@link IBMiLibraryValidator#MAX_LIBRARY_NAME_LENGTH} characters besides the quote.
 */
public class LibraryPrefixValidator extends AbstractResourcePrefixValidator implements IResourcePrefixValidator {

	/**
	 * The characters a quoted prefix may not have.
	 */
	private static final String QUOTED_BAD_CHARACTERS = "'?*"; //$NON-NLS-1$

	@Override
	protected IStatus platformSpecificValidate(String prefix) {
		int quote = prefix.indexOf('"');
		String name = prefix;
		if (quote > -1) {
			if (quote != prefix.length() - 1) {
				return createErrorStatus(Messages.LibraryPrefixValidator_RESOURCE_PREFIX_QUOTE_INVALID_LOCATION);
			}
			name = prefix.substring(0, quote);
			for (int i = 0; i < name.length(); i++) {
				if (QUOTED_BAD_CHARACTERS.indexOf(name.charAt(i)) >= 0) {
					return createErrorStatus(Messages.LibraryPrefixValidator_RESOURCE_PREFIX_QUOTED_ILLEGAL_CHARACTERS);
				}
			}
		} else if (!IBMiLibraryValidator.onlyContains(prefix, IBMiLibraryValidator.VALIDCHARS_ENDPOS, 0)) {
			return createErrorStatus(Messages.LibraryPrefixValidator_RESOURCE_PREFIX_NONCONFORMANCE);
		}
		if (name.length() > IBMiLibraryValidator.MAX_LIBRARY_NAME_LENGTH) {
			return createErrorStatus(Messages.LibraryPrefixValidator_RESOURCE_PREFIX_LENGTH_ERROR);
		}
		return Status.OK_STATUS;
	}
}
