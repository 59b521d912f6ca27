/*
 * Builds, once at class load, two static lookup tables that a web-services runtime reads through
 * the ServiceInformation interface. The first holds per-port descriptors for five document-style
 * operations (create, delete, query, sync and update). The second maps XML schema type names to
 * the Java classes that carry them. The static initializer fills the operation table first and the
 * type table second, and each is wrapped read-only once filled. The instance methods only read
 * these tables, so every instance sees the same data. Each request and response class named in an
 * operation descriptor also appears as a value in the type table, so both tables must be edited
 * together.
 */
package com.ibm.ram.ccmdb.ws.RAMAUTHCI;

import com.ibm.ram.ccmdb.ws._RAMAUTHCIQueryType_CI;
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
 * Holds no instance state, and all four accessors delegate to the static maps, so every instance
 * answers identically.
 */
public class RAMAUTHCIInformation implements ServiceInformation {
    /**
     * Maps a port name to an inner map, which maps an operation name to a list of OperationDesc.
     * Only the two SOAP port names are keys, and both point at the same inner map.
     */
    private static Map operationDescriptions;
    /**
     * Maps an XML type QName to a Java Class. Several QNames can map to one class (two different
     * names both map to boolean.class), so this table cannot be inverted.
     */
    private static Map typeMappings;

    static {
        // Runs before initTypeMappings, though neither method reads the other's map. Class
        // initialization guarantees both have finished before any accessor can run.
        initOperationDescriptions();
        initTypeMappings();
    }

    /**
     * Fills one operations map and registers it under the SOAP 1.1 port. It then adds five
     * single-element lists keyed by operation name, registers the same map under the SOAP 1.2
     * port, and freezes the outer map.
     */
    private static void initOperationDescriptions() {
        operationDescriptions = new HashMap();
        Map operations = new HashMap();
        // Registering the map before filling it works because the outer map stores the reference,
        // so the later puts into operations are visible through this entry.
        operationDescriptions.put("RAMAUTHCISOAP11Port", operations);

        List operationDescList = null;

        // Each operation needs a fresh list. Reusing one list would make every operation name
        // return all five descriptors. As written, each list ends up with exactly one element.
        operationDescList = new ArrayList();
        operations.put("createRAMAUTHCI", operationDescList);
        operationDescList.add(createOperationDesc());

        operationDescList = new ArrayList();
        operations.put("deleteRAMAUTHCI", operationDescList);
        operationDescList.add(deleteOperationDesc());

        operationDescList = new ArrayList();
        operations.put("queryRAMAUTHCI", operationDescList);
        operationDescList.add(queryOperationDesc());

        operationDescList = new ArrayList();
        operations.put("syncRAMAUTHCI", operationDescList);
        operationDescList.add(syncOperationDesc());

        operationDescList = new ArrayList();
        operations.put("updateRAMAUTHCI", operationDescList);
        operationDescList.add(updateOperationDesc());

        // both SOAP ports share the same operation table
        operationDescriptions.put("RAMAUTHCISOAP12Port", operations);

        // Wraps the port-level map, so put or remove on it throws UnsupportedOperationException
        // from here on.
        operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
    }

    /**
     * Builds the descriptor for the create operation. The delete, query, sync and update builders
     * repeat this shape with only the name prefix and classes changed, so a change made to one
     * usually belongs in all five.
     */
    private static OperationDesc createOperationDesc() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc returnParam;
        FaultDesc [] errs;

