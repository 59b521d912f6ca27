package com.ibm.team.repository.service.jts.internal.userregistry.tomcat;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.internal.invoke.InvocationHandlerFactory;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Uses a Tomcat UserDatabase as the backing store for the TeamRepository UserRegistry.
 * <p>
 *
 */
public class TomcatUserRegistryProvider extends AbstractUserRegistryProvider
{

    private static final String UNABLE_TO_OBTAIN_JNDI_SERVICE =
        "TomcatUserRegistryProvider.UnableToObtainJndiService"; //$NON-NLS-1$
    private static final String UNABLE_TO_LOOKUP_TOMCAT_USER_DATABASE =
        "TomcatUserRegistryProvider.UnableToLookupTomcatUserDatabase"; //$NON-NLS-1$

    /**
     * @return a new invocation handler factory configured specifically
     * for the Tomcat User Registry.
     */
    private InvocationHandlerFactory createInvocationHandlerFactory()
    {
        int numClasses = 10;
        Map<Class, String> proxyClassToInstanceClassName = new HashMap<Class, String>(numClasses);
        proxyClassToInstanceClassName.put(UserDatabaseProxy.class, "org.apache.catalina.UserDatabase"); //$NON-NLS-1$
        proxyClassToInstanceClassName.put(UserProxy.class, "org.apache.catalina.User"); //$NON-NLS-1$
        proxyClassToInstanceClassName.put(GroupProxy.class, "org.apache.catalina.Group"); //$NON-NLS-1$
        proxyClassToInstanceClassName.put(RoleProxy.class, "org.apache.catalina.Role"); //$NON-NLS-1$

        numClasses = 10;
        Map<String, Class> instanceClassNameToProxyClass = new HashMap<String, Class>(numClasses);
        instanceClassNameToProxyClass.put("org.apache.catalina.UserDatabase", UserDatabaseProxy.class); //$NON-NLS-1$
        instanceClassNameToProxyClass.put("org.apache.catalina.User", UserProxy.class); //$NON-NLS-1$
        instanceClassNameToProxyClass.put("org.apache.catalina.Group", GroupProxy.class); //$NON-NLS-1$
        instanceClassNameToProxyClass.put("org.apache.catalina.Role", RoleProxy.class); //$NON-NLS-1$
        InvocationHandlerFactory factory =
            new InvocationHandlerFactory(proxyClassToInstanceClassName, instanceClassNameToProxyClass);
        return factory;
    }

    /**
     * Create a user database proxy.
     * @return the user database proxy.
     * @throws TeamRepositoryException
     */
    private UserDatabaseProxy initUserDb()
        throws TeamRepositoryException
    {
        InvocationHandlerFactory factory = createInvocationHandlerFactory();
        Object userDatabase = null;

        try
        {
            IJNDIService jndiService = getService(IJNDIService.class);
            if (jndiService == null)
            {
                throw new TeamRepositoryException(Messages.getServerString(UNABLE_TO_OBTAIN_JNDI_SERVICE));
            }
            Context initCtx = jndiService.getInitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env"); //$NON-NLS-1$
            userDatabase = envCtx.lookup("GlobalUserDatabase"); //$NON-NLS-1$
        }
        catch (NamingException e)
        {
            throw new TeamRepositoryException(Messages.getServerString(UNABLE_TO_LOOKUP_TOMCAT_USER_DATABASE), e);
        }

        return (UserDatabaseProxy) factory.wrap(userDatabase);
    }

    /**
     * See {@link AbstractUserRegistryProvider#isRegistryDetected()}
     */
    public boolean isRegistryDetected()
    {
        try
        {
        	if (AppModeUtil.isOidcEnabled()) {
        		return false;
        	}
            // Just try to connect to Tomcat User Database.
            UserDatabaseProxy proxy = initUserDb();
            if (proxy != null)
            {
                return true;
            }
        }
        catch (Throwable e)
        {
            getLog().debug("Failed to detect the registry", e); //$NON-NLS-1$
            return false;
        }
        return false;
    }

    /**
     * See {@link AbstractUserRegistryProvider#createRegistry()}
     */
    public IUserRegistry createRegistry() throws TeamRepositoryException
    {
        UserDatabaseProxy initUserDb = initUserDb();
        TomcatUserRegistry registry = new TomcatUserRegistry(initUserDb, this);
        return registry;
    }

    /** Make this method visible to clients of this package
     * @param property The name of a property to be tested.
     * @return returns true if the property is set, false otherwise
     */
    Boolean getBooleanProperty(String property)
    {
        return getBooleanConfigProperty(property);
    }

    /**
     * See {@link AbstractUserRegistryProvider#disableAdminUser()}
     */

    @Override
    public void disableAdminUser() throws TeamRepositoryException
    {
        super.disableAdminUser();
        getRegistry().removeFromGroup("ADMIN", "manager"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
