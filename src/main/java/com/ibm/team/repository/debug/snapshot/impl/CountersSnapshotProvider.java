/*
 * Publishes the counter service's counters under the Counters prefix, naming each one
 * group/name/facet. The set of available names is built fresh on each call from all counters and
 * kept sorted by a TreeSet. capture splits a name back into its three parts, looks up that counter
 * and returns its count or its value, depending on what kind of counter it is.
 */
package com.ibm.team.repository.debug.snapshot.impl;

import com.ibm.team.repository.debug.snapshot.AbstractSnapshotProviderBean;
import com.ibm.team.repository.debug.snapshot.SnapshotProvider;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.util.Set;
import java.util.TreeSet;

@SnapshotProvider(prefix="Counters")
public class CountersSnapshotProvider extends AbstractSnapshotProviderBean {
    
    private ICounterService getCounterService() {
        return (ICounterService) getService( ICounterService.class );
    }
    
    @Override
    public Set<String> getAvailableSnapshotProperties() {
        Set<String> l = new TreeSet<String>();
        for (ICounter c: getCounterService().getAllCounters()) {
            l.add(c.getGroup()+"/"+c.getName()+"/"+c.getFacet());
        }
    	return l;
    }
    
    // Property names have the form group/name/facet
    @Override
    public Object capture(String name) {
        // Splits at each slash, so Http/requests/total gives Http, requests and total. A name with
        // fewer than three parts makes s[1] or s[2] throw ArrayIndexOutOfBoundsException.
        String[] s = name.split("\\/");
        ICounter counter = getCounterService().getCounter(s[0],s[1],s[2]);
        if (counter instanceof IRangeCounter) {
            return ((IRangeCounter)counter).getCount();
        } else if (counter instanceof IIntegralRangeCounter) {
            return ((IIntegralRangeCounter)counter).getCount();
        } else if (counter instanceof IScalarCounter) {
            return ((IScalarCounter)counter).getValue();
        }
    	// A null counter, or a counter of any other kind, yields null.
    	return null;
    }
}
