package org.zalrenia.bpb;

public final class R {
    public static final class attr {
        public static final int shape = 2130772035;
        public static final int singleSrcSize = 2130772033;
        public static final int speed = 2130772034;
        public static final int src = 2130772036;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837603;
    }

    public static final class id {
        public static final int circle = 2131494866;
        public static final int heart = 2131494867;
        public static final int original = 2131494868;
        public static final int pentagon = 2131494869;
        public static final int rhombus = 2131494870;
    }

    public static final class styleable {
        public static final int BounceProgressBar_shape = 2;
        public static final int BounceProgressBar_singleSrcSize = 0;
        public static final int BounceProgressBar_speed = 1;
        public static final int BounceProgressBar_src = 3;
        public static final int[] BounceProgressBar = new int[]{R.attr.singleSrcSize, R.attr.speed, R.attr.shape, R.attr.src};
    }
}
