package com.ibm.team.workitem.service.internal.oslc;

/**
 * Where a resource stands: its actual path and the template of its handler, from which the values
 * of the path variables are read.
 */
public class ResourceContext {

	private final IPath fPath;
	private final IPath fVariablePath;

	/**
	 * @param path the actual path of the resource
	 * @param variablePath the template the path was made from
	 */
	public ResourceContext(IPath path, IPath variablePath) {
		fPath= path;
		fVariablePath= variablePath;
	}

	/**
	 * @return the actual path of the resource
	 */
	public IPath getPath() {
		return fPath;
	}

	/**
	 * @param name a variable of the template
	 * @return the segment of the actual path that stands where the template has the variable, or
	 *         null when the template has no such variable
	 */
	public String getPathVariable(String name) {
		String[] template= fVariablePath.segments();
		String[] actual= fPath.segments();
		for (int i= 0; i < template.length && i < actual.length; i++) {
			if (name.equals(VariablePath.variableName(template[i])))
				return actual[i];
		}
		return null;
	}
}
