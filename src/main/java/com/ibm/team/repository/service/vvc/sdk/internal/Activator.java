/*
 * Ties the bundle lifecycle to the VVC SDK event hooks through the shared
 * VVCEventHandlerExtensionRegistryReader singleton. Start starts the reader and then adds each
 * handler it lists to VvcSdk; stop stops the reader and then removes the handlers it lists.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.vvc.sdk.IEventHandler;
import com.ibm.team.vvc.sdk.VvcSdk;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		// The reader is started first because registration reads its handler list.
		startExtensionRegistryReaders();
		handleVVCActivationActions();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		stopExtensionRegistryReaders();
		handleVVCShutdownActions();
	}
		
	private void stopExtensionRegistryReaders(){
	    VVCEventHandlerExtensionRegistryReader.INSTANCE.stop();
	}
		
    private void startExtensionRegistryReaders(){
        VVCEventHandlerExtensionRegistryReader.INSTANCE.start();
    }

		
	private void handleVVCActivationActions() {
		registerVVCEventHandlers();	
	}
	
	private void handleVVCShutdownActions() {
		unRegisterVVCEventHandlers();	
	}
	
	private void unRegisterVVCEventHandlers() {
		List<IEventHandler> handlers = VVCEventHandlerExtensionRegistryReader.INSTANCE.getVVCEventHandlers();
		// Only handlers the reader lists at stop time are removed from the SDK.
		for (IEventHandler handler : handlers) {
			VvcSdk.removeEventHandler(handler);
		}
	}
	
	private void registerVVCEventHandlers() {
		List<IEventHandler> handlers = VVCEventHandlerExtensionRegistryReader.INSTANCE.getVVCEventHandlers();
		for (IEventHandler handler : handlers) {
			VvcSdk.addEventHandler(handler);
		}
	}

}
