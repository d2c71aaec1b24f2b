/*
 * Holds a ListAirConFragment; each run builds and shows an alert on its activity, titled Info,
 * with the DeviceNoSignal string and an OK button.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

    // Shows the "device has no signal" info dialog
    class ListAirConFragment$7 implements Runnable {
      final ListAirConFragment fragment;

      ListAirConFragment$7 (ListAirConFragment fragment) {
	this.fragment = fragment;
      }

      @Override
      public void run () {
	// Pressing OK only closes the dialog, because its listener is null.
	new AlertDialog.Builder (fragment.getActivity()).setTitle (fragment.getString (R.string.Info)).setMessage (fragment.getString (R.string.DeviceNoSignal)).setNegativeButton (fragment.getString(R.string.OK),null).show ();
      }
    }
