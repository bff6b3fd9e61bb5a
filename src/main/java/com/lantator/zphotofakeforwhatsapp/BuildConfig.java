package com.lantator.zphotofakeforwhatsapp;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
