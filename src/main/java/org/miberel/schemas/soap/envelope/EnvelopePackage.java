/*
 * Describes the SOAP envelope model's metadata: its namespace name and prefix, a numeric ID for
 * every class, feature and data type, and accessors returning the matching EClass, EReference,
 * EAttribute and EDataType. Class IDs run from 0 to 5 and data type IDs from 6 to 8. Each class
 * numbers its own features from 0, and its FEATURE_COUNT is one past the last feature ID. The
 * Literals interface caches the same metaobjects as constants read from eINSTANCE.
 */
package org.miberel.schemas.soap.envelope;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.miberel.schemas.soap.envelope.impl.EnvelopePackageImpl;

public interface EnvelopePackage extends EPackage{
	String eNAME = "envelope";


	String eNS_URI = "http://schemas.miberel.org/soap/envelope/";
	String eNS_PREFIX = "soapenv";


	/**
	 * Built by EnvelopePackageImpl.init() the first time this interface is initialized. The int
	 * constants are compile-time constants, so reading only them does not trigger the build.
	 */
	EnvelopePackage eINSTANCE = EnvelopePackageImpl.init();


	/**
	 * BODY is the class ID. BODY__FAULT, BODY__REQUEST and BODY__RESPONSE index its features 0 to
	 * 2, so BODY_FEATURE_COUNT is 3.
	 */
	int BODY = 0;
	int BODY__FAULT = 0;
	int BODY__REQUEST = 1;
	int BODY__RESPONSE = 2;
	int BODY_FEATURE_COUNT = 3;
	int DETAIL = 1;

	int DETAIL__ANY = 0;
	
	int DETAIL__ANY_ATTRIBUTE = 1;
	
	int DETAIL_FEATURE_COUNT = 2;
	/**
	 * The document root has ten features, numbered 0 to 9. They cover mixed content, the xmlns
	 * prefix map, the xsi schema location, one reference per top-level element, and the actor,
	 * encodingStyle and mustUnderstand attributes.
	 */
	int DOCUMENT_ROOT = 2;
	int DOCUMENT_ROOT__MIXED = 0;
	int DOCUMENT_ROOT__XMLNS_PREFIX_MAP = 1;
	int DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = 2;
	int DOCUMENT_ROOT__BODY = 3;
	int DOCUMENT_ROOT__ENVELOPE = 4;
	int DOCUMENT_ROOT__FAULT = 5;
	int DOCUMENT_ROOT__HEADER = 6;
	int DOCUMENT_ROOT__ACTOR = 7;
	int DOCUMENT_ROOT__ENCODING_STYLE = 8;
	int DOCUMENT_ROOT__MUST_UNDERSTAND = 9;
	int DOCUMENT_ROOT_FEATURE_COUNT = 10;
	int ENVELOPE = 3;

	int ENVELOPE__HEADER = 0;
	
	int ENVELOPE__BODY = 1;
	
	int ENVELOPE__ANY_ATTRIBUTE = 2;
	

	int ENVELOPE_FEATURE_COUNT = 3;
	int FAULT = 4;

	int FAULT__FAULTCODE = 0;

	int FAULT__FAULTSTRING = 1;

	int FAULT__DETAIL = 2;

	/**
	 * Fault's feature 3 is the extra-data reference read by getFault_ExtraData; it comes after the
	 * faultcode, faultstring and detail features.
	 */
	int FAULT__EXTRA_DATA = 3;

	int FAULT_FEATURE_COUNT = 4;
	int HEADER = 5;

	int HEADER__ANY = 0;

	int HEADER__ANY_ATTRIBUTE = 1;

	int HEADER_FEATURE_COUNT = 2;
	/**
	 * Data type IDs continue after the six class IDs 0 to 5, so they start at 6.
	 */
	int ENCODING_STYLE = 6;
	int MUST_UNDERSTAND_TYPE = 7;
	int MUST_UNDERSTAND_TYPE_OBJECT = 8;


	EClass getBody();


	EReference getBody_Fault();


	EReference getBody_Request();


	EReference getBody_Response();


	EClass getDetail();


	EAttribute getDetail_Any();


	EAttribute getDetail_AnyAttribute();


	EClass getDocumentRoot();


	EAttribute getDocumentRoot_Mixed();


	EReference getDocumentRoot_XMLNSPrefixMap();


	EReference getDocumentRoot_XSISchemaLocation();


	EReference getDocumentRoot_Body();


	EReference getDocumentRoot_Envelope();


	EReference getDocumentRoot_Fault();


	EReference getDocumentRoot_Header();


	EAttribute getDocumentRoot_Actor();


	EAttribute getDocumentRoot_EncodingStyle();


	EAttribute getDocumentRoot_MustUnderstand();


	EClass getEnvelope();


