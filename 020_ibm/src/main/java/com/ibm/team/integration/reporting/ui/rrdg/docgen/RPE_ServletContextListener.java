/*
 * Manages the RPE home directory over the web application's lifecycle. On startup it resolves the
 * home. If the container gives a real path for the web root, the home is its "rpe" subfolder.
 * Otherwise that folder is extracted from the war, and the parent of the extracted copy is stored
 * as a servlet-context attribute. initRPEHome then publishes the path to AppUtils and the RPE_HOME
 * system property and sets an EMF archive-schemes default. On shutdown, only a directory recorded
 * in that attribute is deleted, so an exploded web root is never removed.
 */
package com.ibm.team.integration.reporting.ui.rrdg.docgen;

import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.CommonUtils;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * ServletContextListener to initialize RPE
 */
public class RPE_ServletContextListener implements ServletContextListener {

    /**
     * Servlet-context attribute key. It is set only on the war-extraction path, and
     * contextDestroyed reads it to find the directory to delete.
     */
    public static final String TEMP_RPE_HOME_PATH = "TEMP_RPE_HOME_PATH";

    /**
     * Static Logger instance.
     */
    public static Logger logger = Logger.getLogger(RPE_ServletContextListener.class.getName());

    /**
     * Invoked when the web application is destroyed.
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        logger.info(SGSMessages.getString("RPE_RRDG_CONTEXT_LISTENER_DESTROY"));
        try {
            // When the real path was available, the attribute was never set, so nothing is
            // deleted.
            String rpeHome = (String) sce.getServletContext().getAttribute(TEMP_RPE_HOME_PATH);
            if (!CommonUtils.isNullOrEmpty(rpeHome)) {
                File file = new File(rpeHome);
                // Any failure here is swallowed, so cleanup problems never block shutdown.
                FileUtils.deleteDirectory(file);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Invoked when the web application is ready to serve requests.
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        logger.info(SGSMessages.getString("RPE_RRDG_CONTEXT_LISTENER_INIT"));

        // get RPE_HOME
        String rpeHome = getRPEHome(sce.getServletContext());
        logger.info(SGSMessages.getString("RPE_RRDG_LOG_SETTING_RPE_HOME") + rpeHome);
        // May receive null if extraction failed. The home settings are then skipped, but the
        // archive-schemes default is still applied.
        RPE_ServletContextListener.initRPEHome(rpeHome);
    }

    private String getRPEHome(ServletContext servletContext) {

        logger.info(SGSMessages.getString("RPE_RRDG_LOG_INIT_RPE_HOME"));

        // try to compute the webApp root from the servlet context; fall back to extracting from the war
        String rpeWebAppRoot = servletContext.getRealPath("/");

        // getRealPath returns null when the container does not expose the web root as a directory
        // on disk, so the folder has to be pulled out of the war.
        if (rpeWebAppRoot == null) {
            logger.info(SGSMessages.getString("RPE_RRDG_LOG_RPE_HOME_IS_NULL"));
            logger.info(SGSMessages.getString("RPE_RRDG_LOG_EXTRACT_RPE_HOME"));
            try {
                String className = this.getClass().getName();
                // Reduces the qualified name to its simple form, e.g.
                // "...docgen.RPE_ServletContextListener" becomes
                // "RPE_ServletContextListener.class", which getResource resolves relative to this
                // class's package.
                if (className.indexOf(".") != -1) {
                    className = className.substring(className.lastIndexOf(".") + 1);
                }
                className += ".class";

                // The location of this class file is the anchor from which WebAppUtils locates the
                // war to extract from.
                String testPath = this.getClass().getResource(className).getPath();
                rpeWebAppRoot = WebAppUtils.extractFromWar(testPath, RRDGConstants.RPE_HOME_FOLDER);
                logger.info(SGSMessages.getString("RPE_RRDG_LOG_RPE_HOME_AFTER_EXTRACT_FROM_WAR") + rpeWebAppRoot);
                if (!CommonUtils.isNullOrEmpty(rpeWebAppRoot)) {
                    // Stores the parent, not the folder itself, e.g. "a/b/rpe" becomes "a/b", so
                    // shutdown deletes the whole extracted tree.
                    String tempRRDGHomePath = new File(rpeWebAppRoot).getParent();
                    servletContext.setAttribute(TEMP_RPE_HOME_PATH, tempRRDGHomePath);
                }
            } catch (Exception rpe) {
                // After a failure, rpeWebAppRoot keeps whatever value it had, possibly null, and
                // that value is returned.
                logger.error(SGSMessages.getString("RPE_RRDG_LOG_FAILED_EXTRACT_RPE_HOME"));
            }
        } else {
            // For example, a real path "/srv/app/" yields the absolute path "/srv/app/rpe".
            File rpeDirectory = new File(rpeWebAppRoot, RRDGConstants.RPE_HOME_FOLDER);
            rpeWebAppRoot = rpeDirectory.getAbsolutePath();
        }
        return rpeWebAppRoot;
    }

    public static void initRPEHome(String rpeHome) {
        // set RPE_HOME as product home and system property
        if (rpeHome != null) {
            AppUtils.setProductHome(rpeHome);
            // Publishes the same path both to AppUtils and to the JVM-wide RPE_HOME property.
            System.setProperty("RPE_HOME", rpeHome);  
        }
        // set archive schemes for Document Generation if not already set
        String archiveSchemes = System.getProperty("org.eclipse.emf.common.util.URI.archiveSchemes");
        // A value already set, by JVM arguments or an earlier call, is kept. The default is a
        // space-separated list of four schemes.
        if (archiveSchemes == null) {
            System.setProperty("org.eclipse.emf.common.util.URI.archiveSchemes", "wsjar wszip jar zip");
        }
    }
}
