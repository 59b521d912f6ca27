/*
 * Writes a fixed-width text report for a packaging driver: a header of driver and
 * packaging-version values, then one line per packaging detail of each item that is shipped and
 * not ignored. createDriverReport resolves the report folder against the task's base directory
 * when it is relative, and makes sure the folder and file exist and the file is writable. It then
 * either lists all records under one column header or groups them under a section per FMID that is
 * referenced and not ignored. buildItemRecord builds each line from left-padded columns whose
 * widths line up with RptHeader and RptDivide.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * This class creates the driver report.
 *
 */
public class DriverReport {

    /**
     * Left-justified minimum widths. For example, "%1$-10s" turns "ABC" into ABC plus seven
     * spaces. Longer values are not cut, so they push the later columns to the right.
     */
    private static final String Tkn1Str04 = "%1$-4s";  // $NON-NLS-1$
    private static final String Tkn1Str05 = "%1$-5s";  // $NON-NLS-1$
    private static final String Tkn1Str09 = "%1$-9s";  // $NON-NLS-1$
    private static final String Tkn1Str10 = "%1$-10s";  // $NON-NLS-1$
    private static final String Tkn1Str11 = "%1$-11s";  // $NON-NLS-1$
    private static final String Tkn1Str58 = "%1$-58s";  // $NON-NLS-1$

    /**
     * Header lines. Each one fills in a single value and ends with "\n".
     */
    private static final String RptHdrTop = "Driver Report\n\n";  // $NON-NLS-1$
    private static final String RptHdrDrv = "Name:       %1$s\n";  // $NON-NLS-1$
    private static final String RptHdrFil = "File:       %1$s\n";  // $NON-NLS-1$
    private static final String RptHdrBse = "Base:       %1$s\n";  // $NON-NLS-1$
    private static final String RptHdrRsr = "Srel:       %1$s\n";  // $NON-NLS-1$
    private static final String RptHdrRsm = "Smodpfx:    %1$s\n";  // $NON-NLS-1$
    private static final String RptHdrCid = "Component:  %1$s\n";  // $NON-NLS-1$
    private static final String RptHdrHst = "Host Name:  %1$s\n";  // $NON-NLS-1$
    private static final String RptHdrBlk = "\n";  // $NON-NLS-1$
    /**
     * Pads the FMID name to seven characters in the per-FMID section title.
     */
    private static final String RptHdrFid = "FMID: %1$-7s\n";  // $NON-NLS-1$
    private static final String RptHdrFdv = "-------------\n\n";  // $NON-NLS-1$

    /**
     * Column titles. Each title plus its trailing spaces is as wide as the pad used for that
     * column in buildItemRecord: 10 for Name, 11 for Compid, 9 for Process, FMID and Type, 4 for
     * each flag, 5 for Trn and 58 for Location.
     */
    private static final String RptHeader = "Name      Type      Compid     Distname  Alias     DLib      TLib      Process  FMID     Type     Del Vpl Bin Upd Trn  Location                                                  \n";  // $NON-NLS-1$
    private static final String RptDivide = "--------  --------  ---------  --------  --------  --------  --------  -------  -------  -------  --- --- --- --- ---  --------------------------------------------------------  \n";  // $NON-NLS-1$

    private final IDebugger dbg;
    private final String     simpleName;
    private final AbstractDriverTask task;


    public DriverReport(AbstractDriverTask task, IDebugger dbg) {
    	this.task = task;
        this.dbg = dbg;
        simpleName = getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }


