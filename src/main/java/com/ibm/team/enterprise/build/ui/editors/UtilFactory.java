/*
 * Picks a resource-prefix validator from a build definition: IBM i dependency builds get a
 * library-prefix validator, z/OS ones a data-set-prefix validator, each created on first request
 * and then reused through the shared instance.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.ibmi.build.ui.editors.LibraryPrefixValidator;
import com.ibm.team.enterprise.zos.build.ui.editors.DataSetPrefixValidator;

public class UtilFactory {

	// Cache a library validator
	private IResourcePrefixValidator libraryPrefixValidator;
	private IResourcePrefixValidator datasetPrefixValidator;

	// Keep a static instance
	private static UtilFactory instance;

	/**
	 * Return singleton instance
	 * 
	 * @return
	 */
	public static UtilFactory getInstance() {
		if (instance == null) {
			instance = new UtilFactory();
		}
		return instance;
	}

	public IResourcePrefixValidator getResourcePrefixValidator(IBuildDefinition buildDefinition) {
		if (buildDefinition == null) {
			return null;
		}

		// The IBM i check runs first, so a definition that passes both checks gets the library
		// validator.
		if (IBuildUtility.isIBMiDependencyBuild(buildDefinition)) {
			if (libraryPrefixValidator == null) {
				libraryPrefixValidator = new LibraryPrefixValidator();
			}
			return libraryPrefixValidator;
		} else if (IBuildUtility.isZOSDependencyBuild(buildDefinition)) {
			if (datasetPrefixValidator == null) {
				datasetPrefixValidator = new DataSetPrefixValidator();
			}
			return datasetPrefixValidator;
		}

		// Null here, or for a null definition, means neither build kind, so callers must handle
		// it.
		return null;
	}

}
