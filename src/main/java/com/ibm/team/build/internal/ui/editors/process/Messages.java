/*
 * Holds the localized UI strings for the build process editors. When the class loads, NLS fills
 * each public static String field from the properties bundle named by BUNDLE_NAME, matching each
 * key to a field name.
 */
package com.ibm.team.build.internal.ui.editors.process;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Field names must match its keys exactly, including the
	 * AspectEditer spelling.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.process.messages"; //$NON-NLS-1$
	
	// BuildProcessAspectEditorFactory messages
	public static String BuildProcessAspectEditorFactory_UNKNOWN_ASPECT_ID;
	
	// AspectEditor messages
    public static String AspectEditor_CONSTRAINTS_SECTION_HEADER;
    public static String AspectEditer_REQUESTER_BUTTON_LABEL;
    public static String AspectEditer_REQUESTER_OR_TEAM_BUTTON_LABEL;
    
    // CheckContributorAbandoningBuild messages
    public static String AbandonBuildAspectEditor_SELECTION_LABEL;

    // CheckContributorCancelingPendingRequest messages
    public static String CancelPendingRequestAspectEditor_SELECTION_LABEL;
    
    // CheckContributorRequestingBuild messages
    public static String CheckContributorRequestingBuildAspectEditor_SELECTION_LABEL;
    public static String CheckContributorRequestingBuildAspectEditer_TEAM_BUTTON_LABEL;
    
    // CheckNumberOfBuilds messages
    public static String CheckNumberOfBuildsAspectEditor_MAX_BUILDS_LABEL;
    
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}


	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {}
}
