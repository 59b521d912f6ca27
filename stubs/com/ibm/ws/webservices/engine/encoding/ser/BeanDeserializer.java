// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Builds a bean from its element's attributes and child elements. The hooks take one attribute or
 * child each and set the field that the type description names for it; generated subclasses set
 * their own fields.
 */
public class BeanDeserializer implements Deserializer {

	private static final long serialVersionUID = 1L;

	protected final Class javaType;
	protected final QName xmlType;
	protected final TypeDesc typeDesc;
	/** The bean being built. */
	protected Object value;

	public BeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		this.javaType = javaType;
		this.xmlType = xmlType;
		this.typeDesc = typeDesc;
	}

	/** Makes the empty bean whose fields the hooks then set. */
	public void createValue() {
		try {
			value = javaType.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make a " + javaType.getName(), e); //$NON-NLS-1$
		}
	}

	/** Sets the element field of this name from its text; false when the description has no such field. */
	protected boolean tryElementSetFromString(QName qName, String strValue) {
		FieldDesc field = field(qName, true);
		return field != null && set(field, strValue, true);
	}

	/** Sets the attribute field of this name from its text; false when the description has no such field. */
	protected boolean tryAttributeSetFromString(QName qName, String strValue) {
		FieldDesc field = field(qName, false);
		return field != null && set(field, strValue, true);
	}

	/** Sets the element field of this name to a value already built; false when the description has no such field. */
	protected boolean tryElementSetFromObject(QName qName, Object objValue) {
		FieldDesc field = field(qName, true);
		return field != null && set(field, objValue, false);
	}

	/** Sets the repeated element field of this name from the list of its values; false when the description has no such field. */
	protected boolean tryElementSetFromList(QName qName, List listValue) {
		FieldDesc field = field(qName, true);
		return field != null && set(field, listValue, false);
	}

	private FieldDesc field(QName qName, boolean element) {
		if (typeDesc == null) {
			return null;
		}
		for (FieldDesc field : typeDesc.getFields()) {
			if (field.isElement() == element && qName.equals(field.getXmlName())) {
				return field;
			}
		}
		return null;
	}

	private boolean set(FieldDesc field, Object v, boolean fromText) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors()) {
				Method setter = pd.getWriteMethod();
				if (setter != null && (pd.getName().equals(field.getFieldName()) || pd.getName().equals(Introspector.decapitalize(field.getFieldName())))) {
					Class type = setter.getParameterTypes()[0];
					Object arg = v;
					if (fromText) {
						arg = SimpleDeserializer.convert((String) v, type);
					} else if (v instanceof List && type.isArray()) {
						List list = (List) v;
						arg = Array.newInstance(type.getComponentType(), list.size());
						for (int i = 0; i < list.size(); i++) {
							Array.set(arg, i, list.get(i));
						}
					}
					setter.invoke(value, arg);
					return true;
				}
			}
			return false;
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	public String getMechanismType() {
		return TypeFactory.MECHANISM;
	}
}
