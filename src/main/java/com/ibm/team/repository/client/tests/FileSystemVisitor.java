package com.ibm.team.repository.client.tests;

import java.io.File;
import java.util.Stack;

/**
 * A simple visitor class which allows recursively processing of the files and 
 * directories under the specified location to traverse the file system.
 */
public abstract class FileSystemVisitor {
    /**
     * Holds the file names from the first visited entry down to the current one; segments() and
     * relativePath() read it during the callbacks.
     */
    private Stack pathStack = new Stack();

    /**
     * Traverse the specified file and if it is a directory, traverse its children
     * recursively.  NOTE: this includes symbolic links.
     * 
     * @param root
     * @return true for a successful traversal, false to terminate
     */
    public final boolean visit(File root) {
        // A missing file counts as success, so the traversal goes on with its siblings.
        if (!root.exists())
            return true;

        // Pushed before the callbacks so they see the current entry in the path; the finally block
        // pops on every return path to keep the stack balanced.
        pathStack.push(root.getName());
        try {
            if (root.isFile())
                return visitFile(root);
            else {
                // A false result ends the whole traversal, not just the descent into this
                // directory.
                if (!visitDirectory(root))
                    return false;
                File[] children = root.listFiles();
                // listFiles returns null when the directory cannot be listed; this is treated as
                // having no children.
                if (children == null)
                    return true;
                for (int i = 0; i < children.length; i++) {
                    if (!visit(children[i]))
                        return false;
                }
            }
            return true;
        } finally {
            pathStack.pop();
        }
    }
    
    /**
     * The path segments leading up to the point that we are currently at
     * visiting a file or directory
     */
    public String[] segments() {
        // Stack keeps insertion order, so the array runs from the outermost segment to the current
        // one.
        return (String[]) pathStack.toArray(new String[pathStack.size()]);
    }
    
    /**
     * A path assigned to the current file or directory, relative to the 
     * point in the file system where the visitor was started.  It will begin with
     * a slash and include a slash between each segment to indicate a nested 
     * relationship.
     */
    public String relativePath() {
        String[] segments = segments();
        if (segments.length == 0)
            return ""; //$NON-NLS-1$
        // For example, segments {"a", "b.txt"} give "/a/b.txt".
        StringBuffer result = new StringBuffer(10);
        for (int i = 0; i < segments.length; i++) {
            // Avoid using path separator since it may be a \ on windows
            // and the string is typically used to build paths on other platforms.
            result.append('/');
            result.append(segments[i]);
        }
        return result.toString();
    }

    /**
     * Override to process the current directory.
     * 
     * @param directory
     * @return true to continue to descend into subdirectories
     */
    public boolean visitDirectory(File directory) {
        return true;
    }

    /**
     * Override to process the current file.
     * 
     * @param file
     * @return true if the traversal should continue
     */
    public boolean visitFile(File file) {
        return true;
    }

    /**
     * Visit the children of the root directory, without visiting the root itself.
     * @param root
     */
    public void visitSkippingRoot(File root) {
        // The root's name is never pushed, so each child's relative path starts with its own name.
        // A false result from visit stops the loop, but it is not passed back to the caller.
        if (!root.exists())
            return;
        File[] children = root.listFiles();
        if (children == null)
            return;
        for (int i = 0; i < children.length; i++) {
            if (!visit(children[i]))
                return;
        }
    }

}
