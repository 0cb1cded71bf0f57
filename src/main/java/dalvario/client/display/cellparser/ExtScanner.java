/*
 * Filters the base scanner's tokens through conditional sections of the form BEGIN_IF WORD EQUALS
 * STRING ... END_IF, comparing the string with the values entry for the word. A matching section's
 * body passes through and its closing END_IF is dropped, while a non-matching section is skipped
 * up to END_IF or EOF.
 */
package dalvario.client.display.cellparser;

import java.io.InputStream;
import java.util.Hashtable;

import java_cup.runtime.Symbol;

class ExtScanner extends Scanner {
		private boolean inIf= false;
		private Hashtable values = new Hashtable();
		public Symbol next_token() throws java.io.IOException {
				Symbol token= super.next_token();
				// While inIf is true, a further BEGIN_IF is returned as an ordinary token.
				if (token.sym == Symbols.BEGIN_IF && !inIf) {	// BEGIN_IF WORD EQUALS STRING
                        inIf = true;

                        token = super.next_token();
						if (token.sym != Symbols.WORD) throw new RuntimeException("WORD expected after BEGIN_IF");

						String var = (String) token.value;

						token = super.next_token();
						if (token.sym != Symbols.EQUALS) throw new RuntimeException("EQUALS expected after BEGIN_IF, WORD");
						
						token = super.next_token();
						if (token.sym != Symbols.STRING) throw new RuntimeException("STRING expected after BEGIN_IF, WORD, EQUALS, but "+token.sym+" ("+token.value+") found");
						String value = ((String) token.value);

						Object o = values.get(var);
						// A missing key gives null, which never equals the string, so the section
						// is skipped. For example, with mode mapped to "x", BEGIN_IF mode = "x" A
						// END_IF B yields A then B; with "y" it yields only B.
						if (!value.equals(o))	{
                               // currently not found so find end_if
								while (token.sym != Symbols.END_IF && token.sym != Symbols.EOF) token = super.next_token();
								inIf= false;
							}
						// next token will be retrieved below
						// if this token was last token between BEGIN_IF and END_IF
                        token = next_token();
				}
				else if (token.sym == Symbols.END_IF && inIf)	{	//END_IF
					inIf= false;
					token= next_token();
				}	
			return token;		
		}
		ExtScanner(InputStream dis, Hashtable values) {
			super(dis);
			this.values= values;
		}	
	}
