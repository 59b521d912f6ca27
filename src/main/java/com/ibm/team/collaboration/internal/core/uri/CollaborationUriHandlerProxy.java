/*
 * Stands in for a handler declared in an extension configuration element, creating the real
 * handler from the element's class attribute only when openURI is first called. The handler is
 * held through a weak reference, so the garbage collector can reclaim it and a later call creates
 * it again. openURI forwards to the loaded handler or returns an error status when none can be
 * obtained.
 */
package com.ibm.team.collaboration.internal.core.uri;

import com.ibm.team.collaboration.core.uri.CollaborationUriHandler;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Proxy representing a collaboration URI handler which is instantiated only when
 * needed.
 * 
 * Not API class. Used internally only.
 * 
 */
public final class CollaborationUriHandlerProxy extends CollaborationUriHandler {

	/**
	 * Element and attribute names that CollaborationUriHandlerRegistry reads when it builds
	 * proxies.
	 */
	static final String ELEMENT_HANDLER = "handler"; //$NON-NLS-1$
	static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	static final String ATTRIBUTE_PATTERN = "pattern"; //$NON-NLS-1$
	static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	private final IConfigurationElement fElement;

	/**
	 * Null until a handler is first created; weak so the handler does not stay in memory once
	 * nothing else uses it.
	 */
	private Reference<CollaborationUriHandler> fReference = null;

	CollaborationUriHandlerProxy(String identifier, String pattern, IConfigurationElement element) {
		super(identifier, pattern);
		Assert.isNotNull(element);
		fElement = element;
	}

	private void lazyLoadHandler() {
		// Loads when nothing has been created yet or the handler was collected. If the created
		// object is not a CollaborationUriHandler, the reference stays as it was, so the next call
		// tries again.
		if (fReference == null || fReference.get() == null) {
			try {
				Object handler = fElement.createExecutableExtension(ATTRIBUTE_CLASS);
				if (handler instanceof CollaborationUriHandler) {
					fReference = new WeakReference<CollaborationUriHandler>((CollaborationUriHandler) handler);
				}
			} catch (CoreException exception) {
				// A creation failure is logged twice, first as a message naming this handler's id
				// and then as the exception.
				CollaborationCorePlugin plugin = CollaborationCorePlugin.getInstance();
				plugin.log(MessageFormat.format(CollaborationMessages.CollaborationUrlHandlerProxy_0, getId()));
				plugin.log(exception);
			}
		}
	}

	@Override
	public IStatus openURI(String uri, IProgressMonitor monitor) {
		Assert.isNotNull(uri);
		lazyLoadHandler();
		if (fReference != null) {
			CollaborationUriHandler handler = fReference.get();
			// The handler can be collected between loading and this read, so loading is tried once
			// more.
			if (handler == null) {
				lazyLoadHandler();
			}
			// The local variable keeps a strong reference, so the handler cannot be collected
			// while it opens the URI.
			handler = fReference.get();
			if (handler != null) {
				return handler.openURI(uri, monitor);
			}
		}
		// Reached when the class could not be created, is not a handler, or was collected again
		// before use.
		return new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.core", MessageFormat.format(CollaborationMessages.CollaborationUrlHandlerProxy_1, uri)); //$NON-NLS-1$
	}
}
