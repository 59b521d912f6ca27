/*
 * Client proxy that sends five document/literal SOAP operations (query, sync, update, create and
 * delete) over the engine connection and returns each typed response bean. A static initializer
 * builds one OperationDesc per operation when the class is initialized. The constructor then picks
 * the service, engine and connection and registers enum, simple and bean serializers in the
 * default type mapping for every request, response and field type. Each public operation method
 * checks for an endpoint, asks its synchronized helper for a Stub.Invoke, runs it and unwraps the
 * first returned value. The helpers share the five-slot messageContexts array inherited from Stub,
 * where slot N holds a cached template context for operation N that is cloned for every call.
 */
package com.ibm.ram.ccmdb.ws.RAMCHANGE;

import com.ibm.ram.ccmdb.ws.CreateRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.QueryRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.SyncRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCHANGEType;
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

/**
 * Implements RAMCHANGEPortType by pairing each port method with one static OperationDesc field and
 * one messageContexts slot, tied together by the index fields 0 through 4, so a new operation also
 * needs a larger array in the constructor.
 */
public class RAMCHANGESOAP11BindingStub extends Stub implements RAMCHANGEPortType {
    /**
     * A null endpointURL is still stored in cachedEndpoint; every operation method checks that
     * field first and throws NoEndPointException before building any message.
     */
    public RAMCHANGESOAP11BindingStub(URL endpointURL, Service service) throws WebServicesFault {
		// With no caller-supplied service, a new instance of the engine's own Service class is
		// used, so the casts below have the class they require.
		if (service == null) {
    		super.service = new com.ibm.ws.webservices.engine.client.Service();
    	} else {
    		super.service = service;
    	}
		// Engine and connection both come from the engine Service, so a service passed in must be
		// that class or these casts throw ClassCastException.
		super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
        // Registrations are made once per stub instance into the type mapping for the empty
        // encoding style, which is the style each operation's message context sets later.
        initTypeMapping();
    	super.cachedEndpoint = endpointURL;
    	// The connection is obtained for the same URL kept in cachedEndpoint and is handed to
    	// every Stub.Invoke the helpers create.
    	super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
    	// Five slots, one per operation: query 0, sync 1, update 2, create 3, delete 4; each
    	// starts null and is filled on that operation's first call.
    	super.messageContexts = new MessageContext [5];
    }

