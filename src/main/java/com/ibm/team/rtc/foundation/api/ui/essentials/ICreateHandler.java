package com.ibm.team.rtc.foundation.api.ui.essentials;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * Collaborator that defines structural operations of creating entries.
 * 
 */
public interface ICreateHandler {

    /**
     * Describes where a new entry goes: a target plus a Location relative to it. Only canCreate
     * sees the request; onCreate gets the response instead, so anything onCreate needs must be
     * carried in the response data.
     */
    public interface ICreateRequest {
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
        public interface ICreateResponse {
            /**
             * @return whether this creation can be performed
             */
            public boolean canCreate();
            /**
             * @return all data required for the {@link ICreateHandler#onCreate(ICreateResponse, Object, IViewModelUpdater)}
             * method such that generation of this data is solely based on the
             * implementation conditional state of this {@link ICreateHandler} as well as state of input parameters context management API
             * of this {@link ILazyContentProvider}. If the state is insufficient of building this data,
             * then more or the entire data will be retrieved through subsequent calls captured by the interface.<br/>
             * In this event, the data retrieved through the calls cummulatively forms the composition of the data.  
             */
            public Object getData();
        }

        /**
         * Checks whether the given creation request can be performed.
         * @return response describing the creation, or <code>null</code> if this handler is not involved
         */
        public ICreateResponse canCreate(ICreateRequest request, IViewModelReader readAccessor);
        
        /**
         * Performs the creation operation.
         * Only depends on the composed create data and update accessor.
         * Case of an operation should never directly depend on the state of the 
         * {@link IViewModelReader}.
         * Thus, the {@link ICreateHandler} is a <em>stateless</em> collaborator.
         * @param response ICreateResponse as returned by {@link #canCreate(ICreateRequest, IViewModelReader)}
         * method
         */
        public void onCreate(ICreateResponse response, Object newItem, IViewModelUpdater updateAccessor);
}
