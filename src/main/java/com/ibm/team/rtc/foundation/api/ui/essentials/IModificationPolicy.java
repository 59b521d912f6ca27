package com.ibm.team.rtc.foundation.api.ui.essentials;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.List;

/**
 * The content provider delegates operator handling to a collaborator object,
 * which in turn delegates operation target and parameter handling to yet another
 * collaborator. The logistics of the handlers are bundled in a neutral class
 * which could be used by the content provider directly in certain cases of static contents 
 * (e.g. Outline view).
 * 
 */
public interface IModificationPolicy {
	/**
	 * Position relative to the target entry: after it, before it, or as its child.
	 */
	public enum Location {
        After, Before, Child
    }
	
	/**
	 * @param movables Entries
	 * @param target Given target
	 * @param location Relative location of the movables with respect to target
	 * @return <code>true</code> iff the <code>movables</code> can be moved to
	 *         the given target
	 */
	public boolean canMove(List<IViewEntry<?>> movables, IViewEntry<?> target, Location location);
	/**
	 * Like canMove, but returns the whole move response, so a caller gets the data as well as the
	 * decision.
	 */
	public IMoveHandler.IMoveResponse canMove2(List<IViewEntry<?>> movables, IViewEntry<?> target, Location location);
	/**
	 * Performs move operation.
	 * The target of modification is determined internally, in the implementation and through <code>target</code>.
	 * The implementation needs to take care of
	 * <ul>
	 * <li>Direct relationship to the filter ( if it can an how the entries passing the must be added and those not passing
	 * the filter must be removed) 
	 * <li>Re-ordering
	 * <li>Re-grouping
	 * <li>retrying with an updated data
	 * </ul>
	 * @param movables
	 * @param target
	 * @param location
	 */
	public void move(List<IViewEntry<?>> movables, IViewEntry<?> target, Location location);
	/**
	 * Moving into location needs to be supported explicitly, especially with respect to
	 * <ul>
	 * <li>non-tree structural criteria (e.g. filter)
	 * <li> {@link IModificationHandlerProvider}
	 * </ul>
	 * @param location Relative location
	 * @return if this location is generally supported, regardless of the movables to
	 * be dropped with this relative location
	 */
	public boolean isMoveToLocationSupported(Location location);
	/**
	 * Provides ability to check if creation can be performed in a given target.
	 * @param request describing the target in which object will be created
	 * @return <code>true</code> if the target can be modified as desired
	 */
	public boolean canCreate(ICreateHandler.ICreateRequest request);
	
	/**
     * Initiates create operation.
     * The target of modification is determined internally, in the implementation and through the request.
     * The implementation needs to take care of
     * <ul>
     * <li>Re-ordering
     * <li>Re-grouping
     * <li>retrying with an updated data
     * </ul>
     * 
     * @param request
     * @param callback
     */
	public void create(ICreateHandler.ICreateRequest request, ICreateCallback callback);
	
	/**
	 * Same signature as IActionContributor.contributePopupActions.
	 */
	public void contributePopupActions(IPopupMenuManager manager, IViewEntry<?> rootEntry);
	
	/**
	 * Runs the interactive part of creation. The callback gets null on cancel, so receivers must
	 * treat null as no creation.
	 */
	public interface ICreateCallback extends IJSFunction {
        /**
         * This method is to be implemented by the <em>content provider</em>
         * that implements a content that can be modified in desired ways.
         * @param request the create request
         * @param onCreateCallback Function to be executed when the creation is done.
         * If the callback/dialog is canceled, called with <code>null</code>.
         * The argument of the callback represents the token that can be used lated
         * for constructing the new element.
         */
        public void doCreate(ICreateHandler.ICreateRequest request, IOnCreateCallback onCreateCallback);
    }
    
    /**
     * response is the token for building the new element, or null when creation was canceled.
     */
    public interface IOnCreateCallback extends IJSFunction {
        public void call(Object response);
    }
}
