/*
 * Single-method callback that receives an IStatus to handle.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.core.runtime.IStatus;

public interface IExecutionContext {

    void handleStatus(IStatus status);
    
}
