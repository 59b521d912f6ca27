/*
 * Turns a subclass's bean properties into snapshot values. The property names make up the
 * available set, and capture reads one property through a bean map built over this instance.
 */
package com.ibm.team.repository.debug.snapshot;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.BeanMap;
import com.ibm.juno.core.annotation.Bean;

import java.util.Set;

/**
 * Standard snapshot provider implementation that dumps the BeanMap
 * of the subclass
 * 
 */
@Bean(stopClass=AbstractSnapshotProviderBean.class)
public class AbstractSnapshotProviderBean extends AbstractSnapshotProvider {
    
    /**
     * Built while this object is constructed; the stopClass setting on the Bean annotation limits
     * which inherited properties the map holds.
     */
    BeanMap beanMap = BeanContext.DEFAULT.forBean(this);
    
    @Override
    public Set<String> getAvailableSnapshotProperties() {
        return beanMap.keySet();
    }
    
    @Override
    public Object capture(String propertyName) {
        return beanMap.get(propertyName);
    }
}
