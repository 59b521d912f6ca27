/*
 * Holds a query's rows either as an in-memory array read by a cursor that runs from a position up
 * to an end, or as a QueryFetchRows source read lazily. hasNext reports false once closed,
 * otherwise asks the fetch source (starting it on the first call) or compares the cursor with the
 * end. emptyResultSet pulls every fetched row into the array and drops the source, switching to
 * array mode. close releases the source and clears the array, after which isClosed is true.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;

import java.util.List;

import org.apache.commons.logging.Log;

public abstract class AbstractQueryResult
{
  static final String QUERY_RESULT_CLOSED_MSG = "Query result has been closed.";
  static final String NO_MORE_ELEMENTS_MSG = "No more elements available";
  static Log LOG;
  
  private Object[] fData;
  private int fPos;
  private int fEnd;
  private Log fLog;
  private QueryFetchRows fFetchRows;

  /**
   * Resets the cursor to 0 and the end to the array length, so replacing data restarts reading.
   */
  protected void setData( Object[] data ) 
  {
    fData = data;
    pos( 0 );
    end( data.length );
  }
  protected Object[] getData()
  {
    return fData;
  }
  protected Object [] getRow( int index )
  {
	  // Each array element must itself be an Object[] row, or the cast fails.
	  return (Object[]) getData()[index];
  }
  
  public abstract List toList() throws TeamRepositoryException;

  public Log getLog()
  {
    return fLog;
  }

  protected void end( int end )
  {
    fEnd = end;
  }

  protected int end()
  {
    return fEnd;
  }

  protected void pos( int pos )
  {
    fPos = pos;
  }

  public int position()
  {
    return fPos;
  }

  /**
   * Returns the current position, then advances it: at 3 this returns 3 and leaves 4.
   */
  protected int posAndIncr()
  {
    int pos = fPos;
    fPos++;
    return pos;
  }

  protected boolean isUsingResultSet()
  {
    if (fFetchRows != null)
    {
      return true;
    }
    return false;
  }
  
  protected void setFetchRows( QueryFetchRows fetchRows )
  {
    fFetchRows = fetchRows;
  }

  protected QueryFetchRows getFetchRows()
  {
    return fFetchRows;
  }
  
  public void close() throws TeamRepositoryException
  {
    if(isUsingResultSet())
    {
      fFetchRows.closeResources();
      fFetchRows = null;
    }
    fData = null;
  }
  public boolean isClosed()
  {
    if(fData == null && fFetchRows == null)
    {
      return true;
    }
    return false;
  }
  public boolean hasNext() throws TeamRepositoryException
  {
    if(isClosed())
    {
      return false;
    }
    if(isUsingResultSet())
    {
      // Trigger the start the first time that we call hasNext()
      // if they're just using iterator().
      if (!getFetchRows().hasStarted()) {
         getFetchRows().next();
      }
      return !getFetchRows().hasFinished();
    }
    if(position() < end())
    {
      return true;
    }
    return false;
  }
  
  protected void emptyResultSet() throws TeamRepositoryException
  {
    // Rows are copied before the resources close, since allData reads from the still-open source.
    setData(getFetchRows().allData().toArray());
    getFetchRows().closeResources();
    setFetchRows(null);
  }
  protected int numberRemaining()
  {
    if(isUsingResultSet())
    {
      return getData().length;
    }
    // With 10 rows and position 4, this gives 6.
    return getData().length - position();
  }

}
