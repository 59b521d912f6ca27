/*
 * Client proxy that carries each WSRR_Ontology_API_portType call to a remote endpoint as a
 * document/literal SOAP request and turns the reply or fault back into Java objects. When the
 * class loads, _staticInit builds one shared OperationDesc for each of the fifteen operations; the
 * descriptor names the request element, the response element and the declared faults. The
 * constructor then binds the engine, registers bean serializers for every request, response, fault
 * and data class, and fetches a connection for the endpoint URL. Each public method checks for an
 * endpoint and asks its synchronized helper for an Invoke built on a clone of a template
 * MessageContext, which is cached per operation in the shared messageContexts array. It then runs
 * the Invoke, unwraps declared user exceptions from a WebServicesFault, and casts or converts the
 * first returned value. The index fields 0 to 14 tie each helper to its array slot, so the array
 * of 15 made in the constructor must keep one slot per operation.
 */
package com.ibm.ram.wsrr.ontology.binding;

import com.ibm.ram.wsrr.ontology.portType.WSRR_Ontology_API_portType;
import com.ibm.ram.wsrr.ontology.schema.GetClassResponse;
import com.ibm.ram.wsrr.ontology.schema.GetClassificationSystemsResponse;
import com.ibm.ram.wsrr.ontology.schema.GetImmediateSubclassesForClassResponse;
import com.ibm.ram.wsrr.ontology.schema.GetImmediateSuperclassesForClassResponse;
import com.ibm.ram.wsrr.ontology.schema.GetModelSystemsResponse;
import com.ibm.ram.wsrr.ontology.schema.GetRootClassesForSystemResponse;
import com.ibm.ram.wsrr.ontology.schema.GetSubclassUrisForClassResponse;
import com.ibm.ram.wsrr.ontology.schema.GetSuperclassUrisForClassResponse;
import com.ibm.ram.wsrr.ontology.schema.GetSystemForClassResponse;
import com.ibm.ram.wsrr.ontology.schema.GetSystemResponse;
import com.ibm.ram.wsrr.ontology.schema.GetSystemsOfTypeResponse;
import com.ibm.ram.wsrr.ontology.schema.GetSystemsResponse;
import com.ibm.ram.wsrr.ontology.schema.IsKnownClassResponse;
import com.ibm.ram.wsrr.ontology.schema.IsKnownSubClassOfResponse;
import com.ibm.ram.wsrr.ontology.schema.IsSubClassOfResponse;
import com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException;
import com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException;
import com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Each instance holds its own endpoint, connection and cache of template contexts, while the
 * fifteen OperationDesc fields are static and shared by every instance in the class loader.
 */
public class WSRR_Ontology_API_SOAP_HTTP_BindingStub extends com.ibm.ws.webservices.engine.client.Stub implements WSRR_Ontology_API_portType {
    /**
     * endpointURL may be null: construction still succeeds, but every operation then throws
     * NoEndPointException before it sends anything. A non-null service must be the engine's client
     * Service class, because the casts below would otherwise throw ClassCastException.
     */
    public WSRR_Ontology_API_SOAP_HTTP_BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws com.ibm.ws.webservices.engine.WebServicesFault {
        // With no service given, a default client Service is created here, and it becomes the
        // source of both the engine and the connection below.
        if (service == null) {
            super.service = new com.ibm.ws.webservices.engine.client.Service();
        } else {
            super.service = service;
        }
        // The engine is taken from the service before any template MessageContext can exist,
        // because every helper builds its template with super.engine.
        super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
        // Registers the serializers for all schema types once per stub, before any request can be
        // made, so the first call of any operation already finds its request and response classes
        // mapped.
        initTypeMapping();
        // cachedEndpoint is the field every public method tests first; a null URL stored here
        // makes all fifteen operations fail fast.
        super.cachedEndpoint = endpointURL;
        // The connection is fetched once and passed to every Invoke the helpers build, so all
        // operations of this stub share it.
        super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
        // One slot per operation, indexed by the _…Index fields from 0 to 14; each slot starts
        // null and is filled with that operation's template on its first call. Example:
        // getModelSystems uses index 14, the last slot, so an operation numbered 15 would need
        // this length raised to 16.
        super.messageContexts = new com.ibm.ws.webservices.engine.MessageContext[15];
    }

