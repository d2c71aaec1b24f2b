/*
 * Holds a light on/off fragment; each run shows an alert on its activity, titled Info, with the
 * SetLinkActionFail string and one OK button.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

    // Shows the "set link action failed" info dialog
    class LightOnOffActivity$PlaceholderFragment$84 implements Runnable {
	final LightOnOffActivity.PlaceholderFragment fragment;

	LightOnOffActivity$PlaceholderFragment$84 (LightOnOffActivity.PlaceholderFragment fragment) {
	    this.fragment = fragment;
	    }

	@Override
	public void run () {
	    // All three strings are looked up at run time, so the fragment must be attached.
	    new AlertDialog.Builder (fragment.getActivity()).setTitle (fragment.getString (R.string.Info)).setMessage (fragment.getString (R.string.SetLinkActionFail)).setNegativeButton (fragment.getString(R.string.OK),null).show (); }
	}
