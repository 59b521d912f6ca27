/*
 * Drives deferred application initialization whenever the watched key-value entry is added or
 * updated. Each attempt marks "lqe.appState" as in progress, initializes auth, clears and persists
 * the config-mode flag in the stored lqe.properties, then reads the data version from the Config
 * store. If that version needs an upgrade, the app switches to upgrade mode and starts an upgrade
 * controller; otherwise services are initialized and the listener disables itself. Any exception
 * sets the state to INIT_FAILED and leaves the listener enabled, so the next change to the entry
 * retries the whole sequence.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeUtil;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.text.MessageFormat;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitializeAppListener implements IKVStoreChangeListener {

    private static final Log logger =
        LogFactory.getLog(InitializeAppListener.class);

    private final ServletContext sc;
    /**
     * Set only after services initialize. The upgrade path and the failure path both leave it
     * false, so a later notification runs initialization again from the start.
     */
    private boolean disabled = false;

    public InitializeAppListener(final ServletContext sc) {
        this.sc = sc;
    }

    @Override
    public void added(final KeyValuePair added) {
        updated(added);
    }

    @Override
    public void removed(final String keyRemoved) {
        //We will explicitly not support this case.
    }

    @Override
    public void updated(final KeyValuePair updated) {
        logger.trace("Inbound auth config change detected");
        if (disabled) {
            //Once initialization has succeeded, this listener is disabled. Subsequent updates to
            //this KV pair do not re-trigger this code!
            return;
        }

        try {
            logger.trace("Attempting app initialization");
            // Marking the attempt in progress first lets anything reading "lqe.appState" see the
            // attempt before the slower steps run.
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_IN_PROGRESS);

            AppInitializer.initializeAuth(sc);
            final FileConfiguration fileConfig =
                (FileConfiguration) sc.getAttribute("lqe.fileconfig");
            // The flag is written and the file saved only when it is currently true, which avoids
            // a save on every attempt. If the "lqe.fileconfig" attribute is absent, the resulting
            // exception ends in INIT_FAILED.
            if (fileConfig.getBoolean("lqe.configMode", false) == true) {
                fileConfig.setProperty("lqe.configMode", false);
                fileConfig.save();
            }
            final IVersion dataVersion =
                VersionUtil.getVersionFromReader(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            // In upgrade mode, services are not initialized, and the listener stays enabled.
            if (UpgradeUtil.requiresUpgrade(dataVersion)) {
                sc.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE);
                logger.warn(MessageFormat.format(Messages
                    .getServerString("LQServletContextListener.upgrademode"), //$NON-NLS-1$
                    SCUtil.getAppTitle(sc)));
                // The app version comes from the "lqe.appVersion" attribute that
                // LQServletContextListener stores at startup. It is compared with the version read
                // from the Config store.
                final IVersion appVersion = (IVersion) sc.getAttribute("lqe.appVersion");
                sc.setAttribute("lqe.upgradeController",
                    UpgradeUtil.startUpgrade(dataVersion, appVersion, sc));
            } else {
                AppInitializer.initializeServices(sc);

                disabled = true;
                logger.trace("App initialization was successful, disabling the app initialization listener");
            }
        } catch (Exception e) {
            logger.error(
                MessageFormat.format(Messages.getServerString("servletcontext.failure"),
                    SCUtil.getAppTitle(sc)), e);
            // Reached on any exception, including one from saving the file or from initializing
            // auth or services.
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
        }
    }

}
