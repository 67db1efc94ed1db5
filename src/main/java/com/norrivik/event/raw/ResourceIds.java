package com.norrivik.event.raw;

/**
 * Resource arrays that the app's own widgets read, kept under the names the widgets use.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Attrs {
        /** PasswordEditText's styleable, declared in res/values/attrs.xml. */
        public static final int[] PasswordEditText = R.styleable.PasswordEditText;

        private Attrs() {
        }
    }
}
