package com.ibm.team.enterprise.jfs.commons.sdk;

import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.repository.service.AbstractService;

import java.io.InputStream;

/**
 * A Java implementation of the getter/setter and lifecycle operations against JFS, using
 * the JFS Java API; storage area creation is delegated to a web client.
 */
public class JfsClient extends JfsClientUtilAPI {

    private JfsClientUtil jfsClientWeb;

    public JfsClient(AbstractService abstractService, String oAuthComponentId,
                        boolean defaultToHistory, int defaultIndexing_flags, InputStream indexingRuleContents) {
        super(abstractService, oAuthComponentId, defaultToHistory, defaultIndexing_flags, indexingRuleContents);
    }

    public JfsClient(OAuthInfo info, StorageUtil storageUtil) {
        super(storageUtil);
        jfsClientWeb = new JfsClientUtilWeb(info);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createStorageArea(String namespace, boolean history, int indexed) throws Exception {
        // Storage area creation always goes through the web client.
        getClientWeb().createStorageArea(namespace, history, indexed);
    }

    /**
     * This builds the web client lazily for instances made with the service constructor. The
     * OAuthInfo constructor sets it up front, so those instances never reach this branch.
     */
    protected JfsClientUtil getClientWeb() {
        if (jfsClientWeb == null) {
            jfsClientWeb = new JfsClientUtilWeb(getService(), getOAuthComponentID(), getHistory(), getIndexing(), getIndexingRuleContents());
        }
        return jfsClientWeb;
    }

}
