/*
 * A SOAP client proxy for five document/literal operations: query, sync, update, create and
 * delete. Each takes one request bean and returns one response bean. The class's static
 * initializer builds one OperationDesc per operation and stores it in a static field. The
 * constructor binds the stub to a service, an engine and a connection, then registers the
 * Java-to-XML type mapping. On each call, a public method checks that an endpoint is cached and
 * asks a synchronized helper for an Invoke built from a cloned per-operation MessageContext. It
 * sends the request and unwraps the first returned ParamValue into the response type.
 */
package com.ibm.ram.ccmdb.ws.RAMCITEMPLATE;

import com.ibm.ram.ccmdb.ws.CITEMPLATEKeyType;
import com.ibm.ram.ccmdb.ws.CITEMPLATEMboKeySetType;
import com.ibm.ram.ccmdb.ws.CreateRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.MXBooleanQueryType;
import com.ibm.ram.ccmdb.ws.MXBooleanType;
import com.ibm.ram.ccmdb.ws.MXLongQueryType;
import com.ibm.ram.ccmdb.ws.MXLongType;
import com.ibm.ram.ccmdb.ws.MXStringQueryType;
import com.ibm.ram.ccmdb.ws.MXStringType;
import com.ibm.ram.ccmdb.ws.OperandModeType;
import com.ibm.ram.ccmdb.ws.ProcessingActionType;
import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.ccmdb.ws.QueryRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.RAMCITEMPLATEQueryType;
import com.ibm.ram.ccmdb.ws.RAMCITEMPLATESetType;
import com.ibm.ram.ccmdb.ws.RAMCITEMPLATE_CITEMPLATEType;
import com.ibm.ram.ccmdb.ws.SyncRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws._RAMCITEMPLATEQueryT_1058747517_CITEMPLATE;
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
 * Stub supplies the service, engine, connection, cachedEndpoint and messageContexts fields used
 * throughout. RAMCITEMPLATEPortType fixes the five public operation signatures this class
 * implements.
 */
public class RAMCITEMPLATESOAP11BindingStub extends Stub implements RAMCITEMPLATEPortType {
    /**
     * Construction order matters. The service must be set before the engine can be read from it,
     * and the type mapping must be registered before any call serializes a bean. The endpoint and
     * connection are stored last. Passing a null service is allowed and yields a fresh default
     * engine service.
     */
    public RAMCITEMPLATESOAP11BindingStub(URL endpointURL, Service service) throws WebServicesFault {
        // A null service is replaced by a new engine Service rather than rejected, so callers may
        // build the stub from just a URL.
        if (service == null) {
            super.service = new com.ibm.ws.webservices.engine.client.Service();
        } else {
            super.service = service;
        }
        // Both this cast and the one used for the connection require the service to be the
        // engine's own Service class. Passing any other javax.xml.rpc.Service implementation makes
        // the constructor throw ClassCastException.
        super.engine = ((com.ibm.ws.webservices.engine.client.Service)super.service).getEngine();
        // Registration happens once per stub instance, into the type mapping the stub reports for
        // the empty encoding key, before any message context exists.
        this.initTypeMapping();

        // The cached endpoint is what every public operation tests first. If it is null here, each
        // later call fails with NoEndPointException before anything is sent.
        super.cachedEndpoint = endpointURL;
        // The connection comes from the same service object for the given URL and is shared by
        // every Invoke this stub creates, across all five operations.
        super.connection = ((com.ibm.ws.webservices.engine.client.Service)super.service).getConnection(endpointURL);
        // One slot per operation, filled lazily: query uses index 0, sync 1, update 2, create 3
        // and delete 4. Five slots cover indices 0 through 4, so an operation given index 5 would
        // throw ArrayIndexOutOfBoundsException unless this length grows with it.
        super.messageContexts = new MessageContext[5];
    }

