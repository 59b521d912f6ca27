/*
 * Computes the text and icon for each element of a structural-changes tree. Every element is first
 * mapped to a wrapper or model object through a ConvertingSet, and a type-keyed
 * MixedTypeLabelProvider produces a base label. updateLabel then dispatches on the original node
 * type to rewrite that label, adding decorator text and a BitSet of decoration bits applied to the
 * icon through DecorationImageDescriptor. File and folder labels take before and after paths from
 * three asynchronous path functions. This provider subscribes to those functions and to the nested
 * provider only while it has listeners of its own, and it re-fires their change events so the
 * viewer refreshes.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LabelsUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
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
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode;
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
import java.util.BitSet;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class StructuralChangesViewLabelProvider extends BaseLabelProvider {

	/**
	 * Passed to the CustomTreeViewer markup helpers and to the change-set label provider, so
	 * decorators are marked up only when the constructor was given true.
	 */
	protected final boolean customMarkup;

	/**
	 * Default text for the outgoing placeholder node; clearCustomContextLabels restores
	 * outgoingLabel to this value.
	 */
	private static final String ADDED = Messages.StructuralChangesViewLabelProvider_defaultOutgonigLabel;
	/**
	 * Default text for the incoming placeholder node; clearCustomContextLabels restores
	 * incomingLabel to this value.
	 */
	private static final String MISSING = Messages.StructuralChangesViewLabelProvider_defaultIncomingLabel;

	/**
	 * Runs elementsToWrappersConversion and then wrapperLabelProvider, so it fills in the base
	 * label that updateLabel decorates.
	 */
	private final IViewerLabelProvider nestedLabelProvider;

	/**
	 * Re-fires label changes from the nested provider as changes of this provider. A null element
	 * array is re-fired as an all-elements change, so the viewer refreshes every row.
	 */
	private ILabelProviderListener componentListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			if (event.getElements() != null) {
				ArrayList elements = new ArrayList();

				for (int i = 0; i < event.getElements().length; i++) {
					Object next = event.getElements()[i];
					elements.add(next);
				}

				fireChangeEvent(elements);
			} else {
				fireAllElementsChangedEvent();
			}
		}
	};

	/**
	 * Relays path-resolution results from the three path functions. It assumes the property
	 * argument is always an Object[] of changed elements; any other type would fail the cast.
	 */
	private IChangeListener pathListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			Object[] elements = (Object[]) property;
			fireChangeEvent(elements);
		}
	};

	/**
	 * Maps view elements to the objects the nested providers label. Its range feeds the
	 * type-filtered sets given to the change-set and change-folder providers.
	 */
	private ConvertingSet elementsToWrappersConversion;
	private MixedTypeLabelProvider wrapperLabelProvider;
	/**
	 * Kept as a field so setPathResolver can reach it after construction.
	 */
	private ChangeFolderLabelProvider changeFolderLabelProvider;

	/**
	 * Resolves the path shown as a folder node's label text. A null result makes the folder show
	 * the unknown-path message.
	 */
	private SlowFunction<StructuralChangesViewFolderNode, VersionablePath> folderPathsFunction;


	/**
	 * Gives the before path of a file, symbolic-link or folder node. updateLabelFileChange
	 * compares it with the after path to add a move or rename hint.
	 */
	private PathFunction<StructuralChangesViewNode> fileBeforePathsFunction;


	/**
	 * Gives the after path used in that same comparison.
	 */
	private PathFunction<StructuralChangesViewNode> fileAfterPathsFunction;


	/**
	 * Text for Incoming placeholder nodes. It is changed only through setCustomContextLabels,
	 * which also refreshes every label.
	 */
	private String incomingLabel = MISSING;


	private String outgoingLabel = ADDED;
	/**
	 * Bound into the not-here-in-hierarchy message for moved components when showOutgoingHierarchy
	 * is true.
	 */
	private String incomingStreamName;
	/**
	 * Bound into the same message when showOutgoingHierarchy is false.
	 */
	protected String outgoingStreamName;
	/**
	 * Selects which stream name the moved-component text uses. Setting it fires no refresh, so it
	 * takes effect at the next label update.
	 */
	private boolean showOutgoingHierarchy;

	/**
	 * Builds the whole provider chain from one set of known elements. The path functions watch
	 * type-filtered views of that set, and the wrapper providers watch the converted range, so all
	 * of them track the same elements.
	 */
	public StructuralChangesViewLabelProvider(ISetWithListeners knownElements, final IOperationRunner runner, boolean customMarkup) {
		this.customMarkup = customMarkup;
		this.elementsToWrappersConversion = new ConvertingSet(knownElements, new IConversion() {

			// Every structural node without a wrapper maps to this one private object, so such
			// nodes share a single non-null adapter.
			private final Object dummyObject = new Object();

			public Object createAdapter(Object source) {
				if (source instanceof StructuralChangesViewNode) {
					StructuralChangesViewNode node = (StructuralChangesViewNode) source;
					Object wrapper = node.getWrapper();
					if (wrapper == null)
						return dummyObject;
					return wrapper;
				}
				// A link whose resolved target is an IItem is labelled as that item. Otherwise the
				// link itself stays in the range and is handled by the OslcLinkWrapper entry
				// below.
				if (source instanceof OslcLinkWrapper) {
					OslcLinkWrapper wrapper = (OslcLinkWrapper) source;
					Object resolvedTarget = wrapper.getResolvedTarget();
					if (resolvedTarget instanceof IItem)
						return resolvedTarget;
					return source;
				}
				if (source instanceof IModelAccessor) {
					IModelAccessor modelAccessor = (IModelAccessor) source;
					return modelAccessor.getModelInstance();
				}
				return source;
			}

		}, true);

		// Watches only folder nodes. It passes false to getPathResolver, the same value the
		// after-path FilePathFunction passes for folders.
		this.folderPathsFunction = new PathFunction<StructuralChangesViewFolderNode>(FilteredSetWithListeners.createTypeFilter(knownElements, StructuralChangesViewFolderNode.class), runner) {
			@Override
			protected IPathResolver getResolverFor(StructuralChangesViewFolderNode next) {
				return next.getPaths().getPathResolver(false);
			}

			@Override
			protected SiloedItemId<IVersionable> getUnresolvedPath(StructuralChangesViewFolderNode nextFolder) {
				return SiloedItemId.upcast(nextFolder.getChangeFolder().getPath());
			}
		};

		// Both file path functions share this one filtered set of every structural node. They
		// differ only in the beforePaths flag.
		FilteredSetWithListeners filteredStructuralChangesNodes = FilteredSetWithListeners.createTypeFilter(knownElements, StructuralChangesViewNode.class);
		this.fileBeforePathsFunction = new FilePathFunction(true, filteredStructuralChangesNodes, runner);
		this.fileAfterPathsFunction = new FilePathFunction(false, filteredStructuralChangesNodes, runner);
		this.wrapperLabelProvider = new MixedTypeLabelProvider();
		// Object.class entry for converted objects that have no more specific entry below.
		this.wrapperLabelProvider.put(Object.class, LabelProviders.create(elementsToWrappersConversion.getRange()));
		// Change-set wrappers get a provider built from four author, work-item and comment message
		// formats. It watches only the ChangeSetWrapper members of the converted range.
		this.wrapperLabelProvider.put(ChangeSetWrapper.class, new DecoratedChangeSetLabelProvider(Messages.DecoratedChangeSetLabelProvider_authorWorkItemComment, Messages.DecoratedChangeSetLabelProvider_authorWorkItem, Messages.DecoratedChangeSetLabelProvider_authorComment, Messages.DecoratedChangeSetLabelProvider_authorNone, customMarkup, FilteredSetWithListeners.createTypeFilter(elementsToWrappersConversion.getRange(), ChangeSetWrapper.class), runner));
		this.changeFolderLabelProvider = new ChangeFolderLabelProvider(FilteredSetWithListeners.createTypeFilter(elementsToWrappersConversion.getRange(), ChangeFolder.class), runner);
		wrapperLabelProvider.put(ChangeFolder.class, changeFolderLabelProvider);
		// Labels links the conversion left unresolved, those whose target is not an IItem, through
		// a LocalWorkspaceChangesViewLabelProvider that this entry owns.
		wrapperLabelProvider.put(OslcLinkWrapper.class, new BaseLabelProvider() {
			private LocalWorkspaceChangesViewLabelProvider labelProvider = new LocalWorkspaceChangesViewLabelProvider();

			public void updateLabel(ViewerLabel label, Object element) {
				label.setImage(labelProvider.getImage(element));
				label.setText(labelProvider.getText(element));
			}

			// Disposes the inner provider this entry created, after the inherited cleanup.
			public void dispose() {
				super.dispose();
				labelProvider.dispose();
			}
		});
		// Placeholder text comes from the current incomingLabel or outgoingLabel, read at update
		// time. Any other flow type keeps whatever text the label already had, but the file-system
		// image is set in every case.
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
				default:
					break;
				}
				label.setImage((org.eclipse.swt.graphics.Image) getResources().get(UiPlugin.getFileSystemImageDescriptor(null)));
			}
		});
		// Every element is converted before the mixed-type lookup, so that lookup keys on the
		// wrapper's class, not the node's class.
		nestedLabelProvider = new ConvertingLabelProvider(wrapperLabelProvider, elementsToWrappersConversion);
		// set default image descriptor
		getImage(new DecorationImageDescriptor(UiPlugin.getFileSystemImageDescriptor(null), 0, 2));
	}

	public StructuralChangesViewLabelProvider(ISetWithListeners knownElements, final IOperationRunner runner) {
		this(knownElements, runner, false);
	}

	/**
	 * Replaces both placeholder texts and fires an all-elements change, because every placeholder
	 * row shows one of them.
	 */
	public void setCustomContextLabels(String incoming, String outgoing) {
		incomingLabel = incoming;
		outgoingLabel = outgoing;
		fireAllElementsChangedEvent();
	}

	public ConvertingSet getConversion() {
		return elementsToWrappersConversion;
	}

	/**
	 * Subscribes to the three path functions and the nested provider only once this provider has a
	 * listener. Each subscription here is matched by a removal in lastListenerRemoved.
	 */
	protected void firstListenerAdded() {
		folderPathsFunction.addListener(pathListener);
		fileBeforePathsFunction.addListener(pathListener);
		fileAfterPathsFunction.addListener(pathListener);
		nestedLabelProvider.addListener(componentListener);
		super.firstListenerAdded();
	}

	/**
	 * Undoes exactly the subscriptions made in firstListenerAdded, so an unobserved provider holds
	 * no listeners on its sources.
	 */
	protected void lastListenerRemoved() {
		folderPathsFunction.removeListener(pathListener);
		fileBeforePathsFunction.removeListener(pathListener);
		fileAfterPathsFunction.removeListener(pathListener);
		nestedLabelProvider.removeListener(componentListener);
		super.lastListenerRemoved();
	}

	/**
	 * The nested provider writes the base text and image first; the type-specific methods then
	 * read and rewrite them. Only the first matching instanceof branch runs, so an element
	 * matching two types is decorated as the earlier one. Elements matching none keep the nested
	 * label unchanged.
	 */
	public void updateLabel(ViewerLabel label, Object element) {
		nestedLabelProvider.updateLabel(label, element);
		if (element instanceof StructuralChangesComponentNode) {
			StructuralChangesComponentNode componentNode = ((StructuralChangesComponentNode) element);
			updateLabelComponentNode(label, componentNode);
		} else if (element instanceof StructuralChangesSubcomponentNode) {
			StructuralChangesSubcomponentNode componentNode = (StructuralChangesSubcomponentNode) element;
			updateLabelSubcomponentNode(label, componentNode);
		} else if (element instanceof StructuralChangesChangeSetNode) {
			StructuralChangesChangeSetNode changeSetNode = (StructuralChangesChangeSetNode) element;
			updateLabelChangeSetNode(label, changeSetNode);
		} else if (element instanceof StructuralChangesPortSourceNode) {
			StructuralChangesPortSourceNode portSourcenode = (StructuralChangesPortSourceNode) element;
			updateLabelPortSourceNode(label, portSourcenode);
		} else if (element instanceof StructuralChangesEquivalentChangeSetsContainerNode) {
			StructuralChangesEquivalentChangeSetsContainerNode equivalentChangeSetsContainerNode = (StructuralChangesEquivalentChangeSetsContainerNode) element;
			updateLabelEquivalentChangeSetsContainerNode(label, equivalentChangeSetsContainerNode);
		} else if (element instanceof StructuralChangesViewSymbolicLinkNode) {
			StructuralChangesViewSymbolicLinkNode symbolicLinkNode = (StructuralChangesViewSymbolicLinkNode) element;
			updateLabelSymbolicLinkNode(label, symbolicLinkNode);
		} else if (element instanceof StructuralChangesViewFileNode) {
			StructuralChangesViewFileNode fileNode = (StructuralChangesViewFileNode) element;
			updateLabelFileNode(label, fileNode);
		} else if (element instanceof StructuralChangesViewFolderNode) {
			StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode) element;
			updateLabelFolderNode(label, folderNode);
		} else if (element instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper node = (WorkspaceComponentWrapper) element;
			updateLabelWorkspaceComponentNode(label, node);
		} else if (element instanceof BaselineHierarchyWrapper) {
			BaselineHierarchyWrapper node = (BaselineHierarchyWrapper) element;
			updateLabelHierarchicalComponentWrapper(label, node);
		}
	}

	/**
	 * A non-Modify component node is labelled as the component node itself. Otherwise
	 * calculateFlags receives either null or a Modify node, and both yield an empty BitSet, so
	 * only the moved-component text can change. For example, a moved component with
	 * showOutgoingHierarchy true gets the incoming stream name bound into the message.
	 */
	protected void updateLabelHierarchicalComponentWrapper(ViewerLabel label, BaselineHierarchyWrapper node) {
		StructuralChangesComponentNode structuralChangeNode = node.getStructuralChangesComponentNode();
		if (structuralChangeNode != null && !structuralChangeNode.getChangeType().equals(StructuralChangesComponentNode.ChangeType.Modify)) {
			updateLabelComponentNode(label, structuralChangeNode);
			return;
		}
		String text = label.getText();
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		BitSet flags = calculateFlags(node.getStructuralChangesComponentNode());
		ComponentHierarchyCompareResult.MovedComponentResult moveResult = node.getMoveResult();
		if (moveResult != null) {
			if (showOutgoingHierarchy) {
				text = NLS.bind(Messages.StructuralChangesViewLabelProvider_notHereInHierarchy, text, incomingStreamName);
			} else {
				text = NLS.bind(Messages.StructuralChangesViewLabelProvider_notHereInHierarchy, text, outgoingStreamName);
			}
		}
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * Same rules as updateLabelHierarchicalComponentWrapper, applied to workspace component
	 * wrappers. The descriptor stays null, so any decoration is drawn on the image the nested
	 * provider set.
	 */
	protected void updateLabelWorkspaceComponentNode(ViewerLabel label, WorkspaceComponentWrapper node) {
		StructuralChangesComponentNode structuralChangeNode = node.getStructuralChangesComponentNode();
		if (structuralChangeNode != null && !structuralChangeNode.getChangeType().equals(StructuralChangesComponentNode.ChangeType.Modify)) {
			updateLabelComponentNode(label, structuralChangeNode);
			return;
		}
		String text = label.getText();
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		BitSet flags = calculateFlags(node.getStructuralChangesComponentNode());
		ComponentHierarchyCompareResult.MovedComponentResult moveResult = node.getMoveResult();
		if (moveResult != null) {
			if (showOutgoingHierarchy) {
				text = NLS.bind(Messages.StructuralChangesViewLabelProvider_notHereInHierarchy, text, incomingStreamName);
			} else {
				text = NLS.bind(Messages.StructuralChangesViewLabelProvider_notHereInHierarchy, text, outgoingStreamName);
			}
		}
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * The text from the nested provider is always replaced by getComponentLabelText. The generic
	 * component icon is used only when the nested provider set no image.
	 */
	protected void updateLabelComponentNode(ViewerLabel label, StructuralChangesComponentNode componentNode) {
		String text = label.getText();
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		if (image == null) {
			imageDescriptor = ImagePool.COMPONENT;
		}
		BitSet flags = calculateFlags(componentNode);
		text = getComponentLabelText(componentNode);
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * Returns an empty set for null or Modify. Both is treated as Outgoing. For example, an
	 * Addition with flow Both sets bit 6 from the flow and bit 34 from the change type, while an
	 * Incoming Removal sets bits 5 and 32.
	 */
	private BitSet calculateFlags(StructuralChangesComponentNode componentNode) {
		BitSet flags = new BitSet();
		if (componentNode == null)
			return flags;
		StructuralChangesComponentNode.ChangeType changeType = componentNode.getChangeType();
		if (changeType != StructuralChangesComponentNode.ChangeType.Modify) {
			FlowType flowType = componentNode.getType() == FlowType.Both ? FlowType.Outgoing : componentNode.getType();
			flags = flowTypeToDecorationFlag(flowType);
			flags.or(componentChangeTypeToDecorationFlag(changeType, flowType));
		}
		return flags;
	}

	/**
	 * Always uses the unloaded-component icon, because a null image is passed with a non-null
	 * descriptor. An inaccessible component is named by its handle's UUID. The add or remove
	 * decorator is appended before the inaccessible markup is applied, so that markup covers the
	 * whole text.
	 */
	protected void updateLabelSubcomponentNode(ViewerLabel label, StructuralChangesSubcomponentNode componentNode) {
		ImageDescriptor imageDescriptor = ImagePool.COMPONENT_UNLOADED;
		BitSet flags = new BitSet();
		IComponent component = componentNode.getComponent();
		String text;
		if (component != null)
			text = component.getName();
		else
			text = NLS.bind(Messages.StructuralChangesViewLabelProvider_inaccessibleSubcomponentLabel, componentNode.getComponentHandle().getItemId().getUuidValue());
		if (componentNode.getChangeType() == StructuralChangesSubcomponentNode.ChangeType.Addition) {
			flags.set(33);
			text = text + Messages.StructuralChangesViewLabelProvider_subcomponentAddedLabelDecorator;
		} else if (componentNode.getChangeType() == StructuralChangesSubcomponentNode.ChangeType.Removal) {
			flags.set(34);
			text = text + Messages.StructuralChangesViewLabelProvider_subcomponentRemovedLabelDecorator;
		}
		if (component == null)
			text = CustomTreeViewer.markupInaccessible(text, true);
		updateViewerLabel(label, text, null, imageDescriptor, flags);
	}

	/**
	 * Assumes getComponent() is non-null. The added-or-removed decorator is bound only when both
	 * context names are present; if either is null, the bare component name is returned.
	 */
	protected String getComponentLabelText(StructuralChangesComponentNode componentNode) {
		String componentName = componentNode.getComponent().getName();
		String contextWherePresent = componentNode.getContextWherePresent();
		String contextWhereNotPresent = componentNode.getContextWhereNotPresent();

		if (contextWherePresent != null && contextWhereNotPresent != null) {
			String decorator = NLS.bind(Messages.StructuralChangesViewLabelProvider_ComponentAddedOrRemovedDecorator, contextWherePresent, contextWhereNotPresent);
			String decoratorWithMarkup = CustomTreeViewer.markupName(decorator, customMarkup);
			componentName = NLS.bind(Messages.StructuralChangesViewLabelProvider_portSourceDecoratorBinding, componentName, decoratorWithMarkup);
		}
		return componentName;
	}

	/**
	 * Adds flow bits and a decorator only when some changes are inaccessible. A count of 1 uses
	 * the singular message, and a count such as 3 uses the plural message with 3 bound in. A count
	 * of 0 leaves the text as is with an empty BitSet.
	 */
	protected void updateLabelChangeSetNode(ViewerLabel label, StructuralChangesChangeSetNode changeSetNode) {
		String text = label.getText();
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		BitSet flags = new BitSet();
		int inaccessibleChanges = changeSetNode.getInaccessibleChanges();
		if (inaccessibleChanges > 0) {
			flags = flowTypeToDecorationFlag(changeSetNode.getType());
			String inaccessibleText = inaccessibleChanges > 1 ?
					NLS.bind(Messages.StructuralChangesViewLabelProvider_manyInaccessibleChanges, inaccessibleChanges)
					: Messages.StructuralChangesViewLabelProvider_oneInaccessibleChange;
			inaccessibleText = CustomTreeViewer.markupConflict(inaccessibleText, customMarkup);
			text = NLS.bind(Messages.StructuralChangesViewLabelProvider_inaccessibleChangesDecoration, text, inaccessibleText);
		}
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * Original port sources, a subclass check, get their own decorator text; any other port source
	 * gets the generic one. The icon carries only the flow-type bit.
	 */
	protected void updateLabelPortSourceNode(ViewerLabel label, StructuralChangesPortSourceNode portSourceNode) {
		String text = label.getText();
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		BitSet flags = flowTypeToDecorationFlag(portSourceNode.getType());
		String decorator = (portSourceNode instanceof StructuralChangesOriginalPortSourceNode) ? Messages.StructuralChangesViewLabelProvider_originalPortSourceDecorator : Messages.StructuralChangesViewLabelProvider_portSourceDecorator;
		String decoratorWithMarkup = CustomTreeViewer.markupConflict(decorator, customMarkup);
		text = NLS.bind(Messages.StructuralChangesViewLabelProvider_portSourceDecoratorBinding, text, decoratorWithMarkup);
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * The descriptor is always set, so the nested image is ignored and the ports-folder icon is
	 * drawn with an empty BitSet. The nested text is always marked up as a name before it is
	 * bound.
	 */
	protected void updateLabelEquivalentChangeSetsContainerNode(ViewerLabel label, StructuralChangesEquivalentChangeSetsContainerNode equivalentChangeSetsContainerNode) {
		String text = label.getText();
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		BitSet flags = new BitSet();
		text = NLS.bind(Messages.StructuralChangesViewLabelProvider_RELATED_CHANGE_SETS_FOLDER_DECORATOR, CustomTreeViewer.markupName(text, true));
		imageDescriptor = ImagePool.PORTS_FOLDER_ICON;
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * The version id, if any, is bound in first, so a later path hint from updateLabelFileChange
	 * is appended after it. The flags join the flow bit and the deletion bit.
	 */
	protected void updateLabelSymbolicLinkNode(ViewerLabel label, StructuralChangesViewSymbolicLinkNode symbolicLinknode) {
		String text = label.getText();
		String versionId = getVersionId(symbolicLinknode);
		if (versionId != null) {
			versionId = CustomTreeViewer.markupDecorations(versionId, customMarkup);
			text = NLS.bind(Messages.StructuralChangesViewLabelProvider_versionedPathString, text, versionId);
		}
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		FileChange fileChange = symbolicLinknode.getChange();
		BitSet flags = flowTypeToDecorationFlag(symbolicLinknode.getType());
		flags.or(fileChangeToDecorationFlag(fileChange));

		text = updateLabelFileChange(text, symbolicLinknode, fileChange);
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * Same steps as symbolic links: version id, flow and deletion bits, then the path hint.
	 */
	protected void updateLabelFileNode(ViewerLabel label, StructuralChangesViewFileNode fileNode) {
		String text = label.getText();
		String versionId = getVersionId(fileNode);
		if (versionId != null) {
			versionId = CustomTreeViewer.markupDecorations(versionId, customMarkup);
			text = NLS.bind(Messages.StructuralChangesViewLabelProvider_versionedPathString, text, versionId);
		}
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		FileChange fileChange = fileNode.getChange();
		BitSet flags = flowTypeToDecorationFlag(fileNode.getType());
		flags.or(fileChangeToDecorationFlag(fileChange));

		text = updateLabelFileChange(text, fileNode, fileChange);
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * @param text
	 * @param changeOwner
	 * @param fileChange
	 * @return text with updated, if the fileChange contains hints about
	 *         old/new path
	 */
	private String updateLabelFileChange(String text, StructuralChangesViewNode changeOwner, FileChange fileChange) {
		// A change deleted on one side only leaves the text unchanged. Deleted on both sides, the
		// text is replaced by the unresolved-change message.
		if (fileChange.getFinal().isDeleted() || fileChange.getInitial().isDeleted()) {
			if (fileChange.getInitial().isDeleted() && fileChange.getFinal().isDeleted()) {
				text = Messages.StructuralChangesViewLabelProvider_unresolvedChange;
			}
		} else {
			// Path hints are computed only when the item exists on both sides. They are appended
			// only when both paths resolved and differ, for example a before path of a/b/x and an
			// after path of c/x. A null from either function, such as a path not yet resolved,
			// adds no hint.
			VersionablePath beforePath = fileBeforePathsFunction.computeResult(changeOwner);
			VersionablePath afterPath = fileAfterPathsFunction.computeResult(changeOwner);
			if (beforePath != null && afterPath != null && !beforePath.equals(afterPath)) {
				String[] pathHint = beforePath.getStringSegments();
				String[] newPathHint = afterPath.getStringSegments();
				text = text + LabelsUtil.getTextDecoration(pathHint, newPathHint);
			}
		}
		return text;
	}

	/**
	 * The text is always replaced by the resolved folder path, or the unknown-path message when
	 * the path is null. Flags and path hints are added only when the folder has exactly one
	 * change; zero or two or more changes leave an empty BitSet.
	 */
	protected void updateLabelFolderNode(ViewerLabel label, StructuralChangesViewFolderNode folderNode) {
		String text = label.getText();
		Image image = label.getImage();
		ImageDescriptor imageDescriptor = null;
		BitSet flags = new BitSet();

		VersionablePath path = folderPathsFunction.computeResult(folderNode);
		text = (path == null) ? Messages.StructuralChangesViewLabelProvider_unknownPathString : path.toString();
		Set<FileChange> folderChanges = folderNode.getChangeFolder().getFolderChanges();
		if (folderChanges.size() == 1) {
			FileChange fileChange = folderChanges.iterator().next();
			flags = flowTypeToDecorationFlag(folderNode.getType());
			flags.or(fileChangeToDecorationFlag(fileChange));

			text = updateLabelFileChange(text, folderNode, fileChange);
		}
		updateViewerLabel(label, text, image, imageDescriptor, flags);
	}

	/**
	 * Applies the flags to the explicit descriptor, or else to the image already on the label.
	 * With neither, the image is left untouched and only the text is set. The image comes from the
	 * inherited getImage, not from constructing one here.
	 */
	private void updateViewerLabel(ViewerLabel label, String text, Image image, ImageDescriptor imageDescriptor, BitSet flags) {
		if (imageDescriptor == null && image != null) {
			// decorate the image already set on the label
			imageDescriptor = ImageDataImageDescriptor.createFromImage(image);
		}
		if (imageDescriptor != null) {
			ImageDescriptor decoratedDescriptor = new DecorationImageDescriptor(imageDescriptor, flags, 2);
			label.setImage(getImage(decoratedDescriptor));
		}
		label.setText(text);
	}

	/**
	 * Affects only change-folder labels; the three path functions get their resolvers from the
	 * nodes.
	 */
	public void setPathResolver(IPathResolver pathResolver) {
		changeFolderLabelProvider.setPathResolver(pathResolver);
	}

	/**
	 * Outgoing sets bit 6 and Incoming sets bit 5. Any other flow type, Both included, gives an
	 * empty set.
	 */
	private static BitSet flowTypeToDecorationFlag(FlowType type) {
		BitSet flags = new BitSet();
		switch (type) {
		case Outgoing:
			flags.set(6);
			break;
		case Incoming:
			flags.set(5);
			break;
		default:
			break;
		}
		return flags;
	}

	/**
	 * Returns null for node types that carry no version id, and callers then skip the version
	 * decoration.
	 */
	private String getVersionId(StructuralChangesViewNode node) {
		if (node instanceof StructuralChangesViewFileNode)
			return ((StructuralChangesViewFileNode) node).getVersionId();
		if (node instanceof StructuralChangesViewFolderNode)
			return ((StructuralChangesViewFolderNode) node).getVersionId();
		if (node instanceof StructuralChangesViewSymbolicLinkNode)
			return ((StructuralChangesViewSymbolicLinkNode) node).getVersionId();
		return null;
	}

	/**
	 * A final-side deletion sets bit 8 and is checked first, so it wins when both sides are
	 * deleted. An initial-side deletion alone sets bit 7.
	 */
	private BitSet fileChangeToDecorationFlag(FileChange fileChange) {
		BitSet flags = new BitSet();
		if (fileChange.getFinal().isDeleted()) {
			flags.set(8);
		} else if (fileChange.getInitial().isDeleted()) {
			flags.set(7);
		}
		return flags;
	}

	/**
	 * Expects a flow type already narrowed from Both to Outgoing. Addition maps Outgoing to 34 and
	 * Incoming to 31; Removal maps Outgoing to 33 and Incoming to 32. Every other combination
	 * gives an empty set.
	 */
	private BitSet componentChangeTypeToDecorationFlag(StructuralChangesComponentNode.ChangeType changeType, FlowType flowType) {
		BitSet flags = new BitSet();
		switch (changeType) {
		case Addition:
			switch (flowType) {
			case Outgoing:
				flags.set(34);
				break;
			case Incoming:
				flags.set(31);
				break;
			}
			break;
		case Removal:
			switch (flowType) {
			case Outgoing:
				flags.set(33);
				break;
			case Incoming:
				flags.set(32);
				break;
			}
			break;
		}
		return flags;
	}

	/**
	 * Disposes the nested chain before the inherited cleanup.
	 */
	public void dispose() {
		this.nestedLabelProvider.dispose();
		super.dispose();
	}

	/**
	 * Set the context labels to the default values
	 */
	public void clearCustomContextLabels() {
		// Goes through setCustomContextLabels so the placeholder rows are refreshed as well.
		setCustomContextLabels(MISSING, ADDED);
	}

	/**
	 * One path function shared by file, symbolic-link and folder nodes. beforePaths selects which
	 * resolver each node's paths supply.
	 */
	private final class FilePathFunction extends PathFunction<StructuralChangesViewNode> {
		private boolean beforePaths;

		/**
		 * beforePaths is fixed at construction: true for fileBeforePathsFunction and false for
		 * fileAfterPathsFunction.
		 */
		private FilePathFunction(boolean beforePaths, ISetWithListeners<StructuralChangesViewNode> domain, IOperationRunner runner) {
			super(domain, runner);
			this.beforePaths = beforePaths;
		}

		@Override
		protected IPathResolver getResolverFor(StructuralChangesViewNode next) {
			if (next instanceof StructuralChangesViewFileNode) {
				StructuralChangesViewFileNode fileNode = (StructuralChangesViewFileNode) next;
				return fileNode.getFolder().getPaths().getPathResolver(beforePaths);
			}
			if (next instanceof StructuralChangesViewSymbolicLinkNode) {
				StructuralChangesViewSymbolicLinkNode symbolicLinkNode = (StructuralChangesViewSymbolicLinkNode) next;
				return symbolicLinkNode.getFolder().getPaths().getPathResolver(beforePaths);
			}
			if (next instanceof StructuralChangesViewFolderNode) {
				StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode) next;
				return folderNode.getPaths().getPathResolver(beforePaths);
			}
			return null;
		}

		@Override
		protected SiloedItemId<IVersionable> getUnresolvedPath(StructuralChangesViewNode nextFolder) {
			if (nextFolder instanceof StructuralChangesViewFileNode) {
				StructuralChangesViewFileNode fileNode = (StructuralChangesViewFileNode) nextFolder;
				return fileNode.getChange().getSiloedItemId();
			}
			if (nextFolder instanceof StructuralChangesViewSymbolicLinkNode) {
				StructuralChangesViewSymbolicLinkNode symbolicLinkNode = (StructuralChangesViewSymbolicLinkNode) nextFolder;
				return symbolicLinkNode.getChange().getSiloedItemId();
			}
			if (nextFolder instanceof StructuralChangesViewFolderNode) {
				StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode) nextFolder;
				return SiloedItemId.upcast(folderNode.getChangeFolder().getPath());
			}
			return SiloedItemId.create(ItemId.getNullItem(IFolder.ITEM_TYPE), ItemId.getNullItem(IComponent.ITEM_TYPE));
		}
	}

	/**
	 * Only stores the names; no change event is fired, so rows already drawn keep their old text
	 * until their next update.
	 */
	public void setStreamNames(String incomingName, String outgoingName) {
		this.incomingStreamName = incomingName;
		this.outgoingStreamName = outgoingName;
	}

	/**
	 * Chooses whether moved-component labels bind the incoming name (true) or the outgoing name
	 * (false).
	 */
	public void setShowOutgoingHierarchy(boolean showOutgoingHierarchy) {
		this.showOutgoingHierarchy = showOutgoingHierarchy;
	}

}
