package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.internal.ide.ui.extension.AdvisorExtension;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for operation model implementations.
 */
public abstract class AbstractOperationsModel {
    
    /**
     * All extension lookups below delegate to this behavior-kind registry info, which is built for
     * the given aspect.
     */
    private final ProcessExtensionInfo fRegistryInfo;
    private final AbstractProcessAspect fAspect;
    
    /**
     * Constructor.
     */
    protected AbstractOperationsModel(AbstractProcessAspect aspect) {
        fAspect = aspect;
        fRegistryInfo = new ProcessExtensionInfo(aspect, ProcessExtensionInfo.KIND_BEHAVIOR);
    }
    
    /**
     * Returns the aspect with which this model is associated.
     * @return Returns the aspect
     */
    public AbstractProcessAspect getAspect() {
        return fAspect;
    }
    
    /**
     * Returns a flag indicating whether this model has been initialized
     * @return <code>true</code> if the model is initialized, otherwise <code>false</code>
     */
    public boolean isInitialized() {
        return fRegistryInfo.isInitialized();
    }
    
    /**
     * Initializes the model. Call before using this model.
     * @param monitor The progress monitor (may be <code>null</code>)
     */
    public void initialize(final IProgressMonitor monitor) {
        // Must run before any lookup. isInitialized reports whether this has happened.
        fRegistryInfo.initialize(monitor);
    }
    
    /**
     * Returns all operation category extensions
     */
    public CategoryExtension[] getCategoryExtensions() {
        return fRegistryInfo.getCategoryExtensions();
    }
    
    /**
     * Returns all operation extensions in the given category
     * @param categoryId A string identifying a process category
     */
    public OperationExtension[] getOperationsInCategory(String categoryId) {
        return fRegistryInfo.getOperationsInCategory(categoryId);
    }
    
    /**
     * Returns all operation extensions from the registry
     */
    public OperationExtension[] getOperationExtensions() {
        return fRegistryInfo.getOperationExtensions();
    }
    
    /**
     * Returns all precondition advisor extensions for the given operation
     * @param operationId A string identifying an operation
     */
    public AdvisorExtension[] getPreconditionExtensionsFor(String operationId) {
        return fRegistryInfo.getPreconditionExtensionsFor(operationId, false);
    }
    
    /**
     * Returns a precondition extension for the given ID
     * @param preconditionId A string identifying a precondition
     */
    public AdvisorExtension getPreconditionExtension(String preconditionId) {
        return fRegistryInfo.getPreconditionExtension(preconditionId);
    }
    
    /**
     * Returns all followup action extensions for the given operation
     * @param operationId A string identifying an operation
     */
    public ParticipantExtension[] getFollowUpActionExtensionsFor(String operationId) {
        return fRegistryInfo.getFollowUpActionExtensionsFor(operationId, false);
    }
    
    /**
     * Returns a follow-up action extension for the given ID
     * @param fouId A string identifying a follow-up action extension
     */
    public ParticipantExtension getFollowUpActionExtension(String fouId) {
        return fRegistryInfo.getFollowUpActionExtension(fouId);
    }
    
    /**
     * Returns this object as XML string
     */
    public String toString() {
        // Produces a full XML serialization through saveState, so each call costs a complete write
        // of the model.
        return toXML();
    }
    
    /**
     * Returns this object as XML string
     */
    public String toXML() {
        // The root element uses the aspect's XML tag, and subclasses write their children into it
        // in saveState.
        XMLMemento memento = XMLMemento.createWriteRoot(fAspect.getXmlTag());
        saveState(memento);
        return XMLUtil.asXMLString(memento);
    }
    
    /**
     * Saves the state of all aspects managed by this model
     * @param memento The root memento to which state should be saved
     */
    public abstract void saveState(IMemento memento);
    
    /**
     * Restores the state of all aspects managed by this model
     * @param memento The root memento from which to restore state
     */
    public abstract void restoreState(IMemento memento);
}
