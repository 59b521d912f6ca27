/*
 * Client-side SOAP proxy for the classification service. Each of the five public methods sends one
 * document/literal request object to the endpoint given at construction and returns the matching
 * response object. Loading the class builds one static operation descriptor per operation. The
 * constructor then registers the Java-to-XML type mappings and opens a connection for the
 * endpoint. On each call, a synchronized helper builds and caches a template MessageContext at
 * that operation's fixed slot, clones it, and wraps the clone in an Invoke; the public method runs
 * it and unwraps the first returned value.
 */
package com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION;

import com.ibm.ram.ccmdb.ws.CLASSSPEC;
import com.ibm.ram.ccmdb.ws.CLASSSTRUCTUREKeyType;
import com.ibm.ram.ccmdb.ws.CLASSSTRUCTUREMboKeySetType;
import com.ibm.ram.ccmdb.ws.CLASSUSEWITH;
import com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.MXBooleanQueryType;
import com.ibm.ram.ccmdb.ws.MXBooleanType;
import com.ibm.ram.ccmdb.ws.MXLangStringType;
import com.ibm.ram.ccmdb.ws.MXLongQueryType;
import com.ibm.ram.ccmdb.ws.MXLongType;
import com.ibm.ram.ccmdb.ws.MXStringQueryType;
import com.ibm.ram.ccmdb.ws.MXStringType;
import com.ibm.ram.ccmdb.ws.OperandModeType;
import com.ibm.ram.ccmdb.ws.ProcessingActionType;
import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONQueryType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONSetType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECUSEWITHType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSTRUCTUREType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSUSEWITHType;
import com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws._RAMCLASSIFICATIONQu_1134337859_CLASSSTRUCTURE;
import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;
import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

/**
 * The class declares only five static operation descriptors and five slot indexes of its own. The
 * service, engine, connection, cachedEndpoint and messageContexts fields come from Stub and are
 * filled in by the constructor.
 */
public class RAMCLASSIFICATIONSOAP11BindingStub extends Stub implements RAMCLASSIFICATIONPortType {
	/**
	 * The constructor accepts a null endpointURL, but every later call on such a stub fails,
	 * because each public method checks cachedEndpoint first and throws NoEndPointException.
	 */
	public RAMCLASSIFICATIONSOAP11BindingStub(URL endpointURL, Service service) throws WebServicesFault {
		// A null service is replaced with a fresh engine Service, so the stub can be built on its
		// own. A service supplied by the caller must be the engine's client Service, because the
		// lines below cast it to that class.
		if (service == null) {
			super.service = new com.ibm.ws.webservices.engine.client.Service();
		} else {
			super.service = service;
		}

		// The engine must be set before any template MessageContext is built, since each one is
		// constructed from super.engine.
		super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
		// Mappings are registered here, before any call can run, so request beans can be written
		// and response elements read back as the bean classes listed in initTypeMapping.
		initTypeMapping();

		// This field is also the guard that every operation method checks before doing any work.
		super.cachedEndpoint = endpointURL;
		// One connection per stub, made for this endpoint, is shared by every Invoke the five
		// helpers create.
		super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
		// There is one slot per operation, addressed by the index fields 0 to 4, and each slot
		// stays null until that operation's first call. For example, a first delete call fills
		// slot 4 and a later create call fills slot 3, while slots 0 to 2 stay empty until their
		// operations run. Adding an operation needs a larger array and an unused index.
		super.messageContexts = new MessageContext[5];
	}

