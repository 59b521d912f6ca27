// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.Serializer;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializerFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a bean as one element: the fields that its type description names as attributes on the
 * start tag, the others as child elements, in the description's order. Generated subclasses
 * write their own fields.
 */
public class BeanSerializer implements Serializer {

	private static final long serialVersionUID = 1L;

	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$

	protected final Class javaType;
	protected final QName xmlType;
	protected final TypeDesc typeDesc;

	public BeanSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		this.javaType = javaType;
		this.xmlType = xmlType;
		this.typeDesc = typeDesc;
	}

	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	/** The given attributes with those of the bean's attribute fields that are set. */
	protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
		AttributesImpl attrs = attributes == null ? new AttributesImpl() : new AttributesImpl(attributes);
		if (typeDesc != null) {
			for (FieldDesc field : typeDesc.getFields()) {
				if (!field.isElement()) {
					Object propValue = readField(value, field.getFieldName());
					if (propValue != null) {
						QName qname = field.getXmlName();
						attrs.addAttribute(qname.getNamespaceURI(), qname.getLocalPart(), context.qName2String(qname, true), "CDATA", //$NON-NLS-1$
								context.getValueAsString(propValue, field.getXmlType()));
					}
				}
			}
		}
		return attrs;
	}

	/** Writes the bean's element fields as child elements. */
	protected void addElements(Object value, SerializationContext context) throws IOException {
		if (typeDesc == null) {
			return;
		}
		for (FieldDesc field : typeDesc.getFields()) {
			if (field.isElement()) {
				serializeChild(field.getXmlName(), null, readField(value, field.getFieldName()), field.getXmlType(), !field.isMinOccursIs0(), null, context);
			}
		}
	}

	/**
	 * Writes one child element. A null value is written as an empty element with xsi:nil="true"
	 * when sendNull is true, and left out otherwise. An array or collection is written as one
	 * element per item; where itemName is given, the items are elements of that name inside one
	 * element of the child's name. A value whose class and type the context's type mapping knows
	 * is written by that mapping's serializer, a bean with a generated helper by the helper's
	 * serializer, any other value as text in the lexical form of the type. xsi:type is written
	 * where the context says so.
	 */
	protected void serializeChild(QName name, Attributes attributes, Object value, QName type, boolean sendNull, String itemName,
			SerializationContext context) throws IOException {
		if (value == null) {
			if (sendNull) {
				AttributesImpl attrs = attributes == null ? new AttributesImpl() : new AttributesImpl(attributes);
				attrs.addAttribute(XSI, "nil", context.qName2String(new QName(XSI, "nil"), true), "CDATA", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				context.simpleElement(name, attrs, null);
			}
			return;
		}
		if ((value.getClass().isArray() && !(value instanceof byte[])) || value instanceof Collection) {
			Collection items = value instanceof Collection ? (Collection) value : new ArrayList();
			if (!(value instanceof Collection)) {
				for (int i = 0; i < Array.getLength(value); i++) {
					items.add(Array.get(value, i));
				}
			}
			if (itemName != null) {
				context.startElement(name, attributes);
				QName item = new QName(name.getNamespaceURI(), itemName);
				for (Object v : items) {
					serializeChild(item, null, v, type, sendNull, null, context);
				}
				context.endElement();
			} else {
				for (Object v : items) {
					serializeChild(name, attributes, v, type, sendNull, null, context);
				}
			}
			return;
		}
		Attributes attrs = attributes;
		if (context.shouldSendXSIType() && type != null) {
			AttributesImpl withType = attributes == null ? new AttributesImpl() : new AttributesImpl(attributes);
			withType.addAttribute(XSI, "type", context.qName2String(new QName(XSI, "type"), true), "CDATA", context.qName2String(type, true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			attrs = withType;
		}
		Serializer serializer = serializerFor(value, type, context);
		if (serializer != null) {
			serializer.serialize(name, attrs, value, context);
		} else {
			context.simpleElement(name, attrs, context.getValueAsString(value, type));
		}
	}

	private static Serializer serializerFor(Object value, QName type, SerializationContext context) {
		if (context.getTypeMapping() != null) {
			SerializerFactory factory = context.getTypeMapping().getSerializer(value.getClass(), type);
			if (factory == null) {
				factory = context.getTypeMapping().getSerializer(value.getClass(), null);
			}
			if (factory != null) {
				return (Serializer) factory.getSerializerAs(TypeFactory.MECHANISM);
			}
		}
		Method helper = Helpers.method(value.getClass(), "getSerializer", String.class, Class.class, QName.class); //$NON-NLS-1$
		return helper == null ? null : (Serializer) Helpers.call(helper, TypeFactory.MECHANISM, value.getClass(), type);
	}

	/** The value of the bean's property of this name, read through its getter. */
	static Object readField(Object bean, String fieldName) throws IOException {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				if (pd.getName().equals(fieldName) || pd.getName().equals(Introspector.decapitalize(fieldName))) {
					Method getter = pd.getReadMethod();
					if (getter != null) {
						return getter.invoke(bean);
					}
				}
			}
			Method getter = bean.getClass().getMethod("get" + fieldName); //$NON-NLS-1$
			return getter.invoke(bean);
		} catch (IntrospectionException e) {
			throw new IOException(e);
		} catch (NoSuchMethodException e) {
			throw new IOException("No getter for field " + fieldName + " of " + bean.getClass().getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		} catch (InvocationTargetException e) {
			throw new IOException(e.getCause());
		}
	}

	public String getMechanismType() {
		return TypeFactory.MECHANISM;
	}
}
