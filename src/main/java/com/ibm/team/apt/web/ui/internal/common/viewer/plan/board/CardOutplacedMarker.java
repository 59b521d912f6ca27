/*
 * Renders a marker span for a work-item card that shows when the entry lies outside its plan or
 * group, or is read-only in the plan, and adds a hover that lists the reasons. getHTMLElement
 * builds the element lazily and refreshGadget rebuilds it, and both go through _doRefresh.
 * _doRefresh gathers the reason HTML, picks a plan or group sprite in the colorizer's text colour,
 * and attaches a HoverPopup only when there is content. It stops before building anything for a
 * new work item.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.ui.structure.IOutplaceMessageProvider;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.ReadOnlyInPlanAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;

public class CardOutplacedMarker extends AbstractDojoObjectHTMLGadget implements IRefreshable {

	/**
	 * Used both as the marker span's class and on the hover list.
	 */
	public static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-CardOutplacedMarker";
	
	public static final String OUTPLACE_GROUP = "outplace-group";
	
	public static final String OUTPLACE_PLAN = "outplace-plan";
	
	public static final String OUTPLACED_HOVER_CLASS_NAME = "hover";

	private final IViewEntry<?> fWorkItemEntry;
	
	private final CardColorizer fCardColorizer;
	
	public static CardOutplacedMarker fromEntry(final IViewEntry<?> workItemEntry, final CardColorizer cardColorizer) {
		return new CardOutplacedMarker(workItemEntry, cardColorizer);
	}
	
	private CardOutplacedMarker(final IViewEntry<?> workItemEntry, final CardColorizer cardColorizer) {
		super();
		fWorkItemEntry = workItemEntry;
		fCardColorizer = cardColorizer;
		
	}
	
	@Override
	public HTMLElement getHTMLElement() {
		// The element is built on first request; refreshGadget rebuilds it later.
		if (fRootElement == null) {
			_doRefresh();
		}
		return fRootElement;
	}
	
	
	/**
	 * Hover content, built on first hover from the html captured in _doRefresh and reused after
	 * that.
	 */
	private HTMLElement fOutplacedMarkerContent = null;
	
	private String _createOutplacedMessageEntry(String scopeClass, String message) {
		// Only the message is escaped; scopeClass goes into the markup as is, so pass only
		// OUTPLACE_GROUP or OUTPLACE_PLAN. ("outplace-group", "a<b") gives <li
		// class="outplace-element"><div class="iconDiv outplace-group"></div>a&lt;b</li>.
		return NLS.bind("<li class=\"outplace-element\"><div class=\"iconDiv ${0}\"></div>${1}</li>", scopeClass, Html.escape(message));
	}
	
	private void _doRefresh() {
	
		emptyRootElement();
		if(_isNewWorkItem()) {
			return;
		}
		// When there is no content, the span keeps only the plan sprite and receives no "visible"
		// class or hover.
		fRootElement = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
		final OutplacedContent outplaceMessageContent = _getOutplaceMessageContent();
		fRootElement.appendChild(_getOutplacedMarker(outplaceMessageContent));
		if(outplaceMessageContent != null) {
			dojo.addClass(fRootElement, "visible");
			new HoverPopup(
					new HoverPopup.HoverPopupConstructorParameters()
						.around(new Node[]{fRootElement})
						.orientation(HoverPopup.Orientation.RIGHT)
						.createContents(new HoverPopup.ICreateContentsCallback(){

							@Override
							public Node invoke(HoverPopup hoverPopup) {
								if(fOutplacedMarkerContent == null){
									fOutplacedMarkerContent = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML(outplaceMessageContent.html ));
								}
								return fOutplacedMarkerContent;
							}})
			);
		}
	}
	
	private static class OutplacedContent {
		
		private String html;
		native OutplacedContent html(String html);
		
		private IOutplaceMessageProvider.Scope firstOutplacedScope;
		native OutplacedContent firstOutplacedScope(IOutplaceMessageProvider.Scope firstOutplacedScope);
	}
	
	/**
	 * Resolves the entry's element to an IPlanItem through getAdapter and checks whether its work
	 * item is new.
	 */
	private boolean _isNewWorkItem() {
		IPlanElement element = (IPlanElement) fWorkItemEntry.getElement();
		IPlanItem item = (IPlanItem) element.getAdapter(IPlanItem.class);
		return item.getWorkItem().isNew();
	}
	
	/**
	 * Returns GROUP only when the first reason's scope is set and is not NotInPlan; no content, a
	 * null scope or NotInPlan all give PLAN.
	 */
	private HTMLElement _getOutplacedMarker(OutplacedContent outplaceMessageContent) {
		if(outplaceMessageContent == null || outplaceMessageContent.firstOutplacedScope == null || outplaceMessageContent.firstOutplacedScope == IOutplaceMessageProvider.Scope.NotInPlan){
			return OutplacedMarker.PLAN.create(fCardColorizer.isWhiteTextColor());
		}
		return OutplacedMarker.GROUP.create(fCardColorizer.isWhiteTextColor());
	}
	
	/**
	 * Reasons for being out of place are used when the entry lacks PrimaryLocationTag; otherwise
	 * read-only reasons are used. If neither applies, html stays null and the method returns null.
	 * If a provider returns zero reasons, html is "" and the result is an empty list with a null
	 * scope, so the marker is marked visible but shows the plan sprite.
	 */
	private OutplacedContent _getOutplaceMessageContent() {
		
		String html = null;
		
		//out of plan/scope data takes precedence over read only info
		IOutplaceMessageProvider.Scope firstOutplacedScope = null;
		ReadOnlyInPlanAttribute.ReadOnlyInPlan readOnlyInPlan = _getReadOnlyInPlan();
		
		// add out of plan info
		if (!fWorkItemEntry.hasTag(PrimaryLocationTag.INSTANCE)) {
			IViewModelTransformer modelTransformer = fWorkItemEntry.getModel().getModelTransformer();
			// If the model transformer is not an IOutplaceMessageProvider, html stays null, so
			// there is no content.
			if(modelTransformer instanceof IOutplaceMessageProvider){
				IOutplaceMessageProvider outPlaceProvider = (IOutplaceMessageProvider)modelTransformer;
				IOutplaceMessageProvider.Reason[] reasons = outPlaceProvider.getOutplaceReason(fWorkItemEntry);
				html = "";
				for(int i =0 ; i < reasons.length; i++){
					// Only the first reason's scope decides which sprite is shown; later reasons
					// add list entries only.
					if(firstOutplacedScope==null){
						firstOutplacedScope = reasons[i].scope;
					}
					html += _createOutplacedMessageEntry(_getOutplacedScope(reasons[i]), reasons[i].message);
				}
			}
		}
		// add read only info
		else if (readOnlyInPlan != null && readOnlyInPlan.getReasons() != null) {
			html = "";
			for (String reason : readOnlyInPlan.getReasons()) {
				// Read-only reasons always use the plan icon class, and firstOutplacedScope stays
				// null, so the sprite is PLAN.
				html = html + _createOutplacedMessageEntry(OUTPLACE_PLAN, reason);
			}
		}
		
		
		if(html != null){
			html = "<ul class=\""+CLASS_NAME+" "+OUTPLACED_HOVER_CLASS_NAME+"\">" + html + "</ul>";
			return new OutplacedContent().html(html).firstOutplacedScope(firstOutplacedScope);
		}
		
		return null;
	}
	
	/**
	 * NotInGroup maps to the group icon class; every other scope maps to the plan icon class.
	 */
	private String _getOutplacedScope(IOutplaceMessageProvider.Reason reason) {
		if(reason.scope == IOutplaceMessageProvider.Scope.NotInGroup){
			return OUTPLACE_GROUP;
		}
		return OUTPLACE_PLAN;
	}
	
	/**
	 * Returns null when the entry's element is not a PlanElement.
	 */
	private ReadOnlyInPlanAttribute.ReadOnlyInPlan _getReadOnlyInPlan() {
		PlanElement planElement = null;
		if (fWorkItemEntry.getElement() instanceof PlanElement) {
			planElement = (PlanElement) fWorkItemEntry.getElement();
		}
		if (planElement == null) {
			return null;
		}
		ReadOnlyInPlanAttribute.ReadOnlyInPlan readOnlyInPlan = (ReadOnlyInPlanAttribute.ReadOnlyInPlan) planElement.getAttributeValue(IPlanItem.READ_ONLY_IN_PLAN);
		return readOnlyInPlan;
	}
	
	@Override
	public void refreshGadget() {
		_doRefresh();
	}
}
