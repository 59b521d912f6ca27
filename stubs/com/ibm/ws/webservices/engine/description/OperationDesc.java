// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.description;

import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;

import javax.xml.namespace.QName;

/** Describes one operation: its name, element name, parts, reply, faults, SOAP action, style, use and named options. */
public class OperationDesc {

	private final String name;
	private final QName elementQName;
	private final ParameterDesc[] parameters;
	private final ParameterDesc returnDesc;
	private final FaultDesc[] faults;
	private final String soapAction;
	private final Options options = new Options();
	private Style style;
	private Use use;

	public OperationDesc(String name, QName elementQName, ParameterDesc[] parameters, ParameterDesc returnDesc, FaultDesc[] faults, String soapAction) {
		this.name = name;
		this.elementQName = elementQName;
		this.parameters = parameters == null ? new ParameterDesc[0] : parameters.clone();
		this.returnDesc = returnDesc;
		this.faults = faults == null ? new FaultDesc[0] : faults.clone();
		this.soapAction = soapAction;
	}

	public String getName() {
		return name;
	}

	public ParameterDesc[] getParameters() {
		return parameters.clone();
	}

	public void setOption(String name, Object value) {
		options.set(name, value);
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public void setUse(Use use) {
		this.use = use;
	}
}
