package java_cup.simple_calc;

import java.io.IOException;

import java_cup.runtime.Symbol;

/** 
 * scanner.java - sample simple integer calculator scanner.
 *
 * This class is a very simple "hand-written" scanner used by the java_cup
 * simple_calc example.
 *
 * This program scans the standard input and breaks it up into tokens:
 * 	- operators are single character tokens with no value.
 * 	- numbers are a single or contiguous sequence of decimal digits.
 * Any other character is ignored (except for delimiting tokens).
 *
 * Scanning stops at end-of-file.
 *
 */

public class scanner {  

  /** data items **/
  // The next character.
  protected static int next_char; 

  // Read the next character.
  protected static void advance() throws IOException {
    next_char = System.in.read();
  }

  // Initialize the scanner.
  public static void init() throws IOException {
    /* prime the pump on reading chars */
    advance();
  }

  /** user routine to return next token from input file */
  public static Symbol next_token() throws IOException {
    int v;         // addition buffer
	
    /* skip characters that do not start a token */
    for (;;) {
      switch (next_char) {
				case -1: return new Symbol(0);
				case ';': advance(); return new Symbol(2); 
				case '+': advance(); return new Symbol(3);
				case '-': advance(); return new Symbol(4);
				case '*': advance(); return new Symbol(5);
				case '/': advance(); return new Symbol(6);
				case '%': advance(); return new Symbol(7);
				case '(': advance(); return new Symbol(9);
				case ')': advance(); return new Symbol(10);
	
				case '0': 
				case '1': 
				case '2': 
				case '3': 
				case '4': 
				case '5': 
				case '6': 
				case '7': 
				case '8': 
				case '9':
					v = 0;
					do {
						v = v * 10 + (next_char - '0');
						advance();
					} while (next_char >= '0' && next_char <= '9');
					return new Symbol(11, new Integer(v));

				default:  /* random punctuation, ignore */
					advance();
					break;
      }
    }
  }
}
