package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Finds and tracks extensions implementing {@link IConsumerDeletionProtectionParticipant}
 */
public class ConsumerDeletionProtectionRegistry extends ExtensionRegistryReader<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>> {
    private final Log log = LogFactory.getLog(getClass());

    private static final String PLUGIN_ID = "com.ibm.team.repository.service.jts.oauth";
    private static final String EXTENSION_POINT_ID = "consumerDeletionProtectionParticipant";
    private static final String ELEMENT_PROVIDER = "participant";
    private static final String ELEMENT_EXTENSION_SERVICE = "extensionService";

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /** List of extensions that may or may not be activated. The lock is a writelock during additions or removals. */
    private final List<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>> pendingActivations = new ArrayList<>();

    /** List of activated extensions. The lock is a writelock when any changes are done to this. */
    private final List<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>> activatedExtensions = new ArrayList<>();

    interface RunnableWithExtensions<E, T extends Throwable> {
        /**
         * Will be called for all active extensions. Warning: ordering is not guaranteed.
         * No guarantee is made about the status of extensions that are in the process of
         * being shut down.
         * 
         * @param extensions all active extensions
         * @return the returned value from this method will be return by {@link ConsumerDeletionProtectionRegistry#runWithExtensions(com.ibm.team.repository.service.internal.oauth.ConsumerDeletionProtectionRegistry.RunnableWithExtensions)}
         */
        E runWithExtensions(List<IConsumerDeletionProtectionParticipant> extensions) throws T;

        /** Called if an extension could not be loaded */
        void handleExtensionFailedToBeCreated(
                IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> extension,
                TeamServiceRegistryException exception) throws T;

        /** Called with any known extensions that have not been activated yet. */
        void handleExtensionsNotActivated(List<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>> pendingExtensions) throws T;
    }

    public ConsumerDeletionProtectionRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);

        addListener(createRegistryListener());
    }

    private ExtensionRegistryReaderListener<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>> createRegistryListener() {
        final IExtensionServiceElementDescriptorListener<IConsumerDeletionProtectionParticipant> extensionListener = createExtensionListener();
        return new BasicExtensionRegistryReaderListener<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>>() {

            @Override
            public void handleExtensionRemoved(IConfigurationElement element,
                    IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> descriptor) throws Exception {
                log.debug(NLS.bind("The extension with implementation class {0} was removed", descriptor.getImplementationClassAttribute()));
                descriptor.stop();
                Lock writeLock = ConsumerDeletionProtectionRegistry.this.lock.writeLock();
                writeLock.lock();
                try {
                    pendingActivations.remove(descriptor);
                } finally {
                    writeLock.unlock();
                }
                descriptor.removeListener(extensionListener);
            }

            @Override
            public void handleExtensionAdded(IConfigurationElement element,
                    IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> descriptor) throws Exception {
                log.debug(NLS.bind("The extension with implementation class {0} was added", descriptor.getImplementationClassAttribute()));
                descriptor.addListener(extensionListener);
                Lock writeLock = ConsumerDeletionProtectionRegistry.this.lock.writeLock();
                writeLock.lock();
                try {
                    pendingActivations.add(descriptor);
                } finally {
                    writeLock.unlock();
                }
                descriptor.start();
            }
        };
    }

    /**
     * Extension listener that moves the extension from {@linkplain #pendingActivations} to
     * {@linkplain #activatedExtensions activatedExtensions} when the extension is activated
     * and back when the extension is deactivated (e.g. by being stopped or the plugin was
     * deactivated) 
     */
    private IExtensionServiceElementDescriptorListener<IConsumerDeletionProtectionParticipant> createExtensionListener() {
        return new IExtensionServiceElementDescriptorListener<IConsumerDeletionProtectionParticipant>() {

            @Override
            public void activated(IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> extension) {
                log.debug(NLS.bind("The extension with implementation class {0} was activated", extension.getImplementationClassAttribute()));
                Lock writeLock = ConsumerDeletionProtectionRegistry.this.lock.writeLock();
                writeLock.lock();
                try {
                    pendingActivations.remove(extension);
                    activatedExtensions.add(extension);
                } finally {
                    writeLock.unlock();
                }
            }

            @Override
            public void deactivated(IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> extension) {
                log.debug(NLS.bind("The extension with implementation class {0} was deactivated", extension.getImplementationClassAttribute()));
                Lock writeLock = ConsumerDeletionProtectionRegistry.this.lock.writeLock();
                writeLock.lock();
                try {
                    activatedExtensions.remove(extension);
                    pendingActivations.add(extension);
                } finally {
                    writeLock.unlock();
                }
            }
        };
    }

    /**
     * Enables the passed runnable to get access to the available extensions
     * @param <E> the returned value of the {@link RunnableWithExtensions#runWithExtensions(List)} method.
     * @param runnable a runnable that will be executed with the extensions set. These extensions
     *  will remain available until the runnable is done.
     */
    public <E, T extends Throwable> E runWithExtensions(RunnableWithExtensions<E, T> runnable) throws T {
        Lock readLock = this.lock.readLock();
        readLock.lock();
        try {
            if (!pendingActivations.isEmpty()) {
                List<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>> immutablePending = Collections.unmodifiableList(pendingActivations);
                runnable.handleExtensionsNotActivated(immutablePending);
            }
            List<IConsumerDeletionProtectionParticipant> extensions = new ArrayList<>(activatedExtensions.size());
            for (IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> participantExtension : activatedExtensions) {
                try {
                    IConsumerDeletionProtectionParticipant provider = participantExtension.getImplementation();
                    extensions.add(provider);
                } catch (TeamServiceRegistryException e) {
                    runnable.handleExtensionFailedToBeCreated(participantExtension, e);
                }
            }

            return runnable.runWithExtensions(extensions);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    protected IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> handleExtensionAdded(
            IConfigurationElement element) {
        if (!element.getName().equals(ELEMENT_PROVIDER)) throw new IllegalArgumentException(NLS.bind("The configuration element was not named \"{0}\" as expected", ELEMENT_PROVIDER));

        IConfigurationElement[] children = element.getChildren(ELEMENT_EXTENSION_SERVICE);
        if (children.length != 1) {
            String message = NLS.bind("The configuration element should have exactly 1 {0}, but it had {1}", ELEMENT_EXTENSION_SERVICE, children.length);
            throw new IllegalArgumentException(message);
        }

        IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> participantExtension = new ExtensionServiceElementDescriptor<>(children[0], IConsumerDeletionProtectionParticipant.class);
        return participantExtension;
    }
}
