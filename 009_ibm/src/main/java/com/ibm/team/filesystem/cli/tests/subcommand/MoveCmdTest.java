/*
 * Runs the command-line move subcommand against sandboxes loaded from remote workspaces, and
 * checks its exit codes, its error text and the status listing that follows. Before each test,
 * setUp builds a remote workspace holding one project of files, folders and three link entries,
 * adds a second component, loads it all into the anchor directory and checks it in. Tests point
 * the shared cli at a working directory, run move, then assert on the output either directly or
 * through runMove and assertMove. Cross-sandbox tests first load a second workspace into anchor2
 * with loadSecondWs, and then either deregister both sandboxes or start a daemon rooted at
 * anchor2. Project folders are named after the running test method through getName(), so every
 * path is built from it.
 */
package com.ibm.team.filesystem.cli.tests.subcommand;

import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.tests.util.CLI;
import com.ibm.team.filesystem.cli.tests.util.CommandLineTest;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.client.tests.internal.utils.RestTestUtils;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each test method gets a fresh fixture from setUp, and the fields below are reassigned before
 * every test.
 */
public class MoveCmdTest extends CommandLineTest {

    public MoveCmdTest(String name) {
        super(name);
    }

    /**
     * Name of the extra component that setUp adds to the main workspace; after the load its root
     * appears as a top-level folder under anchor, which tests use as a component root and as a
     * place for unshared files.
     */
    private static String COMP_02 = "comp02";

    /**
     * Component name used only by loadSecondWs, which adds it to the second workspace.
     */
    private static String COMP_03 = "comp03";

    /**
     * Directory that setUp loads the main workspace into; most tests run move relative to it.
     */
    File anchor = null;

    /**
     * Second directory: the sandbox2.lnk entry points into it, and loadSecondWs and
     * test_moveComponentRoot load into it.
     */
    File anchor2 = null;

    /**
     * Map returned by createRemoteWorkspace; setUp reads its workspaceConnection and component
     * entries and passes the whole map to modifyRemoteFiles.
     */
    protected Map<String, Object> pathToFileItems = null;

    /**
     * Connection to the remote workspace that setUp builds and loads into anchor.
     */
    protected IWorkspaceConnection mainWS = null;

    /**
     * Component holding the test project, read from the same map as mainWS.
     */
    protected IComponentHandle component = null;

    protected IShare share = null;

    protected String wsName;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Credentials are stored before any command runs, because some later commands, such as the
        // checkin inside runMove, are run without cred().
        persistCredentials(cred());
        // Both anchors are new for every test, so no loaded content carries over between tests.
        anchor = createAnchor();
        anchor2 = createAnchor();

        // Setup
        String projectName = "/" + getName() + "/";
        // create repository to load
        String projectName2 = "/" + getName() + "-2/";
        // A trailing slash marks a folder and the other entries are files; the three .lnk entries
        // are created as plain items here and only get their targets in the next step.
        pathToFileItems = ResourceTestUtils.createRemoteWorkspace(
            repo,
            generateName("ws"),
            new String[] {
                           projectName,
                           projectName + "inOriginal.txt",
                           projectName + "src/",
                           projectName + "src/c01.java",
                           projectName + "src/pkg/",
                           projectName + "src/pkg/c02.java",
                           projectName + "file1.txt",
                           projectName + "f1/",
                           projectName + "folder.lnk",
                           projectName + "file.lnk",
                           projectName + "sandbox2.lnk" });

        // The map is keyed by fixed strings, and the casts depend on those two entries holding
        // these types.
        mainWS = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        wsName = mainWS.getResolvedWorkspace().getName();
        component = (IComponentHandle) pathToFileItems.get("component");

        // Paths and values are paired by position: folder.lnk gets f1, file.lnk gets file1.txt,
        // and sandbox2.lnk gets an absolute path under anchor2 ending in the <name>-2 folder,
        // which is where loadSecondWs later loads the second project.
        ResourceTestUtils.modifyRemoteFiles(mainWS, component, null, pathToFileItems, new String[] {
            projectName + "folder.lnk", projectName + "file.lnk", projectName + "sandbox2.lnk" }, new String[] {
            "f1", "file1.txt", anchor2.getAbsolutePath() + projectName2 });

