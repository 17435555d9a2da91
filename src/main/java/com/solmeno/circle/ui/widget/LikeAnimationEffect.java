/*
 * Plays a "like" pop on an image view. It animates a float from from to to over 300 ms and applies
 * each value to the view's alpha and both scales. When that run ends, it plays a second run back
 * from to to from. Both the effect and its end listener hold the view weakly, so a view that has
 * been collected skips the animation.
 */
package com.solmeno.circle.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LikeAnimationEffect {
	private WeakReference<ImageView> likeImageViewRef;
	private float from;
	private float to;
	private MyAnimListener listener;

	public LikeAnimationEffect(float from, float to, ImageView effectView) {
		this.from = from;
		this.to = to;
		likeImageViewRef = new WeakReference<ImageView>(effectView);
		// The arguments are swapped on purpose: the listener's run starts where the first one ends
		// and goes back. For example, with from 0 and to 1.5 the view grows from 0 to 1.5, then
		// returns from 1.5 to 0.
		listener = new MyAnimListener(effectView, to, from);
	}

	public void startAnim() {
		ImageView likeImageView = likeImageViewRef.get();
		if (likeImageView != null) {
			// The same listener object is reused on every call, so each startAnim plays the
			// forward run followed by the return run.
			rotateyAnimRun(likeImageView, from, to, listener);
		}
	}

	@SuppressLint("NewApi")
	private static void rotateyAnimRun(final View view, float from, float to,
			Animator.AnimatorListener animatorListener) {
		// The update listener below, not this property name, changes the view. Alpha and both
		// scales are set to the same animated value.
		ObjectAnimator anim = ObjectAnimator
				.ofFloat(view, "like_effect", from, to).setDuration(300);
		anim.start();
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onAnimationUpdate(ValueAnimator animation) {
				// setAlpha and setScaleX/Y exist only from Honeycomb on. On older releases each
				// update is ignored and the view does not change.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					final float cVal = (Float) animation.getAnimatedValue();
					view.setAlpha(cVal);
					view.setScaleX(cVal);
					view.setScaleY(cVal);
				}
			}
		});
		if (animatorListener != null) {
			// The return run is started with a null listener, so it has no end callback and the
			// sequence stops after two runs.
			anim.addListener(animatorListener);
		}
	}

	@SuppressLint("NewApi")
	private static class MyAnimListener implements Animator.AnimatorListener {
		private WeakReference<ImageView> viewRef;
		private float from;
		private float to;

		public MyAnimListener(ImageView view, float from, float to) {
			viewRef = new WeakReference<ImageView>(view);
			this.from = from;
			this.to = to;
		}

		@Override
		public void onAnimationStart(Animator arg0) {

		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			// The view may already have been collected when the first run ends. In that case the
			// return run is skipped.
			ImageView view = viewRef.get();
			if (view != null) {
				rotateyAnimRun(view, from, to, null);
			}
		}

		@Override
		public void onAnimationCancel(Animator arg0) {

		}
	}

}
