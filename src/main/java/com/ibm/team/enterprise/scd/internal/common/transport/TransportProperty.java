package com.ibm.team.enterprise.scd.internal.common.transport;

import com.ibm.team.enterprise.scd.common.api.IScdProperty;

/**
 * This class implements the contents of the IScdProperty interface using native Java objects instead of properties in Model models.
 *
 */
public class TransportProperty {

	private String namespace;
	private String localName;
	private TransportPropertyValue value;
	private boolean userAdded;

	public TransportProperty(String namespace, String localName, TransportPropertyValue value) {
		this(namespace, localName, value, false);
	}

	public TransportProperty(String namespace, String localName, TransportPropertyValue value, boolean userAdded) {
		super();
		this.namespace = namespace;
		this.localName = localName;
		this.value = value;
		this.userAdded = userAdded;
	}

	/**
	 * The value stays null and userAdded stays false until they are set.
	 */
	public TransportProperty(String namespace, String localName) {
		super();
		this.namespace = namespace;
		this.localName = localName;
	}

	public TransportProperty(IScdProperty scdProperty) {
		namespace = scdProperty.getNamespace();
		localName = scdProperty.getName();
		value = new TransportPropertyValue(scdProperty.getValue());
		// A property counts as user-added exactly when it was not produced by a scan.
		userAdded = !scdProperty.isScanProperty();
	}

	/**
	 * This method differs from the isDuplicate(TransportProperty) method by
	 * checking the value in addition to the property name.
	 *
	 * @param prop2
	 * @return true if the passed property is equals the current property.
	 */
	public boolean equals(TransportProperty prop2) {
		// Null values never match, not even each other. This overloads rather than overrides
		// equals(Object), so collection lookups such as contains and indexOf do not use it.
		if (prop2 == null || !getQualifiedName().equals(prop2.getQualifiedName()) || getValue() == null || prop2.getValue() == null) {
			return false;
		}
		return getValue().equals(prop2.getValue());
	}

	/**
	 * This method differs from the equals(TransportProperty) method by testing
	 * that only the namespace and local name are the same.
	 *
	 * @param prop2
	 * @return true if the passed property is a duplicate of the current property.
	 */
	public boolean isDuplicate(TransportProperty prop2) {
		// A null argument returns false; otherwise only the qualified names are compared.
		if (prop2 == null || !getQualifiedName().equals(prop2.getQualifiedName())) {
			return false;
		}
		return true;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getLocalName() {
		return localName;
	}

	public String getQualifiedName() {
		// A null namespace becomes "null". The parts are joined with no separator, so "a"+"bc" and
		// "ab"+"c" both give "abc".
		return new StringBuilder(String.valueOf(namespace)).append(localName).toString();
	}

	public TransportPropertyValue getValue() {
		return value;
	}

	public void setValue(TransportPropertyValue value) {
		this.value = value;
	}

	public boolean isUserAdded() {
		return userAdded;
	}

	public void setUserAdded(boolean userAdded) {
		this.userAdded = userAdded;
	}

}
