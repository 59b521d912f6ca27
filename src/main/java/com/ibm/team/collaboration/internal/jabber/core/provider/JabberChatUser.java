/*
 * Represents a chat participant by a non-empty id and, in the constructor, schedules a system
 * background job that asks the session for the matching collaboration user. The job stores the
 * result and sets the resolved flag under this object's monitor, then wakes all waiters. Most
 * accessors take the same monitor, wait if resolution is still pending, and delegate to the
 * resolved user when one was found. Otherwise they fall back to values derived from the id or to
 * fixed defaults. Only getUserId() and toString() read without waiting.
 */
package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.service.CollaborationServiceUser;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Chat user whose collaboration user is resolved in a background job; the
 * accessors block until that resolution has completed.
 */
public final class JabberChatUser extends CollaborationServiceUser {

    private final String fId;

    /**
     * Set only by the resolution job, under this object's monitor; it lets an accessor skip
     * waiting once the job has already finished.
     */
    boolean fResolved = false;

    /**
     * Stays null when the session finds no user, which sends each accessor to its fallback value.
     */
    CollaborationUser fUser = null;

    JabberChatUser(final JabberChatSession session, final String id) {
        Assert.isNotNull(session);
        Assert.isLegal(id != null && !"".equals(id), "Id must not be null or empty"); //$NON-NLS-1$ //$NON-NLS-2$
        fId = id;

        // Because the constructor holds the monitor while scheduling, the job's own synchronized
        // block cannot publish its result until the constructor has released the lock.
        synchronized (this) {
            if (!fResolved) {
                Job job = new FoundationJob(JabberMessages.JabberChatUser_0) {
                    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                        CollaborationUser user = session.findCollaborationUser(id, monitor);
                        // Writing both fields and notifying under the monitor lets a waiting
                        // accessor see fUser and fResolved together once it wakes.
                        synchronized (JabberChatUser.this) {
                            fUser = user;
                            fResolved = true;
                            JabberChatUser.this.notifyAll();
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(true);
                job.schedule();
            }
        }
    }

    public boolean equals(Object object) {
        synchronized (this) {
            if (!fResolved) {
                try {
                    // Waits once; an interruption is ignored and the method continues with the
                    // current fUser, which may still be null.
                    wait();
                } catch (InterruptedException e) {
                }
            }
            // With a resolved user, equality is whatever that user's equals says about the
            // argument. Otherwise two chat users are equal when their ids match, so two unresolved
            // instances for the same id compare equal.
            if (fUser != null) {
                return fUser.equals(object);
            }
        }
        if (object instanceof JabberChatUser) {
            JabberChatUser chatUser = (JabberChatUser) object;
            return chatUser.fId.equals(fId);
        } else {
            return false;
        }
    }

    public IContributorHandle getContributor() {
        synchronized (this) {
            if (!fResolved) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (fUser != null) {
                return fUser.getContributor();
            }
        }
        return null;
    }

    public String getEmailAddress(IProgressMonitor monitor) {
        synchronized (this) {
            if (!fResolved) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (fUser != null) {
                return fUser.getEmailAddress(monitor);
            }
        }
        // Fixed text from the message bundle, returned when no user was resolved.
        return JabberMessages.JabberChatUser_1;
    }

    public String getUserId() {
        return fId;
    }

    public String getUserId(IProgressMonitor monitor) {
        synchronized (this) {
            if (!fResolved) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (fUser != null) {
                return fUser.getUserId(monitor);
            }
        }
        return fId;
    }

    public String getUserName(IProgressMonitor monitor) {
        synchronized (this) {
            // A name already cached by the superclass is returned at once, without waiting for
            // resolution.
            String userName = getUserName();
            if (userName != null) {
                return userName;
            }
            if (!fResolved) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (fUser != null) {
                userName = fUser.getUserName(monitor);
                // Caches the resolved name so later calls take the early return above.
                setUserName(userName);
                return userName;
            }
        }
        return fId;
    }

    public UUID getUUID() {
        synchronized (this) {
            if (!fResolved) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (fUser != null) {
                return fUser.getUUID();
            }
        }
        // With no resolved user, each call generates a new UUID, so repeated calls return
        // different values.
        return UUID.generate();
    }

    public int hashCode() {
        synchronized (this) {
            if (!fResolved) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (fUser != null) {
                return fUser.hashCode();
            }
        }
        // Falls back to the id's hash, in step with the id-based branch of equals.
        return fId.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append("User[id="); //$NON-NLS-1$
        builder.append(fId);
        builder.append(",name="); //$NON-NLS-1$
        // Reads the cached name and the flag without taking the monitor, so this can run before
        // resolution finishes.
        builder.append(getUserName());
        builder.append(",resolved="); //$NON-NLS-1$
        builder.append(fResolved);
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }
}