        HashMap componentToProjectPathsMap = new HashMap<>();
        // Adds comp02, with a root folder and a c2 entry under it, to the main workspace so that
        // the load below brings it in beside the test project.
        ResourceTestUtils.createComponent(
            repo,
            mainWS,
            COMP_02,
            new String[] { "/" + COMP_02 + "/", "/" + COMP_02 + "/c2" },
            componentToProjectPathsMap);

        // Loads every component of the main workspace into anchor; how this turns out depends on
        // whether the platform can create the link entries.
        CLI.Output out = cli.run(new CharSequence[] { "load", "-d", anchor.getAbsolutePath(), mainWS.getName(), "-r",
                                                     repoURL, cred() });
        // Without symbolic-link support the load ends with code 3 and the link message, but the
        // fixture still goes on; the link tests check supportsSymLinks again for this reason.
        if (supportsSymLinks()) {
            out.assertOk();
        } else {
            out.assertReturnCode(3);
            out.assertStderrContains("the underlying platform does not support symbolic links");
        }

        // Checks in everything under anchor so each test starts with no pending local changes, and
        // status then shows only what the test's own move did.
        out = cli.run(new CharSequence[] { "checkin", "-d", anchor.getAbsolutePath(), cred(), anchor.getAbsolutePath() });
        out.assertOk();
    }

    /**
     * Moves source to target relative to cwd and requires success, checks the status listing, then
     * checks in cwd. targetFullPath is relative to the sandbox root with no leading slash: for
     * test_moveSimple_dotdot, cwd anchor/<name>/src, source pkg and target .. give <name>/pkg, so
     * assertMove looks for "m-- /<name>/pkg".
     */
    public void runMove(File cwd, String source, String target, String targetFullPath) throws Exception {
        CLI.Output output;
        output = runMove(cwd, source, target, Constants.STATUS_OK);
        assertMove(output, targetFullPath);
        output = cli.run(new CharSequence[] { "checkin", cwd.getAbsolutePath() });
    }

    /**
     * Passes only if status shows the target with the m-- marker and not a--; the d-- check
     * matches any path, so any d-- line anywhere in the listing makes it fail.
     */
    private void assertMove(CLI.Output output, String targetFullPath) {
        output.assertStdoutContains("m-- /" + targetFullPath);
        output.assertStdoutExcludes("a-- /" + targetFullPath);
        output.assertStdoutExcludes("d--");
    }

    /**
     * Returns the output of the status command that follows the move, not the move's own output;
     * the move is judged only by its return code. The cwd set here stays on the shared cli for the
     * rest of the test.
     */
    public CLI.Output runMove(File cwd, String source, String target, int returnCode) throws Exception {
        this.cli.setCwd(cwd);
        CLI.Output output = cli.run(new CharSequence[] { "move", cred(), source, target });
        output.assertReturnCode(returnCode);
        // Status runs even when a failure code was expected, so callers can inspect the listing in
        // either case.
        output = cli.run(new CharSequence[] { "status", cred() });
        return output;
    }

    /**
     * Writes a single line, local.collision.policy=refresh or local.collision.policy=shed, into
     * preferences.properties under the test configuration location.
     */
    public void createPreferenceFile(boolean localRefresh) throws Exception {
        File prefFile;
        StringBuffer strPref;
        PrintWriter pw;

        prefFile = new File(this.configLocation, "preferences.properties");
        strPref = new StringBuffer("local.collision.policy");
        strPref.append("=");
        strPref.append(localRefresh ? "refresh" : "shed");
        // The false flag truncates the file, so any earlier preferences file is fully replaced by
        // this one line.
        pw = new PrintWriter(new FileOutputStream(prefFile, false));
        pw.println(strPref);
        pw.close();

        // PrintWriter does not throw IOException, so its error flag, read after close, is the only
        // way to see whether writing or closing failed.
        assertFalse(pw.checkError());
    }

    /**
     * Creates a separate workspace whose project contains a .project descriptor, loads it through
     * a load rule that asks for project import, then renames a folder inside that project.
     */
    public void test_move_with_elcipse_load_rule() throws Exception {
        // The millisecond suffix keeps the project name unique from one run to the next.
        String projectName = getName() + "-" + System.currentTimeMillis();
        String projectPath = "/" + projectName + "/";
        String projectFileText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<projectDescription>\r\n"
                                 + "<name>" + projectName + "</name>\r\n"
                                 + "<comment></comment>\r\n"
                                 + "<projects>\r\n"
                                 + "</projects>\r\n"
                                 + "<buildSpec>\r\n"
                                 + "</buildSpec>\r\n"
                                 + "<natures>\r\n"
                                 + "</natures>\r\n" + "</projectDescription>";

        ITeamRepository repo = this.repo;
        String newWsName = generateName("ws");
        String[] paths = new String[] { projectPath,
                                       projectPath + ".project",
                                       projectPath + "folder1/",
                                       projectPath + "folder1/folderA/",
                                       projectPath + "folder1/folderA/file1.txt" };
        // Contents line up with paths by position; the null entries belong to the three folders.
        String[] contents = new String[] { null, projectFileText, null, null, "A line in file 1" };
        Map<String, Object> fileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, newWsName, paths, contents);
        IWorkspaceConnection localWS =
            (IWorkspaceConnection)fileItems.get("workspaceConnection");
        String localWsName = localWS.getResolvedWorkspace().getName();
        File loadRule = File.createTempFile("loadRule", "local");
        // The rule and the load command below both name the component Component, and the parent
        // folder / selects everything from the component root.
        final String loadRuleText =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
                                        + "<scm:sourceControlLoadRule eclipseProjectOptions=\"import\" version=\"1\" xmlns:scm=\"http://com.ibm.team.scm\">\r\n"
                                        + "<parentLoadRule>\r\n" + "<component name=\"Component\"/>\r\n"
                                        + "<parentFolder repositoryPath=\"/\"/>\r\n" + "</parentLoadRule>\r\n"
                                        + "</scm:sourceControlLoadRule>";
        OutputStream out = new FileOutputStream(loadRule);
        try {
            // The rule text is pure ASCII, so the platform default charset used by getBytes
            // produces the same bytes on every platform.
            out.write(loadRuleText.getBytes());
        } finally {
            out.close();
        }

        // This local anchor hides the field, so the load below goes into a new directory and not
        // into the fixture's sandbox.
        final File anchor = createAnchor();
        CLI.Output cliOut =
            cli.run(new CharSequence[] { "load", "-r", repoURL, cred(), "-d", anchor.getAbsolutePath(), localWsName,
                                        "Component", "-L", loadRule.getAbsolutePath() });
        cliOut.assertOk();

        // rename a folder inside the imported project
        cli.setCwd(new File(anchor, projectPath + "folder1/"));
        // Both names resolve against cwd folder1, so this renames folder1/folderA to
        // folder1/folderB.
        cliOut = cli.run(new CharSequence[] { "move", cred(), "folderA", "folderB" });
        cliOut.assertOk();
    }

    public void test_moveSimple_fullpaths() throws Exception {
        // The shed collision policy is written before the move runs.
        createPreferenceFile(false);
        runMove(anchor, getName() + "/inOriginal.txt", getName() + "/src/moved.txt", getName() + "/src.moved.txt");
    }

    // this is a helper method to create and load a second workspace with an
    // additional component
    private void loadSecondWs(File anchor2) throws FileSystemException, TeamRepositoryException, IOException,
                                           InterruptedException {
        // This name matches the folder that sandbox2.lnk points to under anchor2, so once the load
        // finishes the link resolves into this sandbox.
        String projectName2 = "/" + getName() + "-2/";

        // ws2file.txt is the file the cross-sandbox tests move out of this workspace.
        Map<String, Object> pathToFileItems2 =
            ResourceTestUtils.createRemoteWorkspace(repo,
                                                    generateName("ws2"),
                                                    new String[] {
                                                                   projectName2,
                                                                   projectName2 + "ws2file.txt" });

        IWorkspaceConnection WS2 =
            (IWorkspaceConnection) pathToFileItems2.get("workspaceConnection");
        String ws2Name = WS2.getResolvedWorkspace().getName();
        IComponentHandle handle = (IComponentHandle) pathToFileItems2.get("component");

        HashMap componentToProjectPathsMap2 = new HashMap<>();
        // Adds comp03 to the second workspace, so the load below brings in two components.
        ResourceTestUtils.createComponent(
            repo,
            WS2,
            COMP_03,
            new String[] { "/" + COMP_03 + "/", "/" + COMP_03 + "/c3" },
            componentToProjectPathsMap2);

        // The parameter hides the field; every caller passes the anchor2 field, so this load
        // always goes to the fixture's second directory.
        CLI.Output output = cli.run(new CharSequence[] { "load", "-d", anchor2.getAbsolutePath(), ws2Name, "-r",
                                                         repoURL, cred() });
        output.assertOk();

        // Checks in the second sandbox so that it too starts with no pending changes.
        output =
            cli.run(new CharSequence[] { "checkin", "-d", anchor2.getAbsolutePath(), cred(), anchor2.getAbsolutePath() });
        output.assertOk();
    }

    // this is a helper method to
    // deregister the sandboxes at the given load locations and wait until
    // none of them is registered any more
    private void deregisterSandboxes(String[] sandboxLoadLocations) throws TeamRepositoryException,
                                                                   FileSystemException, InterruptedException {
        // Built on the same configuration location as the CLI, so it sees the daemons that the CLI
        // commands have registered.
        DaemonRegistry reg = new DaemonRegistry(configLocation);

        // Resolves a client only for the daemon rooted at the first location; with allowStart
        // false no daemon is started, and if the resolve returns null the method does nothing.
        IFilesystemRestClient fsClient =
            Discovery2.RESOLVER.resolve(
                                        new Discovery2.DiscoveryParams().setDaemonRegistry(reg)
                                            .setInterface(IFilesystemRestClient.class).setPathToRoot(
                                                                                                     new File(sandboxLoadLocations[0]))
                                            .setInvocationTimeout(RestTestUtils.DEFAULT_INVOCATION_TIMEOUT).setAllowStart(
                                                                                                                          false),
                                        null);

        if (fsClient != null) {
            // A single request asks to deregister all the given locations.
            fsClient.postDeregisterSandbox(new ParmsSandboxes(sandboxLoadLocations), null);
            // The polling below gives up 20 seconds after the deregistration request.
            final long endTime = System.currentTimeMillis() + 20000;

            // Each pass lists the registered sandboxes and compares their paths with the given
            // locations as exact strings; it leaves the loop once none of them is still listed,
            // and otherwise retries every second.
            while (true) {
                SandboxDTO[] sandboxes =
                    fsClient.getRegisteredSandboxes(new ParmsRegisteredSandboxes(true), null);

                ArrayList<String> sandboxPathArray = new ArrayList<String>();

                boolean containsNone = true;
                for (SandboxDTO sandbox : sandboxes) {
                    sandboxPathArray.add(sandbox.getSandboxPath());
                }

                for (String loadLoc : sandboxLoadLocations) {
                    if (sandboxPathArray.contains(loadLoc)) {
                        containsNone = false;
                        break;
                    }
                }

                // On success the method waits a further five seconds before it returns.
                if (containsNone) {
                    Thread.sleep(5000);
                    break;
                }

                // The deadline is checked only after the membership check, so a pass that finds no
                // location still listed ends with success even past 20 seconds; on timeout the
                // failure message lists every location, separated by spaces.
                if (endTime < System.currentTimeMillis()) {
                    StringBuilder listofSandboxLoadLocations = new StringBuilder();
                    for (String loadLoc : sandboxLoadLocations) {
                        listofSandboxLoadLocations.append(loadLoc);
                        listofSandboxLoadLocations.append(" ");
                    }
                    fail("There's still an FSD running at atleast one of the locations: "
                         + listofSandboxLoadLocations);
                }
                Thread.sleep(1000);
            }

        }
    }

    /**
     * Loads the second workspace, deregisters both sandboxes, then moves ws2file.txt from
     * anchor2's project into the main project as ws1file.txt; the move must end with code 1 and
     * the cross-sandbox message.
     */
    public void test_moveAcrossSandboxes() throws Exception {
        cli.setCwd(anchor);

        String projectName1 = "/" + getName() + "/";
        String projectName2 = "/" + getName() + "-2/";

        loadSecondWs(anchor2);

        // Both paths are absolute, so the result does not depend on the cwd set just before the
        // move.
        String source = anchor2.getAbsolutePath() + projectName2 + "ws2file.txt";
        String target = anchor.getAbsolutePath() + projectName1 + "ws1file.txt";

        deregisterSandboxes(new String[] { anchor.getAbsolutePath(), anchor2.getAbsolutePath() });
        cli.setCwd(anchor2);
        CLI.Output output = cli.run(new CharSequence[] { "move", cred(), source, target });
        output.assertReturnCode(1);
        output.assertStderrContains("Resources cannot be moved from shared location under one sandbox to shared location under another sandbox");
    }

    // start an FSD on the second sandbox location and try moving a file
    // across the two sandboxes. The move is expected to fail, naming the
    // sandbox whose lock is held by the other daemon.
    public void test_anotherDaemonHolding_lock() throws Exception {
        cli.setCwd(anchor);

        String projectName1 = "/" + getName() + "/";
        String projectName2 = "/" + getName() + "-2/";

        loadSecondWs(anchor2);

        String source = anchor2.getAbsolutePath() + projectName2 + "ws2file.txt";
        String target = anchor.getAbsolutePath() + projectName1 + "ws1file.txt";
        // wait before starting a daemon in the next step
        Thread.sleep(5000);

        DaemonRegistry reg = new DaemonRegistry(this.configLocation);

        // The daemon runs as a separate process, started from the executable named by the
        // debug.cli.app system property and recorded in the same registry the CLI uses.
        IFilesystemRestClient client =
            Discovery2.RESOLVER.resolve(new Discovery2.DiscoveryParams().setDaemonExecutable(
                                                                                             System.getProperty("debug.cli.app")).setAllowStart(
                                                                                                                                                true).setRunInProcess(
                                                                                                                                                                      false).setInterface(
                                                                                                                                                                                          IFilesystemRestClient.class).setPathToRoot(
                                                                                                                                                                                                                                      anchor2).setDaemonRegistry(
                                                                                                                                                                                                                                                                 reg).setInvocationTimeout(
                                                                                                                                                                                                                                                                                           RestTestUtils.DEFAULT_INVOCATION_TIMEOUT),
                                        null);

        // Here cwd is still anchor, not anchor2 as in test_moveAcrossSandboxes.
        CLI.Output output = cli.run(new CharSequence[] { "move", cred(), source, target });

        output.assertReturnCode(27);
        // The \Q and \E markers quote the path for the regular expression match, so backslashes
        // and dots in it match only themselves.
        output.assertStderrContains("\\Q" + anchor2.getAbsolutePath() + "\\E");

    }

    /**
     * With cwd anchor/<name>, inOriginal.txt moves into the existing src folder under the new name
     * moved.txt.
     */
    public void test_moveSimple_relativePaths() throws Exception {
        runMove(new File(anchor, getName()), "inOriginal.txt", "src/moved.txt", getName() + "/src/moved.txt");
    }

    public void test_moveSimple_dotdot() throws Exception {
        runMove(new File(anchor, getName() + "/src"), "pkg", "..", getName() + "/pkg");
    }

    /**
     * With cwd anchor/<name>, moving src/pkg to . places pkg directly under the project, at
     * <name>/pkg.
     */
    public void test_moveSimple_dot() throws Exception {
        runMove(new File(anchor, getName()), "src/pkg", ".", getName() + "/pkg");
    }

    /**
     * Renaming the project folder itself is refused with code 14 and the project-folder message.
     */
    public void test_moveProject_rename() throws Exception {
        cli.setCwd(anchor);
        CLI.Output out = cli.run(new CharSequence[] { "move", cred(), getName(), "someOtherProject" });
        out.assertReturnCode(14);
        out.assertStderrContains("Moves involving component roots or project folders is not supported");
    }

    /**
     * Moving src out to a new top-level name, and moving the project into comp02/c2, are both
     * refused with code 14; only the return codes are checked.
     */
    public void test_moveProject_contents() throws Exception {
        cli.setCwd(anchor);
        CLI.Output out = cli.run(new CharSequence[] { "move", cred(), getName() + "/src", "someOtherProject" });
        out.assertReturnCode(14);

        out = cli.run(new CharSequence[] { "move", cred(), getName(), COMP_02 + "/c2" });
        out.assertReturnCode(14);
    }

    /**
     * Files that are not shared can be moved as plain local renames, both in a new folder directly
     * under anchor and in a new folder inside the comp02 folder.
     */
    public void test_moveNotShared() throws Exception {
        cli.setCwd(anchor);

        File file = new File(anchor, "notshared");
        file.mkdir();
        file = new File(anchor, "notshared/f.txt");
        file.createNewFile();

        CLI.Output out = cli.run(new CharSequence[] { "move", cred(), "notshared/f.txt", "notshared/f2.txt" });
        out.assertOk();

        file = new File(anchor, COMP_02 + "/notshared");
        file.mkdir();
        file = new File(anchor, COMP_02 + "/notshared/f.txt");
        file.createNewFile();

        out =
            cli.run(new CharSequence[] { "move", cred(), COMP_02 + "/notshared/f.txt", COMP_02 + "/notshared/f2.txt" });
        out.assertOk();
    }

    /**
     * Renames folder f1 with paths given from anchor; status must show x as m-- and must show
     * neither an add of x nor a delete of f1.
     */
    public void test_renameFolderFromAnchor() throws Exception {
        this.cli.setCwd(anchor);
        CLI.Output output = cli.run(new CharSequence[] { "move", cred(), getName() + "/f1", getName() + "/x" });
        output.assertOk();
        output = cli.run(new CharSequence[] { "status", cred() });
        output.assertOk();
        output.assertStdoutContains("m-- /" + getName() + "/x");
        output.assertStdoutExcludes("a-- /" + getName() + "/x");
        output.assertStdoutExcludes("d-- /" + getName() + "/f1");
    }

    /**
     * The same rename as test_renameFolderFromAnchor, run from the project folder with bare names.
     */
    public void test_renameFolderFromParent() throws Exception {
        this.cli.setCwd(new File(anchor, "/" + getName() + "/"));
        CLI.Output output = cli.run(new CharSequence[] { "move", cred(), "f1", "x" });
        output.assertOk();
        output = cli.run(new CharSequence[] { "status", cred() });
        output.assertOk();
        output.assertStdoutContains("m-- /" + getName() + "/x");
        output.assertStdoutExcludes("a-- /" + getName() + "/x");
        output.assertStdoutExcludes("d-- /" + getName() + "/f1");
    }

    /**
     * Without link support this move must end with code 1; only when links exist is the status
     * listing checked.
     */
    public void test_moveLink() throws Exception {
        int returnCode = supportsSymLinks() ? Constants.STATUS_OK : 1;
        CLI.Output output = runMove(new File(anchor, getName()), "file.lnk", "file2.lnk", returnCode);
        if (supportsSymLinks()) {
            assertMove(output, getName() + "/file2.lnk");
        }
    }

    /**
     * Skipped on Windows. folder.lnk points to f1, so moving file1.txt to folder.lnk/file1.txt
     * must show up in status as <name>/f1/file1.txt; without link support the move ends with code
     * 14.
     */
    public void test_moveIntoLinkedFolder() throws Exception {
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            return;
        }

        int returnCode = supportsSymLinks() ? Constants.STATUS_OK : 14;
        CLI.Output output =
            runMove(new File(anchor, getName()), "file1.txt", "folder.lnk/file1.txt", returnCode);
        if (supportsSymLinks()) {
            assertMove(output, getName() + "/f1/file1.txt");
        }

    }

    /**
     * sandbox2.lnk points into the second sandbox, so this target, which looks like a path under
     * anchor, lands in another sandbox. With links the cross-sandbox message is expected; without
     * them the move ends with code 14.
     */
    public void test_moveAcrossSandboxesViaLink() throws Exception {

        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            return;
        }

        String projectName2 = "/" + getName() + "-2/";
        String projectName1 = "/" + getName() + "/";
        loadSecondWs(anchor2);

        cli.setCwd(anchor);

        String source = anchor.getAbsolutePath() + projectName1 + "file1.txt";
        String target = anchor.getAbsolutePath() + projectName1 + "sandbox2.lnk/file1.txt";
        deregisterSandboxes(new String[] { anchor.getAbsolutePath(), anchor2.getAbsolutePath() });
        cli.setCwd(anchor2);
        CLI.Output output = cli.run(new CharSequence[] { "move", cred(), source, target });

        if (supportsSymLinks()) {
            output.assertStderrContains("Resources cannot be moved from shared location under one sandbox to shared location under another sandbox");
        } else {
            output.assertReturnCode(14);
        }
    }

    /**
     * Loads the main workspace a second time into anchor2 with -i, then tries to move comp02's
     * root folder there, which is refused with code 14.
     */
    public void test_moveComponentRoot() throws Exception {
        CLI.Output out =
            cli.run(new CharSequence[] { "load", "-d", anchor2.getAbsolutePath(), "-i", mainWS.getName(), "-r",
                                        repoURL, cred() });
        out.assertOk();

        cli.setCwd(anchor2);
        out = cli.run(new CharSequence[] { "move", cred(), COMP_02, "someOtherProject" });
        out.assertReturnCode(14);
        out.assertStderrContains("Moves involving component roots or project folders is not supported");
    }

    /**
     * The target's folder nonexistent is never created, so the move ends with code 14 and the
     * missing-parent message.
     */
    public void test_moveTargetParentNonExistent() throws Exception {
        cli.setCwd(anchor);
        CLI.Output out =
            cli.run(new CharSequence[] { "move", cred(), getName() + "/inOriginal.txt",
                                        getName() + "/nonexistent/moved.txt" });
        out.assertReturnCode(14);
        out.assertStderrContains("Parent of target does not exist");
    }

    /**
     * Moving a shared file into an unshared local folder succeeds.
     */
    public void test_moveSharedIntoNonShared() throws Exception {
        cli.setCwd(anchor);
        File file = new File(anchor, "notshared");
        file.mkdir();
        file = new File(anchor, "notshared/f.txt");
        file.createNewFile();

        CLI.Output out =
            cli.run(new CharSequence[] { "move", cred(), getName() + "/inOriginal.txt", "notshared/f1.txt" });
        out.assertOk();
    }

    /**
     * The first move is what creates src/file.txt; the second move then targets that existing file
     * and ends with code 14 and "Target exists".
     */
    public void test_targetExists() throws Exception {
        this.cli.setCwd(anchor);
        CLI.Output out = cli.run(new CharSequence[] { "move", cred(), getName() + "/inOriginal.txt",
                                                     getName() + "/src/file.txt" });
        out.assertOk();

        out =
            cli.run(new CharSequence[] { "move", cred(), getName() + "/src/c01.java", getName() + "/src/file.txt" });
        out.assertReturnCode(14);
        out.assertStderrContains("Target exists");
    }

    /**
     * Moving src into its own child pkg ends with code 19 and the ancestor message.
     */
    public void test_moveSourceIsAncestorOfTarget() throws Exception {
        this.cli.setCwd(anchor);
        CLI.Output output = cli.run(new CharSequence[] { "move", cred(), getName() + "/src/", getName() + "/src/pkg/" });
        output.assertReturnCode(19);
        output.assertStderrContains("Source cannot be ancestor of target");
    }

}
