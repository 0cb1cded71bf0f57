/*
 * Declares an empty package-private class with no members or behavior.
 */
package dalvario.client.audio;

class AudioStub {
}
