/*
 * Turns arrays of URIReference into bytes for SWT drag and drop or the clipboard, and back. A
 * single shared instance registers one type name with the platform, and both directions check that
 * type before they do any work. javaToNative checks the array and then writes a count followed by
 * four strings for each reference. nativeToJava reads those strings back in the same order and
 * builds the references again.
 */
package com.ibm.team.foundation.rcp.ui.dnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import com.ibm.team.foundation.common.URIReference;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfers {@link URIReference} arrays (by drag and drop or the clipboard), also between
 * applications: each reference goes as its name, details, type and URI.
 */
public class URIReferenceTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer"; //$NON-NLS-1$
	/**
	 * registerType gives the platform id for this name, and getTypeIds returns that id alongside
	 * the same name from getTypeNames.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final URIReferenceTransfer INSTANCE = new URIReferenceTransfer();

	private URIReferenceTransfer() {
	}

	public static URIReferenceTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected boolean validate(Object object) {
		// This rejects a null element, or one whose URI is null, because javaToNative calls
		// getURI().toString() on every element.
		if (!(object instanceof URIReference[])) {
			return false;
		}
		for (URIReference reference : (URIReference[]) object) {
			if (reference == null || reference.getURI() == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// If the object is rejected or the data type is not supported, nothing is written and the
		// transfer stays empty.
		if (!validate(object) || !isSupportedType(transferData)) {
			return;
		}
		URIReference[] references = (URIReference[]) object;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The count comes first so that nativeToJava knows how many groups of four strings
			// follow.
			out.writeInt(references.length);
			for (URIReference reference : references) {
				// These four writes must stay in the same order as the four reads in nativeToJava,
				// or each field would be read into the wrong slot.
				writeString(out, reference.getName());
				writeString(out, reference.getDetails());
				writeString(out, reference.getType());
				writeString(out, reference.getURI().toString());
			}
			out.close();
			super.javaToNative(bytes.toByteArray(), transferData);
		} catch (IOException e) {
			// nothing is put on the transfer
		}
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		if (!isSupportedType(transferData)) {
			return null;
		}
		// A null result means the transfer carried no bytes of this type.
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			int count = in.readInt();
			URIReference[] references = new URIReference[count];
			for (int i = 0; i < count; i++) {
				String name = readString(in);
				String details = readString(in);
				String type = readString(in);
				URI uri = new URI(readString(in));
				references[i] = new URIReference(name, details, type, uri);
			}
			// Truncated bytes make a read throw, and an unparseable URI throws URISyntaxException;
			// both end as null, never as a half-filled array.
			return references;
		} catch (IOException e) {
			return null;
		} catch (URISyntaxException e) {
			return null;
		}
	}

	private static void writeString(DataOutputStream out, String value) throws IOException {
		// writeUTF cannot take null, so a boolean flag goes first, and the string follows only
		// when it is present; readString reads the flag to decide.
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
