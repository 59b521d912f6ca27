package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.Trc;
import com.ibm.jtc.orb.map.Cache;
import com.ibm.jtc.orb.map.CacheFactories;
import com.ibm.jtc.orb.map.ConcurrentCache;
import com.ibm.jtc.orb.map.MapFactories;
import com.ibm.rmi.corba.GetInterface;
import com.ibm.rmi.corba.IsA;
import com.ibm.rmi.corba.NonExistent;
import com.ibm.rmi.corba.ServantObjectImpl;
import com.ibm.rmi.corba.SpecialMethod;
import com.ibm.rmi.pi.LocalRequest;
import com.ibm.rmi.util.ProxyUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.ReflectPermission;
import java.security.AccessControlContext;
import java.util.ArrayDeque;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.Streamable;

/**
 * Client side delegate of the delegation model. All calls are dispatched
 * through this Delegation class.
 */
public class ClientDelegate extends com.ibm.rmi.corba.ClientDelegate implements InvocationHandler {
    
	/**
	 * Class name string for trace.
	 */
	private static final String CLASS = ClientDelegate.class.getName();

    /*
     * Local servant -- this will be set if we are called locally.
     */
    private ServantObjectImpl localServant;

    /*
     * Server delegate object. This delegates on behalf of the servant.
     */
    private ServerDelegate serverDelegate;

    /*
     * Indicate if the servant was deactivated or unexported. This will result in
     * the IOR being temporarily unusable. The value will be reset if the servant
     * is reactivated or exported again.
     */
    private boolean disconnected;

    /*
     * Registry of known server subcontracts.
     */
    private SubcontractRegistry registry;

    /*
     * Proxy 'invoke' implementation delegate.
     */
    private final ClientDelegate0 clientDelegate0 = new ClientDelegate0();

    /*
     * Headless IOR, used only if this object is a client callback. 
     */
    private IOR headlessIOR = null;

    /*
     * True if this delegate was set up from a headless IOR (client callback). 
     */
    private boolean clientCallback = false; 

    /**
     * Initial capacity and concurrency level of the proxy cache, which holds one proxy per
     * expected type.
     */
    private final int INIT_CAPACITY = 4;
    
    private final int CONCURRENCY_LEVEL = 4;

    /*
     * Cache of proxied servants. 
     */
    private ConcurrentCache proxyCache = CacheFactories.CONCURRENT_SOFT.create(MapFactories.CONCURRENT_WEAK, INIT_CAPACITY,
    		CONCURRENCY_LEVEL);

    /** 
     * Permissions for doPrivileged blocks 
     */
    private static final java.security.PermissionCollection reflectPerms = new java.security.Permissions();
    private static final java.security.PermissionCollection domainPerms = new java.security.Permissions();

    private static final java.security.ProtectionDomain reflectProtectionDomain;
    private static final java.security.ProtectionDomain servantProtectionDomain;

    private static final java.security.AccessControlContext domainCtxt;
    private static final java.security.AccessControlContext reflectionCtxt;
    
    static {
        // Access to protection domain object of servant needs getProtectionDomain
        // permission
        domainPerms.add(new java.lang.RuntimePermission("getProtectionDomain"));
        // Each protection domain grants only the single permission its privileged block needs.
        servantProtectionDomain = new java.security.ProtectionDomain(null, domainPerms);
        domainCtxt = new java.security.AccessControlContext(
                new java.security.ProtectionDomain[] {servantProtectionDomain});

        // Proxied delegate's Method.setAccessible requires suppressAccessChecks ReflectPermission
        reflectPerms.add(new ReflectPermission("suppressAccessChecks"));
        reflectProtectionDomain = new java.security.ProtectionDomain(null, reflectPerms);
        reflectionCtxt = new java.security.AccessControlContext(
                new java.security.ProtectionDomain[] {reflectProtectionDomain});
    }

