package base.org.dhb.frame.widget.button.smallbang;

/**
 * Hooks around one animation run; neither callback receives any arguments.
 */
public interface SmallBangListener {

    /**
     * Called when the animation starts
     */
    void onAnimationStart();

    /**
     * Called when the animation ends
     */
    void onAnimationEnd();

}
