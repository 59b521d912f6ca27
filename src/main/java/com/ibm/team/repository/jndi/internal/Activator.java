/*
 * Picks the JNDI implementation when the bundle starts and publishes it as an IJNDIService. It
 * first tries to create an InitialContext with the bridge servlet's class loader as the thread
 * context loader, so the web container's JNDI is used. If that class is missing or the probe
 * throws NamingException, it instead installs the Apache naming provider through JVM-wide system
 * properties and binds a naming context, holding comp and comp/env subcontexts, to this bundle.
 * With whichever loader was chosen, it preloads the LDAP context factory and an
 * InitialLdapContext, then registers a JNDIServiceImpl built on that loader. stop unregisters the
 * service and restores the earlier URL package prefixes.
 */
package com.ibm.team.repository.jndi.internal;

import com.ibm.team.repository.jndi.IJNDIService;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Security;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.ContextAccessController;
import org.apache.naming.ContextBindings;
import org.apache.naming.NamingContext;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

/**
 * Lifecycle order matters: start sets the static bundle context and the service registration, and
 * stop relies on both.
 */
public class Activator implements BundleActivator {
    
    private static Log logger = LogFactory.getLog(Activator.class);
    
	/**
	 * Loaded reflectively once, when the class initialises; null if the class cannot be found, and
	 * then start builds InitialLdapContext directly instead.
	 */
	static final Class<InitialLdapContext> initialContextClass = getInitalContextClass();
	/**
	 * The (Hashtable, Control[]) constructor of the class above, or null if the class is null or
	 * the lookup fails; start uses it when present.
	 */
	static final Constructor<InitialLdapContext> initialContextConstructor = getInitalContextClassConstructor(initialContextClass);
    
    @SuppressWarnings("unchecked")
    private static Class<InitialLdapContext> getInitalContextClass() {
    	try{
    		return (Class<InitialLdapContext>) Class.forName(InitialLdapContext.class.getName());
    	}catch(Exception e){
    		// not available in this environment
    	}
    	return null;
    }

