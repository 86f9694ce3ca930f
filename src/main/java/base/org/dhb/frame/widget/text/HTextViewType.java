/*
 * Lists the ten animation styles offered for animated text views.
 */
package base.org.dhb.frame.widget.text;

public enum HTextViewType {
    SCALE,
    EVAPORATE,
    FALL,
    PIXELATE,
    ANVIL,
    SPARKLE,
    LINE,
    TYPER,
    RAINBOW,
    BURN;
}
