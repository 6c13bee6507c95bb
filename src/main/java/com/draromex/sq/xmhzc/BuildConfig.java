package com.draromex.sq.xmhzc;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
