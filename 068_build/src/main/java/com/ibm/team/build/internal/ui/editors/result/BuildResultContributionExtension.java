/*
 * Wraps one build result contribution declared as an extension, holding its id, class name,
 * display name and expectable flag. Values come either from a registry configuration element,
 * where all required attributes are validated on construction, or are given directly. Identity is
 * the id alone, so hashing and equals let callers detect two contributions with the same id. When
 * built from a configuration element, createContributionProvider instantiates the declared class
 * as a delegate and asks it for the provider bound to this id.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Abstraction of a build result contribution extension.
 * 
 */
public class BuildResultContributionExtension {
    
    /**
     * Attribute names read from the configuration element; they also serve as the field names in
     * validation messages.
     */
    public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    public static final String CLASS_ATTRIBUTE =  "class"; //$NON-NLS-1$
    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    public static final String EXPECTABLE_ATTRIBUTE = "expectable"; //$NON-NLS-1$
    
    private String fIdAttribute;
    private String fClassAttribute;
    private String fNameAttribute;
    private boolean fExpectableAttribute;
    /**
     * Set only by the configuration-element constructor; createContributionProvider instantiates
     * its class from it.
     */
    private IConfigurationElement fConfigElement;

    /**
     * Constructor for creating one from a configuration element.
     */
    public BuildResultContributionExtension(IConfigurationElement configElement) {
        ValidationHelper.validateNotNull("configElement", configElement); //$NON-NLS-1$
        fConfigElement = configElement;
        fIdAttribute = configElement.getAttribute(ID_ATTRIBUTE);
        fClassAttribute = configElement.getAttribute(CLASS_ATTRIBUTE);
        fNameAttribute = configElement.getAttribute(NAME_ATTRIBUTE);
        
        String expectedAttribute = configElement.getAttribute(EXPECTABLE_ATTRIBUTE);
        // Only a case-insensitive "false" turns the flag off; an absent attribute or any other
        // text, such as "no", leaves it true.
        if ((expectedAttribute != null) && (expectedAttribute.equalsIgnoreCase("false"))) //$NON-NLS-1$ 
            fExpectableAttribute = false;
        else
            fExpectableAttribute = true;
        
        // Runs after all fields are read, so a blank or missing id, class or name makes
        // construction fail.
        validateAttributes();
    }
    
    /**
     * Constructor for creating one from scratch.
     */
    public BuildResultContributionExtension(String id, String name, String className) {
        // Only id and name are checked for null here; className is stored as given, no
        // configuration element is kept and validateAttributes is not run.
        ValidationHelper.validateNotNull("id", id); //$NON-NLS-1$
        ValidationHelper.validateNotNull("name", name); //$NON-NLS-1$
        fIdAttribute = id;
        fClassAttribute = className;
        fNameAttribute = name;
        fExpectableAttribute = true;
    }
    
    public String getClassAttribute() {
        return fClassAttribute;
    }

    public String getIdAttribute() {
        return fIdAttribute;
    }

    public String getNameAttribute() {
        return fNameAttribute;
    }

    public boolean getExpectableAttribute() {
        return fExpectableAttribute;
    }
    
    /**
     * Two steps: the configuration element instantiates the delegate class, then the delegate
     * builds the provider for this editor, context and this extension's id.
     */
    public AbstractBuildResultContributionProvider createContributionProvider(FormEditor editor, IBuildResultContext context) throws IllegalArgumentException, CoreException {
        return createExecutableExtension().getBuildResultContributionProvider(editor, fIdAttribute, context);
    }
    
    /**
     * Hashes the id only, matching equals, which also compares only the id.
     */
    public int hashCode() {
        // The id field must be a valid and unique string
        return fIdAttribute.hashCode();
    }
    
    /**
     * Two extensions with the same id are equal even if their class or name differ; the manager
     * relies on this to detect duplicates.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final BuildResultContributionExtension other = (BuildResultContributionExtension) obj;
        if (!fIdAttribute.equals(other.fIdAttribute))
            return false;
        return true;
    }

    public String toString() {
        return fNameAttribute;
    }
    
    private void validateAttributes() {
        ValidationHelper.validateNotNull(ID_ATTRIBUTE, fIdAttribute);
        // Trimming before the emptiness check rejects ids made only of whitespace as well as empty
        // ones.
        ValidationHelper.validateNotEmpty(ID_ATTRIBUTE, fIdAttribute.trim());
        
        ValidationHelper.validateNotNull(CLASS_ATTRIBUTE, fClassAttribute);
        ValidationHelper.validateNotEmpty(CLASS_ATTRIBUTE, fClassAttribute.trim());
        
        ValidationHelper.validateNotNull(NAME_ATTRIBUTE, fNameAttribute);
        ValidationHelper.validateNotEmpty(NAME_ATTRIBUTE, fNameAttribute.trim());
        
        ValidationHelper.validateNotNull(EXPECTABLE_ATTRIBUTE, Boolean.valueOf(fExpectableAttribute));
    }
    
    private IBuildResultContributionProviderDelegate createExecutableExtension() throws CoreException, IllegalArgumentException {
        // Instantiates the class named by the "class" attribute; validateIsType then rejects an
        // object that does not implement the delegate interface before the cast.
        Object executableExtension = fConfigElement.createExecutableExtension(CLASS_ATTRIBUTE);
        ValidationHelper.validateIsType(CLASS_ATTRIBUTE, IBuildResultContributionProviderDelegate.class, executableExtension);
        return (IBuildResultContributionProviderDelegate) executableExtension;
    }
}
