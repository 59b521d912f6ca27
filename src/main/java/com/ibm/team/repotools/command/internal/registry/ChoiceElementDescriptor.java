/*
 * Models a "choice" configuration element as the set of allowed "selection" values for a command
 * parameter. initialize creates the backing list, and processChild turns each "selection" child
 * into a SelectionElementDescriptor and adds it, passing any other child to the superclass. A
 * selection equal to one already held is not added; a warning naming the enclosing command and
 * parameter is logged instead. Callers then read the selections through iterator or
 * getSelectionElementDescriptors, or test a string against their value attributes with isValid.
 */
package com.ibm.team.repotools.command.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.registry.IChoiceElementDescriptor;
import com.ibm.team.repotools.command.registry.ISelectionElementDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ChoiceElementDescriptor extends AbstractElementDescriptor implements IChoiceElementDescriptor {

    /**
     * Set by initialize, so it is null until then. addSelection, isValid and
     * printSelectionElementsOn lock on this list object while they read or add.
     */
    private List<ISelectionElementDescriptor> selectionElementDescriptorList;

    public ChoiceElementDescriptor(IConfigurationElement choiceConfigElement) {
        super(choiceConfigElement, "choice"); //$NON-NLS-1$
    }

    /**
     * The contains test uses the descriptors' equals method. The warning is logged after the lock
     * is released, so building its message does not happen while the list is locked.
     */
    private void addSelection(ISelectionElementDescriptor selectionElementDescriptor) {
        List<ISelectionElementDescriptor> list = getSelectionElementDescriptorList();
        synchronized (list) {
            boolean exists = list.contains(selectionElementDescriptor);
            if (!exists) {
                list.add(selectionElementDescriptor);
                return;
            }
        }
        logSelectionExistsWarning(selectionElementDescriptor);
    }

    @Override
    protected void checkElement() {
        checkHasChildren();
    }

    private String getCommandName() {
        // Reads the name of the enclosing command element; it is used only in the
        // duplicate-selection warning text.
        IConfigurationElement commandElement = getAncestor("command"); //$NON-NLS-1$
        String commandName = commandElement.getAttribute("name"); //$NON-NLS-1$
        return commandName;
    }

    private String getParameterName() {
        IConfigurationElement parameterElement = getAncestor("parameter"); //$NON-NLS-1$
        String parameterName = parameterElement.getAttribute("name"); //$NON-NLS-1$
        return parameterName;
    }

    private List<ISelectionElementDescriptor> getSelectionElementDescriptorList() { return selectionElementDescriptorList; }

    /**
     * Both branches return a new list, so changing the result does not change this descriptor.
     * When hidden selections are excluded, the list starts at the full size and is then trimmed.
     * For example, with 5 selections of which 2 are hidden, capacity starts at 5 and ends at 3.
     */
    public List<ISelectionElementDescriptor> getSelectionElementDescriptors(boolean includeHiddenSelectionDescriptors) {
        List<ISelectionElementDescriptor> list = getSelectionElementDescriptorList();
        ArrayList<ISelectionElementDescriptor> resultList;
        if (!includeHiddenSelectionDescriptors) {
            int descriptorCount = list.size();
            resultList = new ArrayList<ISelectionElementDescriptor>(descriptorCount);
            // Walks the same backing list through iterator(), skipping each descriptor whose
            // isHidden is true.
            Iterator<ISelectionElementDescriptor> iterator = iterator();
            while (iterator.hasNext()) {
                ISelectionElementDescriptor descriptor = iterator.next();
                boolean hidden = descriptor.isHidden();
                if (hidden) continue;
                resultList.add(descriptor);
            }
            resultList.trimToSize();
        } else {
            resultList = new ArrayList<ISelectionElementDescriptor>(list);
        }
        return resultList;
    }

    @Override
    protected void initialize() {
        // Must run before any child is processed, because addSelection adds to this list.
        setSelectionElementDescriptorList(new ArrayList<ISelectionElementDescriptor>(5));
    }

    /**
     * A null value throws IllegalArgumentException. With no selections the result is false.
     */
    public boolean isValid(String value) {
        if (value == null) { throw new IllegalArgumentException("value must not be null"); } //$NON-NLS-1$
        List<ISelectionElementDescriptor> list = getSelectionElementDescriptorList();
        boolean exists = false;
        synchronized (list) {
            Iterator<ISelectionElementDescriptor> iterator = list.iterator();
            // Stops at the first selection whose value attribute equals the argument; the
            // comparison is exact and case-sensitive.
            while (!exists && iterator.hasNext()) {
                ISelectionElementDescriptor selectionElementDescriptor = iterator.next();
                String v = selectionElementDescriptor.getValueAttribute();
                exists = v.equals(value);
            }
        }
        return exists;
    }

    /**
     * Iterates the live backing list rather than a copy, and takes no lock on it.
     */
    public Iterator<ISelectionElementDescriptor> iterator() {
        List<ISelectionElementDescriptor> list = getSelectionElementDescriptorList();
        Iterator<ISelectionElementDescriptor> iterator = list.iterator();
        return iterator;
    }

    private void logSelectionExistsWarning(ISelectionElementDescriptor selectionElementDescriptor) {
        String commandName = getCommandName();
        String parameterName = getParameterName();
        String choiceValue = selectionElementDescriptor.getValueAttribute();
        // The element names fill the angle-bracket placeholders, and the command name, parameter
        // name and duplicate value fill the quoted ones.
        String pattern = "The <{0} name=\"{1}\"> element's <{2} name=\"{3}\"> element contains multiple <{4}> elements with the value \"{5}\"."; //$NON-NLS-1$
        String message = NLS.bind(pattern, "command", new Object[] { commandName, "parameter", parameterName, "choice", choiceValue }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        logWarning(message);
    }

    @Override
    protected void printOn(StringBuffer sbuf) {
        super.printOn(sbuf);
        printSelectionElementsOn(sbuf);
    }

    private void printSelectionElementsOn(StringBuffer sbuf) {
        List<ISelectionElementDescriptor> list = getSelectionElementDescriptorList();
        synchronized (list) {
            boolean empty = list.isEmpty();
            // A choice with no selections adds nothing beyond what the superclass printed.
            if (empty) return;
            printOn(sbuf, "selections", list); //$NON-NLS-1$
        }
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String childName = child.getName();
        // The element name must match "selection" exactly; any other child goes to the superclass
        // handling.
        if (childName.equals("selection")) { //$NON-NLS-1$
            ISelectionElementDescriptor selectionElementDescriptor = new SelectionElementDescriptor(child);
            addSelection(selectionElementDescriptor);
        } else {
            super.processChild(child);
        }
    }

    private void setSelectionElementDescriptorList(List<ISelectionElementDescriptor> selectionElementDescriptorList) { this.selectionElementDescriptorList = selectionElementDescriptorList; }

}
