/*
 * Labels report view elements by type and keeps those labels current as repository items change.
 * Each time the viewer adds a node, elementAdded files it under its descriptor and registers one
 * shared listener for that item with the item manager of the item's repository; elementRemoved
 * undoes both steps. When the listener hears of changed items, it gathers every node filed under
 * each changed descriptor and fires one change event for all of them, so the viewer relabels the
 * nodes it holds rather than bare descriptors. The nodes map is read and written only while
 * holding a lock on the map itself.
 */
package com.ibm.team.reports.ide.ui.internal.providers;

import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.nodes.CoreNode;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the report view
 */
public class ReportLabelProvider extends ListeningLabelProvider {

    /**
     * The query image
     */
    private final Image reportImage;
    
    /**
     * The report template image
     */
    private final Image reportTemplateImage;
    
    /** 
     * The folder image 
     */
    private final Image folderImage;

    /**
     * A map of core descriptors to their associated nodes
     */
    private final Map<ICoreDescriptor, Set<CoreNode>> nodes;
    
    /**
     * The shared item change listener
     */
    private final ISharedItemChangeListener listener;
    
    /**
     * Creates a new label provider for the report view
     */
    public ReportLabelProvider() {
        // One descriptor can back several distinct nodes, so each key maps to a set; lookups rely
        // on the descriptor's own equals and hashCode.
        this.nodes = new HashMap<ICoreDescriptor, Set<CoreNode>>();
        this.reportImage = getImage(ImagePool.REPORT);
        this.reportTemplateImage = getImage(ImagePool.REPORT_TEMPLATE);
        this.folderImage = getImage(ImagePool.FOLDER);
        this.listener = new ISharedItemChangeListener() {
            @SuppressWarnings("unchecked") //$NON-NLS-1$
            public void itemsChanged(List events) {
            	@SuppressWarnings("rawtypes")
				List list = new ArrayList(events.size());
                for (Iterator i = events.iterator(); i.hasNext();) {
                    ISharedItemChangeEvent event = (ISharedItemChangeEvent)i.next();
                    IItem item = event.getSharedItem();
                    if (item instanceof ICoreDescriptor) {
                        synchronized(nodes) {
                            // The changed shared item is the lookup key, so it must equal the
                            // descriptor stored by elementAdded; items with no filed nodes add
                            // nothing.
                            Set<CoreNode> set = nodes.get(item);
                            if (set != null) 
                                list.addAll(set);
                        }
                    }
                }
                // Fires even when the list is empty.
                fireChangeEvent(list);
            }
        };
    }
    
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Reads the owner only from a ReportNode, before unwrapping any node to its descriptor; for
     * example name Defects with owner admin gives "Defects (admin)", while a null or empty owner
     * gives just "Defects". An element of none of the three descriptor types leaves the label
     * unchanged.
     */
    protected void doUpdateLabel(ViewerLabel label, Object element) {
        String owner = null;
        if (element instanceof CoreNode) {
            if (element instanceof ReportNode)
                owner = ((ReportNode)element).getOwner();
            element = ((CoreNode)element).getDescriptor();
        }
        if (element instanceof IReportDescriptor) {
            IReportDescriptor report = (IReportDescriptor)element;
            label.setImage(reportTemplateImage);
            label.setText(report.getName() + ((owner != null && owner.length() > 0) ? (" ("+owner+')') : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } else if (element instanceof IReportQueryDescriptor) {
            IReportQueryDescriptor query = (IReportQueryDescriptor)element;
            label.setImage(reportImage);
            label.setText(query.getName());
        } else if (element instanceof IFolderDescriptor) {
            IFolderDescriptor folder = (IFolderDescriptor)element;
            label.setImage(folderImage);
            label.setText(folder.getName());
        }        
    }

    @Override
    protected void elementAdded(Object element) {
        if (element instanceof CoreNode) {
            CoreNode node = (CoreNode)element;
            ICoreDescriptor descriptor = node.getDescriptor();
            synchronized(this.nodes) {
                Set<CoreNode> set = this.nodes.get(descriptor);
                if (set == null) {
                    set = new HashSet<CoreNode>();
                    this.nodes.put(descriptor, set);
                }
                set.add(node);
                // From here on the descriptor stands in for the node, so the listener and the
                // superclass both see the descriptor.
                element = descriptor;
            }
        }
        IItem item = null;
        if (element instanceof IReportDescriptor || element instanceof IReportQueryDescriptor) {
            item = (IItem)element;
        } else if (element instanceof IFolderDescriptor){
            item = (IFolderDescriptor)element;
        }
        if (item != null) {
            // An item with no origin repository gets no listener.
            ITeamRepository repository = (ITeamRepository)item.getOrigin();
            if (repository != null)
                repository.itemManager().addItemChangeListener(item, listener);
        }
        super.elementAdded(element);
    }

    @Override
    protected void elementRemoved(Object element) {
        if (element instanceof CoreNode) {
            CoreNode node = (CoreNode)element;
            ICoreDescriptor descriptor = node.getDescriptor();
            // Drops a set once it is empty so the map holds no descriptor without nodes; a node
            // that was never filed is ignored, but removal of the listener is still attempted
            // below.
            synchronized(this.nodes) {
                Set<CoreNode> set = this.nodes.get(descriptor);
                if (set != null) {
                    set.remove(node);
                    if (set.isEmpty())
                        this.nodes.remove(descriptor);
                }
                element = descriptor;
            }
        }
        IItem item = null;
        if (element instanceof IReportDescriptor || element instanceof IReportQueryDescriptor) {
            item = (IItem)element;
        } else if (element instanceof IFolderDescriptor){
            item = (IFolderDescriptor)element;
        }
        if (item != null) {
            ITeamRepository repository = (ITeamRepository)item.getOrigin();
            if (repository != null)
                repository.itemManager().removeItemChangeListener(item, listener);
        }
        super.elementRemoved(element);
    }
    
}
