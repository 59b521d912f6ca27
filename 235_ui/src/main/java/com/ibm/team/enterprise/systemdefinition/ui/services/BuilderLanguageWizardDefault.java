/*
 * Fallback builder wizard under the OTH language code. Its single default page comes from the
 * builder page factory with the dataset cache, and languages come from the builder factory.
 */
package com.ibm.team.enterprise.systemdefinition.ui.services;

import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.LanguageCode;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderPageFactory;

public class BuilderLanguageWizardDefault extends AbstractLanguageWizard {
	
	public BuilderLanguageWizardDefault() {
		super();
	}

	/**
	 * Keeps the cache so that the default page is created with it.
	 */
	public BuilderLanguageWizardDefault(DatasetCache cache) {
		super();
		
		this.datasetCache = cache;
	}

	/**
	 * The copy shares the dataset cache; its page list starts empty.
	 */
	@Override
	public final ILanguageWizard newInstance() {
		return new BuilderLanguageWizardDefault(datasetCache);
	}
	
	@Override
	public String getId() {
		return LanguageCode.OTH_LITERAL.getName();
	}

	@Override
	public LanguageCode getKey() {
		return LanguageCode.OTH_LITERAL;
	}

	/**
	 * Gives a folder made of the language id followed by .SYSIN.
	 */
	@Override
	public String getZFolderPattern() {
		return "%s.SYSIN"; //$NON-NLS-1$
	}

	/**
	 * One page, so the built language gets one step unless a defaults file supplies more.
	 */
	@Override
	public void addDefaultPages(boolean defaultsBuiltin) throws Exception {

		// DEFAULT
		pages.add(BuilderPageFactory.createLanguagePageDefault(getId(), defaultsBuiltin, datasetCache));
	}

	@Override
	public IImporterLanguage createLanguage() {
		return BuilderFactory.createLanguage();
	}
}
