/*
 * Wraps a TransportFile as an Eclipse editor input so an editor can show it under a readable name.
 * The file is stored once by the constructor and handed back by getTransportFile, and the
 * remaining interface methods return constants.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TransportFileEditorInput  implements IEditorInput {
	TransportFile fTransportFile ;

	public TransportFileEditorInput(TransportFile transportFile){
      fTransportFile = transportFile;

   }

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * Returns the string value of the first property, in iteration order, whose namespace and
	 * local name match the SCM fileName pair; a file with no such property is named by its
	 * metadata URI instead.
	 */
	public String getName() {
		String name;
		if( fTransportFile != null){
			Collection< TransportProperty> properties = fTransportFile.getProperties();
			// prefer the SCM file name property, fall back to the metadata URI
			for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
				TransportProperty prop = (TransportProperty) iterator.next();
				if( prop.getNamespace().equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/") && prop.getLocalName().equals("fileName") ){
					return prop.getValue().getStringValue();
				}
			}
			name = fTransportFile.getMetadataURI();
			
		}else{
			name = fTransportFile.getMetadataURI();

		}
		
		return name;

	}

	/**
	 * A null persistable means the editor is not restored across sessions.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "";
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public TransportFile getTransportFile(){
		return fTransportFile;
	}
}
