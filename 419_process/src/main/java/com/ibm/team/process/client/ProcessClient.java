/*
 * Lazily builds one shared operation advice manager from the client's operation, participant and
 * advisor extension registries. On first creation it also starts a reader that instantiates each
 * contributed listener class and adds it to that manager. The reader parks elements that arrive
 * while its manager field is still null, and replays them from its constructor once the field is
 * set.
 */
package com.ibm.team.process.client;

import com.ibm.team.process.common.advice.runtime.IOperationAdviceListener;
import com.ibm.team.process.common.advice.runtime.IOperationAdviceManager;
import com.ibm.team.process.internal.client.InternalProcessClient;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdvisorRegistry;
import com.ibm.team.process.internal.common.advice.runtime.OperationParticipantRegistry;
import com.ibm.team.process.internal.common.advice.runtime.OperationRegistry;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A static class to manage the operation advice manager.
 */
public class ProcessClient {
	
	private static IOperationAdviceManager fgOperationAdviceManager;

	/**
	 * Reads any listeners defined by the <code>com.ibm.team.process.client.operationAdviceListeners</code> 
	 * extension point and registers them with the advice manager.
	 */
	private static class OperationAdviceListenerRegistry extends ExtensionRegistryReader<Object>{
		private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
		private final IOperationAdviceManager fOperationAdviceManager;
		private List<IConfigurationElement> fDeferredElements;
		
		public OperationAdviceListenerRegistry(IOperationAdviceManager operationAdviceManager) {
			super("com.ibm.team.process.client", "operationAdviceListeners"); //$NON-NLS-1$ //$NON-NLS-2$
			fOperationAdviceManager= operationAdviceManager;
			// Replays any elements that were deferred before the manager field was assigned, so
			// those listeners are still registered.
			registerDeferredElements();
		}
		
		@Override
		protected void initialize() {
			// The list is created before super.initialize() so that handleExtensionAdded calls
			// made during initialization have somewhere to append.
			fDeferredElements= new ArrayList<IConfigurationElement>();
			super.initialize();
		}
		
		/**
		 * This is synchronized with the snapshot in registerDeferredElements, so no element is
		 * appended while the deferred list is being copied.
		 */
		protected synchronized Object handleExtensionAdded(IConfigurationElement element) {
			if (fOperationAdviceManager == null) {
				fDeferredElements.add(element);
			} else {
				addListener(element);
			}
			return null;
		}
		
		private void registerDeferredElements() {
			IConfigurationElement[] elements;
			synchronized (this) {
				// The list is copied under the lock, and listeners are then instantiated outside
				// it.
				elements= fDeferredElements.toArray(new IConfigurationElement[fDeferredElements.size()]);
			}
			for (int i= 0; i < elements.length; i++) {
				addListener(elements[i]);
			}
		}
		
		private void addListener(IConfigurationElement element) {
			try {
				IOperationAdviceListener listener= (IOperationAdviceListener) element.createExecutableExtension(ATTR_CLASS);
				fOperationAdviceManager.addAdviceListener(listener);
			}	catch (CoreException e) {
				InternalProcessClient.log(e.getStatus());
			}
		}
	}

	/**
	 * Returns the shared operation advice manager, creating it on first use.
	 * @return the operation advice manager
	 */
	public static IOperationAdviceManager getOperationAdviceManager() {
		if (fgOperationAdviceManager == null) {
			fgOperationAdviceManager = new OperationAdviceManager(
				new OperationRegistry("com.ibm.team.process.client", "configurationPoints"), //$NON-NLS-1$ //$NON-NLS-2$
				null,
				new OperationParticipantRegistry("com.ibm.team.process.client", "operationParticipants"), //$NON-NLS-1$ //$NON-NLS-2$
				new OperationAdvisorRegistry("com.ibm.team.process.client", "operationAdvisors"), //$NON-NLS-1$ //$NON-NLS-2$
				5
			);
			// The listener reader is created only alongside a new manager, so listeners are
			// attached once, on the first call.
			new OperationAdviceListenerRegistry(fgOperationAdviceManager).start();
		}
		
		return fgOperationAdviceManager;
	}
}
