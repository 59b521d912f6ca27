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

/**
 * This listener is responsible for additional initialization of the application once its inbound auth config has been
 * loaded or when it is changed. If the stored data requires an upgrade, the application is put into upgrade mode instead.
 * 
 */
public class InitializeAppListener implements IKVStoreChangeListener {

    private static final Log logger = LogFactory.getLog(InitializeAppListener.class);
    private final ServletContext sc;
    private boolean disabled = false;

    /**
     * Makes a new InitializeAppListener for the given servlet context.
     * 
     * @param sc
     */
    public InitializeAppListener(ServletContext sc) {
        this.sc = sc;
    }

    @Override
    public void added(KeyValuePair added) {
        updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        logger.trace("Inbound auth config change detected"); //$NON-NLS-1$
        if (disabled) {
            return;
        }

        try {
            logger.trace("Attempting app initialization"); //$NON-NLS-1$
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_IN_PROGRESS); //$NON-NLS-1$
            AppInitializer.initializeAuth(sc);
            final FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig"); //$NON-NLS-1$
            if (fileConfig.getBoolean("lqe.configMode", false)) { //$NON-NLS-1$
                fileConfig.setProperty("lqe.configMode", false); //$NON-NLS-1$
                fileConfig.save();
            }
            final IVersion dataVersion = VersionUtil.getVersionFromReader(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            if (UpgradeUtil.requiresUpgrade(dataVersion)) {
                sc.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE); //$NON-NLS-1$
                logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"), "Lifecycle Query Engine")); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                AppInitializer.initialize(sc);
                // Initialization is done; ignore any further changes.
                disabled = true;
                logger.trace("App initialization was successful, disabling the app initialization listener"); //$NON-NLS-1$
            }
        } catch (Exception e) {
            logger.trace("App initialization failed", e); //$NON-NLS-1$
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED); //$NON-NLS-1$
        }
    }

    @Override
    public void removed(String keyRemoved) {
        // do nothing
    }

}
