/*
 * Shows a read-only progress display for a work item. postCreate starts three asynchronous
 * lookups: the progress figures, whether the item's type is top level, and the project area's
 * complexity attribute. Each lookup writes its result into a shared ScopeVariable, and an Await
 * condition waits until enough of them have arrived before rendering. When ready, a
 * ProgressLabelProvider2 reads its parameters from those variables and fills the progress bar,
 * hours and quality attach points. Every lookup reports failures to onError, and destroy sets a
 * flag so that a late render is skipped.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.client.internal.IComplexityAttribute;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.ProjectConfiguration;
import com.ibm.team.apt.web.client.internal.dto.WorkItemProgressDTO;
import com.ibm.team.apt.web.client.internal.progress.DTOBasedProgressInformation;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.view.widgets.ProgressBar;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class ProgressAttributePart extends AbstractAttributePart implements _Templated {
	
	/**
	 * The dijit _Templated mixin loads this widget's markup from the module URL built here.
	 */
	@InitializeInPrototype
	private final String /*dijit/_TemplatedMixin.templatePath*/ templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/parts/templates/ProgressAttributePart.html");
	
	public ProgressAttributePart(AbstractAttributePart_Params params) {
		super(params);
	}
	
	/* "private" */ protected boolean fIsDestroyed = false;
	/* "private" */ protected ProgressBar fProgressBar;
	
	// template attach points
	protected HTMLElement ftProgressBar;
	protected HTMLElement ftProgressHours;
	protected HTMLElement ftProgressQuality;
	
	@Override
	public void /*AbstractAttributePart.*/ postCreate() {
		super.postCreate();
		
		// The callbacks below write these holders, and both the Await condition and the parameter
		// provider read them; null means the result has not arrived.
		final ScopeVariable<IProgressInformation> progressInformation = new ScopeVariable<IProgressInformation>(null);
		final ScopeVariable<Boolean> isTopLevelItem = new ScopeVariable<Boolean>(null);
		final ScopeVariable<IComplexityAttribute> complexityAttribute = new ScopeVariable<IComplexityAttribute>(null);
		// This flag is tracked separately because the attribute value itself may be null (the
		// parameter provider handles that case), so null cannot also mean "not arrived".
		final ScopeVariable<Boolean> complexityAttributeCallbackFinished = new ScopeVariable<Boolean>(false);
		
		// For a new item this callback runs at once with placeholder progress built from a null
		// DTO.
		getWorkItemProgress(new IFuture.IResultCallback<IProgressInformation>() {
			@Override
			public void /*IResultCallback.*/ call(IProgressInformation result) {
				progressInformation.value = result;
			}
		});
		
		// For a new item getWorkItemType never calls back, so isTopLevelItem stays null.
		getWorkItemType(new IFuture.IResultCallback<Boolean>() {
			@Override
			public void /*IResultCallback.*/ call(Boolean result) {
				isTopLevelItem.value = result;
			}
		});
		
		getComplexityAttribute(new IFuture.IResultCallback<IComplexityAttribute>() {
			@Override
			public void /*IResultCallback.*/ call(IComplexityAttribute result) {
				complexityAttribute.value = result;
				complexityAttributeCallbackFinished.value = true;
			}
		});
		
		// new work items have no type information to wait for
		Await.ICondition condition = new Await.ICondition() {
			@Override
			public boolean /*ICondition.*/ evaluate() {
				// Rendering is ready when progress and the complexity lookup have both reported;
				// saved items also need the top-level flag, which new items never receive.
				boolean condition = (progressInformation.value != null && complexityAttributeCallbackFinished.value);
				if (!fWorkingCopy.isNew()) {
					condition = condition && (isTopLevelItem.value != null);
				}
				return condition;
			}
		};
		// The rendering below runs once the condition above is satisfied.
		Await.condition(condition, "progressAndWorkItemTypeInformation", new Window.IDeferredRunnable() {
			@Override
			public void /*IDeferredRunnable.*/ run() {
				// The part may have been destroyed while the lookups were pending, and building a
				// ProgressBar then would target removed nodes.
				if (fIsDestroyed) return;
				
				AbstractProgressLabelProvider.LabelProviderOptions labelProviderArgs = new AbstractProgressLabelProvider.LabelProviderOptions(
							new AbstractProgressLabelProvider.IParamaterProvider() {
					public String /*IParamaterProvider.*/ getParameter(String parameterName) {
								if (parameterName == "topLevelWorkItemType") {
									// A new item yields the string "null" here, because
									// isTopLevelItem is never set; a saved top-level item yields
									// "true".
									return "" + isTopLevelItem.value;
								}
								else {
									// Without a complexity attribute, every parameter other than
									// topLevelWorkItemType resolves to null.
									if (complexityAttribute.value == null) {
										return null;
									}
									else if (parameterName == "complexityLabel") {
										return complexityAttribute.value.getLabel();
									}
									else if (parameterName == "complexityUnit") {
										return complexityAttribute.value.getUnit();
									}
									else return null;
								}
							}
						});
				IProgressLabelProvider labelProvider = new ProgressLabelProvider2(labelProviderArgs);
				// The bar is kept in a field so that destroy can tear it down.
				fProgressBar = new ProgressBar(ProgressBar.constructorArgs(progressInformation.value, labelProvider, null, null), ftProgressBar);
				
				// The text nodes replace whatever the attach points held before.
				parser.replaceChildren(ftProgressHours, dojo.doc.createTextNode(labelProvider.getProgressText(progressInformation.value)));
				parser.replaceChildren(ftProgressQuality, dojo.doc.createTextNode("Estimated: " + labelProvider.getQualityText(progressInformation.value)));
			}
		});
	}
	
	@Override
	public void /*Widget.*/ destroy(boolean /*optional*/ preserveDom) {
		// fProgressBar is still null if destroy runs before the data arrives.
		if (fProgressBar != null) {
			fProgressBar.destroy(preserveDom);
		}
		
		super.destroy(preserveDom);
		// A pending Await body checks this flag and skips rendering.
		fIsDestroyed = true;
	}
	
	/**
	 * The part is display only, so the read-only state changes nothing and getValue has no value
	 * to report.
	 */
	@Override
	public void /*AbstractAttributePart.*/ setReadOnly(boolean isReadOnly) {
	}
	
	@Override
	public Object /*AbstractAttributePart.*/ getValue() {
		return null;
	}
	
	public String /*AbstractAttributePart.*/ getLabel() {
		return "Progress:";
	}
	
	public String /*AbstractAttributePart.*/ getDefaultLabel() {
		return getLabel();
	}
	
	/**
	 * Resolves in two steps: it loads the work item from the item store, then loads that item's
	 * type, then reports isTopLevel. For a new item it returns without calling back, and the Await
	 * condition allows for that.
	 */
	private void getWorkItemType(final IFuture.IResultCallback<Boolean> onWorkItemType) {
		if (!fWorkingCopy.isNew()) {
			// Captured so the nested callbacks can refer to this part when binding onError.
			final ProgressAttributePart attributePart = this;
			IUIItemHandle<IWorkItem> itemHandle = UIItemHandle.itemHandleFrom(ItemType.WorkItem, fWorkingCopy.getItemId());
			IFuture<IWorkItem, Object> onItem = new Future();
			onItem.setErrCallback(Functions.<IFuture.IResultCallback<Object>>getFunction(attributePart, "onError"));
			onItem.setCallback(new IFuture.IResultCallback<IWorkItem>() {
				@Override
				public void /*IResultCallback.*/ call(IWorkItem result) {
					IUIItemHandle<IWorkItemType> itemTypeHandle = result.getWorkItemType();
					IFuture<IWorkItemType, Object> onItemType = new Future();
					onItemType.setErrCallback(Functions.<IFuture.IResultCallback<Object>>getFunction(attributePart, "onError"));
					onItemType.setCallback(new IFuture.IResultCallback<IWorkItemType>() {
						@Override
						public void /*IResultCallback.*/ call(IWorkItemType result) {
							onWorkItemType.call(result.isTopLevel());
						}
					});
					PlanningClient2.getInstance().getItemStore().withItem(itemTypeHandle, onItemType);			
				}
			});
			
			PlanningClient2.getInstance().getItemStore().withItem(itemHandle, onItem);
		}
	}
	
	/**
	 * A new item gets progress built from a null DTO; a saved item fetches a WorkItemProgressDTO.
	 * Both paths pass -1, -1 unchanged as the first two constructor arguments.
	 */
	private void getWorkItemProgress(final IFuture.IResultCallback<IProgressInformation> onWorkItemProgress) {
		if (fWorkingCopy.isNew()) {
			onWorkItemProgress.call(new DTOBasedProgressInformation(-1, -1, null));
			return;
		}
		IUIItemHandle<IWorkItem> itemHandle = UIItemHandle.itemHandleFrom(ItemType.WorkItem, fWorkingCopy.getItemId());
		
		IFuture<WorkItemProgressDTO, TeamRepositoryException> onProgress = new Future();
		onProgress.setErrCallback(Functions.<IFuture.IResultCallback<TeamRepositoryException>>getFunction(this, "onError"));
		onProgress.setCallback(new IFuture.IResultCallback<WorkItemProgressDTO>() {
			@Override
			public void /*IResultCallback.*/ call(WorkItemProgressDTO result) {
				onWorkItemProgress.call(new DTOBasedProgressInformation(-1, -1, result));
			}
		});
		
		PlanningClient2.getInstance().fetchWorkItemProgress(itemHandle, onProgress);
	}
	
	/**
	 * Goes through the cached ProjectConfigurationUtil for the project area, so parts in the same
	 * area share one configuration and one pending fetch.
	 */
	private void getComplexityAttribute(final IFuture.IResultCallback<IComplexityAttribute> onComplexityAttribute) {
		IUIItemHandle<IProjectArea> projectAreaHandle = UIItemHandle.itemHandleFrom(ItemType.ProjectArea, fWorkingCopy.getProjectAreaItemId());
		IFuture<ProjectConfiguration, Object> onProjectConfiguration = new Future();
		onProjectConfiguration.setErrCallback(Functions.<IFuture.IResultCallback<Object>>getFunction(this, "onError"));
		onProjectConfiguration.setCallback(new IFuture.IResultCallback<ProjectConfiguration>() {
			@Override
			public void /*IResultCallback.*/ call(ProjectConfiguration result) {
				onComplexityAttribute.call(result.getComplexityAttribute());
			}
		});
		ProjectConfigurationUtil.getInstance(projectAreaHandle).withProjectConfiguration(onProjectConfiguration);
	}
	
	/**
	 * Any failed lookup lands here and replaces the whole widget's content with a message. The
	 * failed lookup's variable stays unset, so the Await condition stays false and rendering never
	 * overwrites this message.
	 */
	private void onError(Object error) {
		// TODO error handling
		Console.log(error);
		dojo.addClass(this.domNode, "error");
		parser.replaceChildren(this.domNode, dojo.doc.createTextNode("Loading Progress Failed"));
	}
}
