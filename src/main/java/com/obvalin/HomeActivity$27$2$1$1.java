package com.obvalin;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class HomeActivity$27$2$1$1 implements Animator.AnimatorListener {
    final HomeActivity$27$2$1 parent;

    HomeActivity$27$2$1$1(HomeActivity$27$2$1 parent) {
        this.parent = parent;
    }

    /**
     * The next menu and arrow become visible (0 is View.VISIBLE) as soon as the fade starts.
     */
    public void onAnimationStart(Animator animator) {
        this.parent.parent.parent.nextTopMenu.setVisibility(0);
        this.parent.parent.parent.nextArrowImage.setVisibility(0);
    }

    /**
     * When the fade ends, the next text slides in from the left over 500 ms, and the final
     * listener takes over from there.
     */
    public void onAnimationEnd(Animator animator) {
        YoYo.with(Techniques.SlideInLeft).withListener(new HomeActivity$27$2$1$1$1(this)).duration(500L).playOn(this.parent.parent.parent.nextText);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