    /**
     * This method creates the driver report.
     *
     */
    public void createDriverReport() throws TeamRepositoryException, IOException {
    	if (dbg.isTrace()) {
    		Debug.enter(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
    	List<IPackagingItem> packagingItemList = task.getPackagingItemListSorted();
    	Map<String, IPackagingFmidItem> packagingFmidItemMap = task.getPackagingFmidItemMap();
    	File rptFolder;
		// A relative folder is made canonical against the task's base directory; an absolute
		// folder is used as given.
		if (FileUtilities.isRelative(task.getReportFolder())) {
	    	rptFolder = new File(FileUtilities.getCanonicalPath(task.getBasedir(),task.getReportFolder()));
		}
		else {
	    	rptFolder = new File(task.getReportFolder());
		}
		File rptFile = new File(rptFolder, task.getReportFile());
		// The && short-circuits, so mkdirs runs only when the folder is missing. A failure to
		// create it is reported as a TeamRepositoryException naming the folder.
		if (!rptFolder.exists() && !rptFolder.mkdirs()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_REPORT_FAILED_MKDIRS, rptFolder.getName()));
		}
		// An existing file is kept here. The FileWriter opened below is not in append mode, so it
		// replaces the file's old content.
		if (!rptFile.exists() && !rptFile.createNewFile()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_REPORT_FAILED_CREATE, rptFile.getName()));
		}
		if (!rptFile.canWrite()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_REPORT_FAILED_WRITE, rptFile.getName()));
		}
		// Try-with-resources closes and flushes the writer even when writing a record throws.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(rptFile))) {
			bw.write(RptHdrTop);
			bw.write(String.format(RptHdrDrv, task.getDriverName().toUpperCase()));
			bw.write(String.format(RptHdrFil, task.getDriverFile()));
			bw.write(String.format(RptHdrBse, task.getPackagingVersion()
							.getBaseFunctionItem().getId().toUpperCase()));
			bw.write(String.format(RptHdrRsr, task.getPackagingVersion()
					.getSystemRelease().toUpperCase()));
			bw.write(String.format(RptHdrRsm, task.getPackagingVersion()
					.getUsermodPrefix().toUpperCase()));
			bw.write(String.format(RptHdrCid, task.getPackagingVersion()
					.getComponentId().toUpperCase()));
			bw.write(String.format(RptHdrHst, task.getHostName().toUpperCase()));
			// The task's report-by-FMID setting chooses between one flat list and one section per
			// FMID.
			if (task.isReportByFmid()) {
				buildRecordsByFmid(bw, packagingItemList, packagingFmidItemMap);
			}
			else {
				buildRecords(bw, packagingItemList, packagingFmidItemMap);
			}
		}
    	if (dbg.isTrace()) {
    		Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
    }


    /**
     * This method builds all the records.
     *
     */
    private void buildRecords(BufferedWriter bw,
                              List<IPackagingItem> packagingItemList,
                              Map<String, IPackagingFmidItem> packagingFmidItemMap)
    throws TeamRepositoryException, IOException {
    	if (dbg.isTrace()) {
    		Debug.enter(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
		bw.write(RptHdrBlk);
		bw.write(RptHeader);
		bw.write(RptDivide);
    	// Items follow the task's sorted order. Each item that is shipped and not ignored gives
    	// one call per packaging detail index, so an item with no details adds nothing.
    	for (IPackagingItem packagingItem : packagingItemList) {
    		if (packagingItem.isShipped() && !packagingItem.isIgnore()) {
        		for (int i = 0; i < packagingItem.getPackagingDetails().size(); i++) {
        			bw.write(buildItemRecord(packagingItem, i, packagingFmidItemMap));
        		}
    		}
    	}
    	if (dbg.isTrace()) {
    		Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
    }


    /**
     * This method builds all the records by FMID.
     *
     */
    private void buildRecordsByFmid(BufferedWriter bw,
                                    List<IPackagingItem> packagingItemList,
                                    Map<String, IPackagingFmidItem> packagingFmidItemMap)
    throws TeamRepositoryException, IOException {
    	if (dbg.isTrace()) {
    		Debug.enter(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
    	// Each FMID that is not ignored and is referenced gets its own title, underline, column
    	// header and divider. An FMID that matches no detail still gets an empty section.
    	for (String fmidKey : packagingFmidItemMap.keySet()) {
        	if (!packagingFmidItemMap.get(fmidKey).isIgnore() && packagingFmidItemMap.get(fmidKey).isReferenced()) {
    			bw.write(RptHdrBlk);
    			bw.write(String.format(RptHdrFid, packagingFmidItemMap.get(fmidKey).getName().toUpperCase()));
    			bw.write(RptHdrFdv);
    			bw.write(RptHeader);
    			bw.write(RptDivide);
    			for (IPackagingItem packagingItem : packagingItemList) {
    				if (packagingItem.isShipped() && !packagingItem.isIgnore()) {
        				for (int i = 0; i < packagingItem.getPackagingDetails().size(); i++) {
        					// A detail belongs to this FMID through its own override when it has
        					// one, and otherwise through the item's FMID. && binds tighter than
        					// ||, so the two cases cannot both hold. Example: item FMID X with an
        					// override Y on detail 1 lists detail 0 under X and detail 1 under Y.
        					// Details whose FMID is ignored or not referenced appear in no
        					// section.
        					if (packagingItem.getFmidoverride(i) != null && packagingItem.getFmidoverride(i).getUuid().equals(fmidKey)
        						|| packagingItem.getFmidoverride(i) == null && packagingItem.getFmid().getUuid().equals(fmidKey)) {
        				    	bw.write(buildItemRecord(packagingItem, i, packagingFmidItemMap));
        					}
        				}
    				}
    			}
        	}
    	}
    	if (dbg.isTrace()) {
    		Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
    }


    /**
     * This method builds a single item record.
     *
     */
    private String buildItemRecord(IPackagingItem packagingItem,
    		                    int index,
    		                    Map<String, IPackagingFmidItem> packagingFmidItemMap)
    throws TeamRepositoryException {
    	// Entry and exit logging here depends on the debug level, while the other methods use the
    	// trace level.
    	if (dbg.isDebug()) {
    		Debug.enter(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
		// A detail whose id equals the LST literal returns an empty string. Callers write it as
		// nothing, so no line appears for it.
		if (Id.LST_LITERAL.equals(packagingItem.getId(index))) {
			// LSTLIB records are ignored
			return ""; //$NON-NLS-1$
		}

		StringBuilder line = new StringBuilder();
		line.append(String.format(Tkn1Str10, packagingItem.toName()));
		line.append(String.format(Tkn1Str10, packagingItem.getItemtype().getName()));
		line.append(String.format(Tkn1Str11, task.getPackagingVersion()
				.getComponentId().toUpperCase()));
		// Without a distribution name for this detail, the item name is shown upper-cased in its
		// place.
		if (packagingItem.hasDistname(index)) {
			line.append(String.format(Tkn1Str10, packagingItem.getDistname(index).toUpperCase()));
		}
		else {
			line.append(String.format(Tkn1Str10, packagingItem.toName().toUpperCase()));
		}
		line.append(String.format(Tkn1Str10, Verification.toNonNull(packagingItem.getShipalias(index)).toUpperCase()));
		if (packagingItem.hasDistlib(index)) {
			IPackagingDataset distlibDataset = (IPackagingDataset) packagingItem.getDistlib(index);
			// When the dataset is flagged prefix-DSN, its dataset name is shown; otherwise its
			// library name is shown.
			String distlib = distlibDataset.isPrefixDSN() ? distlibDataset.getDsName() : distlibDataset.toLibraryName();
			line.append(String.format(Tkn1Str10, distlib.toUpperCase()));
		}
		else {
			// An item with no distribution library gets a blank 10-wide column, so the columns
			// after it stay aligned.
			line.append(String.format(Tkn1Str10, ""));  //$NON-NLS-1$
		}
		if (packagingItem.hasSyslib(index)) {
			IPackagingDataset syslibDataset = (IPackagingDataset) packagingItem.getSyslib(index);
			String syslib = syslibDataset.isPrefixDSN() ? syslibDataset.getDsName() : syslibDataset.toLibraryName();
			line.append(String.format(Tkn1Str10, syslib.toUpperCase()));
		}
		else {
			line.append(String.format(Tkn1Str10, "")); //$NON-NLS-1$
		}
		line.append(String.format(Tkn1Str09, LogString.valueOf(packagingItem.getProcessor(index))));
		// The FMID column takes the override's UUID when the detail has an override, and otherwise
		// the item's FMID UUID. It looks that UUID up in the FMID map to get the name.
		if (packagingItem.hasFmidoverride(index)) {
			line.append(String.format(Tkn1Str09, packagingFmidItemMap.get(packagingItem.getFmidoverride(index).getUuid()).getName().toUpperCase())); 
		}
		else {
			line.append(String.format(Tkn1Str09, packagingFmidItemMap.get(packagingItem.getFmid().getUuid()).getName().toUpperCase())); 
		}
		line.append(String.format(Tkn1Str09, LogString.valueOf(packagingItem.getMcstype(index))));
		// Deleted, vpl, updated and transform are read from the item, while binary is read from
		// the detail at index. Each is passed through Verification.toOneZero into a 4-wide column,
		// and the last one into a 5-wide column.
		line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getDeleted())));
		line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getVpl())));
		line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getBinary(index))));
		line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getUpdated())));
		line.append(String.format(Tkn1Str05, Verification.toOneZero(packagingItem.getTransform())));
		IPackagingDataset locationDataset = (IPackagingDataset) packagingItem.getLocation(index);
		// The location is built from the task's resource prefix and the item name, then
		// upper-cased and padded to 58.
		String location = locationDataset.toQuotedDsnMbr(task.getResourcePrefix(), packagingItem.toName());
		line.append(String.format(Tkn1Str58, location.toUpperCase()));
		// Records end with the platform line separator, while the header strings end with "\n".
		line.append(System.lineSeparator());
    	if (dbg.isDebug()) {
    		Debug.leave(dbg, simpleName, new MethodName() {}.getName(), packagingItem.getName());  // $NON-NLS-1$
    	}
		return line.toString();
    }

}
