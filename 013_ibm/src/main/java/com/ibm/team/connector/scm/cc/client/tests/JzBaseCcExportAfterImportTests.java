/*
 * Runs an interop round trip between a ClearCase provider and a repository provider supplied by a
 * helper test object, checking that content imported from ClearCase can be exported back after it
 * is restructured. setUp recreates a dedicated component VOB, prepares the helper, then calls the
 * base setUp; tearDown undoes these steps in reverse. The shared scenario imports a
 * dir1/sub1/file1.txt tree and baselines it, then builds a second interop stream from that
 * baseline. It moves sub1 to the root as subsub, drops dir1, then exports and syncs. A second test
 * runs the same scenario with an uncheckout trigger installed on the VOB.
 */
package com.ibm.team.connector.scm.cc.client.tests;

import com.ibm.rational.wvcm.ct.CCaseLibForTests;
import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.ct.CommandProvider;
import com.ibm.rational.wvcm.ct.CommonUtils;
import com.ibm.rational.wvcm.ct.ObjSelUtils;
import com.ibm.rational.wvcm.ct.tests.BaseCcTestUtils;
import com.ibm.rational.wvcm.ct.tests.CTTestResources;
import com.ibm.rational.wvcm.ct.tests.CTTestUtils;
import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.tests.InteropTestCase;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wvcm.Baseline;
import javax.wvcm.Configuration;
import javax.wvcm.ControllableFolder;
import javax.wvcm.Feedback;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * test export after import
 */
public class JzBaseCcExportAfterImportTests extends InteropTestCase
{
	public static final String EXPORT_AFTER_IMPORT_COMP_VOB_TAG_BASENAME = CTTestResources.HOSTNAME_AND_SUFFIX+"_export_after_import_test_base_vob";
	/**
	 * A system property stored under the key from CTInitArgUtils.getCompVobKeyName overrides the
	 * default tag. ctSetup asserts that the VOB it creates from VOB_PREFIX and this tag's base
	 * name reports exactly this tag.
	 */
	public static final String EXPORT_AFTER_IMPORT_COMP_VOB_TAG = System.getProperty(CTInitArgUtils.getCompVobKeyName(), CTTestUtils.VOB_PREFIX + EXPORT_AFTER_IMPORT_COMP_VOB_TAG_BASENAME);

	/**
	 * Captured in setUp and handed out by getOtherInitArgs; it stays null until setUp runs.
	 */
	private Map<String,String> _ccInitArgs;
	/**
	 * Helper test that supplies this side's provider path and init args; its setUp and tearDown
	 * are driven from this class's own.
	 */
	private JzRepoGenericTest jzRepoTest = null;
	/**
	 * Tags of the VOBs made during setUp; csTearDown removes each one and ignores failures.
	 */
	protected List<String> createdVobs = new ArrayList<String>();
	
	public JzBaseCcExportAfterImportTests(String name)
	{
		super(name);
		jzRepoTest = new JzRepoGenericTest(name);		
	}
	
	/**
	 * Takes the shared ClearCase init args and points the component VOB entry at this class's
	 * dedicated tag.
	 */
	public Map<String, String> getInitArgs() {
        Map<String, String> ccInitArgs = CTTestResources.getInitArgs();
        CTInitArgUtils.setCompVobTag(ccInitArgs, EXPORT_AFTER_IMPORT_COMP_VOB_TAG);
        return ccInitArgs;
    }
	
    /**
     * The command provider is created with command feedback delay disabled. The provider and the
     * library each get their init args from a separate getInitArgs call.
     */
    private CCaseLibForTests getCCaseLib() throws Exception {
        return new CCaseLibForTests(new CommandProvider(
                CommandProvider.FEEDBACK_DELAY_NO_CMD_FEEDBACK, getInitArgs()),
                getInitArgs(), false);
    }
    
    private void ctSetup() throws Exception {
        SrvcFeedback feedback = new CTProvider.CTFeedback(null);
        // Cleared first so that teardown removes only the VOBs made in this run.
        createdVobs.clear();
        CCaseLibForTests cc = getCCaseLib();
        // Any VOB left behind by an earlier failed run is removed before the VOB is made again, so
        // each test starts from a newly made component VOB.
        cc.removeVobIgnoreFailures(EXPORT_AFTER_IMPORT_COMP_VOB_TAG, feedback);
        String export_compVobTag = cc.makeVob(false, CTTestUtils.VOB_PREFIX,
                CTTestUtils.getVobBaseName(EXPORT_AFTER_IMPORT_COMP_VOB_TAG), feedback);
        assertEquals(EXPORT_AFTER_IMPORT_COMP_VOB_TAG, export_compVobTag);
        createdVobs.add(export_compVobTag);
    }

    private void csTearDown() throws Exception {
        SrvcFeedback feedback = new CTProvider.CTFeedback(null);
        CCaseLibForTests cc = getCCaseLib();
        for (String vobTag : createdVobs) {
            cc.removeVobIgnoreFailures(vobTag, feedback);
        }
    }
	
