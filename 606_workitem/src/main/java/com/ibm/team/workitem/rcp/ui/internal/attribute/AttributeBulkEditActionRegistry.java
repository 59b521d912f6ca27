/*
 * Builds JFace bulk-edit actions for work item attributes, choosing per attribute type how the new
 * value is obtained. getAction maps an attribute type to a result provider and wraps it in a
 * BulkEditAction. The provider either opens a BulkEditDialog subclass through
 * BulkEditDialogResultProvider or opens a chooser dialog that yields a SimpleBulkEditOperation.
 * getReferenceAction does the same for link attributes and reloads the viewer once the edit
 * completes. getQuickSelection turns iteration history, category history or an attribute's value
 * set into one preset action per value, sorted by the attribute's comparator.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.ui.internal.ApprovalBulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.BulkEditAction;
import com.ibm.team.workitem.rcp.ui.internal.BulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.DateBulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.DecimalBulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.DurationBulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.IBulkEditOperation;
import com.ibm.team.workitem.rcp.ui.internal.ItemSelectionDialog;
import com.ibm.team.workitem.rcp.ui.internal.NumberBulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.SimpleBulkEditOperation;
import com.ibm.team.workitem.rcp.ui.internal.history.CategorySelectionHistory;
import com.ibm.team.workitem.rcp.ui.internal.history.CategorySelectionHistoryManager;
import com.ibm.team.workitem.rcp.ui.internal.history.IterationSelectionHistory;
import com.ibm.team.workitem.rcp.ui.internal.references.IReferenceProvider;
import com.ibm.team.workitem.rcp.ui.internal.references.ReferenceBulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.tags.TagBulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemViewer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class AttributeBulkEditActionRegistry {
	/**
	 * Created eagerly; the private constructor means every caller shares this instance and its
	 * type set.
	 */
	private static final AttributeBulkEditActionRegistry fgInstance= new AttributeBulkEditActionRegistry();
	
	public static AttributeBulkEditActionRegistry getInstance() {
		return fgInstance;
	}

	/**
	 * Attribute type ids that get a quick-selection menu besides enumeration types; filled once in
	 * the constructor and only read afterwards.
	 */
	private final Set<String> fSupportedMultipleChoiceTypeSet= new HashSet<String>();
	
	private AttributeBulkEditActionRegistry() {
		fSupportedMultipleChoiceTypeSet.add("boolean");
		fSupportedMultipleChoiceTypeSet.add("type");
		fSupportedMultipleChoiceTypeSet.add("contributor");
		fSupportedMultipleChoiceTypeSet.add("priority");
		fSupportedMultipleChoiceTypeSet.add("severity");
		fSupportedMultipleChoiceTypeSet.add("interval");
		fSupportedMultipleChoiceTypeSet.add("category");
		fSupportedMultipleChoiceTypeSet.add("deliverable");
		fSupportedMultipleChoiceTypeSet.add("projectArea");
		fSupportedMultipleChoiceTypeSet.add("teamArea");
	}

	/**
	 * Type ids are compared literally, and "integer" and "long" share one dialog; any type not
	 * matched below, such as a plain string attribute, leaves the provider null and the method
	 * returns null, so callers must check before adding the action.
	 */
	public Action getAction(IAttribute attribute, ISelectionProvider selection) {
		BulkEditAction.IBulkEditResultProvider provider= null;
		String attributeType= attribute.getAttributeType();
		if ("tags".equals(attributeType)) {
			provider= new BulkEditDialogResultProvider() {
				public BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
					return new TagBulkEditDialog(attribute, selection, shell);
				}
			};
		} else if ("timestamp".equals(attributeType)) {
			provider= new BulkEditDialogResultProvider() {
				public BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
					return new DateBulkEditDialog(attribute, selection, shell);
				}
			};
		} else if ("duration".equals(attributeType)) {
			provider= new BulkEditDialogResultProvider() {
				public BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
					return new DurationBulkEditDialog(attribute, selection, shell);
				}
			};
		} else if ("decimal".equals(attributeType)) {
			provider= new BulkEditDialogResultProvider() {
				public BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
					return new DecimalBulkEditDialog(attribute, selection, shell);
				}
			};
		} else if ("integer".equals(attributeType) || "long".equals(attributeType)) {
			provider= new BulkEditDialogResultProvider() {
				public BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
					return new NumberBulkEditDialog(attribute, selection, shell);
				}
			};
		} else if ("approvals".equals(attributeType)) {
			provider= new BulkEditDialogResultProvider() {
				public BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
					return new ApprovalBulkEditDialog(attribute, selection, shell);
				}
			};
		} else if ("contributor".equals(attributeType)) {
			provider= new BulkEditAction.IBulkEditResultProvider() {
				// The contributor chooser opens with no preselected contributors; only the first
				// selected contributor is applied, and cancelling or selecting nobody returns null
				// so no edit happens.
				public IBulkEditOperation getBulkEditResult(IAttribute fAttribute, IWorkItem firstWorkItem, IStructuredSelection selection, Shell shell) {
					TeamContributorSelectionDialog dialog= new TeamContributorSelectionDialog(shell, (ITeamRepository)fAttribute.getOrigin(), Collections.emptyList(), false);
					dialog.setTitle(Messages.AttributeBulkEditActionRegistry_USERS);
					dialog.setShellTitle(Messages.AttributeBulkEditActionRegistry_USERS);
					dialog.setMessage(Messages.AttributeBulkEditActionRegistry_SELECT_USER_MESSAGE);
					if (dialog.open() == Window.OK) {
						IContributorHandle[] contributorResult= dialog.getContributorResult();
						if (contributorResult.length > 0) {
							return new SimpleBulkEditOperation(fAttribute, contributorResult[0]);
						}
					}
					return null;
				}
			};
		} else if ("category".equals(attributeType)) {
			provider= new BulkEditAction.IBulkEditResultProvider() {
				public IBulkEditOperation getBulkEditResult(IAttribute attribute, IWorkItem firstWorkItem, IStructuredSelection selection, Shell shell) {
					// The chosen category is also recorded in the project area's category history,
					// which getQuickSelection later reads to offer recent categories.
					ICategory category= ItemSelectionDialog.getCategory(shell, firstWorkItem.getProjectArea(), firstWorkItem, null, true);
					CategorySelectionHistory history = CategorySelectionHistoryManager.getHistory(attribute.getProjectArea());
					history.add(category);
					return new SimpleBulkEditOperation(attribute, category);
				}
			};
		} else if ("interval".equals(attributeType)) {
			provider= new BulkEditAction.IBulkEditResultProvider() {
				public IBulkEditOperation getBulkEditResult(IAttribute attribute, IWorkItem firstWorkItem, IStructuredSelection selection, Shell shell) {
					// The chosen iteration is added to the same iteration history that
					// getQuickSelection reads for interval attributes.
					IIteration iteration= ItemSelectionDialog.getIteration(shell, firstWorkItem.getProjectArea(), firstWorkItem, null, null, null);
					IterationSelectionHistory history = IterationSelectionHistory.getInstance(attribute.getProjectArea(), null);
					history.addIteration(iteration);
					return new SimpleBulkEditOperation(attribute, iteration);
				}
			};
		}
		return provider != null ? new BulkEditAction(attribute, selection, provider) : null;
	}
	
	/**
	 * Retrieves an action for the specified references.
	 * 
	 * @param actionName the action name
	 * @param selection the viewer selection provider
	 * @param selectedReference the selected reference attribute
	 * @param resolvedWorkItems the work items being edited
	 * @param workItemViewer the viewer to reload on completion
	 * @return the action, or <code>null</code> if no reference provider is available
	 */
	public Action getReferenceAction(String actionName, ISelectionProvider selection, IQueryableAttribute selectedReference,
			final List<ResolvedWorkItem> resolvedWorkItems, final WorkItemViewer workItemViewer) {
		Action result= null;
		final IQueryableLinkAttribute fAttribute= (IQueryableLinkAttribute)selectedReference;
		final String linkTypeId = fAttribute.getEndPointDescriptor().getLinkType().getLinkTypeId();
		final IReferenceProvider referenceProvider;
		// Global configuration links are resolved only when the link type is a PLE link type and
		// the project area of the first work item supports PLE; only that first item is checked,
		// and an empty list fails at get(0).
		final boolean shouldResolveGCLinks= WorkItemLinkTypes.ALL_PLE_LINK_TYPES.contains(linkTypeId) && resolvedWorkItems.get(0).doesProjectAreaSupportPLE();
		String referencingProject= null;
		if(shouldResolveGCLinks)
			referencingProject= GlobalConfigurationManager.getInstance().getGlobalConfigurationURIString(resolvedWorkItems.get(0).getWorkItem().getProjectArea()); 
			
		// With no global configuration URI, either because resolution was off or none was
		// returned, the provider is created without a referencing project.
		if(referencingProject==null )
			referenceProvider= IReferenceProvider.FACTORY.createProvider(fAttribute, resolvedWorkItems);
		else
			referenceProvider= IReferenceProvider.FACTORY.createProvider(fAttribute, resolvedWorkItems, referencingProject);
		// Without a reference provider no action is built and the method returns null.
		if(referenceProvider != null) {
			BulkEditAction.IBulkEditResultProvider provider = new BulkEditDialogResultProvider() {

				public BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
					boolean goAhead= false;
					// Confirmation is asked only when several work items are edited with global
					// configuration resolution on; declining returns null, which
					// BulkEditDialogResultProvider treats as no edit.
					if(resolvedWorkItems.size() == 1||!shouldResolveGCLinks)
						goAhead= true;
					if(!goAhead)
						goAhead= MessageDialog.openConfirm(shell, NLS.bind(Messages.AttributeBulkEditActionRegistry_CHANGE_ATTRIBUTE_TITLE, fAttribute.getDisplayName(), new Object[0]), 
							Messages.AttributeBulkEditActionRegistry_MULTIPLE_GC_MESSAGE);
					if(goAhead)
						return new ReferenceBulkEditDialog(selection, shell, fAttribute, resolvedWorkItems, referenceProvider);
					else
						return null;
				}
				
			};
			// This action is built from the given name rather than from the attribute and gets a
			// completion handler, so the viewer reloads to show the changed references.
			result = new BulkEditAction(actionName, null, selection, provider, new BulkEditAction.IBulkEditOnCompleteHandler() {
				public void onComplete() {
					workItemViewer.reload();
				}});
		}
		return result;
	}
	
	/**
	 * Lets dialog-based editors act as result providers: subclasses only create the dialog, and
	 * this class opens it and hands back its result.
	 */
	private static abstract class BulkEditDialogResultProvider implements BulkEditAction.IBulkEditResultProvider {

		public IBulkEditOperation getBulkEditResult(IAttribute attribute, IWorkItem firstWorkItem, IStructuredSelection selection, Shell shell) {
			BulkEditDialog dialog= createDialog(attribute, selection, shell);
			// createDialog may return null, as the reference provider does when confirmation is
			// declined; then no dialog opens and the result is null.
			if (dialog != null) {
				dialog.open();
				// Only an OK close yields an operation; cancel or closing the window gives null.
				if (dialog.getReturnCode() ==  Window.OK) {
					return dialog.getResult();
				}
			}
			return null;
		}
		
		public abstract BulkEditDialog createDialog(IAttribute attribute, IStructuredSelection selection, Shell shell);
	
	}
	
	/**
	 * Applies one fixed value without any dialog; getQuickSelection creates one per offered value.
	 */
	private static class SimpleBulkEditAction extends BulkEditAction {
		private final Object fObject;
		
		public SimpleBulkEditAction(IAttribute attribute, ISelectionProvider provider, Object object) {
			super(attribute, provider, new BulkEditAction.IBulkEditResultProvider() {
				public IBulkEditOperation getBulkEditResult(IAttribute attribute, IWorkItem firstWorkItem, IStructuredSelection selection, Shell shell) {
					return new SimpleBulkEditOperation(attribute, object);
				}
			});
			// The value is kept so initializeTextAndImage labels the action with the same value it
			// applies.
			fObject= object;
		}

		/**
		 * The image is turned into a descriptor through its image data; when the label provider
		 * returns no image, the action keeps no image.
		 */
		public void initializeTextAndImage(IAttributeLabelProvider labelProvider) {
			setText(labelProvider.getText(fObject));
			Image image= labelProvider.getImage(fObject);
			if (image != null) {
				setImageDescriptor(ImageDescriptor.createFromImageData(image.getImageData()));	
			}
		}
	}
	
	/**
	 * True for a listed type or any enumeration type; for example "priority" gives true, while
	 * "tags" gives true only if it is an enumeration type.
	 */
	public boolean hasQuickSelection(IAttribute attribute) {
		String attributeType= attribute.getAttributeType();
		return fSupportedMultipleChoiceTypeSet.contains(attributeType) || AttributeTypes.isEnumerationAttributeType(attributeType);
	}
	
	@SuppressWarnings("unchecked")
	public List<BulkEditAction> getQuickSelection(IAttribute attribute, ISelectionProvider selection, IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		LinkedList<BulkEditAction> actions= new LinkedList<BulkEditAction>();
		String attributeType= attribute.getAttributeType();
		List valueList = null;
		IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(attribute, IAuditableClient.class);
		// For intervals, the history is initialized before its iterations are read, and the
		// attribute's null value is added so the iteration can be cleared; if there is no history,
		// the list stays null and an empty action list is returned.
		if ("interval".equals(attributeType)) {
			IterationSelectionHistory history= IterationSelectionHistory.getInstance(attribute.getProjectArea(), null);
			if (history != null) {
				history.initialize(monitor);
				valueList= history.getIterations();
				valueList.add(0, attribute.getNullValue(client, monitor));
			}
		} else if ("category".equals(attributeType)) {
			// For categories, the history is resolved against the given work item, and its array
			// is wrapped in a fixed-size list, which can still be sorted in place.
			CategorySelectionHistory history= CategorySelectionHistoryManager.getHistory(attribute.getProjectArea());
			history.resolveHistory(workItem, monitor);
			valueList= Arrays.asList(history.getHistory());
		} else if (hasQuickSelection(attribute)) {
			// Other supported types offer the attribute's full value set for this work item.
			valueList= Arrays.asList(attribute.getValueSet(client, workItem, false, monitor));
		}
		if (valueList != null) {
			// Sorting happens after the null value was inserted at index 0, so its final position
			// depends on the attribute's comparator.
			Collections.sort(valueList, AttributeComparatorFactory.createComparator(attribute));
			for (Object object : valueList) {
				BulkEditAction action= new SimpleBulkEditAction(attribute, selection, object);
				actions.add(action);
			}
		}
		return actions;
	}
}
