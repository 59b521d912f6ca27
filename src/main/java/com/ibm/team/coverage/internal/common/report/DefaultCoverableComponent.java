/*
 * Represents one component of a coverage report, identified by its parent report and an index, and
 * builds its figures from the report's packages. getPackages fetches the report and component
 * element infos from the parent, takes this component's row of indexes, and wraps each matching
 * report pointer in a DefaultCoverablePackage. getAggregate connects to the report and then either
 * sums one package aggregate over all packages or turns two such sums into a truncated percentage.
 * Each data path takes the read lock from CoverageCommon and splits its progress into sub-monitors
 * whose ticks add up to the beginTask total.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReport;
import com.ibm.team.coverage.common.report.CoverageReportException;
import com.ibm.team.coverage.common.report.ICoverableComponent;
import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.common.report.ICoverablePackage;
import com.ibm.team.coverage.internal.common.CoverageMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Handles coverage information for a coverage component.
 */
public final class DefaultCoverableComponent extends PlatformObject implements ICoverableComponent {

    /**
     * Row into the component info's indexes table; it also serves as the identity used by equals
     * and hashCode.
     */
    private final int fIndex;
    private final String fName;
    private final DefaultCoverageReport fParent;

    /**
     * Constructor.
     *
     * @param _report The report to which the component belongs.
     * @param _name The name of the component.
     * @param _index The index of the component.
     */
    public DefaultCoverableComponent(final DefaultCoverageReport _report, final String _name, final int _index) {
        Assert.isNotNull(_report);
        Assert.isNotNull(_name);
        fParent = _report;
        // The name is interned and must be non-null, as the assert above requires.
        fName = _name.intern();
        fIndex = _index;
    }

    @Override
    public boolean equals(final Object _obj) {
        if (!(_obj instanceof DefaultCoverableComponent)) return false;

        final DefaultCoverableComponent _component = (DefaultCoverableComponent)_obj;
        // Two components are equal when their reports are equal and their indexes match; the name
        // plays no part, and hashCode uses the same two fields.
        if (!fParent.equals(_component.getReport()) || fIndex != _component.fIndex) return false;

        return true;
    }

