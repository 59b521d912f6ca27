/*
 * Hosts a content-only InlineWorkItemEditor for a work item working copy, forwards OK, cancel and
 * dirty state to it, and reports the outcome through callbacks. postCreate builds the editor from
 * the stored parameters and listens on the "workitem/editorChanged" topic so onEditorLoaded fires
 * once for this working copy. handleOk records the changed attributes before delegating, and
 * hidePreviewEditor later passes them to onClose with a WorkItemInfo, or passes nulls for a new
 * work item. hidePreviewEditor and destroy both release the working copy, and the field is cleared
 * so the release happens at most once.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

public class InlineWorkItemContent extends _Widget implements _Templated {

	public interface IResultCallback extends IJSFunction {
		/**
		 * changedAttributes is whatever handleOk last captured; info and changedAttributes are
		 * both null when the working copy is a new work item.
		 */
		void invoke(WorkItemInfo info, WorkItemProxy.Attribute[] changedAttributes);
	}

	public static class InlineWorkItemContentParameters extends _WidgetParameters {
		public String heightHint;
		public _Widget parentWidget;
		public WorkItemProxy workingCopy;
		public IResultCallback onClose;
		public IEditorLoadedCallback onEditorLoaded;
		public IOkEnablementCallback okEnabled;
		public String presentation; 
		public boolean bidiSupport;
		public boolean alwaysRefresh;
	}

	public static class WorkItemInfo {
		public String itemId;
		public int workItemId;
		public String description;
	}
	
	public interface IEditorLoadedCallback extends IJSFunction {
		void onEditorLoaded();
	}

	public interface IOkEnablementCallback extends IJSFunction {
		void okEnabled(boolean isEnabled);
	}
	
	@InitializeInPrototype
	protected String templateString= "<div dojoAttachPoint='_contentArea'></div>"; //$NON-NLS-1$

	private Node _contentArea;
	private String _heightHint;
	private WorkItemProxy _workingCopy;
	private IResultCallback _onClose;
	private IEditorLoadedCallback _onEditorLoaded;
	private IOkEnablementCallback _okEnabled;
	private String _presentation;
	private boolean _bidiSupport;
	private boolean _alwaysRefresh;
	private InlineWorkItemEditor _inlineWorkItemEditor;
	private WorkItemProxy.Attribute[] _changedAttributes;
	private dojo.SubscribeHandle _eventHandle;

	public InlineWorkItemContent(InlineWorkItemContentParameters parameters) {
		_heightHint= parameters.heightHint;
		_workingCopy= parameters.workingCopy;
		_onClose = parameters.onClose;
		_onEditorLoaded = parameters.onEditorLoaded;
		_okEnabled = parameters.okEnabled;
		_presentation = parameters.presentation;
		_bidiSupport = parameters.bidiSupport;
		_alwaysRefresh = parameters.alwaysRefresh;
	}

	public void postCreate() {
		super.postCreate();

		InlineWorkItemEditor.InlineWorkItemEditorParameters contentParams = new InlineWorkItemEditor.InlineWorkItemEditorParameters();
		contentParams.workItemId = _workingCopy.getId();
		contentParams.parentWidget = this;
		contentParams.isContentOnly = true;
		contentParams.heightHint = _heightHint;
		contentParams.presentation = _presentation;
		contentParams.bidiSupport = _bidiSupport;
		contentParams.alwaysRefresh = _alwaysRefresh;
		
		InlineWorkItemEditor content = new InlineWorkItemEditor(contentParams);
		dojo.style(content.domNode, "marginLeft", "0em"); //$NON-NLS-1$ //$NON-NLS-2$
		dojo.style(content.domNode, "width", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
		
		_contentArea.appendChild(content.domNode);
		// The listener compares the first topic argument to this working copy by identity and
		// unsubscribes itself on the first match, so onEditorLoaded runs at most once even if the
		// editor reports changes again.
		_eventHandle = dojo.subscribe("workitem/editorChanged", this, new dojo.ITopicListener() { //$NON-NLS-1$
			public void topicInvoked(Object... args) {
				if (args.length > 0 && args[0] == _workingCopy) {
					dojo.unsubscribe(_eventHandle);
					_eventHandle = null;
					if (_onEditorLoaded != null) {
						_onEditorLoaded.onEditorLoaded();
					}
				}
			}
		});
		_inlineWorkItemEditor = content;
	}
	
	/**
	 * Convert the changeAttributes map of attributes to an array of attributes
	 */
	public WorkItemProxy.Attribute[] getChangedAttributes() {
		JSMap<Object> changedAttributes = _workingCopy.changedAttributes;
		
		WorkItemProxy.Attribute[] result = new WorkItemProxy.Attribute[] {};
		// Each property name of the working copy's changedAttributes map contributes its value
		// once, so an empty map gives an empty array.
		String[] propertyNames = Properties.getPropertyNames(changedAttributes);
		for (int i = 0; i < propertyNames.length; i++) {
			JSArrays.push(result, changedAttributes.get(propertyNames[i]));
		}
		
		return result;
	}
	public void handleOk(Event event) {
		// The attributes are captured before the editor handles OK, so the array reflects the
		// changes present when OK was pressed.
		this._changedAttributes = getChangedAttributes();
		this._inlineWorkItemEditor._handleBottomOkClicked(event);
	}

	public void setIsDirty(boolean isDirty) {
		if (_inlineWorkItemEditor != null) {
			_inlineWorkItemEditor.setIsDirty(isDirty);
		}
	}

	public void handleCancel(Event event) {
		this._inlineWorkItemEditor._handleBottomCancelClicked(event);
	}

	public void hidePreviewEditor() {
		if (_workingCopy == null){
			return;
		}
		
		// Only an existing work item gets a WorkItemInfo built from its ids and label; a new one
		// reports null info and null attributes.
		if (!_workingCopy.isNewWorkItem()) {
			WorkItemInfo info = new WorkItemInfo();
			info.itemId = _workingCopy.getItemId();
			info.workItemId = _workingCopy.getId();
			info.description = getWorkItemLabel(_workingCopy);
			this._onClose.invoke(info,this._changedAttributes);
		} else {
			this._onClose.invoke(null,null);
		}
		_releaseWorkingCopy();
	}
	

	private String getWorkItemLabel(WorkItemProxy proxy) {
		// Build the label, but check for content in the work item summary first
		String summaryContent = proxy.getSummaryContent();
		// With id 42 and summary content "Fix login", the label is "42: Fix login"; null or empty
		// summary content falls back to getSummaryLabel.
		if (summaryContent != null && summaryContent.length() > 0) {
			return JSStrings.substitute("${0}: ${1}", proxy.getId() + "",summaryContent); //$NON-NLS-1$ //$NON-NLS-2$
		} 
		return proxy.getSummaryLabel();
	}


	/**
	 * parentParms is not used; the dirty flag is passed straight through as the OK button
	 * enablement.
	 */
	public void setSaveEnabled(Object parentParms, boolean isDirty) {
		if (this._okEnabled != null) {
			this._okEnabled.okEnabled(isDirty);
		}
	}

	private void _releaseWorkingCopy() {
		// Clearing the field after decrementUseCount makes a second call a no-op, so
		// hidePreviewEditor followed by destroy lowers the use count only once.
		if (_workingCopy!=null) {
			_workingCopy.decrementUseCount(true);
			_workingCopy = null;
		}
	}
	
	
	/**
	 * Clean up resources
	 */
	public void destroy(boolean preserveDom) {
		_releaseWorkingCopy();
		if (_inlineWorkItemEditor != null) {
			_inlineWorkItemEditor.destroy(preserveDom);
			_inlineWorkItemEditor= null;
		}
		// The handle is still set only if the editor never reported loaded for this working copy,
		// so the subscription is removed here.
		if (_eventHandle != null) {
			dojo.unsubscribe(_eventHandle);
			_eventHandle = null;
		}
		super.destroy(preserveDom);
	}


}
