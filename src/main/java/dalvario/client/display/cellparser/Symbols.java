/*
 * Token codes that ExtScanner compares against token.sym. EOF as 0 and error as 1 match
 * CellParser's EOF_sym and error_sym, and every code must match the numbering the parse tables
 * were built with.
 */
package dalvario.client.display.cellparser;

public class Symbols {

        final static int MASK= 6;
        final static int INV= 11;
        final static int FRAME= 13;
        final static int WORD= 3;
        final static int AREA= 22;
        final static int FILE= 9;
        final static int SLASH= 12;
        final static int NOLIGHT= 8;
        final static int COLON= 7;
        final static int EQUALS= 20;
        final static int STRING= 4;
        final static int COMMA= 5;
        final static int TEMPLATE= 15;
        final static int EOF= 0;
        final static int NUMBER= 2;
        final static int BEGIN_IF= 19;
        final static int DEF= 16;
        final static int error= 1;
        final static int OBRACE= 17;
        final static int CBRACE= 18;
        final static int TRANS= 14;
        final static int BODY= 10;
        final static int END_IF= 21;
}
