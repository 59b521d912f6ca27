/*
 * Builds an XML driver file for SMP/E packaging from data held by an AbstractDriverTask. The task
 * supplies the packaging items, data set definitions keyed by name, and FMID records keyed by FMID
 * id. buildDriverXmlFile is the entry point: it opens the file in UTF-8 and calls the element
 * writers in document order, and each opening writer has a closing writer with the same skip
 * conditions. Items come first, then JCLIN and MCSCPYRT items per FMID, then an optional package
 * section per FMID. Collector writers flag the data set definitions they use, and the dataset
 * writer later filters those same map entries by FMID.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingEnumerations;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingDsDef;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingFmidItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes one driver file per buildDriverXmlFile call. The three packaging collections and
 * skipDefault are instance state, reloaded from the task at the start of that call. The protected
 * element writers read that state and append to the BufferedWriter passed in. Calling a writer on
 * its own before buildDriverXmlFile uses the empty collections set at construction, and any FMID
 * lookup then returns null.
 */
public class DriverBuild {

	// Package type formatting...
	
	private static String xmlSyntaxClose = new StringBuilder("\"").toString(); // closing quote
	/**
	 * Taken from the JVM at class load, so every tag ending in this separator uses the platform's
	 * line ending rather than a fixed newline.
	 */
	private static String xmlSyntaxLine = System.getProperty("line.separator");
	/**
	 * Indentation depth is fixed per element: item and package sit at one tab, collector and
	 * function at two, media, logic and dlibs at three, and relfile, dataset and the logic child
	 * lines at four.
	 */
	private static String xmlSyntaxTab = new StringBuilder("\t").toString(); // 1 level
	private static String xmlSyntaxTab2 = new StringBuilder("\t\t").toString(); // 2 levels
	private static String xmlSyntaxTab3 = new StringBuilder("\t\t\t").toString(); // 3 levels
	private static String xmlSyntaxTab4 = new StringBuilder("\t\t\t\t").toString(); // 4 levels
	
	// Package type tags...

	private static String tagXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(xmlSyntaxLine).toString();
	
	/**
	 * Open tags stop before the closing bracket so that attributes can be appended in between. The
	 * matching Close string then adds the bracket and the line separator, and the End string
	 * writes the closing tag on its own line.
	 */
	private static String tagDriverOpen = new StringBuilder("<driver").toString();
	private static String tagDriverClose = new StringBuilder(">").append(xmlSyntaxLine).toString();
	private static String tagDriverEnd = new StringBuilder("</driver>").append(xmlSyntaxLine).toString();

	/**
	 * The item open and end tags carry one tab of indentation. The collector lines written between
	 * them carry two tabs, so the nesting shows in the output file.
	 */
	private static String tagItemOpen = new StringBuilder(xmlSyntaxTab).append("<item").toString();
	private static String tagItemClose = new StringBuilder(">").append(xmlSyntaxLine).toString();
	private static String tagItemEnd = new StringBuilder(xmlSyntaxTab).append("</item>").append(xmlSyntaxLine).toString();

	/**
	 * Collectors are self-closing, so no end tag or close method exists for them, and
	 * buildCollectorElements writes each one as a single complete line.
	 */
	private static String tagCollectorOpen = new StringBuilder(xmlSyntaxTab2).append("<collector").toString();
	private static String tagCollectorClose = new StringBuilder("/>").append(xmlSyntaxLine).toString();

	private static String tagPackageOpen = new StringBuilder(xmlSyntaxTab).append("<package").toString();
	private static String tagPackageClose = new StringBuilder(">").append(xmlSyntaxLine).toString();
	private static String tagPackageEnd = new StringBuilder(xmlSyntaxTab).append("</package>").append(xmlSyntaxLine).toString();

	private static String tagFunctionOpen = new StringBuilder(xmlSyntaxTab2).append("<function").toString();
	private static String tagFunctionClose = new StringBuilder(">").append(xmlSyntaxLine).toString();
	private static String tagFunctionEnd = new StringBuilder(xmlSyntaxTab2).append("</function>").append(xmlSyntaxLine).toString();

	private static String tagMediaOpen = new StringBuilder(xmlSyntaxTab3).append("<media").toString();
	private static String tagMediaClose = new StringBuilder(">").append(xmlSyntaxLine).toString();
	private static String tagMediaEnd = new StringBuilder(xmlSyntaxTab3).append("</media>").append(xmlSyntaxLine).toString();

	/**
	 * Relfile and the logic child tags wrap text content. The open tag includes its indentation
	 * and the end tag includes the line separator, so each value ends up on its own indented line.
	 */
	private static String tagMediaRelOpen = new StringBuilder(xmlSyntaxTab4).append("<relfile>").toString();
	private static String tagMediaRelEnd = new StringBuilder("</relfile>").append(xmlSyntaxLine).toString();

	private static String tagLogicOpen = new StringBuilder(xmlSyntaxTab3).append("<logic").toString();
	private static String tagLogicClose = new StringBuilder(">").append(xmlSyntaxLine).toString();
	private static String tagLogicEnd = new StringBuilder(xmlSyntaxTab3).append("</logic>").append(xmlSyntaxLine).toString();

	/**
	 * Every logic child element (basefmid, del, npr, pre, req, sup, ver) follows the same pattern.
	 * The opening tag has four tabs of indentation, and the end tag is appended directly after the
	 * text.
	 */
	private static String tagLogicBfiOpen = new StringBuilder(xmlSyntaxTab4).append("<basefmid>").toString();
	private static String tagLogicBfiEnd = new StringBuilder("</basefmid>").append(xmlSyntaxLine).toString();

	private static String tagLogicDelOpen = new StringBuilder(xmlSyntaxTab4).append("<del>").toString();
	private static String tagLogicDelEnd = new StringBuilder("</del>").append(xmlSyntaxLine).toString();

	private static String tagLogicNprOpen = new StringBuilder(xmlSyntaxTab4).append("<npr>").toString();
	private static String tagLogicNprEnd = new StringBuilder("</npr>").append(xmlSyntaxLine).toString();

	private static String tagLogicPreOpen = new StringBuilder(xmlSyntaxTab4).append("<pre>").toString();
	private static String tagLogicPreEnd = new StringBuilder("</pre>").append(xmlSyntaxLine).toString();

	private static String tagLogicReqOpen = new StringBuilder(xmlSyntaxTab4).append("<req>").toString();
	private static String tagLogicReqEnd = new StringBuilder("</req>").append(xmlSyntaxLine).toString();

	private static String tagLogicSupOpen = new StringBuilder(xmlSyntaxTab4).append("<sup>").toString();
	private static String tagLogicSupEnd = new StringBuilder("</sup>").append(xmlSyntaxLine).toString();

	private static String tagLogicVerOpen = new StringBuilder(xmlSyntaxTab4).append("<ver>").toString();
	private static String tagLogicVerEnd = new StringBuilder("</ver>").append(xmlSyntaxLine).toString();

	private static String tagDlibsOpen = new StringBuilder(xmlSyntaxTab3).append("<dlibs").toString();
	private static String tagDlibsClose = new StringBuilder(">").append(xmlSyntaxLine).toString();
	private static String tagDlibsEnd = new StringBuilder(xmlSyntaxTab3).append("</dlibs>").append(xmlSyntaxLine).toString();

	/**
	 * Each dataset line is self-closing and written inside the dlibs block by
	 * buildDatasetElements, once per matching data set definition.
	 */
	private static String tagDatasetOpen = new StringBuilder(xmlSyntaxTab4).append("<dataset").toString();
	private static String tagDatasetClose = new StringBuilder("/>").append(xmlSyntaxLine).toString();

	// Package type attributes...
	
	private static String attrDriverCompid = new StringBuilder(" compid=\"").toString();
	/**
	 * Every attribute prefix starts with a space and ends with an opening quote. A writer appends
	 * the value and then xmlSyntaxClose, which gives, for example, ' host="ABC"'.
	 */
	private static String attrDriverHost = new StringBuilder(" host=\"").toString();
	private static String attrDriverName = new StringBuilder(" name=\"").toString();
	private static String attrDriverSmodpfx = new StringBuilder(" smodpfx=\"").toString();
	private static String attrDriverSrel = new StringBuilder(" srel=\"").toString();
	private static String attrDriverHlcomp = new StringBuilder(" hlcomp=\"").toString();

