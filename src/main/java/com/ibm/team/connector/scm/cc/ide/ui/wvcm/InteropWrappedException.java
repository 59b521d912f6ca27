/*
 * RuntimeException that carries a message, a cause and an ExceptionCode, so callers can branch on
 * the code instead of parsing text. isCodeCCObjectNotFound is true only for CC_STREAM_NOT_FOUND.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

/**
 * Wrapper exception thrown by Interop to provide more specific information.
 */
public class InteropWrappedException extends RuntimeException {
    
    private ExceptionCode m_code;
    
    private static final long serialVersionUID = -7742713889784979041L;

    public InteropWrappedException(String message, Throwable cause, ExceptionCode code) {
        super(message, cause);
        m_code = code;
    }
    
    public ExceptionCode getExceptionCode() {
        return m_code;
    }
    
    public boolean isCodeCCObjectNotFound() {
        // A null code makes this switch throw NullPointerException instead of returning false.
        switch (m_code) {
            case CC_STREAM_NOT_FOUND:
                return true;
            default:
                return false;
        }
    }
    
    public enum ExceptionCode {
        CC_STREAM_NOT_FOUND,
        NO_LICENSE_FOUND,
        CANT_CHECK_LICENSE,
        USERID_NOT_FOUND,
        FOLDER_MUST_EXIST,
        CANT_INIT_CONNECTOR_ALGORITHM,
        CLONE_ROOT_ERROR,
        SYNC_USER_ID_PW_INVALID,
        WORKITEMID_NOT_FOUND,
        CC_ATTYPE_NOT_FOUND
    }
    
}
