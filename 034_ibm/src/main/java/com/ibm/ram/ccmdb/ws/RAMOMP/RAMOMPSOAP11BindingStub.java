/*
 * Acts as a SOAP client proxy for five document/literal operations: query, sync, update, create
 * and delete. Each operation takes one request bean and returns one response bean. A static
 * initializer builds one OperationDesc per operation, and the constructor binds the stub to a
 * service, engine and connection and registers every XML-to-Java type mapping the messages need.
 * Each public operation checks for an endpoint, then asks a synchronized helper for a call object;
 * that helper builds a MessageContext template on first use, caches it in a five-slot array and
 * hands back a clone. The result comes back as a Vector whose first ParamValue holds the response
 * bean, which is cast or converted to the declared type.
 */
package com.ibm.ram.ccmdb.ws.RAMOMP;

import com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType;
import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;
import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.net.URL;

/**
 * Implements the port type by leaving transport, serialization and invocation to the engine Stub
 * base class; this subclass supplies only descriptors, type registrations and per-operation glue.
 * Per-instance state lives in inherited fields (service, engine, connection, cachedEndpoint,
 * messageContexts), while the five OperationDesc fields are static and shared by every instance.
 */
public class RAMOMPSOAP11BindingStub extends com.ibm.ws.webservices.engine.client.Stub implements com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPPortType { 
    
    /**
     * Constructs a client-side stub for the OMP WS.
     * @param endpointURL The endpoint for the Web Service
     * @param service The service factory
     */
    public RAMOMPSOAP11BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws com.ibm.ws.webservices.engine.WebServicesFault {
        // A null service is accepted, and a default engine Service is created in its place. A
        // non-null service must be an engine client Service, because the casts on the following
        // lines would otherwise throw ClassCastException.
        if (service == null) {
            super.service = new com.ibm.ws.webservices.engine.client.Service();
        } else {
            super.service = service;
        }
        // The engine is read from the service before any type mapping is registered or any message
        // context is built, since every MessageContext below is constructed from super.engine.
        super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
        // Registers all serializer and deserializer factories once per stub instance; every
        // operation relies on these entries to turn beans into XML and back, so they are in place
        // before the first call can be made.
        initTypeMapping();
        
        // Kept so that every public operation can refuse to run, with NoEndPointException, when
        // the stub was built with a null URL.
        super.cachedEndpoint = endpointURL;
        // The connection is resolved once here and passed to every Invoke this stub creates; calls
        // clone their MessageContext but all reuse this one connection.
        super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
        // One slot per operation: 0 query, 1 sync, 2 update, 3 create, 4 delete, matching the
        // index fields declared further down. Slots start null and are filled lazily on the first
        // call of each operation. Adding an operation means enlarging this array and giving it an
        // unused index.
        super.messageContexts = new com.ibm.ws.webservices.engine.MessageContext[5];
        
    }

