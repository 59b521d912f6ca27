/*
 * Represents one compilation unit in a coverage report, whose record is read lazily from the
 * report file and serves aggregate counts, child types and source regions. The query methods go
 * through getUnitElementInfo, which checks the shared CoverableElementInfoCache and otherwise
 * reads the record at fOffset under the read lock, then caches it. The record's pointers name
 * either types or entries starting with "/". The "/src/" entry locates the region data, which
 * getSourceElementInfo reads once and keeps on the record. setRegions encodes new regions under
 * the write lock, has the report replace the "/src/" entry, and then fires a change event.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReportException;
import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.common.report.ICoverablePackage;
import com.ibm.team.coverage.common.report.ICoverableRegion;
import com.ibm.team.coverage.common.report.ICoverableType;
import com.ibm.team.coverage.common.report.ICoverableUnit;
import com.ibm.team.coverage.internal.common.CoverageMessages;
import com.ibm.team.coverage.internal.common.cache.CoverableElementInfoCache;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public final class DefaultCoverableUnit extends AbstractCoverableElement implements ICoverableUnit {
    /**
     * Shared empty result for a unit whose record has no "/src/" pointer, so no array is allocated
     * per call.
     */
    private static final ICoverableRegion[] NO_REGIONS = new ICoverableRegion[0];

    public DefaultCoverableUnit(ICoverableElement parent, String name, long offset) {
        super(parent, name, offset);
    }

    /**
     * Codes 0 to 3 return the line, block, method and type totals, 4 to 7 the matching covered
     * counts, and 8 to 11 the matching percentages computed by getPercentage.
     */
    public int getAggregate(int aggregate, IProgressMonitor monitor) throws CoverageReportException {
        CoverableUnitElementInfo info = getUnitElementInfo(monitor);

        if (info != null) {
            switch (aggregate) {
            case 1:
                return info.blockTotal;
            case 5:
                return info.blockCovered;
            case 8:
                return getPercentage(info.blockCovered, info.blockTotal, aggregate);
            case 0:
                return info.lineTotal;
            case 4:
                // The stored line count is scaled by 100 and is divided back down here, so 250
                // gives 2; any negative stored value is reported as -1.
                return info.lineCovered >= 0 ? (info.lineCovered / 100) : -1;
            case 9:
                return getPercentage(info.lineCovered, info.lineTotal, aggregate);
            case 2:
                return info.methodTotal;
            case 6:
                return info.methodCovered;
            case 10:
                return getPercentage(info.methodCovered, info.methodTotal, aggregate);
            case 3:
                return info.typeTotal;
            case 7:
                return info.typeCovered;
            case 11:
                return getPercentage(info.typeCovered, info.typeTotal, aggregate);
            }
        } else {
            throw DefaultCoverageReport.createDoesNotExistException(null);
        }

        // Reached only for a code outside 0 to 11.
        return -1;
    }

    /**
     * The children are exactly the types from getTypes, so pointers whose names start with "/"
     * never appear as children.
     */
    public ICoverableElement[] getChildren(IProgressMonitor monitor) throws CoverageReportException {
        return getTypes(monitor);
    }

    public int getElementType() {
        return 3;
    }

    public ICoverablePackage getPackage() {
        return (ICoverablePackage)getParent();
    }

    /**
     * Half the progress goes to reading the unit record and half to reading its source record. The
     * read lock is held for both reads, and each call builds new region objects from the cached
     * arrays.
     */
    public ICoverableRegion[] getRegions(IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        ICoverableRegion[] regions;

        Lock lock = CoverageCommon.getReadLock();
        try {
            monitor.beginTask(CoverageMessages.getString("DefaultCoverageReport_1"), 100); //$NON-NLS-1$
            lock.lock();

            CoverableUnitElementInfo info = getUnitElementInfo(new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (info != null) {
                SourceElementInfo sourceInfo = getSourceElementInfo(info, new SubProgressMonitor(monitor, 50,
                        SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

                if (sourceInfo != null) {
                    int[] offsets = sourceInfo.offsets;
                    short[] lengths = sourceInfo.lengths;
                    byte[] status = sourceInfo.status;
                    // The offsets, lengths and status arrays are parallel, and offsets fixes the
                    // count; index i of each describes region i.
                    regions = new ICoverableRegion[offsets.length];

                    for (int index = 0; index < regions.length; ++index) {
                        DefaultCoverableRegion region = new DefaultCoverableRegion(this);
                        region.offset = offsets[index];
                        region.length = lengths[index];
                        region.status = status[index];
                        regions[index] = region;
                    }

                    return regions;
                }

                return NO_REGIONS;
            }
        } finally {
            lock.unlock();
            monitor.done();
        }

        // Reached only when no unit record was obtained.
        throw DefaultCoverageReport.createDoesNotExistException(null);
    }

    /**
     * Returns the record already stored on info if there is one, so the file is read at most once
     * per cached unit record. Otherwise it reads at the offset of the first "/src/" pointer and
     * stores the result on info. It returns null when the unit has no such pointer.
     */
    private SourceElementInfo getSourceElementInfo(CoverableUnitElementInfo info, IProgressMonitor monitor)
            throws CoverageReportException {
        if (info.sourceInfo == null) {
            for (ElementInfoPointer pointer : info.pointers) {
                String name = pointer.name;

                if ("/src/".equals(name)) { //$NON-NLS-1$
                    DefaultCoverageReport report = getReport();
                    Lock lock = CoverageCommon.getReadLock();
                    RandomAccessFile file = null;

                    try {
                        lock.lock();
                        file = report.connect(monitor);

                        if (file != null) {
                            file.seek(pointer.offset);

                            SourceElementInfo sourceInfo = new SourceElementInfo();
                            sourceInfo.read(file);
                            info.sourceInfo = sourceInfo;

                            return sourceInfo;
                        }
                    } catch (Throwable ex) {
                        throw DefaultCoverageReport.createIOErrorException(ex);
                    } finally {
                        report.disconnect();
                        lock.unlock();
                    }

                    // Thrown when the report yields no open file; the finally block has already
                    // disconnected and unlocked.
                    throw DefaultCoverageReport.createDoesNotExistException(null);
                }
            }

            return null;
        }

        return info.sourceInfo;
    }

    /**
     * Finds the "/src/" pointer with the same match as getSourceElementInfo, but reads nothing
     * from the file.
     */
    private ElementInfoPointer getSourceElementInfoPointer(CoverableUnitElementInfo info) {
        for (ElementInfoPointer pointer : info.pointers) {
            String name = pointer.name;

            if ("/src/".equals(name)) { //$NON-NLS-1$
                return pointer;
            }
        }

        return null;
    }

    /**
     * Scans the pointers for an exact name match and returns a new type object each time. It
     * returns null when no pointer has that name.
     */
    public DefaultCoverableType getType(String name, IProgressMonitor monitor) throws CoverageReportException {
        Assert.isNotNull(name);

        CoverableUnitElementInfo info = getUnitElementInfo(monitor);

        if (info != null) {
            for (ElementInfoPointer pointer : info.pointers) {
                String current = pointer.name;

                if (name.equals(current)) {
                    return new DefaultCoverableType(this, current, pointer.offset);
                }
            }

            return null;
        }

        throw DefaultCoverageReport.createDoesNotExistException(null);
    }

    /**
     * Appends to results without clearing it, adding one new type object per pointer whose name
     * does not start with "/", in the record's pointer order.
     */
    public void getTypes(Collection<ICoverableType> results, IProgressMonitor monitor) throws CoverageReportException {
        Assert.isNotNull(results);

        CoverableUnitElementInfo info = getUnitElementInfo(monitor);

        if (info != null) {
            for (ElementInfoPointer pointer : info.pointers) {
                String name = pointer.name;

                if (name.startsWith("/")) { //$NON-NLS-1$
                    continue;
                }

                results.add(new DefaultCoverableType(this, name, pointer.offset));
            }

            return;
        }

        throw DefaultCoverageReport.createDoesNotExistException(null);
    }

    public ICoverableType[] getTypes(IProgressMonitor monitor) throws CoverageReportException {
        // A small initial capacity, since the list grows as needed.
        Collection<ICoverableType> types = new ArrayList<ICoverableType>(4);
        getTypes(types, monitor);
        return types.toArray(new ICoverableType[types.size()]);
    }

    /**
     * The record is cached only after a complete read, so a failed read leaves nothing cached and
     * the next call tries the file again. Each connect is paired with a disconnect in the finally
     * block.
     */
    private CoverableUnitElementInfo getUnitElementInfo(IProgressMonitor monitor) throws CoverageReportException {
        CoverableElementInfoCache cache = CoverableElementInfoCache.getInstance();
        IElementInfo info = cache.getElementInfo(this);

        if (info == null) {
            info = new CoverableUnitElementInfo();
            DefaultCoverageReport report = getReport();
            Lock lock = CoverageCommon.getReadLock();
            RandomAccessFile file = null;

            try {
                lock.lock();
                file = report.connect(monitor);

                if (file != null) {
                    // fOffset is where this unit's record starts in the report file, as given to
                    // the constructor.
                    file.seek(fOffset);
                    info.read(file);
                    cache.setElementInfo(this, info);
                } else {
                    throw DefaultCoverageReport.createDoesNotExistException(null);
                }
            } catch (Throwable ex) {
                throw DefaultCoverageReport.createIOErrorException(ex);
            } finally {
                report.disconnect();
                lock.unlock();
            }
        }

        return (CoverableUnitElementInfo)info;
    }

    /**
     * Progress is split 50 for reading the unit record and 150 for the replacement. The write lock
     * is held from before the read until the end, so no reader sees a partly replaced entry.
     */
    public void setRegions(ICoverableRegion[] regions, IProgressMonitor monitor) throws CoverageReportException {
        Assert.isNotNull(regions);

        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        Lock lock = CoverageCommon.getWriteLock();
        try {
            monitor.beginTask(CoverageMessages.getString("DefaultCoverableUnit_0"), 200); //$NON-NLS-1$
            lock.lock();

            CoverableUnitElementInfo info = getUnitElementInfo(new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (info != null) {
                ElementInfoPointer pointer = getSourceElementInfoPointer(info);

                if (pointer != null) {
                    SourceElementInfo newInfo = new SourceElementInfo();
                    int length = regions.length;
                    int[] offsets = new int[length];
                    newInfo.offsets = offsets;
                    short[] lengths = new short[length];
                    newInfo.lengths = lengths;
                    byte[] status = new byte[length];
                    newInfo.status = status;

                    for (int index = 0; index < length; ++index) {
                        ICoverableRegion region = regions[index];
                        offsets[index] = region.getOffset();
                        // Lengths are narrowed to short, so a region longer than 32767 does not
                        // keep its length.
                        lengths[index] = (short)region.getLength();
                        int test = region.getStatus();
                        byte result = -1;

                        // Status 1 stores the region's percentage directly. Any other status is
                        // shifted by 101, so status 0 is stored as 101 and status 2 as 103.
                        switch (test) {
                        case 1:
                            result = (byte)region.getPercentage();
                            break;
                        default:
                            result = (byte)(test + 101);
                            break;
                        }

                        status[index] = result;
                    }

                    DefaultCoverageReport report = getReport();

                    try {
                        // The first argument is the file position of this unit's pointer array,
                        // found by adding the record's internal offset to fOffset.
                        report.replaceElementInfo(fOffset + info.getContainerPointerArrayOffset(), pointer, newInfo,
                                new SubProgressMonitor(monitor, 150, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    } finally {
                        // Fired in finally, so listeners are notified even when the replacement
                        // throws.
                        report.fireElementChangedEvent(this);
                    }

                    return;
                }

                throw DefaultCoverageReport.createDoesNotExistException(null);
            }

            throw DefaultCoverageReport.createDoesNotExistException(null);
        } finally {
            lock.unlock();
            monitor.done();
        }
    }
}
