package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * A conversion that simply uses the object itself as the adapter
 */
public class IdentityConversion<T> implements IConversion<T, T> {

    public T createAdapter(T source) {
        return source;
    }

    /**
     * One shared instance serves every T, since createAdapter returns its argument unchanged.
     */
    private static IdentityConversion instance = new IdentityConversion<Object>();

    public static <T> IdentityConversion<T> getInstance() {
        return instance;
    }
}
