/*
 * Serves a coverage report that is stored in one backing file, exposing its components, packages,
 * types, projects and aggregate counts as coverable elements. The root record is read from offset
 * 0 into a CoverableReportElementInfo and kept in CoverableElementInfoCache. Its named pointers
 * lead to the component entry "/cmp/", the project entry "/prj/" and, for names not starting with
 * '/', packages at stored file offsets. All file access goes through connect and disconnect, which
 * share one reference-counted RandomAccessFile so nested reads reuse the open handle and the last
 * disconnect closes it. Reads run under the CoverageCommon read lock, while setProjects and
 * replaceElementInfo take the write lock, append new data at the end of the file, patch the
 * matching pointer and evict the cached info so the next read reloads it.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReport;
import com.ibm.team.coverage.common.report.CoverageReportException;
import com.ibm.team.coverage.common.report.ICoverableComponent;
import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.common.report.ICoverableElementAdapter;
import com.ibm.team.coverage.common.report.ICoverablePackage;
import com.ibm.team.coverage.common.report.ICoverableType;
import com.ibm.team.coverage.common.report.ICoverableUnit;
import com.ibm.team.coverage.internal.common.CoverageMessages;
import com.ibm.team.coverage.internal.common.cache.CoverableElementInfoCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Default implementation.
 */
public class DefaultCoverageReport extends CoverageReport {

    /**
     * Used for debugging
     */
    private static final boolean DEBUG = false;

    /**
     * IOutput file outputter.
     */
    private static class CoverableElementInfoOutputFile implements IElementInfoOutput {

        /**
         * Backing file.
         */
        private final RandomAccessFile fFile;

        /**
         * Ctor.
         * 
         * @param file  backing file
         */
        CoverableElementInfoOutputFile(RandomAccessFile file) {
            super();

            // The adapter keeps the handle it is given and never opens or closes it;
            // replaceElementInfo obtains that handle through connect and releases it with
            // disconnect around each use.
            Assert.isNotNull(file);

            fFile = file;
        }

