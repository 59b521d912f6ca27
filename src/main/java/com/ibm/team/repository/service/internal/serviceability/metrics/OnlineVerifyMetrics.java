/*
 * Publishes online verify results as JMX MBeans, one per component id, and removes all of them on
 * cleanup. Each createAndUpdateMBeans call walks the list. On WebSphere every MBean is
 * unregistered and registered again with fresh data; elsewhere existing ones get new attributes
 * and missing ones are registered. The WebSphere path stores in mbeansRegistered the name each
 * registration returned, and isRegistered consults it.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.OnlineVerifyData;
import com.ibm.team.repository.service.internal.serviceability.jmx.OnlineVerifyMetricsMBean;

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

public class OnlineVerifyMetrics extends AbstractApplicationMetrics {

    /**
     * Maps the requested ObjectName to the name the server returned on registration.
     */
    private Map<ObjectName, ObjectName> mbeansRegistered;
    private static final Logger LOG = LoggerFactory.getLogger(OnlineVerifyMetrics.class);

    public OnlineVerifyMetrics(String mBeanDomain) {
        super(mBeanDomain);
        mbeansRegistered = new HashMap<ObjectName, ObjectName>();
    }

    /**
     * True when the stored name for this key is still registered, or when the requested name is
     * registered directly.
     */
    public boolean isRegistered(ObjectName objectName, MBeanServer mbeanServer) {
        if ((mbeansRegistered.containsKey(objectName) && mbeanServer.isRegistered(mbeansRegistered.get(objectName)))
                        || (mbeanServer.isRegistered(objectName))) {
            return true;
        }
        return false;
    }

    public void createAndUpdateMBeans(List<OnlineVerifyData> listOfData) {
        // A null or empty list changes no MBean.
        if (null == listOfData || 0 == listOfData.size()) {
            return;
        }

        MBeanServer mbeanServer = getMBeanServer();
        String onlineVerifyBeanName = null;
        for (OnlineVerifyData data : listOfData) {
            // Each entry has its own try, so a failure is logged and later entries are still
            // handled.
            try {
                // The component id is the whole name key, so entries with the same id update one
                // MBean and the last one wins.
                onlineVerifyBeanName = data.getComponentId();

                // Component c under domain D gives
                // D:type=com.ibm.team.foundation.onlineVerify.metrics,name=c.
                String beanName = new StringBuilder(String.valueOf(getDomain())).append(":type=")
                    .append("com.ibm.team.foundation.onlineVerify.metrics").append(",name=").append(onlineVerifyBeanName)
                    .toString();

                ObjectName objectName = createObjectName(beanName);
                // On WebSphere the old MBean is unregistered and a new one is registered with this
                // entry's data.
                if (isWebSphere()) {
                    if (isRegistered(objectName, mbeanServer)) {
                        unregister(mbeanServer, mbeansRegistered.get(objectName));
                        mbeansRegistered.remove(objectName);
                    }

                    OnlineVerifyMetricsMBean serviceMetric = new OnlineVerifyMetricsMBean(objectName);
                    serviceMetric.setData(data);
                    ObjectName onName = mbeanServer.registerMBean(serviceMetric, objectName).getObjectName();
                    mbeansRegistered.put(objectName, onName);
                } else {
                    // Elsewhere an existing MBean keeps its registration and only gets new
                    // attribute values.
                    if (mbeanServer.isRegistered(objectName)) {
                        mbeanServer.setAttributes(objectName, OnlineVerifyMetricsMBean.getData(data));
                    } else {
                        OnlineVerifyMetricsMBean serviceMetric = new OnlineVerifyMetricsMBean(objectName);
                        serviceMetric.setData(data);
                        mbeanServer.registerMBean(serviceMetric, objectName);
                    }
                }
            } catch (MBeanRegistrationException e) {
                LOG.error("Unable tor register the MBean for counters", e);
            } catch (InstanceNotFoundException e) {
                LOG.warn("Unable tor find the MBean for counters", e);
            } catch (InstanceAlreadyExistsException e) {
                LOG.warn("MBean already exists for counters", e);
            } catch (NotCompliantMBeanException e) {
                LOG.error("The MBean is not compliant", e);
            } catch (ReflectionException e) {
                LOG.error("The MBean reflection caused exception", e);
            }
        }
        return;
    }

    public void cleanup() {
        String mbeanStr = new StringBuilder(String.valueOf(getDomain())).append(":type=")
            .append("com.ibm.team.foundation.onlineVerify.metrics").toString();
        if (isWebSphere()) {
            // The keys are copied first so entries can be removed while walking them.
            ObjectName mObjects[] = mbeansRegistered.keySet().toArray(new ObjectName[mbeansRegistered.size()]);
            for (int i = 0; i < mObjects.length; i++) {
                try {
                    mbeansRegistered.remove(mObjects[i]);
                } catch(Exception e) {
                    LOG.warn("Could not unregister mbean", e);
                }
            }
        }
        // The ,* suffix matches any further key properties, so every component name under this
        // type is covered.
        internalCleanup(new StringBuilder(mbeanStr).append(",*").toString());
        LOG.warn("MBean unregistered");
    }
}
