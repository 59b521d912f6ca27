/*
 * Supplies a web services runtime with fixed metadata for a SOAP service: which operations each
 * port offers, and which Java class stands for each XML schema type. A static initializer fills
 * two class-level maps once, when the class is first loaded, by calling one builder per operation
 * and then one mapping routine. Afterwards both fields hold read-only views and are never
 * reassigned. The public methods are plain lookups into those maps, so every instance answers from
 * the same shared state and returns null where a port, operation or type is not registered.
 */
package com.ibm.ram.ccmdb.ws.RAMPMCOMSR;

import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Implements the runtime's ServiceInformation contract but holds no instance state, so any number
 * of instances behave identically.
 */
public class RAMPMCOMSRInformation implements ServiceInformation {
    /**
     * Maps a port name to a map of operation name to a list of OperationDesc. It is assigned in
     * initOperationDescriptions and replaced there by a read-only view of itself.
     */
    private static Map operationDescriptions;
    /**
     * Maps an XML type QName to a Java Class, with primitive boolean used for two schema types. It
     * is read-only once initTypeMappings returns.
     */
    private static Map typeMappings;

    static {
        // Runs once per class loading, before any instance method can be reached, so the getters
        // see filled maps. If either call throws, class initialization fails instead. The two
        // calls touch separate fields, so their order does not matter.
        initOperationDescriptions();
        initTypeMappings();
    }

    /**
     * Builds the operation description table; both ports share the same operations.
     */
    private static void initOperationDescriptions() {
        operationDescriptions = new HashMap();

        Map portMap;
        List operationList;

        // A single port map is built here and registered under both port names, so lookups for
        // either port return the same Map object.
        portMap = new HashMap();
        operationDescriptions.put("RAMPMCOMSRSOAP11Port", portMap);

        // Each operation name gets its own list holding its descriptor. The list shape leaves room
        // for several descriptors under one name, but here every list holds exactly one.
        operationList = new ArrayList();
        portMap.put("createRAMPMCOMSR", operationList);

        // Each builder is called only here, once per class loading, so each descriptor object
        // exists once and is shared by both ports.
        OperationDesc createRAMPMCOMSROperation = createRAMPMCOMSROperation();
        operationList.add(createRAMPMCOMSROperation);

        operationList = new ArrayList();
        portMap.put("deleteRAMPMCOMSR", operationList);

        OperationDesc deleteRAMPMCOMSROperation = deleteRAMPMCOMSROperation();
        operationList.add(deleteRAMPMCOMSROperation);

        operationList = new ArrayList();
        portMap.put("queryRAMPMCOMSR", operationList);

        OperationDesc queryRAMPMCOMSROperation = queryRAMPMCOMSROperation();
        operationList.add(queryRAMPMCOMSROperation);

        operationList = new ArrayList();
        portMap.put("syncRAMPMCOMSR", operationList);

        OperationDesc syncRAMPMCOMSROperation = syncRAMPMCOMSROperation();
        operationList.add(syncRAMPMCOMSROperation);

        operationList = new ArrayList();
        portMap.put("updateRAMPMCOMSR", operationList);

        OperationDesc updateRAMPMCOMSROperation = updateRAMPMCOMSROperation();
        operationList.add(updateRAMPMCOMSROperation);

        // The same portMap object is registered a second time, so any entry later put into portMap
        // would appear under both port names.
        operationDescriptions.put("RAMPMCOMSRSOAP12Port", portMap);

        // From here, a put or remove on the outer map throws UnsupportedOperationException. The
        // per-port map and its lists are still the HashMap and ArrayList objects created above.
        operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
    }

    /**
     * Builds the create operation's descriptor: one request part and one response part, document
     * style, with no declared faults. The delete, query, sync and update builders follow the same
     * steps and differ only in names and classes, so a change to one usually belongs in all five.
     */
    private static OperationDesc createRAMPMCOMSROperation() {
        OperationDesc oper = null;
        ParameterDesc retParam = null;
        ParameterDesc[] params;

        // Exactly one input part, matching the single wrapper element each request carries.
        params = new ParameterDesc[1];
        // The request part pairs its element QName with its schema type QName and the generated
        // Java class. The same type QName is also registered in typeMappings, so both tables
        // resolve it to the same class.
        params[0] = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSR"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType.class, false, false, false, false, true, false);
        params[0].setOption("partName", "CreateRAMPMCOMSR");
        // The {namespace}localPart string is the QName.toString form of the element named on the
        // line above.
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMPMCOMSR");
        // The response descriptor becomes the operation's return value. It differs from the
        // request descriptor in the mode byte and the first boolean flag, and its type is likewise
        // listed in typeMappings.
        retParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRResponseType.class, true, false, false, false, true, false);
        retParam.setOption("partName", "CreateRAMPMCOMSRResponse");
        retParam.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMPMCOMSRResponse");

