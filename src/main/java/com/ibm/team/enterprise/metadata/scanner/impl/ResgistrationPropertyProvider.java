package com.ibm.team.enterprise.metadata.scanner.impl;

import com.ibm.team.enterprise.metadata.scanner.common.IPropertyProvider;
import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.systemdefinition.common.IScopedProperty;
import com.ibm.team.filesystem.common.IFileContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Produces the keys that RegistrationScanner reads, so the key strings in both classes must match.
 */
public class ResgistrationPropertyProvider implements IPropertyProvider {

	/**
	 * Returns properties used by the minimal metadata scanner.
	 * @throws Exception
	 * @see com.ibm.team.enterprise.metadata.scanner.common.IPropertyProvider#getProperties(com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc)
	 */
	public Map<String, String> getProperties(ScanFileDesc file) throws Exception {

		Map<String, String> map = new HashMap<String, String>();

		// put scanned file name
		map.put("scanned.file.name", file.getFileName());

		// put scanned file path
		map.put("scanned.file.path", file.getFilePath());

		// put scanned file code page
		IFileContent fc = file.getFileItem().getContent();
		// The code page entry is left out when the file has no content or the content has no
		// encoding.
		String codepage = fc == null ? null : fc.getCharacterEncoding();
		if (codepage != null)
			map.put("scanned.file.code.page", codepage);

		// look up the language hint among the language definition's scoped properties
		String languageHint = null;
		// Requires a language definition on the file; only a null or empty property list is
		// tolerated.
		List<IScopedProperty> lDScopedProperties = file.getLanguageDefinition().getScopedProperties();
		if (lDScopedProperties != null && !lDScopedProperties.isEmpty()) {
			for (IScopedProperty prop : lDScopedProperties) {
				// The first property with this name wins, and any later duplicates are ignored.
				if (prop.getName().equals("team.enterprise.build.language.definition.languageHint")) {
					languageHint = prop.getValue();
					break;
				}
			}
		}

		// put language hint, if not null or empty
		if (languageHint != null && !languageHint.isEmpty())
			map.put("scanned.file.language.hint", languageHint);

		return map;
	}
}
