/*
 * Stand-in for javax.wvcm.PropertyNameList of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyRequestItem.NestedPropertyName;
import javax.wvcm.PropertyRequestItem.PropertyRequest;

/**
 * The API's class of property names: the program uses only its nested {@link PropertyName}.
 */
public class PropertyNameList {

	/**
	 * The name of a property whose value is of type T: a name, in a namespace for the properties
	 * that a provider or the program adds. The properties this API defines have no namespace
	 * (null); callers tell custom properties by a namespace that is not null.
	 */
	public static class PropertyName<T> implements PropertyRequestItem {

		private final String namespace;
		private final String name;

		/** A property this API defines: no namespace. */
		public PropertyName(String name) {
			this(null, name);
		}

		public PropertyName(String namespace, String name) {
			if (name == null) {
				throw new IllegalArgumentException("property name is null"); //$NON-NLS-1$
			}
			this.namespace = namespace;
			this.name = name;
		}

		public String getNamespace() {
			return namespace;
		}

		public String getName() {
			return name;
		}

		/**
		 * This property with the request for the properties of the resources its value holds
		 * (property names, nested names or whole requests).
		 */
		public NestedPropertyName<T> nest(PropertyRequestItem... items) {
			return new NestedPropertyName<T>(this, new PropertyRequest(items));
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof PropertyName)) {
				return false;
			}
			PropertyName<?> o = (PropertyName<?>) other;
			return name.equals(o.name) && (namespace == null ? o.namespace == null : namespace.equals(o.namespace));
		}

		@Override
		public int hashCode() {
			return (namespace == null ? 0 : namespace.hashCode() * 31) + name.hashCode();
		}

		/**
		 * The qualified name: "{namespace}name", or the name alone where there is no namespace.
		 * Callers keep values under this string (user properties), and find them by its prefix.
		 */
		@Override
		public String toString() {
			return namespace == null ? name : "{" + namespace + "}" + name; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
