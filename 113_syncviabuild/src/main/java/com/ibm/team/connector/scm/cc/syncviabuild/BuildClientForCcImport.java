/*
 * Adapts a build-driven ClearCase client to an import-only run by overriding its hooks so that
 * each one hands the work to the UcmImporter given at construction. The provider, the repository
 * proxy, the init-arg updates and the status changes all go to that importer. The sync-user
 * workspace update does nothing, and isImportOnly reports true. Messages and settings come from a
 * static table that is filled once when the class initializes, so message() and importMessage()
 * return the same strings and return null for any key the table lacks.
 */
package com.ibm.team.connector.scm.cc.syncviabuild;

import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.process.common.IProcessArea;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.wvcm.Feedback;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

public class BuildClientForCcImport extends BuildClientForCc {
    @Override
    protected String message(MSGKEY key) {
        // Answers only from the importer table and never calls the superclass, so a key missing
        // from IMP_MSG yields null.
        return IMP_MSG.get(key);
    }

    /**
     * Static twin of message() for callers that have no instance; it reads the same table.
     */
    public static String importMessage(MSGKEY key) {
        return IMP_MSG.get(key);
    }

    private UcmImporter importer;

    public BuildClientForCcImport(UcmImporter importer) {
        this.importer = importer;
    }

    @Override
    protected JzProvider getProvider() throws WvcmException {
        // The cast assumes the importer's destination provider is a JzProvider; any other type
        // throws ClassCastException here.
        return (JzProvider)importer.destinationProvider();
    }

    @Override
    protected void updateSyncUserWs(Feedback fb) throws WvcmException {
        // no-op for importer
    }

    @Override
    protected Resource getRepoProxy() throws WvcmException {
        return importer.destinationImporterTask();
    }

    @Override
    public boolean isImportOnly() throws WvcmException {
        return true;
    }

    @Override
    protected IProcessArea getProcessArea(Feedback feedback) throws WvcmException {
        // Fetches the provider twice and wraps the caller's feedback with srvcFeedback before it
        // asks for the process area.
        return getProvider().getProcessArea(getProvider().srvcFeedback(feedback));
    }

    @Override
    protected void updateThisInitArgsInRepo(Map<String, String> newInitArgs, Feedback fb) throws WvcmException{
        // The "this" side maps to the importer's destination init args.
        importer.updateDestInitArgs(newInitArgs, fb);
    }

    @Override
    protected void updateThatInitArgsInRepo(Map<String, String> newInitArgs, Feedback fb) throws WvcmException{
        // The "that" side maps to the importer's source init args.
        importer.updateSourceInitArgs(newInitArgs, fb);
    }

    @Override
    protected void setOperationStatus(OPERATION_STATUS st, Feedback feedback) throws WvcmException {
        switch (st) {
        // other statuses are ignored by the importer
        case OP_PENDING: importer.setImportPending(feedback); break;
        case OP_FAILED: importer.setImportFailed(feedback); break;
        }
    }

    /**
     * Keyed by MSGKEY and holding both translated messages and plain settings; the static block
     * below fills it before message() or importMessage() can run.
     */
    private static Map<MSGKEY, String> IMP_MSG = new HashMap<MSGKEY, String>();
    // importer-specific messages and settings
    static {
        // Each translated value is read from Messages, which makes the JVM initialize that class
        // and load its bundle first.
        IMP_MSG.put(MSGKEY.BUILDDEF_NAME_FORMAT, Messages.BuildClientForCcImport_NAME_BUILDDEF);

        IMP_MSG.put(MSGKEY.BUILDDEF_NAME_FORMAT_WITH_SUFFIX_FOR_UNIQUENESS,
                    Messages.BuildClientForCcImport_NAME_BUILDDEF_UNIQUE);

        IMP_MSG.put(MSGKEY.ERROR_LOOKUP_BUILDDEF_BY_NAME_FAILED,
                    Messages.BuildClientForCcImport_ERROR_LOOKUP_BUILDDEF);

        IMP_MSG.put(MSGKEY.ERROR_COMPUTE_NEW_BUILDID_FAILED,
                    Messages.BuildClientForCcImport_ERROR_COMPUTE_NEW_BUILDID);

        IMP_MSG.put(MSGKEY.WINDOWS_SYNC_ENGINE_WINDOW_TITLE,
                    Messages.BuildClientForCcImport_MSG_IMPORTER_ENGINE);

        IMP_MSG.put(MSGKEY.INFO_ENSURE_BUILDDEF_EXISTS,
                    Messages.BuildClientForCcImport_INFO_ENSURE_BUILDDEF_EXISTS);
        IMP_MSG.put(MSGKEY.INFO_CREATE_BUILDDEF,
                    Messages.BuildClientForCcImport_INFO_CREATE_BUILDDEF);

        IMP_MSG.put(MSGKEY.INFO_ENSURE_BUILDENGINE_SUPPORTS_BUILDDEF,
                    Messages.BuildClientForCcImport_INFO_ENSURE_BUILDENGINE_SUPPORTS_BUILDDEF);

        IMP_MSG.put(MSGKEY.INFO_REQUEST_BUILD,
                    Messages.BuildClientForCcImport_INFO_REQUEST_BUILD);

        IMP_MSG.put(MSGKEY.WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS,
                    Messages.BuildClientForCcImport_WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS);

        IMP_MSG.put(MSGKEY.WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS,
                    Messages.BuildClientForCcImport_WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS);


        // The three entries from here are fixed, untranslated settings: a command name, a
        // properties file name and a client base name.
        IMP_MSG.put(MSGKEY.CCCCMD, "importStreams"); //$NON-NLS-1$
        IMP_MSG.put(MSGKEY.BUILD_PROPERTIES, "import_via_build.properties"); //$NON-NLS-1$
        IMP_MSG.put(MSGKEY.CLIENT_BASENAME, "importer"); //$NON-NLS-1$
        // The script location prefix is built from the file separator, the user.home property as
        // read at class initialization, and a fixed folder name; a later change to user.home does
        // not alter it.
        IMP_MSG.put(MSGKEY.SCRIPT_LOC_PREFIX, JzProvider.myToString(File.separator, System.getProperty("user.home"), "ClearCaseImporter")); //$NON-NLS-1$
    }
}
