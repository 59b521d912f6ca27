package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.common.model.QueryPage;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class that holds a fully fetched result, hands out pages capped at a maximum size, and
 * tracks how far paging has reached. Identity comes only from the per-instance id.
 */
public abstract class CachedQueryResult<E> implements ObjectSizer.Sizeable, Serializable
{
	private static final long serialVersionUID = 7131223952514950775L;
	/**
	 * Gives each instance a distinct id within one JVM. Being static, the counter itself is not
	 * part of the serialized form.
	 */
	private static AtomicLong uuid_counter = new AtomicLong();
	
	/**
	 * id should be used to compare and hash objects as we keep track of how big the value is when counting in cache.
	 */
	private final Long id = uuid_counter.getAndIncrement();
	/**
	 * The object array we are caching
	 */
	protected final E[] fullResult;
	/**
	 * The high water mark is the end index of the furthest page handed out so far.
	 * It is used to count how many results have not been fetched yet.
	 */
	private int highWaterMark;

	protected CachedQueryResult(E[] result) {
		this.fullResult = result;
		this.highWaterMark = 0;
	}
	
	/**
	 * How full is our result cache - mostly debugging stuff.
	 */
	public int getFullResultLength()
	{
		return fullResult.length;
	}
	
	/**
	 * How many results lie beyond the high water mark - mostly debugging stuff.
	 */
	public int getUnfetchedCount()
	{
			// fullResult is the lock guarding highWaterMark.
			synchronized(fullResult)
			{
				return getFullResultLength() - highWaterMark;
			}
	}
	/**
	 * Copies a page of the full result, capped at the maximum page size, and advances
	 * the high water mark if the page reaches past it.
	 * @param starting - the index of the first result of the page
	 * @param size - the requested page size
	 * @return the results of the page
	 */
	protected E[] getSubset(int starting, int size)
	{
		// A start equal to the result length is allowed and yields an empty page; only a start
		// beyond the length throws.
		if (starting > getFullResultLength())
		{
			throw new IllegalArgumentException("startIndex is out of range:  " + starting + " > " + getFullResultLength()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		size = checkPageSize(size);
		
		// Example: with 1000 results, starting 900 and size 512, length is 100 and the mark moves
		// to 1000.
		int length = Math.min(size, getFullResultLength() - starting);
		E[] pageResult = createResultArray(length);
		System.arraycopy(fullResult, starting, pageResult, 0, length);
		
		synchronized(fullResult)
		{
			//we don't have to worry about treading on an existing mark
			if ( this.highWaterMark < (starting + length))
			{
				highWaterMark = (starting + length);
			}
		}
		return pageResult;
	}

	private int checkPageSize(int size)
	{
		int maxPageSize = getMaximumPageSize();
		if (size > maxPageSize)
		{
			return maxPageSize;
		}
		else
		{
			return size;
		}
	}
	protected abstract int getMaximumPageSize();
	
	/**
	 * Assemble the page header info (most of which comes from this object) with the results from calling getSubset, 
	 * and the last page token.
	 * @param <QP> The type of page being created
	 * @param starting - the starting value desired by the client
	 * @param size - the size of the page requested by the client
	 * @param previousPageToken - the previously used token
	 * @return - the fully populated page.
	 */
	protected abstract <QP extends QueryPage> QP getPage(int starting, int size, UUID previousPageToken) throws TeamRepositoryException;
	/**
	 * How to make the object array we return in pages.
	 * @param length - how many objects are needed.
	 * @return an object array of the correct type.
	 */
	abstract protected E[] createResultArray(int length);
    
    @Override
    public long getObjectSize(ObjectSizer objectSizer)
    {
        long thisSize = 0;
        thisSize += objectSizer.getSize(fullResult, 0L);
        // 16 bytes are counted as fixed overhead for this object on top of the cached rows.
        return 16L + thisSize;
    }
    
    @Override
    public long getObjectSize()
    {
        return ObjectSizer.getSize(this);
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use only the id, so two results with identical rows are still distinct
		// cache entries, each counted separately.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CachedQueryResult other = (CachedQueryResult) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
