/*
 * Builds the descriptor for one "asynchronousTask" configuration element, which must carry a
 * "taskId" attribute and exactly one nested "extensionService" child. The base class drives the
 * hooks: initialize reads the task id, processChild turns the child into an extension service
 * descriptor for IAsynchronousTask, and checkElement rejects the element when either part is
 * wrong. When the child's implementation class extends AbstractAutoScheduledTask, the prerequisite
 * services that class declares are added to the child descriptor. printOn adds both values to the
 * base class's text form.
 */
package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class AsynchronousTaskDescriptor extends AbstractElementDescriptor implements IAsynchronousTaskDescriptor {

    
    /**
     * Raw value of the "taskId" attribute, stored by initialize; checkTaskIdAttribute rejects the
     * element when it is not set.
     */
    private String                                                      taskIdAttribute;

    /**
     * Set only by processChild when an "extensionService" child is seen, so it stays null for an
     * element without one.
     */
    private IExtensionServiceElementDescriptor<IAsynchronousTask>       extensionServiceElementDescriptor;

    
    public AsynchronousTaskDescriptor (IConfigurationElement element) {
        // Passes the element name "asynchronousTask" to the base class, which getElementName and
        // the error messages use.
        super(element, "asynchronousTask"); //$NON-NLS-1$
    }
    

    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskDescriptor#getTaskIdAttribute()
     */
    @Override
    public String getTaskIdAttribute () {
        return taskIdAttribute;
    }

    
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskDescriptor#getExtensionServiceElementDescriptor()
     */
    @Override
    public IExtensionServiceElementDescriptor<IAsynchronousTask> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }
    
    
    private void checkChildren () {
        int numberOfChildren = getNumberOfChildren();
        // Exactly one child passes; a count of 0 or 2 falls through to an IllegalArgumentException
        // whose message names the bundle, this element and the expected "extensionService" child.
        if (numberOfChildren == 1)
            // exactly one child must be specified
            return;

        String pattern = "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element"; //$NON-NLS-1$
        String bundleId = getBundleSymbolicName();
        String elementName = getElementName();
        String extensionServicePointname = "extensionService"; //$NON-NLS-1$
        String message = NLS.bind(pattern, bundleId, elementName, extensionServicePointname);
        throw new IllegalArgumentException(message);
    }

    
    
    private void addRequiredPrerequsiteServicesOfAbstractAutoScheduledTask (IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor) {
        
        // Starts false so that an implementation class that cannot be loaded is treated as not
        // auto-scheduled.
        boolean isAbstractAutoScheduledTask = false;
        try {
            Class<IAsynchronousTask> implementationClass = extensionServiceElementDescriptor.getImplementationClass();
            isAbstractAutoScheduledTask = AbstractAutoScheduledTask.class.isAssignableFrom(implementationClass);
        } catch (ClassNotFoundException e) {
            String message = e.getMessage();
            // The load failure is only logged, not rethrown, so building the descriptor goes on
            // without any prerequisites being added.
            logError(message, e);
        }
        
        
        if (!isAbstractAutoScheduledTask)
            // nothing to do
            return;

        
        // Each class in the static list is registered as a required prerequisite service on the
        // child's descriptor; an empty list adds nothing.
        List<Class<?>> requiredPrerequisiteServiceClasses = AbstractAutoScheduledTask.getRequiredPrerequisiteServiceClasses();
        for (Class<?> prerequisiteServiceClass : requiredPrerequisiteServiceClasses)
            extensionServiceElementDescriptor.addRequiredPrerequisiteService(prerequisiteServiceClass);
        
        
    }
    
    
    @Override
    protected void checkElement () {
        // Base checks run first, then the task id must be set and the element must have exactly
        // one child.
        super.checkElement();
        
        checkTaskIdAttribute();
        checkChildren();
    }
    
    private void checkTaskIdAttribute () {
        String attributeName = "taskId"; //$NON-NLS-1$
        String attribute = getTaskIdAttribute();
        checkAttributeIsSet(attribute, attributeName);
    }

    
    
    @Override
    protected void initialize () {
        super.initialize();
        
        // Read from the configuration element here, so getTaskIdAttribute returns null until
        // initialize has run.
        String taskIdAttribute = getAttribute("taskId"); //$NON-NLS-1$
        setTaskIdAttribute(taskIdAttribute);
    }
    
    
    
    private void printExtensionServiceElementDescriptorOn (StringBuffer resultBuffer) {
        String id = "extensionService"; //$NON-NLS-1$
        Object descriptor = getExtensionServiceElementDescriptor();
        printOn(resultBuffer, id, descriptor);
    }
    
    
    @Override
    protected void printOn (StringBuffer resultBuffer) {
        super.printOn(resultBuffer);
        
        // Appends the task id first and then the extension service descriptor, after whatever the
        // base class prints.
        printTaskIdAttributeOn(resultBuffer);
        printExtensionServiceElementDescriptorOn(resultBuffer);
    }
    
    private void printTaskIdAttributeOn (StringBuffer resultBuffer) {
        String id = "taskId"; //$NON-NLS-1$
        String descriptor = getTaskIdAttribute();
        printOn(resultBuffer, id, descriptor);
    }
    
    
    @Override
    protected void processChild (IConfigurationElement child) {
        String name = child.getName();
        // The name match ignores case; any other child is left to the base class.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            ExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IAsynchronousTask>(child, IAsynchronousTask.class);
            // The interruptible interface is optional, so a task may implement it or not; the
            // manager tests for it with instanceof when removing a running task.
            extensionServiceElementDescriptor.addOptionalInterfaceClass(IInterruptibleAsynchronousTask.class);
            setExtensionServiceElementDescriptor(extensionServiceElementDescriptor);
            // Runs after the descriptor is stored and needs its implementation class loaded to
            // decide whether prerequisites apply.
            addRequiredPrerequsiteServicesOfAbstractAutoScheduledTask(extensionServiceElementDescriptor);
        } else {
            super.processChild(child);
        }
    }
    

    
    private void setExtensionServiceElementDescriptor (IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }
    
    
    private void setTaskIdAttribute (String taskId) {
        this.taskIdAttribute = taskId;
    }

    

}
