package com.ibm.team.repository.service.internal.oauth.shared;

/**
 * Controls access to the repository item service if the user/caller is authenticated via OAuth
 * only certain repository items can be accessed. It is possible to allow
 * access for all items from the same thread that executed within the
 * inner runnable of {@link #allowOAuthItemAccess(Runnable)}
 */
public class OAuthItemAccessController {
	/**
	 * TRUE only while inside allowOAuthItemAccess on this thread, and null at all other times.
	 */
	private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();

	/**
	 * Executes the runnable in the current thread
	 * allowing OAuth requests to access all items
	 */
	public static void allowOAuthItemAccess(Runnable runnable){
		// An inner call would reset the flag to null on exit while the outer runnable is still
		// running, so nesting is rejected.
		if(accessControl.get() != null){
			throw new IllegalStateException("This method cannot be nested inside itself");
		}
		//Mark this is allowed from here
		accessControl.set(Boolean.TRUE);
		try{
			runnable.run();
		}finally{
			//revert to original state
			accessControl.set(null);
		}
	}

	/**
	 * checks to see if current thread is allowed to
	 * access items if called from the session user is via OAuth
	 */
	public static boolean isCurrentThreadAllowedAccess(){
		Boolean isAllowed = accessControl.get();
		// An unset flag (null) means access is not allowed.
		return Boolean.TRUE.equals(isAllowed);
	}

}
