/*
 * EditText that watches its own text and, after every change, reports to one listener whether it
 * is now empty, along with the current text. The empty flag is also kept so it can be polled
 * through getIsContentNull. The view registers itself as its own TextWatcher. The before/on-text
 * hooks and the focus hook are empty.
 */
package com.solririo.erp.employee.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

public class MyContentWatcherEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    public MyContentWatcherEditText(Context context) {
        this(context, null);
    }

    public MyContentWatcherEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MyContentWatcherEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All constructors chain to this one, so every instance watches itself.
        addTextChangedListener(this);
    }

    /**
     * Must be set through setListener before the text first changes, because afterTextChanged
     * calls it without a null check.
     */
    OnContentChangeListener listener;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Starts true and is refreshed only in afterTextChanged.
     */
    private boolean contentNull = true;

    @Override
    public void afterTextChanged(Editable s) {
        // Example: deleting the last character leaves length 0, so the listener receives isNull
        // true; typing one character then sends false.
        if (s.length() > 0) {
            contentNull = false;
        } else {
            contentNull = true;
        }
        listener.onContentChanged(this, contentNull, s);
    }

    public void setListener(OnContentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前内容是否为空
     *
     * @return 当前内容是否为空
     */
    public boolean getIsContentNull() {
        return contentNull;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * 编辑框内容改变监听
     */
    public interface OnContentChangeListener {
        /**
         * 编辑框内容改变回调方法
         *
         * @param me 当前编辑框引用
         * @param isNull 当前编辑框内容是否为空
         * @param s 当前编辑框内容
         */
        void onContentChanged(View me, boolean isNull, Editable s);
    }
}
