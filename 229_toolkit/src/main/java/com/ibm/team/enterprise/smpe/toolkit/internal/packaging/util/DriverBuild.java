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
import com.ibm.team.enterprise.systemdefinition.common.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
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
import java.util.List;
import java.util.Map;

/**
 * SMP/E Packaging build utility class that builds an XML driver file.
 */
public class DriverBuild implements IDriverBuild {

    /** Constant for xml quote string. */
    private static final String XmlCls = "\"";

    /** Constant for xml line separator string. */
    private static final String XmlLine = System.lineSeparator();

    /** Constant for xml tab string. */
    private static final String XmlTab = "\t";

    /** Constant for xml tab tab string. */
    private static final String XmlTab2 = "\t\t";

    /** Constant for xml tab tab tab string. */
    private static final String XmlTab3 = "\t\t\t";

    /** Constant for xml tab tab tab tab string. */
    private static final String XmlTab4 = "\t\t\t\t";

    /** Constant for xml header tag. */
    private static final String TagXml //
            = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(XmlLine)
                    .toString();

    /** Constant for driver start tag. */
    private static final String TagDriverSta //
            = new StringBuilder("<driver%s>").append(XmlLine).toString();

    /** Constant for driver end tag. */
    private static final String TagDriverEnd //
            = new StringBuilder("</driver>").append(XmlLine).toString();

    /** Constant for item start tag. */
    private static final String TagItemSta //
            = new StringBuilder(XmlTab + "<item%s>").append(XmlLine).toString();

    /** Constant for item end tag. */
    private static final String TagItemEnd //
            = new StringBuilder(XmlTab + "</item>").append(XmlLine).toString();

    /** Constant for collector tag. */
    private static final String TagCollector //
            = new StringBuilder(XmlTab2 + "<collector%s/>").append(XmlLine).toString();

    /** Constant for package start tag. */
    private static final String TagPackageSta //
            = new StringBuilder(XmlTab + "<package%s>").append(XmlLine).toString();

    /** Constant for package end tag. */
    private static final String TagPackageEnd //
            = new StringBuilder(XmlTab + "</package>").append(XmlLine).toString();

    /** Constant for function start tag. */
    private static final String TagFunctionSta //
            = new StringBuilder(XmlTab2 + "<function%s>").append(XmlLine).toString();

    /** Constant for function end tag. */
    private static final String TagFunctionEnd //
            = new StringBuilder(XmlTab2 + "</function>").append(XmlLine).toString();

    /** Constant for media start tag. */
    private static final String TagMediaSta //
            = new StringBuilder(XmlTab3 + "<media%s>").append(XmlLine).toString();

    /** Constant for media end tag. */
    private static final String TagMediaEnd //
            = new StringBuilder(XmlTab3 + "</media>").append(XmlLine).toString();

    /** Constant for media rel start tag. */
    private static final String TagMediaRelSta //
            = XmlTab4 + "<relfile>";

    /** Constant for media rel end tag. */
    private static final String TagMediaRelEnd //
            = new StringBuilder("</relfile>").append(XmlLine).toString();

    /** Constant for logic start tag. */
    private static final String TagLogicSta //
            = new StringBuilder(XmlTab3 + "<logic>").append(XmlLine).toString();

    /** Constant for logic end tag. */
    private static final String TagLogicEnd //
            = new StringBuilder(XmlTab3 + "</logic>").append(XmlLine).toString();

    /** Constant for logic bfi start tag. */
    private static final String TagLogicBfiSta //
            = XmlTab4 + "<basefmid>";

    /** Constant for logic bfi end tag. */
    private static final String TagLogicBfiEnd //
            = new StringBuilder("</basefmid>").append(XmlLine).toString();

    /** Constant for logic del start tag. */
    private static final String TagLogicDelSta //
            = XmlTab4 + "<del>";

    /** Constant for logic del end tag. */
    private static final String TagLogicDelEnd //
            = new StringBuilder("</del>").append(XmlLine).toString();

    /** Constant for logic npr start tag. */
    private static final String TagLogicNprSta //
            = XmlTab4 + "<npr>";

    /** Constant for logic npr end tag. */
    private static final String TagLogicNprEnd //
            = new StringBuilder("</npr>").append(XmlLine).toString();

    /** Constant for logic pre start tag. */
    private static final String TagLogicPreSta //
            = XmlTab4 + "<pre>";

    /** Constant for logic pre end tag. */
    private static final String TagLogicPreEnd //
            = new StringBuilder("</pre>").append(XmlLine).toString();

    /** Constant for logic req start tag. */
    private static final String TagLogicReqSta //
            = XmlTab4 + "<req>";

    /** Constant for logic req end tag. */
    private static final String TagLogicReqEnd //
            = new StringBuilder("</req>").append(XmlLine).toString();

    /** Constant for logic sup start tag. */
    private static final String TagLogicSupSta //
            = XmlTab4 + "<sup>";

    /** Constant for logic sup end tag. */
    private static final String TagLogicSupEnd //
            = new StringBuilder("</sup>").append(XmlLine).toString();

    /** Constant for logic ver start tag. */
    private static final String TagLogicVerSta //
            = XmlTab4 + "<ver>";

    /** Constant for logic ver end tag. */
    private static final String TagLogicVerEnd //
            = new StringBuilder("</ver>").append(XmlLine).toString();

    /** Constant for dlibs start tag. */
    private static final String TagDlibsSta //
            = new StringBuilder(XmlTab3 + "<dlibs>").append(XmlLine).toString();

    /** Constant for dlibs end tag. */
    private static final String TagDlibsEnd //
            = new StringBuilder(XmlTab3 + "</dlibs>").append(XmlLine).toString();

    /** Constant for dataset tag. */
    private static final String TagDataset //
            = new StringBuilder(XmlTab4 + "<dataset%s/>").append(XmlLine).toString();

    /** Constant for driver compid attribute. */
    private static final String AttrDriverCompid //
            = " compid=" + XmlCls;

    /** Constant for driver host attribute. */
    private static final String AttrDriverHost //
            = " host=" + XmlCls;

    /** Constant for driver name attribute. */
    private static final String AttrDriverName //
            = " name=" + XmlCls;

    /** Constant for driver smodpfx attribute. */
    private static final String AttrDriverSmodpfx //
            = " smodpfx=" + XmlCls;

    /** Constant for driver srel attribute. */
    private static final String AttrDriverSrel //
            = " srel=" + XmlCls;

    /** Constant for driver hlcomp attribute. */
    private static final String AttrDriverHlcomp //
            = " hlcomp=" + XmlCls;

    /** Constant for item als% attribute. */
    private static final String AttrItemAls //
            = " als%1$d=\"%2$s\"";

    /** Constant for item class attribute. */
    private static final String AttrItemClass //
            = " class=" + XmlCls;

    /** Constant for item clbl attribute. */
    private static final String AttrItemClbl //
            = " clb1=" + XmlCls;

    /** Constant for item cst% attribute. */
    private static final String AttrItemCst //
            = " cst%1$d=\"%2$s\"";

    /** Constant for item delete attribute. */
    private static final String AttrItemDelete //
            = " delete=" + XmlCls;

    /** Constant for item disttype attribute. */
    private static final String AttrItemDisttype //
            = " disttype=" + XmlCls;

    /** Constant for item doobj attribute. */
    private static final String AttrItemDoobj //
            = " doobj=" + XmlCls;

    /** Constant for item dovpl attribute. */
    private static final String AttrItemDovpl //
            = " dovpl=" + XmlCls;

    /** Constant for item fmid attribute. */
    private static final String AttrItemFmid //
            = " fmid=" + XmlCls;

    /** Constant for item lec% attribute. */
    private static final String AttrItemLec //
            = " lec%1$d=\"%2$s\"";

    /** Constant for item mcsdata attribute. */
    private static final String AttrItemMcsdata //
            = " mcsdata=" + XmlCls;

    /** Constant for item mod attribute. */
    private static final String AttrItemMod //
            = " mod=" + XmlCls;

    /** Constant for item path attribute. */
    private static final String AttrItemPath //
            = " path=" + XmlCls;

    /** Constant for item srcupd attribute. */
    private static final String AttrItemSrcupd //
            = " srcupd=" + XmlCls;

    /** Constant for item transfrm attribute. */
    private static final String AttrItemTransfrm //
            = " transfrm=" + XmlCls;

    /** Constant for detail cid attribute. */
    private static final String AttrDetailId //
            = " cid=" + XmlCls;

    /** Constant for detail binary attribute. */
    private static final String AttrDetailBinary //
            = " binary=" + XmlCls;

