/*
 * Dashboard viewlet that turns its preferences into one ViewletConfig, builds an
 * ActivityFeedEngine from the content, projects and limit values, and renders the engine's feed as
 * sections chosen by the grouping value. init registers listeners: a change to limit, content or
 * projects sets a full-refresh flag, and a grouping change sets a view-refresh flag. The config's
 * own debounced change event then either rebuilds the engine and the view and calls refresh, or
 * rebuilds only the view. settingsChanged copies freshly read preferences into that same config
 * object, which starts this path again. refresh fires the shared tick event, asks the engine to
 * update, and reports the outcome through a status indicator and the site's loading state.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dashboard.web.ui.Viewlet;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;
import com.ibm.team.workitem.web.client.internal.feed.Activity;
import com.ibm.team.workitem.web.client.internal.feed.ActivityFeedEngine;
import com.ibm.team.workitem.web.client.internal.feed.FeedClient;

public class WorkItemActivitiesViewlet extends Viewlet {

    @Inline("\"time\"")
    private static final String OPTION_GROUP_TIME = "time"; //$NON-NLS-1$

    @Inline("\"priority\"")
    private static final String OPTION_GROUP_PRIORITY = "priority"; //$NON-NLS-1$

    @Inline("\"projects\"")
    private static final String PREFERENCE_PROJECTS = "projects"; //$NON-NLS-1$

    @Inline("\"content\"")
    private static final String PREFERENCE_CONTENT = "content"; //$NON-NLS-1$

    @Inline("\"grouping\"")
    private static final String PREFERENCE_GROUPING = "grouping"; //$NON-NLS-1$

    @Inline("\"details\"")
    private static final String PREFERENCE_DETAILS = "details"; //$NON-NLS-1$

    @Inline("\"limit\"")
    private static final String PREFERENCE_LIMIT = "limit"; //$NON-NLS-1$

    @InitializeInPrototype
    private String templatePath = dojo.moduleUrl("com.ibm.team.workitem.viewlets.web", "ui/internal/activities/templates/WorkItemActivitiesViewlet.html"); //$NON-NLS-1$

    private HTMLElement _status;

    private HTMLElement _labelStatus;

    private HTMLElement _content;

    /**
     * Owned by the viewlet and holds everything built by the last _initializeView. It is destroyed
     * at the start of the next build, so old sections and bindings are released before new ones
     * replace them.
     */
    private final Destroyable _destroyable;

    /**
     * Fired at the start of every refresh and handed to the grouping and to each ActivityElement,
     * so all of them see the same tick.
     */
    private final EventSource<Void> _onTick = new EventSource<Void>();

    private ProjectAreaPreferenceProvider _projectsPreferenceProvider;

    /**
     * Read from preferences during construction, after the superclass constructor has run. Later
     * updates go through setValue on this same object, so the listeners added in init stay
     * attached.
     */
    private ViewletConfig _config = _getConfig();

    /**
     * Replaced on every full refresh. refresh and _initializeView both dereference it, so they
     * depend on the config handler in init having built it first.
     */
    private ActivityFeedEngine _engine;

    private StatusIndicator _statusIndicator;

    public WorkItemActivitiesViewlet(ViewletParameters args) {
        super(args);

        // own ties the destroyable's lifetime to the viewlet, and element 0 of the returned array
        // is kept as the field.
        _destroyable = own(new Destroyable())[0];
    }

    public void init() {
        // Both flags start true, so the first run of the config handler builds the engine and the
        // view. The listeners below set them, and the handler clears them.
        final ScopeVariable<Boolean> fullRefresh = new ScopeVariable<Boolean>(true);
        final ScopeVariable<Boolean> viewRefresh = new ScopeVariable<Boolean>(true);

        CallBacks.ICallback<Void> dataChanged = new CallBacks.ICallback<Void>() {
            public void invokeCallback(Void callbackArg) {
                fullRefresh.value = true;
            }
        };

        // These three values are passed to the engine constructor, so a change to any of them
        // needs a new engine.
        own(_config.limit.onChanged().addListener(dataChanged));
        own(_config.content.onChanged().addListener(dataChanged));
        own(_config.projects.onChanged().addListener(dataChanged));

        // Grouping only changes how the existing feed is split, so the current engine is kept.
        own(_config.grouping.onChanged().addListener(new CallBacks.ICallback<Void>() {
            public void invokeCallback(Void callbackArg) {
                viewRefresh.value = true;
            }
        }));

        // Details only toggles a CSS class on the root node and causes no rebuild.
        own(Bindings.bindWithHandler(_config.details, new Bindings.IHandler<Boolean>() {
            public void handle(Boolean details) {
                dojo.toggleClass(domNode, "hide-details", details == false); //$NON-NLS-1$
            }
        }));

        // Runs on the config's debounced change event, so several preference changes made by one
        // setValue arrive as a single call. A full refresh also rebuilds the view, so it is
        // checked first.
        own(Bindings.bindWithHandler(_config, new Bindings.IHandler<ViewletConfig>() {
            public void handle(ViewletConfig t) {
                if (fullRefresh.value) {
                    _engine = new ActivityFeedEngine( //
                            new FeedClient(Ajax.contextRoot()), //
                            _getUserId(), //
                            _config.content.getValue(), //
                            _config.projects.getValue(), //
                            _config.limit.getValue());

                    // The view must be rebuilt here because the old sections are bound to the
                    // previous engine's feed.
                    _initializeView(_content);
                    refresh();
                } else if (viewRefresh.value)
                    _initializeView(_content);

                // Both flags are cleared after either branch, so a change to details alone
                // rebuilds nothing on the next call.
                fullRefresh.value = false;
                viewRefresh.value = false;
            }
        }));

        // The indicator sits inside the _status node and shows either OK or the error message from
        // the last update.
        _statusIndicator = own(new StatusIndicator())[0];
        _status.appendChild(_statusIndicator.domNode);
    }

    /**
     * Sets the loading state, starts an engine update, and settles the status and the label once
     * the update's promise resolves or rejects.
     */
    public void refresh() {
        _onTick.fire(null);

        getSite().setLoading(true);
        // Position.only replaces the label's content. After the update, the always handler swaps
        // in the empty-feed text, and the label's visibility is decided by the "hidden" class
        // toggled in _initializeView.
        dojo.place(dojo.doc.createTextNode("Loading..."), _labelStatus, dojo.Position.only); //$NON-NLS-1$
        _engine
            .update()
            .then(new Promise.IDeferredHandler<Void>() {
                public Void handle(Void object) {
                    // The viewlet may have been destroyed while the update was pending, so every
                    // handler checks isDestroyed before touching widgets or the site.
                    if (!isDestroyed())
                        _statusIndicator.setStatus(Status.OK_STATUS);
                    return null;
                }
            }, new Promise.IDeferredHandler<JSError>() {
                // A failed update is shown as an ERROR status carrying the error's message.
                public JSError handle(JSError error) {
                    if (!isDestroyed())
                        _statusIndicator.setStatus(new Status(Severity.ERROR, error.message));
                    return null;
                }
            })
            .always(new Promise.IDeferredHandler<Void>() {
                // Runs after success and after failure alike, so loading is always cleared and the
                // site is told the refresh is done.
                public Void handle(Void object) {
                    if (!isDestroyed()) {
                        getSite().setLoading(false);
                        getSite().doneRefresh();

                        dojo.place(dojo.doc.createTextNode("No activities."), _labelStatus, dojo.Position.only); //$NON-NLS-1$
                    }
                    return null;
                }
            });
    }

    @Override
    public Object getPreferenceProvider(String preferenceId) {
        // Only the projects preference gets a custom provider, created on first request and reused
        // afterwards. Every other id is handled by the superclass.
        if (preferenceId == PREFERENCE_PROJECTS) {
            if (_projectsPreferenceProvider == null)
                _projectsPreferenceProvider = new ProjectAreaPreferenceProvider();

            return _projectsPreferenceProvider;
        } else {
            return super.getPreferenceProvider(preferenceId);
        }
    }

    /**
     * Both arguments are ignored. Preferences are read again through getPreference and copied into
     * the existing config.
     */
    public void settingsChanged(ViewletSettings oldSettings, ViewletSettings newSettings) {
        _config.setValue(_getConfig());
    }

    /**
     * Returns the raw string stored under preferenceId in the given settings' preference map.
     */
    protected String _getPreference(ViewletSettings newSettings, String preferenceId) {
        return newSettings.preferences.get(preferenceId);
    }

    /**
     * Details goes through JSBoolean.Boolean, while projects and limit are parsed by the helpers
     * below. The argument order must match the ViewletConfig constructor.
     */
    private ViewletConfig _getConfig() {
        return new ViewletConfig( //
                getPreference(PREFERENCE_CONTENT), //
                getPreference(PREFERENCE_GROUPING), //
                JSBoolean.Boolean(getPreference(PREFERENCE_DETAILS)), //
                _parseProjectAreaIds(getPreference(PREFERENCE_PROJECTS)), //
                _parseLimit(getPreference(PREFERENCE_LIMIT)));
    }

    protected String _getUserId() {
        return Contributor.getAuthenticatedContributor().getUserId();
    }

    /**
     * Builds one SectionElement per section the grouping creates from the engine's feed, and
     * places them all into parent. Each section uses a factory that makes ActivityElements sharing
     * _onTick.
     */
    protected void _initializeView(HTMLElement parent) {
        // Releases the previous sections, their feed bindings and any grouping destroyables before
        // new ones are created.
        _destroyable.destroy();

        final IFeedGrouping grouping = _getGrouping(_config.grouping.getValue());
        IBindableList<Activity> feed = _engine.feed();

        final IList<IFeedGrouping.SectionDescriptor> sections = grouping.create(new IFeedGrouping.GroupingContext().feed(feed).onTick(_onTick));

        // Sections are collected in a fragment so that parent is filled in a single placement.
        DocumentFragment fragment = dojo.doc.createDocumentFragment();
        for (IFeedGrouping.SectionDescriptor s : sections) {
            final SectionElement section =
                    new SectionElement(new SectionElement.SectionElementParams()
                        .model(s.feed)
                        .label(s.name)
                        .factory(new SectionElement.IActivityFactory() {
                            public ActivityElement create(Activity activity) {
                                return new ActivityElement(new ActivityElement.ActivityElementParams().activity(activity).onTick(_onTick));
                            }
                        }));

            // A section may carry its own cleanup object, which is owned only when one is present.
            if (s.destroyable != null)
                _destroyable.own(s.destroyable);

            // Each section's feed is bound, but the handler scans every section. For example, with
            // one empty section and one holding three activities, hasData is true and the status
            // label gets the "hidden" class.
            _destroyable.own(ListBindings.bindWithHandler(s.feed, new Bindings.IHandler<IBindableList.ChangeEvent<Activity>>() {
                @Override
                public void handle(IBindableList.ChangeEvent<Activity> t) {
                    boolean hasData = false;

                    for (IFeedGrouping.SectionDescriptor s : sections) {
                        hasData = hasData || !s.feed.isEmpty();
                    }

                    dojo.toggleClass(_labelStatus, "hidden", hasData); //$NON-NLS-1$
                }
            }));

            _destroyable.own(Destroyables.fromWidget(section));

            fragment.appendChild(section.domNode);
        }

        // Position.only replaces whatever parent held before.
        dojo.place(fragment, parent, dojo.Position.only);
    }

    /**
     * Creates a labelled section with no model or factory, owned by the viewlet.
     */
    protected SectionElement _createSection(String label) {
        return own(new SectionElement(new SectionElement.SectionElementParams().label(label)))[0];
    }

    /**
     * Any grouping value other than the two known options, including a missing one, falls back to
     * FeedByNone.
     */
    private IFeedGrouping _getGrouping(String grouping) {
        if (grouping == OPTION_GROUP_PRIORITY)
            return new FeedByPriority();
        else if (grouping == OPTION_GROUP_TIME)
            return new FeedByTime();
        else
            return new FeedByNone();
    }

    /**
     * Clamps the limit to the range 1 to 300, with 50 as the default. For example, "abc" gives NaN
     * and becomes 50, "500" becomes 300, "0" and "-5" become 1, and "20" stays 20.
     */
    private Integer _parseLimit(String string) {
        int i = JSNumbers.parseInt(string);
        if (JSNumbers.isNaN(i))
            i = 50;

        if (i > 300)
            i = 300;

        if (i <= 0)
            i = 1;

        return i;
    }

    /**
     * An empty preference yields an empty array. Otherwise the value is split on commas, so "a,b"
     * gives two ids.
     */
    protected String[] _parseProjectAreaIds(String preferenceValue) {
        if (preferenceValue == "") //$NON-NLS-1$
          return JSArrays.<String>create();
        return JSStrings.split(preferenceValue, ","); //$NON-NLS-1$
    }

}
