// Stand-in for MagicIndicator's FragmentContainerHelper: selects a tab on request and slides the
// indicator there with the given duration and interpolator.
package net.lucode.hackware.magicindicator;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;
    private int duration = 150, lastIndex;
    private Interpolator interpolator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Selecting the last index again still re-selects and animates in this stub;
     * FragmentContainerHelper returns at once when the index equals the last one.
     */
    public void handlePageSelected(int selectedIndex) {
        magicIndicator.onPageSelected(selectedIndex);
        ValueAnimator animator = ValueAnimator.ofFloat(lastIndex, selectedIndex);
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            int position = (int) Math.floor(value);
            magicIndicator.onPageScrolled(position, value - position, 0);
        });
        animator.start();
        lastIndex = selectedIndex;
    }
}
