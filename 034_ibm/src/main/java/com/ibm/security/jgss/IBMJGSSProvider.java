/*
 * Sets up a JGSS security provider. The constructor passes a name, the version and an info string
 * to Provider, runs ProviderSetupAction inside a privileged block, and then writes a debug message
 * at level 8. Static accessors expose the Kerberos factory class name, the Kerberos Oid held by
 * GSSManagerImpl, and a class name. All text comes from decode when the class is initialised.
 */
package com.ibm.security.jgss;

import java.security.AccessController;
import java.security.Provider;

import org.ietf.jgss.Oid;

/**
 * JGSS security provider.
 */
public final class IBMJGSSProvider extends Provider {

    public IBMJGSSProvider() {
        super(strings[0], version, info);

        // the provider entries are set up in a privileged block
        AccessController.doPrivileged(new ProviderSetupAction(this));
        new Debug().out(8, strings[1]);
    }

    final static String getKrb5FactoryClassName() { return krb5FactoryClassName; }
    final static Oid getKrb5Oid() { return GSSManagerImpl.MECH_TYPE_KRB5; }

    static String getClassName() { return className; }

    private final static String[] strings =
    {
    decode(""),
    decode(""),
    };


    private final static double version  = 1.6;
    private final static String info    = decode("");
    private final static String spnegoFactoryClassName = decode("");
    private final static String krb5FactoryClassName   = decode("");
    private final static String className             = decode("");
    private final static long serialVersionUID = 6437681802234928047L;

    // Strings are stored XOR-masked with a repeating five-char key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5. For example, index 7 gives 7 % 5 = 2, so
            // key 125, and indexes 4 and 9 fall through to 45.
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 45;
                    break;
            }
            // Applying XOR twice with the same key gives back the original char, so one routine
            // both masks and unmasks.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
