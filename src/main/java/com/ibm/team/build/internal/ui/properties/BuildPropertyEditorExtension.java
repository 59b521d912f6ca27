package com.ibm.team.build.internal.ui.properties;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * POJO for storing the build property editor extension data.
 */
public class BuildPropertyEditorExtension {
    /**
     * The ID attribute name.
     */
    public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    /**
     * The class attribute name.
     */
    public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
    /**
     * The name attribute name.
     */
    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    private String fIdAttribute;
    private String fClassAttribute;
    private String fNameAttribute;
    /**
     * The configuration element. Used to create the property editor.
     */
    private IConfigurationElement fConfigurationElement;

    /**
     * Creates a new instance.
     * 
     * @pre configElement != null
     * @pre configElement.getAttribute(ID_ATTRIBUTE) != null
     * @pre configElement.getAttribute(ID_ATTRIBUTE).trim().isEmpty() == false
     * @pre configElement.getAttribute(CLASS_ATTRIBUTE) != null
     * @pre configElement.getAttribute(CLASS_ATTRIBUTE).trim().isEmpty() == false
     * @pre configElement.getAttribute(NAME_ATTRIBUTE) != null
     * @pre configElement.getAttribute(NAME_ATTRIBUTE).trim().isEmpty() == false
     */
    public BuildPropertyEditorExtension(IConfigurationElement configElement) {
        // Checked first because the attribute reads below would fail on a null element.
        ValidationHelper.validateNotNull("configElement", configElement); //$NON-NLS-1$
        fConfigurationElement = configElement;
        fIdAttribute = configElement.getAttribute(ID_ATTRIBUTE);
        fClassAttribute = configElement.getAttribute(CLASS_ATTRIBUTE);
        fNameAttribute = configElement.getAttribute(NAME_ATTRIBUTE);
        // Runs after all three attributes are read; the manager catches IllegalArgumentException
        // from here, logs it and skips the element.
        validateAttributes();
    }

    /**
     * Getter.
     * 
     * @return The class attribute.
     */
    public String getClassAttribute() {
        return fClassAttribute;
    }

    /**
     * Getter.
     * 
     * @return The ID attribute.
     */
    public String getIdAttribute() {
        return fIdAttribute;
    }

    /**
     * Getter
     * 
     * @return The name attribute.
     */
    public String getNameAttribute() {
        return fNameAttribute;
    }

    /**
     * Create the property editor.
     * 
     * @return The {@link AbstractBuildPropertyEditor}
     * @throws IllegalArgumentException
     * @throws CoreException
     */
    public AbstractBuildPropertyEditor createPropertyEditor() throws IllegalArgumentException, CoreException {
        return createExecutableExtension();
    }

    @Override
    public int hashCode() {
        // Hash and equality use the ID only. Two contributions with the same ID but different
        // classes or names are equal, and the manager relies on this to detect duplicates.
        return fIdAttribute.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance is never equal to a base instance with the
        // same ID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BuildPropertyEditorExtension other = (BuildPropertyEditorExtension) obj;
        if (!fIdAttribute.equals(other.fIdAttribute)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the display name, not the ID.
        return fNameAttribute;
    }

    /**
     * Validate the attributes.
     */
    private void validateAttributes() {
        ValidationHelper.validateNotNull(ID_ATTRIBUTE, fIdAttribute);
        // Whitespace-only values are rejected, but the stored value keeps its whitespace.
        ValidationHelper.validateNotEmpty(ID_ATTRIBUTE, fIdAttribute.trim());
        ValidationHelper.validateNotNull(CLASS_ATTRIBUTE, fClassAttribute);
        ValidationHelper.validateNotEmpty(CLASS_ATTRIBUTE, fClassAttribute.trim());
        ValidationHelper.validateNotNull(NAME_ATTRIBUTE, fNameAttribute);
        ValidationHelper.validateNotEmpty(NAME_ATTRIBUTE, fNameAttribute.trim());
    }

    /**
     * @return The property editor.
     * @throws CoreException
     * @throws IllegalArgumentException
     * @post $result != null
     */
    private AbstractBuildPropertyEditor createExecutableExtension() throws CoreException, IllegalArgumentException {
        // Instantiates the class named by the "class" attribute, giving a new editor on every
        // call.
        Object newObj = fConfigurationElement.createExecutableExtension(CLASS_ATTRIBUTE);
        // Throws if the instance is not an AbstractBuildPropertyEditor, so the cast below cannot
        // fail.
        ValidationHelper.validateIsType(CLASS_ATTRIBUTE, AbstractBuildPropertyEditor.class, newObj);
        AbstractBuildPropertyEditor propertyEditor = (AbstractBuildPropertyEditor) newObj;
        return propertyEditor;
    }
}