    /** Constant for detail displn attribute. */
    private static final String AttrDetailDispln //
            = " displn=" + XmlCls;

    /** Constant for detail distname attribute. */
    private static final String AttrDetailDistname //
            = " distname=" + XmlCls;

    /** Constant for detail distlib attribute. */
    private static final String AttrDetailDistlib //
            = " distlib=" + XmlCls;

    /** Constant for detail fcns attribute. */
    private static final String AttrDetailFcns //
            = " fcns=" + XmlCls;

    /** Constant for detail location attribute. */
    private static final String AttrDetailLocation //
            = " location=" + XmlCls;

    /** Constant for detail parttype attribute. */
    private static final String AttrDetailParttype //
            = " parttype=" + XmlCls;

    /** Constant for detail shpalias attribute. */
    private static final String AttrDetailShpalias //
            = " shpalias=" + XmlCls;

    /** Constant for detail syslib attribute. */
    private static final String AttrDetailSyslib //
            = " syslib=" + XmlCls;

    /** Constant for package csect attribute. */
    private static final String AttrPackageCsect //
            = " csect=" + XmlCls;

    /** Constant for package type attribute. */
    private static final String AttrPackageType //
            = " type=" + XmlCls;

    /** Constant for package rework attribute. */
    private static final String AttrPackageRework //
            = " rework=" + XmlCls;

    /** Constant for function desc attribute. */
    private static final String AttrFunctionDesc //
            = " desc=" + XmlCls;

    /** Constant for function fmid attribute. */
    private static final String AttrFunctionFmid //
            = " fmid=" + XmlCls;

    /** Constant for media autosep attribute. */
    private static final String AttrMediaAutosep //
            = " autosep=" + XmlCls;

    /** Constant for dataset lib attribute. */
    private static final String AttrDatasetLib //
            = " lib=" + XmlCls;

    /** Constant for dataset fmt attribute. */
    private static final String AttrDatasetFmt //
            = " fmt=" + XmlCls;

    /** Constant for dataset rfm attribute. */
    private static final String AttrDatasetRfm //
            = " rfm=" + XmlCls;

    /** Constant for dataset lrl attribute. */
    private static final String AttrDatasetLrl //
            = " lrl=" + XmlCls;

    /** Constant for dataset blk attribute. */
    private static final String AttrDatasetBlk //
            = " blk=" + XmlCls;

    /** Constant for dataset uni attribute. */
    private static final String AttrDatasetUni //
            = " uni=" + XmlCls;

    /** Constant for dataset pri attribute. */
    private static final String AttrDatasetPri //
            = " pri=" + XmlCls;

    /** Constant for dataset sec attribute. */
    private static final String AttrDatasetSec //
            = " sec=" + XmlCls;

    /** Constant for dataset dir attribute. */
    private static final String AttrDatasetDir //
            = " dir=" + XmlCls;

    /** Constant for JCLIN class. */
    private static final String ClassJclin //
            = "JCLIN";

    /** Constant for MCSCPYRT class. */
    private static final String ClassMcscpyrt //
            = "MCSCPYRT";

    /** Constant for SRC collector id. */
    private static final String CollectorSrc //
            = "SRC";

    /** Constant for dataset PDSE format. */
    private static final String DatasetFmtPDSE //
            = "PDSE";

    /** Constant for dataset PO format. */
    private static final String DatasetFmtPO //
            = "PO";

    /** Constant for dataset PS format. */
    private static final String DatasetFmtPS //
            = "PS";

    /** Constant for MCSCPYRT default doobj value. */
    private static final String Doobj0 //
            = "0";

    /** Driver debug variables. */
    private final IDebugger dbg;
    private final String simpleName;

    /** Driver local variables. */
    private final AbstractDriverTask task; // driver task
    /**
     * These collections are set by buildDriverXmlFile. Every private builder reads them and
     * assumes that method has run first.
     */
    private List<String> packagingDatasets; // packaging library dataset keys
    private List<String> packagingFmidList; // PackagingFmidItem uuid values
    private List<IPackagingItem> packagingItemList; // packaging item list
    private Map<String, IPackagingDataset> packagingDatasetMap; // packaging library dataset objects
    private Map<String, IPackagingFmidItem> packagingFmidItemMap; // packaging fmid item objects

    /**
     * Constructs a DriverBuild object.
     * 
     * @param task
     *            the AbstractDriverTask
     * @param dbg
     *            the IDebugger
     */
    public DriverBuild(AbstractDriverTask task, IDebugger dbg) {
        this.task = task;
        this.dbg = dbg;
        // simpleName tags every trace and debug entry from this class. The debugger is set up only
        // when debug is enabled.
        simpleName = getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void beginDriverXmlFile() throws TeamRepositoryException, IOException {
        // Only traces entry and exit; no file work happens here. The driver file is written
        // entirely by buildDriverXmlFile.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void buildDriverXmlFile() throws TeamRepositoryException, IOException {

        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Initialize local class variables.
         */
        if (task.isSortContent()) {
            packagingDatasets = task.getPackagingLibrarySortedKeySet();
            packagingFmidList = task.getPackagingFmidItemSortedKeySet();
            packagingItemList = task.getPackagingItemListSorted();
        } else {
            // The key sets are copied into lists in the maps' iteration order. The same list then
            // drives every FMID pass below, so all passes see FMIDs in one order.
            packagingDatasets = new ArrayList<>(task.getPackagingDatasetMap().keySet());
            packagingFmidList = new ArrayList<>(task.getPackagingFmidItemMap().keySet());
            packagingItemList = task.getPackagingItemList();
        }

        // The maps are always taken from the task; only the key order depends on the sort option.
        packagingDatasetMap = task.getPackagingDatasetMap();
        packagingFmidItemMap = task.getPackagingFmidItemMap();

        /*
         * Locate and obtain the xml folder.
         */
        File xmlFolder;

        // A relative driver folder is resolved against the task base directory.
        if (FileUtilities.isRelative(task.getDriverFolder())) { // relative path
            xmlFolder = new File(FileUtilities.getCanonicalPath(task.getBasedir(),
                    task.getDriverFolder()));
        } else { // absolute path
            xmlFolder = new File(task.getDriverFolder());
        }

        /*
         * Resolve the xml file within the folder.
         */
        File xmlFile = new File(xmlFolder, task.getDriverFile());

        /*
         * Create the folder and the file if needed and check that the file can be written.
         */
        if (!xmlFolder.exists() && !xmlFolder.mkdirs()) {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_MKDIRS,
                    xmlFolder.getName()));
        }

