/*
 * Publishes diagnostic test results as JMX MBeans, one per result, named by test id and by node id
 * when one is set, and removes all of them on cleanup. Each createAndUpdateMBeans call walks the
 * whole list. On WebSphere every MBean is unregistered and registered again with fresh data;
 * elsewhere existing ones get new attribute values and only missing ones are registered. In the
 * WebSphere path, mbeansRegistered records the name each registration returned.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.internal.serviceability.jmx.DiagnosticMetricsMBean;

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

public class DiagnosticMetrics extends AbstractApplicationMetrics {

    /**
     * Maps the requested ObjectName to the ObjectName the server returned on registration.
     */
    private Map<ObjectName, ObjectName> mbeansRegistered;
    private static final Logger LOG = LoggerFactory.getLogger(DiagnosticMetrics.class);

    public DiagnosticMetrics(String mBeanDomain) {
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

    public void createAndUpdateMBeans(List<DiagnosticTestResultItem> listOfData) {
        // A null or empty list changes no MBean at all.
        if (null == listOfData || 0 == listOfData.size()) {
            return;
        }

        MBeanServer mbeanServer = getMBeanServer();
        String diagnosticBeanName = null;
        for (DiagnosticTestResultItem data : listOfData) {
            // Each result has its own try, so a failure is logged and the rest of the list is
            // still processed.
            try {
                // Test t1 on node n2 gives t1_n2, and with no node id the name is t1 alone.
                // Results that share a test and node map to one MBean, and the later one in the
                // list wins.
                diagnosticBeanName = (data.getNodeId() != null)
                                ? new StringBuilder(String.valueOf(data.getTestId())).append("_").append(data.getNodeId()).toString()
                                : data.getTestId();

                String beanName = new StringBuilder(String.valueOf(getDomain())).append(":type=")
                    .append("com.ibm.team.foundation.diagnostic.metrics").append(",name=").append(diagnosticBeanName).toString();

                ObjectName objectName = createObjectName(beanName);
                // On WebSphere the old MBean is unregistered, and a new one is registered with
                // this result's data.
                if (isWebSphere()) {
                    if (isRegistered(objectName, mbeanServer)) {
                        unregister(mbeanServer, mbeansRegistered.get(objectName));
                        mbeansRegistered.remove(objectName);
                    }

                    DiagnosticMetricsMBean serviceMetric = new DiagnosticMetricsMBean(objectName);
                    serviceMetric.setData(data);
                    ObjectName onName = mbeanServer.registerMBean(serviceMetric, objectName).getObjectName();
                    mbeansRegistered.put(objectName, onName);
                } else {
                    if (mbeanServer.isRegistered(objectName)) {
                        mbeanServer.setAttributes(objectName, DiagnosticMetricsMBean.getData(data));
                    } else {
                        DiagnosticMetricsMBean serviceMetric = new DiagnosticMetricsMBean(objectName);
                        serviceMetric.setData(data);
                        mbeanServer.registerMBean(serviceMetric, objectName);
                    }
                }
            } catch (MBeanRegistrationException e) {
                LOG.error("Unable tor register the MBean for diagnostics", e);
            } catch (InstanceNotFoundException e) {
                LOG.warn("Unable tor find the MBean for diagnostics", e);
            } catch (InstanceAlreadyExistsException e) {
                LOG.warn("MBean already exists for diagnostics", e);
            } catch (NotCompliantMBeanException e) {
                LOG.error("The MBean is not compliant", e);
            } catch (ReflectionException e) {
                LOG.error("The MBean reflection caused exception", e);
            }
        }
        return;
    }

    public void cleanup() {
        String mbeanStr = new StringBuilder(String.valueOf(getDomain())).append(":type=").append("com.ibm.team.foundation.diagnostic.metrics")
            .toString();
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
        // The ,* suffix matches any further key properties, so every result name under this type
        // is covered.
        internalCleanup(new StringBuilder(mbeanStr).append(",*").toString());
        LOG.warn("MBean unregistered");
    }
}
