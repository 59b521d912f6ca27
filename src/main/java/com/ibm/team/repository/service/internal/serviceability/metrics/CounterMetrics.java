/*
 * Publishes an array of counters as JMX MBeans, one per counter, each named by the domain, a fixed
 * type, the cleaned-up group and facet, and the counter id. On WebSphere an existing bean is
 * unregistered and a new one registered, and the name the server returns is kept in a map keyed by
 * the requested name. On other servers an existing bean has its attributes updated in place.
 * cleanup clears that map and passes a wildcard pattern covering the whole group to the inherited
 * internalCleanup. Checked JMX failures are logged per counter, so the loop goes on with the
 * remaining counters.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.serviceability.jmx.CounterMetricsMBean;

import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CounterMetrics extends AbstractApplicationMetrics {

    private final String counterGroupName;
    /**
     * Requested name to the name returned by registerMBean; unregistering on WebSphere uses the
     * returned value.
     */
    private Map<ObjectName, ObjectName> mbeansRegistered;
    private static final Logger LOG = LoggerFactory.getLogger(CounterMetrics.class);

    public CounterMetrics(String mbeanDomain, String counterGroupName) {
        super(mbeanDomain);
        this.counterGroupName = counterGroupName;
        mbeansRegistered = new HashMap<ObjectName, ObjectName>();
    }

    public boolean isRegistered(ObjectName objectName, MBeanServer mbeanServer) {
        // True if the stored returned name is still registered, or if the requested name itself is
        // registered.
        if ((mbeansRegistered.containsKey(objectName) && mbeanServer.isRegistered(mbeansRegistered.get(objectName)))
                        || (mbeanServer.isRegistered(objectName))) {
            return true;
        }
        return false;
    }

    public void createAndUpdateMBeans(ICounter[] counterMetrics) {

        // A null or empty array touches no server state.
        if (null == counterMetrics || 0 == counterMetrics.length) {
            return;
        }

        MBeanServer mbeanServer = getMBeanServer();
        for (ICounter counterMetric : counterMetrics) {
            try {
                String name = counterMetric.getId();
                // With domain "d", group "g", facet "f" and id "c1", this gives
                // "d:type=com.ibm.team.foundation.counter.metrics,group=g,facet=f,name=c1". The id
                // is appended without the group and facet treatment.
                String beanName = new StringBuilder(String.valueOf(getDomain())).append(":type=")
                    .append("com.ibm.team.foundation.counter.metrics").append(",group=")
                    .append(subWhiteSpaceAndColonWithUnderscoreAndLowercase(counterGroupName)).append(",facet=")
                    .append(subWhiteSpaceAndColonWithUnderscoreAndLowercase(counterMetric.getFacet()))
                    .append(",name=").append(name).toString();

                ObjectName objectName = createObjectName(beanName);

                if (isWebSphere()) {
                    if (isRegistered(objectName, mbeanServer)) {
                        // The map entry is removed with the bean so the map keeps no stale
                        // returned name before the new registration.
                        unregister(mbeanServer, mbeansRegistered.get(objectName));
                        mbeansRegistered.remove(objectName);
                    }

                    CounterMetricsMBean serviceMetric = new CounterMetricsMBean(objectName);
                    serviceMetric.setData(counterMetric);
                    ObjectName onName = mbeanServer.registerMBean(serviceMetric, objectName).getObjectName();
                    mbeansRegistered.put(objectName, onName);
                } else {
                    if (mbeanServer.isRegistered(objectName)) {
                        // The live bean is refreshed rather than replaced, so its name stays
                        // registered throughout.
                        mbeanServer.setAttributes(objectName, CounterMetricsMBean.getData(counterMetric));
                    } else {
                        CounterMetricsMBean serviceMetric = new CounterMetricsMBean(objectName);
                        serviceMetric.setData(counterMetric);
                        mbeanServer.registerMBean(serviceMetric, objectName);
                    }
                }
            } catch (MBeanRegistrationException e) {
                LOG.error("Unable tor register the MBean for counters", e);
            } catch (InstanceNotFoundException e) {
                LOG.warn("Unable tor find the MBean for counters", e);
            } catch (InstanceAlreadyExistsException e) {
                // A bean registered under this name after the isRegistered check ends up here, and
                // that counter is skipped.
                LOG.warn("MBean already exists for counters", e);
            } catch (NotCompliantMBeanException e) {
                LOG.error("The MBean is not compliant", e);
            } catch (ReflectionException e) {
                LOG.error("The MBean reflection caused exception", e);
            }
        }
    }

    public void cleanup() {
        String mbeanStr = new StringBuilder(String.valueOf(getDomain())).append(":type=").append("com.ibm.team.foundation.counter.metrics")
            .append(",group=").append(subWhiteSpaceAndColonWithUnderscoreAndLowercase(counterGroupName)).toString();

        if (isWebSphere()) {
            // Keys are copied to an array first so entries can be removed without iterating the
            // live key set.
            ObjectName mObjects[] = mbeansRegistered.keySet().toArray(new ObjectName[mbeansRegistered.size()]);
            for (int i = 0; i < mObjects.length; i++) {
                try {
                    // This only drops the map entry; the beans themselves are left to the
                    // pattern-based cleanup below.
                    mbeansRegistered.remove(mObjects[i]);
                } catch (Exception e) {
                    LOG.warn("Could not unregister mbean", e);
                }
            }
        }
        // Appending ",*" makes a pattern that matches every facet and name under this group.
        this.internalCleanup(new StringBuilder(mbeanStr).append(",*").toString());
        LOG.warn("MBean unregistered");
    }

}