	/**
     * returns the bcf that represents the EXPORT_AFTER_IMPORT_COMP_VOB_TAG, or null if there is none
     */
    public static ControllableFolder findSRCBcf(Workspace ws)
            throws WvcmException {
        // The workspace is reread with the baseline-controlled folder info so that the list below
        // is current; only the reread proxy is used from here on.
        ws = (Workspace) ws.doReadProperties(PR_BCF_INFO);
        ResourceList<ControllableFolder> bcfList = ws.getBaselineControlledFolderList();
        Iterator<ControllableFolder> i = bcfList.iterator();
        while (i.hasNext()) {
            ControllableFolder bcf = (ControllableFolder) i.next();
            // Matching on the base-name suffix ignores the VOB prefix. The first folder whose
            // version history display name ends with the base name is returned.
            if (bcf.getConfiguration().getVersionHistory().getDisplayName()
                    .endsWith(EXPORT_AFTER_IMPORT_COMP_VOB_TAG_BASENAME)) {
                return bcf;
            }
        }
        return null;
    }
	
	@Override
	protected void setUp() throws Exception
	{
		// _ccInitArgs is filled before super.setUp because getOtherInitArgs returns it and would
		// return null any earlier. The VOB and the helper repository are also ready before the
		// base setup runs.
		_ccInitArgs = getInitArgs();
		ctSetup();
		jzRepoTest.setUp();
		super.setUp();
	}


	protected String getOtherProviderPath() {
		return "com.ibm.rational.wvcm.ct.CTProvider";
	}


	protected Map<String, String> getOtherInitArgs() {
		return _ccInitArgs;
	}


	protected String getThisProviderPath() {
		return jzRepoTest.getProviderPath();
	}


	/**
	 * Adds a baseline-controlled folder with a unique tgtComp name to this side's sync workspace
	 * when the interop stream is customized.
	 */
	protected void customizeIS(InteropStream is) throws WvcmException {
		// create a CF with a mapped bcf in workspace
		createBaselineControlledFolder(is.thisSyncWs(), uniquify("tgtComp"), null);
	}


	protected Stream getSyncStream(WorkspaceProvider provider, String name) throws WvcmException {

		// The name argument is ignored; the stream comes only from BaseCcTestUtils, called with
		// false as its flag.
		return BaseCcTestUtils.getSyncStream(provider, false);
	}


	protected Map<String, String> getThisInitArgs() {
		return jzRepoTest.getInitArgs();
	}	
	
	@Override
	public void tearDown() throws Exception {
	
		// Teardown runs in the reverse order of setUp: the base class first, then the helper
		// repository, then VOB removal.
		super.tearDown();
		jzRepoTest.tearDown();
		csTearDown();
	}	
	
	public void doTestExportAfterImport() throws Exception {

		// Null feedback is passed to every provider call in the scenario.
		Feedback fb = null;
		// 1. create initial interop stream with a bcf with a baseline that represents a certain hier    
		InteropStream testIS = createCustomizedTestInteropStream(false);
		// 1.1. get a workspace on that side sync stream
		Stream thatSyncStream = testIS.thatSyncStream();
		Workspace thatWs = getWorkspace("other-ws", thatSyncStream, fb);
		assertNotNull(thatWs);
		// 1.2 find out a that side bcf 
		ControllableFolder thatCF = findSRCBcf(thatWs);
		assertNotNull(thatCF);
		// 1.3 make that side changes
        // add folder dir1
        ControllableFolder thatDir1 = addFolder(thatCF, "dir1", PR_VH);
        // add folder dir1/sub1 
        ControllableFolder thatSub1 = addFolder(thatDir1, "sub1", PR_VH);
        addAsciiFile(thatSub1, "file1.txt", "file1.txt content", PR_VH);
        // Checking in all changes makes the new folders and the file part of what the import below
        // sees.
        thatWs.doCheckinAll(null, null, fb);
		// 1.4 import root
		importRoot(testIS, thatCF, fb);
		// 1.5 sync
		testIS = sync("first sync", testIS, true,  null);

		// 2. export side
		// 2.0 initialize export side: find this side bcf
		ControllableFolder thisCF = findSRCBcf(testIS.thisSyncWs());
		assertNotNull(thisCF);
		// 2.0.1  checkout of configuration to make eventual modifications
		Configuration thisConfig = (Configuration) InteropUtilities.doReadProperty(thisCF, ControllableFolder.CONFIGURATION, null);
		thisConfig.doCheckout(null, null);
		// 2.0.2 checkin of configuration to start a new baseline cycle
		thisConfig = (Configuration) thisConfig.doCheckin(null, PR_CI); // generates baseline b1
		//    get baseline b1
		ResourceList<Baseline> baselines = thisConfig.workspaceProvider().resourceList(new Baseline[] { (Baseline) thisConfig.getCheckedIn() });
		// 2.0.3 create new stream using b1 as start point
		Stream thatSyncStream2 = getSyncStream(thatSyncStream.workspaceProvider(), null);		
		// The second interop stream is seeded with b1 alone, so its this side starts from the
		// imported tree.
		InteropStream testIS2 = createInteropStream(thatSyncStream2, false, baselines);
		// 2.0.4 refresh ref to this CF
		thisCF = findSRCBcf(testIS2.thisSyncWs());
		assertNotNull(thisCF);
		
		// 2.1 export after import: modify folder hierarchy on this side
		// 2.1.1 map existing dir1/sub1 to subsub in export side bcf
		VersionHistory thisDir1Vh = (VersionHistory) InteropCore.lookupClone(thatDir1.getVersionHistory(), thisCF.workspaceProvider()); 
		Workspace thisWs = getWorkspace("thisWorkspace", testIS2.thisSyncStream(), fb);
		ControllableFolder thisDir1 = (ControllableFolder) InteropUtilities.doFindCRInWorkspace(thisWs, thisDir1Vh, PR_CONFIG_RF_DN);		
		// rebind
		thisDir1.getConfiguration().getRootFolder().doRebindChild("subsub", thisDir1, "sub1", null, fb);
		thisDir1.getConfiguration().getRootFolder().doUnbindChild("dir1", fb);
		
		// Delivering moves the workspace changes onto the second stream's sync stream before the
		// export.
		deliver(thisWs, testIS2.thisSyncStream(), fb);
			
		// 2. export root of entire hier
		exportRoot(testIS2, thisCF, fb);
		// 3. sync again
		testIS2 = sync("sync export" , testIS2, true,  null);
	}
	
