/*
 * Wraps one contribution to the build engine configuration element editors extension point. It
 * reads the activityId, configurationElementId, class and name attributes once, when the object is
 * built. The constructor throws IllegalArgumentException for a null element, or for an id, class
 * or name that is missing or only whitespace. activityId is optional and is not checked. Equality
 * and hash use only the id attribute, so the manager can find duplicates with a plain contains
 * check. createEditorFactory loads and creates the class named in the contribution each time it is
 * called.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.ui.editors.buildengine.IEngineConfigurationElementEditorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class BuildEngineConfigurationElementEditorExtension {

    /**
     * The <code>activityId</code> XML attribute.
     */
    public static final String ACTIVITYID_ATTRIBUTE = "activityId"; //$NON-NLS-1$
    
    /**
     * The <code>configurationElementId</code> XML attribute.
     */
    public static final String ID_ATTRIBUTE = "configurationElementId"; //$NON-NLS-1$
    
    /**
     * The <code>class</code> XML attribute.
     */
    public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
    
    /**
     * The <code>name</code> XML attribute.
     */
    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    
    /**
     * May be null, because validation does not check it.
     */
    private String fActivityIdAttribute;
    private String fIdAttribute;
    private String fClassAttribute;
    private String fNameAttribute;
    /**
     * Kept so that the class attribute can be instantiated later, on demand.
     */
    private IConfigurationElement fPluginConfigurationElement;
    
    /**
     * Constructs a new BuildEngineConfigurationElementEditorExtension.
     * 
     * @param configElement The plugin configuration element to use to construct the 
     *                      BuildEngineConfigurationElementEditorExtension.
     *                      Must not be <code>null</code> and must be valid.
     * @throws IllegalArgumentException If the plugin configuration element is invalid.
     */
    public BuildEngineConfigurationElementEditorExtension(IConfigurationElement configElement) {
        ValidationHelper.validateNotNull("configElement", configElement); //$NON-NLS-1$
        
        fPluginConfigurationElement = configElement;
        
        fActivityIdAttribute = configElement.getAttribute(ACTIVITYID_ATTRIBUTE);
        fIdAttribute = configElement.getAttribute(ID_ATTRIBUTE);
        fClassAttribute = configElement.getAttribute(CLASS_ATTRIBUTE);
        fNameAttribute = configElement.getAttribute(NAME_ATTRIBUTE);
        
        // All attributes are read first, so a failure here means no object is returned at all.
        validateAttributes();
    }
    
    public String getActivityIdAttribute() {
        return fActivityIdAttribute;
    }
    
    public String getClassAttribute() {
        return fClassAttribute;
    }
    
    public String getElementIdAttribute() {
        return fIdAttribute;
    }
    
    public String getNameAttribute() {
        return fNameAttribute;
    }
    
    /**
     * Each call asks the registry to create a new instance, so callers that need one shared
     * factory must keep it themselves.
     */
    public IEngineConfigurationElementEditorFactory createEditorFactory() throws IllegalArgumentException, CoreException {
        IEngineConfigurationElementEditorFactory editorFactory = createExecutableExtension();
        return editorFactory;
    }
    
    @Override
    public int hashCode() {
        // Matches equals by hashing only the id. Validation has already made sure the id is not
        // null.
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
        // Requires the exact same class, so an instance of a subclass is never equal to an
        // instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        BuildEngineConfigurationElementEditorExtension other = (BuildEngineConfigurationElementEditorExtension)obj;
        // Two contributions with the same id are equal even if their class or name differ.
        if (!fIdAttribute.equals(other.fIdAttribute)) {
            return false;
        }
        return true;
    }
    
    public String toString() {
        // Returns the name, which validation guarantees is not blank, for use as a display label.
        return fNameAttribute;
    }
    
    private void validateAttributes() {
        ValidationHelper.validateNotNull(ID_ATTRIBUTE, fIdAttribute);
        // The id is trimmed before the empty check, so an id of only spaces is rejected.
        ValidationHelper.validateNotEmpty(ID_ATTRIBUTE, fIdAttribute.trim());
        ValidationHelper.validateNotNull(CLASS_ATTRIBUTE, fClassAttribute);
        ValidationHelper.validateNotEmpty(CLASS_ATTRIBUTE, fClassAttribute.trim());
        ValidationHelper.validateNotNull(NAME_ATTRIBUTE, fNameAttribute);
        ValidationHelper.validateNotEmpty(NAME_ATTRIBUTE, fNameAttribute.trim());
    }
    
    private IEngineConfigurationElementEditorFactory createExecutableExtension() throws CoreException, IllegalArgumentException {
        Object extension = fPluginConfigurationElement.createExecutableExtension(CLASS_ATTRIBUTE);
        // Throws IllegalArgumentException when the created object does not implement the factory
        // interface. A class that cannot be loaded fails earlier, with CoreException from the
        // registry.
        ValidationHelper.validateIsType(CLASS_ATTRIBUTE, IEngineConfigurationElementEditorFactory.class, extension);
        IEngineConfigurationElementEditorFactory object = (IEngineConfigurationElementEditorFactory)extension;
        return object;
    }
}
