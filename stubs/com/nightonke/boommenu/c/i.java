// Stand-in for the BoomMenu library (not served here): the listener of a ham button.
package com.nightonke.boommenu.c;

public interface i {
    /** Called with the button's index once it is tapped. */
    void a(int index);
}
