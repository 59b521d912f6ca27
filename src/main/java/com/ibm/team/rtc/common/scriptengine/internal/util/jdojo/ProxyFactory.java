package com.ibm.team.rtc.common.scriptengine.internal.util.jdojo;

import com.ibm.team.rtc.common.scriptengine.IInvokeableProxy;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.bridge.proxy.FunctionInvocationHandler;
import com.ibm.team.rtc.common.scriptengine.internal.bridge.proxy.ScriptableInvocationHandler;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Utility class to generate composite types of interfaces for proxy instances.
 */
public class ProxyFactory {

  private static final InterfaceSet SCRIPTABLE_PROXY = InterfaceSet.EMPTY.add(IScriptableProxy.class);
  private static final InterfaceSet INVOKABLE_PROXY = InterfaceSet.EMPTY.add(IInvokeableProxy.class);
  private final IScriptEnvironment fScriptEnvironment;
  /**
   * Entries are never evicted, so cached prototypes stay reachable as long as this factory does.
   */
  private final Map<Scriptable, InterfaceSet> fPrototypeInterfaceCache = new HashMap<Scriptable, InterfaceSet>();

  /**
   * Shared by every factory. Instance-level synchronized methods do not serialize across
   * factories, so ProxyClassLoader synchronizes on itself.
   */
  private static final ProxyClassLoader fProxyClassLoader = new ProxyClassLoader();

  

  /**
   * Constructor
   * @param scriptEnvironment The scripting environment this factory is used in.
   */
  public ProxyFactory(IScriptEnvironment scriptEnvironment) {
    fScriptEnvironment = scriptEnvironment;
  }

  /**
   * Create a proxy for some script object that implements some interface.
   * @param object The script object
   * @param enforcedProxyTypes
   * @return The java proxy handling calls to the given script object
   */
  public synchronized IScriptableProxy createProxy(Scriptable object, Class<?>... enforcedProxyTypes) {
    if (object == null) {
      return null;
    }
    // SCRIPTABLE_PROXY is always in the set, which keeps the cast to IScriptableProxy valid.
    InterfaceSet apiInterfaces = getInterfaceSet(SCRIPTABLE_PROXY, object.getPrototype(), enforcedProxyTypes);
    fProxyClassLoader.prepare(apiInterfaces);
    return (IScriptableProxy) Proxy.newProxyInstance(fProxyClassLoader, apiInterfaces.toArray(), new ScriptableInvocationHandler(fScriptEnvironment, object));
  }
  
  /**
   * Create a proxy for some script function that implements some function interface.
   * @param function The script function
   * @param singleMethodInterface A java interface defining just one method
   * @return The java proxy handling calls to the given script function
   */
  public synchronized IScriptableProxy createFunctionProxy(Function function, Class<?> singleMethodInterface) {
    if (function == null) {
      return null;
    }
    // Interfaces come from the bound object's prototype. The original function is still passed to
    // the handler for invocation.
    Scriptable proxySubject = JDojoTypeUtils.getHitchScope(function);
    if (proxySubject == null) {
      // No hitch scope found, so proxy just the function
      proxySubject = function;
    }
    InterfaceSet apiInterfaces = getInterfaceSet(INVOKABLE_PROXY, proxySubject.getPrototype(), singleMethodInterface);
    fProxyClassLoader.prepare(apiInterfaces);
    return (IScriptableProxy) Proxy.newProxyInstance(fProxyClassLoader, apiInterfaces.toArray(), new FunctionInvocationHandler(fScriptEnvironment, proxySubject, singleMethodInterface, function));
  }

  private InterfaceSet getInterfaceSet(InterfaceSet baseSet, Scriptable prototype, Class<?>... enforcedProxyTypes) {
    InterfaceSet result = baseSet;
    if (prototype!=null) {
      result = result.add(getApiInterface(prototype));
    }
    for (Class<?> enforcedProxyType : enforcedProxyTypes) {
      // Null entries are skipped, but a null varargs array itself would fail in the loop.
      if (enforcedProxyType != null) {
        result = result.add(enforcedProxyType);
      }
    }
    return result;
  }
  
  private InterfaceSet getApiInterface(Scriptable prototype) {
    IDojoTypeContext dojoTypeContext = fScriptEnvironment.adapt(IDojoTypeContext.class);
    InterfaceSet result = fPrototypeInterfaceCache.get(prototype);
    if (result==null) {
      result = InterfaceSet.EMPTY;
      // Only String ids whose value is exactly Boolean TRUE are considered. Names that do not
      // resolve to an interface are dropped silently.
      Object interfaceProperty = prototype.get(Constants.INTERFACE_PROPERTY, prototype);
      if (interfaceProperty instanceof Scriptable) {
        Scriptable supportedInterfaces = (Scriptable) interfaceProperty;
        for (Object propertyId : supportedInterfaces.getIds()) {
          if (propertyId instanceof String && Boolean.TRUE.equals(supportedInterfaces.get((String) propertyId, supportedInterfaces))) {
            Class<?> apiType = dojoTypeContext.resolveApiType((String) propertyId);
            // Proxy accepts only interfaces, so classes are excluded here.
            if (apiType!=null && apiType.isInterface()) {
              result = result.add(apiType);
            }
          }
        }
      }
      // Superprototypes are merged recursively and cached at each level, so a shared base
      // prototype is resolved only once.
      Scriptable superPrototype = prototype.getPrototype();
      if (superPrototype != null) {
        result = result.add(getApiInterface(superPrototype));
      }
      fPrototypeInterfaceCache.put(prototype, result);
    }
    return result;
  }

}
