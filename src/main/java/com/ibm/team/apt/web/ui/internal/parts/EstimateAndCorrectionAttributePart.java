/*
 * Attribute part that edits a work item's estimate and its correction with two DurationWidget
 * instances in one node. postCreate builds both widgets and then requests the project
 * configuration asynchronously. Only when it arrives does withProjectConfiguration install the
 * duration format, load both values, make the widgets editable and attach item listeners. After
 * that, item changes reach the widgets through the AttributeChanged methods, and user edits go
 * back through the internal change callbacks into setAttributeValue. checkEstimateEnabled links
 * the two: a correction that is specified or invalid locks the estimate.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.ProjectConfiguration;
import com.ibm.team.apt.web.ui.internal.common.util.ProjectDurationFormat;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;

public class EstimateAndCorrectionAttributePart extends AbstractAttributePart
{

	/**
	 * The correction's attribute id is fixed here, while the estimate's id comes from the
	 * construction parameters.
	 */
	private static final String CORRECTED_ESTIMATE_ATTRIBUTE_ID = "correctedEstimate";
	private final String fAttributeId;
	/**
	 * These cached values are what getValue returns. They stay null until withProjectConfiguration
	 * loads them.
	 */
	private AttributeValue fEstimate;
	private DurationWidget fEstimateWidget;
	private AttributeValue fCorrectedEstimate;
	private DurationWidget fCorrectedEstimateWidget;

	public EstimateAndCorrectionAttributePart(AbstractAttributePart_Params params)
	{
		super(params);
		fAttributeId = params.attributeId;
	}

	@Override
	public void postCreate()
	{
		dojo.addClass(this.domNode, "DurationAttributePart NarrowWidget com-ibm-team-apt-web-ui-internal-parts-EstimateAndCorrectionAttributePart");
		// The estimate widget takes its required flag from the part's initial state, whereas the
		// correction widget reads its flag from the working copy.
		this.fEstimateWidget= new DurationWidget(new DurationWidget.DurationWidgetParameters(true, this._fInitialIsRequired, 
				Messages.EstimateAndCorrectionAttributePart_ESTIMATE_EDIT_UNIT,
				Messages.EstimateAndCorrectionAttributePart_ESTIMATE_EDIT_LABEL,
				Messages.DurationWidget_MESSAGE_DEFAULT_INVALID_INPUT, 
				"StatusIconEstimateTextContainer2", 
				new DurationWidget.IDurationUserInputFinished() {
			@Override
			public void handle(AttributeValue oldValue, AttributeValue newValue) {
				internalEstimateChanged(oldValue, newValue);
			}
		}));
		dojo.addClass(this.fEstimateWidget.domNode, "EstimateWidget2");
		this.domNode.appendChild(this.fEstimateWidget.domNode);
	    
		// Correction part... 
		final HTMLElement div = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("EstimateCorrectionDiv2"), this.domNode);
		// This span holds the "Correction:" text and is handed to the correction widget as its
		// correction label, so the text is hidden while the correction is edited. The widget
		// itself is appended to the enclosing div.
		final HTMLElement span = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("EstimateCorrectionSpan2"), div);
		
		dojo.place(dojo.doc.createTextNode(Messages.EstimateAndCorrectionAttributePart_CORRECTION_ESTIMATE_LABEL), span);
		this.fCorrectedEstimateWidget= 
		new DurationWidget(new DurationWidget.DurationWidgetParameters(true, fWorkingCopy.getIsRequired(CORRECTED_ESTIMATE_ATTRIBUTE_ID),
				Messages.EstimateAndCorrectionAttributePart_CORRECTION_EDIT_UNIT, 
				Messages.EstimateAndCorrectionAttributePart_CORRECTION_EDIT_LABEL, 
				Messages.DurationWidget_MESSAGE_DEFAULT_INVALID_INPUT, 
				"StatusIconEstimateTextContainer2", 
				new DurationWidget.IDurationUserInputFinished() {
					@Override
					public void handle(AttributeValue oldValue, AttributeValue newValue){
						internalCorrectedEstimateChanged(oldValue, newValue);
					}}, span)
				);
		dojo.addClass(this.fCorrectedEstimateWidget.domNode, "CorrectedEstimateWidget2");
		div.appendChild(this.fCorrectedEstimateWidget.domNode);	
		
    // The configuration arrives later, and until then neither widget has a duration format or is
    // forced editable. A failed request is only logged to the console.
    Future<ProjectConfiguration, Object> future = new Future<ProjectConfiguration, Object>();
    future.setCallback( new IFuture.IResultCallback<ProjectConfiguration>() { public void call(ProjectConfiguration result) {withProjectConfiguration(result);}});
    future.setErrCallback(new IFuture.IResultCallback<Object>() { public void call(Object result) { Console.error(result); }});
    IUIItemHandle<IProjectArea> projectArea = UIItemHandle.itemHandleFrom(ItemType.ProjectArea, fWorkingCopy.getProjectAreaItemId());
    
    ProjectConfigurationUtil.getInstance(projectArea).withProjectConfiguration(future); 

	}

	@Override
	protected void _handleRequiredPropertyChanged(RequiredPropertyChangeParams params) {
		// Each flag is read from the new working copy under that widget's own attribute id.
		this.fEstimateWidget.setRequired(params.workingCopy.getIsRequired(this.fAttributeId));
		this.fCorrectedEstimateWidget.setRequired(params.workingCopy.getIsRequired(CORRECTED_ESTIMATE_ATTRIBUTE_ID));		
	}
	

	@Override
	public void destroy(boolean preserveDom)
	{
		// The child widgets are destroyed before the part itself.
		this.fEstimateWidget.destroy(preserveDom);
		this.fCorrectedEstimateWidget.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	
	@Override
	public AttributeValue[] getValue()
	{
		// The order is fixed: the estimate comes first and the correction second.
		return new AttributeValue[] { this.fEstimate, this.fCorrectedEstimate };
	}
	
	@Override
	public void setReadOnly(boolean isReadOnly) {
	  // The estimate's current read-only state is OR-ed in, so a lock set by checkEstimateEnabled
	  // survives. The correction takes the flag as given.
	  this.fEstimateWidget.setReadOnly(this.fEstimateWidget.isReadOnly()||isReadOnly);
		this.fCorrectedEstimateWidget.setReadOnly(isReadOnly);		
	}

	protected void estimateAttributeChanged(ItemProxy.ItemProxyCallbackParameters params){
		// The params are ignored and the value is read fresh from the estimate path, which lets
		// withProjectConfiguration call this with null for the first load.
		this.fEstimate=getAttributeValue(this.getEstimatePath());
		this.fEstimateWidget.setValue(this.fEstimate);
	}
	
	protected void correctedEstimateAttributeChanged(ItemProxy.ItemProxyCallbackParameters params){
		this.fCorrectedEstimate=getAttributeValue(this.getCorrectedEstimatePath());
		this.fCorrectedEstimateWidget.setValue(this.fCorrectedEstimate);
		// A new correction can lock or unlock the estimate.
		this.checkEstimateEnabled();
	}
	
	protected void internalEstimateChanged(AttributeValue oldValue, AttributeValue newValue){
		// Writes are skipped when nothing changed, which covers stopEditing, since it passes the
		// same value as both old and new.
		if(!DurationUtil.isEqual(oldValue, newValue))
	  {
		  this.fEstimate=newValue;
		  this.setAttributeValue(this.fAttributeId, this.getEstimatePath(), this.fEstimate);
	  }
	}
	
	protected void internalCorrectedEstimateChanged(AttributeValue oldValue, AttributeValue newValue){
		if(!DurationUtil.isEqual(oldValue, newValue))
	  {
		  this.fCorrectedEstimate=newValue;
		  this.setAttributeValue(CORRECTED_ESTIMATE_ATTRIBUTE_ID, this.getCorrectedEstimatePath(), this.fCorrectedEstimate);
		  // Changing the correction can lock or unlock the estimate.
		  this.checkEstimateEnabled();
	  }
	}
	
	protected void withProjectConfiguration(ProjectConfiguration projectConfiguration) {
  	ProjectDurationFormat durationFormat = new ProjectDurationFormat(projectConfiguration.getDurationConfiguration());

  	this.fEstimateWidget.setDurationFormat(durationFormat);
  	this.estimateAttributeChanged(null);
  	// force editable
  	this.fEstimateWidget.setReadOnly(false);		  	
  	// Changes to the id, to the label or to the whole attribute each reload the estimate. The
  	// handler is named by a string, so renaming estimateAttributeChanged means updating these
  	// strings too.
  	attachListener(JSArrays.concat(this.getEstimatePath(),"id"), "estimateAttributeChanged");    	
  	attachListener(JSArrays.concat(this.getEstimatePath(),"label"), "estimateAttributeChanged");    	
  	attachListener(this.getEstimatePath(), "estimateAttributeChanged");
  	    	
  	this.fCorrectedEstimateWidget.setDurationFormat(durationFormat);  
  	// This call runs checkEstimateEnabled once before the correction widget is forced editable
  	// below.
  	this.correctedEstimateAttributeChanged(null);
	// force editable
	this.fCorrectedEstimateWidget.setReadOnly(false);			  	
  	attachListener(JSArrays.concat(this.getCorrectedEstimatePath(),"id"), "correctedEstimateAttributeChanged");    	
  	attachListener(JSArrays.concat(this.getCorrectedEstimatePath(),"label"), "correctedEstimateAttributeChanged");    	
  	attachListener(this.getCorrectedEstimatePath(), "correctedEstimateAttributeChanged");    	

  	// This runs last so that it can undo the forced editable state of the estimate when the
  	// correction is specified or invalid.
  	this.checkEstimateEnabled();
	}
	
	private String[] getEstimatePath(){
		return new String[] { "attributes", this.fAttributeId };
	}
	
	private String[] getCorrectedEstimatePath(){
		return new String[] { "attributes", CORRECTED_ESTIMATE_ATTRIBUTE_ID };
	}
  
  private void checkEstimateEnabled() 
  {
    // The estimate is editable only when the correction is valid and also unspecified.
    this.fEstimateWidget.setReadOnly(DurationUtil.isSpecified(this.fCorrectedEstimate)||!DurationUtil.isValid(this.fCorrectedEstimate));
  }
	
}
