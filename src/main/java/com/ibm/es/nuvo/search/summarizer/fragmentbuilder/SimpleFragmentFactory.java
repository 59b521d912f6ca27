/*
 * Creates a new fragment for every request and ignores releases, so callers of the factory
 * contract get no reuse; one factory object is built on the first call to instance() and shared
 * after that.
 */
package com.ibm.es.nuvo.search.summarizer.fragmentbuilder;

/**
 * 
 * Uses a factory pattern to create Fragment objects.
 */
public class SimpleFragmentFactory implements FragmentFactory {
    @SuppressWarnings("unused")
    private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 © Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
    private static FragmentFactory instance = null;

    private SimpleFragmentFactory() {
    }

    public static FragmentFactory instance() {
        if ( instance == null ) {
            instance = new SimpleFragmentFactory();
        }
        return instance;
    }

    public final FragmentImpl getFragment( int startToken, int endToken ) {
        return new FragmentImpl( startToken, endToken );
    }

    /**
     * There is no pool to return to, so the fragment is left to garbage collection.
     */
    public void releaseFragment( FragmentImpl fragment ) {
        // do nothing.
    }

}
