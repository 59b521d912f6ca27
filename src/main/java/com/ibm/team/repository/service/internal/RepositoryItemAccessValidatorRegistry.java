/*
 * Keeps the validator descriptors read from the itemAccessValidator extension point of the
 * repository service plugin, grouped by component id in a map guarded by its own monitor. Adding
 * an extension builds a descriptor, starts its extension service and appends it under its
 * component. Removing one drops it, deletes the component's entry once its list is empty, and
 * stops the service outside the lock. Lookups filter a component's descriptors by server mode and
 * combine several matches into one validator.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepositoryItemAccessValidatorRegistry extends ExtensionRegistryReader<IRepositoryItemValidatorDescriptor> {
    private static final String EXTENSION_POINT_ID = "itemAccessValidator";
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";

    /**
     * Each list keeps registration order; every read or change of the map in this class happens
     * inside a block synchronized on it.
     */
    private Map<String, List<IRepositoryItemValidatorDescriptor>> descriptorMap = new HashMap<String, List<IRepositoryItemValidatorDescriptor>>(3);

    public RepositoryItemAccessValidatorRegistry() {
	super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    @Override
    protected void initialize() {
	super.initialize();
    }

    public Iterator<IRepositoryItemValidatorDescriptor> iterator() {
	return getDescriptors().iterator();
    }

    public IRepositoryItemAccessValidator getValidator(IRepositoryItemAccessValidationService.ServerMode serverMode, String componentId) {
	synchronized (descriptorMap) {
	    List<IRepositoryItemValidatorDescriptor>  descriptors = descriptorMap.get(componentId);
	    if (descriptors != null) {
		// Example: a component with three descriptors, two of which list rename mode, yields two
		// validators and so a CollectiveItemAccessValidator for rename mode.
		List<IRepositoryItemAccessValidator>  validators = new ArrayList<IRepositoryItemAccessValidator> (descriptors.size());
		for (IRepositoryItemValidatorDescriptor descriptor : descriptors ) {
		    if (descriptor != null && descriptor.getModes().contains(serverMode)) {
			validators.add(descriptor.getValidator());
		    }
		}
		// Null means no validator applies, which the validation service treats as a refused write.
		if (validators.size() == 0) {
		    return null;		    
		} else if (validators.size() == 1) {
		    return validators.get(0);
		} else {
		    return new CollectiveItemAccessValidator(validators);
		}
	    } else {
		return null;
	    }
	}
    }

    /**
     * Unlike getValidator, this scans every descriptor held by the base reader regardless of
     * component, without locking descriptorMap.
     */
    public List<IRepositoryItemAccessValidator> getValidators(IRepositoryItemAccessValidationService.ServerMode serverMode) {
	List<IRepositoryItemAccessValidator> validators = new ArrayList<IRepositoryItemAccessValidator>();

	for (IRepositoryItemValidatorDescriptor descriptor : getDescriptors()) {
	    if (descriptor.getModes().contains(serverMode)) {
		validators.add(descriptor.getValidator());
	    }
	}

	return validators;
    }

    @Override
    protected IRepositoryItemValidatorDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
	IRepositoryItemValidatorDescriptor descriptor = new RepositoryItemAccessValidatorDescriptor(
		element);

	String componentId = descriptor.getComponentId();
	// The service is started before the descriptor is put in the map, so getValidator only finds
	// descriptors whose service has been started.
	descriptor.startExtensionService();
	synchronized (descriptorMap) {
	    List<IRepositoryItemValidatorDescriptor> descriptors = descriptorMap.get(componentId);
	    if (descriptors == null) {
		descriptors = new ArrayList<IRepositoryItemValidatorDescriptor>(1);
		descriptors.add(descriptor);
		descriptorMap.put(componentId, descriptors);
	    } else {
		descriptors.add(descriptor);
	    }
	}
	return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
	    IRepositoryItemValidatorDescriptor descriptor) throws Exception {

	String componentId = descriptor.getComponentId();
	synchronized (descriptorMap) {
	    List<IRepositoryItemValidatorDescriptor> descriptors = descriptorMap.get(componentId);
	    if (descriptors != null ) {
		// Removal relies on the descriptor's equals; once the last descriptor of a component is
		// gone its entry is deleted, and getValidator returns null for that component.
		descriptors.remove(descriptor);
		if (descriptors.isEmpty()) {
		    descriptorMap.remove(componentId);
		}
	    }
	}
	
	// Stopped after the descriptor has left the map, outside the lock.
	descriptor.stopExtensionService();
    }

}
