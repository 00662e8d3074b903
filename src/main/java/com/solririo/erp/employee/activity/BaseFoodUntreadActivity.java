/*
 * Base screen for giving away (mode 0) or returning a dish on an order. initData wires the
 * buttons, then readArguments pulls the order id, bill id, name and maximum count from the intent;
 * if either id is not above 0 the screen finishes, otherwise setupTexts labels it by getMode and
 * the subclass's getReasons fills a single-choice list. The plus and minus icons step the number
 * in tv_num between 1 and maxCount. OK passes the selected reason to the subclass's submitReason,
 * which can read the chosen number through getCount.
 */
package com.solririo.erp.employee.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.SelectableStringAdapter;
import com.solririo.module.base.basic.BaseActivity2;

import java.util.List;

/**
 * 赠菜/退菜
 */
public abstract class BaseFoodUntreadActivity extends BaseActivity2 {

    /**
     * Both ids default to 0 when the extra is absent, and readArguments rejects any value not
     * above 0.
     */
    protected int orderId;
    protected int billId;
    /**
     * Upper bound for the stepper, 0 when arg_count is missing.
     */
    protected int maxCount;
    protected String foodName;

    private TextView countView;
    private SelectableStringAdapter reasonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_untread_or_give);
    }

    @Override
    protected void initData() {
        bodyView.setOnClickListener(this);
        bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);

        bodyView.findViewById(R.id.iv_add).setOnClickListener(this);
        bodyView.findViewById(R.id.iv_sub).setOnClickListener(this);
        countView = (TextView) bodyView.findViewById(R.id.tv_num);

        // Listeners are set before the check; on failure the adapter is never created and the
        // screen closes.
        if (!readArguments()) {
            finish();
        } else {

            setupTexts();

            reasonAdapter = new SelectableStringAdapter(this);
            reasonAdapter.addData(getReasons());

            ListView listView = (ListView) bodyView.findViewById(R.id.lv_list);
            listView.setAdapter(reasonAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection lives in the adapter and is read only when OK is tapped.
                    reasonAdapter.setSelectedPosition(position);
                }
            });

            bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);
        }

    }

    protected boolean readArguments() {
        orderId = getIntent().getIntExtra("arg_order_id", 0);
        billId = getIntent().getIntExtra("arg_bill_id", 0);
        foodName = getIntent().getStringExtra("arg_name");
        maxCount = getIntent().getIntExtra("arg_count", 0);
        return orderId > 0 && billId > 0;
    }

    protected String getFoodName() {
        return foodName;
    }

    protected boolean isGiveMode() {
        // Only mode 0 is give mode; any other value labels the screen as a return.
        return getMode() == 0;
    }

    protected void setupTexts() {

        TextView tvNumTitle = (TextView) bodyView.findViewById(R.id.tv_num_title);
        TextView tvReasonTitle = (TextView) bodyView.findViewById(R.id.tv_reason_title);
        Button btnOk = (Button) bodyView.findViewById(R.id.btn_ok);
        if (isGiveMode()) {
            setTitle("赠菜");
            tvNumTitle.setText("赠菜数量");
            tvReasonTitle.setText("赠菜原因");
            btnOk.setText("确认赠菜");
        } else {
            setTitle("退菜");
            tvNumTitle.setText("退菜数量");
            tvReasonTitle.setText("退菜原因");
            btnOk.setText("确认退菜");
        }

        TextView tvName = (TextView) bodyView.findViewById(R.id.tv_food_name);
        tvName.setText(getFoodName());
    }

    @Override
    public void onRetry() {

    }

    abstract protected void submitReason(String reason);

    abstract protected List<String> getReasons();

    abstract protected int getMode();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // The reason comes from the adapter's current selection.
                String reason = reasonAdapter.getSelectedItem();
                submitReason(reason);
                break;
            case R.id.iv_sub:
                changeCount(-1);
                break;
            case R.id.iv_add:
                changeCount(+1);
                break;
        }
    }

    /**
     * Parses the shown text, adds delta, then clamps low before high. Example: "3" plus 1 with
     * maxCount 3 gives 4, clamped to 3. With maxCount 0 the low clamp gives 1 and the high clamp
     * then gives 0. Non-numeric text makes parseInt throw NumberFormatException.
     */
    private void changeCount(int delta) {
        String s = countView.getText().toString().trim();
        int count = Integer.parseInt(s);
        count += delta;
        if (count < 1) {
            count = 1;
        }
        if (count > maxCount) {
            count = maxCount;
        }
        countView.setText(count + "");
    }

    /**
     * Reads the number from the text view, so it throws if the text is not an integer.
     */
    protected int getCount() {
        String s = countView.getText().toString().trim();
        return Integer.parseInt(s);
    }
}
