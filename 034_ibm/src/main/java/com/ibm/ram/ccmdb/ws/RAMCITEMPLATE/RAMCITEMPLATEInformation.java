/*
 * Builds, once at class load, two shared read-only lookup tables that describe a document-style
 * SOAP service to the web-services engine. The first maps each of two port names to one map that
 * goes from operation name to a one-element list holding that operation's OperationDesc. The
 * second maps XML qualified type names to the Java classes used for them. The static initializer
 * fills both tables before any method can run. The public methods only read these tables and
 * return null when a port, operation or type is not present.
 */
package com.ibm.ram.ccmdb.ws.RAMCITEMPLATE;

import com.ibm.ram.ccmdb.ws.CreateRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.QueryRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.SyncRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMCITEMPLATEType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCITEMPLATEResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCITEMPLATEType;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Instances carry no state of their own, so every instance returns the very same map and list
 * objects from the static tables.
 */
public class RAMCITEMPLATEInformation implements ServiceInformation {

    /**
     * Holds a writable HashMap while initOperationDescriptions fills it, then is reassigned to an
     * unmodifiable view of that map.
     */
    private static Map operationDescriptions;
    /**
     * Follows the same pattern as operationDescriptions: filled as a HashMap, then replaced by an
     * unmodifiable view in initTypeMappings.
     */
    private static Map typeMappings;

    static {
      // Neither init method reads the other's table, so their order does not matter; if either
      // throws, class initialization fails and the class cannot be used.
      initOperationDescriptions();
      initTypeMappings();
    }

    private static void initOperationDescriptions() {

      // The field is assigned directly, so it briefly points at the writable map until the wrap at
      // the end of this method.
      operationDescriptions = new HashMap();
      {
        // One map keyed by operation name; it is later registered under both port names, so the
        // two ports see the same map object.
        Map operationsByName = new HashMap();
        operationDescriptions.put("RAMCITEMPLATESOAP11Port",operationsByName);
        {
          // Each operation name maps to a List even though only one descriptor is added, because
          // getOperationDescriptions(port, operation) hands back this List type.
          java.util.List operations = new java.util.ArrayList();
          operationsByName.put("createRAMCITEMPLATE",operations);
          operations.add(buildCreateOperation());
        }
        {
          java.util.List operations = new java.util.ArrayList();
          operationsByName.put("deleteRAMCITEMPLATE",operations);
          operations.add(buildDeleteOperation());
        }
        {
          java.util.List operations = new java.util.ArrayList();
          operationsByName.put("queryRAMCITEMPLATE",operations);
          operations.add(buildQueryOperation());
        }
        {
          java.util.List operations = new java.util.ArrayList();
          operationsByName.put("syncRAMCITEMPLATE",operations);
          operations.add(buildSyncOperation());
        }
        {
          java.util.List operations = new java.util.ArrayList();
          operationsByName.put("updateRAMCITEMPLATE",operations);
          operations.add(buildUpdateOperation());
        }
        // both ports share the same operation map
        operationDescriptions.put("RAMCITEMPLATESOAP12Port",operationsByName);
      }
      // The wrap covers the outer port map only; the per-port HashMap and the ArrayLists inside it
      // are the same objects that were put there above.
      operationDescriptions = java.util.Collections.unmodifiableMap(operationDescriptions);

    }

