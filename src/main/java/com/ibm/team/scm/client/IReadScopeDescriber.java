/*
 * Maps a read scope to a short localized label for display. FACTORY is a ready-made instance that
 * tests the scope against each known scope type in turn and returns the matching message.
 */
package com.ibm.team.scm.client;

import com.ibm.team.scm.common.dto.IAccessGroupScope;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;

/**
 * Internal interface to describe read scopes for display purposes
 */
public interface IReadScopeDescriber {

    public static final IReadScopeDescriber FACTORY = new  IReadScopeDescriber() {
        @Override
        public String shortDescription(IReadScope scope)
        {
            // Checks run in this order, so a scope implementing several of these interfaces gets
            // the label of the first match.
            if (scope instanceof IPrivateScope) {
                return Messages.Visibility_0;
            } else if (scope instanceof IPublicScope) {
                return Messages.Visibility_1;
            } else if (scope instanceof IContributorDeferringScope) {
                // Contributor-deferring and process-area scopes share this label.
                return Messages.Visibility_2;
            } else if (scope instanceof IProcessAreaScope) {
                return Messages.Visibility_2;
            } else if (scope instanceof ITeamAreaPrivateScope) {
            	return Messages.Visibility_TEAM_PRIVATE;
            } else if (scope instanceof IAccessGroupScope) {
            	return Messages.Visibility_ACCESS_GROUP;
            } else {
                // Any other scope, including null, gets this fallback label, since instanceof is
                // false for null.
                return Messages.Visibility_3;            
            }
        }

    }; 

    /**
     * @param scope
     * @return short descriiption of scope
     */
    public String shortDescription(IReadScope scope);

}
