/*
 * Runs an end-to-end sniff test of this install against a repository: it logs in, creates and
 * activates a fresh repository workspace, fills a local sandbox with a sample file, and shares it.
 * It then drives check-in, complete, suspend and resume until two change sets edit the same file,
 * auto-resolves that conflict, and checks the merged file and a symbolic link on disk. run does
 * every step in a fixed order, and each REST call consumes ids returned by an earlier one: the
 * workspace item id, change set ids and the component id. writeFileContents produces the three
 * versions of file.txt whose marker lines make the merge result checkable. Most REST failures
 * throw a wrapped exception, while local sandbox and file problems print an error and return
 * early.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.internal.ScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAutoMerge;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBackupDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInShareablesRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConflictsToResolve;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeletedContentDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingChangesDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPreOperationRefresh;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShare;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShareRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSuspendChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PackagingTestCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Short name "s", long name "sandbox". When present, run uses the given directory instead of
     * creating a temporary one.
     */
    private static NamedOptionDefinition SANDBOX_LOC = new NamedOptionDefinition("s", "sandbox", 1);

    /**
     * Offers the shared repository-location options plus the sandbox option. The long help asks
     * for an empty working directory because the test creates files and a link inside the sandbox.
     */
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false, true);
        opts.setLongHelp("This test command will test out the packaging of this install to\nensure that certain known areas are working.\nNote: this command should be run in an empty directory.");
        SubcommandUtil.addRepoLocationToOptions(opts);
        opts.addOption(SANDBOX_LOC, "Temporary sandbox location. Sandbox must be empty and must be canonical.");
        return opts;
    }

    @Override
    public void run() throws FileSystemException {
        // The repository URI is mandatory. Without it the command fails with a syntax error before
        // any daemon or login work starts.
        ICommandLine subargs = config.getSubcommandCommandLine();
        String url = subargs.getOption(CommonOptions.OPT_URI, null);
        if (url == null) {
            throw StatusHelper.argSyntax("Must define a repository url");
        }
        
        ConnectionInfo info = config.getConnectionInfo(url, null, true, false);
        IFilesystemRestClient client = SubcommandUtil.setupDaemon(config);
        
        // A login that completes with a non-zero error state does not throw. The last error's
        // stack trace is printed and the command returns without creating anything.
        ITeamRepository repo = RepoUtil.login(config, client, info);
        
        if (repo.getErrorState() != 0) {
            repo.getLastError().printStackTrace(config.getContext().stderr());
            return;
        }
        
        config.getWrappedOutputStream().println("Logged in");
        
        // The current date in the name makes each run's workspace distinct. The same name is
        // reused as the component name in the share request, so every run also creates a new
        // component.
        ParmsPostWorkspace parms = new ParmsPostWorkspace();
        parms.name = "CLI Sniff Test " +  new Date().toString();
        parms.description = "";
        parms.repositoryUrl = repo.getRepositoryURI();
        parms.isStream = false;
        WorkspaceDetailsDTO wsDetails;
        try {
            wsDetails = client.postWorkspace(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Could not create repository workspace", e, config.getWrappedErrorStream(), parms.repositoryUrl);
        }
        config.getWrappedOutputStream().println("Repository workspace created: " + parms.name);
        config.getWrappedOutputStream().println("Note: A new component is created each time that this command is executed.");
        config.getWrappedOutputStream().println("      This command should be run against a test server and not a production one.");
        
        // Identifies the new workspace in every later request: activate, share, complete, suspend,
        // resume, details lookup and auto-merge. The sync-view scan also matches against its item
        // id.
        ParmsWorkspace parmsWorkspace = new ParmsWorkspace();
        parmsWorkspace.repositoryUrl = repo.getRepositoryURI();
        parmsWorkspace.workspaceItemId = wsDetails.getItemId();
        
        // The workspace is activated before the share and the sync-view lookups that follow.
        ParmsActivate activateParms = new ParmsActivate();
        activateParms.workspaces = new ParmsWorkspace[] { parmsWorkspace };
        try {
            client.postActivate(activateParms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Could not activate workspace", e, config.getWrappedErrorStream(), parms.repositoryUrl);
        }
        config.getWrappedOutputStream().println("Repository workspace activated");
        
        IPath sandboxPath = null;
        File sandbox = null;
        // A caller-supplied sandbox must not be a plain file and must have no entries. For a path
        // that does not exist, File.list returns null, so a missing directory passes this check.
        if (config.getSubcommandCommandLine().hasOption(SANDBOX_LOC)) {
            sandboxPath = new Path(ScmCommandLineArgument.create(config.getSubcommandCommandLine().getOptionValue(SANDBOX_LOC), config).getStringValue());
            sandbox = sandboxPath.toFile();
            
            if (sandbox.isFile()) {
                config.getWrappedErrorStream().println("ERROR: Sandbox is a file, not a directory. Aborting...");
                return;
            }
            
            String[] children = sandbox.list();
            if ((children != null) && (children.length != 0)) {
                config.getWrappedErrorStream().println("ERROR: Sandbox is not completely empty. Aborting...");
                return;
            }
        } else {
            // The default sandbox is a new directory named by a freshly generated UUID under
            // java.io.tmpdir. mkdirs returns false if the directory cannot be made, which aborts
            // with a hint to use -s.
            sandboxPath = new Path(System.getProperty("java.io.tmpdir")).append(UUID.generate().getUuidValue());
            sandbox = sandboxPath.toFile();
            
            if (!sandbox.mkdirs()) {
                config.getWrappedErrorStream().println("ERROR: Could not create sandbox in " + sandbox + ". Try again using the sandbox option (-s) to provide the location of an empty sandbox.");
                return;
            }
        }
        
        // The sandbox's OS path string must equal its resolved form exactly. A null result or any
        // difference aborts, and so does a CoreException from resolution.
        try {
            String resolvedPath = ManagedFileStore.getResolvedPath(sandboxPath.toOSString());
            if ((resolvedPath == null) || (!sandboxPath.toOSString().equals(resolvedPath))) {
                config.getWrappedErrorStream().println("ERROR: Sandbox path is not in canonical form. Try again using the sandbox option (-s) to provide the location of an empty sandbox in canonical form.");
                return;
            }
        } catch (CoreException e) {
            e.printStackTrace(config.getContext().stderr());
            config.getWrappedErrorStream().println("ERROR: Sandbox path is not in a correct form. Try again using the sandbox option (-s) to provide the location of an empty sandbox in canonical form.");
            return;
        }
        
        // The base version of folder/file.txt holds Line1 through Line8, with no Line0 or Line9.
        File folder = new File(sandbox, "folder");
        folder.mkdirs();
        
        try {
            PrintStream os = new PrintStream(new File(folder, "file.txt"));
            writeFileContents(os, false, false);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace(config.getContext().stderr());
            config.getWrappedErrorStream().println("ERROR: Could not write new file contents. Aborting...");
            return;
        }
        
        config.getWrappedOutputStream().println("Sample files created in " + sandbox.getAbsolutePath());
        
        // One share request puts only "folder" from the sandbox into a component named after the
        // workspace. Overwrite is off, backups are disabled and the deleted-content direction is
        // "fail".
        ParmsShare parmsShare = new ParmsShare();
        ParmsShareRequest shareRequest = new ParmsShareRequest();
        shareRequest.workspace = parmsWorkspace;
        shareRequest.componentName = parms.name;
        shareRequest.sandboxPath = sandbox.getAbsolutePath();
        shareRequest.itemsToShare = new String[] { "folder" };
        parmsShare.shareRequests = new ParmsShareRequest[] { shareRequest };
        parmsShare.overwrite = false;
        parmsShare.sandboxUpdateDilemmaHandler = new ParmsSandboxUpdateDilemmaHandler();
        parmsShare.sandboxUpdateDilemmaHandler.backupDilemmaHandler = new ParmsBackupDilemmaHandler();
        parmsShare.sandboxUpdateDilemmaHandler.backupDilemmaHandler.backupEnabled = false;
        parmsShare.sandboxUpdateDilemmaHandler.deletedContentDilemmaHandler = new ParmsDeletedContentDilemmaHandler();
        parmsShare.sandboxUpdateDilemmaHandler.deletedContentDilemmaHandler.deletedContentDirection = "fail";
        
        ShareResultDTO shareResult = null;
        try {
            shareResult = client.postShare(parmsShare, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Share failed", e, config.getWrappedErrorStream(), "");
        }
        config.getWrappedOutputStream().println("Shared files to repository workspace");

        // The first change set committed by the share holds the base file. The code reads index 0,
        // so it relies on the share committing at least one change set.
        String cs1Id = shareResult.getChangeSetsCommitted().get(0);
        
        // Completes the share's change set so the next check-in goes into a separate change set,
        // which is read back as cs2Id.
        ParmsCompleteChangeSets parmsComplete = new ParmsCompleteChangeSets();
        parmsComplete.changeSetItemIds = new String[] { cs1Id };
        parmsComplete.workspace = parmsWorkspace;
        
        try {
            client.postCompleteChangeSets(parmsComplete, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Complete failed", e, config.getWrappedErrorStream(), "");
        }
        config.getWrappedOutputStream().println("Completed initial change set");
        
        // Records whether the symbolic link could be made. It decides whether the link is checked
        // in, and whether errors from reading the link later are reported.
        boolean linkCreated = true;
        
        // The second version prepends Line0, giving Line0 through Line8. This edit becomes the
        // change set that is later suspended and resumed.
        try {
            PrintStream os = new PrintStream(new File(folder, "file.txt"));
            writeFileContents(os, true, false);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace(config.getContext().stderr());
            config.getWrappedErrorStream().println("ERROR: Could not write file contents to disk. Aborting...");
            return;
        }
        try {
            // Creates folder/link pointing at the relative target "file.txt". On failure the test
            // continues without the link, printing hints about administrator rights and the
            // platform filesystem libraries.
            IFileStore linkStore = EFS.getStore(new File(folder, "link").toURI());
            ManagedFileStore.createSymlink(linkStore, "file.txt", false, null);
        } catch (CoreException e) {
            config.getWrappedErrorStream().println("ERROR: Could not create symbolic link.");
            config.getWrappedErrorStream().println("       On Windows make sure to run the command prompt \"As Administrator\" and try again.");
            config.getWrappedErrorStream().println("       Check that SCM filesystem libraries are available for this platform.");
            e.printStackTrace(config.getContext().stderr());
            linkCreated = false;
        }
        
        // Checks in the edited file, plus the link if it exists, with a "complete" pre-operation
        // refresh. The refresh lets the on-disk changes be found without a separate refresh call.
        ParmsCheckInChanges parmsCheckIn = new ParmsCheckInChanges();
        ParmsCheckInShareablesRequest parmsCIShareable = new ParmsCheckInShareablesRequest();
        parmsCIShareable.sandboxPath = sandbox.getAbsolutePath();
        if (linkCreated) {
            parmsCIShareable.resourcesToCheckIn = new String[] { "folder/file.txt", "folder/link" };
        } else {
            parmsCIShareable.resourcesToCheckIn = new String[] { "folder/file.txt" };
        }
        parmsCheckIn.paths = new ParmsCheckInShareablesRequest[] { parmsCIShareable };
        parmsCheckIn.preoperationRefresh = new ParmsPreOperationRefresh();
        parmsCheckIn.preoperationRefresh.refreshMode = "complete";
        CheckInResultDTO checkInResult = null;
        try {
            checkInResult = client.postCheckInChanges(parmsCheckIn, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Checkin failed", e, config.getWrappedErrorStream(), "");
        }
        config.getWrappedOutputStream().println("Checked in changes to the file");
        
        // Keeps the id of the first committed change set from this check-in. It is the change set
        // that is completed, suspended and later resumed.
        String cs2Id = checkInResult.getChangeSetsCommitted().get(0);
        
        parmsComplete = new ParmsCompleteChangeSets();
        parmsComplete.changeSetItemIds = new String[] { cs2Id };
        parmsComplete.workspace = parmsWorkspace;
        
        try {
            client.postCompleteChangeSets(parmsComplete, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Complete failed", e, config.getWrappedErrorStream(), "");
        }
        config.getWrappedOutputStream().println("Completed the new change set");
        
        // Suspending cs2Id takes the Line0 edit out of the workspace while it stays available for
        // the resume further on.
        ParmsSuspendChangeSets parmsSuspend = new ParmsSuspendChangeSets();
        parmsSuspend.workspace = parmsWorkspace;
        parmsSuspend.changeSetItemIds = new String[] { cs2Id };
        try {
            client.postSuspendChangeSets(parmsSuspend, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Suspend failed", e, config.getWrappedErrorStream(), "");
        }
        config.getWrappedOutputStream().println("Suspended the new change set");
        
        // The third version has Line1 through Line9: the base content with an extra last line and
        // no Line0. It therefore conflicts with the suspended change only by editing the same file
        // from the same base.
        try {
            PrintStream os = new PrintStream(new File(folder, "file.txt"));
            writeFileContents(os, false, true);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace(config.getContext().stderr());
            config.getWrappedErrorStream().println("ERROR: Could not write file changes to disk. Aborting...");
            return;
        }
        
        // This check-in covers only file.txt. Its result object is not used further, because the
        // conflict is found through the sync view instead of by change set id.
        parmsCheckIn = new ParmsCheckInChanges();
        parmsCIShareable = new ParmsCheckInShareablesRequest();
        parmsCIShareable.sandboxPath = sandbox.getAbsolutePath();
        parmsCIShareable.resourcesToCheckIn = new String[] { "folder/file.txt" };
        parmsCheckIn.paths = new ParmsCheckInShareablesRequest[] { parmsCIShareable };
        parmsCheckIn.preoperationRefresh = new ParmsPreOperationRefresh();
        parmsCheckIn.preoperationRefresh.refreshMode = "complete";
        checkInResult = null;
        try {
            checkInResult = client.postCheckInChanges(parmsCheckIn, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Checkin failed", e, config.getWrappedErrorStream(), "");
        }
        config.getWrappedOutputStream().println("Checked in new changes to the file");
        
        // Resuming cs2Id brings back the Line0 edit on top of the new Line9 check-in. Both changed
        // file.txt from the same base, which produces the unresolved conflict looked up below.
        ParmsResumeChangeSets parmsResume = new ParmsResumeChangeSets();
        parmsResume.changeSetItemIds = new String[] { cs2Id };
        parmsResume.workspace = parmsWorkspace;
        try {
            client.postResumeChangeSets(parmsResume, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Resume failed", e, config.getWrappedErrorStream(), "");
        }
        config.getWrappedOutputStream().println("Resumed existing change set");
        
        // Asks for a refreshed view of the workspace that includes its components. The first
        // component of the first workspace supplies the component id for the conflict request,
        // which relies on the share having created one.
        ParmsGetWorkspaceDetails parmsWsInfo = new ParmsGetWorkspaceDetails();
        parmsWsInfo.workspaces = new ParmsGetWorkspace[1];
        parmsWsInfo.workspaces[0] = new ParmsGetWorkspace();
        parmsWsInfo.workspaces[0].refresh = true;
        parmsWsInfo.workspaces[0].includeComponents = true;
        parmsWsInfo.workspaces[0].workspace = parmsWorkspace;
        GetWorkspaceDetailsResultDTO wsInfo = null;
        try {
            wsInfo = client.postGetWorkspaceDetails(parmsWsInfo, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Workspace lookup failed.", e, config.getWrappedErrorStream(), "");
        }
        
        String componentId = wsInfo.getWorkspaceDetails().get(0).getComponents().get(0).getItemId();
        
        SyncViewDTO syncView;
        // Refreshes the sync view and then fetches the joined view. The fetch in the next block
        // replaces this result, and only that later view is scanned.
        try {
            client.getRefreshSyncView(null);
            syncView = client.getJoinSyncView(null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Sync view retrieval failed", e, config.getWrappedErrorStream(), "");
        }
        
        try {
            syncView = client.getJoinSyncView(null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap("Sync view retrieval failed", e, config.getWrappedErrorStream(), "");
        }
        
        ParmsConflictsToResolve parmsConflictToResolve = null;
        
        // Scans only the test workspace's components and warns about any other workspace. For each
        // unresolved folder entry it takes the first conflict, so when there are several entries
        // the last one scanned is resolved. A conflict type is copied only when the kind is
        // "conflict".
        for (WorkspaceSyncDTO workspaceView : syncView.getWorkspaces()) {
            if (workspaceView.getWorkspaceItemId().equals(parmsWorkspace.workspaceItemId)) {
                for (ComponentSyncDTO componentView : workspaceView.getComponents()) {
                    for (UnresolvedFolderSyncDTO folderView : componentView.getUnresolved()) {
                        ConflictSyncDTO conflict = folderView.getConflicts().get(0);
                        parmsConflictToResolve = new ParmsConflictsToResolve();
                        parmsConflictToResolve.componentItemId = componentId;
                        parmsConflictToResolve.versionableItemId = conflict.getVersionableItemId();
                        parmsConflictToResolve.kind = conflict.getKind();
                        if ("conflict".equals(conflict.getKind())) {
                            parmsConflictToResolve.conflictType = conflict.getConflictType();
                        }
                    }
                }
            } else {
                config.getWrappedOutputStream().println("That's weird, there are other workspaces in this sync view.");
            }
        }
        
        // No unresolved entry was found for the workspace, so there is nothing to auto-merge. The
        // test stops here.
        if (parmsConflictToResolve == null) {
            config.getWrappedErrorStream().println("ERROR: Could not find the conflict in the sync view in order to auto-resolve. Aborting...");
            return;
        }
        
        // Auto-resolves the single chosen conflict, with the pending-changes instruction
        // "continue". A failure here is only printed, not thrown, so the content check below still
        // runs and reports a failed merge.
        ParmsAutoMerge parmsAutoMerge = new ParmsAutoMerge();
        parmsAutoMerge.workspace = parmsWorkspace;
        parmsAutoMerge.conflictsToResolve = new ParmsConflictsToResolve[] { parmsConflictToResolve };
        parmsAutoMerge.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parmsAutoMerge.pendingChangesDilemmaHandler.pendingChangesInstruction = "continue";
        try {
            client.postAutoResolve(parmsAutoMerge, null);
        } catch (TeamRepositoryException e) {
            e.printStackTrace(config.getContext().stderr());
        }
        config.getWrappedOutputStream().println("Auto-merged the conflict");
        
        // Reads file.txt byte by byte and decodes it with the platform default charset. A good
        // merge keeps both edits: Line0 from the resumed change set and Line9 from the later
        // check-in. Missing either one is reported as a failed auto-merge.
        try {
            FileInputStream fis = new FileInputStream(new File(folder, "file.txt"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int b = fis.read(); b != -1; b = fis.read()) {
                baos.write(b);
            }
            baos.close();
            fis.close();
            
            String contents = new String(baos.toByteArray());
            if (!contents.contains("Line9") || (!contents.contains("Line0"))) {
                config.getWrappedErrorStream().println("ERROR: File was not auto-merged. Verify that SWT libraries are available for this platform.");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace(config.getContext().stderr());
        } catch (IOException e) {
            e.printStackTrace(config.getContext().stderr());
        }
        config.getWrappedOutputStream().println("Finished checking file contents");
        
        // Reading through the link must yield Line1, which is present in every version of
        // file.txt. Deleting file.txt then breaks a real symbolic link, so the second open must
        // throw IOException. If the read succeeds, "link" was a regular file.
        try {
            FileInputStream fis = new FileInputStream(new File(folder, "link"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int b = fis.read(); b != -1; b = fis.read()) {
                baos.write(b);
            }
            baos.close();
            fis.close();
            
            String contents = new String(baos.toByteArray());
            if (!contents.contains("Line1")) {
                config.getWrappedErrorStream().println("ERROR: Symbolic link was not created. Verify that Eclipse Filesystem libraries are available for this platform.");
            }
            
            new File(folder, "file.txt").delete();
            
            try {
                fis = new FileInputStream(new File(folder, "link"));
                fis.read();
                config.getWrappedErrorStream().println("ERROR: Symbolic link is not a symbolic link. Verify that Eclipse Filesystem libraries are available for this platform.");
            } catch (IOException e) {
                // this is expected
            }
            
        } catch (FileNotFoundException e) {
            // When the link was never created, a missing or unreadable link is expected and
            // nothing is reported.
            if (linkCreated) {
                e.printStackTrace(config.getContext().stderr());
                config.getWrappedErrorStream().println("ERROR: Link could not be read because it was not found. Aborting...");
            }
        } catch (IOException e) {
            if (linkCreated) {
                e.printStackTrace(config.getContext().stderr());
                config.getWrappedErrorStream().println("ERROR: Link could not be read. Aborting...");
            }
        }
        
        config.getWrappedOutputStream().println("Finished checking symbolic link");
    }

    /**
     * Always writes Line1 through Line8. prepend adds Line0 before them and append adds Line9
     * after them, one line each. The caller owns and closes the stream.
     */
    private void writeFileContents(PrintStream os, boolean prepend, boolean append) {
        if (prepend) {
            os.println("Line0");
        }
        os.println("Line1");
        os.println("Line2");
        os.println("Line3");
        os.println("Line4");
        os.println("Line5");
        os.println("Line6");
        os.println("Line7");
        os.println("Line8");
        if (append) {
            os.println("Line9");
        }
    }

}
