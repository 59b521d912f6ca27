/*
 * Abstract contract for turning any object into a string, supplied by subclasses.
 */
package com.ibm.team.enterprise.smpe.ui;

public abstract class TableTextProvider {
    public abstract String getText(Object object);
}