	public void testExportAfterImport() throws Exception
	{
		doTestExportAfterImport();
		
	}
	
	public void testExportAfterImportWithUncheckoutTrigger() throws Exception
	{
        SrvcFeedback feedback = new CTProvider.CTFeedback(null);
        CCaseLibForTests cc = getCCaseLib();
        // The uniquifier keeps trigger and script names from clashing between runs that share the
        // storage directory.
        String triggerName = "uncheckout_trig"
                + CommonUtils.uniquifier();
        String triggerPath = CTTestResources.STG_DIR_PATH
                + CommonUtils.FWDSLASH + triggerName + ".pl";
        // The main branch name is handed to the script so that a branch path ending in it is left
        // alone.
        String delimiter = cc.getMainBranchName(
                EXPORT_AFTER_IMPORT_COMP_VOB_TAG, feedback);
        File triggerScript = createUncheckoutTriggerScript(triggerPath, delimiter);
        // deleteOnExit removes the script only when the JVM ends, not when this test finishes.
        triggerScript.deleteOnExit();
        String trtypeSel = ObjSelUtils.formatSelectorNoKind(InteropTestCase
                .uniquify("TRIG"), EXPORT_AFTER_IMPORT_COMP_VOB_TAG);
        // Defines a post-operation element trigger type on uncheckout that runs the script through
        // the Perl located by the command provider.
        cc.makeElemTrtype(trtypeSel, CCaseLibForTests.getPostopArgName(),
                CCaseLibForTests.getUncheckoutOpName(), cc.getCommandProvider()
                        .getRatlPerl(feedback), triggerPath, feedback);
        String vobRootPath = ObjSelUtils.composePathname(
                CTTestResources.INITIAL_VIEW_TAG,
                EXPORT_AFTER_IMPORT_COMP_VOB_TAG,
                ".");
        // The trigger is attached to the VOB root, as seen through the initial view, before the
        // shared scenario runs.
        cc.makeTrigger(trtypeSel, vobRootPath, feedback);
		doTestExportAfterImport();
	}
    
    private File createUncheckoutTriggerScript(String triggerPath,
            String delimiter) throws IOException {
        File triggerScript = new File(triggerPath);
        FileOutputStream fos = new FileOutputStream(triggerScript);
        PrintWriter writer = new PrintWriter(fos);
        // perl script that removes a non-main branch once only its version 0 is left
        writer.println("#!/usr/bin/perl");
        // The script reads the extended pathname of the affected version from CLEARCASE_XPN and
        // exits unless that path ends in a separator followed by 0. It then strips the last
        // element to get the branch path.
        writer.println("my $xname = $ENV{CLEARCASE_XPN};");
        writer.println("exit 0 if ($xname !~ m/[\\\\\\/]0$/);");
        writer.println("my $branch = $xname;");
        writer.println("$branch =~ s/[\\\\\\/][^\\\\\\/]*$//;");
        // The character class matches either a slash or a backslash, so the same checks work on
        // both path styles.
        writer.println("exit 0 if $branch =~ m/[\\\\\\/]" + delimiter
                + "$/;");
        // Otherwise the script runs rmbranch with force and no comment, through the command from
        // CommandProvider.getCT.
        writer.println("system \""
                + CommandProvider.getCT()
                + " rmbranch -force -nc \\\"$branch\\\"\";");
        // Closing the writer flushes the script text before the file is used as a trigger.
        writer.close();
        fos.close();
        return triggerScript;
    }

}
