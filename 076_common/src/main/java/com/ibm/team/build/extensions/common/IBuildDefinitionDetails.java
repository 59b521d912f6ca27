package com.ibm.team.build.extensions.common;

import java.util.List;

/**
 * <b>
 * Interface methods to access the details class item processing parameters.
 * </b>
 * <p>
 * To access the processing methods, simply implement the interface and then
 * use the functional method. Example:
 * </p>
 * 
 * <pre>
 * &lt;code&gt;
 * 	public class MyClass implements IBuildDefinitionDetails {
 *  	... some methods ...
 *  	public void myMethod() {
 *   		... some code ...
 *   		... value = getName();
 *   		... some more code ...
 *  	}
 * 	}
 * &lt;/code&gt;
 * </pre>
 * 
 * <p>
 * <b>Accepted String Values 'types':</b>
 * </p>
 * <ul>
 * <li><i>get</i> -- Description String property</li>
 * </ul>
 */
public interface IBuildDefinitionDetails {

	/**
	 * IBuildDefinitionElementItem repeats this same set of getters without extending this
	 * interface, so neither type can stand in for the other. A signature changed here must also be
	 * changed there.
	 */
	public String getId();

	public String getElementId();

	public String getName();

	public String getDescription();

	public IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate();

	public List<String> getAliasList();

	/**
	 * These flags are primitive boolean, so every implementation must answer true or false and
	 * cannot leave them unset.
	 */
	public boolean hasBuildFolderSupport();

	public boolean isDefinitionDataRequired();

	public boolean isIbmiDefinitionDataRequired();

	public String getRequiredElement();
	
	public String getRequiredDetails();

	public List<String> getSupportedElements();

	public List<String> getDefaultedElements();
}
