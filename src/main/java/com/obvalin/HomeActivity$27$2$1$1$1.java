package com.obvalin;

import android.animation.Animator;

/**
 * Last step of the forward chain: it shows the next text as the slide starts, then re-enables
 * tutorial touch handling.
 */
class HomeActivity$27$2$1$1$1 implements Animator.AnimatorListener {
    final HomeActivity$27$2$1$1 parent;

    HomeActivity$27$2$1$1$1(HomeActivity$27$2$1$1 parent) {
        this.parent = parent;
    }

    public void onAnimationStart(Animator animator) {
        this.parent.parent.parent.parent.nextText.setVisibility(0);
    }

    public void onAnimationEnd(Animator animator) {
        this.parent.parent.parent.parent.activity.startTutorialTouchListener();
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
