package com.obvalin;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class HomeActivity$28$2 implements Animator.AnimatorListener {
    final HomeActivity$28 parent;

    HomeActivity$28$2(HomeActivity$28 parent) {
        this.parent = parent;
    }

    public void onAnimationStart(Animator animator) {
    }

    /**
     * The previous text is removed (8 is View.GONE) and the next arrow fades in over 100 ms; every
     * later backward step hangs off this fade.
     */
    public void onAnimationEnd(Animator animator) {
        this.parent.previousText.setVisibility(8);
        YoYo.with(Techniques.FadeIn).withListener(new HomeActivity$28$2$1(this)).duration(100L).playOn(this.parent.nextArrowImage);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
