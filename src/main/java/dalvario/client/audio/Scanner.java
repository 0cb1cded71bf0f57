/*
 * Splits a character stream into java_cup Symbol tokens with a table-driven automaton. Each
 * character is mapped to a class through yycmap, and the class picks the next state in next_token.
 * The last accepting state reached picks the action, so the longest match wins. yy_advance reads
 * input into a growable buffer that four indexes track: token start, end of the accepted match,
 * read cursor and end of valid data. Each next_token call first counts lines and columns over the
 * previous token, then matches. It skips some matches and returns words, decimal or hex numbers,
 * delimited strings and single-character tokens, using the type codes in Symbols.
 */
package dalvario.client.audio;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import java_cup.runtime.Symbol;

class Scanner
{
    public static final int YYEOF = -1;
    /**
     * Lexical state set by the constructor; next_token starts every token's automaton run from
     * this state.
     */
    public static final int YYINITIAL = 0;
    /**
     * Run-length pairs of (count, value) characters that yy_unpack_cmap expands into the
     * per-character class table.
     */
    private static final String yycmap_packed =
        "\t\0\001\003\001\002\001\0\001\003\001\001\022\0\001\003\002\0\001\t\001" +
        "\0\001\n\001\0\001\r\005\0\001\004\001\0\001\016\001\006\t\005\007\0\006\b\021" +
        "\016\001\007\002\016\004\0\001\016\001\0\006\b\021\016\001\007\002\016\001" +
        "\013\001\0\001\f\uFF82\0";
    /**
     * Has one entry per char value, so yycmap[c] is a valid lookup for any character yy_advance
     * returns.
     */
    private static final char yycmap[] = yy_unpack_cmap(yycmap_packed);
    /**
     * These codes index YY_ERROR_MSG, so their order must match that array.
     */
    private static final int YY_UNKNOWN_ERROR = 0;
    private static final int YY_ILLEGAL_STATE = 1;
    private static final int YY_NO_MATCH = 2;
    private static final int YY_PUSHBACK_2BIG = 3;

    Scanner(Reader in_reader)
    {
        yy_atEOF = false;
        // Starts at 16384 chars; yy_advance doubles it only when one token fills the whole buffer.
        yy_buffer = new char[16384];
        yy_lexical_state = 0;
        yyline = 0;
        yychar = 0;
        yycolumn = 0;
        yy_reader = in_reader;
    }

    void init()
    {
    }

    private Symbol symbol(int type)
    {
        // yyline and yycolumn are zero-based and point at the token start, because next_token
        // counts only the text before it; the first token of the input gets 0 and 0.
        return new Symbol(type, yyline, yycolumn);
    }

    private Symbol symbol(int type, Object value)
    {
        return new Symbol(type, yyline, yycolumn, value);
    }

    Scanner(InputStream in)
    {
        // InputStreamReader without a charset decodes with the platform default charset.
        this(new InputStreamReader(in));
    }

    private static char[] yy_unpack_cmap(String packed)
    {
        // Entries that no pair reaches stay 0, which is class 0.
        char map[] = new char[65536];
        int i = 0;
        int j = 0;
        do
        {
            if(i >= 72)
                break;
            // Each pair writes value count times, for example a pair (3, v) fills three entries;
            // the do-while writes at least once per pair.
            int count = packed.charAt(i++);
            char value = packed.charAt(i++);
            do
                map[j++] = value;
            while(--count > 0);
        } while(true);
        return map;
    }

    private int yy_advance()
        throws IOException
    {
        // Fast path: the character is already buffered.
        if(yy_currentPos < yy_endRead)
            return yy_buffer[yy_currentPos++];
        if(yy_atEOF)
            return -1;
        // Compaction moves the current token to index 0 to free space. With yy_startRead 100 and
        // yy_endRead 150, 50 chars move to 0 and every index drops by 100.
        if(yy_startRead > 0)
        {
            System.arraycopy(yy_buffer, yy_startRead, yy_buffer, 0, yy_endRead - yy_startRead);
            yy_endRead -= yy_startRead;
            yy_currentPos -= yy_startRead;
            yy_markedPos -= yy_startRead;
            yy_startRead = 0;
        }
        // Still full after compaction means a single token spans the whole buffer, so capacity
        // doubles.
        if(yy_currentPos >= yy_buffer.length)
        {
            char newBuffer[] = new char[yy_currentPos * 2];
            System.arraycopy(yy_buffer, 0, newBuffer, 0, yy_buffer.length);
            yy_buffer = newBuffer;
        }
        // Fills only the free tail after yy_endRead, so buffered lookahead is kept.
        int numRead = yy_reader.read(yy_buffer, yy_endRead, yy_buffer.length - yy_endRead);
        if(numRead == -1)
        {
            return -1;
        } else
        {
            yy_endRead += numRead;
            return yy_buffer[yy_currentPos++];
        }
    }

    /**
     * Makes the buffer look empty and sets yy_atEOF, so yy_advance returns -1 from then on.
     */
    public final void yyclose()
        throws IOException
    {
        yy_atEOF = true;
        yy_endRead = yy_startRead;
        yy_reader.close();
    }

