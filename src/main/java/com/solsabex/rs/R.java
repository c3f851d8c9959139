package com.solsabex.rs;

public final class R {
  private R() {
  }

  public static final class xml {
    public static int file_paths=2131427328;

    private xml() {
    }
  }
}
