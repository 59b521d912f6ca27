package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.helper.ValidationHelper;

/**
 * The purpose of this helper class is to provide utilities to work with compile 
 * sources.
 *
 */
public class CompileSourceHelper {

	/**
	 * Returns the fully-qualified Java type name of the compile source.  For example, 
	 * if the compile package name is <code>com.example.pkg</code>, the source name is 
	 * <code>Test.java</code>, then the fully qualified Java type name would be <code>com.example.pkg.Test</code>.
	 * 
	 * @param compileSource The compile source.
	 * 
	 * @return the fully-qualified Java type name
	 * 
	 * @throws IllegalArgumentException if <code>compileSource</code> is <code>null</code>
	 */
	public static String getFullyQualifiedTypeName(ICompileSource compileSource) {
		
		ValidationHelper.validateNotNull("compileSource", compileSource); //$NON-NLS-1$
		
		String javaFileName = compileSource.getSourceName();
		// peel off the .java extension
		String javaTypeName = javaFileName.substring(0, javaFileName.length()-5);
		String packageName = compileSource.getCompilePackage().getPackageName();

		// prefix java type name, if not in default package
		if (packageName.length() > 0) {
			packageName = packageName + "."; //$NON-NLS-1$
		}
		
		return packageName + javaTypeName;
	}
}
