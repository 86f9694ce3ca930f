/*
 * Contract for a pull-to-zoom container: gives access to its root, header and zoom views, applies
 * styled attributes, and reports state flags.
 */
package base.org.dhb.frame.widget.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    void handleStyledAttributes(TypedArray a);

    T getPullRootView();

    View getHeaderView();

    View getZoomView();

    boolean isHideHeader();

    boolean isParallax();

    boolean isPullToZoomEnabled();
    
    boolean isZooming();
    
}
