/*
 * Tooltip support that reads tooltip information as a URI. doResolve makes the URI absolute,
 * resolving a relative one against the repository of the context provider's current context. It
 * then resolves the URI through Hyperlinks and turns known failures into InternalMessage objects,
 * whose markup getMarkup returns instead of the inherited markup. A static map shared by all
 * instances weakly holds the latest resolved result. openRequested opens URI or String elements as
 * hyperlinks.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.tooltip.EditorTooltipSupport;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * Editor tooltip support that is aware of URIs
 */
@Deprecated
class EditorSupport2 extends EditorTooltipSupport {

    /**
     * Wraps fixed markup so getMarkup can tell a status message apart from a resolved element.
     */
    private static class InternalMessage {
        
        private String fMarkup;

        public InternalMessage(String markup) {
            fMarkup = markup;
        }
        public String getMarkup() {
            return fMarkup;
        }
    }
    
    private static final String ITEM_NOT_FOUND_MARKUP = Messages.EditorSupport2_ITEM_NOT_FOUND; 
    private static final String PERMISSION_DENIED_MARKUP = Messages.EditorSupport2_PERMISSION_DENIED; 
    private static final String MISSING_CONTEXT_FOR_RELATIVE_URI_MARKUP = Messages.EditorSupport2_MISSING_CONTEXT; 

    /**
     * Static, so every instance shares it. It is synchronized because doResolve receives a
     * progress monitor and may run off the UI thread. Values are weak references, so the garbage
     * collector can still reclaim a cached result.
     */
    private static final Map<URI, WeakReference<Object>> fgFocusTooltipCache = Collections.synchronizedMap(new HashMap<URI, WeakReference<Object>>(1));

    
    public EditorSupport2(Shell parent, ContextProvider contextProvider, boolean isFocusable, boolean isOpenable) {
        super(parent, contextProvider, isFocusable, isOpenable);
    }
    
    protected Object doResolve(String information, IProgressMonitor monitor) {
        Object result = null;
        try {
            URI uri = URI.create(information);
            // A relative URI needs a context to supply its repository. Without one, the tooltip
            // shows the missing-context message.
            if(!uri.isAbsolute()){
                URIReference context = getContextProvider().findContext();
                if (context == null) {
                    return new InternalMessage(MISSING_CONTEXT_FOR_RELATIVE_URI_MARKUP);
                }
                Location contextLocation = Location.location(context.getURI());
                // Keeps the relative item location but takes the repository URI from the context,
                // giving an absolute URI.
                uri = Location.location(Location.location(uri), contextLocation.getRepoUri(), null).toAbsoluteUri();
            }

            result = null;
            WeakReference<Object> cachedReference = fgFocusTooltipCache.get(uri);
            if (cachedReference != null) {
                result = cachedReference.get();
            }
            // Clearing on every call keeps at most one entry, the one put by the latest miss. A
            // hit also empties the map, so the next request for the same URI resolves again.
            fgFocusTooltipCache.clear();
            if (result == null) {
                result = Hyperlinks.resolve(uri, null, monitor);
                fgFocusTooltipCache.put(uri, new WeakReference<Object>(result));
            }
            if (result == null) {
                return new InternalMessage(ITEM_NOT_FOUND_MARKUP);
            }
            return result;
        } catch (ItemNotFoundException exception) {
            return new InternalMessage(ITEM_NOT_FOUND_MARKUP);
        } catch (TeamRepositoryException exception) {
            // Other repository errors are logged and fall through to the final return null.
            FoundationIDEUIPlugin.getDefault().log("Error resolving URI", exception); //$NON-NLS-1$
        } catch (CoreException exception) {
            // Failures wrapped in a CoreException are told apart by the status's cause. Permission
            // denied gets its own message, any other repository error is shown as item not found,
            // and anything else gives null.
            IStatus status = exception.getStatus();
            if (status != null) {
                if (status.getException() instanceof PermissionDeniedException) {
                    return new InternalMessage(PERMISSION_DENIED_MARKUP);
                }
                if (status.getException() instanceof TeamRepositoryException) {
                    return new InternalMessage(ITEM_NOT_FOUND_MARKUP);
                }
            }
        }
        return null;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Clears the shared cache, which also drops results cached for other instances.
        fgFocusTooltipCache.clear();
    }
    
    protected void openRequested(final Object element) {
        URI uri = null;
        if (element instanceof URI) {
            uri = (URI) element;
        }
        // A String element is parsed as a URI; if it does not parse, nothing is opened.
        if (element instanceof String) {
            try {
                uri = new URI((String) element);
            } catch (URISyntaxException e) {
            }
        }
        if (uri != null) {
            Hyperlinks.openHyperlink(uri);
        }
    }
    
    @Override
    protected String getMarkup(Object element, boolean isFocus){
        if(element instanceof InternalMessage){
            return ((InternalMessage)element).getMarkup();
        }
        return super.getMarkup(element, isFocus);
    }
    
}
