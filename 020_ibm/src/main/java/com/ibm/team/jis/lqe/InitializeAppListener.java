/*
 * Reacts to a change in the config store by trying to initialize the application. It marks the app
 * state as in progress, initializes authentication, turns off config mode in the file
 * configuration, and checks the stored version. If the stored version needs an upgrade, it starts
 * an upgrade and stores its controller in the context. Otherwise it initializes services and
 * disables itself, so it ignores all later changes.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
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

    private static final Log logger = LogFactory.getLog(InitializeAppListener.class);
    
    private final ServletContext sc;
    /**
     * Set to true only after services initialize successfully; after an upgrade start or a failure
     * it stays false, so the next change tries again.
     */
    private boolean disabled;
    
    public InitializeAppListener(ServletContext sc) {
        this.sc = sc;
        this.disabled = false;
    }
    
    @Override
    public void added(KeyValuePair added) {
        // An added key triggers the same initialization attempt as an update.
        updated(added);
    }

    @Override
    public void removed(String keyRemoved) {
    }

    @Override
    public void updated(KeyValuePair updated) {
        logger.trace("Inbound auth config change detected");
        
        if (disabled)
            return;
        
        try {
            logger.trace("Attempting app initialization");
            // The in-progress state is published before any work, so other context readers see it
            // while initialization runs.
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_IN_PROGRESS);
            
            AppInitializer.initializeAuth(sc);
            FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig");
            
            // configMode defaults to false when absent, and the file is saved only when the flag
            // was true.
            if (fileConfig.getBoolean("lqe.configMode", false)) {
                fileConfig.setProperty("lqe.configMode", false);
                fileConfig.save();
            }
            
            IVersion storeVersion = 
                VersionUtil.getVersionFromReader(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));

            // In the upgrade branch, services are not initialized and the listener stays enabled.
            if (UpgradeUtil.requiresUpgrade(storeVersion)) {
                // Upgrade required
                sc.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE);
                logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"),
                        SCUtil.getAppTitle(sc)));
                
                IVersion appVersion = (IVersion) sc.getAttribute("lqe.appVersion");
                sc.setAttribute("lqe.upgradeController", UpgradeUtil.startUpgrade(storeVersion, appVersion, sc));
                
            } else {
                AppInitializer.initializeServices(sc);
                // Disable this listener
                this.disabled = true;
                logger.trace("App initialization was successful, disabling the app initialization listener");
            }
        } catch (Exception e) {
            logger.error (
                MessageFormat.format(Messages.getServerString("servletcontext.failure"), SCUtil.getAppTitle(sc)), //$NON-NLS-1$
                    e);
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
        }
    }

}
