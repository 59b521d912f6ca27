/*
 * Keeps a UserGroupSynchronizer's run interval in line with the application config stored in the
 * key-value store, and restarts it on demand. added and updated both parse the stored AppConfig
 * and pass its LDAP group sync interval, in minutes, to the synchronizer. Removing the config key
 * falls back to the interval of a default AppConfig. Changes to any other key are ignored. An
 * event named lqe.userGroupSynchronizer.restart.event calls restart; other events do nothing.
 */
package com.ibm.team.jis.lqe.usergroup;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupSynchronizer;
import com.ibm.team.integration.lqe.lib.usergroup.event.IEvent;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class UserGroupSynchronizerListener implements IKVStoreChangeListener, IEvent.Listener {

    private static final Log logger = LogFactory.getLog(UserGroupSynchronizerListener.class);
    private final UserGroupSynchronizer synchronizer;

    public UserGroupSynchronizerListener(UserGroupSynchronizer synchronizer) {
        if (synchronizer == null) {
            throw new IllegalArgumentException("synchronizer can not be null");
        }
        this.synchronizer = synchronizer;
    }

    @Override
    public void added(KeyValuePair added) {
        // A newly added config is handled exactly like a changed one.
        updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        if (!updated.key.equals(AppConfig.KEY)) {
            return;
        }

        if (logger.isTraceEnabled()) {
            logger.trace("updating LDAP group synchronization interval");
        }

        try {
            // If the stored value cannot be parsed as JSON, the error is logged and the
            // synchronizer keeps its current interval.
            AppConfig appConfig = new AppConfig(updated.value);
            int synchIntervalMinutes = appConfig.getLdapGroupSynchIntervalMinutes();
            synchronizer.setInterval(synchIntervalMinutes, TimeUnit.MINUTES);
        } catch (JSONException e) {
            logger.error(Messages.getServerString("userrGroupSynchronizer.error.serialization "), e); //$NON-NLS-1$
        }
    }

    @Override
    public void removed(String keyRemoved) {
        if (!keyRemoved.equals(AppConfig.KEY)) {
            return;
        }

        if (logger.isTraceEnabled()) {
            logger.trace("setting LDAP group synchronization interval to default");
        }

        int synchIntervalMinutes = new AppConfig().getLdapGroupSynchIntervalMinutes();
        synchronizer.setInterval(synchIntervalMinutes, TimeUnit.MINUTES);
    }

    @Override
    public void notify(IEvent event) {
        if (event.getName().equals("lqe.userGroupSynchronizer.restart.event")) { //$NON-NLS-1$
            synchronizer.restart();
        }
    }

}
