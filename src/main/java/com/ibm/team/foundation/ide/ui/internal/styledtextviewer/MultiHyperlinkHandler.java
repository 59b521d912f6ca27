/*
 * Opens "multi" scheme URIs by unpacking the URIs packed inside them and showing them as a popup
 * list of hyperlinks. createMultiURI builds such a URI, and open reverses its encoding and hands
 * the parsed list to MultiURIPopupDialog on the UI thread. The dialog first shows a placeholder
 * label and schedules a job. The job's background part fills the shared names map with a display
 * name per URI, and its UI part replaces the placeholder with one repository label and one
 * hyperlink per entry, then resizes the shell.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * HyperlinkHandler for multi-scheme URIs.  Prompts the user to choose which hyperlink to open.
 *
 */
public class MultiHyperlinkHandler extends HyperlinkHandler {

    /**
     * Scheme both recognized by handles and written by createMultiURI, so the two stay in step.
     */
    private static final String MULTI_SCHEME = "multi"; //$NON-NLS-1$
    
    /**
     * The match is case-sensitive, and a URI without a scheme gives null, which equals rejects.
     */
    public boolean handles(URI uri) {
        if (MULTI_SCHEME.equals(uri.getScheme())) {
            return true;
        }
        return false;
    }
    
    public void open(URI uri, ContextProvider context) {
        
        final List<URI> uris = new ArrayList<URI>();
        
        String encoded = uri.toString().substring(
                uri.toString().indexOf("://") + 3); //$NON-NLS-1$
        // Undoes the outer encoding from createMultiURI, so each separator becomes "/" again while
        // each inner URI stays encoded and holds no bare "/".
        String all = URLDecoder.decode(encoded);
        
        // For "A/B/", split yields only A and B, because Java's split drops trailing empty
        // strings.
        String[] parts = all.split("/"); //$NON-NLS-1$
        for (String part : parts) {
            try {
                // Second decode restores each inner URI from its own encoding.
                part = URLDecoder.decode(part);
                URI partUri = new URI(part);
                uris.add(partUri);
            } catch (URISyntaxException e) {  }
            
        }
        
        // syncExec runs the dialog creation on the UI thread and blocks this caller until it
        // returns.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                Shell shell = Display.getCurrent().getActiveShell();
                MultiURIPopupDialog d = new MultiURIPopupDialog(shell, uris);
                d.open();
            }
        });
    }

    /**
     * Build a new multi-scheme URI, containing a given list
     * of multiple URIs.
     * @param uris The URIs to include in the multi-scheme URI
     * @return the multi-scheme URI, or null if it could not be built
     */
    public static URI createMultiURI(List<URI> uris) {
        // Each URI is encoded so that its own "/" characters turn into escapes and cannot be
        // mistaken for the separator. The whole string is then encoded again, and open decodes in
        // the reverse order.
        StringBuffer content = new StringBuffer();
        for (URI uri : uris) {
            content.append(URLEncoder.encode(uri.toString()));
            content.append("/"); //$NON-NLS-1$
        }
        String allEncoded = URLEncoder.encode(content.toString());
        URI result = null;
        try {
            result = new URI(MULTI_SCHEME + "://" + allEncoded); //$NON-NLS-1$
        } catch (URISyntaxException e) {}
        return result;
    }
    
    /**
     * Popup that lists the URIs as clickable links labelled with resolved item names.
     */
    static class MultiURIPopupDialog extends PopupDialog {
        
        /**
         * Set in createDialogArea and checked by the UI step, which does nothing once it is
         * disposed.
         */
        Composite fComposite;
        List<URI> fUris;
        /**
         * Filled by the background step and read by the UI step. Being a HashMap, it collapses
         * duplicate URIs and does not keep input order for the links.
         */
        Map<URI, String> names = new HashMap<URI, String>();
        
        public MultiURIPopupDialog(Shell shell, List<URI> uris) {
            // Takes focus when shown, saves no bounds and shows no dialog menu, with the
            // possible-links message as title.
            super(shell, SWT.NONE, true, false, false, false, Messages.MultiHyperlinkHandler_POSSIBLE_LINKS, null);
            fUris = uris;
        }
        
        @Override
        protected Control createDialogArea(Composite parent) {
            fComposite = (Composite) super.createDialogArea(parent);
            // Two columns, one for the repository name and one for the link, on each row.
            fComposite.setLayout(new GridLayout(2, false));
            
            // Placeholder shown until the UI step disposes every child of the composite.
            Label res = new Label(fComposite, SWT.NONE);
            res.setText(Messages.MultiHyperlinkHandler_RESOLVING); 
             
            UIUpdaterJob job = new UIUpdaterJob(Messages.MultiHyperlinkHandler_RESOLVING_ITEMS) { 
                
                // Resolves one name per URI. With no repository it uses the URI text. Otherwise it
                // fetches the item and uses its label, falling back to the URI text when the label
                // is null or empty.
                public IStatus runInBackground(IProgressMonitor monitor) {
                    StandardLabelProvider p = new StandardLabelProvider(new ElementRemovedNotifierImpl());
                    for(URI uri: fUris) {
                        try {
                            Location location = Location.location(uri);
                            ITeamRepository teamRepository = ClientURIUtils.findTeamRepository(uri);
                            if (teamRepository == null) {
                                names.put(uri, uri.toString());
                                continue;
                            }
                            IItem item = teamRepository.itemManager().fetchCompleteItem(location, 0, monitor);
                            String name = p.getText(item);
                            if (name != null && !name.equals("")) { //$NON-NLS-1$
                                names.put(uri, name);
                            } else {
                                names.put(uri, uri.toString());
                            }
                        } catch (PermissionDeniedException e) {
                            names.put(uri, Messages.MultiHyperlinkHandler_PERMISSION_DENIED); 
                        } catch (TeamRepositoryException e) {
                            names.put(uri, uri.toString());
                        }
                    }
                    p.dispose();
                    return Status.OK_STATUS;
                }
                
                public IStatus runInUI(IProgressMonitor monitor) {
                    // The popup may already be closed by the time the job gets here.
                    if (fComposite == null || fComposite.isDisposed()) {
                        return Status.OK_STATUS;
                    }
                    
                    // Removes the placeholder label before the links are added.
                    for (Control c: fComposite.getChildren()) {
                        c.dispose();
                    }
                    
                    HyperlinkGroup group = new HyperlinkGroup(Display.getCurrent());
                    // Same color for normal and active states, so links do not change color on
                    // hover.
                    group.setForeground(
                            Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
                    group.setActiveForeground(
                            Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
                    group.setHyperlinkUnderlineMode(HyperlinkSettings.UNDERLINE_ALWAYS);
                    for (final URI u: names.keySet()) {
                        // Created even without a repository so every row fills both grid columns
                        // and stays aligned.
                        Label la = new Label(fComposite, SWT.NONE);
                        la.setBackground(fComposite.getBackground());
                        la.setLayoutData(new GridData());
                        
                        ITeamRepository repo = ClientURIUtils.findTeamRepository(u);
                        if (repo != null) {
                            la.setText(repo.getName() + ": "); //$NON-NLS-1$
                        }
                        
                        Hyperlink l = new Hyperlink(fComposite, SWT.NONE);
                        group.add(l);
                        l.setText(names.get(u));
                        l.setHref(u);
                        l.addHyperlinkListener(new HyperlinkAdapter() {
                            
                            public void linkActivated(
                                    HyperlinkEvent e) {
                                // Only URI hrefs are opened; the href set above is always the map
                                // key.
                                if (e.getHref() instanceof URI) {
                                    Hyperlinks.openHyperlink((URI) e.getHref());
                                }
                            }
                        });
                    }
                    fComposite.layout();
                    
                    // Grows or shrinks the shell to fit the new rows while keeping its position.
                    Point size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                    Rectangle b = getShell().getBounds();
                    
                    getShell().setBounds(b.x, b.y, size.x, size.y);
                    
                    group.setBackground(fComposite.getBackground());
                    return Status.OK_STATUS;
                }
                
            };
            job.schedule();
            
            return fComposite;
        }
        
        /**
         * Places the popup at the cursor, 10 pixels lower, with a width of at least 120; a
         * 90-pixel-wide shell becomes 120, and a 200-pixel one stays 200.
         */
        protected void adjustBounds() {
            Point cursor = Display.getDefault().getCursorLocation();
            Rectangle b = getShell().getBounds();
            int w = Math.max(b.width, 120);
            getShell().setBounds(cursor.x, cursor.y + 10, w, b.height);
        }
        
    }

}
