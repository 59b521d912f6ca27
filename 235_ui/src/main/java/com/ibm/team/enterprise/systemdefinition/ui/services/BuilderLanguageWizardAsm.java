/*
 * Builds assembler languages for the builder under the ASM language code. Its default pages are an
 * assembler page followed by a link page, both from the builder page factory and both given the
 * dataset cache. Languages come from the builder factory.
 */
package com.ibm.team.enterprise.systemdefinition.ui.services;

import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.LanguageCode;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderPageFactory;

public class BuilderLanguageWizardAsm extends AbstractLanguageWizard {
	
	public BuilderLanguageWizardAsm() {
		super();
	}
	
	/**
	 * Keeps the given cache, so the pages created later by addDefaultPages use it.
	 */
	public BuilderLanguageWizardAsm(DatasetCache cache) {
		super();
		
		this.datasetCache = cache;
	}
	
	/**
	 * The new wizard shares this wizard's dataset cache but starts with an empty page list.
	 */
	@Override
	public final ILanguageWizard newInstance() {
		return new BuilderLanguageWizardAsm(datasetCache);
	}

	/**
	 * The assembler page comes first, so its step precedes the link step in the built language.
	 */
	@Override
	public final void addDefaultPages(boolean defaultsBuiltin) throws Exception {	
		
		// ASM
		pages.add(BuilderPageFactory.createLanguagePageAsm(getId(), defaultsBuiltin, datasetCache));
		
		// ASM LNK
		pages.add(BuilderPageFactory.createLanguagePageLnk(getId(), defaultsBuiltin, datasetCache));
	}

	@Override
	public IImporterLanguage createLanguage() {
		return BuilderFactory.createLanguage();
	}
	
	@Override
	public final String getId() {
		return LanguageCode.ASM_LITERAL.getName();
	}

	@Override
	public final LanguageCode getKey() {
		return LanguageCode.ASM_LITERAL;
	}

	/**
	 * The language id replaces %s, so the folder is the id followed by .SYSIN.
	 */
	@Override
	public final String getZFolderPattern() {
		return "%s.SYSIN"; //$NON-NLS-1$
	}
}
