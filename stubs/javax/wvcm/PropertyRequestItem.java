/*
 * Stand-in for javax.wvcm.PropertyRequestItem of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.wvcm.PropertyNameList.PropertyName;

/**
 * One item of a property request: a property name, or a property name with the request for the
 * properties of the resources that property holds (a nested property name).
 */
public interface PropertyRequestItem {

	/**
	 * The properties to read of a resource: a list of items that holds what was put in. A request
	 * may be an item of another request: its items count as items of that one.
	 */
	public static class PropertyRequest implements PropertyRequestItem, Iterable<PropertyRequestItem> {

		private final PropertyRequestItem[] items;

		public PropertyRequest(PropertyRequestItem... items) {
			this.items = items == null ? new PropertyRequestItem[0] : items.clone();
		}

		/**
		 * Each property name of this request with the request nested in it, or null where it
		 * has none.
		 */
		public Map<PropertyName<?>, PropertyRequest> toMap() {
			Map<PropertyName<?>, PropertyRequest> map = new LinkedHashMap<PropertyName<?>, PropertyRequest>();
			putInto(map);
			return map;
		}

		private void putInto(Map<PropertyName<?>, PropertyRequest> map) {
			for (PropertyRequestItem item : items) {
				if (item instanceof PropertyRequest) {
					((PropertyRequest) item).putInto(map);
				} else if (item instanceof NestedPropertyName) {
					NestedPropertyName<?> nested = (NestedPropertyName<?>) item;
					map.put(nested.getName(), nested.getNested());
				} else {
					map.put((PropertyName<?>) item, null);
				}
			}
		}

		public Iterator<PropertyRequestItem> iterator() {
			return Arrays.asList(items).iterator();
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof PropertyRequest && Arrays.equals(items, ((PropertyRequest) other).items);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(items);
		}

		@Override
		public String toString() {
			return Arrays.toString(items);
		}
	}

	/** A property name with the request for the properties of the resources its value holds. */
	public static class NestedPropertyName<T> implements PropertyRequestItem {

		private final PropertyName<T> name;
		private final PropertyRequest nested;

		public NestedPropertyName(PropertyName<T> name, PropertyRequest nested) {
			this.name = name;
			this.nested = nested;
		}

		public PropertyName<T> getName() {
			return name;
		}

		public PropertyRequest getNested() {
			return nested;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NestedPropertyName)) {
				return false;
			}
			NestedPropertyName<?> o = (NestedPropertyName<?>) other;
			return name.equals(o.name) && nested.equals(o.nested);
		}

		@Override
		public int hashCode() {
			return name.hashCode() * 31 + nested.hashCode();
		}

		@Override
		public String toString() {
			return name + nested.toString();
		}
	}
}
