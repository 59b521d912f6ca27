package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An IDynamicFunction that uses an {@link InvertableMap} to map an origin set
 * to a range set. 
 */
public abstract class SetTransformer<K, V> implements IDynamicFunction<K, V> {
    /**
     * Holds only keys with non-null results. Keys whose result was null are kept in nullKeys, so a
     * key is in at most one of the two.
     */
    private InvertableMap<K, V> map = new InvertableMap<K, V>();
    private class Range extends AbstractSetWithListeners<V> {
        protected Collection<V> computeElements() {
            return map.valueSet();
        }
        
        public void doFireDiff(SetDiff<V> diff) {
            fireDiff(diff);
        }
        
        public void publicSetStale(boolean isStale) {
            setStale(isStale);
        }

        /**
         * Allocating or deallocating the range can switch the whole transformer's allocation
         * state.
         */
        protected void allocate() {
            super.allocate();
            refreshAllocatedState();
        }

        protected void deallocate() {
            super.deallocate();
            refreshAllocatedState();
        }
    }
    
    private Range range = new Range();
    
    private ISetListener<K> addRemoveListener = new ISetListener<K>() {
        public void changed(SetDiff<K> diff) {
            processDiff(diff);
        }        
    };
    
    private ISetWithListeners<K> domain;
    private ChangeListenerList listenerList = new ChangeListenerList();
    private HashSet<K> nullKeys = new HashSet<K>();
    private boolean allocated;
    private boolean isLazy;
  
    /**
     * @param domain The domain for the function.
     */
    public SetTransformer(ISetWithListeners domain, boolean lazy) {
        this.domain = domain;
        isLazy = lazy;
    }
    
    /**
     * Used by subclasses to set the state of the range set.
     * @param isStale
     */
    protected final void setStale(boolean isStale) {
       range.publicSetStale(isStale); 
    }
    
    public ISetWithListeners<K> getDomain() {
        return domain;
    }

    /**
     * Stores results in the cache of the function.
     */
    protected void reportResults(Map<K, V> results) {
        HashSet additions = new HashSet();
        HashSet removals = new HashSet();
        
        for (Map.Entry<K, V> nextEntry : results.entrySet()) {
            K key = nextEntry.getKey();
            V value = nextEntry.getValue();
            
            // Only keys already known (mapped or in nullKeys) are updated; other keys in results
            // are ignored. A range value is removed only when no key still maps to it.
            if (map.containsKey(key) || nullKeys.contains(key)) {
                if (value == null) {
                    nullKeys.add(key);
                    Object oldValue = map.remove(key);
                    if (oldValue != null && !map.containsValue(oldValue)) {
                        removals.add(oldValue);
                    }
                } else {
                    nullKeys.remove(key);
                    if (!map.containsValue(value)) {
                        additions.add(value);
                    }
                    Object oldValue = map.put(key, value);
                    if (oldValue != null && !map.containsValue(oldValue)) {
                        removals.add(oldValue);
                    }
                }
            }
        }
      
        // A value in both sets cancels out. Example: a->X, b->null, then report a->null, b->X. X
        // is removed and re-added, so no diff fires.
        HashSet finalRemovals = new HashSet();
        finalRemovals.addAll(removals);
        finalRemovals.removeAll(additions);
        
        HashSet finalAdditions = new HashSet();
        finalAdditions.addAll(additions);
        finalAdditions.removeAll(removals);

        range.doFireDiff(SetDiff.create(finalRemovals, finalAdditions));
        // Listeners get every reported key, including the ones that were ignored.
        listenerList.notifyListeners(this, results.keySet().toArray());
    }        
    
    public final ISetWithListeners<V> getRange() {
        return range;
    }
    
