package com.obvalin;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class HomeActivity$28$2$1 implements Animator.AnimatorListener {
    final HomeActivity$28$2 parent;

    HomeActivity$28$2$1(HomeActivity$28$2 parent) {
        this.parent = parent;
    }

    /**
     * The next menu fades in over 100 ms while the arrow fade is still running.
     */
    public void onAnimationStart(Animator animator) {
        YoYo.with(Techniques.FadeIn).withListener(new HomeActivity$28$2$1$1(this)).duration(100L).playOn(this.parent.parent.nextTopMenu);
    }

    /**
     * Only after the arrow fade ends does the next text slide in from the right over 500 ms, so
     * the text arrives after the arrow.
     */
    public void onAnimationEnd(Animator animator) {
        YoYo.with(Techniques.SlideInRight).withListener(new HomeActivity$28$2$1$2(this)).duration(500L).playOn(this.parent.parent.nextText);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
