// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.WebServicesEngine;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.SerializerFactory;

/**
 * The base of the generated client stubs: it holds the service, engine, endpoint, connection,
 * the template message context of each operation and the stub's properties.
 */
public abstract class Stub implements javax.xml.rpc.Stub {

	protected javax.xml.rpc.Service service;
	protected WebServicesEngine engine;
	protected URL cachedEndpoint;
	protected Connection connection;
	protected MessageContext[] messageContexts;

	private final Map<String, Object> properties = new HashMap<String, Object>();
	private String portName;

	protected Stub() {
	}

	public synchronized void _setProperty(String name, Object value) {
		if (ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
			try {
				cachedEndpoint = value == null ? null : new URL(value.toString());
			} catch (MalformedURLException e) {
				throw new JAXRPCException("Not an endpoint address: " + value, e); //$NON-NLS-1$
			}
			if (service instanceof Service) {
				connection = ((Service) service).getConnection(cachedEndpoint);
			} else {
				connection = new Connection(cachedEndpoint);
			}
		}
		properties.put(name, value);
	}

	public synchronized Object _getProperty(String name) {
		if (ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
			return cachedEndpoint == null ? null : cachedEndpoint.toString();
		}
		return properties.get(name);
	}

	public synchronized Iterator _getPropertyNames() {
		return new ArrayList<String>(properties.keySet()).iterator();
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	/** The type mapping of this encoding style ("" for literal) that the stub's engine holds. */
	protected synchronized TypeMapping getTypeMapping(String encodingStyle) {
		if (engine == null) {
			engine = new WebServicesEngine();
		}
		return engine.getTypeMapping(encodingStyle);
	}

	/** Gives a template message context the stub's type mapping for its encoding style and the stub's properties. */
	protected synchronized void primeMessageContext(MessageContext mc) {
		mc.setTypeMapping(getTypeMapping(mc.getEncodingStyle()));
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			mc.setProperty(e.getKey(), e.getValue());
		}
		if (portName != null) {
			mc.setProperty("portName", portName); //$NON-NLS-1$
		}
	}

	/**
	 * The value as an instance of the class: itself when it is one, an array from a collection or
	 * from another array, a list from an array, a number of another class from a number.
	 */
	protected Object convert(Object value, Class type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (type.isArray() && (value instanceof Collection || value.getClass().isArray())) {
			List items = value instanceof Collection ? new ArrayList((Collection) value) : Arrays.asList(toObjects(value));
			Object array = Array.newInstance(type.getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(array, i, convert(items.get(i), type.getComponentType()));
			}
			return array;
		}
		if (value.getClass().isArray() && type.isAssignableFrom(ArrayList.class)) {
			return new ArrayList(Arrays.asList(toObjects(value)));
		}
		if (value.getClass().isArray() && type.isAssignableFrom(Vector.class)) {
			return new Vector(Arrays.asList(toObjects(value)));
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Integer.class || type == int.class) {
				return Integer.valueOf(n.intValue());
			}
			if (type == Long.class || type == long.class) {
				return Long.valueOf(n.longValue());
			}
			if (type == Short.class || type == short.class) {
				return Short.valueOf(n.shortValue());
			}
			if (type == Byte.class || type == byte.class) {
				return Byte.valueOf(n.byteValue());
			}
			if (type == Double.class || type == double.class) {
				return Double.valueOf(n.doubleValue());
			}
			if (type == Float.class || type == float.class) {
				return Float.valueOf(n.floatValue());
			}
		}
		if (value instanceof Boolean && type == boolean.class) {
			return value;
		}
		throw new ClassCastException("Cannot convert " + value.getClass().getName() + " to " + type.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Object[] toObjects(Object array) {
		Object[] items = new Object[Array.getLength(array)];
		for (int i = 0; i < items.length; i++) {
			items[i] = Array.get(array, i);
		}
		return items;
	}

	/**
	 * One call of an operation: it writes the request's parts with their serializers; this
	 * stand-in engine has no transport, so the call then fails with a fault that says so.
	 */
	public static class Invoke {

		private final Stub stub;
		private final Connection connection;
		private final MessageContext messageContext;
		private final Object[] parameters;

		public Invoke(Stub stub, Connection connection, MessageContext messageContext, Object[] parameters) {
			this.stub = stub;
			this.connection = connection;
			this.messageContext = messageContext;
			this.parameters = parameters == null ? new Object[0] : parameters.clone();
		}

		/** The request body: each request part written by its serializer. */
		public String writeRequest() throws WebServicesFault {
			OperationDesc op = messageContext.getOperation();
			StringWriter out = new StringWriter();
			TypeMapping tm = messageContext.getTypeMapping();
			Object sendType = messageContext.getProperty("send_type_attr"); //$NON-NLS-1$
			SerializationContext context = new SerializationContext(out, tm, !Boolean.FALSE.equals(sendType));
			ParameterDesc[] parts = op == null ? new ParameterDesc[0] : op.getParameters();
			try {
				for (int i = 0; i < parts.length && i < parameters.length; i++) {
					Object value = parameters[i];
					if (value == null) {
						continue;
					}
					SerializerFactory factory = tm == null ? null : tm.getSerializer(value.getClass(), parts[i].getTypeQName());
					if (factory != null) {
						Serializer s = (Serializer) factory.getSerializerAs(null);
						s.serialize(parts[i].getQName(), null, value, context);
					} else {
						context.simpleElement(parts[i].getQName(), null, context.getValueAsString(value, parts[i].getTypeQName()));
					}
				}
			} catch (IOException e) {
				throw WebServicesFault.makeFault(e);
			} catch (RuntimeException e) {
				throw WebServicesFault.makeFault(e);
			}
			return out.toString();
		}

		/** Writes the request, then fails: this engine cannot reach a server. */
		public Vector invoke() throws WebServicesFault {
			writeRequest();
			OperationDesc op = messageContext.getOperation();
			URL endpoint = connection == null ? null : connection.getEndpoint();
			throw new WebServicesFault("Operation " + (op == null ? null : op.getName()) + " was not sent to " + endpoint //$NON-NLS-1$ //$NON-NLS-2$
					+ ": this stand-in web-services engine has no transport to reach a server"); //$NON-NLS-1$
		}
	}
}
