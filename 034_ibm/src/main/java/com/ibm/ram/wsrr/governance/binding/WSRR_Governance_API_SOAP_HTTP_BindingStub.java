/*
 * Client proxy for a SOAP governance service: each of the eleven public operations sends one
 * request bean as a document/literal message over the connection opened for the endpoint URL, and
 * returns the single response bean, turning declared faults back into checked exceptions.
 * Construction picks or creates the engine service, registers bean and string serializer pairs for
 * the request, response, fault and nested types, then opens the connection and sizes the
 * message-context cache at eleven slots. A class-wide static block builds one operation descriptor
 * per operation. Each per-instance index field picks the slot in messageContexts where the
 * matching synchronized invoke helper caches a primed template context, which it clones for every
 * call; public methods call their helper, then unwrap the fault or the return value.
 */
package com.ibm.ram.wsrr.governance.binding;

import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;
import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory;
import com.ibm.ws.webservices.engine.utils.QNameTable;

/**
 * Implements the governance port-type interface by turning each interface call into an engine
 * invocation. The base Stub supplies service, engine, connection, cachedEndpoint, messageContexts,
 * primeMessageContext and convert, and every method here reads or fills those inherited members
 * rather than keeping its own copies. State is split in two: operation descriptors are static and
 * shared by all stubs, while cached message contexts and the connection belong to one stub
 * instance.
 */
