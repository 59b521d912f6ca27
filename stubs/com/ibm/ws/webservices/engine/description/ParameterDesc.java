// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.description;

import javax.xml.namespace.QName;

/**
 * One part of an operation's message: its element name, its mode (1 for the request, 2 for the
 * reply, as the generated code passes them), its XML type and Java class, the six flags that the
 * generated code gives with it, and named options.
 */
public class ParameterDesc {

	/** The mode of a part of the request. */
	public static final byte IN = 1;
	/** The mode of a part of the reply. */
	public static final byte OUT = 2;

	private final QName qname;
	private final byte mode;
	private final QName typeQName;
	private final Class javaType;
	private final boolean[] flags;
	private final Options options = new Options();

	public ParameterDesc(QName qname, byte mode, QName typeQName, Class javaType, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
			boolean flag5, boolean flag6) {
		this.qname = qname;
		this.mode = mode;
		this.typeQName = typeQName;
		this.javaType = javaType;
		this.flags = new boolean[] { flag1, flag2, flag3, flag4, flag5, flag6 };
	}

	public QName getQName() {
		return qname;
	}

	public QName getTypeQName() {
		return typeQName;
	}

	public void setOption(String name, Object value) {
		options.set(name, value);
	}

}
