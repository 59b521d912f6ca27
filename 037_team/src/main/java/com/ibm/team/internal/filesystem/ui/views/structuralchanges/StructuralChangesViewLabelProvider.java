/*
 * Builds the text and icon for every node of the structural changes tree. Each element is first
 * converted by a ConvertingSet (node to wrapper, OSLC link to its resolved item, model accessor to
 * its model) and labelled by a per-type MixedTypeLabelProvider; updateLabel then overrides or
 * decorates that result according to the node type, adding flow and add/remove flags to the image
 * and rename, inaccessible-change or port-source notes to the text. Folder and file paths come
 * from three path functions over the same set of known elements. Their change events, like those
 * of the nested provider, are forwarded as label-change events only while this provider has
 * listeners of its own.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LabelsUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.labelproviders.ChangeFolderLabelProvider;
import com.ibm.team.internal.filesystem.ui.labelproviders.DecoratedChangeSetLabelProvider;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesEquivalentChangeSetsContainerNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesOriginalPortSourceNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPortSourceNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.ImageDataImageDescriptor;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the structural changes view.  Decorates components with icons
 * indicating their outgoing/incoming status.
 */
public class StructuralChangesViewLabelProvider extends BaseLabelProvider {
	
	/**
	 * Read by decorateLabel each time a label is built and handed to markupConflict, which decides
	 * whether the inaccessible-change and port-source decorator text gets markup.
	 */
	private boolean customMarkup = false;
    /**
     * Default placeholder texts; clearCustomContextLabels puts incomingLabel and outgoingLabel
     * back to these two values.
     */
    private static final String ADDED = Messages.StructuralChangesViewLabelProvider_defaultOutgonigLabel;
    private static final String MISSING = Messages.StructuralChangesViewLabelProvider_defaultIncomingLabel;

    /**
     * Built at the end of the constructor: converts each element through
     * elementsToWrappersConversion, then labels the result with wrapperLabelProvider. updateLabel
     * always calls it first and adjusts what it produced.
     */
    private IViewerLabelProvider nestedLabelProvider;
    
