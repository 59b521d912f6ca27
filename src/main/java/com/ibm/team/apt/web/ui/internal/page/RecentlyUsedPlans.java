/*
 * Keeps a list of up to five recently viewed plans, read from and written back to the view history
 * service. One shared instance listens for the plan-opened topic. loadRecentlyUsed fetches the
 * stored history and marks the list loaded, and only after that are opened plans recorded.
 * Recording looks up the plan record and then its iteration through the planning item store,
 * writes a history entry, and moves that entry to the front of the in-memory list. The load
 * callback and the save path both change this list, and getRecentlyUsed reads it.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ajax.BootstrapProperties;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

public class RecentlyUsedPlans extends DojoObject {

    /**
     * Upper bound for both the history query size and the in-memory list length; the trimming in
     * saveViewHistory keeps the list at or below this value.
     */
    private static final int RECENTLY_VIEWED_COUNT = 5;

    /**
     * Type key sent with both the load query and each saved entry, so reads and writes address the
     * same kind of history entry.
     */
    private static final String PLAN_OBJ_TYPE = "com.ibm.team.apt.web.plan";

    /**
     * Path segment placed between the frontside URL and the encoded project area name when each
     * entry's URI is built.
     */
    private static String PROJECT = "/web/projects/";

    /**
     * Set only by the load success handler. Until then addRecentlyUsed ignores opened plans, and
     * loadRecentlyUsed issues its query again if called.
     */
    public boolean fLoaded = false;

    /**
     * Created eagerly, so the constructor's topic subscription is made once, when the class
     * initializes.
     */
    public static final RecentlyUsedPlans INSTANCE = new RecentlyUsedPlans();

    /**
     * Newest first after a save, since saved entries are unshifted to index 0; loaded entries keep
     * the order the history service returns them in.
     */
    private JSArray<viewHistory.ViewHistoryItemParameters> fRecentlyUsed = new JSArray<viewHistory.ViewHistoryItemParameters>();

    private RecentlyUsedPlans() {
        // Each publication of this topic is expected to carry a plan record handle as its first
        // argument, which the asserts check. The handle goes to addRecentlyUsed, which drops it if
        // the history has not loaded yet.
        dojo.subscribe("rtc/plans/page/plan/opened", null, new dojo.ITopicListener() {
            public void topicInvoked(Object... args) {
                assert args[0] instanceof IUIItemHandle;
                assert ((IUIItemHandle<?>) args[0]).getType() == ItemType.PlanRecord;
                addRecentlyUsed((IUIItemHandle<IPlanRecord>) args[0]);
            }
        });
    }

    /**
     * Returns the live array, not a copy, so callers see later pushes, removals and trimming.
     */
    public JSArray<viewHistory.ViewHistoryItemParameters> getRecentlyUsed() {
        return fRecentlyUsed;
    }

    /**
     * Asynchronous: returns before the history arrives. A second call before the success handler
     * runs issues another query, and that query's items are appended as well.
     */
    public void loadRecentlyUsed() {
        if (fLoaded) {
            return;
        }

        // Logs the error and returns it so it continues down the deferred chain; fLoaded stays
        // false, so a later call queries again.
        Deferred.IDeferredHandler<JSError> errorHandler = new Deferred.IDeferredHandler<JSError>() {
            public JSError handle(JSError error) {
                Console.log("[Planning]Error fetching viewHistory: " + error);
                return error;
            }
        };
        Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters> successHandler = new Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters>() {
            public final viewHistory.ViewHistoryGetCallbackParameters handle(viewHistory.ViewHistoryGetCallbackParameters result) {
                // Appends the fetched items after whatever the list already holds, then marks the
                // list loaded.
                for (int i = 0; i < result.items.length; i++) {
                    fRecentlyUsed.push(result.items[i]);
                }
                fLoaded = true;
                return result;
            }
        };

        // The query is scoped to the current application and project area and limited to
        // RECENTLY_VIEWED_COUNT entries of the plan type.
        viewHistory.ViewHistoryQueryParameters query = new viewHistory.ViewHistoryQueryParameters();
        query.application = WindowContext.getApplicationAboutUri();
        query.project = WindowContext.getCurrentProjectAreaName();
        query.size = RECENTLY_VIEWED_COUNT;
        query.type = PLAN_OBJ_TYPE;
        Deferred<viewHistory.ViewHistoryGetCallbackParameters> deferred = viewHistory.get(query);

        deferred.addCallback(successHandler);
        deferred.addErrback(errorHandler);

        // Tested synchronously, before either handler has run, so this sees only entries that were
        // already in the list when the method was called.
        if (fRecentlyUsed.length > 0) {
            preloadPlans();
        }
    }

    /**
     * Turns each loaded entry's stored handle value back into a plan handle and asks the item
     * store to fetch all of them in one call. Entries without data are skipped. Both callbacks do
     * nothing, so the call is made only for the store's loading side effect.
     */
    private void preloadPlans() {
        JSArray<UIItemHandle<IPlanRecord>> planHandles = new JSArray<UIItemHandle<IPlanRecord>>();
        viewHistory.ViewHistoryItemParameters[] items = (viewHistory.ViewHistoryItemParameters[]) fRecentlyUsed.toArray();
        for (viewHistory.ViewHistoryItemParameters item : items) {
            if (item.data != null) {
                UIItemHandle<IPlanRecord> plan = (UIItemHandle<IPlanRecord>) UIItemHandle.<IPlanRecord> fromHandle(item.data);
                planHandles.push(plan);
            }
        }

        PlanningClient2.getInstance()
                .getItemStore()
                .withItems((IUIItemHandle[]) planHandles.toArray(),
                        Future.newInstance(new IFuture.IResultCallback<IPlanRecord[]>() {
                            public void call(IPlanRecord[] result) {
                                // NOOP
                            }
                        }, new IFuture.IResultCallback<Object>() {
                            public void call(Object result) {
                                // NOOP
                            }
                        }, null));
    }

    /**
     * Drops the plan if the history has not finished loading; nothing is queued, so plans opened
     * before then are not recorded.
     */
    public void addRecentlyUsed(IUIItemHandle<IPlanRecord> plan) {
        if (fLoaded) {
            saveViewHistory(plan);
        }
    }

    /**
     * Runs two nested item-store lookups: first the plan record, then its iteration, whose label
     * is needed for the entry's label. If either lookup fails, its no-op error callback runs and
     * nothing is saved or changed.
     */
    private void saveViewHistory(final IUIItemHandle<IPlanRecord> planHandle) {

        PlanningClient2.getInstance()
                .getItemStore()
                .withItem(planHandle,
                        Future.newInstance(new IFuture.IResultCallback<IPlanRecord>() {
                            public void call(final IPlanRecord planRecord) {
                                PlanningClient2.getInstance()
                                        .getItemStore()
                                        .withItem(
                                                planRecord.getIteration(),
                                                Future.newInstance(
                                                        new IFuture.IResultCallback<IIteration>() {
                                                            public void call(IIteration iteration) {
                                                                viewHistory.ViewHistoryQueryParameters query = new viewHistory.ViewHistoryQueryParameters();
                                                                query.application = WindowContext
                                                                        .getApplicationAboutUri();
                                                                query.project = WindowContext
                                                                        .getCurrentProjectAreaName();
                                                                query.size = RECENTLY_VIEWED_COUNT;
                                                                query.type = PLAN_OBJ_TYPE;
                                                                viewHistory.ViewHistoryItemParameters item = new viewHistory.ViewHistoryItemParameters();

                                                                // Builds the project's web base: FRONTSIDE_URL, then
                                                                // /web/projects/, then the URI-encoded project area
                                                                // name. The plan view URI is appended to this.
                                                                String frontsideUrl = BootstrapProperties.FRONTSIDE_URL
                                                                        + PROJECT
                                                                        + BrowserEnvironment
                                                                                .encodeURIComponent(WindowContext
                                                                                        .getCurrentProjectAreaName());

                                                                item.uri = frontsideUrl
                                                                        + PlanningUtil.getPlanViewURI(
                                                                                planRecord
                                                                                        .getItemId(),
                                                                                null);
                                                                // This handle value is what preloadPlans later turns
                                                                // back into a handle, and what the duplicate check
                                                                // below compares.
                                                                item.data = planHandle
                                                                        .getHandleValue();
                                                                item.application = WindowContext
                                                                        .getApplicationAboutUri();
                                                                // Both labels are HTML-escaped because the label
                                                                // itself contains markup: the plan label followed by
                                                                // the iteration label inside a decorated span.
                                                                item.label = NLS
                                                                        .bind("${0} <span class=\"com-ibm-team-apt-menu-iterationDecoration\">[${1}]</span>",
                                                                                Html.escape(planRecord
                                                                                        .getLabel()),
                                                                                Html.escape(iteration
                                                                                        .getLabel()));
                                                                item.iconUri = planRecord
                                                                        .getIconUri();

                                                                // The service write is issued before the local list
                                                                // changes, and its result is not awaited.
                                                                viewHistory.put(query, item);

                                                                // Remove any existing
                                                                // entries with this data
                                                                // value from the
                                                                // in-memory list
                                                                int i = 0;
                                                                // The index advances only when nothing was removed,
                                                                // because splice shifts the next entry into position
                                                                // i.
                                                                while (i < fRecentlyUsed.length) {
                                                                    if (item.data == fRecentlyUsed
                                                                            .get(i).data) {
                                                                        fRecentlyUsed.splice(i, 1);
                                                                    } else {
                                                                        i++;
                                                                    }
                                                                }

                                                                // If the list of
                                                                // recently viewed items
                                                                // are at capacity,
                                                                // remove from the tail
                                                                // of the list
                                                                if (fRecentlyUsed.length > RECENTLY_VIEWED_COUNT - 1) {
                                                                    // Keeps at most RECENTLY_VIEWED_COUNT - 1 entries so
                                                                    // that the unshift below yields at most five.
                                                                    // Example: with five entries left, splice(4, 5 - 5 +
                                                                    // 1) removes the one at index 4; with seven,
                                                                    // splice(4, 3) removes indexes 4 to 6.
                                                                    fRecentlyUsed
                                                                            .splice(RECENTLY_VIEWED_COUNT - 1,
                                                                                    fRecentlyUsed.length
                                                                                            - RECENTLY_VIEWED_COUNT
                                                                                            + 1);
                                                                }

                                                                // The new entry goes to index 0, so the list stays
                                                                // newest first.
                                                                fRecentlyUsed.unshift(item,
                                                                        new viewHistory.ViewHistoryItemParameters[0]);
                                                            }
                                                        },
                                                        new IFuture.IResultCallback<Object>() {
                                                            public void call(Object error) {
                                                                // NOOP
                                                            }
                                                        }, null));
                            }
                        }, new IFuture.IResultCallback<Object>() {
                            public void call(Object result) {
                                // NOOP
                            }
                        }, null));
    }
}
