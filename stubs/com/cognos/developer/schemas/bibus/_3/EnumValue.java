// Stand-in for the common form of the enumerations of the reporting server's SDK (its SOAP API),
// which no registry serves.
package com.cognos.developer.schemas.bibus._3;

/**
 * A value of one of the SDK's enumerations, known by the name the server writes.
 */
public abstract class EnumValue {

	private final String value;

	EnumValue(String value) {
		this.value = value;
	}

	/** The value's name as the server writes it. */
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
