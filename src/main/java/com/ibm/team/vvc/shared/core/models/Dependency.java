/*
 * Models a list of dependency URIs, with string constants used as parameter names and values.
 * equals and hashCode compare the dependencies as sets, so two instances with the same URIs in any
 * order are equal.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Dependency extends AbstractModel {

    public static final String OPERATION = "operation";
    public static final String SET = "SET";
    public static final String ADD = "ADD";
    public static final String REMOVE = "REMOVE";
    public static final String CONFIGURATION = "configuration";
    public static final String DEPENDENCIES = "dependencies";
    public static final String CONFIGURATION_URI_QUERY_PARAM = "configurationUri";

	@FrontingName
	public static final String FRONTING_NAME = DEPENDENCIES;
	
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#Dependency";

	@RdfPersistentUriCollection("http://galbenia.net/ns/vvc#dependencies")
	private List<String> dependencies = new ArrayList<String>();

	public List<String> getDependencies() {
		return dependencies;
	}

	public void setDependencies(List<String> dependencies) {
		this.dependencies = dependencies;
	}

	@Override
	public int hashCode() {
		// order-independent, consistent with equals
		return new HashSet<String>(getDependencies()).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Also covers null, because instanceof is false for null.
		if(!(obj instanceof Dependency)) {
			return false;
		}
		// Builds a HashSet from each side, so order and repeats are ignored: ["a","b","a"] equals
		// ["b","a"], but ["a"] does not equal ["a","c"].
		return new HashSet<String>(getDependencies()).equals(new HashSet<String>(((Dependency) obj).getDependencies()));
	}
	
}
