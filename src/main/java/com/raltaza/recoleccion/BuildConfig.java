package com.raltaza.recoleccion;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
