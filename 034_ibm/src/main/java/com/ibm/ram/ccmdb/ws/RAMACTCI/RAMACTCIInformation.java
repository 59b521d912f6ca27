/*
 * Describes one document-style query operation and the table that maps XML schema type names to
 * Java classes for its messages. The static initializer fills both maps once, when the class
 * loads. It builds the operation descriptions first and the type mappings second, and wraps each
 * map as unmodifiable. The instance methods only read this shared static state. An operation is
 * looked up by port name and then by operation name, which yields a List of OperationDesc.
 */
package com.ibm.ram.ccmdb.ws.RAMACTCI;

import com.ibm.ram.ccmdb.ws.MXBooleanQueryType;
import com.ibm.ram.ccmdb.ws.MXBooleanType;
import com.ibm.ram.ccmdb.ws.MXDateTimeQueryType;
import com.ibm.ram.ccmdb.ws.MXDateTimeType;
import com.ibm.ram.ccmdb.ws.MXLongQueryType;
import com.ibm.ram.ccmdb.ws.MXLongType;
import com.ibm.ram.ccmdb.ws.MXStringQueryType;
import com.ibm.ram.ccmdb.ws.MXStringType;
import com.ibm.ram.ccmdb.ws.OMPCIRLN;
import com.ibm.ram.ccmdb.ws.OperandModeType;
import com.ibm.ram.ccmdb.ws.ProcessingActionType;
import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMACTCIType;
import com.ibm.ram.ccmdb.ws.RAMACTCIQueryType;
import com.ibm.ram.ccmdb.ws.RAMACTCISetType;
import com.ibm.ram.ccmdb.ws.RAMACTCI_ACTCIType;
import com.ibm.ram.ccmdb.ws.RAMACTCI_OMPCIRLNType;
import com.ibm.ram.ccmdb.ws._RAMACTCIQueryType_ACTCI;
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

public class RAMACTCIInformation implements ServiceInformation {
	/**
	 * Maps a port name to an inner map, which maps an operation name to a List of OperationDesc.
	 * Only the outer map is wrapped read-only; the inner maps and lists are the plain HashMap and
	 * ArrayList instances created during initialization.
	 */
	private static Map operationDescriptions;
	/**
	 * Keyed by QName, whose equality compares namespace and local part, and valued by Class.
	 * Several schema names resolve to a primitive or JDK class instead of a type from this
	 * package.
	 */
	private static Map typeMappings;

	static{ 
		// Both initializers must finish before any instance method runs, because the getters
		// dereference these fields without a null check.
		initOperationDescriptions();
		initTypeMappings();
	}

	private static void initOperationDescriptions(){
		operationDescriptions = new HashMap();
			Map inner0 = new HashMap();
		// The same inner0 instance is registered again under the second port name, so both ports
		// share one operation table; anything added to inner0 shows up under both.
		operationDescriptions.put("RAMACTCISOAP11Port",inner0);
			List list0 = new ArrayList();
			inner0.put("queryRAMACTCI",list0);
				OperationDesc queryRAMACTCI0Op = _queryRAMACTCI0Op();
			list0.add(queryRAMACTCI0Op);
		operationDescriptions.put("RAMACTCISOAP12Port",inner0);
		// Once wrapped, any put on the outer map throws UnsupportedOperationException, so every
		// port must be registered above this line.
		operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
	}