	/**
	 * Relays label changes from the nested provider. When the event names no elements, it cannot
	 * be known which ones changed, so every label is refreshed.
	 */
	private ILabelProviderListener componentListener = new ILabelProviderListener() {
		
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			if (event.getElements() != null) {
				ArrayList elements = new ArrayList();
				for (int i=0;i<event.getElements().length;i++) {
					Object next = event.getElements()[i];
					elements.add(next);
				}
				fireChangeEvent(elements);
			}
			else {
				fireAllElementsChangedEvent();
			}
		}
	};
	
	/**
	 * Relays results from the three path functions. The property is cast to Object[] and taken as
	 * the list of elements whose paths changed, so only those labels are refetched and the newly
	 * resolved paths appear.
	 */
	private IChangeListener pathListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			Object[] elements = (Object[]) property;
			fireChangeEvent(elements);
		}
	};
	
    /**
     * Maps the view's known elements to the objects actually labelled. Its range feeds both the
     * Object fallback provider and the type-filtered sets of the change set and change folder
     * providers.
     */
    private ConvertingSet<Object,?> elementsToWrappersConversion;
    private MixedTypeLabelProvider wrapperLabelProvider;
    private ChangeFolderLabelProvider changeFolderLabelProvider;
    /**
     * Resolves a folder node to its displayed path. Shown in place of the nested provider's text
     * for folder nodes.
     */
    private SlowFunction<StructuralChangesViewFolderNode, VersionablePath> folderPathsFunction;
    /**
     * Before and after paths of file, link and folder nodes. decorateLabel compares the two to
     * detect a rename or move.
     */
    private PathFunction<StructuralChangesViewNode> fileBeforePathsFunction;
    private PathFunction<StructuralChangesViewNode> fileAfterPathsFunction;
	/**
	 * Texts for Incoming and Outgoing placeholder nodes; start as MISSING and ADDED and change
	 * only through setCustomContextLabels or clearCustomContextLabels.
	 */
	private String incomingLabel;
	private String outgoingLabel;
    
    
    /**
     * The two-argument constructor runs first and builds every sub-provider; only afterwards is
     * customMarkup assigned here.
     */
    public StructuralChangesViewLabelProvider(ISetWithListeners knownElements, IOperationRunner runner, boolean customMarkup) {
		this(knownElements, runner);
		this.customMarkup = customMarkup;
	}
    
    public StructuralChangesViewLabelProvider(ISetWithListeners knownElements, IOperationRunner runner) {
        this.incomingLabel = MISSING;
        this.outgoingLabel = ADDED;
		// Converts a tree element into the object whose own label provider should be used.
		// Anything not handled below passes through unchanged.
		elementsToWrappersConversion = new ConvertingSet(knownElements, new IConversion() {
            public Object createAdapter(Object source) {
                if (source instanceof StructuralChangesViewNode) {
                	StructuralChangesViewNode node = (StructuralChangesViewNode) source;
                    return node.getWrapper();
                }
                else if (source instanceof OslcLinkWrapper) {
                	OslcLinkWrapper wrapper = (OslcLinkWrapper) source;
                	// unwrap the resolved OSLC links
					Object resolvedTarget = wrapper.getResolvedTarget();
					if (resolvedTarget instanceof IItem) {
						return resolvedTarget;	
					}
					return source;
                }
                else if (source instanceof IModelAccessor) {
                    IModelAccessor modelAccessor = (IModelAccessor) source;
                    return modelAccessor.getModelInstance();
                }
                
                return source;
            }
			
        }, true);
        
        // Paths for Folders
        folderPathsFunction = new PathFunction<StructuralChangesViewFolderNode>(
        		(ISetWithListeners<StructuralChangesViewFolderNode>) FilteredSetWithListeners.createTypeFilter(knownElements, StructuralChangesViewFolderNode.class), runner) {
			@Override
			protected IPathResolver getResolverFor(StructuralChangesViewFolderNode next) {
				return next.getPaths().getPathResolver(false);
			}

			@Override
			protected SiloedItemId<IVersionable> getUnresolvedPath(
					StructuralChangesViewFolderNode nextFolder) {
				return SiloedItemId.upcast(nextFolder.getChangeFolder().getPath());
			}
        };
        
		// One type-filtered view of all structural nodes, shared by the before and after path
		// functions so both track the same elements.
		FilteredSetWithListeners<StructuralChangesViewNode> filteredStructuralChangesNodes = FilteredSetWithListeners.createTypeFilter(knownElements, StructuralChangesViewNode.class);

        // Paths for Files/Links
        // Hint
        fileBeforePathsFunction = new FilePathFunction(true, filteredStructuralChangesNodes, runner);
        
        // Path
        fileAfterPathsFunction = new FilePathFunction(false, filteredStructuralChangesNodes, runner);

        // Object.class is the fallback for any converted type with no more specific entry; the put
        // calls below register those entries.
        wrapperLabelProvider = new MixedTypeLabelProvider();
        wrapperLabelProvider.put(Object.class, LabelProviders.create(elementsToWrappersConversion.getRange()));
        
        // Change set wrappers get author, work item and comment text; the value of customMarkup at
        // this point is the field's initial one.
        wrapperLabelProvider.put(ChangeSetWrapper.class, new DecoratedChangeSetLabelProvider(Messages.DecoratedChangeSetLabelProvider_authorWorkItemComment,
                Messages.DecoratedChangeSetLabelProvider_authorWorkItem, Messages.DecoratedChangeSetLabelProvider_authorComment,
                Messages.DecoratedChangeSetLabelProvider_authorNone, (ISetWithListeners<ChangeSetWrapper>)FilteredSetWithListeners.createTypeFilter(
                        elementsToWrappersConversion.getRange(), ChangeSetWrapper.class), runner, customMarkup));
        
        // Kept in a field so setPathResolver can hand it a resolver later.
        changeFolderLabelProvider = new ChangeFolderLabelProvider((ISetWithListeners<ChangeFolder>)FilteredSetWithListeners.createTypeFilter(
                        elementsToWrappersConversion.getRange(), ChangeFolder.class), runner);
        wrapperLabelProvider.put(ChangeFolder.class, changeFolderLabelProvider);
        // OSLC links that stayed unresolved are labelled by a
        // LocalWorkspaceChangesViewLabelProvider, which this provider disposes together with
        // itself.
        wrapperLabelProvider.put(OslcLinkWrapper.class, new BaseLabelProvider(){
        	
			private LocalWorkspaceChangesViewLabelProvider labelProvider = new LocalWorkspaceChangesViewLabelProvider();
        	@Override
			public void updateLabel(ViewerLabel label, Object element) {
				label.setImage(labelProvider.getImage(element));
				label.setText(labelProvider.getText(element));
			}
        	
        	@Override
        	public void dispose() {
        		super.dispose();
        		labelProvider.dispose();
        	}
		});

        // Placeholder text is chosen by flow type, so that setCustomContextLabels can change it;
        // any other type leaves the text as it was. The image is always the file system image.
        wrapperLabelProvider.put(StructuralChangesPlaceholderNode.class, new BaseLabelProvider() {
            public void updateLabel(ViewerLabel label, Object element) {
                StructuralChangesPlaceholderNode node = (StructuralChangesPlaceholderNode) element;
                
                switch (node.getType()) {
	                case Outgoing:
	                	label.setText(outgoingLabel);
	                    break;
	                case Incoming:
	                	label.setText(incomingLabel);
	                    break;
                }
                
                label.setImage((Image) getResources().get(UiPlugin.getFileSystemImageDescriptor(null)));
            }
        });
        
        nestedLabelProvider = new ConvertingLabelProvider(wrapperLabelProvider, elementsToWrappersConversion);

        getImage(new DecorationImageDescriptor(UiPlugin.getFileSystemImageDescriptor(null), 0 /*flags*/, 2));
    }
    
    /**
     * Fires a full refresh because placeholder text is not tied to any one element's change event.
     */
    public void setCustomContextLabels(String incoming, String outgoing) {
    	this.incomingLabel = incoming;
    	this.outgoingLabel = outgoing;
    	fireAllElementsChangedEvent();
    }
    
    public ConvertingSet<Object, ?> getConversion() {
        return elementsToWrappersConversion;
    }


    /**
     * Subscriptions to the path functions and the nested provider exist only while this provider
     * has listeners; lastListenerRemoved undoes each of these four.
     */
    @Override
	protected void firstListenerAdded() {
        folderPathsFunction.addListener(pathListener);
        fileBeforePathsFunction.addListener(pathListener);
        fileAfterPathsFunction.addListener(pathListener);
        nestedLabelProvider.addListener(componentListener);
        super.firstListenerAdded();
    }
    
    @Override
	protected void lastListenerRemoved() {
        folderPathsFunction.removeListener(pathListener);
        fileBeforePathsFunction.removeListener(pathListener);
        fileAfterPathsFunction.removeListener(pathListener);
        nestedLabelProvider.removeListener(componentListener);
        super.lastListenerRemoved();
    }
    
    /**
     * The nested provider fills the label first; each branch below then reads label.getText() or
     * label.getImage() and replaces or decorates them. Component nodes return early; every other
     * node type falls through to the generic image decoration at the end unless a file, link or
     * single-change folder branch returns.
     */
    public void updateLabel(ViewerLabel label, Object element) {
        nestedLabelProvider.updateLabel(label, element);
        if (element instanceof StructuralChangesComponentNode) {
            StructuralChangesComponentNode cn = (StructuralChangesComponentNode) element;
            label.setText(cn.getComponent().getName());
            
            ImageDescriptor id;
            // When the nested provider gave no image, the plain component icon is used as the base
            // for decoration.
            if (label.getImage() == null){
                id = ImagePool.COMPONENT;
            }else{
                id = ImageDataImageDescriptor.createFromImage(label.getImage());
            }
            // Both is shown like Outgoing. Example: type Both with change type Addition gives 64
            // from flowTypeToDecorationFlag, then 64 | 0x80 = 0xC0.
            FlowType flowType = (cn.getType() == FlowType.Both) ? FlowType.Outgoing : cn.getType();
            int flags = flowTypeToDecorationFlag(flowType);
            
            switch( cn.getChangeType() ) {
            case Addition:
                flags |= 0x80;
                break;
            case Removal:
                flags |= 0x100;
                break;
            case Modify:
                // Modify clears every flag, including the flow bit, so a modified component gets
                // the base image with flags 0.
                flags = 0;
                break;
            }

            ImageDescriptor decoratedDescriptor = new DecorationImageDescriptor(id, flags, 2);
            label.setImage(getImage(decoratedDescriptor));

            return;
        }
        else if (element instanceof StructuralChangesChangeSetNode) {
        	StructuralChangesChangeSetNode changeSetNode = (StructuralChangesChangeSetNode) element;
        	if (changeSetNode.getInaccessibleChanges() > 0) {
        		decorateLabel(label, changeSetNode, null);
        	}
        }
        if (element instanceof StructuralChangesPortSourceNode) {
        	StructuralChangesPortSourceNode portSource = (StructuralChangesPortSourceNode) element;
       		decorateLabel(label, portSource, null);
        }
        
        // Wraps the node's existing text, stripped of markup and marked up again as a name, in the
        // related change sets decorator, and replaces the icon with the ports folder icon.
        if (element instanceof StructuralChangesEquivalentChangeSetsContainerNode) {
		      label.setText(NLS.bind(Messages.StructuralChangesViewLabelProvider_RELATED_CHANGE_SETS_FOLDER_DECORATOR, CustomTreeViewer.markupName(CustomTreeViewer.removeMarkup(label.getText()), true)));
		      label.setImage(getImage(ImagePool.PORTS_FOLDER_ICON));
        }

        Image img = label.getImage();
        
        // Without an image no decoration is applied, including the folder path text below.
        if (img != null) {
            ImageDescriptor id = ImageDataImageDescriptor.createFromImage(label.getImage());
            int flags = 0;
            
            if (element instanceof StructuralChangesViewSymbolicLinkNode) {
            	StructuralChangesViewSymbolicLinkNode node = (StructuralChangesViewSymbolicLinkNode) element;
            	FileChange fc = node.getChange();
            	decorateLabel(label, node, fc);
            	return;
            } else if ( element instanceof StructuralChangesViewFileNode ) {
                StructuralChangesViewFileNode node = (StructuralChangesViewFileNode) element;
                FileChange fc = node.getChange();
                decorateLabel(label, node, fc);
            	return;
            } else if ( element instanceof StructuralChangesViewFolderNode ) {
            	StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode) element;
            	VersionablePath path = folderPathsFunction.computeResult(node);
            	String text = path == null ? Messages.StructuralChangesViewLabelProvider_unknownPathString : path.toString();
            	label.setText(text);
            	Set<FileChange> folderChanges = node.getChangeFolder().getFolderChanges();
            	// Decorated from a file change only when the folder has exactly one. With zero or
            	// several changes the folder falls through and gets flags 0.
            	if (folderChanges.size() == 1 ) {
                	FileChange fc = folderChanges.iterator().next();
                	decorateLabel(label, node, fc);
            		return;
            	}
            }
            
            // Generic case: the current image wrapped with flags 0. Change set and port source
            // nodes decorated above also reach this point.
            ImageDescriptor decorated = new DecorationImageDescriptor(id, flags, 2);
            label.setImage((Image) getResources().get(decorated));
        }
    }

    /**
     * Forwarded only to the change folder provider; the path functions take their resolvers from
     * the nodes themselves.
     */
    public void setPathResolver(IPathResolver pathResolver) {
        changeFolderLabelProvider.setPathResolver(pathResolver);
    }

    /**
     * Outgoing maps to 64 and Incoming to 32; every other flow type, including Both, maps to 0.
     */
    private static int flowTypeToDecorationFlag(FlowType type) {
        switch (type) {
        case Outgoing:
            return 64;
        case Incoming:
            return 32;
        default:
            return 0;
        }
    }

	/**
	 * Adds flow and deletion flags to the image and extra text, starting from the label as already
	 * set. fc may be null for change set and port source nodes. Flags start from the node's flow
	 * type and gain 0x100 when the final state is deleted, or 0x80 when only the initial state is.
	 */
	private void decorateLabel(ViewerLabel label, StructuralChangesViewNode node, FileChange fc) {
		String text = label.getText();
		int flags = flowTypeToDecorationFlag(node.getType());
		if (fc != null) {
			if (fc.getFinal().isDeleted()) {
				flags |= 0x100;
			}
			else if (fc.getInitial().isDeleted()) {
				flags |= 0x80;
			} else {
				// a differing before and after path marks a rename or move
				VersionablePath beforePath = fileBeforePathsFunction.computeResult(node);
				VersionablePath afterPath = fileAfterPathsFunction.computeResult(node);
				// Either path may still be null; then no hint is appended, and it can appear on a
				// later refresh relayed by pathListener.
				if (beforePath != null && afterPath != null && !beforePath.equals(afterPath)) {
					String[] pathHint = beforePath.getStringSegments();
					String[] newPathHint = afterPath.getStringSegments();
					text += LabelsUtil.getTextDecoration(pathHint, newPathHint);
				}
			}
			// Deleted both before and after: the first branch already set 0x100, and the text is
			// replaced entirely by the unresolved-change message.
			if (fc.getInitial().isDeleted() && fc.getFinal().isDeleted()) {
				text = Messages.StructuralChangesViewLabelProvider_unresolvedChange;
			}
		}
		
		// For change set and port source nodes the flags computed above are discarded, so their
		// image is rebuilt with flags 0 and only the text changes.
		if (node instanceof StructuralChangesChangeSetNode) {
			StructuralChangesChangeSetNode changeSetNode = (StructuralChangesChangeSetNode) node;
			int inaccessibleChanges = changeSetNode.getInaccessibleChanges();
			flags = 0;
			String inaccessibleText = null;
			// A count above one uses the plural message with the number bound in. Any other count
			// uses the singular message; updateLabel only calls this with a count above zero.
			if (inaccessibleChanges > 1) {
				inaccessibleText = NLS.bind(Messages.StructuralChangesViewLabelProvider_manyInaccessibleChanges, inaccessibleChanges);
			}
			else {
				inaccessibleText = Messages.StructuralChangesViewLabelProvider_oneInaccessibleChange;
			}
			inaccessibleText = CustomTreeViewer.markupConflict(inaccessibleText, customMarkup);
			text = NLS.bind(Messages.StructuralChangesViewLabelProvider_inaccessibleChangesDecoration, text, inaccessibleText);
		}
		else if (node instanceof StructuralChangesPortSourceNode) {
			flags = 0;
			String decorator;
			// The original port source subtype gets its own decorator; all other port sources
			// share the generic one.
			if (node instanceof StructuralChangesOriginalPortSourceNode) {
				decorator = Messages.StructuralChangesViewLabelProvider_originalPortSourceDecorator;
			}
			else {
				decorator = Messages.StructuralChangesViewLabelProvider_portSourceDecorator;
			}
			decorator = CustomTreeViewer.markupConflict(decorator, customMarkup);
			text = NLS.bind(Messages.StructuralChangesViewLabelProvider_portSourceDecoratorBinding, text, decorator);
		}
		
		Image image = label.getImage();
		// The image is rebuilt from the label's current image, so any decoration already on it
		// stays as the base.
		if (image != null) {
			ImageDescriptor descriptor = ImageDataImageDescriptor.createFromImage(label.getImage());
			ImageDescriptor decoratedDescriptor = new DecorationImageDescriptor(descriptor, flags, 2);
			label.setImage(getImage(decoratedDescriptor));
		}
		label.setText(text);
	}
    
    /**
     * The nested provider is disposed before the base class releases its own resources.
     */
    @Override
	public void dispose() {
        nestedLabelProvider.dispose();
        super.dispose();
    }

    /**
     * Path function for file, symbolic link and folder nodes; beforePaths decides which of the
     * node's two resolvers is used.
     */
    private final class FilePathFunction extends PathFunction<StructuralChangesViewNode> {
        private boolean beforePaths;

        private FilePathFunction(boolean beforePaths, ISetWithListeners domain, IOperationRunner runner) {
            super(domain, runner);
            this.beforePaths = beforePaths;
        }

        /**
         * Files and links take the resolver from their parent folder's paths, and folders from
         * their own. Other node types get null.
         */
        @Override
        protected IPathResolver getResolverFor(StructuralChangesViewNode next) {
        	if (next instanceof StructuralChangesViewFileNode) {
                StructuralChangesViewFileNode fileNode = (StructuralChangesViewFileNode) next;
                return fileNode.getFolder().getPaths().getPathResolver(beforePaths);
        	}
        	else if (next instanceof StructuralChangesViewSymbolicLinkNode) {
                StructuralChangesViewSymbolicLinkNode symbolicLinkNode = (StructuralChangesViewSymbolicLinkNode) next;
                return symbolicLinkNode.getFolder().getPaths().getPathResolver(beforePaths);
        	}
        	else if (next instanceof StructuralChangesViewFolderNode) {
            	StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode) next;
            	return folderNode.getPaths().getPathResolver(beforePaths);
        	}
        	else {
        		return null;
        	}
        }

        @Override
        protected SiloedItemId<IVersionable> getUnresolvedPath(
                StructuralChangesViewNode nextFolder) {
        	if (nextFolder instanceof StructuralChangesViewFileNode) {
                StructuralChangesViewFileNode fileNode = (StructuralChangesViewFileNode) nextFolder;
                return fileNode.getChange().getSiloedItemId();
        	}
        	else if (nextFolder instanceof StructuralChangesViewSymbolicLinkNode) {
                StructuralChangesViewSymbolicLinkNode symbolicLinkNode = (StructuralChangesViewSymbolicLinkNode) nextFolder;
                return symbolicLinkNode.getChange().getSiloedItemId();
        	}
        	else if (nextFolder instanceof StructuralChangesViewFolderNode) {
            	StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode) nextFolder;
            	return SiloedItemId.upcast(folderNode.getChangeFolder().getPath());
        	}
        	else {
        		// For any other node type a siloed id of the null folder item in the null
        		// component is returned instead of null.
        		return SiloedItemId.create(ItemId.getNullItem(IFolder.ITEM_TYPE), ItemId.getNullItem(IComponent.ITEM_TYPE));
        	}
        }
    }

	/**
	 * Restores the default incoming and outgoing placeholder texts and, through
	 * setCustomContextLabels, refreshes every label.
	 */
	public void clearCustomContextLabels() {
		setCustomContextLabels(MISSING, ADDED);
	}
}
