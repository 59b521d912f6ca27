package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.ICommonConstants;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.packaging.AllocationTools;
import com.ibm.team.enterprise.smpe.client.packaging.McsTools;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.model.Disttype;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.PartStatus;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Driver build XML (xml version="1.0" encoding="UTF-8"?)
 */
public class zDriverBuild implements IDriverBuild {
    /**
     * Debugger shared with the allocation and MCS helpers; its isTrace, isDebug and isItems flags
     * decide whether each log call in this class runs at all.
     */
    private final IDebugger dbg;
    /**
     * Runtime simple class name, passed as the logging tag to every Debug call.
     */
    private final String simpleName;
    /**
     * Supplies the allocation attribute text for each relfile element.
     */
    private final AllocationTools allocTools;
    /**
     * Source of all packaging data and options; its relfile maps are also written to while
     * partversions are built, and buildDriverXmlFile reads those changes back.
     */
    private final AbstractDriverTask task;
    /**
     * Produces the mcs attribute text for item partversions and for the generated JCLIN
     * partversion.
     */
    private final McsTools mcsTools;
    /**
     * Fixed once in the constructor, so every level element built by this instance carries the
     * same time, written out as epoch milliseconds.
     */
    private final Timestamp timestamp;
    /**
     * Created lazily by beginDriverXmlFile and reused if that method runs again;
     * buildDriverXmlFile and writeDriverXmlFile both need it to be set first.
     */
    private Document document;
    /**
     * Root level element; each function element is appended to it in buildDriverXmlFile.
     */
    private Element levelElement;
    /**
     * Output file resolved in beginDriverXmlFile; writeDriverXmlFile replaces its whole content.
     */
    private File xmlFile;
    /**
     * Folder that holds the driver XML, either absolute or resolved against the task base
     * directory.
     */
    private File xmlFolder;

    /**
     * Driver build XML (xml version="1.0" encoding="UTF-8"?)
     * 
     * @param task
     * @param dbg
     */
    public zDriverBuild(AbstractDriverTask task, IDebugger dbg) {
        // The task must be non-null, since its timestamp is read further down in this constructor.
        this.task = task;

        /* Logging */
        this.dbg = dbg;
        simpleName = this.getClass().getSimpleName();
        allocTools = new AllocationTools(dbg);
        mcsTools = new McsTools(dbg);

        /* Timestamp (task value if set, else current time) */
        if (Verification.isNonNull(task.getTimestamp())) {
            // A task timestamp takes priority, so repeated runs that are given the same task value
            // produce the same level timestamp attribute.
            timestamp = new Timestamp(task.getTimestamp());
        } else {
            // Without a task value, the construction time is used rather than the time the XML is
            // later written.
            timestamp = new Timestamp(System.currentTimeMillis());
        }

        if (dbg.isDebug()) {
            // Debug setup runs only in debug mode and is keyed by the simple class name.
            Debug.setup(dbg, simpleName);
        }
    }

    @Override
    public void beginDriverXmlFile() throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Resolve driver XML folder. */
        if (FileUtilities.isRelative(task.getDriverFolder())) {
            // A relative driver folder is resolved against the task base directory, e.g. base
            // /work with folder out gives /work/out in canonical form.
            xmlFolder = new File(FileUtilities.getCanonicalPath(task.getBasedir(), task.getDriverFolder()));
        } else {
            xmlFolder = new File(task.getDriverFolder());
        }

        /* Driver XML file. */
        xmlFile = new File(xmlFolder, task.getDriverFile());

