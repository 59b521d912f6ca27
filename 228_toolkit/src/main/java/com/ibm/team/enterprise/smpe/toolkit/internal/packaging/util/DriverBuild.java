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
 * Builds the DRIVER.xml file
 */
public class DriverBuild implements IDriverBuild {

    // Implements interface IDriverBuild
	
	
	// @formatter:off
	private static final String XmlCls  = "\"";
	/**
	 * The platform line separator ends every tag line, so line endings in the generated file
	 * follow the machine running the build ("\r\n" on Windows, "\n" elsewhere), even though the
	 * content is written as UTF-8.
	 */
	private static final String XmlLine = System.lineSeparator();
	/**
	 * Tab prefixes for nesting depths one to four; each tag constant below carries its own
	 * indentation, so callers never add whitespace themselves.
	 */
	private static final String XmlTab  = "\t";
	private static final String XmlTab2 = "\t\t";
	private static final String XmlTab3 = "\t\t\t";
	private static final String XmlTab4 = "\t\t\t\t";

	/**
	 * Each template already holds its indentation and trailing line separator, and the "%s"
	 * placeholders receive an attribute string that starts with a space. For example,
	 * String.format(TagDriverSta, " compid=\"X\"") yields a line reading <driver compid="X">
	 * followed by the separator; when no attributes are passed, the tag is plain.
	 */
	private static final String TagXml          = new StringBuilder(""        ).append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(XmlLine).toString();
	private static final String TagDriverSta    = new StringBuilder(""        ).append( "<driver%s>"             ).append(XmlLine).toString();
	private static final String TagDriverEnd    = new StringBuilder(""        ).append( "</driver>"              ).append(XmlLine).toString();
	private static final String TagItemSta      = new StringBuilder(XmlTab    ).append(  "<item%s>"              ).append(XmlLine).toString();
	private static final String TagItemEnd      = new StringBuilder(XmlTab    ).append(  "</item>"               ).append(XmlLine).toString();
	private static final String TagCollector    = new StringBuilder(XmlTab2   ).append(   "<collector%s/>"       ).append(XmlLine).toString();
	private static final String TagPackageSta   = new StringBuilder(XmlTab    ).append(  "<package%s>"           ).append(XmlLine).toString();
	private static final String TagPackageEnd   = new StringBuilder(XmlTab    ).append(  "</package>"            ).append(XmlLine).toString();
	private static final String TagFunctionSta  = new StringBuilder(XmlTab2   ).append(   "<function%s>"         ).append(XmlLine).toString();
	private static final String TagFunctionEnd  = new StringBuilder(XmlTab2   ).append(   "</function>"          ).append(XmlLine).toString();
	private static final String TagMediaSta     = new StringBuilder(XmlTab3   ).append(    "<media%s>"           ).append(XmlLine).toString();
	private static final String TagMediaEnd     = new StringBuilder(XmlTab3   ).append(    "</media>"            ).append(XmlLine).toString();
	/**
	 * The relfile and logic child start tags end without a line separator, and their end tags
	 * start without indentation, so the text written between them stays on one line. A relfile
	 * comes out as four tabs, <relfile>NAME</relfile>, and then the separator.
	 */
	private static final String TagMediaRelSta  = new StringBuilder(XmlTab4   ).append(     "<relfile>"                        ).toString();
	private static final String TagMediaRelEnd  = new StringBuilder(""        ).append(      "</relfile>"                      ).append(XmlLine).toString();
	private static final String TagLogicSta     = new StringBuilder(XmlTab3   ).append(    "<logic>"              ).append(XmlLine).toString();
	private static final String TagLogicEnd     = new StringBuilder(XmlTab3   ).append(    "</logic>"             ).append(XmlLine).toString();
	private static final String TagLogicBfiSta  = new StringBuilder(XmlTab4   ).append(     "<basefmid>"                       ).toString();
	private static final String TagLogicBfiEnd  = new StringBuilder(""        ).append(      "</basefmid>"                     ).append(XmlLine).toString();
	private static final String TagLogicDelSta  = new StringBuilder(XmlTab4   ).append(     "<del>"                            ).toString();
	private static final String TagLogicDelEnd  = new StringBuilder(""        ).append(      "</del>"                          ).append(XmlLine).toString();
	private static final String TagLogicNprSta  = new StringBuilder(XmlTab4   ).append(     "<npr>"                            ).toString();
	private static final String TagLogicNprEnd  = new StringBuilder(""        ).append(      "</npr>"                          ).append(XmlLine).toString();
	private static final String TagLogicPreSta  = new StringBuilder(XmlTab4   ).append(     "<pre>"                            ).toString();
	private static final String TagLogicPreEnd  = new StringBuilder(""        ).append(      "</pre>"                          ).append(XmlLine).toString();
	private static final String TagLogicReqSta  = new StringBuilder(XmlTab4   ).append(     "<req>"                            ).toString();
	private static final String TagLogicReqEnd  = new StringBuilder(""        ).append(      "</req>"                          ).append(XmlLine).toString();
	private static final String TagLogicSupSta  = new StringBuilder(XmlTab4   ).append(     "<sup>"                            ).toString();
	private static final String TagLogicSupEnd  = new StringBuilder(""        ).append(      "</sup>"                          ).append(XmlLine).toString();
	private static final String TagLogicVerSta  = new StringBuilder(XmlTab4   ).append(     "<ver>"                            ).toString();
	private static final String TagLogicVerEnd  = new StringBuilder(""        ).append(      "</ver>"                          ).append(XmlLine).toString();
	private static final String TagDlibsSta     = new StringBuilder(XmlTab3   ).append(    "<dlibs>"              ).append(XmlLine).toString();
	private static final String TagDlibsEnd     = new StringBuilder(XmlTab3   ).append(    "</dlibs>"             ).append(XmlLine).toString();
	private static final String TagDataset      = new StringBuilder(XmlTab4   ).append(     "<dataset%s/>"        ).append(XmlLine).toString();



    // Define attribute quotes
	private static final String AttrDriverCompid  =  " compid=\"";
	/**
	 * Each attribute opener ends with an opening quote; the caller appends the value and then
	 * XmlCls to close it, so every append chain must end with XmlCls or the generated XML is
	 * malformed.
	 */
	private static final String AttrDriverHost    =  " host=\"";
	private static final String AttrDriverName    =  " name=\"";
	private static final String AttrDriverSmodpfx =  " smodpfx=\"";
	private static final String AttrDriverSrel    =  " srel=\"";
	private static final String AttrDriverHlcomp  =  " hlcomp=\"";
	/**
	 * The indexed attributes are complete format strings instead: String.format(AttrItemAls, 2,
	 * "ABC") gives ' als2="ABC"', with the caller supplying the one-based position.
	 */
	private static final String AttrItemAls       =  " als%1$d=\"%2$s\"";
	private static final String AttrItemClass     =  " class=\"";
	private static final String AttrItemClbl      =  " clb1=\"";
	private static final String AttrItemCst       =  " cst%1$d=\"%2$s\"";
	private static final String AttrItemDelete    =  " delete=\"";
	private static final String AttrItemDisttype  =  " disttype=\"";
	private static final String AttrItemDoobj     =  " doobj=\"";
	private static final String AttrItemDovpl     =  " dovpl=\"";
	private static final String AttrItemFmid      =  " fmid=\"";
	private static final String AttrItemLec       =  " lec%1$d=\"%2$s\"";
	private static final String AttrItemMcsdata   =  " mcsdata=\"";
	private static final String AttrItemMod       =  " mod=\"";
	private static final String AttrItemPath      =  " path=\"";
	private static final String AttrItemSrcupd    =  " srcupd=\"";
	private static final String AttrItemTransfrm  =  " transfrm=\"";
	private static final String AttrDetailId      =  " cid=\"";
	private static final String AttrDetailBinary  =  " binary=\"";
	private static final String AttrDetailDispln  =  " displn=\"";
	private static final String AttrDetailDistname=  " distname=\"";
	private static final String AttrDetailDistlib =  " distlib=\"";
	private static final String AttrDetailFcns    =  " fcns=\"";
	private static final String AttrDetailLocation = " location=\"";
	private static final String AttrDetailParttype = " parttype=\"";
	private static final String AttrDetailShpalias = " shpalias=\"";
	private static final String AttrDetailSyslib  =  " syslib=\"";
	private static final String AttrPackageCsect  =  " csect=\"";
	private static final String AttrPackageType   =  " type=\"";
	private static final String AttrPackageRework =  " rework=\"";
	private static final String AttrFunctionDesc  =  " desc=\"";
	private static final String AttrFunctionFmid  =  " fmid=\"";
	private static final String AttrMediaAutosep  =  " autosep=\"";
	private static final String AttrDatasetLib    =  " lib=\"";
	private static final String AttrDatasetFmt    =  " fmt=\"";
	private static final String AttrDatasetRfm    =  " rfm=\"";
	private static final String AttrDatasetLrl    =  " lrl=\"";
	private static final String AttrDatasetBlk    =  " blk=\"";
	private static final String AttrDatasetUni    =  " uni=\"";
	private static final String AttrDatasetPri    =  " pri=\"";
	private static final String AttrDatasetSec    =  " sec=\"";
	private static final String AttrDatasetDir    =  " dir=\"";


