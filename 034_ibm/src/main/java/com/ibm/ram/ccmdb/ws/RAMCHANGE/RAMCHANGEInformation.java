/*
 * Static description of a SOAP web service, handed to the multiprotocol web services runtime
 * through the ServiceInformation interface. A static initializer builds two read-only tables once,
 * when the class is loaded. The first holds operation descriptions, keyed by port name and then by
 * operation name. The second maps XML schema type QNames to the Java classes that carry them.
 * There are five document-style operations (create, delete, query, sync and update), and each
 * takes one request element, returns one response element and declares no faults. The SOAP 1.1 and
 * SOAP 1.2 port names point to the same inner operation map. The instance accessors only read
 * these tables, and the lookups return null for keys they do not know.
 */
package com.ibm.ram.ccmdb.ws.RAMCHANGE;

import com.ibm.ram.ccmdb.ws.CreateRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.MXBooleanQueryType;
import com.ibm.ram.ccmdb.ws.MXBooleanType;
import com.ibm.ram.ccmdb.ws.MXStringQueryType;
import com.ibm.ram.ccmdb.ws.MXStringType;
import com.ibm.ram.ccmdb.ws.OperandModeType;
import com.ibm.ram.ccmdb.ws.ProcessingActionType;
import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.ccmdb.ws.QueryRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.RAMCHANGEQueryType;
import com.ibm.ram.ccmdb.ws.RAMCHANGESetType;
import com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType;
import com.ibm.ram.ccmdb.ws.SyncRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCHANGEResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMCHANGEType;
import com.ibm.ram.ccmdb.ws.WOCHANGEKeyType;
import com.ibm.ram.ccmdb.ws.WOCHANGEMboKeySetType;
import com.ibm.ram.ccmdb.ws._RAMCHANGEQueryType_WOCHANGE;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The ServiceInformation implementatin for the Service
 */
@SuppressWarnings("all")
public class RAMCHANGEInformation implements com.ibm.ws.webservices.multiprotocol.ServiceInformation {
	
	/**
	 * Outer map from port name to an inner Map, which maps operation name to a List of
	 * OperationDesc. After initOperationDescriptions ends, it holds an unmodifiable view, so a put
	 * on it throws UnsupportedOperationException.
	 */
	private static Map operationDescriptions;
	/**
	 * Maps an XML type QName to the Java Class bound to it, which is what getJavaType reads. After
	 * initTypeMappings ends, it holds an unmodifiable view.
	 */
	private static Map typeMappings;
	
	static {
		// Runs once, during class initialization and before any accessor can be called; the JVM's
		// class-initialization rules make the finished tables visible to every thread. Neither
		// init method reads the other's table, so their order does not matter.
		initOperationDescriptions();
		initTypeMappings();
	}
	
	/**
	 * Initialize the operation descriptions
	 */
	private static void initOperationDescriptions() {
	
		// Filled as a plain HashMap first, then swapped for a read-only view at the end of this
		// method.
		operationDescriptions = new HashMap();
	
		Map operations = new HashMap();
		// The same operations map object is registered again under the SOAP 1.2 port name below.
		// Entries put into it here therefore show up under both ports, and any change to one
		// port's operations changes the other's.
		operationDescriptions.put("RAMCHANGESOAP11Port", operations);
		List operationDescList;
		
		// The API returns a List per operation name; here each list gets exactly one
		// OperationDesc, built by the matching buildXxxOperation method.
		operationDescList = new ArrayList();
		operations.put("createRAMCHANGE", operationDescList);
		OperationDesc oper;
		oper = buildCreateOperation();
		operationDescList.add(oper);
		
		operationDescList = new ArrayList();
		operations.put("deleteRAMCHANGE", operationDescList);
		oper = buildDeleteOperation();
		operationDescList.add(oper);
		
		operationDescList = new ArrayList();
		operations.put("queryRAMCHANGE", operationDescList);
		oper = buildQueryOperation();
		operationDescList.add(oper);
		
		operationDescList = new ArrayList();
		operations.put("syncRAMCHANGE", operationDescList);
		oper = buildSyncOperation();
		operationDescList.add(oper);
		
		operationDescList = new ArrayList();
		operations.put("updateRAMCHANGE", operationDescList);
		oper = buildUpdateOperation();
		operationDescList.add(oper);
		
		// Reuses the same inner map rather than a copy, so both port names resolve to identical
		// descriptions.
		operationDescriptions.put("RAMCHANGESOAP12Port", operations);
	
		// Only the outer map is wrapped here; callers reach the inner map and lists through
		// getOperationDescriptions.
		operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
	}
	
