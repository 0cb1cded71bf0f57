/*
 * Integer IDs that select audio blocks; BACKGROUND is the block the background loop plays.
 */
package dalvario.client.audio;

abstract class AudioIds {
    public static final int _xyz_ = 0x0000;

    /* Bogus block */

    public static final int BACKGROUND = 0x1000;

    /* Background */

}