        // Request part: the element and schema type QNames share one namespace, and the element's
        // local name is the operation name with a capital first letter. Mode byte 1 and the
        // boolean flags are passed through to the engine as written.
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCI"), (byte) 1,
            QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.CreateRAMAUTHCIType.class, false, false, false, false,true, false);
        // partName and partQNameString repeat the element QName, the latter in the
        // {namespace}localPart string form, so both must change whenever that QName changes.
        param.setOption("partName", "CreateRAMAUTHCI");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMAUTHCI");

        // The response descriptor differs from the request descriptor in its names and class, in
        // mode byte 2, and in its first boolean flag, which is true here and false for the input.
        returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIResponse"), (byte) 2,
                        QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMAUTHCIResponseType.class, true, false, false, false,true, false);
        returnParam.setOption("partName", "CreateRAMAUTHCIResponse");
        returnParam.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMAUTHCIResponse");

        // An empty array means the operation declares no faults.
        errs = new FaultDesc[0];
        // The Java-side name here must match the key used in initOperationDescriptions. The
        // element QName has an empty namespace, unlike the parameter QNames, which use the schema
        // namespace.
        oper = new OperationDesc("createRAMAUTHCI", QNameTable.createQName("", "CreateRAMAUTHCI"), new ParameterDesc[] {param}, returnParam, errs, null);
        // The message, service and port-type QNames use the WSDL namespace, which differs from the
        // schema namespace of the parameters. The input and output messages are named with Request
        // and Response suffixes.
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "CreateRAMAUTHCIRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "CreateRAMAUTHCIResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
        // Set last, after all options, to mark the operation as document style, which matches the
        // element-based parts defined above.
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Same shape as createOperationDesc with the Delete prefix; this is the descriptor stored
     * under deleteRAMAUTHCI.
     */
    private static OperationDesc deleteOperationDesc() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc returnParam;
        FaultDesc [] errs;

        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCI"), (byte) 1,
            QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.DeleteRAMAUTHCIType.class, false, false, false, false,true, false);
        param.setOption("partName", "DeleteRAMAUTHCI");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMAUTHCI");

        returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIResponse"), (byte) 2,
                        QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMAUTHCIResponseType.class, true, false, false, false,true, false);
        returnParam.setOption("partName", "DeleteRAMAUTHCIResponse");
        returnParam.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMAUTHCIResponse");

        errs = new FaultDesc[0];
        oper = new OperationDesc("deleteRAMAUTHCI", QNameTable.createQName("", "DeleteRAMAUTHCI"), new ParameterDesc[] {param}, returnParam, errs, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "DeleteRAMAUTHCIRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "DeleteRAMAUTHCIResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Query builder with the same shape, taking QueryRAMAUTHCIType as input and returning
     * QueryRAMAUTHCIResponseType.
     */
    private static OperationDesc queryOperationDesc() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc returnParam;
        FaultDesc [] errs;

        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCI"), (byte) 1,
            QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.QueryRAMAUTHCIType.class, false, false, false, false,true, false);
        param.setOption("partName", "QueryRAMAUTHCI");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMAUTHCI");

        returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIResponse"), (byte) 2,
                        QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMAUTHCIResponseType.class, true, false, false, false,true, false);
        returnParam.setOption("partName", "QueryRAMAUTHCIResponse");
        returnParam.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMAUTHCIResponse");

        errs = new FaultDesc[0];
        oper = new OperationDesc("queryRAMAUTHCI", QNameTable.createQName("", "QueryRAMAUTHCI"), new ParameterDesc[] {param}, returnParam, errs, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "QueryRAMAUTHCIRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "QueryRAMAUTHCIResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Sync builder, mirroring createOperationDesc with the Sync prefix and the Sync request and
     * response classes.
     */
    private static OperationDesc syncOperationDesc() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc returnParam;
        FaultDesc [] errs;

        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCI"), (byte) 1,
            QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIType.class, false, false, false, false,true, false);
        param.setOption("partName", "SyncRAMAUTHCI");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMAUTHCI");

        returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIResponse"), (byte) 2,
                        QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIResponseType.class, true, false, false, false,true, false);
        returnParam.setOption("partName", "SyncRAMAUTHCIResponse");
        returnParam.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMAUTHCIResponse");

        errs = new FaultDesc[0];
        oper = new OperationDesc("syncRAMAUTHCI", QNameTable.createQName("", "SyncRAMAUTHCI"), new ParameterDesc[] {param}, returnParam, errs, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "SyncRAMAUTHCIRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "SyncRAMAUTHCIResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Update builder, the last of the five. Like the others, it declares one input part, one
     * response and no faults.
     */
    private static OperationDesc updateOperationDesc() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc returnParam;
        FaultDesc [] errs;

        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCI"), (byte) 1,
            QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.UpdateRAMAUTHCIType.class, false, false, false, false,true, false);
        param.setOption("partName", "UpdateRAMAUTHCI");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMAUTHCI");

        returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIResponse"), (byte) 2,
                        QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMAUTHCIResponseType.class, true, false, false, false,true, false);
        returnParam.setOption("partName", "UpdateRAMAUTHCIResponse");
        returnParam.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMAUTHCIResponse");

        errs = new FaultDesc[0];
        oper = new OperationDesc("updateRAMAUTHCI", QNameTable.createQName("", "UpdateRAMAUTHCI"), new ParameterDesc[] {param}, returnParam, errs, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "UpdateRAMAUTHCIRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "UpdateRAMAUTHCIResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Fills the QName-to-Class table in one pass and then freezes it. There are 36 entries with
     * distinct keys, so no later put overwrites an earlier one.
     */
    private static void initTypeMappings() {
        typeMappings = new HashMap();
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"), com.ibm.ram.ccmdb.ws.ProcessingActionType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"), com.ibm.ram.ccmdb.ws.OperandModeType.class);
        // ChangeIndicatorType and BooleanType both map to the primitive boolean.class, and one
        // further entry below maps to String.class, so these schema types have no wrapper class of
        // their own.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType"), boolean.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType"), com.ibm.ram.ccmdb.ws.QueryOperatorType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"), boolean.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"), String.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"), com.ibm.ram.ccmdb.ws.MXStringType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDoubleType"), com.ibm.ram.ccmdb.ws.MXDoubleType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType"), com.ibm.ram.ccmdb.ws.MXLongType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"), com.ibm.ram.ccmdb.ws.MXBooleanType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType"), com.ibm.ram.ccmdb.ws.MXDateTimeType.class);
        // The query variants are separate classes from their plain counterparts above. Each of the
        // five value kinds (string, double, long, boolean, date-time) has one plain class and one
        // query class.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"), com.ibm.ram.ccmdb.ws.MXStringQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDoubleQueryType"), com.ibm.ram.ccmdb.ws.MXDoubleQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"), com.ibm.ram.ccmdb.ws.MXLongQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"), com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType"), com.ibm.ram.ccmdb.ws.MXDateTimeQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CIType"), com.ibm.ram.ccmdb.ws.RAMAUTHCI_CIType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CIRELATIONType"), com.ibm.ram.ccmdb.ws.RAMAUTHCI_CIRELATIONType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CISPECType"), com.ibm.ram.ccmdb.ws.RAMAUTHCI_CISPECType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISetType"), com.ibm.ram.ccmdb.ws.RAMAUTHCISetType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCIQueryType"), com.ibm.ram.ccmdb.ws.RAMAUTHCIQueryType.class);
        // Local names starting with '>' must be used exactly as written. The nested entries below
        // carry two leading '>' and the path through CI. For example, a lookup for
        // >RAMAUTHCIQueryType>CI in this namespace returns _RAMAUTHCIQueryType_CI.class, while the
        // same name without the leading '>' returns null.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMAUTHCIQueryType>CI"), _RAMAUTHCIQueryType_CI.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMAUTHCIQueryType>CI>CIRELATION"), com.ibm.ram.ccmdb.ws.CIRELATION.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMAUTHCIQueryType>CI>CISPEC"), com.ibm.ram.ccmdb.ws.CISPEC.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CIKeyType"), com.ibm.ram.ccmdb.ws.CIKeyType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CIMboKeySetType"), com.ibm.ram.ccmdb.ws.CIMboKeySetType.class);
        // Operation request and response wrapper types. These are the same classes passed to the
        // ParameterDesc constructors in the five builders, so renaming one means changing both
        // places.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.CreateRAMAUTHCIType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.QueryRAMAUTHCIType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.UpdateRAMAUTHCIType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIType"), com.ibm.ram.ccmdb.ws.DeleteRAMAUTHCIType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMAUTHCIResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMAUTHCIResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMAUTHCIResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMAUTHCIResponseType.class);
        // After this wrapping, a put through the map returned by getTypeMappings throws
        // UnsupportedOperationException.
        typeMappings = Collections.unmodifiableMap(typeMappings);
    }

    /**
     * Returns the shared read-only table itself rather than a copy, so every caller sees the same
     * 36 entries.
     */
    public java.util.Map getTypeMappings() {
        return typeMappings;
    }

    /**
     * The lookup relies on QName equality, which compares the namespace URI and local part but not
     * the prefix. It returns null for any unregistered type, such as a QName with a correct local
     * name but an empty namespace. The cast always succeeds because every stored value is a Class.
     */
    public Class getJavaType(QName xmlType) {
        return (Class)typeMappings.get(xmlType);
    }

    /**
     * Returns the inner operation map for RAMAUTHCISOAP11Port or RAMAUTHCISOAP12Port, and the same
     * object for either. Any other port name, including null, yields null.
     */
    public java.util.Map getOperationDescriptions(String portName) {
        return (Map)operationDescriptions.get(portName);
    }

    /**
     * A two-step lookup: first the port, then the operation name. Keys are case-sensitive. For
     * example, (RAMAUTHCISOAP12Port, queryRAMAUTHCI) returns a one-element list holding the query
     * descriptor, while (RAMAUTHCISOAP12Port, QueryRAMAUTHCI) returns null.
     */
    public java.util.List getOperationDescriptions(String portName, String name) {
        java.util.Map operations = (java.util.Map)operationDescriptions.get(portName);
        // Guards against an unknown port; without this check, an unmatched port name would throw
        // NullPointerException on the inner get.
        if (operations != null) {
            return (java.util.List)operations.get(name);
        }
        else {
            // Callers must treat null as not found, whether the port is unknown (this branch) or
            // the operation name is unknown (the get above).
            return null;
        }
    }
}