	/**
	 * Builds the description of createRAMCHANGE: one request parameter bound to
	 * CreateRAMCHANGEType, a return bound to CreateRAMCHANGEResponseType, no faults, and document
	 * style. The other four builders follow this same pattern and change only the names and
	 * classes.
	 */
	private static OperationDesc buildCreateOperation() {
		OperationDesc oper = null;
		ParameterDesc[] params = new ParameterDesc[] {
			new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCHANGE"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCHANGEType"), CreateRAMCHANGEType.class, false, false, false, false, true, false),
		};
		// The part options tie the parameter to its WSDL message part. The string form is the
		// QName in {namespace}local notation, so it must stay in step with the QName passed to the
		// constructor above.
		params[0].setOption("partName","CreateRAMCHANGE");
		params[0].setOption("partQNameString","{http://www.ibm.com/maximo}CreateRAMCHANGE");
	
		// The response element is described the same way as the request, under the same schema
		// namespace, and is bound to the response Java class.
		ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCHANGEResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCHANGEResponseType"), CreateRAMCHANGEResponseType.class, true, false, false, false, true, false);
			returnDesc.setOption("partName","CreateRAMCHANGEResponse");
			returnDesc.setOption("partQNameString","{http://www.ibm.com/maximo}CreateRAMCHANGEResponse");
	
		// Zero-length array, so this operation declares no SOAP faults.
		com.ibm.ws.webservices.engine.description.FaultDesc[] faults = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
		
		// The operation's own QName uses an empty namespace, while the parameter and return QNames
		// use the schema namespace.
		oper = new OperationDesc("createRAMCHANGE", QNameTable.createQName("","CreateRAMCHANGE"), params, returnDesc, faults, null);
		// Message, service and port type QNames sit in the WSDL namespace, which differs from the
		// namespace used for elements and types; keeping the two apart is needed for these names
		// to match the service's WSDL.
		oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","CreateRAMCHANGERequest"));
		oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
		oper.setOption("buildNum","cf170819.19");
		oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGE"));
		oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","CreateRAMCHANGEResponse"));
		oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGEPortType"));
		// In document style, the body carries the request element described above directly, rather
		// than wrapping it in an element named after the operation.
		oper.setStyle(Style.DOCUMENT);
		return oper;	
	}	
	/**
	 * Same shape as buildCreateOperation, using the Delete request and response element names and
	 * classes.
	 */
	private static OperationDesc buildDeleteOperation() {
		OperationDesc oper = null;
		ParameterDesc[] params = new ParameterDesc[] {
			new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCHANGE"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCHANGEType"), DeleteRAMCHANGEType.class, false, false, false, false, true, false),
		};
		params[0].setOption("partName","DeleteRAMCHANGE");
		params[0].setOption("partQNameString","{http://www.ibm.com/maximo}DeleteRAMCHANGE");
	
		ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCHANGEResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCHANGEResponseType"), DeleteRAMCHANGEResponseType.class, true, false, false, false, true, false);
			returnDesc.setOption("partName","DeleteRAMCHANGEResponse");
			returnDesc.setOption("partQNameString","{http://www.ibm.com/maximo}DeleteRAMCHANGEResponse");
	
		com.ibm.ws.webservices.engine.description.FaultDesc[] faults = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
		
		oper = new OperationDesc("deleteRAMCHANGE", QNameTable.createQName("","DeleteRAMCHANGE"), params, returnDesc, faults, null);
		oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","DeleteRAMCHANGERequest"));
		oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
		oper.setOption("buildNum","cf170819.19");
		oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGE"));
		oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","DeleteRAMCHANGEResponse"));
		oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGEPortType"));
		oper.setStyle(Style.DOCUMENT);
		return oper;	
	}	
	/**
	 * Same shape as buildCreateOperation, using the Query request and response element names and
	 * classes.
	 */
	private static OperationDesc buildQueryOperation() {
		OperationDesc oper = null;
		ParameterDesc[] params = new ParameterDesc[] {
			new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCHANGE"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCHANGEType"), QueryRAMCHANGEType.class, false, false, false, false, true, false),
		};
		params[0].setOption("partName","QueryRAMCHANGE");
		params[0].setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMCHANGE");
	
		ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCHANGEResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCHANGEResponseType"), QueryRAMCHANGEResponseType.class, true, false, false, false, true, false);
			returnDesc.setOption("partName","QueryRAMCHANGEResponse");
			returnDesc.setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMCHANGEResponse");
	
		com.ibm.ws.webservices.engine.description.FaultDesc[] faults = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
		
		oper = new OperationDesc("queryRAMCHANGE", QNameTable.createQName("","QueryRAMCHANGE"), params, returnDesc, faults, null);
		oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","QueryRAMCHANGERequest"));
		oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
		oper.setOption("buildNum","cf170819.19");
		oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGE"));
		oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","QueryRAMCHANGEResponse"));
		oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGEPortType"));
		oper.setStyle(Style.DOCUMENT);
		return oper;	
	}	
	/**
	 * Same shape as buildCreateOperation, using the Sync request and response element names and
	 * classes.
	 */
	private static OperationDesc buildSyncOperation() {
		OperationDesc oper = null;
		ParameterDesc[] params = new ParameterDesc[] {
			new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCHANGE"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCHANGEType"), SyncRAMCHANGEType.class, false, false, false, false, true, false),
		};
		params[0].setOption("partName","SyncRAMCHANGE");
		params[0].setOption("partQNameString","{http://www.ibm.com/maximo}SyncRAMCHANGE");
	
		ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCHANGEResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCHANGEResponseType"), SyncRAMCHANGEResponseType.class, true, false, false, false, true, false);
			returnDesc.setOption("partName","SyncRAMCHANGEResponse");
			returnDesc.setOption("partQNameString","{http://www.ibm.com/maximo}SyncRAMCHANGEResponse");
	
		com.ibm.ws.webservices.engine.description.FaultDesc[] faults = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
		
		oper = new OperationDesc("syncRAMCHANGE", QNameTable.createQName("","SyncRAMCHANGE"), params, returnDesc, faults, null);
		oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","SyncRAMCHANGERequest"));
		oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
		oper.setOption("buildNum","cf170819.19");
		oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGE"));
		oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","SyncRAMCHANGEResponse"));
		oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGEPortType"));
		oper.setStyle(Style.DOCUMENT);
		return oper;	
	}	
	/**
	 * Same shape as buildCreateOperation, using the Update request and response element names and
	 * classes.
	 */
	private static OperationDesc buildUpdateOperation() {
		OperationDesc oper = null;
		ParameterDesc[] params = new ParameterDesc[] {
			new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCHANGE"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCHANGEType"), UpdateRAMCHANGEType.class, false, false, false, false, true, false),
		};
		params[0].setOption("partName","UpdateRAMCHANGE");
		params[0].setOption("partQNameString","{http://www.ibm.com/maximo}UpdateRAMCHANGE");
	
		ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCHANGEResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCHANGEResponseType"), UpdateRAMCHANGEResponseType.class, true, false, false, false, true, false);
			returnDesc.setOption("partName","UpdateRAMCHANGEResponse");
			returnDesc.setOption("partQNameString","{http://www.ibm.com/maximo}UpdateRAMCHANGEResponse");
	
		com.ibm.ws.webservices.engine.description.FaultDesc[] faults = new com.ibm.ws.webservices.engine.description.FaultDesc[0];
		
		oper = new OperationDesc("updateRAMCHANGE", QNameTable.createQName("","UpdateRAMCHANGE"), params, returnDesc, faults, null);
		oper.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","UpdateRAMCHANGERequest"));
		oper.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMCHANGE");
		oper.setOption("buildNum","cf170819.19");
		oper.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGE"));
		oper.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","UpdateRAMCHANGEResponse"));
		oper.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE","RAMCHANGEPortType"));
		oper.setStyle(Style.DOCUMENT);
		return oper;	
	}
	/**
	 * Initializes the type mappings
	 */
	private static void initTypeMappings() {
		// Keys are QNames built with QNameTable.createQName, and the lookup in getJavaType matches
		// on namespace URI and local part.
		typeMappings = new HashMap();
	
		QName qn;
		
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
		typeMappings.put(qn, ProcessingActionType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
		typeMappings.put(qn, OperandModeType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
		// ChangeIndicatorType and BooleanType both map to the primitive boolean.class, so
		// getJavaType returns a primitive class for them, not java.lang.Boolean; MaximoVersionType
		// below maps to String.
		typeMappings.put(qn, boolean.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
		typeMappings.put(qn, QueryOperatorType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
		typeMappings.put(qn, boolean.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
		typeMappings.put(qn, String.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
		typeMappings.put(qn, MXStringType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType");
		typeMappings.put(qn, MXBooleanType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType");
		typeMappings.put(qn, MXStringQueryType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType");
		typeMappings.put(qn, MXBooleanQueryType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGE_WOCHANGEType");
		typeMappings.put(qn, RAMCHANGE_WOCHANGEType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESetType");
		typeMappings.put(qn, RAMCHANGESetType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGEQueryType");
		typeMappings.put(qn, RAMCHANGEQueryType.class);
		// The local name beginning with '>' names the anonymous type declared inside the WOCHANGE
		// element of RAMCHANGEQueryType. Its Java class uses underscores in place of the '>'
		// characters.
		qn = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCHANGEQueryType>WOCHANGE");
		typeMappings.put(qn, _RAMCHANGEQueryType_WOCHANGE.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGEKeyType");
		typeMappings.put(qn, WOCHANGEKeyType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGEMboKeySetType");
		typeMappings.put(qn, WOCHANGEMboKeySetType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCHANGEType");
		typeMappings.put(qn, CreateRAMCHANGEType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCHANGEType");
		typeMappings.put(qn, QueryRAMCHANGEType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCHANGEType");
		typeMappings.put(qn, SyncRAMCHANGEType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCHANGEType");
		typeMappings.put(qn, UpdateRAMCHANGEType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCHANGEType");
		typeMappings.put(qn, DeleteRAMCHANGEType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMCHANGEResponseType");
		typeMappings.put(qn, CreateRAMCHANGEResponseType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMCHANGEResponseType");
		typeMappings.put(qn, QueryRAMCHANGEResponseType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMCHANGEResponseType");
		typeMappings.put(qn, SyncRAMCHANGEResponseType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMCHANGEResponseType");
		typeMappings.put(qn, DeleteRAMCHANGEResponseType.class);
		qn = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMCHANGEResponseType");
		typeMappings.put(qn, UpdateRAMCHANGEResponseType.class);
	
		// From here on the map cannot be changed, and any put made through getTypeMappings throws
		// UnsupportedOperationException.
		typeMappings = Collections.unmodifiableMap(typeMappings);
	}
	/**
	 * Returns the shared read-only view itself, not a copy, so every caller sees the same mapping.
	 */
	public java.util.Map getTypeMappings() {
		return typeMappings;
	}
	
	public Class getJavaType(javax.xml.namespace.QName xmlName)
	{
		return (Class) typeMappings.get(xmlName);
	}
	
	/**
	 * Returns the inner operation map for a port. Both RAMCHANGESOAP11Port and RAMCHANGESOAP12Port
	 * yield the same map object, and any other name yields null.
	 */
	public java.util.Map getOperationDescriptions(String portName) {
		return (Map) operationDescriptions.get(portName);
	}
	
	/**
	 * Two-step lookup: first the port, then the operation name. For example,
	 * ("RAMCHANGESOAP12Port", "queryRAMCHANGE") returns the one-element list holding the query
	 * description, while "QueryRAMCHANGE" returns null because the keys start with a lower-case
	 * letter.
	 */
	public java.util.List getOperationDescriptions(String portName, String operationName) {
		java.util.Map map = (Map) operationDescriptions.get(portName);
		// Guards against an unknown port name, which would otherwise throw a NullPointerException
		// on the second get.
		if (map != null) {
			return (java.util.List) map.get(operationName);
		}
		return null;
	}
}