    private static Constructor<InitialLdapContext> getInitalContextClassConstructor(
			Class<InitialLdapContext> clazz) {
    	
    	if(clazz == null){
    		return null;
    	}
    	
    	try {
			return clazz.getConstructor(Hashtable.class, Control[].class);
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Set during start under the chosen loader and left null if the preload fails before reaching
     * it; volatile so other threads see the value once it is written.
     */
    static volatile Class<?> ldapCtxFactory = null;
    static volatile Class<LDAPDirContextImpl> ldapDirContextImpl = null;
    private static String BRIDGE_SERVLET_CLASSNAME = "org.eclipse.equinox.servletbridge.BridgeServlet";
    private static String ORG_APACHE_NAMING_PKG = "org.apache.naming";
    private static String ORG_APACHE_NAMING_IMPL = "org.apache.naming.java.javaURLContextFactory";
    private static String JAZZ_NAMING_CONTEXT = "Jazz Naming Context";
    private static String COMP_NAME = "comp";
    private static String ENV_NAME = "env";
    /**
     * Value of java.naming.factory.url.pkgs seen before start changed it; stays null if it was
     * unset or the container's JNDI was used, and then stop leaves the property alone.
     */
    private String urlPackagePrefixes = null;
    private IJNDIService jndiService = null;
    private ServiceRegistration jndiServiceRegistration = null;
    /**
     * Static, so it holds the context from the most recent start.
     */
    private static BundleContext _bundleContext= null;
    
    
    /**
     * Get the bundle context for this plugin. This method should <b>only</b> 
     * be used by the plugin or fragment internally. Do not share the bundle
     * context to any other plugins.
     * 
     * @return The bundle context for this activator.
     */
    static BundleContext getBundleContext() {
        return _bundleContext;
    }
    
    public void start(BundleContext bundleContext) throws Exception {
        ClassLoader cl = null;
        boolean useOwnJNDI = false;
        _bundleContext= bundleContext;
        
        // Only ClassNotFoundException and NamingException switch to the built-in JNDI; any other
        // exception thrown here escapes start.
        try {
            // 1. Load a class that should be in the Web Container
            Class bridgeServletClass = bundleContext.getBundle(Constants.SYSTEM_BUNDLE_ID).loadClass(BRIDGE_SERVLET_CLASSNAME);
            
            // 2. Save the current context ClassLoader
            ClassLoader currentCL = Thread.currentThread().getContextClassLoader();
            // The finally block puts the caller's context loader back even when the probe below
            // throws.
            try{
                // 3. Replace the Thread Context ClassLoader with the bridge servlet's ClassLoader
                cl = bridgeServletClass.getClassLoader();
                if (logger.isDebugEnabled()) {
                    String classpath = getClasspathString(cl);
                    logger.debug("Bridge servlet classpath: " + classpath);
                    classpath = getClasspathString(currentCL);
                    logger.debug("Current thread context classpath: " + classpath);
                }
                // The InitialContext probe must run with the bridge loader installed, because JNDI
                // looks up its provider through the thread context loader.
                Thread.currentThread().setContextClassLoader(cl);
                // Only the success of this probe matters, since the instance is discarded; a
                // NamingException jumps to the fallback with cl still pointing at the bridge
                // loader, which the fallback then replaces.
                new InitialContext();
                logger.debug("Using JNDI Impl from WebContainer");
                /*
                 * When the WebSphere SSL socket factory is the configured provider,
                 * create a socket once through the default factory while the
                 * bridge servlet's ClassLoader is the context ClassLoader.
                 */
                String problematicClass = "com.ibm.websphere.ssl.protocol.SSLSocketFactory";
                // Reads the JSSE security property that names the default SSL socket factory
                // class.
                String sslProviderName = Security.getProperty("ssl.SocketFactory.provider");
                if (problematicClass.equals(sslProviderName)) {
                    try {
                        SocketFactory factory = SSLSocketFactory.getDefault();
                        // Creates one unconnected socket so the default factory is built while the
                        // bridge loader is the context loader; any Throwable is logged and start
                        // carries on.
                        factory.createSocket();
                        if (logger.isDebugEnabled()) {
                            Class<?> factoryClass = factory.getClass();
                            String classpath = getClasspathString(factoryClass.getClassLoader());
                            logger.debug("SSLSocketFactory classpath: " + classpath);
                        }
                    } catch (Throwable x) {
                        logger.error("SSLSocketFactory.getDefault().createSocket() failed.", x);
                        String classpath = getClasspathString(cl);
                        logger.error("Bridge servlet classpath: " + classpath);
                    }
                }
            } finally {
                // 4. ALWAYS put the original ClassLoader back
                Thread.currentThread().setContextClassLoader(currentCL);
            }

        } catch (ClassNotFoundException e) {
            logger.debug("Unable to load [" + BRIDGE_SERVLET_CLASSNAME + "] from system bundle. Must be running in embedded environment");
            useOwnJNDI = true;
        } catch (NamingException e) {
            logger.warn("Unable to create an InitialContext. No JNDI implmentation is available");
            useOwnJNDI = true;
        }
        
        // Reached when no web container JNDI could be used.
        if(useOwnJNDI) {
            // No JNDI implementation from a web container, so use the built-in implementation
            String value = ORG_APACHE_NAMING_PKG;
            urlPackagePrefixes = System.getProperty(Context.URL_PKG_PREFIXES);
            if (urlPackagePrefixes != null) {
                value = urlPackagePrefixes + ':' + value;
            }
            // Appends rather than replaces, e.g. an earlier value "a.b" becomes
            // "a.b:org.apache.naming", so existing providers are still searched first.
            System.setProperty(Context.URL_PKG_PREFIXES, value);
    
            // JVM-wide, so every later new InitialContext() without an explicit factory uses the
            // Apache provider.
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ORG_APACHE_NAMING_IMPL);
    
            // As such, we run our own naming context
            try {
                // The name given here is the key that the access-control calls below use.
                NamingContext namingContext = new NamingContext(new Hashtable<String, Object>(), JAZZ_NAMING_CONTEXT);
                cl = getClass().getClassLoader();
                // The bundle object is registered as the token for this context name, and the same
                // object is passed as the token to the bind and setWritable calls that follow.
                ContextAccessController.setSecurityToken(JAZZ_NAMING_CONTEXT, bundleContext.getBundle());
    
                // Bind the naming context and class loader to this bundle, using the bundle as the security token.
                ContextBindings.bindContext(bundleContext.getBundle(), namingContext, bundleContext.getBundle());
                // Makes the context writable for holders of the token, which the createSubcontext
                // calls below need.
                ContextAccessController.setWritable(JAZZ_NAMING_CONTEXT, bundleContext.getBundle());
    
                // Associates this bundle's loader with the bound context so the Apache naming
                // lookups resolve through it.
                ContextBindings.bindClassLoader(bundleContext.getBundle(), bundleContext.getBundle(), cl);
                // Builds comp and then comp/env inside the bundle's naming context.
                Context compCtx = namingContext.createSubcontext(COMP_NAME);
                compCtx.createSubcontext(ENV_NAME);
                logger.debug("Using JNDI Impl from OSGI Framework");
            } catch (NamingException ne) {
                logger.error("Unable to bootstrap Apache JNDI Implementation", ne);
            }
        }

        // If we have a CL, register it with the JNDIService
        if(cl != null) {
            // Preload the LDAP context factory and InitialLdapContext with the selected ClassLoader
            ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
            // Every failure in this block is swallowed; if loading LDAPDirContextImpl fails, the
            // factory load and context creation are skipped, and the service is still registered.
            try {    
            	// Resolved through this class's own loader before the context loader is swapped.
            	ldapDirContextImpl = (Class<LDAPDirContextImpl>) Class.forName(LDAPDirContextImpl.class.getName());
            	Thread.currentThread().setContextClassLoader(cl);
                // The factory class name can be overridden with a system property; otherwise the
                // JDK LDAP factory is used.
                String contextFactory = System.getProperty("com.ibm.team.ldap.contextFactory", "com.sun.jndi.ldap.LdapCtxFactory");
                // initialize=true runs the factory's static initialisers now, under the chosen
                // loader.
                ldapCtxFactory = Class.forName(contextFactory, true, cl);
                
                if(initialContextConstructor != null){
                	// Two null arguments mean no environment and no controls; the instance is only
                	// created for its loading side effects and then dropped.
                	initialContextConstructor.newInstance(null, null);
                }else{
                	new InitialLdapContext(null, null);
                }
    			
            }catch (Exception e) {
            	// ignored
            } finally {
                Thread.currentThread().setContextClassLoader(oldCl);
            }
            
        	// Registered only when a loader was found; the service receives that loader and is
        	// published under the interface name with no properties.
        	jndiService = new JNDIServiceImpl(cl);
        	jndiServiceRegistration = bundleContext.registerService(IJNDIService.class.getName(), jndiService, null);
        }
    }

    public void stop(BundleContext context) throws Exception {
        if(jndiServiceRegistration != null) {
            jndiServiceRegistration.unregister();
        }
        // Restores only a value that existed before start; when the property was unset, the Apache
        // prefix stays in place.
        if(urlPackagePrefixes != null) {
            System.setProperty(Context.URL_PKG_PREFIXES, urlPackagePrefixes);
        }
    }

    /**
     * Get the classpath associated with a class loader for debugging.  
     * @param clr The class loader
     * @return A String containing class loader information aligned for printing.
     */
    private String getClasspathString(ClassLoader clr) {
        // Walks the loader and each of its parents up to the bootstrap loader, e.g.
        // "\n[URLClassLoader: /a.jar;/b.jar;]" for a URL loader; any Throwable ends the walk, and
        // its message is added to the text.
        ClassLoader cl = clr;
        StringBuilder classpath = new StringBuilder();
        try {
            while (cl != null) {
                if (cl instanceof URLClassLoader) {
                    classpath.append("\n[" + cl.getClass().getSimpleName() + ": ");
                    URL[] urls = ((URLClassLoader)cl).getURLs();
                    if (urls != null) {
                        for (int i = 0; i < urls.length; i++) {
                            classpath.append(urls[i].getFile() + ";");
                        }
                    } else {
                        classpath.append("null");
                    }
                    classpath.append("]");
                }
                // handle org.eclipse.osgi DefaultClassLoader
                else if (cl.getClass().getName().equals("org.eclipse.osgi.internal.baseadaptor.DefaultClassLoader")) {
                    final Class<?> clClazz = cl.getClass();
                    // The delegate is read reflectively so that no compile-time dependency on the
                    // Equinox loader class is needed.
                    final Object delegate = clClazz.getMethod("getDelegate").invoke(cl);
                    classpath.append(String.format("\n[%s: delegate=%s, toString=%s]", clClazz.getName(), delegate, cl));
                }
                else {
                    classpath.append(String.format("\n[%s: toString=%s]", cl.getClass().getName(), cl));
                }
                cl = cl.getParent();
            }
        } catch (Throwable e) {
            classpath.append("\n[Exception: " + e.getLocalizedMessage() + "]");
        }
        return classpath.toString();
    }
}
