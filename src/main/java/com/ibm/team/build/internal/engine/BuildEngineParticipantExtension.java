package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.engine.AbstractBuildEngineParticipant;
import com.ibm.team.build.engine.AbstractBuildParticipant;
import com.ibm.team.build.engine.AbstractPostBuildParticipant;
import com.ibm.team.build.engine.AbstractPreBuildParticipant;
import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * A POJO for an instance of the com.ibm.team.build.engine.participant extension.
 * 
 */
public class BuildEngineParticipantExtension {

    /**
     * The "configurationElementId" attribute of an extension to the
     * com.ibm.team.build.engine.participant extension point.
     */
    public static final String BUILD_CONFIGURATION_ELEMENT_ID_ATTRIBUTE = "configurationElementId"; //$NON-NLS-1$

    /**
     * The "id" attribute of an extension to the
     * com.ibm.team.build.engine.participant extension point.
     */
    public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

    /**
     * The "class" attribute of an extension to the
     * com.ibm.team.build.engine.participant extension point.
     */
    public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

    /**
     * The "buildPhase" attribute of an extension to the
     * com.ibm.team.build.engine.participant extension point.
     */
    public static final String BUILD_PHASE_ATTRIBUTE = "buildPhase"; //$NON-NLS-1$

    /**
     * The 'id' attribute of the extension point.
     */
    private String fIdAttribute;
    /**
     * The 'configurationElementId' attribute of the extension point.
     */
    private String fBuildConfigurationElementIdAttribute;
    /**
     * The 'class' attribute of the extension point.
     */
    private String fClassAttribute;
    /**
     * The 'buildPhase' attribute of the extension point.
     */
    private BuildPhase fBuildPhaseAttribute;
    
    /**
     * The IConfigurationElement for the extension point element.
     */
    private IConfigurationElement fConfigurationElement;

    /**
     * Creates an BuildEngineParticipantExtension for a particular extension to the
     * com.ibm.team.build.engine.participant and verifies each of the
     * necessary attributes of the extension.
     * 
     * @param configElement
     *            an element for an extension to the
     *            com.ibm.team.build.engine.participant extension point.
     */
    public BuildEngineParticipantExtension(IConfigurationElement configElement) {
        // Reads and validates every attribute at construction, so a badly declared extension fails
        // here rather than when its participant is created.
        ValidationHelper.validateNotNull("configElement", configElement); //$NON-NLS-1$
        fConfigurationElement = configElement;
        fIdAttribute = configElement.getAttribute(ID_ATTRIBUTE);
        fBuildConfigurationElementIdAttribute = configElement.getAttribute(BUILD_CONFIGURATION_ELEMENT_ID_ATTRIBUTE);
        fClassAttribute = configElement.getAttribute(CLASS_ATTRIBUTE);
        String rawBuildPhase = configElement.getAttribute(BUILD_PHASE_ATTRIBUTE);
        if (rawBuildPhase != null) {
            // Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown
            // name. A missing attribute leaves the phase null, which validateAttributes then
            // rejects.
            fBuildPhaseAttribute = BuildPhase.valueOf(rawBuildPhase);
        }
        validateAttributes();
    }

    /**
     * Gets the class name attribute of a particular extension.
     * 
     * @return class name attribute
     */
    public String getClassAttribute() {
        return fClassAttribute;
    }
    
    /**
     * Gets the element ID attribute of a particular extension.
     * 
     * @return element ID attribute
     */
    public String getElementIdAttribute() {
        return fBuildConfigurationElementIdAttribute;
    }
    
    /**
     * Gets the ID attribute of a particular extension.
     * 
     * @return ID attribute
     */
    public String getIdAttribute() {
        return fIdAttribute;
    }
    
    /**
     * Gets the build phase attribute of a particular extension.
     * 
     * @return build phase attribute
     */
    public BuildPhase getBuildPhaseAttribute() {
        return fBuildPhaseAttribute;
    }
    
