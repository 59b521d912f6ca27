/*
 * Serves the subclass-filled map as a JMX dynamic MBean, and every read or write locks the map
 * itself, so JMX calls and subclasses must synchronize on it too. Attribute types in the MBean
 * info follow the values currently held, and operations are refused.
 */
package com.ibm.team.repository.common.serviceability;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * An MBean of the application's metrics: its attributes are the entries of {@link #map}, which
 * subclasses fill from the data they publish. All attributes are readable and can be set.
 */
public abstract class AbstractApplicationMetricsMBean implements DynamicMBean {

	/** the attributes by name */
	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();

	private final ObjectName objectName;

	protected AbstractApplicationMetricsMBean(ObjectName objectName) {
		this.objectName = objectName;
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		synchronized (map) {
			// The containsKey check tells an unknown name, which throws, from a known attribute
			// whose value is null, which returns null.
			if (!map.containsKey(attribute)) {
				throw new AttributeNotFoundException(attribute);
			}
			return map.get(attribute);
		}
	}

	public void setAttribute(Attribute attribute) {
		synchronized (map) {
			// An unknown name is added as a new attribute and appears in the next getMBeanInfo.
			map.put(attribute.getName(), attribute.getValue());
		}
	}

	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		synchronized (map) {
			for (String name : attributes) {
				// Unknown names are skipped silently, so the list can be shorter than the request.
				if (map.containsKey(name)) {
					list.add(new Attribute(name, map.get(name)));
				}
			}
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList set = new AttributeList();
		synchronized (map) {
			for (Attribute attribute : attributes.asList()) {
				map.put(attribute.getName(), attribute.getValue());
				set.add(attribute);
			}
		}
		return set;
	}

	/**
	 * Metrics MBeans have no operations.
	 */
	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
		throw new ReflectionException(new NoSuchMethodException(actionName));
	}

	public MBeanInfo getMBeanInfo() {
		MBeanAttributeInfo[] infos;
		synchronized (map) {
			infos = new MBeanAttributeInfo[map.size()];
			int i = 0;
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				Object value = entry.getValue();
				// The type comes from the value's runtime class, so a value of 5L reports
				// java.lang.Long; a null value is reported as String.
				String type = value == null ? String.class.getName() : value.getClass().getName();
				infos[i++] = new MBeanAttributeInfo(entry.getKey(), type, entry.getKey(), true, true, false);
			}
		}
		// A null object name becomes the description "null" through String.valueOf.
		return new MBeanInfo(getClass().getName(), String.valueOf(objectName), infos, null, null, null);
	}
}
