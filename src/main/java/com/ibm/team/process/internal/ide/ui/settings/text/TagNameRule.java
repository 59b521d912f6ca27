package com.ibm.team.process.internal.ide.ui.settings.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

/**
 * WordRule that matches only directly after "<" or "</". Element names are colored, but the same
 * words in text or attribute values are not.
 */
public class TagNameRule extends WordRule {

        /**
         * Creates a rule for the given word detector which reports the provided token.
         * Words are only matched directly after "&lt;" or "&lt;/".
         *
         * @param detector word detector used to detect words for this rule, must not be
         *                 <code>null</code>
         * @param defaultToken token to report if successfully evaluated, must not be <code>null</code>
         */
        public TagNameRule(IWordDetector detector, IToken defaultToken) {
            super(detector, defaultToken);
        }

        /*
         * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
         */
        public IToken evaluate(ICharacterScanner scanner) {
            char c = peek(scanner);
            // peek leaves the scanner position unchanged.
            if (fDetector.isWordStart(c)) {
                // read_previous restores the scanner position, so super.evaluate starts at the
                // word's first character. For "</iteration" at 'i', offset 1 yields '/' and offset
                // 2 yields '<'.
                c = read_previous(scanner, 1);
                if (c == '<') {
                    return super.evaluate(scanner);
                }
                if (c == '/') {
                    c = read_previous(scanner, 2);
                    if (c == '<') {
                       return super.evaluate(scanner);
                    }
                }
            }
            // Other rules can then try this position, which is unchanged.
            return Token.UNDEFINED;
        }

        private char peek(ICharacterScanner scanner) {
            char c = (char) scanner.read();
            scanner.unread();
            return c;
        }
        
        /*
         * Read some number of previous characters and return the first
         */
        private char read_previous(ICharacterScanner scanner, int offset) {
            // Steps back offset characters, reads one, then reads offset-1 more to return to the
            // start. With offset 2 it unreads two, reads '<', then reads '/'.
            for(int i=offset;i>0;i--) {
                scanner.unread();
            }
            char c = (char) scanner.read();
            for(int i=offset-1;i>0;i--) {
                scanner.read();
            }
            return c;
        }
    }
