/*
 * Stand-in for the countdown library's listener holder (io.github.erehmi.countdown), which no
 * registry serves under these names; the names are kept as the app spells them.
 */
package io.github.erehmi.countdown;

import android.view.View;

public class b_2 {

    /** Listener of one view's countdown. */
    public interface b_3 {
        /** Called every interval with the millis left until the end. */
        void a(View v, long millisLeft);

        /** Called once when the end is reached. */
        void a(View v);
    }
}
