/*
 * Combines several IMoveHandler instances into one. canMove polls each registered handler in
 * insertion order and collects the answers in a CompositeMoveResponse whose slots match the
 * handler list by index, stopping at the first refusal. move then hands each handler only its own
 * non-null response, so the handler list must stay the same between the two calls. isSupported
 * accepts a drop location if any single handler accepts it.
 */
package com.ibm.team.rtc.foundation.api.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.List;

public class CompositeMoveHandler extends DojoObject implements IMoveHandler {
    
    /**
     * A move is allowed only if some slot is non-null and every non-null slot allows it, so for
     * [null, A(true), B(false)] canMove is false.
     */
    private static class CompositeMoveResponse extends DojoObject implements IMoveHandler.IMoveResponse {
        private boolean fCanMove = true;
        private boolean fAllNull = true;
        private List<IMoveHandler.IMoveResponse> fResponses = new ArrayList<IMoveHandler.IMoveResponse>();
        private List<Object> fData = null;
        public void add(IMoveHandler.IMoveResponse response) {
            if (response != null) {
                fAllNull = false;
                fCanMove = fCanMove && response.canMove();
            }
            fResponses.add(response);
            fData = null;
        }
        public List<IMoveHandler.IMoveResponse> getResponses() {
            return fResponses;
        }
        
        public boolean canMove() {
            if (fAllNull) {
                return false;
            }
            return fCanMove;
        }
        
        public boolean allNull() {
            return fAllNull;
        }
        /**
         * Returns a list with one entry per slot, null where a handler was not involved (for
         * example [null, dataA]), cached until the next add.
         */
        public Object getData() {
            if (fData == null) {
                fData = new ArrayList<Object>();
                for (IMoveHandler.IMoveResponse response : fResponses) {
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
    
    private List<IMoveHandler> fHandlers = new ArrayList<IMoveHandler>();
    
    /**
     * Null handlers are dropped, so every index in fHandlers refers to a real handler.
     */
    public void add(IMoveHandler handler) {
        if (handler == null) {
            return;
        }
        fHandlers.add(handler);
    }
    public IMoveHandler.IMoveResponse canMove(IMoveHandler.IMoveRequest request,
            IViewModelReader readAccessor) {
        CompositeMoveResponse result = new CompositeMoveResponse();
        for (int i = 0; i < fHandlers.size(); i++) {
            IMoveHandler handler = fHandlers.get(i);
            IMoveHandler.IMoveResponse response = handler.canMove(request, readAccessor);
            result.add(response);
            if (response != null && !response.canMove()) {
                return result; // short-circuit at the first handler that refuses
            }
        }
        // Zero handlers, or handlers that all return null, yield null rather than an empty
        // composite.
        if (result.allNull()) {
            return null; // no handler is involved
        }
        return result;
    }
    public void move(IMoveHandler.IMoveResponse response, IViewModelUpdater updateAccessor) {
        assert response instanceof CompositeMoveResponse;
        List<IMoveHandler.IMoveResponse> respones = ((CompositeMoveResponse)response).getResponses();
        assert respones.size() == fHandlers.size();
        for (int i = 0; i < fHandlers.size(); i++) {
            IMoveHandler.IMoveResponse childResponse = respones.get(i);
            if (childResponse != null) {
                fHandlers.get(i).move(childResponse, updateAccessor);
            }
        }
    }
	/**
	 * Unlike canMove this is an any-match, so with no handlers it returns false.
	 */
	public boolean isSupported(IModificationPolicy.Location location) {
		for (int i= 0; i < fHandlers.size(); i++) {
			IMoveHandler handler = fHandlers.get(i);
			if (handler.isSupported(location)) {
				return true;
			}
		}
		return false;
	}
    
}
