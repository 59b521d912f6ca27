/*
 * Holds the client's localized strings as public static fields, which Eclipse NLS fills from the
 * messages properties bundle when the class initializes.
 */
package com.ibm.team.scm.client.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle that NLS resolves against the current locale; each field
     * name below is looked up as a key with the same name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.scm.client.internal.messages"; //$NON-NLS-1$
    /**
     * Field names act as bundle keys, so renaming a field means renaming its key in every
     * properties file, or the field gets a missing-message text from NLS.
     */
    public static String AsyncVersionedContentManagerSession_0;
    public static String AsyncVersionedContentManagerSession_1;
    public static String ConnectionBasedClientConfigurationProxy_0;
    public static String ConnectionBasedClientConfigurationProxy_1;
    public static String ConnectionBasedClientConfigurationProxy_2;
    /**
     * Several fields on one line are still separate keys, each filled independently.
     */
    public static String EraBasedClientConfigurationProxy_0;    public static String EraBasedClientConfigurationProxy_1;    public static String EraBasedClientConfigurationProxy_2;
    public static String EraBasedClientConfigurationProxy_3;
    
    public static String FlowNodeConnection_0;
    public static String FlowNodeConnection_1;
    public static String FlowNodeConnection_2;
    public static String FlowNodeConnection_3;
    public static String FlowNodeConnection_4;
    public static String FlowNodeConnection_5;

    public static String ProgressHandlingVersionedContentManagerSession_0;
    public static String ProgressHandlingVersionedContentManagerSession_1;
    

    public static String RepoFetcher_0;

    public static String ScmServiceInterfaceProxy_0;
    public static String ScmServiceInterfaceProxy_1;
    public static String ScmServiceInterfaceProxy_2;
    
    public static String WorkspaceManager_0;
    
    public static String WorkspaceConnection_0;
    public static String WorkspaceConnection_1;
    public static String WorkspaceConnection_12;
    public static String WorkspaceConnection_13;
    public static String WorkspaceConnection_14;
    public static String WorkspaceConnection_18;
    public static String WorkspaceConnection_19;
    public static String WorkspaceConnection_2;
    public static String WorkspaceConnection_3;
    public static String WorkspaceConnection_4;
    public static String WorkspaceConnection_5;
    public static String WorkspaceConnection_6;
    public static String WorkspaceConnection_7;
    /**
     * A dollar sign is legal in a Java identifier, so these fields look up keys spelled exactly
     * this way, including the $explanation and $useraction suffixes.
     */
    public static String WorkspaceConnection_7$explanation;
    public static String WorkspaceConnection_7$useraction;
    public static String WorkspaceConnection_8;
    public static String WorkspaceConnection_8$explanation;
    public static String WorkspaceConnection_8$useraction;
    public static String WorkspaceConnection_9;
    /**
     * Keys need not be numbered; descriptive names work the same way as long as the field and the
     * key match.
     */
    public static String WorkspaceConnection_Requires_Reordering;
    public static String WorkspaceConnection_TRY_DELIVER_ALL_OUTGOING;
    
    /**
     * Texts such as these are plain patterns, which callers may fill with NLS.bind when they
     * contain placeholders.
     */
    public static String MonitoredInputStream_TransferStatus;
    public static String MonitoredOutputStream_TransferStatus;

    
    public static String ScmClientUtil_B;
    public static String ScmClientUtil_KB;
    public static String ScmClientUtil_MB;
    public static String ScmClientUtil_GB;
    public static String ScmClientUtil_TB;
    public static String ScmClientUtil_PB;
    
    public static String ScmProgressMonitorUpdateJob_0;
    public static String ScmProgressMonitorUpdateJob_1;
    /**
     * Every field keeps its value for the life of the class once initialization has run, so
     * reading a field always triggers the load first.
     */
    public static String SandboxSubfolderPermission;
    


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so that the class is used only through its static fields.
     */
    private Messages() {}
}
