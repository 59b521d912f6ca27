/*
 * Wraps a JNDI directory context so that each forwarded call runs with a chosen class loader as
 * the thread's context class loader, which JNDI uses to find context factories and
 * jndi.properties. Each delegating method saves the thread's current loader, installs the
 * inherited contextClassLoader, calls the inherited initialContext cast to InitialDirContext, and
 * restores the saved loader in a finally block, so the thread gets its own loader back even when
 * the call throws. The ClassLoader constructor builds the delegate itself, while the no-argument
 * constructor leaves both fields for a subclass to set.
 */
package com.ibm.team.repository.jndi.internal;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirContextImpl extends ContextImpl implements DirContext {
	
	/**
	 * Used by LDAPDirContextImpl, which sets contextClassLoader and builds an InitialLdapContext
	 * delegate itself, so every cast in this class still holds.
	 */
	public DirContextImpl() {
		super();
		// initialContext is left unset here; subclasses create it themselves
	}
	
	/**
	 * The loader is stored before anything else because every later call installs it. The
	 * InitialDirContext is created while that loader is the context loader, so factory lookup goes
	 * through it; a NamingException from construction reaches the caller after the old loader is
	 * restored.
	 */
	public DirContextImpl(ClassLoader cl) throws NamingException {
		contextClassLoader = cl;
		// Saved before the switch so the finally block can give the thread back exactly the loader
		// it had, which may be null.
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			initialContext = new InitialDirContext();
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * Forwards to the delegate under the loader switch. The cast holds for both an
	 * InitialDirContext and an InitialLdapContext, because the latter extends the former.
	 */
	public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			((InitialDirContext)initialContext).bind(name, obj, attrs);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * Same as the Name overload, with the name parsed by the delegate.
	 */
	public void bind(String name, Object obj, Attributes attrs) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			((InitialDirContext)initialContext).bind(name, obj, attrs);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * The subcontext comes straight from the delegate and is not wrapped, so calls made on it
	 * later run without this class's loader switch.
	 */
	public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).createSubcontext(name, attrs);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).createSubcontext(name, attrs);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * Returns every attribute of the named entry, whereas the attrIds overloads below ask the
	 * delegate for only the listed ids.
	 */
	public Attributes getAttributes(Name name) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getAttributes(name);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public Attributes getAttributes(String name) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getAttributes(name);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getAttributes(name, attrIds);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getAttributes(name, attrIds);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * As with createSubcontext, the schema context is the delegate's own object, returned
	 * unwrapped.
	 */
	public DirContext getSchema(Name name) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getSchema(name);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public DirContext getSchema(String name) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getSchema(name);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * Returns the delegate's schema class definitions for the named entry, also unwrapped.
	 */
	public DirContext getSchemaClassDefinition(Name name) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getSchemaClassDefinition(name);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public DirContext getSchemaClassDefinition(String name) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).getSchemaClassDefinition(name);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
		// not supported, does nothing
	}

	public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
		// not supported, does nothing
	}

	public void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException {
		// not supported, does nothing
	}

	public void modifyAttributes(String name, int mod_op, Attributes attrs) throws NamingException {
		// not supported, does nothing
	}

	/**
	 * Unlike bind, rebind replaces an existing binding instead of failing. It uses the same save,
	 * install and restore steps.
	 */
	public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			((InitialDirContext)initialContext).rebind(name, obj, attrs);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			((InitialDirContext)initialContext).rebind(name, obj, attrs);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes) throws NamingException {
		// not supported
		return null;
	}

	public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes) throws NamingException {
		// not supported
		return null;
	}

	public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
		// not supported
		return null;
	}

	public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
		// not supported
		return null;
	}

	public NamingEnumeration<SearchResult> search(Name name, String filter, SearchControls cons) throws NamingException {
		// not supported
		return null;
	}

	/**
	 * Only the search call itself runs under the loader switch. The returned enumeration is the
	 * delegate's own, so next() calls that page results later run with whatever loader the
	 * caller's thread has.
	 */
	public NamingEnumeration<SearchResult> search(String name, String filter, SearchControls cons) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).search(name, filter, cons);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public NamingEnumeration<SearchResult> search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
		// not supported
		return null;
	}

	/**
	 * The delegate fills the {n} placeholders in filterExpr from filterArgs and escapes them. For
	 * example, "(uid={0})" with args {"x"} searches "(uid=x)".
	 */
	public NamingEnumeration<SearchResult> search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialDirContext)initialContext).search(name, filterExpr, filterArgs, cons);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

}
