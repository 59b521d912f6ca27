package com.ibm.team.foundation.setup.client.repository;

/**
 * A named placeholder for a repository artifact that an ISetupContext resolves to an object of
 * type T. getResolvedType supplies T's class at runtime, since generics are erased.
 */
public interface IPredefinedArtifact<T> {
    /**
     * Returns the name of this predefined artifact.
     * 
     * @return the name of this predefined artifact.
     */
    String getName();

    /**
     * Returns the type of the resolved object.
     * 
     * @return the type of the resolved object.
     */
    Class<T> getResolvedType();

    /**
     * Checks whether this predefined artifact resolves to the given object.
     * 
     * @param object the object to be tested.
     * @return <code>true</code> if this predefined artifact resolves to the given object otherwise <code>false</code> is returned.
     */
    boolean isInstance(T object);
}
