/*
 * Builds the token list for the metadata template: one @METADATA_DSDEFRULE@ token holding a data
 * set definition rule for each qualifying imported language, then @PROJECT@, then the project
 * property tokens when present.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingMetadata;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;

import java.util.ArrayList;
import java.util.List;

public class PackagingMetadata implements IPackagingMetadata {

	private IPackagingProjectProperties projectProperties;
	private String projectName;
	private List<IImportedLanguage> languages;

	/**
	 * Create token list
	 */
	@Override
	public final List<IPackagingToken> createTokenList() {

		List<IPackagingToken> tokens = new ArrayList<IPackagingToken>();
		
		// Data set definition rule for each language folder
		if (Verification.isNonEmpty(languages)) {
			StringBuilder sb = new StringBuilder();
			// The separator is empty for the first rule and a newline plus three tabs for each
			// later one, so rules stack with no leading break.
			String pfx = "";
			for (IImportedLanguage language : languages) {
				// A language adds a rule only when both its primary folder and its z folder name
				// are non-blank; skipped languages leave no gap.
				if (Verification.isNonBlank(language.getLanguageFolderPrimary()) && Verification.isNonBlank(language.getLanguageZFolderName())) {
					sb.append(pfx);
					// <ld:dsdefrule match="^(?i)(build|source)$" dataSetDefinition="ABC.#p.#s" />
					sb.append(String.format("<ld:dsdefrule match=\"^%1$s\\$\" dataSetDefinition=\"%2$s\"/>", language.getLanguageFolderPrimary(), language.getLanguageZFolderName()));
					pfx = "\n\t\t\t";
				}
			}
			// E.g. folder source and z folder PSI.#p.src give <ld:dsdefrule match="^source\$"
			// dataSetDefinition="PSI.#p.src"/>, with the folder text placed into the pattern
			// unescaped.
			PackagingToken languagesToken = new PackagingToken("@METADATA_DSDEFRULE@", sb.toString());
			tokens.add(languagesToken);
		} else {
			// A null or empty language list still yields the token, with an empty value.
			PackagingToken languagesToken = new PackagingToken("@METADATA_DSDEFRULE@", "");
			tokens.add(languagesToken);
		}
		PackagingToken projectNameToken = new PackagingToken("@PROJECT@", getProjectName());
		tokens.add(projectNameToken);

		// Project properties
		if (projectProperties != null) {
			projectProperties.addTokens(tokens);
		}

		// Done
		return tokens;
	}

	public final List<IImportedLanguage> getLanguages() {
		return languages;
	}

	public final void setLanguages(List<IImportedLanguage> languages) {
		this.languages = languages;
	}

	public final String getProjectName() {
		return projectName;
	}

	public final void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@Override
	public final IPackagingProjectProperties getProjectProperties() {
		return projectProperties;
	}

	public final void setProjectProperties(IPackagingProjectProperties projectProperties) {
		this.projectProperties = projectProperties;
	}
}
