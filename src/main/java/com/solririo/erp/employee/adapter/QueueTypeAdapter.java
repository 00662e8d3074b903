/*
 * Shows queue categories by their code text, placing the caller's list between a leading 全部 entry
 * and a trailing 已过号 entry that setData builds itself.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.WaitQueueListRM;
import com.solririo.module.base.basic.BaseListAdapter;
import com.solririo.module.base.basic.adapter.ViewHolder;
import com.solririo.module.base.util.ListUtils;

import java.util.List;

public class QueueTypeAdapter extends BaseListAdapter<WaitQueueListRM.QueueType> {

    public QueueTypeAdapter(Context context) {
        super(context, R.layout.item_wait_cate_list);
    }

    @Override
    public void convert(ViewHolder holder, WaitQueueListRM.QueueType queueType, int position) {
        holder.setText(R.id.tv_name,queueType.getCode());
    }

    @Override
    public void setData(List<WaitQueueListRM.QueueType> types) {
        // Clearing first makes each call replace the list. With null or empty types only the two
        // built entries remain; three server types give five rows, with the server ones at
        // positions 1 to 3.
        data.clear();
        WaitQueueListRM.QueueType queueType = new WaitQueueListRM.QueueType();
        queueType.setCode("全部");
        // myType marks the built rows, 1 for the leading entry and 2 for the trailing one; server
        // types are added without changing their myType.
        queueType.setMyType(1);
        data.add(queueType);
        if(!ListUtils.isEmpty(types)){
            data.addAll(types);
        }
        queueType = new WaitQueueListRM.QueueType();
        queueType.setCode("已过号");
        queueType.setMyType(2);
        data.add(queueType);
    }
}