    /**
     * Registers a serializer and deserializer pair for each XML type the five operations exchange.
     * The factory family depends on the kind of type. Enumerations use the Enum factories with a
     * token base type, plain Java values use the Simple factories with an XML Schema base type,
     * value-with-attributes types use SimpleBean, and structured request, response and record
     * types use Bean.
     */
    private void initTypeMapping() {
        // The empty string selects the mapping for no encoding style, which matches the empty
        // encoding style and literal use set on every operation below.
        TypeMapping tm = super.getTypeMapping("");
        Class cls = null;
        QName qName = null, qNameComp = null;
        SerializerFactory _factory = null;
        DeserializerFactory  _deserializerFactory = null;

        // ProcessingActionType
        cls = ProcessingActionType.class;
        // Enumerations are written as their token text and read back into the enum class;
        // qNameComp names the XML Schema base type the factories are given alongside the class and
        // its type name.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "ProcessingActionType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
        _factory = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        // A pair is registered when at least one factory was created. If both come back null the
        // type is skipped silently, and beans of that class then have no explicit mapping in this
        // table.
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // OperandModeType
        cls = OperandModeType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "OperandModeType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
        _factory = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // java.lang.Boolean <> ChangeIndicatorType
        cls = java.lang.Boolean.class;
        // The boxed Boolean class is tied to the change-indicator type name with an XML Schema
        // boolean base, so its values travel as boolean text.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "ChangeIndicatorType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        _factory = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // boolean <> ChangeIndicatorType
        cls = boolean.class;
        // The primitive boolean gets its own entry under the same type name, because a primitive
        // class and its wrapper are distinct keys when a type mapping is looked up by Java class.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "ChangeIndicatorType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        _factory = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // QueryOperatorType
        cls = QueryOperatorType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "QueryOperatorType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
        _factory = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // java.lang.Boolean <> BooleanType
        cls = java.lang.Boolean.class;
        // Boolean is registered a second time here under a different XML type name. Incoming
        // elements of either type name therefore deserialize to Boolean.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "BooleanType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        _factory = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // boolean <> BooleanType
        cls = boolean.class;
        // As with the change-indicator entry, the primitive boolean needs its own registration for
        // this second type name.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "BooleanType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
        _factory = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // java.lang.String <> MaximoVersionType
        cls = java.lang.String.class;
        // Plain String values under this type name are read and written as XML Schema string text.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "MaximoVersionType");
        qNameComp = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        _factory = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, 
                                                       cls, qName, null, qNameComp);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,
                                                                     cls, qName, null, qNameComp);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // MXStringType
        cls = MXStringType.class;
        // These value types pair a simple text value with attributes, so they use the SimpleBean
        // factories instead of the plain Simple ones. Unlike the entries above, they pass no base
        // type.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "MXStringType");
        _factory = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // MXLongType
        cls = MXLongType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "MXLongType");
        _factory = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // MXBooleanType
        cls = MXBooleanType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "MXBooleanType");
        _factory = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // MXStringQueryType
        cls = MXStringQueryType.class;
        // The three query-value types follow the same SimpleBean pattern as the plain value types,
        // each under its own XML type name.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "MXStringQueryType");
        _factory = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // MXLongQueryType
        cls = MXLongQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "MXLongQueryType");
        _factory = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // MXBooleanQueryType
        cls = MXBooleanQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "MXBooleanQueryType");
        _factory = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // RAMCITEMPLATE_CITEMPLATEType
        cls = RAMCITEMPLATE_CITEMPLATEType.class;
        // Types from here to the end of the method are structured beans whose child elements map
        // to bean properties, so they use the general Bean factories.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "RAMCITEMPLATE_CITEMPLATEType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // RAMCITEMPLATESetType
        cls = RAMCITEMPLATESetType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "RAMCITEMPLATESetType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // RAMCITEMPLATEQueryType
        cls = RAMCITEMPLATEQueryType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "RAMCITEMPLATEQueryType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // _RAMCITEMPLATEQueryT_1058747517_CITEMPLATE
        cls = _RAMCITEMPLATEQueryT_1058747517_CITEMPLATE.class;
        // This type name, with its leading and embedded angle brackets, identifies the element
        // type declared inline inside the query type's CITEMPLATE element. The Java class is
        // mapped to that name rather than to a top-level type.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       ">RAMCITEMPLATEQueryType>CITEMPLATE");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // CITEMPLATEKeyType
        cls = CITEMPLATEKeyType.class;
        // The key type and key-set type are registered so that responses carrying record keys can
        // be read back into these classes.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "CITEMPLATEKeyType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // CITEMPLATEMboKeySetType
        cls = CITEMPLATEMboKeySetType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "CITEMPLATEMboKeySetType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // CreateRAMCITEMPLATEType
        cls = CreateRAMCITEMPLATEType.class;
        // The five request wrapper types are registered here, one per operation, matching the
        // parameter types the OperationDesc builders declare.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "CreateRAMCITEMPLATEType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // QueryRAMCITEMPLATEType
        cls = QueryRAMCITEMPLATEType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "QueryRAMCITEMPLATEType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // SyncRAMCITEMPLATEType
        cls = SyncRAMCITEMPLATEType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "SyncRAMCITEMPLATEType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // UpdateRAMCITEMPLATEType
        cls = UpdateRAMCITEMPLATEType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "UpdateRAMCITEMPLATEType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // DeleteRAMCITEMPLATEType
        cls = DeleteRAMCITEMPLATEType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "DeleteRAMCITEMPLATEType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // CreateRAMCITEMPLATEResponseType
        cls = CreateRAMCITEMPLATEResponseType.class;
        // The five response wrapper types follow, matching each descriptor's return type. Without
        // them the deserializer could not build the value the public methods cast to.
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "CreateRAMCITEMPLATEResponseType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // QueryRAMCITEMPLATEResponseType
        cls = QueryRAMCITEMPLATEResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "QueryRAMCITEMPLATEResponseType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // SyncRAMCITEMPLATEResponseType
        cls = SyncRAMCITEMPLATEResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "SyncRAMCITEMPLATEResponseType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // DeleteRAMCITEMPLATEResponseType
        cls = DeleteRAMCITEMPLATEResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "DeleteRAMCITEMPLATEResponseType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
        // UpdateRAMCITEMPLATEResponseType
        cls = UpdateRAMCITEMPLATEResponseType.class;
        qName = QNameTable.createQName("http://www.ibm.com/maximo",
                                       "UpdateRAMCITEMPLATEResponseType");
        _factory = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, 
                                                       cls, qName);
        _deserializerFactory = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,
                                                                     cls, qName);
        if (_factory != null || _deserializerFactory != null) {
            ((javax.xml.rpc.encoding.TypeMapping)tm).register(cls, qName, _factory, _deserializerFactory);
        }
        
    }
    /**
     * Starts as null and is set once, when the class initializes, by the static initializer
     * through _staticInit. It must be non-null before a query context is created, because that
     * context copies this reference.
     */
    private static OperationDesc _queryRAMCITEMPLATEOperation0 = null;
    /**
     * Builds the query descriptor. It names the single request part and the single return part
     * with their element names, XML types and Java classes. It declares no faults, gives the SOAP
     * action, and attaches message, port type and service names as options. The method assigns the
     * static field itself and also returns it; _staticInit stores the same object again.
     */
    private static OperationDesc _getqueryRAMCITEMPLATEOperation0() {
        // The request part's element name and the type registered in initTypeMapping must agree
        // with the QueryRAMCITEMPLATEType registration. Otherwise the bean would be written
        // without the intended mapping.
        ParameterDesc[] _params0 = { new ParameterDesc(QNameTable.createQName(
                                                               "http://www.ibm.com/maximo", "QueryRAMCITEMPLATE"),
                                                       (byte)1,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "QueryRAMCITEMPLATEType"),
                                                                              QueryRAMCITEMPLATEType.class, false, false,
                                                       false, false, true, false) };
        // The partName and partQNameString options repeat the part's local name and its full
        // element name in {namespace}local form, attached to the parameter descriptor.
        _params0[0].setOption("partName", "QueryRAMCITEMPLATE");
        _params0[0].setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMCITEMPLATE");
        // The return part mirrors the request part but names the response element and the
        // QueryRAMCITEMPLATEResponseType class, which is what queryRAMCITEMPLATE later casts the
        // first ParamValue to.
        ParameterDesc _returnDesc0 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "QueryRAMCITEMPLATEResponse"), (byte)2,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "QueryRAMCITEMPLATEResponseType"),
                                                              QueryRAMCITEMPLATEResponseType.class, true, false, false,
                                                       false, true, false);
        _returnDesc0.setOption("partName", "QueryRAMCITEMPLATEResponse");
        _returnDesc0.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMCITEMPLATEResponse");
        // An empty fault array means no operation-specific fault types are described for this
        // operation.
        FaultDesc[] _faults0 = new FaultDesc[0];
        // The operation's element QName uses an empty namespace, while the parts carry the full
        // namespace. All five operations use the same SOAP action, so it is the body element, not
        // the action, that differs between them.
        _queryRAMCITEMPLATEOperation0 =
                new OperationDesc("queryRAMCITEMPLATE", QNameTable.createQName("", "QueryRAMCITEMPLATE"), _params0,
                                  _returnDesc0, _faults0, "urn:processDocument");
        // The input and output message names, together with the target namespace, are recorded as
        // options in the WSDL namespace rather than the schema namespace used for the parts.
        _queryRAMCITEMPLATEOperation0.setOption("inputMessageQName",
                                                QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                       "QueryRAMCITEMPLATERequest"));
        _queryRAMCITEMPLATEOperation0.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
        _queryRAMCITEMPLATEOperation0.setOption("buildNum", "cf170819.19");
        _queryRAMCITEMPLATEOperation0.setOption("ServiceQName",
                                                QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                       "RAMCITEMPLATE"));
        _queryRAMCITEMPLATEOperation0.setOption("outputMessageQName",
                                                QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                       "QueryRAMCITEMPLATEResponse"));
        // The service and port type names are the same for all five descriptors; only the
        // operation name, parts and message names change.
        _queryRAMCITEMPLATEOperation0.setOption("portTypeQName",
                                                QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                       "RAMCITEMPLATEPortType"));
        // Document style with literal use sends the request bean as the body element as it stands,
        // with no SOAP encoding. The empty encoding style set on the message context matches this.
        _queryRAMCITEMPLATEOperation0.setUse(Use.LITERAL);
        _queryRAMCITEMPLATEOperation0.setStyle(Style.DOCUMENT);
        return _queryRAMCITEMPLATEOperation0;
    }

    /**
     * Fixed slot in messageContexts for the query template. Changing it without keeping the five
     * indices distinct would make two operations share one cached context.
     */
    private int _queryRAMCITEMPLATEIndex0 = 0;
    /**
     * Synchronized on the stub so the check-then-store of the cached template runs atomically. Two
     * threads calling query together build at most one template. Only the lookup and clone are
     * locked; the network call happens later, outside the lock.
     */
    private synchronized Invoke _getqueryRAMCITEMPLATEInvoke0(Object[] parameters) throws WebServicesFault {
        // The template is looked up by this operation's slot. A non-null entry means a previous
        // call already configured it, and it is reused as is.
        MessageContext mc = super.messageContexts[_queryRAMCITEMPLATEIndex0];
        // The first call on this stub builds the template. It is bound to the shared engine and to
        // the static descriptor, which _staticInit has already set because class initialization
        // completes before any instance exists.
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_queryRAMCITEMPLATEOperation0);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            // An empty encoding style, together with the two properties below, means no SOAP
            // encoding, no xsi:type attributes and no multi-reference values, matching the literal
            // use of the descriptor.
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Priming lets the Stub base class apply its own settings before the template is
            // stored, so every clone carries them.
            super.primeMessageContext(mc);
            super.messageContexts[_queryRAMCITEMPLATEIndex0] = mc;
        }

        // Each call sends with a clone, never with the cached template, so per-call state set on
        // the context during sending is applied to the clone that Invoke receives.
        try {
            mc = (MessageContext)mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // A clone failure is wrapped as a WebServicesFault, which the public method catches
            // and rethrows to its caller.
            throw WebServicesFault.makeFault(cnse);
        }
        // The Invoke ties together this stub, the shared connection, the cloned context and the
        // one-element argument array; its invoke() returns the response Vector.
        return new Invoke(this, super.connection, mc, parameters);
    }

    /**
     * Sends one query request and returns the typed response. It needs a cached endpoint, throws
     * NoEndPointException when none is set, and rethrows any WebServicesFault from building or
     * sending the call.
     */
    public QueryRAMCITEMPLATEResponseType queryRAMCITEMPLATE(QueryRAMCITEMPLATEType parameters) throws RemoteException {
        // Checked before anything else, so with no endpoint no message context is created or
        // cached.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        final Vector _resp;
        try {
	        // The request bean is wrapped as the sole element of the argument array, matching the
	        // single input part the descriptor declares.
	        _resp = _getqueryRAMCITEMPLATEInvoke0(new Object[] { parameters}).invoke();
        } catch (WebServicesFault wsf) {
	        wsf.getUserException();
	        // The fault is rethrown as the same object, so callers see exactly what the engine
	        // raised.
	        throw wsf;
        }
        try {
            // The first Vector element holds the return part. When its value is already a
            // QueryRAMCITEMPLATEResponseType, the cast succeeds and it is returned directly.
            return (QueryRAMCITEMPLATEResponseType)((ParamValue)_resp.get(0)).getValue();
        } catch (Exception e) {
            // Any exception from the direct path falls back to the base class convert, which
            // coerces the value to the response class. An empty Vector fails the same get(0)
            // inside this fallback, so that exception escapes to the caller.
            return (QueryRAMCITEMPLATEResponseType)super.convert(((ParamValue)_resp.get(0)).getValue(),
                                                                 QueryRAMCITEMPLATEResponseType.class);
        }

    }
    /**
     * Static descriptor for sync, assigned during class initialization through _staticInit, and
     * copied into the sync template on first use.
     */
    private static OperationDesc _syncRAMCITEMPLATEOperation1 = null;
    /**
     * Same construction as the query descriptor, with the sync request and response element names,
     * types and classes and the sync message names.
     */
    private static OperationDesc _getsyncRAMCITEMPLATEOperation1() {
        ParameterDesc[] _params1 = { new ParameterDesc(QNameTable.createQName(
                                                               "http://www.ibm.com/maximo", "SyncRAMCITEMPLATE"),
                                                       (byte)1,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "SyncRAMCITEMPLATEType"),
                                                                              SyncRAMCITEMPLATEType.class, false, false,
                                                       false, false, true, false) };
        _params1[0].setOption("partName", "SyncRAMCITEMPLATE");
        _params1[0].setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMCITEMPLATE");
        ParameterDesc _returnDesc1 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "SyncRAMCITEMPLATEResponse"), (byte)2,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "SyncRAMCITEMPLATEResponseType"),
                                                              SyncRAMCITEMPLATEResponseType.class, true, false, false,
                                                       false, true, false);
        _returnDesc1.setOption("partName", "SyncRAMCITEMPLATEResponse");
        _returnDesc1.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMCITEMPLATEResponse");
        FaultDesc[] _faults1 = new FaultDesc[0];
        _syncRAMCITEMPLATEOperation1 =
                new OperationDesc("syncRAMCITEMPLATE", QNameTable.createQName("", "SyncRAMCITEMPLATE"), _params1,
                                  _returnDesc1, _faults1, "urn:processDocument");
        _syncRAMCITEMPLATEOperation1.setOption("inputMessageQName",
                                               QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                      "SyncRAMCITEMPLATERequest"));
        _syncRAMCITEMPLATEOperation1.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
        _syncRAMCITEMPLATEOperation1.setOption("buildNum", "cf170819.19");
        _syncRAMCITEMPLATEOperation1.setOption("ServiceQName",
                                               QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                      "RAMCITEMPLATE"));
        _syncRAMCITEMPLATEOperation1.setOption("outputMessageQName",
                                               QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                      "SyncRAMCITEMPLATEResponse"));
        _syncRAMCITEMPLATEOperation1.setOption("portTypeQName",
                                               QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                      "RAMCITEMPLATEPortType"));
        _syncRAMCITEMPLATEOperation1.setUse(Use.LITERAL);
        _syncRAMCITEMPLATEOperation1.setStyle(Style.DOCUMENT);
        return _syncRAMCITEMPLATEOperation1;
    }

    /**
     * Slot 1 of messageContexts, reserved for the sync template.
     */
    private int _syncRAMCITEMPLATEIndex1 = 1;
    /**
     * Same lazy build, clone and Invoke steps as the query helper, reading and storing slot 1 and
     * binding the sync descriptor.
     */
    private synchronized Invoke _getsyncRAMCITEMPLATEInvoke1(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_syncRAMCITEMPLATEIndex1];
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_syncRAMCITEMPLATEOperation1);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_syncRAMCITEMPLATEIndex1] = mc;
        }

        try {
            mc = (MessageContext)mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Invoke(this, super.connection, mc, parameters);
    }

    /**
     * Sends one sync request and returns SyncRAMCITEMPLATEResponseType. Endpoint check, fault
     * rethrow and the cast-then-convert fallback work as in queryRAMCITEMPLATE.
     */
    public SyncRAMCITEMPLATEResponseType syncRAMCITEMPLATE(SyncRAMCITEMPLATEType parameters) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        final Vector _resp;
        try {
	        _resp = _getsyncRAMCITEMPLATEInvoke1(new Object[] { parameters}).invoke();
        } catch (WebServicesFault wsf) {
	        wsf.getUserException();
	        throw wsf;
        }
        try {
            // Direct cast when the returned value already has the response class; otherwise the
            // catch coerces it through convert.
            return (SyncRAMCITEMPLATEResponseType)((ParamValue)_resp.get(0)).getValue();
        } catch (Exception e) {
            return (SyncRAMCITEMPLATEResponseType)super.convert(((ParamValue)_resp.get(0)).getValue(),
                                                                SyncRAMCITEMPLATEResponseType.class);
        }

    }
    /**
     * Static descriptor for update, set during class initialization before any update call can
     * read it.
     */
    private static OperationDesc _updateRAMCITEMPLATEOperation2 = null;
    /**
     * Builds the update descriptor from the update request and response element names and classes;
     * all other options match the other four operations.
     */
    private static OperationDesc _getupdateRAMCITEMPLATEOperation2() {
        ParameterDesc[] _params2 = { new ParameterDesc(QNameTable.createQName(
                                                               "http://www.ibm.com/maximo", "UpdateRAMCITEMPLATE"),
                                                       (byte)1,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "UpdateRAMCITEMPLATEType"),
                                                                              UpdateRAMCITEMPLATEType.class, false, false,
                                                       false, false, true, false) };
        _params2[0].setOption("partName", "UpdateRAMCITEMPLATE");
        _params2[0].setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMCITEMPLATE");
        ParameterDesc _returnDesc2 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "UpdateRAMCITEMPLATEResponse"), (byte)2,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "UpdateRAMCITEMPLATEResponseType"),
                                                              UpdateRAMCITEMPLATEResponseType.class, true, false, false,
                                                       false, true, false);
        _returnDesc2.setOption("partName", "UpdateRAMCITEMPLATEResponse");
        _returnDesc2.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMCITEMPLATEResponse");
        FaultDesc[] _faults2 = new FaultDesc[0];
        _updateRAMCITEMPLATEOperation2 =
                new OperationDesc("updateRAMCITEMPLATE", QNameTable.createQName("", "UpdateRAMCITEMPLATE"), _params2,
                                  _returnDesc2, _faults2, "urn:processDocument");
        _updateRAMCITEMPLATEOperation2.setOption("inputMessageQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "UpdateRAMCITEMPLATERequest"));
        _updateRAMCITEMPLATEOperation2.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
        _updateRAMCITEMPLATEOperation2.setOption("buildNum", "cf170819.19");
        _updateRAMCITEMPLATEOperation2.setOption("ServiceQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "RAMCITEMPLATE"));
        _updateRAMCITEMPLATEOperation2.setOption("outputMessageQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "UpdateRAMCITEMPLATEResponse"));
        _updateRAMCITEMPLATEOperation2.setOption("portTypeQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "RAMCITEMPLATEPortType"));
        _updateRAMCITEMPLATEOperation2.setUse(Use.LITERAL);
        _updateRAMCITEMPLATEOperation2.setStyle(Style.DOCUMENT);
        return _updateRAMCITEMPLATEOperation2;
    }

    /**
     * Slot 2 of messageContexts, reserved for the update template.
     */
    private int _updateRAMCITEMPLATEIndex2 = 2;
    /**
     * Same lazy build, clone and Invoke pattern, bound to slot 2 and the update descriptor.
     */
    private synchronized Invoke _getupdateRAMCITEMPLATEInvoke2(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_updateRAMCITEMPLATEIndex2];
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_updateRAMCITEMPLATEOperation2);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_updateRAMCITEMPLATEIndex2] = mc;
        }

        try {
            mc = (MessageContext)mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Invoke(this, super.connection, mc, parameters);
    }

    /**
     * Sends one update request and returns UpdateRAMCITEMPLATEResponseType, with the same endpoint
     * check, fault rethrow and response unwrapping as the other operations.
     */
    public UpdateRAMCITEMPLATEResponseType updateRAMCITEMPLATE(UpdateRAMCITEMPLATEType parameters) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        final Vector _resp;
        try {
	        _resp = _getupdateRAMCITEMPLATEInvoke2(new Object[] { parameters}).invoke();
        } catch (WebServicesFault wsf) {
	        wsf.getUserException();
	        throw wsf;
        }
        try {
            // If this cast throws, the catch retries the same element through convert with the
            // update response class.
            return (UpdateRAMCITEMPLATEResponseType)((ParamValue)_resp.get(0)).getValue();
        } catch (Exception e) {
            return (UpdateRAMCITEMPLATEResponseType)super.convert(((ParamValue)_resp.get(0)).getValue(),
                                                                   UpdateRAMCITEMPLATEResponseType.class);
        }

    }
    /**
     * Static descriptor for create. _staticInit sets it first among the five, though the order of
     * those assignments has no effect because none reads another.
     */
    private static OperationDesc _createRAMCITEMPLATEOperation3 = null;
    /**
     * Builds the create descriptor from the create request and response element names and classes,
     * with the shared SOAP action and WSDL names.
     */
    private static OperationDesc _getcreateRAMCITEMPLATEOperation3() {
        ParameterDesc[] _params3 = { new ParameterDesc(QNameTable.createQName(
                                                               "http://www.ibm.com/maximo", "CreateRAMCITEMPLATE"),
                                                       (byte)1,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "CreateRAMCITEMPLATEType"),
                                                                              CreateRAMCITEMPLATEType.class, false, false,
                                                       false, false, true, false) };
        _params3[0].setOption("partName", "CreateRAMCITEMPLATE");
        _params3[0].setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMCITEMPLATE");
        ParameterDesc _returnDesc3 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "CreateRAMCITEMPLATEResponse"), (byte)2,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "CreateRAMCITEMPLATEResponseType"),
                                                              CreateRAMCITEMPLATEResponseType.class, true, false, false,
                                                       false, true, false);
        _returnDesc3.setOption("partName", "CreateRAMCITEMPLATEResponse");
        _returnDesc3.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMCITEMPLATEResponse");
        FaultDesc[] _faults3 = new FaultDesc[0];
        _createRAMCITEMPLATEOperation3 =
                new OperationDesc("createRAMCITEMPLATE", QNameTable.createQName("", "CreateRAMCITEMPLATE"), _params3,
                                  _returnDesc3, _faults3, "urn:processDocument");
        _createRAMCITEMPLATEOperation3.setOption("inputMessageQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "CreateRAMCITEMPLATERequest"));
        _createRAMCITEMPLATEOperation3.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
        _createRAMCITEMPLATEOperation3.setOption("buildNum", "cf170819.19");
        _createRAMCITEMPLATEOperation3.setOption("ServiceQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "RAMCITEMPLATE"));
        _createRAMCITEMPLATEOperation3.setOption("outputMessageQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "CreateRAMCITEMPLATEResponse"));
        _createRAMCITEMPLATEOperation3.setOption("portTypeQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "RAMCITEMPLATEPortType"));
        _createRAMCITEMPLATEOperation3.setUse(Use.LITERAL);
        _createRAMCITEMPLATEOperation3.setStyle(Style.DOCUMENT);
        return _createRAMCITEMPLATEOperation3;
    }

    /**
     * Slot 3 of messageContexts, reserved for the create template.
     */
    private int _createRAMCITEMPLATEIndex3 = 3;
    /**
     * Same lazy build, clone and Invoke pattern, bound to slot 3 and the create descriptor.
     */
    private synchronized Invoke _getcreateRAMCITEMPLATEInvoke3(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_createRAMCITEMPLATEIndex3];
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_createRAMCITEMPLATEOperation3);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_createRAMCITEMPLATEIndex3] = mc;
        }

        try {
            mc = (MessageContext)mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Invoke(this, super.connection, mc, parameters);
    }

    /**
     * Sends one create request and returns CreateRAMCITEMPLATEResponseType, with the endpoint
     * check and unwrapping shared by all five operations.
     */
    public CreateRAMCITEMPLATEResponseType createRAMCITEMPLATE(CreateRAMCITEMPLATEType parameters) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        final Vector _resp;
        try {
	        _resp = _getcreateRAMCITEMPLATEInvoke3(new Object[] { parameters}).invoke();
        } catch (WebServicesFault wsf) {
	        wsf.getUserException();
	        throw wsf;
        }
        try {
            // The direct cast covers the usual case; any exception here routes the value through
            // convert to CreateRAMCITEMPLATEResponseType.
            return (CreateRAMCITEMPLATEResponseType)((ParamValue)_resp.get(0)).getValue();
        } catch (Exception e) {
            return (CreateRAMCITEMPLATEResponseType)super.convert(((ParamValue)_resp.get(0)).getValue(),
                                                                  CreateRAMCITEMPLATEResponseType.class);
        }

    }
    /**
     * Static descriptor for delete, the last descriptor field declared before the static block.
     */
    private static OperationDesc _deleteRAMCITEMPLATEOperation4 = null;
    /**
     * Builds the delete descriptor from the delete request and response element names and classes.
     */
    private static OperationDesc _getdeleteRAMCITEMPLATEOperation4() {
        ParameterDesc[] _params4 = { new ParameterDesc(QNameTable.createQName(
                                                               "http://www.ibm.com/maximo", "DeleteRAMCITEMPLATE"),
                                                       (byte)1,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "DeleteRAMCITEMPLATEType"),
                                                                              DeleteRAMCITEMPLATEType.class, false, false,
                                                       false, false, true, false) };
        _params4[0].setOption("partName", "DeleteRAMCITEMPLATE");
        _params4[0].setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMCITEMPLATE");
        ParameterDesc _returnDesc4 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "DeleteRAMCITEMPLATEResponse"), (byte)2,
                                                       QNameTable.createQName("http://www.ibm.com/maximo",
                                                                              "DeleteRAMCITEMPLATEResponseType"),
                                                              DeleteRAMCITEMPLATEResponseType.class, true, false, false,
                                                       false, true, false);
        _returnDesc4.setOption("partName", "DeleteRAMCITEMPLATEResponse");
        _returnDesc4.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMCITEMPLATEResponse");
        FaultDesc[] _faults4 = new FaultDesc[0];
        _deleteRAMCITEMPLATEOperation4 =
                new OperationDesc("deleteRAMCITEMPLATE", QNameTable.createQName("", "DeleteRAMCITEMPLATE"), _params4,
                                  _returnDesc4, _faults4, "urn:processDocument");
        _deleteRAMCITEMPLATEOperation4.setOption("inputMessageQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "DeleteRAMCITEMPLATERequest"));
        _deleteRAMCITEMPLATEOperation4.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
        _deleteRAMCITEMPLATEOperation4.setOption("buildNum", "cf170819.19");
        _deleteRAMCITEMPLATEOperation4.setOption("ServiceQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "RAMCITEMPLATE"));
        _deleteRAMCITEMPLATEOperation4.setOption("outputMessageQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "DeleteRAMCITEMPLATEResponse"));
        _deleteRAMCITEMPLATEOperation4.setOption("portTypeQName",
                                                 QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE",
                                                                        "RAMCITEMPLATEPortType"));
        _deleteRAMCITEMPLATEOperation4.setUse(Use.LITERAL);
        _deleteRAMCITEMPLATEOperation4.setStyle(Style.DOCUMENT);
        return _deleteRAMCITEMPLATEOperation4;
    }

    /**
     * Slot 4 of messageContexts, the highest index, reserved for the delete template.
     */
    private int _deleteRAMCITEMPLATEIndex4 = 4;

    static {
        _staticInit();
    }

    /**
     * Same lazy build, clone and Invoke pattern, bound to slot 4 and the delete descriptor.
     */
    private synchronized Invoke _getdeleteRAMCITEMPLATEInvoke4(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_deleteRAMCITEMPLATEIndex4];
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_deleteRAMCITEMPLATEOperation4);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            super.primeMessageContext(mc);
            super.messageContexts[_deleteRAMCITEMPLATEIndex4] = mc;
        }

        try {
            mc = (MessageContext)mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Invoke(this, super.connection, mc, parameters);
    }

    /**
     * Sends one delete request and returns DeleteRAMCITEMPLATEResponseType, with the same endpoint
     * check, fault rethrow and unwrapping as the other four operations.
     */
    public DeleteRAMCITEMPLATEResponseType deleteRAMCITEMPLATE(DeleteRAMCITEMPLATEType parameters) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        final Vector _resp;
        try {
	        _resp = _getdeleteRAMCITEMPLATEInvoke4(new Object[] { parameters}).invoke();
        } catch (WebServicesFault wsf) {
	        wsf.getUserException();
	        throw wsf;
        }
        try {
            // Direct cast first; on any exception the catch converts the same first element to the
            // delete response class.
            return (DeleteRAMCITEMPLATEResponseType)((ParamValue)_resp.get(0)).getValue();
        } catch (Exception e) {
            return (DeleteRAMCITEMPLATEResponseType)super.convert(((ParamValue)_resp.get(0)).getValue(),
                                                                  DeleteRAMCITEMPLATEResponseType.class);
        }

    }

    /**
     * Runs once, during class initialization, and fills all five static descriptors. Every
     * instance's message contexts are built from them, so no instance can exist before they are
     * set.
     */
    private static void _staticInit() {
        // Each builder assigns its field internally and returns the same object, so this
        // assignment stores an identical reference.
        _createRAMCITEMPLATEOperation3 = _getcreateRAMCITEMPLATEOperation3();
        _syncRAMCITEMPLATEOperation1 = _getsyncRAMCITEMPLATEOperation1();
        _queryRAMCITEMPLATEOperation0 = _getqueryRAMCITEMPLATEOperation0();
        _deleteRAMCITEMPLATEOperation4 = _getdeleteRAMCITEMPLATEOperation4();
        _updateRAMCITEMPLATEOperation2 = _getupdateRAMCITEMPLATEOperation2();
    }

}