    /**
     * Sets the ORB and IOR. A headless IOR marks this delegate as a client
     * callback and is kept instead of being unmarshaled.
     */
    public void setOrb(com.ibm.rmi.corba.ORB orb, com.ibm.rmi.IOR ior)
    {
        // A headless IOR carries no profile to unmarshal, so it is kept for building callback IORs
        // instead.
        clientCallback = ior.isHeadless(); 
        if (clientCallback)
        {
            setHeadlessIOR(ior);                       
        }    
        else
        {
            unmarshal(ior); 
        }
        
        // This runs after the IOR is set, and the registry assignment after it overrides whatever
        // setOrb(ORB) picked.
        setOrb((ORB) orb);

        // Delegates are aware of the server subcontract registry.
        registry = orb.getSubcontractRegistry();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setOrb(com.ibm.rmi.corba.ORB orb, com.ibm.rmi.IOR ior, Object impl, ServerSubcontract serverSC)
    {
        setOrb(orb, ior);
        setServant(impl, serverSC);
    }

    /**
     * The servant reference count is taken into account if a request is in progress.
     */
    public final synchronized void unexport()
    {
    	if (Trc.enabled(1)) Trc.begin(Trc.FINEST, CLASS, "unexport:294");
        if (localServant != null) {
            // Switch to the disconnected delegate.
            // This only needs to be done if there are no requests in progress.
            if (localServant.requestCount() == 0)
               ((ObjectImpl)localServant.tie)._set_delegate(orb.getDisconnectedDelegate());
        }
        // The servant is cleared even when the tie switch is deferred, so new requests stop
        // dispatching locally.
        disconnected = true;
        localServant = null;
        if (Trc.enabled(1)) Trc.complete(Trc.FINEST, CLASS, "unexport:312");
    }

    /**
     *  {@inheritDoc}
     */
    public boolean isClientCallback()
    {
        return clientCallback;
    }
    
    /**
     * {@inheritDoc}
     */
    public IOR getCallbackIOR(String host, int port)
    {
        IOR ior = null;

        if (Trc.enabled(1)) Trc.begin1(Trc.FINEST, "host="+host+" port="+port, CLASS, "getCallbackIOR:349");
        if (headlessIOR != null)
        {
            // The result has the headless IOR's type id and object key, with the caller's host and
            // port. It is null when this delegate is not a client callback.
            ior = new com.ibm.rmi.IOR(orb, headlessIOR.getTypeId(), 
                                      host, 
                                      port,
                                      headlessIOR.getProfile().getObjectKeyObject()); 
        }    
        if (Trc.enabled(1)) Trc.complete(Trc.FINEST, ior == null? null : ior.stringify(), CLASS, "getCallbackIOR:357");
        return ior;
    }   



    public void setHeadlessIOR(IOR ior) {
        // Any IOR already unmarshaled is cleared, so the delegate holds only the headless one.
        if (marshal() != null) unmarshal(null);
        headlessIOR = ior;    
    } 
    
    /**
     * Gets an object that describes the interface of an object implementation.
     *
     * @param obj the object on which operation is invoked.
     *
     * @see org.omg.CORBA.portable.ObjectImpl#_get_interface_def
     */
    public final org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object obj) {

        if (Trc.enabled(1)) Trc.begin1(Trc.FINEST, obj == null? null : obj.getClass(), CLASS, "get_interface_def:393");

        if(is_local(obj)) {
            ServantObject so = (ServantObject) servant_preinvoke(obj, "_interface", Object.class);
            // A null ServantObject means local dispatch is not available now, so the call starts
            // again and is_local is evaluated once more.
            if (so == null) {
                if (Trc.enabled(1)) Trc.complete(Trc.FINEST, CLASS, "get_interface_def:403");
                return get_interface_def(obj);
            }

            try {
                SpecialMethod sm = SpecialMethod.GETINTERFACE;
                if (Trc.enabled(1)) Trc.complete(Trc.FINEST, CLASS, "get_interface_def:411");
                return ((GetInterface) sm).execute(so.tie);
            }
            finally {
                servant_postinvoke(obj, so);
            }
        }

        return super.get_interface_def(obj);
    }

    /**
     * Checks if this object implements the type specified by the supplied id.
     *
     * The call will go remote or local dispatch depending on the location and context.
     *
     * @param obj the object on which operation is invoked.
     *
     * @param repid The type Id in String format.
     *
     * @return boolean true indicates that the object implements the interface
     *
     * @see org.omg.CORBA.portable.ObjectImpl#_is_a
     */
    public final boolean is_a(org.omg.CORBA.Object obj, String repid) {

        if (Trc.enabled(1)) Trc.begin2(Trc.FINER, repid, obj == null? null : obj.getClass(), CLASS, "is_a:439");

        // First check the repository id without asking the server.
        if (is_a_byRepid(obj, repid)) {
            if (Trc.enabled(1)) Trc.complete(Trc.FINER, "true", CLASS, "is_a:446");
            return true ;
        }    

        // If local, interrogate over local dispatch. Otherwise, go to the server.
        if(is_local(obj)) {
            ServantObject so = (ServantObject) servant_preinvoke(obj, "_is_a", java.lang.Object.class);
            // Local dispatch was refused, so the whole check starts again from the top.
            if (so == null) {
                boolean rc1 = is_a(obj, repid);
                if (Trc.enabled(1)) Trc.complete(Trc.FINER, String.valueOf(rc1), CLASS, "is_a:458");
                return rc1;
            }

            try {
                boolean rc2 = ((IsA) SpecialMethod.ISA).execute(so.tie, repid);
                if (Trc.enabled(1)) Trc.complete(Trc.FINER, String.valueOf(rc2), CLASS, "is_a:465");
                return rc2;
            }
            finally {
                servant_postinvoke(obj, so);
            }
        }

        // Go remote.
        boolean rc = is_a_byServer(obj, repid);
        if (Trc.enabled(1)) Trc.complete(Trc.FINER, String.valueOf(rc), CLASS, "is_a:477");
        return rc;
    }

