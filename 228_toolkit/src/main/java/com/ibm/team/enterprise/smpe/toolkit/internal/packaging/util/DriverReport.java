/*
 * Writes the driver's packaging contents as a fixed-width text report. createDriverReport resolves
 * and prepares the report folder and file, writes a header from the task and its packaging
 * version, then emits either one table for all items or one table per referenced FMID. Both table
 * builders skip items that are not shipped or are ignored, and they call buildItemRecord once for
 * each packaging detail index. All column text is padded by the width tokens below so that it
 * lines up under RptHeader and RptDivide.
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
 * Create the driver report.
 */
public class DriverReport
{
    /**
     * Each token left-justifies one value and pads it to N characters. A longer value is not
     * truncated, so it pushes the later columns right on that row.
     */
    private static final String           Tkn1Str04 = "%1$-4s";
    private static final String           Tkn1Str05 = "%1$-5s";
    private static final String           Tkn1Str09 = "%1$-9s";
    private static final String           Tkn1Str10 = "%1$-10s";
    private static final String           Tkn1Str11 = "%1$-11s";
    private static final String           Tkn1Str58 = "%1$-58s";
    
    private static final String           RptHdrTop = "Driver Report\n\n";
    private static final String           RptHdrDrv = "Name:       %1$s\n";
    private static final String           RptHdrFil = "File:       %1$s\n";
    private static final String           RptHdrBse = "Base:       %1$s\n";
    private static final String           RptHdrRsr = "Srel:       %1$s\n";
    private static final String           RptHdrRsm = "Smodpfx:    %1$s\n";
    private static final String           RptHdrCid = "Component:  %1$s\n";
    private static final String           RptHdrHst = "Host Name:  %1$s\n";
    private static final String           RptHdrBlk = "\n";
    /**
     * Pads the FMID name to 7 characters, matching the 7-dash FMID column in RptDivide.
     */
    private static final String           RptHdrFid = "FMID: %1$-7s\n";
    private static final String           RptHdrFdv = "-------------\n\n";

    /**
     * Column widths here must match the tokens in buildItemRecord: 10,10,11,10,10,10,10, then 9
     * for Process, FMID and Type, 4 for each of Del, Vpl, Bin and Upd, 5 for Trn, and 58 for
     * Location. Changing one means changing both.
     */
    private static final String           RptHeader = "Name      Type      Compid     Distname  Alias     DLib      TLib      Process  FMID     Type     Del Vpl Bin Upd Trn  Location                                                  \n";
    private static final String           RptDivide = "--------  --------  ---------  --------  --------  --------  --------  -------  -------  -------  --- --- --- --- ---  --------------------------------------------------------  \n";
    
    private final IDebugger dbg;
    private final String    simpleName;
    private final AbstractDriverTask  task;

    /**
     * New report.
     * 
     * @param task
     *            the driver task
     * @param dbg
     *            the dbg
     */
    public DriverReport(AbstractDriverTask task, IDebugger dbg)
    {
        this.task = task;
        this.dbg = dbg;
        this.simpleName = this.getClass().getSimpleName();
        if (this.dbg.isFlow())
        {
            Debug.setup(this.dbg, simpleName);
        }
    }

