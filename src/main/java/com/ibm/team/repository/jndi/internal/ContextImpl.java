/*
 * Wraps an InitialContext so that each Context operation runs with a chosen ClassLoader installed
 * as the thread context loader. Each method saves the current context loader, installs
 * contextClassLoader, delegates the call to initialContext, and restores the saved loader in a
 * finally block. The swap therefore lasts only for that one delegated call, even when it throws.
 * The ClassLoader constructor also creates the InitialContext under that loader, so the provider
 * named by the JNDI system properties is resolved through it.
 */
package com.ibm.team.repository.jndi.internal;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Holds no state of its own beyond the two protected fields, so behaviour and thread safety follow
 * from the wrapped context.
 */
public class ContextImpl implements Context {

    /**
     * Installed around every delegated call; a null value is installed unchanged.
     */
    protected ClassLoader contextClassLoader = null;
    /**
     * Null until the ClassLoader constructor assigns it; every method below dereferences it.
     */
    protected Context initialContext = null;
    
    /**
     * Leaves both fields null; an instance made this way needs initialContext assigned, for
     * example by a subclass, before any Context method is called.
     */
    public ContextImpl() {
    }
    /**
     * When Activator has installed the Apache factory and URL prefixes through system properties,
     * the new InitialContext picks them up here under the given loader.
     */
    public ContextImpl(ClassLoader cl) throws NamingException {
        this.contextClassLoader = cl;
        
        // Captured before the swap so that the finally block restores it even if the
        // InitialContext constructor throws; the NamingException still reaches the caller.
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(cl);
            this.initialContext = new InitialContext();
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }
    
    /**
     * By the JNDI contract, this returns the property's previous value, or null if it had none;
     * the change applies to the wrapped context's environment.
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.addToEnvironment(propName, propVal);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * By the JNDI contract, bind fails with NameAlreadyBoundException when the name is already
     * bound; rebind replaces it instead.
     */
    public void bind(Name name, Object obj) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.bind(name, obj);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public void bind(String name, Object obj) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.bind(name, obj);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * The wrapper keeps its reference after closing, so later calls still reach the closed
     * context.
     */
    public void close() throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.close();
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * A pure name operation that does no lookup, yet it still runs under the swapped loader like
     * every other method.
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.composeName(name, prefix);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public String composeName(String name, String prefix) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.composeName(name, prefix);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * The returned subcontext is the provider's own Context, not wrapped, so calls made on it
     * later get no loader swap.
     */
    public Context createSubcontext(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.createSubcontext(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public Context createSubcontext(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.createSubcontext(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * The JNDI contract makes this fail with ContextNotEmptyException when the subcontext still
     * has bindings.
     */
    public void destroySubcontext(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.destroySubcontext(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public void destroySubcontext(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.destroySubcontext(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }


    /**
     * Returns whatever table the wrapped context returns for its environment.
     */
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.getEnvironment();
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * The full name comes from the wrapped context's naming system.
     */
    public String getNameInNamespace() throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.getNameInNamespace();
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * The parser comes from the naming system that holds the given name.
     */
    public NameParser getNameParser(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.getNameParser(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public NameParser getNameParser(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.getNameParser(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * The enumeration is handed back after the finally block has restored the caller's loader, so
     * the caller iterates it under its own loader.
     */
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.list(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.list(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * Objects in each Binding may be resolved while the caller iterates, which happens after the
     * original loader is back in place.
     */
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.listBindings(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.listBindings(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * Object and URL context factories used by the lookup are loaded here through
     * contextClassLoader; for example, under the Apache setup "java:comp/env" is matched to
     * org.apache.naming.java.javaURLContextFactory by adding ".java.javaURLContextFactory" to a
     * prefix from java.naming.factory.url.pkgs.
     */
    public Object lookup(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.lookup(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public Object lookup(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.lookup(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * Unlike lookup, the terminal link in the name is not followed; the link itself is returned.
     */
    public Object lookupLink(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.lookupLink(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public Object lookupLink(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.lookupLink(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }


    /**
     * Replaces any existing binding for the name rather than failing.
     */
    public void rebind(Name name, Object obj) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.rebind(name, obj);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public void rebind(String name, Object obj) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.rebind(name, obj);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * Per the JNDI contract, returns the removed value, or null when the property was not set.
     */
    public Object removeFromEnvironment(String propName) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            return this.initialContext.removeFromEnvironment(propName);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }


    /**
     * The new name must not already be bound, or the wrapped context throws
     * NameAlreadyBoundException.
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.rename(oldName, newName);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public void rename(String oldName, String newName) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.rename(oldName, newName);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * By the JNDI contract, unbinding a name that is not bound succeeds as long as its parent
     * context exists.
     */
    public void unbind(Name name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.unbind(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    public void unbind(String name) throws NamingException {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.contextClassLoader);
            this.initialContext.unbind(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }
}
