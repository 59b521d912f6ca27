/*
 * Describes a SOAP service to the web services engine through the ServiceInformation interface,
 * using two tables built once when the class loads. The first table maps a port name to a map from
 * operation name to a list of OperationDesc objects. The second maps XML schema type QNames to the
 * Java classes that bind them. The static initializer fills both tables, wraps them as
 * unmodifiable, and then only reads them, so callers never see a partly built table. Five
 * operations are described, each a document-style call with one request element, one response
 * element and no faults.
 */
package com.ibm.ram.ccmdb.ws.RAMOMP;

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
 * Every instance reads the same static tables, so creating several instances costs nothing extra
 * and they all answer identically.
 */
public class RAMOMPInformation implements ServiceInformation
{
    /**
     * Maps a port name to an operation map. It is null until the static initializer runs and is
     * then replaced by an unmodifiable view, so a put on it throws UnsupportedOperationException.
     */
    private static Map operationDescriptions = null;

    /**
     * Maps an XML type QName to a Class. It is set once by initTypeMappings and read by
     * getTypeMappings and getJavaType.
     */
    private static Map typeMappings = null;

    /**
     * Runs once per class loader, before any instance method can be called. Neither init method
     * reads the other's table, so the two calls could run in either order.
     */
    static
    {
        initOperationDescriptions();
        initTypeMappings();
    }

    /**
     * Builds one operation map and registers it under two port names, then freezes the outer map.
     */
    private static void initOperationDescriptions()
    {
        operationDescriptions = new HashMap();
        Map operations;
        List operationList;
        OperationDesc oper;

        // Each operation name gets its own list holding exactly one descriptor, which is the shape
        // getOperationDescriptions(String, String) returns.
        operations = new HashMap();
        operationList = new ArrayList();
        operations.put("createRAMOMP", operationList);
        oper = createRAMOMPOperation();
        operationList.add(oper);

        operationList = new ArrayList();
        operations.put("deleteRAMOMP", operationList);
        oper = deleteRAMOMPOperation();
        operationList.add(oper);

        operationList = new ArrayList();
        operations.put("queryRAMOMP", operationList);
        oper = queryRAMOMPOperation();
        operationList.add(oper);

        operationList = new ArrayList();
        operations.put("syncRAMOMP", operationList);
        oper = syncRAMOMPOperation();
        operationList.add(oper);

        operationList = new ArrayList();
        operations.put("updateRAMOMP", operationList);
        oper = updateRAMOMPOperation();
        operationList.add(oper);

        // Both ports are given the same inner map object, so the SOAP 1.2 and SOAP 1.1 ports
        // report identical operation sets. Only the outer map is wrapped below; this inner map and
        // its lists are plain HashMap and ArrayList instances.
        operationDescriptions.put("RAMOMPSOAP12Port", operations);

        operationDescriptions.put("RAMOMPSOAP11Port", operations);

        // Wrapping last means the table can be filled with put calls first, and after this line it
        // can only be read.
        operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
    }

