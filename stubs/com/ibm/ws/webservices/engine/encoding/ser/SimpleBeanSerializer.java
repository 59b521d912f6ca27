// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Writes a bean that has simple content as one element: its element field (the value) as the
 * element's text, its attribute fields as attributes.
 */
public class SimpleBeanSerializer extends BeanSerializer {

	private static final long serialVersionUID = 1L;

	public SimpleBeanSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	@Override
	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
		String text = getValueAsString(value, context);
		context.simpleElement(name, addAttributes(attributes, value, context), text);
	}

	/** The text of the bean's value field (its first element field, else its _value property) in the lexical form of its type; "" when it is not set. */
	public String getValueAsString(Object value, SerializationContext context) {
		if (typeDesc != null) {
			for (FieldDesc field : typeDesc.getFields()) {
				if (field.isElement()) {
					try {
						Object v = readField(value, field.getFieldName());
						return v == null ? "" : context.getValueAsString(v, field.getXmlType()); //$NON-NLS-1$
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		try {
			Object v = readField(value, "_value"); //$NON-NLS-1$
			return v == null ? "" : context.getValueAsString(v, null); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void addElements(Object value, SerializationContext context) throws IOException {
		context.simpleElement(null, null, getValueAsString(value, context));
	}
}
