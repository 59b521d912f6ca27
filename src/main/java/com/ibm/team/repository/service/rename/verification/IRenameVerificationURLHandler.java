/*
 * Contract for a contributor of rename verification URLs: it identifies itself by component id and
 * returns its entries. It also defines the localized category labels that entries carry.
 */
package com.ibm.team.repository.service.rename.verification;

import com.ibm.team.jfs.app.util.renameurlprovider.VerificationURL;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.rename.verification.internal.nls.Messages;

import java.util.List;

public interface IRenameVerificationURLHandler {

	public String getComponentId();

	public List<VerificationURL> gatherVerificationURLs() throws TeamRepositoryException;

    /**
     * These labels are resolved once, when the interface is initialized, through the verification
     * internal Messages bundle. Changing the locale afterwards does not change them.
     */
    public static final String FRIEND_ENTRY = Messages.getServerString("IRenameVerificationURLHandler.CategoryFriendEntry");
    public static final String REGISTERED_APP = Messages.getServerString("IRenameVerificationURLHandler.CategoryRegisteredApp");
    public static final String PROJECT_AREA_LINKS = Messages.getServerString(
            "IRenameVerificationURLHandler.CategoryProjectAreaLinks");
}
