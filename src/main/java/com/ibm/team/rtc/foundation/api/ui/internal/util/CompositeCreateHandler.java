/*
 * Combines several ICreateHandler instances into one, so a caller can treat them as a single
 * handler. canCreate asks each registered handler in insertion order and packs the answers into a
 * CompositeCreateResponse whose slots line up by index with the handler list. onCreate then walks
 * that list and passes each handler only its own non-null response, so the handler list must not
 * change between the two calls. A creation is allowed only when at least one handler takes part
 * and none of the participating ones refuses.
 */
package com.ibm.team.rtc.foundation.api.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.List;

public class CompositeCreateHandler extends DojoObject implements ICreateHandler {
    
    /**
     * Collects per-handler responses, where a null slot means that handler is not involved.
     * Example: responses [null, B(true)] give canCreate true, while [null, null] give false.
     */
    private static class CompositeCreateResponse extends DojoObject implements ICreateHandler.ICreateResponse {
        private boolean fCanCreate = true;
        private boolean fAllNull = true;
        private List<ICreateHandler.ICreateResponse> fResponses = new ArrayList<ICreateHandler.ICreateResponse>();
        /**
         * Built lazily by getData and cleared by each add, so it never goes stale.
         */
        private List<Object> fData = null;
        public void add(ICreateHandler.ICreateResponse response) {
            if (response != null) {
                fAllNull = false;
                fCanCreate = fCanCreate && response.canCreate();
            }
            fResponses.add(response);
            fData = null;
        }
        public List<ICreateHandler.ICreateResponse> getResponses() {
            return fResponses;
        }
        
        public boolean canCreate() {
            if (fAllNull) {
                return false;
            }
            return fCanCreate;
        }
        
        public boolean allNull() {
            return fAllNull;
        }
        public Object getData() {
            if (fData == null) {
                fData = new ArrayList<Object>();
                for (ICreateHandler.ICreateResponse response : fResponses) {
                    if (response != null) {
                        fData.add(response.getData());
                    } else {
                        fData.add(null);
                    }
                }
            }
            return fData;
        }
    }
    
    private List<ICreateHandler> fHandlers = new ArrayList<ICreateHandler>();
    
    public void add(ICreateHandler handler) {
        if (handler == null) {
            return;
        }
        fHandlers.add(handler);
    }
    public ICreateHandler.ICreateResponse canCreate(ICreateHandler.ICreateRequest request,
            IViewModelReader readAccessor) {
        CompositeCreateResponse result = new CompositeCreateResponse();
        for (int i = 0; i < fHandlers.size(); i++) {
            ICreateHandler handler = fHandlers.get(i);
            ICreateHandler.ICreateResponse response = handler.canCreate(request, readAccessor);
            result.add(response);
            // A refusal stops polling the remaining handlers, and the partial composite then
            // reports false from canCreate.
            if (response != null && !response.canCreate()) {
                return result; // short-circuit at the first handler that refuses
            }
        }
        // Also reached with no handlers at all, since an empty composite counts as all null.
        if (result.allNull()) {
            return null; // no handler is involved
        }
        return result;
    }
    public void onCreate(ICreateHandler.ICreateResponse response, Object newItem, IViewModelUpdater updateAccessor) {
        assert response instanceof CompositeCreateResponse;
        List<ICreateResponse> respones = ((CompositeCreateResponse)response).getResponses();
        assert respones.size() == fHandlers.size();
        for (int i = 0; i < fHandlers.size(); i++) {
            ICreateHandler.ICreateResponse childResponse = respones.get(i);
            if (childResponse != null) {
                fHandlers.get(i).onCreate(childResponse, newItem, updateAccessor);
            }
        }
    }
    
    
}
