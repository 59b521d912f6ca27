package com.ibm.team.repository.common.serialize.internal.message;

import com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The metadata of the message model: four classes and the numeric IDs that the implementation
 * classes switch on. The classifier IDs FAULT 0, REQUEST 1, RESPONSE 2 and TYPED_OBJECT 3 must
 * match both the order of the createEClass calls in MessagePackageImpl and the case labels in
 * MessageFactoryImpl.create. If one of the three changes alone, create builds the wrong class or
 * throws.
 */
public interface MessagePackage extends EPackage  {
	/**
	 * The package name.
	 */
	String eNAME = "message";

	/**
	 * The package namespace URI.
	 */
	String eNS_URI = "http:///com/ibm/team/repository/common/serialize/internal/message.ecore";

	/**
	 * The package namespace name.
	 */
	String eNS_PREFIX = "com.ibm.team.repository.common.serialize.internal.message";

	/**
	 * The singleton instance of the package.
	 */
	MessagePackage eINSTANCE = MessagePackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.FaultImpl <em>Fault</em>}' class.
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.FaultImpl
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getFault()
	 */
	int FAULT = 0;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 */
	int FAULT__TYPE = 0;

	/**
	 * The feature id for the '<em><b>Message</b></em>' attribute.
	 */
	int FAULT__MESSAGE = 1;

	/**
	 * The feature id for the '<em><b>Data</b></em>' attribute.
	 */
	int FAULT__DATA = 2;

	/**
	 * The number of structural features of the '<em>Fault</em>' class.
	 */
	int FAULT_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.RequestImpl <em>Request</em>}' class.
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.RequestImpl
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getRequest()
	 */
	int REQUEST = 1;

	/**
	 * The feature id for the '<em><b>Interface</b></em>' attribute.
	 */
	int REQUEST__INTERFACE = 0;

	/**
	 * The feature id for the '<em><b>Method</b></em>' attribute.
	 */
	int REQUEST__METHOD = 1;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' reference list.
	 */
	int REQUEST__PARAMETERS = 2;

	/**
	 * The number of structural features of the '<em>Request</em>' class.
	 */
	int REQUEST_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.ResponseImpl <em>Response</em>}' class.
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.ResponseImpl
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getResponse()
	 */
	int RESPONSE = 2;

	/**
	 * The feature id for the '<em><b>Result</b></em>' reference.
	 */
	int RESPONSE__RESULT = 0;

	/**
	 * The feature id for the '<em><b>Fault</b></em>' reference.
	 */
	int RESPONSE__FAULT = 1;

	/**
	 * The number of structural features of the '<em>Response</em>' class.
	 */
	int RESPONSE_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.TypedObjectImpl <em>Typed Object</em>}' class.
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.TypedObjectImpl
	 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getTypedObject()
	 */
	int TYPED_OBJECT = 3;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 */
	int TYPED_OBJECT__VALUE = 0;

	/**
	 * The feature id for the '<em><b>Value Class</b></em>' attribute.
	 */
	int TYPED_OBJECT__VALUE_CLASS = 1;

	/**
	 * The number of structural features of the '<em>Typed Object</em>' class.
	 */
	int TYPED_OBJECT_FEATURE_COUNT = 2;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.common.serialize.internal.message.Fault <em>Fault</em>}'.
	 * @return the meta object for class '<em>Fault</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Fault
	 */
	EClass getFault();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.internal.message.Fault#getType <em>Type</em>}'.
	 * @return the meta object for the attribute '<em>Type</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Fault#getType()
	 * @see #getFault()
	 */
	EAttribute getFault_Type();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.internal.message.Fault#getMessage <em>Message</em>}'.
	 * @return the meta object for the attribute '<em>Message</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Fault#getMessage()
	 * @see #getFault()
	 */
	EAttribute getFault_Message();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.internal.message.Fault#getData <em>Data</em>}'.
	 * @return the meta object for the attribute '<em>Data</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Fault#getData()
	 * @see #getFault()
	 */
	EAttribute getFault_Data();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.common.serialize.internal.message.Request <em>Request</em>}'.
	 * @return the meta object for class '<em>Request</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Request
	 */
	EClass getRequest();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.internal.message.Request#getInterface <em>Interface</em>}'.
	 * @return the meta object for the attribute '<em>Interface</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Request#getInterface()
	 * @see #getRequest()
	 */
	EAttribute getRequest_Interface();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.internal.message.Request#getMethod <em>Method</em>}'.
	 * @return the meta object for the attribute '<em>Method</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Request#getMethod()
	 * @see #getRequest()
	 */
	EAttribute getRequest_Method();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.repository.common.serialize.internal.message.Request#getParameters <em>Parameters</em>}'.
	 * @return the meta object for the reference list '<em>Parameters</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Request#getParameters()
	 * @see #getRequest()
	 */
	EReference getRequest_Parameters();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.common.serialize.internal.message.Response <em>Response</em>}'.
	 * @return the meta object for class '<em>Response</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Response
	 */
	EClass getResponse();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.common.serialize.internal.message.Response#getResult <em>Result</em>}'.
	 * @return the meta object for the reference '<em>Result</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Response#getResult()
	 * @see #getResponse()
	 */
	EReference getResponse_Result();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.common.serialize.internal.message.Response#getFault <em>Fault</em>}'.
	 * @return the meta object for the reference '<em>Fault</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.Response#getFault()
	 * @see #getResponse()
	 */
	EReference getResponse_Fault();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.common.serialize.internal.message.TypedObject <em>Typed Object</em>}'.
	 * @return the meta object for class '<em>Typed Object</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.TypedObject
	 */
	EClass getTypedObject();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.internal.message.TypedObject#getValue <em>Value</em>}'.
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.TypedObject#getValue()
	 * @see #getTypedObject()
	 */
	EAttribute getTypedObject_Value();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.internal.message.TypedObject#getValueClass <em>Value Class</em>}'.
	 * @return the meta object for the attribute '<em>Value Class</em>'.
	 * @see com.ibm.team.repository.common.serialize.internal.message.TypedObject#getValueClass()
	 * @see #getTypedObject()
	 */
	EAttribute getTypedObject_ValueClass();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	MessageFactory getMessageFactory();

	/**
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>and each feature of each class</li>
	 * </ul>
	 */
	interface Literals  {
		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.FaultImpl <em>Fault</em>}' class.
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.FaultImpl
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getFault()
		 */
		EClass FAULT = eINSTANCE.getFault();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 */
		EAttribute FAULT__TYPE = eINSTANCE.getFault_Type();

		/**
		 * The meta object literal for the '<em><b>Message</b></em>' attribute feature.
		 */
		EAttribute FAULT__MESSAGE = eINSTANCE.getFault_Message();

		/**
		 * The meta object literal for the '<em><b>Data</b></em>' attribute feature.
		 */
		EAttribute FAULT__DATA = eINSTANCE.getFault_Data();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.RequestImpl <em>Request</em>}' class.
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.RequestImpl
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getRequest()
		 */
		EClass REQUEST = eINSTANCE.getRequest();

		/**
		 * The meta object literal for the '<em><b>Interface</b></em>' attribute feature.
		 */
		EAttribute REQUEST__INTERFACE = eINSTANCE.getRequest_Interface();

		/**
		 * The meta object literal for the '<em><b>Method</b></em>' attribute feature.
		 */
		EAttribute REQUEST__METHOD = eINSTANCE.getRequest_Method();

		/**
		 * The meta object literal for the '<em><b>Parameters</b></em>' reference list feature.
		 */
		EReference REQUEST__PARAMETERS = eINSTANCE.getRequest_Parameters();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.ResponseImpl <em>Response</em>}' class.
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.ResponseImpl
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getResponse()
		 */
		EClass RESPONSE = eINSTANCE.getResponse();

		/**
		 * The meta object literal for the '<em><b>Result</b></em>' reference feature.
		 */
		EReference RESPONSE__RESULT = eINSTANCE.getResponse_Result();

		/**
		 * The meta object literal for the '<em><b>Fault</b></em>' reference feature.
		 */
		EReference RESPONSE__FAULT = eINSTANCE.getResponse_Fault();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.common.serialize.internal.message.impl.TypedObjectImpl <em>Typed Object</em>}' class.
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.TypedObjectImpl
		 * @see com.ibm.team.repository.common.serialize.internal.message.impl.MessagePackageImpl#getTypedObject()
		 */
		EClass TYPED_OBJECT = eINSTANCE.getTypedObject();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 */
		EAttribute TYPED_OBJECT__VALUE = eINSTANCE.getTypedObject_Value();

		/**
		 * The meta object literal for the '<em><b>Value Class</b></em>' attribute feature.
		 */
		EAttribute TYPED_OBJECT__VALUE_CLASS = eINSTANCE.getTypedObject_ValueClass();

	}

} //MessagePackage
