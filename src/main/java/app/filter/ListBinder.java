/*
 * Prepares a date-range picker for filtering a list of responses and keeps the chosen range in
 * shared preferences. showDatePicker reads the stored start and end, falling back to the oldest
 * and newest response when either is zero, labels the custom date chip with that range, and builds
 * a picker whose selection is the range and whose selectable days run from the oldest response to
 * now. Confirming a range stores it, relabels and checks the chip and refilters through the
 * controller; cancelling or pressing the negative button re-checks the saved date filter and
 * refilters. The built picker is stored in the static picker field rather than shown here.
 */
package app.filter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListBinder {
    /**
     * Last picker built by showDatePicker; replaced on every call, including the call made after a
     * reset.
     */
    public static MaterialDatePicker<?> picker;

    public void showDatePicker(FilterController controller, MaterialDatePicker<?> datePicker, final List<Response> responses, final SettingsStore settings) {
        Date from, to;

        // With no responses there are no bounds to offer, so nothing is built and the chip keeps
        // its text.
        if(responses.isEmpty()) return ;

        // Zero is the stored default and means no start has been picked yet; the end is handled
        // the same way below.
        if(settings.getStartRange() == 0) {
            // newest element first, oldest element last
            from = new Date(responses.get(responses.size() -1).getDate());
        } else from = new Date(settings.getStartRange());

        String fromText = SimpleDateFormat.getDateInstance().format(from);

        if(settings.getEndRange() == 0) {
            to = new Date(responses.get(0).getDate());
        } else to = new Date(settings.getEndRange());

        String toText = SimpleDateFormat.getDateInstance().format(to);
        controller.getCustomDateChip().setText(String.format(Locale.US,"%s - %s", fromText, toText));

        long earliest = from.getTime();
        long latest = to.getTime();

        // Responses are taken as ordered newest first, so the last element bounds the calendar's
        // start and the first element is the newest.
        long oldest = responses.get(responses.size() -1).getDate();
        long newest = responses.get(0).getDate();

        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        Pair<Long, Long> range = new Pair<>(earliest, latest);

        Date selectedFrom = new Date(earliest);
        String selectedFromText = DateFormat.getDateInstance().format(selectedFrom);
        Date selectedTo = new Date(latest);
        String selectedToText = DateFormat.getDateInstance().format(selectedTo);
        Log.e("CONSTRAINTS", "selection: from " + selectedFromText + " to " + selectedToText);

        Date boundFrom = new Date(oldest);
        String boundFromText = DateFormat.getDateInstance().format(boundFrom);
        Date boundTo = new Date(System.currentTimeMillis());
        String boundToText = DateFormat.getDateInstance().format(boundTo);
        Log.e("CONSTRAINTS", "setupConstraintsBuilder: from " + boundFromText + " to " + boundToText);

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        // The end bound is the current time rather than the newest response, so days after the
        // last response can still be picked.
        constraintsBuilder.setStart(oldest);
        constraintsBuilder.setEnd(System.currentTimeMillis());
        CalendarConstraints constraints = constraintsBuilder.build();

        builder.setSelection(range);

        // The builder picks the month the calendar opens at and the default title.
        builder.setTheme(R.style.ThemeOverlay_Catalog_MaterialCalendar_Custom);
        builder.setCalendarConstraints(constraints);
        builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);
        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();

        ListBinder.picker = picker;

        final MaterialPickerOnPositiveButtonClickListener<Object> selection = new MaterialPickerOnPositiveButtonClickListener<Object>() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // Anything that is not a Pair range is ignored.
                if (!(selection instanceof Pair<?, ?>))
                    return;

                // The range picker reports start and end as millisecond Longs, which are stored
                // under the same keys SettingsStore reads back.
                Pair pickedRange = (Pair) selection;
                Long start = (Long) pickedRange.first;
                Long end = (Long) pickedRange.second;

                SharedPreferences.Editor startEditor = settings.prefs.edit();
                startEditor.putLong("start_range", start);
                startEditor.apply();
                SharedPreferences.Editor endEditor = settings.prefs.edit();
                endEditor.putLong("end_range", end);
                endEditor.apply();

                Date pickedFrom = new Date(start);
                String fromText = SimpleDateFormat.getDateInstance().format(pickedFrom);
                Date pickedTo = new Date(end);
                String toText = SimpleDateFormat.getDateInstance().format(pickedTo);
                controller.getCustomDateChip().setText(String.format(Locale.US, "%s - %s", fromText, toText));
                controller.getCustomDateChip().setChecked(true);

                // If the new range leaves no responses, the stored range is widened back to the
                // full span of responses, the chip is relabelled from the stored values and the
                // list is refiltered.
                if(controller.filterResponses(responses).size() < 1) {
                    Toast.makeText(controller.dateGroup.getContext(), "The range you picked has no results, reset", Toast.LENGTH_LONG)
                            .show();

                    SharedPreferences.Editor resetStartEditor = settings.prefs.edit();
                    resetStartEditor.putLong("start_range", responses.get(responses.size() - 1).getDate());
                    resetStartEditor.apply();
                    SharedPreferences.Editor resetEndEditor = settings.prefs.edit();
                    resetEndEditor.putLong("end_range", responses.get(0).getDate());
                    resetEndEditor.apply();

                    Date resetFrom = new Date(settings.getStartRange());
                    String resetFromText = SimpleDateFormat.getDateInstance().format(resetFrom);

                    Date resetTo = new Date(settings.getEndRange());
                    String resetToText = SimpleDateFormat.getDateInstance().format(resetTo);

                    controller.getCustomDateChip().setText(String.format(Locale.US, "%s - %s", resetFromText, resetToText));

                    controller.filterResponses(responses);

                    // Rebuilds the picker so the static field holds one whose selection is the
                    // reset range.
                    ListBinder.this.showDatePicker(controller, ListBinder.picker, responses, settings);
                }
            }
        };
        picker.addOnPositiveButtonClickListener(selection);

        final View.OnClickListener onDismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the saved date filter id in the chip group and refilters, so the list
                // matches that saved choice again.
                controller.dateGroup.check(settings.getDateFilter());
                controller.filterResponses(responses);
            }
        };

        picker.addOnNegativeButtonClickListener(onDismiss);

        final DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                controller.dateGroup.check(settings.getDateFilter());
                controller.filterResponses(responses);
            }
        };

        picker.addOnCancelListener(onCancel);
    }
}