    /**
     * Builds the descriptor for createRAMOMP. The three other builders follow the same pattern
     * with only the element, type and class names changed.
     */
    private static OperationDesc createRAMOMPOperation()
    {
        OperationDesc oper = null;
        ParameterDesc param = null;
        // There is exactly one input parameter, so the array has length one; the response is not
        // stored in this array.
        ParameterDesc[] params = new ParameterDesc[1];
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMP"), ParameterDesc.IN, QNameTable.createQName("http://www.ibm.com/maximo",
                "CreateRAMOMPType"), com.ibm.ram.ccmdb.ws.CreateRAMOMPType.class, false, false, false, false, true, false);
        param.setOption("partName", "CreateRAMOMP");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMOMP");
        params[0] = param;
        // The variable is reused for the response description after the request has been stored in
        // params[0]. The constructor below therefore receives the input array and this output
        // parameter as separate arguments. The only differing boolean flag between the two
        // ParameterDesc calls is the first one.
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPResponse"), ParameterDesc.OUT, QNameTable.createQName("http://www.ibm.com/maximo",
                "CreateRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType.class, true, false, false, false, true, false);
        param.setOption("partName", "CreateRAMOMPResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMOMPResponse");

        // An empty fault array, rather than null, tells the engine that this operation declares no
        // SOAP faults.
        FaultDesc[] faults = new FaultDesc[0];

        // The element QName has an empty namespace, while the parameters use the schema namespace
        // and the message QNames set below use the WSDL namespace, so the three kinds of name must
        // not be mixed up when editing.
        oper = new OperationDesc("createRAMOMP", QNameTable.createQName("", "CreateRAMOMP"), params, param, faults, null);
        // These options record the WSDL message, service and port type names. The port type and
        // service names are the same for all five operations, and the message names differ only by
        // operation.
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "CreateRAMOMPRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "CreateRAMOMPResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));

        // Document style means the request body is the single CreateRAMOMP element, not an RPC
        // wrapper named after the operation.
        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Same layout as createRAMOMPOperation, with the Delete types and deleteRAMOMP as the
     * operation name.
     */
    private static OperationDesc deleteRAMOMPOperation()
    {
        OperationDesc oper = null;
        ParameterDesc param = null;
        ParameterDesc[] params = new ParameterDesc[1];
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMP"), ParameterDesc.IN, QNameTable.createQName("http://www.ibm.com/maximo",
                "DeleteRAMOMPType"), com.ibm.ram.ccmdb.ws.DeleteRAMOMPType.class, false, false, false, false, true, false);
        param.setOption("partName", "DeleteRAMOMP");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMOMP");
        params[0] = param;
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPResponse"), ParameterDesc.OUT, QNameTable.createQName("http://www.ibm.com/maximo",
                "DeleteRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType.class, true, false, false, false, true, false);
        param.setOption("partName", "DeleteRAMOMPResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMOMPResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("deleteRAMOMP", QNameTable.createQName("", "DeleteRAMOMP"), params, param, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "DeleteRAMOMPRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "DeleteRAMOMPResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));

        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Same layout as createRAMOMPOperation, with the Query types. The request class
     * QueryRAMOMPType is also a key in the type table.
     */
    private static OperationDesc queryRAMOMPOperation()
    {
        OperationDesc oper = null;
        ParameterDesc param = null;
        ParameterDesc[] params = new ParameterDesc[1];
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMP"), ParameterDesc.IN, QNameTable.createQName("http://www.ibm.com/maximo",
                "QueryRAMOMPType"), com.ibm.ram.ccmdb.ws.QueryRAMOMPType.class, false, false, false, false, true, false);
        param.setOption("partName", "QueryRAMOMP");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMOMP");
        params[0] = param;
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPResponse"), ParameterDesc.OUT, QNameTable.createQName("http://www.ibm.com/maximo",
                "QueryRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType.class, true, false, false, false, true, false);
        param.setOption("partName", "QueryRAMOMPResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMOMPResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("queryRAMOMP", QNameTable.createQName("", "QueryRAMOMP"), params, param, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "QueryRAMOMPRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "QueryRAMOMPResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));

        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Same layout as createRAMOMPOperation, with the Sync types and syncRAMOMP as the operation
     * name.
     */
    private static OperationDesc syncRAMOMPOperation()
    {
        OperationDesc oper = null;
        ParameterDesc param = null;
        ParameterDesc[] params = new ParameterDesc[1];
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMP"), ParameterDesc.IN, QNameTable.createQName("http://www.ibm.com/maximo",
                "SyncRAMOMPType"), com.ibm.ram.ccmdb.ws.SyncRAMOMPType.class, false, false, false, false, true, false);
        param.setOption("partName", "SyncRAMOMP");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMOMP");
        params[0] = param;
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPResponse"), ParameterDesc.OUT, QNameTable.createQName("http://www.ibm.com/maximo",
                "SyncRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType.class, true, false, false, false, true, false);
        param.setOption("partName", "SyncRAMOMPResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMOMPResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("syncRAMOMP", QNameTable.createQName("", "SyncRAMOMP"), params, param, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "SyncRAMOMPRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "SyncRAMOMPResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));

        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Same layout as createRAMOMPOperation, with the Update types and updateRAMOMP as the
     * operation name.
     */
    private static OperationDesc updateRAMOMPOperation()
    {
        OperationDesc oper = null;
        ParameterDesc param = null;
        ParameterDesc[] params = new ParameterDesc[1];
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMP"), ParameterDesc.IN, QNameTable.createQName("http://www.ibm.com/maximo",
                "UpdateRAMOMPType"), com.ibm.ram.ccmdb.ws.UpdateRAMOMPType.class, false, false, false, false, true, false);
        param.setOption("partName", "UpdateRAMOMP");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMOMP");
        params[0] = param;
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPResponse"), ParameterDesc.OUT, QNameTable.createQName("http://www.ibm.com/maximo",
                "UpdateRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType.class, true, false, false, false, true, false);
        param.setOption("partName", "UpdateRAMOMPResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMOMPResponse");

        FaultDesc[] faults = new FaultDesc[0];

        oper = new OperationDesc("updateRAMOMP", QNameTable.createQName("", "UpdateRAMOMP"), params, param, faults, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "UpdateRAMOMPRequest"));
        oper.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMOMP");
        oper.setOption("buildNum", "cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "UpdateRAMOMPResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMPPortType"));

        oper.setStyle(Style.DOCUMENT);

        return oper;
    }

    /**
     * Registers 34 schema types, all in one namespace. Every request and response class used by
     * the operation builders appears here, so the engine can find a class for any element an
     * operation sends or receives.
     */
    private static void initTypeMappings()
    {
        typeMappings = new HashMap();
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"), com.ibm.ram.ccmdb.ws.ProcessingActionType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"), com.ibm.ram.ccmdb.ws.OperandModeType.class);
        // ChangeIndicatorType and BooleanType both map to the primitive boolean class,
        // Boolean.TYPE, not java.lang.Boolean. A reverse lookup from class to QName would
        // therefore find two candidates.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType"), Boolean.TYPE);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType"), com.ibm.ram.ccmdb.ws.QueryOperatorType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"), Boolean.TYPE);
        // MaximoVersionType binds to plain String, with no generated wrapper class.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"), String.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"), com.ibm.ram.ccmdb.ws.MXStringType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType"), com.ibm.ram.ccmdb.ws.MXLongType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"), com.ibm.ram.ccmdb.ws.MXBooleanType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType"), com.ibm.ram.ccmdb.ws.MXDateTimeType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"), com.ibm.ram.ccmdb.ws.MXStringQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"), com.ibm.ram.ccmdb.ws.MXLongQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"), com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType"), com.ibm.ram.ccmdb.ws.MXDateTimeQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMP_OMPType"), com.ibm.ram.ccmdb.ws.RAMOMP_OMPType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMP_OMPCIRLNType"), com.ibm.ram.ccmdb.ws.RAMOMP_OMPCIRLNType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMP_OMPIMLMORLNType"), com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSetType"), com.ibm.ram.ccmdb.ws.RAMOMPSetType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPQueryType"), com.ibm.ram.ccmdb.ws.RAMOMPQueryType.class);
        // Keys that begin with '>' name types nested inside RAMOMPQueryType. The path after the
        // markers lists the enclosing types, for example OMP inside RAMOMPQueryType, and then
        // OMPCIRLN inside that OMP.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMOMPQueryType>OMP"), com.ibm.ram.ccmdb.ws._RAMOMPQueryType_OMP.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMOMPQueryType>OMP>OMPCIRLN"), com.ibm.ram.ccmdb.ws.OMPCIRLN.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMOMPQueryType>OMP>OMPIMLMORLN"), com.ibm.ram.ccmdb.ws.OMPIMLMORLN.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OMPKeyType"), com.ibm.ram.ccmdb.ws.OMPKeyType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OMPMboKeySetType"), com.ibm.ram.ccmdb.ws.OMPMboKeySetType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPType"), com.ibm.ram.ccmdb.ws.CreateRAMOMPType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPType"), com.ibm.ram.ccmdb.ws.QueryRAMOMPType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPType"), com.ibm.ram.ccmdb.ws.SyncRAMOMPType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPType"), com.ibm.ram.ccmdb.ws.UpdateRAMOMPType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPType"), com.ibm.ram.ccmdb.ws.DeleteRAMOMPType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMOMPResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMOMPResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMOMPResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMOMPResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMOMPResponseType.class);
        // After this line the map cannot change, so handing it out directly from getTypeMappings
        // cannot alter it.
        typeMappings = Collections.unmodifiableMap(typeMappings);
    }

    /**
     * Returns the shared unmodifiable map itself, not a copy; a caller that tries to put into it
     * gets UnsupportedOperationException.
     */
    public Map getTypeMappings()
    {
        return typeMappings;
    }

    /**
     * Looks the type up by QName equality, which compares namespace URI and local part. A type
     * that is not registered, such as one from another namespace, returns null rather than
     * throwing.
     */
    public Class getJavaType(QName xmlType)
    {
        return (Class) typeMappings.get(xmlType);
    }

    /**
     * Returns null for any port other than RAMOMPSOAP12Port and RAMOMPSOAP11Port. For either of
     * those two it returns the same shared operation map.
     */
    public Map getOperationDescriptions(String portName)
    {
        return (Map) operationDescriptions.get(portName);
    }

    /**
     * Looks up the port first, then the operation name. For example, ("RAMOMPSOAP11Port",
     * "queryRAMOMP") yields the one-element list built by queryRAMOMPOperation.
     * ("RAMOMPSOAP11Port", "QueryRAMOMP") yields null, because the operation keys are lower camel
     * case.
     */
    public List getOperationDescriptions(String portName, String opName)
    {
        Map map = (Map) operationDescriptions.get(portName);
        // The null check keeps an unknown port from causing a NullPointerException; it returns
        // null instead.
        if (map != null)
        {
            return (List) map.get(opName);
        }
        // Reached only when the port name is unknown. An unknown operation on a known port returns
        // null from map.get above.
        return null;
    }
}
