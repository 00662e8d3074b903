/*
 * A small working replacement of the Android-PickerView date picker: a dialog holding an
 * android.widget.DatePicker (year, month, day) with cancel and submit buttons; submit reports the
 * picked date to the OnTimeSelectListener. The builder keeps the chain the callers use; the
 * settings that only style the wheels of the original (shown fields, labels, centred label,
 * divider colour, text size, decor view) have no counterpart in a DatePicker and are accepted
 * without effect.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final DatePicker datePicker;
    private final AlertDialog dialog;

    private TimePickerView(final Builder builder) {
        datePicker = new DatePicker(builder.context);
        if (builder.startDate != null) {
            datePicker.setMinDate(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null) {
            datePicker.setMaxDate(builder.endDate.getTimeInMillis());
        }
        if (builder.date != null) {
            a(builder.date);
        }
        dialog = new AlertDialog.Builder(builder.context)
                .setView(datePicker)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Hours, minutes and seconds always come out as zero here, because the
                        // calendar is cleared and only a date is set, whereas the library fills
                        // them from its wheels when setType shows them.
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        // The view handed to the listener is the DatePicker, while the library
                        // passes the view given to show(View), which is null after a plain show().
                        builder.listener.onTimeSelect(picked.getTime(), datePicker);
                    }
                })
                .create();
    }

    /** Sets the date shown (setDate). */
    public void a(Calendar date) {
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /** Shows the picker (show). */
    public void e() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private String cancelText = "取消";
        private String submitText = "确定";

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** setType: which of year/month/day/hour/minute/second are shown. */
        public Builder a(boolean[] type) {
            return this;
        }

        /** setLabel: the unit labels of the six fields. */
        public Builder a(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** isCenterLabel. */
        public Builder a(boolean centerLabel) {
            return this;
        }

        /** setDividerColor. */
        public Builder b(int dividerColor) {
            return this;
        }

        /** setContentSize. */
        public Builder a(int contentSize) {
            return this;
        }

        /** setDate: the date shown first. */
        public Builder a(Calendar date) {
            this.date = date;
            return this;
        }

        /** setRangDate: the earliest and latest dates that can be picked. */
        public Builder a(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** setDecorView. */
        public Builder a(ViewGroup decorView) {
            return this;
        }

        /** setCancelText. */
        public Builder b(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /** setSubmitText. */
        public Builder a(String submitText) {
            this.submitText = submitText;
            return this;
        }

        /** build. */
        public TimePickerView a() {
            return new TimePickerView(this);
        }
    }
}
