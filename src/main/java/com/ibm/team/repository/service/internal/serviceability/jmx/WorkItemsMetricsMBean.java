package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.metrics.AttachmentsData;
import com.ibm.team.repository.service.internal.serviceability.metrics.WorkItemTypeData;
import com.ibm.team.repository.service.internal.serviceability.metrics.WorkItemsData;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * This class is MBean Implementation of Monitoring Resources for Presentation to Dashboard  
 * The data being collected is Work Items Based
 *<br><br>
 */
public class WorkItemsMetricsMBean extends AbstractApplicationMetricsMBean {
		
	/**
	 * Each data shape uses its own keys. The total work item count is "Total_Count", while the
	 * per-type count is "Count".
	 */
	public static final String TOTAL_COUNT = "Total_Count";
	public static final String ATTACHMENT_COUNT = "AttachmentCount";
	public static final String ATTACHMENT_TOTAL_LENGTH = "Attachment_TotalLength";
	public static final String PROJECT_ID = "Project_Id";
	public static final String PROJECT_NAME = "Project_Name";
	public static final String TYPE_NAME = "Type";
	public static final String WORK_ITEM_COUNT = "Count";
			
	public WorkItemsMetricsMBean(ObjectName objectName) {
		super(objectName);
	}

	/**
	 * Returns the data from an WorkItemsData object to be consumed by a client.
	 * @param wiMetrics the WorkItemsData bean from which the data needs to be fetched
	 */
	public static AttributeList getData(WorkItemsData wiMetrics){
		AttributeList metricsList = new AttributeList();
		// The timestamp records when this list is built. The same applies to getWorkItemTypeData
		// and getAttachmentData.
		metricsList.add(new Attribute("creationTimeStamp",
				new Timestamp(System.currentTimeMillis())));
		metricsList.add(new Attribute(TOTAL_COUNT,
				wiMetrics.getCount()));
		metricsList.add(new Attribute(PROJECT_ID,
				wiMetrics.getProjectUUID()));
		metricsList.add(new Attribute(PROJECT_NAME,
				wiMetrics.getProjectName()));
		
		return metricsList;
	}
	
	/**
	 *Returns the data for an WorkItemTypeData object to be consumed by a client.
	 *@param wiMetricType the WorkItemTypeData bean from which the data needs to be fetched
	 */
	public static AttributeList getWorkItemTypeData(
			WorkItemTypeData wiMetricType) {
		// This carries only the type name and its count, plus the timestamp. It includes no
		// project fields.
		AttributeList metricsList = new AttributeList();

		metricsList.add(new Attribute("creationTimeStamp", new Timestamp(
				System.currentTimeMillis())));
		metricsList.add(new Attribute(TYPE_NAME,
				wiMetricType.getType()));
		metricsList.add(new Attribute(WORK_ITEM_COUNT, wiMetricType
				.getCount()));

		return metricsList;
	}

	/**
	 * Returns the data for an AttachmentsData object to be consumed by a client.
	 * @param attMetrics the AttachmentsData bean from which the data needs to be fetched
	 */
	public static AttributeList getAttachmentData(
			AttachmentsData attMetrics) {
		AttributeList metricsList = new AttributeList();

		metricsList.add(new Attribute("creationTimeStamp", new Timestamp(
				System.currentTimeMillis())));
		metricsList.add(new Attribute(ATTACHMENT_COUNT,
				attMetrics.getCount()));
		// The total length is boxed with Long.valueOf, so the attribute value is always a Long.
		metricsList.add(new Attribute(ATTACHMENT_TOTAL_LENGTH, Long.valueOf(attMetrics
				.getTotalLength())));

		return metricsList;
	}
	
	/**
	 * Sets the data for the WorkItemsData object to be consumed by a client.
	 * @param wiMetrics the WorkItemsData bean from which the data needs to be fetched
	 */
	public void setData(WorkItemsData wiMetrics){
		// This only puts values and never removes them. Calling another setter on the same
		// instance leaves both sets of keys in the map.
		map.put(TOTAL_COUNT,wiMetrics.getCount());
		map.put(PROJECT_ID,wiMetrics.getProjectUUID());
		map.put(PROJECT_NAME,wiMetrics.getProjectName());
	}
	
	/**
	 * Sets the data for an WorkItemTypeData object to be consumed by a client.
	 * @param wiMetricType the WorkItemTypeData bean from which the data needs to be fetched
	 */
	public void setWorkItemTypeData(WorkItemTypeData wiMetricType){
		// These values are stored without null checks, so whatever the getters return is put as it
		// is.
		map.put(TYPE_NAME,wiMetricType.getType());
		map.put(WORK_ITEM_COUNT,wiMetricType.getCount());
	}
	
	/**
	 * Sets the data for an AttachmentsData object to be consumed by a client.
	 * @param attMetrics the AttachmentsData bean from which the data needs to be fetched
	 */
	public void setAttachmentData(AttachmentsData attMetrics) {
		map.put(ATTACHMENT_COUNT, attMetrics.getCount());
		// Here the length keeps the boxed type of getTotalLength rather than being explicitly
		// converted to Long.
		map.put(ATTACHMENT_TOTAL_LENGTH, attMetrics.getTotalLength());
	}
}
