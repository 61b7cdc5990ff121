/*
 * Shows each AppActionOption as a row with a checkbox for its name and a text with its action, and
 * writes checkbox clicks back into the option's selected flag. Rows are recycled through a
 * ViewHolder stored in the view's tag. Each checkbox's tag points at the option last bound to it,
 * so the one click listener per row updates the right option.
 */
package com.android.itransport.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.itransport.classes.AppAction.AppActionOption;
import com.velraria.itransport3.R;

import java.util.ArrayList;

public class AppActionListViewAdapter extends ArrayAdapter<AppActionOption> {
    Context context = null;

    private ArrayList<AppActionOption> appActionOptionList = new ArrayList<AppAction.AppActionOption>();

    public AppActionListViewAdapter(Context context, int textViewResourceId, ArrayList<AppActionOption> appActionOptions) {
        super(context, textViewResourceId, appActionOptions);
        // Keeps its own list holding the same option objects. getView reads this list, and
        // selection changes land on the objects the AppAction holds.
        appActionOptionList.addAll(appActionOptions);
        this.context = context;
    }

    private class ViewHolder {
        CheckBox name;
        TextView extraInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.appactionoptionlayout, null);

            holder = new ViewHolder();
            holder.name = (CheckBox) convertView.findViewById(R.id.cbOption);
            holder.extraInfo = (TextView) convertView.findViewById(R.id.tvExtraInfo);
            convertView.setTag(holder);

            holder.name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // The tag, not the position, identifies the option, because the listener is
                    // added only once, when the row is inflated.
                    AppActionOption option = (AppActionOption) cb.getTag();
                    option.setSelected(cb.isChecked());
                }
            });
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppActionOption option = appActionOptionList.get(position);
        String optionName;
        if(GlobalVariables.AppActionLanguage == 0) {
            optionName = option.getOptionName();
        }
        else {
            optionName = option.getOptionNameAlt();
        }
        holder.name.setText(optionName);
        // Check state, tag and sizes are applied on every bind, because a recycled row still shows
        // the previous option.
        holder.name.setChecked(option.isSelected());
        holder.name.setTag(option);
        holder.name.setTextSize(GlobalVariables.Settings.getCharSize());
        holder.extraInfo.setTextSize(GlobalVariables.Settings.getCharSize());
        // An option with action "DONE" shows "(DONE)".
        holder.extraInfo.setText("(" + option.getOptionAction() + ")");

        return convertView;
    }
}
