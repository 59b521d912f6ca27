/*
 * Signals that image data could not be decoded; resizeImage throws it when ImageIO.read yields no
 * image.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;

public class InvalidImageException extends TeamRepositoryException {
    private static final long serialVersionUID = 1L;

    public InvalidImageException(String message) {
        super(message);
    }
}
