/*
 * Wraps one "configProperty" configuration element. Every attribute getter reads the named
 * attribute through the inherited getAttribute. The validator class named by the "validator"
 * attribute is instantiated lazily and cached. Creation failures surface as
 * IllegalArgumentException.
 */
package com.ibm.team.lpa.common.registry;

import com.ibm.team.jfs.app.util.registry.AbstractElementDescriptor;
import com.ibm.team.lpa.common.IConfigValidator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

public class ConfigPropertyElementDescriptor extends AbstractElementDescriptor implements IConfigPropertyDescriptor {

	/**
	 * The validator instance created lazily from this element.
	 */
	private IConfigValidator validatorImpl;

	/**
	 * Creates a new ConfigPropertyElementDescriptor from the specified
	 * configuration element.
	 *
	 * @param element
	 */
	protected ConfigPropertyElementDescriptor(IConfigurationElement element) {
		// ELEMENT is passed so that the base descriptor knows which element name this descriptor
		// represents.
		super(element, ELEMENT);
	}

	@Override
	public String getNameAttribute() {
		return getAttribute(NAME_ATTRIBUTE);
	}

	@Override
	public String getTypeAttribute() {
		return getAttribute(TYPE_ATTRIBUTE);
	}

	@Override
	public String getDescriptionAttribute() {
		return getAttribute(DESCRIPTION_ATTRIBUTE);
	}

	@Override
	public String getOrderAttribute() {
		return getAttribute(ORDER_ATTRIBUTE);
	}

	@Override
	public String getValidatorAttribute() {
		return getAttribute(VALIDATOR_ATTRIBUTE);
	}

	@Override
	public String getDefaultAttribute() {
		return getAttribute(DEFAULT_ATTRIBUTE);
	}

	@Override
	public synchronized IConfigValidator getValidator() {
		// With no validator attribute this returns null on every call. If createValidator throws,
		// the field stays null and the next call tries again. The synchronized modifier keeps
		// concurrent first calls from creating two instances.
		if (validatorImpl == null && getValidatorAttribute() != null) {
			validatorImpl = createValidator();
		}
		return validatorImpl;
	}

	/**
	 * Creates a new instance of the validator attached to this extension.
	 *
	 * @return the validator instance, or null if no validator is specified.
	 * @throws IllegalArgumentException
	 *
	 */
	private IConfigValidator createValidator() {
		IConfigValidator validator = null;
		String validatorAttribute = getValidatorAttribute();
		if (validatorAttribute != null) {
			try {
				// createInstance takes the attribute key, not its value, and instantiates the
				// class that the attribute names.
				Object instance = createInstance(VALIDATOR_ATTRIBUTE);
				if (instance != null) {
					if (instance instanceof IConfigValidator) {
						validator = (IConfigValidator) instance;
					}
					else {
						String message = "The config validator initializer implementation " //$NON-NLS-1$
								+ validatorAttribute + " does not implement the interface " //$NON-NLS-1$
								+ IConfigValidator.class.getName() + "."; //$NON-NLS-1$
						// A class that loads but has the wrong type is rejected here rather than
						// left to fail later at a cast.
						throw new IllegalArgumentException(message);
					}
				}
				else {
					String message = "Failed to create IConfigValidator instance: \"" //$NON-NLS-1$
							+ validatorAttribute + "\""; //$NON-NLS-1$
					// A null instance is treated as a failure, so a named validator never silently
					// becomes null.
					throw new IllegalArgumentException(message);
				}
			} catch (CoreException exception) {
				IStatus status = exception.getStatus();
				String message = status.getMessage();
				Throwable cause = status.getException();
				// The CoreException is unwrapped so that its status message and underlying cause
				// are kept in the IllegalArgumentException.
				throw new IllegalArgumentException(message, cause);
			}
		}

		return validator;
	}

}
