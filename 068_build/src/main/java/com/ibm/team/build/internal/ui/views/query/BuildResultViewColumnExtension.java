package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents a contributor to the build result view with 
 * respect to the columns used in the result view.
 */
public class BuildResultViewColumnExtension {

	/**
	 * The class attribute token
	 */
	public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	/**
	 * The configuration element id attribute token
	 */
	public static final String CONFIG_ID_ATTRIBUTE = "configurationElementId"; //$NON-NLS-1$

	/**
	 * The template id attribute token
	 */
	public static final String TEMPLATE_ID_ATTRIBUTE = "templateId"; //$NON-NLS-1$

	/**
	 * The name attribute token
	 */
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	/**
	 * The default visibility attribute token
	 */
	public static final String DEFAULT_VISIBILITY_ATTRIBUTE = "defaultVisibility"; //$NON-NLS-1$

	/**
	 * The class attribute : Required
	 */
	private String fClassAttribute;

	/**
	 * The configuration element id attribute
	 */
	private String fConfigIdAttribute;

	/**
	 * The template id attribute : Required
	 */
	private String fTemplateIdAttribute;

	/**
	 * The name attribute : Optional
	 */
	private String fNameAttribute;

	/**
	 * The default visibility attribute : Optional
	 */
	private boolean fDefaultVisibility;
	

	/**
	 * The IConfigurationElement
	 */
	private IConfigurationElement fConfigurationElement;
	
	/**
	 * Constructs a new build result view column contributor extension from the configuration element
	 * @param configElement the configuration element
	 * @throws IllegalArgumentException if validation fails
	 */
	public BuildResultViewColumnExtension(IConfigurationElement configElement) {
		super();
		ValidationHelper.validateNotNull("configElement", configElement); //$NON-NLS-1$
		
		fConfigurationElement = configElement;
		fClassAttribute = configElement.getAttribute(CLASS_ATTRIBUTE);
		fConfigIdAttribute = configElement.getAttribute(CONFIG_ID_ATTRIBUTE);
		fTemplateIdAttribute = configElement.getAttribute(TEMPLATE_ID_ATTRIBUTE);
		fNameAttribute = configElement.getAttribute(NAME_ATTRIBUTE);
		fDefaultVisibility = getVisibility(configElement.getAttribute(DEFAULT_VISIBILITY_ATTRIBUTE));
		
		// Validation runs last, so an element missing a required attribute throws
		// IllegalArgumentException from the constructor. The manager catches this and logs it.
		validateAttributes();
	}

	private boolean getVisibility(String visibilityAttribute) {
		// A missing attribute means visible. Any other value is parsed by Boolean.parseBoolean, so
		// anything but "true" (ignoring case) means hidden.
		if (visibilityAttribute == null) {
			return true;
		}
		return Boolean.parseBoolean(visibilityAttribute);
	}

	/**
	 * Retrieve the class attribute
	 * @return the class attribute
	 */
	public String getClassAttribute() {
		return fClassAttribute;
	}
	
	/**
	 * Retrieve the configuration element id attribute
	 * @return the configuration element id attribute
	 */
	public String getConfigIdAttribute() {
		return fConfigIdAttribute;
	}
	
	/**
	 * Retrieve the template id attribute
	 * @return the template id attribute
	 */
	public String getTemplateIdAttribute() {
		return fTemplateIdAttribute;
	}
	
	/**
	 * Retrieve the name attribute
	 * @return the name attribute
	 */
	public String getNameAttribute() {
		return fNameAttribute;
	}
	
	/**
	 * Retrieve the default visibility 
	 * @return the default visibility 
	 */
	public boolean getDefaultVisibility() {
		return fDefaultVisibility;
	}

	/**
	 * Create the column view based on this extension
	 * @return the column view
	 */
	public IBuildQueryColumnProvider createColumnView() throws IllegalArgumentException, CoreException {
		return createExecutableExtension();
	}

	/**
	 * Create an instance of an IBuildQueryColumnProvider
	 * @return instance of build result column extension
	 * @throws CoreException 
	 * @throws IllegalArgumentException 
	 */
	private IBuildQueryColumnProvider createExecutableExtension() throws CoreException, IllegalArgumentException {
		// the extension - if valid - will be an IBuildQueryColumnProvider
		Object obj = fConfigurationElement.createExecutableExtension("class") ; //$NON-NLS-1$
		// Rejects a class of the wrong type with IllegalArgumentException before the cast.
		ValidationHelper.validateIsType("class", IBuildQueryColumnProvider.class, obj); //$NON-NLS-1$
		return (IBuildQueryColumnProvider)obj;
	}

	/**
	 * Throws an IllegalArgumentException if all required fields are not set
	 */
	private void validateAttributes() {
		// The null check must come before trim; otherwise a missing attribute would throw
		// NullPointerException instead of IllegalArgumentException. Whitespace-only values are
		// rejected as empty.
		ValidationHelper.validateNotNull(CLASS_ATTRIBUTE, fClassAttribute);
		ValidationHelper.validateNotEmpty(CLASS_ATTRIBUTE, fClassAttribute.trim());
		ValidationHelper.validateNotNull(TEMPLATE_ID_ATTRIBUTE, fTemplateIdAttribute);
		ValidationHelper.validateNotEmpty(TEMPLATE_ID_ATTRIBUTE, fTemplateIdAttribute.trim());
	}
}
