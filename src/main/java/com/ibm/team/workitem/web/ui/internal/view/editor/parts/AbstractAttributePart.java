package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.PresentationDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ExceptionHelper;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.client.internal.WorkItem;
import com.ibm.team.workitem.web.ui.internal.EditorPresentation;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;

/**
 * Base for parts that edit one attribute of a working copy. Topic subscriptions and work item
 * listeners are taken in the constructor and must be released through destroy.
 */
public abstract class AbstractAttributePart extends _Widget
{
	public static class AbstractAttributePartParams extends _WidgetParameters
	{
		public WorkItemProxy workingCopy;
		public PresentationDTO presentation;
		public WorkItemEditor parentController;
		
		public UIItemDTO[] values;
		public UIItemDTO attributeValue;
		public String attributeId;
		public String attributeLabel;
	}
	
	private static class EditablePropertiesChangedEvent
	{
		public WorkItemProxy workingCopy;
		public String attributeId;
	}
	
	
	// The parts need to know the ID of the attribute they are editing.
	protected final String _attributeId;
	
	// The work item proxy currently being edited. This is coming from the work item cache.
	// Parts will never need to modify the cache-level model directly anyway,
	// they will use the _workItem member instead.
	private final WorkItemProxy _proxy;
	
	// The combined view of message catalogs and presentation information
	private final EditorPresentation _presentation; 
	
	// Representation of the work item's domain model, optimized for manipulation by IAttributePart instances.
	private final WorkItem _workItem;
	
	// Subscribe handles that we need to manage
	private WindowContext.DestroyableSubscribeHandle _readOnlyListenerHandle;
	private WindowContext.DestroyableSubscribeHandle _editPropsChangedSubscribeHandle;
	
	// These handle allow removal of the listener from the work item copy.
	private IListenerHandle _attributeChangeHandle;
	private IListenerHandle _dependencyChangeHandle;
	
	/**
	 * Whether the use of this part was disallowed by the presentation configuration.
	 */ 
	private final boolean _isPresentationReadOnly;
	
	public AbstractAttributePart(final AbstractAttributePartParams params)
	{
 		super(params);
		this._attributeId = params.attributeId;
		this._proxy = params.workingCopy;
		this._presentation = new EditorPresentation(params.presentation);
		this._workItem = new WorkItem(this._proxy);
		
		// The presentation read-only flag is fixed for the life of the part; later read-only
		// changes can only add to it, never clear it.
		this._isPresentationReadOnly = getBooleanProperty(PresentationProperty.READ_ONLY);
		
		
		// Update the read only state whenever it is switched.
		dojo.ITopicListener readOnlyChangeListener = new dojo.ITopicListener()
		{
			public void topicInvoked(Object... args)
			{
				_internalHandleReadOnlyPropertyChanged();
			}
		};
		this._readOnlyListenerHandle = new WindowContext.DestroyableSubscribeHandle();
		this._readOnlyListenerHandle.subscribeHandle = dojo.subscribe("workitem/readonly/changed", this,  readOnlyChangeListener);
		
		
		// Refresh the value set when the editable properties of an attribute change.
		dojo.ITopicListener editPropertiesChangeListener = new dojo.ITopicListener()
		{
			public void topicInvoked(Object... args)
			{
				_internalHandleValueSetChanged((EditablePropertiesChangedEvent) args[0]);
			}
		};
		this._editPropsChangedSubscribeHandle = new WindowContext.DestroyableSubscribeHandle();
		this._editPropsChangedSubscribeHandle.subscribeHandle = dojo.subscribe("rtc/workitems/editableProperties/changed", this, editPropertiesChangeListener);
		
		// Functions.getFunction binds by method name, so renaming handleAttributeValueChanged or
		// handleAttributeDependencyChanged in a subclass breaks the binding without any compile
		// error.
		this._attributeChangeHandle = this._workItem.addAttributeChangedListener(this._attributeId, (IAttributeListener) Functions.getFunction(this, "handleAttributeValueChanged"));
		this._dependencyChangeHandle =  this._workItem.addDependencyChangedListener(this._attributeId, (IAttributeListener) Functions.getFunction(this, "handleAttributeDependencyChanged"));
	}
	
	/**
	 * Called whenever the value or representation of the attribute has changed. 
	 */
	protected abstract void handleAttributeValueChanged(IAttributeListener.AttributeChangeEvent args);
	
	/**
	 * Invoked when an attribute on which this attribute depends changes.
	 */
	protected abstract void handleAttributeDependencyChanged(IAttributeListener.AttributeChangeEvent args);
	
