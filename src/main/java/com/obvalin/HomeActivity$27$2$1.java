package com.obvalin;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class HomeActivity$27$2$1 implements Animator.AnimatorListener {
    final HomeActivity$27$2 parent;

    HomeActivity$27$2$1(HomeActivity$27$2 parent) {
        this.parent = parent;
    }

    public void onAnimationStart(Animator animator) {
    }

    /**
     * After the arrow fades in, the next menu fades in over 100 ms and the selection moves forward
     * one item, e.g. from position 2 to 3.
     */
    public void onAnimationEnd(Animator animator) {
        YoYo.with(Techniques.FadeIn).withListener(new HomeActivity$27$2$1$1(this)).duration(100L).playOn(this.parent.parent.nextTopMenu);
        this.parent.parent.activity.setSelectedItem(this.parent.parent.position + 1);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
