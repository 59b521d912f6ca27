/*
 * Reads one validator declaration from the plugin extension registry and exposes its server modes,
 * its component id and a validator instance. The base descriptor hands each child element to
 * processChild: an extensionService child builds the extension service descriptor that supplies
 * the component id and creates the implementation, and each validatorMode child adds one parsed
 * server mode. processServerMode relies on the set created in initialize. The registry calls
 * startExtensionService when the declaration is added and stopExtensionService when it is removed.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

public class RepositoryItemAccessValidatorDescriptor extends AbstractElementDescriptor implements
	IRepositoryItemValidatorDescriptor {
    private static final Log LOGGER = LogFactory.getLog(RepositoryItemAccessValidatorDescriptor.class);

    private static final String CANNOT_CREATE_EXTENSION = Messages
	    .getServerString("RepositoryItemAccessValidatorDescriptor.CannotCreateExtension"); //$NON-NLS-1$

    private static final String INVALID_SERVER_MODE = Messages
	    .getServerString("RepositoryItemAccessValidatorDescriptor.InvalidServerMode"); //$NON-NLS-1$

    /**
     * Name of the configuration element this descriptor expects, passed to the base constructor.
     */
    private static final String ELEMENT = "validator"; //$NON-NLS-1$

    private static final String VALIDATOR_MODE_ELEMENT = "validatorMode"; //$NON-NLS-1$
    private static final String VALIDATOR_MODE_ATTR = "mode"; //$NON-NLS-1$

    
    private static final String APPLICATION_MIGRATION_MODE = "APPLICATION_MIGRATION_MODE"; //$NON-NLS-1$
    private static final String SERVER_RENAME_MODE = "SERVER_RENAME_MODE"; //$NON-NLS-1$
    private static final String ONLINE_DEBUG_MODE = "ONLINE_DEBUG_MODE"; //$NON-NLS-1$

    /**
     * Maps the exact attribute text to a mode; matching is case sensitive, so only these three
     * upper-case names are accepted.
     */
    private static Map<String, IRepositoryItemAccessValidationService.ServerMode> serverModeMap = new HashMap<String, IRepositoryItemAccessValidationService.ServerMode>();
    static {
	serverModeMap.put(APPLICATION_MIGRATION_MODE, IRepositoryItemAccessValidationService.ServerMode.APPLICATION_MIGRATION_MODE);
	serverModeMap.put(SERVER_RENAME_MODE, IRepositoryItemAccessValidationService.ServerMode.SERVER_RENAME_MODE);
	serverModeMap.put(ONLINE_DEBUG_MODE, IRepositoryItemAccessValidationService.ServerMode.ONLINE_DEBUG_MODE);
    }

    /**
     * A set, so repeated validatorMode entries for the same mode collapse to one member.
     */
    private Set<IRepositoryItemAccessValidationService.ServerMode> serverModes;

    private String implementationClass = null;
    /**
     * Stays null until an extensionService child is processed; getComponentId, getValidator and
     * the start and stop methods all dereference it.
     */
    IExtensionServiceElementDescriptor<IRepositoryItemAccessValidator> extensionServiceDescriptor;

    public RepositoryItemAccessValidatorDescriptor(IConfigurationElement element) {
	super(element, ELEMENT);
    }

    @Override
    protected void initialize() {
	super.initialize();
	serverModes = new HashSet<IRepositoryItemAccessValidationService.ServerMode>(1);
    }

    @Override
    protected void checkElement() {
	super.checkElement();
    }

    @Override
    protected void processChild(IConfigurationElement child) {
	String name = child.getName();
	if ("extensionService".equals(name)) { //$NON-NLS-1$
	    extensionServiceDescriptor = new ExtensionServiceElementDescriptor<IRepositoryItemAccessValidator>(child,
		    IRepositoryItemAccessValidator.class);
	    // Kept so error messages can name the implementation class.
	    implementationClass = extensionServiceDescriptor.getImplementationClassAttribute();
	} else if (VALIDATOR_MODE_ELEMENT.equals(name)) {
	    // handle server mode child.
	    String serverModeString = child.getAttribute(VALIDATOR_MODE_ATTR);
	    processServerMode(serverModeString);
	} else {
	    super.processChild(child);
	}
    }

    @Override
    public Set<IRepositoryItemAccessValidationService.ServerMode> getModes() {
	return serverModes;
    }

    @Override
    public String getComponentId() {
	// This value is the key under which the registry files the descriptor in its per-component
	// map.
	return extensionServiceDescriptor.getComponentIdAttribute();
    }

    @Override
    public IRepositoryItemAccessValidator getValidator() {
	try {
	    // If the implementation cannot be created, the error is logged and null is returned; the
	    // registry adds whatever comes back to its validator list, null included.
	    return extensionServiceDescriptor.getImplementation();
	} catch (TeamServiceRegistryException e) {
	    String message = NLS.bind(CANNOT_CREATE_EXTENSION, implementationClass);
	    LOGGER.error(message, e);
	    return null;
	}

    }

    @Override
    public void startExtensionService() throws TeamServiceRegistryException {
	extensionServiceDescriptor.start();
    }

    @Override
    public void stopExtensionService() throws TeamServiceRegistryException {
	extensionServiceDescriptor.stop();
    }

    private void processServerMode(String serverModeString) {
	// The base class attribute check runs on the mode value before the map lookup.
	checkAttributeIsSet(serverModeString, VALIDATOR_MODE_ATTR);

	IRepositoryItemAccessValidationService.ServerMode serverMode = serverModeMap.get(serverModeString);

	if (serverMode == null) {
	    // An unrecognized mode string fails the whole declaration; the message names the
	    // implementation class, which is only known if the extensionService child was processed
	    // earlier.
	    throw new IllegalArgumentException(NLS.bind(INVALID_SERVER_MODE, implementationClass));

	} else {
	    serverModes.add(serverMode);
	}
    }

}
