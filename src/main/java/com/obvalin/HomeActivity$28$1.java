package com.obvalin;

import android.animation.Animator;

class HomeActivity$28$1 implements Animator.AnimatorListener {
    final HomeActivity$28 parent;

    HomeActivity$28$1(HomeActivity$28 parent) {
        this.parent = parent;
    }

    public void onAnimationStart(Animator animator) {
    }

    /**
     * The previous menu stays INVISIBLE (4) and keeps its space only when its arrow is the
     * activity's current arrow view; otherwise it is set GONE (8).
     */
    public void onAnimationEnd(Animator animator) {
        if (this.parent.previousArrowImage == this.parent.activity.getArrowImageView()) {
            this.parent.previousTopMenu.setVisibility(4);
        } else {
            this.parent.previousTopMenu.setVisibility(8);
        }
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
