/*
 * newInstance packs the date into the arguments Bundle, and onCreateDialog reads it back to build
 * the dialog, passing it the listener held in the field.
 */
package it.evrelio.paginebianche.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog opened on the given day; the chosen date goes to the listener set with
 * setOnDateSetListener (month zero-based, as DatePickerDialog gives it).
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSetListener;

    public static DatePickerFragment newInstance(int year, int month, int day) {
        // The date goes into the arguments rather than into fields, so it is still there when the
        // system recreates the fragment from its arguments.
        Bundle args = new Bundle();
        args.putInt("DatePickerFragment.year", year);
        args.putInt("DatePickerFragment.month", month);
        args.putInt("DatePickerFragment.day", day);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Needs a fragment made by newInstance, because otherwise getArguments is null here.
        return new DatePickerDialog(getActivity(), onDateSetListener, args.getInt("DatePickerFragment.year"),
                args.getInt("DatePickerFragment.month"), args.getInt("DatePickerFragment.day"));
    }
}
