package com.obvalin;

import android.animation.Animator;

class HomeActivity$27$1 implements Animator.AnimatorListener {
    final HomeActivity$27 parent;

    HomeActivity$27$1(HomeActivity$27 parent) {
        this.parent = parent;
    }

    public void onAnimationStart(Animator animator) {
    }

    /**
     * Once its animation finishes, the previous arrow is hidden with 8 (View.GONE), so it stops
     * taking layout space.
     */
    public void onAnimationEnd(Animator animator) {
        this.parent.previousArrowImage.setVisibility(8);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
