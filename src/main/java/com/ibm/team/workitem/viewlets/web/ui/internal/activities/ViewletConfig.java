/*
 * Bindable bundle of five viewlet settings that also acts as a single bindable value. A change to
 * any field schedules one debounced firing of the bundle's own change event, so several field
 * changes in a row produce one notification. setValue copies all five fields from another config
 * and then flushes the pending notification. getValue returns this instance, so listeners keep
 * seeing the same object.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.util.DebounceOperation;

public class ViewletConfig extends DojoObject implements IBindable<ViewletConfig> {

    public final IBindable<String> content;

    public final IBindable<String> grouping;

    public final IBindable<Boolean> details;

    public final IBindable<String[]> projects;

    public final IBindable<Integer> limit;

    private EventSource<Void> _source;

    private DebounceOperation _debounce;

    /**
     * The size argument is stored as limit.
     */
    public ViewletConfig(String content, String grouping, Boolean details, String[] projects, Integer size) {
        _source = new EventSource<Void>();
        _debounce = new DebounceOperation(0);

        this.content = new Bindable<String>(content);
        this.grouping = new Bindable<String>(grouping);
        this.details = new Bindable<Boolean>(details);
        this.projects = new Bindable<String[]>(projects);
        this.limit = new Bindable<Integer>(size);

        // One shared callback serves all five fields, so they all feed the same debounce and the
        // same event.
        CallBacks.ICallback<Void> callback = new CallBacks.ICallback<Void>() {
            public void invokeCallback(Void callbackArg) {
                _debounce.debounce(new Window.IDeferredRunnable() {
                    @Override
                    public void run() {
                        _source.fire(null);
                    }
                });
            }
        };

        this.content.onChanged().addListener(callback);
        this.grouping.onChanged().addListener(callback);
        this.details.onChanged().addListener(callback);
        this.projects.onChanged().addListener(callback);
        this.limit.onChanged().addListener(callback);
    }

    public EventSource<Void> onChanged() {
        return _source;
    }

    public ViewletConfig getValue() {
        return this;
    }

    public void setValue(ViewletConfig t) {
        this.content.setValue(t.content.getValue());
        this.grouping.setValue(t.grouping.getValue());
        this.details.setValue(t.details.getValue());
        this.projects.setValue(t.projects.getValue());
        this.limit.setValue(t.limit.getValue());

        // Five setValue calls above may each have scheduled a notification; flushing sends the
        // pending one now instead of waiting for the debounce.
        this._debounce.flush();
    }

}
