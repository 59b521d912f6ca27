package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The abstract resource prefix validator provides a default implementation of
 * the validate method which ensures that valid input was specified and then
 * delegates to {@link #platformSpecificValidate(String)} for platform-specific validation
 */
public abstract class AbstractResourcePrefixValidator implements IResourcePrefixValidator {

	/**
	 * Blank and variable-style checks run here so that subclasses only ever see a non-null,
	 * non-blank value.
	 */
	@Override
	public IStatus validate(String prefixValue) {
		if (prefixValue == null || prefixValue.trim().length() == 0)
			return createErrorStatus(Messages.FileAgentJazzScmConfigurationEditor_DATASET_PREFIX_REQUIRED);

		String testPrefix = prefixValue.trim();
		// A value wrapped as a whole in ${...} is treated as a build variable that cannot be
		// checked now, so it gets a warning instead of platform validation. For example, "
		// ${prefix} " trims to "${prefix}" and matches.
		if (testPrefix.startsWith("${") && testPrefix.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
			return createWarningStatus(Messages.FileAgentJazzScmConfigurationEditor_DATASET_PREFIX_USING_VARIABLE_WARNING);

		// Subclasses receive the value as entered, not the trimmed copy.
		return platformSpecificValidate(prefixValue);
	}

	/**
	 * Validate that specified prefix is a platform resource prefix for the
	 * platform
	 *
	 * @param prefix
	 *            the prefix to validate
	 * @return <code>IStatus.OK</code> if prefix is valid
	 */
	abstract protected IStatus platformSpecificValidate(String prefix);

	protected IStatus createErrorStatus(String errorMessage) {
		return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", errorMessage); //$NON-NLS-1$
	}

	protected IStatus createWarningStatus(String warningMessage) {
		return new Status(IStatus.WARNING, "com.ibm.team.enterprise.build.ui", warningMessage); //$NON-NLS-1$
	}

}