	/**
	 * Nine numbered alias slots exist. buildItemElement fills them in order from the
	 * comma-separated alias string and writes nothing for entries past the ninth.
	 */
	private static String attrItemAls1 = new StringBuilder(" als1=\"").toString();
	private static String attrItemAls2 = new StringBuilder(" als2=\"").toString();
	private static String attrItemAls3 = new StringBuilder(" als3=\"").toString();
	private static String attrItemAls4 = new StringBuilder(" als4=\"").toString();
	private static String attrItemAls5 = new StringBuilder(" als5=\"").toString();
	private static String attrItemAls6 = new StringBuilder(" als6=\"").toString();
	private static String attrItemAls7 = new StringBuilder(" als7=\"").toString();
	private static String attrItemAls8 = new StringBuilder(" als8=\"").toString();
	private static String attrItemAls9 = new StringBuilder(" als9=\"").toString();
	private static String attrItemClass = new StringBuilder(" class=\"").toString();
	/**
	 * Written only by buildItemElementJclin, carrying a YES/NO value derived from the FMID's JCLIN
	 * call-libs flag.
	 */
	private static String attrItemClbl = new StringBuilder(" clb1=\"").toString();
	/**
	 * Nine numbered csect slots, filled in the same way as the alias slots from a comma-separated
	 * csect string.
	 */
	private static String attrItemCst1 = new StringBuilder(" cst1=\"").toString();
	private static String attrItemCst2 = new StringBuilder(" cst2=\"").toString();
	private static String attrItemCst3 = new StringBuilder(" cst3=\"").toString();
	private static String attrItemCst4 = new StringBuilder(" cst4=\"").toString();
	private static String attrItemCst5 = new StringBuilder(" cst5=\"").toString();
	private static String attrItemCst6 = new StringBuilder(" cst6=\"").toString();
	private static String attrItemCst7 = new StringBuilder(" cst7=\"").toString();
	private static String attrItemCst8 = new StringBuilder(" cst8=\"").toString();
	private static String attrItemCst9 = new StringBuilder(" cst9=\"").toString();
	private static String attrItemDelete = new StringBuilder(" delete=\"").toString();
	private static String attrItemDisttype = new StringBuilder(" disttype=\"").toString();
	private static String attrItemDoobj = new StringBuilder(" doobj=\"").toString();
	private static String attrItemDovpl = new StringBuilder(" dovpl=\"").toString();
	private static String attrItemFmid = new StringBuilder(" fmid=\"").toString();
	/**
	 * Nine numbered lec slots, filled from the semicolon-separated link parameters of an item.
	 */
	private static String attrItemLec1 = new StringBuilder(" lec1=\"").toString();
	private static String attrItemLec2 = new StringBuilder(" lec2=\"").toString();
	private static String attrItemLec3 = new StringBuilder(" lec3=\"").toString();
	private static String attrItemLec4 = new StringBuilder(" lec4=\"").toString();
	private static String attrItemLec5 = new StringBuilder(" lec5=\"").toString();
	private static String attrItemLec6 = new StringBuilder(" lec6=\"").toString();
	private static String attrItemLec7 = new StringBuilder(" lec7=\"").toString();
	private static String attrItemLec8 = new StringBuilder(" lec8=\"").toString();
	private static String attrItemLec9 = new StringBuilder(" lec9=\"").toString();
	private static String attrItemMcsdata = new StringBuilder(" mcsdata=\"").toString();
	private static String attrItemMod = new StringBuilder(" mod=\"").toString();
	private static String attrItemPath = new StringBuilder(" path=\"").toString();
	private static String attrItemSrcupd = new StringBuilder(" srcupd=\"").toString();
	private static String attrItemTransfrm = new StringBuilder(" transfrm=\"").toString();
	
	/**
	 * Collector attributes. A non-LST collector can use all of them, an LST collector writes only
	 * cid and location, and JCLIN and MCSCPYRT collectors write cid, location and, for JCLIN only,
	 * distlib.
	 */
	private static String attrCollectorId = new StringBuilder(" cid=\"").toString();
	private static String attrCollectorBinary = new StringBuilder(" binary=\"").toString();
	private static String attrCollectorDispln = new StringBuilder(" displn=\"").toString();
	private static String attrCollectorDistname = new StringBuilder(" distname=\"").toString();
	private static String attrCollectorDistlib = new StringBuilder(" distlib=\"").toString();
	private static String attrCollectorFcns = new StringBuilder(" fcns=\"").toString();
	private static String attrCollectorLocation = new StringBuilder(" location=\"").toString();
	private static String attrCollectorParttype = new StringBuilder(" parttype=\"").toString();
	private static String attrCollectorShpalias = new StringBuilder(" shpalias=\"").toString();
	private static String attrCollectorSyslib = new StringBuilder(" syslib=\"").toString();

	/**
	 * Package attributes filled from task settings by buildPackageElement. Type and csect are
	 * uppercased and rework is written as given.
	 */
	private static String attrPackageCsect = new StringBuilder(" csect=\"").toString();
	private static String attrPackageType = new StringBuilder(" type=\"").toString();
	private static String attrPackageRework = new StringBuilder(" rework=\"").toString();

	private static String attrFunctionDesc = new StringBuilder(" desc=\"").toString();
	private static String attrFunctionFmid = new StringBuilder(" fmid=\"").toString();

	private static String attrMediaAutosep = new StringBuilder(" autosep=\"").toString();

	private static String attrDatasetLib = new StringBuilder(" lib=\"").toString();
	private static String attrDatasetFmt = new StringBuilder(" fmt=\"").toString();
	private static String attrDatasetRfm = new StringBuilder(" rfm=\"").toString();
	private static String attrDatasetLrl = new StringBuilder(" lrl=\"").toString();
	private static String attrDatasetBlk = new StringBuilder(" blk=\"").toString();
	private static String attrDatasetUni = new StringBuilder(" uni=\"").toString();
	private static String attrDatasetPri = new StringBuilder(" pri=\"").toString();
	private static String attrDatasetSec = new StringBuilder(" sec=\"").toString();
	private static String attrDatasetDir = new StringBuilder(" dir=\"").toString();

	// Package type values...
	
	private static String ClassJclin = new StringBuilder("JCLIN").toString();
	private static String ClassMcscpyrt = new StringBuilder("MCSCPYRT").toString();
	private static String CollectorSrc = new StringBuilder("SRC").toString();
	/**
	 * The dataset fmt value is chosen from the data set type code: "0" gives PDSE, "1" gives PO,
	 * and any other code gives PS for distribution libraries.
	 */
	private static String DatasetFmtPDSE = new StringBuilder("PDSE").toString();
	private static String DatasetFmtPO = new StringBuilder("PO").toString();
	private static String DatasetFmtPS = new StringBuilder("PS").toString();
	/**
	 * Written as the doobj value on every MCSCPYRT item element.
	 */
	private static String Doobj0 = new StringBuilder("0").toString();
	
	// Utility...
	
	private static String EmptyString = new StringBuilder("").toString();
	
	// PDT or model dependent or build options...
	
	private Boolean skipDefault;
	/**
	 * Final and true, so buildDatasetElements emits dataset lines only for distribution-library
	 * definitions.
	 */
	private final Boolean skipTlibs = true; // target library data sets are not written
	
	// Driver builder debugger...
	
    private final IDebugger dbg;
    /**
     * The runtime class name, passed to every Debug call so that trace output names the class,
     * including a subclass when one is constructed.
     */
    private final String simpleName;
    
	// Driver builder task properties...

	private final AbstractDriverTask task;
	
	// Driver builder packaging objects...
	
	private List<IPackagingItem> packagingItemList = new ArrayList<IPackagingItem>();
	/**
	 * Lookups into this map always uppercase the key first. Entries must therefore be stored under
	 * uppercase names, or a detail's distlib, location or syslib is reported as invalid.
	 */
	private Map<String, PackagingDsDef> packagingDsDefMap = new HashMap<String, PackagingDsDef>();
	/**
	 * Maps an FMID id to its record. Item, collector and logic writers fetch entries with get and
	 * use the result directly, so every FMID an item, detail or base id refers to must be present
	 * as a key.
	 */
	private Map<String, PackagingFmidItem> packagingVersionMap = new HashMap<String, PackagingFmidItem>();
	
    /**
     * Constructor for Driver Builder.
     *    
     * @param task
     * @param dbg
     */
	protected DriverBuild(AbstractDriverTask task, IDebugger dbg) {
		// Keeps the task and debugger for later calls. The packaging collections are not filled
		// here, only when buildDriverXmlFile runs.
		this.task = task;
		this.dbg = dbg;
		this.simpleName = getClass().getSimpleName();
		if (dbg.isDebug())
			Debug.setup(dbg, simpleName);
    }
	
