/*
 * Runs BuildReportGenerator on XML input files in a test data folder and checks each generated
 * report against a stored control file with XMLUnit. Before each test, setUp finds the data
 * folder, loads a Properties file from it and builds a fixed two-level map of BuildMapLinkResource
 * lists. Each test method picks an input file, an output prefix and four flags. innerRunTest turns
 * each flag into either the prepared data or null, runs the generator and compares the result
 * while ignoring whitespace, attribute order and sibling element order.
 */
package com.ibm.team.enterprise.dependencyset.common.test;

import com.ibm.team.enterprise.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.buildmap.common.impl.Output;
import com.ibm.team.enterprise.buildmap.common.util.ReturnCodeResource;
import com.ibm.team.enterprise.dependencyset.common.BuildMapLinkResource;
import com.ibm.team.enterprise.dependencyset.common.util.BuildReportGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import junit.framework.TestCase;

import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.XMLAssert;
import org.custommonkey.xmlunit.XMLUnit;
import org.custommonkey.xmlunit.examples.RecursiveElementNameAndTextQualifier;

/**
 * JUnit 3 runs setUp before each test method, so the data folder, properties and build map are
 * rebuilt for every test.
 */
public class TestBuildReportGenerator extends TestCase {
    
    /**
     * Prefix for the plugin folder name searched for under the plugins directory; setUp accepts
     * only names that start with this prefix followed by an underscore.
     */
    public static final String PROJECT_NAME = "com.ibm.team.enterprise.zos.build.ant.tests";
    /**
     * Name of the system property that, when set, points setUp at a plugins directory instead of
     * the relative testdata folder.
     */
    protected static final String PLUGINS_DIRECTORY = "build.tests.plugins.directory";
    /**
     * Used both as the relative default root and as the last path step under the located plugin
     * folder.
     */
    public static final String TESTDATA_FOLDER_NAME = "testdata";

    
    /**
     * Absolute path of the data folder; the input, output, control and properties files are all
     * resolved against it.
     */
    private String root;    // WHERE TEST Data is located
    /**
     * Handed to the generator only when useBuildMap is true: the outer key is "mortgage", the
     * inner key an application name, and the value that application's list of link resources.
     */
    private HashMap<String, HashMap<String,List<BuildMapLinkResource>>> buildMapLinkResourceMap;
    /**
     * Loaded from buildProperties.properties in root and passed only when useBuildProps is true.
     */
    private Properties buildProperties;

