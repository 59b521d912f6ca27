/*
 * Shows a prompt and reads one line of user input. Masked input goes to PasswordReader; otherwise
 * the prompt is printed and a plain line is read from stdin.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;

public class PromptUtil {

    public static String prompt(String prompt, boolean mask, InputStream stdin, PrintStream stdout) throws IOException {
    	if (mask) {
    		return PasswordReader.run(prompt, stdin, stdout);
    	} else {
    		stdout.print(prompt);
    		// Uses a new reader on each call; readLine drops the line terminator and returns null
    		// at end of input.
    		BufferedReader reader = new BufferedReader(new InputStreamReader(stdin, Charset.defaultCharset().name()));
    		return reader.readLine();
    	}
    }

}
