/*
 * Sets up Log4J on the first call only. Unless the log4j.configuration system property is set, it
 * configures from log4j.properties on the classpath, falling back to console output at INFO on any
 * failure. It then attaches the log-feed appender to the root logger.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.LogFeedAppender;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TeamLogger {

    private static boolean hasInitializedLog4j = false;
    /**
     * Stays null when log4j.configuration is set or loading fails before it is assigned, hence the
     * null check in the appender handler.
     */
    private static Logger logger;

    private static Properties log4jConfigProps;


    public static void init() {
        // initialize Log4J
        if (!hasInitializedLog4j){
        	// With the property set, Log4J configures itself and only the appender step runs.
        	if (System.getProperty("log4j.configuration") == null){
        		log4jConfigProps = new Properties();
		        try {
		        	// A missing resource yields a null stream, and the exception lands in the
		        	// fallback below.
		        	log4jConfigProps.load(TeamLogger.class.getClassLoader().getResourceAsStream("log4j.properties")); //$NON-NLS-1$
		            PropertyConfigurator.configure(log4jConfigProps);
					logger = Logger.getLogger(TeamLogger.class);
		            logger.info(Messages.getServerString("TeamLogger.Loj4jInitialized")); //$NON-NLS-1$
		        } catch (Exception e) {
		        	String message = NLS.bind(Messages.getServerString("TeamLogger.ErrorInitializingLog4J"), //$NON-NLS-1$
		        			new Object[] {e.getLocalizedMessage()});
		        	System.out.println(message);
		            BasicConfigurator.configure(); 
		            Logger.getRootLogger().setLevel(Level.INFO);
		        }
        	}
            
            try {
                LogFeedAppender appender = LogFeedAppender.getInstance();
                Logger.getRootLogger().addAppender(appender);
            } catch (IOException exp) {
                if (logger == null) {
                    logger = Logger.getLogger(TeamLogger.class);
                }
                logger.warn(Messages.getServerString("TeamLogger.FailedCreatingLogFeedAppender"), exp); //$NON-NLS-1$
            }
    
            
            // Set even if the appender failed, so later calls never retry it.
            hasInitializedLog4j = true;
        }
    }
	
}
