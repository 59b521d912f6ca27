/*
 * Describes a SOAP service with five document-style operations (create, delete, query, sync and
 * update) on classification records, and answers a web-services runtime's lookups against that
 * description. A static initializer builds two read-only maps once, when the class loads. One maps
 * a port name to that port's operation descriptors; the other maps XML schema type names to the
 * Java classes that carry their data. The four public methods only read those maps, so every
 * instance shares the same data. None of them builds anything lazily or needs calls in any set
 * order.
 */
package com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION;

import com.ibm.ram.ccmdb.ws.CLASSSPEC;
import com.ibm.ram.ccmdb.ws.CLASSSTRUCTUREKeyType;
import com.ibm.ram.ccmdb.ws.CLASSSTRUCTUREMboKeySetType;
import com.ibm.ram.ccmdb.ws.CLASSUSEWITH;
import com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.MXBooleanQueryType;
import com.ibm.ram.ccmdb.ws.MXBooleanType;
import com.ibm.ram.ccmdb.ws.MXLangStringType;
import com.ibm.ram.ccmdb.ws.MXLongQueryType;
import com.ibm.ram.ccmdb.ws.MXLongType;
import com.ibm.ram.ccmdb.ws.MXStringQueryType;
import com.ibm.ram.ccmdb.ws.MXStringType;
import com.ibm.ram.ccmdb.ws.OperandModeType;
import com.ibm.ram.ccmdb.ws.ProcessingActionType;
import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONQueryType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONSetType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECUSEWITHType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSTRUCTUREType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSUSEWITHType;
import com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCLASSIFICATIONType;
import com.ibm.ram.ccmdb.ws._RAMCLASSIFICATIONQu_1134337859_CLASSSTRUCTURE;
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
 * Implements the runtime's ServiceInformation lookup interface. The class has no instance fields,
 * so any number of instances return the same shared maps.
 */
public class RAMCLASSIFICATIONInformation implements ServiceInformation {

    /**
     * Keys are the two port names. Each value is a map from operation name to a list of
     * descriptors, and each list holds exactly one OperationDesc. Once initialization ends, the
     * field holds an unmodifiable view.
     */
    static private Map operationDescriptions;
    /**
     * Keys are QNames; values are Class objects, some of them primitive (boolean.class) or String.
     * Once initialization ends, the field holds an unmodifiable view.
     */
    static private Map typeMappings;

    static      {
        // Runs once, at class initialization, so both fields are assigned before any getter can
        // read them. Neither init method reads the other's field, so their order here does not
        // matter.
        initOperationDescriptions(); initTypeMappings();
    }

    /**
     * Builds a single inner map with five entries, each an operation name bound to a one-element
     * list holding that operation's descriptor. The same inner map is then registered under both
     * port names.
     */
    private static void initOperationDescriptions() {
        // A plain HashMap is used while filling; the wrapped view is only swapped in at the end.
        operationDescriptions = new HashMap();
        Map inner0 = new HashMap();
        List list0;
        // Each list is put into the inner map before its descriptor is added. This works because
        // the map keeps a reference to the same list, so the later add still shows up through the
        // map.
        list0 = new ArrayList();
        inner0.put("createRAMCLASSIFICATION", list0);
        OperationDesc createRAMCLASSIFICATION0Op = _createRAMCLASSIFICATION0Op();
        list0.add(createRAMCLASSIFICATION0Op);
        list0 = new ArrayList();
        inner0.put("deleteRAMCLASSIFICATION", list0);
        OperationDesc deleteRAMCLASSIFICATION1Op = _deleteRAMCLASSIFICATION1Op();
        list0.add(deleteRAMCLASSIFICATION1Op);
        list0 = new ArrayList();
        inner0.put("queryRAMCLASSIFICATION", list0);
        OperationDesc queryRAMCLASSIFICATION2Op = _queryRAMCLASSIFICATION2Op();
        list0.add(queryRAMCLASSIFICATION2Op);
        list0 = new ArrayList();
        inner0.put("syncRAMCLASSIFICATION", list0);
        OperationDesc syncRAMCLASSIFICATION3Op = _syncRAMCLASSIFICATION3Op();
        list0.add(syncRAMCLASSIFICATION3Op);
        list0 = new ArrayList();
        inner0.put("updateRAMCLASSIFICATION", list0);
        OperationDesc updateRAMCLASSIFICATION4Op = _updateRAMCLASSIFICATION4Op();
        list0.add(updateRAMCLASSIFICATION4Op);
        // Both ports get the identical inner map object, so a lookup on either port returns the
        // same operation descriptors. Adding a port name means one more put here.
        operationDescriptions.put("RAMCLASSIFICATIONSOAP12Port", inner0);
        operationDescriptions.put("RAMCLASSIFICATIONSOAP11Port", inner0);
        // Must stay the last step: once the field holds the unmodifiable view, a put on it throws
        // UnsupportedOperationException. The inner map is not wrapped by this call.
        operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
    }

