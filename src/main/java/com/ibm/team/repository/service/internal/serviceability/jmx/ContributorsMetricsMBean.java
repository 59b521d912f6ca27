package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.metrics.ContributorsData;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Contributor Metrics MBean
 *
 */
public class ContributorsMetricsMBean extends AbstractApplicationMetricsMBean {
	
	/** unarchived count of contributors*/
	public static final String UNARCHIVED_COUNT = "UnarchivedCount";
	/** archived count of contributors*/
	public static final String ARCHIVED_COUNT = "ArchivedCount";
	/** total count of contributors*/
	public static final String TOTAL_COUNT = "Total_Count";


	/**
	 * MBean for contributor counts: archived, unarchived and total.
	 */
	public ContributorsMetricsMBean(ObjectName name) {
		super(name);
	}

	/**
	 * Set the data for the contributors instance
	 * @param contributorsData
	 */
	public void setData(ContributorsData contributorsData) {
		// All three counts are put every time, with no null checks.
		map.put(ARCHIVED_COUNT, contributorsData.getArchived());
		map.put(UNARCHIVED_COUNT, contributorsData.getUnarchived());
		map.put(TOTAL_COUNT, contributorsData.getTotal());
	}
	
	/**
	 * Get the attribute list data
	 * @param contribMetrics
	 * @return the unarchived, archived and total counts as attributes
	 */
	public static AttributeList getData(ContributorsData contribMetrics) {
		// Static form that needs no MBean instance. It builds the same three counts in the order
		// unarchived, archived, total.
		AttributeList attributes = new AttributeList();
	
		attributes.add(new Attribute(UNARCHIVED_COUNT, contribMetrics.getUnarchived()));
		attributes.add(new Attribute(ARCHIVED_COUNT, contribMetrics.getArchived()));
		attributes.add(new Attribute(TOTAL_COUNT, contribMetrics.getTotal()));

		return attributes;
	}
}
