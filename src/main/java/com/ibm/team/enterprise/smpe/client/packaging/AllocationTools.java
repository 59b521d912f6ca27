/*
 * Builds dynamic allocation parameter strings from an IPackagingDataset. Both public methods
 * append one fragment per attribute the dataset reports as present, in a fixed order, from the
 * shared format templates, and return the result trimmed. createAllocationParameter also emits the
 * additional parameter, data class, expiration date, unit, management class, storage class and
 * volume serial. createAllocationParameterDcb leaves those out. Each method is wrapped in debug
 * enter and leave tracing through the debugger chosen at construction, active only when that
 * debugger reports debug mode.
 */
package com.ibm.team.enterprise.smpe.client.packaging;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingDataset;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A utility class to assist in crafting allocation parameter data from a dataset item object.
 * 
 */
public class AllocationTools {
    /**
     * Every template ends in a space so that fragments can be concatenated directly. The final
     * trim in each method removes the last trailing space.
     */
    private static final String Alloc_AdditionalParm = "%s "; //$NON-NLS-1$
    private static final String Alloc_BlockSize = "blksize(%s) "; //$NON-NLS-1$
    private static final String Alloc_DataClass = "dataclas(%s) "; //$NON-NLS-1$
    private static final String Alloc_DirectoryBlocks = "dir(%s) "; //$NON-NLS-1$
    private static final String Alloc_Dsnyype_Library = "dsntype(library) "; //$NON-NLS-1$
    private static final String Alloc_Dsnyype_Pds = "dsntype(pds) "; //$NON-NLS-1$
    private static final String Alloc_Dsorg_Po = "dsorg(PO) "; //$NON-NLS-1$
    private static final String Alloc_Dsorg_Ps = "dsorg(PS) "; //$NON-NLS-1$
    private static final String Alloc_ExpirationDate = "expdt(%s) "; //$NON-NLS-1$
    private static final String Alloc_GenericUnit = "unit(%s) "; //$NON-NLS-1$
    private static final String Alloc_ManagementClass = "mgmtclas(%s) "; //$NON-NLS-1$
    private static final String Alloc_RecordFormat = "recfm(%s) "; //$NON-NLS-1$
    private static final String Alloc_RecordLength = "lrecl(%s) "; //$NON-NLS-1$
    private static final String Alloc_Space = "space(%s) "; //$NON-NLS-1$
    /**
     * Uses explicit argument indexes, primary first and secondary second. For example, 10 and 5
     * produce "space(10,5) ".
     */
    private static final String Alloc_Space2 = "space(%1$s,%2$s) "; //$NON-NLS-1$
    private static final String Alloc_SpaceUnits_Cyl = "cyl "; //$NON-NLS-1$
    private static final String Alloc_SpaceUnits_Tracks = "tracks "; //$NON-NLS-1$
    private static final String Alloc_StorageClass = "storclas(%s) "; //$NON-NLS-1$
    private static final String Alloc_VolumeSerial = "vol(%s) "; //$NON-NLS-1$
    /**
     * Compared with getSpaceUnits using case-sensitive equals. Any other value adds no units
     * fragment at all.
     */
    private static final String SPACE_UNITS_CYLINDERS = "cyls"; //$NON-NLS-1$
    private static final String SPACE_UNITS_TRACKS = "trks"; //$NON-NLS-1$
    /**
     * Shared by both builder methods for tracing. simpleName labels every trace call.
     */
    private final IDebugger dbg;
    private final String simpleName;

    /**
     * Constructs a new <code>AllocationTools</code> object using a new debug object.
     * 
     */
    public AllocationTools() {
        this(new Debugger(AllocationTools.class));
    }

