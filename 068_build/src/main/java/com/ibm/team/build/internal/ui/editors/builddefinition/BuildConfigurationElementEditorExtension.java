package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents an instance of the {@value BuildConfigurationElementEditorExtensionManager#EXTENSION_POINT_ID_BUILD_CONFIGURATION_ELEMENT_EDITORS} extension point
 */
public class BuildConfigurationElementEditorExtension {

	/**
	 * Attribute names as they appear in the extension markup. activityId is optional. The other
	 * three are required by validateAttributes.
	 */
	public static final String ACTIVITYID_ATTRIBUTE = "activityId"; //$NON-NLS-1$
	public static final String ID_ATTRIBUTE = "configurationElementId"; //$NON-NLS-1$
	public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	private String fActivityIdAttribute;
	private String fIdAttribute;
	private String fClassAttribute;
	private String fNameAttribute;
	
	private IConfigurationElement fPluginConfigurationElement;
	
	public BuildConfigurationElementEditorExtension(IConfigurationElement pluginConfigurationElement) {
		
		ValidationHelper.validateNotNull("configElement", pluginConfigurationElement); //$NON-NLS-1$
		fPluginConfigurationElement = pluginConfigurationElement;
		
		// Values are read once here. Later reads return these copies, not the registry element.
		fActivityIdAttribute = pluginConfigurationElement.getAttribute(ACTIVITYID_ATTRIBUTE);
		fIdAttribute = pluginConfigurationElement.getAttribute(ID_ATTRIBUTE);
		fClassAttribute = pluginConfigurationElement.getAttribute(CLASS_ATTRIBUTE);
		fNameAttribute = pluginConfigurationElement.getAttribute(NAME_ATTRIBUTE);
		
		// Throws IllegalArgumentException if id, class or name is missing or blank. The manager
		// logs that case and skips the element.
		validateAttributes();		
	}

	/**
	 * Gets the value of the 'activityId' config attribute.
	 */
	public String getActivityIdAttribute() {
		return fActivityIdAttribute;
	}

	/**
	 * Gets the value of the 'class' config attribute.
	 */
	public String getClassAttribute() {
		return fClassAttribute;
	}

	/**
	 * Gets the value of the 'configurationElementId' config attribute.
	 */
	public String getElementIdAttribute() {
		return fIdAttribute;
	}

	/**
	 * Gets the value of the 'name' config attribute.
	 */
	public String getNameAttribute() {
		return fNameAttribute;
	}

	/**
	 * Creates the factory which in turn creates the build configuration element editor
	 * @throws CoreException 
	 * @throws IllegalArgumentException 
	 */
	public IConfigurationElementEditorFactory createEditorFactory()  throws IllegalArgumentException, CoreException {

		// Every call instantiates a fresh factory from the class attribute.
		return createExecutableExtension();
		
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Identity rests on the element id alone. Two contributions with the same id are equal
		// even when class or name differ, and the manager relies on this to find duplicates.
		return fIdAttribute.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		BuildConfigurationElementEditorExtension other = (BuildConfigurationElementEditorExtension)obj;
		if (!fIdAttribute.equals(other.fIdAttribute)) return false;
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Name is checked to be non-blank at construction, so this never returns null.
		return fNameAttribute;
	}

	/**
	 * validates the attributes after extracting the values
	 * 
	 */
	private void validateAttributes() {
		
		ValidationHelper.validateNotNull(ID_ATTRIBUTE, fIdAttribute);
		// The value is trimmed only for the empty check. The stored value keeps its spaces, so "
		// ant" and "ant" are different ids.
		ValidationHelper.validateNotEmpty(ID_ATTRIBUTE, fIdAttribute.trim());
		
		ValidationHelper.validateNotNull(CLASS_ATTRIBUTE, fClassAttribute);
		ValidationHelper.validateNotEmpty(CLASS_ATTRIBUTE, fClassAttribute.trim());
		
		ValidationHelper.validateNotNull(NAME_ATTRIBUTE, fNameAttribute);
		ValidationHelper.validateNotEmpty(NAME_ATTRIBUTE, fNameAttribute.trim());

	}

	/**
	 * Creates the executable extension class 'class'
	 * @throws CoreException 
	 * @throws IllegalArgumentException 
	 */
	private IConfigurationElementEditorFactory createExecutableExtension() throws CoreException, IllegalArgumentException {
		
		Object executableExtension = fPluginConfigurationElement.createExecutableExtension(CLASS_ATTRIBUTE);
		
		// The type is checked before the cast, so a wrong class fails validation instead of
		// throwing ClassCastException.
		ValidationHelper.validateIsType(CLASS_ATTRIBUTE, IConfigurationElementEditorFactory.class, executableExtension);
		return (IConfigurationElementEditorFactory)executableExtension;
		
	}
	
}
