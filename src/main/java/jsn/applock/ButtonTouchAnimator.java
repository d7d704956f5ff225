/*
 * Touch listener that plays the scale_btn animation on the touched view for every touch event and
 * returns false, so the event still reaches that view's click listener.
 */
package jsn.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ButtonTouchAnimator implements View.OnTouchListener {

    Context context;

    public ButtonTouchAnimator(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        Animation animationScale = AnimationUtils.loadAnimation(context, R.anim.scale_btn);
        view.startAnimation(animationScale);
        return false;



    }

}
