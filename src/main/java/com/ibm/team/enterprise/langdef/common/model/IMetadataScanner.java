/*
 * Model of a metadata scanner: name, label, class name, type, exclude files, namespace, dependency
 * types and category, each a string with a getter and a setter.
 */
package com.ibm.team.enterprise.langdef.common.model;

public interface IMetadataScanner {

	public abstract String getName();

	public abstract void setName(String name);
	
	public abstract String getLabel();

	public abstract void setLabel(String label);
	
	/**
	 * The project area can only be read here, as a UUID string, because no setter is declared for
	 * it.
	 */
	public abstract String getProjectAreaUUID();

	public abstract String getClassname();

	public abstract void setClassname(String classname);

	public abstract String getType();

	public abstract void setType(String type);

	public abstract String getExcludeFiles();

	public abstract void setExcludeFiles(String excludeFiles);

	public abstract String getNamespace();

	public abstract void setNamespace(String namespace);

	/**
	 * Dependency types are held as one string here, not as a list as in IDependencyTypes.
	 */
	public abstract String getDependencyTypes();

	public abstract void setDependencyTypes(String dependencyTypes);

	void setCategory(String string);

	String getCategory();

}
