// Stand-in for the BoomMenu library (not served here): how many pieces the menu button's face carries.
package com.nightonke.boommenu.h;

public enum d_2 {
    HAM_1, HAM_2, HAM_3, HAM_4, HAM_5, HAM_6
}
