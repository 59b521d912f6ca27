/*
 * Holds one source region of a unit with its offset, length and a packed coverage status. A status
 * at or above OFFSET_PARTIALLY_COVERED_STATUS is a status code plus that offset. Smaller values
 * mean partially covered and are themselves the percentage; getStatus and getPercentage decode
 * them.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.report.ICoverableRegion;
import com.ibm.team.coverage.common.report.ICoverableUnit;

import org.eclipse.core.runtime.Assert;

/**
 * The implementation of {@link ICoverableRegion}.
 */
public final class DefaultCoverableRegion implements ICoverableRegion
{
    /**
     * Base added to status codes; the default status equals it, so a new region reads as code 0,
     * not covered, at 0 percent.
     */
    public static final int OFFSET_PARTIALLY_COVERED_STATUS = 101;

    private final ICoverableUnit fUnit;

    public int length = 0;

    public int offset = 0;

    /**
     * A status of 103 decodes to code 2, covered at 100 percent, while 45 decodes to code 1 with
     * percentage 45.
     */
    public int status = OFFSET_PARTIALLY_COVERED_STATUS;
    
    /**
     * Constructs a region given a unit.
     * 
     * @param unit The unit, cannot be <code>null</code>
     */
    public DefaultCoverableRegion( ICoverableUnit unit )
    {
        Assert.isNotNull( unit );
        
        fUnit = unit;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo( ICoverableRegion region )
    {
        // Orders by ascending offset only, so regions at the same offset compare as equal
        // regardless of length.
        return offset - region.getOffset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        if (obj instanceof ICoverableRegion)
        {
            ICoverableRegion region = (ICoverableRegion) obj;
            // Equality uses only offset and length, ignoring status and unit.
            if (offset == region.getOffset()
                             && length == region.getLength())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int getLength()
    {
        return length;
    }

    /**
     * {@inheritDoc}
     */
    public int getOffset()
    {
        return offset;
    }
    
    /**
     * {@inheritDoc}
     */
    public int getPercentage()
    {
        switch (getStatus())
        {
        case 2: // covered
            return 100;
        case 0: // not covered
            return 0;
        case 1: // partially covered
            return status;
        default:
            // A decoded code above 2, from a status of 104 or more, fails this Eclipse assertion,
            // which throws.
            Assert.isTrue( false, "Unexpected status" ); //$NON-NLS-1$
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getStatus()
    {
        // values below the offset hold the percentage of a partially covered region
        return status >= OFFSET_PARTIALLY_COVERED_STATUS ? status - OFFSET_PARTIALLY_COVERED_STATUS
            : 1;
    }
    
    public ICoverableUnit getUnit()
    {
        return fUnit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals; offset 10 and length 2 give 72.
        return offset + 31 * length;
    }
    
    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder( 128 );
        out.append( "Region[offset=" ); //$NON-NLS-1$
        out.append( offset );
        out.append( ",length=" ); //$NON-NLS-1$
        out.append( length );
        out.append( ",status=" ); //$NON-NLS-1$
        out.append( getStatus() );
        out.append( ",percentage=" ); //$NON-NLS-1$
        // The percentage comes from getPercentage, so toString hits the same assertion for an
        // out-of-range status.
        out.append( getPercentage() );
        out.append( ']' );
        
        return out.toString();
    }
}
