package com.ibm.team.rtc.foundation.api.ui.essentials;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

/**
 * Collaborator that defines structural operations of moving entries.
 * 
 */
public interface IMoveHandler {

	/**
	 * Stateless object
	 */
	public interface IMoveRequest {
        /**
         * @return moving elements
         */
        public List<IViewEntry<?>> getSource();
        /**
         * @return target for manipulation
         */
        public IViewEntry<?> getTarget();
        /**
         * @return location of new item relative to given target
         */
        public IModificationPolicy.Location getLocation();
    }
        /**
         * Implementation of the same interface.
         * The implementing class may have any fields and additional behavior
         * that are important for performing actual modification.
         * 
         * The previous statement tells nothing about
         * synchronous or asynchronous nature of retrieving the required state for creation.
         * 
         * This interface can be implemented to be used in the following situations:
         * <ul>
         * <li>Uniquely reflecting event details and fully insulated from the {@link ILazyContentProvider} content model</li>
         * <li>Implementations of {@link ILazyContentProvider} that directly generate this interface
         * with fixed target and location
         * </li>
         * </ul>
         * 
         */
        public interface IMoveResponse {
            /**
             * @return whether this move can be performed
             */
            public boolean canMove();
            /**
             * @return all data required for the {@link IMoveHandler#move(IMoveResponse, IViewModelUpdater)}
             * method such that generation of this data is solely based on the
             * implementation conditional state of this {@link IMoveHandler} as well as state of input parameters context management API
             * of this {@link ILazyContentProvider}. If the state is insufficient of building this data,
             * then more or the entire data will be retrieved through subsequent calls captured by the interface.<br/>
             * In this event, the data retrieved through the calls cummulatively forms the composition of the data.<br/><br/>
             * Make sure that for the given states of {@link IMoveRequest} as well as the the implementation state and external state 
             * of the implementation of {@link ILazyContentProvider}, this method always returns the same data (cummulative) for given data. 
             */
            public Object getData();
        }

        /**
         * Method required to perform move.
         * 		Implementation of {@link IMoveHandler} should <b>only</b> possess properties
         * 		mapping to the values of this method.
         * 		There is no assumption upon the fact that such a move will later follow.
         * @param request
         * @param readAccessor
         * @return response describing the move, or <code>null</code> if this handler is not involved
         */
        public IMoveResponse canMove(IMoveRequest request, IViewModelReader readAccessor);
        
        /**
         * Method performing move.
         * 		It is a hypothesis that this method follows up a call of {@link #canMove(IMoveRequest, IViewModelReader)}
         * 		method with the same <code>request</code>.
         * @param response IMoveResponse as returned by {@link #canMove(IMoveRequest, IViewModelReader)}
         * method
         * @param updateAccessor
         */
        public void move(IMoveResponse response, IViewModelUpdater updateAccessor);
        
        
        /**
         * This method tells what drop location will be allowed when {@link IModificationPolicy#canMove(List, IViewEntry, IModificationPolicy.Location)}
         * method is invoked.
         * According to this method, drawing feedback will be shown or not.
         * 
         * @param location the relative drop location
         * @return Whether the given <code>location</code> will be accepted when move is invoked
         */
		public boolean isSupported(IModificationPolicy.Location location);
}