    /**
     * Build the driver xml file.
     * 
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildDriverXmlFile() throws TeamRepositoryException, IOException {
		// Trace entry and exit are written only when tracing is enabled. Every writer follows the
		// same pattern of one enter call at the top and one lvmth call at the bottom.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Initialize PDT or model dependent or build options...
		
		skipDefault = task.getSkipDefault();
		
		// Retrieve packaging object lists and hash maps...
		
		packagingItemList = task.getPackagingFileItemList();
		// The data set definitions are modified during collector writing, which sets reference
		// flags and FMID lists. buildDatasetElements depends on those changes, so the collectors
		// must be written before the package section.
		packagingDsDefMap = task.getPackagingDsDefMap();
		packagingVersionMap = task.getPackagingVersionMap();

		// Open or create driver xml file...

		String work = task.getDriverFolder();
		// The driver file lives directly inside the driver folder, and the folder is created with
		// any missing parents before the file is touched.
		String file = task.getDriverFile();
		File xmlFolder = new File(work);
		File xmlFile = new File(work, file);

		// mkdirs is attempted only when the folder is missing. Its false result is turned into a
		// TeamRepositoryException carrying the folder path.
		if (!xmlFolder.exists() && !xmlFolder.mkdirs()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_MKDIRS,
			    	work));
		}

		// Creating the file first separates a failed creation from a file that exists but is
		// read-only, and each case gets its own message.
		if (!xmlFile.exists() && !xmlFile.createNewFile()) {
	    	throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_CREATE,
	    	    	file));
	    }
	    // Checked after creation so that an existing file without write permission fails with
	    // PKG_BUILD_FAILED_WRITE instead of an IOException from the stream.
	    if (!xmlFile.canWrite()) {
	    	throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_WRITE,
	    	    	file));
	    }
	    
	    // Begin writing new driver xml file in UTF-8 encoding...
	    
	    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8");
	    // FileOutputStream opened this way truncates any earlier driver file, and writing in UTF-8
	    // matches the encoding named in the XML declaration.
	    BufferedWriter bw = new BufferedWriter(osw);
	    
	    // Write header and xmlx element...
	    
	    buildXmlElement(bw);
	
	    // Write header and driver element...
	    
	    buildDriverElement(bw);
	    
	    // Write item elements for each packaging item, JCLIN and MCSCPYRT...
	    
	    for (IPackagingItem packageItem : packagingItemList) {
	    	// Each packaging item gets an opening tag, its collectors and an end tag. All three
	    	// calls return early for unshipped or ignored items, so such an item leaves no trace
	    	// in the file.
	    	buildItemElement(bw, packageItem);
	    	buildCollectorElements(bw, packageItem);
	    	closeItemElement(bw, packageItem);
	    }
	    // A JCLIN item is written for an FMID when the task option is on or when that FMID's
	    // record overrides it. Inside the three calls, ignored, unreferenced and JCLIN-less FMIDs
	    // are still skipped.
	    for (String fmid : this.packagingVersionMap.keySet()) {
			if (task.isOptionBuildElementsJclin()
					|| this.packagingVersionMap.get(fmid).isJclinOverride()) {
				buildItemElementJclin(bw, fmid);
		    	buildCollectorElementJclin(bw, fmid);
		    	closeItemElementJclin(bw, fmid);
			}
	    }
	    // MCSCPYRT items depend only on the task option. The per-FMID ignore and referenced checks
	    // inside the calls decide which FMIDs appear, and HashMap key order decides their order.
	    for (String fmid : this.packagingVersionMap.keySet()) {
			if (task.isOptionBuildElementsMcscpyrt()) {
				buildItemElementMcscpyrt(bw, fmid);
		    	buildCollectorElementMcscpyrt(bw, fmid);
		    	closeItemElementMcscpyrt(bw, fmid);
			}
	    }
	    
	    // Write header and pacakge, function, and media elements...
	    
	    if (task.isOptionBuildElementsPackage()) {
		    // The whole package section is optional. When the option is off, the driver element
		    // holds only item elements.
		    buildPackageElement(bw);
		    
		    for (String fmid : this.packagingVersionMap.keySet()) {
		    	// The calls must stay in this order to nest correctly: function contains media
		    	// (with relfiles) then logic (with its child lines) then dlibs (with datasets).
		    	// Each call skips ignored or unreferenced FMIDs, and so does its closer, so the
		    	// open and close tags stay balanced.
		    	buildFunctionElement(bw, fmid);
		    	buildMediaElement(bw, fmid);
		    	buildRelfileElements(bw, fmid);
		    	closeMediaElement(bw, fmid);
		    	buildLogicElement(bw, fmid);
		    	buildLogicBfiElements(bw, fmid);
		    	buildLogicDelElements(bw, fmid);
		    	buildLogicNprElements(bw, fmid);
		    	buildLogicPreElements(bw, fmid);
		    	buildLogicReqElements(bw, fmid);
		    	buildLogicSupElements(bw, fmid);
		    	buildLogicVerElements(bw, fmid);
		    	closeLogicElement(bw, fmid);
		    	buildDlibsElement(bw, fmid);
		    	buildDatasetElements(bw, fmid);
		    	closeDlibsElement(bw, fmid);
		    	closeFunctionElement(bw, fmid);
		    }
	
		    // Written only when the package section was opened, so the package end tag always
		    // follows the per-FMID function blocks.
		    closePackageElement(bw);
	    }
	    
	    // Write driver tag...
	    
	    closeDriverElement(bw);

	    // Complete and close driver builder file...
	    
		bw.close();
		
		// Flushing and closing the writer happens before this exit trace. Nothing written after
		// the close would reach the file.
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and xmlx element.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildXmlElement (BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
	    // Writes the XML declaration, already ending in the line separator, as the very first line
	    // of the file.
	    bw.write(tagXml);
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and driver element.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildDriverElement (BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Every driver attribute value is uppercased. For example, a driver name "drv1" is written
		// as name="DRV1". Each task getter must return a non-null string.
		StringBuilder line = new StringBuilder();
		line.append(tagDriverOpen);
		line.append(new StringBuilder(attrDriverCompid).append(task.getVersionCompid().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrDriverHlcomp).append(task.getVersionHlcomp().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrDriverHost).append(task.getHostName().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrDriverName).append(task.getDriverName().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrDriverSmodpfx).append(task.getVersionSmodpfx().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrDriverSrel).append(task.getVersionSrel().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(tagDriverClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and item element (sect / default to sourcelib).
     * 
     * @param bw
     * @param packageItem
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildItemElement (BufferedWriter bw, IPackagingItem packageItem) throws TeamRepositoryException, IOException {
		// Builds one complete item open tag in memory and writes it at the end in a single call.
		// The early returns before any output keep this method aligned with buildCollectorElements
		// and closeItemElement.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		List<String> aliasList = new ArrayList<String>();
		List<String> csectList = new ArrayList<String>();
		List<String> lnkedList = new ArrayList<String>();

		// Only write the item element for shipped data that is not to be ignored...
		
		if (!packageItem.isShipped()) return; // SMP/E will package shipped files only
		// Together with the shipped check above, this is the same pair of conditions used by
		// buildCollectorElements and closeItemElement, which keeps the open and close tags of an
		// item balanced.
		if (packageItem.isIgnore()) return; // SMP/E will not package files to be ignored
		
		// How has the item been classified?...
		
		String itemclass = "unknown";
		// Without an explicit class, the class comes from part types. If any detail has a part
		// type that is not null, not empty and not "*", the item's first part type (index 0) is
		// used with "++" removed. For example, "++MOD" gives MOD. If no detail qualifies, the
		// class stays "unknown" and is written as UNKNOWN.
		if (!packageItem.hasClazz()) {
			for (IPackagingDetail packagingDetail : packageItem.getPackagingDetails()) {
				String ptype = packagingDetail.getParttype();
				if (ptype != null && !ptype.equals(EmptyString) && !ptype.equals("*"))
					itemclass = packageItem.getParttype(0).replace("++", EmptyString);
			}
		}
		else
			itemclass = packageItem.getClazz();
		
		// Build skip options...
		
		Boolean skipDelete = this.skipDefault && packageItem.getDelete().equals("false");
		// An attribute is dropped only when skipDefault is on and its value is the string "false".
		// For example, with skipDefault true, delete "false" writes nothing and delete "true"
		// writes delete="true". With skipDefault false, all four attributes are always written.
		Boolean skipDovpl = this.skipDefault && packageItem.getVpl().equals("false");
		Boolean skipSrcupd = this.skipDefault && packageItem.getSourceUpdate().equals("false");
		Boolean skipTransfrm = this.skipDefault && packageItem.getTransform().equals("false");
		
		// Gather alias and csect values to write in multiple parts...
		
		if (packageItem.hasAlias()) aliasList = new ArrayList<String>(Arrays.asList(packageItem.getAlias().split(",")));
		// Alias and csect strings are split on commas without trimming, so "A, B" yields "A" and "
		// B", and the leading space is kept in the attribute. The lists stay empty when the item
		// has no alias or csect.
		if (packageItem.hasCsect()) csectList = new ArrayList<String>(Arrays.asList(packageItem.getCsect().split(",")));
		// Link parameters are split on semicolons from the item's toAncientFormat output. For
		// example, "X;Y;Z" fills lec1, lec2 and lec3.
		if (packageItem.hasLinkParm()) lnkedList = new ArrayList<String>(Arrays.asList(packageItem.toAncientFormat().split(";")));
		
		// Build the item tag...
	
		StringBuilder line = new StringBuilder();

		// The FMID record must exist for the item's FMID. Its name, not the key, is written as
		// fmid.
		String fmidName = this.packagingVersionMap.get(packageItem.getFmid()).getName().toUpperCase();
		line.append(tagItemOpen);
		line.append(new StringBuilder(attrItemClass).append(itemclass.toUpperCase()).append(xmlSyntaxClose).toString());
		// The module name falls back to the item's toName value when no module is set, and both
		// are uppercased.
		if (packageItem.hasModule())
			line.append(new StringBuilder(attrItemMod).append(packageItem.getModule().toUpperCase()).append(xmlSyntaxClose).toString());
		else
			line.append(new StringBuilder(attrItemMod).append(packageItem.toName().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrItemFmid).append(fmidName).append(xmlSyntaxClose).toString());
		// Delete, disttype, dovpl, path, srcupd and transfrm values are written in their original
		// case, while class, mod, fmid, mcsdata, aliases and csects are uppercased.
		if (!skipDelete)
			line.append(new StringBuilder(attrItemDelete).append(packageItem.getDelete()).append(xmlSyntaxClose).toString());
		if (packageItem.hasDisttype())
			line.append(new StringBuilder(attrItemDisttype).append(packageItem.getDisttype()).append(xmlSyntaxClose).toString());
		if (!skipDovpl)
			line.append(new StringBuilder(attrItemDovpl).append(packageItem.getVpl()).append(xmlSyntaxClose).toString());
		if (packageItem.hasHfsData())
			line.append(new StringBuilder(attrItemMcsdata).append(packageItem.getHfsData().toUpperCase()).append(xmlSyntaxClose).toString());
		if (packageItem.hasHfsPath())
			line.append(new StringBuilder(attrItemPath).append(packageItem.getHfsPath()).append(xmlSyntaxClose).toString());
		if (!skipSrcupd)
			line.append(new StringBuilder(attrItemSrcupd).append(packageItem.getSourceUpdate()).append(xmlSyntaxClose).toString());
		if (!skipTransfrm)
			line.append(new StringBuilder(attrItemTransfrm).append(packageItem.getTransform()).append(xmlSyntaxClose).toString());
		// Each alias slot is written only when the list is long enough. For example, three aliases
		// fill als1 to als3, and a tenth alias would not appear.
		if (aliasList.size() > 0)
			line.append(new StringBuilder(attrItemAls1).append(aliasList.get(0).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 1) 
			line.append(new StringBuilder(attrItemAls2).append(aliasList.get(1).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 2)
			line.append(new StringBuilder(attrItemAls3).append(aliasList.get(2).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 3)
			line.append(new StringBuilder(attrItemAls4).append(aliasList.get(3).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 4)
			line.append(new StringBuilder(attrItemAls5).append(aliasList.get(4).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 5)
			line.append(new StringBuilder(attrItemAls6).append(aliasList.get(5).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 6)
			line.append(new StringBuilder(attrItemAls7).append(aliasList.get(6).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 7)
			line.append(new StringBuilder(attrItemAls8).append(aliasList.get(7).toUpperCase()).append(xmlSyntaxClose).toString());
		if (aliasList.size() > 8)
			line.append(new StringBuilder(attrItemAls9).append(aliasList.get(8).toUpperCase()).append(xmlSyntaxClose).toString());
		// Csect slots follow the same rule as the aliases, up to nine values, each uppercased.
		if (csectList.size() > 0)
			line.append(new StringBuilder(attrItemCst1).append(csectList.get(0).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 1)
			line.append(new StringBuilder(attrItemCst2).append(csectList.get(1).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 2)
			line.append(new StringBuilder(attrItemCst3).append(csectList.get(2).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 3)
			line.append(new StringBuilder(attrItemCst4).append(csectList.get(3).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 4)
			line.append(new StringBuilder(attrItemCst5).append(csectList.get(4).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 5)
			line.append(new StringBuilder(attrItemCst6).append(csectList.get(5).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 6)
			line.append(new StringBuilder(attrItemCst7).append(csectList.get(6).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 7)
			line.append(new StringBuilder(attrItemCst8).append(csectList.get(7).toUpperCase()).append(xmlSyntaxClose).toString());
		if (csectList.size() > 8)
			line.append(new StringBuilder(attrItemCst9).append(csectList.get(8).toUpperCase()).append(xmlSyntaxClose).toString());
		// With HFS data the link parameters keep their case. Otherwise they are uppercased below.
		// In both branches at most nine values are written.
		if (packageItem.hasHfsData()) {
			if (lnkedList.size() > 0) {
				line.append(new StringBuilder(attrItemLec1).append(lnkedList.get(0)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 1) {
				line.append(new StringBuilder(attrItemLec2).append(lnkedList.get(1)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 2) {
				line.append(new StringBuilder(attrItemLec3).append(lnkedList.get(2)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 3) {
				line.append(new StringBuilder(attrItemLec4).append(lnkedList.get(3)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 4) {
				line.append(new StringBuilder(attrItemLec5).append(lnkedList.get(4)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 5) {
				line.append(new StringBuilder(attrItemLec6).append(lnkedList.get(5)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 6) {
				line.append(new StringBuilder(attrItemLec7).append(lnkedList.get(6)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 7) {
				line.append(new StringBuilder(attrItemLec8).append(lnkedList.get(7)).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 8) {
				line.append(new StringBuilder(attrItemLec9).append(lnkedList.get(8)).append(xmlSyntaxClose).toString());
			}
		}
		else {
			// Non-HFS items get uppercased lec values. For example, "x;y" gives lec1="X" and
			// lec2="Y".
			if (lnkedList.size() > 0) {
				line.append(new StringBuilder(attrItemLec1).append(lnkedList.get(0).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 1) {
				line.append(new StringBuilder(attrItemLec2).append(lnkedList.get(1).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 2) {
				line.append(new StringBuilder(attrItemLec3).append(lnkedList.get(2).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 3) {
				line.append(new StringBuilder(attrItemLec4).append(lnkedList.get(3).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 4) {
				line.append(new StringBuilder(attrItemLec5).append(lnkedList.get(4).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 5) {
				line.append(new StringBuilder(attrItemLec6).append(lnkedList.get(5).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 6) {
				line.append(new StringBuilder(attrItemLec7).append(lnkedList.get(6).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 7) {
				line.append(new StringBuilder(attrItemLec8).append(lnkedList.get(7).toUpperCase()).append(xmlSyntaxClose).toString());
			}
			if (lnkedList.size() > 8) {
				line.append(new StringBuilder(attrItemLec9).append(lnkedList.get(8).toUpperCase()).append(xmlSyntaxClose).toString());
			}
		}
		
		// Closes only the start tag. The item end tag is written later by closeItemElement, after
		// the collectors.
		line.append(tagItemClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and item element (override for distlib JCLIN).
     * 
     * @param bw
     * @param fmid
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildItemElementJclin (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		// Writes the generated JCLIN item for one FMID. The FMID name serves as both mod and fmid,
		// and the class is fixed to JCLIN.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write JCLINs for ignored, un-used, or FMIDs without JCLIN identifiers...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		// A JCLIN item needs a JCLIN id, because the collector uses that id as the member name.
		// The same three skip checks appear in buildCollectorElementJclin and
		// closeItemElementJclin.
		if (this.packagingVersionMap.get(fmid).getJclinId().equals(EmptyString)) return;
		
		StringBuilder line = new StringBuilder();

		String fmidName = this.packagingVersionMap.get(fmid).getName().toUpperCase();
		// The boolean call-libs flag is turned into its string form and passed to
		// Verification.toYesNo, and the result is uppercased for the clb1 attribute.
		String fmidClbl = Verification.toYesNo(Boolean.toString(this.packagingVersionMap.get(fmid).isJclinCalllibs())).toUpperCase();
		
		line.append(tagItemOpen);
		line.append(new StringBuilder(attrItemClass).append(ClassJclin).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrItemMod).append(fmidName).append(xmlSyntaxClose).toString()); 
		line.append(new StringBuilder(attrItemFmid).append(fmidName).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrItemClbl).append(fmidClbl).append(xmlSyntaxClose).toString());
		line.append(tagItemClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and item element (override for distlib MCSCPYRT).
     * 
     * @param bw
     * @param fmid
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildItemElementMcscpyrt (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		// Writes the MCSCPYRT item for one FMID. The FMID name again fills mod and fmid, and doobj
		// is fixed to 0. Unlike the JCLIN item, no id check is made here.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write MCSCPYRT for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		StringBuilder line = new StringBuilder();

		String fmidName = this.packagingVersionMap.get(fmid).getName().toUpperCase();
		
		line.append(tagItemOpen);
		line.append(new StringBuilder(attrItemClass).append(ClassMcscpyrt).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrItemMod).append(fmidName).append(xmlSyntaxClose).toString()); 
		line.append(new StringBuilder(attrItemFmid).append(fmidName).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrItemDoobj).append(Doobj0).append(xmlSyntaxClose).toString());
		line.append(tagItemClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and collector tags for all packaging details.
     * 
     * @param bw
     * @param packageItem
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildCollectorElements (BufferedWriter bw, IPackagingItem packageItem) throws TeamRepositoryException, IOException {
		// Writes one collector line per packaging detail of a shipped, non-ignored item. It
		// validates every data set name against packagingDsDefMap and throws at the first name not
		// found. Any lines already written for earlier details stay in the writer.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Only write collector elements for shipped data that is not to be ignored...
		
		if (!packageItem.isShipped()) return; // SMP/E will package shipped files only
		if (packageItem.isIgnore()) return; // SMP/E will not package files to be ignored
		
		String fileName = packageItem.getFileName();
		// The task's prefix name is uppercased once and passed to toQuotedDsnMbr to form each
		// collector location.
		String dsnPfxNm = task.getPrefixName().toUpperCase();
		
		String distlib = null;
		String location = null;
		String syslib = null;
		
		for (IPackagingDetail packagingDetail : packageItem.getPackagingDetails()) {
			// The detail id is compared with the LST enumeration's string form. LST details only
			// carry a location, while all other details need a distribution library.
			Boolean lstEntry = packagingDetail.getId().equals(IPackagingEnumerations.Id.LST.toString());
			// Prints the file name, the detail id and the LST test result to standard output for
			// each detail. This happens regardless of the debug settings.
			System.out.println(new StringBuilder(String.valueOf(fileName)).append(" ").append(LogString.valueOf(packagingDetail.getId())).append(" ").append(lstEntry).toString());
			if (!lstEntry) {
				// The distribution library must be a known data set definition. Otherwise
				// PKG_BUILD_INVALID_DLIB reports the file, its extended folder name and the
				// unknown distlib.
				if (this.packagingDsDefMap.containsKey(packagingDetail.getDistlib().toUpperCase())) {
					PackagingDsDef dlibPackagingDsDef = this.packagingDsDefMap.get(packagingDetail.getDistlib().toUpperCase());
					// The name is taken as the data set's own name when it is a prefix DSN, and
					// otherwise from toLibraryName. The same choice is made for syslib and in the
					// dataset writer.
					distlib = dlibPackagingDsDef.isPrefixDSN() ? dlibPackagingDsDef.getDsName() : dlibPackagingDsDef.toLibraryName();
					dlibPackagingDsDef.setDsDlibReference(true);
					// The definition is flagged as referenced for the detail's FMID override. The
					// dataset writer later selects definitions for an FMID with isDlib and
					// isDlibFmid.
					dlibPackagingDsDef.setDsDlibFmidList(packagingDetail.getFmidOverride());
					// The location definition must also exist. It builds the quoted data set and
					// member reference from the prefix and the item's toName.
					if (this.packagingDsDefMap.containsKey(packagingDetail.getLocation().toUpperCase())) {
						PackagingDsDef loadPackagingDsDef = this.packagingDsDefMap.get(packagingDetail.getLocation().toUpperCase());
						location = loadPackagingDsDef.toQuotedDsnMbr(dsnPfxNm, packageItem.toName());
						// A syslib is optional, but when one is given it must name a known
						// definition. It is then flagged as a target-library reference for the
						// FMID override.
						if (packagingDetail.hasSyslib()) {
							if (this.packagingDsDefMap.containsKey(packagingDetail.getSyslib().toUpperCase())) {
								PackagingDsDef tlibPackagingDsDef = this.packagingDsDefMap.get(packagingDetail.getSyslib().toUpperCase());
								syslib = tlibPackagingDsDef.isPrefixDSN() ? tlibPackagingDsDef.getDsName() : tlibPackagingDsDef.toLibraryName();
								tlibPackagingDsDef.setDsTlibReference(true);
								tlibPackagingDsDef.setDsTlibFmidList(packagingDetail.getFmidOverride());
							}
							else {
								// Thrown before the collector line is built, so a detail with an
								// unknown syslib writes nothing.
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_INVALID_TLIB,
										fileName, packageItem.getFolderNameExtended(), packagingDetail.getSyslib()));
							}
						}

						// Build skip option collector...
						
						Boolean skipBinary = this.skipDefault && packagingDetail.getBinary().equals("false");

						// The fcns value is the FMID override's record name, so every detail's
						// FMID override must be a key in packagingVersionMap.
						StringBuilder line = new StringBuilder();
						String fmidName = this.packagingVersionMap.get(packagingDetail.getFmidOverride()).getName().toUpperCase();
						line.append(tagCollectorOpen);
						line.append(new StringBuilder(attrCollectorId).append(packagingDetail.getId().toUpperCase()).append(xmlSyntaxClose).toString());
						// The binary attribute is dropped under the same rule as the item skip
						// options: skipDefault on and the value "false".
						if (!skipBinary)
							line.append(new StringBuilder(attrCollectorBinary).append(packagingDetail.getBinary()).append(xmlSyntaxClose).toString());
						line.append(new StringBuilder(attrCollectorDispln).append(packagingDetail.getProcess().toUpperCase()).append(xmlSyntaxClose).toString());
						line.append(new StringBuilder(attrCollectorDistlib).append(distlib.toUpperCase()).append(xmlSyntaxClose).toString());
						// When no distname is set, the distname falls back to the item's toName
						// value, uppercased.
						if (packagingDetail.hasDistname()) 
							line.append(new StringBuilder(attrCollectorDistname).append(packagingDetail.getDistname().toUpperCase()).append(xmlSyntaxClose).toString());
						else
							line.append(new StringBuilder(attrCollectorDistname).append(packageItem.toName().toUpperCase()).append(xmlSyntaxClose).toString());
						line.append(new StringBuilder(attrCollectorFcns).append(fmidName).append(xmlSyntaxClose).toString());
						line.append(new StringBuilder(attrCollectorLocation).append(location.toUpperCase()).append(xmlSyntaxClose).toString());
						// The part type loses any "++" before it is written, so "++MAC" becomes
						// MAC.
						line.append(new StringBuilder(attrCollectorParttype).append(packagingDetail.getParttype().replace("++", EmptyString).toUpperCase()).append(xmlSyntaxClose).toString());
						if (packagingDetail.hasShipAlias())
							line.append(new StringBuilder(attrCollectorShpalias).append(packagingDetail.getShipAlias().toUpperCase()).append(xmlSyntaxClose).toString());
						// The syslib value was set in this same iteration under the same hasSyslib
						// test, so it belongs to this detail.
						if (packagingDetail.hasSyslib())
							line.append(new StringBuilder(attrCollectorSyslib).append(syslib.toUpperCase()).append(xmlSyntaxClose).toString());
						line.append(tagCollectorClose);

						bw.write(line.toString());
					}
					else {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_INVALID_LOAD,
								fileName, packageItem.getFolderNameExtended(), packagingDetail.getLocation()));
					}
				}
				else {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_INVALID_DLIB,
							fileName, packageItem.getFolderNameExtended(), packagingDetail.getDistlib()));
				}
			}
			else {
				// An LST detail writes only cid and location. Its location must be present and
				// known, otherwise one of two different messages is thrown.
				if (packagingDetail.hasLocation()) {
					if (this.packagingDsDefMap.containsKey(packagingDetail.getLocation().toUpperCase())) {
						PackagingDsDef loadPackagingDsDef = this.packagingDsDefMap.get(packagingDetail.getLocation().toUpperCase());
						location = loadPackagingDsDef.toQuotedDsnMbr(dsnPfxNm, packageItem.toName());
						
						StringBuilder line = new StringBuilder();
						line.append(tagCollectorOpen);
						line.append(new StringBuilder(attrCollectorId).append(packagingDetail.getId().toUpperCase()).append(xmlSyntaxClose).toString());
						line.append(new StringBuilder(attrCollectorLocation).append(location.toUpperCase()).append(xmlSyntaxClose).toString());
						line.append(tagCollectorClose);

						bw.write(line.toString());
					}
					else {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_INVALID_LOAD,
								fileName, packageItem.getFolderNameExtended(), packagingDetail.getLocation()));
					}
				}
				else {
					// The missing-location message carries the detail's distlib string instead of
					// a location.
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOAD,
							fileName, packageItem.getFolderNameExtended(), packagingDetail.getDistlib().toString()));					
				}
			}
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and collector tags for all JCLINs.
     * 
     * @param bw
     * @param fmid
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildCollectorElementJclin (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		// Writes the JCLIN collector for one FMID. The member name is the JCLIN id, and the
		// distribution library comes from the FMID's JCLIN distlib setting.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Do not write JCLIN collector element for ignored, un-used, or without JCLIN identifiers...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		if (this.packagingVersionMap.get(fmid).getJclinId().equals(EmptyString)) return;
		
		StringBuilder line = new StringBuilder();

		String jclinId = this.packagingVersionMap.get(fmid).getJclinId().toUpperCase();
		
		// There is no containsKey check here. The FMID's JCLIN distlib and JCLIN location must
		// both be keys of packagingDsDefMap once uppercased.
		PackagingDsDef distlibDsDef = this.packagingDsDefMap.get(this.packagingVersionMap.get(fmid).getJclinDistlib().toUpperCase());
		String distlib = distlibDsDef.isPrefixDSN() ? distlibDsDef.getDsName().toUpperCase() : distlibDsDef.toLibraryName().toUpperCase();
		
		String dsnPfxNm = task.getPrefixName().toUpperCase();
			
		// The location is built with the uppercased prefix and JCLIN id, then uppercased again as
		// a whole.
		String location = this.packagingDsDefMap.get(this.packagingVersionMap.get(fmid).getJclinLocation().toUpperCase())
				.toQuotedDsnMbr(dsnPfxNm, jclinId).toUpperCase();

		// Flags the distlib as referenced for this FMID, so buildDatasetElements writes a dataset
		// line for it under this FMID's dlibs block.
		distlibDsDef.setDsDlibReference(true);
		distlibDsDef.setDsDlibFmidList(fmid);
			
		line.append(tagCollectorOpen);
		line.append(new StringBuilder(attrCollectorId).append(CollectorSrc).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrCollectorDistlib).append(distlib).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrCollectorLocation).append(location).append(xmlSyntaxClose).toString());
		line.append(tagCollectorClose);

		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and collector tags for all MCSCPYRTs.
     * 
     * @param bw
     * @param fmid
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildCollectorElementMcscpyrt (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Do not write MCSCPYRT collector element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		StringBuilder line = new StringBuilder();

		// The MCSCPYRT id is used as the member name in the location. The collector has no distlib
		// attribute, and no data set definition is flagged.
		String mcscpyrtId = this.packagingVersionMap.get(fmid).getMcscpyrtId().toUpperCase();
		
		String dsnPfxNm = task.getPrefixName().toUpperCase();
			
		// The FMID's MCSCPYRT location must be a key of packagingDsDefMap once uppercased.
		String location = this.packagingDsDefMap.get(this.packagingVersionMap.get(fmid).getMcscpyrtLocation().toUpperCase())
				.toQuotedDsnMbr(dsnPfxNm, mcscpyrtId).toUpperCase();

		line.append(tagCollectorOpen);
		line.append(new StringBuilder(attrCollectorId).append(CollectorSrc).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrCollectorLocation).append(location).append(xmlSyntaxClose).toString());
		line.append(tagCollectorClose);

		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and package element.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildPackageElement (BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		StringBuilder line = new StringBuilder();
		line.append(tagPackageOpen);
		// The package type and csect are uppercased. Rework is written exactly as the task returns
		// it.
		line.append(new StringBuilder(attrPackageType).append(task.getSmpPackageType().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrPackageCsect).append(task.getSmpPackageCsect().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrPackageRework).append(task.getSmpPackageRework()).append(xmlSyntaxClose).toString());
		line.append(tagPackageClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and function element.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildFunctionElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Do not write function element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		StringBuilder line = new StringBuilder();
		line.append(tagFunctionOpen);
		// Both the fmid and desc values are uppercased from the FMID record: its name and its
		// function name.
		line.append(new StringBuilder(attrFunctionFmid).append(this.packagingVersionMap.get(fmid).getName().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(new StringBuilder(attrFunctionDesc).append(this.packagingVersionMap.get(fmid).getFunctionName().toUpperCase()).append(xmlSyntaxClose).toString());
		line.append(tagFunctionClose);

		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and media element.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildMediaElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write media element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		StringBuilder line = new StringBuilder();
		line.append(tagMediaOpen);
		// The autosep attribute, set to OFF, appears only when the FMID has relfiles. Otherwise
		// the media tag has no attributes.
		if (this.packagingVersionMap.get(fmid).hasRelfiles())
			line.append(new StringBuilder(attrMediaAutosep).append("OFF").append(xmlSyntaxClose).toString());
		line.append(tagMediaClose);

		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and relfile elements.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildRelfileElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException	{
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write any relfile elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		StringBuilder line = new StringBuilder();
		// Each relfile is trimmed and uppercased onto its own line. An empty list writes an empty
		// string, leaving the media element with no children.
		List<String> relfiles = this.packagingVersionMap.get(fmid).getRelfiles();
		for (String relfile : relfiles) {
			line.append(tagMediaRelOpen);
			line.append(relfile.trim().toUpperCase());
			line.append(tagMediaRelEnd);
		}
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and logic element.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write logic element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		StringBuilder line = new StringBuilder();
		// The logic element has no attributes. Its children come from the bfi, del, npr, pre, req,
		// sup and ver writers called next.
		line.append(tagLogicOpen);
		line.append(tagLogicClose);

		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and logic bfi element, only when a base id is set and for non-base FMIDs.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicBfiElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write any bfi element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Only write logic bfi elements when a base id is set and for non-base FMIDs...
		
		if (task.getVersionBaseid().equals(EmptyString)) return;
		if (this.packagingVersionMap.get(fmid).isBase()) return;
		
		StringBuilder line = new StringBuilder();
		line.append(tagLogicBfiOpen);
		// Reached only when a base id is set and this FMID is not the base. The base id must be a
		// key of packagingVersionMap, and its record name is written. For example, with two FMIDs
		// where only the first is base, only the second gets a basefmid line.
		line.append(this.packagingVersionMap.get(task.getVersionBaseid()).getName().toUpperCase());
		line.append(tagLogicBfiEnd);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and logic del lines.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicDelElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException	{
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Do not write any del line elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Any global del lines from the option file? Grouped five file lines per element...

		if (Verification.isNonBlank(task.getFmidDelFile())) {
			// A del file's lines are joined five per element. Each line is trimmed, and a blank
			// line still counts as one entry. For example, lines L1 to L6 give "<del>L1 L2 L3 L4
			// L5</del>" and then "<del>L6</del>". An empty file writes a single empty del element.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String delFile = task.getFmidDelFile();
			File df = new File(delFile);
			if (!df.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"fmidDel", delFile));
			if (!df.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"fmidDel", delFile));
			
			BufferedReader dfr = new BufferedReader( new FileReader (df) );
			line.append(tagLogicDelOpen);
			String rdrLine;
			while ((rdrLine = dfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				// Peeks at the next line to learn whether another entry follows. reset then
				// returns to the mark, so the while loop reads that same line again. 80 is the
				// read-ahead limit passed to mark.
				dfr.mark(80);
				if (dfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicDelEnd);
						line.append(tagLogicDelOpen);
					}
				}
				dfr.reset();
			}
			line.append(tagLogicDelEnd);
			// The reader is closed only after the loop. FileReader reads with the platform default
			// charset.
			dfr.close();
			
			bw.write(line.toString());
		}
		
		// Any global del lines from option parameters? Split by default number of words per line...
		
		if (Verification.isNonBlank(task.getFmidDelList())) {
			int i = 0;
			StringBuilder line = new StringBuilder();
			// The task's del list is split on runs of whitespace and grouped five words per
			// element. For example, "A B C D E F G" gives "<del>A B C D E</del>" and "<del>F
			// G</del>". Leading whitespace yields an empty first word.
			String[] words = task.getFmidDelList().split("\\s+");
			line.append(tagLogicDelOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				// The separator or element break is added only between words, so no element ends
				// with a space and no empty trailing element is opened.
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicDelEnd);
						line.append(tagLogicDelOpen);
					}
				}
			}
			line.append(tagLogicDelEnd);
			bw.write(line.toString());
		}

		// Any FMID-specific del lines from the MCS file? Grouped five file lines per element...
		
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsDelFile())) {
			// Same grouping as the global file, but read from the FMID's own MCS del file, with
			// "mcsdel" named in the error messages.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String delFile = this.packagingVersionMap.get(fmid).getMcsDelFile();
			File df = new File(delFile);
			if (!df.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"mcsdel", delFile));
			if (!df.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"mcsdel", delFile));
			
			BufferedReader dfr = new BufferedReader( new FileReader (df) );
			line.append(tagLogicDelOpen);
			String rdrLine;
			while ((rdrLine = dfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				dfr.mark(80);
				if (dfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicDelEnd);
						line.append(tagLogicDelOpen);
					}
				}
				dfr.reset();
			}
			line.append(tagLogicDelEnd);
			dfr.close();
			
			bw.write(line.toString());
		}
		
		// The FMID's own del words use the same five-per-element splitting as the task's list, and
		// come after all the file-based lines.
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsDel())) {
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = this.packagingVersionMap.get(fmid).getMcsDel().split("\\s+");
			line.append(tagLogicDelOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicDelEnd);
						line.append(tagLogicDelOpen);
					}
				}
			}
			line.append(tagLogicDelEnd);

			bw.write(line.toString());
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and logic npr lines.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicNprElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		// Works like buildLogicDelElements with npr tags. Its four sources, in order, are the task
		// file, the task list, the FMID's MCS file and the FMID's MCS words. Each source present
		// writes its own group of elements.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Do not write any npr line elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Any global npr lines from the option file? Grouped five file lines per element...

		if (Verification.isNonBlank(task.getFmidNprFile())) {
			// Npr file lines are trimmed and joined five per element, using the same mark and peek
			// look-ahead to decide between a space and an element break.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String nprFile = task.getFmidNprFile();
			File nf = new File(nprFile);
			if (!nf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"fmidNpr", nprFile));
			if (!nf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"fmidNpr", nprFile));
			
			BufferedReader nfr = new BufferedReader( new FileReader (nf) );
			line.append(tagLogicNprOpen);
			String rdrLine;
			while ((rdrLine = nfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				nfr.mark(80);
				if (nfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicNprEnd);
						line.append(tagLogicNprOpen);
					}
				}
				nfr.reset();
			}
			line.append(tagLogicNprEnd);
			nfr.close();
			
			bw.write(line.toString());
		}
		
		// Any global npr lines from option parameters? Split by default number of words per line...
		
		if (Verification.isNonBlank(task.getFmidNprList())) {
			// Whitespace-separated npr words from the task, five per element. For example, six
			// words give elements of five and one.
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = task.getFmidNprList().split("\\s+");
			line.append(tagLogicNprOpen);
			for (int j = 0; j < words.length; j++) {
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicNprEnd);
						line.append(tagLogicNprOpen);
					}
				}
			}
			line.append(tagLogicNprEnd);
			
			bw.write(line.toString());
		}
		
		// Any FMID-specific npr lines from the MCS file? Grouped five file lines per element...
		
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsNprFile())) {
			// The FMID-specific npr file must exist and be readable. Otherwise the error names
			// "mcsnpr".
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String nprFile = this.packagingVersionMap.get(fmid).getMcsNprFile();
			File nf = new File(nprFile);
			if (!nf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"mcsnpr", nprFile));
			if (!nf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"mcsnpr", nprFile));
			
			BufferedReader nfr = new BufferedReader( new FileReader (nf) );
			line.append(tagLogicNprOpen);
			String rdrLine;
			while ((rdrLine = nfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				nfr.mark(80);
				if (nfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicNprEnd);
						line.append(tagLogicNprOpen);
					}
				}
				nfr.reset();
			}
			line.append(tagLogicNprEnd);
			nfr.close();
			
			bw.write(line.toString());
		}
		
		// The FMID's own npr words are grouped like the task's list and written last among the npr
		// lines.
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsNpr())) {
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = this.packagingVersionMap.get(fmid).getMcsNpr().split("\\s+");
			line.append(tagLogicNprOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicNprEnd);
						line.append(tagLogicNprOpen);
					}
				}
			}
			line.append(tagLogicNprEnd);

			bw.write(line.toString());
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and logic pre lines.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicPreElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException	{
		// Writes pre lines from the same four kinds of source as del and npr: the task file, the
		// task list, the FMID's MCS file and the FMID's MCS words, in that order.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write any pre line elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Any global pre lines from the option file? Grouped five file lines per element...

		if (Verification.isNonBlank(task.getFmidPreFile())) {
			// Pre file lines are grouped five per element. A file with exactly five lines produces
			// one element with no break, because the look-ahead finds no sixth line.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String preFile = task.getFmidPreFile();
			File pf = new File(preFile);
			if (!pf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"fmidPre", preFile));
			if (!pf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"fmidPre", preFile));
			
			BufferedReader pfr = new BufferedReader( new FileReader (pf) );
			line.append(tagLogicPreOpen);
			String rdrLine;
			while ((rdrLine = pfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				pfr.mark(80);
				if (pfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicPreEnd);
						line.append(tagLogicPreOpen);
					}
				}
				pfr.reset();
			}
			line.append(tagLogicPreEnd);
			pfr.close();
			
			bw.write(line.toString());
		}
		
		// Any global pre lines from option parameters? Split by default number of words per line...
		
		if (Verification.isNonBlank(task.getFmidPreList())) {
			// Task pre words, five per element. With exactly five words the break branch is never
			// reached, because the fifth word is the last.
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = task.getFmidPreList().split("\\s+");
			line.append(tagLogicPreOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicPreEnd);
						line.append(tagLogicPreOpen);
					}
				}
			}
			line.append(tagLogicPreEnd);
			bw.write(line.toString());
		}
		
		// Any FMID-specific pre lines from the MCS file? Grouped five file lines per element...
		
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsPreFile())) {
			// The FMID's MCS pre file follows the same existence, readability and grouping rules,
			// with "mcspre" in the messages.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String preFile = this.packagingVersionMap.get(fmid).getMcsPreFile();
			File pf = new File(preFile);
			if (!pf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"mcspre", preFile));
			if (!pf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"mcspre", preFile));
			
			BufferedReader pfr = new BufferedReader( new FileReader (pf) );
			line.append(tagLogicPreOpen);
			String rdrLine;
			while ((rdrLine = pfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				pfr.mark(80);
				if (pfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicPreEnd);
						line.append(tagLogicPreOpen);
					}
				}
				pfr.reset();
			}
			line.append(tagLogicPreEnd);
			pfr.close();
			
			bw.write(line.toString());
		}
		
		// The FMID's own pre words are written last, grouped five per element.
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsPre())) {
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = this.packagingVersionMap.get(fmid).getMcsPre().split("\\s+");
			line.append(tagLogicPreOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicPreEnd);
						line.append(tagLogicPreOpen);
					}
				}
			}
			line.append(tagLogicPreEnd);

			bw.write(line.toString());
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and logic req lines.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicReqElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException	{
		// Writes req lines with the same four-source order and five-entry grouping as the other
		// logic child writers.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write any req line elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Any global req lines from the option file? Grouped five file lines per element...

		if (Verification.isNonBlank(task.getFmidReqFile())) {
			// Req file lines are trimmed. Internal spaces in a line are kept, so one file line may
			// hold several words yet still counts as a single entry.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String reqFile = task.getFmidReqFile();
			File rf = new File(reqFile);
			if (!rf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"fmidReq", reqFile));
			if (!rf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"fmidReq", reqFile));
			
			BufferedReader rfr = new BufferedReader( new FileReader (rf) );
			line.append(tagLogicReqOpen);
			String rdrLine;
			while ((rdrLine = rfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				rfr.mark(80);
				if (rfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicReqEnd);
						line.append(tagLogicReqOpen);
					}
				}
				rfr.reset();
			}
			line.append(tagLogicReqEnd);
			rfr.close();
			
			bw.write(line.toString());
		}
		
		// Any global req lines from option parameters? Split by default number of words per line...
		
		if (Verification.isNonBlank(task.getFmidReqList())) {
			// Task req words, split on whitespace runs, five per element.
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = task.getFmidReqList().split("\\s+");
			line.append(tagLogicReqOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicReqEnd);
						line.append(tagLogicReqOpen);
					}
				}
			}
			line.append(tagLogicReqEnd);
			bw.write(line.toString());
		}
		
		// Any FMID-specific req lines from the MCS file? Grouped five file lines per element...
		
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsReqFile())) {
			// The FMID's MCS req file must exist and be readable. The errors name "mcsreq".
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String reqFile = this.packagingVersionMap.get(fmid).getMcsReqFile();
			File rf = new File(reqFile);
			if (!rf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"mcsreq", reqFile));
			if (!rf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"mcsreq", reqFile));
			
			BufferedReader rfr = new BufferedReader( new FileReader (rf) );
			line.append(tagLogicReqOpen);
			String rdrLine;
			while ((rdrLine = rfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				rfr.mark(80);
				if (rfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicReqEnd);
						line.append(tagLogicReqOpen);
					}
				}
				rfr.reset();
			}
			line.append(tagLogicReqEnd);
			rfr.close();

			bw.write(line.toString());
		}
		
		// The FMID's own req words are grouped five per element after the file-based lines.
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsReq())) {
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = this.packagingVersionMap.get(fmid).getMcsReq().split("\\s+");
			line.append(tagLogicReqOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicReqEnd);
						line.append(tagLogicReqOpen);
					}
				}
			}
			line.append(tagLogicReqEnd);
			bw.write(line.toString());
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and logic sup lines.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicSupElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException	{
		// Writes sup lines with the same four-source order and five-entry grouping.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write any sup line elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Any global sup lines from the option file? Grouped five file lines per element...

		if (Verification.isNonBlank(task.getFmidSupFile())) {
			// Sup file lines are joined five per element, with an element break after each fifth
			// line that has a successor.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String supFile = task.getFmidSupFile();
			File sf = new File(supFile);
			if (!sf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"fmidSup", supFile));
			if (!sf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"fmidSup", supFile));
			
			BufferedReader sfr = new BufferedReader( new FileReader (sf) );
			line.append(tagLogicSupOpen);
			String rdrLine;
			while ((rdrLine = sfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				sfr.mark(80);
				if (sfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicSupEnd);
						line.append(tagLogicSupOpen);
					}
				}
				sfr.reset();
			}
			line.append(tagLogicSupEnd);
			sfr.close();
			
			bw.write(line.toString());
		}
		
		// Any global sup lines from option parameters? Split by default number of words per line...
		
		if (Verification.isNonBlank(task.getFmidSupList())) {
			// Task sup words, five per element. For example, eleven words give elements of five,
			// five and one.
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = task.getFmidSupList().split("\\s+");
			line.append(tagLogicSupOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicSupEnd);
						line.append(tagLogicSupOpen);
					}
				}
			}
			line.append(tagLogicSupEnd);
			bw.write(line.toString());
		}
		
		// Any FMID-specific sup lines from the MCS file? Grouped five file lines per element...
		
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsSupFile())) {
			// The FMID's MCS sup file must exist and be readable, with "mcssup" in the messages.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String supFile = this.packagingVersionMap.get(fmid).getMcsSupFile();
			File sf = new File(supFile);
			if (!sf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"mcssup", supFile));
			if (!sf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"mcssup", supFile));
			
			BufferedReader sfr = new BufferedReader( new FileReader (sf) );
			line.append(tagLogicSupOpen);
			String rdrLine;
			while ((rdrLine = sfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				sfr.mark(80);
				if (sfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicSupEnd);
						line.append(tagLogicSupOpen);
					}
				}
				sfr.reset();
			}
			line.append(tagLogicSupEnd);
			sfr.close();
			
			bw.write(line.toString());
		}
		
		// The FMID's own sup words are grouped five per element and written last.
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsSup())) {
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = this.packagingVersionMap.get(fmid).getMcsSup().split("\\s+");
			line.append(tagLogicSupOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicSupEnd);
						line.append(tagLogicSupOpen);
					}
				}
			}
			line.append(tagLogicSupEnd);
			bw.write(line.toString());
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and logic ver lines.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildLogicVerElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException	{
		// Writes ver lines with the same four-source order and five-entry grouping as the other
		// logic child writers.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write any ver line elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Any global ver lines from the option file? Grouped five file lines per element...

		if (Verification.isNonBlank(task.getFmidVerFile())) {
			// Ver file lines are trimmed and joined five per element using the look-ahead read.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String verFile = task.getFmidVerFile();
			File vf = new File(verFile);
			if (!vf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"fmidVer", verFile));
			if (!vf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"fmidVer", verFile));
			
			BufferedReader vfr = new BufferedReader( new FileReader (vf) );
			line.append(tagLogicVerOpen);
			String rdrLine;
			while ((rdrLine = vfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				vfr.mark(80);
				if (vfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicVerEnd);
						line.append(tagLogicVerOpen);
					}
				}
				vfr.reset();
			}
			line.append(tagLogicVerEnd);
			vfr.close();
			
			bw.write(line.toString());
		}
		
		// Any global ver lines from option parameters? Split by default number of words per line...

		if (Verification.isNonBlank(task.getFmidVerList())) {
			// Task ver words, split on whitespace runs, five per element.
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = task.getFmidVerList().split("\\s+");
			line.append(tagLogicVerOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicVerEnd);
						line.append(tagLogicVerOpen);
					}
				}
			}
			line.append(tagLogicVerEnd);
			bw.write(line.toString());
		}
		
		// Any FMID-specific ver lines from the MCS file? Grouped five file lines per element...
		
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsVerFile())) {
			// The FMID's MCS ver file must exist and be readable, with "mcsver" in the messages.
			int i = 0;
			StringBuilder line = new StringBuilder();
			
			String verFile = this.packagingVersionMap.get(fmid).getMcsVerFile();
			File vf = new File(verFile);
			if (!vf.exists()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
			    	"mcsver", verFile));
			if (!vf.canRead()) throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
			    	"mcsver", verFile));
			
			BufferedReader vfr = new BufferedReader( new FileReader (vf) );
			line.append(tagLogicVerOpen);
			String rdrLine;
			while ((rdrLine = vfr.readLine()) != null) {
				line.append(rdrLine.trim());
				i = i + 1;
				vfr.mark(80);
				if (vfr.readLine() != null ) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicVerEnd);
						line.append(tagLogicVerOpen);
					}
				}
				vfr.reset();
			}
			line.append(tagLogicVerEnd);
			vfr.close();
			
			bw.write(line.toString());
		}
		
		// The FMID's own ver words close the ver lines, grouped five per element.
		if (Verification.isNonBlank(this.packagingVersionMap.get(fmid).getMcsVer())) {
			int i = 0;
			StringBuilder line = new StringBuilder();
			String[] words = this.packagingVersionMap.get(fmid).getMcsVer().split("\\s+");
			line.append(tagLogicVerOpen);
			for(int j = 0; j < words.length; j++){
				line.append(words[j]);
				i = i + 1;
				if (j != words.length - 1) {
					if (i < 5)
						line.append(" ");
					else {
						i = 0;
						line.append(tagLogicVerEnd);
						line.append(tagLogicVerOpen);
					}
				}
			}
			line.append(tagLogicVerEnd);
			bw.write(line.toString());
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and dlibs element.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildDlibsElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		
		// Do not write dlibs element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		StringBuilder line = new StringBuilder();
		// The dlibs element has no attributes. Its dataset children come from
		// buildDatasetElements.
		line.append(tagDlibsOpen);
		line.append(tagDlibsClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and dataset elements where DSCBs will be filtered and output based on the FMID.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void buildDatasetElements (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		// Scans every data set definition, in HashMap order, and writes a dataset line for each
		// one selected for this FMID. The selection relies on the reference flags set while the
		// collectors were written earlier in the same build.
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write dataset elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		// Write each DSCB data set referenced by the FMID...
		
		for (String dsDefKey : this.packagingDsDefMap.keySet()) {
			// A definition is written under this FMID when it reports itself as a distribution
			// library for this FMID. Only collector writing marks definitions this way in the code
			// shown.
			PackagingDsDef packageDsDef = this.packagingDsDefMap.get(dsDefKey);
			if (packageDsDef.isDlib() && packageDsDef.isDlibFmid(fmid)) {
				String lib = packageDsDef.isPrefixDSN() ? packageDsDef.getDsName().toUpperCase() : packageDsDef.toLibraryName().toUpperCase();
				// The type code selects the format: for example, "0" writes fmt="PDSE", "1" writes
				// fmt="PO", and "2" writes fmt="PS".
				String fmt = packageDsDef.getDsType().equals("0") ? DatasetFmtPDSE : packageDsDef.getDsType().equals("1") ? DatasetFmtPO : DatasetFmtPS;

				StringBuilder line = new StringBuilder();
				line.append(tagDatasetOpen);
				line.append(new StringBuilder(attrDatasetLib).append(lib).append(xmlSyntaxClose).toString());
				line.append(new StringBuilder(attrDatasetFmt).append(fmt).append(xmlSyntaxClose).toString());
				line.append(new StringBuilder(attrDatasetRfm).append(packageDsDef.getRecordFormat().toUpperCase()).append(xmlSyntaxClose).toString());
				line.append(new StringBuilder(attrDatasetLrl).append(packageDsDef.getRecordLength()).append(xmlSyntaxClose).toString());
				line.append(new StringBuilder(attrDatasetBlk).append(packageDsDef.getBlockSize()).append(xmlSyntaxClose).toString());
				// Space units are cut to their first three characters and uppercased, so
				// "cylinders" becomes CYL. The value must be at least three characters long, or
				// substring throws StringIndexOutOfBoundsException.
				line.append(new StringBuilder(attrDatasetUni).append(packageDsDef.getSpaceUnits().substring(0,3).toUpperCase()).append(xmlSyntaxClose).toString());
				line.append(new StringBuilder(attrDatasetPri).append(packageDsDef.getPrimaryQuantity()).append(xmlSyntaxClose).toString());
				line.append(new StringBuilder(attrDatasetSec).append(packageDsDef.getSecondaryQuantity()).append(xmlSyntaxClose).toString());
				line.append(new StringBuilder(attrDatasetDir).append(packageDsDef.getDirectoryBlocks()).append(xmlSyntaxClose).toString());
				line.append(tagDatasetClose);

				bw.write(line.toString());
			}
		}
		// Target-library datasets follow the same layout, except that a type other than "0" maps
		// to PO.
		if (!this.skipTlibs) {
			for (String dsDefKey : this.packagingDsDefMap.keySet()) {
				PackagingDsDef packageDsDef = this.packagingDsDefMap.get(dsDefKey);
				if (packageDsDef.isTlib() && packageDsDef.isTlibFmid(fmid)) {
					String lib = packageDsDef.isPrefixDSN() ? packageDsDef.getDsName().toUpperCase() : packageDsDef.toLibraryName();
					String fmt = packageDsDef.getDsType().equals("0") ? DatasetFmtPDSE : DatasetFmtPO;

					StringBuilder line = new StringBuilder();
					line.append(tagDatasetOpen);
					line.append(new StringBuilder(attrDatasetLib).append(lib).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetFmt).append(fmt).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetRfm).append(packageDsDef.getRecordFormat().toUpperCase()).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetLrl).append(packageDsDef.getRecordLength()).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetBlk).append(packageDsDef.getBlockSize()).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetUni).append(packageDsDef.getSpaceUnits().substring(0,3).toUpperCase()).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetPri).append(packageDsDef.getPrimaryQuantity()).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetSec).append(packageDsDef.getSecondaryQuantity()).append(xmlSyntaxClose).toString());
					line.append(new StringBuilder(attrDatasetDir).append(packageDsDef.getDirectoryBlocks()).append(xmlSyntaxClose).toString());
					line.append(tagDatasetClose);

					bw.write(line.toString());
				}
			}
		}
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and close dlibs tags.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeDlibsElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException	{
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write dlibs elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		// Guarded exactly like buildDlibsElement, so the end tag appears only when the open tag
		// was written.
		bw.write(tagDlibsEnd);
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and close logic tags.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeLogicElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write logic elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		// Uses the same ignore and referenced checks as buildLogicElement, which keeps the logic
		// element balanced.
		bw.write(tagLogicEnd);
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and close media tags.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeMediaElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write media elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		// Matches buildMediaElement's checks, so the media end tag follows the relfile lines only
		// for FMIDs that opened one.
		bw.write(tagMediaEnd);
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and close function tags.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeFunctionElement (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write function elements for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		// Matches buildFunctionElement's checks, and comes after the dlibs end tag, so the
		// function element encloses media, logic and dlibs.
		bw.write(tagFunctionEnd);

		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write header and close item tag for MCSCPYRTs.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeItemElementMcscpyrt (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write item element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;

		// Mirrors the two checks in buildItemElementMcscpyrt and buildCollectorElementMcscpyrt, so
		// every MCSCPYRT item written is closed.
		bw.write(tagItemEnd);
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and close item tag for JCLINs.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeItemElementJclin (BufferedWriter bw, String fmid) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Do not write item element for ignored or un-used FMIDs...
		
		if (this.packagingVersionMap.get(fmid).isIgnore()) return;
		if (!this.packagingVersionMap.get(fmid).isReferenced()) return;
		
		// Do not write JCLIN item element for FMIDs without JCLIN identifiers...
		
		if (this.packagingVersionMap.get(fmid).getJclinId().equals(EmptyString)) return;
		
		// Reached only under the same three conditions as buildItemElementJclin. Dropping the
		// JCLIN id check here would write an end tag with no matching open tag.
		bw.write(tagItemEnd);
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write header and close item tag for ship and default ship items.
     * 
     * @param bw
     * @param packageItem
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeItemElement (BufferedWriter bw, IPackagingItem packageItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		if (!packageItem.isShipped()) return; // SMP/E will package shipped files only
		if (packageItem.isIgnore()) return; // SMP/E will not package files to be ignored
		
		// Written after the item's collectors, under the same shipped and ignore checks as
		// buildItemElement.
		bw.write(tagItemEnd);
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}

    /**
     * Write package end tag.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closePackageElement (BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// Writes the package end tag with no conditions. buildDriverXmlFile calls this only when
		// the package section was opened.
		bw.write(tagPackageEnd);

		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
    /**
     * Write driver footer tag.
     * 
     * @param bw
     * @throws TeamRepositoryException
     * @throws IOException 
     */
	protected void closeDriverElement (BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		// The last write before the writer is closed, ending the driver element opened by
		// buildDriverElement.
		bw.write(tagDriverEnd);
		
		if (dbg.isTrace()) Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());
	}
	
}
