/*
 * Stand-in for the publisher's forum SDK: how the forum answers the game.
 */
package sh.lilith.lilithforum;

public interface LLFCallback {
    void callback(int result, String ext);
}
