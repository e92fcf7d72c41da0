package com.zentatix.sdk;

/**
 * Describes the execution state of the SDK.
 */
enum ExecutionState {
  WAITING(1),
  EXECUTING(2),
  OFFLINE(3);

  /**
   * Fixed int code per state: 1 waiting, 2 executing, 3 offline.
   */
  private final int value;

  /**
   * Creates an enum.
   *
   * @param value the integer value
   */
  private ExecutionState(final int value) {
    this.value = value;
  }
}
