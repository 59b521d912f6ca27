/*
 * Single-method callback that is handed an IStatus through updateStatus.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.core.runtime.IStatus;

public interface IMessageContext {

    void updateStatus(IStatus status);
    
}
