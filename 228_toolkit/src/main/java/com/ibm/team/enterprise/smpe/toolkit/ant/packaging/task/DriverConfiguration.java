/*
 * Reads four XML files for a packaging driver task, checks them, and turns them into settings and
 * maps stored back on the AbstractDriverTask. setConfiguration parses the configuration file and
 * records on the task the driver, host, prefix, package and FMID settings plus the paths of the
 * data set definition, version and language files. The other set methods read those paths back
 * from the task, so setConfiguration must run first. setPackagingDsDefMap builds the data set
 * definition map, setPackagingVersionMap checks its library references against that map, and
 * setPackagingLanguageMap checks language entries against both, so these three must run in that
 * order. Each log method prints one finished map in key order, to the task log or to a file.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingConstants;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingEnumerations;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingDsDef;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingFmidItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingLanguageDetail;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingLanguageItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps no parsed data in its own fields: each result is handed to the shared task through a
 * setter, and later steps read earlier results back through the task's getters. The task therefore
 * carries all state between the method calls.
 */
public class DriverConfiguration {
	
	/**
	 * Debugger supplied by the caller. Its isDebug flag decides whether debug setup runs in the
	 * constructor, and its isTrace flag gates the enter and leave trace calls that open and close
	 * every method except the constructor.
	 */
	private final IDebugger dbg;
	/**
	 * Taken from getClass() at run time, so an instance of a subclass is set up and traced under
	 * the subclass's own simple name.
	 */
	private final String simpleName;
	/**
	 * Shared task. It provides the configured file paths, the attribute helpers isAttributeValid,
	 * getAttributeValue and getResolvedValue, the log writers and the log text, and it receives
	 * every parsed value and map.
	 */
	private final AbstractDriverTask task;
	
	/**
	 * Protected, so only subclasses or classes in this package can create instances. Debug.setup
	 * runs once per instance, and only when the debugger reports debug mode.
	 */
	protected DriverConfiguration(final AbstractDriverTask task, final IDebugger dbg) {
		this.task = task;
	    this.dbg = dbg;
	    simpleName = getClass().getSimpleName();  
	    if (dbg.isDebug()) {
	    	Debug.setup(dbg, simpleName);
	    }
	}
	
