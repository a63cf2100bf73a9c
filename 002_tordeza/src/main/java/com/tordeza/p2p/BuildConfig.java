package com.tordeza.p2p;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
