/*
 * Hooks Log4j into the Eclipse platform log when the bundle starts by attaching a
 * PluginLogAppender to the root logger of the current Log4j configuration. The constructor records
 * the instance in a static field, and the appender later reaches the plugin's log through
 * getDefault.
 */
package com.ibm.team.log4j.ui;

import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Log4jUiPlugin extends Plugin {

    private static Log4jUiPlugin plugin;

    public Log4jUiPlugin() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        LogFactory.getLog(getClass());

        // add the PluginLogAppender unless it's already been added
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        boolean found = false;
        synchronized(config) {
            for (Appender appender : config.getAppenders().values()) {
                // Exact class comparison, so a subclass of PluginLogAppender already in the
                // configuration does not count as added.
                if(appender.getClass() == PluginLogAppender.class) {
                    found = true;
                    break;
                }
            }
        }

        if(!found) {
            // The %m pattern renders only the event's message text.
            PluginLogAppender pla = new PluginLogAppender("%m");
            config.getRootLogger().addAppender(pla, null, null);
        }
        
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }

    public static Log4jUiPlugin getDefault() {
        return plugin;
    }

}