        /* Is it safe to write? Does XML folder exist? Can we create it? */
        if (!xmlFolder.exists() && !xmlFolder.mkdirs()) {
            // mkdirs also creates any missing parent folders; the call is made only when the
            // folder is absent, so an existing folder passes straight through.
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_FAILED_MKDIRS, xmlFolder.getName()));
        }

        /* Create XML file if it does not already exist. */
        if ((!xmlFile.exists()) && (!xmlFile.createNewFile())) {
            // An empty file is created now so the write check below has a real file to test; an
            // existing file is kept as is here and only truncated when writeDriverXmlFile opens
            // it.
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_FAILED_CREATE, xmlFile.getName()));
        }

        /* Can we write to the XML file? */
        if (!xmlFile.canWrite()) {
            // Checked up front so that a read-only target fails before any DOM work is done,
            // rather than at the final write.
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_FAILED_WRITE, xmlFile.getName()));
        }

        try {
            /* Has the document already been created? */
            if (document == null) {
                /* DOM - Create a new document. */
                DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                // Default factory settings; the document is built in memory from scratch and
                // nothing is parsed.
                DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
                document = documentBuilder.newDocument();

                /* DOM - Create document comment. */
                Comment copyright = document.createComment("\n\tLicensed Materials - Property of Acme Software\n\t(c) Copyright Acme Software 2014, 2017. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Acme Software.\n"); //$NON-NLS-1$
                // The comment is appended before the level element, so it comes ahead of the root
                // in the serialized output.
                document.appendChild(copyright);

                /* DOM - Create level element. */
                levelElement = buildLevelElement(document);
                // The level element becomes the single document root; a DOM document accepts only
                // one root element, which is why this block runs only while document is still
                // null.
                document.appendChild(levelElement);
            }
        } catch (ParserConfigurationException e) {
            // A parser configuration failure is reported with the driver name and wrapped as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_EXCEPTION_PARSER,
                            LogString.valueOf(task.getDriverName())), e);
        }

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    @Override
    public void buildDriverXmlFile() throws TeamRepositoryException, IOException {
        // The method name is kept in a local because the item and skip debug calls further down
        // reuse it.
        String method = new MethodName() {
        }.getName();
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, method);
        }

        /* DOM - Build XML DOM sections for each of the packaging control definitions items. */
        Map<String, IPackagingFmidItem> packagingFmidItemMap = task.getPackagingFmidItemMap();
        List<String> packagingFmidList;
        List<IPackagingItem> packagingItemList;
        // Sorted content orders FMIDs by the task's sorted key set and items by name, which makes
        // the output order repeatable; otherwise FMID keys follow the map's own iteration order
        // and items follow the task list order.
        if (task.isSortContent()) {
            packagingFmidList = task.getPackagingFmidItemSortedKeySet();
            packagingItemList = task.getPackagingItemListSortedName();
        } else {
            packagingFmidList = new ArrayList<String>(task.getPackagingFmidItemMap().keySet());
            packagingItemList = task.getPackagingItemList();
        }

        // Any exception raised inside this block, including TeamRepositoryExceptions from the
        // element builders, is rewrapped below with the parser message and kept as the cause.
        try {
            /* Each function */
            for (String fmidKey : packagingFmidList) {
                /* FMID attributes */
                IPackagingFmidItem fmid = packagingFmidItemMap.get(fmidKey);

                /* Verify FMID is being used. */
                if (fmid.isIgnore()) {
                    // Ignored FMIDs produce no function element at all, and none of their relfiles
                    // or partversions.
                    continue;
                } else if (!fmid.isReferenced()) {
                    // An FMID that is not referenced is left out in the same way.
                    continue;
                }

                /* Build function, sysmod, and place the optional comment for the function. */
                Element functionElement = buildFunctionElement(document, fmid);
                // Each function hangs directly off the level root, one per used FMID, in list
                // order.
                levelElement.appendChild(functionElement);
                Element sysmodElement = buildSysmodElement(document, fmid);
                // The sysmod is appended before any relfile is built; relfiles are linked into it
                // only at the end, once it is known which of them are referenced.
                functionElement.appendChild(sysmodElement);

                /*
                 * Build relfile and appropriate typeselector for RELFILE for placement of inclusion
                 * into the sysmod.
                 */
                List<Element> relfileElements = new ArrayList<Element>(fmid.getRelfileItems().size());
                // Relfile elements are kept in the same order as getRelfileItems, so list index i
                // holds relfile number i+1.
                for (IPackagingDataset relfile : fmid.getRelfileItems()) {
                    Element relfileElement = buildRelfileElement(document, fmid, relfile);
                    relfileElements.add(relfileElement);
                    Element typeselectorElement = buildTypeselectorElement(document, fmid, relfile);
                    // The typeselector is the first child of each relfile, so partversions
                    // appended later follow it.
                    relfileElement.appendChild(typeselectorElement);
                }

                /* For each part that makes up the FMID. */
                for (IPackagingItem item : packagingItemList) {
                    // Tracks the last non-VpL partversion of this item; it is reset for every
                    // item, so a VpL detail can never attach to another item's partversion.
                    Element partversionParent = null;

                    /* Verify item is to be shipped. */
                    if (!item.isShipped() || item.isIgnore()) {
                        // Items that are not shipped, or are marked ignore, never appear under any
                        // FMID.
                        continue;
                    }

                    /* Task class must match item class. */
                    if (!task.isClass(item)) {
                        // Only items whose class the task accepts are packaged by this driver.
                        continue;
                    }

                    if (dbg.isItems()) {
                        Debug.items(dbg, simpleName, method, "item", item.getFileName()); //$NON-NLS-1$
                    }

                    /* Add item to FMID. */
                    for (IPackagingDetail detail : item.getDetails()) {
                        // A detail belongs to this FMID when the item's own FMID matches or when
                        // the detail's FMID override names this function; the item's other details
                        // are skipped for this function.
                        if (fmid.getFunction().sameItemId(item.getFmid())
                                || fmid.getFunction().sameItemId(detail.getFmidoverride())) {

                            /* Skip file if item ext and detail ext do not match. */
                            if (detail.hasExtension()
                                    && !detail.getExtension().equalsIgnoreCase(item.toType())) {
                                // The comparison ignores case, so a detail extension cbl matches
                                // an item type CBL; a detail with no extension accepts any item.
                                if (dbg.isDebug()) {
                                    Debug.debug(dbg, simpleName, method, "skip", //$NON-NLS-1$
                                            NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_EXT,
                                                    fmid.getName(), detail.getName(), item.getFileName()));
                                }
                                continue;
                            }

                            /* Skip file if item fld and detail fld do not match. */
                            if (detail.hasFolder()
                                    && !detail.getFolder().equalsIgnoreCase(item.getFolderName())) {
                                // The same rule applies to folders: a detail folder filters by the
                                // item folder name ignoring case, and a detail with no folder
                                // applies no filter.
                                if (dbg.isDebug()) {
                                    Debug.debug(dbg, simpleName, method, "skip", //$NON-NLS-1$
                                            NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_FLD,
                                                    fmid.getName(), detail.getName(), item.getFileName()));
                                }
                                continue;
                            }

                            /*
                             * Only if JCLIN was processed from the source and jclinInSource is true
                             * do we generate partversion object definitions. If JCLIN file was not
                             * processed, then we must always generate JCLIN partversion object
                             * definitions.
                             */
                            if (item.getItemtype().equals(Itemtype.JCLIN_LITERAL)
                                    && (!packagingFmidItemMap.get(fmidKey).isJclinInSource()
                                            || packagingFmidItemMap.get(fmidKey).isIgnore()
                                            || !packagingFmidItemMap.get(fmidKey).isReferenced())) {
                                // JCLIN items from source are packaged only when the FMID takes
                                // JCLIN from source; otherwise a JCLIN partversion is generated
                                // after this loop instead, so the two paths never both emit one
                                // for the same FMID.
                                if (dbg.isDebug()) {
                                    Debug.debug(dbg, simpleName, method, "skip", //$NON-NLS-1$
                                            NLS.bind(Messages.PKG_BUILD_SKIP_JCLIN,
                                                    fmid.getName(), detail.getName(), item.getFileName()));
                                }
                                continue;
                            }

                            /* Verify appropriate part detail definition. */
                            if (detail.getId().equals(Id.LST_LITERAL)) {
                                /* Add partversion NEV (VpL). */
                                if (partversionParent != null) {
                                    // A VpL detail nests its partversion inside the previous
                                    // non-VpL partversion of the same item instead of placing it
                                    // in a relfile.
                                    Element partversionElement = buildPVNEVplElement(
                                            document, fmid, item, detail);
                                    partversionParent.appendChild(partversionElement);

                                    /*
                                     * Note:Only null out partversionParent when VpL partversion
                                     * object definitions are added.
                                     */
                                    partversionParent = null;
                                } else {
                                    // A VpL detail with no preceding partversion, or a second VpL
                                    // detail with no non-VpL detail in between, stops the build.
                                    throw new TeamRepositoryException(
                                            NLS.bind(Messages.PKG_BUILD_MISSING_VPLOBJ,
                                                    item.getName()));
                                }
                            } else {
                                /* Add partversion items (regardless of class) */
                                Element partversionElement = buildPVItemsElement(
                                        document, fmid, item, detail);

                                /* Add it to the appropriate relfile. */
                                Integer relfile;
                                // The relfile number comes from the detail's override when
                                // present, else from the detail's own relfile number.
                                if (!detail.hasRelfileOverride()) {
                                    relfile = detail.getRelfile();
                                } else {
                                    relfile = detail.getRelfileOverride();
                                }
                                // Relfile numbers are 1-based, so relfile 2 selects list index 1.
                                Element relfileElement = relfileElements
                                        .get(relfile.intValue() - 1);
                                if (relfileElement != null) {
                                    relfileElement.appendChild(partversionElement);
                                    // This partversion becomes the parent for a following VpL
                                    // detail of the same item.
                                    partversionParent = partversionElement;
                                } else {
                                    throw new TeamRepositoryException(
                                            NLS.bind(Messages.PKG_BUILD_INVALID_RELFILE,
                                                    item.getName(), LogField.valueOf(relfile)));
                                }
                            }
                        }
                    }
                }

                /* JCLIN is being processed from the source or the build properties. */
                if ((task.isOptionBuildElementsJclin() || fmid.isJclinOverride())
                        && fmid.hasJclinId() && !fmid.isJclinInSource()) {
                    /* Add partversion JCLIN. */
                    Element partversionElement = buildPVJclinElement(
                            document, fmid);

                    /* Add it to the first relfile. */
                    Element relfileElement = relfileElements.get(0);
                    // When the JCLIN build option or the FMID override asks for it, the FMID has a
                    // JCLIN id and JCLIN is not taken from source, the generated JCLIN partversion
                    // goes into relfile number 1 after any partversions already there; the FMID
                    // needs at least one relfile for this.
                    relfileElement.appendChild(partversionElement);
                }

                /* Link relfile elements to sysmod element. */
                for (int i = 0; i < fmid.getRelfileItems().size(); i++) {
                    // Linking happens last because buildPVItemsElement and buildPVJclinElement set
                    // the reference flags that this check reads.
                    IPackagingDataset relfile = fmid.getRelfileItems().get(i);

                    /* Only relfiles referenced as distribution libraries are linked. */
                    Map<String, IPackagingDataset> relfileMap = task.getPackagingRelfileItemMap()
                            .get(fmid.getFunction().getUuid());
                    // Relfiles not flagged as distribution-library references are left unlinked
                    // and so do not appear in the output, even though their elements were built.
                    if (relfileMap.get(relfile.getUuid()).isDsDlibReference()) {
                        // Relfiles are appended in number order, so the output order matches their
                        // numbering.
                        sysmodElement.appendChild(relfileElements.get(i));
                    }
                }
            }
        } catch (Exception e) {
            // Every failure is reported with the parser message and the driver name, keeping the
            // original exception as cause.
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_EXCEPTION_PARSER,
                            LogString.valueOf(task.getDriverName())), e);
        }

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, method);
        }
    }

    @Override
    public void writeDriverXmlFile() throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Transform XML document from DOM to string. */
        String documentString = null;
        try {
            // The whole DOM, comment included, is serialized to a string first so that the indent
            // fix below can work on plain text.
            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // indent-number is a factory attribute read by the JDK's built-in transformer; here it
            // asks for four spaces per nesting level.
            transformerFactory.setAttribute("indent-number", 4); //$NON-NLS-1$
            final Transformer transformer = transformerFactory.newTransformer();
            // UTF-8 in the XML declaration matches the writer encoding used for the file below.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
            final StreamResult streamResult = new StreamResult(new StringWriter());
            final DOMSource source = new DOMSource(document);
            // The DOMSource wraps the document built by the earlier two calls; the StringWriter
            // collects the result text.
            transformer.transform(source, streamResult);
            documentString = streamResult.getWriter().toString();

            /* Fix indenting of document elements. */
            documentString = documentString.replace("\"?><", ICommonConstants.CONSTANT_XML_SEQ2A); //$NON-NLS-1$
            documentString = documentString.replace("--><", ICommonConstants.CONSTANT_XML_SEQ2B); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Write XML document(DOM) to output file. */
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(xmlFile), "UTF-8"))) { //$NON-NLS-1$
            // FileOutputStream truncates any existing content, so each write replaces the whole
            // file; try-with-resources closes the writer even when the write fails.
            bw.write(documentString);
        }

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build <b>level</b> element.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildLevelElement(Document document) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Attributes */
        Element element = document.createElement("level"); //$NON-NLS-1$
        // Version data feeds the neversup, release, changeteam and level sups attributes.
        IPackagingVersion version = task.getPackagingVersion();

        element.setAttribute("levelname", task.getDriverName()); //$NON-NLS-1$
        element.setAttribute("neversup", Boolean.toString(version.isNeverSup())); //$NON-NLS-1$
        element.setAttribute("release", version.getReleaseId()); //$NON-NLS-1$
        // status and type are fixed values for every level element this class builds.
        element.setAttribute("status", "CREATED"); //$NON-NLS-1$ //$NON-NLS-2$
        // Written as epoch milliseconds, e.g. a task timestamp of 1000 yields timestamp="1000".
        element.setAttribute("timestamp", Long.toString(timestamp.getTime())); //$NON-NLS-1$
        element.setAttribute("type", "RAW"); //$NON-NLS-1$ //$NON-NLS-2$
        element.setAttribute("user", task.getUserId()); //$NON-NLS-1$

        /* Dynamic Attributes (conditional logic results) */
        if (version.hasChangeTeam()) {
            // Optional attributes are set only when the version has a value, so missing data
            // leaves no empty attribute behind.
            element.setAttribute("changeteam", version.getChangeTeam()); //$NON-NLS-1$
        }
        if (version.hasLevelSupFile() || version.hasLevelSupList()) {
            // Level sups from the file and the list are merged into one blank-separated string.
            element.setAttribute("levelsups", collectLevelSups(version)); //$NON-NLS-1$
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), task.getDriverName());
        }
        return element;
    }

    /**
     * Build <b>function</b> element.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildFunctionElement(Document document, IPackagingFmidItem fmid)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Attributes */
        Element element = document.createElement("function"); //$NON-NLS-1$
        String copyright = null;

        if (fmid.hasMcscpyrt()) {
            copyright = fmid.getMcscpyrt();
        } else if (task.getPackagingVersion().hasCopyright()) {
            copyright = task.getPackagingVersion().getCopyright();
        }

        element.setAttribute("description", fmid.getFunctionItem().getMcsDescription()); //$NON-NLS-1$
        // The function name comes from Packaging.getElementFunctionName for the version and this
        // FMID.
        element.setAttribute("name", //$NON-NLS-1$
                Packaging.getElementFunctionName(task.getPackagingVersion(), fmid));
        element.setAttribute("platform", fmid.getOsPlatform().getName()); //$NON-NLS-1$
        element.setAttribute("scp", Boolean.toString(fmid.isScp())); //$NON-NLS-1$
        element.setAttribute("srel", task.getPackagingVersion().getSystemRelease()); //$NON-NLS-1$

        /* Dynamic Attributes (conditional logic results) */
        if (fmid.hasFesn()) {
            element.setAttribute("fesn", fmid.getFesn()); //$NON-NLS-1$
        }

        /* Derived information. */
        if (!fmid.isBase()) {
            // Non-base FMIDs name the base FMID as parent, with that name computed the same way as
            // their own.
            element.setAttribute("parent", //$NON-NLS-1$
                    Packaging.getElementFunctionName(task.getPackagingVersion(),
                            task.getPackagingVersion().getBaseFmidItem()));
        }
        if (fmid.hasRfdsnpfx()) {
            element.setAttribute("rfdsnpfx", fmid.getRfdsnpfx()); //$NON-NLS-1$
        }

        /* Copyright */
        if (copyright != null) {
            Element subElement = document.createElement("comment"); //$NON-NLS-1$
            // Carriage returns are stripped, so text with CR LF line ends keeps only line feeds,
            // e.g. a CR LF b becomes a LF b.
            subElement.setTextContent(copyright.replace("\r", "")); //$NON-NLS-1$ //$NON-NLS-2$
            element.appendChild(subElement);
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        return element;
    }

    /**
     * Build <b>sysmod</b> element.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildSysmodElement(Document document, IPackagingFmidItem fmid)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Element */
        Element element = document.createElement("sysmod"); //$NON-NLS-1$

        /* Create MCS data. */
        String mcsDels = collectMcsDels(fmid);
        String mcsNprs = collectMcsNprs(fmid);
        String mcsPres = collectMcsPres(fmid);
        String mcsReqs = collectMcsReqs(fmid);
        String mcsSups = collectMcsSups(fmid);
        // Each list is already trimmed, so this concatenation is empty only when all five lists
        // are empty; it serves only that test.
        String mcsNull = mcsDels + mcsNprs + mcsPres + mcsReqs + mcsSups;

        /* Attributes */
        element.setAttribute("name", fmid.getName()); //$NON-NLS-1$
        element.setAttribute("type", "FUNCTION"); //$NON-NLS-1$ //$NON-NLS-2$

        /* Dynamic Attributes (conditional logic results) */
        if (!mcsNull.isEmpty()) {
            // The relationship element is added only when at least one MCS list has tokens.
            Element subElement = document.createElement("relationship"); //$NON-NLS-1$

            /* Attributes */
            subElement.setAttribute("srel", task.getPackagingVersion().getSystemRelease()); //$NON-NLS-1$

            /* Elements */

            /* del */
            if (!mcsDels.isEmpty()) {
                processMcsList(document, subElement,
                        "del", mcsDels); //$NON-NLS-1$
            }

            /* npr */
            if (!mcsNprs.isEmpty()) {
                // npr data is written out under the element name npre.
                processMcsList(document, subElement,
                        "npre", mcsNprs); //$NON-NLS-1$
            }

            /* pre */
            if (!mcsPres.isEmpty()) {
                processMcsList(document, subElement,
                        "pre", mcsPres); //$NON-NLS-1$
            }

            /* req */
            if (!mcsReqs.isEmpty()) {
                processMcsList(document, subElement,
                        "req", mcsReqs); //$NON-NLS-1$
            }

            /* sup */
            if (!mcsSups.isEmpty()) {
                processMcsList(document, subElement,
                        "sup", mcsSups); //$NON-NLS-1$
            }

            // Children always appear in the fixed order del, npre, pre, req, sup, whatever order
            // the sources were given in.
            element.appendChild(subElement);
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        return element;
    }

    /**
     * Build <b>partversion</b> element for part detail definitions that are not <b>VpL</b> or
     * <b>Jclin</b> type.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildPVItemsElement(Document document, IPackagingFmidItem fmid, IPackagingItem item, IPackagingDetail detail)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Attributes */
        Element element = document.createElement("partversion"); //$NON-NLS-1$
        String itemName = null;
        String itemUri = null;

        /* Create name. */
        if (item.hasModule()) {
            // The name is the item's module when set, else toName, upper-cased in both cases.
            itemName = item.getModule().toUpperCase();
        } else {
            itemName = item.toName().toUpperCase();
        }

        /*
         * Create URI (override files). An URI is based either on the location detail setting
         * (fully-qualified data set name and maybe just the fully-qualified data set name) or HFS
         * path.
         */
        if (detail.hasLocation()) {
            // The detail's location is cast to IPackagingDataset; toDsnMbr is given the
            // upper-cased resource prefix and the item name.
            IPackagingDataset locationDataset = (IPackagingDataset) detail.getLocation();
            String dsnPrefix = task.getResourcePrefix().toUpperCase();
            String location = locationDataset.toDsnMbr(dsnPrefix, item.toName());
            // The part URI prefix plus the data set location forms the uri attribute.
            itemUri = task.getPartUri() + location;
        } else if (item.hasHfspath()) {
            // For HFS items the URI is the part URI, then the HFS path, then the item name.
            itemUri = task.getPartUri() + item.getHfspath() + item.getName();
        } else {
            // A detail with neither a location nor an HFS path cannot be located and stops the
            // build.
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION,
                    item.toFilePath(), detail.getName()));
        }

        /* Mark the target relfile as referenced. */
        if (detail.hasRelfileOverride()) {
            // With an override, the task's relfile map gives each dataset key its number; the
            // first dataset whose number matches the override is flagged and the search stops
            // there.
            for (Map.Entry<String, Integer> entry : task.getPackagingRelfileMap().get(fmid.getFunction().getUuid()).entrySet()) {
                if (entry.getValue() == detail.getRelfileOverride()) {
                    task.getPackagingRelfileItemMap().get(fmid.getFunction().getUuid())
                            .get(entry.getKey()).setDsDlibReference(true);
                    break;
                }
            }
        } else {
            // Without an override, the detail's distribution library dataset is flagged directly.
            task.getPackagingRelfileItemMap().get(fmid.getFunction().getUuid())
                    .get(detail.getDistlib().getUuid()).setDsDlibReference(true);
        }

        /* Boolean flags to suppress generation of partversion deleted and updated attributes. */
        boolean skipDeleted = task.isSkipDefault() && item.getDeleted().equals(IPackagingElements.EDEFAULT_LANGUAGE_DELETED);
        // With skip-default on, the deleted and updated attributes are left out whenever the item
        // value equals the language default, so only non-default values are written.
        boolean skipUpdated = task.isSkipDefault() && item.getUpdated().equals(IPackagingElements.EDEFAULT_LANGUAGE_UPDATED);

        /* Attributes */
        element.setAttribute("disttype", item.getDisttype().getName()); //$NON-NLS-1$
        // The mcs text is built by McsTools from the item, the detail and the FMID.
        element.setAttribute("mcs", mcsTools.createPartMcs(item, detail, fmid)); //$NON-NLS-1$
        element.setAttribute("name", itemName); //$NON-NLS-1$

        element.setAttribute("status", detail.getPartStatus().getName()); //$NON-NLS-1$

        element.setAttribute("type", detail.getMcstype().getName()); //$NON-NLS-1$
        element.setAttribute("uri", itemUri); //$NON-NLS-1$

        /* Dynamic Attributes (conditional logic results) */
        if (task.isOptionBuildServiceDriver()) {
            // Service drivers record the deleted flag and, for source details only, the updated
            // flag; other drivers record the FMID's initial revision instead.
            if (!skipDeleted) {
                element.setAttribute("deleted", Boolean.toString(item.isDeleted())); //$NON-NLS-1$
            }
            if (detail.getId().equals(Id.SRC_LITERAL) && !skipUpdated) {
                element.setAttribute("updated", Boolean.toString(item.isUpdated())); //$NON-NLS-1$
            }
        } else {
            element.setAttribute("revision", fmid.getInitialRevision().toPlainString()); //$NON-NLS-1$
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), item.getName());
        }
        return element;
    }

    /**
     * Build <b>partversion</b> element for a Jclin definition.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildPVJclinElement(Document document, IPackagingFmidItem fmid)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Attributes */
        Element element = document.createElement("partversion"); //$NON-NLS-1$
        String itemUri = null;

        /*
         * Create URI (override files). An URI is based on the JCLIN location setting
         * (fully-qualified data set name).
         */
        if (fmid.hasJclinLocation()) {
            // The URI comes from the FMID's JCLIN location data set with the JCLIN id as member,
            // prefixed by the part URI.
            IPackagingDataset locationDataset = (IPackagingDataset) fmid.getJclinLocation();
            String dsnPrefix = task.getResourcePrefix().toUpperCase();
            String location = locationDataset.toDsnMbr(dsnPrefix, fmid.getJclinId());
            itemUri = task.getPartUri() + location;
        } else {
            // Without a JCLIN location the build stops, naming jclin and the JCLIN id in the
            // message.
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION,
                            "jclin", fmid.getJclinId())); //$NON-NLS-1$
        }

        // The JCLIN distribution library relfile is flagged as referenced so that the final link
        // step in buildDriverXmlFile attaches it to the sysmod.
        task.getPackagingRelfileItemMap().get(fmid.getFunction().getUuid())
                .get(fmid.getJclinDistlib().getUuid()).setDsDlibReference(true);
        // JCLIN is also added to that relfile's type collection in the shared task map.
        task.getPackagingRelfileTypeMap().get(fmid.getFunction().getUuid())
                .get(fmid.getJclinDistlib().getUuid()).add(Mcstype.JCLIN_LITERAL);

        /* Attributes */
        element.setAttribute("disttype", Disttype.B_LITERAL.getName()); //$NON-NLS-1$
        // Unlike item partversions, disttype, status and type are fixed literals here rather than
        // taken from item or detail data.
        element.setAttribute("mcs", mcsTools.createPartMcsJclin(fmid)); //$NON-NLS-1$
        element.setAttribute("name", fmid.getJclinId()); //$NON-NLS-1$
        element.setAttribute("status", PartStatus.ADD_LITERAL.getName()); //$NON-NLS-1$

        element.setAttribute("type", Mcstype.JCLIN_LITERAL.getName()); //$NON-NLS-1$
        element.setAttribute("uri", itemUri); //$NON-NLS-1$

        /* Dynamic Attributes (conditional logic results) */
        if (!task.isOptionBuildServiceDriver()) {
            // Generated JCLIN never gets deleted or updated flags; only non-service drivers add a
            // revision.
            element.setAttribute("revision", fmid.getInitialRevision().toPlainString()); //$NON-NLS-1$
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        return element;
    }

    /**
     * Build <b>partversion</b> element for <b>VpL</b> sub-selector part detail definition.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildPVNEVplElement(Document document, IPackagingFmidItem fmid, IPackagingItem item, IPackagingDetail detail)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Attributes */
        Element element = document.createElement("partversion"); //$NON-NLS-1$
        String itemName = null;
        String itemUri = null;

        /* Create name. */
        if (item.hasModule()) {
            // Naming follows buildPVItemsElement: the module if set, else toName, upper-cased.
            itemName = item.getModule().toUpperCase();
        } else {
            itemName = item.toName().toUpperCase();
        }

        /*
         * Create URI (override files). An URI is based either on the location detail setting
         * (fully-qualified data set name and maybe just the fully-qualified data set name) or HFS
         * path.
         */
        if (detail.hasLocation()) {
            IPackagingDataset locationDataset = (IPackagingDataset) detail.getLocation();
            String dsnPrefix = task.getResourcePrefix().toUpperCase();
            String location = locationDataset.toDsnMbr(dsnPrefix, item.toName());
            itemUri = task.getPartUri() + location;
        } else if (item.hasHfspath()) {
            // For HFS items the URI here is the part URI plus the HFS path alone, with no item
            // name appended.
            itemUri = task.getPartUri() + item.getHfspath();
        } else {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION,
                    item.toFilePath(), detail.getName()));
        }

        /* Attributes */
        element.setAttribute("name", itemName); //$NON-NLS-1$
        // Only name, type VPL and uri are set; the caller nests this element inside its parent
        // partversion, not in a relfile.
        element.setAttribute("type", "VPL"); //$NON-NLS-1$ //$NON-NLS-2$
        element.setAttribute("uri", itemUri); //$NON-NLS-1$

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), item.getName());
        }
        return element;
    }

    /**
     * Build <b>relfile</b> element.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildRelfileElement(Document document, IPackagingFmidItem fmid, IPackagingDataset relfile)
            throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Attributes */
        Element element = document.createElement("relfile"); //$NON-NLS-1$

        /* Allocation values. */
        element.setAttribute("allocation", allocTools.createAllocationParameter(relfile)); //$NON-NLS-1$
        // The number is the 1-based position in the FMID's relfile list, e.g. the first dataset
        // gives number="1", which matches the index arithmetic in buildDriverXmlFile.
        element.setAttribute("number", Integer.toString(fmid.getRelfileItems().indexOf(relfile) + 1)); //$NON-NLS-1$

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), relfile.getName());
        }
        return element;
    }

    /**
     * Build <b>typeselector</b> element.
     * 
     * @throws TeamRepositoryException
     */
    private Element buildTypeselectorElement(Document document, IPackagingFmidItem fmid, IPackagingDataset relfile)
            throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        Element element;
        // The types are copied into a new list, so sorting does not reorder the collection held in
        // the task's type map.
        List<Mcstype> mcstypes = new ArrayList<Mcstype>(task.getPackagingRelfileTypeMap()
                .get(fmid.getFunction().getUuid()).get(relfile.getUuid()));

        /* Sort data. */
        if (task.isSortContent()) {
            // With sorted content, types are ordered by name so the output is repeatable between
            // runs.
            Collections.sort(mcstypes, new Comparator<Mcstype>() {
                @Override
                public int compare(Mcstype o1, Mcstype o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }

        // Two or more types yield an or element holding one typeselector per type, e.g. two types
        // give an or with two typeselector children.
        if (mcstypes.size() > 1) {
            element = document.createElement("or"); //$NON-NLS-1$
            for (Mcstype mcstype : mcstypes) {
                Element orTypes = document.createElement("typeselector"); //$NON-NLS-1$
                orTypes.setAttribute("type", mcstype.getName()); //$NON-NLS-1$
                element.appendChild(orTypes);
            }
        } else if (mcstypes.size() == 1) {
            // A single type yields one typeselector carrying that type.
            element = document.createElement("typeselector"); //$NON-NLS-1$
            element.setAttribute("type", mcstypes.iterator().next().getName()); //$NON-NLS-1$
        } else {
            // With no types, a typeselector without any type attribute is returned.
            element = document.createElement("typeselector"); //$NON-NLS-1$
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), relfile.getName());
        }
        return element;
    }

    /**
     * Create level sups value.
     * <p>
     * 
     * Concatenate level sups data. Remove leading and trailing spaces.<br/>
     * levelSupFile<br/>
     * levelSupList
     * 
     * @return levelSups
     * @throws TeamRepositoryException
     */
    private String collectLevelSups(IPackagingVersion version) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        StringBuilder sb = new StringBuilder();

        if (version.hasLevelSupFile()) {
            // File contents come first, then the list; each part ends in a blank, so tokens stay
            // apart when joined.
            sb.append(parseMcsFile("levelSupFile", version.getLevelSupFile())); //$NON-NLS-1$
        }

        if (version.hasLevelSupList()) {
            sb.append(parseMcsList(version.getLevelSupList()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), version.getReleaseId());
        }
        // Trimming drops the trailing blank, e.g. file tokens A B plus list C give A B C.
        return sb.toString().trim();
    }

    /**
     * Create del value.
     * <p>
     * 
     * Concatenate del data. Remove leading and trailing spaces.<br/>
     * fmidDelFile<br/>
     * fmidDelList<br/>
     * mcsDelFile<br/>
     * mcsDel
     * 
     * @return mcsDel
     * @throws TeamRepositoryException
     */
    private String collectMcsDels(IPackagingFmidItem fmid) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        StringBuilder sb = new StringBuilder();

        // The task-wide del file and list apply to every FMID; FMID-specific del file and list
        // entries follow them.
        if (Verification.isNonBlank(task.getFmidDelFile())) {
            sb.append(parseMcsFile("fmidDel", task.getFmidDelFile())); //$NON-NLS-1$
        }

        if (Verification.isNonBlank(task.getFmidDelList())) {
            sb.append(parseMcsList(task.getFmidDelList()));
        }

        if (fmid.hasMcsDelFile()) {
            sb.append(parseMcsFile("mcsdel", fmid.getMcsDelFile())); //$NON-NLS-1$
        }

        if (fmid.hasMcsDel()) {
            sb.append(parseMcsList(fmid.getMcsDel()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        // An empty result means no del entries, and buildSysmodElement then adds no del children.
        return sb.toString().trim();
    }

    /**
     * Create npr value.
     * <p>
     * 
     * Concatenate npr data. Remove leading and trailing spaces.<br/>
     * fmidNprFile<br/>
     * fmidNprList<br/>
     * mcsNprFile<br/>
     * mcsNpr
     * 
     * @return mcsNpr
     * @throws TeamRepositoryException
     */
    private String collectMcsNprs(IPackagingFmidItem fmid) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        StringBuilder sb = new StringBuilder();

        // Same order as for del: task-wide file, task-wide list, then the FMID's file and list.
        if (Verification.isNonBlank(task.getFmidNprFile())) {
            sb.append(parseMcsFile("fmidNpr", task.getFmidNprFile())); //$NON-NLS-1$
        }

        if (Verification.isNonBlank(task.getFmidNprList())) {
            sb.append(parseMcsList(task.getFmidNprList()));
        }

        if (fmid.hasMcsNprFile()) {
            sb.append(parseMcsFile("mcsnpr", fmid.getMcsNprFile())); //$NON-NLS-1$
        }

        if (fmid.hasMcsNpr()) {
            sb.append(parseMcsList(fmid.getMcsNpr()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        // An empty result means no npre children for this FMID.
        return sb.toString().trim();
    }

    /**
     * Create pre value.
     * <p>
     * 
     * Concatenate pre data. Remove leading and trailing spaces.<br/>
     * fmidPreFile<br/>
     * fmidPreList<br/>
     * mcsPreFile<br/>
     * mcsPre
     * 
     * @return mcsPre
     * @throws TeamRepositoryException
     */
    private String collectMcsPres(IPackagingFmidItem fmid) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        StringBuilder sb = new StringBuilder();

        // Task-wide pre sources come first, then the FMID's own file and list.
        if (Verification.isNonBlank(task.getFmidPreFile())) {
            sb.append(parseMcsFile("fmidPre", task.getFmidPreFile())); //$NON-NLS-1$
        }

        if (Verification.isNonBlank(task.getFmidPreList())) {
            sb.append(parseMcsList(task.getFmidPreList()));
        }

        if (fmid.hasMcsPreFile()) {
            sb.append(parseMcsFile("mcspre", fmid.getMcsPreFile())); //$NON-NLS-1$
        }
        if (fmid.hasMcsPre()) {
            sb.append(parseMcsList(fmid.getMcsPre()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        // An empty result means no pre children for this FMID.
        return sb.toString().trim();
    }

    /**
     * Create req value.
     * <p>
     * 
     * Concatenate req data. Remove leading and trailing spaces.<br/>
     * fmidReqFile<br/>
     * fmidReqList<br/>
     * mcsReqFile<br/>
     * mcsReq
     * 
     * @return mcsReq
     * @throws TeamRepositoryException
     */
    private String collectMcsReqs(IPackagingFmidItem fmid) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        StringBuilder sb = new StringBuilder();

        // Task-wide req sources come first, then the FMID's own file and list.
        if (Verification.isNonBlank(task.getFmidReqFile())) {
            sb.append(parseMcsFile("fmidReq", task.getFmidReqFile())); //$NON-NLS-1$
        }

        if (Verification.isNonBlank(task.getFmidReqList())) {
            sb.append(parseMcsList(task.getFmidReqList()));
        }

        if (fmid.hasMcsReqFile()) {
            sb.append(parseMcsFile("mcsreq", fmid.getMcsReqFile())); //$NON-NLS-1$
        }
        if (fmid.hasMcsReq()) {
            sb.append(parseMcsList(fmid.getMcsReq()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        // An empty result means no req children for this FMID.
        return sb.toString().trim();
    }

    /**
     * Create sup value.
     * <p>
     * 
     * Concatenate sup data. Remove leading and trailing spaces.<br/>
     * fmidSupFile<br/>
     * fmidSupList<br/>
     * mcsSupFile<br/>
     * mcsSup
     * 
     * @return mcsSup
     * @throws TeamRepositoryException
     */
    private String collectMcsSups(IPackagingFmidItem fmid) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        StringBuilder sb = new StringBuilder();

        // Task-wide sup sources come first, then the FMID's own file and list.
        if (Verification.isNonBlank(task.getFmidSupFile())) {
            sb.append(parseMcsFile("fmidSup", task.getFmidSupFile())); //$NON-NLS-1$
        }

        if (Verification.isNonBlank(task.getFmidSupList())) {
            sb.append(parseMcsList(task.getFmidSupList()));
        }

        if (fmid.hasMcsSupFile()) {
            sb.append(parseMcsFile("mcssup", fmid.getMcsSupFile())); //$NON-NLS-1$
        }
        if (fmid.hasMcsSup()) {
            sb.append(parseMcsList(fmid.getMcsSup()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fmid.getName());
        }
        // An empty result means no sup children for this FMID.
        return sb.toString().trim();
    }

    /**
     * Parse File contents and tokenize or return empty string.
     * <p>
     * 
     * @param fileElement
     * @param fileName
     * @return String
     */
    private String parseMcsFile(String fileElement, String fileName) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Resolve file name. */
        String file = task.getResolvedValue(fileName);

        /* Build MCS data. */
        StringBuilder sb = new StringBuilder();

        /* Open MCS file. */
        File mcsFile;

        /* Is file relative or absolute? */
        if (FileUtilities.isRelative(file)) {
            // Relative names resolve against the task base directory into a canonical file; the
            // name used is the value returned by task.getResolvedValue.
            mcsFile = FileUtilities.getCanonicalFile(task.getBasedir(), file);
        } else {
            mcsFile = new File(file);
        }

        /* MCS file not found. */
        if (!mcsFile.exists()) {
            // Error messages give the element label and the file name as first passed in, not the
            // resolved one.
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
                    fileElement, fileName));
        }

        /* MCS file not readable. */
        if (!mcsFile.canRead()) {
            // A file that exists but cannot be read gets its own message, separate from the
            // not-found case.
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE,
                    fileElement, fileName));
        }

        /* MCS file reader select file. */
        try (BufferedReader br = new BufferedReader(new FileReader(mcsFile))) {
            String line;

            // FileReader uses the platform default charset; each line is tokenized on its own.
            while ((line = br.readLine()) != null) {

                /* Replace commas with blanks and split on blanks. */
                String words = line.replace(",", " "); //$NON-NLS-1$ //$NON-NLS-2$

                // A blank line, or a line with leading blanks, yields an empty first token and so
                // an extra blank; processMcsList splits on runs of whitespace, so these add no
                // empty elements there.
                for (String word : words.split("\\s+")) { //$NON-NLS-1$
                    sb.append(word).append(" "); //$NON-NLS-1$
                }
            }
        } catch (FileNotFoundException e) {
            // The file can still vanish after the checks above; that case reuses the not-found
            // message.
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND,
                    fileElement, fileName));
        } catch (IOException e) {
            // Other read errors keep the IOException as cause.
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_EXCEPTION_IO,
                    fileElement, fileName), e);
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), fileElement);
        }
        // The result ends in a blank whenever any line was read; an empty file gives an empty
        // string.
        return sb.toString();
    }

    /**
     * Parse List contents and tokenize; else return empty string.
     * <p>
     * 
     * @param mcsList
     * @return String
     */
    private String parseMcsList(String mcsList) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* Replace commas with blanks and split on blanks. */
        String words = mcsList.replace(",", " "); //$NON-NLS-1$ //$NON-NLS-2$
        // Example: A,B  C becomes A B  C, splits into A, B and C, and returns A B C with a
        // trailing blank.
        StringBuilder sb = new StringBuilder();

        for (String word : words.split("\\s+")) { //$NON-NLS-1$
            sb.append(word).append(" "); //$NON-NLS-1$
        }

        if (dbg.isDebug()) {
            // The leave log reports the length of the comma-replaced text, not the number of
            // tokens.
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), words.length());
        }
        return sb.toString();
    }

    /**
     * Process MCS List
     * 
     * @param document
     * @param element
     * @param mcsType
     * @param mcsList
     * @throws TeamRepositoryException
     */
    private void processMcsList(Document document, Element element, String mcsType, String mcsList)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /* MCS elements. */
        for (String word : mcsList.split("\\s+")) { //$NON-NLS-1$
            // One child per token, named by mcsType, e.g. mcsType pre with list X Y adds two pre
            // children holding X and Y.
            Element mcsElement = document.createElement(mcsType);
            mcsElement.setTextContent(word);
            element.appendChild(mcsElement);
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }
}