	/**
	 * Registers a serializer and deserializer factory pair for each Java class the operations send
	 * or receive, keyed by its XML schema type. Four kinds of factory appear: enum factories for
	 * token enumerations, simple factories for built-in values, simple-bean factories for the MX
	 * value wrappers, and bean factories for structured element types.
	 */
	private void initTypeMapping() {
		// The mapping is fetched under the empty encoding-style key, the same key every template
		// MessageContext sets with setEncodingStyle, so calls made later find these registrations.
		TypeMapping typeMapping = super.getTypeMapping("");

		// These scratch locals are reused by every block below. Each block assigns what it reads
		// before using it, so a compTypeQName left over from an earlier block is never passed to
		// the bean factories, which take no component type.
		Class javaType = null;
		QName xmlType = null;
		QName compTypeQName = null;
		SerializerFactory sf = null;
		DeserializerFactory df = null;

		// Enumeration classes are written as their string value over the schema token type, which
		// is passed as compTypeQName.
		javaType = com.ibm.ram.ccmdb.ws.ProcessingActionType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
		sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		// A pair is registered when at least one factory was created; if both are null the type is
		// skipped without error. The engine TypeMapping is cast to the JAX-RPC interface to reach
		// its four-argument register method.
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This second enumeration uses the same token-based pattern as the one above, with its own
		// schema type name.
		javaType = com.ibm.ram.ccmdb.ws.OperandModeType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
		sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The wrapper Boolean is bound to the change-indicator schema type, with xsd boolean as
		// the component type.
		javaType = java.lang.Boolean.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
		sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The same registration for primitive boolean covers bean properties and values declared
		// with the primitive type rather than the wrapper.
		javaType = boolean.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
		sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The operator enumeration used in query wrappers follows the same token pattern as the
		// other enums.
		javaType = com.ibm.ram.ccmdb.ws.QueryOperatorType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
		sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// Both Java boolean forms are registered a second time, now under the BooleanType schema
		// type, so one Java type is linked to two schema types.
		javaType = java.lang.Boolean.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
		sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the primitive counterpart of the BooleanType registration above.
		javaType = boolean.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
		sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// A schema type whose component type is xsd string is bound directly to String, with no
		// bean class of its own.
		javaType = java.lang.String.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
		compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
		sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
		df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The MX wrapper types use simple-bean factories, which are created from the Java class
		// and schema type alone, with no component type.
		javaType = com.ibm.ram.ccmdb.ws.MXStringType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
		sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The language-tagged string wrapper gets its own registration, separate from the plain
		// string wrapper.
		javaType = com.ibm.ram.ccmdb.ws.MXLangStringType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXLangStringType");
		sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The long-valued wrapper follows the same simple-bean pattern.
		javaType = com.ibm.ram.ccmdb.ws.MXLongType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
		sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The boolean-valued wrapper also uses a simple-bean factory, unlike the plain Boolean
		// registrations above, which use simple factories.
		javaType = com.ibm.ram.ccmdb.ws.MXBooleanType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType");
		sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// Query-side wrappers are separate Java classes and schema types from the value wrappers,
		// so each needs its own registration.
		javaType = com.ibm.ram.ccmdb.ws.MXStringQueryType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType");
		sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the long query wrapper, paired with its own schema type.
		javaType = com.ibm.ram.ccmdb.ws.MXLongQueryType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType");
		sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the boolean query wrapper, the last of the simple-bean registrations.
		javaType = com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType");
		sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// Structured element types use the full bean factories, which read and write the bean's
		// properties as parts of the schema type.
		javaType = com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSTRUCTUREType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSTRUCTUREType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This bean type is for the CLASSSPEC element inside a classification record.
		javaType = com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSPECType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This bean type is for the CLASSUSEWITH element inside a classification record.
		javaType = com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSUSEWITHType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSUSEWITHType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This bean type is for the CLASSSPECUSEWITH element inside a classification record.
		javaType = com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECUSEWITHType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSPECUSEWITHType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The set type is the collection bean that appears in the request and response wrappers.
		javaType = com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONSetType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSetType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The query type holds the search criteria; its nested parts are registered next under
		// their own names.
		javaType = com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONQueryType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONQueryType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// Anonymous types nested in the query schema are named by a QName whose local part starts
		// with '>' and names the enclosing type and element. This Java class must stay paired with
		// exactly this QName.
		javaType = com.ibm.ram.ccmdb.ws._RAMCLASSIFICATIONQu_1134337859_CLASSSTRUCTURE.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCLASSIFICATIONQueryType>CLASSSTRUCTURE");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The '>>' prefix marks a type two levels deep, inside the CLASSSTRUCTURE element of the
		// query type.
		javaType = com.ibm.ram.ccmdb.ws.CLASSSPEC.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMCLASSIFICATIONQueryType>CLASSSTRUCTURE>CLASSSPEC");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the second nested element type under the same query CLASSSTRUCTURE element.
		javaType = com.ibm.ram.ccmdb.ws.CLASSUSEWITH.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMCLASSIFICATIONQueryType>CLASSSTRUCTURE>CLASSUSEWITH");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The key type identifies a single record.
		javaType = com.ibm.ram.ccmdb.ws.CLASSSTRUCTUREKeyType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREKeyType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// The key-set type groups several key entries.
		javaType = com.ibm.ram.ccmdb.ws.CLASSSTRUCTUREMboKeySetType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREMboKeySetType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// Request wrappers come next, one per operation. Each is the parameter class named in one
		// of the five operation descriptors below, so it must stay registered for that operation's
		// request to be written.
		javaType = com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCLASSIFICATIONType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the request wrapper for the query operation.
		javaType = com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATIONType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the request wrapper for the sync operation.
		javaType = com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCLASSIFICATIONType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the request wrapper for the update operation.
		javaType = com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCLASSIFICATIONType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the request wrapper for the delete operation.
		javaType = com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCLASSIFICATIONType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// Response wrappers are the classes each public method casts its result to, so their
		// deserializers decide whether the direct cast in those methods succeeds.
		javaType = com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONResponseType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCLASSIFICATIONResponseType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the response wrapper for the query operation.
		javaType = com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONResponseType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATIONResponseType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the response wrapper for the sync operation.
		javaType = com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONResponseType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCLASSIFICATIONResponseType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the response wrapper for the delete operation.
		javaType = com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONResponseType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCLASSIFICATIONResponseType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

		// This is the response wrapper for the update operation, the last registration.
		javaType = com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONResponseType.class;
		xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCLASSIFICATIONResponseType");
		sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
		df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
		if (sf != null || df != null) {
			((javax.xml.rpc.encoding.TypeMapping) typeMapping).register(javaType, xmlType, sf, df);
		}

	}

