/*
 * Wraps a WVCM Stream as an IInteropObject, naming it by its display name or pathname and reading
 * its interop and fully qualified name properties. The shared PropertyRequest constants list the
 * property sets callers can ask for when fetching streams and workspaces, covering the properties
 * the getters here read. A WvcmException from a property read never reaches the caller: it becomes
 * an empty name, null after a printed stack trace, or null after an error dialog.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.interop.InteropCore;

import javax.wvcm.PropertyRequestItem;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

public class StreamWrapper implements IInteropObject
{
    /**
     * The wrapped stream; it is set once in the constructor and backs display, equality and
     * hashing.
     */
    private Stream m_stream;
    
    // Convenience variables that hold properties for fetching all the displayable properties of a stream.
    public static final PropertyRequest ALL_JAZZ_STREAM_PROPERTIES = 
        new PropertyRequest(new PropertyRequestItem[] 
                                                    { 
                                                    Resource.DISPLAY_NAME, 
                                                    Resource.PATHNAME_LOCATION,
                                                    InteropCore.PN_INTEROP_STREAM
                                                    } );
    /**
     * Same as ALL_JAZZ_STREAM_PROPERTIES without the interop stream property, for when only the
     * label and location are needed.
     */
    public static final PropertyRequest ALL_JAZZ_DISPLAY_STREAM_PROPERTIES = 
        new PropertyRequest(new PropertyRequestItem[] 
                                                    { 
                                                    Resource.DISPLAY_NAME, 
                                                    Resource.PATHNAME_LOCATION
                                                    } );
    
   /**
    * Adds the fully qualified display name, the property that getFullyQualifiedName reads.
    */
   public static final PropertyRequest ALL_CC_STREAM_PROPERTIES = 
            new PropertyRequest(new PropertyRequestItem[] 
                                                        { 
                                                        Resource.DISPLAY_NAME, 
                                                        Resource.PATHNAME_LOCATION,
                                                        CTProvider.FULLY_QUALIFIED_DISPLAY_NAME
                                                        } );
      
    // The display name is taken either from the display name property
    // or from the last segment of the pathname location.
    public static final PropertyRequest DISPLAY_OBJECT_PROPERTY = 
        new PropertyRequest(new PropertyRequestItem[] {Resource.DISPLAY_NAME } );
    public static final PropertyRequest PATHNAME_OBJECT_PROPERTY = 
        new PropertyRequest(new PropertyRequestItem[] {Resource.PATHNAME_LOCATION } );
    
    /**
     * Requests only the property that getInteropStreamProperty reads.
     */
    public static final PropertyRequest INTEROP_STREAM_PROPERTY = 
        new PropertyRequest(new PropertyRequestItem[] {
                InteropCore.PN_INTEROP_STREAM
        });

    public static final PropertyRequest ALL_WORKSPACE_PROPERTIES = 
        new PropertyRequest(new PropertyRequestItem[] 
    {
        Resource.DISPLAY_NAME,
        Resource.PATHNAME_LOCATION, 
    });

    /**
     * The next two requests hold one Workspace property each, and WORKSPACE_STREAM_PROPERTY asks
     * for both together.
     */
    public static final PropertyRequest WORKSPACE_PROPERTY = 
        new PropertyRequest(new PropertyRequestItem[] {
                Workspace.WORKSPACE
        });
    
    public static final PropertyRequest STREAM_PROPERTY = 
        new PropertyRequest(new PropertyRequestItem[] {
                Workspace.STREAM
    });


    public static final PropertyRequest WORKSPACE_STREAM_PROPERTY = 
        new PropertyRequest(new PropertyRequestItem[] {
                Workspace.WORKSPACE,
                Workspace.STREAM,
    });

    /**
     * Create a StreamWrapper from a WVCM Stream.
     * @param stream the stream to wrap
     */
    public StreamWrapper(Stream stream)
    {
        // This is checked only when assertions are enabled; otherwise a null stream is stored and
        // the first method that uses it fails.
        assert(stream != null);
        this.m_stream = stream;
    }
    
    public Stream getStream()
    {
        return this.m_stream;
    }
    
    /**
     * Chief reason to override this method is for this to appear in the IDE rep explorer Tree
     * @returns a string of the this object
     */
    @Override
    public String getDisplayName() 
    {
        String displayName;
        try
        {
            // A failed read is treated like an empty name, so the pathname fallback below is tried
            // in both cases.
            displayName = this.m_stream.getDisplayName();
        } catch (WvcmException e)
        {
            displayName = InteropConstants.EMPTY_STRING;
        }
        if(displayName.equals(InteropConstants.EMPTY_STRING)) {
            try {
                // For example, a stream with no display name at location a/b/myStream is shown as
                // myStream; if this read also fails, the name stays empty.
                displayName = this.m_stream.getPathnameLocation().lastSegment();
            } catch (WvcmException e) {
                displayName = InteropConstants.EMPTY_STRING;
            }
        }
        return displayName;
    }
    /**
     * Override the behavior of toString() 
     * @return getDisplayName()
     * @see IInteropObject#getDisplayName()
     */
    @Override
    public String toString() {
        return this.getDisplayName();
    }
    public Object getInteropStreamProperty() {
        Object retVal = null;
        try {
            // On failure the stack trace is printed and null is returned, so a null result may
            // mean either an absent value or a failed read.
            retVal = this.m_stream.getProperty(InteropCore.PN_INTEROP_STREAM);
        } catch (WvcmException except) {
            except.printStackTrace();
        }
        return retVal;
    }
	@Override
	public boolean equals(Object obj) {
		// The argument's equals is compared against the wrapped stream, not against another
		// wrapper.
		return obj != null && obj.equals(this.m_stream);
	}
	@Override
	public int hashCode() {
		// This reuses the wrapped stream's hash, so a wrapper hashes the same as its stream.
		return this.m_stream.hashCode();
	}

	public String getFullyQualifiedName() {
	    try {
            Object property = this.m_stream.getProperty(CTProvider.FULLY_QUALIFIED_DISPLAY_NAME);
            String fullyQualifiedName = (String) property;
            return fullyQualifiedName;
        } catch (WvcmException except) {
            // This shows a blocking error dialog and logs the error; the caller then gets null.
            MessageController.showError(Messages.StreamWrapper_CANT_GET_FULLY_QUAL_NAME_ERROR, except);
        }
        return null;
	}
}
