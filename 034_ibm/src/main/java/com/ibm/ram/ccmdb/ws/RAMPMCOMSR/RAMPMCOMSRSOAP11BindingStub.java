/*
 * Client proxy for five document/literal SOAP operations (query, sync, update, create and delete)
 * that exchange RAMPMCOMSR request and response beans with one endpoint. A static initializer
 * builds one operation descriptor per operation before any instance can exist. The constructor
 * binds the stub to a service, an engine and a connection, then registers serializer and
 * deserializer factories for every bean, enumeration and wrapper type the messages carry. Each
 * public operation checks the endpoint and asks a synchronized helper for an Invoke, which holds a
 * clone of a message-context template cached in that operation's own slot of messageContexts. It
 * then runs the Invoke and casts or converts the first returned value. The five slot indices, 0 to
 * 4, must stay inside the five-element array the constructor allocates.
 */
package com.ibm.ram.ccmdb.ws.RAMPMCOMSR;

import com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType;
import com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRType;
import com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRType;
import com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType;
import com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRType;
import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Implements the port interface by filling the Stub superclass fields service, engine, connection,
 * cachedEndpoint and messageContexts in the constructor, then reading them in every operation; the
 * class adds no instance state of its own beyond the five slot-index fields.
 */
public class RAMPMCOMSRSOAP11BindingStub extends Stub implements com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType {

    /**
     * A null service is replaced by a new engine Service, so the stub can be built on its own. A
     * service passed in is cast to the engine's own Service class to reach its engine and
     * connection, so any other javax.xml.rpc.Service implementation fails here with a
     * ClassCastException.
     */
    public RAMPMCOMSRSOAP11BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws com.ibm.ws.webservices.engine.WebServicesFault {
        if (service == null) {
            super.service = new com.ibm.ws.webservices.engine.client.Service();
        } else {
            super.service = service;
        }
        // The engine is read from the service before initTypeMapping runs, and the type mappings
        // are registered before the connection is opened. Every new stub instance runs the full
        // registration again.
        super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
            initTypeMapping();
        // The URL is stored exactly as given. If it is null, each public operation later throws
        // NoEndPointException at its first check, before any message context is built or cloned.
        super.cachedEndpoint = endpointURL;
        super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
        // One slot per operation, indexed by the index fields: 0 query, 1 sync, 2 update, 3
        // create, 4 delete. Slots start null and each is filled on the first call of its
        // operation, so adding a sixth operation needs a larger array and a new unique index.
        super.messageContexts = new com.ibm.ws.webservices.engine.MessageContext[5];
    }

