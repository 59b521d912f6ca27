package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Stub type: the native methods have no Java body, and the constructor only forwards the
 * parameters to AbstractEditor.
 */
@Stub
public class InlineWorkItemEditor extends AbstractEditor {

	public static class InlineWorkItemEditorParameters extends AbstractEditorParameters {
		public String heightHint;
		public int workItemId;
		public _Widget parentWidget;
		// true if the editor should be without the maximize, close buttons or the trim
		public boolean isTrimless;
		/**
		 * These flags choose which save button bars the editor shows.
		 */
		public boolean isShowingBottomSaveButtons;
		public boolean isShowingTopSaveButtons;
		// a hidden submitparameter specifying if the editor is rendered without the trim/widget layers
		public boolean isContentOnly;
		public boolean isShowingTopCloseButton;
		
		public String presentation;
		
		public boolean bidiSupport;
		public boolean alwaysRefresh;
	}

	
	public InlineWorkItemEditor(InlineWorkItemEditorParameters parameters) {
		super(parameters);
	}

	public native void setIsDirty(boolean isDirty);

	public native void _handleBottomOkClicked(Event e);

	public native void _handleBottomCancelClicked(Event event);
}
