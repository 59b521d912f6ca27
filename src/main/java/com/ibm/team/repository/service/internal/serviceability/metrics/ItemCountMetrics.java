/*
 * Publishes one JMX MBean per item type, each holding that type's ItemCountData and named by its
 * name field, and removes them all on cleanup. On WebSphere each MBean is unregistered and
 * registered anew on every update, and mbeansRegistered records the name the server returned.
 * Elsewhere an existing MBean has its attributes set and a missing one is registered.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.jmx.ItemCountMetricsMBean;

import java.util.HashMap;
import java.util.List;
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

public class ItemCountMetrics extends AbstractApplicationMetrics {

    private static final Logger LOG = LoggerFactory.getLogger(ItemCountMetrics.class);
    /**
     * Maps the requested ObjectName to the name registerMBean returned. Only the WebSphere path
     * writes it.
     */
    private Map<ObjectName, ObjectName> mbeansRegistered;

    public ItemCountMetrics(String mbeanDomain) {
        super(mbeanDomain);
        mbeansRegistered = new HashMap<ObjectName, ObjectName>();
    }

    /**
     * True when the stored name for this key is still registered, or when the requested name is
     * registered directly.
     */
    @Override
    public boolean isRegistered(ObjectName objectName, MBeanServer mbeanServer) {
        if ((mbeansRegistered.containsKey(objectName) && mbeanServer.isRegistered(mbeansRegistered.get(objectName)))
            || (mbeanServer.isRegistered(objectName))) {
            return true;
        }
        return false;
    }

    public void createAndUpdateMBeans(List<ItemCountData> data) {
        // A null or empty list returns at once. Item types left out of a list keep whatever MBean
        // they already have.
        if (null == data || true == data.isEmpty()) {
            return;
        }

        MBeanServer mbeanServer = getMBeanServer();
        ObjectName objectName;

        for (ItemCountData itemCountData : data) {
            // Type name Foo under domain D gives
            // D:type=com.ibm.team.foundation.itemcount.metrics,name=Foo. The name goes in
            // unchanged, so two entries with the same name share one MBean.
            String beanName = new StringBuilder(String.valueOf(getDomain())).append(":type=")
                .append("com.ibm.team.foundation.itemcount.metrics").append(",name=").append(itemCountData.name).toString();

            // This call sits outside the try blocks below, so the catch clauses here do not cover
            // it.
            objectName = createObjectName(beanName);
            if (isWebSphere()) {
                if (isRegistered(objectName, mbeanServer)) {
                    // If unregistering fails, the failure is logged and the old entry is still
                    // removed, so registration is tried anyway.
                    try {
                        unregister(mbeanServer, mbeansRegistered.get(objectName));
                    } catch (MBeanRegistrationException e) {
                        LOG.warn("MBean Exception occured", e);
                    } catch (InstanceNotFoundException e) {
                        LOG.warn("MBean Exception occured", e);
                    }
                    mbeansRegistered.remove(objectName);
                }

                ItemCountMetricsMBean serviceMetric = new ItemCountMetricsMBean(objectName);
                serviceMetric.setData(itemCountData);
                ObjectName name = null;
                try {
                    // If registration throws, name stays null, and that value is what goes into
                    // the map.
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
                // One try covers both the update and the register step; a failure is logged and
                // the loop carries on with the next type.
                try {
                    if (mbeanServer.isRegistered(objectName)) {
                        mbeanServer.setAttributes(objectName, ItemCountMetricsMBean.getData(itemCountData));
                    } else {
                        ItemCountMetricsMBean serviceMetric = new ItemCountMetricsMBean(objectName);
                        serviceMetric.setData(itemCountData);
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
    }

    @Override
    public void cleanup() {
        String mbeanStr = new StringBuilder(String.valueOf(getDomain())).append(":type=").append("com.ibm.team.foundation.itemcount.metrics")
            .toString();

        if (isWebSphere()) {
            // The keys are copied first so the map can be changed while walking them.
            ObjectName mObjects[] = mbeansRegistered.keySet().toArray(new ObjectName[mbeansRegistered.size()]);
            for (int i = 0; i < mObjects.length; i++) {
                try {
                    mbeansRegistered.remove(mObjects[i]);
                } catch (Exception e) {
                    LOG.warn("Could not unregister mbean", e);
                }
            }
        }
        // The ,* suffix matches any further key properties, so every item type name under this
        // type is covered.
        internalCleanup(new StringBuilder(mbeanStr).append(",*").toString());
        LOG.warn("MBean unregistered");
    }
}
