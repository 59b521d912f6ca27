package com.ibm.rdm.fronting.server.rrs.importer;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(ImportServiceMessages.class).
 */
public class ImportServiceMessages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.rrs.importer.importServiceMessages"; //$NON-NLS-1$

	private ImportServiceMessages() {
	}

	public String ArtifactUpdateError;
	public String Artifact_Format_Not_Permitted;
	public String DuplicateID;
	public String Enum_Value_Not_Found;
	public String Folder_Association_Failed;
	public String InvalidArtifactID;
	public String Invalid_Date_Value;
	public String Invalid_ModuleId;
	public String Less_Records_Than_Header;
	public String LinkCreateError;
	public String LinkDeleteError;
	public String Missing_Parameter;
	public String More_Records_Than_Header;
	public String No_Identifier;
	public String No_Value_For_Mandatory_Attribute;
	public String Required_Parameter_Missing;
	public String Suspicion_Yes;
	public String Type_Change_Not_Allowed;
	public String Type_Not_Found;
	public String Unexpected_Exception;
	public String User_Not_Found;
}
