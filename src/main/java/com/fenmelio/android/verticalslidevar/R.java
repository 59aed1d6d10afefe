package com.fenmelio.android.verticalslidevar;

public final class R {
    public static final class drawable {
        public static final int cell_bg=0x7f0200e6;
        public static final int cell_bg_middle_0=0x7f0200e7;
        public static final int icon=0x7f02019d;
        public static final int nav_slider_0=0x7f0201ca;
        public static final int nav_slider_1=0x7f0201cb;
        public static final int progress_vertical=0x7f0201fc;
        public static final int progress_vertical2=0x7f0201fd;
        public static final int progress_vertical_transparent=0x7f0201fe;
        public static final int seek_thumb=0x7f02022c;
        public static final int seek_thumb_black=0x7f02022d;
        public static final int seek_thumb_normal=0x7f02022e;
        public static final int seek_thumb_normal_wide=0x7f02022f;
        public static final int seek_thumb_pressed=0x7f020230;
        public static final int seek_thumb_pressed_wide=0x7f020231;
        public static final int seek_thumb_selected=0x7f020232;
        public static final int seek_thumb_selected_wide=0x7f020233;
        public static final int seek_thumb_wide=0x7f020234;
        public static final int sidebar_slide_btn_black_active=0x7f020244;
        public static final int sidebar_slide_btn_black_inactive=0x7f020245;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f070017;
    }
    public static final class layout {
        public static final int main=0x7f030078;
    }
    public static final class string {
        public static final int app_name=0x7f0c0010;
        public static final int hello=0x7f0c000f;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a ProgressBar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ProgressBar_android_maxWidth android:maxWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressBar_android_maxHeight android:maxHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressBar_android_max android:max}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressBar_android_progress android:progress}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressBar_android_secondaryProgress android:secondaryProgress}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressBar_android_progressDrawable android:progressDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressBar_android_minWidth android:minWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressBar_android_minHeight android:minHeight}</code></td><td></td></tr>
         * </table>
         * @see #ProgressBar_android_maxWidth
         * @see #ProgressBar_android_maxHeight
         * @see #ProgressBar_android_max
         * @see #ProgressBar_android_progress
         * @see #ProgressBar_android_secondaryProgress
         * @see #ProgressBar_android_progressDrawable
         * @see #ProgressBar_android_minWidth
         * @see #ProgressBar_android_minHeight
         */
        public static final int[] ProgressBar = {
            0x0101011f, 0x01010120, 0x01010136, 0x01010137,
            0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#max}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:max
         */
        public static final int ProgressBar_android_max = 2;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#maxHeight}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:maxHeight
         */
        public static final int ProgressBar_android_maxHeight = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#maxWidth}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:maxWidth
         */
        public static final int ProgressBar_android_maxWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:minHeight
         */
        public static final int ProgressBar_android_minHeight = 7;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:minWidth
         */
        public static final int ProgressBar_android_minWidth = 6;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#progress}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:progress
         */
        public static final int ProgressBar_android_progress = 3;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#progressDrawable}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:progressDrawable
         */
        public static final int ProgressBar_android_progressDrawable = 5;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#secondaryProgress}
         * attribute's value can be found in the {@link #ProgressBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:secondaryProgress
         */
        public static final int ProgressBar_android_secondaryProgress = 4;
        /**
         * Attributes that can be used with a SeekBar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #SeekBar_android_thumb android:thumb}</code></td><td></td></tr>
         * <tr><td><code>{@link #SeekBar_android_thumbOffset android:thumbOffset}</code></td><td></td></tr>
         * </table>
         * @see #SeekBar_android_thumb
         * @see #SeekBar_android_thumbOffset
         */
        public static final int[] SeekBar = {
            0x01010142, 0x01010143
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#thumb}
         * attribute's value can be found in the {@link #SeekBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:thumb
         */
        public static final int SeekBar_android_thumb = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#thumbOffset}
         * attribute's value can be found in the {@link #SeekBar} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:thumbOffset
         */
        public static final int SeekBar_android_thumbOffset = 1;
        /**
         * Attributes that can be used with a Theme.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #Theme_android_disabledAlpha android:disabledAlpha}</code></td><td></td></tr>
         * </table>
         * @see #Theme_android_disabledAlpha
         */
        public static final int[] Theme = {
            0x01010033
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#disabledAlpha}
         * attribute's value can be found in the {@link #Theme} array.
         * 
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name android:disabledAlpha
         */
        public static final int Theme_android_disabledAlpha = 0;
    }
}
