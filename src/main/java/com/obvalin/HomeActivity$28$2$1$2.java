package com.obvalin;

import android.animation.Animator;

class HomeActivity$28$2$1$2 implements Animator.AnimatorListener {
    final HomeActivity$28$2$1 parent;

    HomeActivity$28$2$1$2(HomeActivity$28$2$1 parent) {
        this.parent = parent;
    }

    public void onAnimationStart(Animator animator) {
        this.parent.parent.parent.nextText.setVisibility(0);
    }

    /**
     * After the next text slides in, tutorial touch handling is re-enabled and the selection moves
     * back one item, e.g. from position 3 to 2.
     */
    public void onAnimationEnd(Animator animator) {
        this.parent.parent.parent.activity.startTutorialTouchListener();
        this.parent.parent.parent.activity.setSelectedItem(this.parent.parent.parent.position - 1);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
