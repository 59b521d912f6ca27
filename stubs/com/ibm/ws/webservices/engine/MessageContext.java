// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;

import java.util.HashMap;

/** What one call carries: its operation, SOAP action, encoding style, type mapping and named properties. */
public class MessageContext implements Cloneable {

	private final WebServicesEngine engine;
	private OperationDesc operation;
	private boolean useSOAPAction;
	private String soapActionURI;
	private String encodingStyle;
	private TypeMapping typeMapping;
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	public MessageContext(WebServicesEngine engine) {
		this.engine = engine;
	}

	public WebServicesEngine getEngine() {
		return engine;
	}

	public OperationDesc getOperation() {
		return operation;
	}

	public void setOperation(OperationDesc operation) {
		this.operation = operation;
	}

	public void setUseSOAPAction(boolean useSOAPAction) {
		this.useSOAPAction = useSOAPAction;
	}

	public void setSOAPActionURI(String soapActionURI) {
		this.soapActionURI = soapActionURI;
	}

	public String getEncodingStyle() {
		return encodingStyle;
	}

	public void setEncodingStyle(String encodingStyle) {
		this.encodingStyle = encodingStyle;
	}

	/** The type mapping set on this context, else the engine's for its encoding style. */
	public TypeMapping getTypeMapping() {
		if (typeMapping == null && engine != null) {
			return engine.getTypeMapping(encodingStyle);
		}
		return typeMapping;
	}

	public void setTypeMapping(TypeMapping typeMapping) {
		this.typeMapping = typeMapping;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	/** A copy with its own properties, so that what one call sets stays out of the context it was copied from. */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		MessageContext copy = (MessageContext) super.clone();
		copy.properties = (HashMap<String, Object>) properties.clone();
		return copy;
	}
}
