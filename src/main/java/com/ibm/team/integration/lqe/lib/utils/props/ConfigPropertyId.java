package com.ibm.team.integration.lqe.lib.utils.props;

/**
 * Names a configuration property and gives its default value. Its text ({@link #toString()}) is
 * the property's id, and two ids are equal when their texts are.
 */
public class ConfigPropertyId<T> {

	private final String id;

	private final T defaultValue;

	/**
	 * @param id
	 *            the property's id, such as "db.vendor"
	 * @param defaultValue
	 *            the value the property has when none is set; may be null
	 */
	public ConfigPropertyId(String id, T defaultValue) {
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("id must not be null or empty"); //$NON-NLS-1$
		}
		this.id = id;
		this.defaultValue = defaultValue;
	}

	public T getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public String toString() {
		return this.id;
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigPropertyId)) {
			return false;
		}
		return this.id.equals(((ConfigPropertyId<?>) obj).id);
	}
}
