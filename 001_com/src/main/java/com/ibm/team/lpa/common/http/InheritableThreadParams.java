package com.ibm.team.lpa.common.http;

import unnamed.HttpParams;

/**
 * Keeps one HttpParams per thread through InheritableThreadLocal. A thread started after a value
 * is set begins with a reference to its parent's value. Later set or clear calls in either thread
 * do not reach the other, but the HttpParams object itself may be shared between them.
 */
public class InheritableThreadParams {
    // Static private fields
    private static InheritableThreadLocal<InheritableThreadParams> _threadLocal;

    // Instance fields
    private HttpParams   _params;


    // Protected methods
    protected void _clear () {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    protected HttpParams _get () {
        throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
    }

    protected HttpParams _set (HttpParams params) {
        throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
    }


    // Ctors
    protected InheritableThreadParams () {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.params cannot be resolved\n\tThe method _get() from the type InheritableThreadParams refers to the missing type HttpParams\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method _get() from the type InheritableThreadParams refers to the missing type HttpParams\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
    }

    // Methods
    /**
     * Get the <code>HttpParams</code> object from the calling thread. It can be
     * specified by calling <code>InheritableThreadParams.set(HttpParams)</code>.
     * @return <code>HttpParams</code> if it is present or <code>null</code> if it could not be found
     */
    public static HttpParams get () {
        throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tThe method _get() from the type InheritableThreadParams refers to the missing type HttpParams\n");
    }

    /**
     * Clear any <code>HttpParams</code> object from the calling thread. It can be
     * specified by calling <code>InheritableThreadParams.set(HttpParams)</code>.
     */
    public static void clear () {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Set the <code>HttpParams</code> object into the calling thread and remove
     * any existing <code>HttpParams</code> object from the thread.
     * @param params - the new <code>HttpParams</code> object
     * @return - the previous <code>HttpParams</code> set in the thread or null
     */
    public static HttpParams set (HttpParams params) {
        throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
    }

}