public class WSRR_Governance_API_SOAP_HTTP_BindingStub extends com.ibm.ws.webservices.engine.client.Stub
    implements com.ibm.ram.wsrr.governance.porttype.WSRR_Governance_API_portType {
    /**
     * Builds a ready-to-call stub. Service and engine are assigned first, then initTypeMapping
     * runs, then the endpoint and connection are set, and the message-context array is allocated
     * last. That array has to exist before any public operation runs, because every invoke helper
     * indexes into it without a null check on the array itself.
     */
    public WSRR_Governance_API_SOAP_HTTP_BindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws com.ibm.ws.webservices.engine.WebServicesFault {
        // A null service falls back to a fresh engine Service, so a caller may pass null and still
        // get a working engine and connection.
        if (service == null) {
            super.service = new com.ibm.ws.webservices.engine.client.Service();
        } else {
            super.service = service;
        }
        
        // The cast means a service passed in must be the engine's own client Service; any other
        // javax.xml.rpc.Service implementation fails here with ClassCastException before the type
        // mapping or connection is set up.
        super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
        // Initialize the type mapping
        initTypeMapping();
        // cachedEndpoint is the value every public operation checks first; a null endpointURL
        // leaves it null, so every later call throws NoEndPointException instead of building a
        // message.
        super.cachedEndpoint = endpointURL;
        // The connection is obtained once per stub and handed to every Invoke the helper methods
        // create, so all eleven operations of one stub share it.
        super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
                                    // Eleven slots, one per operation index 0 through 10
                                    // (getOutboundDependencies uses 0, getInboundDependencies uses
                                    // 10). Adding an operation means growing this size and giving
                                    // it the next free index; an index at or past the length makes
                                    // the helper's first array read throw
                                    // ArrayIndexOutOfBoundsException.
                                    super.messageContexts = new com.ibm.ws.webservices.engine.MessageContext[11];
    }

    /**
     * Registers a serializer and deserializer pair for each Java class this port exchanges, 31
     * pairs in all: 29 bean classes and two string-backed schema types. Every block follows the
     * same steps with the same reused locals: set javaType and xmlType, ask the base factory
     * classes for a matching pair, then register the pair if at least one side exists. Called once
     * from the constructor, before any message is sent.
     */
    private void initTypeMapping() {
        // The mapping is fetched with the same empty encoding-style string that every message
        // context in this class sets through setEncodingStyle, and all 31 registrations go into
        // this one mapping object.
        TypeMapping typemap = super.getTypeMapping("");
        java.lang.Class javaType = null;
        javax.xml.namespace.QName xmlType = null;
        // compTypeQName is only filled and used for the two string-backed types, Transition and
        // State; the bean blocks never pass it, so the value left over from an earlier block does
        // not matter.
        javax.xml.namespace.QName compTypeQName = null;
        SerializerFactory sf = null;
        DeserializerFactory df = null;
        
        // Unlike the request and response wrappers below, this schema-namespace type name has no
        // leading '>' marker; it is still handled by the bean factories like the wrapper classes.
        javaType = com.ibm.ram.wsrr.governance.schema.ArrayOf_xsd_nillable_string.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ArrayOf_xsd_nillable_string");
        // The same javaType and xmlType are handed to both factory calls, so writing and reading
        // agree on the schema name; a mismatch between the two would let a bean be sent under one
        // name and expected under another.
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        // A pair is registered when at least one factory came back non-null; if both are null the
        // class is skipped silently and this mapping holds nothing for it.
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for operation index 0. Its xmlType string matches the type given to the
        // return descriptor in _getgetOutboundDependenciesOperation0, which is what ties the reply
        // element to this class.
        javaType = com.ibm.ram.wsrr.governance.schema.GetOutboundDependenciesResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getOutboundDependenciesResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Dependency sits in the types namespace, not the schema namespace, and no operation
        // descriptor names it directly, so this registration is the only mapping for it in the
        // table.
        javaType = com.ibm.ram.wsrr.governance.types.Dependency.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/types", "Dependency");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for getAllTransitions (index 1); the parameter descriptor built for that
        // operation names the same '>getAllTransitions' type.
        javaType = com.ibm.ram.wsrr.governance.schema.GetAllTransitions.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllTransitions");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for getAllTransitions, matched to that operation's return descriptor by
        // the '>getAllTransitionsResponse' type name.
        javaType = com.ibm.ram.wsrr.governance.schema.GetAllTransitionsResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllTransitionsResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Transition in the types namespace maps to plain java.lang.String with xsd:string as its
        // base type, so its values are handled as strings. It is a different registration from the
        // bean com.ibm.ram.wsrr.governance.schema.Transition, which is registered later under
        // '>transition' in the schema namespace.
        javaType = java.lang.String.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/types", "Transition");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        // The simple factories take two extra arguments that the bean factories do not: a null,
        // then the xsd:string base-type name held in compTypeQName.
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for getInitialTransitions (index 2).
        javaType = com.ibm.ram.wsrr.governance.schema.GetInitialTransitions.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInitialTransitions");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for getInitialTransitions; the public method casts element 0 of the
        // reply to this class.
        javaType = com.ibm.ram.wsrr.governance.schema.GetInitialTransitionsResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInitialTransitionsResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for getAllStates (index 3).
        javaType = com.ibm.ram.wsrr.governance.schema.GetAllStates.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllStates");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for getAllStates, named by that operation's return descriptor.
        javaType = com.ibm.ram.wsrr.governance.schema.GetAllStatesResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllStatesResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // State is the second string-backed type: java.lang.String is now registered twice, once
        // for Transition and once here, and the two entries differ only in their xmlType.
        javaType = java.lang.String.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/types", "State");
        compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        // Built exactly like the Transition pair above, with the same xsd:string base type reused
        // from compTypeQName.
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for removeGovernance (index 4).
        javaType = com.ibm.ram.wsrr.governance.schema.RemoveGovernance.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">removeGovernance");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for removeGovernance.
        javaType = com.ibm.ram.wsrr.governance.schema.RemoveGovernanceResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">removeGovernanceResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for makeGovernable (index 5).
        javaType = com.ibm.ram.wsrr.governance.schema.MakeGovernable.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">makeGovernable");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for makeGovernable.
        javaType = com.ibm.ram.wsrr.governance.schema.MakeGovernableResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">makeGovernableResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for getTransitions (index 6); it differs from getAllTransitions and
        // getInitialTransitions only by its own element and class names.
        javaType = com.ibm.ram.wsrr.governance.schema.GetTransitions.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getTransitions");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for getTransitions.
        javaType = com.ibm.ram.wsrr.governance.schema.GetTransitionsResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getTransitionsResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // This is the bean request wrapper for the transition operation (index 7), in the schema
        // namespace under '>transition'; it shares only its simple name with the string-backed
        // Transition type registered earlier.
        javaType = com.ibm.ram.wsrr.governance.schema.Transition.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">transition");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for the transition operation.
        javaType = com.ibm.ram.wsrr.governance.schema.TransitionResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">transitionResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for validate (index 8).
        javaType = com.ibm.ram.wsrr.governance.schema.Validate.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">validate");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for validate.
        javaType = com.ibm.ram.wsrr.governance.schema.ValidateResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">validateResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for getGovernanceRecord (index 9).
        javaType = com.ibm.ram.wsrr.governance.schema.GetGovernanceRecord.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getGovernanceRecord");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for getGovernanceRecord.
        javaType = com.ibm.ram.wsrr.governance.schema.GetGovernanceRecordResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getGovernanceRecordResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // GovernanceRecord is the second types-namespace bean; like Dependency, no operation
        // descriptor names it directly, so this is its only mapping here.
        javaType = com.ibm.ram.wsrr.governance.types.GovernanceRecord.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/types", "GovernanceRecord");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for getInboundDependencies (index 10, the last slot).
        javaType = com.ibm.ram.wsrr.governance.schema.GetInboundDependencies.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInboundDependencies");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Response wrapper for getInboundDependencies.
        javaType = com.ibm.ram.wsrr.governance.schema.GetInboundDependenciesResponse.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInboundDependenciesResponse");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Request wrapper for getOutboundDependencies (index 0); its response class was registered
        // near the top of this method, and the order of registrations does not matter.
        javaType = com.ibm.ram.wsrr.governance.schema.GetOutboundDependencies.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getOutboundDependencies");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Fault classes get bean pairs like the messages do. The FaultDesc entries in every
        // operation name this same '>ServiceRegistryException' type, and each public method tests
        // the fault's user exception against this class first.
        javaType = com.ibm.ram.wsrr.governance.schema.ServiceRegistryException.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // ServiceRegistryGovernanceException is declared by all eleven operations, always second
        // after ServiceRegistryException.
        javaType = com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // ServiceRegistryLifecycleException is declared by getAllTransitions,
        // getInitialTransitions, getAllStates, getTransitions and transition, and by none of the
        // other six operations.
        javaType = com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
        // Only the transition operation (index 7) declares this fault; it is registered last here,
        // while in that operation's fault list it comes before the lifecycle fault.
        javaType = com.ibm.ram.wsrr.governance.schema.ServiceRegistryUnsupportedTransitionException.class;
        xmlType = QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryUnsupportedTransitionException");
        sf = (SerializerFactory) BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
        df = (DeserializerFactory) BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
        
        if (sf != null || df != null) {

             ((javax.xml.rpc.encoding.TypeMapping) typemap).register(javaType, xmlType,sf ,df);
            }
        
    }

    /**
     * Descriptor shared by every stub instance of this class. It is filled once by the static
     * initializer and later read by the index-0 invoke helper when that helper first builds its
     * template context.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getOutboundDependenciesOperation0 = null;
    /**
     * Builds the getOutboundDependencies descriptor: one request part, one response part and two
     * faults, then records port, service and message names and sets document/literal style. It
     * also stores into the static field itself, so the field is set whether or not the caller
     * keeps the return value.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetOutboundDependenciesOperation0() {
        // A single parameter, because the whole request travels as one GetOutboundDependencies
        // element; its xmlType must match the '>getOutboundDependencies' type registered in
        // initTypeMapping.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params0 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getOutboundDependencies"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getOutboundDependencies"), com.ibm.ram.wsrr.governance.schema.GetOutboundDependencies.class, false, false, false, false, true, false),};
        // partQNameString repeats the element QName in {namespace}local form and partName gives
        // its bare local part; both must stay in step with the element passed to the ParameterDesc
        // constructor.
        _params0[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getOutboundDependencies");
        _params0[0].setOption("partName", "getOutboundDependencies");

        // The return descriptor mirrors the parameter with the response element and class, the
        // byte argument 2 instead of 1, and its first flag true. The public method reads exactly
        // one value back, element 0 of the reply Vector.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc0 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getOutboundDependenciesResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getOutboundDependenciesResponse"), com.ibm.ram.wsrr.governance.schema.GetOutboundDependenciesResponse.class, true, false, false, false, true, false);
        _returnDesc0.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getOutboundDependenciesResponse");
        _returnDesc0.setOption("partName", "getOutboundDependenciesResponse");

        // Two faults are declared, ServiceRegistryException then
        // ServiceRegistryGovernanceException; the catch block in getOutboundDependencies tests for
        // exactly these two classes in the same order.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults0 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
        };
        // The operation QName has an empty namespace and the last argument is an empty string; the
        // invoke helper also sets an empty SOAPAction URI, so the descriptor and the message
        // context agree.
        _getOutboundDependenciesOperation0 = new com.ibm.ws.webservices.engine.description.OperationDesc("getOutboundDependencies", QNameTable.createQName("", "getOutboundDependencies"), _params0, _returnDesc0, _faults0, "");
        // Input and output message names are recorded both as QNames in the portType namespace and
        // as bare strings, while ServiceQName and targetNamespace use the service namespace; the
        // option keys are plain strings, so a misspelt key would go unnoticed at compile time.
        _getOutboundDependenciesOperation0.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getOutboundDependenciesRequest"));
        _getOutboundDependenciesOperation0.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _getOutboundDependenciesOperation0.setOption("inputName", "getOutboundDependenciesRequest");
        _getOutboundDependenciesOperation0.setOption("buildNum", "cf170819.19");
        _getOutboundDependenciesOperation0.setOption("outputName", "getOutboundDependenciesResponse");
        _getOutboundDependenciesOperation0.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _getOutboundDependenciesOperation0.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getOutboundDependenciesResponse"));
        _getOutboundDependenciesOperation0.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // LITERAL use with DOCUMENT style fits the empty encoding style and the switched-off type
        // attributes set on the message context in the invoke helper.
        _getOutboundDependenciesOperation0.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getOutboundDependenciesOperation0.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getOutboundDependenciesOperation0;
    }

    /**
     * Slot 0 of messageContexts. Each of the eleven index fields must hold a distinct value below
     * the array length set in the constructor; two operations sharing a value would clone each
     * other's cached template.
     */
    private int _getOutboundDependenciesIndex0 = 0;
    /**
     * Synchronized on the stub, so two threads cannot both find the slot empty and each build a
     * template. Returns an Invoke bound to this stub, the shared connection, a private clone of
     * the template and the caller's parameter array.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetOutboundDependenciesInvoke0(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getOutboundDependenciesIndex0];
        // Only the first call per stub builds and primes the template; later calls go straight to
        // the clone.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            mc.setOperation(_getOutboundDependenciesOperation0);
            // SOAP action use is switched on with an empty action URI, matching the empty action
            // given to the OperationDesc.
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            // send_type_attr and sendMultiRefs are turned off, in line with the literal use set on
            // the operation.
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Priming happens before the context is stored, so whatever primeMessageContext
            // applies becomes part of the template that every later clone starts from.
            super.primeMessageContext(mc);
            super.messageContexts[_getOutboundDependenciesIndex0] = mc;
        }
        // Each call works on its own clone, so what one invocation does to its context stays off
        // the cached template and off other calls. A CloneNotSupportedException is rethrown as a
        // WebServicesFault through makeFault.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        // The parameters array is passed on unchanged; getOutboundDependencies wraps its single
        // request bean in a one-element array.
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a GetOutboundDependencies request and returns the decoded response. The flow is:
     * endpoint check, invoke through the slot-0 helper, map any declared fault, then unwrap
     * element 0 of the returned Vector.
     */
    public com.ibm.ram.wsrr.governance.schema.GetOutboundDependenciesResponse getOutboundDependencies(com.ibm.ram.wsrr.governance.schema.GetOutboundDependencies parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException {
        // Checked before any context is built or cloned, so a stub constructed with a null URL
        // fails on every call without touching the connection.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // The result of invoke is cast to Vector; the request bean rides as the only element
            // of the parameter array.
            _resp = (java.util.Vector) _getgetOutboundDependenciesInvoke0(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // getUserException gives the application exception carried by the fault, if there is
            // one; a null result means the fault carries no such exception, and the original fault
            // is rethrown below.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // Checks run in the order of the FaultDesc list and the first matching class
                // decides what is thrown; a user exception of any other class falls through to
                // rethrowing the original fault.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
            }
            // Undeclared or unrecognised faults leave the method as the original WebServicesFault
            // rather than being wrapped.
            throw wsf;
        }
                  
        try {
            // The fast path casts the ParamValue's value straight to the response class; element 0
            // holds the one return part declared in the descriptor.
            return (com.ibm.ram.wsrr.governance.schema.GetOutboundDependenciesResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // If the fast path throws, the same value goes through the base stub's convert to
            // GetOutboundDependenciesResponse. An empty Vector makes get(0) throw in both
            // branches, so that exception escapes the method.
            return (com.ibm.ram.wsrr.governance.schema.GetOutboundDependenciesResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.GetOutboundDependenciesResponse.class);
        }
    }

    /**
     * Static descriptor for getAllTransitions, filled by the static initializer and read by the
     * slot-1 invoke helper on its first call.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getAllTransitionsOperation1 = null;
    /**
     * Builds the getAllTransitions descriptor with one request part, one response part and three
     * faults; like every builder here it stores into its static field as well as returning the
     * object.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetAllTransitionsOperation1() {
        // The only parameter is the GetAllTransitions element, matching the '>getAllTransitions'
        // type registered in initTypeMapping.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params1 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getAllTransitions"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllTransitions"), com.ibm.ram.wsrr.governance.schema.GetAllTransitions.class, false, false, false, false, true, false),};
        // The part options repeat the element name; keep them equal to the QName passed to the
        // ParameterDesc constructor when renaming.
        _params1[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getAllTransitions");
        _params1[0].setOption("partName", "getAllTransitions");

        // Return descriptor for the GetAllTransitionsResponse element, read back by
        // getAllTransitions as element 0 of the reply.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc1 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getAllTransitionsResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllTransitionsResponse"), com.ibm.ram.wsrr.governance.schema.GetAllTransitionsResponse.class, true, false, false, false, true, false);
        _returnDesc1.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getAllTransitionsResponse");
        _returnDesc1.setOption("partName", "getAllTransitionsResponse");

        // Three faults, with the lifecycle fault added after the two common ones;
        // getAllTransitions catches the same three classes in this order.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults1 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryLifecycleException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException")),
        };
        // Same empty-namespace operation QName and empty action as the other ten descriptors; only
        // the operation name differs.
        _getAllTransitionsOperation1 = new com.ibm.ws.webservices.engine.description.OperationDesc("getAllTransitions", QNameTable.createQName("", "getAllTransitions"), _params1, _returnDesc1, _faults1, "");
        // Message names here are getAllTransitionsRequest and getAllTransitionsResponse, following
        // the same pattern as every other operation.
        _getAllTransitionsOperation1.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getAllTransitionsRequest"));
        _getAllTransitionsOperation1.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _getAllTransitionsOperation1.setOption("inputName", "getAllTransitionsRequest");
        _getAllTransitionsOperation1.setOption("buildNum", "cf170819.19");
        _getAllTransitionsOperation1.setOption("outputName", "getAllTransitionsResponse");
        _getAllTransitionsOperation1.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _getAllTransitionsOperation1.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getAllTransitionsResponse"));
        _getAllTransitionsOperation1.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Document/literal, like all eleven operations in this class.
        _getAllTransitionsOperation1.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getAllTransitionsOperation1.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getAllTransitionsOperation1;
    }

    /**
     * Slot 1 of messageContexts, holding the getAllTransitions template after its first call on
     * this stub.
     */
    private int _getAllTransitionsIndex1 = 1;
    /**
     * Same pattern as the slot-0 helper, bound to _getAllTransitionsOperation1. The descriptor is
     * read from the static field, so it must already be set by the static initializer, which has
     * run by the time any instance exists.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetAllTransitionsInvoke1(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getAllTransitionsIndex1];
        // A null slot means this stub has not called getAllTransitions yet; the template is built
        // once and kept for the life of the stub.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            mc.setOperation(_getAllTransitionsOperation1);
            mc.setUseSOAPAction(true);
            // Empty action URI with action use on, as for every operation.
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // The template is primed before caching; later calls only clone it.
            super.primeMessageContext(mc);
            super.messageContexts[_getAllTransitionsIndex1] = mc;
        }
        // A fresh clone per call keeps the cached slot-1 template unchanged by any single request.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a GetAllTransitions request and returns its response bean; it declares the lifecycle
     * fault in addition to the two faults shared by all operations.
     */
    public com.ibm.ram.wsrr.governance.schema.GetAllTransitionsResponse getAllTransitions(com.ibm.ram.wsrr.governance.schema.GetAllTransitions parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException {
        // Fails with NoEndPointException before invoking when the stub has no endpoint.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 1 with the request as the only parameter.
            _resp = (java.util.Vector) _getgetAllTransitionsInvoke1(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // A null user exception skips all three class checks and rethrows the original fault.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // For example, a fault carrying a ServiceRegistryLifecycleException fails the
                // first two tests and is thrown at the third, as that checked type.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException) e;

                }
            }
            // Anything not matched above leaves as the original fault.
            throw wsf;
        }
                  
        try {
            // Direct cast of the first returned value to GetAllTransitionsResponse.
            return (com.ibm.ram.wsrr.governance.schema.GetAllTransitionsResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // Fallback conversion through the base stub when the direct cast fails; an empty reply
            // Vector still throws from get(0) here.
            return (com.ibm.ram.wsrr.governance.schema.GetAllTransitionsResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.GetAllTransitionsResponse.class);
        }
    }

    /**
     * Static descriptor for getInitialTransitions, slot 2.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getInitialTransitionsOperation2 = null;
    /**
     * Builds the getInitialTransitions descriptor; it has the same shape and the same three faults
     * as getAllTransitions, and differs only in names and classes.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetInitialTransitionsOperation2() {
        // The request element is getInitialTransitions, typed '>getInitialTransitions' to match
        // its bean registration.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params2 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getInitialTransitions"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInitialTransitions"), com.ibm.ram.wsrr.governance.schema.GetInitialTransitions.class, false, false, false, false, true, false),};
        // These option strings must track the element QName given just above.
        _params2[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getInitialTransitions");
        _params2[0].setOption("partName", "getInitialTransitions");

        // Response element getInitialTransitionsResponse, mapped to the
        // GetInitialTransitionsResponse bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc2 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getInitialTransitionsResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInitialTransitionsResponse"), com.ibm.ram.wsrr.governance.schema.GetInitialTransitionsResponse.class, true, false, false, false, true, false);
        _returnDesc2.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getInitialTransitionsResponse");
        _returnDesc2.setOption("partName", "getInitialTransitionsResponse");

        // Three faults: common, governance, lifecycle, in the same order the public method checks
        // them.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults2 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryLifecycleException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException")),
        };
        // Operation named getInitialTransitions with an empty-namespace QName and an empty action
        // string.
        _getInitialTransitionsOperation2 = new com.ibm.ws.webservices.engine.description.OperationDesc("getInitialTransitions", QNameTable.createQName("", "getInitialTransitions"), _params2, _returnDesc2, _faults2, "");
        _getInitialTransitionsOperation2.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getInitialTransitionsRequest"));
        _getInitialTransitionsOperation2.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _getInitialTransitionsOperation2.setOption("inputName", "getInitialTransitionsRequest");
        _getInitialTransitionsOperation2.setOption("buildNum", "cf170819.19");
        _getInitialTransitionsOperation2.setOption("outputName", "getInitialTransitionsResponse");
        _getInitialTransitionsOperation2.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _getInitialTransitionsOperation2.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getInitialTransitionsResponse"));
        _getInitialTransitionsOperation2.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Literal use and document style, as for the other descriptors.
        _getInitialTransitionsOperation2.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getInitialTransitionsOperation2.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getInitialTransitionsOperation2;
    }

    /**
     * Slot 2 of messageContexts.
     */
    private int _getInitialTransitionsIndex2 = 2;
    /**
     * Synchronized builder and cloner for the getInitialTransitions context; it returns a new
     * Invoke on every call.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetInitialTransitionsInvoke2(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getInitialTransitionsIndex2];
        // The first use on this stub creates the context from the shared engine.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // The operation set here is the static descriptor for index 2; if the static
            // initializer had not filled it, the template would carry a null operation.
            mc.setOperation(_getInitialTransitionsOperation2);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            // Multi-ref output is switched off, so a value referenced twice is not sent by
            // reference.
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            super.primeMessageContext(mc);
            // Cached only after priming, so a failure during priming leaves the slot empty and the
            // next call retries.
            super.messageContexts[_getInitialTransitionsIndex2] = mc;
        }
        // The clone, not the cached template, is what the Invoke receives.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a GetInitialTransitions request and returns its response, mapping three declared
     * faults.
     */
    public com.ibm.ram.wsrr.governance.schema.GetInitialTransitionsResponse getInitialTransitions(com.ibm.ram.wsrr.governance.schema.GetInitialTransitions parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException {
        // Same fast failure without an endpoint as every other operation.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Calls the slot-2 helper, then invoke on the returned Invoke.
            _resp = (java.util.Vector) _getgetInitialTransitionsInvoke2(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // The user exception, if any, is tested against the three declared fault classes.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // First match wins; the order is common, governance, lifecycle.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException) e;

                }
            }
            // An unmatched or absent user exception rethrows the engine fault itself.
            throw wsf;
        }
                  
        try {
            // Reads element 0 and casts it to GetInitialTransitionsResponse.
            return (com.ibm.ram.wsrr.governance.schema.GetInitialTransitionsResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // On failure, the base stub's convert is asked to produce the response class from the
            // same value.
            return (com.ibm.ram.wsrr.governance.schema.GetInitialTransitionsResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.GetInitialTransitionsResponse.class);
        }
    }

    /**
     * Static descriptor for getAllStates, slot 3.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getAllStatesOperation3 = null;
    /**
     * Builds the getAllStates descriptor: one request part, one response part and the same three
     * faults as the two transition-listing operations.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetAllStatesOperation3() {
        // The request element is getAllStates, typed '>getAllStates'.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params3 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getAllStates"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllStates"), com.ibm.ram.wsrr.governance.schema.GetAllStates.class, false, false, false, false, true, false),};
        // Part options mirror the getAllStates element name.
        _params3[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getAllStates");
        _params3[0].setOption("partName", "getAllStates");

        // Response element getAllStatesResponse, read back as element 0.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc3 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getAllStatesResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getAllStatesResponse"), com.ibm.ram.wsrr.governance.schema.GetAllStatesResponse.class, true, false, false, false, true, false);
        _returnDesc3.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getAllStatesResponse");
        _returnDesc3.setOption("partName", "getAllStatesResponse");

        // Common, governance and lifecycle faults, matching the catch order in getAllStates.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults3 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryLifecycleException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException")),
        };
        // getAllStates operation with an empty-namespace QName and an empty action string.
        _getAllStatesOperation3 = new com.ibm.ws.webservices.engine.description.OperationDesc("getAllStates", QNameTable.createQName("", "getAllStates"), _params3, _returnDesc3, _faults3, "");
        _getAllStatesOperation3.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getAllStatesRequest"));
        _getAllStatesOperation3.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _getAllStatesOperation3.setOption("inputName", "getAllStatesRequest");
        _getAllStatesOperation3.setOption("buildNum", "cf170819.19");
        _getAllStatesOperation3.setOption("outputName", "getAllStatesResponse");
        _getAllStatesOperation3.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _getAllStatesOperation3.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getAllStatesResponse"));
        _getAllStatesOperation3.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Document/literal, matching the context settings in the slot-3 helper.
        _getAllStatesOperation3.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getAllStatesOperation3.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getAllStatesOperation3;
    }

    /**
     * Slot 3 of messageContexts.
     */
    private int _getAllStatesIndex3 = 3;
    /**
     * Lazily builds, primes and caches the slot-3 template, then hands a clone to a new Invoke.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetAllStatesInvoke3(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getAllStatesIndex3];
        // Built once per stub; after that the slot is never reset by this class.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Binds the template to the index-3 descriptor.
            mc.setOperation(_getAllStatesOperation3);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Priming runs once per stub for this operation, not once per call.
            super.primeMessageContext(mc);
            super.messageContexts[_getAllStatesIndex3] = mc;
        }
        // Each getAllStates call gets its own copy of the context.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a GetAllStates request and returns the GetAllStatesResponse, mapping three declared
     * faults.
     */
    public com.ibm.ram.wsrr.governance.schema.GetAllStatesResponse getAllStates(com.ibm.ram.wsrr.governance.schema.GetAllStates parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException {
        // Stubs without an endpoint fail here.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 3.
            _resp = (java.util.Vector) _getgetAllStatesInvoke3(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // The fault's user exception decides which checked type, if any, is thrown.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // Checks run common, governance, lifecycle; the first instanceof that succeeds
                // ends the search.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException) e;

                }
            }
            // Faults that match none of the three classes leave unchanged.
            throw wsf;
        }
                  
        try {
            // Direct cast of the single returned value.
            return (com.ibm.ram.wsrr.governance.schema.GetAllStatesResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // Conversion fallback for values that are not already GetAllStatesResponse instances.
            return (com.ibm.ram.wsrr.governance.schema.GetAllStatesResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.GetAllStatesResponse.class);
        }
    }

    /**
     * Static descriptor for removeGovernance, slot 4.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _removeGovernanceOperation4 = null;
    /**
     * Builds the removeGovernance descriptor with one request part, one response part and only the
     * two common faults.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getremoveGovernanceOperation4() {
        // The request element is removeGovernance, typed '>removeGovernance'.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params4 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "removeGovernance"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">removeGovernance"), com.ibm.ram.wsrr.governance.schema.RemoveGovernance.class, false, false, false, false, true, false),};
        // Option values repeat the removeGovernance element name.
        _params4[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}removeGovernance");
        _params4[0].setOption("partName", "removeGovernance");

        // Response element removeGovernanceResponse, mapped to its bean in initTypeMapping.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc4 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "removeGovernanceResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">removeGovernanceResponse"), com.ibm.ram.wsrr.governance.schema.RemoveGovernanceResponse.class, true, false, false, false, true, false);
        _returnDesc4.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}removeGovernanceResponse");
        _returnDesc4.setOption("partName", "removeGovernanceResponse");

        // Only the two common faults; removeGovernance declares no lifecycle fault, so a lifecycle
        // exception in a fault would surface as the raw WebServicesFault.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults4 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
        };
        // Operation named removeGovernance, with an empty-namespace QName and an empty action.
        _removeGovernanceOperation4 = new com.ibm.ws.webservices.engine.description.OperationDesc("removeGovernance", QNameTable.createQName("", "removeGovernance"), _params4, _returnDesc4, _faults4, "");
        _removeGovernanceOperation4.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "removeGovernanceRequest"));
        _removeGovernanceOperation4.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _removeGovernanceOperation4.setOption("inputName", "removeGovernanceRequest");
        _removeGovernanceOperation4.setOption("buildNum", "cf170819.19");
        _removeGovernanceOperation4.setOption("outputName", "removeGovernanceResponse");
        _removeGovernanceOperation4.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _removeGovernanceOperation4.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "removeGovernanceResponse"));
        _removeGovernanceOperation4.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Document/literal style, like the other ten.
        _removeGovernanceOperation4.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _removeGovernanceOperation4.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _removeGovernanceOperation4;
    }

    /**
     * Slot 4 of messageContexts.
     */
    private int _removeGovernanceIndex4 = 4;
    /**
     * Builds the removeGovernance template on first use and returns an Invoke over a clone of it.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getremoveGovernanceInvoke4(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_removeGovernanceIndex4];
        // The slot stays null until this stub first calls removeGovernance.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Uses the static index-4 descriptor.
            mc.setOperation(_removeGovernanceOperation4);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Base-stub priming becomes part of the cached template.
            super.primeMessageContext(mc);
            super.messageContexts[_removeGovernanceIndex4] = mc;
        }
        // Per-call clone; a clone failure becomes a WebServicesFault.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a RemoveGovernance request and returns its response, mapping the two common faults.
     */
    public com.ibm.ram.wsrr.governance.schema.RemoveGovernanceResponse removeGovernance(com.ibm.ram.wsrr.governance.schema.RemoveGovernance parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException {
        // No endpoint means NoEndPointException before any work.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 4.
            _resp = (java.util.Vector) _getremoveGovernanceInvoke4(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // Two checks only, since removeGovernance declares two faults.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // The common fault class is tested first, then the governance one.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
            }
            // Any other fault is rethrown as is.
            throw wsf;
        }
                  
        try {
            // Fast path: cast element 0 to RemoveGovernanceResponse.
            return (com.ibm.ram.wsrr.governance.schema.RemoveGovernanceResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // Fallback through convert; still requires at least one element in the reply.
            return (com.ibm.ram.wsrr.governance.schema.RemoveGovernanceResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.RemoveGovernanceResponse.class);
        }
    }

    /**
     * Static descriptor for makeGovernable, slot 5.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _makeGovernableOperation5 = null;
    /**
     * Builds the makeGovernable descriptor with one request part, one response part and the two
     * common faults. The static initializer calls this builder first of all eleven, which is
     * harmless because no builder reads another descriptor.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getmakeGovernableOperation5() {
        // The request element is makeGovernable, typed '>makeGovernable'.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params5 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "makeGovernable"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">makeGovernable"), com.ibm.ram.wsrr.governance.schema.MakeGovernable.class, false, false, false, false, true, false),};
        // Part options follow the makeGovernable element.
        _params5[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}makeGovernable");
        _params5[0].setOption("partName", "makeGovernable");

        // Response element makeGovernableResponse, decoded into MakeGovernableResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc5 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "makeGovernableResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">makeGovernableResponse"), com.ibm.ram.wsrr.governance.schema.MakeGovernableResponse.class, true, false, false, false, true, false);
        _returnDesc5.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}makeGovernableResponse");
        _returnDesc5.setOption("partName", "makeGovernableResponse");

        // The two common faults, matching the two checks in makeGovernable.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults5 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
        };
        // Operation makeGovernable, with an empty-namespace QName and an empty action.
        _makeGovernableOperation5 = new com.ibm.ws.webservices.engine.description.OperationDesc("makeGovernable", QNameTable.createQName("", "makeGovernable"), _params5, _returnDesc5, _faults5, "");
        _makeGovernableOperation5.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "makeGovernableRequest"));
        _makeGovernableOperation5.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _makeGovernableOperation5.setOption("inputName", "makeGovernableRequest");
        _makeGovernableOperation5.setOption("buildNum", "cf170819.19");
        _makeGovernableOperation5.setOption("outputName", "makeGovernableResponse");
        _makeGovernableOperation5.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _makeGovernableOperation5.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "makeGovernableResponse"));
        _makeGovernableOperation5.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Literal use with document style.
        _makeGovernableOperation5.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _makeGovernableOperation5.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _makeGovernableOperation5;
    }

    /**
     * Slot 5 of messageContexts.
     */
    private int _makeGovernableIndex5 = 5;
    /**
     * Synchronized lazy setup and per-call cloning for makeGovernable contexts.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getmakeGovernableInvoke5(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_makeGovernableIndex5];
        // The template is built on the first makeGovernable call of each stub instance.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Bound to the static index-5 descriptor.
            mc.setOperation(_makeGovernableOperation5);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // The template is primed once before it is stored.
            super.primeMessageContext(mc);
            super.messageContexts[_makeGovernableIndex5] = mc;
        }
        // Every makeGovernable call sends on its own clone.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a MakeGovernable request and returns its response bean, mapping the two common faults.
     */
    public com.ibm.ram.wsrr.governance.schema.MakeGovernableResponse makeGovernable(com.ibm.ram.wsrr.governance.schema.MakeGovernable parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException {
        // Fails immediately when no endpoint was given.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 5 with the request as the only parameter.
            _resp = (java.util.Vector) _getmakeGovernableInvoke5(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // A null user exception goes straight to rethrowing the fault.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // Common class first, governance second, as declared.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
            }
            // Unmatched faults are rethrown unchanged.
            throw wsf;
        }
                  
        try {
            // The reply's first value cast to MakeGovernableResponse.
            return (com.ibm.ram.wsrr.governance.schema.MakeGovernableResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // convert handles values that fail the direct cast.
            return (com.ibm.ram.wsrr.governance.schema.MakeGovernableResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.MakeGovernableResponse.class);
        }
    }

    /**
     * Static descriptor for getTransitions, slot 6.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getTransitionsOperation6 = null;
    /**
     * Builds the getTransitions descriptor with one request part, one response part and three
     * faults, including the lifecycle fault.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetTransitionsOperation6() {
        // The request element is getTransitions, typed '>getTransitions'.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params6 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getTransitions"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getTransitions"), com.ibm.ram.wsrr.governance.schema.GetTransitions.class, false, false, false, false, true, false),};
        // Part options track the getTransitions element.
        _params6[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getTransitions");
        _params6[0].setOption("partName", "getTransitions");

        // Response element getTransitionsResponse, returned to the caller as
        // GetTransitionsResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc6 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getTransitionsResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getTransitionsResponse"), com.ibm.ram.wsrr.governance.schema.GetTransitionsResponse.class, true, false, false, false, true, false);
        _returnDesc6.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getTransitionsResponse");
        _returnDesc6.setOption("partName", "getTransitionsResponse");

        // Common, governance and lifecycle faults, in the order getTransitions tests them.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults6 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryLifecycleException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException")),
        };
        // Operation getTransitions, with an empty-namespace QName and an empty action.
        _getTransitionsOperation6 = new com.ibm.ws.webservices.engine.description.OperationDesc("getTransitions", QNameTable.createQName("", "getTransitions"), _params6, _returnDesc6, _faults6, "");
        _getTransitionsOperation6.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getTransitionsRequest"));
        _getTransitionsOperation6.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _getTransitionsOperation6.setOption("inputName", "getTransitionsRequest");
        _getTransitionsOperation6.setOption("buildNum", "cf170819.19");
        _getTransitionsOperation6.setOption("outputName", "getTransitionsResponse");
        _getTransitionsOperation6.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _getTransitionsOperation6.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getTransitionsResponse"));
        _getTransitionsOperation6.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Literal use with document style.
        _getTransitionsOperation6.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getTransitionsOperation6.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getTransitionsOperation6;
    }

    /**
     * Slot 6 of messageContexts.
     */
    private int _getTransitionsIndex6 = 6;
    /**
     * Lazily builds the getTransitions template and returns an Invoke over a clone of it.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetTransitionsInvoke6(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getTransitionsIndex6];
        // Built once per stub, on first use.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Bound to the static index-6 descriptor.
            mc.setOperation(_getTransitionsOperation6);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Primed before being cached in slot 6.
            super.primeMessageContext(mc);
            super.messageContexts[_getTransitionsIndex6] = mc;
        }
        // The cached slot-6 template is never sent directly; only clones are.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a GetTransitions request and returns the response, mapping three declared faults.
     */
    public com.ibm.ram.wsrr.governance.schema.GetTransitionsResponse getTransitions(com.ibm.ram.wsrr.governance.schema.GetTransitions parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException {
        // Stubs without an endpoint fail before invoking.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 6.
            _resp = (java.util.Vector) _getgetTransitionsInvoke6(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // The user exception is tested against three classes.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // For example, a governance fault fails the first test and is thrown at the
                // second; the lifecycle check is never reached.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException) e;

                }
            }
            // Faults outside the three declared classes leave unchanged.
            throw wsf;
        }
                  
        try {
            // Cast of element 0 to GetTransitionsResponse.
            return (com.ibm.ram.wsrr.governance.schema.GetTransitionsResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // convert fallback for a value of another class.
            return (com.ibm.ram.wsrr.governance.schema.GetTransitionsResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.GetTransitionsResponse.class);
        }
    }

    /**
     * Static descriptor for transition, slot 7; this operation declares the most faults.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _transitionOperation7 = null;
    /**
     * Builds the transition descriptor with one request part, one response part and four faults,
     * the only operation that declares the unsupported-transition fault.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _gettransitionOperation7() {
        // The request element is transition, typed '>transition', and mapped to the
        // schema-namespace Transition bean rather than to the string-backed Transition type.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params7 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "transition"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">transition"), com.ibm.ram.wsrr.governance.schema.Transition.class, false, false, false, false, true, false),};
        // Part options follow the transition element.
        _params7[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}transition");
        _params7[0].setOption("partName", "transition");

        // Response element transitionResponse, decoded into TransitionResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc7 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "transitionResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">transitionResponse"), com.ibm.ram.wsrr.governance.schema.TransitionResponse.class, true, false, false, false, true, false);
        _returnDesc7.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}transitionResponse");
        _returnDesc7.setOption("partName", "transitionResponse");

        // Four faults in the order common, governance, unsupported transition, lifecycle; the
        // catch block in transition follows this order exactly.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults7 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryUnsupportedTransitionException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryUnsupportedTransitionException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryUnsupportedTransitionException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryUnsupportedTransitionException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryUnsupportedTransitionException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryLifecycleException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryLifecycleException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryLifecycleException")),
        };
        // Operation transition, with an empty-namespace QName and an empty action.
        _transitionOperation7 = new com.ibm.ws.webservices.engine.description.OperationDesc("transition", QNameTable.createQName("", "transition"), _params7, _returnDesc7, _faults7, "");
        _transitionOperation7.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "transitionRequest"));
        _transitionOperation7.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _transitionOperation7.setOption("inputName", "transitionRequest");
        _transitionOperation7.setOption("buildNum", "cf170819.19");
        _transitionOperation7.setOption("outputName", "transitionResponse");
        _transitionOperation7.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _transitionOperation7.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "transitionResponse"));
        _transitionOperation7.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Literal use with document style.
        _transitionOperation7.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _transitionOperation7.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _transitionOperation7;
    }

    /**
     * Slot 7 of messageContexts.
     */
    private int _transitionIndex7 = 7;
    /**
     * Lazily builds the transition template and hands a clone to a new Invoke.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _gettransitionInvoke7(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_transitionIndex7];
        // First use per stub builds the template.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Bound to the static index-7 descriptor, which carries the four fault entries.
            mc.setOperation(_transitionOperation7);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Priming runs before the template is cached.
            super.primeMessageContext(mc);
            super.messageContexts[_transitionIndex7] = mc;
        }
        // Each transition call gets its own context copy.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a Transition request and returns the TransitionResponse, mapping four declared faults.
     */
    public com.ibm.ram.wsrr.governance.schema.TransitionResponse transition(com.ibm.ram.wsrr.governance.schema.Transition parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryUnsupportedTransitionException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException {
        // No endpoint means NoEndPointException before invoking.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 7.
            _resp = (java.util.Vector) _gettransitionInvoke7(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // Up to four class checks are applied to the user exception.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // First match wins: common, governance, unsupported transition, then lifecycle. A
                // fault carrying a ServiceRegistryLifecycleException passes the first three tests
                // and is thrown at the fourth.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryUnsupportedTransitionException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryUnsupportedTransitionException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryLifecycleException) e;

                }
            }
            // Anything else leaves as the original fault.
            throw wsf;
        }
                  
        try {
            // Direct cast of element 0 to TransitionResponse.
            return (com.ibm.ram.wsrr.governance.schema.TransitionResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // convert fallback when the direct cast fails.
            return (com.ibm.ram.wsrr.governance.schema.TransitionResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.TransitionResponse.class);
        }
    }

    /**
     * Static descriptor for validate, slot 8.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _validateOperation8 = null;
    /**
     * Builds the validate descriptor with one request part, one response part and the two common
     * faults.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getvalidateOperation8() {
        // The request element is validate, typed '>validate'.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params8 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "validate"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">validate"), com.ibm.ram.wsrr.governance.schema.Validate.class, false, false, false, false, true, false),};
        // Part options repeat the validate element name.
        _params8[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}validate");
        _params8[0].setOption("partName", "validate");

        // Response element validateResponse, decoded into ValidateResponse.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc8 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "validateResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">validateResponse"), com.ibm.ram.wsrr.governance.schema.ValidateResponse.class, true, false, false, false, true, false);
        _returnDesc8.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}validateResponse");
        _returnDesc8.setOption("partName", "validateResponse");

        // Only the two common faults; validate catches just these two classes.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults8 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
        };
        // Operation validate, with an empty-namespace QName and an empty action.
        _validateOperation8 = new com.ibm.ws.webservices.engine.description.OperationDesc("validate", QNameTable.createQName("", "validate"), _params8, _returnDesc8, _faults8, "");
        _validateOperation8.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "validateRequest"));
        _validateOperation8.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _validateOperation8.setOption("inputName", "validateRequest");
        _validateOperation8.setOption("buildNum", "cf170819.19");
        _validateOperation8.setOption("outputName", "validateResponse");
        _validateOperation8.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _validateOperation8.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "validateResponse"));
        _validateOperation8.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Literal use with document style.
        _validateOperation8.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _validateOperation8.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _validateOperation8;
    }

    /**
     * Slot 8 of messageContexts.
     */
    private int _validateIndex8 = 8;
    /**
     * Lazily builds the validate template and returns an Invoke over a clone.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getvalidateInvoke8(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_validateIndex8];
        // Built on this stub's first validate call.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Bound to the static index-8 descriptor.
            mc.setOperation(_validateOperation8);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Primed once, then cached.
            super.primeMessageContext(mc);
            super.messageContexts[_validateIndex8] = mc;
        }
        // A per-call clone, so the cached slot-8 template is never altered by a request.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a Validate request and returns its response, mapping the two common faults.
     */
    public com.ibm.ram.wsrr.governance.schema.ValidateResponse validate(com.ibm.ram.wsrr.governance.schema.Validate parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException {
        // Stubs without an endpoint fail here.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 8.
            _resp = (java.util.Vector) _getvalidateInvoke8(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // The user exception, if any, is tested against the two declared classes.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // Common class first, then governance.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
            }
            // Unmatched faults leave as the original WebServicesFault.
            throw wsf;
        }
                  
        try {
            // Cast of the first returned value to ValidateResponse.
            return (com.ibm.ram.wsrr.governance.schema.ValidateResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // convert fallback; it still reads element 0 of the reply.
            return (com.ibm.ram.wsrr.governance.schema.ValidateResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.ValidateResponse.class);
        }
    }

    /**
     * Static descriptor for getGovernanceRecord, slot 9.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getGovernanceRecordOperation9 = null;
    /**
     * Builds the getGovernanceRecord descriptor with one request part, one response part and the
     * two common faults.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetGovernanceRecordOperation9() {
        // The request element is getGovernanceRecord, typed '>getGovernanceRecord'.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params9 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getGovernanceRecord"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getGovernanceRecord"), com.ibm.ram.wsrr.governance.schema.GetGovernanceRecord.class, false, false, false, false, true, false),};
        // Part options follow the getGovernanceRecord element.
        _params9[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getGovernanceRecord");
        _params9[0].setOption("partName", "getGovernanceRecord");

        // Response element getGovernanceRecordResponse, decoded into its bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc9 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getGovernanceRecordResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getGovernanceRecordResponse"), com.ibm.ram.wsrr.governance.schema.GetGovernanceRecordResponse.class, true, false, false, false, true, false);
        _returnDesc9.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getGovernanceRecordResponse");
        _returnDesc9.setOption("partName", "getGovernanceRecordResponse");

        // The two common faults, matching the catch in getGovernanceRecord.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults9 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
        };
        // Operation getGovernanceRecord, with an empty-namespace QName and an empty action.
        _getGovernanceRecordOperation9 = new com.ibm.ws.webservices.engine.description.OperationDesc("getGovernanceRecord", QNameTable.createQName("", "getGovernanceRecord"), _params9, _returnDesc9, _faults9, "");
        _getGovernanceRecordOperation9.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getGovernanceRecordRequest"));
        _getGovernanceRecordOperation9.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _getGovernanceRecordOperation9.setOption("inputName", "getGovernanceRecordRequest");
        _getGovernanceRecordOperation9.setOption("buildNum", "cf170819.19");
        _getGovernanceRecordOperation9.setOption("outputName", "getGovernanceRecordResponse");
        _getGovernanceRecordOperation9.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _getGovernanceRecordOperation9.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getGovernanceRecordResponse"));
        _getGovernanceRecordOperation9.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Literal use with document style.
        _getGovernanceRecordOperation9.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getGovernanceRecordOperation9.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getGovernanceRecordOperation9;
    }

    /**
     * Slot 9 of messageContexts.
     */
    private int _getGovernanceRecordIndex9 = 9;
    /**
     * Lazily builds the getGovernanceRecord template and returns an Invoke over a clone of it.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetGovernanceRecordInvoke9(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getGovernanceRecordIndex9];
        // Built on the first call per stub.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Bound to the static index-9 descriptor.
            mc.setOperation(_getGovernanceRecordOperation9);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Primed before caching.
            super.primeMessageContext(mc);
            super.messageContexts[_getGovernanceRecordIndex9] = mc;
        }
        // Each call sends on its own clone.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a GetGovernanceRecord request and returns its response, mapping the two common faults.
     */
    public com.ibm.ram.wsrr.governance.schema.GetGovernanceRecordResponse getGovernanceRecord(com.ibm.ram.wsrr.governance.schema.GetGovernanceRecord parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException {
        // Fails fast without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 9.
            _resp = (java.util.Vector) _getgetGovernanceRecordInvoke9(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // Two class checks, as declared for this operation.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // Common class first, then governance.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
            }
            // Unmatched faults are rethrown unchanged.
            throw wsf;
        }
                  
        try {
            // Cast of element 0 to GetGovernanceRecordResponse.
            return (com.ibm.ram.wsrr.governance.schema.GetGovernanceRecordResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // convert fallback for a value of another class.
            return (com.ibm.ram.wsrr.governance.schema.GetGovernanceRecordResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.GetGovernanceRecordResponse.class);
        }
    }

    /**
     * Static descriptor for getInboundDependencies, slot 10, the highest index and the last slot
     * in the eleven-element array.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getInboundDependenciesOperation10 = null;
    /**
     * Builds the getInboundDependencies descriptor with one request part, one response part and
     * the two common faults, the same shape as getOutboundDependencies at slot 0.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getgetInboundDependenciesOperation10() {
        // The request element is getInboundDependencies, typed '>getInboundDependencies'.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params10 = new com.ibm.ws.webservices.engine.description.ParameterDesc[] {
            new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getInboundDependencies"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInboundDependencies"), com.ibm.ram.wsrr.governance.schema.GetInboundDependencies.class, false, false, false, false, true, false),};
        // Part options follow the getInboundDependencies element.
        _params10[0].setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getInboundDependencies");
        _params10[0].setOption("partName", "getInboundDependencies");

        // Response element getInboundDependenciesResponse, decoded into its bean.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc10 = new com.ibm.ws.webservices.engine.description.ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "getInboundDependenciesResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">getInboundDependenciesResponse"), com.ibm.ram.wsrr.governance.schema.GetInboundDependenciesResponse.class, true, false, false, false, true, false);
        _returnDesc10.setOption("partQNameString","{http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema}getInboundDependenciesResponse");
        _returnDesc10.setOption("partName", "getInboundDependenciesResponse");

        // Two common faults, as for getOutboundDependencies.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults10 = new com.ibm.ws.webservices.engine.description.FaultDesc[] {
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryException")),
            new com.ibm.ws.webservices.engine.description.FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "ServiceRegistryGovernanceException"), "com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", "ServiceRegistryGovernanceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/schema", ">ServiceRegistryGovernanceException")),
        };
        // Operation getInboundDependencies, with an empty-namespace QName and an empty action.
        _getInboundDependenciesOperation10 = new com.ibm.ws.webservices.engine.description.OperationDesc("getInboundDependencies", QNameTable.createQName("", "getInboundDependencies"), _params10, _returnDesc10, _faults10, "");
        _getInboundDependenciesOperation10.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getInboundDependenciesRequest"));
        _getInboundDependenciesOperation10.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service", "WSRR_Governance_Service"));
        _getInboundDependenciesOperation10.setOption("inputName", "getInboundDependenciesRequest");
        _getInboundDependenciesOperation10.setOption("buildNum", "cf170819.19");
        _getInboundDependenciesOperation10.setOption("outputName", "getInboundDependenciesResponse");
        _getInboundDependenciesOperation10.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/service");
        _getInboundDependenciesOperation10.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "getInboundDependenciesResponse"));
        _getInboundDependenciesOperation10.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/governance/portType", "WSRR_Governance_API_portType"));
        // Literal use with document style.
        _getInboundDependenciesOperation10.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
        _getInboundDependenciesOperation10.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
        return _getInboundDependenciesOperation10;
    }

    /**
     * Slot 10, the last index the constructor's array of 11 can hold.
     */
    private int _getInboundDependenciesIndex10 = 10;
    /**
     * Lazily builds the getInboundDependencies template and returns an Invoke over a clone of it.
     */
    private synchronized com.ibm.ws.webservices.engine.client.Stub.Invoke _getgetInboundDependenciesInvoke10(Object[] _parameters) throws com.ibm.ws.webservices.engine.WebServicesFault {
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_getInboundDependenciesIndex10];
        // Built on the first call per stub.
        if (mc == null) {
            mc = new com.ibm.ws.webservices.engine.MessageContext(super.engine);
            // Bound to the static index-10 descriptor.
            mc.setOperation(_getInboundDependenciesOperation10);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr",java.lang.Boolean.FALSE);
            mc.setProperty("sendMultiRefs",java.lang.Boolean.FALSE);
            // Primed before caching.
            super.primeMessageContext(mc);
            super.messageContexts[_getInboundDependenciesIndex10] = mc;
        }
        // A per-call clone keeps the slot-10 template unchanged.
        try { mc = (com.ibm.ws.webservices.engine.MessageContext)mc.clone(); } catch (java.lang.CloneNotSupportedException cnse) { throw com.ibm.ws.webservices.engine.WebServicesFault.makeFault(cnse);}
        return new com.ibm.ws.webservices.engine.client.Stub.Invoke(this, super.connection, mc, _parameters);
    }

    /**
     * Sends a GetInboundDependencies request and returns its response, mapping the two common
     * faults.
     */
    public com.ibm.ram.wsrr.governance.schema.GetInboundDependenciesResponse getInboundDependencies(com.ibm.ram.wsrr.governance.schema.GetInboundDependencies parameters) throws java.rmi.RemoteException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryException, com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException {
        // No endpoint means NoEndPointException before invoking.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            // Invokes through slot 10.
            _resp = (java.util.Vector) _getgetInboundDependenciesInvoke10(new Object[] {parameters}).invoke();
        }
        catch (com.ibm.ws.webservices.engine.WebServicesFault wsf) {
            // The user exception, if any, is tested against the two declared classes.
            java.lang.Exception e = wsf.getUserException();
            if (e != null) {
                // Common class first, then governance.
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryException) e;

                }
                if(e instanceof com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException){
                    throw (com.ibm.ram.wsrr.governance.schema.ServiceRegistryGovernanceException) e;

                }
            }
            // Anything else is rethrown as the original fault.
            throw wsf;
        }
                  
        try {
            // Cast of element 0 to GetInboundDependenciesResponse.
            return (com.ibm.ram.wsrr.governance.schema.GetInboundDependenciesResponse) ((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (java.lang.Exception e) {
            // convert fallback; an empty reply still throws from get(0).
            return (com.ibm.ram.wsrr.governance.schema.GetInboundDependenciesResponse) super.convert(((com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.ibm.ram.wsrr.governance.schema.GetInboundDependenciesResponse.class);
        }
    }

    static {
        // Java runs static initializers in textual order, so this block runs after the descriptor
        // fields' '= null' initializers above; moved above those fields, it would fill the
        // descriptors only for the null initializers to clear them again.
        _staticInit();
    }
    
    /**
     * Builds all eleven operation descriptors once per class load. The call order (5, 1, 9, 2, 8,
     * 6, 4, 7, 0, 10, 3) does not matter, because no builder reads another descriptor and each
     * builder stores its own field.
     */
    private static void _staticInit()
    {
	// Each builder has already stored its result in the field, so this assignment stores the same
	// object again.
	_makeGovernableOperation5 = _getmakeGovernableOperation5();
	_getAllTransitionsOperation1 = _getgetAllTransitionsOperation1();
	_getGovernanceRecordOperation9 = _getgetGovernanceRecordOperation9();
	_getInitialTransitionsOperation2 = _getgetInitialTransitionsOperation2();
	_validateOperation8 = _getvalidateOperation8();
	_getTransitionsOperation6 = _getgetTransitionsOperation6();
	_removeGovernanceOperation4 = _getremoveGovernanceOperation4();
	_transitionOperation7 = _gettransitionOperation7();
	_getOutboundDependenciesOperation0 = _getgetOutboundDependenciesOperation0();
	_getInboundDependenciesOperation10 = _getgetInboundDependenciesOperation10();
	_getAllStatesOperation3 = _getgetAllStatesOperation3();
    }
}
