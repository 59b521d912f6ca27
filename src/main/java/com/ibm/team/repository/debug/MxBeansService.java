/*
 * Exposes the platform JMX server as a browsable REST resource where MBeans are listed by object
 * name, attributes can be read and written, and operations can be invoked from generated HTML
 * forms. Each request builds a fresh MBean wrapper from the server's MBeanInfo, and that wrapper
 * produces MBeanAttribute and MBeanOperation views that read live values when built. Writes and
 * invocations go back through the same platform server. The two nested filter classes turn
 * open-type CompositeData and TabularData into plain maps and lists for serialization, and
 * setValue rebuilds those open types from parsed maps and lists before writing.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.dto.Link;
import com.ibm.juno.core.html.SimpleHtmlWriter;
import com.ibm.juno.core.utils.ClassUtils;
import com.ibm.juno.core.utils.StringUtils;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestUtils;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.juno.server.labels.ResourceLink;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.servlet.http.HttpServletResponse;

/**
 * Traverses JMX Managed Beans to present their attributes and operations.
 */
@RestResource(
	path="/mxBeans",
	messages="nls/messages",
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="propertyName")
	},
	filters= {
		MxBeansService.CompositeDataMap.class,
		MxBeansService.TabularDataMap.class
	}
)
public class MxBeansService extends DebugRestServlet {

	// Message keys resolved per request through req.getMessage, so labels and error texts follow
	// the request's locale bundle.
	private static final String NLS_MBean_attributes = "MxBeansService.MBean_attributes";
	private static final String NLS_MBean_operations = "MxBeansService.MBean_operations";
	private static final String NLS_noWriteableAttributes = "MxBeansService.noWriteableAttributes";
	private static final String NLS_operationNotFound = "MxBeansService.operationNotFound";
	private static final String NLS_attributeNotFound = "MxBeansService.attributeNotFound";
	private static final String NLS_cannotSetUnwritableAttribute = "MxBeansService.cannotSetUnwritableAttribute";

	// Every read, write and invoke in this class goes through this one platform server; no other
	// MBean server is consulted.
	private MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

	@RestMethod(name="GET", path="/")
	public Collection<BeanDescription> getBeanDescriptions(RestRequest req) throws Exception {
		// A TreeMap keyed by the object name string makes the listing come out sorted by name. It
		// also means two instances with the same name string would keep only the last.
		Map<String,BeanDescription> m = new TreeMap<String,BeanDescription>();
		// Null name and null query match every registered MBean. Each BeanDescription builds two
		// MBean wrappers, so listing reads every attribute value of every bean.
		for (ObjectInstance oi : mBeanServer.queryMBeans(null, null))
			m.put(oi.getObjectName().toString(), new BeanDescription(req, oi));
		return m.values();
	}

	@RestMethod(name="GET", path="/{objectName}")
	public List<ResourceDescription> getBean(RestRequest req, @Attr ObjectName objectName) throws Exception {
		// Holds at most two entries, one for attributes and one for operations. A section with
		// zero entries is left out rather than shown empty.
		List<ResourceDescription> l = new ArrayList<ResourceDescription>(2);
		List<MBeanAttribute> a = getBeanAttributes(req, objectName);
		if (a.size() > 0) {
			// The label carries the count, for example "Attributes (5)" when the bean has five
			// attributes; the link is the encoded object name plus "/attributes".
			l.add(new ResourceDescription(req,
				RestUtils.encode(objectName.toString()) + "/attributes",
				req.getMessage(NLS_MBean_attributes) + " (" + a.size() + ")"
			));
		}
		List<MBeanOperation> o = getBeanOperations(req, objectName);
		if (o.size() > 0) {
			l.add(new ResourceDescription(req,
				RestUtils.encode(objectName.toString()) + "/operations",
				req.getMessage(NLS_MBean_operations) + " (" + o.size() + ")"
			));
		}

		return l;
	}