	/**
	 * Parses the driver configuration file and copies its settings to the task. configuration,
	 * driver, dsdefs, languages, host, package, prefix and version must each appear exactly once.
	 * fmid and the six fmid list elements are optional, and only their first occurrence is read.
	 * No task setter runs until every check has passed, so a failure partway through leaves none
	 * of these values set by this call.
	 */
	protected final void setConfiguration() throws TeamRepositoryException {
    	if (dbg.isTrace()) {Debug.enter(dbg, simpleName, new MethodName(){}.getName());}
	      	
    	// SmPackager driver configuration
    	String configurationFile             = task.getConfigurationFile();            // Configuration detail are found in a file
    	// The path comes from the task and is used as given, so a relative path resolves against
    	// the process working directory.
    	File                cf               = new File(configurationFile);
    	// The existence and readability checks sit outside the try block, so these two failures
    	// reach the caller as TeamRepositoryException. Every failure after this point is wrapped
    	// in BuildException by the catch at the end.
    	if (!cf.exists()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_FILE_NOT_FOUND, configurationFile));
       	}
    	if (!cf.canRead()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_FILE_NOT_READABLE, configurationFile));
       	}
    	// The factory keeps its default settings. The lookups below use getElementsByTagName,
    	// which matches elements by their tag name as written.
    	DocumentBuilderFactory dbf               = DocumentBuilderFactory.newInstance();
    	DocumentBuilder        db = null;
    	try {
    		db                = dbf.newDocumentBuilder();
    		Document doc      = db.parse(cf);

        	// Required values start empty and are either overwritten or replaced by an exception.
        	// The fmid list file and list values stay null when their element is absent, while
        	// fmidDefault stays empty. csect starts as NO and rework as *, and these two also
        	// serve as the fallback arguments for the matching package attributes.
        	String driverName       = "",
        	       dsdefsFile       = "",
        	       dsdefsTarget     = "",
        	       fmidDefault      = "",
        	       fmidDelFile      = null,
        	       fmidDelList      = null,
    	           fmidNprFile         = null,
    	           fmidNprList         = null,
    	           fmidPreFile         = null,
    	           fmidPreList         = null,
    	           fmidReqFile         = null,
    	           fmidReqList         = null,
    	           fmidSupFile         = null,
    	           fmidSupList         = null,
    	           fmidVerFile         = null,
    	           fmidVerList         = null,
    	           languagesFile    = "",
    	           hostName         = "",
    	           prefixName       = "",
    	           smpPackageCsect  = "NO",
    	           smpPackageRework = "*",
    	           smpPackageType   = "",
    	           versionFile      = "",
    	           versionId        = "";
        	
    		// A Document-level getElementsByTagName searches the whole tree at any depth, so a
    		// nested configuration element also counts toward the exactly-one rule.
    		NodeList configurationNodeList = doc.getElementsByTagName("configuration");
        	if (configurationNodeList.getLength()==0) {
        		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "configuration"));
        	}
        	else if (configurationNodeList.getLength()!=1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "configuration"));
        	}
        	else {
        		// All later lookups search this element's descendants at any depth. For example, a
        		// version element nested inside another element under configuration still counts
        		// toward the single version limit.
        		Element configurationElement    = (Element) configurationNodeList.item(0);
                NodeList driverNodeList         = configurationElement.getElementsByTagName("driver");
            	if (driverNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "driver"));
            	}
            	else if (driverNodeList.getLength()!=1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "driver"));
            	}
            	else {
                	Element driverElement = (Element) driverNodeList.item(0);
                    // Presence is decided by isAttributeValid before the value is read through
                    // getResolvedValue. When it returns false, parsing stops, and the message
                    // names the configuration file, the tag and the attribute.
                    if (!task.isAttributeValid(driverElement, "name")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "driver", "name"));
                    }
                    driverName   = task.getResolvedValue(driverElement, "name");
            	}

                // <dsdefs>
            	String         dsdefsDefault = "dsdefs";
                // Same exactly-one rule as driver. file is required, while target is optional.
                NodeList dsdefsNodeList = configurationElement.getElementsByTagName("dsdefs");
            	if (dsdefsNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "dsdefs"));
            	}
            	else if (dsdefsNodeList.getLength()!=1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "dsdefs"));
            	}
            	else {
                	Element dsdefsElement = (Element) dsdefsNodeList.item(0);
                    if (!task.isAttributeValid(dsdefsElement, "file")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "dsdefs", "file"));
                    }
                    dsdefsFile   = task.getResolvedValue(dsdefsElement, "file");
                    // The third argument supplies the default target name dsdefs.
                    // setPackagingDsDefMap later selects the target element whose name attribute
                    // equals this value exactly.
                    dsdefsTarget = task.getResolvedValue(dsdefsElement, "target", dsdefsDefault);
            	}
            	
            	// <languages>
                NodeList languagesNodeList = configurationElement.getElementsByTagName("languages");
            	// languages is required once. Its file attribute gives the path that
            	// setPackagingLanguageMap opens.
            	if (languagesNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "languages"));
            	}
            	else if (languagesNodeList.getLength()!=1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "languages"));
            	}
            	else {
                	Element languagesElement = (Element) languagesNodeList.item(0);
                    if (!task.isAttributeValid(languagesElement, "file")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "languages", "file"));
                    }
                    languagesFile = task.getResolvedValue(languagesElement, "file");
            	}

            	// <fmid>
                NodeList fmidNodeList = configurationElement.getElementsByTagName("fmid");
            	// fmid is optional, and a second occurrence is ignored rather than rejected. Its
            	// id becomes the default FMID that setPackagingLanguageMap applies to languages
            	// without their own fmid attribute. setPackagingVersionMap rejects this value if
            	// it is non-blank and not among the loaded function ids.
            	if (fmidNodeList.getLength()!=0) {
                	Element fmidElement = (Element) fmidNodeList.item(0);
                    fmidDefault = task.getResolvedValue(fmidElement, "id");
            	}

            	// <fmidDel>
                NodeList fmidDelNodeList = configurationElement.getElementsByTagName("fmidDel");
            	// The six fmid list elements share one pattern: each is optional, only its first
            	// occurrence is used, and its file and list attributes are read without
            	// isAttributeValid checks. An absent element leaves both values null on the task.
            	if (fmidDelNodeList.getLength()!=0) {
                	Element fmidDelElement = (Element) fmidDelNodeList.item(0);
                    fmidDelFile      = task.getResolvedValue(fmidDelElement, "file");
                    fmidDelList      = task.getResolvedValue(fmidDelElement, "list");
            	}

            	// <fmidNpr>
                NodeList fmidNprNodeList = configurationElement.getElementsByTagName("fmidNpr");
            	if (fmidNprNodeList.getLength()!=0) {
                	Element fmidNprElement = (Element) fmidNprNodeList.item(0);
                    fmidNprFile      = task.getResolvedValue(fmidNprElement, "file");
                    fmidNprList      = task.getResolvedValue(fmidNprElement, "list");
            	}

            	// <fmidPre>
                NodeList fmidPreNodeList = configurationElement.getElementsByTagName("fmidPre");
            	if (fmidPreNodeList.getLength()!=0) {
                	Element fmidPreElement = (Element) fmidPreNodeList.item(0);
                    fmidPreFile      = task.getResolvedValue(fmidPreElement, "file");
                    fmidPreList      = task.getResolvedValue(fmidPreElement, "list");
            	}

            	// <fmidReq>
                NodeList fmidReqNodeList = configurationElement.getElementsByTagName("fmidReq");
            	if (fmidReqNodeList.getLength()!=0) {
                	Element fmidReqElement = (Element) fmidReqNodeList.item(0);
                    fmidReqFile      = task.getResolvedValue(fmidReqElement, "file");
                    fmidReqList      = task.getResolvedValue(fmidReqElement, "list");
            	}

            	// <fmidSup>
                NodeList fmidSupNodeList = configurationElement.getElementsByTagName("fmidSup");
            	if (fmidSupNodeList.getLength()!=0) {
                	Element fmidSupElement = (Element) fmidSupNodeList.item(0);
                    fmidSupFile      = task.getResolvedValue(fmidSupElement, "file");
                    fmidSupList      = task.getResolvedValue(fmidSupElement, "list");
            	}

            	// <fmidVer>
                NodeList fmidVerNodeList = configurationElement.getElementsByTagName("fmidVer");
            	if (fmidVerNodeList.getLength()!=0) {
                	Element fmidVerElement = (Element) fmidVerNodeList.item(0);
                    fmidVerFile      = task.getResolvedValue(fmidVerElement, "file");
                    fmidVerList      = task.getResolvedValue(fmidVerElement, "list");
            	}

            	// <host>
                NodeList hostNodeList = configurationElement.getElementsByTagName("host");
            	// host is required once, with a name attribute.
            	if (hostNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "host"));
            	}
            	else if (hostNodeList.getLength()!=1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "host"));
            	}
            	else {
                	Element hostElement = (Element) hostNodeList.item(0);
                    if (!task.isAttributeValid(hostElement, "name")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "host", "name"));
                    }
                    hostName   = task.getResolvedValue(hostElement, "name");
            	}

            	// <package>
                NodeList packageNodeList = configurationElement.getElementsByTagName("package");
            	// package is required once. Only type is checked for validity; csect and rework
            	// pass their starting values NO and * as the fallback argument.
            	if (packageNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "package"));
            	}
            	else if (packageNodeList.getLength()!=1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "package"));
            	}
            	else {
                	Element packageElement = (Element) packageNodeList.item(0);
                    if (!task.isAttributeValid(packageElement, "type")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "package", "type"));
                    }
                    smpPackageType   = task.getResolvedValue(packageElement, "type");
                    smpPackageCsect  = task.getResolvedValue(packageElement, "csect",  smpPackageCsect);
                    smpPackageRework = task.getResolvedValue(packageElement, "rework", smpPackageRework);
            	}

            	// <prefix>
                NodeList prefixNodeList = configurationElement.getElementsByTagName("prefix");
            	// prefix is required once, with a name attribute.
            	if (prefixNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "prefix"));
            	}
            	else if (prefixNodeList.getLength()!=1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "prefix"));
            	}
            	else {
                	Element prefixElement = (Element) prefixNodeList.item(0);
                    if (!task.isAttributeValid(prefixElement, "name")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "prefix", "name"));
                    }
                    prefixName   = task.getResolvedValue(prefixElement, "name");
            	}

            	// <version>
                NodeList versionNodeList = configurationElement.getElementsByTagName("version");
            	// version is required once. Both attributes are checked because file names the
            	// version XML and id selects which version element inside it
            	// setPackagingVersionMap reads.
            	if (versionNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "version"));
            	}
            	else if (versionNodeList.getLength()!=1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "version"));
            	}
            	else {
                	Element versionElement = (Element) versionNodeList.item(0);
                    if (!task.isAttributeValid(versionElement, "id")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "version", "id"));
                    }
                    if (!task.isAttributeValid(versionElement, "file")) {
                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "version", "file"));
                    }
                    versionId   = task.getResolvedValue(versionElement, "id");
                    versionFile = task.getResolvedValue(versionElement, "file");
            	}

        		// All results are handed over here, in one block, only after every element has
        		// been read and checked.
        		task.setDriverName(driverName);
        		task.setDsdefsFile(dsdefsFile);
        		task.setDsdefsTarget(dsdefsTarget);
        		task.setLanguagesFile(languagesFile);
        		task.setFmidDefault(fmidDefault);
        		task.setFmidDelFile(fmidDelFile);
        		task.setFmidDelList(fmidDelList);
        		task.setFmidNprFile(fmidNprFile);
        		task.setFmidNprList(fmidNprList);
        		task.setFmidPreFile(fmidPreFile);
        		task.setFmidPreList(fmidPreList);
        		task.setFmidReqFile(fmidReqFile);
        		task.setFmidReqList(fmidReqList);
        		task.setFmidSupFile(fmidSupFile);
        		task.setFmidSupList(fmidSupList);
        		task.setFmidVerFile(fmidVerFile);
        		task.setFmidVerList(fmidVerList);
        		task.setHostName(hostName);
        		task.setPrefixName(prefixName);
        		task.setSmpPackageCsect(smpPackageCsect);
        		task.setSmpPackageRework(smpPackageRework);
        		task.setSmpPackageType(smpPackageType);
        		task.setVersionId(versionId);
        		task.setVersionFile(versionFile);
        	}
      	} 
    	catch (Exception e) {
            // Any exception raised inside the try becomes an unchecked BuildException carrying the
            // original as its cause. This includes the TeamRepositoryException checks above,
            // parser configuration errors and XML parse or I/O errors.
            throw new BuildException(e);
        }
      	
     	// Reached only when nothing was thrown, so a failing call records an enter trace with no
     	// matching leave trace.
     	if (dbg.isTrace()) {Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());}
	}

	/**
	 * Loads the data set definitions under one target of the dsdefs file into a map keyed by
	 * upper-cased definition name and stores that map on the task. It needs the file path and
	 * target name recorded by setConfiguration. Definitions whose usage type is temporary or
	 * existing are skipped, so the version and language files cannot refer to them.
	 */
	protected final void setPackagingDsDefMap() throws TeamRepositoryException {
    	if (dbg.isTrace()) {Debug.enter(dbg, simpleName, new MethodName(){}.getName());}
    	
		Map<String, PackagingDsDef>  packagingDsDefMap  = new HashMap<String, PackagingDsDef>();
   	
	    // dsdefs file
    	String  dsdefsFile             = task.getDsdefsFile();            // Data set definitions are found in a file
    	String  dsdefsTarget           = task.getDsdefsTarget();          // Source control project target
    	// Same early existence and readability checks as the configuration file. These failures
    	// surface as TeamRepositoryException, not BuildException.
    	File    cf                     = new File(dsdefsFile);
    	if (!cf.exists()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEF_FILE_NOT_FOUND, dsdefsFile));
       	}
    	if (!cf.canRead()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEF_FILE_NOT_READABLE, dsdefsFile));
       	}
    	DocumentBuilderFactory dbf     = DocumentBuilderFactory.newInstance();
    	// Namespace awareness is needed for getElementsByTagNameNS below, which matches dsdef
    	// elements by local name in any namespace. project and target are still looked up with
    	// plain getElementsByTagName.
    	dbf.setNamespaceAware(true);
        DocumentBuilder db = null;
    	try {
    		db = dbf.newDocumentBuilder();
    		Document doc = db.parse(cf);
    		// Exactly one project element is allowed anywhere in the document.
    		NodeList projectNodeList = doc.getElementsByTagName("project");
    		if (projectNodeList.getLength()==0) {
        		throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEF_REQUIRED_TAG, dsdefsFile, "project"));
    		}
        	else if (projectNodeList.getLength()!=1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEF_MULTIPLE_TAG, dsdefsFile, "project"));
        	}
        	else {
        		Element projectElement = (Element) projectNodeList.item(0);
        		// At least one target is required. Which target supplies the definitions is
        		// decided by the name match in the loop below.
        		NodeList targetNodeList = projectElement.getElementsByTagName("target");
        		if (targetNodeList.getLength()==0) {
                	throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEF_REQUIRED_TAG, dsdefsFile, "target"));
        		}
        		NodeList dsdefsNodeList = null;
        		// The first target whose name attribute exactly equals dsdefsTarget, with case
        		// significant, is used; later targets with the same name are ignored. With the
        		// default target name, a target named dsdefs is selected and one named DSDEFS is
        		// not.
        		for (int i=0; i<targetNodeList.getLength(); i++) {
        			Element targetElement = (Element) targetNodeList.item(i);
        			if (targetElement.hasAttribute("name") && targetElement.getAttribute("name").equals(dsdefsTarget)) {
        				// The * namespace wildcard with local name dsdef collects dsdef elements
        				// at any depth under the chosen target, whatever prefix they carry.
        				dsdefsNodeList = targetElement.getElementsByTagNameNS("*", "dsdef");
        				break;
        			}
        		}
        		// One message covers both cases: no target with the wanted name, or a matching
        		// target that holds no dsdef elements.
        		if (dsdefsNodeList==null || dsdefsNodeList.getLength()==0) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEF_NOTFOUND_TARGET, dsdefsFile, dsdefsTarget));
        		}
        		for (int i=0; i<dsdefsNodeList.getLength(); i++) {
                	Element dsdef = (Element) dsdefsNodeList.item(i);
                	// The zFolder usage type constant is passed as the fallback, so a definition
                	// without dsDefUsageType passes this filter and is kept.
                	String usage    =  task.getAttributeValue(dsdef, "dsDefUsageType", IPackagingConstants.DATASET_USAGE_TYPE_ZFOLDER);
                	if (usage.equals(IPackagingConstants.DATASET_USAGE_TYPE_TEMPORARY) || usage.equals(IPackagingConstants.DATASET_USAGE_TYPE_EXISTING)) 
                	{
                		continue;
                	}
                	else {
                        // Every attribute falls back to empty except prefixDSN, which falls back
                        // to true. dsDefUsageType is read again here with an empty fallback, so a
                        // definition kept under the zFolder fallback above is stored with an empty
                        // usage type.
                        String name               =  task.getAttributeValue(dsdef, "name",                ""),
                               description        =  task.getAttributeValue(dsdef, "description",         ""),
                               dsName             =  task.getAttributeValue(dsdef, "dsName",              ""),
                               dsMember           =  task.getAttributeValue(dsdef, "dsMember",            ""),
                               prefixDSN          =  task.getAttributeValue(dsdef, "prefixDSN",           "true"),
                               dsDefUsageType     =  task.getAttributeValue(dsdef, "dsDefUsageType",      ""),
                               dsType             =  task.getAttributeValue(dsdef, "dsType",              ""),
                               managementClass    =  task.getAttributeValue(dsdef, "managementClass",     ""),
                               storageClass       =  task.getAttributeValue(dsdef, "storageClass",        ""),
                               dataClass          =  task.getAttributeValue(dsdef, "dataClass",           ""),
                               volumeSerial       =  task.getAttributeValue(dsdef, "volumeSerial",        ""),
                               spaceUnits         =  task.getAttributeValue(dsdef, "spaceUnits",          ""),
                               recordUnit         =  task.getAttributeValue(dsdef, "recordUnit",          ""),
                               primaryQuantity    =  task.getAttributeValue(dsdef, "primaryQuantity",     ""),
                               secondaryQuantity  =  task.getAttributeValue(dsdef, "secondaryQuantity",   ""),
                               directoryBlocks    =  task.getAttributeValue(dsdef, "directoryBlocks",     ""),
                               blockSize          =  task.getAttributeValue(dsdef, "blockSize",           ""),
                               recordFormat       =  task.getAttributeValue(dsdef, "recordFormat",        ""),
                               recordLength       =  task.getAttributeValue(dsdef, "recordLength",        "");
                        
                    	// A fresh PackagingDsDef is created for each kept definition and shares
                    	// this object's debugger.
                    	PackagingDsDef packagingDsDef = new PackagingDsDef(dbg);
                    	
                    	packagingDsDef.setName(name);
                    	packagingDsDef.setDescription(description);
                    	packagingDsDef.setDsName(dsName);
                    	packagingDsDef.setDsMember(dsMember);
                    	packagingDsDef.setPrefixDSN(prefixDSN);
                    	packagingDsDef.setDsDefUsageType(dsDefUsageType);
                    	packagingDsDef.setDsType(dsType);
                    	packagingDsDef.setManagementClass(managementClass);
                    	packagingDsDef.setStorageClass(storageClass);
                    	packagingDsDef.setDataClass(dataClass);
                    	packagingDsDef.setVolumeSerial(volumeSerial);
                    	packagingDsDef.setSpaceUnits(spaceUnits);
                    	packagingDsDef.setRecordUnit(recordUnit);
                    	packagingDsDef.setPrimaryQuantity(primaryQuantity);
                    	packagingDsDef.setSecondaryQuantity(secondaryQuantity);
                    	packagingDsDef.setDirectoryBlocks(directoryBlocks);
                    	packagingDsDef.setBlockSize(blockSize);
                    	packagingDsDef.setRecordFormat(recordFormat);
                    	packagingDsDef.setRecordLength(recordLength);
                    	// Keys are upper-cased, and every later lookup upper-cases the referenced
                    	// name, so references match regardless of case. A later definition whose
                    	// name differs only in case replaces the earlier one: names Sload then
                    	// SLOAD both map to key SLOAD, and the second is kept. A definition
                    	// without a name is stored under the empty key.
                    	packagingDsDefMap.put(name.toUpperCase(), packagingDsDef);
                	}
        		}
        		// Stored once the loop ends. The map is empty when the target held only temporary
        		// or existing definitions, and the later reference checks would then fail on any
        		// library name.
        		task.setPackagingDsDefMap(packagingDsDefMap);
            }
        }
        catch (Exception e) {
            throw new BuildException(e);
        }
    	
     	if (dbg.isTrace()) {Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());}
	}
	
	/**
	 * Logs the data set definition map only when the task's flag for it is on. With no non-blank
	 * log file name, each entry goes to task.log. Otherwise all entries go to the writer that
	 * task.getLogWriter opens for the configured folder and file. Entries appear in ascending key
	 * order either way.
	 */
	protected final void logPackagingDsDefMap() throws TeamRepositoryException {
    	if (dbg.isTrace()) {Debug.enter(dbg, simpleName, new MethodName(){}.getName());}
    	
    	if (task.getLogPackagingDsDef()) {
			if (!Verification.isNonBlank(task.getLogPackagingDsDefFile())) {
				// Copying into a TreeMap sorts the keys in natural String order, for example SLOAD
				// before SMACLIB. Each value is then fetched again from the task's own map by that
				// key.
				for (String item : new TreeMap<String, PackagingDsDef>(task.getPackagingDsDefMap()).keySet()) {
					PackagingDsDef packagingDsDef = task.getPackagingDsDefMap().get(item);
					task.log(task.getLogStringDsDef(item, packagingDsDef));
				}
    		}
    	    else {
    			try {
                    // Each string from getLogStringDsDef is written as returned, with no separator
                    // added here, so any line breaks must come from that string.
                    BufferedWriter bw = task.getLogWriter(task.getLogPackagingDsDefFolder(), task.getLogPackagingDsDefFile());
    				for (String item : new TreeMap<String, PackagingDsDef>(task.getPackagingDsDefMap()).keySet()) {
    					PackagingDsDef packagingDsDef = task.getPackagingDsDefMap().get(item);
                        bw.write(task.getLogStringDsDef(item, packagingDsDef));
            		}
                    // Closing flushes the buffered text to the file. Until this call, the entries
                    // may sit only in the writer's buffer.
                    bw.close();
    			} 
                catch (IOException e) {
    				// An I/O failure is printed as a stack trace and not rethrown, so a logging
    				// problem does not stop the build.
    				e.printStackTrace();
    			}
    		}
    	}
    	
     	if (dbg.isTrace()) {Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());}
	}

	/**
	 * Reads the version file, picks the version element whose id equals the configured version id,
	 * and builds one PackagingFmidItem for each fmid inside it, keyed by functionId. It must
	 * follow setPackagingDsDefMap, because jclin, mcscpyrt and relfile references are checked
	 * against the data set definition map. It also derives the version-wide base FMID, component
	 * id, component prefix, usermod prefix and system release.
	 */
	protected final void setPackagingVersionMap() throws TeamRepositoryException {
    	if (dbg.isTrace()) {Debug.enter(dbg, simpleName, new MethodName(){}.getName());}
    	
    	// Must already hold the map from setPackagingDsDefMap. Every library name the version file
    	// refers to is checked against its upper-cased keys.
    	Map<String, PackagingDsDef>  packagingDsDefMap  = task.getPackagingDsDefMap();
    	
    	Map<String, PackagingFmidItem>  packagingVersionMap = new HashMap<String, PackagingFmidItem>();
   	
	    // version file
    	String  versionFile            = task.getVersionFile();           // Version is found in a file
    	String  versionId              = task.getVersionId();             // Version identifier
    	// These stay empty unless a matching version element is found. versionBaseid can also be
    	// replaced by the functionId of any fmid marked base.
    	String  versionBaseid          = "";                              // Version base FMID
    	String  versionCompid          = "";                              // Version component identifier
    	String  versionHlcomp          = "";                              // Version component prefix
    	String  versionSmodpfx         = "";                              // Version usermod prefix
    	String  versionSrel            = "";                              // Version system release
    	
    	File    cf                     = new File(versionFile);
    	if (!cf.exists()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_FILE_NOT_FOUND, versionFile));
       	}
    	if (!cf.canRead()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_FILE_NOT_READABLE, versionFile));
       	}
		// A plain factory, as for the configuration file. This file is matched by tag name without
		// namespaces.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
    	try {
    		db                = dbf.newDocumentBuilder();
    		Document doc      = db.parse(cf);

    		// Exactly one versions element is allowed anywhere in the document, and at least one
    		// version element is required under it.
    		NodeList versionsNodeList = doc.getElementsByTagName("versions");
        	if (versionsNodeList.getLength()==0) {
        		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile, "versions"));
        	}
        	else if (versionsNodeList.getLength()!=1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_MULTIPLE_TAG, versionFile, "versions"));
        	}
        	else {
        		Element versionsElement    = (Element) versionsNodeList.item(0);
        		NodeList versionNodeList   = versionsElement.getElementsByTagName("version");
            	if (versionNodeList.getLength()==0) {
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile, "version"));
            	}
            	else {
            		// Every version element must carry an id, including those not selected,
            		// because this check runs before the id comparison.
            		for (int i=0; i<versionNodeList.getLength(); i++) {
                    	Element versionElement = (Element) versionNodeList.item(i);
                        if (!task.isAttributeValid(versionElement, "id")) {
                    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "version", "id"));
                        }
                        String id = versionElement.getAttribute("id");
                    	// An exact, case-sensitive match with the configured version id. Only the
                    	// first matching version is processed, because of the break that ends this
                    	// branch.
                    	if (id.equals(versionId)) {
                            // componentId and systemRelease are required only on the selected
                            // version.
                            if (!task.isAttributeValid(versionElement, "componentId")) {
                        		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "version", "componentId"));
                            }
                            if (!task.isAttributeValid(versionElement, "systemRelease")) {
                        		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "version", "systemRelease"));
                            }
                            
                            // baseFmid is optional and falls back to empty; a base fmid found
                            // below can replace it.
                            versionBaseid   = task.getAttributeValue(versionElement, "baseFmid",        "");
                            versionCompid   = task.getAttributeValue(versionElement, "componentId");
                            // componentPrefix falls back to the first four characters of
                            // componentId, or all of it when shorter. ABCDEF gives ABCD, and AB
                            // gives AB, because Math.min keeps the end index within the string.
                            versionHlcomp   = task.getAttributeValue(versionElement, "componentPrefix", versionCompid.substring(0, Math.min(4, versionCompid.length())));
                            // usermodPrefix falls back to XX.
                            versionSmodpfx  = task.getAttributeValue(versionElement, "usermodPrefix",   "XX");
                            versionSrel     = task.getAttributeValue(versionElement, "systemRelease");
                    		// The selected version needs at least one fmid, found at any depth
                    		// beneath it. Each fmid must carry functionId, name and functionName.
                    		NodeList fmidNodeList = versionElement.getElementsByTagName("fmid");
                        	if (fmidNodeList.getLength()==0) {
                        		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile, "fmid"));
                        	}
                        	else {
                        		for (int j=0; j<fmidNodeList.getLength(); j++) {
                                	Element fmidElement = (Element) fmidNodeList.item(j);
                                    if (!task.isAttributeValid(fmidElement, "functionId")) {
                                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "fmid", "functionId"));
                                    }
                                    if (!task.isAttributeValid(fmidElement, "name")) {
                                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "fmid", "name"));
                                    }
                                    if (!task.isAttributeValid(fmidElement, "functionName")) {
                                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "fmid", "functionName"));
                                    }
                                    
                            	    // alias, base and ignore have no validity check. base and
                            	    // ignore later become booleans through Boolean.parseBoolean,
                            	    // which gives true only for the text true in any case.
                            	    String   alias        =  task.getResolvedValue(fmidElement, "alias"),
                                             base         =  task.getResolvedValue(fmidElement, "base"),
                                             functionId   =  task.getResolvedValue(fmidElement, "functionId"),
                                             functionName =  task.getResolvedValue(fmidElement, "functionName"),
                                             ignore       =  task.getResolvedValue(fmidElement, "ignore"),
                                             name         =  task.getResolvedValue(fmidElement, "name");
                                    
                            		// jclin is optional and only its first occurrence is read.
                            		// When present, all four attributes are required; when absent,
                            		// the jclin values stay empty.
                            		NodeList jclinNodeList = fmidElement.getElementsByTagName("jclin");
                            		String   jclinId        = "", 
                            		         jclinCalllibs  = "", 
                            		         jclinDistlib   = "",
                            		         jclinLocation  = "";
                                    if (jclinNodeList.getLength()!=0) {
                                    	Element jclinElement = (Element) jclinNodeList.item(0);
                                        if (!task.isAttributeValid(jclinElement, "id")) {
                                    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "jclin", "id"));
                                        }
                                        if (!task.isAttributeValid(jclinElement, "calllibs")) {
                                    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "jclin", "calllibs"));
                                        }
                                        if (!task.isAttributeValid(jclinElement, "distlib")) {
                                    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "jclin", "distlib"));
                                        }
                                        if (!task.isAttributeValid(jclinElement, "location")) {
                                    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "jclin", "location"));
                                        }
                                    	
                                    	jclinId        =  task.getResolvedValue(jclinElement, "id");
                                    	jclinCalllibs  =  task.getResolvedValue(jclinElement, "calllibs");
                                    	jclinDistlib   =  task.getResolvedValue(jclinElement, "distlib");
                                    	jclinLocation  =  task.getResolvedValue(jclinElement, "location");
                                    	
                                		// calllibs must pass Verification.isYesNo before it is
                                		// kept.
                                		if (!Verification.isYesNo(jclinCalllibs)) {
                                			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_CALLLIBS, "jclin", jclinCalllibs));
                                		}
                                		// distlib and location must each name a kept data set
                                		// definition. They are compared upper-cased but stored as
                                		// written.
                                		if (!packagingDsDefMap.containsKey(jclinDistlib.toUpperCase())) {
                                			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_DISTLIB, "jclin", jclinDistlib));
                                		}
                                		if (!packagingDsDefMap.containsKey(jclinLocation.toUpperCase())) {
                                			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_LOCATION, "jclin", jclinLocation));
                                		}
                                	}
                                    
                            		// mcscpyrt is required exactly once for each fmid, counted at
                            		// any depth under that fmid element.
                            		NodeList mcscpyrtNodeList = fmidElement.getElementsByTagName("mcscpyrt");
                                	if (mcscpyrtNodeList.getLength()==0) {
                                		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile, "mcscpyrt"));
                                	}
                                	else if (mcscpyrtNodeList.getLength()!=1) {
                                        throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_MULTIPLE_TAG, versionFile, "mcscpyrt"));
                                	}
                                	else {
                                    	Element mcscpyrtElement = (Element) mcscpyrtNodeList.item(0);
                                        if (!task.isAttributeValid(mcscpyrtElement, "id")) {
                                    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "mcscpyrt", "id"));
                                        }
                                        if (!task.isAttributeValid(mcscpyrtElement, "location")) {
                                    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "mcscpyrt", "location"));
                                        }
                                    	
                                    	String mcscpyrtId      =  task.getResolvedValue(mcscpyrtElement, "id"),
                                    	       mcscpyrtDsdef   =  task.getResolvedValue(mcscpyrtElement, "location");
                                    	
                                		// The location must name a kept data set definition,
                                		// compared upper-cased.
                                		if (!packagingDsDefMap.containsKey(mcscpyrtDsdef.toUpperCase())) {
                                			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_LOCATION, "mcscpyrt", mcscpyrtDsdef));
                                		}

                                    	// The six mcs elements are optional, and each is read from
                                    	// its first occurrence. Absent ones leave empty strings
                                    	// here, not null as in the configuration's fmid list
                                    	// values. The list value comes from the text attribute.
                                    	String mcsDelFile = "", mcsDelList = "", 
        		                               mcsNprFile = "", mcsNprList = "", 
        		                               mcsPreFile = "", mcsPreList = "", 
        		                               mcsReqFile = "", mcsReqList = "", 
        		                               mcsSupFile = "", mcsSupList = "", 
        		                               mcsVerFile = "", mcsVerList = "";
                                    	
                            		    NodeList mcsdelNodeList = fmidElement.getElementsByTagName("mcsdel");
                                        if (mcsdelNodeList.getLength()!=0) {
                                        	Element mcsdelElement = (Element) mcsdelNodeList.item(0);
                                        	mcsDelFile = task.getResolvedValue(mcsdelElement, "file");
                                        	mcsDelList = task.getResolvedValue(mcsdelElement, "text");
                                        }

                            		    NodeList mcsnprNodeList = fmidElement.getElementsByTagName("mcsnpr");
                                        if (mcsnprNodeList.getLength()!=0) {
                                        	Element mcsnprElement = (Element) mcsnprNodeList.item(0);
                                        	mcsNprFile = task.getResolvedValue(mcsnprElement, "file");
                                        	mcsNprList = task.getResolvedValue(mcsnprElement, "text");
                                        }

                            		    NodeList mcspreNodeList = fmidElement.getElementsByTagName("mcspre");
                                        if (mcspreNodeList.getLength()!=0) {
                                        	Element mcspreElement = (Element) mcspreNodeList.item(0);
                                        	mcsPreFile = task.getResolvedValue(mcspreElement, "file");
                                        	mcsPreList = task.getResolvedValue(mcspreElement, "text");
                                        }

                            		    NodeList mcsreqNodeList = fmidElement.getElementsByTagName("mcsreq");
                                        if (mcsreqNodeList.getLength()!=0) {
                                        	Element mcsreqElement = (Element) mcsreqNodeList.item(0);
                                        	mcsReqFile = task.getResolvedValue(mcsreqElement, "file");
                                        	mcsReqList = task.getResolvedValue(mcsreqElement, "text");
                                        }

                            		    NodeList mcssupNodeList = fmidElement.getElementsByTagName("mcssup");
                                        if (mcssupNodeList.getLength()!=0) {
                                        	Element mcssupElement = (Element) mcssupNodeList.item(0);
                                        	mcsSupFile = task.getResolvedValue(mcssupElement, "file");
                                        	mcsSupList = task.getResolvedValue(mcssupElement, "text");
                                        }

                            		    NodeList mcsverNodeList = fmidElement.getElementsByTagName("mcsver");
                                        if (mcsverNodeList.getLength()!=0) {
                                        	Element mcsverElement = (Element) mcsverNodeList.item(0);
                                        	mcsVerFile = task.getResolvedValue(mcsverElement, "file");
                                        	mcsVerList = task.getResolvedValue(mcsverElement, "text");
                                        }

                            		    // Collects one space-separated string of library names per
                            		    // relfile element, in document order. relfile is optional,
                            		    // so the list may stay empty.
                            		    List<String> fmidRelfiles = new ArrayList<String>();
                            		    NodeList relfileNodeList = fmidElement.getElementsByTagName("relfile");
                                        if (relfileNodeList.getLength()>0) {
                                        	for (int k=0; k<relfileNodeList.getLength(); k++) {
                                            	Element relfileElement = (Element) relfileNodeList.item(k);
                                                if (!task.isAttributeValid(relfileElement, "id")) {
                                            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "relfile", "id"));
                                                }
                                                if (!task.isAttributeValid(relfileElement, "dsdef")) {
                                            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile, "relfile", "dsdef"));
                                                }
                                                String relfileId = task.getResolvedValue(relfileElement, "id");
                            				    // id must pass Numerics.isInteger. It is only
                            				    // checked, never stored: the list keeps the library
                            				    // names alone.
                            				    if (!Numerics.isInteger(relfileId)) {
                        							throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_RELFILE_ID, relfileId));
                        						}
                                            	
                                            	String   relfileDsdef  = "";
                                            	// dsdef may list several definition names separated
                                            	// by single spaces. Each name is looked up
                                            	// upper-cased, and the first unknown name stops
                                            	// parsing with the relfile id and that name in the
                                            	// message.
                                            	String[] relfileDsdefs = task.getResolvedValue(relfileElement, "dsdef").split(" ");
                                            	for (String relfileValue : relfileDsdefs) {
                            						if (!packagingDsDefMap.containsKey(relfileValue.toUpperCase())) {
                            							throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_RELFILE_DSDEF, relfileId, relfileValue));
                            						}
                            						PackagingDsDef dlib        = packagingDsDefMap.get(relfileValue.toUpperCase());
                            						// When isPrefixDSN is true, the definition's dsName
                            						// is used as given; otherwise toLibraryName supplies
                            						// the name. For dsdef a b, where a resolves to X and
                            						// b to Y, the loop builds "X Y " and the trim below
                            						// removes the trailing space.
                            						String         currentDlib = dlib.isPrefixDSN() ? dlib.getDsName() : dlib.toLibraryName();
                            						relfileDsdef = new StringBuilder(relfileDsdef).append(currentDlib).append(" ").toString();
                                            	}
                                            	// Trimming drops the trailing space left by the last
                                            	// append, so each entry ends with a library name.
                                            	fmidRelfiles.add(relfileDsdef.trim());
                                        	}
                                    	}
                                        
                                    	// Each fmid element becomes one item holding its jclin,
                                    	// mcscpyrt, mcs, relfile and flag values.
                                    	PackagingFmidItem packagingFmidItem = new PackagingFmidItem(dbg);
                                    	packagingFmidItem.setFunctionId(functionId);
                                    	packagingFmidItem.setName(name);
                                    	packagingFmidItem.setFunctionName(functionName);
                                    	packagingFmidItem.setAlias(alias);
                                    	packagingFmidItem.setJclinId(jclinId);
                                    	packagingFmidItem.setJclinCalllibs(Boolean.parseBoolean(jclinCalllibs));
                                    	packagingFmidItem.setJclinDistlib(jclinDistlib);
                                    	packagingFmidItem.setJclinLocation(jclinLocation);
                                    	packagingFmidItem.setMcscpyrtId(mcscpyrtId);
                                    	packagingFmidItem.setMcscpyrtLocation(mcscpyrtDsdef);
                                    	packagingFmidItem.setMcsDelFile(mcsDelFile);
                                    	packagingFmidItem.setMcsDel(mcsDelList);
                                    	packagingFmidItem.setMcsNprFile(mcsNprFile);
                                    	packagingFmidItem.setMcsNpr(mcsNprList);
                                    	packagingFmidItem.setMcsPreFile(mcsPreFile);
                                    	packagingFmidItem.setMcsPre(mcsPreList);
                                    	packagingFmidItem.setMcsReqFile(mcsReqFile);
                                    	packagingFmidItem.setMcsReq(mcsReqList);
                                    	packagingFmidItem.setMcsSupFile(mcsSupFile);
                                    	packagingFmidItem.setMcsSup(mcsSupList);
                                    	packagingFmidItem.setMcsVerFile(mcsVerFile);
                                    	packagingFmidItem.setMcsVer(mcsVerList);
                                    	packagingFmidItem.setRelfiles(fmidRelfiles);
                                    	packagingFmidItem.setBase(Boolean.parseBoolean(base));
                                    	packagingFmidItem.setIgnore(Boolean.parseBoolean(ignore));
                            	        // Keyed by functionId, so a repeated functionId replaces
                            	        // the earlier item.
                            	        packagingVersionMap.put(functionId, packagingFmidItem);
                            	        // The last base fmid in document order sets versionBaseid,
                            	        // replacing any baseFmid attribute read above.
                            	        if (packagingFmidItem.isBase()) {
                            	        	versionBaseid = functionId;
                            	        }
                                	}
                            	}
                            	// Leaves the version loop after the first matching version, so
                            	// later versions with the same id are never read or checked.
                            	break;
                        	}
                    	}
            	    }
            	}
        	}

    		// An empty map means no version element matched the configured id. A matched version
    		// always yields at least one item or throws earlier.
    		if (packagingVersionMap.size()==0) {
    			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_NOTFOUND, versionId, versionFile));
    		}
    		// A baseFmid attribute that no base fmid replaced must still name a loaded function
    		// id.
    		if (Verification.isNonBlank(versionBaseid) && !packagingVersionMap.containsKey(versionBaseid)) {
    			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_FMID, versionBaseid));
    		}
    		// The configuration's default FMID is checked here because this is the first point
    		// where the valid function ids are known.
    		if (Verification.isNonBlank(task.getFmidDefault()) && !packagingVersionMap.containsKey(task.getFmidDefault())) {
    			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_FMID, task.getFmidDefault()));
    		}

    		// Version-wide values and the map are stored only after all checks above have passed.
    		task.setVersionBaseid(versionBaseid);
    		task.setVersionCompid(versionCompid);
    		task.setVersionHlcomp(versionHlcomp);
    		task.setVersionSmodpfx(versionSmodpfx);
    		task.setVersionSrel(versionSrel);
    		task.setPackagingVersionMap(packagingVersionMap);
    	}
        catch (Exception e) {
            // As in the other set methods, every failure inside the try leaves as BuildException
            // wrapping the cause.
            throw new BuildException(e);
        }
    	
     	if (dbg.isTrace()) {Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());}
	}
	
	/**
	 * Same logging scheme as the data set definition map, for the version map. Its keys are
	 * function ids, sorted in ascending String order, and each entry's text comes from
	 * getLogStringVersion.
	 */
	protected final void logPackagingVersionMap() throws TeamRepositoryException {
    	if (dbg.isTrace()) {Debug.enter(dbg, simpleName, new MethodName(){}.getName());}
    	
    	if (task.getLogPackagingVersion()) {
			if (!Verification.isNonBlank(task.getLogPackagingVersionFile())) {
				for (String item : new TreeMap<String, PackagingFmidItem>(task.getPackagingVersionMap()).keySet()) {
					PackagingFmidItem packagingVersion = task.getPackagingVersionMap().get(item);
					task.log(task.getLogStringVersion(item, packagingVersion));
				}
    		}
    	    else {
    			try {
                    // The writer comes from the version-specific folder and file settings. An
                    // IOException is printed and not rethrown.
                    BufferedWriter bw = task.getLogWriter(task.getLogPackagingVersionFolder(), task.getLogPackagingVersionFile());
    				for (String item : new TreeMap<String, PackagingFmidItem>(task.getPackagingVersionMap()).keySet()) {
    					PackagingFmidItem packagingVersion = task.getPackagingVersionMap().get(item);
                        bw.write(task.getLogStringVersion(item, packagingVersion));
            		}
                    bw.close();
    			} 
                catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
     	if (dbg.isTrace()) {Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());}
	}
	
	/**
	 * Reads the languages file and builds one PackagingLanguageItem per language element, keyed by
	 * upper-cased itemType, together with its checked packaging details. It uses the data set
	 * definition map and the version map for reference checks, so it must follow
	 * setPackagingDsDefMap and setPackagingVersionMap. The finished map is stored on the task.
	 */
	protected final void setPackagingLanguageMap() throws TeamRepositoryException {
    	if (dbg.isTrace()) {Debug.enter(dbg, simpleName, new MethodName(){}.getName());}
    	
    	Map<String, PackagingDsDef>  packagingDsDefMap  = task.getPackagingDsDefMap();
    	Map<String, PackagingFmidItem>  packagingVersionMap = task.getPackagingVersionMap();
    	
    	Map<String, IPackagingItem>  packagingLanguageMap = new HashMap<String, IPackagingItem>();
    	
	    // language file
    	String languagesFile   = task.getLanguagesFile();
    	// A null or blank default FMID is normalised to empty, so it can serve both as the
    	// attribute fallback and in the equals comparison below.
    	String fmidDefault     = task.getFmidDefault();
    	// fmidOverride also starts from the task's default FMID and becomes the fallback for each
    	// packaging element's fmidOverride attribute.
    	String fmidOverride    = task.getFmidDefault();
    	
    	if (!Verification.isNonBlank(fmidDefault)) {
    		fmidDefault = "";
    	}    	
    	if (!Verification.isNonBlank(fmidOverride)) {
    		fmidOverride = "";
    	}    	
    	
    	File    cf                     = new File(languagesFile);
    	if (!cf.exists()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_FILE_NOT_FOUND, languagesFile));
       	}
    	if (!cf.canRead()) {
    		throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_FILE_NOT_READABLE, languagesFile));
       	}
    	DocumentBuilderFactory dbf       = DocumentBuilderFactory.newInstance();
        DocumentBuilder        db = null;
    	try {
    		db                = dbf.newDocumentBuilder();
    		Document doc      = db.parse(cf);
            // Only the first languages element is read, with no count check. language elements are
            // then collected at any depth beneath it.
            NodeList languagesNodeList = doc.getElementsByTagName("languages");
            Element  languagesElement = (Element) languagesNodeList.item(0);
            NodeList languageNodeList = languagesElement.getElementsByTagName("language");
            for (int i=0; i<languageNodeList.getLength(); i++) {
            	Element languageElement = (Element) languageNodeList.item(i);
            	// Fallbacks: shipped is true; delete, sourceUpdate, transform and vpl are false;
            	// disttype is B; fmid is the default FMID; the rest are empty.
            	String type     =  task.getAttributeValue(languageElement, "itemType", ""),
                       folder   =  task.getAttributeValue(languageElement, "folder",   ""),
                       shipped  =  task.getAttributeValue(languageElement, "shipped",  "true"),                       
                       alias    =  task.getAttributeValue(languageElement, "alias",    ""),
                       clazz    =  task.getAttributeValue(languageElement, "class",    ""),
                       csect    =  task.getAttributeValue(languageElement, "csect",    ""),
                       delete   =  task.getAttributeValue(languageElement, "delete",   "false"),
                       disttype =  task.getAttributeValue(languageElement, "disttype", "B"),
                       fmid     =  task.getAttributeValue(languageElement, "fmid",     fmidDefault),
                       hfsData  =  task.getAttributeValue(languageElement, "hfsData",  ""),
                       hfsPath  =  task.getAttributeValue(languageElement, "hfsPath",  ""),
                       linkParm =  task.getAttributeValue(languageElement, "linkParm", ""),
                       module   =  task.getAttributeValue(languageElement, "module",   ""),
                       sourceUpdate =  task.getAttributeValue(languageElement, "sourceUpdate",   "false"),
                       transform =  task.getAttributeValue(languageElement, "transform",   "false"),
                       vpl =  task.getAttributeValue(languageElement, "vpl",   "false");
            	// Comparing with the fallback text first lets the unset case pass without calling
            	// Verification. Other values must satisfy isTrueFalse, while delete and the three
            	// flags below use isTrueFalseIsh instead.
            	if (!(shipped.equals("true") || Verification.isTrueFalse(shipped))) {
    				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_SHIPPED, type, shipped));
    			}
                if (!(delete.equals("false") || Verification.isTrueFalseIsh(delete))) {
    				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DELETE, type, delete));
    			}
    			// B skips the enum check. Any other value is upper-cased and must name a Disttype
    			// constant, because valueOf throws for unknown names. That exception is replaced
    			// by the message without being attached as its cause.
    			if (!disttype.equals("B")) {
    		    	try {
    		    		IPackagingEnumerations.Disttype.valueOf(disttype.toUpperCase());
    				}
    		    	catch (Exception e) {
                        throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DISTTYPE, type, disttype));
    				}
    			}
    			// An fmid equal to the default is accepted without a lookup. A non-blank default
    			// was already checked in setPackagingVersionMap, and an empty default is accepted
    			// as an empty fmid.
    			if (!fmid.equals(fmidDefault) && !packagingVersionMap.containsKey(fmid)) {
    				throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_FMID, type, fmid));
    			}
    			// An empty hfsData is allowed. Otherwise its upper-cased value must name an
    			// HfsData constant, and the enum error is kept as the cause.
    			if (!hfsData.equals("")) {
    		    	try {
    		    		IPackagingEnumerations.HfsData.valueOf(hfsData.toUpperCase());
    				}
    		    	catch (Exception e) {
                        throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_HFSDATA, type, hfsData), e);
    				}
    			}
                if (!(sourceUpdate.equals("false") || Verification.isTrueFalseIsh(sourceUpdate))) {
    				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_SOURCEUPDATE, type, sourceUpdate));
    			}
                if (!(transform.equals("false") || Verification.isTrueFalseIsh(transform))) {
    				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_TRANSFORM, type, transform));
    			}
                if (!(vpl.equals("false") || Verification.isTrueFalseIsh(vpl))) {
    				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_VPL, type, vpl));
    			}
        		// packaging elements are collected at any depth under this language, and each one
        		// becomes a detail in document order.
        		NodeList packagingNodeList = languageElement.getElementsByTagName("packaging");
        		List<IPackagingDetail>  packagingDetails  = new ArrayList<IPackagingDetail>();
        		if (packagingNodeList.getLength()>0) {
        			for (int j=0; j<packagingNodeList.getLength(); j++) {
                		PackagingLanguageDetail detail = new PackagingLanguageDetail();
                    	Element packagingElement = (Element) packagingNodeList.item(j);
                        // distname and shipAlias are always empty here. fmidOverride falls back to
                        // the default FMID, and binary falls back to false.
                        String id          =  task.getAttributeValue(packagingElement, "id",           ""),
                               binary      =  task.getAttributeValue(packagingElement, "binary",       "false"),
                               distlib     =  task.getAttributeValue(packagingElement, "distlib",      ""),
                               distname    =  "",
                               fmidOvr     =  task.getAttributeValue(packagingElement, "fmidOverride", fmidOverride),
                               location    =  task.getAttributeValue(packagingElement, "location",     ""),
                               parttype    =  task.getAttributeValue(packagingElement, "parttype",     ""),
                               process     =  task.getAttributeValue(packagingElement, "process",      ""),
                               shipAlias   =  "",
                               syslib      =  task.getAttributeValue(packagingElement, "syslib",       "");
                        // A packaging entry without an id is rejected before the id value is
                        // checked.
                        if (id.equals("")) {
                        	throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_MISSING_ID, type, id));
                        }
            	    	// toId must accept the upper-cased id. Its result is discarded, and the id
            	    	// is stored with its original case.
            	    	try {
            	    		PackagingLanguageItem.toId(id.toUpperCase());
            			}
            	    	catch (Exception e) {
                            throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_ID, type, id), e);
            			}
            			if (!(binary.equals("false") || Verification.isTrueFalseIsh(binary))) {
        					throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_BINARY, type, id, binary));
            			}
            			// distlib, location and syslib may be empty. Otherwise each must name a
            			// kept data set definition; the names are compared upper-cased and stored
            			// as written.
            			if (!(distlib.equals("") || packagingDsDefMap.containsKey(distlib.toUpperCase()))) {
        					throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_DISTLIB, type, id, distlib));
            			}
            			// A blank override is allowed. A non-blank one, whether set on the element
            			// or inherited from the default FMID, must be a function id in the version
            			// map.
            			if (Verification.isNonBlank(fmidOvr) && !packagingVersionMap.containsKey(fmidOvr)) {
    				        throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_FMIDOVERRIDE, type, id, fmidOvr));
            			}
            			if (!(location.equals("") || packagingDsDefMap.containsKey(location.toUpperCase()))) {
    					    throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_LOCATION, type, id, location));
            			}
            			// An empty process is allowed. Otherwise toProcess must accept its
            			// upper-cased value, and its error is kept as the cause.
            			if (!process.equals("")) {
            		    	try {
            		    		PackagingLanguageItem.toProcess(process.toUpperCase());
            				}
            		    	catch (Exception e) {
                                throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_PROCESS, type, id, process), e);
            				}
            			}
            			if (!(syslib.equals("") || packagingDsDefMap.containsKey(syslib.toUpperCase()))) {
    					    throw new TeamRepositoryException(NLS.bind(Messages.PKG_PACKAGING_INVALID_SYSLIB, type, id, syslib));
            			}

            			// binary is stored through Verification.toOneZero; the other values are
            			// stored as read.
            			detail.setId(id);
                		detail.setBinary(Verification.toOneZero(binary));
                		detail.setDistlib(distlib);
                		detail.setDistname(distname);
                		detail.setFmidOverride(fmidOvr);
                		detail.setLocation(location);
                		detail.setParttype(parttype);
                		detail.setProcess(process);
                		detail.setShipAlias(shipAlias);
                		detail.setSyslib(syslib);
                		
                    	packagingDetails.add(detail);
                	}
            	}
            	
            	// Each language item gets its own extension, bound to the task and to the task's
            	// repository.
            	PackagingClientExtension packagingClientExtension = new PackagingClientExtension(dbg);
            	packagingClientExtension.setTask(task);
            	packagingClientExtension.setRepository(task.getRepository());
            	PackagingLanguageItem packagingLanguage = new PackagingLanguageItem(dbg);
            	packagingLanguage.setExtension(packagingClientExtension);
            	// itemType and folder are upper-cased, and the upper-cased type also forms the map
            	// key below.
            	packagingLanguage.setItemType(type.toUpperCase());
            	packagingLanguage.setFolder(folder.toUpperCase());
            	// shipped is converted with toTrueFalse, while delete, sourceUpdate, transform and
            	// vpl use toOneZero.
            	packagingLanguage.setShipped(Verification.toTrueFalse(shipped));
            	packagingLanguage.setAlias(alias);
            	packagingLanguage.setClazz(clazz);
            	packagingLanguage.setCsect(csect);
            	packagingLanguage.setDelete(Verification.toOneZero(delete));
            	packagingLanguage.setDisttype(disttype.toUpperCase());
            	packagingLanguage.setFmid(fmid);
            	packagingLanguage.setHfsPath(hfsPath);
            	packagingLanguage.setLinkParm(linkParm);
            	packagingLanguage.setHfsData(hfsData);
            	packagingLanguage.setModule(module);
            	packagingLanguage.setSourceUpdate(Verification.toOneZero(sourceUpdate));
            	packagingLanguage.setTransform(Verification.toOneZero(transform));
            	packagingLanguage.setVpl(Verification.toOneZero(vpl));
            	// Details are appended to the list returned by getPackagingDetails, in the order
            	// their packaging elements appeared.
            	packagingLanguage.getPackagingDetails().addAll(packagingDetails);
            	
            	// A later language whose itemType differs only in case replaces the earlier one. A
            	// language without itemType is stored under the empty key.
            	packagingLanguageMap.put(type.toUpperCase(), packagingLanguage);
            }
            // Stored only after every language has passed its checks, so one bad entry leaves no
            // language map from this call on the task.
            task.setPackagingLanguageMap(packagingLanguageMap);
    	}
        catch (Exception e) {
            throw new BuildException(e);
        }
    	
     	if (dbg.isTrace()) {Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());}
	}
	
	/**
	 * Same logging scheme as the other two maps, for the language map. Its keys are upper-cased
	 * item types, sorted in ascending String order, and each entry's text comes from
	 * getLogStringItem.
	 */
	protected final void logPackagingLanguageMap() throws TeamRepositoryException {
    	if (dbg.isTrace()) {Debug.enter(dbg, simpleName, new MethodName(){}.getName());}
    	
    	if (task.getLogPackagingLanguage()) {
			if (!Verification.isNonBlank(task.getLogPackagingLanguageFile())) {
				for (String item : new TreeMap<String, IPackagingItem>(task.getPackagingLanguageMap()).keySet()) {
					IPackagingItem packagingItem = task.getPackagingLanguageMap().get(item);
					task.log(task.getLogStringItem(item, packagingItem));
				}
    		}
    	    else {
    			try {
                    // The writer comes from the language-specific folder and file settings. Text
                    // is flushed by close, and an IOException is printed rather than rethrown.
                    BufferedWriter bw = task.getLogWriter(task.getLogPackagingLanguageFolder(), task.getLogPackagingLanguageFile());
    				for (String item : new TreeMap<String, IPackagingItem>(task.getPackagingLanguageMap()).keySet()) {
    					IPackagingItem packagingItem = task.getPackagingLanguageMap().get(item);
                        bw.write(task.getLogStringItem(item, packagingItem));
            		}
                    bw.close();
    			} 
                catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
     	if (dbg.isTrace()) {Debug.lvmth(dbg, simpleName, new MethodName(){}.getName());}
	}
	
}
