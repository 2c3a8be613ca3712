// Stand-in for BadgeView's Badge interface: a number badge bound to a target view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    interface OnDragStateChangedListener {
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }

    Badge bindTarget(View target);

    Badge setBadgeTextSize(float size, boolean isDpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge stroke(int color, float width, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    /**
     * Returns nothing here; the library's setBadgeNumber returns the Badge for chaining.
     */
    void setBadgeNumber(int number);

    int getBadgeNumber();

    void hide(boolean animate);
}
