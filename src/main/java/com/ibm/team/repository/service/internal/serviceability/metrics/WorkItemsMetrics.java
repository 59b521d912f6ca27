/*
 * Publishes per-project work item metrics as JMX MBeans. createAndUpdateMBeans walks the given
 * project data and, for each project, keeps a summary bean, an attachment bean and one bean per
 * work item type, all named under the same domain and type key. On WebSphere each bean is
 * unregistered and registered afresh, and mbeansRegistered records the name the server returned.
 * Elsewhere an existing bean only gets new attribute values. cleanup empties the tracking map and
 * passes a wildcard over the shared name prefix to the inherited internalCleanup.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.jmx.WorkItemsMetricsMBean;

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

public class WorkItemsMetrics extends AbstractApplicationMetrics {
    
    private final static Logger LOG = LoggerFactory.getLogger(WorkItemsMetrics.class);
    /**
     * Maps each requested ObjectName to the name that registerMBean reported, which need not match
     * the request. Only the WebSphere branches add or remove entries, and cleanup empties the map.
     */
    private Map<ObjectName, ObjectName> mbeansRegistered = new HashMap<ObjectName, ObjectName>();
    
    public WorkItemsMetrics(String domain) {
        super(domain);
    }
    
    /**
     * True when the server still knows the bean under the name recorded for this request, or under
     * the requested name itself. The containsKey check keeps a name that was never tracked from
     * reaching the map lookup.
     */
    public boolean isRegistered(ObjectName name, MBeanServer server) {
        if ((mbeansRegistered.containsKey(name) && server.isRegistered(mbeansRegistered.get(name))) || server.isRegistered(name)) {
            return true;
        }
        return false;
    }

    /**
     * Returns at once for a null or empty list. Each project's beans are handled in a fixed order:
     * summary, attachments, then one per type. A checked JMX failure on one bean is logged, and
     * the loop moves on to the next bean.
     */
    public void createAndUpdateMBeans(List<WorkItemsData> workItemMetrics) {
        if (workItemMetrics == null || workItemMetrics.isEmpty()) {
            return;
        }
        for (WorkItemsData wiMetrics : workItemMetrics) {
            
            String value = "workitem_summary";
            // For domain d and project UUID _x this gives
            // d:type=com.ibm.team.foundation.workitem.metrics,group1=workitem_metrics__x,name=workitem_summary.
            String name = getDomain() + ":type=" + "com.ibm.team.foundation.workitem.metrics" + ",group1=" + "workitem_metrics_" + wiMetrics.getProjectUUID() + ",name=" + value;
            ObjectName objectName = createObjectName(name);
            // Fetched once per project and reused for that project's attachment and type beans
            // below.
            MBeanServer server = getMBeanServer();
            
            // On WebSphere the bean is replaced rather than updated. The old one is unregistered
            // under the name the server gave it, its map entry is dropped, and a new bean holding
            // the current data is registered.
            if (isWebSphere()) {
                if (isRegistered(objectName, server)) {
                    try {
                        unregister(server, mbeansRegistered.get(objectName));
                    } catch (MBeanRegistrationException | InstanceNotFoundException e) {
                        e.printStackTrace();
                    }
                    mbeansRegistered.remove(objectName);
                }
    
                WorkItemsMetricsMBean newBean = new WorkItemsMetricsMBean(objectName);
                newBean.setData(wiMetrics);
                ObjectName registeredObjectName = null;
                try {
                    // Keeps the name the server actually used, which the later isRegistered and
                    // unregister calls look up through the map.
                    registeredObjectName = server.registerMBean(newBean, objectName).getObjectName();
                } catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
                    LOG.warn("MBean Exception occured", e);
                }
                // Stored even when registration threw, in which case the recorded name is null.
                mbeansRegistered.put(objectName, registeredObjectName);
            } else {
                try {
                    // Elsewhere a registered bean keeps its registration, and only its attribute
                    // values are replaced with the list built by WorkItemsMetricsMBean.getData.
                    if (server.isRegistered(objectName)) {
                        server.setAttributes(objectName, WorkItemsMetricsMBean.getData(wiMetrics));
                    } else {
                        WorkItemsMetricsMBean newBean = new WorkItemsMetricsMBean(objectName);
                        newBean.setData(wiMetrics);
                        server.registerMBean(newBean, objectName);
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
            
            String attachmentMetricsName = "attachment_metrics";
            // Same prefix as the summary bean and only the name key differs, so both beans sit in
            // one group per project.
            String attachmentName = getDomain() + ":type=" + "com.ibm.team.foundation.workitem.metrics" + ",group1=" + "workitem_metrics_" + wiMetrics.getProjectUUID() + ",name=" + attachmentMetricsName;
            ObjectName attachmentObjectName = createObjectName(attachmentName);
            if (isWebSphere()) {
                if (isRegistered(attachmentObjectName, server)) {
                    try {
                        unregister(server, mbeansRegistered.get(attachmentObjectName));
                    } catch (MBeanRegistrationException | InstanceNotFoundException e) {
                        e.printStackTrace();
                    }
                    mbeansRegistered.remove(attachmentObjectName);
                }
                WorkItemsMetricsMBean attachmentBean = new WorkItemsMetricsMBean(attachmentObjectName);
                // This bean receives only the project's attachments, not the whole project data.
                attachmentBean.setAttachmentData(wiMetrics.getAttachments());
               
                ObjectName registeredObjectName = null;
                try {
                    registeredObjectName = server.registerMBean(attachmentBean, attachmentObjectName).getObjectName();
                } catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
                    LOG.warn("MBean Exception occured", e);
                }
                mbeansRegistered.put(attachmentObjectName, registeredObjectName);
            } else {
                try {
                    if (server.isRegistered(attachmentObjectName)) {
                        server.setAttributes(attachmentObjectName,
                                WorkItemsMetricsMBean.getAttachmentData(wiMetrics.getAttachments()));
                    } else {
                        WorkItemsMetricsMBean attachmentBean = new WorkItemsMetricsMBean(attachmentObjectName);
                        attachmentBean.setAttachmentData(wiMetrics.getAttachments());
                        server.registerMBean(attachmentBean, attachmentObjectName);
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
            
            // One bean per work item type; group2 nests these under the project group, so a type
            // defect gives
            // ...,group1=workitem_metrics__x,group2=workitem_type_metrics,name=defect.
            for (WorkItemTypeData wiMetricType : wiMetrics.getTypes()) {
                String workItemTypeName = getDomain() + ":type=" + "com.ibm.team.foundation.workitem.metrics" + ",group1=" + "workitem_metrics_" + wiMetrics.getProjectUUID() + ",group2=workitem_type_metrics,name=" + wiMetricType.getType();
                ObjectName workItemObjectName = createObjectName(workItemTypeName);
                
                if (isWebSphere()) {
                    if (isRegistered(workItemObjectName, server)) {
                        try {
                            unregister(server, mbeansRegistered.get(workItemObjectName));
                        } catch (MBeanRegistrationException | InstanceNotFoundException e) {
                            LOG.warn("MBean Exception occured", e);
                        }
                        mbeansRegistered.remove(workItemObjectName);
                    }
                    WorkItemsMetricsMBean workItemBean = new WorkItemsMetricsMBean(workItemObjectName);
                    workItemBean.setWorkItemTypeData(wiMetricType);
                    
                    ObjectName registeredObjectName = null;
                    try {
                        registeredObjectName = server.registerMBean(workItemBean, workItemObjectName).getObjectName();
                    } catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
                        LOG.warn("MBean Exception occured", e);
                    }
                    mbeansRegistered.put(workItemObjectName, registeredObjectName);
                } else {
                    try {
                        if (server.isRegistered(workItemObjectName)) {
                            server.setAttributes(workItemObjectName,
                                            WorkItemsMetricsMBean.getWorkItemTypeData(wiMetricType));
                        } else {
                            WorkItemsMetricsMBean workItemBean = new WorkItemsMetricsMBean(workItemObjectName);
                            workItemBean.setWorkItemTypeData(wiMetricType);
                            server.registerMBean(workItemBean, workItemObjectName);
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
    }
    
    public void cleanup() {
        String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.workitem.metrics";
        if (isWebSphere()) {
            // The keys are copied to an array first, so entries can be removed without iterating
            // over the map's live key set.
            ObjectName[] beans = mbeansRegistered.keySet().toArray(new ObjectName[mbeansRegistered.size()]);
            for (int i = 0; i < beans.length; i++) {
                try {
                    mbeansRegistered.remove(beans[i]);
                } catch (Exception e) {
                    LOG.warn("Could not unregister mbean", e);
                }
            }
        }
        // The trailing ,* makes this a JMX property-list pattern, which matches every name built
        // above because all of them share this domain and type key.
        internalCleanup(mbeanStr + ",*");
        LOG.warn("MBean unregistered");
    }
}