    /**
     * Describes the create operation: one input part, one output part, no declared faults, and
     * document style. The other four builders below repeat this shape and differ only in the
     * operation, element, type and class names.
     */
    private static OperationDesc _createRAMCLASSIFICATION0Op() {
        OperationDesc oper;
        ParameterDesc param;
        // The single input parameter has mode 1, the runtime's input direction. It binds the
        // schema element to its schema type and to the Java class that the request is read into.
        ParameterDesc[] params = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCLASSIFICATIONType"), CreateRAMCLASSIFICATIONType.class, false, false, false, false, true, false)
        };
        // The partQNameString value follows the QName string form, namespace in braces then the
        // local name. For this part that is the schema namespace in braces followed by
        // CreateRAMCLASSIFICATION, matching the QName built above.
        params[0].setOption("partName","CreateRAMCLASSIFICATION");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMCLASSIFICATION");
        // The return value is described as a mode 2, output, parameter. It binds the response
        // element to its response type and class.
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCLASSIFICATIONResponseType"), CreateRAMCLASSIFICATIONResponseType.class, true, false, false, false, true, false);
        param.setOption("partName","CreateRAMCLASSIFICATIONResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMCLASSIFICATIONResponse");
        // An empty array means no fault messages are declared for this operation.
        FaultDesc[] faultsArray = new FaultDesc[] {
            
        };
        // The operation's own QName has an empty namespace, while its message QNames below live in
        // the WSDL namespace. These are two different namespaces from the one used by the schema
        // elements and types.
        oper = new OperationDesc("createRAMCLASSIFICATION", QNameTable.createQName("", "CreateRAMCLASSIFICATION"), params, param, faultsArray, null);
        // The request and response message names take the element name plus the suffix Request or
        // Response. This pairs each descriptor with its message definitions.
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","CreateRAMCLASSIFICATIONRequest"));
        oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
        // The same fixed build string is set on all five descriptors.
        oper.setOption("buildNum","cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATION"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","CreateRAMCLASSIFICATIONResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATIONPortType"));
        // Document style: the message body carries the input element itself, rather than a wrapper
        // element named after the operation.
        oper.setStyle(Style.DOCUMENT);
        return oper;
    }

