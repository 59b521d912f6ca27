/*
 * Starts an external process, and yields independent copies through clone.
 */
package com.ibm.adrenaline.core.launcher;

import java.io.IOException;

public interface ILauncher extends Cloneable {
    public Process launch() throws IOException;
    public ILauncher clone();
}