    /**
     * Registers a serializer factory and a deserializer factory for each Java class and schema
     * type the operations exchange, using four factory families. Enum factories handle token-based
     * enumerations, simple factories handle Java types carried as a schema primitive, simple-bean
     * factories handle the MX wrapper types, and bean factories handle the record, set, key, query
     * and message types. The locals are reused by every block, so each block must assign cls,
     * qName and both factories before its register call, or it would register the previous block's
     * values again.
     */
    private void initTypeMapping() {
        // Every registration goes into this one mapping, looked up with the same string literal
        // that each invoke helper later passes to setEncodingStyle. The cast at each register call
        // selects the JAX-RPC register(Class, QName, SerializerFactory, DeserializerFactory)
        // signature.
        com.ibm.ws.webservices.engine.encoding.TypeMapping tm = getTypeMapping("");

        Class cls = null;
        QName qName = null;
        QName innerType = null;
        SerializerFactory fact = null;
        DeserializerFactory dfact = null;

        //Register the serializers/deserializers

        cls = com.ibm.ram.ccmdb.ws.ProcessingActionType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","token");
        // Enumeration classes are written and read as the schema token type held in innerType.
        // Both factories are created from the same class, QName and inner type, so encoding and
        // decoding agree on the form of each value.
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory.class, cls, qName, null, innerType);
        // A pair is registered when at least one factory was created. If only one is non-null, the
        // other direction is registered as null for this type; if both are null, the type is
        // skipped without any error.
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.OperandModeType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","OperandModeType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","token");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory.class, cls, qName, null, innerType);
        // OperandModeType follows the same enum pattern as ProcessingActionType. A new token
        // enumeration should copy this block with its own class and QName, keeping the token inner
        // type.
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = java.lang.Boolean.class;
        // ChangeIndicatorType is registered twice, once here for Boolean and once below for
        // primitive boolean. JAX-RPC keys registrations by the class and QName pair, so both are
        // needed for bean properties declared with either type to map to this schema type.
        qName = QNameTable.createQName("http://www.ibm.com/maximo","ChangeIndicatorType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, cls, qName, null, innerType);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = boolean.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","ChangeIndicatorType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, cls, qName, null, innerType);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.QueryOperatorType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","QueryOperatorType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","token");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory.class, cls, qName, null, innerType);
        // QueryOperatorType is the third token enumeration. Like the other two, it uses the enum
        // factories rather than the simple ones, so its values are read through the enum class and
        // not as free strings.
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = java.lang.Boolean.class;
        // BooleanType repeats the Boolean-and-boolean pattern of ChangeIndicatorType. As a result,
        // java.lang.Boolean and boolean are each registered under two different schema QNames,
        // both carried as the schema boolean primitive.
        qName = QNameTable.createQName("http://www.ibm.com/maximo","BooleanType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, cls, qName, null, innerType);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = boolean.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","BooleanType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, cls, qName, null, innerType);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = java.lang.String.class;
        // This string-valued schema type is carried as the schema string primitive through the
        // simple factories, so a plain java.lang.String value is written and read under this
        // QName.
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
        innerType = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory.class, cls, qName, null, innerType);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory.class, cls, qName, null, innerType);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.MXStringType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXStringType");
        // The MX value wrappers use the simple-bean factories, created from only the class and
        // QName. No innerType is passed, so the value innerType still holds from the previous
        // block is not used by these registrations.
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.MXLongType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXLongType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.MXBooleanType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXBooleanType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.MXDateTimeType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXDateTimeType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        // The query forms of the MX wrappers are separate classes with their own QNames. They need
        // their own registrations, because a registration for MXStringType does not cover
        // MXStringQueryType.
        cls = com.ibm.ram.ccmdb.ws.MXStringQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXStringQueryType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.MXLongQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXLongQueryType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXBooleanQueryType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.MXDateTimeQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","MXDateTimeQueryType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.RAMPMCOMSR_PMCOMSRType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","RAMPMCOMSR_PMCOMSRType");
        // Record, set, query, key and message types use the general bean factories. Each class
        // named in an operation's ParameterDesc, for its request or its return value, is
        // registered in this run of blocks, so every message an operation sends or receives has
        // factories in this mapping.
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.RAMPMCOMSRSetType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","RAMPMCOMSRSetType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.RAMPMCOMSRQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","RAMPMCOMSRQueryType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws._RAMPMCOMSRQueryType_PMCOMSR.class;
        // This local part, '>' separators included, is passed as one string and registered as is.
        // It is the only QName here not formed from a plain type name, so it must be copied
        // exactly if the block is edited.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",">RAMPMCOMSRQueryType>PMCOMSR");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.PMCOMSRKeyType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","PMCOMSRKeyType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        // The key type and the key-set type are registered next to each other. Both are bean
        // types, so their child elements are handled by the bean factories rather than the simple
        // ones.
        cls = com.ibm.ram.ccmdb.ws.PMCOMSRMboKeySetType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","PMCOMSRMboKeySetType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        // The five request types are registered under the same QNames the operation descriptors
        // use as parameter xmlTypes. For example, CreateRAMPMCOMSRType here matches the xmlType
        // given to the create operation's parameter descriptor.
        cls = com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMPMCOMSRType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMPMCOMSRType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMPMCOMSRType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMPMCOMSRType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMPMCOMSRType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        // Response types likewise match the xmlTypes of the return descriptors. They are
        // registered in the order create, query, sync, delete, update, which differs from the
        // request order and from the slot indices; that is harmless, because each register call
        // stands alone.
        cls = com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMPMCOMSRResponseType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMPMCOMSRResponseType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMPMCOMSRResponseType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMPMCOMSRResponseType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);
        cls = com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMPMCOMSRResponseType");
        fact = BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, cls, qName);
        dfact = BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, cls, qName);
        if (fact != null || dfact!= null)
        ((javax.xml.rpc.encoding.TypeMapping) tm).register(cls, qName, fact, dfact);

    }

    /**
     * Static descriptor for the query operation. It is null until the static initializer calls the
     * builder below, and the query invoke helper reads it when it first builds the cached message
     * context.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _queryRAMPMCOMSROperation0 = null;
    /**
     * Builds the query descriptor: one parameter bound to the QueryRAMPMCOMSR element of type
     * QueryRAMPMCOMSRType, a return value bound to the QueryRAMPMCOMSRResponse element, no fault
     * descriptors, and document/literal binding. The builder both assigns the static field and
     * returns it, so the assignment in _staticInit stores the same object a second time.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getqueryRAMPMCOMSROperation0() {
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params0 = {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(
                    QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSR"),
                    (byte)1,
                    QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRType"),
                    QueryRAMPMCOMSRType.class,
                    false,
                    false,
                    false,
                    false,
                    true,
                    false
            )
        };
        // partName and partQNameString tie this parameter to its WSDL message part. The QName
        // string uses the {namespace}localPart form, so it must change together with the element
        // QName passed to the constructor above.
        _params0[0].setOption("partName", "QueryRAMPMCOMSR");
        _params0[0].setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMPMCOMSR");
        // The return descriptor differs from the parameter descriptor only in its mode byte, its
        // first boolean argument, and the response element, type and class it names. Its class,
        // QueryRAMPMCOMSRResponseType, is the one the public query method casts the result to.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc0 = new com.ibm.ws.webservices.engine.description.ParameterDesc(
                QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRResponse"),
                (byte)2,
                QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRResponseType"),
                QueryRAMPMCOMSRResponseType.class,
                true,
                false,
                false,
                false,
                true,
                false
        );
        _returnDesc0.setOption("partName", "QueryRAMPMCOMSRResponse");
        _returnDesc0.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMPMCOMSRResponse");
        // A zero-length fault array means the descriptor declares no fault types for this
        // operation.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults0 = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
        // The last constructor argument is the SOAP action, the same value the query invoke helper
        // later sets on its message context. The options below place the input message, output
        // message, port type and service in the wsdl namespace, while the parameter and return
        // elements use the schema namespace.
        _queryRAMPMCOMSROperation0 = new com.ibm.ws.webservices.engine.description.OperationDesc(
                "queryRAMPMCOMSR",
                QNameTable.createQName("", "QueryRAMPMCOMSR"),
                _params0,
                _returnDesc0,
                _faults0,
                "urn:processDocument");
        _queryRAMPMCOMSROperation0.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "QueryRAMPMCOMSRRequest"));
        _queryRAMPMCOMSROperation0.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        // The same buildNum option value is set on all five descriptors.
        _queryRAMPMCOMSROperation0.setOption("buildNum", "cf170819.19");
        _queryRAMPMCOMSROperation0.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        _queryRAMPMCOMSROperation0.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "QueryRAMPMCOMSRResponse"));
        _queryRAMPMCOMSROperation0.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        // LITERAL use with DOCUMENT style means the one parameter is the whole SOAP body, written
        // as the QueryRAMPMCOMSR element without encoding attributes. The response body is read
        // back as one QueryRAMPMCOMSRResponse element.
        _queryRAMPMCOMSROperation0.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _queryRAMPMCOMSROperation0.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _queryRAMPMCOMSROperation0;
    }

    /**
     * Slot of messageContexts that holds the query template. It must differ from the other four
     * index fields and stay below the array length of 5.
     */
    private int _queryRAMPMCOMSRIndex0 = 0;
    /**
     * Synchronized on the stub so that two threads cannot both find the slot empty and build
     * competing templates. The first call builds and caches a MessageContext; each call clones the
     * cached one and returns an Invoke that holds the clone, the stub's connection and the
     * caller's arguments. The network exchange happens later in invoke(), outside this lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getqueryRAMPMCOMSRInvoke0(
            java.lang.Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_queryRAMPMCOMSRIndex0];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // The template is bound to the static query descriptor. Class initialization completes
            // before any constructor runs, so the static initializer has already set this field.
            mc.setOperation(_queryRAMPMCOMSROperation0);
            mc.setUseSOAPAction(true);
            // SOAPAction is sent with every request, and all five operations use the same value.
            // The header alone therefore does not tell the operations apart; the body element
            // named by each descriptor is what differs.
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            // Both properties are stored once on the template, so every clone made from it carries
            // them into its request.
            mc.setProperty("send_type_attr", java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs", java.lang.Boolean.FALSE);
            // primeMessageContext runs after the local settings and before the template is cached.
            // Whatever it applies is captured once in the template and reused on every later query
            // call from this stub.
            super.primeMessageContext(mc);
            super.messageContexts[_queryRAMPMCOMSRIndex0] = mc;
        }
        try {
            // Each call works on a clone rather than the cached template, and the Invoke receives
            // the clone. A clone failure is wrapped as a WebServicesFault, which the public method
            // rethrows unchanged.
            mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone();
        } catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
                // connection is the one the constructor obtained for cachedEndpoint; every Invoke
                // this stub creates, for any operation, shares it.
                return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends one query request and returns its response bean. The first element of the response
     * Vector is taken as a ParamValue and its value is cast directly; if that throws, for example
     * a ClassCastException when another class was produced, convert is asked to turn the same
     * value into QueryRAMPMCOMSRResponseType. If the Vector is empty, get(0) throws in both the
     * try and the catch, so the second ArrayIndexOutOfBoundsException reaches the caller.
     */
    public QueryRAMPMCOMSRResponseType queryRAMPMCOMSR(QueryRAMPMCOMSRType parameters) throws java.rmi.RemoteException {
        // The endpoint check comes first, so a stub built with a null URL fails here without
        // creating or cloning a message context.
        if (super.cachedEndpoint == null) {
                throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
                // The argument is wrapped in a one-element array because the query descriptor
                // declares exactly one parameter. Array position 0 matches the first entry of
                // _params0.
                _resp = _getqueryRAMPMCOMSRInvoke0(new java.lang.Object[]{parameters}).invoke();
        } catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
                wsf.getUserException();
                throw wsf;
        }
        try {
                return (QueryRAMPMCOMSRResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
                return (QueryRAMPMCOMSRResponseType) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRResponseType.class);
        }

    }

    /**
     * Descriptor for the sync operation, slot 1. _staticInit builds it after delete and create and
     * before update and query; that order has no effect, because each builder writes only its own
     * field.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _syncRAMPMCOMSROperation1 = null;
    /**
     * Same shape as the query builder, but bound to the SyncRAMPMCOMSR request element and the
     * SyncRAMPMCOMSRResponse result element, with input and output message QNames
     * SyncRAMPMCOMSRRequest and SyncRAMPMCOMSRResponse.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getsyncRAMPMCOMSROperation1() {
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params1 = {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(
                    QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSR"),
                    (byte)1,
                    QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRType"),
                    SyncRAMPMCOMSRType.class,
                    false,
                    false,
                    false,
                    false,
                    true,
                    false
            )
        };
        // The part name equals the element local name, SyncRAMPMCOMSR. If either is renamed, the
        // partQNameString must be updated with it.
        _params1[0].setOption("partName", "SyncRAMPMCOMSR");
        _params1[0].setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMPMCOMSR");
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc1 = new com.ibm.ws.webservices.engine.description.ParameterDesc(
                QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRResponse"),
                (byte)2,
                QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRResponseType"),
                SyncRAMPMCOMSRResponseType.class,
                true,
                false,
                false,
                false,
                true,
                false
        );
        _returnDesc1.setOption("partName", "SyncRAMPMCOMSRResponse");
        _returnDesc1.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMPMCOMSRResponse");
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults1 = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
        _syncRAMPMCOMSROperation1 = new com.ibm.ws.webservices.engine.description.OperationDesc(
                "syncRAMPMCOMSR",
                QNameTable.createQName("", "SyncRAMPMCOMSR"),
                _params1,
                _returnDesc1,
                _faults1,
                "urn:processDocument");
        _syncRAMPMCOMSROperation1.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "SyncRAMPMCOMSRRequest"));
        _syncRAMPMCOMSROperation1.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        _syncRAMPMCOMSROperation1.setOption("buildNum", "cf170819.19");
        _syncRAMPMCOMSROperation1.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        _syncRAMPMCOMSROperation1.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "SyncRAMPMCOMSRResponse"));
        _syncRAMPMCOMSROperation1.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        _syncRAMPMCOMSROperation1.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _syncRAMPMCOMSROperation1.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _syncRAMPMCOMSROperation1;
    }

    /**
     * Index 1 selects the second slot. If another operation shared this slot, whichever ran first
     * would cache its template there, and the other would clone it and send the wrong body
     * element.
     */
    private int _syncRAMPMCOMSRIndex1 = 1;
    /**
     * All five helpers are synchronized on the same stub instance, so a thread preparing a sync
     * call briefly waits for one preparing any other operation. The wait covers only template
     * creation and cloning, not the request itself.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getsyncRAMPMCOMSRInvoke1(
            java.lang.Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_syncRAMPMCOMSRIndex1];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            mc.setOperation(_syncRAMPMCOMSROperation1);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs", java.lang.Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_syncRAMPMCOMSRIndex1] = mc;
        }
        try {
            mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone();
        } catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
                return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Returns SyncRAMPMCOMSRResponseType. A null endpoint throws before any request is built, and
     * a first value that does not cast directly goes through convert with the expected class.
     */
    public SyncRAMPMCOMSRResponseType syncRAMPMCOMSR(SyncRAMPMCOMSRType parameters) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
                throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
                // The sync request bean is passed as the single element of the argument array, in
                // the position the sync descriptor's one parameter expects.
                _resp = _getsyncRAMPMCOMSRInvoke1(new java.lang.Object[]{parameters}).invoke();
        } catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
                wsf.getUserException();
                throw wsf;
        }
        try {
                return (SyncRAMPMCOMSRResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
                return (SyncRAMPMCOMSRResponseType) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType.class);
        }

    }

    /**
     * Descriptor for the update operation, slot 2. It stays null until _staticInit runs its
     * builder, as the other descriptors do.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _updateRAMPMCOMSROperation2 = null;
    /**
     * Builds the update descriptor around the UpdateRAMPMCOMSR element and its
     * UpdateRAMPMCOMSRResponse result, with no declared faults and document/literal binding, and
     * stores it in the static field before returning it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getupdateRAMPMCOMSROperation2() {
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params2 = {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(
                    QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSR"),
                    (byte)1,
                    QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRType"),
                    UpdateRAMPMCOMSRType.class,
                    false,
                    false,
                    false,
                    false,
                    true,
                    false
            )
        };
        _params2[0].setOption("partName", "UpdateRAMPMCOMSR");
        _params2[0].setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMPMCOMSR");
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc2 = new com.ibm.ws.webservices.engine.description.ParameterDesc(
                QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRResponse"),
                (byte)2,
                QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRResponseType"),
                UpdateRAMPMCOMSRResponseType.class,
                true,
                false,
                false,
                false,
                true,
                false
        );
        _returnDesc2.setOption("partName", "UpdateRAMPMCOMSRResponse");
        _returnDesc2.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMPMCOMSRResponse");
        // No fault types are declared for update, just as for the other four operations.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults2 = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
        _updateRAMPMCOMSROperation2 = new com.ibm.ws.webservices.engine.description.OperationDesc(
                "updateRAMPMCOMSR",
                QNameTable.createQName("", "UpdateRAMPMCOMSR"),
                _params2,
                _returnDesc2,
                _faults2,
                "urn:processDocument");
        _updateRAMPMCOMSROperation2.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "UpdateRAMPMCOMSRRequest"));
        _updateRAMPMCOMSROperation2.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        _updateRAMPMCOMSROperation2.setOption("buildNum", "cf170819.19");
        _updateRAMPMCOMSROperation2.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        _updateRAMPMCOMSROperation2.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "UpdateRAMPMCOMSRResponse"));
        _updateRAMPMCOMSROperation2.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        _updateRAMPMCOMSROperation2.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _updateRAMPMCOMSROperation2.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _updateRAMPMCOMSROperation2;
    }

    /**
     * Index 2 selects the third of the five slots, reserved for the update template.
     */
    private int _updateRAMPMCOMSRIndex2 = 2;
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getupdateRAMPMCOMSRInvoke2(
            java.lang.Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_updateRAMPMCOMSRIndex2];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // setOperation ties this slot's template to the update descriptor. The element, return
            // class and binding style used by every cloned update request come from
            // _updateRAMPMCOMSROperation2.
            mc.setOperation(_updateRAMPMCOMSROperation2);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs", java.lang.Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_updateRAMPMCOMSRIndex2] = mc;
        }
        try {
            mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone();
        } catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
                return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * When the first value is already an UpdateRAMPMCOMSRResponseType, the direct cast returns it.
     * Only a value of another class reaches convert, and nothing catches an exception thrown there
     * or by the cast of its result, so such an exception reaches the caller.
     */
    public UpdateRAMPMCOMSRResponseType updateRAMPMCOMSR(UpdateRAMPMCOMSRType parameters) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
                throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
                // Building the Invoke and calling invoke() sit in one try block, so a clone
                // failure inside the helper and a fault returned during the exchange both reach
                // the same rethrow.
                _resp = _getupdateRAMPMCOMSRInvoke2(new java.lang.Object[]{parameters}).invoke();
        } catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
                wsf.getUserException();
                throw wsf;
        }
        try {
                return (UpdateRAMPMCOMSRResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
                return (UpdateRAMPMCOMSRResponseType) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRResponseType.class);
        }

    }

    /**
     * Descriptor for the create operation, slot 3, set once by the static initializer.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _createRAMPMCOMSROperation3 = null;
    /**
     * Builds the create descriptor: the CreateRAMPMCOMSR request element of type
     * CreateRAMPMCOMSRType, and the CreateRAMPMCOMSRResponse result of type
     * CreateRAMPMCOMSRResponseType, both registered with bean factories in initTypeMapping.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getcreateRAMPMCOMSROperation3() {
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params3 = {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(
                    QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSR"),
                    (byte)1,
                    QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRType"),
                    CreateRAMPMCOMSRType.class,
                    false,
                    false,
                    false,
                    false,
                    true,
                    false
            )
        };
        _params3[0].setOption("partName", "CreateRAMPMCOMSR");
        _params3[0].setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMPMCOMSR");
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc3 = new com.ibm.ws.webservices.engine.description.ParameterDesc(
                QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRResponse"),
                (byte)2,
                QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRResponseType"),
                CreateRAMPMCOMSRResponseType.class,
                true,
                false,
                false,
                false,
                true,
                false
        );
        _returnDesc3.setOption("partName", "CreateRAMPMCOMSRResponse");
        _returnDesc3.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMPMCOMSRResponse");
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults3 = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
        // The Java operation name createRAMPMCOMSR and the element local name CreateRAMPMCOMSR
        // differ only in their first letter. Both are kept in the descriptor, and the SOAP action
        // argument is the same shared value the other operations use.
        _createRAMPMCOMSROperation3 = new com.ibm.ws.webservices.engine.description.OperationDesc(
                "createRAMPMCOMSR",
                QNameTable.createQName("", "CreateRAMPMCOMSR"),
                _params3,
                _returnDesc3,
                _faults3,
                "urn:processDocument");
        _createRAMPMCOMSROperation3.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "CreateRAMPMCOMSRRequest"));
        _createRAMPMCOMSROperation3.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        _createRAMPMCOMSROperation3.setOption("buildNum", "cf170819.19");
        _createRAMPMCOMSROperation3.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        _createRAMPMCOMSROperation3.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "CreateRAMPMCOMSRResponse"));
        _createRAMPMCOMSROperation3.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        _createRAMPMCOMSROperation3.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _createRAMPMCOMSROperation3.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _createRAMPMCOMSROperation3;
    }

    /**
     * Index 3 selects the fourth slot, reserved for the create template.
     */
    private int _createRAMPMCOMSRIndex3 = 3;
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getcreateRAMPMCOMSRInvoke3(
            java.lang.Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_createRAMPMCOMSRIndex3];
        // The template is built only when this slot is still null, so on a given stub the settings
        // below take effect once; later create calls reuse them through clones.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            mc.setOperation(_createRAMPMCOMSROperation3);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs", java.lang.Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_createRAMPMCOMSRIndex3] = mc;
        }
        try {
            mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone();
        } catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
                return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Creates records through one request and returns the CreateRAMPMCOMSRResponseType from the
     * first returned value, with the same cast-then-convert fallback and the same endpoint check
     * as the other operations.
     */
    public CreateRAMPMCOMSRResponseType createRAMPMCOMSR(CreateRAMPMCOMSRType parameters) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
                throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
                _resp = _getcreateRAMPMCOMSRInvoke3(new java.lang.Object[]{parameters}).invoke();
        } catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
                wsf.getUserException();
                throw wsf;
        }
        try {
                return (CreateRAMPMCOMSRResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
                return (CreateRAMPMCOMSRResponseType) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRResponseType.class);
        }

    }

    /**
     * Descriptor for the delete operation, slot 4, the highest index the five-slot array allows.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _deleteRAMPMCOMSROperation4 = null;
    /**
     * Builds the delete descriptor around the DeleteRAMPMCOMSR element and its
     * DeleteRAMPMCOMSRResponse result. _staticInit calls this builder first, which has no effect
     * on the result.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getdeleteRAMPMCOMSROperation4() {
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params4 = {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(
                    QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSR"),
                    (byte)1,
                    QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRType"),
                    DeleteRAMPMCOMSRType.class,
                    false,
                    false,
                    false,
                    false,
                    true,
                    false
            )
        };
        _params4[0].setOption("partName", "DeleteRAMPMCOMSR");
        _params4[0].setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMPMCOMSR");
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc4 = new com.ibm.ws.webservices.engine.description.ParameterDesc(
                QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRResponse"),
                (byte)2,
                QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRResponseType"),
                DeleteRAMPMCOMSRResponseType.class,
                true,
                false,
                false,
                false,
                true,
                false
        );
        _returnDesc4.setOption("partName", "DeleteRAMPMCOMSRResponse");
        _returnDesc4.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMPMCOMSRResponse");
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults4 = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
        _deleteRAMPMCOMSROperation4 = new com.ibm.ws.webservices.engine.description.OperationDesc(
                "deleteRAMPMCOMSR",
                QNameTable.createQName("", "DeleteRAMPMCOMSR"),
                _params4,
                _returnDesc4,
                _faults4,
                "urn:processDocument");
        _deleteRAMPMCOMSROperation4.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "DeleteRAMPMCOMSRRequest"));
        _deleteRAMPMCOMSROperation4.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        _deleteRAMPMCOMSROperation4.setOption("buildNum", "cf170819.19");
        _deleteRAMPMCOMSROperation4.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        _deleteRAMPMCOMSROperation4.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "DeleteRAMPMCOMSRResponse"));
        _deleteRAMPMCOMSROperation4.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        _deleteRAMPMCOMSROperation4.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _deleteRAMPMCOMSROperation4.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _deleteRAMPMCOMSROperation4;
    }

    /**
     * Index 4 is the last valid position in the array of length 5 made by the constructor; any
     * larger index would throw ArrayIndexOutOfBoundsException on the first delete call.
     */
    private int _deleteRAMPMCOMSRIndex4 = 4;
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getdeleteRAMPMCOMSRInvoke4(
            java.lang.Object[] parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_deleteRAMPMCOMSRIndex4];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Each helper reads its own static descriptor. Copying a helper for a new operation
            // without changing this line would send the delete element for that operation.
            mc.setOperation(_deleteRAMPMCOMSROperation4);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs", java.lang.Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_deleteRAMPMCOMSRIndex4] = mc;
        }
        try {
            mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone();
        } catch (java.lang.CloneNotSupportedException cnse) {
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
                return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends one delete request and returns its DeleteRAMPMCOMSRResponseType. A WebServicesFault
     * raised while building or running the call reaches the caller unchanged.
     */
    public DeleteRAMPMCOMSRResponseType deleteRAMPMCOMSR(DeleteRAMPMCOMSRType parameters) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
                throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
                _resp = _getdeleteRAMPMCOMSRInvoke4(new java.lang.Object[]{parameters}).invoke();
        } catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
                wsf.getUserException();
                throw wsf;
        }
        try {
                return (DeleteRAMPMCOMSRResponseType) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
                return (DeleteRAMPMCOMSRResponseType) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRResponseType.class);
        }

    }

    static {
        // Runs once, when the class is initialized, before any constructor or operation call, so
        // each descriptor the invoke helpers read is already set.
        _staticInit();
    }
    /**
     * Builds all five descriptors; each builder sets its own static field, and the result is
     * assigned to that field again here. A new operation needs a builder call here, its own
     * message-context slot, and an index below the array length.
     */
    private static void _staticInit() {
        _deleteRAMPMCOMSROperation4 = _getdeleteRAMPMCOMSROperation4();
        _createRAMPMCOMSROperation3 = _getcreateRAMPMCOMSROperation3();
        _syncRAMPMCOMSROperation1 = _getsyncRAMPMCOMSROperation1();
        _updateRAMPMCOMSROperation2 = _getupdateRAMPMCOMSROperation2();
        _queryRAMPMCOMSROperation0 = _getqueryRAMPMCOMSROperation0();
    }
}
