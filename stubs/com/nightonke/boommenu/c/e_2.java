// Stand-in for the BoomMenu library (not served here): how many buttons the menu shows.
package com.nightonke.boommenu.c;

public enum e_2 {
    HAM_1, HAM_2, HAM_3, HAM_4, HAM_5, HAM_6
}