    @Override
    public final int getAggregate(final int _id, IProgressMonitor _monitor) throws CoverageReportException {
        if (_monitor == null) _monitor = new NullProgressMonitor();

        final Lock _lock = CoverageCommon.getReadLock();
        try {
            // 150 ticks: 50 for connecting and 100 for the aggregate chosen below.
            _monitor.beginTask(CoverageMessages.getString("DefaultCoverageReport_1"), 150); //$NON-NLS-1$
            _lock.lock();

            // Connect to report
            fParent.connect(new SubProgressMonitor(_monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            // An id with no case here leaves the switch. The finally block still disconnects and
            // unlocks, and the method then returns -1.
            switch (_id) {
                // Linear aggregates are summed over the packages
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // The package-level method mapping shows the ids: 0 line total, 1 block total,
                    // 2 method count, 4 line covered, 5 block covered, 6 methods covered.
                    return getLinearAggregate(_id, new SubProgressMonitor(_monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                // Percentages are computed from a covered and a total aggregate
                case 8:
                    // Each percentage pairs a covered id with its total id: 8 uses 5/1 for blocks,
                    // 9 uses 4/0 for lines, 10 uses 6/2 for methods, and 11 uses 7/3.
                    return getPercentageAggregate(5, 1, new SubProgressMonitor(_monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                case 9:
                    return getPercentageAggregate(4, 0, new SubProgressMonitor(_monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                case 10:
                    return getPercentageAggregate(6, 2, new SubProgressMonitor(_monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                case 11:
                    return getPercentageAggregate(7, 3, new SubProgressMonitor(_monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            }
        }
        finally {
            // Pairs with the connect call above and runs before the lock is released, including
            // when a case returns.
            fParent.disconnect();
            _lock.unlock();
            _monitor.done();
        }

        return -1;
    }

    @Override
    public ICoverableElement getAncestor(final int _type) {
        // 5 is this class's own element type, so asking for it returns this component; 4 returns
        // the report, and any other type gets null.
        if (_type == 5) return this;
        if (_type == 4) return fParent;
        return null;
    }

    @Override
    public ICoverableElement[] getChildren(final IProgressMonitor _monitor) throws CoverageReportException {
        return getPackages(_monitor);
    }

    @Override
    public int getElementType() {
        return 5;
    }

    @Override
    public final String getId() {
        return fParent.getId();
    }

    /**
     * Sums one aggregate id over every package. With no packages the result is 0; for example,
     * package values 3 and 4 give 7.
     */
    private int getLinearAggregate(final int _id, final IProgressMonitor _monitor) throws CoverageReportException {
        Assert.isNotNull(_monitor);

        final Lock _lock = CoverageCommon.getReadLock();
        try {
            final String _title = CoverageMessages.getString("DefaultCoverageReport_1"); //$NON-NLS-1$

            // 300 ticks: 100 for listing packages and 200 split evenly, 100 per package, for the
            // per-package aggregates.
            _monitor.beginTask(_title, 300);
            _lock.lock();

            int _agg = 0;
            final ICoverablePackage[] _packages = getPackages(new SubProgressMonitor(_monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            final IProgressMonitor _subMonitor = new SubProgressMonitor(_monitor, 200, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);

            try {
                _subMonitor.beginTask(_title, _packages.length * 100);

                for (final ICoverablePackage _package : _packages) {
                    final int _part = _package.getAggregate(_id, new SubProgressMonitor(_subMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    // If any package reports a negative value, the whole sum becomes -1 at once;
                    // the finally blocks still close both monitors and release the lock.
                    if (_part < 0) return -1;

                    _agg += _part;
                }
            }
            finally {
                _subMonitor.done();
            }

            return _agg;
        }
        finally {
            _lock.unlock();
            _monitor.done();
        }
    }

    @Override
    public final String getName() {
        return fName;
    }

    @Override
    public ICoverablePackage[] getPackages(IProgressMonitor _monitor) throws CoverageReportException {
        if (_monitor == null) _monitor = new NullProgressMonitor();

        final Lock _lock = CoverageCommon.getReadLock();
        try {
            _monitor.beginTask(CoverageMessages.getString("DefaultCoverageReport_1"), 100); //$NON-NLS-1$
            _lock.lock();

            final CoverableReportElementInfo _report = fParent.getReportElementInfo(new SubProgressMonitor(_monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            ComponentElementInfo _info;
            // A missing report info or component info is reported as a does-not-exist exception.
            // The component info is fetched only when the report info is present.
            if (_report == null || (_info = fParent.getComponentElementInfo(_report, new SubProgressMonitor(_monitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL))) == null) {
                throw DefaultCoverageReport.createDoesNotExistException(null);
            }

            // This component's row lists positions in the report's pointer array; the packages are
            // built in row order.
            final int[] _indexes = _info.indexes[fIndex];
            final Collection<ICoverablePackage> _packages = new ArrayList<>(_indexes.length);
            final ElementInfoPointer[] _pointers = _report.pointers;
            for (final int _index : _indexes) {
                try {
                    final ElementInfoPointer _pointer = _pointers[_index];
                    _packages.add(new DefaultCoverablePackage(this, _pointer.name, _pointer.offset));
                }
                catch (final ArrayIndexOutOfBoundsException _exception) {
                    throw DefaultCoverageReport.createIOErrorException(_exception);
                }
            }

            return _packages.toArray(new ICoverablePackage[_packages.size()]);
        }
        finally {
            _lock.unlock();
            _monitor.done();
        }
    }

    @Override
    public final ICoverableElement getParent() {
        return fParent;
    }

    /**
     * Sums the covered and total aggregates over all packages and returns covered/total*100,
     * truncated toward zero.
     */
    private int getPercentageAggregate(final int _coveredId, final int _totalId, final IProgressMonitor _monitor) throws CoverageReportException {
        Assert.isNotNull(_monitor);

        final Lock _lock = CoverageCommon.getReadLock();
        try {
            final String _title = CoverageMessages.getString("DefaultCoverageReport_1"); //$NON-NLS-1$

            _monitor.beginTask(_title, 300);
            _lock.lock();

            int _covered = 0;
            int _total = 0;
            final ICoverablePackage[] _packages = getPackages(new SubProgressMonitor(_monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            final IProgressMonitor _subMonitor = new SubProgressMonitor(_monitor, 200, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);

            try {
                // Each package gets 100 ticks: 50 for the covered value and 50 for the total.
                _subMonitor.beginTask(_title, _packages.length * 100);

                for (final ICoverablePackage _package : _packages) {
                    final int _part = _package.getAggregate(_coveredId, new SubProgressMonitor(_subMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    if (_part < 0) return -1;
                    _covered += _part;

                    final int _part2 = _package.getAggregate(_totalId, new SubProgressMonitor(_subMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    if (_part2 < 0) return -1;
                    _total += _part2;
                }
            }
            finally {
                _subMonitor.done();
            }

            // A zero total, which includes the no-package case, gives -1 instead of dividing by
            // zero. For example, covered 3 and total 8 give 37.5, which becomes 37.
            if (_total == 0) return -1;
            return ((int)(_covered / (double)_total * 100));
        }
        finally {
            _lock.unlock();
            _monitor.done();
        }
    }

    @Override
    public final CoverageReport getReport() {
        return fParent;
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal components always hash alike.
        return fParent.hashCode() + 31 * fIndex;
    }

    @Override
    public final String toString() {

        final StringBuilder _builder = new StringBuilder(64);
        _builder.append("Component[name="); //$NON-NLS-1$

        _builder.append(fName);
        _builder.append(",index="); //$NON-NLS-1$
        _builder.append(fIndex);
        _builder.append(",parent="); //$NON-NLS-1$
        _builder.append(fParent.toString());
        _builder.append(']');

        return _builder.toString();
    }
}
