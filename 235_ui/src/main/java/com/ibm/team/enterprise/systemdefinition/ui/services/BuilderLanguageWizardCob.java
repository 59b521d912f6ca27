/*
 * Builds COBOL languages for the builder under the COB language code. Its default pages are a
 * COBOL page and then a link page, both given the dataset cache, and languages come from the
 * builder factory. getId, getKey, getZFolderPattern and addDefaultPages are not final here, so a
 * subclass may override them.
 */
package com.ibm.team.enterprise.systemdefinition.ui.services;

import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.LanguageCode;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderPageFactory;

public class BuilderLanguageWizardCob extends AbstractLanguageWizard {
	
	public BuilderLanguageWizardCob() {
		super();
	}
	
	/**
	 * Keeps the cache so that the COBOL and link pages are created with it.
	 */
	public BuilderLanguageWizardCob(DatasetCache cache) {
		super();
		
		this.datasetCache = cache;
	}
	
	/**
	 * The new wizard shares the dataset cache and starts with no pages.
	 */
	@Override
	public final ILanguageWizard newInstance() {
		return new BuilderLanguageWizardCob(datasetCache);
	}

	@Override
	public String getId() {
		return LanguageCode.COB_LITERAL.getName();
	}

	@Override
	public LanguageCode getKey() {
		return LanguageCode.COB_LITERAL;
	}

	@Override
	public String getZFolderPattern() {
		return "%s.SYSIN"; //$NON-NLS-1$
	}

	/**
	 * The COBOL step precedes the link step, because getLangugage adds steps in page order.
	 */
	@Override
	public void addDefaultPages(boolean defaultsBuiltin) throws Exception {

		// COB
		pages.add(BuilderPageFactory.createLanguagePageCob(getId(), defaultsBuiltin, datasetCache));
		
		// COB LNK
		pages.add(BuilderPageFactory.createLanguagePageLnk(getId(), defaultsBuiltin, datasetCache));
	}

	@Override
	public IImporterLanguage createLanguage() {
		return BuilderFactory.createLanguage();
	}
}
