package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingEnumerations;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingDsDef;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingFmidItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class that contains Driver Report logic
 */
public class DriverReport {

	// Pre-define the Report line formats
	// @formatter:off
	private static String rptHdrTop = "Driver Report\n\n";							// Title of the report

	/**
	 * Each header format takes one argument, which is the value after the label.
	 */
	private static String rptHdrDrv = "Name:       %1$s\n";						// Driver name
	private static String rptHdrFil = "File:       %1$s\n";						// Driver file

	private static String rptHdrBse = "Base:       %1$s\n";						// Base fmid
	private static String rptHdrRsr = "Srel:       %1$s\n";						// Version srel
	private static String rptHdrRsm = "Smodpfx:    %1$s\n";						// Version smodpfx
	private static String rptHdrCid = "Component:  %1$s\n";						// Version component ID

	private static String rptHdrHst = "Host Name:  %1$s\n";						// Host Name
	private static String rptHdrBlk = "\n";

	/**
	 * The FMID is left-justified and padded to 7 characters. Longer names are not truncated.
	 */
	private static String rptHdrFid = "FMID: %1$-7s\n";
	private static String rptHdrFdv = "-------------\n\n";

	//                                 1         2         3         4         5         6         7         8         9         0         1         2        
	//                       1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890
	private static String rptHeader = "Name      Type      Compid     Distname  Alias     DLib      TLib      Process  FMID     Type     Del Vpl Bin Upd Trn  Location                                                  \n";
	/**
	 * Column widths in buildItemRecord must match this divider. Name has 8 dashes plus 2 spaces,
	 * giving %-10s. Compid has 9 plus 2, giving %-11s. Process has 7 plus 2, giving %-9s. Del has
	 * 3 plus 1, giving %-4s. Trn has 3 plus 2, giving %-5s. Location has 56 plus 2, giving %-58s.
	 */
	private static String rptDivide = "--------  --------  ---------  --------  --------  --------  --------  -------  -------  -------  --- --- --- --- ---  --------------------------------------------------------  \n";
	// @formatter:on

	private final IDebugger dbg;
	private final String simpleName;
	private final AbstractDriverTask task;

	// Packaging file items
	private List<IPackagingItem> packagingItemList = new ArrayList<>();

	// Shipped packaging items sorted by file name
	private final Map<String, IPackagingItem> sortedPackagingItemMap = new TreeMap<>();

	// Related to dsname resolution by library unique key
	private PackagingDsDef dlibPackagingDsDef;
	/**
	 * These fields hold only the definition looked up for the record currently being built. Each
	 * call to buildItemRecord overwrites them.
	 */
	private PackagingDsDef loadPackagingDsDef;
	private PackagingDsDef tlibPackagingDsDef;
	private Map<String, PackagingDsDef> packagingDsDefMap = new HashMap<>();

	// Related to packagingVersionMap.get(packagingItem.getFmidOverride) name
	private Map<String, PackagingFmidItem> packagingVersionMap = new HashMap<>();

	protected DriverReport(AbstractDriverTask task, IDebugger dbg) {
		this.task = task;
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}

