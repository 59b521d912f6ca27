package com.ibm.team.filesystem.cli.logging;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.logging.LogManager;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

    private static String RESOURCE_ROOT = "/resources/"; //$NON-NLS-1$
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		InputStream in = getClass().getClassLoader().getResourceAsStream(RESOURCE_ROOT + "log4j.properties"); //$NON-NLS-1$
		if(in != null) {
		    Properties props = new Properties();
		    props.load(in);
		    in.close();
		    try {
		        // Log4j is looked up by name so the bundle still starts without it; if the class
		        // or method is missing, the loaded properties are simply dropped.
		        Class<?> c = this.getClass().getClassLoader().loadClass("org.apache.log4j.PropertyConfigurator"); //$NON-NLS-1$
		        Method m = c.getMethod("configure", Properties.class); //$NON-NLS-1$
		        // The target is null because configure is static.
		        m.invoke(null, props);
		    } catch(ClassNotFoundException ignore){
		        // no Log4j here
		    } catch (NoSuchMethodException e) {
		        // no Log4j here
            } catch (IllegalAccessException e) {
                // Log4j configuration could not be applied
            } catch (InvocationTargetException e) {
                // Log4j configuration could not be applied
            }
		}
        in = getClass().getClassLoader().getResourceAsStream(RESOURCE_ROOT + "logging.properties"); //$NON-NLS-1$
        if(in != null) {  
            // This replaces the whole java.util.logging configuration rather than adding to it.
            LogManager.getLogManager().readConfiguration(in);
            in.close();
        }


	}
}