	/**
	 * Builds the description for queryRAMACTCI: one parameter carried in the QueryRAMACTCI element
	 * of type QueryRAMACTCIType, a return value in the QueryRAMACTCIResponse element of type
	 * QueryRAMACTCIResponseType, and an empty fault array.
	 */
	private static OperationDesc _queryRAMACTCI0Op(){
		OperationDesc queryRAMACTCI0Op = null;
		ParameterDesc[] _params0 = new ParameterDesc[] {
			new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMACTCI"), (byte) 1, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMACTCIType"), QueryRAMACTCIType.class, false, false, false, false, true, false ), 		};
		// The partName and partQNameString options bind the parameter to its message part by name
		// and by fully qualified element name.
		_params0[0].setOption("partName","QueryRAMACTCI");
		_params0[0].setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMACTCI");
		ParameterDesc _returnDesc0 = new ParameterDesc(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMACTCIResponse"), (byte) 2, QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMACTCIResponseType"), QueryRAMACTCIResponseType.class, true, false, false, false, true, false);
		_returnDesc0.setOption("partName","QueryRAMACTCIResponse");
		_returnDesc0.setOption("partQNameString","{http://www.ibm.com/maximo}QueryRAMACTCIResponse");
		FaultDesc[] _faults0 = new FaultDesc[] {   
		};
		// The operation's own QName has an empty namespace, while its input and output message
		// names set below use the wsdl/RAMACTCI namespace.
		queryRAMACTCI0Op = new OperationDesc("queryRAMACTCI", QNameTable.createQName("", "QueryRAMACTCI"),_params0,_returnDesc0,_faults0,null);
		queryRAMACTCI0Op.setOption("inputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI", "QueryRAMACTCIRequest"));
		queryRAMACTCI0Op.setOption("targetNamespace","http://www.ibm.com/maximo/wsdl/RAMACTCI");
		queryRAMACTCI0Op.setOption("buildNum","cf170819.19");
		queryRAMACTCI0Op.setOption("ServiceQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI", "RAMACTCI"));
		queryRAMACTCI0Op.setOption("outputMessageQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI", "QueryRAMACTCIResponse"));
		queryRAMACTCI0Op.setOption("portTypeQName",QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI", "RAMACTCIPortType"));
		// In document style the SOAP body carries the parameter element itself instead of wrapping
		// it in an element named after the operation.
		queryRAMACTCI0Op.setStyle(Style.DOCUMENT);
		return queryRAMACTCI0Op;
	}

	private static void initTypeMappings() {
		typeMappings = new HashMap();
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"), ProcessingActionType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"), OperandModeType.class);
		// ChangeIndicatorType and BooleanType both resolve to the primitive boolean class, and
		// MaximoVersionType resolves to String.
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType"), Boolean.TYPE);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType"), QueryOperatorType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"), Boolean.TYPE);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"), String.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"), MXStringType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType"), MXLongType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"), MXBooleanType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType"), MXDateTimeType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"), MXStringQueryType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"), MXLongQueryType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"), MXBooleanQueryType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType"), MXDateTimeQueryType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCI_ACTCIType"), RAMACTCI_ACTCIType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCI_OMPCIRLNType"), RAMACTCI_OMPCIRLNType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCISetType"), RAMACTCISetType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCIQueryType"), RAMACTCIQueryType.class);
		// Names that begin with '>' key anonymous types nested inside RAMACTCIQueryType, and each
		// extra '>' marks one more level of nesting. These keys must match the lookup names
		// exactly, so the ACTCI type uses one leading '>' and OMPCIRLN uses two.
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMACTCIQueryType>ACTCI"), _RAMACTCIQueryType_ACTCI.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMACTCIQueryType>ACTCI>OMPCIRLN"), OMPCIRLN.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMACTCIType"), QueryRAMACTCIType.class);
		typeMappings.put(QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMACTCIResponseType"), QueryRAMACTCIResponseType.class);
		// After wrapping, getTypeMappings hands callers a view that rejects changes.
		typeMappings = Collections.unmodifiableMap(typeMappings);
	}

	public Map getTypeMappings() {
		return typeMappings;
	}

	/**
	 * Returns null when no class is registered for xmlName, for example any name outside the
	 * maximo namespace.
	 */
	public Class getJavaType(QName xmlName) {
		return (Class) typeMappings.get(xmlName);
	}

	/**
	 * Returns null for an unknown port. For either registered port it returns the shared inner
	 * map.
	 */
	public Map getOperationDescriptions(String portName) {
		return (Map) operationDescriptions.get(portName);
	}

	/**
	 * Returns null when either the port or the operation is unknown. For example, a valid port
	 * with "queryRAMACTCI" yields a list that holds exactly one OperationDesc.
	 */
	public List getOperationDescriptions(String portName, String operationName) {
		Map map=(Map)operationDescriptions.get(portName);
		if (map!=null) return (List)map.get(operationName);
		return null;
	}

}
