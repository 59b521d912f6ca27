/*
 * Holds localized UI strings for the deployment editors, which the Eclipse NLS mechanism loads
 * once into the public static String fields when the class initializes.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
    /**
     * Base name of the properties bundle, which NLS resolves on the classpath before matching each
     * key to the field of the same name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.internal.ui.editors.messages"; //$NON-NLS-1$
    public static String ConnectDirectLoadConfigComposite_CONNECTDIRECT_LOAD_METHOD_DESCRIPTION;
    public static String ConnectDirectLoadConfigComposite_HOST_NAME_LABEL;
    public static String ConnectDirectLoadConfigComposite_NODE_NAME_LABEL;
    public static String ConnectDirectLoadConfigComposite_USER_ID_LABEL;
    public static String ConnectDirectLoadConfigComposite_PASSWORD_LABEL;
    public static String ConnectDirectLoadConfigComposite_API_PORT_LABEL;
    public static String ConnectDirectLoadConfigComposite_DEPLOYMENT_SYSTEM_LABEL;
    public static String ConnectDirectLoadConfigComposite_PACKAGING_SYSTEM_LABEL;
    public static String ConnectDirectLoadConfigComposite_USE_DEPLOYMENT_BUILD_AGENT_AUTH_CHECKBOX_TEXT;
    public static String ConnectDirectLoadConfigComposite_USE_PACKAGE_BUILD_AGENT_AUTH_CHECKBOX_TEXT;
    public static String CopyLoadConfigComposite_NO_CONFIGURATION_AVAILABLE;
    
    /**
     * Labels for the dialog's load, deploy and load-and-deploy choices, which
     * DeployTypeSchedulePropertyEditor also reuses to label a stored property value.
     */
    public static String DeployTypeSchedulePropertyDialog_LOADBUTTON_LABEL;
    public static String DeployTypeSchedulePropertyDialog_DIALOG_TITLE;
    public static String DeployTypeSchedulePropertyDialog_DIALOGMESSAGE_LABEL;
    public static String DeployTypeSchedulePropertyDialog_DEPLOYBUTTON_LABEL;
    public static String DeployTypeSchedulePropertyDialog_LOADDEPLOYBUTTON_LABEL;    
    
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Private constructor, since callers use only the static fields and need no instance.
	 */
	private Messages() {
	}
}
