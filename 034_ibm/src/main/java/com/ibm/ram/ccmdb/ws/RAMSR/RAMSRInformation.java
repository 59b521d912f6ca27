/*
 * Supplies a SOAP web-services runtime with fixed metadata for one service: which operations each
 * port offers and which Java class stands for each XML schema type. A static initializer builds
 * two maps once, when the class loads, and then wraps each in an unmodifiable view; every public
 * method only reads them. An operation lookup goes from port name to operation name to a list
 * holding one OperationDesc, which one of the five private builder methods creates. A type lookup
 * goes from a qualified XML type name straight to a Class. The SOAP 1.1 and SOAP 1.2 port names
 * both lead to the same operation table.
 */
package com.ibm.ram.ccmdb.ws.RAMSR;

import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.util.Collections;

import javax.xml.namespace.QName;

/**
 * Implements the ServiceInformation contract so the runtime can query descriptors through methods.
 * Instances keep no state of their own, so every instance answers from the same static maps.
 */
public class RAMSRInformation implements ServiceInformation {

    /**
     * Keyed by port name; each value is a Map from operation name to a List of OperationDesc. Once
     * the static block finishes, this field holds an unmodifiable view, so put or remove on it
     * throws UnsupportedOperationException.
     */
    private static java.util.Map operationDescriptions;
    /**
     * Keyed by qualified XML type name, each value a Class. It becomes read-only after class
     * loading in the same way as the operation table.
     */
    private static java.util.Map typeMappings;

    static {
        // The two builders fill separate fields and neither reads the other, so their order does
        // not matter. Class initialization finishes both before any instance method can run.
        initOperationDescriptions();
        initTypeMappings();
    }

    /**
     * Builds the port table. The raw HashMap is filled first and wrapped only at the end, so every
     * put on the outer map must come before that final reassignment. A put after it would go to
     * the read-only view and throw.
     */
    private static void initOperationDescriptions() {
        operationDescriptions = new java.util.HashMap();
        // Reused for each port: each use gets a fresh HashMap, so maps already stored keep their
        // own contents.
        java.util.Map portOperations = null;
        // Reused for each operation: each use gets a fresh ArrayList, so lists already stored keep
        // their own contents.
        java.util.List parametersList = null;

        // RAMSRSOAP11Port operations
        portOperations = new java.util.HashMap();
        // The port map is registered while still empty. This works because HashMap stores the
        // reference, so the later puts into portOperations show up under this key.
        operationDescriptions.put("RAMSRSOAP11Port", portOperations);

        // Each operation name gets its own single-element list, which matches the List return type
        // of the two-argument lookup.
        parametersList = new java.util.ArrayList();
        portOperations.put("createRAMSR", parametersList);
        // Built and added after the list is already stored under its name, again relying on the
        // map holding the list by reference.
        OperationDesc createRAMSROp = createRAMSROperation();
        parametersList.add(createRAMSROp);


        parametersList = new java.util.ArrayList();
        portOperations.put("deleteRAMSR", parametersList);
        OperationDesc deleteRAMSROp = deleteRAMSROperation();
        // Same pattern for delete: one list, one descriptor, keyed by the builder's own operation
        // name.
        parametersList.add(deleteRAMSROp);


        parametersList = new java.util.ArrayList();
        portOperations.put("queryRAMSR", parametersList);
        OperationDesc queryRAMSROp = queryRAMSROperation();
        parametersList.add(queryRAMSROp);


        parametersList = new java.util.ArrayList();
        portOperations.put("syncRAMSR", parametersList);
        OperationDesc syncRAMSROp = syncRAMSROperation();
        // Same pattern for sync, stored under "syncRAMSR".
        parametersList.add(syncRAMSROp);


        parametersList = new java.util.ArrayList();
        portOperations.put("updateRAMSR", parametersList);
        OperationDesc updateRAMSROp = updateRAMSROperation();
        // After this last add, the same portOperations object is also stored under the SOAP 1.2
        // port name. Both ports therefore share one instance, so an operation added here appears
        // under both. Giving the ports different operations needs a second map.
        parametersList.add(updateRAMSROp);


        // RAMSRSOAP12Port shares the operations of RAMSRSOAP11Port

        operationDescriptions.put("RAMSRSOAP12Port", portOperations);

        // Lock the map
        operationDescriptions = Collections.unmodifiableMap(operationDescriptions);

    }