	/**
	 * Write component info to Driver Report
	 * 
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	protected void createDriverReport() throws TeamRepositoryException, IOException {

		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {
			}.getName());
		}

		// The task's collections replace the field defaults on every call. sortedPackagingItemMap
		// is final and is only added to, never cleared.
		packagingVersionMap = task.getPackagingVersionMap();
		packagingItemList = task.getPackagingFileItemList();
		packagingDsDefMap = task.getPackagingDsDefMap();

		// Build a sorted collection of the shipped packaging items (by file name)
		for (IPackagingItem packagingItem : packagingItemList) {
			if (packagingItem.isShipped() && !packagingItem.isIgnore()) {
				// Items are keyed by file name. A later item with the same file name replaces the
				// earlier one, so only one record set per file name is reported.
				sortedPackagingItemMap.put(packagingItem.getFileName(), packagingItem);
			}
		}

		// Name of the Driver Report folder and file
		String work = task.getReportFolder();
		String file = task.getReportFile();

		File rptFolder = new File(work);
		File rptFile = new File(work, file);

		// The folder and file are created up front so a failure can be reported as a
		// TeamRepositoryException with a message, rather than as an IOException from the writer.
		if (!rptFolder.exists()) {
			if (!rptFolder.mkdirs()) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_REPORT_FAILED_MKDIRS, work));
			}
		}

		if (!rptFile.exists()) {
			if (!rptFile.createNewFile()) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_REPORT_FAILED_CREATE, file));
			}
		}

		if (!rptFile.canWrite()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_REPORT_FAILED_WRITE, file));
		}

		// FileWriter without append truncates any existing report, so every run replaces the
		// previous content.
		BufferedWriter bw = new BufferedWriter(new FileWriter(rptFile));

		// Write driver information
		bw.write(rptHdrTop);

		// The task's name, version and host values must not be null, because toUpperCase is called
		// on each one.
		bw.write(String.format(rptHdrDrv, task.getDriverName().toUpperCase()));
		bw.write(String.format(rptHdrFil, task.getDriverFile()));

		bw.write(String.format(rptHdrBse, task.getVersionBaseid().toUpperCase()));
		bw.write(String.format(rptHdrRsr, task.getVersionSrel().toUpperCase()));
		bw.write(String.format(rptHdrRsm, task.getVersionSmodpfx().toUpperCase()));
		bw.write(String.format(rptHdrCid, task.getVersionCompid().toUpperCase()));

		bw.write(String.format(rptHdrHst, task.getHostName().toUpperCase()));

		// Write records for each driver file
		if (task.getReportByFmid()) {
			// Section of the report where module information is listed per FMID
			buildRecordsByFmid(bw);

		} else {
			// Section of the report where module information is listed
			buildRecords(bw);
		}

		// Close file
		bw.close();

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {
			}.getName());
		}
	}

	/**
	 * Write packaging directives into Driver Report for every SHIPPED packaging item
	 * 
	 * @param bw
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private void buildRecords(BufferedWriter bw) throws TeamRepositoryException, IOException {

		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {
			}.getName());
		}

		// Section of the report where FMID module information is listed
		bw.write(rptHdrBlk);
		bw.write(rptHeader);
		bw.write(rptDivide);

		// Records appear in file-name order, with one record per packaging detail index of each
		// item.
		for (String filekey : sortedPackagingItemMap.keySet()) {
			IPackagingItem packagingItem = sortedPackagingItemMap.get(filekey);
			for (int i = 0; i < packagingItem.getPackagingDetails().size(); i++) {

				buildItemRecord(packagingItem, i, bw);
			}
		}

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {
			}.getName());
		}
	}

	/**
	 * Write packaging directives into Driver Report for every SHIPPED packaging item AND FMID
	 * 
	 * @param bw
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private void buildRecordsByFmid(BufferedWriter bw) throws TeamRepositoryException, IOException {

		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {
			}.getName());
		}

		// Section of the report where FMID module information is related to a specific FMID
		for (String id : packagingVersionMap.keySet()) {
			// A section is written only for FMIDs that are neither ignored nor unreferenced.
			// Details are matched by map key, not by the upper-cased name printed in the section
			// header.
			if (!packagingVersionMap.get(id).isIgnore() && packagingVersionMap.get(id).isReferenced()) {
				bw.write(rptHdrBlk);
				bw.write(String.format(rptHdrFid, packagingVersionMap.get(id).getName().toUpperCase()));
				bw.write(rptHdrFdv);
				bw.write(rptHeader);
				bw.write(rptDivide);

				for (String filekey : sortedPackagingItemMap.keySet()) {
					IPackagingItem packagingItem = sortedPackagingItemMap.get(filekey);
					for (int i = 0; i < packagingItem.getPackagingDetails().size(); i++) {

						// FMID must match within the Packaging details
						if (packagingItem.getFmidOverride(i).equals(id)) {
							buildItemRecord(packagingItem, i, bw);
						}
					}
				}
			}
		}

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {
			}.getName());
		}
	}

	/**
	 * Write packaging directive into Driver Report for a packaging item and corresponding index
	 * 
	 * @param packagingItem
	 * @param index
	 * @param bw
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private void buildItemRecord(IPackagingItem packagingItem, int index, BufferedWriter bw) throws TeamRepositoryException, IOException {

		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {
			}.getName());
		}

		// LST entries are not written to the report
		if (packagingItem.toId(index).equals(IPackagingEnumerations.Id.LST)) {
			return;

		}

		StringBuilder line = new StringBuilder();

		// The first column prints toName() as is, while the distname fallback below upper-cases
		// the same name.
		line.append(String.format("%1$-10s", packagingItem.toName()));
		line.append(String.format("%1$-10s", packagingItem.getItemType().toUpperCase()));
		line.append(String.format("%1$-11s", task.getVersionCompid().toUpperCase()));

		if (packagingItem.hasDistname(index)) {
			line.append(String.format("%1$-10s", packagingItem.getDistname(index).toUpperCase()));
		} else {
			line.append(String.format("%1$-10s", packagingItem.toName().toUpperCase()));
		}

		line.append(String.format("%1$-10s", packagingItem.hasShipAlias(index) ? packagingItem.getShipAlias(index).toUpperCase() : ""));

		// The distlib key is upper-cased before lookup. packagingDsDefMap must hold every such
		// key, or the next line throws NullPointerException. isPrefixDSN chooses the full dsname
		// over the library name.
		dlibPackagingDsDef = packagingDsDefMap.get(packagingItem.getDistlib(index).toUpperCase());
		String distlib = dlibPackagingDsDef.isPrefixDSN() ? dlibPackagingDsDef.getDsName() : dlibPackagingDsDef.toLibraryName();
		line.append(String.format("%1$-10s", distlib.toUpperCase()));

		if (packagingItem.hasSyslib(index)) {
			// The same lookup rule applies to syslib. Without a syslib the TLib column is left
			// blank but keeps its width.
			tlibPackagingDsDef = packagingDsDefMap.get(packagingItem.getSyslib(index).toUpperCase());
			String targlib = tlibPackagingDsDef.isPrefixDSN() ? tlibPackagingDsDef.getDsName() : tlibPackagingDsDef.toLibraryName();
			line.append(String.format("%1$-10s", targlib.toUpperCase()));
		} else {
			line.append(String.format("%1$-10s", ""));
		}

		line.append(String.format("%1$-9s", packagingItem.getProcess(index).toUpperCase()));
		// Every FMID override used by a detail must be a key of packagingVersionMap, or this line
		// throws NullPointerException.
		line.append(String.format("%1$-9s", packagingVersionMap.get(packagingItem.getFmidOverride(index)).getName().toUpperCase()));
		// The "++" marker is stripped, so for example "++MOD" prints as "MOD".
		line.append(String.format("%1$-9s", packagingItem.getParttype(index).toUpperCase().replace("++", "")));
		line.append(String.format("%1$-4s", packagingItem.getDelete()));
		line.append(String.format("%1$-4s", packagingItem.getVpl()));
		// The binary value is printed only when Verification.isOneZero accepts it. Any other value
		// prints as "false".
		line.append(String.format("%1$-4s", Verification.isOneZero(packagingItem.getBinary(index)) ? packagingItem.getBinary(index) : "false"));
		line.append(String.format("%1$-4s", packagingItem.getSourceUpdate()));
		line.append(String.format("%1$-5s", packagingItem.getTransform()));

		// The location key must also exist in packagingDsDefMap. The member name passed on is the
		// item's unmodified toName().
		loadPackagingDsDef = packagingDsDefMap.get(packagingItem.getLocation(index).toUpperCase());
		String dsnPfxNm = task.getPrefixName().toUpperCase();

		String location = loadPackagingDsDef.toQuotedDsnMbr(dsnPfxNm, packagingItem.toName());
		// %-58s pads but never truncates, so a longer location simply extends the line.
		line.append(String.format("%1$-58s", location.toUpperCase()));
		// Records end with the platform line separator, while the header strings end with "\n".
		line.append(System.getProperty("line.separator"));

		// Write record AFTER determining its contents (and not skipped)
		bw.write(line.toString());

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {
			}.getName());
		}
	}

}
