/*
 * Measures how many bytes an EObject marshals to by writing it into a counting stream that keeps
 * no data, and returns 1 instead when marshalling throws MarshallingException.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;

import org.eclipse.emf.ecore.EObject;

public class EObjectSizeUtil  {

	public static long marshalledSize(EObject eobject) {
		EObjectCountingOutputStream stream = new EObjectCountingOutputStream();
		EObjectMarshaller marshaller = new EObjectMarshaller();
		try {
			marshaller.marshalObjectToOutputStream(eobject,stream);
		} catch (MarshallingException e) {
			// Marshalling failed; fall back to a nominal size
			return 1;
		}
		// The count is read after marshalling returns, and the stream is not closed here.
		return stream.size();
	}
}