    /**
     * Fills the type mapping with an entry for every schema type the operations carry. Each block
     * chooses the Java class, forms its XML QName, creates a serializer factory and a deserializer
     * factory, and registers the pair. Four families of factories appear: Enum factories for
     * token-restricted types, Simple factories for atomic values, SimpleBean factories for the MX
     * wrapper classes, and Bean factories for the complex request, response and nested types.
     */
    private void initTypeMapping() {
        // Fetched with the same encoding-style key that each MessageContext later passes to
        // setEncodingStyle.
        TypeMapping tm = (TypeMapping) super.getTypeMapping("");
        // These five locals are reused by every block, and each block overwrites the ones it
        // passes. The only exception is compTypeQName, which keeps its last value but is simply
        // not passed by the bean blocks.
        java.lang.Class javaType = null;
        javax.xml.namespace.QName xmlType = null;
        javax.xml.namespace.QName compTypeQName = null;
        SerializerFactory sf = null;
        DeserializerFactory df = null;
                // Enumeration type: the Enum factories handle a Java class whose XML form is a
                // restricted value, and compTypeQName names xsd:token as the base type of that
                // restriction.
                javaType = com.ibm.ram.ccmdb.ws.ProcessingActionType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
        // The extra null argument and the component QName select the createFactory overload used
        // for simple types; the bean blocks further down call the three-argument overload without
        // them.
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        // The guard registers the pair when either factory exists, and skips registration only if
        // both createFactory calls returned null.
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // A second token-based enumeration, set up exactly like the one above.
                javaType = com.ibm.ram.ccmdb.ws.OperandModeType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // ChangeIndicatorType is registered twice, here for the Boolean wrapper and next
                // for the primitive, so a property declared with either Java form has a serializer
                // under this XML name.
                javaType = java.lang.Boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // The primitive counterpart of the previous entry, with the same XML type and the
                // same xsd:boolean base.
                javaType = boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // The query operator enumeration, again a token restriction handled by the Enum
                // factories.
                javaType = com.ibm.ram.ccmdb.ws.QueryOperatorType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Boolean now receives a second XML name, so after this block the wrapper is
                // registered under both ChangeIndicatorType and BooleanType.
                javaType = java.lang.Boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Primitive boolean under BooleanType, mirroring the wrapper registration just
                // above.
                javaType = boolean.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // A string-based schema type mapped straight onto java.lang.String, using the
                // Simple factories with xsd:string as its base.
                javaType = java.lang.String.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
                compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // The MX classes are beans rather than plain values, so they use the SimpleBean
                // factories; these take only the class and the XML type, with no base-type QName.
                javaType = com.ibm.ram.ccmdb.ws.MXStringType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Same SimpleBean registration, this time for MXLongType.
                javaType = com.ibm.ram.ccmdb.ws.MXLongType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.MXBooleanType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // MXDateTimeType completes the four non-query MX wrappers, and the query variants
                // follow below.
                javaType = com.ibm.ram.ccmdb.ws.MXDateTimeType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // The query variants are separate Java classes from the non-query MX wrappers, so
                // each one needs its own entry even though the pattern is identical.
                javaType = com.ibm.ram.ccmdb.ws.MXStringQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.MXLongQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.MXDateTimeQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // From here on the types are complex beans, handled by BeanSerializerFactory and
                // BeanDeserializerFactory, which read and write the bean's properties.
                javaType = com.ibm.ram.ccmdb.ws.RAMOMP_OMPType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMP_OMPType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.RAMOMP_OMPCIRLNType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMP_OMPCIRLNType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMP_OMPIMLMORLNType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Set and query container types, registered like the other complex beans so that
                // their content can be written and read.
                javaType = com.ibm.ram.ccmdb.ws.RAMOMPSetType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSetType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.RAMOMPQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPQueryType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // A leading '>' marks an anonymous type: this is the unnamed type of the OMP
                // element inside RAMOMPQueryType. Its XML name is therefore built from the
                // enclosing type and element path rather than from a declared type name.
                javaType = com.ibm.ram.ccmdb.ws._RAMOMPQueryType_OMP.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMOMPQueryType>OMP");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Two leading '>' characters mark one more level of nesting, the anonymous type of
                // OMPCIRLN inside OMP inside RAMOMPQueryType. The Java class name is much shorter
                // than this path, so it is this QName string, and not the class name, that has to
                // match the schema.
                javaType = com.ibm.ram.ccmdb.ws.OMPCIRLN.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMOMPQueryType>OMP>OMPCIRLN");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // The sibling nested type OMPIMLMORLN, addressed by the same path form under OMP.
                javaType = com.ibm.ram.ccmdb.ws.OMPIMLMORLN.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMOMPQueryType>OMP>OMPIMLMORLN");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Key and key-set types, registered the same way as the other complex beans.
                javaType = com.ibm.ram.ccmdb.ws.OMPKeyType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "OMPKeyType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.OMPMboKeySetType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "OMPMboKeySetType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Request wrappers, one per operation. Each is the single input parameter in that
                // operation's ParameterDesc, and it is registered here under the same XML type
                // QName that the descriptor gives.
                javaType = com.ibm.ram.ccmdb.ws.CreateRAMOMPType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.QueryRAMOMPType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.SyncRAMOMPType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.UpdateRAMOMPType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.DeleteRAMOMPType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                // Response wrappers, one per operation. Each is the return type in that
                // operation's descriptor and the class that the matching public method casts or
                // converts its result to.
                javaType = com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPResponseType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPResponseType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPResponseType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPResponseType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

                javaType = com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPResponseType");
        sf = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        if (sf != null || df != null) {
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType, xmlType, sf, df);
        }

    }


    /**
     * Descriptor for queryRAMOMP, shared by every instance. It stays null until the static block
     * runs _staticInit, and every message context built for this operation refers to it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _queryRAMOMPOperation0 = null;

    /**
     * Builds the full description of the query operation: one input part, one return part, no
     * declared faults, SOAP action urn:processDocument, and document style with literal use. It
     * also assigns the static field itself before returning, so the assignment in _staticInit
     * stores the same object a second time.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getqueryRAMOMPOperation0()
    {
        // The single request parameter: element QueryRAMOMP of type QueryRAMOMPType, bound to the
        // Java request class. (byte) 1 marks it as the request part, in contrast to the (byte) 2
        // on the return descriptor below.
        ParameterDesc[] _params0 =
        new ParameterDesc[] {
                new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMP"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPType"), com.ibm.ram.ccmdb.ws.QueryRAMOMPType.class, false, false, false, false, true, false),
            };
            ((ParameterDesc)_params0[0]).setOption("partName", "QueryRAMOMP");
            ((ParameterDesc)_params0[0]).setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMOMP");
 
        // Pairs the QueryRAMOMPResponse element with QueryRAMOMPResponseType and its Java class;
        // initTypeMapping registers that same XML type against that same class.
        ParameterDesc _returnDesc0 = new ParameterDesc( QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPResponse"),(byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType.class, true, false, false, false, true, false);
            // partName and partQNameString tie the return descriptor to its message part, and the
            // QName string uses the {namespace}local form.
            _returnDesc0.setOption("partName", "QueryRAMOMPResponse");
            _returnDesc0.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMOMPResponse");

        // No fault types are declared for this operation, so there is no fault class for a server
        // fault to map onto.
        FaultDesc[] _faults0 = new FaultDesc[] {
    };
        
    // Takes the Java method name, an element QName, the parts, the faults and the SOAP action. All
    // five operations use the same action URI, so only the body element tells one request from
    // another.
    _queryRAMOMPOperation0 = new OperationDesc("queryRAMOMP", QNameTable.createQName("", "QueryRAMOMP"), _params0, _returnDesc0, _faults0, "urn:processDocument");

    ((OperationDesc)_queryRAMOMPOperation0).setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "QueryRAMOMPRequest"));
    ((OperationDesc)_queryRAMOMPOperation0).setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
    ((OperationDesc)_queryRAMOMPOperation0).setOption("buildNum", "cf170819.19");
    ((OperationDesc)_queryRAMOMPOperation0).setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
    ((OperationDesc)_queryRAMOMPOperation0).setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "QueryRAMOMPResponse"));
    ((OperationDesc)_queryRAMOMPOperation0).setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));


    // Document style with literal use means the request bean is written as the body element
    // itself, which fits the message context settings below that turn off type attributes and
    // multi-refs.
    _queryRAMOMPOperation0.setUse(Use.LITERAL);
    _queryRAMOMPOperation0.setStyle(Style.DOCUMENT);
    // A second call would build and store a new object; within this class the method is called
    // only from _staticInit.
    return _queryRAMOMPOperation0;

    }
    /**
     * Slot 0 of messageContexts belongs to query. The value must differ from the other four index
     * fields and stay below the array length of 5.
     */
    private int _queryRAMOMPIndex0 = 0;
     /**
      * Returns an Invoke bound to this stub, the shared connection and a private MessageContext.
      * Because the method is synchronized, two threads making the first query call at the same
      * moment cannot both build and store a template.
      */
     private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getqueryRAMOMPInvoke0(Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault
    {
        MessageContext mc = (MessageContext)super.messageContexts[_queryRAMOMPIndex0];
        // On the first query call messageContexts[0] is null, so a template is built and stored
        // there; on the second call this branch is skipped and execution goes straight to the
        // clone.
        if (mc == null)
        {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // The template records the static descriptor, and every clone inherits it; if
            // _staticInit had not run, the operation set here would be null.
            mc.setOperation(_queryRAMOMPOperation0);
            // Turns on the SOAPAction header and sets it to the same action URI the descriptor
            // declares.
            mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            // Switches off xsi:type attributes and multi-reference elements, so beans are written
            // inline in the plain literal form the descriptor declares.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
          // The base stub applies its own settings after the operation-specific ones. Priming runs
          // only while the template is being built, so it happens once per operation per stub, not
          // on every call.
          super.primeMessageContext(mc);
            // The template is stored before it is cloned, so the object kept in the slot is never
            // the one handed to Invoke.
            super.messageContexts[_queryRAMOMPIndex0] = mc;
        }
        try {
            // Each call receives its own copy, and the cached template in slot 0 is never passed
            // to Invoke directly.
            mc = (MessageContext) mc.clone();
        }
        catch (java.lang.CloneNotSupportedException cnse) {
            // A failed clone is wrapped as a WebServicesFault, so callers only have to handle that
            // one fault type.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The parameters array passes through unchanged. Its order must match the ParameterDesc
        // array, which here holds a single element.
        return (new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc,
                   parameters));
    }

    /**
     * Sends one query request and returns the decoded response bean. It checks the endpoint, gets
     * an Invoke from the synchronized helper, calls invoke(), and unpacks the first returned
     * value.
     */
    public QueryRAMOMPResponseType queryRAMOMP(com.ibm.ram.ccmdb.ws.QueryRAMOMPType parameters) throws java.rmi.RemoteException
{
        // Without an endpoint the request has nowhere to go, so the call fails before any message
        // context is built or cached.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
        // The request bean is wrapped in a one-element array to match the single input part.
        // invoke() returns a Vector of ParamValue entries.
        _resp = _getqueryRAMOMPInvoke0(new java.lang.Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            wsf.getUserException();
            // The fault is rethrown unchanged to the caller.
            throw wsf;
        }
        try {
             // Index 0 is the only return part, and the direct cast succeeds when the value is
             // already an instance of the response class.
             return ((com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue());
          }
        catch (Exception e) {
            // If the unpacking or the cast throws, the base stub's convert is asked to turn the
            // same value into the response class. This branch also reads element 0, so it relies
            // on that element being present.
            return ((com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType)super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType.class));
        }

    }

    /**
     * Static descriptor for syncRAMOMP. It is built in _staticInit and referenced by the template
     * stored in slot 1.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _syncRAMOMPOperation1 = null;

    /**
     * Builds the same shape as the query descriptor, with the sync element, type and message
     * names; the SOAP action is again urn:processDocument.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getsyncRAMOMPOperation1()
        {
        // Input part SyncRAMOMP of SyncRAMOMPType. Writing the request bean depends on that type's
        // registration in initTypeMapping.
        ParameterDesc[] _params1 =
        new ParameterDesc[] {
                new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMP"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPType"), com.ibm.ram.ccmdb.ws.SyncRAMOMPType.class, false, false, false, false, true, false),
            };
            ((ParameterDesc)_params1[0]).setOption("partName", "SyncRAMOMP");
            ((ParameterDesc)_params1[0]).setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMOMP");
 
        // Output part SyncRAMOMPResponse, whose Java class is the one syncRAMOMP casts its first
        // returned value to.
        ParameterDesc _returnDesc1 = new ParameterDesc( QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPResponse"),(byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType.class, true, false, false, false, true, false);
            _returnDesc1.setOption("partName", "SyncRAMOMPResponse");
            _returnDesc1.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMOMPResponse");

        FaultDesc[] _faults1 = new FaultDesc[] {
    };
        
    // Registers the operation under the Java method name syncRAMOMP, with SyncRAMOMP as its
    // element QName.
    _syncRAMOMPOperation1 = new OperationDesc("syncRAMOMP", QNameTable.createQName("", "SyncRAMOMP"), _params1, _returnDesc1, _faults1, "urn:processDocument");

    ((OperationDesc)_syncRAMOMPOperation1).setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "SyncRAMOMPRequest"));
    ((OperationDesc)_syncRAMOMPOperation1).setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
    ((OperationDesc)_syncRAMOMPOperation1).setOption("buildNum", "cf170819.19");
    ((OperationDesc)_syncRAMOMPOperation1).setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
    ((OperationDesc)_syncRAMOMPOperation1).setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "SyncRAMOMPResponse"));
    ((OperationDesc)_syncRAMOMPOperation1).setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));


    _syncRAMOMPOperation1.setUse(Use.LITERAL);
    _syncRAMOMPOperation1.setStyle(Style.DOCUMENT);
    return _syncRAMOMPOperation1;

    }
    /**
     * Slot 1 of messageContexts; no other index field may use 1.
     */
    private int _syncRAMOMPIndex1 = 1;
     /**
      * This is synchronized on the stub instance, the same lock the other four helpers use, so
      * building any operation's template briefly blocks calls to the others.
      */
     private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getsyncRAMOMPInvoke1(Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault
    {
        MessageContext mc = (MessageContext)super.messageContexts[_syncRAMOMPIndex1];
        // On the first sync call messageContexts[1] is null and a template is built, primed and
        // stored there; later sync calls find it and only clone it.
        if (mc == null)
        {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // The sync descriptor goes into the template, so every clone carries it.
            mc.setOperation(_syncRAMOMPOperation1);
            mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
          super.primeMessageContext(mc);
            super.messageContexts[_syncRAMOMPIndex1] = mc;
        }
        try {
            // Cloning leaves the stored template in messageContexts[1] untouched by this call.
            mc = (MessageContext) mc.clone();
        }
        catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        return (new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc,
                   parameters));
    }

    /**
     * Sends a sync request and returns the SyncRAMOMPResponseType taken from the reply.
     */
    public SyncRAMOMPResponseType syncRAMOMP(com.ibm.ram.ccmdb.ws.SyncRAMOMPType parameters) throws java.rmi.RemoteException
{
        // The same endpoint guard as the other operations, checked before the helper can fill slot
        // 1.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
        // A one-element argument array, matching the single sync input part.
        _resp = _getsyncRAMOMPInvoke1(new java.lang.Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            wsf.getUserException();
            throw wsf;
        }
        try {
             // Element 0 carries the sync response, and a direct cast is tried first.
             return ((com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue());
          }
        catch (Exception e) {
            // Falls back to conversion by the base stub into SyncRAMOMPResponseType when the
            // direct cast throws.
            return ((com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType)super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType.class));
        }

    }

    /**
     * Static descriptor for updateRAMOMP, filled in by _staticInit before any instance exists.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _updateRAMOMPOperation2 = null;

    /**
     * Describes the update call: input element UpdateRAMOMP, return element UpdateRAMOMPResponse,
     * no faults, document/literal style, and the shared action URI.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getupdateRAMOMPOperation2()
        {
        // The single update input part, bound to UpdateRAMOMPType and its Java class.
        ParameterDesc[] _params2 =
        new ParameterDesc[] {
                new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMP"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPType"), com.ibm.ram.ccmdb.ws.UpdateRAMOMPType.class, false, false, false, false, true, false),
            };
            ((ParameterDesc)_params2[0]).setOption("partName", "UpdateRAMOMP");
            ((ParameterDesc)_params2[0]).setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMOMP");
 
        // The update return part. Its Java class must match the cast in updateRAMOMP and the
        // registration in initTypeMapping.
        ParameterDesc _returnDesc2 = new ParameterDesc( QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPResponse"),(byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType.class, true, false, false, false, true, false);
            _returnDesc2.setOption("partName", "UpdateRAMOMPResponse");
            _returnDesc2.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMOMPResponse");

        FaultDesc[] _faults2 = new FaultDesc[] {
    };
        
    _updateRAMOMPOperation2 = new OperationDesc("updateRAMOMP", QNameTable.createQName("", "UpdateRAMOMP"), _params2, _returnDesc2, _faults2, "urn:processDocument");

    ((OperationDesc)_updateRAMOMPOperation2).setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "UpdateRAMOMPRequest"));
    ((OperationDesc)_updateRAMOMPOperation2).setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
    ((OperationDesc)_updateRAMOMPOperation2).setOption("buildNum", "cf170819.19");
    ((OperationDesc)_updateRAMOMPOperation2).setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
    ((OperationDesc)_updateRAMOMPOperation2).setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "UpdateRAMOMPResponse"));
    ((OperationDesc)_updateRAMOMPOperation2).setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));


    _updateRAMOMPOperation2.setUse(Use.LITERAL);
    _updateRAMOMPOperation2.setStyle(Style.DOCUMENT);
    return _updateRAMOMPOperation2;

    }
    /**
     * Slot 2 of messageContexts, the middle of the five slots 0 through 4.
     */
    private int _updateRAMOMPIndex2 = 2;
     /**
      * Lazily builds and caches the update template in slot 2, then returns an Invoke over a fresh
      * clone of it.
      */
     private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getupdateRAMOMPInvoke2(Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault
    {
        MessageContext mc = (MessageContext)super.messageContexts[_updateRAMOMPIndex2];
        // A null slot 2 means update has not been called yet on this stub, so the template is
        // created here.
        if (mc == null)
        {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            mc.setOperation(_updateRAMOMPOperation2);
            mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
          super.primeMessageContext(mc);
            // The update template is stored in slot 2, where every later update call will find it.
            super.messageContexts[_updateRAMOMPIndex2] = mc;
        }
        try {
            // Each update call works on its own clone of the slot 2 template.
            mc = (MessageContext) mc.clone();
        }
        catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        return (new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc,
                   parameters));
    }

    /**
     * Sends an update request and returns the UpdateRAMOMPResponseType from the reply.
     */
    public UpdateRAMOMPResponseType updateRAMOMP(com.ibm.ram.ccmdb.ws.UpdateRAMOMPType parameters) throws java.rmi.RemoteException
{
        // With a null endpoint, updateRAMOMP throws NoEndPointException before touching slot 2.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
        // The update bean travels as the single element of the argument array.
        _resp = _getupdateRAMOMPInvoke2(new java.lang.Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            wsf.getUserException();
            throw wsf;
        }
        try {
             // Reads the first ParamValue and casts its value to the update response class.
             return ((com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue());
          }
        catch (Exception e) {
            // Fallback path: convert coerces element 0 into UpdateRAMOMPResponseType when the cast
            // throws.
            return ((com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType)super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType.class));
        }

    }

    /**
     * Static descriptor for createRAMOMP, assigned in _staticInit.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _createRAMOMPOperation3 = null;

    /**
     * Describes the create call with CreateRAMOMP as input, CreateRAMOMPResponse as output, no
     * faults, and document/literal style.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getcreateRAMOMPOperation3()
        {
        // The single create input part, typed CreateRAMOMPType.
        ParameterDesc[] _params3 =
        new ParameterDesc[] {
                new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMP"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPType"), com.ibm.ram.ccmdb.ws.CreateRAMOMPType.class, false, false, false, false, true, false),
            };
            ((ParameterDesc)_params3[0]).setOption("partName", "CreateRAMOMP");
            ((ParameterDesc)_params3[0]).setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMOMP");
 
        // The create return part. Its class is the target of the cast in createRAMOMP.
        ParameterDesc _returnDesc3 = new ParameterDesc( QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPResponse"),(byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType.class, true, false, false, false, true, false);
            _returnDesc3.setOption("partName", "CreateRAMOMPResponse");
            _returnDesc3.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMOMPResponse");

        FaultDesc[] _faults3 = new FaultDesc[] {
    };
        
    _createRAMOMPOperation3 = new OperationDesc("createRAMOMP", QNameTable.createQName("", "CreateRAMOMP"), _params3, _returnDesc3, _faults3, "urn:processDocument");

    ((OperationDesc)_createRAMOMPOperation3).setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "CreateRAMOMPRequest"));
    ((OperationDesc)_createRAMOMPOperation3).setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
    ((OperationDesc)_createRAMOMPOperation3).setOption("buildNum", "cf170819.19");
    ((OperationDesc)_createRAMOMPOperation3).setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
    ((OperationDesc)_createRAMOMPOperation3).setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "CreateRAMOMPResponse"));
    ((OperationDesc)_createRAMOMPOperation3).setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));


    _createRAMOMPOperation3.setUse(Use.LITERAL);
    _createRAMOMPOperation3.setStyle(Style.DOCUMENT);
    return _createRAMOMPOperation3;

    }
    /**
     * Slot 3 of messageContexts, reserved for create.
     */
    private int _createRAMOMPIndex3 = 3;
     /**
      * Builds the create template into slot 3 on first use, then returns an Invoke over a clone,
      * holding the stub-wide lock for the duration.
      */
     private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getcreateRAMOMPInvoke3(Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault
    {
        MessageContext mc = (MessageContext)super.messageContexts[_createRAMOMPIndex3];
        // The first create call finds slot 3 empty and builds the template; every call after that
        // skips this block.
        if (mc == null)
        {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // The template is tied to the create descriptor so that its clones serialize the
            // CreateRAMOMP element.
            mc.setOperation(_createRAMOMPOperation3);
            mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
          super.primeMessageContext(mc);
            super.messageContexts[_createRAMOMPIndex3] = mc;
        }
        try {
            // Each create call gets a private copy of the slot 3 template.
            mc = (MessageContext) mc.clone();
        }
        catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        return (new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc,
                   parameters));
    }

    /**
     * Sends a create request and returns the CreateRAMOMPResponseType taken from the reply.
     */
    public CreateRAMOMPResponseType createRAMOMP(com.ibm.ram.ccmdb.ws.CreateRAMOMPType parameters) throws java.rmi.RemoteException
{
        // A stub with no endpoint fails here with NoEndPointException.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
        // Wraps the create bean in a one-element array, matching the descriptor's one input part.
        _resp = _getcreateRAMOMPInvoke3(new java.lang.Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            wsf.getUserException();
            throw wsf;
        }
        try {
             // The value of the first ParamValue is cast to the create response class.
             return ((com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue());
          }
        catch (Exception e) {
            // When that cast throws, the base stub converts the same value into
            // CreateRAMOMPResponseType.
            return ((com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType)super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType.class));
        }

    }

    /**
     * Static descriptor for deleteRAMOMP; it is the first of the five that _staticInit assigns.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _deleteRAMOMPOperation4 = null;

    /**
     * Describes the delete call: input DeleteRAMOMP, output DeleteRAMOMPResponse, no declared
     * faults, and document/literal style with the shared action.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getdeleteRAMOMPOperation4()
        {
        // The single delete input part, bound to DeleteRAMOMPType.
        ParameterDesc[] _params4 =
        new ParameterDesc[] {
                new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMP"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPType"), com.ibm.ram.ccmdb.ws.DeleteRAMOMPType.class, false, false, false, false, true, false),
            };
            ((ParameterDesc)_params4[0]).setOption("partName", "DeleteRAMOMP");
            ((ParameterDesc)_params4[0]).setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMOMP");
 
        // The delete return part. Its Java class is registered in initTypeMapping and is the
        // target of the cast in deleteRAMOMP.
        ParameterDesc _returnDesc4 = new ParameterDesc( QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPResponse"),(byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType.class, true, false, false, false, true, false);
            _returnDesc4.setOption("partName", "DeleteRAMOMPResponse");
            _returnDesc4.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMOMPResponse");

        FaultDesc[] _faults4 = new FaultDesc[] {
    };
        
    _deleteRAMOMPOperation4 = new OperationDesc("deleteRAMOMP", QNameTable.createQName("", "DeleteRAMOMP"), _params4, _returnDesc4, _faults4, "urn:processDocument");

    ((OperationDesc)_deleteRAMOMPOperation4).setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "DeleteRAMOMPRequest"));
    ((OperationDesc)_deleteRAMOMPOperation4).setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
    ((OperationDesc)_deleteRAMOMPOperation4).setOption("buildNum", "cf170819.19");
    ((OperationDesc)_deleteRAMOMPOperation4).setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
    ((OperationDesc)_deleteRAMOMPOperation4).setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "DeleteRAMOMPResponse"));
    ((OperationDesc)_deleteRAMOMPOperation4).setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));


    _deleteRAMOMPOperation4.setUse(Use.LITERAL);
    _deleteRAMOMPOperation4.setStyle(Style.DOCUMENT);
    return _deleteRAMOMPOperation4;

    }
    /**
     * Slot 4 is the last valid index into the five-element messageContexts array.
     */
    private int _deleteRAMOMPIndex4 = 4;
     /**
      * Builds and caches the delete template in slot 4 on first use, then returns an Invoke over a
      * clone of it.
      */
     private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getdeleteRAMOMPInvoke4(Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault
    {
        MessageContext mc = (MessageContext)super.messageContexts[_deleteRAMOMPIndex4];
        // An empty slot 4 triggers template construction on the first delete call.
        if (mc == null)
        {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            mc.setOperation(_deleteRAMOMPOperation4);
            mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
          super.primeMessageContext(mc);
            // The delete template is kept in slot 4 for all later delete calls on this stub.
            super.messageContexts[_deleteRAMOMPIndex4] = mc;
        }
        try {
            // Cloning leaves slot 4's template unchanged by this call.
            mc = (MessageContext) mc.clone();
        }
        catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        return (new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc,
                   parameters));
    }

    /**
     * Sends a delete request and returns the DeleteRAMOMPResponseType taken from the reply.
     */
    public DeleteRAMOMPResponseType deleteRAMOMP(com.ibm.ram.ccmdb.ws.DeleteRAMOMPType parameters) throws java.rmi.RemoteException
{
        // The same endpoint check as the other four operations, done before slot 4 is touched.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
        // Passes the delete bean as the only element of the argument array.
        _resp = _getdeleteRAMOMPInvoke4(new java.lang.Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            wsf.getUserException();
            throw wsf;
        }
        try {
             // Casts the first returned value to the delete response class.
             return ((com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue());
          }
        catch (Exception e) {
            // If the cast throws, convert turns element 0 into DeleteRAMOMPResponseType.
            return ((com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType)super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType.class));
        }

    }

    /**
     * Fills all five static descriptors. The call order here (delete, create, sync, update, query)
     * differs from the slot order but does not matter, because each getter builds its descriptor
     * independently of the others.
     */
    static private void _staticInit() {
        com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPSOAP11BindingStub._deleteRAMOMPOperation4 = _getdeleteRAMOMPOperation4();
        com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPSOAP11BindingStub._createRAMOMPOperation3 = _getcreateRAMOMPOperation3();
        com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPSOAP11BindingStub._syncRAMOMPOperation1 = _getsyncRAMOMPOperation1();
        com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPSOAP11BindingStub._updateRAMOMPOperation2 = _getupdateRAMOMPOperation2();
        com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPSOAP11BindingStub._queryRAMOMPOperation0 = _getqueryRAMOMPOperation0();
    }

    static {
        // The static block sits after all five static field declarations. Java runs static
        // initializers in textual order, so if this block came earlier, the later '= null'
        // initializers would run afterward and wipe out the descriptors.
        _staticInit();
    }

}
