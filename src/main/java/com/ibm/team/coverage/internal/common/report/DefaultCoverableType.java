/*
 * Represents one type node of a coverage report, whose record of totals, covered counts and method
 * pointers is read once from the report file at the element's offset and kept in a shared cache.
 * Aggregate queries read counts from that record, with type-level counts derived from block
 * coverage. Method queries work only on the cached pointer table, matching method names by prefix
 * and building method handles from name and offset without reading the file again. The parent can
 * be either a unit or a package, and getPackage resolves the owning package from that.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReportException;
import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.common.report.ICoverableMethod;
import com.ibm.team.coverage.common.report.ICoverablePackage;
import com.ibm.team.coverage.common.report.ICoverableType;
import com.ibm.team.coverage.internal.common.cache.CoverableElementInfoCache;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/** 
 * A {@link ICoverableType} container for a {@link DefaultCoverageReport}.
 */
public final class DefaultCoverableType extends AbstractCoverableElement
    implements ICoverableType
{
    /**
     * Constructs a type.
     * 
     * @param parent The parent element, cannot be <code>null</code>.
     * @param name A fully qualified name, cannot be <code>null</code>.
     * @param offset The offset into the report file to the associated 
     *      information for this element.
     */
    public DefaultCoverableType( ICoverableElement parent, String name, long offset )
    {
        super( parent, name, offset );
    }

    /**
     * {@inheritDoc}
     */
    public int getAggregate( int type, IProgressMonitor monitor )
        throws CoverageReportException
    {
        // Uses the cached type record; only the first query reads the report file.
        CoverableTypeElementInfo info = getTypeElementInfo( monitor );
        if (info == null)
            throw DefaultCoverageReport.createDoesNotExistException(null);
        
        switch (type)
        {
            case 0: // lines total
                return info.lineTotal;
            case 1: // blocks total
                return info.blockTotal;
            case 2: // methods total
                return info.methodTotal;
            case 3: // types total
                // A type always counts as one type; it is counted as covered when at least one
                // block is covered, so blockCovered 0 gives 0 covered and 0 percent, and any
                // positive count gives 1 and 100.
                return 1;
                
            case 4: // lines covered
                // Integer division by 100 as in the package, so a stored 730 reports 7; negative
                // stored values give -1.
                return info.lineCovered >= 0 ? info.lineCovered / 100 : -1;
            case 5: // blocks covered
                return info.blockCovered;
            case 6: // methods covered
                return info.methodCovered;
            case 7: // types covered
                return info.blockCovered > 0 ? 1 : 0;
                
            case 8: // block percentage
                return getPercentage( info.blockCovered, info.blockTotal, type );
            case 9: // line percentage
                return getPercentage( info.lineCovered, info.lineTotal, type );
            case 10: // method percentage
                return getPercentage( info.methodCovered, info.methodTotal, type );
            case 11: // type percentage
                return info.blockCovered > 0 ? 100 : 0;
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
        // Children are exactly the filtered list from getMethods, so names starting with access$
        // never appear as children.
        return getMethods( monitor );
    }

    /**
     * {@inheritDoc}
     */
    public int getElementType()
    {
        return 1; // type
    }
    
    /**
     * {@inheritDoc}
     */
    public ICoverableMethod getMethod( String signature, IProgressMonitor monitor )
        throws CoverageReportException
    {
        // Signature must be non-null; the first pointer whose name starts with it wins, in table
        // order.
        Assert.isNotNull( signature );
        
        CoverableTypeElementInfo info = getTypeElementInfo( monitor );
        if (info == null)
            throw DefaultCoverageReport.createDoesNotExistException(null);

        ElementInfoPointer[] pointers = info.pointers;        
        for (ElementInfoPointer pointer : pointers)
        {
            String name = pointer.name;
            // Prefix match, not equality: signature run also matches runAll if that pointer comes
            // first, and unlike getMethods no access$ names are excluded.
            if (name.startsWith( signature ))
                return new DefaultCoverableMethod( this, name, pointer.offset );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public ICoverableMethod[] getMethods( 
        IProgressMonitor monitor )
        throws CoverageReportException
    {
        CoverableTypeElementInfo info = getTypeElementInfo( monitor );
        if (info == null)
            throw DefaultCoverageReport.createDoesNotExistException(null);

        // Built entirely from the cached pointer table; no report file read happens here once the
        // record is loaded.
        ElementInfoPointer[] pointers = info.pointers;        
        Collection<ICoverableMethod> methods = new ArrayList<ICoverableMethod>( pointers.length );
        for (ElementInfoPointer pointer : pointers) 
        {
            String name = pointer.name;
            // Names beginning with access$ are left out of the result.
            if (!name.startsWith( "access$" )) //$NON-NLS-1$
            {
                methods.add( new DefaultCoverableMethod( this, name, pointer.offset )  );
            }
        }
        return methods.toArray( new ICoverableMethod[methods.size()] );
    }

    /**
     * {@inheritDoc}
     */
    public ICoverablePackage getPackage()
    {
        ICoverableElement parent = getParent();
        // A parent with code 3 is a unit, so the package is its parent; any other parent is cast
        // directly to a package.
        if (parent.getElementType() == 3) // unit
        {
            return (ICoverablePackage) parent.getParent();
        } else 
        {
            return (ICoverablePackage) parent;
        }
    }

    /**
     * {@inheritDoc}
     */
    public ICoverableMethod getStaticInitializer( IProgressMonitor monitor )
        throws CoverageReportException
    {
        CoverableTypeElementInfo info = getTypeElementInfo( monitor );
        if (info == null)
            throw DefaultCoverageReport.createDoesNotExistException(null);

        ElementInfoPointer[] pointers = info.pointers;        
        for (ElementInfoPointer pointer : pointers)
        {
            String name = pointer.name;
            // Returns the first pointer whose name begins with the static initializer marker, or
            // null when the type has none.
            if (name.startsWith( "<static initializer>" )) //$NON-NLS-1$
                return new DefaultCoverableMethod( this, name, pointer.offset );
        }
        return null;
    }
    
    private CoverableTypeElementInfo getTypeElementInfo( IProgressMonitor monitor )
        throws CoverageReportException
    {
        // Same cache-then-read pattern as the package helper: a cache hit skips the lock and file,
        // and a miss reads the record at fOffset under the read lock.
        CoverableElementInfoCache cache = CoverableElementInfoCache.getInstance();
        IElementInfo info = cache.getElementInfo( this );
        if (info == null)
        {
            info = new CoverableTypeElementInfo();
            DefaultCoverageReport report = getReport();
            
            Lock lock = CoverageCommon.getReadLock();
            try 
            {
                lock.lock();
                RandomAccessFile in = report.connect( monitor );
                if (in == null) 
                    throw DefaultCoverageReport.createDoesNotExistException(null);
                
                in.seek( fOffset );
                info.read( in );
                // Cached only after info.read succeeds, so a failed read leaves no entry and is
                // retried on the next call.
                cache.setElementInfo( this, info );
                
            } catch (Throwable ex1) 
            {
                // Every Throwable, including the does-not-exist exception above, is rewrapped as
                // an I/O error exception.
                throw DefaultCoverageReport.createIOErrorException( ex1 );
            } finally 
            {
                report.disconnect();
                lock.unlock();
            }
        }
        // The cast assumes any cached entry for a type element is a CoverableTypeElementInfo.
        return (CoverableTypeElementInfo) info;
    }

}
