/*
 * Lets a pager expose its cards and their base elevation.
 */
package mx.valdevo.driver.viewPagerService;

import android.support.v7.widget.CardView;

public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 8;
    float getBaseElevation();
    CardView getCardViewAt(int position);
    int getCount();
}
