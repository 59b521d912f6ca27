/*
 * Makes one attempt to assign licenses from the inbound auth configuration and reports whether the
 * attempt finished. It looks up the config store and reader from the servlet context and reads the
 * HTTP context factory map from a context attribute. If any of these is missing, or if the
 * assignment throws RetryException, it returns false, and a repeating runner such as RetryService
 * then schedules it again. Any other exception propagates out of call().
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.ServletContext;

public class RetryAssignLicenses implements Callable<Boolean> {
    private final ServletContext sc;

    public RetryAssignLicenses(ServletContext sc) {
        if (sc == null) {
            throw new IllegalArgumentException("sc can not be null");
        }
        this.sc = sc;
    }

    @Override
    public Boolean call() throws Exception {
        // A missing store returns false instead of throwing, so the caller treats this as "not
        // yet" and retries later.
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        if (lqeConfigStore == null) {
            return false;
        }
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        if (lqeConfigReader == null) {
            return false;
        }
        IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(lqeConfigReader);
        // This is an unchecked cast. A value that is not a map throws ClassCastException, which
        // RetryService counts as a failed attempt.
        Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap");
        if (httpContextFactoryMap == null) {
            return false;
        }

        try {

            // Only the JTS entry of the map is used. A missing key passes null through to
            // assignLicenses.
            AuthConfigHelper.assignLicenses(inboundAuthConfig, lqeConfigStore, httpContextFactoryMap.get("lqe.httpcontextmap.jts"));
        } catch (RetryException e) {
            return false;
        }

        return true;
    }
}
