/*
 * Supplies rows for the stream scanning table from a list of stream property maps. A null input
 * yields one placeholder row holding the retrieval job's name, and an empty list yields no rows.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SetStreamScanningContentProvider implements IStructuredContentProvider {

	private static final Object[] EMPTY = new Object[0]; 

	public void dispose() {
		// nothing
	}

	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		// nothing
	}

    public Object[] getElements(final Object inputElement) {
		if (inputElement == null) {
			return new Object [] { Messages.Job_RetrieveStreams_Name };
		}
		// the input is the list of stream property maps
		List<Map<String,String>> streams = (List<Map<String,String>>) inputElement;
		if (streams != null && streams.size() > 0) {
		    // The array's runtime type is HashMap, so every map in the list must be a HashMap or
		    // toArray throws ArrayStoreException.
		    HashMap[] streamArray = new HashMap[streams.size()];
            return streams.toArray(streamArray);
		} else {
			return EMPTY;
		}
	}

}
