/*
 * Holds the metadata URI of one scanned file or folder together with a modifiable list of
 * TransportProperty values for it. A caller either supplies the URI and fills the list itself, or
 * builds the whole object from an IScdPropertyFile.
 */
package com.ibm.team.enterprise.scd.internal.common.transport;

import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains properties associated with a file/folder item in the scanned source file tree.
 *
 */
public class TransportFile {

	private ArrayList<TransportProperty> properties;
	private String metadataURI;

	public TransportFile(String metadataURI) {
		this.metadataURI = metadataURI;
		properties = new ArrayList<TransportProperty>();
	}

	/**
	 * The URI is a fixed prefix plus the item's UUID, and every property from
	 * getAllProperties(true) is converted into a TransportProperty.
	 */
	public TransportFile(IScdPropertyFile scdFile) {
		StringBuilder sb = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/_itemId="); //$NON-NLS-1$
		sb.append(scdFile.getFile().getItemId().getUuidValue());
		metadataURI = sb.toString();
		properties = new ArrayList<TransportProperty>();
		List<IScdProperty> propList = scdFile.getAllProperties(true);
		for (IScdProperty scdProp : propList) {
			properties.add(new TransportProperty(scdProp));
		}
	}

	public String getMetadataURI() {
		return metadataURI;
	}

	/**
	 * Returns the internal list rather than a copy, so adding or removing through it changes this
	 * file.
	 */
	public List<TransportProperty> getProperties() {
		return properties;
	}

	/**
	 * Matches by qualified name only, using TransportProperty.isDuplicate, so a property with the
	 * same name but a different value still counts.
	 */
	public boolean containsDuplicate(TransportProperty prop) {
		Iterator<TransportProperty> iter = properties.iterator();
		TransportProperty aProperty;
		while (iter.hasNext()) {
			aProperty = iter.next();
			if (aProperty.isDuplicate(prop)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name must be namespace followed directly by local name, as getQualifiedName builds it,
	 * e.g. "ns/" + "a" gives "ns/a"; null or empty input removes nothing.
	 */
	public void removeDuplicates(String qualifiedPropertyName) {
		if ( qualifiedPropertyName == null || qualifiedPropertyName.length() == 0) {
			return;
		}
		Iterator<TransportProperty> iter = properties.iterator();
		TransportProperty prop;
		while (iter.hasNext()) {
			prop = iter.next();
			if (qualifiedPropertyName.equals(prop.getQualifiedName())) {
				// Removing through the iterator lets every match be deleted during the same pass
				// without a ConcurrentModificationException.
				iter.remove();
			}
		}
	}
}
