package com.ibm.rdm.fronting.server.common.jena.core;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(Messages.class).
 */
public class Messages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.common.jena.core.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public String AttributeOrdering;
	public String Contributor;
	public String Created;
	public String Creator;
	public String DefaultFormat;
	public String DefaultValue;
	public String Description;
	public String EnumEntries;
	public String EnumEntry;
	public String HasAttribute;
	public String IconReference;
	public String IsSystemMaintained;
	public String Mandatory;
	public String Modified;
	public String MultiValued;
	public String ObjectTypeRole;
	public String Range;
	public String SameAs;
	public String Title;
	public String ValueType;
}
