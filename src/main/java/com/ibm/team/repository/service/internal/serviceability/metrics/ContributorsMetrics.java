/*
 * Exposes one ContributorsData snapshot as a single JMX MBean named allcontributors under the
 * domain, refreshes it on each createAndUpdateMBeans call and removes it on cleanup. On WebSphere
 * the MBean is unregistered and registered anew each time, and mbeansRegistered keeps the
 * requested name against the name the server returned. Elsewhere an existing MBean has its
 * attributes set, and only a missing one is registered.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.jmx.ContributorsMetricsMBean;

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

public class ContributorsMetrics extends AbstractApplicationMetrics {
    private static final Logger LOG = LoggerFactory.getLogger(ContributorsMetrics.class);
    /**
     * Maps the requested ObjectName to the ObjectName that registerMBean returned. Only the
     * WebSphere path writes it; isRegistered and the unregister step read it.
     */
    private Map<ObjectName, ObjectName> mbeansRegistered;

    public ContributorsMetrics(String mbeanDomain) {
        super(mbeanDomain);
        mbeansRegistered = new HashMap<ObjectName, ObjectName>();
    }

    /**
     * True when the stored name for this key is still registered, or when the requested name
     * itself is registered on the server.
     */
    @Override
    public boolean isRegistered(ObjectName objectName, MBeanServer mbeanServer) {
        if ((mbeansRegistered.containsKey(objectName) && mbeanServer.isRegistered(mbeansRegistered.get(objectName)))
            || (mbeanServer.isRegistered(objectName))) {
            return true;
        }
        return false;
    }

    public void createAndUpdateMBeans(ContributorsData contributorsData) {
        // A null snapshot returns at once and leaves any MBean already registered untouched.
        if (null == contributorsData) {
            return;
        }

        MBeanServer mbeanServer = getMBeanServer();
        ObjectName objectName;

        // The name is always
        // D:type=com.ibm.team.foundation.contributor.metrics,name=allcontributors for domain D, so
        // every call replaces or updates the same single MBean.
        String beanName = new StringBuilder(String.valueOf(getDomain())).append(":type=")
            .append("com.ibm.team.foundation.contributor.metrics").append(",name=allcontributors").toString();

        objectName = createObjectName(beanName);
        if (isWebSphere()) {
            if (isRegistered(objectName, mbeanServer)) {
                // If unregistering fails, the failure is logged and the old map entry is still
                // removed, so a new registration is tried anyway.
                try {
                    unregister(mbeanServer, mbeansRegistered.get(objectName));
                } catch (MBeanRegistrationException e) {
                    LOG.warn("MBean Exception occured", e);
                } catch (InstanceNotFoundException e) {
                    LOG.warn("MBean Exception occured", e);
                }
                mbeansRegistered.remove(objectName);
            }

            ContributorsMetricsMBean serviceMetric = new ContributorsMetricsMBean(objectName);
            serviceMetric.setData(contributorsData);
            ObjectName name = null;
            try {
                // If registration throws, name stays null, and that null is what gets put into the
                // map for this key.
                name = mbeanServer.registerMBean(serviceMetric, objectName).getObjectName();
            } catch (InstanceAlreadyExistsException e) {
                LOG.warn("MBean Exception occured", e);
            } catch (MBeanRegistrationException e) {
                LOG.warn("MBean Exception occured", e);
            } catch (NotCompliantMBeanException e) {
                LOG.warn("MBean Exception occured", e);
            }
            mbeansRegistered.put(objectName, name);

        } else {
            // Both branches share one try, so any JMX failure here is logged and the method
            // returns normally.
            try {
                if (mbeanServer.isRegistered(objectName)) {
                    mbeanServer.setAttributes(objectName, ContributorsMetricsMBean.getData(contributorsData));
                } else {
                    ContributorsMetricsMBean serviceMetric = new ContributorsMetricsMBean(objectName);
                    serviceMetric.setData(contributorsData);
                    mbeanServer.registerMBean(serviceMetric, objectName);
                }
            } catch (InstanceAlreadyExistsException e) {
                LOG.warn("MBean already exists for the active service", e);
            } catch (MBeanRegistrationException e) {
                LOG.error("Unable tor register the MBean for active services", e);
            } catch (NotCompliantMBeanException e) {
                LOG.error("The MBean is not compliant", e);
            } catch (InstanceNotFoundException e) {
                LOG.warn("The MBean is not found", e);
            } catch (ReflectionException e) {
                LOG.error("ReflectionException", e);
            }
        }
    }

    @Override
    public void cleanup() {
        String mbeanStr = new StringBuilder(String.valueOf(getDomain())).append(":type=")
            .append("com.ibm.team.foundation.contributor.metrics").toString();

        if (isWebSphere()) {
            // The keys are copied first so the map can be changed while walking them.
            ObjectName mObjects[]=mbeansRegistered.keySet().toArray(new ObjectName[mbeansRegistered.size()]);
            for(int i=0;i<mObjects.length;i++){
                try {
                    mbeansRegistered.remove(mObjects[i]);
                } catch(Exception e) {
                    LOG.warn("Could not unregister mbean", e);
                }
            }
        }
        // The ,* suffix matches any further key properties, so the pattern takes in the
        // allcontributors name.
        internalCleanup(new StringBuilder(mbeanStr).append(",*").toString());
        LOG.warn("MBean unregistered");
    }
}
