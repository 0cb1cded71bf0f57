/*
 * Token type codes that match the numbers Scanner passes to each Symbol it returns.
 */
package dalvario.client.audio;

public class Symbols 
{
	static final int EOF = 0;
	static final int error = 1;
	static final int NUMBER = 2;
	static final int PERCENT = 3;
	static final int WORD = 4;
	static final int STRING = 5;
	static final int OPENCURL = 6;
	static final int CLOSECURL = 7;
}