    /**
     * Registers 35 pairs of Java class and XML type, all with bean serializer and deserializer
     * factories: three fault classes, one request and one response class for each of the fifteen
     * operations, and two named data types from the separate sdo namespace, OntologySystem and
     * OntologyClass. A class left out here gets no mapping from this method.
     */
    private void initTypeMapping() {
        // The four locals below are reused for every registration; each block overwrites all four
        // before it calls register, so no class or factory carries over from one type to the next.
        javax.xml.rpc.encoding.TypeMapping typeMapping = (javax.xml.rpc.encoding.TypeMapping) super.getTypeMapping("");
        Class javaType = null;
        javax.xml.namespace.QName xmlType = null;
        javax.xml.rpc.encoding.SerializerFactory sf = null;
        javax.xml.rpc.encoding.DeserializerFactory df = null;
        // Fault classes come first. The FaultDesc entries in the operation builders use the same
        // qualified names, so a fault detail element can be read back into these exception beans.
        javaType = com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException.class;
        // Type names that begin with '>' follow the engine's convention for the anonymous type of
        // the schema element with the name that follows; the named types OntologySystem and
        // OntologyClass below have no such prefix.
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">OntologyRepositoryException");
        // Both factories are made for the same class and QName, so writing a bean and reading it
        // back use one consistent mapping.
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class, javaType, xmlType);
        // The pair is skipped only when both factories come back null; if either exists it is
        // registered, with the other possibly null.
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Declared as a fault by eleven of the fifteen operations, indices 0 through 10; it is
        // registered once here for all of them, although isKnownClass, isKnownSubClassOf,
        // getClassificationSystems and getModelSystems never declare it.
        javaType = com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">OntologyObjectUnknownException");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        // Same guard as above: registration needs at least one non-null factory.
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Declared as a fault by all fifteen operations and checked first in every public method's
        // catch block.
        javaType = com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">ServiceRegistryRuntimeException");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // The request and response beans follow. Each block uses a distinct class and QName, so no
        // block here overrides another, whatever the order in which they run.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystems.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystems");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean of getSystems; registering it here gives the engine a bean deserializer
        // for the getSystemsResponse element type named in that operation's return descriptor.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystemsResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystemsResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // A named type from the sdo namespace rather than the schema namespace, and not tied to
        // one operation; it is mapped so that values of this type can be written and read wherever
        // they occur in messages.
        javaType = com.ibm.ram.wsrr.ontology.sdo.OntologySystem.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ontology/sdo", "OntologySystem");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getSystemsOfType, index 1; this class and the anonymous
        // >getSystemsOfType type reappear in that operation's ParameterDesc, and the two places
        // must name the same pair.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystemsOfType.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystemsOfType");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getSystemsOfType; it is the class the public method casts or converts
        // its first result entry to.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystemsOfTypeResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystemsOfTypeResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getSystem, index 2.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystem.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystem");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getSystem; it pairs with the >getSystemResponse type in that
        // operation's return descriptor.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystemResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystemResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getSystemForClass, index 3.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystemForClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystemForClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getSystemForClass.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSystemForClassResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSystemForClassResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getRootClassesForSystem, index 4.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetRootClassesForSystem.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getRootClassesForSystem");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getRootClassesForSystem.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetRootClassesForSystemResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getRootClassesForSystemResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // The second named sdo type, registered like OntologySystem with bean factories and a
        // QName without the '>' prefix.
        javaType = com.ibm.ram.wsrr.ontology.sdo.OntologyClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ontology/sdo", "OntologyClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getImmediateSubclassesForClass, index 5.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetImmediateSubclassesForClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getImmediateSubclassesForClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getImmediateSubclassesForClass; the statement is wrapped only because
        // of the long element name.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetImmediateSubclassesForClassResponse.class;
        xmlType =
                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getImmediateSubclassesForClassResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getImmediateSuperclassesForClass, index 6.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetImmediateSuperclassesForClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getImmediateSuperclassesForClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getImmediateSuperclassesForClass.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetImmediateSuperclassesForClassResponse.class;
        xmlType =
                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getImmediateSuperclassesForClassResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getSuperclassUrisForClass, index 9; it is registered before the index 8
        // operation, which makes no difference here since every key is distinct.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSuperclassUrisForClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSuperclassUrisForClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getSuperclassUrisForClass.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSuperclassUrisForClassResponse.class;
        xmlType =
                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSuperclassUrisForClassResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getSubclassUrisForClass, index 8.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSubclassUrisForClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSubclassUrisForClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getSubclassUrisForClass.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetSubclassUrisForClassResponse.class;
        xmlType =
                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getSubclassUrisForClassResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for the remote getClass operation, index 7; this is the schema class
        // GetClass, not java.lang.Class.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for the remote getClass operation.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetClassResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getClassResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getModelSystems, index 14, the highest slot in messageContexts.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetModelSystems.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getModelSystems");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getModelSystems.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetModelSystemsResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getModelSystemsResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for getClassificationSystems, index 13.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetClassificationSystems.class;
        xmlType =
                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">getClassificationSystems");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for getClassificationSystems.
        javaType = com.ibm.ram.wsrr.ontology.schema.GetClassificationSystemsResponse.class;
        xmlType =
                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                               ">getClassificationSystemsResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for isSubClassOf, index 10, the last operation that declares three faults.
        javaType = com.ibm.ram.wsrr.ontology.schema.IsSubClassOf.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">isSubClassOf");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for isSubClassOf.
        javaType = com.ibm.ram.wsrr.ontology.schema.IsSubClassOfResponse.class;
        xmlType =
                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">isSubClassOfResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for isKnownClass, index 11; from here on the operations declare only two
        // faults.
        javaType = com.ibm.ram.wsrr.ontology.schema.IsKnownClass.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">isKnownClass");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for isKnownClass.
        javaType = com.ibm.ram.wsrr.ontology.schema.IsKnownClassResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">isKnownClassResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Request bean for isKnownSubClassOf, index 12.
        javaType = com.ibm.ram.wsrr.ontology.schema.IsKnownSubClassOf.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">isKnownSubClassOf");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
        // Response bean for isKnownSubClassOf, the last of the 35 registrations.
        javaType = com.ibm.ram.wsrr.ontology.schema.IsKnownSubClassOfResponse.class;
        xmlType = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema", ">isKnownSubClassOfResponse");
        sf = com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory.class, javaType, xmlType);
        df = com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory.createFactory(com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory.class,
                                                                                                  javaType, xmlType);
        if ((sf != null) || (df != null)) {
            typeMapping.register(javaType, xmlType, sf, df);
        }
    }

    /**
     * Shared descriptor for getSystems. _staticInit fills it while the class loads, so it is set
     * before any constructor runs and before _getgetSystemsInvoke0 copies it into the template
     * context.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getSystemsOperation0 = null;

    /**
     * Describes getSystems as one document/literal operation: a request part holding a GetSystems
     * element, a return part holding GetSystemsResponse, and three faults. Besides returning the
     * descriptor it stores it into _getSystemsOperation0 itself, so each call replaces the shared
     * field with a new object.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetSystemsOperation0() {
        // The single request parameter is the getSystems element in the schema namespace, typed by
        // the anonymous >getSystems type and bound to GetSystems, the same pair that
        // initTypeMapping registers. The byte and the six booleans are engine flags; the return
        // descriptor below differs from this one only in the byte and the first boolean.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params0 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getSystems"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getSystems"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetSystems.class, false, false, false, false, true, false) };
        // Part options name the WSDL message part that carries the element, once in
        // {namespace}local form and once as a bare name; both use the element name because the
        // whole document-style body is that one element.
        _params0[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystems");
        _params0[0].setOption("partName", "getSystems");
        // Return descriptor for the getSystemsResponse element; the value the engine decodes for
        // it is what public getSystems takes from the first entry of the result vector.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc0 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getSystemsResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getSystemsResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetSystemsResponse.class, true, false, false, false, true,
                                                                            false);
        // The part name of the response is again the element name, mirroring the request part
        // options.
        _returnDesc0.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystemsResponse");
        _returnDesc0.setOption("partName", "getSystemsResponse");
        // Three fault entries link each fault detail element to an exception class name and to a
        // fault message in the portType namespace: ServiceRegistryRuntimeException,
        // OntologyObjectUnknownException and OntologyRepositoryException. These are the three
        // types that public getSystems looks for when it unwraps a WebServicesFault.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults0 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Combines the operation name, its QName, the request, return and fault descriptors built
        // above, and the Java method name as the last argument.
        _getSystemsOperation0 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getSystems", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                     "getSystems"),
                                                                            _params0, _returnDesc0, _faults0, "getSystems");
        // Records the WSDL request message name; the options after it add the service QName, the
        // input and output names, the target namespace of the service, the output message name and
        // the port type.
        _getSystemsOperation0.setOption("inputMessageQName",
                                        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                       "getSystemsRequestMessage"));
        _getSystemsOperation0.setOption("ServiceQName",
                                        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                       "WSRR_Ontology_Service"));
        _getSystemsOperation0.setOption("inputName", "getSystemsRequest");
        // A fixed tag string; every builder in this class sets the same value.
        _getSystemsOperation0.setOption("buildNum", "cf170819.19");
        _getSystemsOperation0.setOption("outputName", "getSystemsResponse");
        _getSystemsOperation0.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getSystemsOperation0.setOption("outputMessageQName",
                                        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                       "getSystemsResponseMessage"));
        _getSystemsOperation0.setOption("portTypeQName",
                                        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                       "WSRR_Ontology_API_portType"));
        // Literal use with document style means the request bean is written as the getSystems
        // element itself, which fits the helper's settings that turn off type attributes and
        // multi-ref output.
        _getSystemsOperation0.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getSystemsOperation0.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getSystemsOperation0;
    }

    /**
     * Slot of getSystems in super.messageContexts. The value 0 belongs to this operation alone;
     * any change must keep every index distinct and below the array length of 15.
     */
    private int _getSystemsIndex0 = 0;

    /**
     * Builds the per-call Invoke for getSystems. The first call creates and caches a template
     * MessageContext in slot 0; every call, the first included, then works on a clone, so no
     * per-call state lands in the cached template. Synchronizing on the stub stops two threads
     * from both finding the slot empty and building separate templates; the caller runs the
     * returned Invoke after the lock is released, so the exchange itself does not hold it.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetSystemsInvoke0(Object[] parameters) throws WebServicesFault {
        // Reads the cached template; null means getSystems has not yet been called on this stub.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getSystemsIndex0];
        // Only the first call builds the template; later calls skip straight to the clone.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getSystemsOperation0);
            // The SOAPAction header is switched on and set to the bare operation name, so each
            // getSystems request carries getSystems as its action.
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("getSystems");
            mc.setEncodingStyle("");
            // Type attributes and multi-reference output are switched off, in line with the
            // literal document style of the descriptor, so values are written inline as plain
            // elements.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // The base Stub applies its own settings to the template before it is cached, so the
            // stored copy and every clone of it include them.
            super.primeMessageContext(mc);
            // Caching means the setup above runs once per stub for this operation.
            super.messageContexts[_getSystemsIndex0] = mc;
        }
        try {
            // A fresh copy for each call keeps the template reusable; without it, concurrent or
            // successive calls would share one context and the messages it holds.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Wrapping it as a WebServicesFault lets it leave through the helper's single throws
            // clause and reach the catch block in getSystems.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // Joins this stub, the shared connection, the cloned context and the argument array;
        // calling invoke() on the result performs the exchange.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends one getSystems request and returns the response bean. With no endpoint it throws
     * NoEndPointException; if a WebServicesFault carries one of the three declared fault types,
     * that exception is rethrown; any other fault is rethrown as is. A null argument is passed on
     * to the engine unchecked.
     */
    @Override
    public GetSystemsResponse getSystems(com.ibm.ram.wsrr.ontology.schema.GetSystems parameters) throws RemoteException, ServiceRegistryRuntimeException,
            OntologyObjectUnknownException, OntologyRepositoryException {
        // Checked before anything else, so a stub built without a URL never reaches the engine or
        // the connection.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Stays null only if invoke throws, and in that case the catch block always ends by
        // throwing, so the return code below never sees a null vector from that path.
        Vector _resp = null;
        try {
            // The single argument goes into a one-element array that matches the one request
            // ParameterDesc of this operation.
            _resp = _getgetSystemsInvoke0(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // getUserException holds the application exception that the engine attached to the
            // fault, or null when there is none.
            Exception e = wsf.getUserException();
            if (e != null) {
                // The checks run in a fixed order and the first match is thrown with its own
                // checked type, so callers can catch ServiceRegistryRuntimeException directly
                // instead of the engine fault.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Reached only when the user exception is not a ServiceRegistryRuntimeException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // The last of the three declared fault types for this operation.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Anything not matched above, either no user exception at all or one of another type,
            // leaves as the original fault object.
            throw wsf;
        }
        try {
            // The first result entry is the decoded return value wrapped in a ParamValue; the
            // direct cast succeeds when the engine has already produced a GetSystemsResponse.
            return (GetSystemsResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // Any exception from the direct path, for example a ClassCastException when the value
            // is of another type, sends the same value through the base Stub's convert, which is
            // asked for a GetSystemsResponse.
            return (GetSystemsResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetSystemsResponse.class);
        }
    }

    /**
     * Shared descriptor for getSystemsOfType, set by _staticInit and read by
     * _getgetSystemsOfTypeInvoke1 when it builds the template for slot 1.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getSystemsOfTypeOperation1 = null;

    /**
     * Builds the getSystemsOfType descriptor in the same shape as the others: one request element,
     * one response element, three faults, document style with literal use. It assigns the static
     * field as well as returning it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetSystemsOfTypeOperation1() {
        // The request element getSystemsOfType is bound to GetSystemsOfType; the class and the
        // anonymous type must match the pair registered in initTypeMapping for the bean to
        // serialize.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params1 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getSystemsOfType"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getSystemsOfType"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetSystemsOfType.class, false, false, false, false, true,
                                                                              false) };
        // Names the WSDL part for the request after the element, in qualified and bare form.
        _params1[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystemsOfType");
        _params1[0].setOption("partName", "getSystemsOfType");
        // The response element getSystemsOfTypeResponse is bound to GetSystemsOfTypeResponse, the
        // class that the public method casts to.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc1 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getSystemsOfTypeResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getSystemsOfTypeResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetSystemsOfTypeResponse.class, true, false, false, false, true,
                                                                            false);
        // Part options for the response, again named after the element.
        _returnDesc1.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystemsOfTypeResponse");
        _returnDesc1.setOption("partName", "getSystemsOfTypeResponse");
        // Declares the same three faults as getSystems; each entry carries the exception class
        // name that the public method tests with instanceof.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults1 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Assembles the descriptor under the operation name getSystemsOfType, with the same name
        // passed as the Java method name.
        _getSystemsOfTypeOperation1 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getSystemsOfType", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                            "getSystemsOfType"),
                                                                            _params1, _returnDesc1, _faults1, "getSystemsOfType");
        // WSDL request message name for getSystemsOfType; the lines after it record the service,
        // the input and output names and the port type.
        _getSystemsOfTypeOperation1.setOption("inputMessageQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                             "getSystemsOfTypeRequestMessage"));
        _getSystemsOfTypeOperation1.setOption("ServiceQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                             "WSRR_Ontology_Service"));
        _getSystemsOfTypeOperation1.setOption("inputName", "getSystemsOfTypeRequest");
        // The same fixed tag string used by every builder here.
        _getSystemsOfTypeOperation1.setOption("buildNum", "cf170819.19");
        _getSystemsOfTypeOperation1.setOption("outputName", "getSystemsOfTypeResponse");
        // Target namespace of the service, shared by all fifteen descriptors.
        _getSystemsOfTypeOperation1.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getSystemsOfTypeOperation1.setOption("outputMessageQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                             "getSystemsOfTypeResponseMessage"));
        _getSystemsOfTypeOperation1.setOption("portTypeQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                             "WSRR_Ontology_API_portType"));
        // Document style with literal use, as for every operation in this stub.
        _getSystemsOfTypeOperation1.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getSystemsOfTypeOperation1.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getSystemsOfTypeOperation1;
    }

    /**
     * Slot 1 of super.messageContexts belongs to getSystemsOfType only.
     */
    private int _getSystemsOfTypeIndex1 = 1;

    /**
     * Supplies a per-call Invoke for getSystemsOfType. It builds and caches the template in slot 1
     * on first use, then always clones it; the lock covers only this setup, not the exchange run
     * later by the caller.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetSystemsOfTypeInvoke1(Object[] parameters) throws WebServicesFault {
        // A null slot means this stub has not yet sent getSystemsOfType.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getSystemsOfTypeIndex1];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getSystemsOfTypeOperation1);
            mc.setUseSOAPAction(true);
            // Sets the SOAPAction to getSystemsOfType, the operation name.
            mc.setSOAPActionURI("getSystemsOfType");
            mc.setEncodingStyle("");
            // Switches off type attributes and multi-ref output, as the literal style requires.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub setup is applied before caching, so every clone inherits it.
            super.primeMessageContext(mc);
            // From now on the setup above is skipped for this operation on this stub.
            super.messageContexts[_getSystemsOfTypeIndex1] = mc;
        }
        try {
            // Each call gets its own copy; the cached template in slot 1 is never handed out
            // directly.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Becomes a WebServicesFault, so it surfaces in the catch block of getSystemsOfType
            // like any other engine fault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke carries the shared connection of this stub and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getSystemsOfType and returns its response bean. It needs an endpoint, rethrows the
     * three declared fault types found inside an engine fault, and rethrows any other fault
     * unchanged.
     */
    @Override
    public GetSystemsOfTypeResponse getSystemsOfType(com.ibm.ram.wsrr.ontology.schema.GetSystemsOfType parameters) throws RemoteException,
            ServiceRegistryRuntimeException, OntologyObjectUnknownException, OntologyRepositoryException {
        // Without an endpoint, NoEndPointException is thrown before any context is built.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only on success; the catch block below never falls through.
        Vector _resp = null;
        try {
            // The argument array has one element to match the one request parameter descriptor.
            _resp = _getgetSystemsOfTypeInvoke1(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The engine's application exception, or null when the fault carries none.
            Exception e = wsf.getUserException();
            if (e != null) {
                // A ServiceRegistryRuntimeException inside the fault is rethrown as that type.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Second check: OntologyObjectUnknownException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Third check: OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other failure keeps its original fault type.
            throw wsf;
        }
        try {
            // Fast path: the decoded value is already a GetSystemsOfTypeResponse.
            return (GetSystemsOfTypeResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // Fallback: if the cast, or reading the entry, throws, the base Stub's convert is
            // asked to coerce the same value into GetSystemsOfTypeResponse.
            return (GetSystemsOfTypeResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetSystemsOfTypeResponse.class);
        }
    }

    /**
     * Shared descriptor for getSystem; _staticInit sets it at class load, and _getgetSystemInvoke2
     * puts it on the template in slot 2.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getSystemOperation2 = null;

    /**
     * Builds the getSystem descriptor from a request ParameterDesc, a return ParameterDesc and
     * three FaultDesc entries, then stores it into the static field and returns it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetSystemOperation2() {
        // The request is the getSystem element, bound to GetSystem and to the anonymous >getSystem
        // type.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params2 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getSystem"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getSystem"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetSystem.class, false, false, false, false, true, false) };
        // Qualified and bare part names for the request, both equal to the element name.
        _params2[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystem");
        _params2[0].setOption("partName", "getSystem");
        // The return part is the getSystemResponse element, bound to GetSystemResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc2 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getSystemResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getSystemResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetSystemResponse.class, true, false, false, false, true, false);
        // Part names for the response element.
        _returnDesc2.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystemResponse");
        _returnDesc2.setOption("partName", "getSystemResponse");
        // The same three faults as the earlier operations: ServiceRegistryRuntimeException,
        // OntologyObjectUnknownException and OntologyRepositoryException, each with its detail
        // element and fault message name.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults2 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Operation name, QName and Java method name are all getSystem.
        _getSystemOperation2 = new com.ibm.ws.webservices.engine.description.OperationDesc("getSystem", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                                     "getSystem"),
                                                                                           _params2, _returnDesc2, _faults2, "getSystem");
        // Request message name in the portType namespace; the options that follow complete the
        // WSDL description of this operation.
        _getSystemOperation2.setOption("inputMessageQName",
                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                      "getSystemRequestMessage"));
        _getSystemOperation2.setOption("ServiceQName",
                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                      "WSRR_Ontology_Service"));
        _getSystemOperation2.setOption("inputName", "getSystemRequest");
        // The same fixed tag string as in the other builders.
        _getSystemOperation2.setOption("buildNum", "cf170819.19");
        _getSystemOperation2.setOption("outputName", "getSystemResponse");
        _getSystemOperation2.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getSystemOperation2.setOption("outputMessageQName",
                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                      "getSystemResponseMessage"));
        _getSystemOperation2.setOption("portTypeQName",
                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                      "WSRR_Ontology_API_portType"));
        // Literal use and document style, matching the helper's settings for type attributes and
        // multi-refs.
        _getSystemOperation2.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getSystemOperation2.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getSystemOperation2;
    }

    /**
     * Slot 2 belongs to getSystem.
     */
    private int _getSystemIndex2 = 2;

    /**
     * Hands out a per-call Invoke for getSystem built on a clone of the template in slot 2,
     * creating and caching that template under the stub's lock the first time.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetSystemInvoke2(Object[] parameters) throws WebServicesFault {
        // Reads slot 2; null until the first getSystem call on this stub.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getSystemIndex2];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getSystemOperation2);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getSystem.
            mc.setSOAPActionURI("getSystem");
            mc.setEncodingStyle("");
            // Plain inline elements: no type attributes and no multi-ref output.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub settings are added before the template is cached.
            super.primeMessageContext(mc);
            // Caches the finished template so later calls reuse it.
            super.messageContexts[_getSystemIndex2] = mc;
        }
        try {
            // The clone isolates this call from the template and from other calls.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Surfaces as a WebServicesFault in getSystem's catch block.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the cloned context and this stub's shared connection.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getSystem and returns its response bean, with the same endpoint check, fault
     * unwrapping and cast-or-convert steps as the other operations.
     */
    @Override
    public GetSystemResponse getSystem(com.ibm.ram.wsrr.ontology.schema.GetSystem parameters) throws RemoteException, ServiceRegistryRuntimeException,
            OntologyObjectUnknownException, OntologyRepositoryException {
        // A stub created with a null URL fails here on every call.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Assigned only when invoke returns normally.
        Vector _resp = null;
        try {
            // Packs the single GetSystem argument into the array the Invoke expects.
            _resp = _getgetSystemInvoke2(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // Null when the fault carries no application exception.
            Exception e = wsf.getUserException();
            if (e != null) {
                // A matching ServiceRegistryRuntimeException is rethrown with its own type.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Then OntologyObjectUnknownException is checked.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Then OntologyRepositoryException is checked.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // No declared type matched, so the engine fault propagates unchanged.
            throw wsf;
        }
        try {
            // The direct cast of the decoded value to GetSystemResponse.
            return (GetSystemResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, convert is asked for a GetSystemResponse from the same
            // value.
            return (GetSystemResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetSystemResponse.class);
        }
    }

    /**
     * Shared descriptor for getSystemForClass, set at class load and used for the template in slot
     * 3.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getSystemForClassOperation3 = null;

    /**
     * Builds the getSystemForClass descriptor, with three faults and a GetSystemForClass request
     * and response pair; the result is stored into the static field and also returned.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetSystemForClassOperation3() {
        // The request element getSystemForClass is bound to GetSystemForClass.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params3 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getSystemForClass"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getSystemForClass"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetSystemForClass.class, false, false, false, false, true,
                                                                              false) };
        // Request part names, equal to the element name.
        _params3[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystemForClass");
        _params3[0].setOption("partName", "getSystemForClass");
        // The return element getSystemForClassResponse is bound to GetSystemForClassResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc3 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getSystemForClassResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getSystemForClassResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetSystemForClassResponse.class, true, false, false, false, true,
                                                                            false);
        // Response part names.
        _returnDesc3.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSystemForClassResponse");
        _returnDesc3.setOption("partName", "getSystemForClassResponse");
        // The three faults this operation declares, matching the three instanceof checks in
        // getSystemForClass.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults3 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getSystemForClass from the parts above.
        _getSystemForClassOperation3 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getSystemForClass", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                             "getSystemForClass"),
                                                                            _params3, _returnDesc3, _faults3, "getSystemForClass");
        // WSDL names for the request message; the service, output and port type names follow.
        _getSystemForClassOperation3.setOption("inputMessageQName",
                                               com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                              "getSystemForClassRequestMessage"));
        _getSystemForClassOperation3.setOption("ServiceQName",
                                               com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                              "WSRR_Ontology_Service"));
        _getSystemForClassOperation3.setOption("inputName", "getSystemForClassRequest");
        // The same fixed tag string as everywhere else in this class.
        _getSystemForClassOperation3.setOption("buildNum", "cf170819.19");
        _getSystemForClassOperation3.setOption("outputName", "getSystemForClassResponse");
        _getSystemForClassOperation3.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getSystemForClassOperation3.setOption("outputMessageQName",
                                               com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                              "getSystemForClassResponseMessage"));
        _getSystemForClassOperation3.setOption("portTypeQName",
                                               com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                              "WSRR_Ontology_API_portType"));
        // Document style with literal use.
        _getSystemForClassOperation3.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getSystemForClassOperation3.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getSystemForClassOperation3;
    }

    /**
     * Slot 3 belongs to getSystemForClass.
     */
    private int _getSystemForClassIndex3 = 3;

    /**
     * Supplies a per-call Invoke for getSystemForClass: the template is built once in slot 3 under
     * the stub's lock, then cloned on every call.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetSystemForClassInvoke3(Object[] parameters) throws WebServicesFault {
        // Reads the cached template for slot 3.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getSystemForClassIndex3];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getSystemForClassOperation3);
            mc.setUseSOAPAction(true);
            // The SOAPAction is the operation name getSystemForClass.
            mc.setSOAPActionURI("getSystemForClass");
            mc.setEncodingStyle("");
            // No type attributes and no multi-ref output, for literal messages.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // The base Stub primes the template before it is stored.
            super.primeMessageContext(mc);
            // Stores the template for reuse by later calls.
            super.messageContexts[_getSystemForClassIndex3] = mc;
        }
        try {
            // The per-call copy leaves the template untouched.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // The clone failure is reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // Pairs this stub's connection with the cloned context and the argument.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getSystemForClass and returns its response bean, with the three declared faults
     * unwrapped from the engine fault.
     */
    @Override
    public GetSystemForClassResponse getSystemForClass(com.ibm.ram.wsrr.ontology.schema.GetSystemForClass parameters) throws RemoteException,
            ServiceRegistryRuntimeException, OntologyObjectUnknownException, OntologyRepositoryException {
        // A missing endpoint stops the call before any network work.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Filled only by a normal return from invoke.
        Vector _resp = null;
        try {
            // One argument for the one request part.
            _resp = _getgetSystemForClassInvoke3(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception attached to the fault, if any.
            Exception e = wsf.getUserException();
            if (e != null) {
                // ServiceRegistryRuntimeException is checked first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // OntologyObjectUnknownException is checked second.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // OntologyRepositoryException is checked third.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Unmatched faults are rethrown as they are.
            throw wsf;
        }
        try {
            // Direct cast to GetSystemForClassResponse.
            return (GetSystemForClassResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // Fallback conversion of the same value when the direct path throws.
            return (GetSystemForClassResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetSystemForClassResponse.class);
        }
    }

    /**
     * Shared descriptor for getRootClassesForSystem, set by _staticInit and used for the template
     * in slot 4.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getRootClassesForSystemOperation4 = null;

    /**
     * Builds the getRootClassesForSystem descriptor: a GetRootClassesForSystem request, a
     * GetRootClassesForSystemResponse return and three faults, stored into the static field and
     * returned.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetRootClassesForSystemOperation4() {
        // The request element getRootClassesForSystem is bound to its request bean and anonymous
        // type.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params4 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getRootClassesForSystem"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getRootClassesForSystem"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetRootClassesForSystem.class, false, false, false, false, true,
                                                                              false) };
        // Request part names.
        _params4[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getRootClassesForSystem");
        _params4[0].setOption("partName", "getRootClassesForSystem");
        // The return element getRootClassesForSystemResponse is bound to
        // GetRootClassesForSystemResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc4 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getRootClassesForSystemResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getRootClassesForSystemResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetRootClassesForSystemResponse.class, true, false, false, false, true,
                                                                            false);
        // The qualified response part name; the statement is wrapped only because of its length.
        _returnDesc4.setOption("partQNameString",
                               "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getRootClassesForSystemResponse");
        _returnDesc4.setOption("partName", "getRootClassesForSystemResponse");
        // Three faults, as for all operations with indices 0 to 10.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults4 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Names the operation getRootClassesForSystem and attaches the parameter, return and fault
        // descriptors.
        _getRootClassesForSystemOperation4 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getRootClassesForSystem",
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "getRootClassesForSystem"), _params4,
                                                                            _returnDesc4, _faults4, "getRootClassesForSystem");
        // WSDL request message name; the lines after it record the service, the names and the port
        // type.
        _getRootClassesForSystemOperation4.setOption("inputMessageQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                    "getRootClassesForSystemRequestMessage"));
        _getRootClassesForSystemOperation4.setOption("ServiceQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                                    "WSRR_Ontology_Service"));
        _getRootClassesForSystemOperation4.setOption("inputName", "getRootClassesForSystemRequest");
        // The same fixed tag string as in the other builders.
        _getRootClassesForSystemOperation4.setOption("buildNum", "cf170819.19");
        _getRootClassesForSystemOperation4.setOption("outputName", "getRootClassesForSystemResponse");
        _getRootClassesForSystemOperation4.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getRootClassesForSystemOperation4.setOption("outputMessageQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                    "getRootClassesForSystemResponseMessage"));
        _getRootClassesForSystemOperation4.setOption("portTypeQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                    "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getRootClassesForSystemOperation4.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getRootClassesForSystemOperation4.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getRootClassesForSystemOperation4;
    }

    /**
     * Slot 4 belongs to getRootClassesForSystem.
     */
    private int _getRootClassesForSystemIndex4 = 4;

    /**
     * Supplies a per-call Invoke for getRootClassesForSystem: a cached template in slot 4, created
     * once under the lock, and a fresh clone for each call.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetRootClassesForSystemInvoke4(Object[] parameters) throws WebServicesFault {
        // Reads slot 4.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getRootClassesForSystemIndex4];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getRootClassesForSystemOperation4);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getRootClassesForSystem.
            mc.setSOAPActionURI("getRootClassesForSystem");
            mc.setEncodingStyle("");
            // Type attributes and multi-refs are off, for literal messages.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming, done before caching so clones inherit it.
            super.primeMessageContext(mc);
            // Caches the template in slot 4.
            super.messageContexts[_getRootClassesForSystemIndex4] = mc;
        }
        try {
            // The clone gives each call its own context.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault to the public method.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke binds this stub's connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getRootClassesForSystem and returns its response bean, unwrapping the three declared
     * fault types.
     */
    @Override
    public GetRootClassesForSystemResponse getRootClassesForSystem(com.ibm.ram.wsrr.ontology.schema.GetRootClassesForSystem parameters)
            throws RemoteException, ServiceRegistryRuntimeException, OntologyObjectUnknownException, OntologyRepositoryException {
        // The endpoint check comes first, as in every operation.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Remains null only on the throwing path.
        Vector _resp = null;
        try {
            // The single argument is wrapped for the Invoke.
            _resp = _getgetRootClassesForSystemInvoke4(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception inside the fault, or null.
            Exception e = wsf.getUserException();
            if (e != null) {
                // ServiceRegistryRuntimeException is rethrown as itself.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Then OntologyObjectUnknownException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Then OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // All other failures keep the engine fault type.
            throw wsf;
        }
        try {
            // Direct cast of the first decoded value.
            return (GetRootClassesForSystemResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, convert builds a GetRootClassesForSystemResponse from the
            // same value.
            return (GetRootClassesForSystemResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetRootClassesForSystemResponse.class);
        }
    }

    /**
     * Shared descriptor for getImmediateSubclassesForClass, set at class load, used for slot 5.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getImmediateSubclassesForClassOperation5 = null;

    /**
     * Builds the getImmediateSubclassesForClass descriptor with its request element, response
     * element and three faults, storing and returning it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetImmediateSubclassesForClassOperation5() {
        // The request element getImmediateSubclassesForClass is bound to
        // GetImmediateSubclassesForClass.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params5 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getImmediateSubclassesForClass"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getImmediateSubclassesForClass"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetImmediateSubclassesForClass.class, false, false, false, false,
                                                                              true, false) };
        // Request part names.
        _params5[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getImmediateSubclassesForClass");
        _params5[0].setOption("partName", "getImmediateSubclassesForClass");
        // The return element getImmediateSubclassesForClassResponse is bound to its response bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc5 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getImmediateSubclassesForClassResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getImmediateSubclassesForClassResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetImmediateSubclassesForClassResponse.class, true, false, false,
                                                                            false, true, false);
        // Response part names; the line is wrapped only because of its length.
        _returnDesc5.setOption("partQNameString",
                               "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getImmediateSubclassesForClassResponse");
        _returnDesc5.setOption("partName", "getImmediateSubclassesForClassResponse");
        // The three declared faults, each mapped to the exception class that the public method
        // tests for.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults5 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getImmediateSubclassesForClass.
        _getImmediateSubclassesForClassOperation5 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getImmediateSubclassesForClass",
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "getImmediateSubclassesForClass"),
                                                                            _params5, _returnDesc5, _faults5, "getImmediateSubclassesForClass");
        // Request message name; the service, output and port type names follow.
        _getImmediateSubclassesForClassOperation5.setOption("inputMessageQName",
                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                           "getImmediateSubclassesForClassRequestMessage"));
        _getImmediateSubclassesForClassOperation5.setOption("ServiceQName",
                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                                           "WSRR_Ontology_Service"));
        _getImmediateSubclassesForClassOperation5.setOption("inputName", "getImmediateSubclassesForClassRequest");
        // The same fixed tag string as in every builder.
        _getImmediateSubclassesForClassOperation5.setOption("buildNum", "cf170819.19");
        _getImmediateSubclassesForClassOperation5.setOption("outputName", "getImmediateSubclassesForClassResponse");
        _getImmediateSubclassesForClassOperation5.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getImmediateSubclassesForClassOperation5.setOption("outputMessageQName",
                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                           "getImmediateSubclassesForClassResponseMessage"));
        _getImmediateSubclassesForClassOperation5.setOption("portTypeQName",
                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                           "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getImmediateSubclassesForClassOperation5.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getImmediateSubclassesForClassOperation5.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getImmediateSubclassesForClassOperation5;
    }

    /**
     * Slot 5 belongs to getImmediateSubclassesForClass.
     */
    private int _getImmediateSubclassesForClassIndex5 = 5;

    /**
     * Supplies a per-call Invoke for getImmediateSubclassesForClass from a clone of the template
     * in slot 5, building that template once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetImmediateSubclassesForClassInvoke5(Object[] parameters) throws WebServicesFault {
        // Reads slot 5.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getImmediateSubclassesForClassIndex5];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getImmediateSubclassesForClassOperation5);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getImmediateSubclassesForClass.
            mc.setSOAPActionURI("getImmediateSubclassesForClass");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_getImmediateSubclassesForClassIndex5] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the shared connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getImmediateSubclassesForClass and returns the response bean, unwrapping the three
     * declared faults from an engine fault.
     */
    @Override
    public GetImmediateSubclassesForClassResponse
        getImmediateSubclassesForClass(com.ibm.ram.wsrr.ontology.schema.GetImmediateSubclassesForClass parameters) throws RemoteException,
                                                                                                                           ServiceRegistryRuntimeException,
                                                                                                                           OntologyObjectUnknownException,
                                                                                                                           OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument for the Invoke.
            _resp = _getgetImmediateSubclassesForClassInvoke5(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Checks for OntologyObjectUnknownException next.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Checks for OntologyRepositoryException last.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast of the decoded value.
            return (GetImmediateSubclassesForClassResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the same value is converted to
            // GetImmediateSubclassesForClassResponse.
            return (GetImmediateSubclassesForClassResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetImmediateSubclassesForClassResponse.class);
        }
    }

    /**
     * Shared descriptor for getImmediateSuperclassesForClass; _staticInit builds it first of all
     * fifteen, and it is used for slot 6.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getImmediateSuperclassesForClassOperation6 = null;

    /**
     * Builds the getImmediateSuperclassesForClass descriptor, with three faults and the
     * GetImmediateSuperclassesForClass request and response pair; it assigns the static field and
     * returns it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetImmediateSuperclassesForClassOperation6() {
        // The request element getImmediateSuperclassesForClass is bound to its request bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params6 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getImmediateSuperclassesForClass"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getImmediateSuperclassesForClass"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetImmediateSuperclassesForClass.class, false, false, false, false,
                                                                              true, false) };
        // The qualified request part name, wrapped only for length.
        _params6[0].setOption("partQNameString",
                              "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getImmediateSuperclassesForClass");
        // The bare request part name.
        _params6[0].setOption("partName", "getImmediateSuperclassesForClass");
        // The return element getImmediateSuperclassesForClassResponse is bound to its response
        // bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc6 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getImmediateSuperclassesForClassResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getImmediateSuperclassesForClassResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetImmediateSuperclassesForClassResponse.class, true, false, false,
                                                                            false, true, false);
        // Response part names.
        _returnDesc6.setOption("partQNameString",
                               "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getImmediateSuperclassesForClassResponse");
        _returnDesc6.setOption("partName", "getImmediateSuperclassesForClassResponse");
        // The three declared faults.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults6 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getImmediateSuperclassesForClass.
        _getImmediateSuperclassesForClassOperation6 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getImmediateSuperclassesForClass",
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                           "getImmediateSuperclassesForClass"),
                                                                            _params6, _returnDesc6, _faults6, "getImmediateSuperclassesForClass");
        // Request message name; the remaining WSDL names follow.
        _getImmediateSuperclassesForClassOperation6.setOption("inputMessageQName",
                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                             "getImmediateSuperclassesForClassRequestMessage"));
        _getImmediateSuperclassesForClassOperation6.setOption("ServiceQName",
                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                                             "WSRR_Ontology_Service"));
        _getImmediateSuperclassesForClassOperation6.setOption("inputName", "getImmediateSuperclassesForClassRequest");
        // The same fixed tag string as in the other builders.
        _getImmediateSuperclassesForClassOperation6.setOption("buildNum", "cf170819.19");
        _getImmediateSuperclassesForClassOperation6.setOption("outputName", "getImmediateSuperclassesForClassResponse");
        // Target namespace of the service, wrapped only for length.
        _getImmediateSuperclassesForClassOperation6.setOption("targetNamespace",
                                                              "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getImmediateSuperclassesForClassOperation6.setOption("outputMessageQName",
                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                             "getImmediateSuperclassesForClassResponseMessage"));
        _getImmediateSuperclassesForClassOperation6.setOption("portTypeQName",
                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                             "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getImmediateSuperclassesForClassOperation6.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getImmediateSuperclassesForClassOperation6.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getImmediateSuperclassesForClassOperation6;
    }

    /**
     * Slot 6 belongs to getImmediateSuperclassesForClass.
     */
    private int _getImmediateSuperclassesForClassIndex6 = 6;

    /**
     * Supplies a per-call Invoke for getImmediateSuperclassesForClass from a clone of the template
     * in slot 6, creating that template once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetImmediateSuperclassesForClassInvoke6(Object[] parameters)
        throws WebServicesFault {
        // Reads slot 6.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getImmediateSuperclassesForClassIndex6];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getImmediateSuperclassesForClassOperation6);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getImmediateSuperclassesForClass.
            mc.setSOAPActionURI("getImmediateSuperclassesForClass");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_getImmediateSuperclassesForClassIndex6] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getImmediateSuperclassesForClass and returns the response bean, unwrapping the three
     * declared faults.
     */
    @Override
    public GetImmediateSuperclassesForClassResponse
        getImmediateSuperclassesForClass(com.ibm.ram.wsrr.ontology.schema.GetImmediateSuperclassesForClass parameters)
            throws RemoteException, ServiceRegistryRuntimeException, OntologyObjectUnknownException, OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getgetImmediateSuperclassesForClassInvoke6(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Then OntologyObjectUnknownException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Then OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast of the decoded value.
            return (GetImmediateSuperclassesForClassResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to
            // GetImmediateSuperclassesForClassResponse.
            return (GetImmediateSuperclassesForClassResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetImmediateSuperclassesForClassResponse.class);
        }
    }

    /**
     * Shared descriptor for the remote getClass operation, set last by _staticInit and used for
     * slot 7.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getClassOperation7 = null;

    /**
     * Builds the getClass descriptor, with a GetClass request, a GetClassResponse return and three
     * faults, storing it and returning it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetClassOperation7() {
        // The request element getClass is bound to GetClass, the schema bean rather than
        // java.lang.Class.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params7 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getClass"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getClass"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetClass.class, false, false, false, false, true, false) };
        // Request part names.
        _params7[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getClass");
        _params7[0].setOption("partName", "getClass");
        // The return element getClassResponse is bound to GetClassResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc7 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getClassResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getClassResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetClassResponse.class, true, false, false, false, true, false);
        // Response part names.
        _returnDesc7.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getClassResponse");
        _returnDesc7.setOption("partName", "getClassResponse");
        // The three declared faults.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults7 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getClass; the name is the remote operation, not
        // Object.getClass.
        _getClassOperation7 = new com.ibm.ws.webservices.engine.description.OperationDesc("getClass", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                               "getClass"),
                                                                                           _params7, _returnDesc7, _faults7, "getClass");
        // Request message name; the remaining WSDL names follow.
        _getClassOperation7.setOption("inputMessageQName",
                                      com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                     "getClassRequestMessage"));
        _getClassOperation7.setOption("ServiceQName",
                                      com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                     "WSRR_Ontology_Service"));
        _getClassOperation7.setOption("inputName", "getClassRequest");
        // The same fixed tag string.
        _getClassOperation7.setOption("buildNum", "cf170819.19");
        _getClassOperation7.setOption("outputName", "getClassResponse");
        _getClassOperation7.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getClassOperation7.setOption("outputMessageQName",
                                      com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                     "getClassResponseMessage"));
        _getClassOperation7.setOption("portTypeQName",
                                      com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                     "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getClassOperation7.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getClassOperation7.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getClassOperation7;
    }

    /**
     * Slot 7 belongs to the remote getClass operation.
     */
    private int _getClassIndex7 = 7;

    /**
     * Supplies a per-call Invoke for getClass from a clone of the template in slot 7, building
     * that template once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetClassInvoke7(Object[] parameters) throws WebServicesFault {
        // Reads slot 7.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getClassIndex7];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getClassOperation7);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getClass.
            mc.setSOAPActionURI("getClass");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_getClassIndex7] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Overloads Object.getClass with a GetClass parameter: calling getClass() with no argument
     * still returns this stub's runtime class, and only a call that passes a GetClass sends the
     * remote request. The three declared faults are unwrapped as in the other operations.
     */
    @Override
    public GetClassResponse getClass(com.ibm.ram.wsrr.ontology.schema.GetClass parameters) throws RemoteException, ServiceRegistryRuntimeException,
            OntologyObjectUnknownException, OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one GetClass argument.
            _resp = _getgetClassInvoke7(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Then OntologyObjectUnknownException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Then OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast to GetClassResponse.
            return (GetClassResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the same value is converted to GetClassResponse.
            return (GetClassResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetClassResponse.class);
        }
    }

    /**
     * Shared descriptor for getSubclassUrisForClass, set at class load and used for slot 8.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getSubclassUrisForClassOperation8 = null;

    /**
     * Builds the getSubclassUrisForClass descriptor: request element, response element and three
     * faults, stored and returned.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetSubclassUrisForClassOperation8() {
        // The request element getSubclassUrisForClass is bound to GetSubclassUrisForClass.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params8 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getSubclassUrisForClass"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getSubclassUrisForClass"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetSubclassUrisForClass.class, false, false, false, false, true,
                                                                              false) };
        // Request part names.
        _params8[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSubclassUrisForClass");
        _params8[0].setOption("partName", "getSubclassUrisForClass");
        // The return element getSubclassUrisForClassResponse is bound to its response bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc8 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getSubclassUrisForClassResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getSubclassUrisForClassResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetSubclassUrisForClassResponse.class, true, false, false, false,
                                                                            true, false);
        // Response part names, wrapped only for length.
        _returnDesc8.setOption("partQNameString",
                               "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSubclassUrisForClassResponse");
        _returnDesc8.setOption("partName", "getSubclassUrisForClassResponse");
        // The three declared faults.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults8 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getSubclassUrisForClass.
        _getSubclassUrisForClassOperation8 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getSubclassUrisForClass",
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "getSubclassUrisForClass"),
                                                                            _params8, _returnDesc8, _faults8, "getSubclassUrisForClass");
        // Request message name; the remaining WSDL names follow.
        _getSubclassUrisForClassOperation8.setOption("inputMessageQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                    "getSubclassUrisForClassRequestMessage"));
        _getSubclassUrisForClassOperation8.setOption("ServiceQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                                    "WSRR_Ontology_Service"));
        _getSubclassUrisForClassOperation8.setOption("inputName", "getSubclassUrisForClassRequest");
        // The same fixed tag string.
        _getSubclassUrisForClassOperation8.setOption("buildNum", "cf170819.19");
        _getSubclassUrisForClassOperation8.setOption("outputName", "getSubclassUrisForClassResponse");
        _getSubclassUrisForClassOperation8.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getSubclassUrisForClassOperation8.setOption("outputMessageQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                    "getSubclassUrisForClassResponseMessage"));
        _getSubclassUrisForClassOperation8.setOption("portTypeQName",
                                                     com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                    "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getSubclassUrisForClassOperation8.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getSubclassUrisForClassOperation8.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getSubclassUrisForClassOperation8;
    }

    /**
     * Slot 8 belongs to getSubclassUrisForClass.
     */
    private int _getSubclassUrisForClassIndex8 = 8;

    /**
     * Supplies a per-call Invoke for getSubclassUrisForClass from a clone of the template in slot
     * 8, building it once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetSubclassUrisForClassInvoke8(Object[] parameters) throws WebServicesFault {
        // Reads slot 8.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getSubclassUrisForClassIndex8];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getSubclassUrisForClassOperation8);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getSubclassUrisForClass.
            mc.setSOAPActionURI("getSubclassUrisForClass");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_getSubclassUrisForClassIndex8] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getSubclassUrisForClass and returns its response bean, unwrapping the three declared
     * faults.
     */
    @Override
    public GetSubclassUrisForClassResponse
        getSubclassUrisForClass(com.ibm.ram.wsrr.ontology.schema.GetSubclassUrisForClass parameters) throws RemoteException, ServiceRegistryRuntimeException,
                                                                                                             OntologyObjectUnknownException,
                                                                                                             OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getgetSubclassUrisForClassInvoke8(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Then OntologyObjectUnknownException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Then OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast of the decoded value.
            return (GetSubclassUrisForClassResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to
            // GetSubclassUrisForClassResponse.
            return (GetSubclassUrisForClassResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetSubclassUrisForClassResponse.class);
        }
    }

    /**
     * Shared descriptor for getSuperclassUrisForClass, set at class load and used for slot 9.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getSuperclassUrisForClassOperation9 = null;

    /**
     * Builds the getSuperclassUrisForClass descriptor: request element, response element and three
     * faults, stored and returned.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetSuperclassUrisForClassOperation9() {
        // The request element getSuperclassUrisForClass is bound to GetSuperclassUrisForClass.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params9 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getSuperclassUrisForClass"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getSuperclassUrisForClass"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetSuperclassUrisForClass.class, false, false, false, false, true,
                                                                              false) };
        // Request part names.
        _params9[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSuperclassUrisForClass");
        _params9[0].setOption("partName", "getSuperclassUrisForClass");
        // The return element getSuperclassUrisForClassResponse is bound to its response bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc9 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getSuperclassUrisForClassResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getSuperclassUrisForClassResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetSuperclassUrisForClassResponse.class, true, false, false, false,
                                                                            true, false);
        // Response part names, wrapped only for length.
        _returnDesc9.setOption("partQNameString",
                               "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getSuperclassUrisForClassResponse");
        _returnDesc9.setOption("partName", "getSuperclassUrisForClassResponse");
        // The three declared faults.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults9 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getSuperclassUrisForClass.
        _getSuperclassUrisForClassOperation9 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getSuperclassUrisForClass",
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "getSuperclassUrisForClass"),
                                                                            _params9, _returnDesc9, _faults9, "getSuperclassUrisForClass");
        // Request message name; the remaining WSDL names follow.
        _getSuperclassUrisForClassOperation9.setOption("inputMessageQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                      "getSuperclassUrisForClassRequestMessage"));
        _getSuperclassUrisForClassOperation9.setOption("ServiceQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                                      "WSRR_Ontology_Service"));
        _getSuperclassUrisForClassOperation9.setOption("inputName", "getSuperclassUrisForClassRequest");
        // The same fixed tag string.
        _getSuperclassUrisForClassOperation9.setOption("buildNum", "cf170819.19");
        _getSuperclassUrisForClassOperation9.setOption("outputName", "getSuperclassUrisForClassResponse");
        _getSuperclassUrisForClassOperation9.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getSuperclassUrisForClassOperation9.setOption("outputMessageQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                      "getSuperclassUrisForClassResponseMessage"));
        _getSuperclassUrisForClassOperation9.setOption("portTypeQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                      "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getSuperclassUrisForClassOperation9.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getSuperclassUrisForClassOperation9.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getSuperclassUrisForClassOperation9;
    }

    /**
     * Slot 9 belongs to getSuperclassUrisForClass.
     */
    private int _getSuperclassUrisForClassIndex9 = 9;

    /**
     * Supplies a per-call Invoke for getSuperclassUrisForClass from a clone of the template in
     * slot 9, building it once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetSuperclassUrisForClassInvoke9(Object[] parameters) throws WebServicesFault {
        // Reads slot 9.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getSuperclassUrisForClassIndex9];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getSuperclassUrisForClassOperation9);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getSuperclassUrisForClass.
            mc.setSOAPActionURI("getSuperclassUrisForClass");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_getSuperclassUrisForClassIndex9] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getSuperclassUrisForClass and returns its response bean, unwrapping the three declared
     * faults.
     */
    @Override
    public GetSuperclassUrisForClassResponse
        getSuperclassUrisForClass(com.ibm.ram.wsrr.ontology.schema.GetSuperclassUrisForClass parameters) throws RemoteException, ServiceRegistryRuntimeException,
                                                                                                                 OntologyObjectUnknownException,
                                                                                                                 OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getgetSuperclassUrisForClassInvoke9(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Then OntologyObjectUnknownException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Then OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast of the decoded value.
            return (GetSuperclassUrisForClassResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to
            // GetSuperclassUrisForClassResponse.
            return (GetSuperclassUrisForClassResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetSuperclassUrisForClassResponse.class);
        }
    }

    /**
     * Shared descriptor for isSubClassOf, set at class load and used for slot 10.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _isSubClassOfOperation10 = null;

    /**
     * Builds the isSubClassOf descriptor, the last of those with three faults, with an
     * IsSubClassOf request and an IsSubClassOfResponse return; it stores the descriptor and
     * returns it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getisSubClassOfOperation10() {
        // The request element isSubClassOf is bound to IsSubClassOf.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params10 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "isSubClassOf"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">isSubClassOf"),
                                                                              com.ibm.ram.wsrr.ontology.schema.IsSubClassOf.class, false, false, false, false, true, false) };
        // Request part names.
        _params10[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}isSubClassOf");
        _params10[0].setOption("partName", "isSubClassOf");
        // The return element isSubClassOfResponse is bound to IsSubClassOfResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc10 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "isSubClassOfResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">isSubClassOfResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.IsSubClassOfResponse.class, true, false, false, false, true,
                                                                            false);
        // Response part names.
        _returnDesc10.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}isSubClassOfResponse");
        _returnDesc10.setOption("partName", "isSubClassOfResponse");
        // The three declared faults, the same set as for indices 0 through 9.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults10 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyObjectUnknownException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyObjectUnknownException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named isSubClassOf.
        _isSubClassOfOperation10 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("isSubClassOf", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                        "isSubClassOf"),
                                                                            _params10, _returnDesc10, _faults10, "isSubClassOf");
        // Request message name; the remaining WSDL names follow.
        _isSubClassOfOperation10.setOption("inputMessageQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                          "isSubClassOfRequestMessage"));
        _isSubClassOfOperation10.setOption("ServiceQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                          "WSRR_Ontology_Service"));
        _isSubClassOfOperation10.setOption("inputName", "isSubClassOfRequest");
        // The same fixed tag string.
        _isSubClassOfOperation10.setOption("buildNum", "cf170819.19");
        _isSubClassOfOperation10.setOption("outputName", "isSubClassOfResponse");
        _isSubClassOfOperation10.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _isSubClassOfOperation10.setOption("outputMessageQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                          "isSubClassOfResponseMessage"));
        _isSubClassOfOperation10.setOption("portTypeQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                          "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _isSubClassOfOperation10.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _isSubClassOfOperation10.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _isSubClassOfOperation10;
    }

    /**
     * Slot 10 belongs to isSubClassOf.
     */
    private int _isSubClassOfIndex10 = 10;

    /**
     * Supplies a per-call Invoke for isSubClassOf from a clone of the template in slot 10,
     * building it once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getisSubClassOfInvoke10(Object[] parameters) throws WebServicesFault {
        // Reads slot 10.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_isSubClassOfIndex10];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_isSubClassOfOperation10);
            mc.setUseSOAPAction(true);
            // The SOAPAction is isSubClassOf.
            mc.setSOAPActionURI("isSubClassOf");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_isSubClassOfIndex10] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends isSubClassOf and returns its response bean, unwrapping the three declared faults.
     */
    @Override
    public IsSubClassOfResponse isSubClassOf(com.ibm.ram.wsrr.ontology.schema.IsSubClassOf parameters) throws RemoteException, ServiceRegistryRuntimeException,
            OntologyObjectUnknownException, OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getisSubClassOfInvoke10(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // Then OntologyObjectUnknownException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyObjectUnknownException) e;
                }
                // Then OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast to IsSubClassOfResponse.
            return (IsSubClassOfResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to IsSubClassOfResponse.
            return (IsSubClassOfResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), IsSubClassOfResponse.class);
        }
    }

    /**
     * Shared descriptor for isKnownClass, set at class load and used for slot 11.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _isKnownClassOperation11 = null;

    /**
     * Builds the isKnownClass descriptor. Unlike indices 0 to 10 it lists only two faults,
     * ServiceRegistryRuntimeException and OntologyRepositoryException, which matches the public
     * method's throws clause.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getisKnownClassOperation11() {
        // The request element isKnownClass is bound to IsKnownClass.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params11 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "isKnownClass"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">isKnownClass"),
                                                                              com.ibm.ram.wsrr.ontology.schema.IsKnownClass.class, false, false, false, false, true, false) };
        // Request part names.
        _params11[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}isKnownClass");
        _params11[0].setOption("partName", "isKnownClass");
        // The return element isKnownClassResponse is bound to IsKnownClassResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc11 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "isKnownClassResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">isKnownClassResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.IsKnownClassResponse.class, true, false, false, false, true,
                                                                            false);
        // Response part names.
        _returnDesc11.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}isKnownClassResponse");
        _returnDesc11.setOption("partName", "isKnownClassResponse");
        // Two fault entries only; there is none for OntologyObjectUnknownException.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults11 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named isKnownClass.
        _isKnownClassOperation11 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("isKnownClass", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                       "isKnownClass"),
                                                                            _params11, _returnDesc11, _faults11, "isKnownClass");
        // Request message name; the remaining WSDL names follow.
        _isKnownClassOperation11.setOption("inputMessageQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                          "isKnownClassRequestMessage"));
        _isKnownClassOperation11.setOption("ServiceQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                          "WSRR_Ontology_Service"));
        _isKnownClassOperation11.setOption("inputName", "isKnownClassRequest");
        // The same fixed tag string.
        _isKnownClassOperation11.setOption("buildNum", "cf170819.19");
        _isKnownClassOperation11.setOption("outputName", "isKnownClassResponse");
        _isKnownClassOperation11.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _isKnownClassOperation11.setOption("outputMessageQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                          "isKnownClassResponseMessage"));
        _isKnownClassOperation11.setOption("portTypeQName",
                                           com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                          "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _isKnownClassOperation11.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _isKnownClassOperation11.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _isKnownClassOperation11;
    }

    /**
     * Slot 11 belongs to isKnownClass.
     */
    private int _isKnownClassIndex11 = 11;

    /**
     * Supplies a per-call Invoke for isKnownClass from a clone of the template in slot 11,
     * building it once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getisKnownClassInvoke11(Object[] parameters) throws WebServicesFault {
        // Reads slot 11.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_isKnownClassIndex11];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_isKnownClassOperation11);
            mc.setUseSOAPAction(true);
            // The SOAPAction is isKnownClass.
            mc.setSOAPActionURI("isKnownClass");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_isKnownClassIndex11] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends isKnownClass and returns its response bean. Only two fault types are unwrapped; if the
     * engine fault held an OntologyObjectUnknownException, no check would match and the
     * WebServicesFault itself would be rethrown.
     */
    @Override
    public IsKnownClassResponse isKnownClass(com.ibm.ram.wsrr.ontology.schema.IsKnownClass parameters) throws RemoteException, ServiceRegistryRuntimeException,
            OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getisKnownClassInvoke11(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // The second and last check, for OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Every other case, including an unlisted user exception, rethrows the fault.
            throw wsf;
        }
        try {
            // Direct cast to IsKnownClassResponse.
            return (IsKnownClassResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to IsKnownClassResponse.
            return (IsKnownClassResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), IsKnownClassResponse.class);
        }
    }

    /**
     * Shared descriptor for isKnownSubClassOf, set at class load and used for slot 12.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _isKnownSubClassOfOperation12 = null;

    /**
     * Builds the isKnownSubClassOf descriptor with two faults, ServiceRegistryRuntimeException and
     * OntologyRepositoryException, and an IsKnownSubClassOf request and response pair; it stores
     * the descriptor and returns it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getisKnownSubClassOfOperation12() {
        // The request element isKnownSubClassOf is bound to IsKnownSubClassOf.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params12 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "isKnownSubClassOf"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">isKnownSubClassOf"),
                                                                              com.ibm.ram.wsrr.ontology.schema.IsKnownSubClassOf.class, false, false, false, false, true, false) };
        // Request part names.
        _params12[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}isKnownSubClassOf");
        _params12[0].setOption("partName", "isKnownSubClassOf");
        // The return element isKnownSubClassOfResponse is bound to IsKnownSubClassOfResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc12 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "isKnownSubClassOfResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">isKnownSubClassOfResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.IsKnownSubClassOfResponse.class, true, false, false, false, true,
                                                                            false);
        // Response part names.
        _returnDesc12.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}isKnownSubClassOfResponse");
        _returnDesc12.setOption("partName", "isKnownSubClassOfResponse");
        // Two fault entries, matching the two checks in the public method.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults12 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named isKnownSubClassOf.
        _isKnownSubClassOfOperation12 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("isKnownSubClassOf", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                            "isKnownSubClassOf"),
                                                                            _params12, _returnDesc12, _faults12, "isKnownSubClassOf");
        // Request message name; the remaining WSDL names follow.
        _isKnownSubClassOfOperation12.setOption("inputMessageQName",
                                                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                               "isKnownSubClassOfRequestMessage"));
        _isKnownSubClassOfOperation12.setOption("ServiceQName",
                                                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                               "WSRR_Ontology_Service"));
        _isKnownSubClassOfOperation12.setOption("inputName", "isKnownSubClassOfRequest");
        // The same fixed tag string.
        _isKnownSubClassOfOperation12.setOption("buildNum", "cf170819.19");
        _isKnownSubClassOfOperation12.setOption("outputName", "isKnownSubClassOfResponse");
        _isKnownSubClassOfOperation12.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _isKnownSubClassOfOperation12.setOption("outputMessageQName",
                                                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                               "isKnownSubClassOfResponseMessage"));
        _isKnownSubClassOfOperation12.setOption("portTypeQName",
                                                com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                               "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _isKnownSubClassOfOperation12.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _isKnownSubClassOfOperation12.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _isKnownSubClassOfOperation12;
    }

    /**
     * Slot 12 belongs to isKnownSubClassOf.
     */
    private int _isKnownSubClassOfIndex12 = 12;

    /**
     * Supplies a per-call Invoke for isKnownSubClassOf from a clone of the template in slot 12,
     * building it once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getisKnownSubClassOfInvoke12(Object[] parameters) throws WebServicesFault {
        // Reads slot 12.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_isKnownSubClassOfIndex12];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_isKnownSubClassOfOperation12);
            mc.setUseSOAPAction(true);
            // The SOAPAction is isKnownSubClassOf.
            mc.setSOAPActionURI("isKnownSubClassOf");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_isKnownSubClassOfIndex12] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends isKnownSubClassOf and returns its response bean, unwrapping only
     * ServiceRegistryRuntimeException and OntologyRepositoryException.
     */
    @Override
    public IsKnownSubClassOfResponse isKnownSubClassOf(com.ibm.ram.wsrr.ontology.schema.IsKnownSubClassOf parameters) throws RemoteException,
            ServiceRegistryRuntimeException, OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getisKnownSubClassOfInvoke12(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // The second and last check, for OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast to IsKnownSubClassOfResponse.
            return (IsKnownSubClassOfResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to IsKnownSubClassOfResponse.
            return (IsKnownSubClassOfResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), IsKnownSubClassOfResponse.class);
        }
    }

    /**
     * Shared descriptor for getClassificationSystems, set at class load and used for slot 13.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getClassificationSystemsOperation13 = null;

    /**
     * Builds the getClassificationSystems descriptor with two faults and a
     * GetClassificationSystems request and response pair, storing it and returning it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetClassificationSystemsOperation13() {
        // The request element getClassificationSystems is bound to GetClassificationSystems.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params13 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getClassificationSystems"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getClassificationSystems"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetClassificationSystems.class, false, false, false, false, true,
                                                                              false) };
        // Request part names.
        _params13[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getClassificationSystems");
        _params13[0].setOption("partName", "getClassificationSystems");
        // The return element getClassificationSystemsResponse is bound to its response bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc13 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getClassificationSystemsResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getClassificationSystemsResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetClassificationSystemsResponse.class, true, false, false, false,
                                                                            true, false);
        // Response part names, wrapped only for length.
        _returnDesc13.setOption("partQNameString",
                                "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getClassificationSystemsResponse");
        _returnDesc13.setOption("partName", "getClassificationSystemsResponse");
        // Two fault entries: ServiceRegistryRuntimeException and OntologyRepositoryException.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults13 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getClassificationSystems.
        _getClassificationSystemsOperation13 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getClassificationSystems",
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "getClassificationSystems"),
                                                                            _params13, _returnDesc13, _faults13, "getClassificationSystems");
        // Request message name; the remaining WSDL names follow.
        _getClassificationSystemsOperation13.setOption("inputMessageQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                      "getClassificationSystemsRequestMessage"));
        _getClassificationSystemsOperation13.setOption("ServiceQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                                      "WSRR_Ontology_Service"));
        _getClassificationSystemsOperation13.setOption("inputName", "getClassificationSystemsRequest");
        // The same fixed tag string.
        _getClassificationSystemsOperation13.setOption("buildNum", "cf170819.19");
        _getClassificationSystemsOperation13.setOption("outputName", "getClassificationSystemsResponse");
        _getClassificationSystemsOperation13.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getClassificationSystemsOperation13.setOption("outputMessageQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                      "getClassificationSystemsResponseMessage"));
        _getClassificationSystemsOperation13.setOption("portTypeQName",
                                                       com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                      "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getClassificationSystemsOperation13.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getClassificationSystemsOperation13.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getClassificationSystemsOperation13;
    }

    /**
     * Slot 13 belongs to getClassificationSystems.
     */
    private int _getClassificationSystemsIndex13 = 13;

    /**
     * Supplies a per-call Invoke for getClassificationSystems from a clone of the template in slot
     * 13, building it once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetClassificationSystemsInvoke13(Object[] parameters) throws WebServicesFault {
        // Reads slot 13.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getClassificationSystemsIndex13];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getClassificationSystemsOperation13);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getClassificationSystems.
            mc.setSOAPActionURI("getClassificationSystems");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_getClassificationSystemsIndex13] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getClassificationSystems and returns its response bean, unwrapping the two declared
     * fault types.
     */
    @Override
    public GetClassificationSystemsResponse
        getClassificationSystems(com.ibm.ram.wsrr.ontology.schema.GetClassificationSystems parameters) throws RemoteException, ServiceRegistryRuntimeException,
                                                                                                               OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getgetClassificationSystemsInvoke13(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // The second and last check, for OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast to GetClassificationSystemsResponse.
            return (GetClassificationSystemsResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to
            // GetClassificationSystemsResponse.
            return (GetClassificationSystemsResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetClassificationSystemsResponse.class);
        }
    }

    /**
     * Shared descriptor for getModelSystems, set at class load and used for slot 14, the last slot
     * of the 15-entry array.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getModelSystemsOperation14 = null;

    /**
     * Builds the getModelSystems descriptor with two faults and a GetModelSystems request and
     * response pair, storing it and returning it.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetModelSystemsOperation14() {
        // The request element getModelSystems is bound to GetModelSystems.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params14 =
        { new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                  "getModelSystems"),
                                                                              (byte) 1,
                                                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                             ">getModelSystems"),
                                                                              com.ibm.ram.wsrr.ontology.schema.GetModelSystems.class, false, false, false, false, true, false) };
        // Request part names.
        _params14[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getModelSystems");
        _params14[0].setOption("partName", "getModelSystems");
        // The return element getModelSystemsResponse is bound to GetModelSystemsResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc14 =
            new com.ibm.ws.webservices.engine.description.ParameterDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                       "getModelSystemsResponse"),
                                                                            (byte) 2,
                                                                            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                           ">getModelSystemsResponse"),
                                                                            com.ibm.ram.wsrr.ontology.schema.GetModelSystemsResponse.class, true, false, false, false, true,
                                                                            false);
        // Response part names.
        _returnDesc14.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema}getModelSystemsResponse");
        _returnDesc14.setOption("partName", "getModelSystemsResponse");
        // Two fault entries: ServiceRegistryRuntimeException and OntologyRepositoryException.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults14 =
        { new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          "com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException",
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         "ServiceRegistryRuntimeException"),
                                                                          com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                         ">ServiceRegistryRuntimeException")),
          new com.ibm.ws.webservices.engine.description.FaultDesc(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                              ">OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  "com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException",
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 "OntologyRepositoryException"),
                                                                  com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/schema",
                                                                                                                                 ">OntologyRepositoryException")) };
        // Creates the OperationDesc named getModelSystems.
        _getModelSystemsOperation14 =
                new com.ibm.ws.webservices.engine.description.OperationDesc("getModelSystems", com.ibm.ws.webservices.engine.utils.QNameTable.createQName("",
                                                                                                                                                          "getModelSystems"),
                                                                            _params14, _returnDesc14, _faults14, "getModelSystems");
        // Request message name; the remaining WSDL names follow.
        _getModelSystemsOperation14.setOption("inputMessageQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                             "getModelSystemsRequestMessage"));
        _getModelSystemsOperation14.setOption("ServiceQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service",
                                                                                                             "WSRR_Ontology_Service"));
        _getModelSystemsOperation14.setOption("inputName", "getModelSystemsRequest");
        // The same fixed tag string.
        _getModelSystemsOperation14.setOption("buildNum", "cf170819.19");
        _getModelSystemsOperation14.setOption("outputName", "getModelSystemsResponse");
        _getModelSystemsOperation14.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/service");
        _getModelSystemsOperation14.setOption("outputMessageQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                             "getModelSystemsResponseMessage"));
        _getModelSystemsOperation14.setOption("portTypeQName",
                                              com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/ontology/portType",
                                                                                                             "WSRR_Ontology_API_portType"));
        // Literal use, document style.
        _getModelSystemsOperation14.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getModelSystemsOperation14.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getModelSystemsOperation14;
    }

    /**
     * Index 14 is the highest slot; the constructor's array length of 15 exists to make room for
     * it.
     */
    private int _getModelSystemsIndex14 = 14;

    /**
     * Supplies a per-call Invoke for getModelSystems from a clone of the template in slot 14,
     * building it once under the lock.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetModelSystemsInvoke14(Object[] parameters) throws WebServicesFault {
        // Reads slot 14.
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getModelSystemsIndex14];
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // set basic info into the MessageContext
            mc.setOperation(_getModelSystemsOperation14);
            mc.setUseSOAPAction(true);
            // The SOAPAction is getModelSystems.
            mc.setSOAPActionURI("getModelSystems");
            mc.setEncodingStyle("");
            // No type attributes, no multi-refs.
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);
            // Base Stub priming before caching.
            super.primeMessageContext(mc);
            // Caches the template.
            super.messageContexts[_getModelSystemsIndex14] = mc;
        }
        try {
            // A fresh clone per call.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            // Reported as a WebServicesFault.
            throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);
        }
        // The Invoke holds the connection and the cloned context.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, connection, mc, parameters);
    }

    /**
     * Sends getModelSystems and returns its response bean, unwrapping the two declared fault
     * types.
     */
    @Override
    public GetModelSystemsResponse getModelSystems(com.ibm.ram.wsrr.ontology.schema.GetModelSystems parameters) throws RemoteException,
                                                                                                                       ServiceRegistryRuntimeException,
                                                                                                                       OntologyRepositoryException {
        // The call is refused without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // Set only when invoke succeeds.
        Vector _resp = null;
        try {
            // Wraps the one argument.
            _resp = _getgetModelSystemsInvoke14(new Object[] { parameters }).invoke();
        } catch (WebServicesFault wsf) {
            // The application exception carried by the fault.
            Exception e = wsf.getUserException();
            if (e != null) {
                // Checks for ServiceRegistryRuntimeException first.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.ServiceRegistryRuntimeException) e;
                }
                // The second and last check, for OntologyRepositoryException.
                if (e instanceof com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) {
                    throw (com.ibm.ram.wsrr.ontology.schema.OntologyRepositoryException) e;
                }
            }
            // Any other fault is rethrown unchanged.
            throw wsf;
        }
        try {
            // Direct cast to GetModelSystemsResponse.
            return (GetModelSystemsResponse) ((ParamValue) _resp.get(0)).getValue();
        } catch (Exception e) {
            // If the direct path throws, the value is converted to GetModelSystemsResponse.
            return (GetModelSystemsResponse) super.convert(((ParamValue) _resp.get(0)).getValue(), GetModelSystemsResponse.class);
        }
    }

    static {
        // Runs during class initialization, before any constructor, so all fifteen descriptors
        // exist before any helper copies one into a template context.
        _staticInit();
    }

    /**
     * Builds the operation descriptors once, when the class is loaded.
     */
    private static void _staticInit() {
        // The builders run in an order unrelated to their index numbers; each one writes only its
        // own static field, so any order gives the same descriptors. Any new operation needs a
        // line here, or its helper would set a null operation on its template.
        _getImmediateSuperclassesForClassOperation6 = _getgetImmediateSuperclassesForClassOperation6();
        _getSystemsOfTypeOperation1 = _getgetSystemsOfTypeOperation1();
        _getImmediateSubclassesForClassOperation5 = _getgetImmediateSubclassesForClassOperation5();
        _isKnownClassOperation11 = _getisKnownClassOperation11();
        _isKnownSubClassOfOperation12 = _getisKnownSubClassOfOperation12();
        _getClassificationSystemsOperation13 = _getgetClassificationSystemsOperation13();
        _isSubClassOfOperation10 = _getisSubClassOfOperation10();
        // getSystems, slot 0, is built eighth here.
        _getSystemsOperation0 = _getgetSystemsOperation0();
        _getSystemForClassOperation3 = _getgetSystemForClassOperation3();
        _getSystemOperation2 = _getgetSystemOperation2();
        _getRootClassesForSystemOperation4 = _getgetRootClassesForSystemOperation4();
        _getSuperclassUrisForClassOperation9 = _getgetSuperclassUrisForClassOperation9();
        _getSubclassUrisForClassOperation8 = _getgetSubclassUrisForClassOperation8();
        // getModelSystems, slot 14.
        _getModelSystemsOperation14 = _getgetModelSystemsOperation14();
        // The remote getClass descriptor, slot 7, is built last; after this line none of the
        // fifteen descriptor fields is null.
        _getClassOperation7 = _getgetClassOperation7();
    }

}
