/*
 * Supplies the web services engine with fixed metadata for a document-style port named
 * WSRRCoreSDOPort: one OperationDesc per operation, plus a table from XML type QNames to Java
 * classes. A static initializer fills both tables once, when the class is initialized. It calls
 * initOperationDescriptions, which gathers the nine operation factories, and then
 * initTypeMappings; each table is wrapped as unmodifiable at the end of its builder. Instance
 * methods only read these shared tables, so every instance answers the same way. The type QNames
 * in each factory's parameter and fault descriptors are also keys in the type table, which is how
 * an operation's payload resolves to a Java class.
 */
package com.ibm.ram.wsrr.ws.sdo;

import com.ibm.ram.wsrr.commonj.sdo.BaseDataGraphType;
import com.ibm.ram.wsrr.commonj.sdo.ChangeSummarySetting;
import com.ibm.ram.wsrr.commonj.sdo.ChangeSummaryType;
import com.ibm.ram.wsrr.commonj.sdo.DataGraphType;
import com.ibm.ram.wsrr.commonj.sdo.ModelsType;
import com.ibm.ram.wsrr.commonj.sdo.ObjectChangeValueType;
import com.ibm.ram.wsrr.commonj.sdo.ObjectChangesType;
import com.ibm.ram.wsrr.commonj.sdo.XSDType;
import com.ibm.ram.wsrr.options.Options;
import com.ibm.ram.wsrr.options.RetrieveWithOptions;
import com.ibm.ram.wsrr.options.RetrieveWithOptionsResponse;
import com.ibm.ram.wsrr.sdo.AttributeDeclaration;
import com.ibm.ram.wsrr.sdo.BaseObject;
import com.ibm.ram.wsrr.sdo.ComplexTypeDefinition;
import com.ibm.ram.wsrr.sdo.Document;
import com.ibm.ram.wsrr.sdo.ElementDeclaration;
import com.ibm.ram.wsrr.sdo.Export;
import com.ibm.ram.wsrr.sdo.ExportBinding;
import com.ibm.ram.wsrr.sdo.ExportDocument;
import com.ibm.ram.wsrr.sdo.ExtensionLogicalObject;
import com.ibm.ram.wsrr.sdo.GenericDocument;
import com.ibm.ram.wsrr.sdo.GenericObject;
import com.ibm.ram.wsrr.sdo.GraphQuery;
import com.ibm.ram.wsrr.sdo.ImportBinding;
import com.ibm.ram.wsrr.sdo.ImportDocument;
import com.ibm.ram.wsrr.sdo.JMSExportBinding;
import com.ibm.ram.wsrr.sdo.JMSImportBinding;
import com.ibm.ram.wsrr.sdo.LocalAttribute;
import com.ibm.ram.wsrr.sdo.LogicalObject;
import com.ibm.ram.wsrr.sdo.Module;
import com.ibm.ram.wsrr.sdo.ModuleDocument;
import com.ibm.ram.wsrr.sdo.OriginalObject;
import com.ibm.ram.wsrr.sdo.PolicyAttachment;
import com.ibm.ram.wsrr.sdo.PolicyDocument;
import com.ibm.ram.wsrr.sdo.PolicyExpression;
import com.ibm.ram.wsrr.sdo.PropertyQuery;
import com.ibm.ram.wsrr.sdo.PropertyQueryResult;
import com.ibm.ram.wsrr.sdo.QueryObject;
import com.ibm.ram.wsrr.sdo.SCAExportBinding;
import com.ibm.ram.wsrr.sdo.SCAImportBinding;
import com.ibm.ram.wsrr.sdo.SCAModule;
import com.ibm.ram.wsrr.sdo.SCAWSDLPortType;
import com.ibm.ram.wsrr.sdo.SLSBImportBinding;
import com.ibm.ram.wsrr.sdo.SOAPAddress;
import com.ibm.ram.wsrr.sdo.SOAPBinding;
import com.ibm.ram.wsrr.sdo.SimpleTypeDefinition;
import com.ibm.ram.wsrr.sdo.UserDefinedProperty;
import com.ibm.ram.wsrr.sdo.UserDefinedRelationship;
import com.ibm.ram.wsrr.sdo.WSDLBinding;
import com.ibm.ram.wsrr.sdo.WSDLDocument;
import com.ibm.ram.wsrr.sdo.WSDLFault;
import com.ibm.ram.wsrr.sdo.WSDLInput;
import com.ibm.ram.wsrr.sdo.WSDLMessage;
import com.ibm.ram.wsrr.sdo.WSDLOperation;
import com.ibm.ram.wsrr.sdo.WSDLOutput;
import com.ibm.ram.wsrr.sdo.WSDLPart;
import com.ibm.ram.wsrr.sdo.WSDLPort;
import com.ibm.ram.wsrr.sdo.WSDLPortType;
import com.ibm.ram.wsrr.sdo.WSDLPreviewDocument;
import com.ibm.ram.wsrr.sdo.WSDLService;
import com.ibm.ram.wsrr.sdo.WSRR;
import com.ibm.ram.wsrr.sdo.WebServiceExportBinding;
import com.ibm.ram.wsrr.sdo.WebServiceImportBinding;
import com.ibm.ram.wsrr.sdo.XMLDocument;
import com.ibm.ram.wsrr.sdo.XSDDocument;
import com.ibm.ram.wsrr.sdo.XSDPreviewDocument;
import com.ibm.ram.wsrr.sdo._import;
import com.ibm.ram.wsrr.sdo._interface;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Holds no instance state: every getter reads the two static tables built in the static
 * initializer, so any number of instances share one set of descriptors.
 */
