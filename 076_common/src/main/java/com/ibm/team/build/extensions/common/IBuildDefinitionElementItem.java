package com.ibm.team.build.extensions.common;

import java.util.List;

/**
 * <b>
 * Interface methods to access the build element item parameters.
 * </b>
 * <p>
 * To access the processing methods, simply implement the interface and then
 * use the functional method. Example:
 * </p>
 * 
 * <pre>
 * &lt;code&gt;
 * 	public class MyClass implements IBuildDefinitionElementItem {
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
 * <p>
 * <b>See Also:</b>
 * </p>
 * <ul>
 * <li>{@link IBuildDefinitionDetails}</li>
 * </ul>
 */
public interface IBuildDefinitionElementItem {
	/**
	 * These are the same getters as IBuildDefinitionDetails, declared again rather than inherited.
	 * Keep both interfaces in step when either one changes.
	 */
	public String getId();

	public String getElementId();

	public String getName();

	public String getDescription();

	public IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate();

	public List<String> getAliasList();

	public boolean hasBuildFolderSupport();

	public boolean isDefinitionDataRequired();

	public boolean isIbmiDefinitionDataRequired();

	public String getRequiredElement();
	
	public String getRequiredDetails();

	public List<String> getSupportedElements();

	public List<String> getDefaultedElements();

	/**
	 * Only these two SCM getters go beyond what IBuildDefinitionDetails declares.
	 */
	public String getScmElementId();

	public String getScmWorkspaceProperty();
}
