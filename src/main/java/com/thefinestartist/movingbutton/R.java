package com.thefinestartist.movingbutton;

public final class R {
    public static final class attr {
        public static final int mb_event_volume = 2130772076;
        public static final int mb_move_direction = 2130772067;
        public static final int mb_movement = 2130772068;
        public static final int mb_movement_bottom = 2130772072;
        public static final int mb_movement_left = 2130772069;
        public static final int mb_movement_right = 2130772070;
        public static final int mb_movement_top = 2130772071;
        public static final int mb_offset_inner = 2130772073;
        public static final int mb_offset_outer = 2130772074;
        public static final int mb_vibration_duration = 2130772075;
    }

    public static final class dimen {
        public static final int default_offset_inner = 2131165307;
        public static final int default_offset_outer = 2131165308;
    }

    public static final class id {
        public static final int all = 2131494881;
        public static final int horizontal = 2131494882;
        public static final int horizontal_vertical = 2131494883;
        public static final int still = 2131494884;
        public static final int vertical = 2131494885;
    }

    public static final class styleable {
        public static final int MovingButton_mb_event_volume = 9;
        public static final int MovingButton_mb_move_direction = 0;
        public static final int MovingButton_mb_movement = 1;
        public static final int MovingButton_mb_movement_bottom = 5;
        public static final int MovingButton_mb_movement_left = 2;
        public static final int MovingButton_mb_movement_right = 3;
        public static final int MovingButton_mb_movement_top = 4;
        public static final int MovingButton_mb_offset_inner = 6;
        public static final int MovingButton_mb_offset_outer = 7;
        public static final int MovingButton_mb_vibration_duration = 8;
        public static final int[] MovingButton = new int[]{R.attr.mb_move_direction, R.attr.mb_movement, R.attr.mb_movement_left, R.attr.mb_movement_right, R.attr.mb_movement_top, R.attr.mb_movement_bottom, R.attr.mb_offset_inner, R.attr.mb_offset_outer, R.attr.mb_vibration_duration, R.attr.mb_event_volume};
    }
}