    // Define element text
	private static final String ClassJclin        = "JCLIN";
	private static final String ClassMcscpyrt     = "MCSCPYRT";
	private static final String CollectorSrc      = "SRC";
	/**
	 * The dataset fmt values are chosen from the dataset type code in buildDatasetElements: 0
	 * gives PDSE, 1 gives PO, and any other code gives PS for distribution libraries, while target
	 * libraries get PO for any code other than 0.
	 */
	private static final String DatasetFmtPDSE    = "PDSE";                      
	private static final String DatasetFmtPO      = "PO";
	private static final String DatasetFmtPS      = "PS";
	/**
	 * Fixed value written as the doobj attribute of every MCSCPYRT item.
	 */
	private static final String Doobj0            = "0";

    // Declare instance data members

	private final IDebugger dbg;                                      //: Debugger
	
	/**
	 * The runtime class's simple name, passed as the first element of every Debug trace array.
	 */
	private final String simpleName;

	/**
	 * The source of every option, path and packaging collection read here; the builder writes only
	 * to the dataset objects it reaches through this task.
	 */
	private final AbstractDriverTask task;

	//: the lists are sorted only when the task asks for sorted content
	private List<String>                 packagingDatasets;           //: IPackagingDataset   - keys
	/**
	 * These five fields stay null until buildDriverXmlFile fills them, and every private builder
	 * reads them, so no builder can run before that assignment. FMID keys are UUID strings, the
	 * same value as item.getFmid().getUuid().
	 */
	private List<String>                 packagingFmidList;           //: IPackagingFmidItem  - keys
	private List<IPackagingItem>         packagingItemList;           //: IPackagingItem      - collection
	/**
	 * Keyed the same way as packagingDatasets; the syslib check in buildCollectorElements looks up
	 * a dataset's item UUID value in this map.
	 */
	private Map<String, IPackagingDataset> packagingDatasetMap;
	private Map<String, IPackagingFmidItem> packagingFmidItemMap;

    /**
     * Stores the task and debugger; dbg must be non-null, because isFlow is called on it right
     * away. Debug.setup runs only when flow tracing is on.
     */
    public DriverBuild(AbstractDriverTask task, IDebugger dbg){
    	
    	this.task = task;
    	
    	this.dbg  = dbg;
    	
        this.simpleName = this.getClass().getSimpleName();

        if(dbg.isFlow()){
                                                        Debug.setup(dbg, new String[]{simpleName});
        }
    } //end constructor
    
    
    
    /**
     * Produces no output; only enters and leaves a flow trace.
     */
    public void beginDriverXmlFile() 
    	throws TeamRepositoryException, IOException{
    	if(dbg.isFlow()){
    	                                                Debug.enter(dbg, new String[]{simpleName, new MethodName(){}.getName()});
    	}
    	
    	if(dbg.isFlow()){
    	                                                Debug.leave(dbg, new String[]{simpleName, new MethodName(){}.getName()});
    	}
    	
    } //end method



