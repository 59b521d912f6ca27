/*
 * Juno serializer filters that turn JMX open-type data into plain collections, so composite values
 * become ordered maps and tables become their row collections.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.serializer.SerializeException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

public class MxBeansServiceFilters {
	
	public static class CompositeDataFilter extends PojoFilter<CompositeData, Map> {

		@Override
		public Map filter(CompositeData o) throws SerializeException {
			// LinkedHashMap keeps the composite type's key order in the output.
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String key : o.getCompositeType().keySet()) {
				try {
					m.put(key, o.get(key));
				} catch (Exception e) {
					// A failing key still appears, holding the exception message instead of a
					// value.
					m.put(key, e.getMessage());
				}
			}
			return m;
		}

	}

	public static class TabularDataFilter extends PojoFilter<TabularData, Collection<?>> {

		@Override
		public Collection<?> filter(TabularData o) throws SerializeException {
			// Only the rows are returned; the table's index keys are dropped.
			return o.values();
		}
	}

}