    /**
     * Determines if the supplied object is valid.
     *
     * @param obj the object on which operation is invoked.
     *
     * @return boolean true indicates that the object does not exist.
     *
     * @see org.omg.CORBA.portable.ObjectImpl#_non_existent
     */
    public final boolean non_existent(org.omg.CORBA.Object obj)
    {
        if (Trc.enabled(1)) Trc.begin1(Trc.FINEST, obj == null? null : obj.getClass(), CLASS, "non_existent:494");

        // If local, interrogate over local dispatch. Otherwise, go to the server.
        if (is_local(obj)) {
            try {
                ServantObject so = (ServantObject) servant_preinvoke(obj, "_non_existent", Object.class);
                // Local dispatch was refused, so the whole check starts again from the top.
                if (so == null) {

                    boolean rc1 = non_existent(obj);
                    if (Trc.enabled(1)) Trc.complete(Trc.FINEST, String.valueOf(rc1), CLASS, "non_existent:507");
                    return rc1;
                }

                try {
                    boolean rc2 = ((NonExistent) SpecialMethod.NONEXISTENT).execute(so.tie);
                    if (Trc.enabled(1)) Trc.complete(Trc.FINEST, String.valueOf(rc2), CLASS, "non_existent:514");
                    return rc2;
                }
                finally {
                    servant_postinvoke(obj, so);
                }

            }
            catch (org.omg.CORBA.SystemException ex) {

                // For a local servant, both of these exceptions mean the object is gone, so the
                // answer is true instead of an error.
                if (ex instanceof org.omg.CORBA.OBJECT_NOT_EXIST) {
                    if (Trc.enabled()) Trc.warn(ex.toString(), CLASS, "non_existent:524");
                    return true ;
                }

                if (ex instanceof org.omg.CORBA.OBJ_ADAPTER) {
                    if (Trc.enabled()) Trc.warn(ex.toString(), CLASS, "non_existent:529");
                    return true ;
                }

                // Rethrow everything else.
                Trc.ffdc(ex, CLASS, "non_existent:535");
                throw ex;
            }
        }

        // Go remote
        return super.non_existent(obj);
    }

    /**
     * Determine if this is a local IOR.
     *
     * @return boolean true indicates that the delegate exported on a local site.
     */
    public synchronized boolean is_local(org.omg.CORBA.Object obj) {

        if (Trc.enabled(1)) Trc.begin1(Trc.FINER, obj == null? null : obj.getClass(), CLASS, "is_local:565");

        // Try to find the servant again if it was disconnected.
        if (disconnected)
            lookupServant(ior);   

        boolean rc = (localServant != null) && ! disconnected;
        if (Trc.enabled(1)) Trc.complete(Trc.FINER, String.valueOf(rc), CLASS, "is_local:572");
        return rc; 
    } 

    /**
     * We need to synchronize to ensure that we don't get the value for
     * one object after another object was unexported or had dispatch called.
     */
    public final synchronized int incrementRequestCounter()
    {
        // Returns -1 when there is no connected servant. Otherwise it returns the servant's new
        // count.
        if (! disconnected && localServant != null)
            return localServant.incrementRequestCounter();
        else
            return -1;
    }

    /**
     * Decrements the request counter of the given servant object. When the
     * last request finishes on a disconnected servant, its tie is switched
     * to the disconnected delegate.
     */
    public final synchronized void decrementRequestCounter(ServantObjectImpl servant)
    {
        int curVal = servant.decrementRequestCounter();
        // Only the last finishing request switches the tie, and only if the servant was unexported
        // or replaced in the meantime.
        if (curVal == 0)
            if (servantDisconnected(servant))
                if (servant.tie != null)
                    ((ObjectImpl)servant.tie)._set_delegate(orb.getDisconnectedDelegate());
    }

    // Check if the servant has been exported, deactivated or unexported
    // by comparing the servant in the delegate/proxy with the servant
    // currently in the ServantObject.
    private boolean servantDisconnected(ServantObjectImpl servant) {
        return disconnected 
               || (localServant == null) 
               || (servant == null)
               || (servant.servant != (Object)(((ServantObjectImpl)localServant).servant));
    }


    /**
     * Issue lookup and set values to proxy/delegate.
     */
    private void lookupServant(IOR ior)
    {
        // We look up the servant as follows:
        // 1. Obtain the Object key from the ior.
        // 2. Retrieve the server subcontract registered in the ORB that owns the object's key.
        // 3. Ask the server subcontract to retrieve the local servant.
        com.ibm.rmi.Profile profile = (com.ibm.rmi.Profile) ior.getProfile();
        ObjectKey key = profile.getObjectKeyObject();

        // When no server subcontract owns the key, the delegate keeps its current state.
        ServerSubcontract scProvider = registry.getServerSubcontract(key);
        if (scProvider != null) {
            Object servant = scProvider.getServant(key);
            setServant(servant, scProvider);
        } 
    }