    /**
     * Fills the shared lists and maps, prepares the target file, and then writes the whole
     * document in one pass; any builder failure ends the pass with an exception.
     */
    public void buildDriverXmlFile() 
    	throws TeamRepositoryException, IOException{
    	if(dbg.isFlow()){
    	                                                Debug.enter(dbg, new String[]{simpleName, new MethodName(){}.getName()});
    	}

    	// With sorting on, the task supplies presorted key lists and a sorted item list; otherwise
    	// the key lists are copies of the maps' key sets, in whatever order those maps iterate.
    	if(task.isSortContent()){
    		//each of these should have a sorted key list available:
    		packagingDatasets = task.getPackagingLibrarySortedKeySet();
    		packagingFmidList = task.getPackagingFmidItemSortedKeySet();
    		packagingItemList = task.getPackagingItemListSorted();
    	}
    	else{
    		//take the keys from the maps as they are
    		packagingDatasets = new ArrayList<String>(task.getPackagingDatasetMap().keySet());
    		packagingFmidList = new ArrayList<String>(task.getPackagingFmidItemMap().keySet());
    		packagingItemList = task.getPackagingItemList();
    	}
		// The maps come from the task in both branches, so lookups by key work the same whether or
		// not the lists were sorted.
		packagingDatasetMap = task.getPackagingDatasetMap();
		packagingFmidItemMap = task.getPackagingFmidItemMap();

    	
        //  Define the XML Output
    	
        File xmlFolder;

        // A relative driver folder is resolved against the task's base directory through a
        // canonical path, so a folder of "out" under a base directory of "/work" becomes
        // "/work/out"; an absolute folder is used as given.
        if(FileUtilities.isRelative(this.task.getDriverFolder())){
            xmlFolder = new File(FileUtilities.getCanonicalPath(this.task.getBasedir(), this.task.getDriverFolder()));
        }
        else{
            xmlFolder = new File(this.task.getDriverFolder());
        }

        // The file name comes from the task and is placed inside the resolved folder.
        File xmlFile = new File(xmlFolder, this.task.getDriverFile());

        // mkdirs runs only when the folder is absent; if it fails, the exception message carries
        // only the folder's last name component, not the full path.
        if(!xmlFolder.exists() && !xmlFolder.mkdirs()){
            final TeamRepositoryException e = new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_MKDIRS, xmlFolder.getName()));
            throw e;
        }

        // createNewFile runs only when the file is absent. An existing file is reused, and the
        // FileOutputStream below truncates it, so earlier content is replaced, not appended to.
        if(!xmlFile.exists() && !xmlFile.createNewFile()){
            final TeamRepositoryException e = new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_CREATE, xmlFile.getName()));
            throw e;
        }

        // A file that exists but is read-only stops the build here, before any stream is opened.
        if(!xmlFile.canWrite()){
            final TeamRepositoryException e = new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FAILED_WRITE, xmlFile.getName()));
            throw e;
        }

        // try-with-resources closes the writer even when a builder throws, and closing flushes it,
        // so a failure leaves a partial document on disk. The UTF-8 writer matches the encoding
        // declared in TagXml.
        try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"))){
        	
        	this.buildXmlElement(bw);

			this.buildDriverElement(bw);

			// Each item goes through an open, collectors, close sequence. All three methods apply
			// the same shipped, ignore and class filters, so a filtered item writes nothing at
			// all, and an item that opens also closes.
			for(IPackagingItem packageItem : packagingItemList){
                this.buildItemElement(bw, packageItem);
                	this.buildCollectorElements(bw, packageItem);
                this.closeItemElement(bw, packageItem);
            } 

			// One JCLIN item per FMID key, gated by the task option or the FMID's own override;
			// inside, the three calls repeat identical FMID checks, so all of them write or none
			// do.
			for(String fmidKey : packagingFmidList){
				// The JCLIN item is built when the option is set or the FMID overrides it
				if(this.task.isOptionBuildElementsJclin()
						|| packagingFmidItemMap.get(fmidKey).isJclinOverride() ){
						// These JCLIN items cover FMIDs whose JCLIN is not kept in source; FMIDs
						// with JCLIN in source get their JCLIN item from the item loop above
						// instead.
						this.buildItemElementJclin(bw, fmidKey);
							this.buildCollectorElementJclin(bw, fmidKey);
						this.closeItemElementJclin(bw, fmidKey);
				}
			}
				
			// The option is rechecked for every key, but it does not vary within the loop. The
			// open and close calls test only ignore and referenced, while the collector also needs
			// an MCSCPYRT id, so an FMID without one gets an item with no collector.
			for(String fmidKey : packagingFmidList){
				if(this.task.isOptionBuildElementsMcscpyrt()){
					this.buildItemElementMcscpyrt(bw, fmidKey);
						this.buildCollectorElementMcscpyrt(bw, fmidKey);
					this.closeItemElementMcscpyrt(bw, fmidKey);
				}
			}

			// When the package option is off, the document holds only items; the function, media,
			// logic and dlibs sections are written only inside this element.
			if(this.task.isOptionBuildElementsPackage()){
			 	this.buildPackageElement(bw);

				// Each FMID yields a function element with media, logic and dlibs children in that
				// fixed order. Every method in the sequence skips ignored or unreferenced FMIDs,
				// so such an FMID contributes nothing between the package tags.
				for(String fmidKey : packagingFmidList){
					this.buildFunctionElement(bw, fmidKey);
						this.buildMediaElement(bw, fmidKey);
							this.buildRelfileElements(bw, fmidKey);
						this.closeMediaElement(bw, fmidKey);
						this.buildLogicElement(bw, fmidKey);
							this.buildLogicBfiElements(bw, fmidKey);
							this.buildLogicDelElements(bw, fmidKey);
							this.buildLogicNprElements(bw, fmidKey);
							this.buildLogicPreElements(bw, fmidKey);
							this.buildLogicReqElements(bw, fmidKey);
							this.buildLogicSupElements(bw, fmidKey);
							this.buildLogicVerElements(bw, fmidKey);
						this.closeLogicElement(bw, fmidKey);
						this.buildDlibsElement(bw, fmidKey);
							this.buildDatasetElements(bw, fmidKey);
						this.closeDlibsElement(bw, fmidKey);
					this.closeFunctionElement(bw, fmidKey);
				}

				this.closePackageElement(bw);
			}

			// The driver element is closed last in both branches, so its end tag follows the
			// package element when one is written.
			this.closeDriverElement(bw);
        }
    	
    	
    	if(dbg.isFlow()){
    	                                                Debug.leave(dbg, new String[]{simpleName, new MethodName(){}.getName()});
    	}
    } //end method



    /**
     * Produces no output; only enters and leaves a flow trace.
     */
    public void writeDriverXmlFile() 
    	throws TeamRepositoryException, IOException{
    	if(dbg.isFlow()){
    	                                                Debug.enter(dbg, new String[]{simpleName, new MethodName(){}.getName()});
    	}
    	
    	if(dbg.isFlow()){
    	                                                Debug.leave(dbg, new String[]{simpleName, new MethodName(){}.getName()});
    	}
    	
    } //end method



    /**
     * Write the opening XML element
     * generate first line
     */
    private void buildXmlElement(BufferedWriter bw) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
		}
        
        // The declaration is always the first line, written before any other content.
        bw.write(TagXml);
          
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end buildXmlElement() 



    /**
     * Write the DRIVER XML element
     * generate second line
     */
    private void buildDriverElement(BufferedWriter bw) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                           
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        StringBuilder sb = new StringBuilder();

        // Every attribute value is uppercased through toUpperCase, so each of the six values from
        // the version and task must be non-null. Attributes appear in the fixed order compid,
        // hlcomp, host, name, smodpfx, srel.
        IPackagingVersion version = this.task.getPackagingVersion();
        sb.append(AttrDriverCompid ) .append(version  .getComponentId()    .toUpperCase()).append(XmlCls);
        sb.append(AttrDriverHlcomp ) .append(version  .getComponentPrefix().toUpperCase()).append(XmlCls);
        sb.append(AttrDriverHost   ) .append(this.task.getHostName()       .toUpperCase()).append(XmlCls);
        sb.append(AttrDriverName   ) .append(this.task.getDriverName()     .toUpperCase()).append(XmlCls);
        sb.append(AttrDriverSmodpfx) .append(version  .getUsermodPrefix()  .toUpperCase()).append(XmlCls);
        sb.append(AttrDriverSrel   ) .append(version  .getSystemRelease()  .toUpperCase()).append(XmlCls);

        // The attribute string fills the single placeholder in the driver start tag; the driver
        // element stays open until closeDriverElement.
        bw.write(String.format(TagDriverSta, sb.toString()));

        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end method



    /**
     * Write the opening ITEM XML element
     * 
     * Ignored, non-shipped and class-excluded items are skipped.
     */
    private void buildItemElement(BufferedWriter bw, IPackagingItem item) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        // The same three filters open buildCollectorElements and closeItemElement; all three
        // methods must agree on skipping, or an item gets an unmatched tag.
        if(!item.isShipped() ){ //non-shipped items are not included
            return;
        }
        if( item.isIgnore()     ){
            return;
        }
        if(!this.task.isClass(item)             ){ //exclude by class
            return;
        }

        // The item's own FMID (not any detail override) selects its FMID entry. The key must exist
        // in packagingFmidItemMap, since the entry is dereferenced without a null check.
        String fmidKey = item.getFmid().getUuid();

        // Non-JCLIN items always open here. JCLIN items open only in the else branch, and only
        // when their FMID keeps JCLIN in source and is referenced and not ignored; otherwise
        // nothing is written.
        if(!item.getItemtype().equals(Itemtype.JCLIN_LITERAL)){ //JCLIN literal members are handled below
                      
        	// The class comes from the explicit clazz when one is set and from the MCS class name
        	// otherwise, so the "unknown" start value is replaced on both paths.
        	String itemclass = "unknown";
        	if (item.hasClazz()) {
        		itemclass  = item.getClazz();
        	} else {
        		itemclass = item.getMcsclass().getName();
        	}
           
            // NOTE: Ignore defaulted attributes
            boolean skipDeleted   = this.task.isSkipDefault() &&  item.getDeleted()  .equals(IPackagingElements.EDEFAULT_LANGUAGE_DELETED);
            // These flags are true only when the task's skip-default option is on and the item's
            // value equals the model default. In that case the delete, transfrm, srcupd and dovpl
            // attributes are left out; otherwise they are written even when they hold default
            // values.
            boolean skipTransform = this.task.isSkipDefault() &&  item.getTransform().equals(IPackagingElements.EDEFAULT_LANGUAGE_TRANSFORM);
            boolean skipUpdated   = this.task.isSkipDefault() &&  item.getUpdated()  .equals(IPackagingElements.EDEFAULT_LANGUAGE_UPDATED);
            boolean skipVpl       = this.task.isSkipDefault() &&  item.getVpl()      .equals(IPackagingElements.EDEFAULT_LANGUAGE_VPL);

            // Empty lists by default, so items without aliases, csects or LE parameters add no
            // indexed attributes. Aliases and csects split on commas, and LE parameters split on
            // semicolons in the toAncientFormat text; split does not trim, so "A, B" gives
            // als1="A" and als2=" B".
            List<String> aliasList = new ArrayList<String>();
            List<String> csectList = new ArrayList<String>();
            List<String> lparmList = new ArrayList<String>();
            if(item.hasAlias()){
                aliasList = new ArrayList<String>(Arrays.asList(item.getAlias().split(",")));
            }
            if(item.hasCsect()){
                csectList = new ArrayList<String>(Arrays.asList(item.getCsect().split(",")));
            }
            if(item.hasLeparm()){
                lparmList = new ArrayList<String>(Arrays.asList(item.toAncientFormat().split(";")));
            }            
            // The FMID name is looked up from the shared map and uppercased for the fmid
            // attribute.
            String fmidName = this.packagingFmidItemMap.get(fmidKey).getName().toUpperCase();

            StringBuilder sb = new StringBuilder();
            sb.append(AttrItemClass).append(itemclass.toUpperCase()).append(XmlCls);
            // The mod attribute uses the explicit module name when present and the item's derived
            // name otherwise, uppercased in both cases.
            if(item.hasModule()){
              	sb.append(AttrItemMod).append(item.getModule().toUpperCase()).append(XmlCls);
            }
            else{
              	sb.append(AttrItemMod).append(item.toName().toUpperCase()).append(XmlCls);            	
            }
            sb.append(AttrItemFmid).append(fmidName).append(XmlCls);
            if(!skipDeleted  ){
                sb.append(AttrItemDelete) .append(Verification.toOneZero(item.getDeleted().booleanValue())).append(XmlCls);
            }
            if(item.hasDisttype()){
                sb.append(AttrItemDisttype) .append(item.getDisttype().getName() ).append(XmlCls);
            }
            if(item.hasHfsdata()){
                sb.append(AttrItemMcsdata)  .append(item.getHfsdata().getName() ).append(XmlCls);
            }
            if(item.hasHfspath()){
                sb.append(AttrItemPath)     .append(item.getHfspath() ).append(XmlCls);
            }
            if(!skipTransform){
                sb.append(AttrItemTransfrm).append(Verification.toOneZero(item.getTransform().booleanValue())).append(XmlCls);
            }
            if(!skipUpdated  ){
                sb.append(AttrItemSrcupd  ).append(Verification.toOneZero(item.getUpdated  ().booleanValue())).append(XmlCls);
            }
            if(!skipVpl      ){
                sb.append(AttrItemDovpl   ).append(Verification.toOneZero(item.getVpl      ().booleanValue())).append(XmlCls);
            }
            // Positions start at 1, so aliases "X,Y" become ' als1="X" als2="Y"'; csects follow
            // the same numbering.
            if(aliasList.size() > 0){
                for(int i=0; i<aliasList.size(); i++){
                    sb.append(String.format(AttrItemAls, i+1, aliasList.get(i).toUpperCase()));
                }
            }
            if(csectList.size() > 0){
                for(int i=0; i<csectList.size(); i++){
                    sb.append(String.format(AttrItemCst, i+1, csectList.get(i).toUpperCase()));
                }
            }            
            // LE parameters keep their case for items with HFS data and are uppercased for all
            // others, so "parm=x" is written unchanged for HFS items and as "PARM=X" for the rest.
            if(item.hasHfsdata()){ //keep the case of the parameters
                if(lparmList.size() > 0){
                    for(int i=0; i<lparmList.size(); i++){
                        sb.append(String.format(AttrItemLec, i+1, lparmList.get(i)));
                    }
                }            
            }
            else{
                if(lparmList.size() > 0){
                    for(int i=0; i<lparmList.size(); i++){
                        sb.append(String.format(AttrItemLec, i+1, lparmList.get(i).toUpperCase()));
                    }
                }
            }

            // The item start tag is written without a close; closeItemElement, called after the
            // collectors, supplies it.
            bw.write(String.format(TagItemSta, sb.toString()));
        }
        else if(item.getItemtype().equals(Itemtype.JCLIN_LITERAL) 
        		&& this.packagingFmidItemMap.get(fmidKey).isJclinInSource()
				&& this.packagingFmidItemMap.get(fmidKey).isIgnore() == false
				&& this.packagingFmidItemMap.get(fmidKey).isReferenced() == true){ //JCLIN member kept in source for a referenced FMID

        	// In-source JCLIN items use the FMID name for both mod and fmid, and they carry clb1
        	// instead of the per-item attributes.
        	String fmidName = this.packagingFmidItemMap.get(fmidKey).getName().toUpperCase();
            // The JCLIN calllibs flag becomes "true" or "false", goes through
            // Verification.toYesNo, and is then uppercased.
            String fmidClbl = Verification.toYesNo(Boolean.toString(this.packagingFmidItemMap.get(fmidKey).isJclinCalllibs())).toUpperCase();

            StringBuilder sb = new StringBuilder();
            sb.append(AttrItemClass).append(ClassJclin).append(XmlCls);
            sb.append(AttrItemMod  ).append(fmidName ).append(XmlCls);
            sb.append(AttrItemFmid ).append(fmidName ).append(XmlCls);
            sb.append(AttrItemClbl ).append(fmidClbl ).append(XmlCls);
                
            bw.write(String.format(TagItemSta, sb.toString()));
        }

        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), item.getName()});
        }
    } //end buildItemElement()  



    /**
     * Write the opening ITEM element for a JCLIN that is not kept in source
     * @param bw
     * @param fmidKey
     * @throws TeamRepositoryException
     * @throws IOException
     */
    private void buildItemElementJclin(BufferedWriter bw, String fmidKey) 
    	throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
        
        // The same four tests, in the same sense, guard buildCollectorElementJclin and
        // closeItemElementJclin, so for each FMID the JCLIN item is written whole or not at all.
        // Here the FMID must have a JCLIN id and must not keep JCLIN in source.
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()     ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).hasJclinId()   ){ //no jclin ID signals jclin content not available
            return;
        }
        if( this.packagingFmidItemMap.get(fmidKey).isJclinInSource() ){ //do not build if jclin exists in source
            return;
        }

        // The JCLIN item is written with the same attribute set and order as the in-source JCLIN
        // branch of buildItemElement.
        String fmidName = this.packagingFmidItemMap.get(fmidKey).getName().toUpperCase();
        String fmidClbl = Verification.toYesNo(Boolean.toString(this.packagingFmidItemMap.get(fmidKey).isJclinCalllibs())).toUpperCase();

        StringBuilder sb = new StringBuilder();
        sb.append(AttrItemClass).append(ClassJclin).append(XmlCls);
        sb.append(AttrItemMod  ).append(fmidName ).append(XmlCls);
        sb.append(AttrItemFmid ).append(fmidName ).append(XmlCls);
        sb.append(AttrItemClbl ).append(fmidClbl ).append(XmlCls);

        bw.write(String.format(TagItemSta, sb.toString()));

        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildItemElementJclin  



    /**
     * Write the opening ITEM element for the MCSCPYRT member
     * @param bw
     * @param fmidKey
     * @throws TeamRepositoryException
     * @throws IOException
     */
    private void buildItemElementMcscpyrt(BufferedWriter bw, String fmidKey) 
    	throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        // Only ignore and referenced are tested; closeItemElementMcscpyrt applies the same two
        // tests, so the start and end tags stay paired.
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()     ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }

        String fmidName = this.packagingFmidItemMap.get(fmidKey).getName().toUpperCase();

        StringBuilder sb = new StringBuilder();
        sb.append(AttrItemClass ).append( ClassMcscpyrt).append(XmlCls);
        sb.append(AttrItemMod   ).append( fmidName     ).append(XmlCls);
        sb.append(AttrItemFmid  ).append( fmidName     ).append(XmlCls);
        // doobj is fixed at "0" for every MCSCPYRT item.
        sb.append(AttrItemDoobj ).append( Doobj0       ).append(XmlCls);

        bw.write(String.format(TagItemSta, sb.toString()));

        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildItemElementMcscpyrt()  



    /**
     * Write the ITEM/COLLECTOR child XML elements
     */
    private void buildCollectorElements(BufferedWriter bw, IPackagingItem item) 
    	throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        // These filters match buildItemElement, so collectors are written only inside an item that
        // was actually opened.
        if(!item.isShipped() ){ //non-shipped items are not included
            return;
        }
        if( item.isIgnore()     ){
            return;
        }
        if(!this.task.isClass(item)             ){ //exclude by class
            return;
        }

    	
        // Declared outside the detail loop, so a value can carry over between details; each branch
        // assigns distlib and location before writing them, and syslib is written only when the
        // same detail assigned it.
        String distlib  = null;
        String location = null;
        String syslib   = null;

        // The uppercased resource prefix is used for item collector locations; the JCLIN and
        // MCSCPYRT collectors pass the prefix without uppercasing it.
        String dsnPrefix = this.task.getResourcePrefix().toUpperCase();

        // A detail's FMID override wins over the item's FMID. The resulting key selects the FMID
        // name for fcns and is recorded on the datasets, and it can differ from the key
        // buildItemElement used for the same item.
        for(IPackagingDetail detail : item.getDetails()){
            IFunctionDefinition fmidDefinition = detail.getFmidoverride() == null ? (IFunctionDefinition)item.getFmid() : (IFunctionDefinition)detail.getFmidoverride();
            String fmidKey = fmidDefinition.getUuid();

        	// A detail with an extension applies only to items whose type matches it, ignoring
        	// case; "cbl" against type "CBL" matches, while a mismatch skips the detail and logs
        	// the reason in debug mode.
        	if(detail.hasExtension()){ //when extension exists
        		if (!detail.getExtension().equalsIgnoreCase(item.toType())){ //AND does not match item
        			if(this.dbg.isDebug()){
        			                                        Debug.debug(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), "skip", NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_EXT, fmidDefinition.getName(), detail.getName(), item.getFileName())});
        			}
        			continue;
        		}
        	}
        	// A folder filter works the same way, comparing the detail's folder with the name of
        	// the item's versionable folder, ignoring case.
        	if(detail.hasFolder()){ //when folder exists
        		if (!detail.getFolder().equalsIgnoreCase(item.getFolderVersionable().getName())){ //AND does not match item
                	if(this.dbg.isDebug()){
    			    	                                Debug.debug(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), "skip", NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_FLD, fmidDefinition.getName(), detail.getName(), item.getFileName())});
                	}
                    continue;
                }
       	}

    		
            // Three cases write collectors: a non-JCLIN item with a non-LST detail, a non-JCLIN
            // item with an LST detail, and a JCLIN item with a non-LST detail whose FMID keeps
            // JCLIN in source and is referenced and not ignored. JCLIN items with LST details
            // write nothing.
            if(!item.getItemtype().equals(Itemtype.JCLIN_LITERAL)){ //does not include JCLIN literal content members
                if(!detail.getId().equals(Id.LST_LITERAL)){ //does not include LST collector
                    // A missing distlib or location throws, which aborts the whole document; the
                    // writer in buildDriverXmlFile is still closed.
                    if(detail.hasDistlib()){ //all collectors must have
                        IPackagingDataset distlibDataset = (IPackagingDataset)detail.getDistlib();
                        // Datasets flagged prefixDSN contribute their full dataset name; the
                        // others use toLibraryName.
                        distlib  = distlibDataset.isPrefixDSN() ? distlibDataset.getDsName() : distlibDataset.toLibraryName();
                        // Side effect: the distlib dataset is flagged as referenced, and the FMID
                        // key is added to its dlib FMID list, before the collector line itself is
                        // written.
                        distlibDataset.setDsDlibReference(true);
                        distlibDataset.getDsDlibFmidList().add(fmidKey);

                        if(detail.hasLocation()){ //all collectors must have
                            IPackagingDataset locationDataset = (IPackagingDataset)detail.getLocation() ;
                            // The location is composed from the uppercased prefix and the item's
                            // name as the member, and the result is uppercased again when written.
                            location = locationDataset.toQuotedDsnMbr(dsnPrefix, item.toName());

                            if(detail.hasSyslib()){
                            	
                                // The syslib's UUID must be a key of packagingDatasetMap;
                                // otherwise the build stops with an error that names the item path
                                // and the detail.
                                if(!this.packagingDatasetMap.containsKey(detail.getSyslib().getItemId().getUuidValue())){ //target does not exist
                                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_SYSLIB, item.toFilePath(), detail.getName()));                                    
                                }
                                IPackagingDataset syslibDataset = (IPackagingDataset)detail.getSyslib();
                                syslib   = syslibDataset.isPrefixDSN() ? syslibDataset.getDsName() : syslibDataset.toLibraryName();
                                syslibDataset.setDsTlibReference(true);
                                syslibDataset.getDsTlibFmidList().add(fmidKey);
                            }

                            //NOTE: Ignore defaulted attributes
                            boolean skipBinary = this.task.isSkipDefault() &&  detail.getBinary() .equals(IPackagingElements.EDEFAULT_PACKAGING_BINARY);

                            //Write a line
                            String fmidName = this.packagingFmidItemMap.get(fmidKey).getName().toUpperCase();
                            
                            // The attributes are written in this order: cid, then binary (left out
                            // when skip-default is on and the value is the default), then displn,
                            // distlib, distname (the detail's name when set, otherwise the
                            // item's), fcns (the override-aware FMID name), location, parttype,
                            // and the optional shpalias and syslib.
                            StringBuilder sb = new StringBuilder();
                            sb.append(AttrDetailId      ).append(detail    .getId().getName()                  ).append(XmlCls);
                            if(!skipBinary   ){
                                sb.append(AttrDetailBinary  ).append(Verification.toOneZero(detail.getBinary().booleanValue())  ).append(XmlCls);
                            }
                            sb.append(AttrDetailDispln  ).append(detail    .getProcessor     ().getName()       ).append(XmlCls);  
                            // Here distlib and location are uppercased when written; the JCLIN
                            // in-source branch below writes them as computed.
                            sb.append(AttrDetailDistlib ).append(distlib                     .toUpperCase()   ).append(XmlCls);
                            if (detail.hasDistname()) {
                            	sb.append(AttrDetailDistname).append(detail   .getDistname().toUpperCase() ).append(XmlCls);
                            } else {
                            	sb.append(AttrDetailDistname).append(item.toName().toUpperCase() ).append(XmlCls);
                            }
                            sb.append(AttrDetailFcns    ).append(fmidName                                    ).append(XmlCls);
                            sb.append(AttrDetailLocation).append(location                    .toUpperCase()   ).append(XmlCls);
                            sb.append(AttrDetailParttype).append(detail.getMcstype().getName()                ).append(XmlCls);
                            if(detail.hasShipalias()){
                                sb.append(AttrDetailShpalias).append(detail.getShipalias().toUpperCase()      ).append(XmlCls);
                            }
                            if(detail.hasSyslib()){
                                sb.append(AttrDetailSyslib  ).append(syslib                  .toUpperCase()   ).append(XmlCls);
                            }

                            bw.write(String.format(TagCollector, sb.toString()));                    
                        }
                        else{
                            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, item.toFilePath(), detail.getName()));
                        }
                    }
                    else{
                        throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_DISTLIB, item.toFilePath(), detail.getName()));
                    }
                }
                else{ //detail is LST collector, does not have Distlib
                    // LST collectors carry only cid and location, need no distlib, and mark no
                    // datasets.
                    if(detail.hasLocation()){ //LST collector must have
                        IPackagingDataset locationDataset = (IPackagingDataset)detail.getLocation() ;
                        location = locationDataset.toQuotedDsnMbr(dsnPrefix, item.toName());

                        //Write a line
                        StringBuilder sb = new StringBuilder();
                        sb.append(AttrDetailId      ).append(detail    .getId().getName()                 ).append(XmlCls);
                        sb.append(AttrDetailLocation).append(location                    .toUpperCase()  ).append(XmlCls);

                        bw.write(String.format(TagCollector, sb.toString()));                    
                    }
                    else{
                        throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, item.toFilePath(), detail.getName()));
                    }                    
                }
            }
            else if (!detail.getId().equals(Id.LST_LITERAL) 
            		&& item.getItemtype().equals(Itemtype.JCLIN_LITERAL) 
            		&& this.packagingFmidItemMap.get(fmidKey).isJclinInSource()
            		&& this.packagingFmidItemMap.get(fmidKey).isIgnore() == false
            		&& this.packagingFmidItemMap.get(fmidKey).isReferenced() == true){ //non-LST collector of a JCLIN member kept in source
            	
            	// In-source JCLIN collectors write only cid, distlib and location, without
            	// uppercasing them, and they still record the FMID key on the distlib dataset.
            	if(detail.hasDistlib()){
            		IPackagingDataset distlibDataset = (IPackagingDataset)detail.getDistlib();
            		distlib  = distlibDataset.isPrefixDSN() ? distlibDataset.getDsName() : distlibDataset.toLibraryName();
            		distlibDataset.setDsDlibReference(true);
            		distlibDataset.getDsDlibFmidList().add(fmidKey);

            		if(detail.hasLocation()){
            			IPackagingDataset locationDataset = (IPackagingDataset)detail.getLocation() ;
            			location = locationDataset.toQuotedDsnMbr(dsnPrefix, item.toName());

            			StringBuilder sb = new StringBuilder();
            			sb.append(AttrDetailId      ).append(detail.getId().getName()).append(XmlCls);
            			sb.append(AttrDetailDistlib ).append(distlib                 ).append(XmlCls);
            			sb.append(AttrDetailLocation).append(location                ).append(XmlCls);

            			bw.write(String.format(TagCollector, sb.toString()));     
            		}
            		else{
            			throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, item.toFilePath(), detail.getName()));
            		}
            	}
            	else{
            		throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_DISTLIB, item.toFilePath(), detail.getName()));
            	}
        	}
        } //for

        
        
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), item.getName()});
        }
    } //end buildCollectorElements() 



    /**
     * Write the ITEM/COLLECTOR for JCLIN generation
     * when flag jclinInSource = Y then do not use
     */
    private void buildCollectorElementJclin(BufferedWriter bw, String fmidKey) 
    	throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        // These tests mirror buildItemElementJclin, so this collector is written exactly when that
        // method opened the JCLIN item.
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()
        		|| this.packagingFmidItemMap.get(fmidKey).isReferenced() == false
                || this.packagingFmidItemMap.get(fmidKey).hasJclinId() == false  ){ //no jclin ID signals jclin content not available
            return;
        }
        if( this.packagingFmidItemMap.get(fmidKey).isJclinInSource() ){ //do not build if jclin exists in source
            return;
        }

        // The JCLIN id serves as the member name in the location.
        String jclinId        = this.packagingFmidItemMap.get(fmidKey).getJclinId();
                String distlib  = null;
                String location = null;

                if(this.packagingFmidItemMap.get(fmidKey).hasJclinDistlib()){
                    IPackagingDataset distlibDataset = (IPackagingDataset)this.packagingFmidItemMap.get(fmidKey).getJclinDistlib();
                    // Unlike the item collectors, this branch uppercases the prefixed dataset name
                    // at once, and toLibraryName output is left as returned; the dataset is still
                    // marked with the FMID key.
                    distlib  = distlibDataset.isPrefixDSN() ? distlibDataset.getDsName().toUpperCase() : distlibDataset.toLibraryName();
                    distlibDataset.setDsDlibReference(true);
                    distlibDataset.getDsDlibFmidList().add(fmidKey);

                    if(this.packagingFmidItemMap.get(fmidKey).hasJclinLocation()){
                        IPackagingDataset locationDataset = (IPackagingDataset)this.packagingFmidItemMap.get(fmidKey).getJclinLocation() ;
                        // The resource prefix is passed without uppercasing, and the location is
                        // written as composed.
                        location = locationDataset.toQuotedDsnMbr(this.task.getResourcePrefix(), jclinId);

                        StringBuilder sb = new StringBuilder();
                        // The collector id is the fixed "SRC".
                        sb.append(AttrDetailId      ).append(CollectorSrc).append(XmlCls);
                        sb.append(AttrDetailDistlib ).append(distlib     ).append(XmlCls);
                        sb.append(AttrDetailLocation).append(location    ).append(XmlCls);

                        bw.write(String.format(TagCollector, sb.toString()));                    
                    }                                        
                    else{
                        // The error texts use the class name and the FMID name where item
                        // collectors give a file path and a detail name.
                        throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, ClassJclin, this.packagingFmidItemMap.get(fmidKey).getName()));
                    }
                }
                else{
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_DISTLIB, ClassJclin, this.packagingFmidItemMap.get(fmidKey).getName()));
                }

        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildCollectorElementJclin() 



    /**
     * Write the COLLECTOR for the MCSCPYRT member
     * 
     * @param bw
     * @param fmidKey
     * @throws TeamRepositoryException
     * @throws IOException
     */
    private void buildCollectorElementMcscpyrt(BufferedWriter bw, String fmidKey) 
    	throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        // An FMID without an MCSCPYRT id skips the collector, but the item start and end tags are
        // still written by the MCSCPYRT item methods.
        if(this.packagingFmidItemMap.get(fmidKey).isIgnore()
        		   || this.packagingFmidItemMap.get(fmidKey).isReferenced()  == false
                   || this.packagingFmidItemMap.get(fmidKey).hasMcscpyrtId() == false   ){ //no mcscpyrt ID signals mcscpyrt content not available
            return;
        }

        String mcscpyrtId = this.packagingFmidItemMap.get(fmidKey).getMcscpyrtId();
        	String location = null;

            if(this.packagingFmidItemMap.get(fmidKey).hasMcscpyrtLocation()){
                IPackagingDataset locationDataset = (IPackagingDataset)this.packagingFmidItemMap.get(fmidKey).getMcscpyrtLocation() ;
                // The location is composed from the unmodified resource prefix and the MCSCPYRT id
                // as the member; no distlib is written, and no dataset is marked.
                location = locationDataset.toQuotedDsnMbr(this.task.getResourcePrefix(), mcscpyrtId);

                StringBuilder sb = new StringBuilder();
                sb.append(AttrDetailId      ).append(CollectorSrc).append(XmlCls);
                sb.append(AttrDetailLocation).append(location    ).append(XmlCls);

                bw.write(String.format(TagCollector, sb.toString()));                
            }
            else{
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, ClassMcscpyrt, this.packagingFmidItemMap.get(fmidKey).getName()));
            }
             
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildCollectorElementMcscpyrt() 



    /**
     * Write the Package XML element 
     */
    private void buildPackageElement(BufferedWriter bw) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
        
        StringBuilder sb = new StringBuilder();

        // The type and csect are uppercased while rework is written as the task returns it; the
        // order is type, csect, rework.
        sb.append(AttrPackageType  ).append(this.task.getPackagingType().toUpperCase()).append(XmlCls);
        sb.append(AttrPackageCsect ).append(this.task.getPackagingCsect().toUpperCase()).append(XmlCls);
        sb.append(AttrPackageRework).append(this.task.getPackagingRework()            ).append(XmlCls);
        
        bw.write(String.format(TagPackageSta, sb.toString()));
                  
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end buildPackageElement()  



    /**
     * Write the opening FUNCTION element
     */
    private void buildFunctionElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
        
        // Every method of the function section begins with these same two tests, so ignored or
        // unreferenced FMIDs leave no partial function element.
        if(this.packagingFmidItemMap.get(fmidKey).isIgnore()){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced()){
            return;
        }
        
        StringBuilder sb = new StringBuilder();

        // The fmid and desc attributes are the FMID name and its function name, both uppercased.
        sb.append(AttrFunctionFmid).append(this.packagingFmidItemMap.get(fmidKey).getName().toUpperCase()        ).append(XmlCls);
        sb.append(AttrFunctionDesc).append(this.packagingFmidItemMap.get(fmidKey).getFunctionName().toUpperCase()).append(XmlCls);

        bw.write(String.format(TagFunctionSta, sb.toString()));

        if(this.dbg.isFlow()){                               
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end buildFunctionElement() 



    /**
     * Write the MEDIA element
     */
    private void buildMediaElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore()){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced()){
            return;
        }
        
        StringBuilder sb = new StringBuilder();

        // autosep="OFF" is added only when the FMID has relfiles; otherwise the media tag is
        // written with no attributes.
        if (this.packagingFmidItemMap.get(fmidKey).hasRelfiles() ) {
          sb.append(AttrMediaAutosep  )  .append("OFF").append(XmlCls);
        }
        
        bw.write(String.format(TagMediaSta, sb.toString()));

        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end buildMediaElement() 



    /**
     * Write the RELFILE child element
     */
    private void buildRelfileElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore()){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced()){
            return;
        }

        StringBuilder sb = new StringBuilder();
        // One relfile line is written per relfile dataset, always through toLibraryName (never the
        // prefixed dataset name); an empty relfile list writes an empty string.
        for(IPackagingDataset relfile : this.packagingFmidItemMap.get(fmidKey).getRelfileItems()){
            sb.append(TagMediaRelSta      ); 
            sb.append(relfile.toLibraryName());
            sb.append(TagMediaRelEnd        );
        }

        bw.write(sb.toString());
        
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }       
    } //end buildRelfileElements() 



    /**
     * Write the opening LOGIC element
     */
    private void buildLogicElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore()){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced()){
            return;
        }

        StringBuilder sb = new StringBuilder();
        // The logic start tag stays open until closeLogicElement, after all seven child groups.
        sb.append(TagLogicSta);

        bw.write(sb.toString());

        if(this.dbg.isFlow()){                               
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end buildLogicElement() 



    /**
     * Write the BASEFMID child element
     */
    private void buildLogicBfiElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        // A basefmid child is written only when the version defines a base function and the
        // current FMID is not itself the base. With base X and FMID Y, Y gets
        // <basefmid>X</basefmid>, while X gets nothing.
        if(!this.task.getPackagingVersion().hasBaseFunction()    ){
            return;
        }
        if( this.packagingFmidItemMap.get(fmidKey).isBase()      ){
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(TagLogicBfiSta); 
        sb.append(this.task.getPackagingVersion().getBaseFmidItem().getName().toUpperCase());
        sb.append(TagLogicBfiEnd     );

        bw.write(sb.toString());

        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildLogicBfiElements() 



    /**
     * Write the DEL child element
     */
    private void buildLogicDelElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        
        // Up to four sources append del children, in this order: the task file, the task list, the
        // FMID's file, and the FMID's list. The task-level entries repeat under every FMID, and
        // blank sources are skipped; the first argument to processMcsFile is only a label for
        // error messages.
        if(Verification.isNonBlank(this.task.getFmidDelFile() )){
            bw.write(this.processMcsFile("fmidDel", this.task.getFmidDelFile(), TagLogicDelSta, TagLogicDelEnd));
        }

        if(Verification.isNonBlank(this.task.getFmidDelList() )){
            bw.write(this.processMcsList(this.task.getFmidDelList(), TagLogicDelSta, TagLogicDelEnd));
        }

        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsDelFile() )){
            bw.write(this.processMcsFile("mcsdel", this.packagingFmidItemMap.get(fmidKey).getMcsDelFile(), TagLogicDelSta, TagLogicDelEnd));
        }
            
        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsDel() )){
            bw.write(this.processMcsList(this.packagingFmidItemMap.get(fmidKey).getMcsDel(), TagLogicDelSta, TagLogicDelEnd));
        }
            
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildLogicDelElements() 



    /**
     * Write the NPR child element
     */
    private void buildLogicNprElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        
        // The npr children use the same four-source order and the same rules as del.
        if(Verification.isNonBlank(this.task.getFmidNprFile() )){
            bw.write(this.processMcsFile("fmidNpr", this.task.getFmidNprFile(), TagLogicNprSta, TagLogicNprEnd));
        }

        if(Verification.isNonBlank(this.task.getFmidNprList() )){
            bw.write(this.processMcsList(this.task.getFmidNprList(), TagLogicNprSta, TagLogicNprEnd));
        }

        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsNprFile() )){
            bw.write(this.processMcsFile("mcsnpr", this.packagingFmidItemMap.get(fmidKey).getMcsNprFile(), TagLogicNprSta, TagLogicNprEnd));
        }
            
        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsNpr() )){
            bw.write(this.processMcsList(this.packagingFmidItemMap.get(fmidKey).getMcsNpr(), TagLogicNprSta, TagLogicNprEnd));
        }
            
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildLogicNprElements



    /**
     * Write the PRE child element
     */
    private void buildLogicPreElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        
        // The pre children are written the same way: the task file and list, then the FMID's own
        // file and list.
        if(Verification.isNonBlank(this.task.getFmidPreFile() )){
            bw.write(this.processMcsFile("fmidPre", this.task.getFmidPreFile(), TagLogicPreSta, TagLogicPreEnd));
        }

        if(Verification.isNonBlank(this.task.getFmidPreList() )){
            bw.write(this.processMcsList(this.task.getFmidPreList(), TagLogicPreSta, TagLogicPreEnd));
        }

        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsPreFile() )){
            bw.write(this.processMcsFile("mcspre", this.packagingFmidItemMap.get(fmidKey).getMcsPreFile(), TagLogicPreSta, TagLogicPreEnd));
        }
            
        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsPre() )){
            bw.write(this.processMcsList(this.packagingFmidItemMap.get(fmidKey).getMcsPre(), TagLogicPreSta, TagLogicPreEnd));
        }
            
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildLogicPreElements



    /**
     * Write the REQ child element
     */
    private void buildLogicReqElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        
        // The req children follow the same pattern; each source forms its own groups of at most
        // five entries.
        if(Verification.isNonBlank(this.task.getFmidReqFile() )){
            bw.write(this.processMcsFile("fmidReq", this.task.getFmidReqFile(), TagLogicReqSta, TagLogicReqEnd));
        }

        if(Verification.isNonBlank(this.task.getFmidReqList() )){
            bw.write(this.processMcsList(this.task.getFmidReqList(), TagLogicReqSta, TagLogicReqEnd));
        }

        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsReqFile() )){
            bw.write(this.processMcsFile("mcsreq", this.packagingFmidItemMap.get(fmidKey).getMcsReqFile(), TagLogicReqSta, TagLogicReqEnd));
        }
            
        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsReq() )){
            bw.write(this.processMcsList(this.packagingFmidItemMap.get(fmidKey).getMcsReq(), TagLogicReqSta, TagLogicReqEnd));
        }
            
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildLogicReqElements



    /**
     * Write the SUP child element
     */
    private void buildLogicSupElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        
        // The sup children follow the same pattern; the task-level sources appear under every
        // referenced FMID.
        if(Verification.isNonBlank(this.task.getFmidSupFile() )){
            bw.write(this.processMcsFile("fmidSup", this.task.getFmidSupFile(), TagLogicSupSta, TagLogicSupEnd));
        }

        if(Verification.isNonBlank(this.task.getFmidSupList() )){
            bw.write(this.processMcsList(this.task.getFmidSupList(), TagLogicSupSta, TagLogicSupEnd));
        }

        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsSupFile() )){
            bw.write(this.processMcsFile("mcssup", this.packagingFmidItemMap.get(fmidKey).getMcsSupFile(), TagLogicSupSta, TagLogicSupEnd));
        }
            
        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsSup() )){
            bw.write(this.processMcsList(this.packagingFmidItemMap.get(fmidKey).getMcsSup(), TagLogicSupSta, TagLogicSupEnd));
        }
            
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildLogicSupElements



    /**
     * Write the VER child element
     */
    private void buildLogicVerElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }
        
        // The ver children follow the same four-source order; a blank source adds nothing.
        if(Verification.isNonBlank(this.task.getFmidVerFile() )){
            bw.write(this.processMcsFile("fmidVer", this.task.getFmidVerFile(), TagLogicVerSta, TagLogicVerEnd));
        }

        if(Verification.isNonBlank(this.task.getFmidVerList() )){
            bw.write(this.processMcsList(this.task.getFmidVerList(), TagLogicVerSta, TagLogicVerEnd));
        }

        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsVerFile() )){
            bw.write(this.processMcsFile("mcsver", this.packagingFmidItemMap.get(fmidKey).getMcsVerFile(), TagLogicVerSta, TagLogicVerEnd));
        }
            
        if(Verification.isNonBlank(this.packagingFmidItemMap.get(fmidKey).getMcsVer() )){
            bw.write(this.processMcsList(this.packagingFmidItemMap.get(fmidKey).getMcsVer(), TagLogicVerSta, TagLogicVerEnd));
        }
            
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildLogicVerElements



    /**
     * Write the opening DLIBS element
     */
    private void buildDlibsElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
        
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced()) {
        		return;
        }

        // The dlibs start tag is written even when no dataset matches this FMID, leaving an empty
        // dlibs element.
        StringBuilder line = new StringBuilder();
     	line.append(TagDlibsSta);

        bw.write(line.toString());
        
        if(this.dbg.isFlow()){                               
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end buildDlibsElement() 



    /**
     * Write the DATASET child element
     */
    private void buildDatasetElements(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced()){
            return;
        }
        
        // Build distribution libraries first
        for(String datasetKey : this.packagingDatasets){
            IPackagingDataset dataset = this.packagingDatasetMap.get(datasetKey);
            if(!dataset.isDlib() || !dataset.hasDlibFmid(fmidKey)){ //not a distlib of this fmid
                continue;
            }
            String lib = dataset.isPrefixDSN() ? dataset.getDsName().toUpperCase() : dataset.toLibraryName();
            // The dataset type code picks the format: 0 gives PDSE, 1 gives PO, and any other
            // value gives PS.
            String fmt = (dataset.getDsType() == 0) ? DatasetFmtPDSE : (dataset.getDsType() == 1) ? DatasetFmtPO : DatasetFmtPS;
            
            StringBuilder sb = new StringBuilder();
            sb.append(AttrDatasetLib).append(lib                               ).append(XmlCls);
            sb.append(AttrDatasetFmt).append(fmt                               ).append(XmlCls);
            sb.append(AttrDatasetRfm).append(dataset.getRecordFormat   ().toUpperCase()      ).append(XmlCls);
            sb.append(AttrDatasetLrl).append(dataset.getRecordLength   ()      ).append(XmlCls);
            sb.append(AttrDatasetBlk).append(dataset.getBlockSize      ()      ).append(XmlCls);
            // Only the first three characters of the space units are kept and uppercased, so
            // "cylinders" becomes "CYL"; a value shorter than three characters makes substring
            // throw StringIndexOutOfBoundsException.
            sb.append(AttrDatasetUni).append(dataset.getSpaceUnits     ().substring(0,3).toUpperCase()).append(XmlCls);
            sb.append(AttrDatasetPri).append(dataset.getPrimaryQuantity()      ).append(XmlCls);
            sb.append(AttrDatasetSec).append(dataset.getSecondaryQuantity()    ).append(XmlCls);
            sb.append(AttrDatasetDir).append(dataset.getDirectoryBlocks()      ).append(XmlCls);

            bw.write(String.format(TagDataset, sb.toString()));
        }

        // Build target libraries
        if (!this.task.getSkipTargets() ) {
            for(String datasetKey : this.packagingDatasets){
                IPackagingDataset dataset = this.packagingDatasetMap.get(datasetKey);
                // A second pass over the same keys writes target libraries, so a dataset that is
                // both a distribution and a target library of one FMID gets two dataset lines.
                if(!dataset.isTlib() || !dataset.hasTlibFmid(fmidKey)){ //not a target library of this fmid
                    continue;
                }
                String lib = dataset.isPrefixDSN() ? dataset.getDsName().toUpperCase() : dataset.toLibraryName();
                // Target libraries have no PS case: type 0 gives PDSE, and every other type gives
                // PO.
                String fmt = (dataset.getDsType() == 0) ? DatasetFmtPDSE : DatasetFmtPO;
            
                StringBuilder sb = new StringBuilder();
                sb.append(AttrDatasetLib).append(lib                               ).append(XmlCls);
                sb.append(AttrDatasetFmt).append(fmt                               ).append(XmlCls);
                sb.append(AttrDatasetRfm).append(dataset.getRecordFormat   ().toUpperCase()      ).append(XmlCls);
                sb.append(AttrDatasetLrl).append(dataset.getRecordLength   ()      ).append(XmlCls);
                sb.append(AttrDatasetBlk).append(dataset.getBlockSize      ()      ).append(XmlCls);
                sb.append(AttrDatasetUni).append(dataset.getSpaceUnits     ().substring(0,3).toUpperCase()).append(XmlCls);
                sb.append(AttrDatasetPri).append(dataset.getPrimaryQuantity()      ).append(XmlCls);
                sb.append(AttrDatasetSec).append(dataset.getSecondaryQuantity()    ).append(XmlCls);
                sb.append(AttrDatasetDir).append(dataset.getDirectoryBlocks()      ).append(XmlCls);

                bw.write(String.format(TagDataset, sb.toString()));
            }
        }
             
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), this.packagingFmidItemMap.get(fmidKey).getName()});
        }
    } //end buildDatasetElements() 



    /**
     * Write the closing DLIBS element
     */
    private void closeDlibsElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    
        // Mirrors the tests in buildDlibsElement so the end tag pairs with its start tag.
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()) {
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced()) {
    		return;
        }

        bw.write(TagDlibsEnd);
          
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closeDlibsElement() 



    /**
     * Write the closing LOGIC element
     */
    private void closeLogicElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    
        // Mirrors buildLogicElement; skipping the close for an opened logic element would leave
        // the function element malformed.
        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }

        bw.write(TagLogicEnd);
          
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closeLogicElement() 



    /**
     * Write the closing MEDIA element
     */
    private void closeMediaElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    
        // Mirrors buildMediaElement, so media end tags appear only for FMIDs that opened one.
        if(this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if(!this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }

        bw.write(TagMediaEnd);
          
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closeMediaElement() 



    /**
     * Write the closing FUNCTION element
     */
    private void closeFunctionElement(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    
        // Mirrors buildFunctionElement; this is the last call in each FMID's function sequence.
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()    ){
            return;
        }
        if( !this.packagingFmidItemMap.get(fmidKey).isReferenced() ){
            return;
        }

        bw.write(TagFunctionEnd);

        if(this.dbg.isFlow()){    
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closeFunctionElement() 



    /**
     * Write the closing ITEM/MCSCPYRT XML elements
     */
    private void closeItemElementMcscpyrt(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        // The same two tests as buildItemElementMcscpyrt, so the item closes whether or not its
        // collector was written.
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore()    ){
            return;
        }
        if( this.packagingFmidItemMap.get(fmidKey).isReferenced() == false ){
            return;
        }
        bw.write(TagItemEnd);
            
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closeItemElementMcscpyrt() 



    /**
     * Write the closing ITEM/JCLIN XML elements
     */
    private void closeItemElementJclin(BufferedWriter bw, String fmidKey) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    
        // All four JCLIN tests are repeated here; if any of them differed from
        // buildItemElementJclin, an item end tag would be left without its start.
        if( this.packagingFmidItemMap.get(fmidKey).isIgnore() ){
            return;
        }
        if( this.packagingFmidItemMap.get(fmidKey).isReferenced() == false ){
            return;
        }
        if( this.packagingFmidItemMap.get(fmidKey).hasJclinId() == false ){
            return;
        }
        if( this.packagingFmidItemMap.get(fmidKey).isJclinInSource() ){
            return;
        }

        bw.write(TagItemEnd);
  
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closeItemElementJclin() 



    /**
     * Write the closing ITEM XML element
     */
    private void closeItemElement(BufferedWriter bw, IPackagingItem item) throws TeamRepositoryException, IOException{
        if(this.dbg.isDebug()){
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        if(!item.isShipped() ){ //non-shipped items are not included
            return;
        }
        if( item.isIgnore()     ){
            return;
        }
        if(!this.task.isClass(item)             ){ //exclude by class
            return;
        }

        // The decision matches buildItemElement: non-JCLIN items always close, and JCLIN items
        // close only under the in-source, referenced, not-ignored conditions based on the item's
        // own FMID.
        String fmidKey = item.getFmid().getUuid();

        if(!item.getItemtype().equals(Itemtype.JCLIN_LITERAL)){ //JCLIN literal members are handled below
            bw.write(TagItemEnd);
        }
        else if(item.getItemtype().equals(Itemtype.JCLIN_LITERAL) 
        		&& this.packagingFmidItemMap.get(fmidKey).isJclinInSource()
				&& this.packagingFmidItemMap.get(fmidKey).isIgnore() == false
				&& this.packagingFmidItemMap.get(fmidKey).isReferenced() == true){ //JCLIN member kept in source for a referenced FMID
            bw.write(TagItemEnd);
        }
            
        if(this.dbg.isDebug()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName(), item.getName()});
        }
    } //end closeItemElement()  



    /**
     * Write the closing PACKAGE element
     */
    private void closePackageElement(BufferedWriter bw) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
        
        // Written without checks; it is reached only when the package option opened the element.
        bw.write(TagPackageEnd);
          
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closePackageElement() 



    /**
     * Write the closing DRIVER XML element
     */
    private void closeDriverElement(BufferedWriter bw) throws TeamRepositoryException, IOException{
        if(this.dbg.isFlow()){                          
                                                        Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
        
        // The end tag closing the element opened by buildDriverElement, written last in the
        // document.
        bw.write(TagDriverEnd);
          
        if(this.dbg.isFlow()){
                                                        Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
    } //end closeDriverElement() 



    /**
     * Wrapping a mcs member for driver xml file
     *
     * This method will process an MCS member by:
     *   Trimming each line
     *   Formatting a maximum of 5 statements per line
     * 
     * 
     * @param fileElement    String
     * @param fileName       String
     * @param tagSta         String
     * @param tagEnd         String
     * @return     String
     */
    private String processMcsFile(String fileElement, String fileName, String tagSta, String tagEnd) throws TeamRepositoryException{
        if(this.dbg.isFlow()){
                                                    Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        int i = 0;
        String      line = null;
        // The configured name is first resolved by the task, and a relative result is then taken
        // against the task's base directory; error messages quote the unresolved name.
        String      file = this.task.getResolvedValue(fileName);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        
        File mcsFile;
        if(FileUtilities.isRelative(file)){
            mcsFile = FileUtilities.getCanonicalFile(this.task.getBasedir(), file);
        }
        else{
            mcsFile = new File(file);
        }

        // A missing or unreadable file stops the build, with a message carrying the caller's
        // label, such as "mcsdel", and the configured name.
        if(!mcsFile.exists()){
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND, fileElement, fileName));
        }

        if(!mcsFile.canRead()){
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE, fileElement, fileName));
        }

        try{
            // FileReader decodes with the platform default charset.
            br = new BufferedReader(new FileReader(mcsFile));
            sb.append(tagSta);

            // Each line is trimmed and counted; blank lines count as entries too, so they
            // contribute empty statements.
            while((line = br.readLine()) != null){
                sb.append(line.trim()); //leading and trailing blanks omitted
                i++;

                // Write a maximum of 5 statements on a line
                br.mark(80);
                if(br.readLine() != null){
                    // Between entries, a space is used until five are on the current element; then
                    // the element is closed and reopened. Seven lines A to G give <del>A B C D
                    // E</del> and then <del>F G</del>, on two lines.
                    if(i < 5){
                        sb.append(" ");
                    }
                    else {
                        i = 0;
                        sb.append(tagEnd);
                        sb.append(tagSta);
                    }
                }
                br.reset();
            }
            // The last element is always closed, so an empty file yields one empty element such as
            // <del></del>.
            sb.append(tagEnd);
        }
        catch(IOException e) {
            // Read failures are wrapped, so callers see only TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
        finally{
            // Closing happens in finally; a failure to close is wrapped too and replaces any
            // exception already propagating from the try block.
            try{
                if(br != null){
                    br.close();
                }
            }
            catch(IOException e){
                throw new TeamRepositoryException(e);
            }
        }

        if(this.dbg.isFlow()){
                                                    Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        return sb.toString();
    } //end method



    /**
     * Process a String built from a mcs list.
     * 
     * This method will process an MCS list by:
     *   Splitting it at whitespace
     *   Formatting a maximum of 5 strings per line
     * 
     * @param mcsList     String
     * @param tagSta      String
     * @param tagEnd      String
     * @return   String
     */
    private String processMcsList(String mcsList, String tagSta, String tagEnd) throws TeamRepositoryException{
        if(this.dbg.isFlow()){
                                                    Debug.enter(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }
        
        int i = 0;
        StringBuilder sb = new StringBuilder();
        // The list is split on runs of whitespace; trailing whitespace adds nothing, but leading
        // whitespace gives an empty first word, so " A B" yields "", "A" and "B".
        String[]      words = mcsList.split("\\s+");

        sb.append(tagSta);
        for(int j=0; j<words.length; j++){
            sb.append(words[j]);
            i++;

            // No separator follows the last word. Otherwise the five-per-element rule applies, so
            // six words give <req>A B C D E</req> followed by a second element holding F.
            if(j != words.length -1){
                // Write a maximum of 5 statements on a line
                if(i < 5){
                    sb.append(" ");
                }
                else{
                    i = 0;
                    sb.append(tagEnd);
                    sb.append(tagSta);
                }
            }
        }
        // The closing tag always ends the output, so a single word yields one element with no
        // trailing space.
        sb.append(tagEnd);

        if(this.dbg.isFlow()){
                                                    Debug.leave(this.dbg, new String[]{this.simpleName, new MethodName(){}.getName()});
        }

        return sb.toString();
    } //end method processMcsList()



} //end class
