/*
 * Reports full-text search failures as an unchecked error: Jena's QueryException is a
 * RuntimeException, so it leaves query execution without being declared.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.query.QueryException;

public class LuceneSearchException extends QueryException
{
    private static final long serialVersionUID = 1L;

    public LuceneSearchException()
    {
    }

    public LuceneSearchException(Throwable cause)
    {
        super(cause);
    }

    public LuceneSearchException(String msg)
    {
        super(msg);
    }

    public LuceneSearchException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

}
