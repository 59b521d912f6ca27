package com.ibm.team.repository.service.internal;

/**
 * The wildcard matcher that the server's services use (mail white list, user registry name
 * search): <code>*</code> stands for any run of characters and <code>?</code> for any one
 * character, and case is ignored. The matching is the foundation's.
 */
public class WildcardMatcher extends com.ibm.team.foundation.common.util.WildcardMatcher {

    public WildcardMatcher(String pattern) {
        super(pattern);
    }
}