public class WSRRCoreSDOServiceInformation implements ServiceInformation {
    
    /**
     * Maps a port name to an inner map from operation name to a List of OperationDesc. After
     * initOperationDescriptions it is a read-only view whose only key is WSRRCoreSDOPort.
     */
    private static Map operationDescriptions = null;
    /**
     * Maps an XML type QName to the Java Class bound to it, covering every request, response,
     * fault and data graph type the operations carry. Once filled it is replaced by an
     * unmodifiable view, so a put after class initialization throws UnsupportedOperationException.
     */
    private static Map typeMappings = null;

    static {
        // Both fields start as null and are assigned only here. The block runs once during class
        // initialization, which completes before any instance exists, so the getters never see a
        // null table. The two builders do not depend on each other.
        initOperationDescriptions();
        initTypeMappings();
    }

    /**
     * Each operation name gets its own ArrayList holding the single OperationDesc from its
     * factory, so a lookup by port and operation always yields a list of size one. The nine lists
     * go into an inner map, which is then stored under the single port key.
     */
    private static void initOperationDescriptions(){
        operationDescriptions = new HashMap();
        
        // The inner map stays a plain HashMap and is handed out directly by
        // getOperationDescriptions, so it and its lists are shared by every caller and must be
        // treated as read-only.
        Map operations = new HashMap();
        
        // Each operation repeats the same three steps: create the list, register it under the
        // operation name, then add the descriptor. The key string must match the name the factory
        // passes to the OperationDesc constructor, because lookups by operation name go only
        // through this key.
        List createOps = new java.util.ArrayList();
        operations.put("create", createOps);
        OperationDesc createOp = createCreateOperation();        
        createOps.add(createOp);
                
        List deleteOps = new java.util.ArrayList();
        operations.put("delete", deleteOps);
        OperationDesc deleteOp = createDeleteOperation();        
        deleteOps.add(deleteOp);
                
        // Three query operations follow, each with its own request and response classes; their
        // lists are built the same way as those for create and delete.
        List executeNamedQueryOps = new java.util.ArrayList();
        operations.put("executeNamedQuery", executeNamedQueryOps);
        OperationDesc executeNamedQueryOp = createExecuteNamedQueryOperation();        
        executeNamedQueryOps.add(executeNamedQueryOp);
                
        List executeNamedQueryWithParametersOps = new java.util.ArrayList();
        operations.put("executeNamedQueryWithParameters", executeNamedQueryWithParametersOps);
        OperationDesc executeNamedQueryWithParametersOp = createExecuteNamedQueryWithParametersOperation();        
        executeNamedQueryWithParametersOps.add(executeNamedQueryWithParametersOp);
                
        List executeQueryOps = new java.util.ArrayList();
        operations.put("executeQuery", executeQueryOps);
        OperationDesc executeQueryOp = createExecuteQueryOperation();        
        executeQueryOps.add(executeQueryOp);
                
        List retrieveOps = new java.util.ArrayList();
        operations.put("retrieve", retrieveOps);
        OperationDesc retrieveOp = createRetrieveOperation();        
        retrieveOps.add(retrieveOp);
                
        // retrieveWithDepth and retrieveWithOptions are separate keys with separate descriptors,
        // not extra entries in the retrieve list, so a lookup for retrieve still returns exactly
        // one descriptor.
        List retrieveWithDepthOps = new java.util.ArrayList();
        operations.put("retrieveWithDepth", retrieveWithDepthOps);
        OperationDesc retrieveWithDepthOp = createRetrieveWithDepthOperation();        
        retrieveWithDepthOps.add(retrieveWithDepthOp);
                
        // retrieveWithOptions is the only operation whose request and response elements live in
        // the ws/options namespace; its key here is still the bare operation name.
        List retrieveWithOptionsOps = new java.util.ArrayList();
        operations.put("retrieveWithOptions", retrieveWithOptionsOps);
        OperationDesc retrieveWithOptionsOp = createRetrieveWithOptionsOperation();        
        retrieveWithOptionsOps.add(retrieveWithOptionsOp);
                
        List updateOps = new java.util.ArrayList();
        operations.put("update", updateOps);
        OperationDesc updateOp = createUpdateOperation();        
        updateOps.add(updateOp);
                
        // This is the only port registered, so getOperationDescriptions with any other port name
        // returns null.
        operationDescriptions.put("WSRRCoreSDOPort", operations);
        
        // Wrapping comes last because every put above targets the raw HashMap. After this
        // reassignment the field exposes only a read-only view, so any further port would have to
        // be put before this line.
        operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
    }
    