	@RestMethod(
		name="GET",
		path="/{objectName}/attributes",
		properties={
			@Property(name="HtmlDocSerializer.addLinks", value="{modify:'$R{requestURI}/form'}")
		}
	)
	public List<MBeanAttribute> getBeanAttributes(RestRequest req, @Attr ObjectName objectName) throws Exception {
		// Builds a new wrapper, which yields 404 if the name is not registered. Every attribute
		// value is fetched as it is built.
		return getMBean(req, objectName).getAttributes();
	}

	@RestMethod(name="GET", path="/{objectName}/attributes/{attribute}")
	public Object getBeanAttribute(RestRequest req, @Attr ObjectName objectName, @Attr String attribute) throws Exception {
		// Returns only the raw value. A failed read leaves value null and puts the message in the
		// unreturned error field, so the caller gets null rather than an error.
		return getMBean(req, objectName).getAttribute(attribute).value;
	}

	@RestMethod(name="GET", path="/{objectName}/attributes/form")
	public ReaderResource getBeanAttributeForm(RestRequest req, @Attr ObjectName objectName) throws Exception {
		// Tracks whether any row was written, so a bean with no editable attributes gets a message
		// instead of an empty table and a submit button.
		boolean hasAttrs = false;

		SimpleHtmlWriter w = new SimpleHtmlWriter();
		w.sTag("table");
		for (MBeanAttribute a : getBeanAttributes(req, objectName)) {
			// Only attributes that are writable and whose current value could be read get a row.
			// An unreadable one has no value to prefill and would be skipped by the POST anyway.
			if (a.writeable && a.error == null) {
				hasAttrs = true;
				// The input name is the attribute name, which is the key setBeanAttributes later
				// looks up with getAttribute.
				String n = a.name.getName();
				w
					.sTag("tr")
						.sTag("th").encodeText(n).eTag("th")
						.sTag("th").append(a.type).eTag("th")
						.sTag("td").oTag("input").attr("name",n,true).attr("type","text").attr("value",a.value,true).cTag().eTag("td")
					.eTag("tr");
			}
		}
		w.eTag("table");
		// The page template reads the "table" and "button" request attributes; in the
		// no-attributes case "button" is simply not set.
		if (! hasAttrs)
			req.setAttribute("table", req.getMessage(NLS_noWriteableAttributes));
		else {
			req.setAttribute("button", "<button type='submit'>POST</button><br>");
			req.setAttribute("table", w);
		}
		return req.getReaderResource("MxBeans_attrFormPage.html", true);
	}

