package com.ibm.team.jfs.app.xml.binding;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;

/**
 * Binds an interface to XML: each accessor of the interface annotated with
 * {@link XPathLocation} answers the nodes its XPath selects, the prefixes of the path being
 * those the interface declares with {@link Namespaces} or {@link Namespace}.
 * <p>
 * The node a binding is made for is the context of its relative paths: the document element of
 * a parsed stream, or the node given. An accessor whose type is another annotated interface (or
 * a list of such) answers bindings of the nodes it selects; each of them is copied into a
 * document of its own, so that its absolute paths start at that node.
 * <p>
 * Accessor types: String (an element's text, an attribute's value), Boolean and boolean
 * ("true" in any case is true), Integer and int, Long and long, List of String, a bound
 * interface, and List of a bound interface. What a path does not select is null (an empty list
 * for a list; false or 0 for a primitive).
 */
public class BindingFactory {

	private final XPathFactory xpathFactory = XPathFactory.newInstance();

	/** Makes the parsers of the streams bound and the documents of the nodes bound. */
	private final DocumentBuilderFactory builderFactory;

	/**
	 * @throws ParserConfigurationException if the platform's XML parser can't be set up as a
	 *             binding needs (namespace-aware, external entities not resolved)
	 */
	public BindingFactory() throws ParserConfigurationException {
		builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		builderFactory.setExpandEntityReferences(false);
		// The parser the bindings will use is made once here, so that a parser that can't be
		// set up fails the factory rather than its bindings.
		builderFactory.newDocumentBuilder();
	}

	/**
	 * Parses the stream (namespace-aware, external entities not resolved) and binds the type to
	 * its document element. The stream is read to its end but not closed.
	 */
	public <T> T createBinding(Class<T> type, InputStream in) throws IOException, SAXException {
		if (in == null) {
			throw new IllegalArgumentException("Argument in must not be null"); //$NON-NLS-1$
		}
		Document document = newBuilder().parse(in);
		return createBinding(type, document.getDocumentElement());
	}