    public org.omg.CORBA.portable.ServantObject servant_preinvoke(org.omg.CORBA.Object obj,
                                                                  String operation, 
                                                                  Class expectedType)  
    {
        if (Trc.enabled(1)) Trc.begin2(Trc.FINER, operation, expectedType, CLASS, "servant_preinvoke:672");

        // Subclasses may restrict local dispatch.
        if (! runLocal(obj, operation)) {
            if (Trc.enabled(1)) Trc.complete(Trc.FINER, CLASS, "servant_preinvoke:680");
            return null;
        }

        // Get space to hold ServantObject
        ServantObject so = getServantObject();
        if (so == null) {
            if (Trc.enabled(1)) Trc.complete(Trc.FINER, CLASS, "servant_preinvoke:692");
            return null;
        }

        // Save the proxy invoke state of any enclosing local call, so that servant_postinvoke can
        // restore it when calls are nested.
        so.previousProxy = orb.getProxyServantInvoke();
        
        // Handle any request interceptors. This can potentially raise a forward request
        // exception and set a location forward.
        LocalRequest lr = null;
        com.ibm.rmi.pi.InterceptorManager imgr = (com.ibm.rmi.pi.InterceptorManager) orb.getInterceptorManager();
        if (imgr.haveLocalClientInterceptors() || imgr.haveLocalServerInterceptors()) {
            lr = new LocalRequest((ORB)orb, marshal(), operation, this, obj);
            so.localRequest = lr;
        }

        try {
            // Run the request interceptors prior to servant invocation
            if (lr != null) lr.runRequestInterceptors1();

            // Obtain the local servant object
            Object servant = getLocalServant(so, operation);
            so.servant = servant;
            so.byProxy = false;
            Class runtimeClass = servant.getClass();

            // A proxy is used when the servant is not of the expected type, or when a security
            // manager is present, so that invoke0 can apply the servant's protection domain.
            if(needProxyServant(obj, runtimeClass, expectedType)) {
                Object newServant = createProxyServant(obj, expectedType);
                boolean typeMismatch = !expectedType.isAssignableFrom(runtimeClass);
                if (newServant != null) {
                    // Override servant
                    so.servant = newServant;
                    so.typeMismatch = typeMismatch;
                    so.byProxy = true;
                } else {
                    // if proxy creation failed, check for type mismatch
                    if (typeMismatch) {
                        throw new org.omg.CORBA.BAD_PARAM(
                                "Servant is not of the expected type.",
                                1229124126,
                                org.omg.CORBA.CompletionStatus.COMPLETED_NO);
                    }
                }
            }

            
            // Run the request interceptors after obtaining the servant
            if (lr != null) lr.runRequestInterceptors2();

            // Set up the proxy servant invoke flag. See ORB.getProxyServantInvoke.
            if(so.byProxy || so.previousProxy != null) {
                orb.setProxyServantInvoke(so);
            }
            
            if (Trc.enabled(1)) Trc.complete(Trc.FINER, CLASS, "servant_preinvoke:765");
            return so;

        } catch (Throwable ex) {
            // ThreadDeath is rethrown at once, before trace, interceptors or postinvoke.
            if (ex instanceof ThreadDeath) {
                throw (ThreadDeath)ex;
            }
                
        	if (!(ex instanceof org.omg.PortableInterceptor.ForwardRequest)) {
        	    Trc.ffdc(ex.toString()+ex,CLASS, "servant_preinvoke:776"); 
        	}

            if (null != lr) {
                ((LocalRequest)lr).setException(ex);
            }
            // Undo the request counter increment and the proxy state before leaving. Otherwise the
            // servant would count a request that never ends.
            servant_postinvoke(obj, so);

            if (ex instanceof org.omg.PortableInterceptor.ForwardRequest) {
                // This is not an error condition, but there is no servant to return in order
                // to force the client to remarshal with the forwarded object.
                if (Trc.enabled()) Trc.warn(ex.toString(), CLASS, "servant_preinvoke:794");
            	// A null return tells the stub to fall back to remote invocation, which follows
            	// the forwarded reference.
            	return null;
            } 
	            
            if (ex instanceof RuntimeException) {
               throw (RuntimeException) ex;
            }

            if (ex instanceof Error) {
               throw (Error) ex;
            }

            // Checked exceptions cannot pass through this signature, so they are wrapped as
            // UNKNOWN with the operation and type in the message.
            throw new org.omg.CORBA.UNKNOWN("Unexpected preinvoke exception while executing operation: " +
                                            operation + ", class: " + expectedType + ". Caught exception: " + ex.getMessage(),
	                                        1229127301, org.omg.CORBA.CompletionStatus.COMPLETED_NO);

        }
    }

