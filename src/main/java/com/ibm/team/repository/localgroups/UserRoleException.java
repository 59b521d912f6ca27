package com.ibm.team.repository.localgroups;

/**
 * An exception thrown to indicate that there was a problem with a user role map lookup
 */
public class UserRoleException extends Exception {

    /**
     * Keep this value fixed, or previously serialized instances of this exception will fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6463140383106341367L;

    public UserRoleException() {
        super();
    }

    public UserRoleException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserRoleException(String message) {
        super(message);
    }

    public UserRoleException(Throwable cause) {
        super(cause);
    }

}