    /**
     * Create an executable extension for a Build Engine participant.
     * Use this method to create the participant, which also sets its configuration element id.
     * 
     * @return an executable extension for this participant
     * @throws IllegalArgumentException if the executable extension does not extend the type required for its build phase
     * @throws CoreException if the executable extension could not be created
     */
    public AbstractBuildEngineParticipant createParticipant() throws IllegalArgumentException, CoreException {
        return createExecutableExtension();
    }

    public String getPluginName() {
        return fConfigurationElement.getContributor().getName();
    }

    /**
     * Identity is the id attribute alone. The constructor never completes with a null id, because
     * trim in validateAttributes would fail, so hashCode and equals cannot meet a null here.
     */
    @Override
    public int hashCode() {
        return fIdAttribute.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final BuildEngineParticipantExtension other = (BuildEngineParticipantExtension) obj;
        if (!fIdAttribute.equals(other.fIdAttribute))
            return false;
        return true;
    }

    /**
     * Validate the extension's attributes.
     */
    private void validateAttributes() {
        ValidationHelper.validateNotNull(ID_ATTRIBUTE, fIdAttribute);
        // IDs are trimmed before the empty check, so an id made only of whitespace is treated as
        // empty.
        ValidationHelper.validateNotEmpty(ID_ATTRIBUTE, fIdAttribute.trim());

        ValidationHelper.validateNotNull(BUILD_CONFIGURATION_ELEMENT_ID_ATTRIBUTE, fBuildConfigurationElementIdAttribute);
        ValidationHelper.validateNotEmpty(BUILD_CONFIGURATION_ELEMENT_ID_ATTRIBUTE, fBuildConfigurationElementIdAttribute.trim());
        
        ValidationHelper.validateNotNull(CLASS_ATTRIBUTE, fClassAttribute);
        ValidationHelper.validateNotEmpty(CLASS_ATTRIBUTE, fClassAttribute.trim());
        
        ValidationHelper.validateNotNull(BUILD_PHASE_ATTRIBUTE, fBuildPhaseAttribute);
        // UNSPECIFIED is rejected here, so createExecutableExtension only sees PRE_BUILD, BUILD or
        // POST_BUILD.
        if (fBuildPhaseAttribute.equals(BuildPhase.UNSPECIFIED)) {
            throw new IllegalArgumentException(NLS.bind(Messages.BuildEngineParticipantExtension_ILLEGAL_BUILD_PHASE, BuildPhase.UNSPECIFIED.name()));
        }
    }

    /**
     * Create an instance of the executable extension and verify the class and interfaces for the matching build phase.
     * 
     * @throws CoreException if the executable extension could not be created
     * @throws IllegalArgumentException if the executable extension class does not match the extension point interfaces
     */
    private AbstractBuildEngineParticipant createExecutableExtension() throws CoreException, IllegalArgumentException {
        // A new instance is created on each call. The checks below run only after the class has
        // been loaded and instantiated.
        Object obj = fConfigurationElement.createExecutableExtension(CLASS_ATTRIBUTE);
        
        // Each phase requires its own participant base class, so an extension declared for one
        // phase cannot supply a class written for another.
        switch (fBuildPhaseAttribute) {
            case PRE_BUILD:
                ValidationHelper.validateIsType(CLASS_ATTRIBUTE, AbstractPreBuildParticipant.class, obj);
                break;
            case BUILD:
                ValidationHelper.validateIsType(CLASS_ATTRIBUTE, AbstractBuildParticipant.class, obj);
                break;
            case POST_BUILD:
                ValidationHelper.validateIsType(CLASS_ATTRIBUTE, AbstractPostBuildParticipant.class, obj);
                break;
            case UNSPECIFIED:
            default:
                break;
        }
        
        AbstractBuildEngineParticipant participant = (AbstractBuildEngineParticipant)obj;
        // The configuration element id from the extension is attached to every participant created
        // through here.
        participant.setConfigurationElementId(fBuildConfigurationElementIdAttribute);
        return participant;
    }
}