    /*
     * This postinvoke method is called by a local delegate.
     */
    public void servant_postinvoke(org.omg.CORBA.Object obj,
                                   org.omg.CORBA.portable.ServantObject so)
    {
        if (Trc.enabled(1)) Trc.begin1(Trc.FINER, obj == null? null : obj.getClass(), CLASS, "servant_postinvoke:843");

        ServantObject wrappedServant = (ServantObject) so;
        // Restore the previous proxy servant invoke state.
        if (wrappedServant.byProxy || 
                (wrappedServant.previousProxy != null)) {
            orb.setProxyServantInvoke(wrappedServant.previousProxy);
        }
        returnLocalServant(wrappedServant);

        // Handle any response interceptors and intercept the forwarding case.
        if (wrappedServant.localRequest != null) { 
            LocalRequest lr = (LocalRequest) wrappedServant.localRequest;
            try {
                lr.runResponseInterceptors();
            } catch (org.omg.PortableInterceptor.ForwardRequest fwdex) {

                // A forward request 
                if (Trc.enabled()) Trc.warn(fwdex.toString(), CLASS, "servant_postinvoke:864");
                // The forwarded reference replaces the located IOR, and its servant is looked up
                // so later calls reach the new target.
                locatedIOR = orb.objectToIOR(fwdex.forward);
                lookupServant(locatedIOR); 
            }
        }
        if (Trc.enabled(1)) Trc.complete(Trc.FINER, CLASS, "servant_postinvoke:873");
    }

    /**
     * Called by server subcontract to set the servant associated with this IOR.
     *
     * @param impl The new servant implementation object ("Tie" based object).
     */
    public final void setServant(Object impl, ServerSubcontract serverSubcontract)
    {
        if (impl != null)
        {
            localServant = (ServantObjectImpl) createLocalServantObject(impl);
            
            // Not disconnected anymore.
            disconnected = false;
            
            // If this server subcontract is a ServerDelegate type, remember it.
            if (serverSubcontract instanceof ServerDelegate)
                serverDelegate = (ServerDelegate) serverSubcontract;
        }
        else
        {   
            // A null impl clears the servant but leaves disconnected unchanged.
            localServant = null;
            serverDelegate = null;
        }   
    }
    
    /**
     * This is a common place to convert the implementation to a servant.
     * Currently this just checks for a tie conversion.
     */
    protected final ServantObject createLocalServantObject(Object impl)
    {
        ServantObjectImpl servant = new ServantObjectImpl((ORB)orb);

        // For a tie, the tie's object is what receives the disconnected delegate, and the target
        // is what methods run on.
        if (impl instanceof javax.rmi.CORBA.Tie) {
           // In the case of a tie, unwrap the servant from the tie.
           servant.tie = ((javax.rmi.CORBA.Tie) impl).thisObject();
           servant.servant = ((javax.rmi.CORBA.Tie) impl).getTarget();
           return servant;
        }

        // Any other object is used as both tie and servant.
        servant.tie = impl;
        servant.servant = impl;
        return servant;
    }

    /** 
     * Returns the implementation related to the servant associated with 
     * this IOR or null if the delegate or registered servant has been 
     * disconnected.
     */
    public synchronized Object getCorbaServant()
    {
        if (!disconnected && localServant != null)
            return localServant.tie;
        else
            return null;
    }

    /**
     * Returns the local servant object.
     */
    public final ServantObjectImpl getServant() {
        return localServant;
    }

    /**
     * Returns the target servant, or null if the delegate or registered
     * servant has been disconnected.
     */
    public Object getTarget() {
        if (disconnected || localServant == null)
            return null;
        else
            return ((ServantObjectImpl)localServant).servant;
    }

