/*
 * A templated Dojo widget showing a status message, a read-only list of labels, and a button that
 * opens the queries view. The constructor copies the three parameters into private fields, and
 * postCreate uses them. It binds the status to a text node, builds the list into the page content
 * element and wires both click handlers. startup then puts focus on the button. Clicking a link in
 * the list or the button fires onNavigateAway so the parent view can react.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.similarity;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ArtifactList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Defaults;
import com.ibm.team.rtc.foundation.web.util.HTMLUtil;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.ActionMessages;

/**
 * The contents of the hover for a SimilarityQueryAction.
 */
public class SimilarityQueryDialog extends _Widget implements _Templated {
    
	/**
	 * Parameter holder whose native setters each assign one field on the underlying object and
	 * return it, so calls can be chained before it is passed to the constructor.
	 */
	public static class SimilarityQueryDialogParams extends _WidgetParameters {
		public IBindableList<ILabel> values;
		public IBindable<Status> status;
		public CallBacks.INoArgsCallback showInQueriesView;
		
		public native SimilarityQueryDialogParams values(IBindableList<ILabel> values) /*-{
			this.values = values;
			return this;
		}-*/;
		public native SimilarityQueryDialogParams status(IBindable<Status> status) /*-{
			this.status = status;
			return this;
		}-*/;
		public native SimilarityQueryDialogParams showInQueriesView(CallBacks.INoArgsCallback showInQueriesView) /*-{
			this.showInQueriesView = showInQueriesView;
			return this;
		}-*/;
	}
	
	/**
     * Allows the parent view to listen for navigation events and do something with the event (e.g., clean up)
     */
	public EventSource<Void> onNavigateAway = new EventSource<Void>();
	
    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/actions/similarity/templates/SimilarityQueryDialog.html");
    
    private Class<ActionMessages> _messages = ActionMessages.class;
	private HTMLElement _statusContainer;
	private HTMLElement _pageContent;

	private HTMLElement _showInQueriesButton;
	private IBindableList<ILabel> _values;	
	private IBindable<Status> _status;
	private CallBacks.INoArgsCallback _showInQueriesView;
	
	/**
	 * Only stores the parameters; nothing is bound or rendered until postCreate.
	 */
	public SimilarityQueryDialog(SimilarityQueryDialogParams parms) {
		this._status = parms.status;
		this._values = parms.values;
		this._showInQueriesView = parms.showInQueriesView;
	}
	
	public void postCreate() {
		super.postCreate();
	  	// Each status change replaces whatever the container holds with one text node of the
	  	// message, since Position.only clears existing children. The binding is owned so it is
	  	// released with the widget.
	  	own(new IDestroyable[] {Bindings.bindWithHandler(_status, new Bindings.IHandler<Status>() {
        	public void handle(Status t) {
        		dojo.place(dojo.doc.createTextNode(t.getMessage()), _statusContainer, dojo.Position.only);
        	}
    	})});
        // The list is read-only and owned by this widget. Its root node is taken next so that a
        // single handler can watch clicks anywhere in the list.
        final AbstractView valuesView =  own(new AbstractView[] {ArtifactList.<ILabel>create(_pageContent)
    			.values(_values)
    			.readOnly(new Bindable<Boolean>(true))
    			.renderer(Defaults.renderer())
    			.bind()
    			.getView()})[0];
        final HTMLElement listView = valuesView.domNode;
		
		connect(listView, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Only a click whose own target is an anchor counts as navigation, and clicks on
				// other list content fire nothing.
				if (HTMLUtil.is(event.target, HTMLTags.A)) {
					onNavigateAway.fire(null);
				}
			}
		});
		connect(_showInQueriesButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Stopping the event cancels the button's default action and propagation. The
				// queries view callback runs before listeners learn of the navigation.
				dojo.stopEvent(event);
				_showInQueriesView.invokeCallback();
				onNavigateAway.fire(null);
			}
		});	
					
	}
	
	public void startup() {	
		super.startup();
    	// Focus is set here rather than in postCreate so it happens once the widget has been
    	// started.
    	_showInQueriesButton.focus();
    }
	
}
