// Stand-in for com.kennyc.bottomsheet.BottomSheetListener, which no registry serves: told when a bottom sheet shows,
// when one of its items is picked and when it goes away.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown();

    void onSheetItemSelected(MenuItem item);

    /** which: the row picked, or -1 when the sheet went away without a pick. */
    void onSheetDismissed(int which);
}
