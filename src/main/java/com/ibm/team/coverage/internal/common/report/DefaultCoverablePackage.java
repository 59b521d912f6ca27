/*
 * Represents one package node of a coverage report whose data lives in a random-access report file
 * and is loaded lazily. The package's record (totals, covered counts and a table of child
 * pointers) is read once from the report at this element's offset and kept in a shared cache keyed
 * by the element. Each query then walks the pointer table, seeks to each child's offset and reads
 * a leading tag byte to decide whether the child is a unit (3) or a type (1), creating handle
 * objects that carry only parent, name and offset. Every query holds the common read lock and
 * pairs each report connect with a disconnect. Progress is reported through the caller's monitor,
 * split into sub-monitors.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReportException;
import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.common.report.ICoverablePackage;
import com.ibm.team.coverage.common.report.ICoverableType;
import com.ibm.team.coverage.common.report.ICoverableUnit;
import com.ibm.team.coverage.internal.common.CoverageMessages;
import com.ibm.team.coverage.internal.common.cache.CoverableElementInfoCache;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/** 
 * A {@link ICoverablePackage} container for a {@link DefaultCoverageReport}.
 */
public final class DefaultCoverablePackage extends AbstractCoverableElement
    implements ICoverablePackage
{
    /**
     * Name used for the package that has no package name; isDefaultPackage compares fName against
     * it with exact equality, so any other spelling or case counts as a named package.
     */
    static final String NAME_DEFAULT_PACKAGE = "default package"; //$NON-NLS-1$

    /**
     * Constructs a package.
     * 
     * @param parent
     *            The parent element, cannot be <code>null</code>.
     * @param name
     *            A name, as a package name or "default package", cannot be
     *            <code>null</code>.
     * @param offset
     *            The offset into the report file to the associated information
     *            for this element.
     */
    public DefaultCoverablePackage( ICoverableElement parent, String name, long offset )
    {
        super( parent, name, offset );
    }

    /**
     * {@inheritDoc}
     */
    public int getAggregate( int type, IProgressMonitor monitor )
        throws CoverageReportException
    {
        // Loads the package record, or reuses the cached one, so repeated aggregate queries read
        // the report file only while the cache lacks an entry for this element.
        CoverablePackageElementInfo info = getPackageElementInfo(monitor);
        if (info == null)
            throw DefaultCoverageReport.createDoesNotExistException(null);
        
        // The type code selects one of twelve values: 0 to 3 are totals, 4 to 7 covered counts,
        // and 8 to 11 percentages; any other code returns -1 instead of throwing.
        switch (type)
        {
            case 0: // lines total
                return info.lineTotal;
            case 1: // blocks total
                return info.blockTotal;
            case 2: // methods total
                return info.methodTotal;
            case 3: // types total
                return info.typeTotal;
                
            case 4: // lines covered
                // The stored line coverage is divided by 100 with integer division, so a stored
                // 1250 yields 12; a negative stored value is reported as -1 instead of being
                // divided.
                return info.lineCovered >= 0 ? info.lineCovered / 100 : -1;
            case 5: // blocks covered
                return info.blockCovered;
            case 6: // methods covered
                return info.methodCovered;
            case 7: // types covered
                return info.typeCovered;
                
            case 8: // block percentage
                // Percentages pass the stored counts and the type code to getPercentage; the line
                // case below passes the undivided lineCovered, not the value that case 4 returns.
                return getPercentage( info.blockCovered, info.blockTotal, type );
            case 9: // line percentage
                return getPercentage( info.lineCovered, info.lineTotal, type );
            case 10: // method percentage
                return getPercentage( info.methodCovered, info.methodTotal, type );
            case 11: // type percentage
                return getPercentage( info.typeCovered, info.typeTotal, type );
            default:
                return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public ICoverableElement[] getChildren( IProgressMonitor monitor )
        throws CoverageReportException
    {
        // A null monitor is replaced so the progress calls below need no null checks.
        IProgressMonitor actualMonitor = monitor;
        if (actualMonitor == null) {
            actualMonitor = new NullProgressMonitor();
        }
        
        Lock lock = CoverageCommon.getReadLock();
        try 
        {
            // Progress budget of 100: 80 for loading the package record and 20 for connecting to
            // the report file.
            actualMonitor
                .beginTask(
                    CoverageMessages
                        .getString( "DefaultCoverageReport_1" ), //$NON-NLS-1$
                    100 );

            // The read lock is held for the whole walk; getPackageElementInfo takes the same read
            // lock again while this hold is active, and the outer finally releases this hold.
            lock.lock();
            CoverablePackageElementInfo info = getPackageElementInfo( new SubProgressMonitor( 
                actualMonitor, 80, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
            if (info == null)
                throw DefaultCoverageReport.createDoesNotExistException(null);
    
            // Children come only from the pointer table, in its order; the list is sized to the
            // table, though pointers with unrecognized tags add no entry.
            ElementInfoPointer[] pointers = info.pointers;
            Collection<ICoverableElement> children = new ArrayList<ICoverableElement>( 
                pointers.length );
            DefaultCoverageReport report = getReport();
            try 
            {
                // Each connect is paired with the disconnect in the inner finally, which runs
                // whether the reads succeed, fail or throw.
                RandomAccessFile in = report.connect( new SubProgressMonitor( 
                    actualMonitor, 20, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                if (in == null) 
                    throw DefaultCoverageReport.createDoesNotExistException(null);
                
                for (ElementInfoPointer pointer : pointers) 
                {
                    // Each child record starts with a one-byte kind tag: 3 marks a unit and 1 a
                    // type, and any other tag is skipped without error. For example, tags 3, 1, 0
                    // produce a unit followed by a type.
                    in.seek( pointer.offset );
                    byte type = in.readByte();
                    if (type == 3) // unit
                    {
                        children.add( new DefaultCoverableUnit( this, pointer.name, pointer.offset ) );
                    } else if (type == 1) // type
                    {
                        children.add( new DefaultCoverableType( this, pointer.name, pointer.offset )  );
                    }
                }
            } catch (IOException ex)
            {
                // Seek and read failures are rewrapped as the report's I/O error exception.
                throw DefaultCoverageReport.createIOErrorException( ex );
            } finally 
            {
                report.disconnect();
            }
            return children.toArray( new ICoverableElement[children.size()] );
            
        } finally
        {
            // Releases the read lock and ends the monitor even when loading or reading fails.
            lock.unlock();
            actualMonitor.done();
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getElementType()
    {
        // Element type codes in these classes: 0 package, 1 type, 3 unit;
        // DefaultCoverableType.getPackage relies on the unit code 3 to find its package.
        return 0; // package
    }
    
    private CoverablePackageElementInfo getPackageElementInfo( IProgressMonitor monitor )
        throws CoverageReportException
    {
        // The cache is keyed by this element; on a hit the method returns without taking the lock
        // or touching the file.
        CoverableElementInfoCache cache = CoverableElementInfoCache.getInstance();
        IElementInfo info = cache.getElementInfo( this );
        if (info == null)
        {
            // On a miss, a fresh record object is filled from the report at this element's offset.
            info = new CoverablePackageElementInfo();
            DefaultCoverageReport report = getReport();

            Lock lock = CoverageCommon.getReadLock();
            try 
            {
                lock.lock();
                RandomAccessFile in = report.connect( monitor );
                if (in == null) 
                    throw DefaultCoverageReport.createDoesNotExistException(null);
    
                // fOffset is where this package's record begins; info.read parses the record from
                // that position.
                in.seek( fOffset );
                info.read( in );
                // The record is cached only after a successful read, so a failed read leaves no
                // entry and the next call reads again.
                cache.setElementInfo( this, info );
                
            } catch (Throwable ex)
            {
                // Catches every Throwable, including the does-not-exist exception thrown just
                // above, and rewraps it as an I/O error exception.
                throw DefaultCoverageReport.createIOErrorException( ex );
            } finally 
            {
                // Disconnects before releasing the lock, so the file is closed out while the read
                // lock is still held.
                report.disconnect();
                lock.unlock();
            }
        }
        // The cast assumes any cached entry for a package element is a
        // CoverablePackageElementInfo.
        return (CoverablePackageElementInfo) info;
    }

    /**
     * {@inheritDoc}
     */
    public DefaultCoverableType getType( String qualifiedName, IProgressMonitor monitor )
        throws CoverageReportException
    {
        Assert.isNotNull( qualifiedName );
        IProgressMonitor actualMonitor = monitor;
        if (actualMonitor == null) {
            actualMonitor = new NullProgressMonitor();
        }
        
        Lock lock = CoverageCommon.getReadLock();
        try 
        {
            // Progress budget of 500: 50 for the package record, 50 for connecting, then for each
            // pointer that does not return, 200 worked ticks plus 400 handed to each unit
            // searched.
            actualMonitor
                .beginTask(
                    CoverageMessages
                        .getString( "DefaultCoverageReport_1" ), //$NON-NLS-1$
                    500 );

            lock.lock();
            CoverablePackageElementInfo info = getPackageElementInfo( new SubProgressMonitor( 
                actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
            if (info == null)
                throw DefaultCoverageReport.createDoesNotExistException(null);
    
            DefaultCoverageReport report = getReport();
            try 
            {
                RandomAccessFile in = 
                    report.connect( new SubProgressMonitor( 
                        actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                if (in == null) 
                    throw DefaultCoverageReport.createDoesNotExistException(null);
                
                // Search order follows the pointer table: a direct type returns on exact name
                // equality, a unit delegates the search to its own getType, and the first hit in
                // either form wins.
                ElementInfoPointer[] pointers = info.pointers;
                for (ElementInfoPointer pointer : pointers) 
                {
                    in.seek( pointer.offset );
                    byte type = in.readByte();
                    String name = pointer.name;
                    if (type == 1) // type
                    {
                        if (qualifiedName.equals( name ))
                        {
                            return new DefaultCoverableType( this, pointer.name, pointer.offset );
                        }
                        
                    } else if (type == 3) // unit
                    {
                        // The unit handle is built only to search inside it; its lookup runs while
                        // this method still holds the read lock and its own report connection.
                        DefaultCoverableUnit unit = new DefaultCoverableUnit( this, pointer.name, pointer.offset );
                        DefaultCoverableType match = unit.getType( qualifiedName, new SubProgressMonitor( 
                            actualMonitor, 400, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                        
                        if (match != null)
                            return match;
                    }
                    // Counts progress for each pointer that produced no match.
                    actualMonitor.worked( 200 );
                }
                // Null when no direct type matches and no unit contains the name; the finally
                // blocks still disconnect and unlock.
                return null;
                
            } catch (IOException ex)
            {
                throw DefaultCoverageReport.createIOErrorException( ex );
            } finally 
            {
                report.disconnect();
            }
        } finally
        {
            lock.unlock();
            actualMonitor.done();
        }
    }

    /**
     * {@inheritDoc}
     */
    public ICoverableType[] getTypes( IProgressMonitor monitor )
        throws CoverageReportException
    {
        IProgressMonitor actualMonitor = monitor;
        if (actualMonitor == null) {
            actualMonitor = new NullProgressMonitor();
        }
        
        Lock lock = CoverageCommon.getReadLock();
        try 
        {
            // Progress budget of 100, split 50 for the package record and 50 for connecting.
            actualMonitor
                .beginTask(
                    CoverageMessages
                        .getString( "DefaultCoverablePackage_0" ), //$NON-NLS-1$
                    100 );

            lock.lock();
            CoverablePackageElementInfo info = getPackageElementInfo( new SubProgressMonitor( 
                actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
            if (info == null)
                throw DefaultCoverageReport.createDoesNotExistException(null);
    
            // Only direct children tagged 1 are returned; types held inside units are not
            // collected here, while getType does search inside units.
            ElementInfoPointer[] pointers = info.pointers;
            Collection<ICoverableType> types = new ArrayList<ICoverableType>( pointers.length );
            DefaultCoverageReport report = getReport();
            try 
            {
                RandomAccessFile in = report.connect( new SubProgressMonitor( 
                    actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                if (in == null) 
                    throw DefaultCoverageReport.createDoesNotExistException(null);
                
                for (ElementInfoPointer pointer : pointers) 
                {
                    in.seek( pointer.offset );
                    byte type = in.readByte();
                    if (type == 1) // type
                    {
                        types.add( new DefaultCoverableType( this, pointer.name, pointer.offset )  );
                    } 
                }
            } catch (IOException ex)
            {
                throw DefaultCoverageReport.createIOErrorException( ex );
            } finally 
            {
                report.disconnect();
            }
            return types.toArray( new ICoverableType[types.size()] );
            
        } finally
        {
            lock.unlock();
            actualMonitor.done();
        }
    }

    /**
     * {@inheritDoc}
     */
    public ICoverableUnit getUnit( String unitName, IProgressMonitor monitor )
        throws CoverageReportException
    {
        Assert.isNotNull( unitName );
        
        IProgressMonitor actualMonitor = monitor;
        if (actualMonitor == null)
        {
            actualMonitor = new NullProgressMonitor();
        }

        Lock lock = CoverageCommon.getReadLock();
        try 
        {
            actualMonitor
                .beginTask(
                    CoverageMessages
                        .getString( "DefaultCoverablePackage_0" ), //$NON-NLS-1$
                    100 );

            lock.lock();
            CoverablePackageElementInfo info = getPackageElementInfo( new SubProgressMonitor( 
                actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
            if (info == null)
                throw DefaultCoverageReport.createDoesNotExistException(null);
    
            ElementInfoPointer[] pointers = info.pointers;
            // Names are compared before touching the file, so the report is connected only once a
            // name matches, and an unknown unit name returns null without any file access.
            for (ElementInfoPointer pointer : pointers) 
            {
                String name = pointer.name;
                if (unitName.equals( name ))
                {
                    DefaultCoverageReport report = getReport();
                    try 
                    {
                        RandomAccessFile in = report.connect( new SubProgressMonitor( 
                            actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                        if (in == null) 
                            throw DefaultCoverageReport.createDoesNotExistException(null);
                        
                        // Only the first pointer with a matching name is examined: if its tag is
                        // not 3 the method returns null without looking at later pointers.
                        in.seek( pointer.offset );
                        byte type = in.readByte();
                        if (type == 3) // unit
                        {
                            return new DefaultCoverableUnit( this, name, pointer.offset );
                        } else 
                        {
                            return null;
                        }
                        
                    } catch (IOException ex)
                    {
                        throw DefaultCoverageReport.createIOErrorException( ex );
                    } finally 
                    {
                        report.disconnect();
                    }
                }
            }
            return null;
            
        } finally
        {
            lock.unlock();
            actualMonitor.done();
        }
    }

    /**
     * {@inheritDoc}
     */
    public ICoverableUnit[] getUnits( IProgressMonitor monitor )
        throws CoverageReportException
    {
        IProgressMonitor actualMonitor = monitor;
        if (actualMonitor == null)
        {
            actualMonitor = new NullProgressMonitor();
        }
        
        Lock lock = CoverageCommon.getReadLock();
        try 
        {
            actualMonitor
                .beginTask(
                    CoverageMessages
                        .getString( "DefaultCoverablePackage_0" ), //$NON-NLS-1$
                    100 );

            lock.lock();
            CoverablePackageElementInfo info = getPackageElementInfo( new SubProgressMonitor( 
                actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
            if (info == null)
                throw DefaultCoverageReport.createDoesNotExistException(null);
    
            // Same walk as getChildren, but keeps only children tagged 3, in pointer order.
            ElementInfoPointer[] pointers = info.pointers;
            Collection<ICoverableUnit> units = new ArrayList<ICoverableUnit>( pointers.length );
            DefaultCoverageReport report = getReport();
            try 
            {
                RandomAccessFile in = report.connect( new SubProgressMonitor( 
                    actualMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                if (in == null) 
                    throw DefaultCoverageReport.createDoesNotExistException(null);
                
                for (ElementInfoPointer pointer : pointers) 
                {
                    in.seek( pointer.offset );
                    byte type = in.readByte();
                    if (type == 3) // unit
                    {
                        units.add( new DefaultCoverableUnit( this, pointer.name, pointer.offset )  );
                    } 
                }
            } catch (IOException ex)
            {
                throw DefaultCoverageReport.createIOErrorException( ex );
            } finally 
            {
                report.disconnect();
            }
            return units.toArray( new ICoverableUnit[units.size()] );
            
        } finally
        {
            lock.unlock();
            actualMonitor.done();
        }
    }

    /**
     * Identifies whether the name for this package is the default package
     * name.
     * 
     * @return <code>true</code> if it is the default package
     */
    public boolean isDefaultPackage()
    {
        // True only for the exact NAME_DEFAULT_PACKAGE string; a package literally named that way
        // is indistinguishable.
        return fName.equals( NAME_DEFAULT_PACKAGE );
    }

}
