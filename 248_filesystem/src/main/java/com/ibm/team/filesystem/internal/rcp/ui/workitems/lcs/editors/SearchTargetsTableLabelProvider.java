/*
 * Supplies the text and images for each column of a table of search targets. Column 0 asks a
 * wrapped StandardLabelProvider for the label of the wrapper behind each workspace, snapshot or
 * baseline entry. The image in column 1 and the text in columns 1 to 3 come from the
 * LocateChangeSetsResultManager held by the viewer's SearchTargetsControlInput. A listener on the
 * standard provider maps its change events about wrapper objects back to the matching entries of
 * the current input, then re-fires them so the table redraws those rows. Images made from
 * descriptors are cached in a resource manager owned by the table, and dispose releases the
 * listener, the provider and the cache.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.AbstractSearchTargetWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

public class SearchTargetsTableLabelProvider extends LabelProvider implements ITableLabelProvider {
    
    /**
     * Viewer whose input is read on every label request and whose table's disposal decides whether
     * change events are forwarded; set to null by dispose.
     */
    private TableViewer fTableViewer;
    
    /**
     * Image cache created with the table as its owner, so its images are also freed when the table
     * is disposed; null after dispose, which makes getImage return null.
     */
    private ResourceManager fResources;
    
    /**
     * Produces the column 0 text and image for the wrapper objects held by entries; its change
     * events are received by fStandardLabelProvider.
     */
    private StandardLabelProvider fStandardLabelProvider;
    
    /**
     * Translates change events from the standard provider, which name wrapper objects, into events
     * naming this table's entries, because the table's elements are entries and not wrappers.
     */
    private ILabelProviderListener fStandardLabelProviderListener = new ILabelProviderListener() {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ILabelProviderListener#labelProviderChanged(org.eclipse.jface.viewers.LabelProviderChangedEvent)
         */
        @Override
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            // Events that arrive after dispose or after the table is gone are ignored.
            if(fTableViewer != null && !fTableViewer.getTable().isDisposed()) {
                // A null element list means every label may have changed, so a full refresh event
                // with this provider as source is fired.
                if(event.getElements() == null) {
                    fireLabelProviderChanged(new LabelProviderChangedEvent(SearchTargetsTableLabelProvider.this));
                } else {
                    //If the input is not a type we recognize, do not process the event.
                    if(!(fTableViewer.getInput() instanceof SearchTargetsControlInput))
                        return;
                    
                    //Get the input from the table viewer.
                    SearchTargetsControlInput input = (SearchTargetsControlInput) fTableViewer.getInput();
                    
                    // Collects the input's entries that match the changed wrappers, for one
                    // combined event.
                    List<Object> elements = new ArrayList<Object>();
                    
                    for(int i=0; i< event.getElements().length; i++) {
                        Object element = event.getElements()[i];
                        SearchTargetEntry entry = null;
                        
                        // Each wrapper kind is looked up by its repository plus its workspace,
                        // snapshot or baseline: a ContributorPlaceWrapper maps to a repository
                        // workspace entry and a TeamPlaceWrapper to a stream entry.
                        if(element instanceof ContributorPlaceWrapper) {
                            ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) element;
                            entry = input.getRepositoryWorkspaceEntry(wrapper.getRepository(), wrapper.getWorkspace());
                            
                        } else if(element instanceof TeamPlaceWrapper) {
                            TeamPlaceWrapper wrapper = (TeamPlaceWrapper) element;
                            entry = input.getStreamEntry(wrapper.getRepository(), wrapper.getWorkspace());
                            
                        } else if(element instanceof RawSnapshotWrapper) {
                            RawSnapshotWrapper wrapper = (RawSnapshotWrapper) element;
                            entry = input.getSnapshotEntry(wrapper.getRepository(), wrapper.getSnapshot());
                            
                        } else if(element instanceof BaselineWrapper) {
                            BaselineWrapper wrapper = (BaselineWrapper) element;
                            entry = input.getBaselineEntry(wrapper.getRepository(), wrapper.getBaseline());
                        }
                    
                        // Wrappers of other types, or with no entry in the current input, are
                        // dropped.
                        if(entry != null)
                            elements.add(entry);
                    }
                    
                    // When nothing matched, no event is fired, so changes to objects outside this
                    // table cause no refresh.
                    if(!elements.isEmpty())
                        fireLabelProviderChanged(new LabelProviderChangedEvent(SearchTargetsTableLabelProvider.this, elements.toArray(new Object[elements.size()])));
                }
            }
        }
    };
    
    /**
     * Needs a viewer whose table already exists, because the table becomes the owner of the image
     * cache; the listener is registered last, after both fields it uses are set.
     */
    public SearchTargetsTableLabelProvider(TableViewer tableViewer) {
        this.fTableViewer = tableViewer;
        this.fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        this.fResources = new LocalResourceManager(JFaceResources.getResources(), tableViewer.getTable());
        this.fStandardLabelProvider.addListener(fStandardLabelProviderListener);
    }
    
    /**
     * Column 0 shows the standard image of a workspace, snapshot or baseline entry, and column 1
     * shows the search result image for the entry; other columns and unmatched elements get null,
     * meaning no image.
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        Image image = null; 
        
        Object input = fTableViewer.getInput();
        switch(columnIndex) {
            case 0:
                //Get the correct image for the workspace entries.
                if(element instanceof AbstractSearchTargetWorkspaceEntry) {
                    AbstractSearchTargetWorkspaceEntry workspaceEntry = (AbstractSearchTargetWorkspaceEntry) element;
                    image = fStandardLabelProvider.getImage(workspaceEntry.getWrapper());
                
                //Get the correct image for snapshots.
                } else if(element instanceof SearchTargetSnapshotEntry) {
                    SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry) element;
                    image = fStandardLabelProvider.getImage(snapshotEntry.getWrapper());
                    
                //Get the correct image for baselines.
                } else if(element instanceof SearchTargetBaselineEntry) {
                    SearchTargetBaselineEntry baselineEntry = (SearchTargetBaselineEntry) element;
                    image = fStandardLabelProvider.getImage(baselineEntry.getWrapper());
                }
                
            break;
            case 1:
                
                //If the input is a SearchTargetsControlInput, determine the correct image for the change sets found.
                if(input instanceof SearchTargetsControlInput) {
                    SearchTargetsControlInput searchTargetsInput = (SearchTargetsControlInput) input;
                    LocateChangeSetsResultManager results = searchTargetsInput.getSearchResultManager();
                    
                    //Get the correct image for the change set results for the target. 
                    if(results != null && element instanceof SearchTargetEntry) {
                        // A null result manager or a null descriptor leaves the cell without an
                        // image.
                        ImageDescriptor imageDescriptor = results.getSearchTargetResultImage((SearchTargetEntry) element);
                        if(imageDescriptor != null) {
                            image = getImage(imageDescriptor);
                        }
                    }
                }
            break;
        }
        return image;
    }
    
    /**
     * Turns a descriptor into an image through the cache, which creates it once and reuses it for
     * later calls; the cache owns the image, so callers must not dispose it.
     */
    private Image getImage(ImageDescriptor imageDescriptor) {
        Image image = null;
        
        if(fResources != null) {
            image = (Image) fResources.get(imageDescriptor);
        }
        return image; 
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Filled in by the column cases below; any column other than 0 to 3 leaves it null.
        String text = null;
        
        Object input = fTableViewer.getInput();
        switch(columnIndex) {
            case 0:
                
                //Read the text for the workspace entries.
                if(element instanceof AbstractSearchTargetWorkspaceEntry) {
                    AbstractSearchTargetWorkspaceEntry workspaceEntry = (AbstractSearchTargetWorkspaceEntry) element;
                    text = fStandardLabelProvider.getText(workspaceEntry.getWrapper());
                    
                //Read the text for the snapshots.
                } else if(element instanceof SearchTargetSnapshotEntry) {
                    SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry) element;
                    text = fStandardLabelProvider.getText(snapshotEntry.getWrapper());
                    
                //Read the text for the baselines.
                } else if(element instanceof SearchTargetBaselineEntry) {
                    SearchTargetBaselineEntry baselineEntry = (SearchTargetBaselineEntry) element;
                    text = fStandardLabelProvider.getText(baselineEntry.getWrapper());
                }
                
                // Only column 0 falls back to the unknown message, for example for an element that
                // is not one of the three entry kinds, and it returns at once instead of reaching
                // the empty-string fallback.
                if(text == null) {
                    return Messages.SearchTargetsTableLabelProvider_Unknown;
                }
                
            break;
            case 1:
                //If the input is a SearchTargetsControlInput, determine the correct text for the change sets found. 
                if(input instanceof SearchTargetsControlInput) {
                    
                    SearchTargetsControlInput searchTargetsInput = (SearchTargetsControlInput) input;
                    LocateChangeSetsResultManager results = searchTargetsInput.getSearchResultManager();
                    
                    //Get the result text for the target.
                    if(results != null && element instanceof SearchTargetEntry) {
                        text = results.getResultColumnText((SearchTargetEntry) element);
                    }
                }
                
            break;
            case 2:
                //If the input is a SearchTargetsControlInput, determine the correct text for the change sets included directly for the target. 
                if(input instanceof SearchTargetsControlInput) {
                    SearchTargetsControlInput searchTargetsInput = (SearchTargetsControlInput) input;
                    LocateChangeSetsResultManager results = searchTargetsInput.getSearchResultManager();
               
                    //Get the included directly result text for the target.
                    if(results != null && element instanceof SearchTargetEntry) {
                        text = results.getIncludedDirectlyColumnText((SearchTargetEntry) element);
                    }
                }
                
            break;
            case 3:
                //If the input is a SearchTargetsControlInput, determine the correct text for the change sets included through porting for the target. 
                if(input instanceof SearchTargetsControlInput) {
                    SearchTargetsControlInput searchTargetsInput = (SearchTargetsControlInput) input;
                    LocateChangeSetsResultManager results = searchTargetsInput.getSearchResultManager();
                    //Get the included through porting result text for the target.
                    if(results != null && element instanceof SearchTargetEntry) {
                        text = results.getIncludedViaPortingColumnText((SearchTargetEntry) element);
                    }
                }
                
            break;
        }
        
        // Columns 1 to 3 with no input, no result manager or no result text show an empty cell, so
        // the returned string is never null.
        if(text == null) {
            text = ""; //$NON-NLS-1$
        }
        return text;
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.LabelProvider#dispose()
     */
    public void dispose() {
        // The listener is detached before the standard provider is disposed, so that provider no
        // longer calls back into this one; each field is set to null, so a second dispose call
        // skips the work already done.
        if (fStandardLabelProvider != null) {
            this.fStandardLabelProvider.removeListener(fStandardLabelProviderListener);
            this.fStandardLabelProvider.dispose();
            this.fStandardLabelProvider = null;
        }
        
        // Frees every image handed out by getImage; later calls to getImage return null.
        if (fResources != null) {
            this.fResources.dispose();
            this.fResources = null;
        }
        
        if (fTableViewer != null) {
            this.fTableViewer = null;
        }
        // Lets the base label provider release its own registered listeners.
        super.dispose();
    }
    
}