	/**
	 * Invoked with the new value set of the attribute.
	 */
	protected abstract void handleValueSetChanged(UIItemDTO[] args);
	
	
	/**
	 * Invoked whenever the "readOnly" state of the attribute changes.
	 * @param readOnly
	 * Boolean flag indicating the current read only state of the editor.
	 */
	public abstract void setReadOnly(boolean readOnly);
	

	/**
	 * This method is here to provide a degree of type independence. With this, we can avoid needing
	 * to know at compile time what will be returned by this part.
	 * 
	 * The returned value should be in the format expected by setValue.
	 * 
	 */
	protected Object getValue()
	{
		return this._workItem.getValue(this._attributeId);
	}
	
	/**
	 * @return
	 * the human readable String that may be used to show the value in the screen. 
	 * To be used by non-text-based parts.
	 */
	protected String getValueRepresentation()
	{
		return this._workItem.getLabel(this._attributeId);
	}
	
	/**
	 * Use this method to set the value of the attribute.
	 * @param val
	 * The new value to be set.
	 */
	protected void setValue(Object val)
	{
		this._workItem.setValue(this._attributeId, val);
	}
	
	/**
	 * 
	 * Use this method to set the representation of the attribute. 
	 * The represenatation is not validated here, so be sure to only pass things which you know are valid.
	 * @param repr
	 * The new String representation to be set in the Editor.
	 */
	protected void setValueRepresentation(String repr)
	{
		this._workItem.setLabel(this._attributeId, repr);
	}
	
	protected UIItemDTO[] getValueSet()
	{
		// Returns the value set already held by the work item; use triggerValueSetReload to fetch
		// a fresh one.
		return this._workItem.getCurrentValueSet(this._attributeId).valueSet;
	}
	
	protected String getAttribtueLabel()
	{
		return this._presentation.getAttributeLabel();
	}
	
	protected WorkItemProxy getWorkItemCopy()
	{
		return this._proxy;
	}
	
	/**
	 * Asynchronous. The result reaches handleValueSetChanged later; a failure is only logged, so
	 * the part keeps showing its previous value set.
	 */
	protected void triggerValueSetReload()
	{
		ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]> success = new ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]>(){
			public void invoke(UIItemDTO[] result) {
				AbstractAttributePart.this.handleValueSetChanged(result);			
			}
		};
		// error
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> failure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>(){
			public void invoke(TeamRepositoryExceptionData data) {
				ExceptionHelper.logTRException("Problem fetching value set", data);
			}
		};
		this._workItem.getValueSet(this._attributeId, new ServiceResponseHandler(success, failure));
	}
	
	protected WorkItem getWorkItem()
	{
		return this._workItem;
	}
	
	protected IStatus validate()
	{
		return this._workItem.validate(this._attributeId);
	}
	
	protected void _internalHandleReadOnlyPropertyChanged()
	{
		// Read-only if either the presentation disallows editing or the work item reports the
		// attribute as read-only.
		boolean isReadOnly = this._isPresentationReadOnly || this._workItem.isReadOnly(this._attributeId);
		setReadOnly(isReadOnly);
	}
	
	protected void _internalHandleValueSetChanged(EditablePropertiesChangedEvent event)
	{
		// The topic is published for every part, so events for another working copy or another
		// attribute are ignored. The event carries no values itself; the value set is read from
		// the work item.
		if(event.workingCopy != this._workItem.getProxy() ||
		   event.attributeId != this._attributeId)
		{
			return;
		}
		
		handleValueSetChanged(getValueSet());
	}
	
	protected boolean getBooleanProperty(PresentationProperty key)
	{
		return this._presentation.getBooleanProperty(key);
	}
	
	@Override
	public void destroy(boolean preserveDom)
	{
		// Each handle is released once and then nulled, so calling destroy twice does not release
		// anything again.
		if(this._attributeChangeHandle != null)
		{
			this._attributeChangeHandle.destroy();
			this._attributeChangeHandle = null;
		}
		
		if(this._dependencyChangeHandle != null)
		{
			this._dependencyChangeHandle.destroy();
			this._dependencyChangeHandle = null;
		}
		if(this._readOnlyListenerHandle != null)
		{
			this._readOnlyListenerHandle.destroy(preserveDom);
			this._readOnlyListenerHandle = null;
		}
		if(this._editPropsChangedSubscribeHandle != null)
		{
			this._editPropsChangedSubscribeHandle.destroy(preserveDom);
			this._editPropsChangedSubscribeHandle = null;
		}
		
		// The listeners and subscriptions are detached before the widget itself is destroyed.
		super.destroy(preserveDom);
	}

}
