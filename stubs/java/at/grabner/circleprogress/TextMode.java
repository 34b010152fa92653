// Stand-in for CircleProgressView's TextMode (at.grabner.circleprogress): what the centre text shows.
package at.grabner.circleprogress;

public enum TextMode {
    /** The text given by setText. */
    TEXT,
    /** The current value as a whole number. */
    VALUE
}
