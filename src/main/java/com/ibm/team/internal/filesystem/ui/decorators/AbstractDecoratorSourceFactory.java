/*
 * Abstract factory that maps an ILocation to a decorator source object.
 */
package com.ibm.team.internal.filesystem.ui.decorators;

import com.ibm.team.filesystem.client.ILocation;

public abstract class AbstractDecoratorSourceFactory {
    public abstract Object getDecoratorSource(ILocation location);
}
