/*
 * Stand-in for the maker's picker library (com.lordavia.pickerview), which no registry serves: the
 * text form of the times the picker hands on.
 */
package com.lordavia.pickerview.util;

import java.text.SimpleDateFormat;

public class PickerFormats {

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
}