    /**
     * Assembles the descriptor for the create operation: one input parameter, one return value, no
     * faults, plus options that name the WSDL messages, service and port type; the other four
     * build methods follow the same shape with their own names and classes.
     */
    private static OperationDesc buildCreateOperation() {
      OperationDesc oper = null;
      ParameterDesc[] params = new ParameterDesc[] {    
        new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCITEMPLATE"),
                               (byte) 1,
                               QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCITEMPLATEType"),
                               CreateRAMCITEMPLATEType.class,
                               false, false,false, false,true,false)
            };
      // partQNameString is the same element QName written as {namespace}localPart, so it must be
      // kept in step with the QName in the constructor above.
      params[0].setOption("partName","CreateRAMCITEMPLATE");
      params[0].setOption("partQNameString","{http://www.ibm.com/maximo}CreateRAMCITEMPLATE");
      // The return descriptor differs from the input one only in its names, its mode byte (2
      // instead of 1) and its first boolean flag (true instead of false).
      ParameterDesc returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCITEMPLATEResponse"),
                                                         (byte) 2,
                                                         QNameTable.createQName("http://www.ibm.com/maximo","CreateRAMCITEMPLATEResponseType"),
                                                         CreateRAMCITEMPLATEResponseType.class,
                                                         true,false,false,false,true,false);
      returnParam.setOption("partName","CreateRAMCITEMPLATEResponse");
      returnParam.setOption("partQNameString","{http://www.ibm.com/maximo}CreateRAMCITEMPLATEResponse");
      // An empty array means the operation declares no faults.
      FaultDesc[] faults = new FaultDesc[0];

      

      // The operation's own element QName uses an empty namespace, unlike the parameter and
      // message names.
      oper = new OperationDesc("createRAMCITEMPLATE", 
      QNameTable.createQName("","CreateRAMCITEMPLATE"), 
      params, 
      returnParam, 
      faults,
      null);
      oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "CreateRAMCITEMPLATERequest"));
      oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
      // The same literal is set on all five descriptors.
      oper.setOption("buildNum","cf170819.19");
      oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATE"));
      oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "CreateRAMCITEMPLATEResponse"));
      oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATEPortType"));
      // Document style is set after the options; all five operations use it.
      oper.setStyle(Style.DOCUMENT);

      return oper;
    }

    /**
     * Same shape as buildCreateOperation, with the Delete request and response element names and
     * the DeleteRAMCITEMPLATEType and DeleteRAMCITEMPLATEResponseType classes.
     */
    private static OperationDesc buildDeleteOperation() {
      OperationDesc oper = null;
      ParameterDesc[] params = new ParameterDesc[] {    
        new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCITEMPLATE"),
                               (byte) 1,
                               QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCITEMPLATEType"),
                               DeleteRAMCITEMPLATEType.class,
                               false, false,false, false,true,false)
            };
      // Must match the element QName given to the input ParameterDesc.
      params[0].setOption("partName","DeleteRAMCITEMPLATE");
      params[0].setOption("partQNameString","{http://www.ibm.com/maximo}DeleteRAMCITEMPLATE");
      ParameterDesc returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCITEMPLATEResponse"),
                                                         (byte) 2,
                                                         QNameTable.createQName("http://www.ibm.com/maximo","DeleteRAMCITEMPLATEResponseType"),
                                                         DeleteRAMCITEMPLATEResponseType.class,
                                                         true,false,false,false,true,false);
      returnParam.setOption("partName","DeleteRAMCITEMPLATEResponse");
      returnParam.setOption("partQNameString","{http://www.ibm.com/maximo}DeleteRAMCITEMPLATEResponse");
      // No faults are declared for delete either.
      FaultDesc[] faults = new FaultDesc[0];

      

      oper = new OperationDesc("deleteRAMCITEMPLATE", 
      QNameTable.createQName("","DeleteRAMCITEMPLATE"), 
      params, 
      returnParam, 
      faults,
      null);
      // Input and output message names follow the pattern Delete...Request and Delete...Response
      // within the wsdl namespace.
      oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "DeleteRAMCITEMPLATERequest"));
      oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
      oper.setOption("buildNum","cf170819.19");
      oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATE"));
      oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "DeleteRAMCITEMPLATEResponse"));
      oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATEPortType"));
      oper.setStyle(Style.DOCUMENT);

      return oper;
    }

    /**
     * Same shape as buildCreateOperation, using the Query element names and the
     * QueryRAMCITEMPLATEType and QueryRAMCITEMPLATEResponseType classes.
     */
    private static OperationDesc buildQueryOperation() {
      OperationDesc oper = null;
      ParameterDesc[] params = new ParameterDesc[] {    
        new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCITEMPLATE"),
                               (byte) 1,
                               QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCITEMPLATEType"),
                               QueryRAMCITEMPLATEType.class,
                               false, false,false, false,true,false)
            };
      params[0].setOption("partName","QueryRAMCITEMPLATE");
      params[0].setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMCITEMPLATE");
      // The response class here must agree with the QueryRAMCITEMPLATEResponseType entry in
      // initTypeMappings for the same QName.
      ParameterDesc returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCITEMPLATEResponse"),
                                                         (byte) 2,
                                                         QNameTable.createQName("http://www.ibm.com/maximo","QueryRAMCITEMPLATEResponseType"),
                                                         QueryRAMCITEMPLATEResponseType.class,
                                                         true,false,false,false,true,false);
      returnParam.setOption("partName","QueryRAMCITEMPLATEResponse");
      returnParam.setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMCITEMPLATEResponse");
      FaultDesc[] faults = new FaultDesc[0];

      

      // The name given first is the key this descriptor is stored under in
      // initOperationDescriptions: queryRAMCITEMPLATE.
      oper = new OperationDesc("queryRAMCITEMPLATE", 
      QNameTable.createQName("","QueryRAMCITEMPLATE"), 
      params, 
      returnParam, 
      faults,
      null);
      oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "QueryRAMCITEMPLATERequest"));
      oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
      oper.setOption("buildNum","cf170819.19");
      oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATE"));
      oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "QueryRAMCITEMPLATEResponse"));
      oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATEPortType"));
      oper.setStyle(Style.DOCUMENT);

      return oper;
    }

    /**
     * Same shape as buildCreateOperation, using the Sync element names and the
     * SyncRAMCITEMPLATEType and SyncRAMCITEMPLATEResponseType classes.
     */
    private static OperationDesc buildSyncOperation() {
      OperationDesc oper = null;
      ParameterDesc[] params = new ParameterDesc[] {    
        new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCITEMPLATE"),
                               (byte) 1,
                               QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCITEMPLATEType"),
                               SyncRAMCITEMPLATEType.class,
                               false, false,false, false,true,false)
            };
      params[0].setOption("partName","SyncRAMCITEMPLATE");
      params[0].setOption("partQNameString","{http://www.ibm.com/maximo}SyncRAMCITEMPLATE");
      // Mode byte 2 and the leading true flag mark this as the return descriptor, as in the other
      // build methods.
      ParameterDesc returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCITEMPLATEResponse"),
                                                         (byte) 2,
                                                         QNameTable.createQName("http://www.ibm.com/maximo","SyncRAMCITEMPLATEResponseType"),
                                                         SyncRAMCITEMPLATEResponseType.class,
                                                         true,false,false,false,true,false);
      returnParam.setOption("partName","SyncRAMCITEMPLATEResponse");
      returnParam.setOption("partQNameString","{http://www.ibm.com/maximo}SyncRAMCITEMPLATEResponse");
      FaultDesc[] faults = new FaultDesc[0];

      

      // Stored under the key syncRAMCITEMPLATE, so a lookup with a differently cased name returns
      // null.
      oper = new OperationDesc("syncRAMCITEMPLATE", 
      QNameTable.createQName("","SyncRAMCITEMPLATE"), 
      params, 
      returnParam, 
      faults,
      null);
      oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "SyncRAMCITEMPLATERequest"));
      oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
      oper.setOption("buildNum","cf170819.19");
      oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATE"));
      oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "SyncRAMCITEMPLATEResponse"));
      oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATEPortType"));
      oper.setStyle(Style.DOCUMENT);

      return oper;
    }

    /**
     * Same shape as buildCreateOperation, using the Update element names and the
     * UpdateRAMCITEMPLATEType and UpdateRAMCITEMPLATEResponseType classes.
     */
    private static OperationDesc buildUpdateOperation() {
      OperationDesc oper = null;
      ParameterDesc[] params = new ParameterDesc[] {    
        new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCITEMPLATE"),
                               (byte) 1,
                               QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCITEMPLATEType"),
                               UpdateRAMCITEMPLATEType.class,
                               false, false,false, false,true,false)
            };
      params[0].setOption("partName","UpdateRAMCITEMPLATE");
      params[0].setOption("partQNameString","{http://www.ibm.com/maximo}UpdateRAMCITEMPLATE");
      // The response type QName and class here must match the UpdateRAMCITEMPLATEResponseType
      // entry in the type table.
      ParameterDesc returnParam = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCITEMPLATEResponse"),
                                                         (byte) 2,
                                                         QNameTable.createQName("http://www.ibm.com/maximo","UpdateRAMCITEMPLATEResponseType"),
                                                         UpdateRAMCITEMPLATEResponseType.class,
                                                         true,false,false,false,true,false);
      returnParam.setOption("partName","UpdateRAMCITEMPLATEResponse");
      returnParam.setOption("partQNameString","{http://www.ibm.com/maximo}UpdateRAMCITEMPLATEResponse");
      FaultDesc[] faults = new FaultDesc[0];

      

      oper = new OperationDesc("updateRAMCITEMPLATE", 
      QNameTable.createQName("","UpdateRAMCITEMPLATE"), 
      params, 
      returnParam, 
      faults,
      null);
      oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "UpdateRAMCITEMPLATERequest"));
      oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE");
      oper.setOption("buildNum","cf170819.19");
      oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATE"));
      oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "UpdateRAMCITEMPLATEResponse"));
      oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATEPortType"));
      // Last build method; its descriptor is stored under updateRAMCITEMPLATE for both ports.
      oper.setStyle(Style.DOCUMENT);

      return oper;
    }

    private static void initTypeMappings() {

      typeMappings = new HashMap();
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"), com.ibm.ram.ccmdb.ws.ProcessingActionType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"), com.ibm.ram.ccmdb.ws.OperandModeType.class);
      // Maps to the primitive boolean class rather than java.lang.Boolean, so getJavaType returns
      // boolean.class for this type name.
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType"), java.lang.Boolean.TYPE);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType"), com.ibm.ram.ccmdb.ws.QueryOperatorType.class);
      // Also resolves to primitive boolean, so two distinct XML types share one Java type here.
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"), java.lang.Boolean.TYPE);
      // This type resolves to plain String rather than a generated class.
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"), java.lang.String.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"), com.ibm.ram.ccmdb.ws.MXStringType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType"), com.ibm.ram.ccmdb.ws.MXLongType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"), com.ibm.ram.ccmdb.ws.MXBooleanType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"), com.ibm.ram.ccmdb.ws.MXStringQueryType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"), com.ibm.ram.ccmdb.ws.MXLongQueryType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"), com.ibm.ram.ccmdb.ws.MXBooleanQueryType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATE_CITEMPLATEType"), com.ibm.ram.ccmdb.ws.RAMCITEMPLATE_CITEMPLATEType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATESetType"), com.ibm.ram.ccmdb.ws.RAMCITEMPLATESetType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATEQueryType"), com.ibm.ram.ccmdb.ws.RAMCITEMPLATEQueryType.class);
      // The local part begins with '>' and must be looked up with exactly this string, including
      // both '>' characters, to get the generated class.
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCITEMPLATEQueryType>CITEMPLATE"), com.ibm.ram.ccmdb.ws._RAMCITEMPLATEQueryT_1058747517_CITEMPLATE.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATEKeyType"), com.ibm.ram.ccmdb.ws.CITEMPLATEKeyType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATEMboKeySetType"), com.ibm.ram.ccmdb.ws.CITEMPLATEMboKeySetType.class);
      // The request and response types for all five operations are listed here too, matching the
      // classes given to the ParameterDescs in the build methods.
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCITEMPLATEType"), com.ibm.ram.ccmdb.ws.CreateRAMCITEMPLATEType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCITEMPLATEType"), com.ibm.ram.ccmdb.ws.QueryRAMCITEMPLATEType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCITEMPLATEType"), com.ibm.ram.ccmdb.ws.SyncRAMCITEMPLATEType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCITEMPLATEType"), com.ibm.ram.ccmdb.ws.UpdateRAMCITEMPLATEType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCITEMPLATEType"), com.ibm.ram.ccmdb.ws.DeleteRAMCITEMPLATEType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCITEMPLATEResponseType"), com.ibm.ram.ccmdb.ws.CreateRAMCITEMPLATEResponseType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCITEMPLATEResponseType"), com.ibm.ram.ccmdb.ws.QueryRAMCITEMPLATEResponseType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCITEMPLATEResponseType"), com.ibm.ram.ccmdb.ws.SyncRAMCITEMPLATEResponseType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCITEMPLATEResponseType"), com.ibm.ram.ccmdb.ws.DeleteRAMCITEMPLATEResponseType.class);
      typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCITEMPLATEResponseType"), com.ibm.ram.ccmdb.ws.UpdateRAMCITEMPLATEResponseType.class);
  
      // After this wrap, calling put on the returned map throws UnsupportedOperationException.
      typeMappings = java.util.Collections.unmodifiableMap(typeMappings);
     
    }
  
    /**
     * Returns the shared unmodifiable map itself, not a copy.
     */
    public Map getTypeMappings() {
      return typeMappings;
    }

    public Class getJavaType(QName xmlType) {
      return (Class) typeMappings.get(xmlType);
    }

    /**
     * Returns the per-port operation map; both known port names return the same map object, and
     * any other name, including null, returns null.
     */
    public Map getOperationDescriptions(String portName) {
      return (Map) operationDescriptions.get(portName);
    }
    
    /**
     * For example, RAMCITEMPLATESOAP12Port with queryRAMCITEMPLATE returns the same one-element
     * list as the SOAP11 port would, because both ports share one inner map.
     */
    public java.util.List getOperationDescriptions(String portName, String operationName) {
      Map operations = (Map) operationDescriptions.get(portName);
      // The null check keeps an unknown port from causing a NullPointerException; an unknown
      // operation on a known port also yields null through the inner get.
      if (operations != null) {
        return (java.util.List) operations.get(operationName);
      }
      // Reached only when the port name is not one of the two registered names.
      return null;
    }
}
