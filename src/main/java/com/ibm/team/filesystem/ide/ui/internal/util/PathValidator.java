/*
 * Accepts a String if it is a valid Eclipse path, returning OK or an error status naming it; any
 * other value, null included, throws instead.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class PathValidator implements IValidator {

    @Override
    public IStatus validate(Object value) {
        if (value instanceof String) {
            String path = (String)value;
            // Path.EMPTY only serves as a receiver for the path syntax check.
            if (!Path.EMPTY.isValidPath(path)) {
                return StatusUtil.newStatus(this, NLS.bind(Messages.PathValidator_InvalidPath, path));
            }
            return Status.OK_STATUS;
        }
        // Doubled quotes print as single quotes around the value.
        throw new IllegalArgumentException(NLS.bind("Object ''{0}'' is not a String", value)); //$NON-NLS-1$
    }

}
