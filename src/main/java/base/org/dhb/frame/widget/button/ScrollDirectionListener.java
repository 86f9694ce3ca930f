/*
 * Callbacks for scrolling, with one method for each direction.
 */
package base.org.dhb.frame.widget.button;

public interface ScrollDirectionListener {
	
    void onScrollDown();

    void onScrollUp();

}
