/*
 * Reads a packaging configuration XML file into the driver task, then builds the task's lookup
 * tables for datasets, for the chosen version with its FMIDs and for languages. Each get step has
 * a log step that writes the same data to the task log, or to a file when a file name is set. All
 * results are stored on the AbstractDriverTask rather than here. Order matters: getConfiguration
 * sets versionId and fmidDefault, which getPackagingVersion reads. getPackagingDataset fills the
 * dataset map by UUID, which the version and language steps use to resolve their dataset handles.
 * getPackagingVersion sets the default function that getPackagingLanguage gives to items with no
 * FMID.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionLogString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds no packaging data of its own: every getter and setter it calls goes through the task, so
 * one instance can run the steps in turn against the same task.
 */
public class zDriverConfiguration implements IDriverConfiguration {

    /**
     * Debug switch; trace output is written only when isFlow() is true.
     */
    private final IDebugger dbg;
    /**
     * Runtime simple class name, used as the label on every Debug enter and leave line.
     */
    private final String simpleName;
    /**
     * The task that supplies inputs and receives every result and map entry.
     */
    private final AbstractDriverTask task;
    
    /**
     * Registers this class with the debugger only when flow tracing is on, before any method emits
     * enter or leave lines.
     */
    public zDriverConfiguration(AbstractDriverTask task, IDebugger dbg) {
        this.task = task;
        this.dbg = dbg;
        this.simpleName = getClass().getSimpleName();
        if (dbg.isFlow()) {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * Runs first: validates the configuration XML and copies its values onto the task in one batch
     * at the end. Required single elements are configuration, driver, host, package, prefix and
     * version, each with a required attribute; part is also required when the task is a zService.
     * The fmid and paired fmidDel, fmidNpr, fmidPre, fmidReq, fmidSup and fmidVer elements are
     * optional.
     */
    @Override
    public final void getConfiguration() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        
        // The path may be relative or absolute; relative paths are resolved against the task base
        // directory, so the same file name works from any working folder.
        String configurationFile = task.getConfigurationFile();
        File cf;
        
        if (FileUtilities.isRelative(configurationFile)) {
            cf = new File(FileUtilities.getCanonicalPath(task.getBasedir(), configurationFile));
        }
        else {
            cf = new File(configurationFile);
        }
        // Existence and readability are checked first, so a missing or unreadable file gives a
        // specific message instead of a generic parse failure.
        if (!cf.exists()) {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_FILE_NOT_FOUND, configurationFile));
        }
        if (!cf.canRead()) {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_FILE_NOT_READABLE, configurationFile));
        }
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        
        try {
            // Do not resolve external entities from the configuration file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The factory features must be set before the builder is created, because the builder
            // takes its settings from the factory when it is made.
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(cf);
            
            // getElementsByTagName searches every descendant, so a nested configuration element
            // counts too; exactly one match is accepted, zero and two or more give different
            // messages.
            NodeList configurationNodeList = doc.getElementsByTagName("configuration");
            if (configurationNodeList.getLength() == 0) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "configuration"));
            }
            if (configurationNodeList.getLength() != 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "configuration"));
            }
            Element configurationElement = (Element) configurationNodeList.item(0);
            
            // This and the later lookups search below the configuration element at any depth, not
            // only among its direct children.
            NodeList driverNodeList = configurationElement.getElementsByTagName("driver");
            if (driverNodeList.getLength() == 0) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "driver"));
            }
            if (driverNodeList.getLength() != 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "driver"));
            }
            Element driverElement = (Element) driverNodeList.item(0);
            
            // isAttributeValid is checked before getResolvedValue, so a required attribute that is
            // absent or invalid fails with a message naming both the tag and the attribute.
            if (!task.isAttributeValid(driverElement, "name")) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "driver", "name"));
            }
            String driverName = task.getResolvedValue(driverElement, "name");

            // The fmid tag is optional and only its first match is read; with no fmid tag the
            // default stays an empty string rather than null, and that empty id is what
            // getPackagingVersion later looks up.
            NodeList fmidNodeList = configurationElement.getElementsByTagName("fmid");
            String fmidDefault = "";
            if (fmidNodeList.getLength() != 0) {
                Element fmidElement = (Element) fmidNodeList.item(0);
                fmidDefault = task.getResolvedValue(fmidElement, "id");
            }
            // Each fmidXxx tag, from here to fmidVer, is optional and reads only from its first
            // match: a file and a list attribute. When the tag is absent both values stay null,
            // and they are passed to the task as null.
            NodeList fmidDelNodeList = configurationElement.getElementsByTagName("fmidDel");
            String fmidDelFile = null;
            String fmidDelList = null;
            if (fmidDelNodeList.getLength() != 0) {
                Element fmidDelElement = (Element) fmidDelNodeList.item(0);
                fmidDelFile = task.getResolvedValue(fmidDelElement, "file");
                fmidDelList = task.getResolvedValue(fmidDelElement, "list");
            }
            NodeList fmidNprNodeList = configurationElement.getElementsByTagName("fmidNpr");
            String fmidNprFile = null;
            String fmidNprList = null;
            if (fmidNprNodeList.getLength() != 0) {
                Element fmidNprElement = (Element) fmidNprNodeList.item(0);
                fmidNprFile = task.getResolvedValue(fmidNprElement, "file");
                fmidNprList = task.getResolvedValue(fmidNprElement, "list");
            }
            NodeList fmidPreNodeList = configurationElement.getElementsByTagName("fmidPre");
            String fmidPreFile = null;
            String fmidPreList = null;
            if (fmidPreNodeList.getLength() != 0) {
                Element fmidPreElement = (Element) fmidPreNodeList.item(0);
                fmidPreFile = task.getResolvedValue(fmidPreElement, "file");
                fmidPreList = task.getResolvedValue(fmidPreElement, "list");
            }
            NodeList fmidReqNodeList = configurationElement.getElementsByTagName("fmidReq");
            String fmidReqFile = null;
            String fmidReqList = null;
            if (fmidReqNodeList.getLength() != 0) {
                Element fmidReqElement = (Element) fmidReqNodeList.item(0);
                fmidReqFile = task.getResolvedValue(fmidReqElement, "file");
                fmidReqList = task.getResolvedValue(fmidReqElement, "list");
            }
            NodeList fmidSupNodeList = configurationElement.getElementsByTagName("fmidSup");
            String fmidSupFile = null;
            String fmidSupList = null;
            if (fmidSupNodeList.getLength() != 0) {
                Element fmidSupElement = (Element) fmidSupNodeList.item(0);
                fmidSupFile = task.getResolvedValue(fmidSupElement, "file");
                fmidSupList = task.getResolvedValue(fmidSupElement, "list");
            }
            NodeList fmidVerNodeList = configurationElement.getElementsByTagName("fmidVer");
            String fmidVerFile = null;
            String fmidVerList = null;
            if (fmidVerNodeList.getLength() != 0) {
                Element fmidVerElement = (Element) fmidVerNodeList.item(0);
                fmidVerFile = task.getResolvedValue(fmidVerElement, "file");
                fmidVerList = task.getResolvedValue(fmidVerElement, "list");
            }
            
            NodeList hostNodeList = configurationElement.getElementsByTagName("host");
            if (hostNodeList.getLength() == 0) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "host"));
            }
            if (hostNodeList.getLength() != 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "host"));
            }
            Element hostElement = (Element) hostNodeList.item(0);
            
            if (!task.isAttributeValid(hostElement, "name")) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "host", "name"));
            }
            String hostName = task.getResolvedValue(hostElement, "name");
            
            // partUri stays null unless it is set below.
            String partUri = null;
            // For a zService task the part tag and its uri are required. For any other task they
            // are optional, and a uri is read only when exactly one part tag exists; two or more
            // part tags are passed over without an error.
            if (task.isZService()) {
                NodeList partNodeList = configurationElement.getElementsByTagName("part");
                if (partNodeList.getLength() == 0) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "part"));
                }
                if (partNodeList.getLength() != 1) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "part"));
                }
                Element partElement = (Element) partNodeList.item(0);
                
                if (!task.isAttributeValid(partElement, "uri")) {
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "part", "uri"));
                }
                partUri = task.getResolvedValue(partElement, "uri");
            }
            else {
                NodeList partNodeList = configurationElement.getElementsByTagName("part");
                if (partNodeList.getLength() == 1) {
                    Element partElement = (Element) partNodeList.item(0);
                    
                    if (task.isAttributeValid(partElement, "uri")) {
                        partUri = task.getResolvedValue(partElement, "uri");
                    }
                }
            }
            
            NodeList packageNodeList = configurationElement.getElementsByTagName("package");
            if (packageNodeList.getLength() == 0) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "package"));
            }
            if (packageNodeList.getLength() != 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "package"));
            }
            Element packageElement = (Element) packageNodeList.item(0);
            
            // All three package attributes are validated before any is read, so a missing
            // attribute gives an error and no value is partly resolved.
            if (!task.isAttributeValid(packageElement, "type")) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "package", "type"));
            }
            if (!task.isAttributeValid(packageElement, "csect")) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "package", "csect"));
            }
            if (!task.isAttributeValid(packageElement, "rework")) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "package", "rework"));
            }
            String packagingType = task.getResolvedValue(packageElement, "type");
            String packagingCsect = task.getResolvedValue(packageElement, "csect");
            String packagingRework = task.getResolvedValue(packageElement, "rework");
            
            NodeList prefixNodeList = configurationElement.getElementsByTagName("prefix");
            if (prefixNodeList.getLength() == 0) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "prefix"));
            }
            if (prefixNodeList.getLength() != 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "prefix"));
            }
            Element prefixElement = (Element) prefixNodeList.item(0);
            
            if (!task.isAttributeValid(prefixElement, "name")) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "prefix", "name"));
            }
            String resourcePrefix = task.getResolvedValue(prefixElement, "name");

            NodeList versionNodeList = configurationElement.getElementsByTagName("version");
            if (versionNodeList.getLength() == 0) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile, "version"));
            }
            if (versionNodeList.getLength() != 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile, "version"));
            }
            Element versionElement = (Element) versionNodeList.item(0);
            
            if (!task.isAttributeValid(versionElement, "id")) {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile, "version", "id"));
            }
            String versionId = task.getResolvedValue(versionElement, "id");
            
            // Every value is handed to the task only after all required tags and attributes have
            // passed, so a failed check leaves the task's configuration fields as they were.
            task.setDriverName(driverName);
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
            task.setPackagingCsect(packagingCsect);
            task.setPackagingRework(packagingRework);
            task.setPackagingType(packagingType);
            task.setPartUri(partUri);
            task.setResourcePrefix(resourcePrefix);
            task.setVersionId(versionId);
        }
        catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }

    /**
     * Writes the configuration text to the task log, or to a file when a file name is set, and
     * does the same for the report text. Each output has its own on or off switch. Errors are
     * logged and never rethrown, so logging cannot stop the build.
     */
    @Override
    public final void logConfiguration() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        
        try {
            if (task.isLogPackagingConfiguration()) {
                // A blank file name means the text goes to the task log. A non-blank name makes
                // getLogWriter open a writer in the matching folder, and try-with-resources closes
                // it even if the write fails.
                if (Verification.isNonBlank(task.getLogPackagingConfigurationFile())) {
                    try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingConfigurationFolder(), task.getLogPackagingConfigurationFile())) {
                        bw.write(task.getLogStringConfiguration());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    task.log(task.getLogStringConfiguration());
                }
            }
            
            if (task.isReportPackagingConfiguration()) {
                if (Verification.isNonBlank(task.getReportPackagingConfigurationFile())) {
                    try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingConfigurationFolder(), task.getReportPackagingConfigurationFile())) {
                        bw.write(task.getReportStringConfiguration());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    task.log(task.getReportStringConfiguration());
                }
            }
        }
        catch (Exception e) {
            task.log(NLS.bind(Messages.PKG_LOGGING_EXCEPTION, Messages.PKG_LOGGING_EXCEPTION_C, new Object[] {
                task.getConfigurationFile()}), 0);
            e.printStackTrace();
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }

    /**
     * Turns each cached dataset definition with usage type 0 or 1 into a packaging dataset;
     * datasets with any other usage type are skipped. Each kept dataset goes into two task maps.
     * The name map key is the name in upper case, so "hlq.load" is stored as "HLQ.LOAD" and
     * lookups ignore case. The main map is keyed by UUID and is the table that later steps use to
     * resolve handles.
     */
    @Override
    public final void getPackagingDataset() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        
        for (IDataSetDefinition dataset : task.getBuildCacheDataset().getList()) {
            if (dataset.getUsageType() == 0 || dataset.getUsageType() == 1) {
                IPackagingDataset packagingDataset = (IPackagingDataset) PackagingFactory.createDatasetDefinition(dataset, dbg);
                
                // Two datasets whose names differ only in case share one name key, and the later
                // one replaces the earlier UUID; the UUID map still keeps both.
                task.getDatasetNameToKeyMap().put(packagingDataset.getName().toUpperCase(), packagingDataset.getUuid());
                task.getPackagingDatasetMap().put(packagingDataset.getUuid(), packagingDataset);
            }
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }

    /**
     * Logs or reports every packaging dataset in the order given by the task's sorted set. A blank
     * file name sends lines to the task log, and a non-blank one writes them to a file.
     */
    @Override
    public final void logPackagingDataset() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        
        // Tracks the entry being written, so the error message in the outer catch can name the
        // dataset that was in progress; it stays null if the failure comes before the first entry.
        IPackagingDataset logItem = null;
        try {
            if (task.isLogPackagingDataset()) {
                if (!Verification.isNonBlank(task.getLogPackagingDatasetFile())) {
                    for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {
                        logItem = entry.getValue();
                        task.log(task.getLogStringDataset(entry.getKey(), entry.getValue()));
                    }
                }
                else {
                    try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingDatasetFolder(), task.getLogPackagingDatasetFile())) {
                        for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {
                            logItem = entry.getValue();
                            bw.write(task.getLogStringDataset(entry.getKey(), entry.getValue()));
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // The report form writes a title line first and then one line per dataset; the log
            // form above has no title.
            if (task.isReportPackagingDataset()) {
                if (!Verification.isNonBlank(task.getReportPackagingDatasetFile())) {
                    task.log(task.getReportStringDataset("Packaging Dataset Report"));
                    for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {
                        logItem = entry.getValue();
                        task.log(task.getReportStringDataset(entry.getKey(), entry.getValue()));
                    }
                }
                else {
                    try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingDatasetFolder(), task.getReportPackagingDatasetFile())) {
                        bw.write(task.getReportStringDataset("Packaging Dataset Report"));
                        for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {
                            logItem = entry.getValue();
                            bw.write(task.getReportStringDataset(entry.getKey(), entry.getValue()));
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            task.log(NLS.bind(Messages.PKG_LOGGING_EXCEPTION, Messages.PKG_LOGGING_EXCEPTION_D, new Object[] {
                SystemDefinitionLogString.getName(logItem)}), 0);
            e.printStackTrace();
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }

    
    /**
     * Finds the version whose id equals the configured versionId. It resolves the dataset handles
     * of each FMID against the dataset map, fills four per-FMID maps on the task keyed by function
     * UUID, and stores the version, base function and default function on the task. It needs
     * getConfiguration and getPackagingDataset to have run first.
     */
    @Override
    public final void getPackagingVersion() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        
        
        boolean found = false;
        IFunctionDefinition baseFunctionDefinition = null;
        // Starts from the function named by the configuration fmid tag; the version may replace it
        // below. If the result is null by the end, the method throws.
        IFunctionDefinition defaultFunctionDefinition = task.getFunction(task.getFmidDefault());
        
        for (IVersionDefinition version : task.getBuildCacheVersion().getList()) {
            // Only the first version whose id matches is used, because the break below ends the
            // search; id matching is exact and case-sensitive.
            if (version.getId().equals(task.getVersionId())) {
                found = true;
                IPackagingVersion packagingVersion = (IPackagingVersion) PackagingFactory.createVersionDefinition(version, dbg);
                baseFunctionDefinition = packagingVersion.getBaseFunctionItem();
                // When the version reports a default function, the version's base function item is
                // taken as the default in place of the one from the fmid tag.
                if (packagingVersion.hasDefaultFunction()) {
                    defaultFunctionDefinition = packagingVersion.getBaseFunctionItem();
                }
                // For every FMID, each dataset handle that is present is replaced by the packaging
                // dataset with the same UUID. A handle whose UUID is not in the map stops the
                // whole step with a message naming that dataset, so the version's datasets must
                // have usage type 0 or 1.
                for (IPackagingFmidItem fmid : packagingVersion.getFmidItems()) {
                    if (fmid.hasJclinDistlib()) {
                        if (task.getPackagingDatasetMap().containsKey(fmid.getJclinDistlib().getUuid())) {
                            fmid.setJclinDistlib((IDataSetDefinitionHandle) task.getPackagingDatasetMap().get(fmid.getJclinDistlib().getUuid()));
                        }
                        else {
                            throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_JCLINDISTLIB, fmid.getJclinDistlibItem().getName()));
                        }
                    }
                    if (fmid.hasJclinLocation()) {
                        if (task.getPackagingDatasetMap().containsKey(fmid.getJclinLocation().getUuid())) {
                            fmid.setJclinLocation((IDataSetDefinitionHandle) task.getPackagingDatasetMap().get(fmid.getJclinLocation().getUuid()));
                        }
                        else {
                            throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_JCLINLOCATION, fmid.getJclinLocationItem().getName()));
                        }
                    }
                    if (fmid.hasMcscpyrtLocation()) {
                        if (task.getPackagingDatasetMap().containsKey(fmid.getMcscpyrtLocation().getUuid())) {
                            fmid.setMcscpyrtLocation((IDataSetDefinitionHandle) task.getPackagingDatasetMap().get(fmid.getMcscpyrtLocation().getUuid()));
                        }
                        else {
                            throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_MCSCPYRTLOCATION, fmid.getMcscpyrtLocationItem().getName()));
                        }
                    }
                    // Relfiles are walked by index so each resolved entry can be written back in
                    // place. A null slot is kept as null and written back unchanged, so list
                    // positions do not shift.
                    for (int i = 0; i < fmid.getRelfiles().size(); i++) {
                        IDataSetDefinition relfile = (IDataSetDefinition) fmid.getRelfiles().get(i);
                        if (relfile != null) {
                            if (task.getPackagingDatasetMap().containsKey(relfile.getUuid())) {
                                relfile = (IDataSetDefinition) task.getPackagingDatasetMap().get(relfile.getUuid());
                            }
                            else {
                                throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_RELFILE, relfile.getName()));
                            }
                        }
                        fmid.getRelfiles().set(i, relfile);
                    }

                    // An FMID marked as base replaces the version-level base function. If several
                    // FMIDs are marked as base, the last one in list order wins.
                    if (fmid.isBase()) {
                        baseFunctionDefinition = fmid.getFunctionItem();
                    }
                    // All four maps use the function UUID as the key, so two FMIDs with the same
                    // function leave only the later one's entries.
                    task.getPackagingFmidItemMap().put(fmid.getFunction().getUuid(), fmid);
                    task.getPackagingRelfileMap().put(fmid.getFunction().getUuid(), fmid.getRelfileMap());
                    task.getPackagingRelfileItemMap().put(fmid.getFunction().getUuid(), fmid.getRelfileItemMap());
                    task.getPackagingRelfileTypeMap().put(fmid.getFunction().getUuid(), fmid.getRelfileTypeMap());
                }
                task.setPackagingVersion(packagingVersion);
                break;
            }
        }
        // These checks run after the loop, so a version with an unknown id is reported before the
        // empty-FMID and missing-function checks.
        if (!found) {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_NOTFOUND_IDZ, task.getVersionId()));
        }
        // Reads the task-wide FMID map, so this catches a matching version that supplied no FMID
        // items.
        if (task.getPackagingFmidItemMap().size() == 0) {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_NOTFOUND_FMIDZ, task.getVersionId()));
        }
        // A base function is required: either from the version or from an FMID marked as base.
        if (Verification.isNonNull(baseFunctionDefinition)) {
            task.setBaseFunction(baseFunctionDefinition);
        }
        else {
            throw new TeamRepositoryException(Messages.PKG_VERSION_MISSING_BASEFMID);
        }
        if (Verification.isNonNull(defaultFunctionDefinition)) {
            task.setDefaultFunction(defaultFunctionDefinition);
        }
        else {
            throw new TeamRepositoryException(Messages.PKG_VERSION_MISSING_DFLTFMID);
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }

    /**
     * Logs or reports the selected version, then each FMID item in sorted order; it relies on
     * getPackagingVersion having stored the version.
     */
    @Override
    public final void logPackagingVersion() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        
        // Last FMID being written, for the error message; version-level failures before the loop
        // report it as null.
        IPackagingFmidItem logItem = null;
        try {
            if (task.isLogPackagingVersion()) {
                if (!Verification.isNonBlank(task.getLogPackagingVersionFile())) {
                    task.log(task.getLogStringVersion(task.getPackagingVersion().getId(), task.getPackagingVersion()));
                    for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {
                        logItem = entry.getValue();
                        task.log(task.getLogStringFmidItem(entry.getKey(), entry.getValue()));
                    }
                }
                else {
                    try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingVersionFolder(), task.getLogPackagingVersionFile())) {
                        bw.write(task.getLogStringVersion(task.getPackagingVersion().getId(), task.getPackagingVersion()));
                        for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {
                            logItem = entry.getValue();
                            bw.write(task.getLogStringFmidItem(entry.getKey(), entry.getValue()));
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The report form writes a version title, the version line, an FMID title, and then
            // one line per FMID.
            if (task.isReportPackagingVersion()) {
                if (!Verification.isNonBlank(task.getReportPackagingVersionFile())) {
                    task.log(task.getReportStringVersion("Packaging Version Report"));
                    task.log(task.getReportStringVersion(task.getPackagingVersion().getId(), task.getPackagingVersion()));
                    task.log(task.getReportStringFmidItem("Packaging FmidItem Report"));
                    for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {
                        logItem = entry.getValue();
                        task.log(task.getReportStringFmidItem(entry.getKey(), entry.getValue()));
                    }
                }
                else {
                    try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingVersionFolder(), task.getReportPackagingVersionFile())) {
                        bw.write(task.getReportStringVersion("Packaging Version Report"));
                        bw.write(task.getReportStringVersion(task.getPackagingVersion().getId(), task.getPackagingVersion()));
                        bw.write(task.getReportStringFmidItem("Packaging FmidItem Report"));
                        for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {
                            logItem = entry.getValue();
                            bw.write(task.getReportStringFmidItem(entry.getKey(), entry.getValue()));
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            task.log(NLS.bind(Messages.PKG_LOGGING_EXCEPTION, Messages.PKG_LOGGING_EXCEPTION_F, new Object[] {
                SystemDefinitionLogString.getName(logItem)}), 0);
            e.printStackTrace();
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }

    /**
     * Builds a packaging item for each cached z/OS language that has an SMP/E packaging item;
     * other languages are skipped. Each language is first passed through the scrubber. An item
     * with no FMID gets the task's default function, set by getPackagingVersion. Detail dataset
     * handles are resolved through the dataset map. The item is then registered in the language
     * map under several keys.
     */
    @Override
    public final void getPackagingLanguage() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        
        // One scrubber is shared across all languages in this pass.
        IDriverScrubber driverScrubber = new DriverScrubber(task, dbg);
        
        for (ILanguageDefinition language : task.getBuildCacheLanguage().getList()) {
            if (language instanceof IZosLanguageDefinition) {
                IZosLanguageDefinition zLanguage = (IZosLanguageDefinition) language;
                if (zLanguage.hasSmpePackagingItem()) {
                    // The scrubbed language replaces the original, and both the packaging item and
                    // the later keys are taken from it.
                    zLanguage = driverScrubber.scrubLanguage(zLanguage);
                    
                    IPackagingItem packagingItem = (IPackagingItem) PackagingFactory.createLanguagePackagingItemDefinition((IPackagingItemDefinition) zLanguage.getSmpePackaging(), dbg);
                    if (!packagingItem.hasFmid()) {
                        packagingItem.setFmid(task.getDefaultFunction());
                    }
                    
                    // Each item gets its own extension instance, bound to the task and its
                    // repository.
                    PackagingToolkitExtension packagingClientExtension = new PackagingToolkitExtension(dbg);
                    packagingClientExtension.setTask(task);
                    packagingClientExtension.setRepository(task.getRepository());
                    packagingItem.setExtension(packagingClientExtension);
                    packagingItem.setLanguage(zLanguage);
                    // Same rule as the FMID datasets: the distlib, location and syslib handles
                    // that are present must have UUIDs found in the dataset map, or the step
                    // throws and names the missing dataset.
                    for (IPackagingDetail packagingDetail : packagingItem.getDetails()) {
                        if (packagingDetail.hasDistlib()) {
                            if (task.getPackagingDatasetMap().containsKey(packagingDetail.getDistlib().getUuid())) {
                                packagingDetail.setDistlib((IDataSetDefinitionHandle) task.getPackagingDatasetMap().get(packagingDetail.getDistlib().getUuid()));
                            }
                            else {
                                throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DISTLIB, ((IDataSetDefinition)packagingDetail.getDistlib()).getName()));
                            }
                        }
                        if (packagingDetail.hasLocation()) {
                            if (task.getPackagingDatasetMap().containsKey(packagingDetail.getLocation().getUuid())) {
                                packagingDetail.setLocation((IDataSetDefinitionHandle) task.getPackagingDatasetMap().get(packagingDetail.getLocation().getUuid()));
                            }
                            else {
                                throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_LOCATION, ((IDataSetDefinition)packagingDetail.getLocation()).getName()));
                            }
                        }
                        if (packagingDetail.hasSyslib()) {
                            if (task.getPackagingDatasetMap().containsKey(packagingDetail.getSyslib().getUuid())) {
                                packagingDetail.setSyslib((IDataSetDefinitionHandle) task.getPackagingDatasetMap().get(packagingDetail.getSyslib().getUuid()));
                            }
                            else {
                                throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_SYSLIB, ((IDataSetDefinition)packagingDetail.getSyslib()).getName()));
                            }
                        }
                    }

                    // Keys are the language's non-empty default patterns in upper case; for
                    // example, patterns "cob" and "" give only the key "COB". Only a language with
                    // no patterns at all falls back to its upper-cased name. A language whose only
                    // patterns are empty gets no text key.
                    if (zLanguage.getDefaultPatterns().size() > 0) {
                        for (IStringHelper pattern : zLanguage.getDefaultPatterns()) {
                            if (pattern.getValue().isEmpty()) {
                                continue;
                            }
                            task.getPackagingLanguageMap().put(pattern.getValue().toUpperCase(), packagingItem);
                        }
                    }
                    else {
                        task.getPackagingLanguageMap().put(zLanguage.getName().toUpperCase(), packagingItem);
                    }
                    // The language's item UUID is always added as well, so an item can be found by
                    // UUID whatever its pattern keys are. A pattern shared by two languages maps
                    // to whichever was processed last.
                    task.getPackagingLanguageMap().put(zLanguage.getItemId().getUuidValue(), packagingItem);
                }
            }
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }

    /**
     * Logs or reports the language map in sorted order. One item may appear under several keys,
     * for example under each pattern and under its UUID.
     */
    @Override
    public final void logPackagingLanguage() throws TeamRepositoryException {
        final String methodName = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, methodName);
        }
        IPackagingItem logItem = null;
        try {
            if (task.isLogPackagingLanguage()) {
                if (!Verification.isNonBlank(task.getLogPackagingLanguageFile())) {
                    for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {
                        logItem = entry.getValue();
                        task.log(task.getLogStringItem(entry.getKey(), entry.getValue()));
                    }
                }
                else {
                    try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingLanguageFolder(), task.getLogPackagingLanguageFile())) {
                        for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {
                            logItem = entry.getValue();
                            bw.write(task.getLogStringItem(entry.getKey(), entry.getValue()));
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The report runs two passes over the sorted set: item lines under one title, then
            // detail lines under a second title.
            if (task.isReportPackagingLanguage()) {
                if (!Verification.isNonBlank(task.getReportPackagingLanguageFile())) {
                    task.log(task.getReportStringItem("Packaging Language Item Report"));
                    for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {
                        logItem = entry.getValue();
                        task.log(task.getReportStringItem(entry.getKey(), entry.getValue()));
                    }
                    task.log(task.getReportStringDetail("Packaging Language Detail Report"));
                    for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {
                        logItem = entry.getValue();
                        task.log(task.getReportStringDetail(entry.getKey(), entry.getValue()));
                    }
                }
                else {
                    try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingLanguageFolder(), task.getReportPackagingLanguageFile())) {
                        bw.write(task.getReportStringItem("Packaging Language Item Report"));
                        for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {
                            logItem = entry.getValue();
                            bw.write(task.getReportStringItem(entry.getKey(), entry.getValue()));
                        }
                        bw.write(task.getReportStringDetail("Packaging Language Detail Report"));
                        for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {
                            logItem = entry.getValue();
                            bw.write(task.getReportStringDetail(entry.getKey(), entry.getValue()));
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            task.log(NLS.bind(Messages.PKG_LOGGING_EXCEPTION, Messages.PKG_LOGGING_EXCEPTION_L, new Object[] {
                SystemDefinitionLogString.getName(logItem)}), 0);
            e.printStackTrace();
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, methodName);
        }
    }
    
}