    /**
     * Describes create as one request part and one return part, with one declared fault. The
     * request descriptor pairs element QName create with type QName >create and class Create; the
     * return descriptor pairs createResponse with >createResponse and CreateResponse. Both type
     * QNames are also keys in typeMappings, so getJavaType on the >create QName returns the same
     * Create class named here.
     */
    private static OperationDesc createCreateOperation() {
    	OperationDesc createOp = null;
        // The request and return descriptors differ only in the byte argument (1 here, 2 for the
        // return) and in the first boolean (false here, true for the return). The other five
        // booleans read false, false, false, true, false in every factory in this class.
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "create"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">create"), Create.class, false, false, false, false, true, false) 
    				};
        				// partQNameString repeats the element QName in {namespace}localPart text
        				// form, and partName repeats its local part. Edit both together with the
        				// QName above, or the two descriptions of the same part would disagree.
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}create");
				params[0].setOption("partName", "create");

        // The return element name is the operation name plus Response. The outputName and
        // outputMessageQName options further down use the same local part.
        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "createResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">createResponse"), CreateResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}createResponse");
				returnDesc.setOption("partName", "createResponse");

        // This fault descriptor is identical in every factory. Its detail type QName
        // >ServiceRegistryWebServiceException is mapped in typeMappings to
        // ServiceRegistryWebServiceException, the same class named here by its fully qualified
        // string. The second QName sits in the portType namespace, like the message QNames below.
        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        // The operation name given here must equal the key under which initOperationDescriptions
        // stores this descriptor. The last constructor argument is null in every factory.
        createOp = new OperationDesc(
            "create",
            QNameTable.createQName("", "create"),
            params,
            returnDesc,faults,null);
        // These options tie the operation to its service description. The request and response
        // message QNames and the port type are in the portType namespace, the service QName is in
        // the target namespace, and the parameter elements above stay in the ws/sdo namespace.
        createOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "createRequest"));
		createOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		// inputName and outputName repeat the local parts of the input and output message QNames;
		// for create these are createRequest and createResponse.
		createOp.setOption("inputName", "createRequest");
		// The same buildNum string is set on every operation in this class.
		createOp.setOption("buildNum", "cf170819.19");
		createOp.setOption("outputName", "createResponse");
		createOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		createOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "createResponse"));
		createOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        // Marked document style, matching the single element-typed part on each side. Every
        // factory here sets the same style.
        createOp.setStyle(Style.DOCUMENT);
        return createOp;
    }

    /**
     * Same layout as createCreateOperation, using delete and deleteResponse elements and the
     * Delete and DeleteResponse classes. Only the names change between factories, so any change to
     * the shared shape (flags, fault, options, style) has to be repeated in all nine.
     */
    private static OperationDesc createDeleteOperation() {
    	OperationDesc deleteOp = null;
        // The request type QName >delete and the return type QName >deleteResponse are both
        // registered in initTypeMappings; dropping either key would leave getJavaType returning
        // null for that type.
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "delete"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">delete"), Delete.class, false, false, false, false, true, false) 
    				};
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}delete");
				params[0].setOption("partName", "delete");

        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "deleteResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">deleteResponse"), DeleteResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}deleteResponse");
				returnDesc.setOption("partName", "deleteResponse");

        // The fault is rebuilt per operation rather than shared, so each OperationDesc owns its
        // own FaultDesc array.
        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        deleteOp = new OperationDesc(
            "delete",
            QNameTable.createQName("", "delete"),
            params,
            returnDesc,faults,null);
        // The message QNames follow the naming rule operation name plus Request or Response, for
        // example deleteRequest and deleteResponse.
        deleteOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "deleteRequest"));
		deleteOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		deleteOp.setOption("inputName", "deleteRequest");
		deleteOp.setOption("buildNum", "cf170819.19");
		deleteOp.setOption("outputName", "deleteResponse");
		deleteOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		deleteOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "deleteResponse"));
		deleteOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        deleteOp.setStyle(Style.DOCUMENT);
        return deleteOp;
    }

    /**
     * Describes executeNamedQuery as an ExecuteNamedQuery request and an ExecuteNamedQueryResponse
     * return, with the same fault and options as the other factories. Its descriptor is stored
     * under the key executeNamedQuery and is distinct from the descriptor for
     * executeNamedQueryWithParameters.
     */
    private static OperationDesc createExecuteNamedQueryOperation() {
    	OperationDesc executeNamedQueryOp = null;
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "executeNamedQuery"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQuery"), ExecuteNamedQuery.class, false, false, false, false, true, false) 
    				};
        				// The text form must stay identical to the element QName built just above,
        				// with namespace and local part executeNamedQuery.
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}executeNamedQuery");
				params[0].setOption("partName", "executeNamedQuery");

        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "executeNamedQueryResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQueryResponse"), ExecuteNamedQueryResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}executeNamedQueryResponse");
				returnDesc.setOption("partName", "executeNamedQueryResponse");

        // Declares one fault only; any other error type would need its own FaultDesc entry here
        // and its detail type added to typeMappings.
        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        executeNamedQueryOp = new OperationDesc(
            "executeNamedQuery",
            QNameTable.createQName("", "executeNamedQuery"),
            params,
            returnDesc,faults,null);
        // By the same naming rule, the input message local part is executeNamedQueryRequest and
        // the output local part is executeNamedQueryResponse.
        executeNamedQueryOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "executeNamedQueryRequest"));
		executeNamedQueryOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		executeNamedQueryOp.setOption("inputName", "executeNamedQueryRequest");
		executeNamedQueryOp.setOption("buildNum", "cf170819.19");
		executeNamedQueryOp.setOption("outputName", "executeNamedQueryResponse");
		executeNamedQueryOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		executeNamedQueryOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "executeNamedQueryResponse"));
		executeNamedQueryOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        executeNamedQueryOp.setStyle(Style.DOCUMENT);
        return executeNamedQueryOp;
    }

    /**
     * Describes executeNamedQueryWithParameters with ExecuteNamedQueryWithParameters as the
     * request class and ExecuteNamedQueryWithParametersResponse as the return class. Apart from
     * the names, the descriptor is built exactly as in createExecuteNamedQueryOperation.
     */
    private static OperationDesc createExecuteNamedQueryWithParametersOperation() {
    	OperationDesc executeNamedQueryWithParametersOp = null;
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "executeNamedQueryWithParameters"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQueryWithParameters"), ExecuteNamedQueryWithParameters.class, false, false, false, false, true, false) 
    				};
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}executeNamedQueryWithParameters");
				params[0].setOption("partName", "executeNamedQueryWithParameters");

        // The return type QName >executeNamedQueryWithParametersResponse resolves through
        // typeMappings to the same ExecuteNamedQueryWithParametersResponse class given here; the
        // two must name the same class.
        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "executeNamedQueryWithParametersResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQueryWithParametersResponse"), ExecuteNamedQueryWithParametersResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}executeNamedQueryWithParametersResponse");
				returnDesc.setOption("partName", "executeNamedQueryWithParametersResponse");

        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        executeNamedQueryWithParametersOp = new OperationDesc(
            "executeNamedQueryWithParameters",
            QNameTable.createQName("", "executeNamedQueryWithParameters"),
            params,
            returnDesc,faults,null);
        // The message QNames append Request and Response to the full operation name, giving
        // executeNamedQueryWithParametersRequest and executeNamedQueryWithParametersResponse.
        executeNamedQueryWithParametersOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "executeNamedQueryWithParametersRequest"));
		executeNamedQueryWithParametersOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		executeNamedQueryWithParametersOp.setOption("inputName", "executeNamedQueryWithParametersRequest");
		executeNamedQueryWithParametersOp.setOption("buildNum", "cf170819.19");
		executeNamedQueryWithParametersOp.setOption("outputName", "executeNamedQueryWithParametersResponse");
		executeNamedQueryWithParametersOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		executeNamedQueryWithParametersOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "executeNamedQueryWithParametersResponse"));
		executeNamedQueryWithParametersOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        executeNamedQueryWithParametersOp.setStyle(Style.DOCUMENT);
        return executeNamedQueryWithParametersOp;
    }

    /**
     * Describes executeQuery, whose request class is ExecuteQuery and whose return class is
     * ExecuteQueryResponse. The QueryResult type registered in initTypeMappings sits in the same
     * ws/sdo namespace as these elements.
     */
    private static OperationDesc createExecuteQueryOperation() {
    	OperationDesc executeQueryOp = null;
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "executeQuery"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeQuery"), ExecuteQuery.class, false, false, false, false, true, false) 
    				};
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}executeQuery");
				params[0].setOption("partName", "executeQuery");

        // Like every return descriptor here, it differs from its request descriptor only in the
        // byte argument and the first boolean.
        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "executeQueryResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeQueryResponse"), ExecuteQueryResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}executeQueryResponse");
				returnDesc.setOption("partName", "executeQueryResponse");

        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        executeQueryOp = new OperationDesc(
            "executeQuery",
            QNameTable.createQName("", "executeQuery"),
            params,
            returnDesc,faults,null);
        // The service QName and port type QName are the same for all nine operations, which keeps
        // them on the one port WSRRCoreSDOPort.
        executeQueryOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "executeQueryRequest"));
		executeQueryOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		executeQueryOp.setOption("inputName", "executeQueryRequest");
		executeQueryOp.setOption("buildNum", "cf170819.19");
		executeQueryOp.setOption("outputName", "executeQueryResponse");
		executeQueryOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		executeQueryOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "executeQueryResponse"));
		executeQueryOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        executeQueryOp.setStyle(Style.DOCUMENT);
        return executeQueryOp;
    }

    /**
     * Describes retrieve with a Retrieve request and a RetrieveResponse return. It is the plain
     * form; the depth and options variants have their own factories and their own request classes.
     */
    private static OperationDesc createRetrieveOperation() {
    	OperationDesc retrieveOp = null;
        // The element QName and type QName share the local part retrieve; the type form carries
        // the > prefix, and that prefixed form is the key in typeMappings.
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "retrieve"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieve"), Retrieve.class, false, false, false, false, true, false) 
    				};
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}retrieve");
				params[0].setOption("partName", "retrieve");

        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "retrieveResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieveResponse"), RetrieveResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}retrieveResponse");
				returnDesc.setOption("partName", "retrieveResponse");

        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        retrieveOp = new OperationDesc(
            "retrieve",
            QNameTable.createQName("", "retrieve"),
            params,
            returnDesc,faults,null);
        // Every option value here must use the same local part as the operation name, retrieve, or
        // the descriptor would name a message that belongs to another operation.
        retrieveOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "retrieveRequest"));
		retrieveOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		retrieveOp.setOption("inputName", "retrieveRequest");
		retrieveOp.setOption("buildNum", "cf170819.19");
		retrieveOp.setOption("outputName", "retrieveResponse");
		retrieveOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		retrieveOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "retrieveResponse"));
		retrieveOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        retrieveOp.setStyle(Style.DOCUMENT);
        return retrieveOp;
    }

    /**
     * Describes retrieveWithDepth with RetrieveWithDepth as the request class and
     * RetrieveWithDepthResponse as the return class. Its element and type QNames stay in the
     * ws/sdo namespace, unlike retrieveWithOptions.
     */
    private static OperationDesc createRetrieveWithDepthOperation() {
    	OperationDesc retrieveWithDepthOp = null;
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "retrieveWithDepth"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieveWithDepth"), RetrieveWithDepth.class, false, false, false, false, true, false) 
    				};
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}retrieveWithDepth");
				params[0].setOption("partName", "retrieveWithDepth");

        // The type QName >retrieveWithDepthResponse is registered in initTypeMappings next to
        // >retrieveWithDepth, so both sides of this operation resolve through getJavaType.
        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "retrieveWithDepthResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieveWithDepthResponse"), RetrieveWithDepthResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}retrieveWithDepthResponse");
				returnDesc.setOption("partName", "retrieveWithDepthResponse");

        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        retrieveWithDepthOp = new OperationDesc(
            "retrieveWithDepth",
            QNameTable.createQName("", "retrieveWithDepth"),
            params,
            returnDesc,faults,null);
        // The input and output message QNames are retrieveWithDepthRequest and
        // retrieveWithDepthResponse, both in the portType namespace.
        retrieveWithDepthOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "retrieveWithDepthRequest"));
		retrieveWithDepthOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		retrieveWithDepthOp.setOption("inputName", "retrieveWithDepthRequest");
		retrieveWithDepthOp.setOption("buildNum", "cf170819.19");
		retrieveWithDepthOp.setOption("outputName", "retrieveWithDepthResponse");
		retrieveWithDepthOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		retrieveWithDepthOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "retrieveWithDepthResponse"));
		retrieveWithDepthOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        retrieveWithDepthOp.setStyle(Style.DOCUMENT);
        return retrieveWithDepthOp;
    }

    /**
     * Describes retrieveWithOptions, the only operation whose request and return elements and
     * types are in the ws/options namespace. The RetrieveWithOptions and
     * RetrieveWithOptionsResponse classes come from the options package, which also supplies the
     * Options type mapped in initTypeMappings.
     */
    private static OperationDesc createRetrieveWithOptionsOperation() {
    	OperationDesc retrieveWithOptionsOp = null;
        // The namespace here is ws/options rather than ws/sdo; initTypeMappings registers
        // >retrieveWithOptions under that same namespace, which is required for the keys to match.
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options", "retrieveWithOptions"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options", ">retrieveWithOptions"), RetrieveWithOptions.class, false, false, false, false, true, false) 
    				};
        				// The {namespace}localPart text must also name the ws/options namespace,
        				// to stay consistent with the QName above.
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options}retrieveWithOptions");
				params[0].setOption("partName", "retrieveWithOptions");

        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options", "retrieveWithOptionsResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options", ">retrieveWithOptionsResponse"), RetrieveWithOptionsResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options}retrieveWithOptionsResponse");
				returnDesc.setOption("partName", "retrieveWithOptionsResponse");

        // The fault keeps the ws/sdo namespace even though this operation's parameters use
        // ws/options, so the same >ServiceRegistryWebServiceException mapping covers errors from
        // every operation.
        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        retrieveWithOptionsOp = new OperationDesc(
            "retrieveWithOptions",
            QNameTable.createQName("", "retrieveWithOptions"),
            params,
            returnDesc,faults,null);
        // The message QNames, port type and service QName are in the same namespaces as for the
        // other eight operations; only the parameter elements moved to ws/options.
        retrieveWithOptionsOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "retrieveWithOptionsRequest"));
		retrieveWithOptionsOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		retrieveWithOptionsOp.setOption("inputName", "retrieveWithOptionsRequest");
		retrieveWithOptionsOp.setOption("buildNum", "cf170819.19");
		retrieveWithOptionsOp.setOption("outputName", "retrieveWithOptionsResponse");
		retrieveWithOptionsOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		retrieveWithOptionsOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "retrieveWithOptionsResponse"));
		retrieveWithOptionsOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        retrieveWithOptionsOp.setStyle(Style.DOCUMENT);
        return retrieveWithOptionsOp;
    }

    /**
     * Describes update with an Update request and an UpdateResponse return. It is the last of the
     * nine factories called by initOperationDescriptions and follows the same shape as all the
     * others.
     */
    private static OperationDesc createUpdateOperation() {
    	OperationDesc updateOp = null;
        ParameterDesc [] params = {
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "update"), (byte)1, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">update"), Update.class, false, false, false, false, true, false) 
    				};
        				params[0].setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}update");
				params[0].setOption("partName", "update");

        // The UpdateResponse class here and the class mapped to >updateResponse in typeMappings
        // must be the same.
        ParameterDesc returnDesc = 
    				new ParameterDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "updateResponse"), (byte)2, QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">updateResponse"), UpdateResponse.class, true, false, false, false, true, false);
        				returnDesc.setOption("partQNameString", "{http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo}updateResponse");
				returnDesc.setOption("partName", "updateResponse");

        FaultDesc[] faults = {
            new FaultDesc(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "ServiceRegistryWebServiceException"),"com.ibm.ram.wsrr.ws.sdo.ServiceRegistryWebServiceException", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "ServiceRegistryWebServiceException"), QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"))
        };
        
        updateOp = new OperationDesc(
            "update",
            QNameTable.createQName("", "update"),
            params,
            returnDesc,faults,null);
        // The message QNames are updateRequest and updateResponse, matching the inputName and
        // outputName options that follow.
        updateOp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "updateRequest"));
		updateOp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		updateOp.setOption("inputName", "updateRequest");
		updateOp.setOption("buildNum", "cf170819.19");
		updateOp.setOption("outputName", "updateResponse");
		updateOp.setOption("targetNamespace", "http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo");
		updateOp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "updateResponse"));
		updateOp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo/portType", "WSRRCoreSDOPortType"));

        updateOp.setStyle(Style.DOCUMENT);
        return updateOp;
    }

    /**
     * Fills the QName-to-class table in four groups: ws/sdo request, response and fault types, the
     * commonj.sdo data graph types, the registry object types of the sdo namespace, and the
     * ws/options types. Every >-prefixed type QName used by the operation factories appears here,
     * so each parameter, return and fault type resolves through getJavaType.
     */
    private static void initTypeMappings() {
        typeMappings = new HashMap();
        
        // The fault detail type comes first; its class is the one the FaultDesc in each factory
        // names by its fully qualified string.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">ServiceRegistryWebServiceException"), ServiceRegistryWebServiceException.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">create"), Create.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeQuery"), ExecuteQuery.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">update"), Update.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">delete"), Delete.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeQueryResponse"), ExecuteQueryResponse.class);
        // QueryResult is a named type, not an element type, so its key carries no > prefix.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", "QueryResult"), QueryResult.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQuery"), ExecuteNamedQuery.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQueryResponse"), ExecuteNamedQueryResponse.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQueryWithParameters"), ExecuteNamedQueryWithParameters.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">executeNamedQueryWithParametersResponse"), ExecuteNamedQueryWithParametersResponse.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieveWithDepth"), RetrieveWithDepth.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieve"), Retrieve.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieveWithDepthResponse"), RetrieveWithDepthResponse.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">retrieveResponse"), RetrieveResponse.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">createResponse"), CreateResponse.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">updateResponse"), UpdateResponse.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/sdo", ">deleteResponse"), DeleteResponse.class);
        // The commonj.sdo keys use a bare namespace string and map to the data graph and change
        // summary classes imported from the commonj.sdo package.
        typeMappings.put(QNameTable.createQName("commonj.sdo", "DataGraphType"), DataGraphType.class);
        typeMappings.put(QNameTable.createQName("commonj.sdo", "BaseDataGraphType"), BaseDataGraphType.class);
        typeMappings.put(QNameTable.createQName("commonj.sdo", "ModelsType"), ModelsType.class);
        typeMappings.put(QNameTable.createQName("commonj.sdo", "XSDType"), XSDType.class);
        typeMappings.put(QNameTable.createQName("commonj.sdo", "ChangeSummaryType"), ChangeSummaryType.class);
        typeMappings.put(QNameTable.createQName("commonj.sdo", "ObjectChangesType"), ObjectChangesType.class);
        typeMappings.put(QNameTable.createQName("commonj.sdo", "ObjectChangeValueType"), ObjectChangeValueType.class);
        typeMappings.put(QNameTable.createQName("commonj.sdo", "ChangeSummarySetting"), ChangeSummarySetting.class);
        // WSRRIDREFS maps to String[], so values of that type bind to a plain string array rather
        // than to a generated class.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSRRIDREFS"), String[].class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSRR"), WSRR.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "BaseObject"), BaseObject.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "UserDefinedRelationship"), UserDefinedRelationship.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "UserDefinedProperty"), UserDefinedProperty.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "OriginalObject"), OriginalObject.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "Document"), Document.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ExportDocument"), ExportDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ImportDocument"), ImportDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ModuleDocument"), ModuleDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "PolicyDocument"), PolicyDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLDocument"), WSDLDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "XMLDocument"), XMLDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "XSDDocument"), XSDDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "GenericDocument"), GenericDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLPreviewDocument"), WSDLPreviewDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "XSDPreviewDocument"), XSDPreviewDocument.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "GenericObject"), GenericObject.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SCAModule"), SCAModule.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "LogicalObject"), LogicalObject.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ExtensionLogicalObject"), ExtensionLogicalObject.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "AttributeDeclaration"), AttributeDeclaration.class);
        // A second XSDType key, this one in the sdo namespace. Its class is written fully
        // qualified because the simple name XSDType is already imported from the commonj.sdo
        // package for the commonj.sdo key; the two QNames differ by namespace, so both entries
        // coexist.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "XSDType"), com.ibm.ram.wsrr.sdo.XSDType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ComplexTypeDefinition"), ComplexTypeDefinition.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "LocalAttribute"), LocalAttribute.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SimpleTypeDefinition"), SimpleTypeDefinition.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ElementDeclaration"), ElementDeclaration.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ExportBinding"), ExportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SCAExportBinding"), SCAExportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "JMSExportBinding"), JMSExportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WebServiceExportBinding"), WebServiceExportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "Export"), Export.class);
        // The local parts Interface and Import map to the classes _interface and _import, so the
        // class name is not always the QName local part.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "Interface"), _interface.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "ImportBinding"), ImportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SCAImportBinding"), SCAImportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SLSBImportBinding"), SLSBImportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "JMSImportBinding"), JMSImportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WebServiceImportBinding"), WebServiceImportBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "Import"), _import.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SCAWSDLPortType"), SCAWSDLPortType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "Module"), Module.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "PolicyExpression"), PolicyExpression.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "PolicyAttachment"), PolicyAttachment.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SOAPAddress"), SOAPAddress.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "SOAPBinding"), SOAPBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLBinding"), WSDLBinding.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLOperation"), WSDLOperation.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLMessage"), WSDLMessage.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLPart"), WSDLPart.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLInput"), WSDLInput.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLOutput"), WSDLOutput.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLFault"), WSDLFault.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLPort"), WSDLPort.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLPortType"), WSDLPortType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "WSDLService"), WSDLService.class);
        // The query types map here; QueryObject, GraphQuery and PropertyQuery share the sdo
        // namespace with the registry object types above.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "QueryObject"), QueryObject.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "GraphQuery"), GraphQuery.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "PropertyQuery"), PropertyQuery.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/sdo", "PropertyQueryResult"), PropertyQueryResult.class);
        // The ws/options group holds Options and the retrieveWithOptions request and response
        // types, matching the descriptors built in createRetrieveWithOptionsOperation.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options", "Options"), Options.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options", ">retrieveWithOptions"), RetrieveWithOptions.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/0/ws/options", ">retrieveWithOptionsResponse"), RetrieveWithOptionsResponse.class);
        // Wrapped last, for the same reason as the operation table: every put above must reach the
        // raw HashMap first.
        typeMappings = Collections.unmodifiableMap(typeMappings);
    }

    /**
     * Returns the shared read-only table itself, not a copy; a put through it throws
     * UnsupportedOperationException.
     */
    public Map getTypeMappings() {
    	return typeMappings;
    }
    
    /*
     * Returns the Java type corresponding to the given XML type.
     */
    public Class getJavaType(QName xmlName) {
	    // A QName that is not among the keys yields null, and so does a null argument. For
	    // example, a QName with the sdo namespace and local part WSDLPort returns WSDLPort.class,
	    // while the same local part under commonj.sdo returns null.
	    return (Class) typeMappings.get(xmlName);
    }
    
    /**
     * For WSRRCoreSDOPort this returns the inner map with nine operation keys; for any other port
     * name, or null, it returns null. The map returned is the shared inner HashMap, so callers
     * must not modify it.
     */
    public Map getOperationDescriptions(String portName) {
        return (Map) operationDescriptions.get(portName);
	}
	    
	/**
	 * Looks up the port first, then the operation name. For example, (WSRRCoreSDOPort,
	 * retrieveWithDepth) returns a one-element list holding the descriptor from
	 * createRetrieveWithDepthOperation; (WSRRCoreSDOPort, rename) returns null from the inner map;
	 * (OtherPort, create) returns null from the else branch without consulting any operation map.
	 */
	public List getOperationDescriptions(String portName, String operationName) {
        Map map = (Map) operationDescriptions.get(portName);
        // The check handles unknown port names, for which the outer get returns null; without it
        // the inner get would throw NullPointerException.
        if (map != null) {
            return (List)map.get(operationName);
        }
        else {
            return null;
        }
    }
}
