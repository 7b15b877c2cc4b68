/*
 * A test's state, kept by name for each test in preferences.
 */
package com.bribenor.readingplantsua.model;

public enum TestStatus {
    New, Passed, Disabled, Closed
}
