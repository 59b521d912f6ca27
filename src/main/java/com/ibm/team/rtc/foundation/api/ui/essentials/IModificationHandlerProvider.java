package com.ibm.team.rtc.foundation.api.ui.essentials;

/**
 * The content provider delegates operator handling to a collaborator object,
 * which in turn delegates operation target and parameter handling to yet another
 * collaborator.
 * The handlers should theoretically only have implementation state,
 * i.e. no context state.
 * 
 * However, if a developer builds something like partial caching, then the modification
 * parameters may also be helping to retrieve the cached data.
 * 
 */
public interface IModificationHandlerProvider {
	/**
	 * Creates a stateless object for moving available.
	 * Using an object here is rather comprehensive to enhancement.
	 * 
	 * Asynchronous nature is not provided by the {@link IMoveHandler} implementation,
	 * but allowed for any data required for the operator.
	 * @return If the move operator is not used, <code>null</code>; 
	 * else and object that stateless provides the appropriate {@link IMoveHandler} 
	 */
	public IMoveHandler getMoveHandler();
	/**
	 * Creates a stateless object for creating available.
	 * Using an object here is rather comprehensive to enhancement.
	 * 
	 * Asynchronous nature is not provided by the {@link ICreateHandler} implementation,
	 * but allowed for any data required for the operator.
	 * @return If the create operator is not used, <code>null</code>; 
	 * else and object that stateless provides the appropriate {@link ICreateHandler} 
	 */
	public ICreateHandler getCreateHandler();
}
