/*
 * Builds the links section of the work item editor: a toolbar dropdown of endpoint actions that
 * opens a dialog for adding references, and a list of existing references grouped into one section
 * per endpoint type. A LinksPresentationModel supplies the actions, the default action and the
 * sorted endpoints. createView adapts those sorted endpoints into parallel header, read-only and
 * reference-section lists for the list view, and pushes removals made in a section back into the
 * work item's references. Every model, binding and listener is owned by one Destroyable that the
 * returned widget owns, so destroying the widget releases them all.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ActionDropdown;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ArtifactMultiList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.NonAttributePresentation;

/**
 * This is the widget that houses the component parts of the end point editor in RTC.
 * 
 * It is composed of a number of different sub widgets and their associated models.
 *
 */
public class LinksPresentation extends NonAttributePresentation {
	
	public LinksPresentation() {
	}	
	
	/**
	 * @param context
	 * @param params
	 * @param domNode The node to attach this widget to
	 * @return a new Widget
	 */
	@Override
	public _Widget createView(WorkItemEditorPresentation.InstantiateContext context,
			AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
		// Collects the model, bindings and listeners created below; it is handed to the widget at
		// the end so their lifetime matches the view's.
		final Destroyable destroyables = new Destroyable();
		final WorkItemWorkingCopy workItem = context.editorContext.workingCopy;
		final WorkItemReferences workItemReferences = workItem.getWorkItemReferences();
		final LinksPresentationModel presentationModel =
				destroyables.own(new LinksPresentationModel(context.editorPresentation, 
						workItem.getWorkItemReferences().getTypes(),
						workItem.getLinkTypes()));
		
		final LinksWidget domNodeWidget = new LinksWidget(new LinksWidget.LinksWidgetParams(), domNode);
		ActionDropdown<IEndPointDescriptor> actionsMenu = ActionDropdown.create(domNodeWidget.toolbar);
		actionsMenu.renderer(new IRenderer<IEndPointDescriptor, MenuItem>() {
			public MenuItem render(IEndPointDescriptor t) {
				// The label comes from _getEndpointAction, and the icon comes from the endpoint's
				// sprite class.
				return (MenuItem)new MenuItem(new MenuItem.MenuItemAttrs(_getEndpointAction(t)).iconClass(Sprites.cssClassName(t.getIcon())));
			}
		})
		.values(presentationModel.getActions())
		.defaultValue(presentationModel.getDefaultAction())
		.bind();

		actionsMenu.valueChosen.addListener(new CallBacks.ICallback<IEndPointDescriptor>() {
			public void invokeCallback(IEndPointDescriptor chosenDescriptor) {
				// The dialog callback, not this listener, adds the chosen references to the work
				// item.
				_launchDialog(workItem, workItemReferences, chosenDescriptor);
			}
		});
		
		ArtifactMultiList<IReference> listView = destroyables.own(ArtifactMultiList.create(domNodeWidget.links));
		final IBindableList<IEndPointDescriptor> sortedTypes =  presentationModel.getSortedEndPoints();
		// These three lists are kept parallel to sortedTypes by the adapters below, so the same
		// index in headers, readOnly and typesMap always describes the same endpoint.
		IBindableList<IBindableList<IReference>> typesMap = new BindableList<IBindableList<IReference>>();
		IBindableList<ILabel> headers = new BindableList<ILabel>();
		IBindableList<IBindable<Boolean>> readOnly = new BindableList<IBindable<Boolean>>();
		
		destroyables.own(ListBindings.bindWithAdapter(sortedTypes, headers, new Bindings.IAdapter<IEndPointDescriptor, ILabel>() {
			public ILabel adapt(IEndPointDescriptor t) {
				ImageSource icon = t.getIcon();
				return new Label(t.getDisplayName()).iconUrl(icon.toUri());
			}
		}));
		
		destroyables.own(ListBindings.bindWithAdapter(sortedTypes, readOnly, new Bindings.IAdapter<IEndPointDescriptor, IBindable<Boolean>>() {
			public IBindable<Boolean> adapt(IEndPointDescriptor t) {
				// A section is read-only when the user may not delete references of that endpoint
				// type.
				return new Bindable<Boolean>(!t.isUserDeleteable());
			}
		}));
		
		
		destroyables.own(ListBindings.bindWithAdapter(sortedTypes, typesMap, new Bindings.IAdapter<IEndPointDescriptor, IBindableList<IReference>>(){

			public IBindableList<IReference> adapt(final IEndPointDescriptor t) {
				// Each section is a separate copy of the work item's references for this endpoint,
				// kept in step by ListBindings.bind; the separate copy lets edits made through the
				// list view be told apart from model updates.
				final BindableList<IReference> result = new BindableList<IReference>();
				final IBindableList<IReference> references = workItemReferences.getReferences(t);
				destroyables.own(
						ListBindings.bind(
								references
								,result
						)
				);
				destroyables.own(result.onListChanged().addListener(
						new CallBacks.ICallback<IBindableList.ChangeEvent<IReference>>() {
							public void invokeCallback(IBindableList.ChangeEvent<IReference> callbackArg) {
								// A change that came through the binding leaves result equal to
								// references, so nothing happens; only a difference, such as the
								// user deleting an entry in the view, reaches
								// workItemReferences.remove.
								if(!JDojoX.isEqual(result, references)){
									if(callbackArg.type == IBindableList.ChangeType.REMOVE){
										// Only single-element removes are propagated back, and
										// only the first removed element is used.
										assert callbackArg.count == 1;
										workItemReferences.remove(t, ((IReference[])callbackArg.elements)[0]);
									}
								}
							}
						}
				));
				
				return result;
			}
			
		}));
		
		listView
			.renderer(new IRenderer<IReference, ILabel>() {
				public ILabel render(IReference t) {
					return new Label(t.getComment()).iconUrl(t.getIconUrl()).url(t.getUrl());
				}
			})
			.headers(headers)
			.sections(typesMap)
			.readOnly(readOnly)
			.compact(new Bindable<Boolean>(false))
			.bind();

		destroyables.own(ListBindings.bindWithHandler(sortedTypes, new Bindings.IHandler<IBindableList.ChangeEvent<IEndPointDescriptor>>(){
			public void handle(IBindableList.ChangeEvent<IEndPointDescriptor> t) 
			{
				// The UAShown class is switched on while there are no endpoint types to show, and
				// off again once one arrives.
				dojo.toggleClass(domNodeWidget.domNode, "UAShown", sortedTypes.size() == 0);
			}
		}));
		// The widget now owns all the bindings, so destroying it tears down the model and
		// listeners too.
		domNodeWidget.own(destroyables);
		return domNodeWidget;
	}
	