    /**
     * Registers a serializer/deserializer pair for each Java class and XML type the operations
     * exchange. Three patterns appear: enum factories with a schema token base for enumeration
     * types, simple factories with a schema boolean or string base for primitive-like types, and
     * bean factories for structured request, response and record types. The locals are reused
     * block after block, so each block must set javaType and xmlType, and compTypeQName where it
     * is read, before creating factories.
     */
    private void initTypeMapping() {
        // The empty key matches the empty encoding style set on every operation's message context.
        TypeMapping tm = super.getTypeMapping("");

        // Scratch variables overwritten by each block; compTypeQName keeps a stale value through
        // the bean blocks, but those use the three-argument createFactory and never read it.
        Class javaType = null;
        QName xmlType = null;
        QName compTypeQName = null;
        SerializerFactory sf = null;
        DeserializerFactory df = null;

        // Enumeration class written as a schema token; the enum factories convert between the Java
        // enum values and the token text.
        javaType = com.ibm.ram.ccmdb.ws.ProcessingActionType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","token");
        // compTypeQName names the schema simple type that the enumeration values are written as.
        sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        // Registration is skipped only when both factories come back null; one non-null factory is
        // enough to register the pair, leaving the other direction without a factory.
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // Same token-based enum pattern as the block above, applied to OperandModeType.
        javaType = com.ibm.ram.ccmdb.ws.OperandModeType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","OperandModeType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","token");
        sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // ChangeIndicatorType is registered twice, once here for Boolean and once below for
        // primitive boolean, so boxed and primitive fields both map to it; the simple factories
        // write the value as schema boolean text.
        javaType = Boolean.class; //java.lang.Boolean
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","ChangeIndicatorType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = boolean.class; // boolean
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","ChangeIndicatorType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // QueryOperatorType follows the same token-enum pattern as the first two blocks.
        javaType = com.ibm.ram.ccmdb.ws.QueryOperatorType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","QueryOperatorType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","token");
        sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // BooleanType gets the same Boolean and boolean pair as ChangeIndicatorType, so both XML
        // names read back into Java booleans.
        javaType = Boolean.class; //java.lang.Boolean
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","BooleanType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = boolean.class; // boolean
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","BooleanType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // This XML type maps to plain String through the simple factories with a schema string
        // base, so no wrapper class is involved.
        javaType = String.class; //java.lang.String
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
        sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class,javaType,xmlType,null,compTypeQName);
        df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class,javaType,xmlType,null,compTypeQName);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // MX types use the simple-bean factories, created from just the class and XML type with no
        // base type, unlike the enum and simple blocks above.
        javaType = com.ibm.ram.ccmdb.ws.MXStringType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","MXStringType");
        sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.MXBooleanType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","MXBooleanType");
        sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // Query-side counterparts of the two MX types above, registered with the same simple-bean
        // factories.
        javaType = com.ibm.ram.ccmdb.ws.MXStringQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","MXStringQueryType");
        sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","MXBooleanQueryType");
        sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // From here on every type is a complex bean handled by the bean factories: the record
        // type, the set and query containers, the key types and the request and response wrappers.
        javaType = com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","RAMCHANGE_WOCHANGEType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.RAMCHANGESetType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","RAMCHANGESetType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.RAMCHANGEQueryType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","RAMCHANGEQueryType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // The '>'-separated XML name identifies the WOCHANGE element type nested inside
        // RAMCHANGEQueryType, and it must match the name the deserializer meets exactly for this
        // class to be chosen.
        javaType = com.ibm.ram.ccmdb.ws._RAMCHANGEQueryType_WOCHANGE.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo",">RAMCHANGEQueryType>WOCHANGE");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.WOCHANGEKeyType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","WOCHANGEKeyType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.WOCHANGEMboKeySetType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","WOCHANGEMboKeySetType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // These five request classes are the parameter types named by the five operation
        // descriptors built further down.
        javaType = com.ibm.ram.ccmdb.ws.CreateRAMCHANGEType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCHANGEType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.QueryRAMCHANGEType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCHANGEType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.SyncRAMCHANGEType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCHANGEType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.UpdateRAMCHANGEType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCHANGEType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.DeleteRAMCHANGEType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCHANGEType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        // Response wrappers, each matching the return class of one OperationDesc; they are
        // registered in a different order from the requests, which does not matter to the mapping.
        javaType = com.ibm.ram.ccmdb.ws.CreateRAMCHANGEResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCHANGEResponseType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.QueryRAMCHANGEResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCHANGEResponseType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.SyncRAMCHANGEResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCHANGEResponseType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.DeleteRAMCHANGEResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCHANGEResponseType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

        javaType = com.ibm.ram.ccmdb.ws.UpdateRAMCHANGEResponseType.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCHANGEResponseType");
        sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class,javaType,xmlType);
        df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class,javaType,xmlType);
        if (sf != null || df != null)
            ((javax.xml.rpc.encoding.TypeMapping) tm).register(javaType,xmlType,sf,df);

    }

    /**
     * Query descriptor, set during class initialization by _staticInit and read by the query
     * helper when it first builds slot 0.
     */
    private static OperationDesc _queryRAMCHANGEOperation0 = null;

    /**
     * Builds the query descriptor with one input part (element QueryRAMCHANGE, type
     * QueryRAMCHANGEType), a QueryRAMCHANGEResponse return part, no declared faults and the SOAP
     * action all five operations share. It assigns the static field as well as returning it, and
     * _staticInit stores the result into that same field again.
     */
    private static OperationDesc _getqueryRAMCHANGEOperation0() {
        ParameterDesc _params0[] = 
        {
        	new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCHANGE"), (byte)1, QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCHANGEType"),QueryRAMCHANGEType.class,false,false,false,false,true,false)
        };
		// partName and partQNameString tie the parameter to its WSDL message part; the QName
		// string uses the {namespace}local form.
		_params0[0].setOption("partName","QueryRAMCHANGE");
		_params0[0].setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMCHANGE");
        // The return part is described with the response element, its XML type and the Java class
        // that the cast in queryRAMCHANGE expects.
        ParameterDesc _returnDesc0 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCHANGEResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCHANGEResponseType"),QueryRAMCHANGEResponseType.class,true,false,false,false,true,false);
		_returnDesc0.setOption("partName","QueryRAMCHANGEResponse");
		_returnDesc0.setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMCHANGEResponse");
        // Empty array: no typed faults are declared for this operation.
        FaultDesc[] _faults0 = new FaultDesc[0];
        // The operation QName has an empty namespace, while the input, output, service and port
        // type QNames set below all use the wsdl namespace.
        _queryRAMCHANGEOperation0 = new OperationDesc("queryRAMCHANGE", QNameTable.createQName("", "QueryRAMCHANGE"), _params0, _returnDesc0, _faults0, "urn:processDocument");
        _queryRAMCHANGEOperation0.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "QueryRAMCHANGERequest"));
        _queryRAMCHANGEOperation0.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
        _queryRAMCHANGEOperation0.setOption("buildNum","cf170819.19");
        _queryRAMCHANGEOperation0.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGE"));
        _queryRAMCHANGEOperation0.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "QueryRAMCHANGEResponse"));
        _queryRAMCHANGEOperation0.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGEPortType"));
        // Document style with literal use: the body carries the QueryRAMCHANGE element written by
        // the bean factories registered in initTypeMapping.
        _queryRAMCHANGEOperation0.setUse(Use.LITERAL);
        _queryRAMCHANGEOperation0.setStyle(Style.DOCUMENT);
        return _queryRAMCHANGEOperation0;
    }

    /**
     * Fixed slot 0 in messageContexts for the query operation.
     */
    private int _queryRAMCHANGEIndex0 = 0;
    /**
     * Returns an Invoke built on a private copy of the cached template context. Being synchronized
     * on the stub stops two threads from both creating and storing a template for slot 0; the
     * per-call clone means concurrent calls never share one context.
     */
    private synchronized Stub.Invoke _getqueryRAMCHANGEInvoke0(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_queryRAMCHANGEIndex0];
        // First call only: the template is built from the static descriptor, which class
        // initialization has already filled in.
        if (mc == null) {
            mc = new MessageContext(this.engine);
            mc.setOperation(_queryRAMCHANGEOperation0);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            // Empty encoding style matches the literal use and the empty-key type mapping filled
            // in initTypeMapping.
            mc.setEncodingStyle("");
            // Both properties are set to FALSE on the template, so every clone inherits them.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // primeMessageContext runs only here, when the template is first made, so whatever it
            // applies is captured once and reaches later calls through the clone.
            super.primeMessageContext(mc);
            super.messageContexts[_queryRAMCHANGEIndex0] = mc;
        }
        // The cached template is never handed to Invoke directly; a CloneNotSupportedException is
        // wrapped in a WebServicesFault.
        try {
            mc = (MessageContext) mc.clone();
        }
        catch(CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this,this.connection,mc,parameters);        
    }

    /**
     * Sends one QueryRAMCHANGE request and returns the decoded response; the argument becomes the
     * single element of the parameter array, matching the one input ParameterDesc.
     */
    public QueryRAMCHANGEResponseType queryRAMCHANGE(QueryRAMCHANGEType parameters) throws java.rmi.RemoteException {
    	// Fails before any context is built when the stub was created without an endpoint.
    	if (super.cachedEndpoint == null) {
    		throw new NoEndPointException();
    	}
        Vector _resp = null; 
    	try {
				_resp = _getqueryRAMCHANGEInvoke0(new Object[] {parameters}).invoke();
    	}
    	catch(WebServicesFault wsf) {
    		wsf.getUserException();
    		// The fault is rethrown unchanged to the caller as the RemoteException the interface
    		// declares.
    		throw wsf;
	    }
        try {
            // The first vector entry is a ParamValue holding the return part; a direct cast is
            // tried first.
            return (QueryRAMCHANGEResponseType) ((ParamValue)_resp.get(0)).getValue();
        }
        catch (Exception e) {
            // When the value is not already a QueryRAMCHANGEResponseType, super.convert converts
            // it to that class; any exception thrown inside this catch block reaches the caller.
            return (QueryRAMCHANGEResponseType) super.convert(((ParamValue)_resp.get(0)).getValue(), QueryRAMCHANGEResponseType.class);
        } 
    }

    /**
     * Sync descriptor, set by _staticInit and used for slot 1.
     */
    private static OperationDesc _syncRAMCHANGEOperation1 = null;

    /**
     * Same shape as the query descriptor: SyncRAMCHANGE in, SyncRAMCHANGEResponse out, no faults,
     * document/literal. Because all five operations send the same SOAP action, only the body
     * element tells them apart on the wire.
     */
    private static OperationDesc _getsyncRAMCHANGEOperation1() {
        ParameterDesc _params1[] = 
        {
        	new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCHANGE"), (byte)1, QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCHANGEType"),SyncRAMCHANGEType.class,false,false,false,false,true,false)
        };
		// Part name and {namespace}local string for the SyncRAMCHANGE request part.
		_params1[0].setOption("partName","SyncRAMCHANGE");
		_params1[0].setOption("partQNameString","{http://www.ibm.com/maximo}SyncRAMCHANGE");
        // Return part uses SyncRAMCHANGEResponseType, the class syncRAMCHANGE casts to.
        ParameterDesc _returnDesc1 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCHANGEResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCHANGEResponseType"),SyncRAMCHANGEResponseType.class,true,false,false,false,true,false);
		_returnDesc1.setOption("partName","SyncRAMCHANGEResponse");
		_returnDesc1.setOption("partQNameString","{http://www.ibm.com/maximo}SyncRAMCHANGEResponse");
        FaultDesc[] _faults1 = new FaultDesc[0];
        _syncRAMCHANGEOperation1 = new OperationDesc("syncRAMCHANGE", QNameTable.createQName("", "SyncRAMCHANGE"), _params1, _returnDesc1, _faults1, "urn:processDocument");
        _syncRAMCHANGEOperation1.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "SyncRAMCHANGERequest"));
        _syncRAMCHANGEOperation1.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
        _syncRAMCHANGEOperation1.setOption("buildNum","cf170819.19");
        _syncRAMCHANGEOperation1.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGE"));
        _syncRAMCHANGEOperation1.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "SyncRAMCHANGEResponse"));
        _syncRAMCHANGEOperation1.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGEPortType"));
        _syncRAMCHANGEOperation1.setUse(Use.LITERAL);
        _syncRAMCHANGEOperation1.setStyle(Style.DOCUMENT);
        return _syncRAMCHANGEOperation1;
    }

    /**
     * Slot 1 in messageContexts; query keeps slot 0, so each operation has its own template.
     */
    private int _syncRAMCHANGEIndex1 = 1;
    /**
     * Same lazy-template and clone steps as the query helper, applied to slot 1 and the sync
     * descriptor. All five helpers lock the same stub monitor, so they also serialize against each
     * other, though only while the Invoke is being built.
     */
    private synchronized Stub.Invoke _getsyncRAMCHANGEInvoke1(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_syncRAMCHANGEIndex1];
        if (mc == null) {
            mc = new MessageContext(this.engine);
            mc.setOperation(_syncRAMCHANGEOperation1);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Primed once when slot 1 is first filled; later sync calls reuse the result through
            // the clone.
            super.primeMessageContext(mc);
            super.messageContexts[_syncRAMCHANGEIndex1] = mc;
        }
        try {
            // Each sync call gets its own copy, leaving the cached slot 1 context untouched.
            mc = (MessageContext) mc.clone();
        }
        catch(CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this,this.connection,mc,parameters);        
    }

    /**
     * Sync path: endpoint check, invoke through slot 1, then unwrap the first returned value as
     * SyncRAMCHANGEResponseType.
     */
    public SyncRAMCHANGEResponseType syncRAMCHANGE(SyncRAMCHANGEType parameters) throws java.rmi.RemoteException {
    	if (super.cachedEndpoint == null) {
    		throw new NoEndPointException();
    	}
        Vector _resp = null; 
    	try {
				_resp = _getsyncRAMCHANGEInvoke1(new Object[] {parameters}).invoke();
    	}
    	catch(WebServicesFault wsf) {
    		wsf.getUserException();
    		// Rethrown as is; the caller sees the original fault.
    		throw wsf;
	    }
        try {
            // Cast first, falling back to super.convert when the returned object has another
            // class.
            return (SyncRAMCHANGEResponseType) ((ParamValue)_resp.get(0)).getValue();
        }
        catch (Exception e) {
            return (SyncRAMCHANGEResponseType) super.convert(((ParamValue)_resp.get(0)).getValue(), SyncRAMCHANGEResponseType.class);
        } 
    }

    /**
     * Update descriptor, set by _staticInit and used for slot 2.
     */
    private static OperationDesc _updateRAMCHANGEOperation2 = null;

    /**
     * Builds the update descriptor with an UpdateRAMCHANGE element of type UpdateRAMCHANGEType in
     * and UpdateRAMCHANGEResponse out, using the same style, use and SOAP action as the others.
     */
    private static OperationDesc _getupdateRAMCHANGEOperation2() {
        ParameterDesc _params2[] = 
        {
        	new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCHANGE"), (byte)1, QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCHANGEType"),UpdateRAMCHANGEType.class,false,false,false,false,true,false)
        };
		_params2[0].setOption("partName","UpdateRAMCHANGE");
		_params2[0].setOption("partQNameString","{http://www.ibm.com/maximo}UpdateRAMCHANGE");
        ParameterDesc _returnDesc2 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCHANGEResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCHANGEResponseType"),UpdateRAMCHANGEResponseType.class,true,false,false,false,true,false);
		_returnDesc2.setOption("partName","UpdateRAMCHANGEResponse");
		_returnDesc2.setOption("partQNameString","{http://www.ibm.com/maximo}UpdateRAMCHANGEResponse");
        FaultDesc[] _faults2 = new FaultDesc[0];
        // Local operation name updateRAMCHANGE, matching the port method below.
        _updateRAMCHANGEOperation2 = new OperationDesc("updateRAMCHANGE", QNameTable.createQName("", "UpdateRAMCHANGE"), _params2, _returnDesc2, _faults2, "urn:processDocument");
        _updateRAMCHANGEOperation2.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "UpdateRAMCHANGERequest"));
        _updateRAMCHANGEOperation2.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
        _updateRAMCHANGEOperation2.setOption("buildNum","cf170819.19");
        _updateRAMCHANGEOperation2.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGE"));
        _updateRAMCHANGEOperation2.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "UpdateRAMCHANGEResponse"));
        _updateRAMCHANGEOperation2.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGEPortType"));
        _updateRAMCHANGEOperation2.setUse(Use.LITERAL);
        _updateRAMCHANGEOperation2.setStyle(Style.DOCUMENT);
        return _updateRAMCHANGEOperation2;
    }

    /**
     * Slot 2 in messageContexts, reserved for update.
     */
    private int _updateRAMCHANGEIndex2 = 2;
    /**
     * Builds or reuses the slot 2 template, then hands a clone to a new Invoke over the shared
     * connection.
     */
    private synchronized Stub.Invoke _getupdateRAMCHANGEInvoke2(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_updateRAMCHANGEIndex2];
        if (mc == null) {
            mc = new MessageContext(this.engine);
            mc.setOperation(_updateRAMCHANGEOperation2);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            super.primeMessageContext(mc);
            // Stored only after priming, so a later call finds a fully set-up context in slot 2.
            super.messageContexts[_updateRAMCHANGEIndex2] = mc;
        }
        try {
            mc = (MessageContext) mc.clone();
        }
        catch(CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this,this.connection,mc,parameters);        
    }

    /**
     * Update path: the single UpdateRAMCHANGEType argument is sent and the first result part is
     * returned as UpdateRAMCHANGEResponseType.
     */
    public UpdateRAMCHANGEResponseType updateRAMCHANGE(UpdateRAMCHANGEType parameters) throws java.rmi.RemoteException {
    	if (super.cachedEndpoint == null) {
    		throw new NoEndPointException();
    	}
        Vector _resp = null; 
    	try {
				_resp = _getupdateRAMCHANGEInvoke2(new Object[] {parameters}).invoke();
    	}
    	catch(WebServicesFault wsf) {
    		wsf.getUserException();
    		throw wsf;
	    }
        try {
            // Direct cast of the first ParamValue; the catch below converts instead when the class
            // differs.
            return (UpdateRAMCHANGEResponseType) ((ParamValue)_resp.get(0)).getValue();
        }
        catch (Exception e) {
            return (UpdateRAMCHANGEResponseType) super.convert(((ParamValue)_resp.get(0)).getValue(), UpdateRAMCHANGEResponseType.class);
        } 
    }

    /**
     * Create descriptor, set by _staticInit and used for slot 3.
     */
    private static OperationDesc _createRAMCHANGEOperation3 = null;

    /**
     * Builds the create descriptor: CreateRAMCHANGE element of type CreateRAMCHANGEType in,
     * CreateRAMCHANGEResponse out, no faults.
     */
    private static OperationDesc _getcreateRAMCHANGEOperation3() {
        ParameterDesc _params3[] = 
        {
        	new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCHANGE"), (byte)1, QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCHANGEType"),CreateRAMCHANGEType.class,false,false,false,false,true,false)
        };
		_params3[0].setOption("partName","CreateRAMCHANGE");
		_params3[0].setOption("partQNameString","{http://www.ibm.com/maximo}CreateRAMCHANGE");
        ParameterDesc _returnDesc3 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCHANGEResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCHANGEResponseType"),CreateRAMCHANGEResponseType.class,true,false,false,false,true,false);
		_returnDesc3.setOption("partName","CreateRAMCHANGEResponse");
		_returnDesc3.setOption("partQNameString","{http://www.ibm.com/maximo}CreateRAMCHANGEResponse");
        FaultDesc[] _faults3 = new FaultDesc[0];
        // Same SOAP action as the other four operations; the operation is named createRAMCHANGE.
        _createRAMCHANGEOperation3 = new OperationDesc("createRAMCHANGE", QNameTable.createQName("", "CreateRAMCHANGE"), _params3, _returnDesc3, _faults3, "urn:processDocument");
        _createRAMCHANGEOperation3.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "CreateRAMCHANGERequest"));
        _createRAMCHANGEOperation3.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
        _createRAMCHANGEOperation3.setOption("buildNum","cf170819.19");
        _createRAMCHANGEOperation3.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGE"));
        _createRAMCHANGEOperation3.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "CreateRAMCHANGEResponse"));
        _createRAMCHANGEOperation3.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGEPortType"));
        _createRAMCHANGEOperation3.setUse(Use.LITERAL);
        _createRAMCHANGEOperation3.setStyle(Style.DOCUMENT);
        return _createRAMCHANGEOperation3;
    }

    /**
     * Slot 3 in messageContexts, reserved for create.
     */
    private int _createRAMCHANGEIndex3 = 3;
    /**
     * Lazy template for slot 3 built from the create descriptor, cloned for every call under the
     * stub lock.
     */
    private synchronized Stub.Invoke _getcreateRAMCHANGEInvoke3(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_createRAMCHANGEIndex3];
        if (mc == null) {
            mc = new MessageContext(this.engine);
            mc.setOperation(_createRAMCHANGEOperation3);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            super.primeMessageContext(mc);
            // Cached in slot 3; the array was sized to five in the constructor, so index 3 is in
            // range.
            super.messageContexts[_createRAMCHANGEIndex3] = mc;
        }
        try {
            mc = (MessageContext) mc.clone();
        }
        catch(CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this,this.connection,mc,parameters);        
    }

    /**
     * Create path: endpoint check, invoke through slot 3, then return the first result part as
     * CreateRAMCHANGEResponseType.
     */
    public CreateRAMCHANGEResponseType createRAMCHANGE(CreateRAMCHANGEType parameters) throws java.rmi.RemoteException {
    	if (super.cachedEndpoint == null) {
    		throw new NoEndPointException();
    	}
        Vector _resp = null; 
    	try {
				_resp = _getcreateRAMCHANGEInvoke3(new Object[] {parameters}).invoke();
    	}
    	catch(WebServicesFault wsf) {
    		wsf.getUserException();
    		throw wsf;
	    }
        try {
            // Direct cast of the returned value; on any exception the catch converts it to the
            // create response class instead.
            return (CreateRAMCHANGEResponseType) ((ParamValue)_resp.get(0)).getValue();
        }
        catch (Exception e) {
            return (CreateRAMCHANGEResponseType) super.convert(((ParamValue)_resp.get(0)).getValue(), CreateRAMCHANGEResponseType.class);
        } 
    }

    /**
     * Delete descriptor, set by _staticInit and used for slot 4, the last array index.
     */
    private static OperationDesc _deleteRAMCHANGEOperation4 = null;

    /**
     * Builds the delete descriptor: DeleteRAMCHANGE element of type DeleteRAMCHANGEType in,
     * DeleteRAMCHANGEResponse out, no faults.
     */
    private static OperationDesc _getdeleteRAMCHANGEOperation4() {
        ParameterDesc _params4[] = 
        {
        	new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCHANGE"), (byte)1, QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCHANGEType"),DeleteRAMCHANGEType.class,false,false,false,false,true,false)
        };
		_params4[0].setOption("partName","DeleteRAMCHANGE");
		_params4[0].setOption("partQNameString","{http://www.ibm.com/maximo}DeleteRAMCHANGE");
        ParameterDesc _returnDesc4 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCHANGEResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCHANGEResponseType"),DeleteRAMCHANGEResponseType.class,true,false,false,false,true,false);
		_returnDesc4.setOption("partName","DeleteRAMCHANGEResponse");
		_returnDesc4.setOption("partQNameString","{http://www.ibm.com/maximo}DeleteRAMCHANGEResponse");
        FaultDesc[] _faults4 = new FaultDesc[0];
        // Named deleteRAMCHANGE, with the shared SOAP action like the rest.
        _deleteRAMCHANGEOperation4 = new OperationDesc("deleteRAMCHANGE", QNameTable.createQName("", "DeleteRAMCHANGE"), _params4, _returnDesc4, _faults4, "urn:processDocument");
        _deleteRAMCHANGEOperation4.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "DeleteRAMCHANGERequest"));
        _deleteRAMCHANGEOperation4.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
        _deleteRAMCHANGEOperation4.setOption("buildNum","cf170819.19");
        _deleteRAMCHANGEOperation4.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGE"));
        _deleteRAMCHANGEOperation4.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "DeleteRAMCHANGEResponse"));
        _deleteRAMCHANGEOperation4.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGEPortType"));
        _deleteRAMCHANGEOperation4.setUse(Use.LITERAL);
        _deleteRAMCHANGEOperation4.setStyle(Style.DOCUMENT);
        return _deleteRAMCHANGEOperation4;
    }

    /**
     * Slot 4, the highest index the five-element array allows.
     */
    private int _deleteRAMCHANGEIndex4 = 4;
    /**
     * Lazy template for slot 4 built from the delete descriptor and cloned per call, like the
     * other four helpers.
     */
    private synchronized Stub.Invoke _getdeleteRAMCHANGEInvoke4(Object[] parameters) throws WebServicesFault {
        MessageContext mc = super.messageContexts[_deleteRAMCHANGEIndex4];
        if (mc == null) {
            mc = new MessageContext(this.engine);
            mc.setOperation(_deleteRAMCHANGEOperation4);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("urn:processDocument");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            super.primeMessageContext(mc);
            // Cached in slot 4 so later delete calls skip building and priming.
            super.messageContexts[_deleteRAMCHANGEIndex4] = mc;
        }
        try {
            mc = (MessageContext) mc.clone();
        }
        catch(CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this,this.connection,mc,parameters);        
    }

    /**
     * Delete path: endpoint check, invoke through slot 4, then return the first result part as
     * DeleteRAMCHANGEResponseType.
     */
    public DeleteRAMCHANGEResponseType deleteRAMCHANGE(DeleteRAMCHANGEType parameters) throws java.rmi.RemoteException {
    	if (super.cachedEndpoint == null) {
    		throw new NoEndPointException();
    	}
        Vector _resp = null; 
    	try {
				_resp = _getdeleteRAMCHANGEInvoke4(new Object[] {parameters}).invoke();
    	}
    	catch(WebServicesFault wsf) {
    		wsf.getUserException();
    		throw wsf;
	    }
        try {
            // Direct cast first; a value of another class is passed to super.convert in the catch.
            return (DeleteRAMCHANGEResponseType) ((ParamValue)_resp.get(0)).getValue();
        }
        catch (Exception e) {
            return (DeleteRAMCHANGEResponseType) super.convert(((ParamValue)_resp.get(0)).getValue(), DeleteRAMCHANGEResponseType.class);
        } 
    }

    static {
		// Runs once when the class is initialized, so all five descriptors are in place before any
		// constructor or helper reads them.
		_staticInit();
    }
    /**
     * Builds the descriptors in create, sync, query, delete, update order; the order has no effect
     * because each builder depends on nothing shared and only sets its own field.
     */
    private static void _staticInit() {
        _createRAMCHANGEOperation3 = _getcreateRAMCHANGEOperation3();
        _syncRAMCHANGEOperation1 = _getsyncRAMCHANGEOperation1();
        _queryRAMCHANGEOperation0 = _getqueryRAMCHANGEOperation0();
        _deleteRAMCHANGEOperation4 = _getdeleteRAMCHANGEOperation4();
        _updateRAMCHANGEOperation2 = _getupdateRAMCHANGEOperation2();
    }

}
