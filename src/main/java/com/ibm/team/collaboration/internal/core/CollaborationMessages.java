/*
 * Gives the collaboration core its translated texts as public static String fields. When the class
 * loads, its static block hands the bundle name and this class to Eclipse's NLS, which reads the
 * collaborationMessages properties file from this package for the current locale. NLS then sets
 * each field to the text under the key spelled exactly like the field name. Callers read the
 * fields directly, often passing them to NLS.bind with arguments. No method has to be called
 * first: any access to a field loads the class and runs the lookup.
 */
package com.ibm.team.collaboration.internal.core;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only so that NLS.initializeMessages can fill the fields; the class holds no state of
 * its own beyond them.
 */
public class CollaborationMessages extends NLS {

    /**
     * A base name in dotted form, without locale suffix or extension, which NLS resolves to
     * collaborationMessages.properties and its locale variants in this package.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.collaboration.internal.core.collaborationMessages"; //$NON-NLS-1$

    /**
     * These fields must stay public, static and non-final, because NLS assigns them by reflection
     * after the class loads. Renaming a field without renaming its key in the properties file
     * makes NLS fill the field with a missing-message text instead.
     */
    public static String CollaborationAccountManager_0;

    public static String CollaborationAccountManager_1;

    public static String CollaborationAccountManager_2;

    public static String CollaborationMeeting_0;

    public static String CollaborationMeeting_1;

    public static String CollaborationMeeting_2;

    public static String CollaborationMeeting_3;

    public static String CollaborationMeeting_4;

    public static String CollaborationPresence_0;

    public static String CollaborationPresence_1;

    public static String CollaborationPresence_2;

    public static String CollaborationPresence_3;

    public static String CollaborationPresence_4;

    public static String CollaborationPresence_5;

    public static String CollaborationProviderProxy_2;

    public static String CollaborationProviderRegistry_0;

    public static String CollaborationProviderRegistry_1;

    public static String CollaborationProviderRegistry_2;

    public static String CollaborationProviderRegistry_3;

    public static String CollaborationProviderRegistry_4;

    public static String CollaborationProviderRegistry_5;

    public static String CollaborationProvider_0;

    public static String CollaborationProvider_1;

    public static String CollaborationProvider_2;

    public static String CollaborationProvider_4;

    public static String CollaborationReferenceUrlHandler_0;

    public static String CollaborationReferenceUrlHandler_1;

    public static String CollaborationServiceJob_0;

    public static String CollaborationSession_0;

    public static String CollaborationSession_1;

    public static String CollaborationSession_3;

    public static String CollaborationSession_4;

    public static String CollaborationStatus_0;

    public static String CollaborationStatus_1;

    public static String CollaborationStatus_2;

    public static String CollaborationStatus_3;

    public static String CollaborationStatus_4;

    public static String CollaborationStatus_5;

    public static String CollaborationUrlHandlerProxy_0;

    public static String CollaborationUrlHandlerProxy_1;

    public static String CollaborationUrlHandlerRegistry_0;

    public static String CollaborationUrlHandlerRegistry_1;

    public static String CollaborationUrlHandlerRegistry_3;

    public static String DefaultCollaborationService_0;

    public static String DefaultCollaborationService_1;

    public static String DefaultCollaborationService_10;

    public static String DefaultCollaborationService_11;

    public static String DefaultCollaborationService_12;

    public static String DefaultCollaborationService_14;

    public static String DefaultCollaborationService_16;

    public static String DefaultCollaborationService_17;

    public static String DefaultCollaborationService_2;

    public static String DefaultCollaborationService_21;

    public static String DefaultCollaborationService_22;

    public static String DefaultCollaborationService_23;

    public static String DefaultCollaborationService_24;

    public static String DefaultCollaborationService_25;

    public static String DefaultCollaborationService_26;

    public static String DefaultCollaborationService_27;

    public static String DefaultCollaborationService_28;

    public static String DefaultCollaborationService_3;

    public static String DefaultCollaborationService_4;

    public static String DefaultCollaborationService_5;

    public static String DefaultCollaborationService_6;

    public static String DefaultCollaborationService_7;

    public static String DefaultCollaborationService_8;

    public static String DefaultCollaborationService_9;

    public static String DefaultCollaborationUser_0;

    public static String DefaultCollaborationUser_1;

    public static String DefaultCollaborationUser_3;

    public static String DefaultCollaborationUser_4;

    public static String DefaultCollaborationUser_5;

    public static String DefaultCollaborationUser_6;

    /**
     * A key in the properties file with no matching field here is never read by this class.
     */
    public static String SendDataRequest_0;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, CollaborationMessages.class);
    }

    /**
     * Private so the class is never instantiated.
     */
    private CollaborationMessages() {
    }
}