	@RestMethod(name="POST", path="/{objectName}/attributes")
	public Redirect setBeanAttributes(RestRequest req, @Attr ObjectName objectName, @Content ObjectMap content) throws Exception {
		// One wrapper is shared by all keys of the posted map, so the bean's info is fetched once
		// per request.
		MBean b = getMBean(req, objectName);
		// Each key is handled on its own. An unknown name, a parse failure or a refused write is
		// printed to stderr and the remaining keys are still tried, so the POST never fails as a
		// whole.
		for (String attr : content.keySet()) {
			try {
				MBeanAttribute a = b.getAttribute(attr);  // May throw an exception.
				// The parse type comes from the attribute's current value: CompositeData parses as
				// a map, TabularData as a list, and anything else uses the declared JMX type name.
				Object newValue = content.get(a.getParseType(), attr);
				// Null results, such as an empty form field, leave the attribute untouched rather
				// than writing null.
				if (newValue != null)
					a.setValue(newValue);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		// Redirects back to the same URI, so the browser reloads the attribute listing after the
		// post.
		return new Redirect(req.getRequestURI());
	}

	@RestMethod(name="PUT", path="/{objectName}/attributes/{attribute}")
	public Redirect setBeanAttribute(RestRequest req, @Attr ObjectName objectName, @Attr String attr) throws Exception {
		// Unlike the bulk POST, any failure here propagates: 404 for an unknown bean or attribute,
		// 400 for a read-only one.
		MBean b = getMBean(req, objectName);
		MBeanAttribute a = b.getAttribute(attr);
		Object newValue = req.getInput(a.getParseType());
		a.setValue(newValue);
		return new Redirect(req.getRequestURI());
	}

	@RestMethod(
		name="GET",
		path="/{objectName}/operations"
	)
	public List<MBeanOperation> getBeanOperations(RestRequest req, @Attr ObjectName objectName) throws Exception {
		// Operations are listed in the order the bean's MBeanInfo reports them.
		return getMBean(req, objectName).getOperations();
	}

	@RestMethod(
		name="GET",
		path="/{objectName}/operations/{operation}"
	)
	public ReaderResource getBeanOperationForm(RestRequest req, @Attr ObjectName objectName, @Attr String operation) throws Exception {
		// The operation segment may be either the full "name(types)" form from the operation link
		// or the bare name; see getOperation.
		MBeanOperation op = getMBean(req, objectName).getOperation(operation);

		SimpleHtmlWriter w = new SimpleHtmlWriter();
		w.sTag("table");
		// One text input per argument, named by its index, for example args[0] and args[1] for a
		// two-argument operation. The order matches argTypes, which invokeOperation parses
		// against.
		for (int i = 0; i < op.argTypes.length; i++) {
			w
				.sTag("tr")
					.sTag("th")
						.append("args[").append(i).append("] (").append(op.argTypes[i].getReadableName()).append("):")
					.eTag("th")
					.sTag("td").oTag("input").attr("name",i).attr("type","text").attr("value","").cTag().eTag("td")
				.eTag("tr");
		}
		w.eTag("table");
		req.setAttribute("table", w);
		return req.getReaderResource("MxBeans_opFormPage.html", true);
	}

	@RestMethod(name="POST", path="/{objectName}/operations/{operation}/*")
	public Object invokeOperation(RestRequest req, @Attr ObjectName objectName, @Attr String operation) throws Exception {
		MBeanOperation op = getMBean(req, objectName).getOperation(operation);
		// The request body is parsed as a sequence of values converted to argTypes in order, so
		// the argument count and types must match the chosen signature.
		Object[] args = req.getReaderParser().parseArgs(req.getReader(), -1, op.argTypes);
		return op.invoke(args);
	}

	private MBean getMBean(RestRequest req, ObjectName objectName) {
		// Not cached: each call re-queries the server, so results always reflect current state at
		// the cost of repeated lookups.
		return new MBean(req, objectName);
	}

	// One row of the top-level listing. Attributes and operations stay null when the bean has
	// none, so no empty link is rendered.
	public class BeanDescription {
		public Link name;
		public Link attributes, operations;

		@SuppressWarnings("synthetic-access")
		private BeanDescription(RestRequest req, ObjectInstance oi) throws Exception {
			ObjectName on = oi.getObjectName();
			String n = RestUtils.encode(on.toString());
			this.name = new ResourceLink(req, n);
			int numAttrs = getBeanAttributes(req, on).size();
			if (numAttrs > 0)
				this.attributes = new ResourceLink(req, n + "/attributes");
			int numOps = getBeanOperations(req, on).size();
			if (numOps > 0)
				this.operations = new ResourceLink(req, n + "/operations");
		}
	}

	// Request-scoped wrapper around one registered MBean's metadata. It only hands out attribute
	// and operation views and does not itself read values.
	public class MBean {
		private ObjectName objectName;
		private MBeanInfo beanInfo;
		private RestRequest req;

		private MBean(RestRequest req, ObjectName objectName) throws RestException {
			this.req = req;
			this.objectName = objectName;
			try {
				// Only lookup failures are mapped: a missing bean becomes 404, and introspection
				// or reflection problems become 500.
				beanInfo = mBeanServer.getMBeanInfo(this.objectName);
			} catch (InstanceNotFoundException e) {
				throw new RestException(HttpServletResponse.SC_NOT_FOUND, e);
			} catch (IntrospectionException e) {
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
			} catch (ReflectionException e) {
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
			}
		}

		@SuppressWarnings("synthetic-access")
		public List<MBeanAttribute> getAttributes() {
			List<MBeanAttribute> l = new ArrayList<MBeanAttribute>(beanInfo.getAttributes().length);
			for (MBeanAttributeInfo ai : beanInfo.getAttributes())
				l.add(new MBeanAttribute(req, objectName, ai));
			return l;
		}

		/**
		 * Matching is exact and case-sensitive on the JMX attribute name. A miss becomes 404 with
		 * a localized message.
		 */
		public MBeanAttribute getAttribute(String name) {
			for (MBeanAttributeInfo ai : beanInfo.getAttributes())
				if (ai.getName().equals(name))
					return new MBeanAttribute(req, objectName, ai);
			throw new RestException(HttpServletResponse.SC_NOT_FOUND, req.getMessage(NLS_attributeNotFound));
		}

		@SuppressWarnings("synthetic-access")
		public List<MBeanOperation> getOperations() throws Exception {
			List<MBeanOperation> l = new LinkedList<MBeanOperation>();
			for (MBeanOperationInfo opInfo : beanInfo.getOperations()) {
				l.add(new MBeanOperation(req, objectName, this, opInfo));
			}
			return l;
		}

		/**
		 * Tries the full name first, then the bare name, in list order. With overloaded operations
		 * a bare name therefore picks the first overload MBeanInfo reports. Each call rebuilds the
		 * whole list.
		 */
		public MBeanOperation getOperation(String name) throws Exception {
			for (MBeanOperation o : getOperations())
				if (o.name.getName().equals(name) || o.simpleName.equals(name))
					return o;
			throw new RestException(HttpServletResponse.SC_NOT_FOUND, req.getMessage(NLS_operationNotFound));
		}
	}


	// A snapshot of one attribute taken when it is built. value and error are set from a single
	// read, and at most one of them is non-null.
	public class MBeanAttribute {

		public Link name;
		public String type;
		public Object value;
		public String description;
		public String error;
		public boolean writeable;

		private ObjectName objectName;
		private MBeanAttributeInfo ai;
		private RestRequest req;

		private MBeanAttribute(RestRequest req, ObjectName objectName, MBeanAttributeInfo ai) {
			this.req = req;
			this.objectName = objectName;
			this.ai = ai;
			this.name = new ResourceLink(req, "{0}/attributes/{1}", RestUtils.encode(objectName.toString()), ai.getName());
			type = ClassUtils.getReadableClassName(ai.getType());
			description = ai.getDescription();
			writeable = ai.isWritable();
			// Read failures are kept as a message instead of thrown, so one unreadable attribute
			// does not break listing the whole bean.
			try {
				value = mBeanServer.getAttribute(objectName, ai.getName());
			} catch (Exception e) {
				error = e.getLocalizedMessage();
			}
		}

		/**
		 * Maps open types to the generic map and list forms the parser can fill. setValue then
		 * converts those back to CompositeData or TabularData using the original types.
		 */
		protected ClassMeta<?> getParseType() {
			if (value instanceof CompositeData)
				return req.getBeanContext().getClassMeta(ObjectMap.class);
			else if (value instanceof TabularData)
				return req.getBeanContext().getClassMeta(ObjectList.class);
			else
				return req.getBeanContext().getClassMetaFromString(ai.getType());
		}

		@SuppressWarnings("unchecked")
		protected void setValue(Object o) throws Exception {
			// Checked before any conversion, so a read-only attribute fails with 400 before the
			// server is touched.
			if (! writeable)
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, req.getMessage(NLS_cannotSetUnwritableAttribute));
			if (value instanceof CompositeData) {
				CompositeData old = (CompositeData)value;
				// Reuses the old value's CompositeType, so the posted map must have exactly the
				// keys and item types that type declares, or CompositeDataSupport throws.
				value = new CompositeDataSupport(old.getCompositeType(), (Map<String,Object>)o);
			} else if (value instanceof TabularData) {
				TabularData old = (TabularData)value;
				// A fresh table of the same TabularType is filled row by row with the old row
				// type, which replaces all existing rows rather than merging.
				TabularData td = new TabularDataSupport(old.getTabularType());
				for (ObjectMap m : ((ObjectList)o).elements(ObjectMap.class))
					td.put(new CompositeDataSupport(old.getTabularType().getRowType(), m));
				value = td;
			} else {
				value = o;
			}
			// The local value has already changed when this call runs, so a refused write still
			// leaves the object holding the new value. The object is discarded after the request.
			mBeanServer.setAttribute(objectName, new Attribute(name.getName(), value));
		}
	}

	// One operation with its signature resolved twice: as JMX type name strings for invoke, and as
	// parse types for reading arguments.
	public class MBeanOperation {

		public Link name;
		public String description;
		public String[] argDescriptions;
		public String returnType;
		public int impact;
		private String simpleName;

		private MBeanOperationInfo oi;
		private MBean mBean;

		private ClassMeta<?>[] argTypes;
		private String[] signature;

		private MBeanOperation(RestRequest req, ObjectName objectName, MBean mBean, MBeanOperationInfo oi) {
			this.mBean = mBean;
			this.oi = oi;
			MBeanParameterInfo[] pi = oi.getSignature();
			signature = new String[pi.length];
			argDescriptions = new String[pi.length];
			argTypes = new ClassMeta[pi.length];
			// signature keeps the raw JMX type names that mBeanServer.invoke needs to pick the
			// right overload. argTypes are resolved from them through the servlet's bean context.
			for (int i = 0; i < pi.length; i++) {
				signature[i] = pi[i].getType();
				argTypes[i] = getBeanContext().getClassMetaFromString(signature[i]);
				argDescriptions[i] = pi[i].getDescription();
			}
			simpleName = oi.getName();
			// The link name includes the argument types, so overloads get distinct links, and the
			// whole string is URL-encoded as one path segment.
			String n = oi.getName() + '(' + StringUtils.join(argTypes, ',') + ')';
			this.name = new ResourceLink(req, "{0}/operations/{1}", RestUtils.encode(objectName.toString()), RestUtils.encode(n));
			description = oi.getDescription();
			returnType = ClassUtils.getReadableClassName(oi.getReturnType());
			impact = oi.getImpact();
		}

		private Object invoke(Object[] args) {
			try {
				// The bean is identified through the owning wrapper's name, so the operation is
				// invoked on the same MBean it was read from.
				ObjectName objectName = mBean.objectName;
				String opName = oi.getName();
				return mBeanServer.invoke(objectName, opName, args, signature);
			} catch (InstanceNotFoundException e) {
				throw new RestException(HttpServletResponse.SC_NOT_FOUND, e);
			} catch (ReflectionException e) {
				// Unwraps the exception thrown by the operation itself when there is one, so the
				// 500 response reports the real cause instead of the JMX wrapper.
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, getTargetException(e));
			} catch (MBeanException e) {
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, getTargetException(e));
			}
		}
	}

	//-------------------------------------------------------------------------------------------------------------------
	// Serialization filters
	//-------------------------------------------------------------------------------------------------------------------

	@SuppressWarnings("serial")
	public static class CompositeDataMap extends ObjectMap {
		/**
		 * Copies every key the composite type declares. A key whose lookup throws gets the
		 * exception message as its value, so one bad item does not abort the conversion.
		 */
		public CompositeDataMap(CompositeData d) {
			for (String key : d.getCompositeType().keySet()) {
				try {
					put(key, d.get(key));
				} catch (Exception e) {
					put(key, e.getMessage());
				}
			}
		}
	}

	@SuppressWarnings("serial")
	public static class TabularDataMap extends ObjectList {
		public TabularDataMap(TabularData d) {
			// Holds only the row values (CompositeData); the table's index keys are not kept. Rows
			// are converted in turn by CompositeDataMap.
			addAll(d.values());
		}
	}

	//-------------------------------------------------------------------------------------------------------------------
	// Utility methods
	//-------------------------------------------------------------------------------------------------------------------

	private Exception getTargetException(ReflectionException e) {
		// Falls back to the wrapper itself when it carries no target exception, so the caller
		// never receives null.
		Exception e2 = e.getTargetException();
		return (e2 == null ? e : e2);
	}

	private Exception getTargetException(MBeanException e) {
		// Same fallback as the ReflectionException variant: the wrapped cause if present,
		// otherwise the MBeanException.
		Exception e2 = e.getTargetException();
		return (e2 == null ? e : e2);
	}
}
