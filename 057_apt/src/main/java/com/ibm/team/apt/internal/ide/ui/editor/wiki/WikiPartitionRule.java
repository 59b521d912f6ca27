/*
 * Splits wiki markup into heading, bullet-list, numbered-list, table, code and paragraph
 * partitions for the wiki partition scanner. Each evaluate call wraps the Eclipse character
 * scanner in a CharacterScannerInput, so the wiki Lexer can read and push back characters. It then
 * pulls symbols one by one and classifies each from its token and the column it started at. The
 * first classified symbol fixes the partition, and reading continues until a symbol starts a
 * different partition or input ends. A symbol that starts a new partition has its text unread, so
 * the next call begins on it, except for blank lines. Blank lines are reported as paragraphs.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner.Partitions;
import com.ibm.team.workitem.common.internal.wiki.transformer.ILexerInput;
import com.ibm.team.workitem.common.internal.wiki.transformer.Lexer;
import com.ibm.team.workitem.common.internal.wiki.transformer.Symbol;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.internal.wiki.transformer.Tokens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;

/**
 * Partition rule for wiki markup
 */
public final class WikiPartitionRule implements IPredicateRule {

    /**
     * The token set the lexer recognises: EOF, the table separator, line endings, whitespace, tab,
     * single characters, code delimiters, and heading, numbered and bullet markers.
     */
    private static final Token[] tokens;
    static {
        List<Token> list = new ArrayList<Token>(20);
        list.add(Token.EOF);
        list.add(Token.SEPARATOR);
        list.addAll(Arrays.asList(Tokens.EOL));
        list.addAll(Arrays.asList(new Token[] { Token.WHITESPACE, Token.TAB, Token.CHARACTER }));
        list.addAll(Arrays.asList(new Token[] { Token.CODE_START, Token.CODE_END }));
        list.addAll(Arrays.asList(Tokens.HEADINGS));
        list.addAll(Arrays.asList(Tokens.NUMBERED_ITEMS));
        list.addAll(Arrays.asList(Tokens.BULLET_ITEMS));
        tokens = list.toArray(new Token[0]);
    }