    /**
     * Creates the report.
     * 
     * @throws TeamRepositoryException
     *             the team repository exception
     * @throws IOException 
     */
    public void createDriverReport() throws TeamRepositoryException, IOException
    {
        if (dbg.isFlow())
        {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // get the information we need
        List<IPackagingItem> packagingItemList = task.getPackagingItemListSorted();
        Map<String, IPackagingFmidItem> packagingFmidItemMap = task.getPackagingFmidItemMap();
        
        File rptFolder;
        // A relative report folder is resolved against the task's base directory. For example,
        // "reports" with base directory /build becomes /build/reports. An absolute folder is used
        // as given.
        if (FileUtilities.isRelative(task.getReportFolder()))
        {
            rptFolder = new File(FileUtilities.getCanonicalPath(task.getBasedir(), task.getReportFolder()));
        }
        else
        {
            rptFolder = new File(task.getReportFolder());
        }

        File rptFile = new File(rptFolder, task.getReportFile());
        // Missing folders are created along with their parents. A failure is reported with only
        // the folder's last name element.
        if (!rptFolder.exists())
        {
            if (!rptFolder.mkdirs())
            {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_REPORT_FAILED_MKDIRS, rptFolder.getName()));
            }
        }
        if (!rptFile.exists())
        {
            if (!rptFile.createNewFile())
            {
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_REPORT_FAILED_CREATE, rptFile.getName()));
            }
        }
        // Checks writability before opening so the failure comes as a TeamRepositoryException with
        // a message, not as an IOException from the writer.
        if (!rptFile.canWrite())
        {
            throw new TeamRepositoryException(NLS.bind(Messages.PKG_REPORT_FAILED_WRITE, rptFile.getName()));
        }
        
        // FileWriter without an append flag truncates the file, so each run replaces the previous
        // report. Try-with-resources closes and flushes the writer even if a row fails.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(rptFile)))
        {
            // the header
            bw.write(RptHdrTop);
            // Header values are upper-cased, except the driver file path, which is written as
            // given.
            bw.write(String.format(RptHdrDrv, task.getDriverName().toUpperCase()));
            bw.write(String.format(RptHdrFil, task.getDriverFile()));
            bw.write(String.format(RptHdrBse, task.getPackagingVersion().getBaseFunctionItem().getId().toUpperCase()));
            bw.write(String.format(RptHdrRsr, task.getPackagingVersion().getSystemRelease().toUpperCase()));
            bw.write(String.format(RptHdrRsm, task.getPackagingVersion().getUsermodPrefix().toUpperCase()));
            bw.write(String.format(RptHdrCid, task.getPackagingVersion().getComponentId().toUpperCase()));
            bw.write(String.format(RptHdrHst, task.getHostName().toUpperCase()));
            
            // the packaging information
            if (task.isReportByFmid())
            {
                buildRecordsByFmid(bw, packagingItemList, packagingFmidItemMap);
            }
            else 
            {
                buildRecords(bw, packagingItemList, packagingFmidItemMap);
            }
        }

        if (dbg.isFlow())
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

    /**
     * Builds the records.
     *
     * @param bw the buffered writer
     * @param packagingItemList the packaging item list
     * @param packagingFmidItemMap the packaging FMID item map
     * @throws TeamRepositoryException the team repository exception
     * @throws IOException the io exception
     */
    private void buildRecords(BufferedWriter bw, List<IPackagingItem> packagingItemList, 
            Map<String, IPackagingFmidItem> packagingFmidItemMap) throws TeamRepositoryException, IOException
    {
        if (dbg.isFlow())
        {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // The flat layout writes a single column header, then rows in the order of the task's
        // sorted item list.
        bw.write(RptHdrBlk);
        bw.write(RptHeader);
        bw.write(RptDivide);

        for (IPackagingItem packagingItem : packagingItemList)
        {
            if (!packagingItem.isShipped())
            {
                continue;
            }
            if (packagingItem.isIgnore())
            {
                continue;
            }
            // One row per packaging detail, so an item with three details gives three rows, each
            // with its own distlib, syslib, processor and location.
            for (int i = 0; i < packagingItem.getPackagingDetails().size(); i++) 
            {
                bw.write(buildItemRecord(packagingItem, i, packagingFmidItemMap));
            }
        }

        if (dbg.isFlow())
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

    /**
     * Builds the records by FMID.
     *
     * @param bw the buffered writer
     * @param packagingItemList the packaging item list
     * @param packagingFmidItemMap the packaging FMID item map
     * @throws TeamRepositoryException the team repository exception
     * @throws IOException the io exception
     */
    private void buildRecordsByFmid(BufferedWriter bw, List<IPackagingItem> packagingItemList, 
            Map<String, IPackagingFmidItem> packagingFmidItemMap) throws TeamRepositoryException, IOException
    {
        if (dbg.isFlow())
        {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // Only non-ignored, referenced FMIDs get a section, in the map's key order. The whole item
        // list is rescanned for each FMID.
        for (String fmidKey : packagingFmidItemMap.keySet()) 
        {
            if (packagingFmidItemMap.get(fmidKey).isIgnore())
            {
                continue;
            }
            if (!packagingFmidItemMap.get(fmidKey).isReferenced())
            {
                continue;
            }

            bw.write(RptHdrBlk);
            bw.write(String.format(RptHdrFid, packagingFmidItemMap.get(fmidKey).getName().toUpperCase()));
            bw.write(RptHdrFdv);

            bw.write(RptHeader);
            bw.write(RptDivide);

            for (IPackagingItem packagingItem : packagingItemList)
            {
                if (!packagingItem.isShipped())
                {
                    continue;
                }
                if (packagingItem.isIgnore())
                {
                    continue;
                }
                for (int i = 0; i < packagingItem.getPackagingDetails().size(); i++) 
                {
                    // && binds tighter than ||, so a detail's override FMID decides its section
                    // when present, and the item's own FMID is used only when there is no
                    // override. For example, an item under FMID A whose detail 1 overrides to B
                    // lists detail 0 under A and detail 1 under B.
                    if (packagingItem.getFmidoverride(i) != null &&
                        packagingItem.getFmidoverride(i).getUuid().equals(fmidKey) ||
                        packagingItem.getFmidoverride(i) == null &&
                        packagingItem.getFmid().getUuid().equals(fmidKey)) 
                    {
                        bw.write(buildItemRecord(packagingItem, i, packagingFmidItemMap));
                    }
                }
            }
        }

        if (dbg.isFlow())
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

    /**
     * Build item the record.
     * 
     * @param packagingItem
     *            the packaging item instance
     * @param index
     *            the packaging detail index
     * @param packagingFmidItemMap
     *            the FMIDs
     * @return the item record
     * @throws TeamRepositoryException
     *             the team repository exception
     */
    private String buildItemRecord(IPackagingItem packagingItem, int index, Map<String,IPackagingFmidItem> packagingFmidItemMap) 
            throws TeamRepositoryException 
    {
        // Traced at debug level rather than flow, since this runs once per row.
        if (dbg.isDebug())
        {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }
        
        // Details whose id is the LST literal yield an empty string, so the writers emit nothing
        // for them, not even a line break.
        if (Id.LST_LITERAL.equals(packagingItem.getId(index)))
        {
            return "";
        }
        
        StringBuilder line = new StringBuilder();

        line.append(String.format(Tkn1Str10, packagingItem.toName()));
        line.append(String.format(Tkn1Str10, packagingItem.getItemtype().getName()));
        line.append(String.format(Tkn1Str11, task.getPackagingVersion().getComponentId().toUpperCase()));
        // With no distname for this detail, the member name upper-cased takes its place.
        if (packagingItem.hasDistname(index))
        {
            line.append(String.format(Tkn1Str10, packagingItem.getDistname(index).toUpperCase()));
        }
        else
        {
            line.append(String.format(Tkn1Str10, packagingItem.toName().toUpperCase()));
        }
        // The ship alias goes through Verification.toNonNull before upper-casing, and a blank
        // alias is padded to an empty 10-character column.
        line.append(String.format(Tkn1Str10, Verification.toNonNull(packagingItem.getShipalias(index)).toUpperCase()));
        if (packagingItem.hasDistlib(index))
        {
            IPackagingDataset distlibDataset = (IPackagingDataset) packagingItem.getDistlib(index);
            String distlib;
            // A dataset flagged as prefixed is shown by its full dataset name, otherwise by its
            // library name. The same rule applies to syslib below.
            if (distlibDataset.isPrefixDSN())
            {
                distlib = distlibDataset.getDsName();
            }
            else
            {
                distlib = distlibDataset.toLibraryName();
            }
            line.append(String.format(Tkn1Str10, distlib.toUpperCase()));
        }
        else
        {
            // With no distlib, an empty value is still padded to 10 characters so the later
            // columns keep their positions.
            line.append(String.format(Tkn1Str10, ""));
        }
        if (packagingItem.hasSyslib(index))
        {
            IPackagingDataset syslibDataset = (IPackagingDataset) packagingItem.getSyslib(index);
            String syslib;
            if (syslibDataset.isPrefixDSN())
            {
                syslib = syslibDataset.getDsName();
            }
            else
            {
                syslib = syslibDataset.toLibraryName();
            }
            line.append(String.format(Tkn1Str10, syslib.toUpperCase()));
        }
        else
        {
            line.append(String.format(Tkn1Str10, ""));
        }
        line.append(String.format(Tkn1Str09, LogString.valueOf(packagingItem.getProcessor(index))));
        // The FMID column shows the FMID's name, not its uuid, by looking the uuid up in the FMID
        // map. The detail's override takes precedence over the item's FMID.
        if (packagingItem.hasFmidoverride(index))
        {
            line.append(String.format(Tkn1Str09, packagingFmidItemMap.get(packagingItem.getFmidoverride(index).getUuid()).getName().toUpperCase()));
        }
        else
        {
            line.append(String.format(Tkn1Str09, packagingFmidItemMap.get(packagingItem.getFmid().getUuid()).getName().toUpperCase()));
        }
        line.append(String.format(Tkn1Str09, LogString.valueOf(packagingItem.getMcstype(index))));
        // Flags are written through Verification.toOneZero. Deleted, vpl, updated and transform
        // come from the item, while binary comes from this detail.
        line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getDeleted().booleanValue())));
        line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getVpl().booleanValue())));
        line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getBinary(index).booleanValue())));
        line.append(String.format(Tkn1Str04, Verification.toOneZero(packagingItem.getUpdated().booleanValue())));
        line.append(String.format(Tkn1Str05, Verification.toOneZero(packagingItem.getTransform().booleanValue())));
        // The location combines the task's resource prefix with the item's member name into a
        // quoted dataset/member string.
        IPackagingDataset locationDataset = (IPackagingDataset) packagingItem.getLocation(index);
        String location = locationDataset.toQuotedDsnMbr(task.getResourcePrefix(), packagingItem.toName());
        line.append(String.format(Tkn1Str58, location.toUpperCase()));
        // Rows end with the platform line separator, whereas the header strings end with "\n".
        line.append(System.lineSeparator());
        
        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName(), packagingItem.getName());
        }
        return line.toString();
    }
}