    public final int yystate()
    {
        return yy_lexical_state;
    }

    public final void yybegin(int newState)
    {
        yy_lexical_state = newState;
    }

    public final String yytext()
    {
        // Covers only yy_startRead to yy_markedPos, the accepted match, and excludes lookahead
        // read past it.
        return new String(yy_buffer, yy_startRead, yy_markedPos - yy_startRead);
    }

    public final int yylength()
    {
        return yy_markedPos - yy_startRead;
    }

    private void yy_ScanError(int errorCode)
    {
        try
        {
            // Prints the message for errorCode; a code outside the table falls back to the
            // unknown-error message. Either way the JVM exits.
            System.out.println(YY_ERROR_MSG[errorCode]);
        }
        
        catch(ArrayIndexOutOfBoundsException e)
        {
            System.out.println(YY_ERROR_MSG[YY_UNKNOWN_ERROR]);
        }
        
        System.exit(1);
    }

    private void yypushback(int number)
    {
        // Can only shrink the current match, never move before its start.
        if(number > yylength())
            yy_ScanError(YY_PUSHBACK_2BIG);
        yy_markedPos -= number;
    }

    public Symbol next_token()
        throws IOException
    {
        do
        {
            // update line and column counters over the previously matched text
            boolean yy_counted = false;
            // Rescans the previous match: '\r' or '\n' starts a new line, and a '\n' right after
            // '\r' is not counted again, so "\r\n" adds one line.
            yy_currentPos = yy_startRead;
            while(yy_currentPos < yy_markedPos)
            {
                switch(yy_buffer[yy_currentPos])
                {
                case '\r':
                    yyline++;
                    yycolumn = 0;
                    yy_counted = true;
                    break;

                case '\n':
                    if(yy_counted)
                        yy_counted = false;
                    else
                    {
                        yyline++;
                        yycolumn = 0;
                    }
                    break;

                default:
                    yy_counted = false;
                    yycolumn++;
                    break;
                }
                yy_currentPos++;
            }
            if(yy_counted)
            {
                // a '\r' ending the previous token: do not count a following '\n' twice
                if(yy_advance() == 10)
                    yyline--;
                if(!yy_atEOF)
                    yy_currentPos--;
            }
            // -1 means no accepting state has been reached yet.
            int action = -1;
            // The new token begins where the last accepted match ended, so lookahead past it is
            // scanned again.
            yy_startRead = yy_markedPos;
            yy_currentPos = yy_startRead;
            yy_state = yy_lexical_state;
            int yy_input;
            // Each accepting transition records its state as the action and moves yy_markedPos.
            // The loop ends at end of input, on a class with no transition, or in a state that
            // cannot extend.
            yy_forAction:
            do
            {
                yy_input = yy_advance();
                if(yy_input == -1)
                    break;
                int yy_c = yycmap[yy_input];
                boolean yy_isFinal = false;
                boolean yy_noLookAhead = false;
                switch(yy_state)
                {
                // Every class has a transition from the start state, so any first character gives
                // at least a one-character match.
                case 0:
                    switch(yy_c)
                    {
                    case 0:
                        yy_state = 1;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    case 1:
                        yy_state = 2;
                        yy_isFinal = true;
                        break;

                    case 2:
                    case 3:
                        yy_state = 3;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    case 4:
                        yy_state = 4;
                        yy_isFinal = true;
                        break;

                    case 5:
                        yy_state = 5;
                        yy_isFinal = true;
                        break;

                    case 6:
                        yy_state = 6;
                        yy_isFinal = true;
                        break;

                    case 9:
                        yy_state = 8;
                        yy_isFinal = true;
                        break;

                    case 10:
                        yy_state = 9;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    case 11:
                        yy_state = 10;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    case 12:
                        yy_state = 11;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    case 13:
                        yy_state = 12;
                        yy_isFinal = true;
                        break;

                    default:
                        yy_state = 7;
                        yy_isFinal = true;
                        break;
                    }
                    break;

                // A state-2 match can grow by one class-2 character into state 3; both are skipped
                // by the action switch.
                case 2:
                    switch(yy_c)
                    {
                    case 2:
                        yy_state = 3;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    default:
                        break yy_forAction;
                    }
                    break;

                // From states 4, 5 and 6, classes 5 and 6 lead to the decimal-number state 5, and
                // most other classes lead to the word state 7.
                case 4:
                    switch(yy_c)
                    {
                    case 5:
                    case 6:
                        yy_state = 5;
                        yy_isFinal = true;
                        break;

                    case 4:
                    case 7:
                    case 8:
                    case 14:
                        yy_state = 7;
                        yy_isFinal = true;
                        break;

                    default:
                        break yy_forAction;
                    }
                    break;

                case 5:
                    switch(yy_c)
                    {
                    case 5:
                    case 6:
                        yy_state = 5;
                        yy_isFinal = true;
                        break;

                    case 4:
                    case 7:
                    case 8:
                    case 14:
                        yy_state = 7;
                        yy_isFinal = true;
                        break;

                    default:
                        break yy_forAction;
                    }
                    break;

                case 6:
                    switch(yy_c)
                    {
                    case 5:
                    case 6:
                        yy_state = 5;
                        yy_isFinal = true;
                        break;

                    case 7:
                        // State 13 accepts as a word, but class 5, 6 or 8 next moves to state 17.
                        // Its action parses the text after the first two characters as hex.
                        yy_state = 13;
                        yy_isFinal = true;
                        break;

                    case 4:
                    case 8:
                    case 14:
                        yy_state = 7;
                        yy_isFinal = true;
                        break;

                    default:
                        break yy_forAction;
                    }
                    break;

                case 7:
                    switch(yy_c)
                    {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 14:
                        yy_state = 7;
                        yy_isFinal = true;
                        break;

                    default:
                        break yy_forAction;
                    }
                    break;

                // Entered from the start state as accepting, then loops through non-accepting
                // state 14 until class 1 or 2 ends the run as a skipped match. If input ends
                // first, the recorded action stays 8, which throws for the first character.
                case 8:
                case 14:
                    switch(yy_c)
                    {
                    case 1:
                        yy_state = 2;
                        yy_isFinal = true;
                        break;

                    case 2:
                        yy_state = 3;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    default:
                        yy_state = 14;
                        break;
                    }
                    break;

                // Loops through non-accepting state 15 until class 13 closes the token as state
                // 16. Without that, the action stays 12 and the first character is reported as
                // illegal.
                case 12:
                case 15:
                    switch(yy_c)
                    {
                    case 13:
                        yy_state = 16;
                        yy_isFinal = true;
                        yy_noLookAhead = true;
                        break;

                    default:
                        yy_state = 15;
                        break;
                    }
                    break;

                case 13:
                case 17:
                    switch(yy_c)
                    {
                    case 7:
                    case 14:
                    case 4:
                        yy_state = 7;
                        yy_isFinal = true;
                        break;

                    case 5:
                    case 6:
                    case 8:
                        yy_state = 17;
                        yy_isFinal = true;
                        break;

                    default:
                        break yy_forAction;
                    }
                    break;

                default:
                    yy_ScanError(YY_ILLEGAL_STATE);
                    break;
                }
                // Non-accepting steps leave yy_markedPos alone, so a failed longer attempt falls
                // back to the last accepted match.
                if(!yy_isFinal)
                    continue;
                action = yy_state;
                yy_markedPos = yy_currentPos;
                if(yy_noLookAhead)
                    break;
            } while(true);

            switch(action)
            {
            case 1:
            case 8:
            case 12:
                // Actions 1, 8 and 12 reject a one-character match with its zero-based line and
                // column.
                throw new RuntimeException("Illegal character <" + yytext() + "> at line " + yyline + ", char " + yycolumn);

            case 2:
            case 3:
                // Restarts the outer loop, so the matched text produces no Symbol but still counts
                // toward line and column.
                continue;

            case 4:
            case 7:
            case 13:
                return symbol(4, yytext());

            case 5:
            case 6:
                try
                {
                    // Overflowing values such as 2147483648 make Integer.valueOf throw, and the
                    // error is wrapped with the text.
                    return symbol(2, Integer.valueOf(yytext(), 10));
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e.toString() + " parsing int '" + yytext() + "'");
                }

            case 9:
                return symbol(3);

            case 10:
                return symbol(6);

            case 11:
                return symbol(7);

            case 16:
                // Drops the first and last characters; state 16 needs an opening and a closing
                // character, so a five-character match yields its three middle characters.
                return symbol(5, yytext().substring(1, yytext().length() - 1));

            case 17:
                try
                {
                    // Skips the first two characters and parses base 16, so a match ending in "1F"
                    // gives 31.
                    return symbol(2, Integer.valueOf(yytext().substring(2), 16));
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e.toString() + " parsing hex '" + yytext() + "'");
                }

            // Also reached with action -1. End of input counts only when nothing was consumed, and
            // then an EOF Symbol with type 0 is returned.
            default:
                if(yy_input == -1 && yy_startRead == yy_currentPos)
                {
                    yy_atEOF = true;
                    return new Symbol(0);
                }
                // System.exit inside yy_ScanError does not return, so the continue is not reached.
                yy_ScanError(YY_NO_MATCH);
                continue;
            }
        } while(true);
    }

    private static final String YY_ERROR_MSG[] = {
        "Unkown internal scanner error", "Internal error: unknown state", "Error: could not match input", "Error: pushback value was too large"
    };
    private Reader yy_reader;
    private int yy_state;
    private int yy_lexical_state;
    private char yy_buffer[];
    /**
     * End of the longest accepted match; yytext and the next token's start both use it.
     */
    private int yy_markedPos;
    private int yy_currentPos;
    private int yy_startRead;
    /**
     * One past the last valid buffered char; yy_advance reads only below it.
     */
    private int yy_endRead;
    private int yyline;
    private int yychar;
    private int yycolumn;
    private boolean yy_atBOL;
    private boolean yy_atEOF;
}
