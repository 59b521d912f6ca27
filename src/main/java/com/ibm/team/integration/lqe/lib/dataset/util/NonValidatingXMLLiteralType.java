package com.ibm.team.integration.lqe.lib.dataset.util;

import com.hp.hpl.jena.datatypes.BaseDatatype;
import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.vocabulary.RDF;

/**
 * Provides a {@link RDFDatatype} for literal values of type
 * {@code rdf:XMLLiteral} whose lexical form is accepted as is, without
 * validation.
 * <p>
 * This allows query results containing XML content that is not valid
 * {@code rdf:XMLLiteral} to be represented; literal strings of any value are
 * accepted.
 * </p>
 * 
 *
 */
public class NonValidatingXMLLiteralType extends BaseDatatype implements
		RDFDatatype {
	/**
	 * The single instance carries the standard rdf:XMLLiteral URI, so serialized literals look
	 * like ordinary XMLLiterals.
	 */
	public static final RDFDatatype nonValidatingXMLLiteralType = new NonValidatingXMLLiteralType(RDF.getURI() + "XMLLiteral"); //$NON-NLS-1$

	/**
	 * Private, so nonValidatingXMLLiteralType is the only instance.
	 */
	private NonValidatingXMLLiteralType(String uri) {
		super(uri);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hp.hpl.jena.datatypes.BaseDatatype#unparse(java.lang.Object)
	 */
	@Override
	public String unparse(Object value) {
		return value.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.hp.hpl.jena.datatypes.BaseDatatype#parse(java.lang.String)
	 */
	public Object parse(String lexicalForm) throws DatatypeFormatException {
		// The lexical form is returned unchanged as the value, so parsing never throws. unparse
		// returns it as is.
		return lexicalForm;
	}
}
