/*
 * Client-side SOAP stub that sends a QueryRAMACTCIType document to one remote operation and hands
 * back the decoded QueryRAMACTCIResponseType. Class loading builds the operation descriptor once
 * through the static block. Each constructor call binds the service, engine, endpoint and
 * connection and registers the Java-to-XML mappings for every bean and simple type the messages
 * may carry. A call to queryRAMACTCI then lazily builds one template MessageContext per stub
 * instance, clones it, and runs the request over the shared connection. It unwraps the first
 * returned part as the result.
 */
package com.ibm.ram.ccmdb.ws.RAMACTCI;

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
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

public class RAMACTCISOAP11BindingStub extends Stub implements RAMACTCIPortType {
    /**
     * Constructor that takes in a configured service.
     */
    public RAMACTCISOAP11BindingStub(URL url,
            Service service) throws WebServicesFault {
        // A null service is replaced by a fresh default client Service, so callers may pass null.
        // Any non-null service is later cast to the engine's client Service class, so other
        // javax.xml.rpc.Service implementations fail at the cast below with a ClassCastException.
        if (service == null)
            super.service = new com.ibm.ws.webservices.engine.client.Service();
        else
            super.service = service;

        // The engine taken here is what every MessageContext built in _getqueryRAMACTCIInvoke0 is
        // bound to, so it must be set before the first call.
        super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();

        // Type mappings are registered during construction, once service and engine are in place,
        // so every request and response of this instance can be serialized from the first call on.
        initTypeMapping();

        // The cached endpoint is the only check queryRAMACTCI makes before invoking: a null url
        // here makes every later call throw NoEndPointException.
        super.cachedEndpoint = url;
        super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(url);
        // One slot is enough because the stub exposes a single operation whose index,
        // _queryRAMACTCIIndex0, is zero; the slot caches that operation's template context.
        super.messageContexts = new MessageContext[1];
    }

