/*
 * Wraps one plan editor tab: a header widget plus a content widget that is created lazily from the
 * descriptor's widget class the first time the tab is activated. Active state and the last view
 * options are kept on the wrapper. When the asynchronous creation callback arrives, the new
 * content is placed in this widget's DOM node, activated if the tab is still active, and given the
 * stored options. The header's text direction follows a bidi setting read in postCreate and
 * updated through a subscribed topic, and destroy removes the subscription, the header and the
 * content.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.ui.editor.IPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;
import com.ibm.team.apt.web.ui.editor.PlanViewOptions;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;

public class PlanEditorTab extends _Widget {
    
    public static class PlanEditorTabAttrs extends _Widget._WidgetParameters {
        
        public TabDescriptor fTabDescriptor;
        
        public PlanEditor fPlanEditor;
        
        public PlanEditorTabAttrs(TabDescriptor fTabDescriptor, PlanEditor fPlanEditor) {
            super();
        }
    }
    
    /**
     * Set from outside through setTabWidget; destroy, the activation methods and _setBaseTextDir
     * use it without a null check, so it must be set before any of them run.
     */
    public TabWidget fTabWidget;
    
    /**
     * Stays null until the asynchronous creation started in onActivateTab completes.
     */
    private IPlanEditorTab fTabContentWidget;
    
    private final TabDescriptor fTabDescriptor;
    
    private final PlanEditor fPlanEditor;
    
    private PlanViewOptions fViewOptions;
    
    /**
     * Set before creation starts, so activating again while the instance is pending does not
     * request a second one.
     */
    private boolean fIsInstanciated;

    /**
     * Read by the creation callback to decide whether the newly created content should be
     * activated.
     */
    private boolean fIsActive;
    
    /**
     * Last text direction applied; setTabWidget re-applies it to a newly set header.
     */
    private String fTextDir;
    
    private dojo.SubscribeHandle fOnStorageChangeHandle;
    
    public PlanEditorTab(PlanEditorTabAttrs editorTabAttrs) {
        super(editorTabAttrs);
        this.fTabDescriptor = editorTabAttrs.fTabDescriptor;
        this.fPlanEditor = editorTabAttrs.fPlanEditor;
    }
    
    @Override
    public void destroy(boolean preserveDom) {
        // Unsubscribing first means no bidi message reaches _setBaseTextDir after the header is
        // destroyed.
        if (fOnStorageChangeHandle != null)
            dojo.unsubscribe(fOnStorageChangeHandle);
        fTabWidget.destroy(preserveDom);
        // Content is destroyed only if it is a widget; other IPlanEditorTab implementations are
        // left alone.
        if (fTabContentWidget instanceof _Widget) {
            ((_Widget) fTabContentWidget).destroy(preserveDom);
        }
        super.destroy(preserveDom);
    }

    public String getId() {
        return fTabDescriptor.id;
    }
    
    public Object getParameter(String key) {
        return fTabDescriptor.parameters.get(key);
    }

    public String getLabel() {
        return this.fTabDescriptor.label;
    }

    public void onActivateTab() {
        fTabWidget.setSelected(true);
        fIsActive = true;
        // Three cases: content exists, so it is activated; nothing requested yet, so creation
        // starts; creation pending, so only fIsActive is set and the callback activates the
        // content later.
        if (fTabContentWidget != null) {
            fTabContentWidget.activateTab();
        } else if (!fIsInstanciated) {
            fIsInstanciated = true;
            PlanEditorTabParameters parameters = new PlanEditorTabParameters().planEditorTab(this).planEditor(fPlanEditor).parameters(fTabDescriptor.parameters);
            Types.INewInstanceCallback<IPlanEditorTab> onTabCreation = new Types.INewInstanceCallback<IPlanEditorTab>() {
                public void onInstance(IPlanEditorTab instance) {
                    fTabContentWidget = (IPlanEditorTab) instance;
                    ((_Widget)fTabContentWidget).placeAt(domNode);
                    if (fIsActive) {
                        fTabContentWidget.activateTab();
                    }
                    if (fViewOptions != null) {
                        fTabContentWidget.applyViewOptions(fViewOptions);
                    }
                }
            };
            // Types.newInstance reports the instance through the callback, so active state and
            // view options may change between the request and its arrival; the callback reads them
            // at that time.
            Types.newInstance(fTabDescriptor.widgetClass,
                    onTabCreation,
                    new Object[] {parameters});
        }
    }

    public void onDeactivateTab() {
        fIsActive = false;
        fTabWidget.setSelected(false);
        if (fTabContentWidget != null) {
            fTabContentWidget.deactivateTab();
        }
    }

    /**
     * Options are stored even before content exists so the creation callback can apply them; null
     * options are stored but not applied.
     */
    public void applyViewOptions(PlanViewOptions viewOptions) {
        fViewOptions = viewOptions;
        if (fTabContentWidget != null && fViewOptions != null) {
            fTabContentWidget.applyViewOptions(fViewOptions);
        }
    }

    public TabWidget getTabWidget() {
        return fTabWidget;
    }

    public void setTabWidget(TabWidget tabWidget) {
        this.fTabWidget= tabWidget;
        if (fTextDir != null) {
            _setBaseTextDir(fTextDir);
        }
    }
    
    /**
     * Returns null when the content is not created yet or does not implement
     * IPlanningAttributeDependent.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        if (fTabContentWidget instanceof IPlanningAttributeDependent) {
        	return ((IPlanningAttributeDependent) fTabContentWidget).getDependentAttributes();
        }
        return null;
    }
    
    @Override
    public void postCreate() {
    	super.postCreate();
    	// The base text direction is read only if none is set yet; only when a direction is found
    	// does the tab subscribe to later bidiStorageChanged messages, with _setBaseTextDir as the
    	// handler.
    	if (fTextDir == null) {
    		fTextDir = BidiUtil.getWidgetBaseTextDir();
    	}
    	if (fTextDir != null) {
    		fOnStorageChangeHandle = dojo.subscribe("bidiStorageChanged", this, "_setBaseTextDir");
        }
    }

    /**
     * Applies the direction to the text node of the first .title element inside the header, and to
     * the title attribute of that element's grandparent; it relies on that DOM shape being
     * present.
     */
    private void _setBaseTextDir(String textDir) {
    	fTextDir = textDir;
    	Node titleDiv = dojo.query(".title", fTabWidget.domNode).get(0);
    	Node label = titleDiv.firstChild;
    	label.nodeValue = BidiUtil.setSegmentBaseTextDir(label.nodeValue, textDir, null);
 	    String title = ((HTMLElement) titleDiv.parentNode.parentNode).getAttribute("title");
    	((HTMLElement) titleDiv.parentNode.parentNode).setAttribute("title", BidiUtil.setSegmentBaseTextDir(title, textDir, null));
    }
}
