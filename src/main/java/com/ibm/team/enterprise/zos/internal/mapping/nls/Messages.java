/*
 * Exposes localized message text as static String fields, which the Eclipse NLS class fills from a
 * properties bundle. The static block runs when the class is first initialized, so every field is
 * set before any caller can read it.
 */
package com.ibm.team.enterprise.zos.internal.mapping.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the message bundle; NLS resolves it against the class loader and the current
	 * locale to pick the properties file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.zos.internal.mapping.nls.messages"; //$NON-NLS-1$

	/**
	 * NLS assigns each public static non-final String from the bundle key with exactly the same
	 * name, so renaming a field requires renaming its key too.
	 */
	public static String Mapping_invalidChar;
	public static String Mapping_invalidQlfChar;
	public static String Mapping_invalidQlfLength;
	public static String Mapping_invalidDSNameLength;
	public static String Mapping_invalidQualifier;
	public static String Mapping_emptyQualifier;
	public static String Mapping_invalidAlphaNumeric;
	public static String Mapping_invalidAtrLength;
	public static String Mapping_invalidVolNbr;
	public static String Mapping_invalidNumeric;
	public static String Mapping_invalidSpaceValue;
	public static String Mapping_invalidRecfmValue;
	public static String Mapping_invalidDSTypeValue;
	public static String Mapping_outOfBounds;
	public static String Mapping_invalidMbrChar;
	public static String Mapping_invalidMbrLength;
	public static String Mapping_invalidTempoName;
	public static String Mapping_invalidPrfDSNLength;
	public static String Mapping_invalidPrfQlfNbr;
	public static String Mapping_invalidArgNumber;

	// Message for map
	public static String Mapping_invalidDDName;
	public static String Mapping_invalidDataSetName;
	public static String Mapping_invalidMemberName;
	public static String Mapping_invalidStorageClass;
	public static String Mapping_invalidDataClass;
	public static String Mapping_invalidManagementClass;
	public static String Mapping_invalidVolume;
	public static String Mapping_invalidGenericUnit;
	public static String Mapping_invalidSpaceUnit;
	public static String Mapping_invalidDirBlock;
	public static String Mapping_InvalidPdsDirBlock;
	public static String Mapping_invalidPrimaryQty;
	public static String Mapping_invalidSecondaryQty;
	public static String Mapping_invalidBlockSize;
	public static String Mapping_invalidRcdFormat;
	public static String Mapping_invalidRcdLength;
	public static String Mapping_invalidDSNType;
	public static String Mapping_invalidMultiVolumes;

	public static String Mapping_emptyBlockSize;
	public static String Mapping_emptyRcdLength;
	public static String Mapping_nonZeroRcdLength;
	public static String Mapping_nonEqualRcdLength;
	public static String Mapping_nomultiBlockSize;
	public static String Mapping_lessfourRcdLength;
	public static String Mapping_fourmoreBlockSize;
	public static String Mapping_zeroDirBlock;
	public static String Mapping_nonEmptyVolume;
	public static String Mapping_nonNullBlockSize;
	public static String Mapping_nonBlockRecfm;
	public static String Mapping_mutualExclusionVolume;



	static {
		// Fills the fields declared above by reflection; keeping it in the static initializer
		// makes the loading happen once, at class initialization.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
