package com.ibm.team.integration.lqe.lib.usergroup;

/**
 * A search for users: the pattern their names or ids must match, how many results at most, and how
 * long the search may take.
 */
public class UserQuery {

    private String userPattern;

    private int maxResults;

    private int timeoutSecs;

    public String getUserPattern() {
        return this.userPattern;
    }

    public void setUserPattern(final String userPattern) {
        this.userPattern = userPattern;
    }

    /**
     * @return the greatest number of users the search returns
     */
    public int getMaxResults() {
        return this.maxResults;
    }

    public void setMaxResults(final int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * @return the time the search may take, in seconds
     */
    public int getSearchTimeoutSecs() {
        return this.timeoutSecs;
    }

    public void setTimeoutSecs(final int timeoutSecs) {
        this.timeoutSecs = timeoutSecs;
    }
}
