package com.ibm.es.nuvo.search.summarizer.fragmentbuilder;

import com.ibm.es.nuvo.search.summarizer.util.ObjectPool;

/**
 * The pool of fragments of the PooledFragmentFactory; a fragment is reset when it is handed out.
 */
class FragmentPool extends ObjectPool<FragmentImpl> {

    /** Fragments made at start, and the most the pool keeps. */
    private static final int INITIAL_SIZE = 200;
    private static final int MAX_POOL_SIZE = 500;

    FragmentPool() {
        super(INITIAL_SIZE, MAX_POOL_SIZE);
    }

    @Override
    protected FragmentImpl initItem() {
        return new FragmentImpl(0, 0);
    }
}
