/*
 * Turns a counter's current values into JMX data in two forms: setData writes them into this
 * bean's inherited map, and the static getData builds a fresh AttributeList without needing a
 * bean. Both store the name first, then test for a scalar counter, a range counter and an integral
 * range counter in that order, copying the matching type's values. A counter of none of these
 * types contributes only its name, plus a timestamp in getData.
 */
package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application Metrics MBean for counters.
 *
 */
public class CounterMetricsMBean extends AbstractApplicationMetricsMBean {

	/** value of the scalar counter*/
	public static final String SCALAR_VALUE = "Value";
	/** minimum value of the scalar counter*/
	public static final String SCALAR_MIN = "Min";
	/** maximum value of the scalar counter*/
	public static final String SCALAR_MAX = "Max";

	/** Event count of the range counter*/
	public static final String RANGE_COUNT = "Count";
	/** Total value of the range counter*/
	public static final String RANGE_TOTAL = "Total";
	/** minimum value of the range counter*/
	public static final String RANGE_MIN = "Min";
	/** maximum value of the range counter*/
	public static final String RANGE_MAX = "Max";
	/** average value of the range counter*/
	public static final String RANGE_AVG = "Average";
	/** standard deviation value of the range counter*/
	public static final String RANGE_STD_DEV = "Std Dev";
	
	/**
	 * Key shared by every counter kind. The scalar and range Min/Max constants hold the same
	 * strings, so both kinds publish their limits under Min and Max.
	 */
	public static final String NAME = "Name";

	private static final Logger LOG = LoggerFactory.getLogger(CounterMetricsMBean.class);

	public CounterMetricsMBean(ObjectName name) {
		super(name);
	}

	/**
	 * Set the data for the ICounter instance
	 * @param counter
	 */
	public void setData(ICounter counter) {
		// Written before the type checks, so the name is present for any counter.
		map.put(NAME, counter.getName());
		// The checks run in this order and stop at the first match, so a counter implementing
		// several of these interfaces is published only with the first matching type's values.
		if (counter instanceof IScalarCounter) {
			map.put(SCALAR_VALUE, ((IScalarCounter) counter).getValue());
			map.put(SCALAR_MIN, ((IScalarCounter) counter).getMin());
			map.put(SCALAR_MAX, ((IScalarCounter) counter).getMax());
		}
		else if (counter instanceof IRangeCounter) {
			// Range counters give six values: count, total, min, max, average and standard
			// deviation.
			map.put(RANGE_COUNT, ((IRangeCounter) counter).getCount());
			map.put(RANGE_TOTAL, ((IRangeCounter) counter).getTotal());
			map.put(RANGE_MIN, ((IRangeCounter) counter).getMin());
			map.put(RANGE_MAX, ((IRangeCounter) counter).getMax());
			map.put(RANGE_AVG, ((IRangeCounter) counter).getAverage());
			map.put(RANGE_STD_DEV, ((IRangeCounter) counter).getStdDev());
		}
		else if (counter instanceof IIntegralRangeCounter) {
			// Same six keys as the range branch, read through the integral interface.
			map.put(RANGE_COUNT, ((IIntegralRangeCounter) counter).getCount());
			map.put(RANGE_TOTAL, ((IIntegralRangeCounter) counter).getTotal());
			map.put(RANGE_MIN, ((IIntegralRangeCounter) counter).getMin());
			map.put(RANGE_MAX, ((IIntegralRangeCounter) counter).getMax());
			map.put(RANGE_AVG, ((IIntegralRangeCounter) counter).getAverage());
			map.put(RANGE_STD_DEV, ((IIntegralRangeCounter) counter).getStdDev());
		}
	}
	
	/**
	 * Get the attribute list data
	 * @param counter
	 * @return the counter's name, a creation timestamp and its values as attributes
	 */
	public static AttributeList getData(ICounter counter) {
		// A new list is built on each call; nothing is cached between calls.
		AttributeList attributes = new AttributeList();

		attributes.add(new Attribute(NAME, counter.getName()));
		// Stamped with the time getData runs, so two calls on the same counter give different
		// values; setData adds no such entry. For a scalar counter the list ends up with five
		// attributes (Name, creationTimeStamp, Value, Min, Max), and for either range kind with
		// eight.
		attributes.add(new Attribute("creationTimeStamp", new Timestamp(System.currentTimeMillis())));
		if (counter instanceof IScalarCounter) {
			attributes.add(new Attribute(SCALAR_VALUE, ((IScalarCounter) counter).getValue()));
			attributes.add(new Attribute(SCALAR_MIN, ((IScalarCounter) counter).getMin()));
			attributes.add(new Attribute(SCALAR_MAX, ((IScalarCounter) counter).getMax()));
		}
		else if (counter instanceof IRangeCounter) {
			attributes.add(new Attribute(RANGE_COUNT, ((IRangeCounter) counter).getCount()));
			attributes.add(new Attribute(RANGE_TOTAL, ((IRangeCounter) counter).getTotal()));
			attributes.add(new Attribute(RANGE_MIN, ((IRangeCounter) counter).getMin()));
			attributes.add(new Attribute(RANGE_MAX, ((IRangeCounter) counter).getMax()));
			attributes.add(new Attribute(RANGE_AVG, ((IRangeCounter) counter).getAverage()));
			attributes.add(new Attribute(RANGE_STD_DEV, ((IRangeCounter) counter).getStdDev()));
		}
		else if (counter instanceof IIntegralRangeCounter) {
			attributes.add(new Attribute(RANGE_COUNT, ((IIntegralRangeCounter) counter).getCount()));
			attributes.add(new Attribute(RANGE_TOTAL, ((IIntegralRangeCounter) counter).getTotal()));
			attributes.add(new Attribute(RANGE_MIN, ((IIntegralRangeCounter) counter).getMin()));
			attributes.add(new Attribute(RANGE_MAX, ((IIntegralRangeCounter) counter).getMax()));
			attributes.add(new Attribute(RANGE_AVG, ((IIntegralRangeCounter) counter).getAverage()));
			attributes.add(new Attribute(RANGE_STD_DEV, ((IIntegralRangeCounter) counter).getStdDev()));
		}
		return attributes;
	}


}
