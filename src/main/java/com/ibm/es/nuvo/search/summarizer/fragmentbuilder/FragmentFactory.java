package com.ibm.es.nuvo.search.summarizer.fragmentbuilder;

/**
 * Makes the fragments of summaries and takes back those no longer used.
 */
public interface FragmentFactory {

    public FragmentImpl getFragment(int startToken, int endToken);

    public void releaseFragment(FragmentImpl fragment);
}
