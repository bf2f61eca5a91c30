/*
 * A dialog fragment whose whole view is the inflated info layout, with no state or listeners; the
 * game shows it under the tag "info_dialog".
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import gabi.cangjie.quickhandlite.R;

/** Tells how to play the game. */
public class InfoDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the inflater from attaching the view to container, since the
        // fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_info, container, false);
    }
}
