/*
 * Hands out fragments taken from a pool and takes them back for reuse, through one factory object
 * built on the first call to instance() and shared after that.
 */
package com.ibm.es.nuvo.search.summarizer.fragmentbuilder;

public class PooledFragmentFactory implements FragmentFactory {

    @SuppressWarnings("unused")
    private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 © Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
    private static FragmentFactory instance = null;

    private PooledFragmentFactory() {
    }

    public static FragmentFactory instance() {
        if ( instance == null ) {
            instance = new PooledFragmentFactory();
        }
        return instance;
    }
    
    /**
     * Belongs to the factory object, so every caller of instance() draws from this same pool.
     */
    private FragmentPool fragmentPool = new FragmentPool();
    public final FragmentImpl getFragment( int startToken, int endToken ) {
        // A pooled item may still hold bounds from earlier use, so reset replaces them with the
        // requested tokens.
        FragmentImpl f = fragmentPool.requestItem();
        f.reset( startToken, endToken );
        return f;
    }
    
    public final void releaseFragment( FragmentImpl fragment ) {
        fragmentPool.releaseItem( fragment );
    }
    
}
