/*
 * A RelativeLayout that shows a round control button over an ArcLayout of filter items; a value of
 * 1 from the layout attribute builds the language menu, and any other value builds the age menu. A
 * touch on the control button runs menuOpen, which first toggles the partner menu if it is open.
 * menuOpen then swaps the hint image and, 300 ms later, rotates the hint and switches the arc.
 * Paired flags block re-entry for an 800 ms window and replay the toggle once if a second touch
 * arrived in that window. Items added through addItem get a wrapped click listener that stores the
 * chosen language or age in StoreTabsPagerActivity.storeFragmentObjects and in the default
 * SharedPreferences, reloads and refreshes the fragment, and animates the items away.
 * anotherArcmenu must be set before the first touch, and addItem must run before items are
 * clicked.
 */
package com.dalterel.arcmenu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.InnoBookStore.StoreFrontFragment;
import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.elletec.www.R;

/**
 * Description: Creates a Arc shape Menu for filter purpose.
 */
public class ArcMenu extends RelativeLayout {

    /**
     * Holds the items; its isExpanded() decides which way every toggle goes, and switchState(...)
     * flips it.
     */
    public ArcLayout mArcLayout;

    /**
     * The centre image: while the arc is collapsed it shows the icon of the current language or
     * age choice, and while the arc is expanded it shows a cross.
     */
    public ImageView mHintView;

    /**
     * Set by addItem; used as the Context for preferences, book reloads and fragment refreshes.
     */
    public Activity activity;

    /**
     * clicked and clickedAgain serve a "view1" control, and clicked2 and clickedAgain2 serve a
     * "view2" control; clicked is true during the 800 ms toggle window, and clickedAgain records
     * one extra touch in that window.
     */
    public boolean clicked = false, clickedAgain = false, clicked2 = false, clickedAgain2 = false;
    /**
     * The partner menu that is closed on touch down when expanded; the touch listener dereferences
     * it, so it must be set first.
     */
    public ArcMenu anotherArcmenu;
    /**
     * Chosen before init runs: 1 gives the language layout, and 2 or any other value (including
     * this default, which the one-argument constructor keeps) gives the age layout.
     */
    public int viewNum = -100000;
    /**
     * Index into StoreTabsPagerActivity.storeFragmentObjects; it stays -1 until addItem sets it.
     */
    int fragmentNumber = -1;

