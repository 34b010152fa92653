/*
 * Waits for a fragment's view animation to end. It then posts work to the container view's message
 * queue. If the fragment still has an animating-away view, that work clears it and moves the
 * fragment to the state it was meant to reach after the animation.
 */
package androidx.fragment.app;

import android.view.ViewGroup;
import android.view.animation.Animation;

class FragmentManagerImpl$3 implements Animation.AnimationListener {
    final FragmentManagerImpl this$0;
    final Fragment val$fragment;
    final ViewGroup val$container;

    FragmentManagerImpl$3(FragmentManagerImpl fragmentManagerImpl, ViewGroup viewGroup, Fragment fragment) {
        this.this$0 = fragmentManagerImpl;
        this.val$container = viewGroup;
        this.val$fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.val$container.post(new Runnable() {
            @Override
            public void run() {
                // When the animating-away view is already null, the posted work does nothing, so
                // the state change for this animation runs at most once.
                if (FragmentManagerImpl$3.this.val$fragment.getAnimatingAway() != null) {
                    FragmentManagerImpl$3.this.val$fragment.setAnimatingAway(null);
                    FragmentManagerImpl fragmentManagerImpl = FragmentManagerImpl$3.this.this$0;
                    Fragment fragment = FragmentManagerImpl$3.this.val$fragment;
                    fragmentManagerImpl.moveToState(fragment, fragment.getStateAfterAnimating(), 0, 0, false);
                }
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
