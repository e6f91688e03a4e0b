/*
 * Shows the export choices from two parallel lists of resource ids: titles holds string resources
 * and icons holds drawable resources. The count comes from titles, so icons needs at least as many
 * entries.
 */
package com.normedor.calndr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The export choices: one cell each, its icon over its label.
 */
public class ExportOptionAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> titles;
    private final List<Integer> icons;

    public ExportOptionAdapter(Context context, List<Integer> titles, List<Integer> icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the title's string resource id, not its text.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(16, 16, 16, 16);
        cell.setText(titles.get(position));
        // The icon goes in the top slot, above the text; the zeros leave the other three sides
        // empty.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
        return cell;
    }
}
