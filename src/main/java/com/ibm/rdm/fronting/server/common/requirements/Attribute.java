package com.ibm.rdm.fronting.server.common.requirements;

import java.io.Serializable;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;

/**
 * The value of one attribute of an artifact: the attribute definition, the value, and how the
 * value is written in RDF (its datatype, or its kind).
 */
public class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How the value is written. {@link #NONE} leaves it to the datatype (a plain literal where
	 * there is none).
	 */
	public enum Type {
		/** As the datatype says. */
		NONE,
		/** A literal typed xsd:string. */
		STRING_LITERAL,
		/** An XML literal (rdf:XMLLiteral), such as XHTML. */
		LITERAL,
		/** The URI of a resource. */
		RESOURCE
	}

	/** The URI of the attribute definition. */
	String attrDef;
	/** The value: text, or the URI of a resource. */
	String attrValue;
	/** How the value is written. */
	Type type;
	/** The URI of the datatype of the value, or null; a URI so that attributes serialize. */
	private String datatypeURI;

	/**
	 * An attribute whose value is a plain literal.
	 */
	public Attribute(String attrDef, String attrValue) {
		this(attrDef, attrValue, null, Type.NONE);
	}

	public Attribute(String attrDef, String attrValue, Type type) {
		this(attrDef, attrValue, null, type);
	}

	public Attribute(String attrDef, String attrValue, RDFDatatype datatype) {
		this(attrDef, attrValue, datatype, Type.NONE);
	}

	public Attribute(String attrDef, String attrValue, RDFDatatype datatype, Type type) {
		this.attrDef = attrDef;
		this.attrValue = attrValue;
		this.datatypeURI = datatype == null ? null : datatype.getURI();
		this.type = type == null ? Type.NONE : type;
	}

	/**
	 * A copy of the given attribute.
	 */
	public Attribute(Attribute attribute) {
		this.attrDef = attribute.attrDef;
		this.attrValue = attribute.attrValue;
		this.datatypeURI = attribute.datatypeURI;
		this.type = attribute.type;
	}

	public String getAttrDef() {
		return attrDef;
	}

	public void setAttrDef(String attrDef) {
		this.attrDef = attrDef;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public Type getType() {
		return type;
	}

	/**
	 * @return the datatype of the value, or null
	 */
	public RDFDatatype getDatatype() {
		return datatypeURI == null ? null : TypeMapper.getInstance().getSafeTypeByName(datatypeURI);
	}

	public void setDatatype(RDFDatatype datatype) {
		this.datatypeURI = datatype == null ? null : datatype.getURI();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Attribute)) {
			return false;
		}
		Attribute other = (Attribute) obj;
		return same(attrDef, other.attrDef) && same(attrValue, other.attrValue) && same(datatypeURI, other.datatypeURI)
				&& type == other.type;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (attrDef == null ? 0 : attrDef.hashCode());
		result = 31 * result + (attrValue == null ? 0 : attrValue.hashCode());
		result = 31 * result + (datatypeURI == null ? 0 : datatypeURI.hashCode());
		result = 31 * result + type.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return attrDef + "=" + attrValue; //$NON-NLS-1$
	}
}
