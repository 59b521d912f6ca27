/*
 * Maps feed channels to hyperlink URIs and back for the hyperlink framework. createHyperlink turns
 * a Channel into a URIReference built from its URL, with the literal {$user} placeholder
 * percent-encoded. handles, resolves and resolve reverse that encoding and look the channel up in
 * FeedManager. open2 schedules a UI job that finds the channel, works out the active workbench
 * part from the caller's context, and runs OpenFeedsAction on it, blocking until the job ends.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Resolves hyperlinks to feeds.
 */
public class FeedHyperlinkHandler extends HyperlinkHandler {

	/**
	 * True only when getChannel finds a channel by its current or previous URL; an encoding
	 * failure is treated as not handled.
	 */
	public boolean handles(URI uri) {
		try {
             if(getChannel(uri) != null)
                 return true;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return false;
	}

	public boolean links(Object object) {
		return object instanceof Channel;
	}

    @Override
    public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
        // Any other object, or a channel whose URI cannot be built, falls through to the
        // superclass default.
        if(object instanceof Channel) {
            Channel channel = (Channel)object;
            try {
                // A channel without a description uses its title, so the reference always has some
                // description text.
                String description = channel.getDescription();
                if(description == null)
                    description = channel.getTitle();
                // The URL is encoded first because the braces in {$user} are not legal in a
                // java.net.URI, so constructing the URI from the raw URL would throw
                // URISyntaxException.
                return new URIReference(channel.getTitle(), description, Channel.class.getName(), new URI(encode(channel.getUrl())));
            } catch (URISyntaxException e) {
                FeedUIPlugin.getDefault().log("Error creating URIReference for channel", e); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                FeedUIPlugin.getDefault().log("Error creating URIReference for channel", e); //$NON-NLS-1$
            }
        }
        return super.createHyperlink(object, monitor);
    }
    
    /**
     * Replaces every occurrence of {$user} with its UTF-8 form-encoded text, so
     * "feeds/{$user}/rss" becomes "feeds/%7B%24user%7D/rss"; decode does the exact reverse so
     * lookups see the URL as FeedManager stores it.
     */
    private String encode(String url) throws UnsupportedEncodingException {
        return url.replace("{$user}", URLEncoder.encode("{$user}", "utf-8")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    private String decode(String url) throws UnsupportedEncodingException {
        return url.replace(URLEncoder.encode("{$user}", "utf-8"), "{$user}"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * The caller is blocked until the job finishes, and OK is returned whatever status the job
     * itself produced.
     */
    public IStatus open2(final URI uri, final ContextProvider provider, IProgressMonitor monitor) {
    		UIJob job = new FoundationUIJob(Messages.FeedHyperlinkHandler_OPENING_FEED) {
    			public IStatus runProtectedInUI(IProgressMonitor monitor) {
    				try {
    					Channel channel = getChannel(uri);
    					IStructuredSelection selection = new StructuredSelection(channel);
    		    		IWorkbenchPart activePart = getActivePart(provider);
    		    		OpenFeedsAction openFeedsAction = new OpenFeedsAction();
                        // The active part is set only when one was found; selectionChanged must
                        // come before run so the action opens this channel rather than a stale
                        // selection.
                        if(activePart != null)
    		    			openFeedsAction.setActivePart(null, activePart);
    					openFeedsAction.selectionChanged(null, selection); // update the action's selection state
    					openFeedsAction.run(null);
    					return Status.OK_STATUS;
    				} catch (UnsupportedEncodingException e) {
    					return new Status(IStatus.ERROR, "com.ibm.team.feed.ui", Messages.FeedHyperlinkHandler_ERROR_OPENING_FEED, e); //$NON-NLS-1$
    				}
    			}
    			
    	        /**
    	         * Returns the active part for the given context provider.  If the context is an IWorkbenchWindow, then use that
    	         * to obtain the active part.  If it is a Shell then identify the corresponding IWorkbenchWindow and use it
    	         * to get active part.  If the context is null, get the active part from the active IWorkbenchWindow.
    	         * Returns null if there is no active part for the context.
    	         * 
    	         * @param provider The context provider
    	         * @return Returns an IWorkbenchPart for the given context.  Returns null if there is none.
    	         */
    	        private IWorkbenchPart getActivePart(ContextProvider provider) {
    	        		IWorkbenchWindow window = null;
    	        		IWorkbench workbench = PlatformUI.getWorkbench();
    	        		if (provider == null) {
    	        			window = workbench.getActiveWorkbenchWindow();
    	        		}
    	        		else {
    	        			Object uiContext = provider.findUIContext();
    	        			if (uiContext instanceof IWorkbenchWindow) {
    	        				window = (IWorkbenchWindow)uiContext;
    	        			} 
    	        			else if (uiContext instanceof Shell) {
    	        				IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
			                for (IWorkbenchWindow workbenchWindow : workbenchWindows) {
		                        // Shells are matched by equality; if no window owns the shell,
		                        // window stays null and the method returns null.
		                        if (workbenchWindow.getShell().equals(uiContext)) {
		                        		window = workbenchWindow;
		                        		break;
		                        }
	                        }
    	        			}
    	        			else {
    	        				window = workbench.getActiveWorkbenchWindow();
    	        			}
    	        			
    	        		}
    	        		if (window == null)  return null;    			
    	        		IWorkbenchPage page = window.getActivePage();
    	        		if (page == null) {
	                    // Without an active page the first page of the window is used; an empty
	                    // page array leaves page null.
	                    IWorkbenchPage[] pages = window.getPages();
	                    for (IWorkbenchPage p : pages) {
	                        page = p;
	                        break;
	                    }
    	        		}
	        			if (page == null)	return null;
	        			IWorkbenchPart part = page.getActivePart();
	        			return part;
    	        }
    		};
    		job.schedule();
    		try {
                // join makes open2 synchronous with the UI job scheduled just above.
                job.join();
            } catch (InterruptedException e1) {
            }
    		return Status.OK_STATUS;
    }
    
    /**
     * Resolvability is the same test as handles: a channel must exist for the decoded URI.
     */
    public boolean resolves(URI uri) {
  			return handles(uri);
    }

    /**
     * Returns the matching Channel, or null when neither lookup finds one; only an encoding
     * failure becomes a CoreException.
     */
    public Object resolve(URI uri, ContextProvider provider, IProgressMonitor monitor) throws CoreException {
        try {
        	    return getChannel(uri);
        } catch (UnsupportedEncodingException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", Messages.FeedHyperlinkHandler_ERROR_RESOLVING_FEED, e)); //$NON-NLS-1$
        }
    }
    
    private Channel getChannel(URI uri) throws UnsupportedEncodingException {
        String uriString = decode(uri.toString());
        // The current URL is tried first and the previous URL second, so links created before a
        // channel's URL changed still resolve to it.
        Channel channel = FeedManager.getDefault().getChannel(uriString);
        if(channel == null)
            channel = FeedManager.getDefault().getChannelWithPreviousUrl(uriString);
        return channel;
    }
}