    protected void setUp() throws Exception
    {
        // These XMLUnit settings are static, so they also apply to any later XMLUnit comparison in
        // the same JVM.
        XMLUnit.setIgnoreWhitespace(true);
        XMLUnit.setIgnoreAttributeOrder(true);
        
        // This code will locate the testcases in the eclipse plugin so tests can run directly
        // from eclipse
        root = TESTDATA_FOLDER_NAME;  // default location

        // Without this property, root stays the relative testdata folder and is resolved against
        // the working directory below.
        String pluginsDirectory = System.getProperty(PLUGINS_DIRECTORY);
        if (pluginsDirectory != null) {
            // then try to find the project folder
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if ((name != null)
                        && name.startsWith(PROJECT_NAME+"_")) //$NON-NLS-1$
                    {
                        return true;
                    }
                    
                    return false;
                }
            };
            // File.list returns null when the directory can't be listed, and the next assertion
            // turns that into a test failure rather than a NullPointerException.
            String[] names = new File(pluginsDirectory).list(filter);
            assertNotNull(names);
            // Exactly one matching plugin folder is required; with zero matches names[0] would not
            // exist, and with several the choice would be ambiguous.
            assertTrue(names.length == 1);
            // For example, plugins directory /p with a single match named with the prefix and the
            // suffix _1 gives /p/<prefix>_1/testdata when the separator is a slash.
            root = new StringBuilder(pluginsDirectory)
                .append(File.separator)
                .append(names[0])
                .append(File.separator)
                .append(TESTDATA_FOLDER_NAME)
                .toString();
        }
        // Resolving here fixes root against the current working directory, so every later file in
        // the test uses the same absolute path.
        root = new File(root).getAbsolutePath();
        
        buildProperties = new Properties();
        // The properties file must exist in root; if it is missing, FileInputStream throws and
        // every test errors in setUp.
        buildProperties.load(new FileInputStream(new File(root
                        + File.separator + "buildProperties.properties")));     //$NON-NLS-1$
        
        // Built in memory, not read from disk, so every test that uses the build map gets the same
        // contents.
        buildMapLinkResourceMap = createBuildMapLinkResourceMap();
        super.setUp();
    }

    /**
     * Preview run with build properties and the build map, but with no return-code map.
     */
    public void testPreviewBuildProps() throws Throwable
    {
        innerRunTest("buildableFiles.preview.xml", "buildReport.preview", true, true, false, true);
    } 

    /**
     * Same input as testPreviewBuildProps but with null properties, so the two control files show
     * what the properties add to a preview report.
     */
    public void testPreview() throws Throwable
    {
        innerRunTest("buildableFiles.preview.xml", "buildReport.preview.noprops", false, true, false, true);
    } 

    /**
     * Non-preview run with properties, build map and return-code map all supplied.
     */
    public void testBuild() throws Throwable
    {
        innerRunTest("buildableFiles.xml", "buildReport", true, true, true, false);
    } 

    /**
     * Same flags as testBuild, with the notrust input and control files.
     */
    public void testBuildNoTrust() throws Throwable
    {
        innerRunTest("buildableFiles.notrust.xml", "buildReport.notrust", true, true, true, false);
    } 

    /**
     * Uses the same nodeps input as testBuildNoDeps and differs only in the preview flag, and so
     * in its control file.
     */
    public void testBuildNoDepsPreview() throws Throwable
    {
        innerRunTest("buildableFiles.nodeps.xml", "buildReport.preview.nodeps", true, true, true, true);
    } 

    public void testBuildNoDeps() throws Throwable
    {
        innerRunTest("buildableFiles.nodeps.xml", "buildReport.nodeps", true, true, true, false);
    } 

    /**
     * Output goes to root/<prefix>.xml and is compared with root/<prefix>.good.xml; for example,
     * prefix buildReport is checked against buildReport.good.xml. Each flag chooses between
     * prepared data and null for the matching generator argument, and preview is passed through
     * unchanged.
     */
    protected void innerRunTest(String inputFile, String outFilePrefix, boolean useBuildProps, boolean useBuildMap, boolean useReturnCodeMap, boolean preview) throws Throwable
    {
        File buildableFilesFile = new File(root, inputFile);
        File outFile = new File(root + File.separator + outFilePrefix + ".xml");     //$NON-NLS-1$
        File controlFile = new File(root + File.separator + outFilePrefix + ".good.xml");     //$NON-NLS-1$
        
        // Removing an old report means a run that writes nothing fails when the output is opened,
        // instead of comparing a leftover file.
        if (outFile.exists())
        {
            outFile.delete();
        }
        // The return-code map is built only when requested, so tests passing null never construct
        // it; GARCOWS.BLD.MORT is passed as it stands to every run.
        BuildReportGenerator gen = new BuildReportGenerator(buildableFilesFile, outFile, "GARCOWS.BLD.MORT", useBuildProps ? buildProperties : null, useBuildMap ? buildMapLinkResourceMap : null, useReturnCodeMap ? createReturnCodeResourceHashMap() : null, preview);
        gen.run();
        
        // Both readers use the platform default charset, so the control and output files are
        // decoded the same way.
        Reader controlReader = new InputStreamReader(new FileInputStream(controlFile));
        Reader testReader = new InputStreamReader(new FileInputStream(outFile));
        try {
          Diff diff = new Diff(controlReader, testReader);
          // Pairs elements by name plus nested text rather than by position, so reordered siblings
          // with the same content still match.
          diff.overrideElementQualifier(new RecursiveElementNameAndTextQualifier());
          // With true, the assertion passes when the diff reports the documents as similar; they
          // do not need to be identical.
          XMLAssert.assertXMLEqual(diff, true);
        } finally {
            // Closing in finally releases both files even when the comparison throws.
            if(controlReader != null) controlReader.close();
            if(testReader != null) testReader.close();
        }
    }

    /**
     * Uses the same "mortgage" outer key and the same four inner keys as the build map, and each
     * ReturnCodeResource repeats both keys as its first two arguments. EPSCSMRD and EPSMPMT get
     * one entry each, EPSMLIST four and EPSCMORT five.
     */
    protected HashMap<String, HashMap<String,List<ReturnCodeResource>>> createReturnCodeResourceHashMap() {
    	HashMap<String, HashMap<String,List<ReturnCodeResource>>> returnCodeMap = new HashMap<String, HashMap<String,List<ReturnCodeResource>>>();
    	// The inner map has to be put first, because the get calls below would otherwise return
    	// null.
    	returnCodeMap.put("mortgage", new HashMap<String,List<ReturnCodeResource>>());
    	List<ReturnCodeResource> rcs = new ArrayList<ReturnCodeResource>();
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSCSMRD", "GARCOWS.BLD.MORT.COBOL", "EPSCSMRD", "4"));
    	returnCodeMap.get("mortgage").put("MortgageApplication-EPSCSMRD", rcs);
		// A new list is made for each inner key, so no two keys share a list instance.
		rcs = new ArrayList<ReturnCodeResource>();
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSCMORT", "GARCOWS.BLD.MORT.COBOL", "EPSCMORT", "4"));
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSCMORT", "GARCOWS.BLD.MORT.COBOL", "EPSNBRVL", "4"));
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSCMORT", "GARCOWS.BLD.MORT.COBOL", "EPSCSMRT", "4"));
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSCMORT", "GARCOWS.BLD.MORT.BMS", "EPSMORT", "0"));
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSCMORT", "GARCOWS.BLD.MORT.BMS", "EPSMORT", "0"));
    	returnCodeMap.get("mortgage").put("MortgageApplication-EPSCMORT", rcs);
		rcs = new ArrayList<ReturnCodeResource>();
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSMPMT", "GARCOWS.BLD.MORT.COBOL", "EPSMPMT", "0"));
    	returnCodeMap.get("mortgage").put("MortgageApplication-EPSMPMT", rcs);
		rcs = new ArrayList<ReturnCodeResource>();
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSMLIST", "GARCOWS.BLD.MORT.COBOL", "EPSMLIST", "4"));
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSMLIST", "GARCOWS.BLD.MORT.LINK", "EPSMLIST", "0"));
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSMLIST", "GARCOWS.BLD.MORT.BMS", "EPSMLIS", "0"));
    	rcs.add(new ReturnCodeResource("mortgage", "MortgageApplication-EPSMLIST", "GARCOWS.BLD.MORT.BMS", "EPSMLIS", "0"));
    	returnCodeMap.get("mortgage").put("MortgageApplication-EPSMLIST", rcs);
		return returnCodeMap;
    }

    /**
     * Builds one BuildMapLinkResource per source member, grouped under the same keys as the
     * return-code map: EPSCSMRD and EPSMPMT hold one resource each, EPSMLIST three and EPSCMORT
     * four. Each resource gets a source path, a GARCOWS.BLD.MORT qualifier, a member name, a fixed
     * link string kept as written, and its own output set.
     */
    protected HashMap<String, HashMap<String,List<BuildMapLinkResource>>> createBuildMapLinkResourceMap() {
    	HashMap<String, HashMap<String,List<BuildMapLinkResource>>> buildMapLinkResourceHashMap = new HashMap<String, HashMap<String,List<BuildMapLinkResource>>>();
    	
    	buildMapLinkResourceHashMap.put("mortgage", new HashMap<String,List<BuildMapLinkResource>>());
    	// This local list shadows the field of the same name; the field is set only from this
    	// method's return value in setUp.
    	List<BuildMapLinkResource> buildMapLinkResourceMap = new ArrayList<BuildMapLinkResource>();
    	// A new output set is made before each resource, so no two resources receive the same set
    	// instance.
    	Set<IOutput> outputs = new HashSet<IOutput>();
    	addBuildFile(outputs, "EPSCSMRD", "GARCOWS.BLD.MORT.LOAD");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSCSMRD", "MortgageApplication-EPSCSMRD/zOSsrc/COBOL/EPSCSMRD.cbl", "GARCOWS.BLD.MORT.COBOL", "EPSCSMRD", 
    			"_buildableFileUUID=_RixZMNgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_U6Yb0dmxEeKSC5A9kAnUqg&revision_inputs=_U6gXodmxEeKSC5A9kAnUqg&revision_outputs=_U6RHEdmxEeKSC5A9kAnUqg", outputs));
    	buildMapLinkResourceHashMap.get("mortgage").put("MortgageApplication-EPSCSMRD", buildMapLinkResourceMap);

    	buildMapLinkResourceMap = new ArrayList<BuildMapLinkResource>();
    	outputs = new HashSet<IOutput>();
    	// Same member name under two different paths, DBRM and LOAD, added to one set.
    	addBuildFile(outputs, "EPSCMORT", "GARCOWS.BLD.MORT.DBRM");
    	addBuildFile(outputs, "EPSCMORT", "GARCOWS.BLD.MORT.LOAD");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSCMORT", "MortgageApplication-EPSCMORT/zOSsrc/COBOL/EPSCMORT.cbl", "GARCOWS.BLD.MORT.COBOL", "EPSCMORT", 
    			"_buildableFileUUID=_RkIEENgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_WApgUdmxEeKSC5A9kAnUqg&revision_inputs=_WARs4tmxEeKSC5A9kAnUqg&revision_outputs=_WAiyodmxEeKSC5A9kAnUqg&revision_parserOutputs=_WAZBodmxEeKSC5A9kAnUqg", outputs));
    	outputs = new HashSet<IOutput>();
    	addBuildFile(outputs, "EPSNBRVL", "GARCOWS.BLD.MORT.OBJ");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSCMORT", "MortgageApplication-EPSCMORT/zOSsrc/COBOL/EPSNBRVL.cbl", "GARCOWS.BLD.MORT.COBOL", "EPSNBRVL", 
    			"_buildableFileUUID=_RkKgUNgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_TK3mANmxEeKSC5A9kAnUqg&revision_inputs=_TK_h0dmxEeKSC5A9kAnUqg&revision_outputs=_TLG2kdmxEeKSC5A9kAnUqg", outputs));
    	outputs = new HashSet<IOutput>();
    	addBuildFile(outputs, "EPSCSMRT", "GARCOWS.BLD.MORT.LOAD");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSCMORT", "MortgageApplication-EPSCMORT/zOSsrc/COBOL/EPSCSMRT.cbl", "GARCOWS.BLD.MORT.COBOL", "EPSCSMRT", 
    			"_buildableFileUUID=_RkJ5QNgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_VFNLwdmxEeKSC5A9kAnUqg&revision_inputs=_VFF3AdmxEeKSC5A9kAnUqg&revision_outputs=_VE97MdmxEeKSC5A9kAnUqg", outputs));
    	outputs = new HashSet<IOutput>();
    	addBuildFile(outputs, "EPSMORT", "GARCOWS.BLD.MORT.LOAD");
    	addBuildFile(outputs, "EPSMORT", "GARCOWS.BLD.MORT.COPYBOOK");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSCMORT", "MortgageApplication-EPSCMORT/zOSsrc/BMS/EPSMORT.bms", "GARCOWS.BLD.MORT.BMS", "EPSMORT", 
    			"_buildableFileUUID=_RkFn0NgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_R-aZ8dmxEeKSC5A9kAnUqg&revision_inputs=_R-ujANmxEeKSC5A9kAnUqg&revision_outputs=_R-13wdmxEeKSC5A9kAnUqg", outputs));
    	// Stored only after all four EPSCMORT resources are added; the list keeps them in
    	// insertion order.
    	buildMapLinkResourceHashMap.get("mortgage").put("MortgageApplication-EPSCMORT", buildMapLinkResourceMap);

    	buildMapLinkResourceMap = new ArrayList<BuildMapLinkResource>();
    	outputs = new HashSet<IOutput>();
    	addBuildFile(outputs, "EPSMPMT", "GARCOWS.BLD.MORT.LOAD");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSMPMT", "MortgageApplication-EPSMPMT/zOSsrc/COBOL/EPSMPMT.cbl", "GARCOWS.BLD.MORT.COBOL", "EPSMPMT", 
    			"_buildableFileUUID=_RjrYINgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_Tzba0dmxEeKSC5A9kAnUqg&revision_inputs=_TzMxUdmxEeKSC5A9kAnUqg&revision_outputs=_TzUGEdmxEeKSC5A9kAnUqg", outputs));
    	buildMapLinkResourceHashMap.get("mortgage").put("MortgageApplication-EPSMPMT", buildMapLinkResourceMap);

    	buildMapLinkResourceMap = new ArrayList<BuildMapLinkResource>();
    	outputs = new HashSet<IOutput>();
    	addBuildFile(outputs, "EPSMLIST", "GARCOWS.BLD.MORT.OBJ");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSMLIST", "MortgageApplication-EPSMLIST/zOSsrc/COBOL/EPSMLIST.cbl", "GARCOWS.BLD.MORT.COBOL", "EPSMLIST", 
    			"_buildableFileUUID=_RjJzsNgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_TSi7UdmxEeKSC5A9kAnUqg&revision_inputs=_TSHdgdmxEeKSC5A9kAnUqg&revision_outputs=_TSX8MdmxEeKSC5A9kAnUqg&revision_parserOutputs=_TSQAYdmxEeKSC5A9kAnUqg", outputs));
    	outputs = new HashSet<IOutput>();
    	addBuildFile(outputs, "EPSMLIST", "GARCOWS.BLD.MORT.LOAD");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSMLIST", "MortgageApplication-EPSMLIST/zOSsrc/LINK/EPSMLIST.lnk", "GARCOWS.BLD.MORT.LINK", "EPSMLIST", 
    			"_buildableFileUUID=_RjNeENgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_WakcMtmxEeKSC5A9kAnUqg&revision_inputs=_WaNP0dmxEeKSC5A9kAnUqg&revision_outputs=_WabSQdmxEeKSC5A9kAnUqg&revision_parserOutputs=_WaUkkdmxEeKSC5A9kAnUqg", outputs));
    	outputs = new HashSet<IOutput>();
    	// The BMS member EPSMLIS gets LOAD and COPYBOOK outputs, as EPSMORT does above.
    	addBuildFile(outputs, "EPSMLIS", "GARCOWS.BLD.MORT.LOAD");

    	addBuildFile(outputs, "EPSMLIS", "GARCOWS.BLD.MORT.COPYBOOK");
    	buildMapLinkResourceMap.add(new BuildMapLinkResource("mortgage", "MortgageApplication-EPSMLIST", "MortgageApplication-EPSMLIST/zOSsrc/BMS/EPSMLIS.bms", "GARCOWS.BLD.MORT.BMS", "EPSMLIS", 
    			"_buildableFileUUID=_RjH-gNgkEeK19qvN6OxSxA_buildDefinitionUUID=_TU9FUNggEeK19qvN6OxSxA?revision=_SOOXkdmxEeKSC5A9kAnUqg&revision_inputs=_SOWTYNmxEeKSC5A9kAnUqg&revision_outputs=_SOHp4tmxEeKSC5A9kAnUqg", outputs));
    	buildMapLinkResourceHashMap.get("mortgage").put("MortgageApplication-EPSMLIST", buildMapLinkResourceMap);

    	return buildMapLinkResourceHashMap;
    }
    
    /**
     * Wraps a member name and path in a BuildFile, then in an Output, and adds that to the given
     * set. It returns Set.add's result, which is false when an equal element is already present,
     * and every caller here ignores it.
     */
    protected boolean addBuildFile(Set<IOutput> set, String file, String path)
    {
    	IBuildFile bldFile = new BuildFile(); 
    	bldFile.setBuildFile(file);
    	bldFile.setBuildPath(path);

    	return set.add(new Output((IBuildArtifact) bldFile));
    }
}
