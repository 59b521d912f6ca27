package com.ibm.team.repository.common.model;

/**
 * A model package the server knows: its namespace URI, where its definition is found and the
 * version of the model.
 */
public interface PackageDescription extends Virtual {
	String getNsURI();

	void setNsURI(String value);

	void unsetNsURI();

	boolean isSetNsURI();

	String getJavaURI();

	void setJavaURI(String value);

	void unsetJavaURI();

	boolean isSetJavaURI();

	String getVersion();

	void setVersion(String value);

	void unsetVersion();

	boolean isSetVersion();

}