        // An empty array rather than null: the operation declares no faults.
        FaultDesc[] faults = new FaultDesc[0];

        // The first argument is the lowercase name used as the key in the port map, while the
        // element QName uses the capitalized form. Lookups by operation name must use the
        // lowercase key.
        oper = new OperationDesc("createRAMPMCOMSR", QNameTable.createQName("", "CreateRAMPMCOMSR"), params, retParam, faults, null);
        // Request and response message QNames use the WSDL namespace, whereas parts and types use
        // the schema namespace. Both namespaces are repeated literally in all five builders, so a
        // namespace change must touch every one.
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "CreateRAMPMCOMSRRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        // Stored as an opaque option string; all five builders set the same value.
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "CreateRAMPMCOMSRResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        // Document style: each part travels as a whole element in the SOAP body, named by the
        // element QNames set above.
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Delete operation descriptor, built step for step like createRAMPMCOMSROperation but with the
     * Delete names, request class and response class.
     */
    private static OperationDesc deleteRAMPMCOMSROperation() {
        OperationDesc oper = null;
        ParameterDesc retParam = null;
        ParameterDesc[] params;

        params = new ParameterDesc[1];
        params[0] = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSR"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRType.class, false, false, false, false, true, false);
        params[0].setOption("partName", "DeleteRAMPMCOMSR");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMPMCOMSR");
        retParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRResponseType.class, true, false, false, false, true, false);
        retParam.setOption("partName", "DeleteRAMPMCOMSRResponse");
        retParam.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMPMCOMSRResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("deleteRAMPMCOMSR", QNameTable.createQName("", "DeleteRAMPMCOMSR"), params, retParam, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "DeleteRAMPMCOMSRRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "DeleteRAMPMCOMSRResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Query operation descriptor, built step for step like createRAMPMCOMSROperation but with the
     * Query names, request class and response class.
     */
    private static OperationDesc queryRAMPMCOMSROperation() {
        OperationDesc oper = null;
        ParameterDesc retParam = null;
        ParameterDesc[] params;

        params = new ParameterDesc[1];
        params[0] = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSR"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRType.class, false, false, false, false, true, false);
        params[0].setOption("partName", "QueryRAMPMCOMSR");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMPMCOMSR");
        retParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRResponseType.class, true, false, false, false, true, false);
        retParam.setOption("partName", "QueryRAMPMCOMSRResponse");
        retParam.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMPMCOMSRResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("queryRAMPMCOMSR", QNameTable.createQName("", "QueryRAMPMCOMSR"), params, retParam, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "QueryRAMPMCOMSRRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "QueryRAMPMCOMSRResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Sync operation descriptor, built step for step like createRAMPMCOMSROperation but with the
     * Sync names, request class and response class.
     */
    private static OperationDesc syncRAMPMCOMSROperation() {
        OperationDesc oper = null;
        ParameterDesc retParam = null;
        ParameterDesc[] params;

        params = new ParameterDesc[1];
        params[0] = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSR"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType.class, false, false, false, false, true, false);
        params[0].setOption("partName", "SyncRAMPMCOMSR");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMPMCOMSR");
        retParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType.class, true, false, false, false, true, false);
        retParam.setOption("partName", "SyncRAMPMCOMSRResponse");
        retParam.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMPMCOMSRResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("syncRAMPMCOMSR", QNameTable.createQName("", "SyncRAMPMCOMSR"), params, retParam, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "SyncRAMPMCOMSRRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "SyncRAMPMCOMSRResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Update operation descriptor, built step for step like createRAMPMCOMSROperation but with the
     * Update names, request class and response class.
     */
    private static OperationDesc updateRAMPMCOMSROperation() {
        OperationDesc oper = null;
        ParameterDesc retParam = null;
        ParameterDesc[] params;

        params = new ParameterDesc[1];
        params[0] = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSR"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRType.class, false, false, false, false, true, false);
        params[0].setOption("partName", "UpdateRAMPMCOMSR");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMPMCOMSR");
        retParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRResponseType.class, true, false, false, false, true, false);
        retParam.setOption("partName", "UpdateRAMPMCOMSRResponse");
        retParam.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMPMCOMSRResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("updateRAMPMCOMSR", QNameTable.createQName("", "UpdateRAMPMCOMSR"), params, retParam, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "UpdateRAMPMCOMSRRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMPMCOMSR");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "UpdateRAMPMCOMSRResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSRPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Builds the XML type to Java class mapping table.
     */
    private static void initTypeMappings() {
        // Thirty entries follow, all keyed by QNames in the schema namespace. A lookup with the
        // same local part in any other namespace finds nothing.
        typeMappings = new HashMap();

        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"), com.ibm.ram.ccmdb.ws.ProcessingActionType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"), com.ibm.ram.ccmdb.ws.OperandModeType.class);
        // ChangeIndicatorType here and BooleanType below both map to primitive boolean.class, so
        // two schema types share one value in this map.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType"), boolean.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType"), com.ibm.ram.ccmdb.ws.QueryOperatorType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"), boolean.class);
        // This schema type maps straight to String rather than to a generated wrapper class.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"), java.lang.String.class);
        // The MX* value types and their *QueryType variants each map to their own generated class;
        // the query variants are separate classes, not the value classes.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"), com.ibm.ram.ccmdb.ws.MXStringType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType"), com.ibm.ram.ccmdb.ws.MXLongType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"), com.ibm.ram.ccmdb.ws.MXBooleanType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType"), com.ibm.ram.ccmdb.ws.MXDateTimeType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"), com.ibm.ram.ccmdb.ws.MXStringQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"), com.ibm.ram.ccmdb.ws.MXLongQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"), com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType"), com.ibm.ram.ccmdb.ws.MXDateTimeQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSR_PMCOMSRType"), com.ibm.ram.ccmdb.ws.RAMPMCOMSR_PMCOMSRType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRSetType"), com.ibm.ram.ccmdb.ws.RAMPMCOMSRSetType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRQueryType"), com.ibm.ram.ccmdb.ws.RAMPMCOMSRQueryType.class);
        // The >outer>element key form names a type with no name of its own, declared inside
        // RAMPMCOMSRQueryType for its PMCOMSR element. Its class name carries a leading
        // underscore.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMPMCOMSRQueryType>PMCOMSR"), com.ibm.ram.ccmdb.ws._RAMPMCOMSRQueryType_PMCOMSR.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "PMCOMSRKeyType"), com.ibm.ram.ccmdb.ws.PMCOMSRKeyType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "PMCOMSRMboKeySetType"), com.ibm.ram.ccmdb.ws.PMCOMSRMboKeySetType.class);
        // Every request and response wrapper type named by the five operation builders is also
        // listed here, so getJavaType resolves them as well.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRType"), com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMPMCOMSRResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMPMCOMSRResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMPMCOMSRResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMPMCOMSRResponseType.class);

        // After this wrap, getTypeMappings hands callers a map whose put and remove throw
        // UnsupportedOperationException.
        typeMappings = Collections.unmodifiableMap(typeMappings);
    }

    /**
     * Returns the shared read-only map itself, not a copy, so every caller sees the same thirty
     * entries.
     */
    public Map getTypeMappings() {
        return typeMappings;
    }

    /**
     * Looks up by QName equality on namespace and local part. For example, the schema-namespace
     * QName for MXLongType yields MXLongType.class, while an unlisted type, or that local part in
     * another namespace, yields null. Two keys yield boolean.class.
     */
    public Class getJavaType(QName xmlType) {
        return (Class) typeMappings.get(xmlType);
    }

    /**
     * Returns the shared operation map for a port, or null for an unknown port name. Both
     * registered port names give the same map, with five keys.
     */
    public Map getOperationDescriptions(String portName) {
        return (Map) operationDescriptions.get(portName);
    }

    /**
     * A two-step lookup that returns null at a missing port instead of throwing on the second get.
     */
    public List getOperationDescriptions(String portName, String operationName) {
        Map opsMap = (Map) operationDescriptions.get(portName);

        // For example, the SOAP11 port with queryRAMPMCOMSR returns a one-element list holding the
        // query descriptor. QueryRAMPMCOMSR returns null, because the keys are the lowercase
        // operation names.
        if (opsMap != null)
            return (List) opsMap.get(operationName);
        else
            return null;
    }
}
