/*
 * Wraps a TransportFile and its repository as an editor input. The input's name, component id,
 * stream id and file item id are read from the file's properties. Each lookup scans those
 * properties for one fixed namespace URI plus a local name and takes the first match. The input
 * reports that it does not exist and offers no image, tooltip text, persistable element or
 * adapters, so the workbench cannot restore it later. The component name is not read from the
 * file; it holds only what setComponentName stored.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TransportFileEditorInput implements IEditorInput {

    TransportFile fTransportFile;
    ITeamRepository fRepo;
    /**
     * May be null from the constructor; getStreamId then fills it from the file on the first
     * successful lookup.
     */
    private String streamId;
    private String componentName;
    
    public TransportFileEditorInput(TransportFile file,
            ITeamRepository repo, String streamId) {
        fTransportFile = file;
        fRepo = repo;
        this.streamId = streamId;
        // Starts empty rather than null, so getComponentName returns an empty string until
        // setComponentName is called.
        componentName = "";
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        // Returns the first fileName property value and falls back to the metadata URI when none
        // matches; the result is null only when no transport file was given. For example,
        // properties holding only componentId and streamId give getMetadataURI().
        String name = null;
        if ( fTransportFile != null ) {
            Iterator<TransportProperty> itr = 
                    fTransportFile.getProperties().iterator();
            while ( itr.hasNext() ) {
                TransportProperty property  = itr.next();
                if (property.getNamespace().equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/") 
                && property.getLocalName().equals("fileName")) {
                    return property.getValue().getStringValue();
                }
            }
            // Reached only after the loop finds no fileName property.
            name = fTransportFile.getMetadataURI();
        }
        return name;
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return "";
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    /**
     * Get the transport file
     * @return <code>TransportFile</code>
     */
    public TransportFile getTransportFile() {
        return fTransportFile;
    }

    /**
     * Get the teamrepository handler
     * @return <code>ITeamRepository</code>
     */
    public ITeamRepository getTeamRepository() {
        return fRepo;
    }
    
    /**
     * Unlike getStreamId, the result is not cached, so each call rescans the properties; it is
     * null when there is no file or no componentId property.
     */
    public String getComponentId() {
        String componentId = null;
        if ( fTransportFile != null ) {
            Iterator<TransportProperty> itr =
                    fTransportFile.getProperties().iterator();
            while ( itr.hasNext() ) {
                TransportProperty property  = itr.next();
                if ( property.getNamespace().equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/") 
                && property.getLocalName().equals("componentId")) {
                   componentId = property.getValue().getStringValue();
                   break;
                } 
            }
        }
        return componentId;
    }
    
    public String getStreamId() {
        // A stream id passed to the constructor always takes precedence. Otherwise the value found
        // is stored; when none is found, the field stays null and later calls scan again.
        if ( streamId == null && fTransportFile != null ) {
            Iterator<TransportProperty> itr =
                    fTransportFile.getProperties().iterator();
            while ( itr.hasNext() ) {
                TransportProperty property  = itr.next();
                if ( property.getNamespace().equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/") 
                && property.getLocalName().equals("streamId")) {
                   streamId = property.getValue().getStringValue();
                   break;
                } 
            }
        }
        return streamId;
    }
    
    /**
     * Uses the same first-match scan as getComponentId, for the fileItemId property.
     */
    public String getFileItemId() {
        String fileItemId = null;
        if ( fTransportFile != null ) {
            Iterator<TransportProperty> itr =
                    fTransportFile.getProperties().iterator();
            while ( itr.hasNext() ) {
                TransportProperty property  = itr.next();
                if ( property.getNamespace().equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/") 
                && property.getLocalName().equals("fileItemId")) {
                   fileItemId = property.getValue().getStringValue();
                   break;
                } 
            }
        }
        return fileItemId;
    }
    
    public void setComponentName(String name) {
        componentName = name;
    }
    
    public String getComponentName() {
        return componentName;
    }
    
}