    /**
     * One lexer per rule instance; its input is replaced at the start of every evaluate call.
     */
    private Lexer fLexer = new Lexer(tokens);

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        // The resume flag is never consulted, so both evaluate forms behave the same.
        return evaluate(scanner, true);
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner, boolean resume) {
        // A fresh input per call resets the EOF flag and the offset counter.
        ILexerInput input = new CharacterScannerInput(scanner);
        fLexer.setInput(input);

        Partitions current = null;
        for (Symbol symbol = null;;) {
            // The column is taken before reading the symbol, so it is the symbol's starting
            // column, which computePartition needs for its column-0 checks.
            int column = scanner.getColumn();
            symbol = fLexer.nextSymbol();

            boolean startNewPartion = false;
            Partitions next = null;

            // Once a code block has started, everything up to and including the code-end
            // delimiter, or up to EOF, belongs to the code partition.
            if (current == Partitions.CODE) {
                do {
                    symbol = fLexer.nextSymbol();
                } while (symbol.couldBe(new Token[] { Token.CODE_END, Token.EOF }) == null);
                return createToken(Partitions.CODE);
            }

            if (!matches(true, symbol, Token.EOF)) {

                next = computePartition(symbol, column);

                // Rules for ending the current partition: headings and blank lines always end it.
                // Bullet, numbered and table lines end it only when they are a different kind, so
                // consecutive items merge. Code ends it unless the current partition is a heading.
                // Paragraph text never ends an existing partition.
                switch (next) {
                case HEADING:
                    startNewPartion = true;
                    break;

                case BULLET_LIST:
                    if (current == null || Partitions.BULLET_LIST != current) {
                        startNewPartion = true;
                    }
                    break;

                case NUMBERED_LIST:
                    if (current == null || Partitions.NUMBERED_LIST != current) {
                        startNewPartion = true;
                    }
                    break;

                case CODE:
                    if (current != Partitions.HEADING) {
                        startNewPartion = true;
                    }
                    break;

                case PARAGRAPH:
                    if (current == null) {
                        startNewPartion = true;
                    }
                    break;

                case TABLE:
                    if (current == null || Partitions.TABLE != current) {
                        startNewPartion = true;
                    }
                    break;

                case BLANK:
                    startNewPartion = true;
                    break;
                }
            }

            if (startNewPartion) {
                if (current != null) {
                    // The symbol that starts the next partition is pushed back so the next
                    // evaluate sees it. A blank line is not pushed back: in "* a\n* b\n\nx", the
                    // bullet partition ends on the blank line's newline and keeps it.
                    if (next != Partitions.BLANK) {
                        Object obj = symbol.getData();
                        if (obj instanceof String) {
                            input.unread(((String) obj).toCharArray());
                        }
                    }
                    return createToken(current);
                } else {
                    current = next;
                }

            }

            // At EOF with nothing read, the JFace EOF token is returned; otherwise the open
            // partition ends there.
            if (matches(true, symbol, Token.EOF)) {
                if (current == null) {
                    return org.eclipse.jface.text.rules.Token.EOF;
                } else {
                    return createToken(current);
                }
            }
        }
    }

    /**
     * Code starts are recognised anywhere in a line, but heading, list, table and blank-line
     * markers only at column 0. A "*" in the middle of a line is therefore paragraph text.
     */
    private Partitions computePartition(Symbol symbol, int col) {
        if (matches(true, symbol, Token.CODE_START)) {
            return Partitions.CODE;
        }
        if (col == 0) {
            if (matches(true, symbol, Tokens.HEADINGS)) {
                return Partitions.HEADING;
            }

            if (matches(true, symbol, Token.NUMBERED_1)) {
                return Partitions.NUMBERED_LIST;
            }

            if (matches(true, symbol, Token.BULLET_1)) {
                return Partitions.BULLET_LIST;
            }

            if (matches(true, symbol, Token.SEPARATOR)) {
                return Partitions.TABLE;
            }

            if (matches(true, symbol, Tokens.EOL)) {
                return Partitions.BLANK;
            }
        }
        return Partitions.PARAGRAPH;
    }

    /**
     * Returns true if the symbol could be the given token.
     *
     * @param skipIfTrue if true, then the symbol is consumed
     * @param symbol the symbol to test
     * @param token the expected token
     * @return true if matches, false if not
     */
    public boolean matches(boolean skipIfTrue, Symbol symbol, Token token) {
        // A non-match is never pushed back. A match is pushed back only when skipIfTrue is false,
        // and otherwise stays consumed.
        boolean result = symbol.couldBe(new Token[] { token }) != null;
        if (result && skipIfTrue != true) {
            fLexer.returnSymbol(symbol);
        }
        return result;
    }

    /**
     * Returns true if the symbol matches one of the tokens.
     *
     * @param skipIfTrue if true, then the symbol is consumed
     * @param symbol the symbol to test, may be null
     * @param tokens the expected token sets
     * @return true if matches, false if not
     */
    public boolean matches(boolean skipIfTrue, Symbol symbol, Token[]... tokens) {
        // Token sets are tried in order, and the first set the symbol could be decides the match.
        if (symbol == null)
            return false;
        for (Token[] tokenSet : tokens) {
            if (symbol.couldBe(tokenSet) != null) {
                if (skipIfTrue != true) {
                    fLexer.returnSymbol(symbol);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an {@link IToken} for the given partition
     *
     * @param partitions the partition; blank partitions are treated as paragraphs
     * @return the token carrying the partition id
     */
    public IToken createToken(Partitions partitions) {
        // BLANK has an empty id and is missing from Partitions.TYPES, so it is reported as a
        // paragraph.
        if (partitions == Partitions.BLANK) {
            partitions = Partitions.PARAGRAPH;
        }
        return new org.eclipse.jface.text.rules.Token(partitions.id);
    }

    /**
     * Adapts ICharacterScanner to the lexer's input, tracking a character offset counted from
     * where this input was created.
     */
    public static class CharacterScannerInput implements ILexerInput {

        private boolean fEOF;
        private final ICharacterScanner fScanner;
        private int fCharPos;

        public CharacterScannerInput(ICharacterScanner scanner) {
            fScanner = scanner;
        }

        @Override
        public boolean eof() {
            return fEOF;
        }

        @Override
        public char[] read(int len) {
            char[] cbuf = new char[len];
            for (int i = 0; i < len; i++) {
                int read = fScanner.read();
                if (read == ICharacterScanner.EOF) {
                    fEOF = true;
                    // On EOF it unreads the i characters already taken plus the EOF read itself,
                    // so the scanner is back where this call started, and then returns null.
                    unread2(i + 1);
                    return null;
                }
                cbuf[i] = (char) read;
            }
            fCharPos += len;
            return cbuf;
        }

        @Override
        public int read() {
            int ch = fScanner.read();
            if (ch == ICharacterScanner.EOF) {
                fEOF = true;
                // The EOF read is undone on the scanner, and the counter nets out: an offset of 5
                // drops to 4 in unread2 and returns to 5 below.
                unread2(1);
            }
            fCharPos++;
            return ch;
        }

        @Override
        public void unread(char[] cbuf) {
            int len = cbuf.length;
            unread2(len);
            // Clearing the EOF flag lets the lexer read the pushed-back text again.
            fEOF = false;
        }

        @Override
        public void unread(int ch) {
            if (ch == ICharacterScanner.EOF) {
                // Pushing back EOF is ignored because read() already undid the scanner step for
                // it.
                return;
            }
            unread2(1);
        }

        @Override
        public int getCurrentOffset() {
            return fCharPos;
        }

        private void unread2(int n) {
            // Moves the scanner and the offset counter back together, one position per step.
            for (; n > 0; n--) {
                fScanner.unread();
                fCharPos--;
            }
        }

    }

    @Override
    public IToken getSuccessToken() {
        // The partition ids are carried by the tokens from evaluate, not by this success token.
        return org.eclipse.jface.text.rules.Token.UNDEFINED;
    }

}
