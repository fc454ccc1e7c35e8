/*
 * Base class for the per-question item adapters: it passes the context, the outer adapter, the
 * view type and the question to SingleItemAdapter, and it supplies no view of its own.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsabex.framework.app.adapter.SingleItemAdapter;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

/**
 * 题目item适配器的基类
 */
public class QuestionItemAdapter extends SingleItemAdapter<QuestionInfo> {

    public QuestionItemAdapter(Context context, BaseAdapter innerAdapter, int type, QuestionInfo question) {
        super(context, innerAdapter, type, question);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Subclasses override this; the base returns null and draws nothing.
        return null;
    }
}
