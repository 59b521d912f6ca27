/*
 * Presents content from a DisposableInputStreamProvider as an element for the Eclipse compare
 * framework, with a name, type and charset fixed at construction. Compare viewers read the bytes
 * through getContents, and holders of the element can get the provider back through getAdapter.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.internal.TempHelper;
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

public final class SimpleTypedElement implements ITypedElement, IEncodedStreamContentAccessor, IAdaptable {
	
	private final DisposableInputStreamProvider buffer;
	private String name, type;
	private final String encoding;
	
	public SimpleTypedElement(DisposableInputStreamProvider buffer, String name, String type, String encoding) {
		this.buffer = buffer;
		this.encoding = encoding;
		this.name = name;
		this.type = type;
	}
	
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
		return encoding;
	}

	public InputStream getContents() throws CoreException {
		// A null provider gives an empty stream, so the element compares as empty content instead
		// of failing.
		if (buffer == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		try {
			return buffer.getInputStream(TempHelper.MONITOR);
		} catch (IOException e) {
			// The IOException is wrapped because getContents may only throw CoreException.
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	@Override
	public Object getAdapter(Class adapter) {
		// This matches the exact class only, so any other adapter type, including a subtype, gets
		// null.
		if (adapter == DisposableInputStreamProvider.class) {
			return buffer;
		}
		return null;
	}
}
