/*
 * Compares read scopes by the visibility they grant, not by object identity, so scope instances
 * built separately can still match. The public method tests the scope kinds one at a time in a
 * fixed order. Where a kind names an item, it compares item ids through the private helper. The
 * class keeps no state.
 */
package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.dto.IAccessGroupScope;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.dto.IUnknownScope;

/**
 * Helpers for read scopes.
 */
public final class ReadScopeUtils {

	private ReadScopeUtils() {
		// static helpers only
	}

	/**
	 * Tells whether two read scopes give the same visibility: they are of the same kind and name
	 * the same process area, team area, access group or deferring item. Two scopes held in
	 * different instances can be equal; two nulls are equal, a null and a scope are not.
	 */
	public static boolean equals(IReadScope first, IReadScope second) {
		if (first == second) {
			return true;
		}
		if (first == null || second == null) {
			return false;
		}
		// Each test fires when either side is of that kind, so a scope of that kind never matches
		// one of another kind. A scope implementing several of these interfaces is judged by the
		// first kind listed, so the order of these blocks decides the result.
		if (first instanceof IProcessAreaScope || second instanceof IProcessAreaScope) {
			return first instanceof IProcessAreaScope && second instanceof IProcessAreaScope
					&& sameItem(((IProcessAreaScope) first).getProcessArea(), ((IProcessAreaScope) second).getProcessArea());
		}
		if (first instanceof ITeamAreaPrivateScope || second instanceof ITeamAreaPrivateScope) {
			return first instanceof ITeamAreaPrivateScope && second instanceof ITeamAreaPrivateScope
					&& sameItem(((ITeamAreaPrivateScope) first).getTeamArea(), ((ITeamAreaPrivateScope) second).getTeamArea());
		}
		if (first instanceof IAccessGroupScope || second instanceof IAccessGroupScope) {
			if (!(first instanceof IAccessGroupScope && second instanceof IAccessGroupScope)) {
				return false;
			}
			UUID firstGroup = ((IAccessGroupScope) first).getAccessGroupId();
			UUID secondGroup = ((IAccessGroupScope) second).getAccessGroupId();
			// Access group ids are compared by value, and two scopes with no group id count as
			// equal.
			return firstGroup == null ? secondGroup == null : firstGroup.equals(secondGroup);
		}
		if (first instanceof IContributorDeferringScope || second instanceof IContributorDeferringScope) {
			return first instanceof IContributorDeferringScope && second instanceof IContributorDeferringScope
					&& sameItem(((IContributorDeferringScope) first).getScope(), ((IContributorDeferringScope) second).getScope());
		}
		if (first instanceof IPublicScope || second instanceof IPublicScope) {
			return first instanceof IPublicScope && second instanceof IPublicScope;
		}
		if (first instanceof IPrivateScope || second instanceof IPrivateScope) {
			return first instanceof IPrivateScope && second instanceof IPrivateScope;
		}
		if (first instanceof IUnknownScope || second instanceof IUnknownScope) {
			return first instanceof IUnknownScope && second instanceof IUnknownScope;
		}
		// Reached only when neither scope is of a listed kind, so such scopes fall back to their
		// own equals.
		return first.equals(second);
	}

	/**
	 * Compares handles by item id alone, ignoring any state they carry; two nulls count as the
	 * same item, one null as different.
	 */
	private static boolean sameItem(IItemHandle first, IItemHandle second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first.sameItemId(second);
	}
}