    /**
     * Same shape as the create builder, for the delete operation and its Delete request and
     * response types.
     */
    private static OperationDesc _deleteRAMCLASSIFICATION1Op() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc[] params = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCLASSIFICATIONType"), DeleteRAMCLASSIFICATIONType.class, false, false, false, false, true, false)
        };
        params[0].setOption("partName","DeleteRAMCLASSIFICATION");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMCLASSIFICATION");
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCLASSIFICATIONResponseType"), DeleteRAMCLASSIFICATIONResponseType.class, true, false, false, false, true, false);
        param.setOption("partName","DeleteRAMCLASSIFICATIONResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMCLASSIFICATIONResponse");
        FaultDesc[] faultsArray = new FaultDesc[] {
            
        };
        oper = new OperationDesc("deleteRAMCLASSIFICATION", QNameTable.createQName("", "DeleteRAMCLASSIFICATION"), params, param, faultsArray, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","DeleteRAMCLASSIFICATIONRequest"));
        oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
        oper.setOption("buildNum","cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATION"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","DeleteRAMCLASSIFICATIONResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATIONPortType"));
        oper.setStyle(Style.DOCUMENT);
        return oper;
    }

    /**
     * Same shape as the create builder, for the query operation. Its input type,
     * QueryRAMCLASSIFICATIONType, relies on the query types registered in initTypeMappings.
     */
    private static OperationDesc _queryRAMCLASSIFICATION2Op() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc[] params = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCLASSIFICATIONType"), QueryRAMCLASSIFICATIONType.class, false, false, false, false, true, false)
        };
        params[0].setOption("partName","QueryRAMCLASSIFICATION");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMCLASSIFICATION");
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATIONResponseType"), QueryRAMCLASSIFICATIONResponseType.class, true, false, false, false, true, false);
        param.setOption("partName","QueryRAMCLASSIFICATIONResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMCLASSIFICATIONResponse");
        FaultDesc[] faultsArray = new FaultDesc[] {
            
        };
        oper = new OperationDesc("queryRAMCLASSIFICATION", QNameTable.createQName("", "QueryRAMCLASSIFICATION"), params, param, faultsArray, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","QueryRAMCLASSIFICATIONRequest"));
        oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
        oper.setOption("buildNum","cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATION"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","QueryRAMCLASSIFICATIONResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATIONPortType"));
        oper.setStyle(Style.DOCUMENT);
        return oper;
    }

    /**
     * Same shape as the create builder, for the sync operation and its Sync request and response
     * types.
     */
    private static OperationDesc _syncRAMCLASSIFICATION3Op() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc[] params = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCLASSIFICATIONType"), SyncRAMCLASSIFICATIONType.class, false, false, false, false, true, false)
        };
        params[0].setOption("partName","SyncRAMCLASSIFICATION");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMCLASSIFICATION");
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCLASSIFICATIONResponseType"), SyncRAMCLASSIFICATIONResponseType.class, true, false, false, false, true, false);
        param.setOption("partName","SyncRAMCLASSIFICATIONResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMCLASSIFICATIONResponse");
        FaultDesc[] faultsArray = new FaultDesc[] {
            
        };
        oper = new OperationDesc("syncRAMCLASSIFICATION", QNameTable.createQName("", "SyncRAMCLASSIFICATION"), params, param, faultsArray, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","SyncRAMCLASSIFICATIONRequest"));
        oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
        oper.setOption("buildNum","cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATION"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","SyncRAMCLASSIFICATIONResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATIONPortType"));
        oper.setStyle(Style.DOCUMENT);
        return oper;
    }

    /**
     * Same shape as the create builder, for the update operation and its Update request and
     * response types.
     */
    private static OperationDesc _updateRAMCLASSIFICATION4Op() {
        OperationDesc oper;
        ParameterDesc param;
        ParameterDesc[] params = new ParameterDesc[] {
            new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCLASSIFICATION"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCLASSIFICATIONType"), UpdateRAMCLASSIFICATIONType.class, false, false, false, false, true, false)
        };
        params[0].setOption("partName","UpdateRAMCLASSIFICATION");
        params[0].setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMCLASSIFICATION");
        param = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCLASSIFICATIONResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCLASSIFICATIONResponseType"), UpdateRAMCLASSIFICATIONResponseType.class, true, false, false, false, true, false);
        param.setOption("partName","UpdateRAMCLASSIFICATIONResponse");
        param.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMCLASSIFICATIONResponse");
        FaultDesc[] faultsArray = new FaultDesc[] {
            
        };
        oper = new OperationDesc("updateRAMCLASSIFICATION", QNameTable.createQName("", "UpdateRAMCLASSIFICATION"), params, param, faultsArray, null);
        oper.setOption("inputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","UpdateRAMCLASSIFICATIONRequest"));
        oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION");
        oper.setOption("buildNum","cf170819.19");
        oper.setOption("ServiceQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATION"));
        oper.setOption("outputMessageQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","UpdateRAMCLASSIFICATIONResponse"));
        oper.setOption("portTypeQName", QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION","RAMCLASSIFICATIONPortType"));
        oper.setStyle(Style.DOCUMENT);
        return oper;
    }

    /**
     * Registers every schema type the five operations use, all under the schema namespace. The set
     * covers enumerations, scalar wrappers, query wrappers, the record and set types, key types,
     * and the request and response types. getJavaType can only resolve names registered here; any
     * other name yields null.
     */
    private static void initTypeMappings() {
        typeMappings = new HashMap();
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"), ProcessingActionType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"), OperandModeType.class);
        // Two distinct schema names, ChangeIndicatorType and BooleanType, map to the primitive
        // boolean class. A reverse lookup from class to name is therefore ambiguous for this pair.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType"), boolean.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType"), QueryOperatorType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"), boolean.class);
        // This version type is carried as a plain String, with no wrapper class.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"), java.lang.String.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"), MXStringType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLangStringType"), MXLangStringType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType"), MXLongType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"), MXBooleanType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"), MXStringQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"), MXLongQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"), MXBooleanQueryType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSTRUCTUREType"), RAMCLASSIFICATION_CLASSSTRUCTUREType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSPECType"), RAMCLASSIFICATION_CLASSSPECType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSUSEWITHType"), RAMCLASSIFICATION_CLASSUSEWITHType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSPECUSEWITHType"), RAMCLASSIFICATION_CLASSSPECUSEWITHType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSetType"), RAMCLASSIFICATIONSetType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONQueryType"), RAMCLASSIFICATIONQueryType.class);
        // Local names that start with '>' name element types nested inside
        // RAMCLASSIFICATIONQueryType. The number of leading '>' grows with depth: one for
        // CLASSSTRUCTURE, and two for CLASSSPEC and CLASSUSEWITH beneath it. The key must match
        // that spelling exactly, because QName equality compares namespace and local name
        // character by character.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCLASSIFICATIONQueryType>CLASSSTRUCTURE"), _RAMCLASSIFICATIONQu_1134337859_CLASSSTRUCTURE.class);
        // These two entries are the second level of nesting, under CLASSSTRUCTURE within the query
        // type.
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMCLASSIFICATIONQueryType>CLASSSTRUCTURE>CLASSSPEC"), CLASSSPEC.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMCLASSIFICATIONQueryType>CLASSSTRUCTURE>CLASSUSEWITH"), CLASSUSEWITH.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREKeyType"), CLASSSTRUCTUREKeyType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREMboKeySetType"), CLASSSTRUCTUREMboKeySetType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCLASSIFICATIONType"), CreateRAMCLASSIFICATIONType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATIONType"), QueryRAMCLASSIFICATIONType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCLASSIFICATIONType"), SyncRAMCLASSIFICATIONType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCLASSIFICATIONType"), UpdateRAMCLASSIFICATIONType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCLASSIFICATIONType"), DeleteRAMCLASSIFICATIONType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCLASSIFICATIONResponseType"), CreateRAMCLASSIFICATIONResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCLASSIFICATIONResponseType"), QueryRAMCLASSIFICATIONResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCLASSIFICATIONResponseType"), SyncRAMCLASSIFICATIONResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCLASSIFICATIONResponseType"), DeleteRAMCLASSIFICATIONResponseType.class);
        typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCLASSIFICATIONResponseType"), UpdateRAMCLASSIFICATIONResponseType.class);
        // Wraps the completed map. Callers of getTypeMappings get this read-only view, and any put
        // through it throws UnsupportedOperationException.
        typeMappings = Collections.unmodifiableMap(typeMappings);
    }

    /**
     * Returns the shared read-only map itself, not a copy, so every caller sees the same instance.
     */
    public Map getTypeMappings() {
        return typeMappings;

    }

    /**
     * A single map lookup. The key matches when namespace URI and local part both equal those of a
     * registered QName; an unregistered name returns null.
     */
    public Class getJavaType(QName xmlName) {
        return (Class)(typeMappings.get(xmlName));
    }

    /**
     * Returns the operation map for a port, or null for any name other than the two registered
     * ports. Both registered ports yield the same map object.
     */
    public Map getOperationDescriptions(String portName) {
        return (Map)(operationDescriptions.get(portName));
    }

    /**
     * Does the lookup in two steps: first the port, then the operation within that port. For
     * example, a known port name with syncRAMCLASSIFICATION returns a one-element list holding the
     * sync descriptor.
     */
    public List getOperationDescriptions(String portName, String operationName) {
        Map map = (Map)(operationDescriptions.get(portName));
        // The port check keeps an unknown port from causing a NullPointerException. An unknown
        // operation name on a known port falls through to the inner map lookup, which also returns
        // null.
        if (map != null) {
            return (List)(map.get(operationName));
        } else {
            // An unknown port gives null here rather than an empty list, so callers must check for
            // null.
            return null;
        }
    }

}
