/*
 * Attribute part that edits a duration through a DurationWidget. postCreate builds the widget,
 * then loads the project configuration asynchronously. Only when the configuration arrives are the
 * duration format, current value and read-only state applied and the change listener attached.
 * User edits flow from the widget to internalChanged, which writes to the working copy, and
 * working-copy changes flow back through attributeChanged to the widget.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.ProjectConfiguration;
import com.ibm.team.apt.web.ui.internal.common.util.ProjectDurationFormat;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;

public class DurationAttributePart extends AbstractAttributePart {
    
    protected final String fAttributeId;
    
    protected final String fAttributeLabel;
    
    private final Property[] fPresentationProperties;
    
    /**
     * Last value read from or written to the working copy; null until the project configuration
     * has loaded.
     */
    protected AttributeValue fValue;
    
    /**
     * Created in postCreate; setReadOnly, destroy and the required handler use it, so they rely on
     * postCreate having run.
     */
    protected DurationWidget fWidget;
    
    protected ProjectDurationFormat fDurationFormat;
    
    public DurationAttributePart(AbstractAttributePart_Params params) {
        super(params);
        this.fAttributeId = params.attributeId;
        // Falls back to an empty string when the params carry no label; the label is bound into
        // the widget's unit and prompt texts.
        this.fAttributeLabel = params.attributeLabel != null ? params.attributeLabel : "";
        this.fPresentationProperties = params.presentation.properties;
    }
    
    @Override
    public void postCreate() {
        dojo.addClass(this.domNode,
                "DurationAttributePart NarrowWidget com-ibm-team-apt-web-ui-internal-parts-DurationAttributePart");

        this.fWidget = new DurationWidget(new DurationWidget.DurationWidgetParameters(
                false, this._fInitialIsRequired, NLS.bind("${0} unit",
                this.fAttributeLabel), NLS.bind("Enter ${0}", this.fAttributeLabel),
                "Invalid input.  Values must be greater than zero, less than one work year, and adhere to locale-specific formatting for doubles.", /* TODO [apt] i18n */
                "StatusIconDurationTextContainer2", // Style classes for status Icon
                new DurationWidget.IDurationUserInputFinished() {
                    public void handle(AttributeValue oldValue, AttributeValue newValue) {
                        DurationAttributePart.this.internalChanged(oldValue, newValue);
                    }
                }));
        
        this.domNode.appendChild(this.fWidget.domNode);
        
        // The callbacks are set before the future is passed to the configuration lookup. On
        // failure the error is only logged, and the part stays without a format, value or
        // listener.
        Future<ProjectConfiguration, Object> future = new Future<ProjectConfiguration, Object>();
        future.setCallback(new IFuture.IResultCallback<ProjectConfiguration>() {
            public void call(ProjectConfiguration result) {
                withProjectConfiguration(result);
            }
        });
        future.setErrCallback(new IFuture.IResultCallback<Object>() {
            public void call(Object result) {
                Console.error(result);
            }
        });
        IUIItemHandle<IProjectArea> projectArea = UIItemHandle.itemHandleFrom(
                ItemType.ProjectArea, this.fWorkingCopy.getProjectAreaItemId());
        ProjectConfigurationUtil.getInstance(projectArea).withProjectConfiguration(future);
    }

    protected void _handleRequiredPropertyChanged(RequiredPropertyChangeParams params) {
        // Reads this attribute's required state from the working copy carried by the topic.
        this.fWidget.setRequired(params.workingCopy.getIsRequired(this.fAttributeId));
    }
    
    public void destroy(boolean preserveDom) {
        // The child widget is destroyed first; then the base class removes listeners and
        // subscriptions.
        this.fWidget.destroy(preserveDom);
        super.destroy(preserveDom);
    }
    
    public void setReadOnly(boolean isReadOnly) {
        this.fWidget.setReadOnly(isReadOnly);
    }
    
    public AttributeValue getValue() {
        return massageWriteAttributeValue(this.fAttributeId, this.getAttributePath(), this.fValue);
    }
    
    protected void attributeChanged(ItemProxy.ItemProxyCallbackParameters params) {
        this.fValue = this.getAttributeValue(this.getAttributePath());
        this.fWidget.setValue(this.fValue);
    }
    
    protected void internalChanged(AttributeValue oldValue, AttributeValue newValue) {
        // Skips the write when DurationUtil reports the values equal, so unchanged input leaves
        // the working copy alone.
        if (!DurationUtil.isEqual(oldValue, newValue)) {
            this.fValue = newValue;
            this.setAttributeValue(this.fAttributeId, this.getAttributePath(), this.fValue);
        }
    }
    
    protected void withProjectConfiguration(ProjectConfiguration projectConfiguration) {
        this.fDurationFormat = new ProjectDurationFormat(projectConfiguration.getDurationConfiguration());
        this.fValue = this.getAttributeValue(this.getAttributePath());
        this.fWidget.setDurationFormat(this.fDurationFormat);
        this.fWidget.setValue(this.fValue);
        this.fWidget.setReadOnly(this.isReadOnly());
        // "attributeChanged" names the method above, so renaming that method breaks this listener.
        this.attachListener(this.getAttributePath(), "attributeChanged");
    }
    
    protected String[] getAttributePath() {
        return new String[] {"attributes", this.fAttributeId};
    }
    
    /**
     * The first "readonly" entry whose value is "true" or "false" decides; entries with other
     * values are skipped, and if no entry decides, the result is false.
     */
    protected boolean isReadOnly() {
        for (int i = 0; i < this.fPresentationProperties.length; i++) {
            if (this.fPresentationProperties[i].key=="readonly") {                
                if (this.fPresentationProperties[i].value == "true") {
                    return true;
                } else if (this.fPresentationProperties[i].value == "false") {
                    return false;
                }
            }
        }
        return false;
    }

}
