package com.obvalin;

import android.animation.Animator;

class HomeActivity$28$2$1$1 implements Animator.AnimatorListener {
    final HomeActivity$28$2$1 parent;

    HomeActivity$28$2$1$1(HomeActivity$28$2$1 parent) {
        this.parent = parent;
    }

    /**
     * The next menu and arrow are made visible as soon as their fade starts, so the fade plays on
     * views that are shown.
     */
    public void onAnimationStart(Animator animator) {
        this.parent.parent.parent.nextTopMenu.setVisibility(0);
        this.parent.parent.parent.nextArrowImage.setVisibility(0);
    }

    public void onAnimationEnd(Animator animator) {
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
