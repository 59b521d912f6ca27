/*
 * A compare-framework element whose name, type and charset are fixed when it is built. Its
 * contents come from a DisposableInputStreamProvider, and getAdapter also returns that provider.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/** Typed element that uses a {@link DisposableInputStreamProvider} 
 */
public final class SimpleTypedElement implements ITypedElement, IEncodedStreamContentAccessor, IAdaptable {
	private String name;
	private String type;
	private final String encoding;
	private final DisposableInputStreamProvider buffer;
	/**
	 * Creates a typed element from the given content provider, name, type and encoding.
	 */
	public SimpleTypedElement(DisposableInputStreamProvider buffer, String name, String type, String encoding) {
		this.buffer= buffer;
		this.encoding= encoding;
		this.name= name;
		this.type= type;
	}
	
	/**
	 * Always null, so compare viewers show no icon for this element.
	 */
	public Image getImage() {
		return null;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCharset() throws CoreException {
		return this.encoding;
	}

	/**
	 * A null provider gives an empty stream rather than null. An IOException from the provider
	 * becomes a CoreException whose status is built from this element and the exception.
	 */
	public InputStream getContents() throws CoreException {
		if (buffer == null) {
			return new ByteArrayInputStream(new byte[0]);
		} else {
			try {
				return buffer.getInputStream(null);
			} catch (IOException e) {
				throw new CoreException(StatusUtil.newStatus(this, e));
			}
		}
	}

	/**
	 * Only DisposableInputStreamProvider is answered, and that returns the buffer, which may be
	 * null. Every other class also gets null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == DisposableInputStreamProvider.class) {
			return buffer;
		}
		return null;
	}
}