        // An existing file is kept here and truncated when the FileOutputStream below opens it.
        if (!xmlFile.exists() && !xmlFile.createNewFile()) {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_CREATE,
                    xmlFile.getName()));
        }

        // Fails early with a build message rather than an IOException from the open.
        if (!xmlFile.canWrite()) {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_WRITE,
                    xmlFile.getName()));
        }

        /*
         * Write the packaging driver file data.
         */
        try (BufferedWriter bw = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));) {

            /*
             * Note- the order of the calls should match the order the XML elements must appear.
             */
            buildXmlElement(bw);
            buildDriverElement(bw);

            /*
             * Build the item element and collectors.
             */
            for (IPackagingItem packageItem : packagingItemList) {

                buildItemElement(bw, packageItem);
                buildCollectorElements(bw, packageItem);
                closeItemElement(bw, packageItem);
            }

            /*
             * Build the item element and collectors when JCLIN with identifier but not in source.
             */
            for (String fmidKey : packagingFmidList) {

                // The pass runs for every FMID when the task option is set, otherwise only for
                // FMIDs with the JCLIN override. The key comes from packagingFmidList, so get is
                // never null here.
                if (task.isOptionBuildElementsJclin()
                        || packagingFmidItemMap.get(fmidKey).isJclinOverride()) {

                    buildItemElementJclin(bw, fmidKey);
                    buildCollectorElementJclin(bw, fmidKey);
                    closeItemElementJclin(bw, fmidKey);
                }
            }

            /*
             * Build the item element and collectors when MCSCPYRT with identifier.
             */
            for (String fmidKey : packagingFmidList) {

                // Runs for every FMID when the MCSCPYRT option is set. The builders themselves
                // skip ignored and unreferenced FMIDs.
                if (task.isOptionBuildElementsMcscpyrt()) {

                    buildItemElementMcscpyrt(bw, fmidKey);
                    buildCollectorElementMcscpyrt(bw, fmidKey);
                    closeItemElementMcscpyrt(bw, fmidKey);
                }
            }

            /*
             * Build the package contents if the option has been set.
             */
            if (task.isOptionBuildElementsPackage()) {

                buildPackageElement(bw);

                // Every builder and closer in this block returns early for an ignored or
                // unreferenced FMID. That FMID then leaves neither start nor end tags, so the
                // function, media, logic and dlibs elements stay balanced.
                for (String fmidKey : packagingFmidList) {

                    buildFunctionElement(bw, fmidKey);

                    /*
                     * Build the media parameters.
                     */
                    buildMediaElement(bw, fmidKey);

                    buildRelfileElements(bw, fmidKey);
                    closeMediaElement(bw, fmidKey);

                    /*
                     * Build the logic parameters.
                     */
                    buildLogicElement(bw, fmidKey);

                    // The logic children are always written in this order: basefmid, del, npr,
                    // pre, req, sup, ver.
                    buildLogicBfiElements(bw, fmidKey);
                    buildLogicDelElements(bw, fmidKey);
                    buildLogicNprElements(bw, fmidKey);
                    buildLogicPreElements(bw, fmidKey);
                    buildLogicReqElements(bw, fmidKey);
                    buildLogicSupElements(bw, fmidKey);
                    buildLogicVerElements(bw, fmidKey);
                    closeLogicElement(bw, fmidKey);

                    /*
                     * Build the datasets.
                     */
                    buildDlibsElement(bw, fmidKey);
                    buildDatasetElements(bw, fmidKey);
                    closeDlibsElement(bw, fmidKey);

                    closeFunctionElement(bw, fmidKey);
                }

                closePackageElement(bw);
            }

            // The driver end tag is written whether or not the package section was requested.
            closeDriverElement(bw);
        }

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void writeDriverXmlFile() throws TeamRepositoryException, IOException {
        // Only traces entry and exit; the file is already complete when buildDriverXmlFile
        // returns.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }
        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build XML element into our XML output file.
     * 
     */
    private void buildXmlElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        // The XML declaration must be the first thing written, so this call precedes the driver
        // start tag.
        bw.write(TagXml);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build a driver element into our XML output file.
     * 
     * @throws IOException
     */
    private void buildDriverElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        // Attributes are written in a fixed order: compid, hlcomp, host, name, smodpfx, srel, each
        // value upper-cased.
        StringBuilder sb = new StringBuilder();

        IPackagingVersion version = task.getPackagingVersion();

        sb.append(AttrDriverCompid).append(version.getComponentId().toUpperCase()).append(XmlCls);
        sb.append(AttrDriverHlcomp).append(version.getComponentPrefix().toUpperCase())
                .append(XmlCls);
        sb.append(AttrDriverHost).append(task.getHostName().toUpperCase()).append(XmlCls);
        sb.append(AttrDriverName).append(task.getDriverName().toUpperCase()).append(XmlCls);
        sb.append(AttrDriverSmodpfx).append(version.getUsermodPrefix().toUpperCase()).append(XmlCls);
        sb.append(AttrDriverSrel).append(version.getSystemRelease().toUpperCase()).append(XmlCls);

        // The attribute text is passed as a format argument, not as the format, so a "%" inside a
        // value is written literally. The same holds for every other tag written with
        // String.format.
        bw.write(String.format(TagDriverSta, sb.toString()));

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build item element into our XML output file.
     * 
     */
    private void buildItemElement(BufferedWriter bw, IPackagingItem item)
            throws TeamRepositoryException, IOException {
        // Writes the opening item tag for one packaging item, or nothing. The three guards below
        // must match buildCollectorElements and closeItemElement. An early return also skips the
        // debug leave trace at the end.
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process item if we are not shipping the item.
         */
        if (!item.isShipped()) {
            return;
        }

        /*
         * Do not process item if ignore is set.
         */
        if (item.isIgnore()) {
            return;
        }

        /*
         * Do not process item if the item class is not found.
         */
        if (!task.isClass(item)) {
            return;
        }

        // The item's own FMID uuid must be a key of packagingFmidItemMap; otherwise get returns
        // null and the lookups below throw NullPointerException.
        String fmidKey = item.getFmid().getUuid();

        /*
         * Process packaging items that are not JCLIN.
         */
        if (!item.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {

            String itemclass = "unknown";
            // An explicit clazz takes precedence over the MCS class name. The "unknown" default is
            // always overwritten by one of the two branches.
            if (item.hasClazz()) {
                itemclass = item.getClazz();
            } else {
                itemclass = item.getMcsclass().getName();
            }

            /*
             * Skip attributes that hold their default value when requested.
             */
            boolean skipDeleted = (task.isSkipDefault())
                    && (item.getDeleted().equals(IPackagingElements.EDEFAULT_LANGUAGE_DELETED));
            boolean skipTransform = (task.isSkipDefault())
                    && (item.getTransform().equals(IPackagingElements.EDEFAULT_LANGUAGE_TRANSFORM));
            boolean skipUpdated = (task.isSkipDefault())
                    && (item.getUpdated().equals(IPackagingElements.EDEFAULT_LANGUAGE_UPDATED));
            boolean skipVpl = (task.isSkipDefault())
                    && (item.getVpl().equals(IPackagingElements.EDEFAULT_LANGUAGE_VPL));

            /*
             * Split the item items into distinct lists since we need to write unique attribute
             * names for alias, csect and lparm values.
             */
            List<String> aliasList = new ArrayList<String>();
            List<String> csectList = new ArrayList<String>();
            List<String> lparmList = new ArrayList<String>();

            // Alias and csect values are comma-separated and get numbered attributes starting at
            // 1. "ABC,DEF" gives als1="ABC" als2="DEF". String.split drops trailing empty entries
            // but keeps inner ones, so "A,,B" gives an empty als2.
            if (item.hasAlias()) {
                aliasList = new ArrayList<String>(Arrays.asList(item.getAlias().split(",")));
            }
            if (item.hasCsect()) {
                csectList = new ArrayList<String>(Arrays.asList(item.getCsect().split(",")));
            }
            if (item.hasLeparm()) {
                // The link-edit parameters come from toAncientFormat and are split on ";". Each
                // part becomes lec1, lec2 and so on.
                lparmList = new ArrayList<String>(Arrays.asList(item.toAncientFormat().split(";")));
            }

            // The fmid attribute uses the FMID name upper-cased, not the uuid key.
            String fmidName = packagingFmidItemMap.get(fmidKey).getName().toUpperCase();

            StringBuilder sb = new StringBuilder();
            sb.append(AttrItemClass).append(itemclass.toUpperCase()).append(XmlCls);

            // mod falls back to item.toName() when no module is set.
            if (item.hasModule()) {
                sb.append(AttrItemMod).append(item.getModule().toUpperCase()).append(XmlCls);
            } else {
                sb.append(AttrItemMod).append(item.toName().toUpperCase()).append(XmlCls);
            }

            sb.append(AttrItemFmid).append(fmidName).append(XmlCls);

            /*
             * Write xml attributes.
             */
            if (!skipDeleted) {
                // delete is omitted only when isSkipDefault is set and the value equals its
                // EDEFAULT constant. transfrm, srcupd and dovpl follow the same rule with their
                // own constants.
                sb.append(AttrItemDelete).append(Verification.toOneZero(item.getDeleted()))
                        .append(XmlCls);
            }
            if (item.hasDisttype()) {
                sb.append(AttrItemDisttype).append(item.getDisttype().getName()).append(XmlCls);
            }
            if (item.hasHfsdata()) {
                sb.append(AttrItemMcsdata).append(item.getHfsdata().getName()).append(XmlCls);
            }
            if (item.hasHfspath()) {
                sb.append(AttrItemPath).append(item.getHfspath()).append(XmlCls);
            }
            if (!skipTransform) {
                sb.append(AttrItemTransfrm).append(Verification.toOneZero(item.getTransform()))
                        .append(XmlCls);
            }
            if (!skipUpdated) {
                sb.append(AttrItemSrcupd).append(Verification.toOneZero(item.getUpdated()))
                        .append(XmlCls);
            }
            if (!skipVpl) {
                sb.append(AttrItemDovpl).append(Verification.toOneZero(item.getVpl()))
                        .append(XmlCls);
            }
            // The numbering restarts at 1 for each attribute family, so als1, cst1 and lec1 can
            // appear together.
            if (aliasList.size() > 0) {
                for (int i = 0; i < aliasList.size(); i++) {
                    sb.append(String.format(AttrItemAls, i + 1, aliasList.get(i).toUpperCase()));
                }
            }
            if (csectList.size() > 0) {
                for (int i = 0; i < csectList.size(); i++) {
                    sb.append(String.format(AttrItemCst, i + 1, csectList.get(i).toUpperCase()));
                }
            }
            // lec values keep their case when the item has HFS data and are upper-cased otherwise.
            if (item.hasHfsdata()) {
                if (lparmList.size() > 0) {
                    for (int i = 0; i < lparmList.size(); i++) {
                        sb.append(String.format(AttrItemLec, i + 1, lparmList.get(i)));
                    }
                }
            } else {
                if (lparmList.size() > 0) {
                    for (int i = 0; i < lparmList.size(); i++) {
                        sb.append(
                                String.format(AttrItemLec, i + 1, lparmList.get(i).toUpperCase()));
                    }

                }
            }

            /*
             * Write detail contents.
             */
            bw.write(String.format(TagItemSta, sb.toString()));
        }
        /*
         * Process packaging item JCLIN when JCLIN is in source and FMID is not ignored and
         * referenced.
         */
        else if (item.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {

            // A JCLIN item from source is written only when its FMID has JCLIN in source and is
            // neither ignored nor unreferenced. closeItemElement tests the same three conditions
            // to decide whether to write the end tag.
            if (packagingFmidItemMap.get(fmidKey).isJclinInSource()
                    && !packagingFmidItemMap.get(fmidKey).isIgnore()
                    && packagingFmidItemMap.get(fmidKey).isReferenced()) {

                String fmidName = packagingFmidItemMap.get(fmidKey).getName().toUpperCase();
                // The JCLIN call-libs flag is converted with Verification.toYesNo and upper-cased
                // for the clb1 attribute.
                String fmidClbl = Verification
                        .toYesNo(
                                Boolean.toString(packagingFmidItemMap.get(fmidKey).isJclinCalllibs()))
                        .toUpperCase();

                StringBuilder sb = new StringBuilder();
                sb.append(AttrItemClass).append(ClassJclin).append(XmlCls);
                // For JCLIN, mod and fmid both carry the FMID name.
                sb.append(AttrItemMod).append(fmidName).append(XmlCls);
                sb.append(AttrItemFmid).append(fmidName).append(XmlCls);
                sb.append(AttrItemClbl).append(fmidClbl).append(XmlCls);

                bw.write(String.format(TagItemSta, sb.toString()));
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), item.getName());
        }
    }

    /**
     * Build item element for JCLIN with identifier but not in source into our XML output file.
     * 
     */
    private void buildItemElementJclin(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Writes the opening item tag for JCLIN named by identifier rather than found in source.
        // These four guards must stay identical to buildCollectorElementJclin and
        // closeItemElementJclin.
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process JCLIN item if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not process JCLIN item if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Do not process JCLIN item if JCLIN ID is null.
         */
        if (!packagingFmidItemMap.get(fmidKey).hasJclinId()) {
            return;
        }

        /*
         * Do not process JCLIN if it is in source.
         */
        if (packagingFmidItemMap.get(fmidKey).isJclinInSource()) {
            return;
        }

        // As for JCLIN from source, the module name is the FMID name, and clb1 comes from the
        // call-libs flag.
        String fmidName = packagingFmidItemMap.get(fmidKey).getName().toUpperCase();
        String fmidClbl = Verification
                .toYesNo(Boolean.toString(packagingFmidItemMap.get(fmidKey).isJclinCalllibs()))
                .toUpperCase();

        StringBuilder sb = new StringBuilder();
        sb.append(AttrItemClass).append(ClassJclin).append(XmlCls);
        sb.append(AttrItemMod).append(fmidName).append(XmlCls);
        sb.append(AttrItemFmid).append(fmidName).append(XmlCls);
        sb.append(AttrItemClbl).append(fmidClbl).append(XmlCls);

        bw.write(String.format(TagItemSta, sb.toString()));

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build item element for MCSCPYRT with identifier into our XML output file.
     * 
     */
    private void buildItemElementMcscpyrt(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Writes the opening MCSCPYRT item tag. The guards here must match
        // closeItemElementMcscpyrt so that start and end tags pair up.
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process MCSCPYRT item if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not process MCSCPYRT item if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        String fmidName = packagingFmidItemMap.get(fmidKey).getName().toUpperCase();

        StringBuilder sb = new StringBuilder();
        sb.append(AttrItemClass).append(ClassMcscpyrt).append(XmlCls);
        sb.append(AttrItemMod).append(fmidName).append(XmlCls);
        sb.append(AttrItemFmid).append(fmidName).append(XmlCls);
        // doobj is always written as "0" for MCSCPYRT items.
        sb.append(AttrItemDoobj).append(Doobj0).append(XmlCls);

        bw.write(String.format(TagItemSta, sb.toString()));

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build collector elements into our XML output file.
     * 
     */
    private void buildCollectorElements(BufferedWriter bw, IPackagingItem item)
            throws TeamRepositoryException, IOException {
        // The method name is taken once and reused by the enter trace, the skip messages and the
        // leave trace.
        final String method = new MethodName() {
        }.getName();

        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, method);
        }

        /*
         * Do not process item if we are not shipping the item.
         */
        if (!item.isShipped()) {
            return;
        }

        /*
         * Do not process item if ignore is set.
         */
        if (item.isIgnore()) {
            return;
        }

        /*
         * Do not process item if the item class is not found.
         */
        if (!task.isClass(item)) {
            return;
        }

        /*
         * Reset collector details for each packaging item.
         */
        String distlib = null;
        // These hold the values of the detail being written. Each branch assigns what it appends
        // before appending it.
        String location = null;
        String syslib = null;

        /*
         * Resource prefix used for the location data set names.
         */
        String dsnPrefix = task.getResourcePrefix().toUpperCase();

        /*
         * For each packaging detail we build collector elements.
         */
        for (IPackagingDetail detail : item.getDetails()) {

            // The detail's FMID override, when set, replaces the item's FMID for this collector.
            // It drives the fcns attribute, the dataset cross-reference lists and the JCLIN checks
            // below. The opening item tag was still written with the item's own FMID.
            IFunctionDefinition fmidDefinition = detail.getFmidoverride() == null
                    ? (IFunctionDefinition) item.getFmid()
                    : (IFunctionDefinition) detail.getFmidoverride();

            // This uuid must be a key of packagingFmidItemMap; otherwise get returns null and the
            // name lookups below throw NullPointerException.
            String fmidKey = fmidDefinition.getUuid();

            /*
             * Do not process detail if the package detail extension is specified and does not match
             * the packaging item extension. If the extension is not specified it allows any value.
             */
            if (detail.hasExtension()
                    && !detail.getExtension().equalsIgnoreCase(item.toType())) {

                if (dbg.isDebug()) {
                    Debug.debug(dbg, simpleName, method, "skip",
                            NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_EXT, fmidDefinition.getName(),
                                    detail.getName(), item.getFileName()));
                }
                // A filtered detail writes no collector. The item tag around it is still opened
                // and closed, so an item whose details are all filtered leaves an empty item
                // element.
                continue;
            }

            /*
             * Do not process detail if the package detail folder is specified and does not match the
             * packaging item folder. If the folder is not specified it allows any value.
             */
            if (detail.hasFolder() && !detail.getFolder()
                    .equalsIgnoreCase(item.getFolderVersionable().getName())) {

                if (dbg.isDebug()) {
                    Debug.debug(dbg, simpleName, method, "skip",
                            NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_FLD, fmidDefinition.getName(),
                                    detail.getName(), item.getFileName()));
                }
                continue;
            }

            /*
             * Process packaging details of items that are not JCLIN.
             */
            if (!item.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {

                // Only non-JCLIN items are handled here. An LST collector needs just a location.
                // Every other collector id needs both a distribution library and a location, and
                // lacking either aborts the build.
                if (!detail.getId().equals(Id.LST_LITERAL)) {

                    /*
                     * Process collector elements for distribution library.
                     */
                    if (detail.hasDistlib()) {

                        IPackagingDataset distlibDataset = (IPackagingDataset) detail.getDistlib();
                        // isPrefixDSN selects the stored data set name; otherwise the library name
                        // built by the dataset is used.
                        distlib = distlibDataset.isPrefixDSN() ? distlibDataset.getDsName()
                                : distlibDataset.toLibraryName();

                        /*
                         * Cross-reference distribution library and FMID relationships.
                         */
                        distlibDataset.setDsDlibReference(true);
                        // Records which FMIDs use this dataset as a distribution library.
                        // buildDatasetElements later lists the dataset under each such FMID.
                        distlibDataset.getDsDlibFmidList().add(fmidKey);

                        /*
                         * Process collector elements for distribution dataset.
                         */
                        if (detail.hasLocation()) {
                            IPackagingDataset locationDataset = (IPackagingDataset) detail
                                    .getLocation();
                            // The member is item.toName(), and the prefix is the resource prefix
                            // upper-cased at 1003.
                            location = locationDataset.toQuotedDsnMbr(dsnPrefix, item.toName());

                            /*
                             * Process element for system library or target dataset.
                             */
                            if (detail.hasSyslib()) {

                                /*
                                 * Verify we have a syslib collector in our dataset.
                                 */
                                if (!packagingDatasetMap
                                        .containsKey(detail.getSyslib().getItemId().getUuidValue())) {
                                    // The syslib is checked against packagingDatasetMap by its
                                    // item uuid value before any cross-reference is recorded. An
                                    // unknown syslib aborts the build with the item path and
                                    // detail name.
                                    throw new TeamRepositoryException(NLS.bind(
                                            Messages.PKG_BUILD_MISSING_SYSLIB, item.toFilePath(),
                                            detail.getName()));
                                }

                                IPackagingDataset syslibDataset = (IPackagingDataset) detail
                                        .getSyslib();
                                syslib = syslibDataset.isPrefixDSN() ? syslibDataset.getDsName()
                                        : syslibDataset.toLibraryName();

                                /*
                                 * Cross-reference target library and FMID relationships.
                                 */
                                syslibDataset.setDsTlibReference(true);
                                // Records which FMIDs use this dataset as a target library, for
                                // the tlib pass of buildDatasetElements.
                                syslibDataset.getDsTlibFmidList().add(fmidKey);
                            }

                            /*
                             * Write collector attributes. Skip the binary attribute when it holds
                             * its default value and that is requested.
                             */
                            boolean skipBinary = task.isSkipDefault() && (detail.getBinary()
                                    .equals(IPackagingElements.EDEFAULT_PACKAGING_BINARY));

                            /*
                             * Write detail contents.
                             */
                            String fmidName = packagingFmidItemMap.get(fmidKey).getName()
                                    .toUpperCase();

                            StringBuilder sb = new StringBuilder();
                            sb.append(AttrDetailId).append(detail.getId().getName())
                                    .append(XmlCls);
                            // binary is left out only when isSkipDefault is set and the value
                            // equals EDEFAULT_PACKAGING_BINARY. Otherwise it is written as
                            // Verification.toOneZero of the value.
                            if (!skipBinary) {
                                sb.append(AttrDetailBinary)
                                        .append(Verification.toOneZero(detail.getBinary()))
                                        .append(XmlCls);
                            }
                            sb.append(AttrDetailDispln).append(detail.getProcessor().getName())
                                    .append(XmlCls);
                            // distlib was assigned in this same detail at 1059, so it never
                            // carries over from an earlier detail.
                            sb.append(AttrDetailDistlib).append(distlib.toUpperCase())
                                    .append(XmlCls);
                            // When no distname is given, the item name is used upper-cased.
                            if (detail.hasDistname()) {
                                sb.append(AttrDetailDistname)
                                        .append(detail.getDistname().toUpperCase())
                                        .append(XmlCls);
                            } else {
                                sb.append(AttrDetailDistname).append(item.toName().toUpperCase())
                                        .append(XmlCls);
                            }
                            // fcns names the FMID chosen at 1010, which can differ from the fmid
                            // attribute on the enclosing item tag.
                            sb.append(AttrDetailFcns).append(fmidName).append(XmlCls);
                            sb.append(AttrDetailLocation).append(location.toUpperCase())
                                    .append(XmlCls);
                            sb.append(AttrDetailParttype).append(detail.getMcstype().getName())
                                    .append(XmlCls);

                            if (detail.hasShipalias()) {
                                sb.append(AttrDetailShpalias)
                                        .append(detail.getShipalias().toUpperCase())
                                        .append(XmlCls);
                            }
                            // syslib is appended only when this detail has one, the same condition
                            // under which it was assigned at 1093.
                            if (detail.hasSyslib()) {
                                sb.append(AttrDetailSyslib).append(syslib.toUpperCase())
                                        .append(XmlCls);
                            }

                            bw.write(String.format(TagCollector, sb.toString()));
                        } else {
                            throw new TeamRepositoryException(
                                    NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, item.toFilePath(),
                                            detail.getName()));
                        }

                    } else {
                        throw new TeamRepositoryException(
                                NLS.bind(Messages.PKG_BUILD_MISSING_DISTLIB, item.toFilePath(),
                                        detail.getName()));
                    }
                }
                /*
                 * Process an LST collector element.
                 */
                else {

                    if (detail.hasLocation()) {

                        IPackagingDataset locationDataset = (IPackagingDataset) detail.getLocation();
                        location = locationDataset.toQuotedDsnMbr(dsnPrefix, item.toName());

                        /*
                         * Write collector attributes.
                         */
                        StringBuilder sb = new StringBuilder();
                        sb.append(AttrDetailId).append(detail.getId().getName()).append(XmlCls);
                        sb.append(AttrDetailLocation).append(location.toUpperCase()).append(XmlCls);

                        /*
                         * Write the collector element.
                         */
                        bw.write(String.format(TagCollector, sb.toString()));
                    } else {
                        throw new TeamRepositoryException(NLS.bind(
                                Messages.PKG_BUILD_MISSING_LOCATION, item.toFilePath(),
                                detail.getName()));
                    }
                }
            }

            /*
             * Process packaging detail JCLIN only if JCLIN is in source and FMID is not ignored
             * and referenced.
             */
            if (!detail.getId().equals(Id.LST_LITERAL)) {

                // JCLIN items get collectors only here, and only when the detail's FMID has JCLIN
                // in source and is neither ignored nor unreferenced. An LST detail of a JCLIN item
                // writes nothing.
                if (item.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {

                    // The check uses the detail's FMID (the override if any). The matching opening
                    // tag in buildItemElement tested the item's own FMID.
                    if (packagingFmidItemMap.get(fmidKey).isJclinInSource()
                            && !packagingFmidItemMap.get(fmidKey).isIgnore()
                            && packagingFmidItemMap.get(fmidKey).isReferenced()) {

                        /*
                         * Process collector elements for distribution library.
                         */
                        if (detail.hasDistlib()) {
                            IPackagingDataset distlibDataset = (IPackagingDataset) detail
                                    .getDistlib();
                            distlib = distlibDataset.isPrefixDSN() ? distlibDataset.getDsName()
                                    : distlibDataset.toLibraryName();

                            /*
                             * Cross-reference distribution library and FMID relationships.
                             */
                            distlibDataset.setDsDlibReference(true);
                            distlibDataset.getDsDlibFmidList().add(fmidKey);

                            /*
                             * Process collector elements for distribution dataset.
                             */
                            if (detail.hasLocation()) {
                                IPackagingDataset locationDataset = (IPackagingDataset) detail
                                        .getLocation();
                                location = locationDataset.toQuotedDsnMbr(dsnPrefix, item.toName());

                                /*
                                 * Write collector attributes.
                                 */
                                StringBuilder sb = new StringBuilder();
                                sb.append(AttrDetailId).append(detail.getId().getName())
                                        .append(XmlCls);
                                // In this JCLIN branch distlib and location are written without
                                // upper-casing, unlike the non-JCLIN collectors.
                                sb.append(AttrDetailDistlib).append(distlib).append(XmlCls);
                                sb.append(AttrDetailLocation).append(location).append(XmlCls);

                                /*
                                 * Write the collector element.
                                 */
                                bw.write(String.format(TagCollector, sb.toString()));
                            } else {
                                throw new TeamRepositoryException(
                                        NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION,
                                                item.toFilePath(), detail.getName()));
                            }
                        } else {
                            throw new TeamRepositoryException(
                                    NLS.bind(Messages.PKG_BUILD_MISSING_DISTLIB, item.toFilePath(),
                                            detail.getName()));
                        }
                    }
                }
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, method, item.getName());
        }
    }

    /**
     * Build collector elements for JCLIN with identifier but not in source into our XML output
     * file.
     * 
     */
    private void buildCollectorElementJclin(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Emits the SRC collector for JCLIN named by identifier. The four guards mirror
        // buildItemElementJclin, so the collector appears only inside the item tag written there.
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process collectors if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not process collectors if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Do not process collectors if JCLIN is not specified.
         */
        if (!packagingFmidItemMap.get(fmidKey).hasJclinId()) {
            return;
        }

        /*
         * Do not process collectors if JCLIN is in source.
         */
        if (packagingFmidItemMap.get(fmidKey).isJclinInSource()) {
            return;
        }

        /*
         * Reset collector details for each packaging item.
         */
        String jclinId = packagingFmidItemMap.get(fmidKey).getJclinId();
        String distlib = null;
        String location = null;

        /*
         * Process collector elements for distribution library.
         */
        if (packagingFmidItemMap.get(fmidKey).hasJclinDistlib()) {

            IPackagingDataset distlibDataset = (IPackagingDataset) packagingFmidItemMap.get(fmidKey)
                    .getJclinDistlib();
            // The DSN is upper-cased here when isPrefixDSN is set; the library name is used as
            // returned.
            distlib = distlibDataset.isPrefixDSN() ? distlibDataset.getDsName().toUpperCase()
                    : distlibDataset.toLibraryName();

            /*
             * Cross-reference distribution library and FMID relationships.
             */
            distlibDataset.setDsDlibReference(true);
            distlibDataset.getDsDlibFmidList().add(fmidKey);

            /*
             * Process collector elements for distribution dataset.
             */
            if (packagingFmidItemMap.get(fmidKey).hasJclinLocation()) {
                IPackagingDataset locationDataset = (IPackagingDataset) packagingFmidItemMap
                        .get(fmidKey).getJclinLocation();
                // Here the resource prefix is passed without upper-casing, and the member is the
                // JCLIN id.
                location = locationDataset.toQuotedDsnMbr(task.getResourcePrefix(), jclinId);

                /*
                 * Write collector attributes.
                 */
                StringBuilder sb = new StringBuilder();
                // The collector id is always SRC for JCLIN named by identifier.
                sb.append(AttrDetailId).append(CollectorSrc).append(XmlCls);
                sb.append(AttrDetailDistlib).append(distlib).append(XmlCls);
                sb.append(AttrDetailLocation).append(location).append(XmlCls);

                /*
                 * Write the collector element.
                 */
                bw.write(String.format(TagCollector, sb.toString()));

            } else {
                // A missing JCLIN location or distribution library aborts the build. The message
                // names the class JCLIN and the FMID.
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION,
                        ClassJclin, packagingFmidItemMap.get(fmidKey).getName()));
            }

        } else {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_DISTLIB,
                    ClassJclin, packagingFmidItemMap.get(fmidKey).getName()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }

    }

    /**
     * Build collector elements for MCSCPYRT with identifier into our XML output file.
     * 
     */
    private void buildCollectorElementMcscpyrt(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Emits the SRC collector for MCSCPYRT. It needs only a location, with no distribution
        // library and no cross-reference.
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process collectors if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not process collectors if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Do not process collectors if MCSCPYRT is not specified.
         */
        if (!packagingFmidItemMap.get(fmidKey).hasMcscpyrtId()) {
            // Without an MCSCPYRT id no collector is written. The item tag from
            // buildItemElementMcscpyrt is still written when the FMID passes the ignore and
            // referenced checks.
            return;
        }

        /*
         * Reset collector details for each packaging item.
         */
        String mcscpyrtId = packagingFmidItemMap.get(fmidKey).getMcscpyrtId();
        String location = null;

        /*
         * Process collector elements for the target dataset.
         */
        if (packagingFmidItemMap.get(fmidKey).hasMcscpyrtLocation()) {
            IPackagingDataset locationDataset = (IPackagingDataset) packagingFmidItemMap
                    .get(fmidKey).getMcscpyrtLocation();
            // The member is the MCSCPYRT id, and the resource prefix is passed without
            // upper-casing.
            location = locationDataset.toQuotedDsnMbr(task.getResourcePrefix(), mcscpyrtId);

            /*
             * Write collector attributes.
             */
            StringBuilder sb = new StringBuilder();
            sb.append(AttrDetailId).append(CollectorSrc).append(XmlCls);
            sb.append(AttrDetailLocation).append(location).append(XmlCls);

            /*
             * Write the collector element.
             */
            bw.write(String.format(TagCollector, sb.toString()));

        } else {
            // A missing MCSCPYRT location aborts the build, naming the class MCSCPYRT and the
            // FMID.
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION,
                    ClassMcscpyrt, packagingFmidItemMap.get(fmidKey).getName()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Starts the driver package element into our XML output file.
     * 
     */
    private void buildPackageElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        StringBuilder sb = new StringBuilder();

        // type and csect are upper-cased. rework is written as returned by the task.
        sb.append(AttrPackageType).append(task.getPackagingType().toUpperCase()).append(XmlCls);
        sb.append(AttrPackageCsect).append(task.getPackagingCsect().toUpperCase()).append(XmlCls);
        sb.append(AttrPackageRework).append(task.getPackagingRework()).append(XmlCls);

        bw.write(String.format(TagPackageSta, sb.toString()));

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Starts a driver package function element into our XML output file.
     * 
     */
    private void buildFunctionElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // The function tag carries the FMID name and its function name, both upper-cased.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        /*
         * Write detail contents.
         */
        sb.append(AttrFunctionFmid)
                .append(packagingFmidItemMap.get(fmidKey).getName().toUpperCase()).append(XmlCls);
        sb.append(AttrFunctionDesc)
                .append(packagingFmidItemMap.get(fmidKey).getFunctionName().toUpperCase())
                .append(XmlCls);

        bw.write(String.format(TagFunctionSta, sb.toString()));

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build driver package media elements into our XML output file.
     * 
     */
    private void buildMediaElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        /*
         * Write detail contents.
         */
        if (packagingFmidItemMap.get(fmidKey).hasRelfiles()) {
            // autosep="OFF" is written only when the FMID has relfiles; otherwise the media tag
            // has no attributes.
            sb.append(AttrMediaAutosep).append("OFF").append(XmlCls);
        }

        bw.write(String.format(TagMediaSta, sb.toString()));

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build driver package media rel file elements into our XML output file.
     * 
     */
    private void buildRelfileElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        /*
         * Write detail contents.
         */
        for (IPackagingDataset relfile : packagingFmidItemMap.get(fmidKey).getRelfileItems()) {

            // Each relfile dataset becomes one relfile line holding its library name. An FMID with
            // no relfiles writes an empty string.
            sb.append(TagMediaRelSta);
            sb.append(relfile.toLibraryName());
            sb.append(TagMediaRelEnd);
        }

        bw.write(sb.toString());

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package logic elements into our XML output file.
     * 
     */
    private void buildLogicElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // The logic start tag is written even when no logic child follows, leaving an empty logic
        // element.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        sb.append(TagLogicSta);
        bw.write(sb.toString());

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build driver package logic bfi elements into our XML output file.
     * 
     */
    private void buildLogicBfiElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Do not build element if the version does not have a base FMID.
         */
        if (!task.getPackagingVersion().hasBaseFunction()) {
            return;
        }

        /*
         * Do not build element if the FMID is the base FMID.
         */
        if (packagingFmidItemMap.get(fmidKey).isBase()) {
            return;
        }

        // The basefmid is written only for a non-base FMID of a version that has a base function.
        // It holds the base FMID name, which is the same for every such FMID.
        StringBuilder sb = new StringBuilder();

        /*
         * Write detail contents.
         */
        sb.append(TagLogicBfiSta);
        sb.append(task.getPackagingVersion().getBaseFmidItem().getName().toUpperCase());
        sb.append(TagLogicBfiEnd);

        bw.write(sb.toString());

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package logic delete elements into our XML output file.
     * 
     */
    private void buildLogicDelElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Write detail contents.
         */
        if (Verification.isNonBlank(task.getFmidDelFile())) {
            // The task-level file and list apply to every written FMID; the FMID's own file and
            // list follow. The literal "fmidDel" only names the source in error messages.
            bw.write(processMcsFile("fmidDel", task.getFmidDelFile(), TagLogicDelSta,
                    TagLogicDelEnd));
        }

        if (Verification.isNonBlank(task.getFmidDelList())) {
            bw.write(processMcsList(task.getFmidDelList(), TagLogicDelSta, TagLogicDelEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsDelFile())) {
            bw.write(processMcsFile("mcsdel", packagingFmidItemMap.get(fmidKey).getMcsDelFile(),
                    TagLogicDelSta, TagLogicDelEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsDel())) {
            bw.write(processMcsList(packagingFmidItemMap.get(fmidKey).getMcsDel(), TagLogicDelSta,
                    TagLogicDelEnd));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package logic npr elements into our XML output file.
     * 
     */
    private void buildLogicNprElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Write detail contents.
         */
        if (Verification.isNonBlank(task.getFmidNprFile())) {
            // Same four sources in the same order as del: task file, task list, FMID file, FMID
            // list.
            bw.write(processMcsFile("fmidNpr", task.getFmidNprFile(), TagLogicNprSta,
                    TagLogicNprEnd));
        }

        if (Verification.isNonBlank(task.getFmidNprList())) {
            bw.write(processMcsList(task.getFmidNprList(), TagLogicNprSta, TagLogicNprEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsNprFile())) {
            bw.write(processMcsFile("mcsnpr", packagingFmidItemMap.get(fmidKey).getMcsNprFile(),
                    TagLogicNprSta, TagLogicNprEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsNpr())) {
            bw.write(processMcsList(packagingFmidItemMap.get(fmidKey).getMcsNpr(), TagLogicNprSta,
                    TagLogicNprEnd));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package logic pre elements into our XML output file.
     * 
     */
    private void buildLogicPreElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Write detail contents.
         */
        if (Verification.isNonBlank(task.getFmidPreFile())) {
            // Same four sources in the same order as del: task file, task list, FMID file, FMID
            // list.
            bw.write(processMcsFile("fmidPre", task.getFmidPreFile(), TagLogicPreSta,
                    TagLogicPreEnd));
        }

        if (Verification.isNonBlank(task.getFmidPreList())) {
            bw.write(processMcsList(task.getFmidPreList(), TagLogicPreSta, TagLogicPreEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsPreFile())) {
            bw.write(processMcsFile("mcspre", packagingFmidItemMap.get(fmidKey).getMcsPreFile(),
                    TagLogicPreSta, TagLogicPreEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsPre())) {
            bw.write(processMcsList(packagingFmidItemMap.get(fmidKey).getMcsPre(), TagLogicPreSta,
                    TagLogicPreEnd));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package logic req elements into our XML output file.
     * 
     */
    private void buildLogicReqElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Write detail contents.
         */
        if (Verification.isNonBlank(task.getFmidReqFile())) {
            // Same four sources in the same order as del: task file, task list, FMID file, FMID
            // list.
            bw.write(processMcsFile("fmidReq", task.getFmidReqFile(), TagLogicReqSta,
                    TagLogicReqEnd));
        }

        if (Verification.isNonBlank(task.getFmidReqList())) {
            bw.write(processMcsList(task.getFmidReqList(), TagLogicReqSta, TagLogicReqEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsReqFile())) {
            bw.write(processMcsFile("mcsreq", packagingFmidItemMap.get(fmidKey).getMcsReqFile(),
                    TagLogicReqSta, TagLogicReqEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsReq())) {
            bw.write(processMcsList(packagingFmidItemMap.get(fmidKey).getMcsReq(), TagLogicReqSta,
                    TagLogicReqEnd));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package logic sup elements into our XML output file.
     * 
     */
    private void buildLogicSupElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Write detail contents.
         */
        if (Verification.isNonBlank(task.getFmidSupFile())) {
            // Same four sources in the same order as del: task file, task list, FMID file, FMID
            // list.
            bw.write(processMcsFile("fmidSup", task.getFmidSupFile(), TagLogicSupSta,
                    TagLogicSupEnd));
        }

        if (Verification.isNonBlank(task.getFmidSupList())) {
            bw.write(processMcsList(task.getFmidSupList(), TagLogicSupSta, TagLogicSupEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsSupFile())) {
            bw.write(processMcsFile("mcssup", packagingFmidItemMap.get(fmidKey).getMcsSupFile(),
                    TagLogicSupSta, TagLogicSupEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsSup())) {
            bw.write(processMcsList(packagingFmidItemMap.get(fmidKey).getMcsSup(), TagLogicSupSta,
                    TagLogicSupEnd));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package logic ver elements into our XML output file.
     * 
     */
    private void buildLogicVerElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Write detail contents.
         */
        if (Verification.isNonBlank(task.getFmidVerFile())) {
            // Same four sources in the same order as del: task file, task list, FMID file, FMID
            // list.
            bw.write(processMcsFile("fmidVer", task.getFmidVerFile(), TagLogicVerSta,
                    TagLogicVerEnd));
        }

        if (Verification.isNonBlank(task.getFmidVerList())) {
            bw.write(processMcsList(task.getFmidVerList(), TagLogicVerSta, TagLogicVerEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsVerFile())) {
            bw.write(processMcsFile("mcsver", packagingFmidItemMap.get(fmidKey).getMcsVerFile(),
                    TagLogicVerSta, TagLogicVerEnd));
        }

        if (Verification.isNonBlank(packagingFmidItemMap.get(fmidKey).getMcsVer())) {
            bw.write(processMcsList(packagingFmidItemMap.get(fmidKey).getMcsVer(), TagLogicVerSta,
                    TagLogicVerEnd));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Build driver package dlibs elements into our XML output file.
     * 
     */
    private void buildDlibsElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // The dlibs start tag is written even when no dataset matches the FMID, leaving an empty
        // dlibs element.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        StringBuilder line = new StringBuilder();
        line.append(TagDlibsSta);

        bw.write(line.toString());

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Build driver package dataset elements into our XML output file.
     * 
     */
    private void buildDatasetElements(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        // The first pass lists distribution libraries recorded for this FMID, and the target pass
        // follows. A dataset that is both a dlib and a tlib of the FMID appears once in each pass.
        for (String datasetKey : packagingDatasets) {

            IPackagingDataset dataset = packagingDatasetMap.get(datasetKey);

            /*
             * Process the distribution library entries first.
             */
            if (!dataset.isDlib() || !dataset.hasDlibFmid(fmidKey)) { // not a dlib or not fmid
                continue;
            }

            // isPrefixDSN selects the stored data set name, upper-cased; otherwise the library
            // name built by the dataset is used.
            String lib = (dataset.isPrefixDSN() ? dataset.getDsName().toUpperCase()
                    : dataset.toLibraryName());
            // Dataset type 0 maps to PDSE, 1 to PO, and any other value to PS.
            String fmt = (dataset.getDsType() == 0 ? DatasetFmtPDSE
                    : (dataset.getDsType() == 1 ? DatasetFmtPO : DatasetFmtPS));

            /*
             * Write dataset dlib contents.
             */
            StringBuilder sb = new StringBuilder();
            sb.append(AttrDatasetLib).append(lib).append(XmlCls);
            sb.append(AttrDatasetFmt).append(fmt).append(XmlCls);
            sb.append(AttrDatasetRfm).append(dataset.getRecordFormat().toUpperCase()).append(XmlCls);
            sb.append(AttrDatasetLrl).append(dataset.getRecordLength()).append(XmlCls);
            sb.append(AttrDatasetBlk).append(dataset.getBlockSize()).append(XmlCls);
            // Only the first three letters of the space units are written, so "CYLINDERS" gives
            // "CYL" and "TRACKS" gives "TRA". Units shorter than three characters throw
            // StringIndexOutOfBoundsException.
            sb.append(AttrDatasetUni).append(dataset.getSpaceUnits().substring(0, 3).toUpperCase())
                    .append(XmlCls);
            sb.append(AttrDatasetPri).append(dataset.getPrimaryQuantity()).append(XmlCls);
            sb.append(AttrDatasetSec).append(dataset.getSecondaryQuantity()).append(XmlCls);
            sb.append(AttrDatasetDir).append(dataset.getDirectoryBlocks()).append(XmlCls);

            bw.write(String.format(TagDataset, sb.toString()));
        }

        /*
         * We only include the target entries if they are requested.
         */
        if (!task.getSkipTargets()) {

            /*
             * Process the distribution target library entries last.
             */
            for (String datasetKey : packagingDatasets) {

                // Runs only when target entries are not skipped. The tlib entries are taken from
                // the same ordered dataset keys as the dlib pass.
                IPackagingDataset dataset = packagingDatasetMap.get(datasetKey);

                if (!dataset.isTlib() || !dataset.hasTlibFmid(fmidKey)) { // not a tlib or not fmid
                    continue;
                }

                String lib = (dataset.isPrefixDSN() ? dataset.getDsName().toUpperCase()
                        : dataset.toLibraryName());
                // For target libraries, type 0 maps to PDSE and every other value to PO, so PS
                // never appears here.
                String fmt = (dataset.getDsType() == 0 ? DatasetFmtPDSE : DatasetFmtPO);

                /*
                 * Write dataset tlib contents.
                 */
                StringBuilder sb = new StringBuilder();
                sb.append(AttrDatasetLib).append(lib).append(XmlCls);
                sb.append(AttrDatasetFmt).append(fmt).append(XmlCls);
                sb.append(AttrDatasetRfm).append(dataset.getRecordFormat().toUpperCase())
                        .append(XmlCls);
                sb.append(AttrDatasetLrl).append(dataset.getRecordLength()).append(XmlCls);
                sb.append(AttrDatasetBlk).append(dataset.getBlockSize()).append(XmlCls);
                // The same three-letter truncation as for dlibs, for example "TRACKS" gives "TRA".
                sb.append(AttrDatasetUni).append(dataset.getSpaceUnits().substring(0, 3).toUpperCase())
                        .append(XmlCls);
                sb.append(AttrDatasetPri).append(dataset.getPrimaryQuantity()).append(XmlCls);
                sb.append(AttrDatasetSec).append(dataset.getSecondaryQuantity()).append(XmlCls);
                sb.append(AttrDatasetDir).append(dataset.getDirectoryBlocks()).append(XmlCls);

                bw.write(String.format(TagDataset, sb.toString()));
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), packagingFmidItemMap.get(fmidKey).getName());
        }
    }

    /**
     * Close the driver package dlibs element to our XML output file.
     * 
     */
    private void closeDlibsElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Closes the dlibs element under the same ignore and referenced guards as
        // buildDlibsElement.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        bw.write(TagDlibsEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Close the driver package logic element to our XML output file.
     * 
     */
    private void closeLogicElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Closes the logic element under the same guards as buildLogicElement.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        bw.write(TagLogicEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Close the driver package media element to our XML output file.
     * 
     */
    private void closeMediaElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Closes the media element under the same guards as buildMediaElement.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        bw.write(TagMediaEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Close the driver package function element to our XML output file.
     * 
     */
    private void closeFunctionElement(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Closes the function element under the same guards as buildFunctionElement.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not build element if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not build element if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        bw.write(TagFunctionEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Close the driver item element for MCSCPYRT to our XML output file.
     * 
     */
    private void closeItemElementMcscpyrt(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Closes the tag from buildItemElementMcscpyrt. The two guards must stay identical to it.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process MCSCPYRT item if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not process MCSCPYRT item if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        bw.write(TagItemEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Close the driver item element for JCLIN with identifier but not in source to our XML output
     * file.
     * 
     */
    private void closeItemElementJclin(BufferedWriter bw, String fmidKey)
            throws TeamRepositoryException, IOException {
        // Closes the tag from buildItemElementJclin. The four guards must stay identical to it.
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process JCLIN item if the FMID is ignored.
         */
        if (packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }

        /*
         * Do not process JCLIN item if the FMID is not referenced.
         */
        if (!packagingFmidItemMap.get(fmidKey).isReferenced()) {
            return;
        }

        /*
         * Do not process JCLIN item if JCLIN ID is null.
         */
        if (!packagingFmidItemMap.get(fmidKey).hasJclinId()) {
            return;
        }

        /*
         * Do not process JCLIN if it is in source.
         */
        if (packagingFmidItemMap.get(fmidKey).isJclinInSource()) {
            return;
        }

        bw.write(TagItemEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Close the driver item element to our XML output file.
     * 
     */
    private void closeItemElement(BufferedWriter bw, IPackagingItem item)
            throws TeamRepositoryException, IOException {
        // Writes the end tag that buildItemElement opened. The guards and the JCLIN condition must
        // stay identical to it, or the item elements stop pairing.
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        /*
         * Do not process item if we are not shipping the item.
         */
        if (!item.isShipped()) {
            return;
        }

        /*
         * Do not process item if ignore is set.
         */
        if (item.isIgnore()) {
            return;
        }

        /*
         * Do not process item if the item class is not found.
         */
        if (!task.isClass(item)) {
            return;
        }

        String fmidKey = item.getFmid().getUuid();

        /*
         * Close packaging items that are not JCLIN.
         */
        if (!item.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {

            bw.write(TagItemEnd);

        }
        /*
         * Close packaging item JCLIN when JCLIN is in source and FMID is not ignored and
         * referenced.
         */
        else if (item.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {

            // The same three-part JCLIN test as buildItemElement, so an end tag is written exactly
            // when a start tag was.
            if (packagingFmidItemMap.get(fmidKey).isJclinInSource()
                    && !packagingFmidItemMap.get(fmidKey).isIgnore()
                    && packagingFmidItemMap.get(fmidKey).isReferenced()) {

                bw.write(TagItemEnd);
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {
            }.getName(), item.getName());
        }
    }

    /**
     * Close the driver package element to our XML output file.
     * 
     */
    private void closePackageElement(BufferedWriter bw)
            throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        // Written unconditionally, matching buildPackageElement, which also has no guards.
        bw.write(TagPackageEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Close the driver element to our XML output file.
     * 
     */
    private void closeDriverElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        // Closes the root element; it must be the last write before the writer is closed.
        bw.write(TagDriverEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Read MCS document from file and join its trimmed lines into MCS segments, 5 lines per
     * element.
     * 
     */
    private String processMcsFile(String fileElement, String fileName, String tagSta, String tagEnd)
            throws TeamRepositoryException {

        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        final int maxEntries = 5;
        int i = 0;
        String line;
        // The name goes through task.getResolvedValue before lookup. The error messages below
        // report the name as given, not the resolved value.
        String file = task.getResolvedValue(fileName);

        StringBuilder sb = new StringBuilder();

        BufferedReader br = null;

        File mcsFile;

        // A relative path is resolved against the task base directory; an absolute path is used as
        // is.
        if (FileUtilities.isRelative(file)) { // relative path
            /*
             * Resolve a relative path against the base directory.
             */
            mcsFile = FileUtilities.getCanonicalFile(task.getBasedir(), file);

        } else {
            mcsFile = new File(file);
        }

        /*
         * Check for MCS file existence and accessability.
         */
        if (!mcsFile.exists()) {
            // A missing or unreadable MCS file aborts the build; it is never silently skipped.
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND, fileElement, fileName));
        }

        if (!mcsFile.canRead()) {
            throw new TeamRepositoryException(
                    NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE, fileElement, fileName));
        }

        try {
            br = new BufferedReader(new FileReader(mcsFile));
            // The first start tag is written before any line is read, so every path through the
            // loop ends inside an open element that 2519 closes.
            sb.append(tagSta);

            while ((line = br.readLine()) != null) {

                // Blank lines still count toward the five per element, and each adds an empty
                // entry between separators.
                sb.append(line.trim()); // remove leading and trailing space characters
                i += 1;

                // peek at the next line and reset for the next line check
                br.mark(80); // mark position before peeking
                // Reads one line ahead to learn whether the current line is the last. The reset at
                // the end of the loop rewinds to the mark, so the peeked line is read again as the
                // next current line. The last line therefore never gets a trailing space or an
                // extra start tag.
                if (br.readLine() != null) { // never on last line, start new line
                    // Lines are grouped five per element. After the fifth line the element is
                    // closed and a new one opened. For seven lines L1 to L7 the result is tagSta
                    // L1 L2 L3 L4 L5 tagEnd tagSta L6 L7 tagEnd.
                    if (i < maxEntries) {
                        sb.append(" ");
                    } else {
                        i = 0;
                        sb.append(tagEnd);
                        sb.append(tagSta);
                    }
                }
                // Rewinds to the mark taken before the peek, so the loop condition reads the
                // peeked line as the next current line.
                br.reset();
            }
            // Closes the last open element. A file with no lines still yields one empty element,
            // tagSta directly followed by tagEnd.
            sb.append(tagEnd);
        } catch (IOException e) {
            // Read failures are rethrown as TeamRepositoryException, which aborts the whole driver
            // build.
            throw new TeamRepositoryException(e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // An exception thrown while closing replaces any exception already in flight from
                // the read loop.
                throw new TeamRepositoryException(e);
            }
        }

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }

        return sb.toString();
    }

    /**
     * Split MCS list into words by white space, 5 words per element.
     * 
     */
    private String processMcsList(String mcsList, String tagSta, String tagEnd)
            throws TeamRepositoryException {

        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        int j;

        final int maxEntries = 5;
        int i = 0;

        StringBuilder sb = new StringBuilder();

        // A run of spaces, tabs or newlines counts as one separator, so "A  B\nC" gives three
        // words.
        String[] words = mcsList.split("\\s+"); // split list by one or more white space characters

        sb.append(tagSta);

        for (j = 0; j < words.length; j++) {
            sb.append(words[j]);
            i += 1;

            // The separator decision is skipped for the last word, so output never ends with a
            // space or an empty element.
            if (j != words.length - 1) { // not last record
                // Words are grouped five per element. For "A B C D E F G" with the del tags the
                // result is two del elements, "A B C D E" and "F G", each on its own line.
                if (i < maxEntries) {
                    sb.append(" ");
                } else {
                    i = 0;
                    sb.append(tagEnd);
                    sb.append(tagSta);
                }
            }
        }

        // Closes the element left open by the start tag or by the last regroup. The caller passes
        // only non-blank lists, so this element is not empty for a list without leading white
        // space.
        sb.append(tagEnd);

        if (dbg.isTrace()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }

        return sb.toString();
    }
}
