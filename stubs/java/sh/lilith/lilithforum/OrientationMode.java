/*
 * Stand-in for the publisher's forum SDK: the orientation the forum page is shown in.
 */
package sh.lilith.lilithforum;

public enum OrientationMode {
    PORTRAIT,
    LANDSCAPE,
    ROTATABLE
}
