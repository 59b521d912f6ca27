/*
 * Exposes the storage figures of one repository item type in two forms: the static getData builds
 * a new JMX AttributeList from an ItemCountData on each call, while setData copies the same values
 * into the map inherited from the base MBean, under the same key constants. Both read the public
 * fields of ItemCountData plus its totalSize() and getSizePct() results, so a new metric has to be
 * added to both methods to keep the two views matching. Only getData adds a creation timestamp,
 * taken from the clock at call time.
 */
package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.metrics.ItemCountData;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is MBean Implementation of metrics based on count of items in a given jazz repository.
 */
public class ItemCountMetricsMBean extends AbstractApplicationMetricsMBean {
	/**
	 * These keys are shared by getData and setData; renaming one changes the attribute name that
	 * JMX clients see in both views.
	 */
	public static final String ITEM_TYPE_NAME = "itemTypeName";
	public static final String DB_ID = "dbId";
	public static final String NO_OF_STATES = "noOfStates";
	public static final String STATES_SIZE = "statesSize";
	public static final String NO_OF_CONTENTS = "noOfContents";
	public static final String CONTENTS_SIZE= "contentsSize";
	public static final String SIZE_PERCENTAGE = "sizePercentage";
	public static final String TOTAL_SIZE = "totalSize";
	public static final String TOTAL_ALL_SIZE = "totalAllSize";

    private static final Logger LOG = LoggerFactory.getLogger(ItemCountMetricsMBean.class);
    
    public ItemCountMetricsMBean(ObjectName name) {
		super(name);
	}

	/**
	 * Returns the database size and number of rows of a repository item type.
	 * @param icd the item count data from which the data needs to be fetched
	 */
	public static AttributeList getData(ItemCountData icd) {
		AttributeList statsList = new AttributeList();
		// Stamped with the current time on each call rather than with any time held in the
		// ItemCountData, so two calls on the same data give different timestamps.
		statsList.add(new Attribute("creationTimeStamp", new Timestamp(System.currentTimeMillis())));
		statsList.add(new Attribute(ITEM_TYPE_NAME, icd.name));
		statsList.add(new Attribute(DB_ID, icd.dbId));
		statsList.add(new Attribute(NO_OF_STATES, icd.states));
		statsList.add(new Attribute(STATES_SIZE, Long.valueOf(icd.statesSize)));
		statsList.add(new Attribute(NO_OF_CONTENTS, icd.contents));
		statsList.add(new Attribute(CONTENTS_SIZE, Long.valueOf(icd.contentsSize)));
		// totalSize() is computed by ItemCountData when getData runs, not read from a stored
		// field.
		statsList.add(new Attribute(TOTAL_SIZE, Long.valueOf(icd.totalSize())));
		statsList.add(new Attribute(TOTAL_ALL_SIZE, Long.valueOf(icd.totalAllSize)));
		// The percentage is boxed as an Integer, while the size figures above are boxed as Long.
		statsList.add(new Attribute(SIZE_PERCENTAGE, Integer.valueOf(icd.getSizePct())));
		return statsList;
	}

	public void setData(ItemCountData icd){
		map.put(ITEM_TYPE_NAME, icd.name);
		map.put(DB_ID, icd.dbId);
		map.put(NO_OF_STATES, icd.states);
		map.put(STATES_SIZE,icd.statesSize);
		map.put(NO_OF_CONTENTS,icd.contents);
		map.put(CONTENTS_SIZE, icd.contentsSize);
		map.put(TOTAL_SIZE, icd.totalSize());
		map.put(TOTAL_ALL_SIZE,icd.totalAllSize);
		map.put(SIZE_PERCENTAGE,icd.getSizePct());
	}
}
