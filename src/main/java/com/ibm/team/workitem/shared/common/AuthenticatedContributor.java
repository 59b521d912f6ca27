/*
 * Gives the item id of the authenticated contributor, read from a client-side global object.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.annotations.Inline;

public class AuthenticatedContributor {

    @Inline("com.ibm.team.repository.web.client.internal.AUTHENTICATED_CONTRIBUTOR.itemId")
    public final static native String getItemId();
}
