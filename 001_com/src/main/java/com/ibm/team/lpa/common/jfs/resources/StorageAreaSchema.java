/*
 * Declares StorageAreaSchema, a holder for a namespace string constant and public static Property
 * and Resource fields named frontsideURL, label, type and StorageArea. It also has protected
 * static factory methods for a Resource or a Property from a local name. getURI, the constructor
 * and both factories throw java.lang.Error when entered, so none of them returns.
 */
package com.ibm.team.lpa.common.jfs.resources;

import unnamed.Property;
import unnamed.Resource;

/**
 * Only its public constructor, which throws, would create an instance, so its members are reached
 * statically.
 */
public class StorageAreaSchema {

	/** <p>The namespace of the vocabulary as a string</p> */
	protected static final String uri = "http://www.ibm.com/xmlns/prod/jazz/foundation/1.0/";
	 
	/** <p>The namespace of the vocabulary as a string</p>
	 *  @see #uri */
	public static String getURI() {
		// Reads nothing before throwing, so callers get no namespace string from this method.
		throw new Error("Unresolved compilation problem: \n");
	}

	// Properties
	///////////////////////////////////////
	public static Property frontsideURL;
	/**
	 * These public static fields are not final and have no initializer. Until something assigns
	 * them they hold null, the default for reference fields.
	 */
	public static Property label;
	public static Property type;

	// Resources
	///////////////////////////////////////
	public static Resource StorageArea;

	/**
	 * Public and declares no checked exception. Creating an instance still ends in the Error
	 * thrown here.
	 */
	public StorageAreaSchema() {
		throw new Error("Unresolved compilation problems: \n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	ResourceFactory cannot be resolved\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	ResourceFactory cannot be resolved\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	The method resource(String) from the type StorageAreaSchema refers to the missing type Resource\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	The method property(String) from the type StorageAreaSchema refers to the missing type Property\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	RDFS cannot be resolved\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	RDF cannot be resolved\n");
	}

	/**
	 * Protected static final means subclasses may call it, and the final modifier stops a subclass
	 * from hiding it with its own static resource(String).
	 */
	protected static final Resource resource(String local) {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	ResourceFactory cannot be resolved\n");
	}

	/**
	 * Same access rules as resource above, but declared to return the imported Property type for
	 * the given local name.
	 */
	protected static final Property property(String local) {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Property cannot be resolved to a type\n" + 
				"	ResourceFactory cannot be resolved\n");
	}

}
