package com.lorsanix.thelostpyramid;

public final class R {
    private R() {}

    public static final class attr {
        /** <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static int metaButtonBarButtonStyle=0x7f01001c;
        /** <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static int metaButtonBarStyle=0x7f01001d;

        private attr() {}
    }
    public static final class color {
        public static int black_overlay=0x7f030002;

        private color() {}
    }
    public static final class drawable {
        public static int ic_launcher=0x7f050017;

        private drawable() {}
    }
    public static final class string {
        public static int app_name=0x7f090001;
        public static int dummy_button=0x7f090015;
        public static int dummy_content=0x7f090016;

        private string() {}
    }
    public static final class styleable {
        /** Attributes that can be used with a ButtonBarContainerTheme.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarButtonStyle com.lorsanix.thelostpyramid:metaButtonBarButtonStyle}</code></td><td></td></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarStyle com.lorsanix.thelostpyramid:metaButtonBarStyle}</code></td><td></td></tr>
           </table>
           @see #ButtonBarContainerTheme_metaButtonBarButtonStyle
           @see #ButtonBarContainerTheme_metaButtonBarStyle
         */
        public static int[] ButtonBarContainerTheme = {
            0x7f01001c, 0x7f01001d
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#metaButtonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.lorsanix.thelostpyramid:metaButtonBarButtonStyle
        */
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#metaButtonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.lorsanix.thelostpyramid:metaButtonBarStyle
        */
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;

        private styleable() {}
    }
}
