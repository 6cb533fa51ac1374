package com.eldatia.activity;

/** The styleable that BeizerCurveLine reads. */
public final class AttrRes {
    public static final class Styleable {
        public static final int[] BeizerCurveLine = R.styleable.BeizerCurveLine;
    }
}
