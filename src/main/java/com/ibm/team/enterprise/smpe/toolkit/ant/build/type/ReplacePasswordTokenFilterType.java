package com.ibm.team.enterprise.smpe.toolkit.ant.build.type;

import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.internal.PasswordHelper;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.filters.TokenFilter;
import org.apache.tools.ant.types.DataType;

/**
 * An ant data type used by a <filterchain> to decrypt an encrypted password in a file by replacing the value of a token.
 * <p>
 * For example:
 * 
 * <pre>
 * 	&lt;copy todir=&quot;sql&quot;&gt;
 * 		&lt;filterchain&gt;
 * 			&lt;filterreader classname=&quot;org.apache.tools.ant.filters.TokenFilter&quot;&gt;
 *				&lt;param type=&quot;filter&quot; name=&quot;type-ref&quot; value=&quot;defaultpasswordhelper&quot;/&gt;
 *				&lt;param type=&quot;filter&quot; name=&quot;key&quot; value=&quot;DBPW&quot;/&gt;
 *				&lt;param type=&quot;filter&quot; name=&quot;file&quot; value=&quot;passwords/db2.properties&quot;/&gt;
 *				&lt;param type=&quot;filter&quot; name=&quot;begintoken&quot; value=&quot;&lt;&quot;/&gt;
 *				&lt;param type=&quot;filter&quot; name=&quot;endtoken&quot; value=&quot;&gt;&quot;/&gt;
 * 			&lt;/filterreader&gt;
 * 		&lt;/filterchain&gt;
 *      &lt;fileset dir=&quot;astests&quot;&gt;
 * 			&lt;include name=&quot;smalldb.sql&quot;&gt;
 * 		&lt;fileset/&gt;
 * 	&lt;/copy&gt;
 * </pre>
 * </p>
 * In this example, the token "&lt;DBPW&gt;" in the sql statement "alter user smalldb using &lt;DBPW&gt;" will be replaced with the decrypted password value found in the property
 * file identified by passwords/db2.properties.
 */
public class ReplacePasswordTokenFilterType extends DataType implements TokenFilter.Filter {

    private static final char DEFAULT_BEGIN_TOKEN = '@';

    private static final char DEFAULT_END_TOKEN = '@';

    private char beginToken;
    private char endToken;

    private String key;

    /**
     * Holds the composed match string. It is built once, on first use, and never rebuilt, so the
     * key and tokens must be set before the first line is filtered.
     */
    private String chr;

    private String value;

    /**
     * Create a new instance of this class
     */
    public ReplacePasswordTokenFilterType() {
        this.beginToken = DEFAULT_BEGIN_TOKEN;
        this.endToken = DEFAULT_END_TOKEN;
    }

    /**
     * @see org.apache.tools.ant.filters.TokenFilter.Filter#filter(String)
     */
    public String filter(String string) {
        // Without a key or a password value, every line passes through unchanged.
        if (this.key == null) {
            return string;
        }

        if (this.value == null) {
            return string;
        }

        if (!string.contains(getKey())) {
            return string;
        }

        // Replaces every occurrence on the line, not just the first.
        return string.replace(getKey(), this.value);
    }

    /**
     * Retrieve the key that this ant dataType is looking for in the string.
     * 
     * @return a combination of 'begintoken' + token + 'endtoken'
     */
    private String getKey() {
        if (this.chr == null) {
            // String.valueOf is needed because new StringBuilder(char) would pick the int capacity
            // constructor and drop the begin token. For example, '<' + "DBPW" + '>' gives
            // "<DBPW>".
            this.chr = new StringBuilder(String.valueOf(this.beginToken)).append(this.key).append(this.endToken).toString();
        }

        return this.chr;
    }

    /**
     * Set the token expected at the beginning of the key (<token>'s <begin> portion).
     * <p>
     * begintoken + token + endtoken
     * </p>
     * 
     * @param beginToken
     *            the first character in the match token.
     */
    public final void setBeginToken(char beginToken) {
        this.beginToken = beginToken;
    }

    /**
     * Set the token expected at the end of the key (<token>'s <end> portion).
     * <p>
     * begintoken + token + endtoken
     * </p>
     * 
     * @param endToken
     *            the last character in the match token.
     */
    public final void setEndToken(char endToken) {
        this.endToken = endToken;
    }

    /**
     * Set the file from which the password value that replaces the key is read.
     * 
     * @param file
     *            an absolute or relative name.
     */
    public final void setFile(String file) throws BuildException {
        File pf;

        try {
            // Relative names resolve against the Ant basedir property, not the process working
            // directory.
            if (FileUtilities.isRelative(file)) {
                pf = new File(FileUtilities.getCanonicalPath(getProject().getProperty("basedir"), file)); //$NON-NLS-1$
            } else {
                pf = new File(file);
            }
            // The password is read as soon as the attribute is set. Any failure is rethrown as a
            // BuildException rather than leaving value null, which would quietly turn off
            // replacement.
            this.value = PasswordHelper.getPassword(pf);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * Set the "middle" portion of the key, between the begin and end tokens.
     * 
     * @param key
     *            the name surrounded by the begin and end tokens.
     */
    public final void setKey(String key) {
        this.key = key;
    }
}
