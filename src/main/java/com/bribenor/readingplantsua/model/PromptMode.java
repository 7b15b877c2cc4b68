/*
 * The three prompt modes, in order Check, Ask, Never.
 */
package com.bribenor.readingplantsua.model;

public enum PromptMode {
    Check, Ask, Never
}