    /**
     * Initializes type mapping
     */
    private void initTypeMapping() {
        // Every registration below goes into this one mapping; it is cast to the javax.xml.rpc
        // TypeMapping interface for each register call.
        TypeMapping tm = super.getTypeMapping("");

        // These five locals are reused for every entry, so each block must set all of them it
        // uses; the compTypeQName assigned for an enum or simple entry is simply not passed to the
        // two-argument factories used for the bean entries.
        Class javaType = null;
        QName xmlType = null;
        QName compTypeQName = null;
        SerializerFactory sf = null;
        DeserializerFactory df = null;

        // Enumeration types use the Enum factories with xsd:token as the component type, so values
        // travel as token text and are read back into the generated enum class.
        javaType = com.ibm.ram.ccmdb.ws.ProcessingActionType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "ProcessingActionType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "token");
        sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                EnumDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        // A mapping is registered when at least one direction has a factory; if createFactory
        // yields null for both, the type is silently left unmapped and later serialization of it
        // would rely on whatever other mapping exists.
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.OperandModeType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "OperandModeType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "token");
        sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                EnumDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // ChangeIndicatorType is mapped for both the Boolean wrapper and the primitive boolean
        // below, so a bean property of either form serializes to the same XML type built on
        // xsd:boolean.
        javaType = java.lang.Boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "ChangeIndicatorType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                SimpleDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // The primitive pair of the mapping above; without it, boolean-typed fields would not
        // resolve to ChangeIndicatorType.
        javaType = boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "ChangeIndicatorType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                SimpleDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.QueryOperatorType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "QueryOperatorType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "token");
        sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                EnumDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // BooleanType repeats the same two-entry pattern as ChangeIndicatorType: Boolean and
        // boolean both map to one XML type derived from xsd:boolean, using the Simple factories.
        javaType = java.lang.Boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "BooleanType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                SimpleDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "BooleanType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                SimpleDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // This XML type is a restriction of xsd:string, so plain Java String values are written
        // and read through the Simple factories rather than a bean.
        javaType = java.lang.String.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MaximoVersionType");
        compTypeQName = QNameTable.createQName(
                "http://www.w3.org/2001/XMLSchema", "string");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,
                javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(
                SimpleDeserializerFactory.class, javaType, xmlType,
                null, compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // The MX-prefixed wrapper types use the SimpleBean factories with only the Java and XML
        // type, unlike the enum and simple entries above, which also pass a component type.
        javaType = com.ibm.ram.ccmdb.ws.MXStringType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXStringType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.MXLongType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXLongType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.MXBooleanType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXBooleanType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.MXDateTimeType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXDateTimeType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.MXStringQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXStringQueryType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.MXLongQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXLongQueryType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXBooleanQueryType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.MXDateTimeQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "MXDateTimeQueryType");
        sf = BaseSerializerFactory.createFactory(
                SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // From here on, complex record, set, query and message types use the full Bean factories,
        // which serialize them property by property.
        javaType = com.ibm.ram.ccmdb.ws.RAMACTCI_ACTCIType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "RAMACTCI_ACTCIType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.RAMACTCI_OMPCIRLNType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "RAMACTCI_OMPCIRLNType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.RAMACTCISetType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "RAMACTCISetType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.RAMACTCIQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "RAMACTCIQueryType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // XML names that start with '>' refer to anonymous element types: this one is the ACTCI
        // element type inside RAMACTCIQueryType, and the next, with '>>', is the OMPCIRLN element
        // nested one level deeper inside that ACTCI type.
        javaType = com.ibm.ram.ccmdb.ws._RAMACTCIQueryType_ACTCI.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                ">RAMACTCIQueryType>ACTCI");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.OMPCIRLN.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                ">>RAMACTCIQueryType>ACTCI>OMPCIRLN");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        // The request and response wrapper types registered last are the ones named in the
        // parameter and return descriptors of _getqueryRAMACTCIOperation0, so both must be mapped
        // or queryRAMACTCI could not marshal its argument or result.
        javaType = com.ibm.ram.ccmdb.ws.QueryRAMACTCIType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "QueryRAMACTCIType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
        javaType = com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",
                "QueryRAMACTCIResponseType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,
                javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(
                BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,
                    xmlType, sf, df);
    }

    /**
     * Index of this operation's slot in messageContexts; the constructor sizes that array to one,
     * so this value must stay zero.
     */
    private int _queryRAMACTCIIndex0 = 0;
    /**
     * The explicit null initializer runs before the static block that follows, because static
     * initializers execute in textual order; moving the block above this line would let the null
     * reset the descriptor after _staticInit had set it.
     */
    private static OperationDesc _queryRAMACTCIOperation0 = null;
    static {
        // Builds the shared operation descriptor once per class load, before any instance exists,
        // so _getqueryRAMACTCIInvoke0 can attach it to the template context.
        _staticInit();
    }

    /**
     * Describes the single document-literal operation: one input part QueryRAMACTCI of
     * QueryRAMACTCIType, one return part QueryRAMACTCIResponse of QueryRAMACTCIResponseType, no
     * declared faults, and the SOAP action used on the wire. It also assigns the static field
     * directly as well as returning it.
     */
    private static OperationDesc _getqueryRAMACTCIOperation0() {
        // The single input parameter's element and type QNames match the mapping registered for
        // QueryRAMACTCIType in initTypeMapping, which is how the engine finds the bean serializer
        // for the argument.
        ParameterDesc[] _params0 = new ParameterDesc[] { new ParameterDesc(
                QNameTable.createQName("http://www.ibm.com/maximo",
                        "QueryRAMACTCI"), (byte) 1, QNameTable.createQName(
                        "http://www.ibm.com/maximo", "QueryRAMACTCIType"),
                com.ibm.ram.ccmdb.ws.QueryRAMACTCIType.class, false, false,
                false, false, true, false) };
        // The part name and the fully qualified part QName string, written in {namespace}local
        // form, tie this parameter to its WSDL message part.
        _params0[0].setOption("partName", "QueryRAMACTCI");
        _params0[0].setOption("partQNameString",
                "{http://www.ibm.com/maximo}QueryRAMACTCI");

        // The return descriptor names the response element and QueryRAMACTCIResponseType;
        // queryRAMACTCI expects the decoded value of this part as the first entry of the response
        // vector.
        ParameterDesc _returnDesc0 = new ParameterDesc(QNameTable
                .createQName("http://www.ibm.com/maximo",
                        "QueryRAMACTCIResponse"), (byte) 2,
                QNameTable.createQName("http://www.ibm.com/maximo",
                        "QueryRAMACTCIResponseType"),
                com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType.class, true,
                false, false, false, true, false);
        _returnDesc0.setOption("partName", "QueryRAMACTCIResponse");
        _returnDesc0.setOption("partQNameString",
                "{http://www.ibm.com/maximo}QueryRAMACTCIResponse");
        // An empty fault array means no service-specific fault classes are declared, so a SOAP
        // fault comes back only as a WebServicesFault.
        FaultDesc[] _faults0 = new FaultDesc[0];

        // The Java method name, the element QName, the parameter and return descriptors, the empty
        // fault list and the SOAP action are combined here into the descriptor. The action string
        // matches the one set on the message context later.
        _queryRAMACTCIOperation0 = new OperationDesc("queryRAMACTCI",
                QNameTable.createQName("", "QueryRAMACTCI"), _params0,
                _returnDesc0, _faults0, "urn:processDocument");
        // These options record the WSDL namespace, service, port type and input and output message
        // QNames alongside the descriptor, keyed by the option names shown.
        _queryRAMACTCIOperation0.setOption("inputMessageQName", QNameTable
                .createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI",
                        "QueryRAMACTCIRequest"));
        _queryRAMACTCIOperation0.setOption("targetNamespace",
                "http://www.ibm.com/maximo/wsdl/RAMACTCI");
        _queryRAMACTCIOperation0.setOption("buildNum", "cf170819.19");
        _queryRAMACTCIOperation0.setOption("ServiceQName", QNameTable
                .createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI",
                        "RAMACTCI"));
        _queryRAMACTCIOperation0.setOption("outputMessageQName", QNameTable
                .createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI",
                        "QueryRAMACTCIResponse"));
        _queryRAMACTCIOperation0.setOption("portTypeQName", QNameTable
                .createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI",
                        "RAMACTCIPortType"));

        // Literal use with document style means the body is the QueryRAMACTCI element itself,
        // serialized directly from the registered bean mapping without SOAP encoding.
        _queryRAMACTCIOperation0.setUse(Use.LITERAL);
        _queryRAMACTCIOperation0.setStyle(Style.DOCUMENT);

        return _queryRAMACTCIOperation0;
    }

    /**
     * Synchronized on the stub, so two threads calling at once cannot both build and store the
     * template context; each call still gets its own clone, and the returned Invoke runs outside
     * this lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getqueryRAMACTCIInvoke0(
            Object[] parameters) throws WebServicesFault {
        // The cached context in slot zero acts as a template; it is null only before the first
        // call on this stub instance.
        MessageContext mc = super.messageContexts[_queryRAMACTCIIndex0];
        // On the first call the template is configured with the operation descriptor, the SOAP
        // action, and properties that turn off xsi:type attributes and multi-reference
        // serialization, matching a literal document message.
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_queryRAMACTCIOperation0);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);

            // The base class primes the template before it is cached, so every later clone
            // inherits that preparation without repeating it.
            super.primeMessageContext(mc);
            // The template is stored only after it is fully configured, so later calls skip this
            // branch and reuse it.
            super.messageContexts[_queryRAMACTCIIndex0] = mc;
        }

        // Each invocation works on a clone, so state set on one message does not leak into the
        // cached template or into concurrent calls. A CloneNotSupportedException is rethrown
        // wrapped as a WebServicesFault.
        try {
            mc = (MessageContext) mc.clone();
        } catch (java.lang.CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }

        // The Invoke couples this stub, the connection opened in the constructor, the cloned
        // context and the argument array; queryRAMACTCI calls invoke() on it.
        return new Stub.Invoke(this, super.connection, mc, parameters);
    }

    /**
     * Queries RAM ACTCI
     */
    public com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType queryRAMACTCI(
            com.ibm.ram.ccmdb.ws.QueryRAMACTCIType parameters)
            throws java.rmi.RemoteException {
        // Throws NoEndPointException before any message is built when the constructor received a
        // null url.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }

        Vector _resp = null;
        try {
            // The single argument is wrapped in a one-element array matching the one parameter
            // descriptor; a null argument is passed through as is.
            _resp = _getqueryRAMACTCIInvoke0(new Object[] { parameters })
                    .invoke();
        } catch (WebServicesFault wsf) {
            wsf.getUserException();
            // The caught fault is rethrown unchanged, so callers see the WebServicesFault itself
            // as the RemoteException.
            throw wsf;
        }
        // The first vector entry holds the return part; when its value already is a
        // QueryRAMACTCIResponseType, the direct cast returns it.
        try {
            return (com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) ((ParamValue) _resp
                        .get(0)).getValue();
        } catch (Exception e) {
            // If the cast fails, the base class converts the value to the expected type. An empty
            // response vector makes get(0) throw in both branches, so that exception reaches the
            // caller.
            return (com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) super
                    .convert(
                            ((ParamValue) _resp.get(0)).getValue(),
                            com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType.class);
        }
    }

    /**
     * Called only from the static block, which fills the descriptor field before any stub can be
     * constructed.
     */
    private static void _staticInit() {
        _queryRAMACTCIOperation0 = _getqueryRAMACTCIOperation0();
    }

}
