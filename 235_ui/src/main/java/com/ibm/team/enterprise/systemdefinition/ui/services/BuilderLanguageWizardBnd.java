/*
 * Builds bind languages for the builder under the BND language code. Its only default page is a
 * link page taken from the packaging page factory, while the languages themselves come from the
 * builder factory.
 */
package com.ibm.team.enterprise.systemdefinition.ui.services;

import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.LanguageCode;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.elements.PackagingPageFactory;

public class BuilderLanguageWizardBnd extends AbstractLanguageWizard {
	
	public BuilderLanguageWizardBnd() {
		super();
	}
	
	public BuilderLanguageWizardBnd(DatasetCache cache) {
		super();
		
		// The cache is stored for the base class; the link page created in addDefaultPages is not
		// given it.
		this.datasetCache = cache;
	}
	
	/**
	 * The copy shares the dataset cache; pages are not copied.
	 */
	@Override
	public final ILanguageWizard newInstance() {
		return new BuilderLanguageWizardBnd(datasetCache);
	}

	/**
	 * A single page means the built language gets exactly one step.
	 */
	@Override
	public final void addDefaultPages(boolean defaultsBuiltin) throws Exception {
		
		// BND LNK
		pages.add(PackagingPageFactory.createPackagingLanguagePageLnk(getId(), defaultsBuiltin));

	}

	@Override
	public IImporterLanguage createLanguage() {
		return BuilderFactory.createLanguage();
	}
	
	@Override
	public final String getId() {
		return LanguageCode.BND_LITERAL.getName();
	}

	@Override
	public final LanguageCode getKey() {
		return LanguageCode.BND_LITERAL;
	}

	/**
	 * Gives a folder made of the language id followed by .SYSIN.
	 */
	@Override
	public final String getZFolderPattern() {
		return "%s.SYSIN"; //$NON-NLS-1$
	}
}
