/*
 * Shows each ExternMail as a row with its subject and formatted log date, both sized from the
 * character size in the shared settings. A row view is inflated only when none is passed in for
 * reuse, and its two TextViews are cached in a ViewHolder kept in the view's tag.
 */
package com.android.itransport.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.itransport.utility.Utility;
import com.velraria.itransport3.R;

import java.util.ArrayList;

public class ExternMailListViewAdapter extends ArrayAdapter<ExternMail> {
    Context context = null;

    private ArrayList<ExternMail> externMailList;

    public ExternMailListViewAdapter(Context context, int textViewResourceId, ArrayList<ExternMail> mailList) {
        super(context, textViewResourceId, mailList);
        // getView reads the passed list itself, as the row count does, so mails added to it
        // afterwards show too.
        externMailList = mailList;
        this.context = context;
    }

    private class ViewHolder {
        TextView info;
        TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.maillistitem, null);

            holder = new ViewHolder();
            holder.info = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.date = (TextView) convertView.findViewById(R.id.tvDate);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text and size are set on every call, because a reused row still holds another mail's
        // values.
        ExternMail mail = externMailList.get(position);
        holder.info.setText(mail.getSubject());
        holder.date.setText(Utility.DateString(mail.getLogDate()));
        // GlobalVariables.Settings is null until assigned, as RefreshSettings does, so it must be
        // set before rows are drawn.
        holder.info.setTextSize(GlobalVariables.Settings.getCharSize());
        holder.date.setTextSize(GlobalVariables.Settings.getCharSize());

        return convertView;
    }
}