    /**
     * Clients extending this class can use this method to force the
     * computation of the function's result.  
     * @param element
     * @return the result of the function.
     */
    public final V computeResult(K element) {
    	// Results are cached, and null results are remembered in nullKeys, so doComputeResult runs
    	// once per key. elementAdded fires only on that first computation.
    	if (map.containsKey(element)) {
    		return map.get(element);
    	}
    	if (nullKeys.contains(element)) {
    		return null;
    	}
    	V value = doComputeResult(element);
    	if (value == null) {
    		nullKeys.add(element);
    	} else {
    		boolean wasAdded = !map.containsValue(value);
    		map.put(element, value);
    		
    		// The range fires only for a value no other key already mapped to.
    		if (wasAdded) {
    			range.doFireDiff(SetDiff.createSingletonAddition(value));
    		}
    	}
    	
    	elementAdded(element);	
    	return value;	
    }
    
    /**
     * Should perform the function call on an element key and return the
     * range element.
     * 
     * @param domainElement
     * @return The result of performing the function on domainElement.
     */
    protected abstract V doComputeResult(K domainElement);
    
    /**
     * This method is called whenever an element is added to the domain set.  The
     * default implementation does nothing but subclasses are free to override.
     * 
     * @param domainElement
     */
    protected void elementAdded(K domainElement) {}

    /**
     * This method is called when an element is removed from the domain set.  The
     * default implementation does nothing but subclasses are free to override.
     * 
     * @param domainElement
     */    
    protected void elementRemoved(K domainElement) {}
    
    /**
     * Required by IDynamicFunction.
     * @see com.ibm.team.repository.rcp.ui.internal.viewers.IDynamicFunction#getKeysFor(Object)
     */
    public final Collection<K> getKeysFor(V rangeElement) {
        return map.getKeysFor(rangeElement);
    }

    protected void deallocate() {
        // elementRemoved is called for every known key, mapped or null, before the caches are
        // emptied.
        for (K next : map.keySet()) {
            elementRemoved(next);
        }
        
        map.clear();
        
        // Tell non-mapped values that they are no longer part of the domain
        for (K next : nullKeys) {
            elementRemoved(next);
        }
        
        nullKeys.clear();
        domain.removeListener(addRemoveListener);
    }
    
    public void addListener(IChangeListener l) {
        listenerList.add(l);
        refreshAllocatedState();
    }

    public void removeListener(IChangeListener l) {
        listenerList.remove(l);
        refreshAllocatedState();
    }
    
    private void refreshAllocatedState() {
        // The transformer stays allocated while it has a change listener or its range is
        // allocated.
        boolean newState = !listenerList.isEmpty() || range.isAllocated();
        if (newState != allocated) {
            allocated = newState;
            if (allocated) {
                allocate();
            } else {
                deallocate();
            }
        }
    }

    protected void allocate() {
        // The listener is added first, then every current domain element is computed, even in lazy
        // mode.
        domain.addListener(addRemoveListener);
        for (K next : domain.toCollection()) {
        	computeResult(next);
        }
    }
    
    private void processDiff(SetDiff<K> diff) {
        Set<V> actualAdds = new HashSet<V>();
        
        // In lazy mode, additions are not computed here; computeResult computes them on demand.
        if (!isLazy) {
        	for (K element : diff.getAdditions()) {
        		if (!map.containsKey(element) && !nullKeys.contains(element)) {
        			V value = doComputeResult(element);
        			if (value == null) {
        				nullKeys.add(element);
        			} else {
        				boolean wasAdded = !map.containsValue(value);
        				map.put(element, value);
        				if (wasAdded) {
        					actualAdds.add(value);
        				}
        			}
        			elementAdded(element);
        		}
        	}
        }
        
        Set<V> removedValues = new HashSet<V>();
        for (K object : diff.getRemovals()) {
            nullKeys.remove(object);
            
            // A removed key's value leaves the range only if no other key still maps to it.
            V oldMapping = map.remove(object);
            if (oldMapping != null && !map.containsValue(oldMapping)) {
                removedValues.add(oldMapping);
            }
            
            elementRemoved(object);
        }
        
        range.fireDiff(SetDiff.create(removedValues, actualAdds));
    }
}
