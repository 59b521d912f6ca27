/*
 * Keeps one base counter plus one counter per scenario name, each made lazily as a reset clone of
 * a base. A clone shares group, name and facet but starts from zero counts. Scenario counters live
 * in a concurrent map, and each is created under a lock on its base with a second lookup inside,
 * so concurrent first requests for a scenario yield a single instance. Group, name, facet, id and
 * written output all come from the base counter, and reset clears the base value and drops every
 * scenario entry.
 */
package com.ibm.team.repository.service.internal.counters;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ScenarioCounter<T extends AbstractCounterImpl> implements IScenarioCounter<T> {
    /**
     * Stays null after the no-argument constructor until setCounter is called. getGroup, getName,
     * getFacet, getId, writeCounterDataOn and reset dereference it without checking, so it must be
     * set before they are used.
     */
    private T baseCounter = null;
    private final ConcurrentMap<String, T> counters = new ConcurrentHashMap<String, T>();

    public ScenarioCounter() {}

    public ScenarioCounter(final T counter) {
        this.baseCounter = counter;
    }

    @Override
    public String[] getScenarios() {
        // Returns a sorted snapshot of the keys, so scenarios added later are not reflected in the
        // array.
        final String[] keys = this.counters.keySet().toArray(new String[this.counters.size()]);
        Arrays.sort(keys);
        return keys;
    }

    @Override
    public boolean isScenarioCounted(final String scenario){
        return this.counters.containsKey(scenario);
    }

    @Override
    public T getCounter(final String scenario) {
        T retVal = null;
        if (scenario != null) {
            retVal = this.counters.get(scenario);
            if ((retVal == null) && (this.baseCounter != null)) {
                synchronized (this.baseCounter) {
                    // A second lookup under the lock is needed because another thread may have
                    // created this scenario's counter between the first lookup and acquiring the
                    // lock.
                    retVal = this.counters.get(scenario);
                    if (retVal == null) {
                        // resetClone is declared to return AbstractCounterImpl, so this cast
                        // relies on each subclass cloning to its own type, as ScalarCounterImpl
                        // does.
                        retVal = (T) this.baseCounter.resetClone();
                        this.counters.put(scenario, retVal);
                    }
                }
            }
        } else {
            // A null scenario yields the base counter itself, not a clone, so counting against it
            // changes the aggregate.
            retVal = this.baseCounter;
        }
        return retVal;
    }

    @Override
    public T getCounter(final String scenario, final T pBaseCounter){
    	T retVal = null;
        if (scenario != null) {
            retVal = this.counters.get(scenario);
            // Works like getCounter(String) but clones from and locks on the supplied base. A
            // scenario that already exists returns its stored counter whichever base is passed.
            if ((retVal == null) && (pBaseCounter != null)) {
                synchronized (pBaseCounter) {
                    retVal = this.counters.get(scenario);
                    if (retVal == null) {
                        retVal = (T) pBaseCounter.resetClone();
                        this.counters.put(scenario, retVal);
                    }
                }
            }
        } else {
            retVal = pBaseCounter;
        }
        return retVal;
    }
    

    @Override
    public T getCounter() {
        return this.baseCounter;
    }

    @Override
    public IScenario[] getCounters() {
        final String[] keys = this.counters.keySet().toArray(new String[this.counters.size()]);
        Arrays.sort(keys);
        final IScenario[] result = new IScenario[keys.length];
        for (int i = 0; i < result.length; i++) {
            final int index = i;
            // Each entry looks the counter up when asked rather than holding it, so after reset
            // its getCounter returns null.
            result[i] = new IScenario() {
                @Override
                public String getScenarioName() {
                    return keys[index];
                }

                @Override
                public ICounter getCounter() {
                    return ScenarioCounter.this.counters.get(keys[index]);
                }
            };
        }
        return result;
    }

    @Override
    public String getGroup() {
        return this.baseCounter.getGroup();
    }

    @Override
    public String getName() {
        return this.baseCounter.getName();
    }

    @Override
    public String getFacet() {
        return this.baseCounter.getFacet();
    }

    @Override
    public void writeCounterDataOn(final PrintWriter writer) {
        this.baseCounter.writeCounterDataOn(writer);
    }

    @Override
    public void reset() {
        // Holding the base counter's lock keeps a reset from interleaving with scenario creation
        // in getCounter(String), which locks on the same object.
        synchronized (this.baseCounter) {
            this.baseCounter.reset();
            this.counters.clear();
        }
    }

    @Override
    public void setCounter(final T counter) {
        this.baseCounter = counter;
    }

	@Override
	public String getId() {
		return this.baseCounter.getId();
	}
}
