/*
 * A DialogFragment offering two text choices plus a cancel entry, with an optional title. Builder
 * collects the texts, the title flag and the listener, and build copies them into a new dialog.
 * onCreateView binds those values to the layout views, and onActivityCreated then styles the
 * window: full width, transparent background, bottom gravity and bottom animation by default. A
 * tap on either choice passes its text and index to SelectionListener and dismisses the dialog.
 */
package com.solririo.erp.employee.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Space;
import android.widget.TextView;

import com.solririo.erp.employee.R;

public class DoubleSelectionDialog extends DialogFragment implements View.OnClickListener {

    private TextView cancelView;

    private TextView firstOption, secondOption,titleView;
    private Space divider;

    /**
     * A value of 0 means "use the default": Gravity.BOTTOM for gravity and the bottom_dialog style
     * for windowAnimation.
     */
    private int gravity;
    private int windowAnimation;
    private String titleText,firstText, secondText;
    private boolean titleVisible;
    /**
     * When this is null, onClick does nothing at all, so even the cancel view does not dismiss the
     * dialog.
     */
    private SelectionListener listener;


    /**
     * The framework re-creates a shown dialog through this constructor.
     */
    public DoubleSelectionDialog() {
    }

    /**
     * Built through Builder, and values are copied at build time, so changing the Builder
     * afterwards does not affect a built dialog.
     */
    private DoubleSelectionDialog(Builder builder) {
        gravity = builder.gravity;
        windowAnimation = builder.windowAnimation;
        this.firstText = builder.firstText;
        this.secondText = builder.secondText;
        this.titleText = builder.titleText;
        this.titleVisible = builder.titleVisible;
        this.listener = builder.listener;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_double_selection, container, false);
        // tv_selection1 shows firstText and reports index 0, and tv_selection2 shows secondText
        // and reports index 1.
        this.firstOption = (TextView) view.findViewById(R.id.tv_selection1);
        this.secondOption = (TextView) view.findViewById(R.id.tv_selection2);
        this.cancelView = (TextView) view.findViewById(R.id.tv_cancle);

        this.titleView = (TextView)view.findViewById(R.id.tv_title);
        this.divider = (Space)view.findViewById(R.id.s_line);

        // The tags are boxed Integers, which onClick turns back into the reported index through
        // toString and parseInt.
        this.firstOption.setTag(0);
        this.secondOption.setTag(1);

        this.cancelView.setOnClickListener(this);
        this.firstOption.setOnClickListener(this);
        this.secondOption.setOnClickListener(this);

        // A hidden title is GONE, but the divider becomes only INVISIBLE, so the divider still
        // takes up its space.
        this.titleView.setVisibility(this.titleVisible ? View.VISIBLE : View.GONE);
        this.divider.setVisibility(this.titleVisible ? View.VISIBLE : View.INVISIBLE);

        this.titleView.setText(this.titleText);
        this.firstOption.setText(this.firstText);
        this.secondOption.setText(this.secondText);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to run before super.onActivityCreated, because the framework rejects
        // window features once the dialog's content has been added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);    // 不显示标题栏
        super.onActivityCreated(savedInstanceState);
        // A transparent background lets the layout's own background show. MATCH_PARENT by
        // WRAP_CONTENT stretches the window across the screen at its content height.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A dialog built through this Builder never has gravity set, so it is 0 here and the
        // window falls back to Gravity.BOTTOM.
        getDialog().getWindow().setGravity(gravity != 0 ? gravity : Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(windowAnimation != 0 ? windowAnimation : R.style.bottom_dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The listener is checked once for all three views, so with a listener present every tap
        // ends in dismiss.
        if (this.listener != null){
            if(view.getId() == R.id.tv_selection1){
                // Reports the option's visible text together with the index decoded from its tag,
                // which is 0 here, then closes.
                this.listener.onSelected(this.firstOption.getText().toString(),Integer.parseInt(this.firstOption.getTag().toString()));
                dismiss();
            }else if(view.getId() == R.id.tv_selection2){
                this.listener.onSelected(this.secondOption.getText().toString(),Integer.parseInt(this.secondOption.getTag().toString()));
                dismiss();
            }
            else {
                // This branch is reached only by the cancel view, which closes the dialog without
                // notifying the listener.
                dismiss();
            }
        }
    }

    /**
     * Lets a caller set or replace the listener after build. That includes an instance made
     * through the public no-arg constructor, whose fields all start at their defaults.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }


    /**
     * Holds the values the private constructor copies. gravity and windowAnimation have no setter
     * here and therefore stay 0, which selects the bottom defaults.
     */
    public static final class Builder {
        private int gravity;
        private int windowAnimation;
        private String firstText;
        private String secondText;
        private String titleText;
        private boolean titleVisible;
        private SelectionListener listener;

        /**
         * Only titleVisible is copied by the dialog constructor, and it controls both the title
         * view and the divider.
         */
        public Builder setTitleShown(boolean shown) {
            this.titleShown = shown;
            this.titleVisible = shown;
            return this;
        }

        private boolean titleShown;

        public Builder() {
        }


        public Builder setTitle(String title){
            this.titleText = title;
            return this;
        }

        public Builder setFirstText(String first){
            this.firstText = first;
            return this;
        }

        public Builder setSecondText(String second){
            this.secondText = second;
            return this;
        }

        /**
         * Each call creates a new dialog from the current Builder values, so one Builder can
         * produce several dialogs.
         */
        public DoubleSelectionDialog build() {
            return new DoubleSelectionDialog(this);
        }

        public Builder setListener(SelectionListener listener) {
            this.listener = listener;
            return this;

        }

    }

    /**
     * index is 0 for the first option and 1 for the second.
     */
    public interface SelectionListener {
        void onSelected(String selectionName, int index);
    }
}
