package com.ibm.team.enterprise.metadata.scanner.impl;

import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.team.enterprise.metadata.scanner.common.AbstractFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.nls.Messages;

import java.io.InputStream;
import java.util.Map;

/**
 * Minimal metadata scanner implementation.
 * 
 * This scanner returns minimal dependency data consisting of
 * - default file type and language
 * - logical file name, as controlled by a propertyProviderClass implementation
 * 
 * It may be used where a user just need logical names migrated for multiple files/modules
 * 
 */
public class RegistrationScanner extends AbstractFileMetadataScanner {

	/**
	 * Returns the general metadata's types, or <code>null</code> if this scanner returns no general metadata.
	 * 
	 * @see {@link #scan(InputStream, Map)}
	 * 
	 * @return the general metadata's types or <code>null</code> if this scanner returns no general metadata.
	 */
	public Map<String, IMetadataValueType> getGeneralMetadataTypes() {
		return null;
	}

	/**
	 * @param fileContent
	 *          java.io.InputStream containing the file's content
	 * @param properties
	 *          Map of properties related to the scanned file
	 * @return Scanner Data
	 * @throws Exception
	 * @see com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner#scan(java.io.InputStream, java.util.Map)
	 */
	@Override
	public IScannerData scan(InputStream fileContent, Map<String, String> properties) throws Exception {
		// fileContent is never read; the result depends only on the supplied properties.
		RegistrationScannerData scannerData = new RegistrationScannerData();

		// Set logical name
		String logicalName = properties.get("scanned.file.name");
		// Requires "scanned.file.name" to be present, since a null name fails in
		// removeFileExtension.
		logicalName = removeFileExtension(logicalName);
		// Example: "payroll.cbl" becomes "PAYROLL", and "a.b.cpy" becomes "A.B".
		scannerData.setLogicalName(logicalName.toUpperCase());

		// Set language based on the language definition
		String languageHint = properties.get("scanned.file.language.hint");
		// Without a hint the language keeps the "UNKN" default from RegistrationDependencyData.
		if (languageHint != null)
			scannerData.setLanguage(languageHint);

		return scannerData;
	}

	/**
	 * @param name file name
	 * @return the name without the part after the last '.'
	 */
	private String removeFileExtension(String name) {
		String rc = name;

		// Only the last dot counts, and a leading dot counts too, so ".profile" becomes an empty
		// name.
		int idx = rc.lastIndexOf('.');
		if (idx > -1)
			rc = rc.substring(0, idx);

		return rc;
	}

	@Override
	public String getLabel() {
		// An unknown key yields "!RegistrationScanner.RegistrationScannerLabel!" rather than an
		// exception.
		return Messages.getClientString("RegistrationScanner.RegistrationScannerLabel");
	}


}