    /**
     * We need to run a local proxied method when:
     *     we need a servant of an exepected type not implementing ProxyStub OR
     *     running with a security manger.
     */
    private boolean needProxyServant(Object obj, Class runtimeServantClass, Class expectedType) {
        // Never need this in the ProxyStub case.
        if (obj instanceof com.ibm.rmi.corba.ProxyStub)
            return false;

        // If the servant implementation can't be statically cast to the expected
        // type, we need to create a proxy.
        if (!expectedType.isAssignableFrom(runtimeServantClass)) {
            return true;
        }
        
        // If running with a security manager, we need to create a proxy
        if (System.getSecurityManager() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns a cached or newly created proxy servant for the expected type,
     * or null if none could be created.
     */
    private Object createProxyServant(org.omg.CORBA.Object obj, Class expectedType) {

        // Pick up an existing proxy for the expected type.
        Object servantProxy = proxyCache.get(expectedType);
        
        // Only one thread fills a given cache entry. Others block on the entry and then reuse the
        // proxy it produced.
        if (servantProxy instanceof Cache.FutureEntry) {
    		// The entry may already have been filled by another thread.
    		Cache.FutureEntry currentEntry = (Cache.FutureEntry)servantProxy;
    		synchronized (currentEntry) {
    			servantProxy = currentEntry.get();

    			if (servantProxy == null) {
    				Class[] interfaces = null;

    				if (expectedType.isInterface()) {
    					interfaces = new Class[] {expectedType};
    				} else {
    					// For a class type, the proxy implements only the interfaces that class
    					// declares directly.
    					interfaces = expectedType.getInterfaces();
    				}

    				// Ok, we got a lock, and create the proxy object here
    				try {
    					servantProxy = currentEntry.get(Proxy.newProxyInstance(expectedType.getClassLoader(), 
    											                               interfaces, 
    											                               clientDelegate0));
    				} catch (Exception ex) {
    					Trc.ffdc(ex, CLASS, "createProxyServant:1020");
    				}
    			}
    		} // sync
    	}
       
        if (servantProxy != null) {
        	if (Trc.enabled(1)) Trc.info(Trc.FINEST, "Using proxy with interfaces", servantProxy.getClass().getInterfaces(), CLASS, "createProxyServant:1027");
        }
        
        return servantProxy;
    }

    /*
     * Run local extension point. An application can override this method
     * to limit local behavior to certain calls. The default behavior is that
     * you always run local.
     */
    protected boolean runLocal(org.omg.CORBA.Object obj, String operation)
    {
        // Returning false sends every call on this object remote.
        return true; 
    }

    /**
     * Returns a local servant object which encapsulates the call input info,
     * or null if the servant is not available.
     */
    protected ServantObject getServantObject()
    {
        // Limit the scope of accessing the localServant variable and update
        // the request counter. This protects against race conditions where
        // the servant is unexported or moved at the same time as a request call.
        if (incrementRequestCounter() < 0)
            return null;
        
        // The wrapper keeps the servant whose counter was incremented. returnLocalServant then
        // decrements that same servant even if localServant has changed.
        return new ServantObjectImpl((ORB)orb, localServant);
    }

    /**
     * Gets the local servant, running the server delegate's preinvoke if
     * there is one.
     */
    protected Object getLocalServant(ServantObject so, String operation)
    {
        // The preinvoked flag tells returnLocalServant that a matching doPostinvoke is due.
        if (serverDelegate != null) {
            ((ServantObjectImpl)so).preinvoked = true;
            ((ServantObjectImpl)so).cookie = serverDelegate.doPreinvoke(localServant.tie, operation);
        }
            
        return ((ServantObjectImpl)localServant).servant;
    }

    /*
     * Return the local servant to the delegate or proxy that spawned it.
     */
    protected void returnLocalServant(ServantObject wrappedServant)
    {
        ServantObjectImpl servant = (ServantObjectImpl)wrappedServant;
        // The servant's preinvoke cookie is returned to doPostinvoke only when doPreinvoke
        // actually ran for this request.
        decrementRequestCounter((ServantObjectImpl)servant.getLocalServantObject());
        if (servant.preinvoked)
            serverDelegate.doPostinvoke(null, null, null, servant.cookie, null);
     }

    // InvocationHandler implementation
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    	// Proxy servants created here use clientDelegate0 as their handler. This public entry
    	// refuses every call.
    	throw new SecurityException("Access to ClientDelegate.invoke denied");
    }  

    /**
     * ClientDelegate0 is an InvocationHandler. One instance of ClientDelegate0
     * is shared by all the dynamic proxies. Every method invocation on the proxy
     * will call ClientDelegate0.invoke, which forwards to invoke0.
     */
    private class ClientDelegate0 implements InvocationHandler {
        public Object invoke(Object proxy, Method method, Object args[]) throws Throwable {
            return invoke0(proxy, method, args);
        }
    }


    /**
     * Dispatches a call made on a proxy servant to the real servant.
     */
    final Object invoke0(Object proxy, Method method, Object args[])
        throws Throwable
    {
        // Get the proxy servant invoke state from the ORB.
        ServantObject psi = orb.getProxyServantInvoke();

        // Record whether the method is accessible; access is granted below if needed.
        boolean accessible = method.isAccessible();
        
        if (!accessible && Trc.enabled(1)) {
            String msg = method.getDeclaringClass().getName() + "." + 
    			method.getName() + " is not accessible";
            msg += ", typeMismatch=" + String.valueOf(psi.typeMismatch); 
            Trc.info(Trc.FINEST, msg, CLASS, "invoke:1121");
        }

        Object servant = ((ServantObject)psi.getLocalServantObject()).servant;

        // this AccessControlContext will be pushed on the stack
        AccessControlContext pushedACC = null;

        // this AccessControlContext will be used to obtain reflective access
        AccessControlContext redispatchACC = null;

        if (System.getSecurityManager()!= null) { // a security manager is present
                                       // verify the call
            if (Trc.enabled(1)) Trc.info(Trc.FINEST, "Security Manager is present", CLASS, "invoke:1132");
            if (proxy == null || servant == null) {
                if (Trc.enabled(1)) {
                    if (proxy == null)
                        Trc.warn(Trc.FINEST, "Insecure call, proxy is NULL.", CLASS, "invoke:1139");
                    if (servant == null)
                        Trc.warn(Trc.FINEST, "Insecure call, servant is NULL.", CLASS, "invoke:1142");
                }
                throw new SecurityException("Access denied, call seems to be insecure");
            }

            boolean methodFound = false;
            String methodDeclaringClassName = method.getDeclaringClass().getName();
            // check whether the methodDeclaringClassName is a known interface of proxy
            Class interfaces[] = proxy.getClass().getInterfaces();
            // we need the whole list of interfaces of the proxy, including all
            // superinterfaces of the interfaces found in the class.getInterfaces() above
            // otherwise we may reject perfectly valid calls
            ArrayDeque<Class> remainingClasses = new ArrayDeque<Class>();
            // remainingClassesMaster records every interface already queued, so an interface
            // reached through two paths is visited once and the loop ends after a finite number of
            // rounds.
            ArrayDeque<Class> remainingClassesMaster = new ArrayDeque<Class>();
            
            if (Trc.enabled(1)) Trc.info(Trc.FINEST, "Searching for method on interfaces implemented by proxy", CLASS, "invoke:1162");
            // Walk the proxy's interfaces breadth first, including every superinterface, because a
            // method declared on an inherited interface must be accepted too. For example, if the
            // proxy implements A, A extends B and B extends C, a method declared on C is found on
            // the third round. The match is by declaring class name.
            do {
            	for (int i = 0; i < interfaces.length; i++) {
            		if (methodDeclaringClassName.equals((interfaces[i]).getName())) {
            			methodFound = true;
            			break;
            		} else if (!remainingClassesMaster.contains(interfaces[i])) {
            			remainingClasses.add(interfaces[i]);
            			remainingClassesMaster.add(interfaces[i]);
            		}
            	}

            	if (methodFound || remainingClasses.isEmpty())
            		break;       
            	interfaces = ((Class)remainingClasses.remove()).getInterfaces();
            } while (1==1);

            if (!methodFound) {
                // the method didn't belong to the proxy
                if (Trc.enabled(1)) Trc.warn(Trc.FINEST, "Insecure call. " + method.getName() + " does not belong to proxy.", CLASS, "invoke:1191");
                throw new SecurityException("Method is not supported via the proxy: " + method);
            }

            // It belongs to the proxy, so push the servant protection
            // onto the stack.
            final java.lang.Object sServant = servant;
            java.security.ProtectionDomain servantDomain =
                        (java.security.ProtectionDomain)
                        java.security.AccessController.doPrivileged(
                new java.security.PrivilegedAction() {
                    public Object run()
                    {
                        return sServant.getClass().getProtectionDomain();
                    }
                }, domainCtxt);
            java.security.ProtectionDomain[] chainedDomain = new java.security.ProtectionDomain[] {servantDomain};
            // Calls into the servant run with only the servant's own protection domain on the
            // stack, so the servant cannot use the caller's permissions.
            pushedACC = new java.security.AccessControlContext(chainedDomain);
            // use the reflection AccessControlContext for proxy redispatch
            redispatchACC = reflectionCtxt;

        }

        // With matching types, the interface method is invoked directly on the servant. With a
        // type mismatch, the proxy and servant types differ, so the servant's own method is looked
        // up by name.
        if (!psi.typeMismatch) {
            final java.lang.reflect.AccessibleObject fMethod = method;
            final boolean isAccessible = accessible;
            final Method finalMethod = (Method)java.security.AccessController.doPrivileged(
                                            new java.security.PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    // grab access to the method on the proxy
                    if (!isAccessible)
                        fMethod.setAccessible(true);
                    return fMethod;
                }
            }, redispatchACC);


            try {
                // Run as a dispatched request with no dynamic proxy invocation and
                // no object copying.
                return java.security.AccessController.doPrivileged(new java.security.PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        return finalMethod.invoke(servant, args);
                    }
                }, pushedACC);
            }
            catch (java.security.PrivilegedActionException pae) {

                Throwable except = pae.getException();

                // Reflection wraps whatever the servant throws. It is unwrapped here so the caller
                // sees the servant's exception itself.
                if  (except instanceof InvocationTargetException)
                    // unwrap the InvocationTargetException
                    except = ((InvocationTargetException)except).getTargetException();

                throw except;
            }
        } else {
            // The proxy and servant classes can come from different class loaders,
            // so arguments and results are copied between them.
            ClassLoader proxyLoader = proxy.getClass().getClassLoader();
            ClassLoader servantLoader = servant.getClass().getClassLoader();

            try {
                
                boolean containsStreamable = false;
                String mName = method.getName();
                Class<?>[] mPTypes = method.getParameterTypes();
                Class<?> mRType = method.getReturnType();
                Class<?>[] parms = (mPTypes != null) ? (new Class[mPTypes.length]) : null;
                if (mPTypes != null) {
                    for (int p = 0; p < mPTypes.length; p++) {
                        // Primitive types and primitive arrays are kept as they are. Any other
                        // type is resolved again by name in the servant's loader, arrays included.
                        // For example, int[] stays int[], while String[] is loaded as
                        // "[Ljava.lang.String;" through servantLoader.
                        Class<?> ct = (mPTypes[p].isArray())
                                       ? mPTypes[p].getComponentType()
                                       : mPTypes[p];
                        parms[p] = 
                            (ct.isPrimitive())
                            ? mPTypes[p]
                            : Class.forName(mPTypes[p].getName(), false, servantLoader);
                        // Any Streamable parameter, or any array of Streamables, turns on the
                        // copy-back of inout and out values after the call.
                        if (Streamable.class.isAssignableFrom(ct)) {
                            containsStreamable = true;
                        } 
                    }
                }
                final String name = mName;
                final Class[] parameterTypes = parms;

                Method method2 = (Method) java.security.AccessController.doPrivileged(
                                                  new java.security.PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // getMethod finds public methods only, including inherited ones.
                        Method me = servant.getClass().getMethod(name, parameterTypes);
                        // grab the access to the method on the servant
                        me.setAccessible(true);         
                        return me;
                    }
                }, redispatchACC);

                // If streamable arguments are involved, work on a copy of the
                // argument array.
                Object[] realArgs = args;
                // Streamable arguments are copied from a separate array, so args itself can
                // receive the copied-back values later.
                if (containsStreamable) {
                    realArgs = new Object[args.length];
                    System.arraycopy(args, 0, realArgs, 0, args.length);
                }

                // Copy the arguments to the servant's types.
                final Object[] fArgs = ProxyUtil.copyObjects(realArgs, orb, servantLoader, parameterTypes, null);

                Object vResult = null;
                try {
                    vResult = java.security.AccessController.doPrivileged(
                            new java.security.PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Object retVal = method2.invoke(servant, fArgs);
                            return retVal;
                        }
                    }, pushedACC);
                }
                catch (java.security.PrivilegedActionException pae) {

                    Throwable except = pae.getException();

                    if  (except instanceof InvocationTargetException)
                        // unwrap the InvocationTargetException
                        except = ((InvocationTargetException)except).getTargetException();

                    throw except;
                }
         
                if (containsStreamable) {

                    // Allocate slots for the arguments and the return value.
                    Object tmpList[] = new Object[args.length + 1];
                    
                    // Only streamable arguments are copied back; the others
                    // are left null.
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] instanceof org.omg.CORBA.portable.Streamable) {
                            tmpList[i] = realArgs[i]; // args[i] is a streamable
                          } else {
                            tmpList[i] = null;
                          }
                    } // for
                      
                    // save result where is it expected.
                    tmpList[args.length] =  vResult; 
                      
                    // Copy the array of results to the client's types.
                    Object[] tmpStack = ProxyUtil.copyObjects(tmpList, orb, proxyLoader,
                                                                          mPTypes, args);

                    // Copy out the inout/out results to the caller's arguments.
                    for (int i = 0; i < args.length; i++)
                        if (tmpStack[i] != null)
                            args[i] = tmpStack[i];
                      
                    // Return only the return result to the caller.
                    vResult = tmpStack[args.length];
                } else {
                    // Copy the result to the client's classloader.
                    vResult = ProxyUtil.copyObject(vResult, orb, proxyLoader, mRType);
                }            
                return vResult;  
            
           } catch (Throwable ex) {
              // Copy the exception to the client's classloader.
              throw (Throwable)ProxyUtil.copyObject(ex, orb, proxyLoader, null);
            } // catch
        } // if (typeMismatch)
    } // invoke

    /**
     * {@inheritDoc} 
     */
    public ClientResponse invoke(ClientRequest request) throws RemarshalException
    {
        return super.invoke(request);
    }

    /**
     * {@inheritDoc} 
     */
    public InputStream invoke(org.omg.CORBA.Object self, 
                              OutputStream ostream) throws ApplicationException, RemarshalException 
    {
        return super.invoke(self, ostream);
    }

    /**
     * {@inheritDoc} 
     */
    public OutputStream request(org.omg.CORBA.Object self, String operation, boolean responseExpected) 
    { 
        return super.request(self, operation, responseExpected);
    }

    /**
     * {@inheritDoc} 
     */
    public org.omg.CORBA.Request request(org.omg.CORBA.Object self, String operation) 
    { 
        return super.request(self, operation);
    }

    /**
     * {@inheritDoc} 
     */
    public ClientRequest createRequest(org.omg.CORBA.Object reference, String operation, boolean responseExpected)
    {
        return super.createRequest(reference, operation, responseExpected);
    }

    /**
     * {@inheritDoc} 
     */
    public ClientRequest createRequest(org.omg.CORBA.Object target,
                                       String operation,
                                       boolean responseExpected,
                                       org.omg.CORBA.Request requestObj)
    {
        return super.createRequest(target, operation, responseExpected, requestObj); 
    }

    /**
     * {@inheritDoc} 
     */
    public void setOrb(ORB orb)
    {
        super.setOrb(orb);
        // Unlike setOrb(ORB, IOR), this keeps a registry that is already set.
        if (registry == null)
            registry = orb.getSubcontractRegistry();
    }

    /**
     * {@inheritDoc} 
     */
    public void unmarshal(IOR ior)
    {
        super.unmarshal(ior);
    }

}
