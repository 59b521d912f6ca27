/*
 * Shows read-only rich text taken from the "richText" entry of the modifiers map inside a
 * templated div. The constructor stores the modifiers and working copy. postCreate then cleans the
 * HTML, builds a span from it, puts that span in the value div and links anchor pop-ups. It keeps
 * the pop-up widgets those links create so uninitialize can destroy them.
 */
package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.ui.internal.view.editor.EditorUtil;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;

@ImplementationRequires({"jazz.util.html","dojo.html"})
public class StaticRichTextWidget extends _Widget implements _Templated {
	@InitializeInPrototype
	public String templateString = "<div class=\"StaticRichTextWidget\"><div dojoAttachPoint=\"_valueDIV\" class=\"StaticRichText GreyLabel\"></div></div>";
	private HTMLElement _valueDIV;
	public JSMap<String> _modifiers = null;
	private WorkItemProxy  _workItem;

	public static class LayoutHints{
		public boolean isWide;
		public boolean mustBeWide;
		public boolean hideLabel;

		public LayoutHints(boolean isWide, boolean mustBeWide, boolean hideLabel){
			this.isWide = isWide;
			this.mustBeWide = mustBeWide;
			this.hideLabel = hideLabel;
		}
	}
	public LayoutHints layoutHints = null ;

	public WorkItemEditor parentController;  // used for looking up attachment info

	public _Widget[] _childWidgets=null;


	public static class StaticRichTextWidgetParams extends _WidgetParameters {
		public JSMap<String> _modifiers;
		public WorkItemProxy workingCopy;
	}


	@Inline("/<br\\/>/gi")
	native private static String getReg();

	@Inline("'</span><br\\/><span>'")
	native private static String getReplacement();

	public StaticRichTextWidget(StaticRichTextWidgetParams params){
		_modifiers = params._modifiers;
		_workItem = params.workingCopy;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Hints are set only here, so layoutHints stays null until postCreate runs; they ask for a
		// wide layout, not a forced one, and a hidden label.
		layoutHints = new LayoutHints(true, false, true);
		
		String origTextHtml = _modifiers.get("richText");
		// A null, undefined or empty value renders nothing and leaves _childWidgets null.
		if (origTextHtml != null && origTextHtml!=JSConstants.UNDEFINED && origTextHtml!=""){
			HTMLElement span = getSafeTextSpan(origTextHtml, this);
			parser.replaceChildren(getValueDIV(), span);
			_childWidgets=EditorUtil.linkAnchorPopUps(span,_workItem);
		}
	}
	
	public static HTMLElement getSafeTextSpan(String origTextHtml, _Widget widgetInstance) {
		String textHtml = EditorUtil.cleanRawValue(origTextHtml);
		// IE 8 needs the line breaks to sit between separate spans
		if(dojo.isIE == 8){
			// Wraps the text so each br ends one span and starts another; for example "a<br/>b"
			// becomes "<span>a</span><br/><span>b</span>".
			textHtml = "<span>" + textHtml.replace(getReg(), getReplacement()) + "</span>";
		}
		HTMLElement span = EditorUtil.getSafeTextSpan(textHtml, widgetInstance, JSConstants.UNDEFINED, JSConstants.UNDEFINED);
		return span;
	}

   public Object getAttachmentInfo(int number){
     // Hands the lookup to parentController when it is set.
     if (parentController!=null && parentController!=JSConstants.UNDEFINED)
       return parentController.getAttachmentInfo(number);
     // Returns null when no parent controller is set.
     return null;
   }

	public void clearChildWidgets(){
		if (_childWidgets!=null) {
			for(int i=0;i<_childWidgets.length;i++) { 
				// Destroys only real entries, but every slot is nulled.
				if (_childWidgets[i]!=null && _childWidgets[i]!=JSConstants.UNDEFINED) _childWidgets[i].destroy(false);
				_childWidgets[i]=null;
			}
			// An empty array makes a later call loop zero times.
			_childWidgets=new _Widget[0];
		}
	}

	@Override
	public void uninitialize() {
		// Child widgets are destroyed before the superclass teardown runs.
		clearChildWidgets();
		super.uninitialize();
	}
	
	public HTMLElement getValueDIV(){ return _valueDIV; };
}
