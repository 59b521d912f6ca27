/*
 * Maps each model class ID and data type ID to its implementation. create builds a new instance of
 * the matching class. createFromString and convertToString turn encodingStyle lists and
 * mustUnderstand booleans into text and back through the XML type factory. init first looks the
 * factory up in the package registry under the envelope namespace, so code running after the
 * package has registered shares one factory. Any ID not listed throws IllegalArgumentException
 * naming the class or data type.
 */
package org.miberel.schemas.soap.envelope.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.xml.type.XMLTypeFactory;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Detail;
import org.miberel.schemas.soap.envelope.DocumentRoot;
import org.miberel.schemas.soap.envelope.Envelope;
import org.miberel.schemas.soap.envelope.EnvelopeFactory;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Fault;
import org.miberel.schemas.soap.envelope.Header;

/**
 * Creates the objects of the envelope model, and converts its data types from and to their XML
 * text: encodingStyle is a list of URIs separated by white space, mustUnderstand a boolean
 * written "0", "1", "false" or "true".
 */
public class EnvelopeFactoryImpl extends EFactoryImpl implements EnvelopeFactory {

	/**
	 * @return the factory registered for the envelope namespace, or a new one when none is
	 *         registered yet (the package registers it when it is built)
	 */
	public static EnvelopeFactory init() {
		// Yields the factory of the package registered under eNS_URI, or null when there is none.
		EnvelopeFactory theEnvelopeFactory = (EnvelopeFactory) EPackage.Registry.INSTANCE.getEFactory(EnvelopePackage.eNS_URI);
		if (theEnvelopeFactory != null) {
			return theEnvelopeFactory;
		}
		return new EnvelopeFactoryImpl();
	}

	public EnvelopeFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case EnvelopePackage.BODY:
			return createBody();
		case EnvelopePackage.DETAIL:
			return createDetail();
		case EnvelopePackage.DOCUMENT_ROOT:
			return createDocumentRoot();
		case EnvelopePackage.ENVELOPE:
			return createEnvelope();
		case EnvelopePackage.FAULT:
			return createFault();
		case EnvelopePackage.HEADER:
			return createHeader();
		default:
			// Data type IDs also end here, since only the six classes have instances to create.
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
		case EnvelopePackage.ENCODING_STYLE:
			return createEncodingStyleFromString(initialValue);
		case EnvelopePackage.MUST_UNDERSTAND_TYPE:
			// The primitive and boxed forms parse the same lexical text; the boxed one serves the
			// object data type.
			return XMLTypeFactory.eINSTANCE.createBoolean(initialValue);
		case EnvelopePackage.MUST_UNDERSTAND_TYPE_OBJECT:
			return XMLTypeFactory.eINSTANCE.createBooleanObject(initialValue);
		default:
			throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case EnvelopePackage.ENCODING_STYLE:
			return convertEncodingStyleToString((List<?>) instanceValue);
		case EnvelopePackage.MUST_UNDERSTAND_TYPE:
			// Unboxing needs a non-null Boolean; null throws NullPointerException here.
			return XMLTypeFactory.eINSTANCE.convertBoolean(((Boolean) instanceValue).booleanValue());
		case EnvelopePackage.MUST_UNDERSTAND_TYPE_OBJECT:
			return XMLTypeFactory.eINSTANCE.convertBooleanObject((Boolean) instanceValue);
		default:
			throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Body createBody() {
		return new BodyImpl();
	}

	public Detail createDetail() {
		return new DetailImpl();
	}

	public DocumentRoot createDocumentRoot() {
		return new DocumentRootImpl();
	}

	public Envelope createEnvelope() {
		return new EnvelopeImpl();
	}

	public Fault createFault() {
		return new FaultImpl();
	}

	public Header createHeader() {
		return new HeaderImpl();
	}

	private List<String> createEncodingStyleFromString(String initialValue) {
		// Null text gives a null list, not an empty one, keeping absent and empty apart.
		if (initialValue == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		// For example, "a b" gives the list [a, b], each item passed through the anyURI
		// conversion.
		for (String item : split(initialValue)) {
			result.add(XMLTypeFactory.eINSTANCE.createAnyURI(item));
		}
		return result;
	}

	private String convertEncodingStyleToString(List<?> instanceValue) {
		if (instanceValue == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (Object item : instanceValue) {
			// A separator goes before every item but the first, so [a, b] becomes "a b" and an
			// empty list becomes the empty string.
			if (result.length() > 0) {
				result.append(' ');
			}
			// Items must be Strings; any other element type throws ClassCastException.
			result.append(XMLTypeFactory.eINSTANCE.convertAnyURI((String) item));
		}
		return result.toString();
	}

	public EnvelopePackage getEnvelopePackage() {
		return (EnvelopePackage) getEPackage();
	}
}
