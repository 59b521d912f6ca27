/*
 * Declares StorageArea, an AbstractRdfResource built either from a resource name alone or from a
 * name plus an HttpResponse. It overrides getResourceType and validate, and offers getter and
 * setter pairs for a label and a frontside URL string. Each constructor passes null to the
 * superclass and then throws java.lang.Error. Every method body also throws java.lang.Error, so no
 * instance is produced and no accessor returns.
 */
package com.ibm.team.lpa.common.jfs.resources;

import java.io.IOException;

import unnamed.HttpException;
import unnamed.HttpResponse;
import unnamed.Resource;

/**
 * Extends AbstractRdfResource, so the overrides below replace that superclass's getResourceType
 * and validate.
 */
public class StorageArea extends AbstractRdfResource {

	public StorageArea(String resourceName) {
		// Java requires the superclass constructor call before any other statement. Null is
		// therefore passed up before the Error on the next line is thrown.
		super(null);
		throw new Error("Unresolved compilation problems: \n" + 
				"	The import org.apache.http.HttpException cannot be resolved\n" + 
				"	The import org.apache.http.HttpResponse cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The type StorageArea must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n" + 
				"	HttpResponse cannot be resolved to a type\n" + 
				"	HttpException cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Model cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n");
	}

	
	
	/**
	 * This second constructor takes an HttpResponse and declares HttpException and IOException.
	 * Callers must handle both checked exceptions even though only an Error is thrown.
	 */
	public StorageArea(String resourceName, HttpResponse response) throws HttpException, IOException {
		// Same ordering rule as the first constructor: the null super call must come before the
		// throw.
		super(null);
		throw new Error("Unresolved compilation problems: \n" + 
				"	The import org.apache.http.HttpException cannot be resolved\n" + 
				"	The import org.apache.http.HttpResponse cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The import com.hp cannot be resolved\n" + 
				"	The type StorageArea must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n" + 
				"	HttpResponse cannot be resolved to a type\n" + 
				"	HttpException cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Model cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n");
	}
	
	/**
	 * Overrides the superclass method and returns the imported Resource type rather than a String.
	 */
	@Override
	public Resource getResourceType() {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n");
	}

	/**
	 * Declares IOException, so code calling validate must handle it even when only an Error
	 * arises.
	 */
	@Override
	public void validate() throws IOException {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n");
	}
	
	/**
	 * Pairs with getLabel below. Both take or return a plain String.
	 */
	public void setLabel(String label) {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n");
	}

	public String getLabel() {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n");
	}
	
	/**
	 * Pairs with getFrontsideUrl below, which uses the same String form of the URL.
	 */
	public void setFrontsideUrl(String frontsideUrl) {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Model cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n");
	}

	public String getFrontsideUrl() {
		throw new Error("Unresolved compilation problems: \n" + 
				"	Statement cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n" + 
				"	Property cannot be resolved to a type\n" + 
				"	Resource cannot be resolved to a type\n");
	}
}
