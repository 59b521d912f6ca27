/*
 * Runs a JFace Document's reads and writes under an optional outside lock object, so threads
 * sharing that lock see consistent text and positions. Each overridden method reads the current
 * lock once and, when one is set, calls the inherited method inside a synchronized block on it.
 * With no lock the call goes straight to the inherited method, with no extra locking. The lock
 * reference itself is guarded by the document's own monitor, so it can be swapped while other
 * threads read it.
 */
package com.ibm.team.process.internal.client.workingcopies;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.Position;

/**
 * A synchronizable document.
 * 
 */
public class SynchronizableDocument extends Document implements ISynchronizable {

    /** The lock object. */
    private Object fLock;

    /**
     * Create a new document.
     * 
     * @param lockObject the lock object.
     */
    public SynchronizableDocument(Object lockObject) {
        // A null lock makes the document behave like a plain Document.
        fLock = lockObject;
    }

    /*
     * @see org.eclipse.jface.text.Document#Document()
     */
    public SynchronizableDocument() {
    }

    /*
     * @see org.eclipse.jface.text.ISynchronizable#getLockObject()
     */
    public synchronized Object getLockObject() {
        // Synchronized on the document so a reader sees the latest lock that was set.
        return fLock;
    }

    /*
     * @see org.eclipse.jface.text.ISynchronizable#setLockObject(java.lang.Object)
     */
    public synchronized void setLockObject(Object lockObject) {
        // Only calls that fetch the lock afterwards use the new one; an operation already inside
        // its synchronized block keeps holding the old lock until it ends.
        fLock = lockObject;
    }

    /*
     * @see org.eclipse.jface.text.Document#get()
     */
    public String get() {
        // The lock is read once into a local, so the object tested for null is the same one
        // locked, even if setLockObject runs meanwhile.
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                return super.get();
            }
        } else {
            return super.get();
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#get(int, int)
     */
    public String get(int pos, int length) throws BadLocationException {
        // Holding the lock makes the range pos to pos+length read one version of the text relative
        // to writers that hold the same lock.
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                return super.get(pos, length);
            }
        } else {
            return super.get(pos, length);
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#getChar(int)
     */
    public char getChar(int pos) throws BadLocationException {
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                return super.getChar(pos);
            }
        } else {
            return super.getChar(pos);
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#getPositions(java.lang.String)
     */
    public Position[] getPositions(String category) throws BadPositionCategoryException {
        // Returns the category's positions under the lock, so the read does not interleave with
        // adds or removes that hold it.
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                return super.getPositions(category);
            }
        } else {
            return super.getPositions(category);
        }
    }

    /*
     * @see org.eclipse.jface.text.AbstractDocument#addPosition(java.lang.String, org.eclipse.jface.text.Position)
     */
    public void addPosition(String category, Position position) throws BadLocationException, BadPositionCategoryException {
        // Adding and removing positions take the same lock as text changes, so they cannot
        // interleave with a replace that holds it.
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                super.addPosition(category, position);
            }
        } else {
            super.addPosition(category, position);
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#removePosition(java.lang.String, org.eclipse.jface.text.Position)
     */
    public void removePosition(String category, Position position) throws BadPositionCategoryException {
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                super.removePosition(category, position);
            }
        } else {
            super.removePosition(category, position);
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#replace(int, int, java.lang.String, long)
     */
    public void replace(int pos, int length, String text, long modificationStamp) throws BadLocationException {
        // Java monitors are reentrant, so if inherited code calls another overridden method,
        // taking the same lock again does not deadlock.
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                super.replace(pos, length, text, modificationStamp);
            }
        } else {
            super.replace(pos, length, text, modificationStamp);
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#replace(int, int, java.lang.String)
     */
    public void replace(int pos, int length, String text) throws BadLocationException {
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                super.replace(pos, length, text);
            }
        } else {
            super.replace(pos, length, text);
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#set(java.lang.String, long)
     */
    public void set(String text, long modificationStamp) {
        // Replacing the whole text under the lock means readers holding it see either the old or
        // the new content, never a mix.
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                super.set(text, modificationStamp);
            }
        } else {
            super.set(text, modificationStamp);
        }
    }

    /*
     * @see org.eclipse.jface.text.Document#set(java.lang.String)
     */
    public void set(String text) {
        Object lockObject = getLockObject();
        if (lockObject != null) {
            synchronized (lockObject) {
                super.set(text);
            }
        } else {
            super.set(text);
        }
    }
}
