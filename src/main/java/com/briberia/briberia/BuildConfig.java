package com.briberia.briberia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
