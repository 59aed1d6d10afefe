package com.dalterel.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Description: Holds the items of an ArcMenu and lays them out on an arc around the menu's
 * control button, the other child of the ArcMenu (arc_menu / arc_menu2 put it in the bottom
 * right corner). Angles are in degrees, 0 pointing right and 90 pointing down; the items are
 * spread evenly from FROM_DEGREES (left) to TO_DEGREES (up). When collapsed the radius is 0, so
 * the items lie hidden under the control button.
 */
public class ArcLayout extends ViewGroup {

    private static final float FROM_DEGREES = 180.0f;

    private static final float TO_DEGREES = 270.0f;

    private static final int MIN_RADIUS_DP = 80;

    private static final int CHILD_PADDING_DP = 5;

    private static final long DURATION = 300;

    private int mChildSize;

    private int mChildPadding;

    private int mMinRadius;

    private int mRadius;

    private boolean mExpanded = false;

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mChildPadding = (int) (CHILD_PADDING_DP * density);
        mMinRadius = (int) (MIN_RADIUS_DP * density);
    }

    /**
     * The radius keeps neighbouring items at least one item (plus padding) apart along the arc,
     * and is never below the minimum radius.
     */
    private int computeRadius(int childCount) {
        if (childCount < 2) {
            return mMinRadius;
        }
        final double perHalfDegrees = (TO_DEGREES - FROM_DEGREES) / (childCount - 1) / 2;
        final int radius = (int) ((mChildSize + mChildPadding) / 2 / Math.sin(Math.toRadians(perHalfDegrees)));
        return Math.max(radius, mMinRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        mChildSize = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mChildSize = Math.max(mChildSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY));
        }
        mRadius = computeRadius(count);
        // It fills the menu (match_parent), so the arc can reach out from the control's corner.
        final int size = 2 * (mRadius + mChildSize / 2 + mChildPadding);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** The menu's control button, or null if the menu has none. */
    private View control() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) != this) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    private int centerX() {
        View control = control();
        return control == null ? getWidth() / 2 : control.getLeft() + control.getWidth() / 2 - getLeft();
    }

    private int centerY() {
        View control = control();
        return control == null ? getHeight() / 2 : control.getTop() + control.getHeight() / 2 - getTop();
    }

    private float degreesOf(int index, int count) {
        if (count < 2) {
            return FROM_DEGREES;
        }
        return FROM_DEGREES + index * (TO_DEGREES - FROM_DEGREES) / (count - 1);
    }

    private int childLeft(int centerX, int radius, float degrees) {
        return (int) (centerX + radius * Math.cos(Math.toRadians(degrees))) - mChildSize / 2;
    }

    private int childTop(int centerY, int radius, float degrees) {
        return (int) (centerY + radius * Math.sin(Math.toRadians(degrees))) - mChildSize / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int centerX = centerX();
        final int centerY = centerY();
        final int radius = mExpanded ? mRadius : 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float degrees = degreesOf(i, count);
            int left = childLeft(centerX, radius, degrees);
            int top = childTop(centerY, radius, degrees);
            child.layout(left, top, left + mChildSize, top + mChildSize);
            // Collapsed items stay hidden unless they are still animating.
            child.setVisibility(mExpanded || child.getAnimation() != null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Description: Expand the arc if it is collapsed, collapse it otherwise.
     * Arguments: showAnimation - true to fly the items out or in; false to flip the state and lay
     *            the items out at once (ArcMenu does this after its own item animation).
     * Return: None.
     */
    public void switchState(final boolean showAnimation) {
        final int count = getChildCount();
        if (showAnimation && count > 0) {
            for (int i = 0; i < count; i++) {
                bindChildAnimation(getChildAt(i), i, count);
            }
        }
        mExpanded = !mExpanded;
        if (!showAnimation || count == 0) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Moves the child from where it is now to its place in the other state, spinning on the way.
     * The items start one after the other; the one that starts last ends last and relays out the
     * whole arc in its new state.
     */
    private void bindChildAnimation(final View child, final int index, final int count) {
        final boolean expanding = !mExpanded;
        final float degrees = degreesOf(index, count);
        final int radius = expanding ? mRadius : 0;
        final int toXDelta = childLeft(centerX(), radius, degrees) - child.getLeft();
        final int toYDelta = childTop(centerY(), radius, degrees) - child.getTop();
        final int order = expanding ? index : count - 1 - index;
        final Interpolator interpolator = expanding ? new OvershootInterpolator(1.5f) : new AccelerateInterpolator();

        AnimationSet animation = new AnimationSet(true);
        // The set applies its animations in the order added: spin about the item's own centre,
        // then move it.
        animation.addAnimation(new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        animation.addAnimation(new TranslateAnimation(0, toXDelta, 0, toYDelta));
        animation.setDuration(DURATION);
        animation.setStartOffset(order * DURATION / 10);
        animation.setInterpolator(interpolator);
        animation.setFillAfter(true);

        if (order == count - 1) {
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted, so the animations are not cleared from inside their own callback.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onAllAnimationsEnd();
                        }
                    }, 0);
                }
            });
        }
        child.setVisibility(View.VISIBLE);
        child.setAnimation(animation);
    }

    private void onAllAnimationsEnd() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).clearAnimation();
        }
        requestLayout();
    }
}
