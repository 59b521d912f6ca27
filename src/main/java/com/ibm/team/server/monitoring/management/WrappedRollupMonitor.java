package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.rollup.IRollup;
import com.ibm.team.server.monitoring.rollup.Rollup;

/**
 * Used for monitoring a resource.
 * <p>
 * This class is generic on two type parameters, the type of rollup entity monitored and the type of rollup that is
 * contained by the monitor.
 */
public class WrappedRollupMonitor<K extends IActiveResource, T extends IRollup<K>> extends
        SimpleManagedMonitor implements IRollup<K> {

    private static final long serialVersionUID = 1L;

    /**
     * All statistics live in this object. Every IRollup method below, including reset, passes
     * straight through to it.
     */
    private final T rollup;

    /**
     * Take the rollup for the resource identified by type
     * 
     * @param type
     *            The resource type.
     * @param rollup
     *            The rollup object
     */
    public WrappedRollupMonitor(final String type, final T rollup) {
        super(type);
        this.rollup = rollup;
    }

    /**
     * Construct a resource monitor with a Rollup as the rollup
     * 
     * @param type
     *            The type of resource being monitored
     */
    public WrappedRollupMonitor(final String type) {
        // An unchecked cast, as in ResourceManagedMonitor. A mismatched T only fails where the
        // rollup is read as T.
        this(type, (T) new Rollup<K>());
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getMinimumResponseTime()
     */
    public long getMinimumResponseTime() {
        return rollup.getMinimumResponseTime();
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getMaximumResponseTime()
     */
    public long getMaximumResponseTime() {
        return rollup.getMaximumResponseTime();
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getAverageResponseTime()
     */
    public long getAverageResponseTime() {
        return rollup.getAverageResponseTime();
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getCount()
     */
    public long getCount() {
        return rollup.getCount();
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#reset()
     */
    public void reset() {
        rollup.reset();
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getDuration()
     */
    public long getDuration() {
        return rollup.getDuration();
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getTimeSinceLastReset()
     */
    public long getTimeSinceLastReset() {
        return rollup.getTimeSinceLastReset();
    }

    /*
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getName()
     */
    public String getName() {
        // The name is the monitor's type, not a name taken from the wrapped rollup.
        return getType();
    }

    /**
     * The underlying rollup object.
     * 
     * @return The rollup object for this monitor.
     */
    protected T getRollup() {
        return rollup;
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#rollup(com.ibm.team.server.monitoring.resources.IActiveResource)
     */
    public void rollup(K resource) {
        rollup.rollup(resource);
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#init(long)
     */
    public void init(long duration) {
        rollup.init(duration);
    }

    public void chain(IRollup<K> rollup) {
       // The parameter hides the field, so this.rollup is needed to chain onto the wrapped rollup
       // and not onto the argument.
       this.rollup.chain(rollup);
    }
}