	private String _getEndpointAction(final IEndPointDescriptor t) {
		// For example, a single-valued endpoint named Parent yields "Set Parent", and a
		// multi-valued one yields "Add Parent".
		return NLS.bind(t.isSingleValued()? "Set ${0}" : "Add ${0}",  t.getDisplayName());
	}
	
	private void _launchDialog(WorkItemWorkingCopy workItem,
			final WorkItemReferences workItemReferences,
			IEndPointDescriptor chosenDescriptor) {

		LinksDialogLauncher.launchDialog(workItem, chosenDescriptor, new LinksDialogLauncher.IDialogCallback() {
			
			public void referencesAdded(IEndPointDescriptor endPoint, IReference ... references) {
				// remove the old reference
				if (endPoint.isSingleValued() && workItemReferences.hasReferences(endPoint)) {
					workItemReferences.remove(endPoint, workItemReferences.getReferences(endPoint).at(0));
				}
				workItemReferences.add(endPoint, references);
			}
		});
	}

	/**
	 * Id of the presentation used for link  
	 * 
	 * @see NonAttributePresentation#getId()
	 */
	@Override
	public String getId() {
		// This fixed id identifies this presentation kind to the editor.
		return "com.ibm.team.workitem.kind.internal.links"; //$NON-NLS-1$
	}
}
