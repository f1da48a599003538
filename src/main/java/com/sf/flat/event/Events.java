package com.sf.flat.event;

public class Events {
    /** The page asks to share a picked image to WeChat: type 1 to a chat, 2 to moments. */
    public static class WXShareEvent {
        public final int type;
        public final String callback;

        public WXShareEvent(int type, String callback) {
            this.type = type;
            this.callback = callback;
        }
    }
}
