// Stand-in for AndRatingBar (per.wsj.library): a RatingBar whose progress counts whole stars, with a rating
// change listener.
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AndRatingBar extends RatingBar {
    public interface OnRatingChangeListener {
        void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser);
    }

    public AndRatingBar(Context context) { this(context, null); }

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(getNumStars());
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(listener == null ? null : (bar, rating, fromUser) -> listener.onRatingChanged(this, rating, fromUser));
    }
}