    /**
     * Builds the descriptor for the create call; the other four builders follow the same steps
     * with the names swapped. The request element CreateRAMSR binds to CreateRAMSRType, and the
     * response element CreateRAMSRResponse binds to CreateRAMSRResponseType. Both classes are also
     * in the type mappings, so renaming either one means changing both places.
     */
    private static OperationDesc createRAMSROperation() {
	    OperationDesc createRAMSROp = null;

        // A one-element array: the operation takes a single input, the request element, and the
        // next arguments give its schema type and Java class.
        ParameterDesc[] parameters = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMSR"), (byte) 1,
                QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMSRType"),
                com.ibm.ram.ccmdb.ws.CreateRAMSRType.class, false, false, false, false, true ,false)
        };
        // partName repeats the element's local name, and partQNameString gives its qualified form
        // in {namespace}local notation. Both must agree with the QName passed to the constructor.
        parameters[0].setOption("partName", "CreateRAMSR");
        parameters[0].setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMSR");

        // The return descriptor mirrors the input one but passes mode 2 and true as its first
        // boolean, where the input passes mode 1 and false. The remaining flags are identical.
        ParameterDesc returnParameter = 
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMSRResponse"), (byte) 2,
                QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMSRResponseType"), 
                com.ibm.ram.ccmdb.ws.CreateRAMSRResponseType.class, true, false, false, false, true, false);

        returnParameter.setOption("partName", "CreateRAMSRResponse");
        returnParameter.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMSRResponse");
                
        // An empty array, not null: the operation declares no faults, and code that reads the
        // descriptor can loop over it without a null check.
        FaultDesc[] faultDescriptions = new FaultDesc[0];
        // The Java name "createRAMSR" must equal the key it is stored under in portOperations. The
        // null last argument and the empty fault array are the same in all five builders.
        createRAMSROp = new OperationDesc("createRAMSR", QNameTable.createQName("", "CreateRAMSR"), parameters, returnParameter, faultDescriptions, null);
        // The message, service and port-type names below use the WSDL namespace. The parameter
        // elements above use a different schema namespace.
        createRAMSROp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "CreateRAMSRRequest"));
        createRAMSROp.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMSR");
        // The build string is stored as given and is identical in all five builders.
        createRAMSROp.setOption("buildNum", "cf170819.19");
        createRAMSROp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "RAMSR"));
        createRAMSROp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "CreateRAMSRResponse"));
        createRAMSROp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR","RAMSRPortType"));

        // Style is set last, after all options, and marks the operation as document style rather
        // than RPC.
        createRAMSROp.setStyle(Style.DOCUMENT);
        return createRAMSROp;
    }

    /**
     * Same shape as the create builder, for delete: the DeleteRAMSR element with DeleteRAMSRType
     * goes in, the DeleteRAMSRResponse element with DeleteRAMSRResponseType comes out, and no
     * faults are declared.
     */
    private static OperationDesc deleteRAMSROperation() {
	    OperationDesc deleteRAMSROp = null;

        ParameterDesc[] parameters = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMSR"), (byte) 1,
                QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMSRType"),
                com.ibm.ram.ccmdb.ws.DeleteRAMSRType.class, false, false, false, false, true ,false)
        };
        parameters[0].setOption("partName", "DeleteRAMSR");
        parameters[0].setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMSR");

        ParameterDesc returnParameter = 
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMSRResponse"), (byte) 2,
                QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMSRResponseType"), 
                com.ibm.ram.ccmdb.ws.DeleteRAMSRResponseType.class, true, false, false, false, true, false);

        returnParameter.setOption("partName", "DeleteRAMSRResponse");
        returnParameter.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMSRResponse");
                
        FaultDesc[] faultDescriptions = new FaultDesc[0];
        // "deleteRAMSR" must match its key in portOperations, or a lookup by that operation name
        // returns null.
        deleteRAMSROp = new OperationDesc("deleteRAMSR", QNameTable.createQName("", "DeleteRAMSR"), parameters, returnParameter, faultDescriptions, null);
        deleteRAMSROp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "DeleteRAMSRRequest"));
        deleteRAMSROp.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMSR");
        deleteRAMSROp.setOption("buildNum", "cf170819.19");
        deleteRAMSROp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "RAMSR"));
        deleteRAMSROp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "DeleteRAMSRResponse"));
        deleteRAMSROp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR","RAMSRPortType"));

        deleteRAMSROp.setStyle(Style.DOCUMENT);
        return deleteRAMSROp;
    }

    /**
     * Same shape for query: the QueryRAMSR element with QueryRAMSRType goes in, and the
     * QueryRAMSRResponse element with QueryRAMSRResponseType comes out.
     */
    private static OperationDesc queryRAMSROperation() {
	    OperationDesc queryRAMSROp = null;

        ParameterDesc[] parameters = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMSR"), (byte) 1,
                QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMSRType"),
                com.ibm.ram.ccmdb.ws.QueryRAMSRType.class, false, false, false, false, true ,false)
        };
        parameters[0].setOption("partName", "QueryRAMSR");
        parameters[0].setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMSR");

        ParameterDesc returnParameter = 
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMSRResponse"), (byte) 2,
                QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMSRResponseType"), 
                com.ibm.ram.ccmdb.ws.QueryRAMSRResponseType.class, true, false, false, false, true, false);

        returnParameter.setOption("partName", "QueryRAMSRResponse");
        returnParameter.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMSRResponse");
                
        FaultDesc[] faultDescriptions = new FaultDesc[0];
        // "queryRAMSR" must match its key in portOperations.
        queryRAMSROp = new OperationDesc("queryRAMSR", QNameTable.createQName("", "QueryRAMSR"), parameters, returnParameter, faultDescriptions, null);
        queryRAMSROp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "QueryRAMSRRequest"));
        queryRAMSROp.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMSR");
        queryRAMSROp.setOption("buildNum", "cf170819.19");
        queryRAMSROp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "RAMSR"));
        queryRAMSROp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "QueryRAMSRResponse"));
        queryRAMSROp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR","RAMSRPortType"));

        queryRAMSROp.setStyle(Style.DOCUMENT);
        return queryRAMSROp;
    }

    /**
     * Same shape for sync: the SyncRAMSR element with SyncRAMSRType goes in, and the
     * SyncRAMSRResponse element with SyncRAMSRResponseType comes out.
     */
    private static OperationDesc syncRAMSROperation() {
	    OperationDesc syncRAMSROp = null;

        ParameterDesc[] parameters = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMSR"), (byte) 1,
                QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMSRType"),
                com.ibm.ram.ccmdb.ws.SyncRAMSRType.class, false, false, false, false, true ,false)
        };
        parameters[0].setOption("partName", "SyncRAMSR");
        parameters[0].setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMSR");

        ParameterDesc returnParameter = 
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMSRResponse"), (byte) 2,
                QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMSRResponseType"), 
                com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType.class, true, false, false, false, true, false);

        returnParameter.setOption("partName", "SyncRAMSRResponse");
        returnParameter.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMSRResponse");
                
        FaultDesc[] faultDescriptions = new FaultDesc[0];
        // "syncRAMSR" must match its key in portOperations.
        syncRAMSROp = new OperationDesc("syncRAMSR", QNameTable.createQName("", "SyncRAMSR"), parameters, returnParameter, faultDescriptions, null);
        syncRAMSROp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "SyncRAMSRRequest"));
        syncRAMSROp.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMSR");
        syncRAMSROp.setOption("buildNum", "cf170819.19");
        syncRAMSROp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "RAMSR"));
        syncRAMSROp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "SyncRAMSRResponse"));
        syncRAMSROp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR","RAMSRPortType"));

        syncRAMSROp.setStyle(Style.DOCUMENT);
        return syncRAMSROp;
    }

    /**
     * Same shape for update: the UpdateRAMSR element with UpdateRAMSRType goes in, and the
     * UpdateRAMSRResponse element with UpdateRAMSRResponseType comes out.
     */
    private static OperationDesc updateRAMSROperation() {
	    OperationDesc updateRAMSROp = null;

        ParameterDesc[] parameters = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMSR"), (byte) 1,
                QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMSRType"),
                com.ibm.ram.ccmdb.ws.UpdateRAMSRType.class, false, false, false, false, true ,false)
        };
        parameters[0].setOption("partName", "UpdateRAMSR");
        parameters[0].setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMSR");

        ParameterDesc returnParameter = 
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMSRResponse"), (byte) 2,
                QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMSRResponseType"), 
                com.ibm.ram.ccmdb.ws.UpdateRAMSRResponseType.class, true, false, false, false, true, false);

        returnParameter.setOption("partName", "UpdateRAMSRResponse");
        returnParameter.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMSRResponse");
                
        FaultDesc[] faultDescriptions = new FaultDesc[0];
        // "updateRAMSR" must match its key in portOperations.
        updateRAMSROp = new OperationDesc("updateRAMSR", QNameTable.createQName("", "UpdateRAMSR"), parameters, returnParameter, faultDescriptions, null);
        updateRAMSROp.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "UpdateRAMSRRequest"));
        updateRAMSROp.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMSR");
        updateRAMSROp.setOption("buildNum", "cf170819.19");
        updateRAMSROp.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "RAMSR"));
        updateRAMSROp.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "UpdateRAMSRResponse"));
        updateRAMSROp.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR","RAMSRPortType"));

        updateRAMSROp.setStyle(Style.DOCUMENT);
        return updateRAMSROp;
    }

    /**
     * Fills the QName-to-Class table for the schema types the service uses, then wraps it
     * read-only as the operation table is wrapped. All keys share one schema namespace. A type not
     * listed here has no entry, so getJavaType returns null for it.
     */
    private static void initTypeMappings() {
        typeMappings = new java.util.HashMap();

        // One local is reassigned before each put. Each entry keeps the Class it was given,
        // because put stores the value at the moment of the call.
        Class cls;

        cls = com.ibm.ram.ccmdb.ws.ProcessingActionType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"),cls);

        cls = com.ibm.ram.ccmdb.ws.OperandModeType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"),cls);

        // ChangeIndicatorType and BooleanType both map to the primitive boolean class, so two keys
        // share one value. The table only maps names to classes and cannot return a unique XML
        // name for boolean.class.
        cls = boolean.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType"),cls);

        cls = com.ibm.ram.ccmdb.ws.QueryOperatorType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType"),cls);

        cls = boolean.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"),cls);

        // MaximoVersionType maps to plain String rather than to a class of its own.
        cls = String.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXStringType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXLongType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXBooleanType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXDateTimeType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXStringQueryType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXLongQueryType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"),cls);

        cls = com.ibm.ram.ccmdb.ws.MXDateTimeQueryType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType"),cls);

        cls = com.ibm.ram.ccmdb.ws.RAMSR_SRType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMSR_SRType"),cls);

        cls = com.ibm.ram.ccmdb.ws.RAMSRSetType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSetType"),cls);

        cls = com.ibm.ram.ccmdb.ws.RAMSRQueryType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRQueryType"),cls);

        // The local part keeps its '>' characters as written. QName equality compares local parts
        // exactly, so a lookup must use this same string.
        cls = com.ibm.ram.ccmdb.ws._RAMSRQueryType_SR.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMSRQueryType>SR"),cls);

        cls = com.ibm.ram.ccmdb.ws.SRKeyType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SRKeyType"),cls);

        cls = com.ibm.ram.ccmdb.ws.SRMboKeySetType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SRMboKeySetType"),cls);

        // The ten request and response types from here on are the same classes the five builders
        // pass to their ParameterDesc constructors. Adding an operation means adding its two types
        // here as well.
        cls = com.ibm.ram.ccmdb.ws.CreateRAMSRType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMSRType"),cls);

        cls = com.ibm.ram.ccmdb.ws.QueryRAMSRType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMSRType"),cls);

        cls = com.ibm.ram.ccmdb.ws.SyncRAMSRType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMSRType"),cls);

        cls = com.ibm.ram.ccmdb.ws.UpdateRAMSRType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMSRType"),cls);

        cls = com.ibm.ram.ccmdb.ws.DeleteRAMSRType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMSRType"),cls);

        cls = com.ibm.ram.ccmdb.ws.CreateRAMSRResponseType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMSRResponseType"),cls);

        cls = com.ibm.ram.ccmdb.ws.QueryRAMSRResponseType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMSRResponseType"),cls);

        cls = com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMSRResponseType"),cls);

        cls = com.ibm.ram.ccmdb.ws.DeleteRAMSRResponseType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMSRResponseType"),cls);

        cls = com.ibm.ram.ccmdb.ws.UpdateRAMSRResponseType.class;
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMSRResponseType"),cls);

        // Lock the mappings
        typeMappings = Collections.unmodifiableMap(typeMappings);
    }

    /**
     * Returns the shared read-only view itself, so callers see every entry but cannot change any.
     */
    public java.util.Map getTypeMappings() {
        return typeMappings;
    }

    /**
     * Returns null for any name not in the table, including a null name, since the view passes the
     * call to a HashMap, which accepts a null key. Example: the QName with the schema namespace
     * and local part BooleanType yields boolean.class.
     */
    public Class getJavaType(QName xmlName) {
        return (Class) typeMappings.get(xmlName);
    }

    /**
     * Returns the operation map for "RAMSRSOAP11Port" or "RAMSRSOAP12Port", the same object for
     * both, and null for any other name.
     */
    public java.util.Map getOperationDescriptions(String portName) {
        return (java.util.Map) operationDescriptions.get(portName);
    }

    /**
     * Two-step lookup that returns null instead of throwing when either the port or the operation
     * is unknown. Example: ("RAMSRSOAP12Port", "queryRAMSR") finds the shared map and then the
     * one-element list holding the query descriptor; ("RAMSRSOAP12Port", "foo") returns null.
     */
    public java.util.List getOperationDescriptions(String portName, String operationName) {
        java.util.Map map = (java.util.Map) operationDescriptions.get(portName);
        // Guards the second get: without it, an unknown port name would cause a
        // NullPointerException.
        if(map != null){
            return (java.util.List) map.get(operationName);
        }
        return null;
    }

}
