package test.mythology;

import android.view.View;
import android.view.animation.Animation;

// Hides the lock image and opens the unlocked category once the animation ends.
class LockAnimationListener implements Animation.AnimationListener {

    final BasicClass basic;

    LockAnimationListener(BasicClass basic) {
        super();
        this.basic = basic;
    }

    /**
     * After the unlock animation, this hides the lock and opens the category with its Ads mark
     * cleared, for result with request code 10.
     */
    public void onAnimationEnd(Animation animation) {
        basic.lock_img.setVisibility(View.INVISIBLE);
        basic.OpenCategory(true, true, 10);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
