package com.ibm.team.enterprise.systemdefinition.common;

/**
 * Names of the file and folder metadata properties that give packaging attributes to the files of
 * a z/OS component.
 */
public interface IPackagingProperties {

	/**
	 * The file property that names the z/OS UNIX data kind of the file when it is packaged.
	 */
	public static final String DEFAULT_FILEITEM_HFSDATA = "team.enterprise.smpe.packaging.file.hfsdata"; //$NON-NLS-1$
}
