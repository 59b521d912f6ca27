/*
 * Represents one method of a coverage report and answers aggregate queries from its
 * CoverableMethodElementInfo. That info is loaded lazily through the shared
 * CoverableElementInfoCache. On a cache miss it is read from the report file at this element's
 * offset while the read lock is held. The method's kind (constructor, default constructor or
 * static initializer) is decided from its name string alone.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReportException;
import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.common.report.ICoverableMethod;
import com.ibm.team.coverage.common.report.ICoverableType;
import com.ibm.team.coverage.internal.common.cache.CoverableElementInfoCache;

import java.io.RandomAccessFile;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Coverage information for a coverable method.
 */
public final class DefaultCoverableMethod extends AbstractCoverableElement implements ICoverableMethod {

    /**
     * Constructor.
     *
     * @param _parent The method's parent element.
     * @param _name The method description.
     * @param _offset The file offset to the element information.
     */
    public DefaultCoverableMethod(final ICoverableElement _parent, final String _name, final long _offset) {
        super(_parent, _name, _offset);
    }

    @Override
    public int getAggregate(final int _id, final IProgressMonitor _monitor) throws CoverageReportException {
        // A null result leads to a does-not-exist exception in the else branch below.
        final CoverableMethodElementInfo _info = getMethodElementInfo(_monitor);
        if (_info != null) {
            switch (_id) {
                case 0:
                    return _info.lineTotal;
                case 1:
                    return _info.blockTotal;
                case 2:
                    // Each method counts as one method toward the method total.
                    return 1;
                case 4:
                    // Uses integer division of lineCovered by 100; a negative lineCovered gives
                    // -1.
                    return ((_info.lineCovered >= 0) ? _info.lineCovered / 100 : -1);
                case 5:
                    return _info.blockCovered;
                case 6:
                    // A method counts as covered when at least one of its blocks is covered; case
                    // 10 states the same as 100 or 0 percent.
                    return ((_info.blockCovered > 0) ? 1 : 0);
                case 8:
                    return getPercentage(_info.blockCovered, _info.blockTotal, _id);
                case 9:
                    return getPercentage(_info.lineCovered, _info.lineTotal, _id);
                case 10:
                    return ((_info.blockCovered > 0) ? 100 : 0);
            }
        }
        else throw DefaultCoverageReport.createDoesNotExistException(null);

        // Ids 3, 7 and 11, and any id not handled above, return -1.
        return -1;
    }

    @Override
    public ICoverableElement[] getChildren(final IProgressMonitor _monitor) {
        return NO_ELEMENTS;
    }

    @Override
    public int getElementType() {
        return 2;
    }

    private CoverableMethodElementInfo getMethodElementInfo(final IProgressMonitor _monitor) throws CoverageReportException {
        final CoverableElementInfoCache _cache = CoverableElementInfoCache.getInstance();
        // On a cache hit the file is not touched, and no lock or connection is taken.
        IElementInfo _info = _cache.getElementInfo(this);
        if (_info == null) {
            _info = new CoverableMethodElementInfo();
            final DefaultCoverageReport _report = (DefaultCoverageReport)getReport();
            final Lock _lock = CoverageCommon.getReadLock();
            try {
                _lock.lock();
                // connect is followed by disconnect in the finally block on every path, and the
                // read must come after the seek to fOffset.
                final RandomAccessFile _rFile = _report.connect(_monitor);
                if (_rFile == null) throw DefaultCoverageReport.createDoesNotExistException(null);
                _rFile.seek(fOffset);
                _info.read(_rFile);

                _cache.setElementInfo(this, _info);
            }
            catch (final Throwable _thrown) {
                // Any exception thrown in the try block, including the does-not-exist exception
                // raised just above, leaves here as an IO error exception.
                throw DefaultCoverageReport.createIOErrorException(_thrown);
            }
            finally {
                _report.disconnect();
                _lock.unlock();
            }
        }

        return (CoverableMethodElementInfo)_info;
    }

    @Override
    public ICoverableType getType() {
        return (ICoverableType)getParent();
    }

    @Override
    public boolean isConstructor() {
        // A name such as "Foo (int)" under a parent named "Foo" matches, because it starts with
        // "Foo (".
        return fName.startsWith(getParent().getName() + " ("); //$NON-NLS-1$
    }

    @Override
    public boolean isDefaultConstructor() {
        // Only a name with an empty parameter list, such as "Foo ()", matches.
        return fName.startsWith(getParent().getName() + " ()"); //$NON-NLS-1$
    }

    @Override
    public boolean isStaticInitializer() {
        return fName.equals("<static initializer>"); //$NON-NLS-1$
    }
}
