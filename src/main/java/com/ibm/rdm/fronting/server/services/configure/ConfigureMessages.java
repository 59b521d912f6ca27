package com.ibm.rdm.fronting.server.services.configure;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(ConfigureMessages.class).
 */
public class ConfigureMessages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.services.configure.configureMessages"; //$NON-NLS-1$

	private ConfigureMessages() {
	}

	public String ArtifactFormat_title;
	public String ArtifactType_title;
	public String CommentsCount_title;
	public String Contributor_export_title;
	public String CreatedOn_export_title;
	public String Creator_export_title;
	public String Decomposition_objectToSubjectLabel;
	public String Decomposition_subjectToObjectLabel;
	public String Description_title;
	public String Identifier_export_title;
	public String LockedBy_title;
	public String LockedOn_title;
	public String ModifiedOn_export_title;
	public String PrimaryText_title;
	public String PublishStatus_Started_title;
	public String References_objectToSubjectLabel;
	public String ReusedCount_title;
	public String Tags_title;
	public String Title_export_title;
	public String Unbound_Artifact_Warning;
	public String Unknown_Link_Type;
}
