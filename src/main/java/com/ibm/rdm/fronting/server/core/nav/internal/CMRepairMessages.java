package com.ibm.rdm.fronting.server.core.nav.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(CMRepairMessages.class).
 */
public class CMRepairMessages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.core.nav.internal.cmRepairMessages"; //$NON-NLS-1$

	private CMRepairMessages() {
	}

	public String CreatingLostAndFoundFolder;
	public String ErrorCreatingLostAndFoundFolder;
	public String LostAndFoundFolderDescription;
	public String LostAndFoundFolderName;
}
