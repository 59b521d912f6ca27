// Stand-in for com.cognos.developer.schemas.bibus._3.Base64Prop of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A binary property of an object of the content store.
 */
public class Base64Prop {

	private final byte[] value;

	Base64Prop(byte[] value) {
		this.value = value.clone();
	}

	public byte[] getValue() {
		return value.clone();
	}
}
