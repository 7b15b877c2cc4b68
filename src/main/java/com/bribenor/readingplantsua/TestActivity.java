/*
 * A screen with no members of its own, opened for one chosen test.
 */
package com.bribenor.readingplantsua;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {
}
