package com.zentatix.sdk;

/**
 * Enum that defines the known states of the application.
 */
public enum AppState {
  /** Open and in view. */
  FOREGROUND(1), 
  /** Open but in the background. */
  BACKGROUND(2);

  /**
   * Fixed int code per state: 1 for foreground, 2 for background.
   */
  private final int value;

  /**
   * Creates an enum.
   * @param value The int value
   */
  private AppState(final int value) {
    this.value = value;
  }
}