	/**
	 * Binds the type to the node: relative paths start at it.
	 */
	public <T> T createBinding(Class<T> type, Node node) {
		if (type == null || !type.isInterface()) {
			throw new IllegalArgumentException("A binding is made for an interface"); //$NON-NLS-1$
		}
		if (node == null) {
			throw new IllegalArgumentException("Argument node must not be null"); //$NON-NLS-1$
		}
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new Binding(type, node)));
	}

	private DocumentBuilder newBuilder() {
		DocumentBuilder builder;
		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// The constructor made one with the same settings.
			throw new IllegalStateException(e);
		}
		builder.setEntityResolver(new EmptyEntityResolver());
		return builder;
	}

	/**
	 * The prefixes a bound type declares, with those of the interfaces it extends.
	 */
	private static Map<String, String> getNamespaces(Class<?> type, Map<String, String> namespaces) {
		for (Class<?> superType : type.getInterfaces()) {
			getNamespaces(superType, namespaces);
		}
		Namespaces all = type.getAnnotation(Namespaces.class);
		if (all != null) {
			for (Namespace namespace : all.value()) {
				namespaces.put(namespace.prefix(), namespace.uri());
			}
		}
		Namespace one = type.getAnnotation(Namespace.class);
		if (one != null) {
			namespaces.put(one.prefix(), one.uri());
		}
		return namespaces;
	}

	private static boolean isBound(Class<?> type) {
		return type.isInterface() && type != List.class;
	}

	private final class Binding implements InvocationHandler {
		private final Class<?> type;
		private final Node node;
		private final Map<String, String> namespaces;

		Binding(Class<?> type, Node node) {
			this.type = type;
			this.node = node;
			this.namespaces = getNamespaces(type, new HashMap<String, String>());
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				String name = method.getName();
				if ("equals".equals(name)) { //$NON-NLS-1$
					return Boolean.valueOf(proxy == args[0]);
				}
				if ("hashCode".equals(name)) { //$NON-NLS-1$
					return Integer.valueOf(System.identityHashCode(proxy));
				}
				return type.getName() + '[' + node.getNodeName() + ']';
			}
			XPathLocation location = method.getAnnotation(XPathLocation.class);
			if (location == null) {
				// An accessor redeclared by the bound type carries the annotation there.
				location = type.getMethod(method.getName(), method.getParameterTypes()).getAnnotation(XPathLocation.class);
			}
			if (location == null) {
				throw new UnsupportedOperationException(method.getName() + " has no XPathLocation"); //$NON-NLS-1$
			}
			NodeList nodes = select(location.path());
			Class<?> returnType = method.getReturnType();
			if (returnType == List.class) {
				Type elementType = method.getGenericReturnType() instanceof ParameterizedType
						? ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]
						: String.class;
				List<Object> values = new ArrayList<Object>(nodes.getLength());
				for (int i = 0; i < nodes.getLength(); i++) {
					if (elementType instanceof Class<?> && isBound((Class<?>) elementType)) {
						values.add(bind((Class<?>) elementType, nodes.item(i)));
					} else {
						values.add(nodes.item(i).getTextContent());
					}
				}
				return values;
			}
			Node first = nodes.getLength() == 0 ? null : nodes.item(0);
			if (isBound(returnType)) {
				return first == null ? null : bind(returnType, first);
			}
			String text = first == null ? null : first.getTextContent();
			return convert(text, returnType);
		}

		private NodeList select(String path) throws XPathExpressionException {
			XPath xpath = xpathFactory.newXPath();
			xpath.setNamespaceContext(new PrefixContext(namespaces));
			return (NodeList) xpath.evaluate(path, node, XPathConstants.NODESET);
		}

		private Object bind(Class<?> boundType, Node selected) {
			Document own = newBuilder().newDocument();
			own.appendChild(own.importNode(selected, true));
			return createBinding(boundType, own.getDocumentElement());
		}
	}

	private static Object convert(String text, Class<?> returnType) {
		String value = text == null ? null : text.trim();
		if (returnType == String.class || returnType == Object.class) {
			return text;
		}
		if (returnType == Boolean.class) {
			return value == null ? null : Boolean.valueOf(value);
		}
		if (returnType == boolean.class) {
			return Boolean.valueOf(value);
		}
		if (returnType == Integer.class) {
			return value == null || value.length() == 0 ? null : Integer.valueOf(value);
		}
		if (returnType == int.class) {
			return Integer.valueOf(value == null || value.length() == 0 ? 0 : Integer.parseInt(value));
		}
		if (returnType == Long.class) {
			return value == null || value.length() == 0 ? null : Long.valueOf(value);
		}
		if (returnType == long.class) {
			return Long.valueOf(value == null || value.length() == 0 ? 0L : Long.parseLong(value));
		}
		throw new UnsupportedOperationException("No binding to " + returnType.getName()); //$NON-NLS-1$
	}

	private static final class PrefixContext implements NamespaceContext {
		private final Map<String, String> namespaces;

		PrefixContext(Map<String, String> namespaces) {
			this.namespaces = namespaces;
		}

		public String getNamespaceURI(String prefix) {
			if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
				return XMLConstants.XML_NS_URI;
			}
			String uri = namespaces.get(prefix);
			return uri == null ? XMLConstants.NULL_NS_URI : uri;
		}

		public String getPrefix(String namespaceURI) {
			for (Map.Entry<String, String> entry : namespaces.entrySet()) {
				if (entry.getValue().equals(namespaceURI)) {
					return entry.getKey();
				}
			}
			return null;
		}

		public Iterator<String> getPrefixes(String namespaceURI) {
			String prefix = getPrefix(namespaceURI);
			return prefix == null ? Collections.<String> emptyIterator() : Collections.singletonList(prefix).iterator();
		}
	}
}
