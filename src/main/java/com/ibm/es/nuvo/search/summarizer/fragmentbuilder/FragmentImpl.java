package com.ibm.es.nuvo.search.summarizer.fragmentbuilder;

/**
 * A fragment that can be reset to other tokens, so that a pool can hand it out again.
 */
public class FragmentImpl implements Fragment {

    private int startToken;

    private int endToken;

    public FragmentImpl(int startToken, int endToken) {
        reset(startToken, endToken);
    }

    public void reset(int startToken, int endToken) {
        this.startToken = startToken;
        this.endToken = endToken;
    }

    public int getStartToken() {
        return startToken;
    }

    public int getEndToken() {
        return endToken;
    }
}