	/**
	 * One descriptor is shared by every instance. It is null only until the static block at the
	 * end of the class runs _staticInit.
	 */
	private static OperationDesc _queryRAMCLASSIFICATIONOperation0 = null;

	/**
	 * Builds the query operation with one parameter element carrying QueryRAMCLASSIFICATIONType
	 * and one return element read as QueryRAMCLASSIFICATIONResponseType, both in the schema
	 * namespace. It assigns the static field itself and also returns it, and _staticInit then
	 * stores that same object in the field again.
	 */
	private static OperationDesc _getqueryRAMCLASSIFICATIONOperation0() {
		ParameterDesc[] _params0 = { new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATION"),
				(byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATIONType"),
				com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONType.class, false, false, false, false, true, false) };
		// partName and partQNameString tie the parameter to its WSDL message part, and must name
		// the same element as the QName passed to the constructor above.
		_params0[0].setOption("partName", "QueryRAMCLASSIFICATION");
		_params0[0].setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMCLASSIFICATION");

		// The return descriptor uses the response element QName and the response class that the
		// public method later casts to.
		ParameterDesc _returnDesc0 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"QueryRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo",
				"QueryRAMCLASSIFICATIONResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONResponseType.class, true, false,
				false, false, true, false);
		_returnDesc0.setOption("partName", "QueryRAMCLASSIFICATIONResponse");
		_returnDesc0.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMCLASSIFICATIONResponse");
		// No faults are declared, so any fault reply reaches the caller as the WebServicesFault
		// raised by invoke rather than as a typed exception.
		FaultDesc[] _faults0 = new FaultDesc[0];
		// The descriptor takes the Java method name, an unqualified body element QName, the
		// parameter and return descriptors, the fault list and the SOAP action. All five
		// operations here use the same SOAP action value.
		_queryRAMCLASSIFICATIONOperation0 = new OperationDesc("queryRAMCLASSIFICATION", QNameTable.createQName("",
				"QueryRAMCLASSIFICATION"), _params0, _returnDesc0, _faults0, "urn:processDocument");
		// The input and output message names, the service name and the port type are all qualified
		// by the WSDL namespace, not the schema namespace used for the elements.
		_queryRAMCLASSIFICATIONOperation0.setOption("inputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "QueryRAMCLASSIFICATIONRequest"));
		_queryRAMCLASSIFICATIONOperation0.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
		_queryRAMCLASSIFICATIONOperation0.setOption("buildNum", "cf170819.19");
		_queryRAMCLASSIFICATIONOperation0.setOption("ServiceQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATION"));
		_queryRAMCLASSIFICATIONOperation0.setOption("outputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "QueryRAMCLASSIFICATIONResponse"));
		_queryRAMCLASSIFICATIONOperation0.setOption("portTypeQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATIONPortType"));
		// With document style and literal use, the request bean is written as the body element
		// itself, with no encoding-style type attributes.
		_queryRAMCLASSIFICATIONOperation0.setUse(Use.LITERAL);
		_queryRAMCLASSIFICATIONOperation0.setStyle(Style.DOCUMENT);
		return _queryRAMCLASSIFICATIONOperation0;
	}

	/**
	 * This is the operation's fixed slot in messageContexts. It must stay unique among the five
	 * index fields and below the array length of 5.
	 */
	private int _queryRAMCLASSIFICATIONIndex0 = 0;

	/**
	 * The method is synchronized so two threads cannot both find the slot empty and each build and
	 * store a template. It returns a fresh Invoke for every call, built around a clone of the
	 * cached context.
	 */
	private synchronized Invoke _getqueryRAMCLASSIFICATIONInvoke0(Object[] parameters) throws WebServicesFault {
		MessageContext mc = super.messageContexts[_queryRAMCLASSIFICATIONIndex0];
		// Only the first call builds the template from the engine and the static descriptor and
		// caches it; later calls go straight to the clone.
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_queryRAMCLASSIFICATIONOperation0);
			// The SOAP action header is sent, with the same value that was given to the operation
			// descriptor.
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("urn:processDocument");
			mc.setEncodingStyle("");
			// Outgoing messages carry no xsi type attributes and no multi-reference encoding,
			// which fits document/literal.
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			// Base-class priming happens only when the slot is first filled and is not repeated on
			// later calls, so whatever it sets is copied into every later clone.
			super.primeMessageContext(mc);
			super.messageContexts[_queryRAMCLASSIFICATIONIndex0] = mc;
		}

		try {
			// Each call works on its own copy, so state set during one exchange does not leak into
			// the cached template or into another thread's call.
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			// A clone failure is wrapped with makeFault so it fits this method's throws clause.
			throw WebServicesFault.makeFault(cnse);
		}

		// Only the lookup and the clone happen under the lock; the network exchange runs later,
		// when the caller invokes the returned object.
		return new Invoke(this, super.connection, mc, parameters);
	}

	/**
	 * Sends the query request and returns the decoded response.
	 */
	public QueryRAMCLASSIFICATIONResponseType queryRAMCLASSIFICATION(QueryRAMCLASSIFICATIONType parameters)
			throws RemoteException {
		// Fails fast, with no network activity, when the stub was built with a null endpoint URL.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}

		Vector _resp = null;

		try {
			// Arguments are sent as a one-element array, matching the single parameter descriptor
			// of the operation.
			_resp = _getqueryRAMCLASSIFICATIONInvoke0(new Object[] { parameters }).invoke();
		} catch (WebServicesFault wsf) {
			wsf.getUserException();
			// The same fault object is rethrown to the caller.
			throw wsf;
		}

		try {
			// The result is the value of the first ParamValue in the returned Vector. When the
			// engine has already deserialized it into the response bean, this cast succeeds.
			return (QueryRAMCLASSIFICATIONResponseType) ((ParamValue) _resp.get(0)).getValue();
		} catch (Exception e) {
			// If the unwrap or cast throws, the same value is passed to the base class convert
			// with the response class as the target, and that outcome is returned or thrown.
			return (QueryRAMCLASSIFICATIONResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(),
					QueryRAMCLASSIFICATIONResponseType.class);
		}
	}

	/**
	 * This descriptor is for the sync operation, which uses slot 1.
	 */
	private static OperationDesc _syncRAMCLASSIFICATIONOperation1 = null;

	/**
	 * Same layout as the query descriptor, but with the sync request element and type and the sync
	 * response element and type. All other options are the same.
	 */
	private static OperationDesc _getsyncRAMCLASSIFICATIONOperation1() {
		ParameterDesc[] _params1 = { new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"SyncRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo",
				"SyncRAMCLASSIFICATIONType"), com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType.class, false, false, false, false, true,
				false) };
		// The part name must match the request element QName above, as it does for every other
		// operation.
		_params1[0].setOption("partName", "SyncRAMCLASSIFICATION");
		_params1[0].setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMCLASSIFICATION");

		ParameterDesc _returnDesc1 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"SyncRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo",
				"SyncRAMCLASSIFICATIONResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONResponseType.class, true, false,
				false, false, true, false);
		_returnDesc1.setOption("partName", "SyncRAMCLASSIFICATIONResponse");
		_returnDesc1.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMCLASSIFICATIONResponse");
		// An empty fault list is used here too, so sync faults also surface as WebServicesFault.
		FaultDesc[] _faults1 = new FaultDesc[0];
		// The body element QName given here is what separates this operation from the others that
		// share the SOAP action.
		_syncRAMCLASSIFICATIONOperation1 = new OperationDesc("syncRAMCLASSIFICATION", QNameTable.createQName("",
				"SyncRAMCLASSIFICATION"), _params1, _returnDesc1, _faults1, "urn:processDocument");
		_syncRAMCLASSIFICATIONOperation1.setOption("inputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "SyncRAMCLASSIFICATIONRequest"));
		_syncRAMCLASSIFICATIONOperation1.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
		_syncRAMCLASSIFICATIONOperation1.setOption("buildNum", "cf170819.19");
		_syncRAMCLASSIFICATIONOperation1.setOption("ServiceQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATION"));
		_syncRAMCLASSIFICATIONOperation1.setOption("outputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "SyncRAMCLASSIFICATIONResponse"));
		_syncRAMCLASSIFICATIONOperation1.setOption("portTypeQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATIONPortType"));
		_syncRAMCLASSIFICATIONOperation1.setUse(Use.LITERAL);
		_syncRAMCLASSIFICATIONOperation1.setStyle(Style.DOCUMENT);
		return _syncRAMCLASSIFICATIONOperation1;
	}

	/**
	 * Slot 1 is reserved for sync.
	 */
	private int _syncRAMCLASSIFICATIONIndex1 = 1;

	/**
	 * Uses the same cache-then-clone pattern as the query helper, on slot 1 with the sync
	 * descriptor.
	 */
	private synchronized Invoke _getsyncRAMCLASSIFICATIONInvoke1(Object[] parameters) throws WebServicesFault {
		MessageContext mc = super.messageContexts[_syncRAMCLASSIFICATIONIndex1];
		// The template is built from _syncRAMCLASSIFICATIONOperation1, so it relies on the static
		// block having already run, which class loading ensures before any instance exists.
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_syncRAMCLASSIFICATIONOperation1);
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("urn:processDocument");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			super.primeMessageContext(mc);
			super.messageContexts[_syncRAMCLASSIFICATIONIndex1] = mc;
		}

		try {
			// A cloned context keeps concurrent sync calls from sharing message state.
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}

		return new Invoke(this, super.connection, mc, parameters);
	}

	/**
	 * Sends a sync request and returns its response bean.
	 */
	public SyncRAMCLASSIFICATIONResponseType syncRAMCLASSIFICATION(SyncRAMCLASSIFICATIONType parameters)
			throws RemoteException {
		// The endpoint check runs before the synchronized helper, so a stub with no endpoint never
		// takes the lock.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}

		Vector _resp = null;

		try {
			// The single request object is wrapped as the only argument.
			_resp = _getsyncRAMCLASSIFICATIONInvoke1(new Object[] { parameters }).invoke();
		} catch (WebServicesFault wsf) {
			wsf.getUserException();
			// Sync faults are rethrown as they arrive.
			throw wsf;
		}

		try {
			// The first returned part is taken as the sync response; any further parts in the
			// Vector are ignored.
			return (SyncRAMCLASSIFICATIONResponseType) ((ParamValue) _resp.get(0)).getValue();
		} catch (Exception e) {
			// If the direct cast fails, the value is converted to the sync response class.
			return (SyncRAMCLASSIFICATIONResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(),
					SyncRAMCLASSIFICATIONResponseType.class);
		}
	}

	/**
	 * This descriptor is for the update operation, which uses slot 2.
	 */
	private static OperationDesc _updateRAMCLASSIFICATIONOperation2 = null;

	/**
	 * Built like the others, with the update request and response types.
	 */
	private static OperationDesc _getupdateRAMCLASSIFICATIONOperation2() {
		ParameterDesc[] _params2 = { new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"UpdateRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo",
				"UpdateRAMCLASSIFICATIONType"), com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONType.class, false, false, false, false,
				true, false) };
		_params2[0].setOption("partName", "UpdateRAMCLASSIFICATION");
		_params2[0].setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMCLASSIFICATION");

		ParameterDesc _returnDesc2 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"UpdateRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo",
				"UpdateRAMCLASSIFICATIONResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONResponseType.class, true, false,
				false, false, true, false);
		_returnDesc2.setOption("partName", "UpdateRAMCLASSIFICATIONResponse");
		_returnDesc2.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMCLASSIFICATIONResponse");
		// Update declares no faults either.
		FaultDesc[] _faults2 = new FaultDesc[0];
		// The update operation's name and its unqualified body element.
		_updateRAMCLASSIFICATIONOperation2 = new OperationDesc("updateRAMCLASSIFICATION", QNameTable.createQName("",
				"UpdateRAMCLASSIFICATION"), _params2, _returnDesc2, _faults2, "urn:processDocument");
		_updateRAMCLASSIFICATIONOperation2.setOption("inputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "UpdateRAMCLASSIFICATIONRequest"));
		_updateRAMCLASSIFICATIONOperation2.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
		_updateRAMCLASSIFICATIONOperation2.setOption("buildNum", "cf170819.19");
		_updateRAMCLASSIFICATIONOperation2.setOption("ServiceQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATION"));
		_updateRAMCLASSIFICATIONOperation2.setOption("outputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "UpdateRAMCLASSIFICATIONResponse"));
		_updateRAMCLASSIFICATIONOperation2.setOption("portTypeQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATIONPortType"));
		_updateRAMCLASSIFICATIONOperation2.setUse(Use.LITERAL);
		_updateRAMCLASSIFICATIONOperation2.setStyle(Style.DOCUMENT);
		return _updateRAMCLASSIFICATIONOperation2;
	}

	/**
	 * Slot 2 is reserved for update.
	 */
	private int _updateRAMCLASSIFICATIONIndex2 = 2;

	/**
	 * Caches the update template in slot 2 and hands each caller a clone.
	 */
	private synchronized Invoke _getupdateRAMCLASSIFICATIONInvoke2(Object[] parameters) throws WebServicesFault {
		MessageContext mc = super.messageContexts[_updateRAMCLASSIFICATIONIndex2];
		// The template is built and primed once, then stored for reuse.
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_updateRAMCLASSIFICATIONOperation2);
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("urn:processDocument");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			super.primeMessageContext(mc);
			super.messageContexts[_updateRAMCLASSIFICATIONIndex2] = mc;
		}

		try {
			// Every update call gets a private copy of the cached context.
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}

		return new Invoke(this, super.connection, mc, parameters);
	}

	/**
	 * Sends an update request and returns the response bean.
	 */
	public UpdateRAMCLASSIFICATIONResponseType updateRAMCLASSIFICATION(UpdateRAMCLASSIFICATIONType parameters)
			throws RemoteException {
		// No endpoint means a NoEndPointException before any request is built.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}

		Vector _resp = null;

		try {
			// Calls the invoke helper with the request as its only argument.
			_resp = _getupdateRAMCLASSIFICATIONInvoke2(new Object[] { parameters }).invoke();
		} catch (WebServicesFault wsf) {
			wsf.getUserException();
			throw wsf;
		}

		try {
			// Uses the direct cast when the engine already produced the update response class.
			return (UpdateRAMCLASSIFICATIONResponseType) ((ParamValue) _resp.get(0)).getValue();
		} catch (Exception e) {
			// Otherwise falls back to the base class conversion into the update response class.
			return (UpdateRAMCLASSIFICATIONResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(),
					UpdateRAMCLASSIFICATIONResponseType.class);
		}
	}

	/**
	 * This descriptor is for the create operation, which uses slot 3.
	 */
	private static OperationDesc _createRAMCLASSIFICATIONOperation3 = null;

	/**
	 * Built like the others, with the create request and response types.
	 */
	private static OperationDesc _getcreateRAMCLASSIFICATIONOperation3() {
		ParameterDesc[] _params3 = { new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"CreateRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo",
				"CreateRAMCLASSIFICATIONType"), com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONType.class, false, false, false, false,
				true, false) };
		_params3[0].setOption("partName", "CreateRAMCLASSIFICATION");
		_params3[0].setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMCLASSIFICATION");

		ParameterDesc _returnDesc3 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"CreateRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo",
				"CreateRAMCLASSIFICATIONResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONResponseType.class, true, false,
				false, false, true, false);
		_returnDesc3.setOption("partName", "CreateRAMCLASSIFICATIONResponse");
		_returnDesc3.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMCLASSIFICATIONResponse");
		// Create has no declared faults.
		FaultDesc[] _faults3 = new FaultDesc[0];
		// The create operation's name and its unqualified body element.
		_createRAMCLASSIFICATIONOperation3 = new OperationDesc("createRAMCLASSIFICATION", QNameTable.createQName("",
				"CreateRAMCLASSIFICATION"), _params3, _returnDesc3, _faults3, "urn:processDocument");
		_createRAMCLASSIFICATIONOperation3.setOption("inputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "CreateRAMCLASSIFICATIONRequest"));
		_createRAMCLASSIFICATIONOperation3.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
		_createRAMCLASSIFICATIONOperation3.setOption("buildNum", "cf170819.19");
		_createRAMCLASSIFICATIONOperation3.setOption("ServiceQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATION"));
		_createRAMCLASSIFICATIONOperation3.setOption("outputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "CreateRAMCLASSIFICATIONResponse"));
		_createRAMCLASSIFICATIONOperation3.setOption("portTypeQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATIONPortType"));
		_createRAMCLASSIFICATIONOperation3.setUse(Use.LITERAL);
		_createRAMCLASSIFICATIONOperation3.setStyle(Style.DOCUMENT);
		return _createRAMCLASSIFICATIONOperation3;
	}

	/**
	 * Slot 3 is reserved for create.
	 */
	private int _createRAMCLASSIFICATIONIndex3 = 3;

	/**
	 * Caches the create template in slot 3 and returns an Invoke over a clone of it.
	 */
	private synchronized Invoke _getcreateRAMCLASSIFICATIONInvoke3(Object[] parameters) throws WebServicesFault {
		MessageContext mc = super.messageContexts[_createRAMCLASSIFICATIONIndex3];
		// Built on the first create call only.
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_createRAMCLASSIFICATIONOperation3);
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("urn:processDocument");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			super.primeMessageContext(mc);
			super.messageContexts[_createRAMCLASSIFICATIONIndex3] = mc;
		}

		try {
			// Cloning protects the cached template from per-call changes.
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}

		return new Invoke(this, super.connection, mc, parameters);
	}

	/**
	 * Sends a create request and returns the response bean.
	 */
	public CreateRAMCLASSIFICATIONResponseType createRAMCLASSIFICATION(CreateRAMCLASSIFICATIONType parameters)
			throws RemoteException {
		// Requires a non-null endpoint from construction.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}

		Vector _resp = null;

		try {
			// Passes the request as the single argument.
			_resp = _getcreateRAMCLASSIFICATIONInvoke3(new Object[] { parameters }).invoke();
		} catch (WebServicesFault wsf) {
			wsf.getUserException();
			throw wsf;
		}

		try {
			// Uses the direct cast when the engine already produced the create response class.
			return (CreateRAMCLASSIFICATIONResponseType) ((ParamValue) _resp.get(0)).getValue();
		} catch (Exception e) {
			// Falls back to conversion when the cast fails.
			return (CreateRAMCLASSIFICATIONResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(),
					CreateRAMCLASSIFICATIONResponseType.class);
		}
	}

	/**
	 * This descriptor is for the delete operation, which uses slot 4, the last slot in the
	 * five-element array.
	 */
	private static OperationDesc _deleteRAMCLASSIFICATIONOperation4 = null;

	/**
	 * Built like the others, with the delete request and response types.
	 */
	private static OperationDesc _getdeleteRAMCLASSIFICATIONOperation4() {
		ParameterDesc[] _params4 = { new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"DeleteRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo",
				"DeleteRAMCLASSIFICATIONType"), com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONType.class, false, false, false, false,
				true, false) };
		_params4[0].setOption("partName", "DeleteRAMCLASSIFICATION");
		_params4[0].setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMCLASSIFICATION");

		ParameterDesc _returnDesc4 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
				"DeleteRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo",
				"DeleteRAMCLASSIFICATIONResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONResponseType.class, true, false,
				false, false, true, false);
		_returnDesc4.setOption("partName", "DeleteRAMCLASSIFICATIONResponse");
		_returnDesc4.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMCLASSIFICATIONResponse");
		// Delete declares no faults.
		FaultDesc[] _faults4 = new FaultDesc[0];
		// The delete operation's name and its unqualified body element.
		_deleteRAMCLASSIFICATIONOperation4 = new OperationDesc("deleteRAMCLASSIFICATION", QNameTable.createQName("",
				"DeleteRAMCLASSIFICATION"), _params4, _returnDesc4, _faults4, "urn:processDocument");
		_deleteRAMCLASSIFICATIONOperation4.setOption("inputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "DeleteRAMCLASSIFICATIONRequest"));
		_deleteRAMCLASSIFICATIONOperation4.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
		_deleteRAMCLASSIFICATIONOperation4.setOption("buildNum", "cf170819.19");
		_deleteRAMCLASSIFICATIONOperation4.setOption("ServiceQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATION"));
		_deleteRAMCLASSIFICATIONOperation4.setOption("outputMessageQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "DeleteRAMCLASSIFICATIONResponse"));
		_deleteRAMCLASSIFICATIONOperation4.setOption("portTypeQName", QNameTable.createQName(
				"http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATIONPortType"));
		_deleteRAMCLASSIFICATIONOperation4.setUse(Use.LITERAL);
		_deleteRAMCLASSIFICATIONOperation4.setStyle(Style.DOCUMENT);
		return _deleteRAMCLASSIFICATIONOperation4;
	}

	/**
	 * Slot 4 is the highest valid index for the array of 5.
	 */
	private int _deleteRAMCLASSIFICATIONIndex4 = 4;

	/**
	 * Caches the delete template in slot 4 and returns an Invoke over a clone of it.
	 */
	private synchronized Invoke _getdeleteRAMCLASSIFICATIONInvoke4(Object[] parameters) throws WebServicesFault {
		MessageContext mc = super.messageContexts[_deleteRAMCLASSIFICATIONIndex4];
		// Built on the first delete call only.
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_deleteRAMCLASSIFICATIONOperation4);
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("urn:processDocument");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			super.primeMessageContext(mc);
			super.messageContexts[_deleteRAMCLASSIFICATIONIndex4] = mc;
		}

		try {
			// Each delete call sends its own copy of the cached context.
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}

		return new Invoke(this, super.connection, mc, parameters);
	}

	/**
	 * Sends a delete request and returns the response bean.
	 */
	public DeleteRAMCLASSIFICATIONResponseType deleteRAMCLASSIFICATION(DeleteRAMCLASSIFICATIONType parameters)
			throws RemoteException {
		// Throws NoEndPointException when the stub has no endpoint.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}

		Vector _resp = null;

		try {
			// Passes the request as the single argument.
			_resp = _getdeleteRAMCLASSIFICATIONInvoke4(new Object[] { parameters }).invoke();
		} catch (WebServicesFault wsf) {
			wsf.getUserException();
			throw wsf;
		}

		try {
			// Uses the direct cast when the engine already produced the delete response class.
			return (DeleteRAMCLASSIFICATIONResponseType) ((ParamValue) _resp.get(0)).getValue();
		} catch (Exception e) {
			// Falls back to conversion into the delete response class.
			return (DeleteRAMCLASSIFICATIONResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(),
					DeleteRAMCLASSIFICATIONResponseType.class);
		}
	}

	static {
		// Runs at class load, after the static initializers above have set the five descriptor
		// fields to null. Because this block comes last in the class, those null initializers
		// cannot overwrite the descriptors it builds, so it must stay after every descriptor
		// declaration.
		_staticInit();
	}

	/**
	 * Builds all five descriptors. The getters do not depend on one another, so their order here
	 * does not matter. Class initialization finishes before any constructor runs, so the Invoke
	 * helpers always find a built descriptor.
	 */
	private static void _staticInit() {

		_deleteRAMCLASSIFICATIONOperation4 = _getdeleteRAMCLASSIFICATIONOperation4();
		_updateRAMCLASSIFICATIONOperation2 = _getupdateRAMCLASSIFICATIONOperation2();
		_createRAMCLASSIFICATIONOperation3 = _getcreateRAMCLASSIFICATIONOperation3();
		_syncRAMCLASSIFICATIONOperation1 = _getsyncRAMCLASSIFICATIONOperation1();
		_queryRAMCLASSIFICATIONOperation0 = _getqueryRAMCLASSIFICATIONOperation0();
	}
}
