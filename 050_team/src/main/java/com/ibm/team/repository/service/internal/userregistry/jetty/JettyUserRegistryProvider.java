/*
 * Looks up Jetty's HashLoginService, bound as UserRealm under java:comp/env, through the JNDI
 * service. It wraps that object in TeamRealmProxy so the rest of this code calls it through
 * interfaces rather than Jetty types. isRegistryDetected reports whether the lookup and wrapping
 * succeed, and createRegistry repeats them to build a JettyUserRegistry. The wrapping factory is
 * kept in a static field, which JettyUserRegistry reads through getProxyFactory to wrap user
 * identities.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.internal.invoke.InvocationHandlerFactory;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

@ServiceName("Jetty User Registry Provider")
@ServiceDescription("This service handles the creation of a JettyUserRegistry.<br/> "
        + "This class extends AbstractUserRegistryProvider.<br/>")
@ServiceMotivation("This was part of a larger effort to move away from keeping"
        + "user registry information in our database.  Instead we use external user"
        + "registries.")
@Visibility("private")
public class JettyUserRegistryProvider
    extends AbstractUserRegistryProvider
{

    /**
     * Replaced with a new factory on each initRealm call; it stays null until initRealm has run
     * once.
     */
    private static InvocationHandlerFactory factory;

    private TeamRealmProxy initRealm()
    {
        Object userRealm = null;
        try {
            IJNDIService jndiService = getService(IJNDIService.class);
            // A missing service and a failed lookup both surface as RuntimeException, which
            // isRegistryDetected turns into false.
            if (jndiService == null) throw new RuntimeException("Unable to obtain JNDI service");

            Context initCtx = jndiService.getInitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            userRealm = envCtx.lookup("UserRealm");

        } catch (NamingException e) {
            throw new RuntimeException("Unable to lookup Jetty user database", e);
        }

        factory = createInvocationHandlerFactory();
        return (TeamRealmProxy) factory.wrap(userRealm);
    }

    private InvocationHandlerFactory createInvocationHandlerFactory()
    {
        // Each proxy interface is paired with the Jetty class name it stands for. The same three
        // pairs appear in the reverse map below, so a type that is added or renamed must go into
        // both maps.
        Map<Class, String> proxyClassToInstanceClassName = new HashMap<Class, String>(10);
        proxyClassToInstanceClassName.put(TeamRealmProxy.class, "org.eclipse.jetty.security.HashLoginService");
        proxyClassToInstanceClassName.put(JettyUserIdentityProxy.class,
            "org.eclipse.jetty.security.DefaultUserIdentity");
        proxyClassToInstanceClassName.put(JettyUserIdentityProxy.JettyScopeProxy.class,
            "org.eclipse.jetty.server.UserIdentity$Scope");

        Map<String, Class> instanceClassNameToProxyClass = new HashMap<String, Class>(10);
        instanceClassNameToProxyClass.put("org.eclipse.jetty.security.HashLoginService", TeamRealmProxy.class);
        instanceClassNameToProxyClass.put("org.eclipse.jetty.security.DefaultUserIdentity",
            JettyUserIdentityProxy.class);
        instanceClassNameToProxyClass.put("org.eclipse.jetty.server.UserIdentity$Scope",
            JettyUserIdentityProxy.JettyScopeProxy.class);
        return new InvocationHandlerFactory(proxyClassToInstanceClassName, instanceClassNameToProxyClass);
    }

    public static InvocationHandlerFactory getProxyFactory()
    {
        return factory;
    }

    @Override
    public boolean isRegistryDetected()
    {
        try {
            TeamRealmProxy proxy = initRealm();
            if (proxy == null) return false;
            return true;
        } catch (Throwable th) {
            // Catches Throwable, so a missing binding or a class problem simply means the registry
            // is not detected; the cause is logged only at debug level.
            this.getLog().debug("The registry was not detected beacuse of the following exception", th);
            return false;
        }
    }

    @Override
    protected IUserRegistry createRegistry() throws TeamRepositoryException
    {
        // Looks up the realm again and resets the static factory before building the registry.
        TeamRealmProxy initRealm = initRealm();
        return new JettyUserRegistry(initRealm);
    }

}