	EReference getEnvelope_Header();


	EReference getEnvelope_Body();


	EAttribute getEnvelope_AnyAttribute();


	EClass getFault();


	EAttribute getFault_Faultcode();


	EAttribute getFault_Faultstring();


	EReference getFault_Detail();


	EReference getFault_ExtraData();


	EClass getHeader();


	EAttribute getHeader_Any();


	EAttribute getHeader_AnyAttribute();


	EDataType getEncodingStyle();

	EDataType getMustUnderstandType();

	EDataType getMustUnderstandTypeObject();

	EnvelopeFactory getEnvelopeFactory();


	/**
	 * Each constant is fetched from eINSTANCE when Literals is first initialized, so reading any
	 * of them forces the package to initialize.
	 */
	public interface Literals {

		EClass BODY = EnvelopePackage.eINSTANCE.getBody();

		EReference BODY__FAULT = EnvelopePackage.eINSTANCE.getBody_Fault();

		EReference BODY__REQUEST = EnvelopePackage.eINSTANCE.getBody_Request();

		EReference BODY__RESPONSE = EnvelopePackage.eINSTANCE.getBody_Response();

		EClass DETAIL = EnvelopePackage.eINSTANCE.getDetail();

		EAttribute DETAIL__ANY = EnvelopePackage.eINSTANCE.getDetail_Any();

		EAttribute DETAIL__ANY_ATTRIBUTE = EnvelopePackage.eINSTANCE.getDetail_AnyAttribute();

		EClass DOCUMENT_ROOT = EnvelopePackage.eINSTANCE.getDocumentRoot();

		EAttribute DOCUMENT_ROOT__MIXED = EnvelopePackage.eINSTANCE.getDocumentRoot_Mixed();

		EReference DOCUMENT_ROOT__XMLNS_PREFIX_MAP = EnvelopePackage.eINSTANCE.getDocumentRoot_XMLNSPrefixMap();

		EReference DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = EnvelopePackage.eINSTANCE.getDocumentRoot_XSISchemaLocation();

		EReference DOCUMENT_ROOT__BODY = EnvelopePackage.eINSTANCE.getDocumentRoot_Body();

		EReference DOCUMENT_ROOT__ENVELOPE = EnvelopePackage.eINSTANCE.getDocumentRoot_Envelope();

		EReference DOCUMENT_ROOT__FAULT = EnvelopePackage.eINSTANCE.getDocumentRoot_Fault();

		EReference DOCUMENT_ROOT__HEADER = EnvelopePackage.eINSTANCE.getDocumentRoot_Header();

		EAttribute DOCUMENT_ROOT__ACTOR = EnvelopePackage.eINSTANCE.getDocumentRoot_Actor();

		EAttribute DOCUMENT_ROOT__ENCODING_STYLE = EnvelopePackage.eINSTANCE.getDocumentRoot_EncodingStyle();

		EAttribute DOCUMENT_ROOT__MUST_UNDERSTAND = EnvelopePackage.eINSTANCE.getDocumentRoot_MustUnderstand();

		EClass ENVELOPE = EnvelopePackage.eINSTANCE.getEnvelope();

		EReference ENVELOPE__HEADER = EnvelopePackage.eINSTANCE.getEnvelope_Header();

		EReference ENVELOPE__BODY = EnvelopePackage.eINSTANCE.getEnvelope_Body();

		EAttribute ENVELOPE__ANY_ATTRIBUTE = EnvelopePackage.eINSTANCE.getEnvelope_AnyAttribute();

		EClass FAULT = EnvelopePackage.eINSTANCE.getFault();

		EAttribute FAULT__FAULTCODE = EnvelopePackage.eINSTANCE.getFault_Faultcode();

		EAttribute FAULT__FAULTSTRING = EnvelopePackage.eINSTANCE.getFault_Faultstring();

		EReference FAULT__DETAIL = EnvelopePackage.eINSTANCE.getFault_Detail();

		EReference FAULT__EXTRA_DATA = EnvelopePackage.eINSTANCE.getFault_ExtraData();

		EClass HEADER = EnvelopePackage.eINSTANCE.getHeader();

		EAttribute HEADER__ANY = EnvelopePackage.eINSTANCE.getHeader_Any();

		EAttribute HEADER__ANY_ATTRIBUTE = EnvelopePackage.eINSTANCE.getHeader_AnyAttribute();

		EDataType ENCODING_STYLE = EnvelopePackage.eINSTANCE.getEncodingStyle();

		EDataType MUST_UNDERSTAND_TYPE = EnvelopePackage.eINSTANCE.getMustUnderstandType();

		EDataType MUST_UNDERSTAND_TYPE_OBJECT = EnvelopePackage.eINSTANCE.getMustUnderstandTypeObject();

	}

}
