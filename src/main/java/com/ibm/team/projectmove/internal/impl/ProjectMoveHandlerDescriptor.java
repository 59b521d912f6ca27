/*
 * Describes one component's projectMoveHandler element. It records the componentId attribute and
 * builds a sub-descriptor for each sourceHandler, targetHandler or dataHandler child. An element
 * with no children is rejected. Lifecycle calls and handler lookups go to whichever
 * sub-descriptors exist, in the order source, target, data. A missing sub-descriptor is skipped,
 * or its lookup returns null. Child names match regardless of case, and a repeated child of the
 * same kind replaces the earlier one.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.handler.IProjectMoveTargetHandler;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectMoveHandlerDescriptor extends AbstractElementDescriptor implements IProjectMoveHandlerDescriptor {

    /**
     * This is the component id read in initialize, and the registry keys all handler maps by it.
     */
    private String componentIdAttribute;
    /**
     * Each sub-descriptor stays null unless a matching child was processed, and the start, stop,
     * handler and name methods check for that.
     */
    private ProjectMoveSourceHandlerDescriptor sourceHandlerDescriptor;
    private ProjectMoveTargetHandlerDescriptor targetHandlerDescriptor;
    private ProjectMoveDataHandlerDescriptor dataHandlerDescriptor;

    /**
     * The constructor is package-private, so descriptors are created inside this package, for
     * example by the registry.
     */
    ProjectMoveHandlerDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    private void checkChildren() {
        // An element with no children causes an IllegalArgumentException with a localized message.
        // The registry catches that exception while creating a descriptor and logs it.
        boolean children = hasChildren();
        if (!children) {
            String bundleSymbolicName = getBundleSymbolicName();
            String elementName = getElementName();
            String unspecified = "<unspecified>"; //$NON-NLS-1$
            String name = getComponentIdAttribute();
            // When the component id is missing, the message shows <unspecified> in its place.
            name = (name == null) ? unspecified : name;
            String pattern = Messages.getServerString("MigrationHandlerDescriptor.NoNestedElementInExtensionError"); //$NON-NLS-1$
            // The arguments are the element name, the expected child name extensionService, the
            // component id or the placeholder, and the raw field value.
            Object[] args =
                new Object[] {
                        elementName,
                        "extensionService", name, componentIdAttribute }; //$NON-NLS-1$
            String message = NLS.bind(pattern, bundleSymbolicName, args);
            throw new IllegalArgumentException(message);
        }
    }

    protected void checkElement() {
        super.checkElement();
        // The inherited checks run first, so their failures are raised before the no-children
        // error.
        checkChildren();
    }

    public String getComponentIdAttribute() {
        return componentIdAttribute;
    }

    private void setComponentIdAttribute(String componentId) {
        this.componentIdAttribute = componentId;
    }

    protected void initialize() {
        super.initialize();
        setComponentIdAttribute(getAttribute(COMPONENT_ID_ATTRIBUTE));
    }

    protected void processChild(IConfigurationElement child) {
        String name = child.getName();

        // Matching ignores case, so a child named SourceHandler still becomes the source
        // descriptor.
        if (name.equalsIgnoreCase(SOURCE_HANDLER_ELEMENT)) {
            ProjectMoveSourceHandlerDescriptor sourceHandlerDesc = new ProjectMoveSourceHandlerDescriptor(child);
            setSourceElementDescriptor(sourceHandlerDesc);
        }
        else if (name.equalsIgnoreCase(TARGET_HANDLER_ELEMENT)) {
            ProjectMoveTargetHandlerDescriptor targetHandlerDesc = new ProjectMoveTargetHandlerDescriptor(child);
            setTargetElementDescriptor(targetHandlerDesc);
        }
        else if (name.equalsIgnoreCase(ProjectMoveDataHandlerDescriptor.ELEMENT)) {
            ProjectMoveDataHandlerDescriptor dataHandlerDesc = new ProjectMoveDataHandlerDescriptor(child);
            setDataElementDescriptor(dataHandlerDesc);
        }
        else {
           super.processChild(child);
        }
    }

    private void setSourceElementDescriptor(ProjectMoveSourceHandlerDescriptor handlerDesc) {
        this.sourceHandlerDescriptor = handlerDesc;
    }

    private void setTargetElementDescriptor(ProjectMoveTargetHandlerDescriptor handlerDesc) {
        this.targetHandlerDescriptor = handlerDesc;
    }

    private void setDataElementDescriptor(ProjectMoveDataHandlerDescriptor handlerDesc) {
        this.dataHandlerDescriptor = handlerDesc;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.projectmove.internal.impl.IProjectMoveHandlerDescriptor#startProjectMoveHandlers()
     */
    public void startProjectMoveHandlers() throws TeamServiceRegistryException {
        // If one start throws, the later sub-descriptors are not started and the exception reaches
        // the caller, where the registry logs it.
        if (sourceHandlerDescriptor != null) sourceHandlerDescriptor.start();
        if (targetHandlerDescriptor != null) targetHandlerDescriptor.start();
        if (dataHandlerDescriptor != null) dataHandlerDescriptor.start();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.projectmove.internal.impl.IProjectMoveHandlerDescriptor#stopProjectMoveHandlers()
     */
    public void stopProjectMoveHandlers() throws TeamServiceRegistryException {
        // Stop runs in the same order as start, not in reverse, and a failing stop leaves the
        // later ones unstopped.
        if (sourceHandlerDescriptor != null) sourceHandlerDescriptor.stop();
        if (targetHandlerDescriptor != null) targetHandlerDescriptor.stop();
        if (dataHandlerDescriptor != null) dataHandlerDescriptor.stop();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.projectmove.internal.impl.IProjectMoveHandlerDescriptor#getSourceHandler()
     */
    public IProjectMoveSourceHandler getSourceHandler() throws TeamServiceRegistryException {
        // A component with no source child returns null here, and the registry then registers no
        // source handler for it.
        if (sourceHandlerDescriptor == null) return null;
        return sourceHandlerDescriptor.getSourceHandler();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.projectmove.internal.impl.IProjectMoveHandlerDescriptor#getTargetHandler()
     */
    public IProjectMoveTargetHandler getTargetHandler() throws TeamServiceRegistryException {
        if (targetHandlerDescriptor == null) return null;
        return targetHandlerDescriptor.getTargetHandler();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.projectmove.internal.impl.IProjectMoveHandlerDescriptor#getDataHandler()
     */
    public IProjectMoveDataHandler getDataHandler() throws TeamServiceRegistryException {
        if (dataHandlerDescriptor == null) return null;
        return dataHandlerDescriptor.getDataHandler();
    }

    public ProjectMoveTargetHandlerDescriptor getTargetHandlerDescriptor() {
        return targetHandlerDescriptor;
    }

    public ProjectMoveDataHandlerDescriptor getDataHandlerDescriptor() {
        return dataHandlerDescriptor;
    }

    @Override
    public String getSourceHandlerName() {
        // The name comes from the sub-descriptor's name attribute, which that descriptor's
        // validation requires to be set.
        if (sourceHandlerDescriptor == null) return null;
        return sourceHandlerDescriptor.getNameAttribute();
    }

    @Override
    public String getTargetHandlerName() {
        if (targetHandlerDescriptor == null) return null;
        return targetHandlerDescriptor.getNameAttribute();
    }

    @Override
    public String getDataHandlerName() {
        if (dataHandlerDescriptor == null) return null;
        return dataHandlerDescriptor.getNameAttribute();
    }

    @Override
    public List<String> getSupportedLinkTypes() {
        // Link types come only from the source sub-descriptor. With no source child the result is
        // null, and the registry ignores null lists.
        if (sourceHandlerDescriptor == null) return null;
        return sourceHandlerDescriptor.getSupportedLinkTypes();
    }

}
