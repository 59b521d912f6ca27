package com.ibm.team.repository.debug.snapshot;

import com.ibm.team.repository.service.AbstractService;

import java.util.Set;

/** 
 * Abstract class for implementing all snapshot providers.
 * 
 **/
public abstract class AbstractSnapshotProvider extends AbstractService implements ISnapshotProvider {
    
    /**
     * Get names of all values that this snapshot provider can capture.
     * If this is only a proxy for another snapshot provider, a more appropriate
     * set of snapshot names can be obtained by calling getAvailableSnapshotProperties()
     * on the implementation returned by getImplementation().
     */
    @Override
    public abstract Set<String> getAvailableSnapshotProperties();

    /**
     * Capture and return a snapshot of the specified value.
     */
    @Override
    public abstract Object capture(String propertyName);
    
    /**
     * Return the prefix declared by the {@link SnapshotProvider} annotation
     * on the implementation class.
     */
    @Override
    public String getPrefix() {
        // Read from the implementation's class, so a proxy reports the prefix of the provider it
        // forwards to.
        Class<?> c = getImplementation().getClass();
        SnapshotProvider p = c.getAnnotation(SnapshotProvider.class);
        // @Inherited lets a subclass pick up a superclass's annotation; with none anywhere this
        // fails instead of returning null, since the registry keys providers by prefix.
        if (p == null)
            throw new RuntimeException("@SnapshotProvider annotation not found on class "+c.getSimpleName());
        return p.prefix();
    }
    
    /**
     * Return the actual implementation of the snapshot provider.
     * Useful in the case where the registered snapshot provider
     * is a proxy to a service. Returns "this" if the implementation
     * is local.
     */
    @Override
    public ISnapshotProvider getImplementation() {
        return this;
    }
}
