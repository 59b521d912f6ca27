/*
 * Adapts the view model's move and create handlers to the modification policy interface used by
 * the UI. Every query runs its handler inside fViewModel.readModel and every change inside
 * fViewModel.updateModel, so handlers always receive a reader or an updater for the model. Each
 * move query builds a fresh MoveRequest from its arguments, and a null handler response counts as
 * a refusal. move and create ask the handler again under the updater before acting, so an earlier
 * answer is never relied on. create hands the actual creation to the caller's callback and applies
 * the handler's onCreate step only when that callback reports the new item.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

class ModificationPolicy extends DojoObject implements IModificationPolicy {
	
	/**
	 * The view model whose access scopes, popup contributions and move and create handlers every
	 * method here goes through.
	 */
	private final ViewModel fViewModel;
	public ModificationPolicy(ViewModel viewModel) {
		super();
		fViewModel= viewModel;
	}

	public void contributePopupActions(IPopupMenuManager manager,
			IViewEntry<?> entry) {
		fViewModel.contributePopupActions(manager, entry);
	}

	/**
	 * Answers inside a read scope: a null response from the move handler yields false, otherwise
	 * the response's own canMove decides.
	 */
	public boolean canMove(final List<IViewEntry<?>> source,
            final IViewEntry<?> targetEntry, final Location location) {
        return fViewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
            public Boolean run(IViewModelReader readAccessor)
                    throws RuntimeException {
                IMoveHandler.IMoveRequest moveRequest = new MoveRequest(source, targetEntry, location);
                IMoveHandler.IMoveResponse moveResponse = fViewModel.getMoveHandler().canMove(moveRequest, readAccessor);
                if (moveResponse == null) {
                	return false;
                }
                return moveResponse.canMove();
            }
        });
    }

	/**
	 * Shared response that canMove2 returns in place of a null handler response, so its read
	 * function never yields null.
	 */
	private static final IMoveHandler.IMoveResponse DENY_RESPONSE= new DenyResponse();

	/**
	 * Like canMove, but returns the handler's whole response so callers can inspect more than a
	 * yes or no.
	 */
	public IMoveHandler.IMoveResponse canMove2(final List<IViewEntry<?>> source,
			final IViewEntry<?> targetEntry, final Location location) {
        return fViewModel.readModel(new IViewModelReadFunction<IMoveHandler.IMoveResponse, RuntimeException>() {
            public IMoveHandler.IMoveResponse run(IViewModelReader readAccessor)
                    throws RuntimeException {
                IMoveHandler.IMoveRequest moveRequest = new MoveRequest(source, targetEntry, location);
                IMoveHandler.IMoveResponse moveResponse= fViewModel.getMoveHandler().canMove(moveRequest, readAccessor);
                return moveResponse != null ? moveResponse : DENY_RESPONSE;
            }
        });
    }

    /**
     * Asks the move handler whether the location kind is supported at all, independent of any
     * source or target entries.
     */
    public boolean isMoveToLocationSupported(final Location location) {
    	return fViewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
            public Boolean run(IViewModelReader readAccessor)
                    throws RuntimeException {
                return fViewModel.getMoveHandler().isSupported(location);
            }
        });
    }
	
    /**
     * Performs a move in an update scope; nothing happens when the handler returns null or
     * refuses.
     */
    public void move(final List<IViewEntry<?>> source, final IViewEntry<?> targetEntry,
            final Location location) {
        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor)
                    throws RuntimeException {
                IMoveHandler.IMoveRequest moveRequest = new MoveRequest(source, targetEntry, location);
                IMoveHandler moveHandler= fViewModel.getMoveHandler();
                // The check is repeated here with the updater because the model may have changed
                // since any earlier canMove call, and move must only receive a response that
                // allowed it.
                IMoveHandler.IMoveResponse moveResponse = moveHandler.canMove(moveRequest, updateAccessor);
                if (moveResponse != null && moveResponse.canMove()) {
                    moveHandler.move(moveResponse, updateAccessor);
                }
                return null;
            }
        });
    }

	/**
	 * Null create responses count as refusal, mirroring canMove.
	 */
	public boolean canCreate(final ICreateHandler.ICreateRequest request) {
        return fViewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
            public Boolean run(IViewModelReader readAccessor)
                    throws RuntimeException {
            	ICreateHandler.ICreateResponse createResponse = fViewModel.getCreateHandler().canCreate(request, readAccessor);
                if (createResponse == null) {
                	return false;
                }
                return createResponse.canCreate();
            }
        });
	}

	/**
	 * Checks the request under an updater and, if allowed, lets the caller's callback create the
	 * item; the handler's onCreate runs only when that callback calls back with the new item.
	 */
	public void create(final ICreateHandler.ICreateRequest request, final ICreateCallback callback) {
        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor)
                    throws RuntimeException {
                final ICreateHandler createHandler= fViewModel.getCreateHandler();
				ICreateHandler.ICreateResponse createResponse = createHandler.canCreate(request, updateAccessor);
                if (createResponse != null && createResponse.canCreate()) {
                	// The response is copied into a final local so the anonymous callback below
                	// can capture it.
                	final ICreateHandler.ICreateResponse response= createResponse;
                	IOnCreateCallback onCreateCallback= new IOnCreateCallback() {
                		public void call(final Object newItem) {
                			// Opens its own update scope instead of reusing the outer
                			// updateAccessor, because the caller decides when call runs, possibly
                			// after the outer update has returned.
                			fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
								public Void run(IViewModelUpdater updateAccessor)
										throws RuntimeException {
									createHandler.onCreate(response, newItem, updateAccessor);
									return null;
								}
                				
                			});
                		}
                	};
                	callback.doCreate(request, onCreateCallback);
                }
                return null;
            }
        });
	}

	/**
	 * Holds the move arguments for the handler; the source list is stored as passed, without
	 * copying, so later changes to it are visible through getSource.
	 */
	static private class MoveRequest extends DojoObject implements IMoveHandler.IMoveRequest {
        private final List<IViewEntry<?>> fSource;
        private final IViewEntry<?> fTargetEntry;
        private final Location fLocation;
        public MoveRequest(List<IViewEntry<?>> source, IViewEntry<?> targetEntry, Location location) {
            fSource= source;
            fTargetEntry= targetEntry;
            fLocation= location;
        }
        public List<IViewEntry<?>> getSource() {
            return fSource;
        }
        public IViewEntry<?> getTarget() {
            return fTargetEntry;
        }
        public Location getLocation() {
            return fLocation;
        }
    }

}