    /**
     * Constructs a new <code>AllocationTools</code> object using the supplied debug object.
     * 
     * @param dbg
     *            A debug object
     * 
     */
    public AllocationTools(IDebugger dbg) {
        this.dbg = dbg;
        // getClass() is used, so a subclass instance is traced under its own class name.
        this.simpleName = getClass().getSimpleName();

        // Debug setup runs only when tracing is on. With tracing off, the other Debug calls are
        // skipped too.
        if (dbg.isDebug()) {
            Debug.setup(dbg, new String[] { simpleName });
        }
    }

    /**
     * Creates an allocation parameter string for dynamic allocations from a supplied dataset item.
     * 
     * @param dataset
     *            A dataset item object.
     * @return An allocation parameter string.
     * @throws TeamRepositoryException
     * 
     */
    public final String createAllocationParameter(IPackagingDataset dataset) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {
            }.getName() });
        }

        StringBuilder result = new StringBuilder();

        // The additional parameter is inserted verbatim, before every other fragment.
        if (dataset.hasAdditionalParm()) {
            result.append(String.format(Alloc_AdditionalParm, dataset.getAdditionalParm()));
        }

        if (dataset.hasBlockSize()) {
            result.append(String.format(Alloc_BlockSize, dataset.getBlockSize()));
        }

        if (dataset.hasDataClass()) {
            result.append(String.format(Alloc_DataClass, dataset.getDataClass()));
        }

        // A directory block value of exactly "0" is dropped. The comparison is on the string, so a
        // value such as "00" is still emitted.
        if (dataset.hasDirectoryBlocks() && !dataset.getDirectoryBlocks().equals("0")) { //$NON-NLS-1$
            result.append(String.format(Alloc_DirectoryBlocks, dataset.getDirectoryBlocks()));
        }

        // A type code of 0 adds dsntype(library) and 3 adds dsntype(pds). Any other code adds no
        // dsntype fragment.
        if (dataset.getDsType() == 0) {
            result.append(Alloc_Dsnyype_Library);
        } else if (dataset.getDsType() == 3) {
            result.append(Alloc_Dsnyype_Pds);
        }

        // Only type code 1 yields PS; every other code, including 0 and 3, yields PO. A dsorg
        // fragment is therefore always present, so the result is never empty.
        if (dataset.getDsType() == 1) {
            result.append(Alloc_Dsorg_Ps);
        } else {
            result.append(Alloc_Dsorg_Po);
        }

        if (dataset.hasExpirationDate()) {
            result.append(String.format(Alloc_ExpirationDate, dataset.getExpirationDate()));
        }

        if (dataset.hasGenericUnit()) {
            result.append(String.format(Alloc_GenericUnit, dataset.getGenericUnit()));
        }

        if (dataset.hasManagementClass()) {
            result.append(String.format(Alloc_ManagementClass, dataset.getManagementClass()));
        }

        // Each character of the record format becomes a comma-separated operand. "FB" becomes "F B
        // ", trims to "F B" and ends as "recfm(F,B) ". An empty format yields "recfm() ".
        if (dataset.hasRecordFormat()) {
            String recordFormat = dataset.getRecordFormat();
            StringBuilder formatString = new StringBuilder();
            for (int i = 0; i < recordFormat.length(); i++) {
                formatString.append(recordFormat.charAt(i)).append(" "); //$NON-NLS-1$
            }

            result.append(String.format(Alloc_RecordFormat, formatString.toString().trim().replace(" ", ","))); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (dataset.hasRecordLength()) {
            result.append(String.format(Alloc_RecordLength, dataset.getRecordLength()));
        }

        // The secondary quantity is consulted only when a primary quantity exists. A secondary
        // quantity on its own is ignored.
        if (dataset.hasPrimaryQuantity()) {
            if (dataset.hasSecondaryQuantity()) {
                result.append(String.format(Alloc_Space2, dataset.getPrimaryQuantity(), dataset.getSecondaryQuantity()));
            } else {
                result.append(String.format(Alloc_Space, dataset.getPrimaryQuantity()));
            }
        }

        // The units fragment follows the space fragment and is appended even if no space quantity
        // was emitted.
        if (dataset.hasSpaceUnits()) {
            if (dataset.getSpaceUnits().equals(SPACE_UNITS_CYLINDERS)) {
                result.append(Alloc_SpaceUnits_Cyl);
            } else if (dataset.getSpaceUnits().equals(SPACE_UNITS_TRACKS)) {
                result.append(Alloc_SpaceUnits_Tracks);
            }
        }

        if (dataset.hasStorageClass()) {
            result.append(String.format(Alloc_StorageClass, dataset.getStorageClass()));
        }

        if (dataset.hasVolumeSerial()) {
            result.append(String.format(Alloc_VolumeSerial, dataset.getVolumeSerial()));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {
            }.getName() });
        }

        // Trimming removes the trailing space left by the last fragment.
        return result.toString().trim();
    }

    /**
     * Creates an DCB string for dynamic allocations from a supplied dataset item, excludes values for
     * dsname, unit, volser or storage class
     * 
     * @param dataset
     *            A dataset item object.
     * @return An allocation parameter for DCB string
     * @throws TeamRepositoryException
     * 
     */
    public final String createAllocationParameterDcb(IPackagingDataset dataset) throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {
            }.getName() });
        }

        // Follows the same order and rules as createAllocationParameter, minus the omitted
        // attributes. A change to a shared fragment must be made in both methods to keep them
        // consistent.
        StringBuilder result = new StringBuilder();

        if (dataset.hasBlockSize()) {
            result.append(String.format(Alloc_BlockSize, dataset.getBlockSize()));
        }

        // As above, a directory block value of exactly "0" is skipped.
        if (dataset.hasDirectoryBlocks() && !dataset.getDirectoryBlocks().equals("0")) { //$NON-NLS-1$
            result.append(String.format(Alloc_DirectoryBlocks, dataset.getDirectoryBlocks()));
        }

        // Same type code mapping as in createAllocationParameter: 0 gives library, 3 gives pds,
        // others add nothing.
        if (dataset.getDsType() == 0) {
            result.append(Alloc_Dsnyype_Library);
        } else if (dataset.getDsType() == 3) {
            result.append(Alloc_Dsnyype_Pds);
        }

        // A dsorg fragment is always emitted here as well, PS only for type code 1.
        if (dataset.getDsType() == 1) {
            result.append(Alloc_Dsorg_Ps);
        } else {
            result.append(Alloc_Dsorg_Po);
        }

        // Same per-character comma joining of the record format, for example "VB" becomes
        // "recfm(V,B) ".
        if (dataset.hasRecordFormat()) {
            String recordFormat = dataset.getRecordFormat();
            StringBuilder formatString = new StringBuilder();
            for (int i = 0; i < recordFormat.length(); i++) {
                formatString.append(recordFormat.charAt(i)).append(" "); //$NON-NLS-1$
            }

            result.append(String.format(Alloc_RecordFormat, formatString.toString().trim().replace(" ", ","))); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (dataset.hasRecordLength()) {
            result.append(String.format(Alloc_RecordLength, dataset.getRecordLength()));
        }

        // The secondary quantity again counts only alongside a primary quantity.
        if (dataset.hasPrimaryQuantity()) {
            if (dataset.hasSecondaryQuantity()) {
                result.append(String.format(Alloc_Space2, dataset.getPrimaryQuantity(), dataset.getSecondaryQuantity()));
            } else {
                result.append(String.format(Alloc_Space, dataset.getPrimaryQuantity()));
            }
        }

        if (dataset.hasSpaceUnits()) {
            if (dataset.getSpaceUnits().equals(SPACE_UNITS_CYLINDERS)) {
                result.append(Alloc_SpaceUnits_Cyl);
            } else if (dataset.getSpaceUnits().equals(SPACE_UNITS_TRACKS)) {
                result.append(Alloc_SpaceUnits_Tracks);
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {
            }.getName() });
        }

        // The trailing space is trimmed before returning.
        return result.toString().trim();
    }
}
