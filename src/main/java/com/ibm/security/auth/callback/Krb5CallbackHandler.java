/*
 * Collects the callbacks of a login request into name, password and text-input slots, and prints
 * each text-output message to standard output at once, with a localized label for its message
 * type. After the scan it prompts on standard error and reads answers from standard input in a
 * fixed order: name, then password, then text input. Only the last callback of each input kind is
 * kept. A static initializer fills the four label keys that the output switch uses.
 */
package com.ibm.security.auth.callback;

import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.util.Password;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class Krb5CallbackHandler implements CallbackHandler {
    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // A null array is ignored and nothing is prompted; an empty array passes through the loop
        // and also prompts nothing.
        if (callbacks == null) {
            return;
        }
        NameCallback nameCallback = null;
        PasswordCallback passwordCallback = null;
        TextInputCallback textInputCallback = null;
        String string = null;
        PropertyResource generalInstance = PropertyResource.getGeneralInstance();
        // An unrecognized callback throws at its position, after any earlier text-output messages
        // were already printed and before any input is read.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                nameCallback = (NameCallback) callbacks[i];
            } else if (callbacks[i] instanceof PasswordCallback) {
                passwordCallback = (PasswordCallback) callbacks[i];
            } else if (callbacks[i] instanceof TextInputCallback) {
                textInputCallback = (TextInputCallback) callbacks[i];
            } else if (callbacks[i] instanceof TextOutputCallback) {
                TextOutputCallback textOutputCallback = (TextOutputCallback) callbacks[i];
                // Message types follow the TextOutputCallback constants: INFORMATION (0) takes
                // slot 2, WARNING (1) takes slot 0, ERROR (2) takes slot 3, and any other value
                // takes slot 1.
                switch (textOutputCallback.getMessageType()) {
                    case 0:
                        string = generalInstance.getString(messageKeys[2]);
                        break;
                    case 1:
                        string = generalInstance.getString(messageKeys[0]);
                        break;
                    case 2:
                        string = generalInstance.getString(messageKeys[3]);
                        break;
                    default:
                        string = generalInstance.getString(messageKeys[1]);
                        break;
                }
                // The chosen label is passed through getString again, then joined to the message
                // with a space and followed by a blank line.
                System.out.println(generalInstance.getString(string) + " " + textOutputCallback.getMessage() + "\n");
                System.out.flush();
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
        if (nameCallback != null) {
            // Each prompt is flushed before reading so that it shows before the read blocks.
            System.err.print(nameCallback.getPrompt());
            System.err.flush();
            // readLine returns null at end of stream, and that null is then set as the name.
            nameCallback.setName(new BufferedReader(new InputStreamReader(System.in)).readLine());
        }
        if (passwordCallback != null) {
            System.err.print(passwordCallback.getPrompt());
            System.err.flush();
            char[] readPassword = Password.readPassword(System.in);
            // A null result skips setPassword, so this handler sets no password.
            if (readPassword != null) {
                passwordCallback.setPassword(readPassword);
            }
        }
        if (textInputCallback != null) {
            System.err.print(textInputCallback.getPrompt());
            System.err.flush();
            textInputCallback.setText(new BufferedReader(new InputStreamReader(System.in)).readLine());
        }
    }

    /**
     * Holds the resource keys for the four message-type labels, indexed by the switch in handle
     * and filled once when the class loads.
     */
    private static final String[] messageKeys;
    // XOR-decodes the lookup keys in order into slots 0 to 3.
    static {
        String[] strings = new String[4];
        String encoded = "";
        // Step starts at -1, so the default branch stores the first decoded key; each case stores
        // the next slot and advances step, and step 2 leaves the outer loop after slot 3.
        int step = -1;
        decode:
        for (;;) {
            char[] cs = encoded.toCharArray();
            int pos = 0;
            for (;;) {
                if (pos < cs.length) {
                    char c = cs[pos];
                    // The key character cycles with the position modulo 5, so position 7 gives key
                    // index 2, the '=' character.
                    int keyIndex = (pos % 5);
                    char key;
                    if (keyIndex == 0)
                        key = '\r';
                    else if (keyIndex == 1)
                        key = 'c';
                    else if (keyIndex == 2)
                        key = '=';
                    else if (keyIndex == 3)
                        key = 'C';
                    else
                        key = '6';
                    cs[pos] = (char) (c ^ key);
                    pos++;
                } else
                    break;
            }
            // Interning makes equal decoded keys share one String instance.
            String decoded = new String(cs).intern();
            switch (step) {
                default:
                    strings[0] = decoded;
                    encoded = "";
                    step = 0;
                    break;
                case 0:
                    strings[1] = decoded;
                    encoded = "";
                    step = 1;
                    break;
                case 1:
                    strings[2] = decoded;
                    encoded = "";
                    step = 2;
                    break;
                case 2:
                    strings[3] = decoded;
                    break decode;
            }
        }
        messageKeys = strings;
    }
}
