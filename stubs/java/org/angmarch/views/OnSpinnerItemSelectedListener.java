// Stand-in for the NiceSpinner library's listener, which no registry here serves: only what the app calls.
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