    /**
     * Builds the view with viewNum still at its default, so init inflates the age layout.
     */
    public ArcMenu(Context context) {
        super(context);
        init(context);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            // The first styled attribute is read as a float and cast, so 1.0 becomes 1; it must be
            // read before init because init picks the layout from viewNum.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcMenu, 0, 0);
            viewNum = (int) a.getFloat(0, 0.0f);
            a.recycle();
        }
        init(context);
    }

    /**
     * Inflates one of the two layouts into this view, finds the arc, hint and control button, sets
     * the initial hint icon, and tags the button.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mButton;
        if (viewNum == 1) {
            inflater.inflate(R.layout.arc_menu, this);
            mArcLayout = (ArcLayout) findViewById(R.id.item_layout1);
            mHintView = (ImageView) findViewById(R.id.control_hint1);
            mHintView.setImageResource(R.drawable.composer_us);
            mButton = (ViewGroup) findViewById(R.id.control_layout1);
            // The tag is how menuOpen picks its flag pair and how a partner menu finds this button
            // with findViewWithTag.
            mButton.setTag("view1");
        } else if (viewNum == 2) {
            inflater.inflate(R.layout.arc_menu2, this);
            mArcLayout = (ArcLayout) findViewById(R.id.item_layout2);
            mHintView = (ImageView) findViewById(R.id.control_hint2);
            mHintView.setImageResource(R.drawable.age1to12);
            mButton = (ViewGroup) findViewById(R.id.control_layout2);
            mButton.setTag("view2");
        } else {
            inflater.inflate(R.layout.arc_menu2, this);
            mArcLayout = (ArcLayout) findViewById(R.id.item_layout2);
            mHintView = (ImageView) findViewById(R.id.control_hint2);
            mHintView.setImageResource(R.drawable.age1to12);
            mButton = (ViewGroup) findViewById(R.id.control_layout2);
            mButton.setTag("view2");
        }
        mButton.setClickable(true);
        // The listener returns false, so the touch is not consumed and normal clickable handling
        // still runs after it.
        mButton.setOnTouchListener(new OnTouchListener() {

            /**
             * Description: Process a touch event.
             * Arguments: view - The view the touch event has been dispatched to.
             *            event - The MotionEvent object containing full information about the event.
             * Return: True if the listener has consumed the event, false otherwise.
             */
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN acts, so a single tap toggles once and later move or up events
                // in the same gesture do nothing here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // If another arc menu is open, close it.
                    if (anotherArcmenu.mArcLayout.isExpanded()) {
                        // Searches the partner's own view tree, which holds only its own control
                        // button with one of the two tags.
                        View partnerButton = anotherArcmenu.findViewWithTag("view1");
                        if (partnerButton == null) {
                            Log.e("arc", "isNull");
                        } else {
                            Log.e("arc", "exist");
                        }
                        // The partner may be either kind of menu, so it is looked up by "view1"
                        // first and then by "view2". If neither tag is found, partnerButton stays null and
                        // menuOpen(partnerButton) fails on partnerButton.getTag().
                        if (partnerButton == null) {
                            partnerButton = anotherArcmenu.findViewWithTag("view2");
                        }
                        // Toggles the partner's menu shut through the same guarded path, so the
                        // partner's busy flags also apply.
                        anotherArcmenu.menuOpen(partnerButton);
                    }
                    // v is this menu's own tagged control button, so the tag routes to the
                    // matching flag pair.
                    menuOpen(v);
                }
                return false;
            }
        });

    }

    /**
     * Description: Open the menu if it was closed. (Close the menu if it was opened.)
     * Arguments: v - The the view that represents either the arc menu to be opened or the arc menu to be closed.
     * Return: None.
     */
    protected void menuOpen(View v) {
        // Picks a branch by tag and busy flag. An idle touch starts a toggle, a touch during the
        // window only sets the "again" flag, and any further touch falls through every branch.
        // Example: a touch at 0 ms switches the arc at 300 ms. A touch at 500 ms sets
        // clickedAgain. At 800 ms a reverse switch is scheduled for 1100 ms, and the flags clear
        // at 1600 ms.
        if (clicked == false && v.getTag().equals("view1")) {
            // For the language menu nothing happens, not even setting clicked, until addItem has
            // given a non-negative fragment index.
            if (fragmentNumber >= 0) {
                // Decided before the switch: a currently expanded arc is about to close, so the
                // overlay is hidden; otherwise it is shown, so it is visible exactly while the
                // menu is open.
                if (this.mArcLayout.isExpanded()) {
                    StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.GONE);
                } else {
                    StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.VISIBLE);
                }
                clicked = true;

                // The image is chosen from the state before switching. Closing shows the stored
                // language icon for values 0 to 3, and any other value leaves the image unchanged;
                // opening shows the cross.
                if (this.mArcLayout.isExpanded()) {
                    if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 0) {
                        mHintView.setImageResource(R.drawable.composer_cn);
                    } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 1) {
                        mHintView.setImageResource(R.drawable.composer_es);
                    } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 2) {
                        mHintView.setImageResource(R.drawable.composer_us);
                    } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 3) {
                        mHintView.setImageResource(R.drawable.composer_all);
                    }
                } else {
                    mHintView.setImageResource(R.drawable.cross1);
                }
                // The 300 ms delay lets the new image appear before it rotates; isExpanded() is
                // read before switchState, so the rotation direction matches the state being left.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mHintView.startAnimation(createHintSwitchAnimation(mArcLayout.isExpanded()));
                        mArcLayout.switchState(true);
                    }
                }, 300);
                // Runs at 800 ms, after the 300 ms switch, so isExpanded() inside it already
                // reflects the new state.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (fragmentNumber >= 0) {
                            // Clicked again while the menu was switching: switch it back
                            if (clickedAgain == true) {

                                // Same mapping as above, now applied to the post-switch state, so
                                // the replay reverses the first toggle.
                                if (mArcLayout.isExpanded()) {
                                    if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 0) {
                                        mHintView.setImageResource(R.drawable.composer_cn);
                                    } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 1) {
                                        mHintView.setImageResource(R.drawable.composer_es);
                                    } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 2) {
                                        mHintView.setImageResource(R.drawable.composer_us);
                                    } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language == 3) {
                                        mHintView.setImageResource(R.drawable.composer_all);
                                    }
                                } else {
                                    mHintView.setImageResource(R.drawable.cross1);
                                }

                                if (mArcLayout.isExpanded()) {
                                    StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.GONE);
                                } else {
                                    StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.VISIBLE);
                                }
                                // The replay repeats the 300 ms rotation and switch, then clears
                                // both flags 800 ms later, which extends the busy window to 1600
                                // ms from the first touch.
                                postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        mHintView.startAnimation(createHintSwitchAnimation(mArcLayout.isExpanded()));
                                        mArcLayout.switchState(true);
                                    }
                                }, 300);
                                postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        clicked = false;
                                        clickedAgain = false;
                                    }
                                }, 800);
                            } else {
                                // No second touch came, so the menu becomes idle 800 ms after the
                                // first touch.
                                clicked = false;
                                clickedAgain = false;
                            }
                        }
                    }
                }, 800);
            }
        } else if (clickedAgain == false && v.getTag().equals("view1")) {
            // Remembered once; the first branch's 800 ms runnable consumes it.
            clickedAgain = true;
        } else if (clicked2 == false && v.getTag().equals("view2")) {
            if (mArcLayout.isExpanded()) {
                StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.GONE);
            } else {
                StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.VISIBLE);
            }
            clicked2 = true;
            // Closing shows the stored age icon for values 0 to 4, and any other value leaves the
            // image unchanged; opening shows the cross.
            if (mArcLayout.isExpanded()) {
                if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 0) {
                    mHintView.setImageResource(R.drawable.age1);
                } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 1) {
                    mHintView.setImageResource(R.drawable.age3);
                } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 2) {
                    mHintView.setImageResource(R.drawable.age6);
                } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 3) {
                    mHintView.setImageResource(R.drawable.age9);
                } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 4) {
                    mHintView.setImageResource(R.drawable.age1to12);
                }
            } else {
                mHintView.setImageResource(R.drawable.cross1);
            }
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    mHintView.startAnimation(createHintSwitchAnimation(mArcLayout.isExpanded()));
                    mArcLayout.switchState(true);
                }
            }, 300);
            // Same 800 ms decision as the language branch: replay the toggle if a second touch
            // came, otherwise clear the age flags.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (clickedAgain2 == true) {
                        if (mArcLayout.isExpanded()) {
                            StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.GONE);
                        } else {
                            StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.VISIBLE);
                        }

                        if (mArcLayout.isExpanded()) {
                            if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 0) {
                                mHintView.setImageResource(R.drawable.age1);
                            } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 1) {
                                mHintView.setImageResource(R.drawable.age3);
                            } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 2) {
                                mHintView.setImageResource(R.drawable.age6);
                            } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 3) {
                                mHintView.setImageResource(R.drawable.age9);
                            } else if (StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age == 4) {
                                mHintView.setImageResource(R.drawable.age1to12);
                            }
                        } else {
                            mHintView.setImageResource(R.drawable.cross1);
                        }
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mHintView.startAnimation(createHintSwitchAnimation(mArcLayout.isExpanded()));
                                mArcLayout.switchState(true);
                            }
                        }, 300);

                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                clicked2 = false;
                                clickedAgain2 = false;
                            }
                        }, 800);
                    } else {
                        clicked2 = false;
                        clickedAgain2 = false;
                    }
                }
            }, 800);

        } else if (clickedAgain2 == false && v.getTag().equals("view2")) {
            // Records one extra touch on the age menu while its toggle is in progress.
            clickedAgain2 = true;
        }

    }

    /**
     * Description: Attach a menu item to the arc menu.
     * Arguments: item - The menu item to be attached.
     *            listener - The button listener of the menu item.
     *            i - The index of the menu item in the arc menu.
     *            activity - The activity in which the arc menu is located.
     *            fragNum - The fragment number of the current instance.
     * Return: None.
     */
    public void addItem(View item, OnClickListener listener, int i, Activity activity, int fragNum) {
        // Each call overwrites activity and fragmentNumber, so the values from the last added item
        // apply to the whole menu.
        mArcLayout.addView(item);
        this.activity = activity;
        // Tags encode the item's index, which the click listener maps to a value; for example, i =
        // 3 in the language menu gives "Item3" and language 3. Tags are set only when viewNum is 1
        // or 2.
        if (viewNum == 1) {
            item.setTag("Item" + String.valueOf(i));
        } else if (viewNum == 2) {
            item.setTag("Age" + String.valueOf(i));
        }
        this.fragmentNumber = fragNum;
        item.setOnClickListener(getItemClickListener(listener));
    }

    /**
     * Description: Given a button listener, create a View.OnClickListener to do os what the button listener does
     *              plus update preferences and hint view
     * Arguments: listener - The button listener to be invoked.
     * Return: The View.OnClickListener created.
     */
    private View.OnClickListener getItemClickListener(final View.OnClickListener listener) {
        // Wraps the caller's listener so that a click first applies the choice to shared state and
        // the UI, then animates the items away, then calls the caller's listener.
        return new View.OnClickListener() {
            public void onClick(View viewClicked) {
                // Does nothing at all, including the caller's listener, until a fragment index has
                // been set.
                if (fragmentNumber >= 0) {
                    // The choice is persisted with synchronous commit() under "storeLanguage" or
                    // "storeAge" so it survives restarts.
                    final SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
                    // Language tags combine the chosen language with the fragment's current age
                    // for the reload. For Item0 the fragment is refreshed before its language
                    // field is set, while Item1 to Item3 set the field first.
                    if (viewClicked.getTag().equals("Item0")) {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, 0, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age);
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language = 0;
                        mHintView.setImageResource(R.drawable.composer_cn);
                        setting.edit().putInt("storeLanguage", 0).commit();
                    } else if (viewClicked.getTag().equals("Item1")) {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, 1, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language = 1;
                        mHintView.setImageResource(R.drawable.composer_es);
                        setting.edit().putInt("storeLanguage", 1).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    } else if (viewClicked.getTag().equals("Item2")) {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, 2, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language = 2;
                        mHintView.setImageResource(R.drawable.composer_us);
                        setting.edit().putInt("storeLanguage", 2).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    } else if (viewClicked.getTag().equals("Item3")) {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, 3, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language = 3;
                        mHintView.setImageResource(R.drawable.composer_all);
                        setting.edit().putInt("storeLanguage", 3).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    }

                    // Age tags keep the fragment's current language and replace the age; since
                    // language and age tags differ, at most one of the two chains acts on a click.
                    if (viewClicked.getTag().equals("Age0"))// age 0
                    {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language, 0);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age = 0;
                        mHintView.setImageResource(R.drawable.age1);
                        setting.edit().putInt("storeAge", 0).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    } else if (viewClicked.getTag().equals("Age1"))// age 1
                    {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language, 1);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age = 1;
                        mHintView.setImageResource(R.drawable.age3);
                        setting.edit().putInt("storeAge", 1).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    } else if (viewClicked.getTag().equals("Age2"))// age 2
                    {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language, 2);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age = 2;
                        mHintView.setImageResource(R.drawable.age6);
                        setting.edit().putInt("storeAge", 2).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    } else if (viewClicked.getTag().equals("Age3"))// age 3
                    {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language, 3);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age = 3;
                        mHintView.setImageResource(R.drawable.age9);
                        setting.edit().putInt("storeAge", 3).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    } else if (viewClicked.getTag().equals("Age4"))// age 4
                    {
                        OPDSFunction.ReloadBookShelfSampleBook(activity, StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).language, 4);
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).age = 4;
                        mHintView.setImageResource(R.drawable.age1to12);
                        setting.edit().putInt("storeAge", 4).commit();
                        if (fragmentNumber != -1) {
                            StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber);
                            storeFrontFragment.refresh(activity);
                        }
                    }

                    // The arc has not been switched yet at this point, so an expanded arc hides
                    // the overlay here.
                    if (mArcLayout.isExpanded()) {
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.GONE);
                    } else {
                        StoreTabsPagerActivity.storeFragmentObjects.get(fragmentNumber).getView().findViewById(R.id.closeArcView).setVisibility(View.VISIBLE);
                    }
                    // The clicked item grows to twice its size and fades over 400 ms; its end
                    // callback triggers the cleanup that collapses the arc.
                    Animation animation = bindItemAnimation(viewClicked, true, 400);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Posting defers itemDidDisappear to a later message-queue pass
                            // instead of running it inside the animation's own end callback.
                            postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    itemDidDisappear();
                                }
                            }, 0);
                        }
                    });

                    // Every other item shrinks to nothing and fades over 300 ms, ending before the
                    // clicked item's 400 ms animation.
                    final int itemCount = mArcLayout.getChildCount();
                    for (int i = 0; i < itemCount; i++) {
                        View item = mArcLayout.getChildAt(i);
                        if (viewClicked == item) {
                            continue;
                        }

                        // setAnimation only attaches the animation; the invalidate below makes the
                        // arc redraw so the attached animations run.
                        bindItemAnimation(item, false, 300);
                    }

                    mArcLayout.invalidate();
                    // Rotates the hint from 45 degrees back to 0, since the arc is about to
                    // collapse.
                    mHintView.startAnimation(createHintSwitchAnimation(true));

                    if (listener != null) {
                        // The caller's listener runs last, after the new language or age has been
                        // stored and the refresh started.
                        listener.onClick(viewClicked);
                    }
                }
            }
        };
    }

    /**
     * Builds a disappear animation, attaches it to the view without starting it, and returns it so
     * the caller can add a listener.
     */
    private Animation bindItemAnimation(final View child, final boolean isClicked, final long duration) {
        Animation animation = createItemDisappearAnimation(duration, isClicked);
        child.setAnimation(animation);
        return animation;
    }

    /**
     * Clears each item's fill-after animation so none stays scaled or transparent, then switches
     * the arc with false, whereas the toggle paths pass true.
     */
    private void itemDidDisappear() {
        final int itemCount = mArcLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View item = mArcLayout.getChildAt(i);
            item.clearAnimation();
        }

        mArcLayout.switchState(false);
    }

    /**
     * Scales from full size to 2x for the clicked item or to 0 otherwise, about the view's centre,
     * while alpha goes from 1 to 0. The set shares one decelerate interpolator and keeps its final
     * frame.
     */
    private static Animation createItemDisappearAnimation(final long duration, boolean isClicked) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(1.0f, isClicked ? 2.0f : 0.0f, 1.0f,
                isClicked ? 2.0f : 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));

        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);

        return animationSet;
    }

    /**
     * Rotates about the centre over 100 ms: from 45 to 0 degrees when expanded is true, and from 0
     * to 45 otherwise. fillAfter keeps the final angle after the animation ends.
     */
    public static Animation createHintSwitchAnimation(boolean expanded) {
        Animation animation = new RotateAnimation(expanded ? 45 : 0, expanded ? 0 : 45,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);

        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);

        return animation;
    }
}