        /* (non-Javadoc)
         * @see com.ibm.team.coverage.internal.common.report.IElementInfoOutput#getOffset()
         */
        public long getOffset() {
            // Reports the current file pointer, which is where the next write will land; if
            // reading it fails, the IOException is swallowed and 0 is returned instead.
            try {
                return fFile.getFilePointer();
            } catch (IOException ioe) {
            }

            return 0;
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#write(byte[])
         */
        public void write(byte[] b) throws IOException {
            // Every write method forwards unchanged to the RandomAccessFile, so bytes go to the
            // current file pointer and advance it, and IOExceptions propagate to whoever called
            // IElementInfo.write.
            fFile.write(b);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#write(byte[], int, int)
         */
        public void write(byte[] b, int off, int len) throws IOException {
            fFile.write(b, off, len);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#write(int)
         */
        public void write(int b) throws IOException {
            fFile.write(b);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeBoolean(boolean)
         */
        public void writeBoolean(boolean v) throws IOException {
            fFile.writeBoolean(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeByte(int)
         */
        public void writeByte(int v) throws IOException {
            fFile.writeByte(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeBytes(java.lang.String)
         */
        public void writeBytes(String s) throws IOException {
            fFile.writeBytes(s);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeChar(int)
         */
        public void writeChar(int v) throws IOException {
            fFile.writeChar(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeChars(java.lang.String)
         */
        public void writeChars(String s) throws IOException {
            fFile.writeChars(s);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeDouble(double)
         */
        public void writeDouble(double v) throws IOException {
            fFile.writeDouble(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeFloat(float)
         */
        public void writeFloat(float v) throws IOException {
            fFile.writeFloat(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeInt(int)
         */
        public void writeInt(int v) throws IOException {
            fFile.writeInt(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeLong(long)
         */
        public void writeLong(long v) throws IOException {
            fFile.writeLong(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeShort(int)
         */
        public void writeShort(int v) throws IOException {
            fFile.writeShort(v);
        }

        /* (non-Javadoc)
         * @see java.io.DataOutput#writeUTF(java.lang.String)
         */
        public void writeUTF(String str) throws IOException {
            // RandomAccessFile writes modified UTF-8 with a two-byte length prefix, the same form
            // that DataInput.readUTF reads back.
            fFile.writeUTF(str);
        }

    }

    /**
     * Label for progress during fetches
     */
    private static final String FETCH_TASK_LABEL = CoverageMessages.getString("DefaultCoverageReport_1"); //$NON-NLS-1$

    /**
     * No components
     */
    private static final ICoverableComponent[] NO_COMPONENTS = new ICoverableComponent[0];

    /**
     * No Projects
     */
    private static final String[] NO_PROJECTS = new String[0];

    /**
     * Backing file for report.
     */
    private final File fBackingFile;

    /**
     * Hash code
     */
    private final int fHashCode;

    /**
     * Reference count
     */
    private int fReferenceCount = 0;

    /**
     * Random access to file
     */
    private RandomAccessFile fStorage = null;

    /**
     * Ctor.
     * 
     * @param backingFile   backing file used for storage.
     */
    public DefaultCoverageReport(File backingFile) {
        super();

        // The backing file is mandatory; its hash code is captured once here, so hashCode and
        // equals give the same answer for the whole life of the report.
        Assert.isNotNull(backingFile);

        fBackingFile = backingFile;
        fHashCode = fBackingFile.hashCode();
    }

    /**
     * @param t
     * @return coverage report exception
     */
    static CoverageReportException createDoesNotExistException(Throwable t) {
        // Wraps the cause in an ERROR status with code 10001, used throughout this class when the
        // report or a required entry cannot be found; callers pass null when there is no
        // underlying cause.
        return new CoverageReportException(new Status(IStatus.ERROR, "com.ibm.team.coverage.common", //$NON-NLS-1$
                10001, CoverageMessages.getString("DefaultCoverageReport_0"), t)); //$NON-NLS-1$
    }

    /**
     * @param t
     * @return coverage report exception
     */
    static CoverageReportException createIOErrorException(Throwable t) {
        // Same shape as createDoesNotExistException but with code 10002, used when connecting to,
        // seeking in or reading the backing file fails.
        return new CoverageReportException(new Status(IStatus.ERROR, "com.ibm.team.coverage.common", //$NON-NLS-1$
                10002, CoverageMessages.getString("DefaultCoverageReport_3"), t)); //$NON-NLS-1$
    }

    /**
     * @see com.ibm.team.coverage.common.report.ICoverableElement#compareTo(com.ibm.team.coverage.common.report.CoverageReport)
     */
    public final int compareTo(CoverageReport other) {
        // Orders reports by getName, which is only the backing file's last path segment, so two
        // reports in different directories with the same file name compare as 0.
        return getName().compareTo(other.getName());
    }

    /**
     * Connect to this element. Used internally for elements we contain.
     * 
     * @param monitor   progress monitor or <code>null</code>
     * @return reference to random access storage file
     * @throws CoverageReportException 
     */
    public synchronized final RandomAccessFile connect(IProgressMonitor monitor) throws CoverageReportException {
        // A null monitor is replaced so that beginTask and done can be called unconditionally
        // below.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        try {
            monitor.beginTask(FETCH_TASK_LABEL, 100);

            // if we are not connected, then connect
            if (0 == fReferenceCount) {
                // Only the first outstanding connect opens the file, in read-write mode so
                // replaceElementInfo can write through the same handle; "rw" also creates the file
                // if it is absent. Later nested calls reuse fStorage. Example: getPackages
                // connects (count 0 to 1, file opened), getReportElementInfo then connects and
                // disconnects (1 to 2 to 1) without reopening, and the final disconnect (1 to 0)
                // closes it.
                fStorage = new RandomAccessFile(fBackingFile, "rw"); //$NON-NLS-1$
            }
        } catch (FileNotFoundException fnfe) {
            throw DefaultCoverageReport.createIOErrorException(fnfe);
        } finally {
            // The count rises in the finally block even when opening fails, which keeps it
            // balanced because every caller pairs connect with a disconnect in its own finally
            // block, including when connect throws.
            ++fReferenceCount;

            monitor.done();
        }

        // The handle is shared by all holders, so callers release it through disconnect rather
        // than closing it themselves.
        return fStorage;
    }

    /**
     * Disconnect from this element
     */
    public synchronized final void disconnect() {
        // A disconnect with no outstanding connect is ignored, so the count never drops below
        // zero.
        if (fReferenceCount > 0) {
            // we are going to go to 0; need to disconnect
            if (1 == fReferenceCount && null != fStorage) {
                try {
                    // Only the last holder closes the file; a failure while closing is ignored and
                    // fStorage is cleared regardless, so the next connect opens a fresh handle.
                    fStorage.close();
                } catch (IOException ioe) {
                } finally {
                    fStorage = null;
                }
            }

            --fReferenceCount;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object other) {
        if (other instanceof CoverageReport) {
            CoverageReport otherReport = (CoverageReport) other;
            // Any CoverageReport whose hashCode equals this one counts as equal; for two
            // DefaultCoverageReport instances that means their backing File objects hash alike.
            if (otherReport.hashCode() == fHashCode) {
                return true;
            }
            return false;
        }
        if (other instanceof ICoverableElementAdapter) {
            ICoverableElementAdapter otherAdapter = (ICoverableElementAdapter) other;
            // An adapter is compared by asking its wrapped element whether it equals this report,
            // so a report equals an adapter around an equal report.
            return otherAdapter.getCoverableElement().equals(this);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#exists(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final boolean exists(IProgressMonitor monitor) {
        try {
            // Existence means the root info can be obtained, either from the cache or by reading
            // the file; any Throwable on the way is treated as absence and yields false.
            final CoverableReportElementInfo info = getReportElementInfo(monitor);
            if (null != info) {
                return true;
            }
        } catch (Throwable t) {
        }

        return false;
    }

    /**
     * Called to fire individual element added event and handle synchronous
     * behavior.
     * 
     * @param element   element added.
     */
    protected void fireElementAddedEvent(ICoverableElement element) {
        // Adding an element leaves every cached info valid here, so only the argument is checked.
        Assert.isNotNull(element);
    }

    /**
     * Called to handle element change
     * 
     * @param element       element changed.
     */
    protected void fireElementChangedEvent(ICoverableElement element) {
        Assert.isNotNull(element);

        // Evicting the element's cached info forces the next lookup for it to reread from the
        // file; setProjects relies on this to make its rewritten project entry visible.
        CoverableElementInfoCache.getInstance().removeElement(element);
    }

    /**
     * Called to handle element removed.
     * 
     * @param element       element removed.
     */
    protected void fireElementRemovedEvent(ICoverableElement element) {
        Assert.isNotNull(element);

        // Same eviction as a change, so no info for the removed element stays in the cache.
        CoverableElementInfoCache.getInstance().removeElement(element);
    }

    /**
     * @see com.ibm.team.coverage.common.report.CoverageReport#getAggregate(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public final int getAggregate(int type, IProgressMonitor monitor) throws CoverageReportException {
        // The root info carries every count, so no child element has to be visited.
        final CoverableReportElementInfo info = getReportElementInfo(monitor);
        if (null != info) {
            int result;

            // Codes 0 to 3 give the totals and 4 to 7 the covered counts, each in the order lines,
            // blocks, methods, types; 8 to 11 give percentages through
            // AbstractCoverableElement.getPercentage, with 8 pairing block counts, 9 line counts,
            // 10 method counts and 11 type counts; 100 to 104 give the unit, line, method, type
            // and package tallies; any other code gives -1.
            switch (type) {
            case 0:
                result = info.lineTotal;
                break;
            case 1:
                result = info.blockTotal;
                break;
            case 2:
                result = info.methodTotal;
                break;
            case 3:
                result = info.typeTotal;
                break;
            case 4:
                result = -1;
                // A negative stored value leaves the result at -1; otherwise it is divided by 100
                // with integer division, so 1234 gives 12.
                if (info.lineCovered >= 0) {
                    result = info.lineCovered / 100;
                }
                break;
            case 5:
                result = info.blockCovered;
                break;
            case 6:
                result = info.methodCovered;
                break;
            case 7:
                result = info.typeCovered;
                break;
            case 8:
                // The requested code is passed along with the pair, so getPercentage knows which
                // percentage is being asked for.
                result = AbstractCoverableElement.getPercentage(info.blockCovered, info.blockTotal, type);
                break;
            case 9:
                result = AbstractCoverableElement.getPercentage(info.lineCovered, info.lineTotal, type);
                break;
            case 10:
                result = AbstractCoverableElement.getPercentage(info.methodCovered, info.methodTotal, type);
                break;
            case 11:
                result = AbstractCoverableElement.getPercentage(info.typeCovered, info.typeTotal, type);
                break;
            case 100:
                result = info.totalUnits;
                break;
            case 101:
                result = info.totalLines;
                break;
            case 102:
                result = info.totalMethods;
                break;
            case 103:
                result = info.totalTypes;
                break;
            case 104:
                result = info.totalPackages;
                break;
            default:
                result = -1;
                break;
            }

            return result;
        }

        throw createDoesNotExistException(null);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.ICoverableElement#getAncestor(int)
     */
    public final ICoverableElement getAncestor(int type) {
        // 4 is the report element type
        if (4 == type) {
            // The report is the root of the tree, so it is its own ancestor for the report type
            // and has no ancestor of any other type.
            return this;
        }
        return null;
    }

    /**
     * @return the backing file
     */
    public final File getBackingFile() {
        return fBackingFile;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getChildren(org.eclipse.core.runtime.IProgressMonitor)
     */
    public final ICoverableElement[] getChildren(IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        /*
         * Obtain a read lock since this operation only involves reading.
         */
        final Lock readLock = CoverageCommon.getReadLock();
        try {
            monitor.beginTask(FETCH_TASK_LABEL, 100);

            readLock.lock();

            // Root info comes from the cache when present, otherwise from a fresh read starting at
            // offset 0.
            final CoverableReportElementInfo info = getReportElementInfo(new SubProgressMonitor(monitor, 100,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (null == info) {
                throw createDoesNotExistException(null);
            }

            // get the component information
            final ComponentElementInfo compInfo = getComponentElementInfo(info, new SubProgressMonitor(monitor, 100,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            // A component entry with at least one name makes the components the report's children;
            // with no entry, or an empty name list, the children are the packages listed directly
            // in the root pointers.
            if (null != compInfo && compInfo.names.length > 0) {
                return getComponents(compInfo);
            }

            return getPackages(info);
        } finally {
            readLock.unlock();
            monitor.done();
        }
    }

    /**
     * Retrieve component information element info that is necessary. This method
     * will cause the element info for components to be read and cached.
     * 
     * @param reportInfo    report info previously read
     * @param monitor       progress monitor or <code>null</code>.
     * @return element info or <code>null</code> if there is no component entry
     */
    final ComponentElementInfo getComponentElementInfo(CoverableReportElementInfo reportInfo, IProgressMonitor monitor)
            throws CoverageReportException {
        // if we don't have the element info
        if (null == reportInfo.componentInfo) {
            // look for the component entry.
            for (ElementInfoPointer pointer : reportInfo.pointers) {
                final String name = pointer.name;

                // The first pointer named exactly /cmp/ is used, and its offset is where the
                // component record starts.
                if ("/cmp/".equals(name)) { //$NON-NLS-1$
                    final Lock readLock = CoverageCommon.getReadLock();

                    try {
                        readLock.lock();

                        // Connecting here is cheap when a caller already holds a connection, since
                        // only the first outstanding connect actually opens the file.
                        final RandomAccessFile file = connect(monitor);

                        if (null != file) {
                            final ComponentElementInfo compInfo = new ComponentElementInfo();
                            // The pointer's offset positions the shared handle, and
                            // ComponentElementInfo.read consumes the component record from there.
                            file.seek(pointer.offset);
                            compInfo.read(file);

                            // Storing the result on the report info caches it for as long as that
                            // info stays in CoverableElementInfoCache, so later calls skip the
                            // file entirely.
                            reportInfo.componentInfo = compInfo;

                            return compInfo;
                        }
                    } catch (Throwable t) {
                        // Any failure while connecting, seeking or reading, unchecked ones
                        // included, becomes a CoverageReportException carrying the I/O error code.
                        throw createIOErrorException(t);
                    } finally {
                        disconnect();
                        readLock.unlock();
                    }

                    // Reached only when connect hands back no file; a report without a component
                    // entry is signalled by returning null below, not by this exception.
                    throw createDoesNotExistException(null);
                }
            }
            // No /cmp/ pointer at all means the report has no components.
            return null;
        } else {
            return reportInfo.componentInfo;
        }
    }

    /**
     * Convert the component element info into the component instances
     * 
     * @param compInfo      component info
     * @return components; never <code>null</code>
     */
    final ICoverableComponent[] getComponents(ComponentElementInfo compInfo) {
        final String[] names = compInfo.names;

        final Collection<ICoverableComponent> components = new ArrayList<ICoverableComponent>(names.length);

        int index = 0;

        for (final String name : names) {
            // Each name becomes a DefaultCoverableComponent whose index is its position in the
            // names array, so names {a, b, c} give indexes 0, 1 and 2; an empty array gives an
            // empty result.
            components.add(new DefaultCoverableComponent(this, name, index++));
        }

        return components.toArray(new ICoverableComponent[components.size()]);
    }

    /**
     * @see com.ibm.team.coverage.common.report.CoverageReport#getComponents(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final ICoverableComponent[] getComponents(IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        /*
         * Obtain a read lock since it only involves reads.
         */
        final Lock readLock = CoverageCommon.getReadLock();
        try {
            // The 150 ticks are split evenly between connecting, reading the root info and reading
            // the component entry.
            monitor.beginTask(FETCH_TASK_LABEL, 150);

            readLock.lock();

            // Holding a connection for the whole call keeps the file open across the nested reads,
            // which would otherwise each open and close it; the matching disconnect is in the
            // finally block.
            connect(new SubProgressMonitor(monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            final CoverableReportElementInfo info = getReportElementInfo(new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (null == info) {
                throw createDoesNotExistException(null);
            }

            // get the component information
            final ComponentElementInfo compInfo = getComponentElementInfo(info, new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            if (null != compInfo) {
                return getComponents(compInfo);
            }

            // Without a component entry the shared empty array is returned rather than null.
            return NO_COMPONENTS;
        } finally {
            disconnect();
            readLock.unlock();
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getCoverableElement(java.lang.String[],
     *          org.eclipse.core.runtime.IProgressMonitor)
     */
    public final ICoverableElement getCoverableElement(String[] path, IProgressMonitor monitor) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        Assert.isNotNull(path);
        // The first path segment is never matched; drilling starts at index 1 from this report, so
        // at least one further segment is required.
        Assert.isLegal(path.length > 1, "Paths length must be at least 2"); //$NON-NLS-1$

        /*
         * Obtain a read lock since this operation only involves reading.
         */
        final Lock readLock = CoverageCommon.getReadLock();
        try {
            // Each drill-down level gets 100 ticks, so a path of length 3 allocates 200 ticks for
            // two levels.
            monitor.beginTask(FETCH_TASK_LABEL, 100 * (path.length - 1));

            readLock.lock();

            ICoverableElement parent = this;

            // drill down
            try {
                for (int pathIndex = 1; pathIndex < path.length; ++pathIndex) {
                    ICoverableElement[] children = null;

                    if (parent == this) {
                        // At the report level the public getPackages is used, which flattens the
                        // packages of all components, so a path runs report, package, then deeper
                        // children, with no component segment.
                        children = getPackages(new SubProgressMonitor(monitor, 100,
                                SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    } else {
                        children = parent.getChildren(new SubProgressMonitor(monitor, 100,
                                SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    }

                    // if no children, return
                    if (children.length <= 0) {
                        // An element without children ends the walk with null.
                        return null;
                    }

                    // look for matching child
                    for (ICoverableElement child : children) {
                        final String name = child.getName();

                        // Names are compared exactly, and the first equal child becomes the parent
                        // searched for the next segment.
                        if (name.equals(path[pathIndex])) {
                            parent = child;
                            break;
                        }
                    }
                }
            } catch (CoverageReportException cre) {
            }

            // A CoverageReportException at any level stops the walk, and the element reached up to
            // that point is returned.
            return parent;
        } finally {
            readLock.unlock();
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getDefaultPackage(org.eclipse.core.runtime.IProgressMonitor)
     */
    public final ICoverablePackage getDefaultPackage(IProgressMonitor monitor) throws CoverageReportException {
        // The default package is stored under the literal name "default package", so the ordinary
        // lookup by name finds it.
        return getPackage("default package", monitor); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.ICoverableElement#getElementType()
     */
    public final int getElementType() {
        // report element type
        return 4;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getFlags(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final int getFlags(IProgressMonitor monitor) throws CoverageReportException {
        // Flags come straight from the root info, from the cache when available.
        final CoverableReportElementInfo info = getReportElementInfo(monitor);
        if (null != info) {
            return info.flags;
        }

        throw createDoesNotExistException(null);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.ICoverableElement#getId()
     */
    public final String getId() {
        final StringBuilder sb = new StringBuilder(16);
        // The id is '@' followed by the backing file's absolute path, so two reports with the same
        // file name in different directories still get different ids.
        sb.append('@');
        sb.append(fBackingFile.getAbsolutePath());
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.ICoverableElement#getName()
     */
    public final String getName() {
        // Only the last segment of the backing file path, not the directory.
        return fBackingFile.getName();
    }

    /**
     * @param reportInfo
     * @param packageName
     * @return package otherwise <code>null</code> if not present
     */
    final DefaultCoverablePackage getPackage(CoverableReportElementInfo reportInfo, String packageName) {
        for (final ElementInfoPointer pointer : reportInfo.pointers) {
            final String name = pointer.name;
            if (packageName.equals(name)) {
                // The root pointers are scanned in order, and a new package is built for the first
                // exact name match, pointing at that entry's file offset; every call creates a
                // fresh instance.
                return new DefaultCoverablePackage(this, name, pointer.offset);
            }
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getPackage(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public final ICoverablePackage getPackage(String packageName, IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        Assert.isNotNull(packageName);

        /*
         * Obtain a read lock since this operation only involves reading.
         */
        final Lock readLock = CoverageCommon.getReadLock();
        try {
            // 300 ticks: 50 each for connecting, reading the root info and reading the component
            // info, and 150 for searching the components.
            monitor.beginTask(FETCH_TASK_LABEL, 300);

            readLock.lock();

            // The held connection keeps the file open across the component and package reads that
            // follow.
            connect(new SubProgressMonitor(monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            final CoverableReportElementInfo info = getReportElementInfo(new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (null == info) {
                throw createDoesNotExistException(null);
            }

            // get the component information
            final ComponentElementInfo compInfo = getComponentElementInfo(info, new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            // Without components, or with an empty component name list, the lookup runs on the
            // root pointers directly.
            if (null == compInfo) {
                return getPackage(info, packageName);
            }

            final String[] names = compInfo.names;
            if (null == names || 0 == names.length) {
                return getPackage(info, packageName);
            }

            final ICoverableComponent[] components = getComponents(compInfo);

            // process each component, searching
            final SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 150,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
            try {
                // Each component gets 100 sub-ticks, so three components give 300.
                subMonitor.beginTask(FETCH_TASK_LABEL, 100 * components.length);

                for (final ICoverableComponent component : components) {
                    final ICoverablePackage[] packages = component.getPackages(new SubProgressMonitor(subMonitor, 100,
                            SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

                    for (final ICoverablePackage pkg : packages) {
                        if (packageName.equals(pkg.getName())) {
                            // The first component, in the order of the component entry's names,
                            // that holds a package with this exact name wins; later components are
                            // not searched.
                            return pkg;
                        }
                    }
                }

                // A package held by no component yields null rather than an exception.
                return null;
            } finally {
                subMonitor.done();
            }
        } finally {
            disconnect();
            readLock.unlock();
            monitor.done();
        }

    }

    /**
     * Get packages contained in the given info object
     * 
     * @param info      report info element
     * @return packages for the given element info
     */
    final ICoverablePackage[] getPackages(CoverableReportElementInfo info) {
        final ElementInfoPointer[] pointers = info.pointers;

        final Collection<ICoverablePackage> packages = new ArrayList<ICoverablePackage>(pointers.length);

        for (final ElementInfoPointer pointer : pointers) {
            // Names starting with '/' such as /cmp/ and /prj/ are skipped, so pointers com.a,
            // /cmp/, com.b yield packages com.a and com.b, each built with its own file offset.
            final String name = pointer.name;
            // entries starting with '/' are not packages
            if (!name.startsWith("/")) { //$NON-NLS-1$
                packages.add(new DefaultCoverablePackage(this, name, pointer.offset));
            }
        }

        return packages.toArray(new ICoverablePackage[packages.size()]);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getPackages(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final ICoverablePackage[] getPackages(IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        /*
         * Obtain a read lock since this operation only involves reading.
         */
        final Lock readLock = CoverageCommon.getReadLock();
        try {
            // 300 ticks, split the same way as in getPackage: 50 each for connect, root info and
            // component info, and 150 for collecting packages from the components.
            monitor.beginTask(FETCH_TASK_LABEL, 300);

            readLock.lock();

            connect(new SubProgressMonitor(monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            final CoverableReportElementInfo info = getReportElementInfo(new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (null == info) {
                throw createDoesNotExistException(null);
            }

            // get the component information
            final ComponentElementInfo compInfo = getComponentElementInfo(info, new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            // Without components, or with an empty component name list, the packages are those
            // listed in the root pointers.
            if (null == compInfo) {
                return getPackages(info);
            }

            final String[] names = compInfo.names;
            if (null == names || 0 == names.length) {
                return getPackages(info);
            }

            final ICoverableComponent[] components = getComponents(compInfo);

            // process each component, collecting packages
            final SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 150,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
            try {
                subMonitor.beginTask(FETCH_TASK_LABEL, 100 * components.length);

                // The capacity of 64 per component is only the initial ArrayList size; it does not
                // limit the result.
                final Collection<ICoverablePackage> packages = new ArrayList<ICoverablePackage>(64 * components.length);

                for (final ICoverableComponent component : components) {
                    final ICoverablePackage[] componentPackages = component.getPackages(new SubProgressMonitor(
                            subMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

                    for (final ICoverablePackage pkg : componentPackages) {
                        // Packages are appended component by component without merging, so a
                        // package name held by several components appears once for each of them.
                        packages.add(pkg);
                    }
                }

                return packages.toArray(new ICoverablePackage[packages.size()]);
            } finally {
                subMonitor.done();
            }
        } finally {
            disconnect();
            readLock.unlock();
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getParent()
     */
    public final ICoverableElement getParent() {
        // The report is the root of the element tree and has no parent.
        return null;
    }

    /**
     * Retrieve project information element info that is necessary. This method
     * will cause the element info for project to be read and cached.
     * 
     * @param reportInfo    report info previously read
     * @param monitor       progress monitor or <code>null</code>.
     * @return element info or <code>null</code> if there is no project entry
     */
    final ProjectElementInfo getProjectElementInfo(CoverableReportElementInfo reportInfo, IProgressMonitor monitor)
            throws CoverageReportException {
        // if we don't have the element info
        if (null == reportInfo.projectInfo) {
            // look for the project entry.
            for (ElementInfoPointer pointer : reportInfo.pointers) {
                final String name = pointer.name;

                // The first pointer named exactly /prj/ locates the project record, read the same
                // way as the component record in getComponentElementInfo.
                if ("/prj/".equals(name)) { //$NON-NLS-1$
                    final Lock readLock = CoverageCommon.getReadLock();

                    try {
                        readLock.lock();

                        // Nested inside a caller's connection this only bumps the reference count;
                        // otherwise it opens the file just for this read.
                        final RandomAccessFile file = connect(monitor);

                        if (null != file) {
                            final ProjectElementInfo projectInfo = new ProjectElementInfo();
                            file.seek(pointer.offset);
                            projectInfo.read(file);

                            // Caching on the report info means setProjects must evict that info,
                            // or readers would keep seeing the old names.
                            reportInfo.projectInfo = projectInfo;

                            return projectInfo;
                        }
                    } catch (Throwable t) {
                        // Any failure during connect, seek or read is rethrown with the I/O error
                        // code.
                        throw createIOErrorException(t);
                    } finally {
                        disconnect();
                        readLock.unlock();
                    }

                    // Reached only when connect hands back no file; a missing /prj/ entry is
                    // signalled by returning null instead.
                    throw createDoesNotExistException(null);
                }
            }

            // No /prj/ pointer means the report records no projects.
            return null;
        } else {
            return reportInfo.projectInfo;
        }
    }

    /**
     * Get the project element info pointer no matter what.
     * 
     * @param reportInfo    element info
     * @return pointer or <code>null</code>
     */
    final ElementInfoPointer getProjectElementInfoPointer(CoverableReportElementInfo reportInfo) {
        // look for the project entry.
        for (final ElementInfoPointer pointer : reportInfo.pointers) {
            final String name = pointer.name;

            if ("/prj/".equals(name)) { //$NON-NLS-1$
                // Unlike getProjectElementInfo this reads nothing from the file and ignores any
                // cached project info; it only locates the /prj/ pointer, which setProjects needs
                // in order to redirect it.
                return pointer;
            }
        }

        return null;
    }

    /**
     * @see com.ibm.team.coverage.common.report.CoverageReport#getProjects(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final String[] getProjects(IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        /*
         * Obtain a read lock since this operation only involves reading.
         */
        final Lock readLock = CoverageCommon.getReadLock();
        try {
            monitor.beginTask(FETCH_TASK_LABEL, 100);

            readLock.lock();

            // only read required
            final CoverableReportElementInfo info = getReportElementInfo(new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            // The root info supplies the pointer list that getProjectElementInfo searches for
            // /prj/.
            if (null == info) {
                throw createDoesNotExistException(null);
            }

            // off to the sub element
            final ProjectElementInfo subInfo = getProjectElementInfo(info, new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            if (null != subInfo) {
                final String[] names = subInfo.names;
                final String[] available = new String[names.length];

                // The names are copied into a new array, so callers cannot alter the project list
                // cached in the report info.
                System.arraycopy(names, 0, available, 0, names.length);

                return available;
            } else {
                // The shared empty array is returned when there is no /prj/ entry.
                return NO_PROJECTS;
            }
        } finally {
            readLock.unlock();
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.ICoverableElement#getReport()
     */
    public final CoverageReport getReport() {
        return this;
    }

    /**
     * Access potentially cached element info. This method should be called
     * when wanting to query information associated with the root.
     * 
     * @param monitor   progress monitor
     * @return non-null element info
     * @throws CoverageReportException 
     */
    final CoverableReportElementInfo getReportElementInfo(IProgressMonitor monitor) throws CoverageReportException {
        final CoverableElementInfoCache cache = CoverableElementInfoCache.getInstance();

        // A cache hit returns at once, without taking the lock or touching the file.
        IElementInfo info = cache.getElementInfo(this);
        if (null == info) {
            info = new CoverableReportElementInfo();

            /*
             * Obtain a read lock since the operation only involves reading.
             */
            final Lock readLock = CoverageCommon.getReadLock();
            try {
                readLock.lock();

                // must be a conenction to be able to load
                final RandomAccessFile file = connect(monitor);
                if (null != file) {
                    // The root record always starts at offset 0 of the backing file, and the seek
                    // is needed because the shared handle may have been left anywhere by an
                    // earlier read.
                    file.seek(0);
                    info.read(file);

                    // Only a completely read info is stored in the cache; on any failure nothing
                    // is cached and the next call tries the file again.
                    cache.setElementInfo(this, info);
                } else {
                    throw createDoesNotExistException(null);
                }
            } catch (Throwable t) {
                // Any Throwable raised while connecting, seeking or reading leaves this method as
                // a CoverageReportException with the I/O error code.
                throw createIOErrorException(t);
            } finally {
                disconnect();
                readLock.unlock();
            }
        }
        // The cast assumes that whatever the cache holds for this report is a
        // CoverableReportElementInfo.
        return (CoverableReportElementInfo) info;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getTimeStamp(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final long getTimeStamp(IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        try {
            monitor.beginTask(FETCH_TASK_LABEL, 100);

            final CoverableReportElementInfo info = getReportElementInfo(monitor);
            if (null != info) {
                // The timestamp comes from the root info, from the cache when available.
                return info.timeStamp;
            }

            throw createDoesNotExistException(null);
        } finally {
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#getTypes(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final ICoverableType[] getTypes(IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        /*
         * Obtain a read lock since this operation only involves reading.
         */
        final Lock readLock = CoverageCommon.getReadLock();

        try {
            // 300 ticks: 50 for connecting, 100 for listing the packages and 150 for walking them.
            monitor.beginTask(FETCH_TASK_LABEL, 300);

            readLock.lock();

            // The held connection keeps the file open across every package and unit read below.
            connect(new SubProgressMonitor(monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            // Packages are listed through getPackages, so packages inside components are included.
            final ICoverablePackage[] packages = getPackages(new SubProgressMonitor(monitor, 100));

            final SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 150,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
            try {
                // Each package gets 150 sub-ticks, 50 for listing its children and 100 for walking
                // them, so 4 packages give 600.
                subMonitor.beginTask(FETCH_TASK_LABEL, 150 * packages.length);

                final Collection<ICoverableType> types = new ArrayList<ICoverableType>(64 * packages.length);

                for (final ICoverablePackage pkg : packages) {
                    final ICoverableElement[] elements = pkg.getChildren(new SubProgressMonitor(subMonitor, 50,
                            SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

                    final SubProgressMonitor subsubMonitor = new SubProgressMonitor(subMonitor, 100,
                            SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
                    try {
                        // Each child gets 100 ticks, used either by the unit's own getTypes or by
                        // an explicit worked(100) for a direct type; children of any other kind
                        // use none of them.
                        subsubMonitor.beginTask(FETCH_TASK_LABEL, 100 * elements.length);

                        for (final ICoverableElement element : elements) {
                            final int elementType = element.getElementType();

                            // handle compilation unit (element type 3)
                            if (3 == elementType) {
                                final ICoverableUnit unit = (ICoverableUnit) element;

                                // The types of a compilation unit are flattened into the result in
                                // the order the unit returns them.
                                final ICoverableType[] unitTypes = unit.getTypes(new SubProgressMonitor(subsubMonitor,
                                        100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                                for (final ICoverableType type : unitTypes) {
                                    types.add(type);
                                }
                            }
                            // type (element type 1)
                            else if (1 == elementType) {
                                types.add((ICoverableType) element);

                                subsubMonitor.worked(100);
                            }
                        }
                    } finally {
                        subsubMonitor.done();
                    }
                }

                // The result follows package order, then child order, then type order within each
                // unit.
                return types.toArray(new ICoverableType[types.size()]);
            } finally {
                subMonitor.done();
            }
        } finally {
            disconnect();
            readLock.unlock();
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // Fixed at construction from the backing File, which keeps it consistent with equals,
        // since equals compares hash codes.
        return fHashCode;
    }

    /**
     * Replace the existing element info referenced by the given pointer.
     * 
     * @param offset        offset of the pointer array in the file
     * @param pointer       pointer to the element being replaced
     * @param info          replacement element info
     * @param monitor       progress monitor
     */
    final void replaceElementInfo(long offset, ElementInfoPointer pointer, IElementInfo info, IProgressMonitor monitor)
            throws CoverageReportException {
        // The pointer array offset must be positive; offset 0 is where the root record starts.
        Assert.isTrue(offset > 0);
        Assert.isNotNull(pointer);
        Assert.isNotNull(info);

        /*
         * Obtain a write lock since entries are being added and modifications
         * will be made to the pointers in the file.
         */
        final Lock writeLock = CoverageCommon.getWriteLock();
        try {
            writeLock.lock();

            // Shares the reference-counted handle, so when the caller already holds a connection
            // the file is not reopened.
            final RandomAccessFile file = connect(monitor);
            if (null != file) {
                try {
                    // move to end
                    final long offsetEndOfFile = file.length();

                    // and write element info
                    file.seek(offsetEndOfFile);
                    // The new record is appended rather than written in place, so its size may
                    // differ from the old entry's; offsetEndOfFile, taken before the write, is
                    // where the record begins, so a 4096-byte file gets it at 4096. The old bytes
                    // stay in the file but are no longer referenced through this pointer.
                    info.write(new CoverableElementInfoOutputFile(file), true);

                    // set to offset to read pointers
                    file.seek(offset);

                    // read the pointer information
                    final int pointerLength = file.readInt();

                    // A count of zero or less leaves nothing to redirect.
                    if (pointerLength > 0) {
                        final ElementInfoPointer[] pointers = new ElementInfoPointer[pointerLength];

                        // read the pointers
                        for (int pointerIndex = 0; pointerIndex < pointers.length; ++pointerIndex) {
                            pointers[pointerIndex] = new ElementInfoPointer();
                            // Pointers are read one after another; a match is made on the stored
                            // offset, not on the name, so every entry that still points at the old
                            // location is redirected.
                            pointers[pointerIndex].read(file);

                            // found; step back over the stored offset (a long) and overwrite it
                            if (pointers[pointerIndex].offset == pointer.offset) {
                                file.seek(file.getFilePointer() - 8L);
                                // Stepping back 8 bytes relies on the offset long being the last
                                // field that ElementInfoPointer.read consumes; after writeLong the
                                // file pointer sits at the next pointer again. For example, an
                                // entry holding 1200 is rewritten to hold 4096.
                                file.writeLong(offsetEndOfFile);
                            }
                        }
                    }
                } catch (IOException ioe) {
                    // Only IOExceptions are wrapped here; the connection and write lock are
                    // released in the outer finally.
                    throw createIOErrorException(ioe);
                }
            }
        } finally {
            disconnect();
            writeLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.coverage.common.report.CoverageReport#setProjects(java.lang.String[],
     *          org.eclipse.core.runtime.IProgressMonitor)
     */
    public final void setProjects(String[] projectNames, IProgressMonitor monitor) throws CoverageReportException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        Assert.isNotNull(projectNames);

        final Lock writeLock = CoverageCommon.getWriteLock();
        try {
            monitor.beginTask(CoverageMessages.getString("DefaultCoverageReport_2"), 100); //$NON-NLS-1$

            // The root info and its pointer offsets are read while the write lock is held, in the
            // same locked span as the rewrite that uses them.
            writeLock.lock();

            // only required information
            final CoverableReportElementInfo info = getReportElementInfo(new SubProgressMonitor(monitor, 50,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (null == info) {
                throw createDoesNotExistException(null);
            }

            // must be able to find pointer
            final ElementInfoPointer pointer = getProjectElementInfoPointer(info);
            // An existing /prj/ entry is required; this method redirects it and never creates a
            // new one.
            if (null == pointer) {
                throw createDoesNotExistException(null);
            }

            // create new info
            final ProjectElementInfo elementInfo = new ProjectElementInfo();
            // The caller's array is stored as given, not copied, before it is written out.
            elementInfo.names = projectNames;

            // getReport returns this report, so the cast succeeds here.
            final DefaultCoverageReport report = (DefaultCoverageReport) getReport();

            try {
                // replace
                report.replaceElementInfo(info.getContainerPointerArrayOffset(), pointer, elementInfo,
                        new SubProgressMonitor(monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            } finally {
                // Eviction runs even when the replace fails, so the next read reloads the pointers
                // and project names from the file instead of using the cached /prj/ data.
                report.fireElementChangedEvent(this);
            }

        } finally {
            writeLock.unlock();
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Produces text such as Report[name=run1.cov], using only the file name of the backing
        // file.
        final StringBuilder sb = new StringBuilder(64);
        sb.append("Report[name="); //$NON-NLS-1$
        sb.append(getName());
        sb.append(']');
        return sb.toString();
    }
}
