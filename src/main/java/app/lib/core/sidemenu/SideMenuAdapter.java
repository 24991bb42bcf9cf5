package app.lib.core.sidemenu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lib.core.R;

/**
 * Lists the side menu items in the order of their keys; a click on a row hands its key to
 * onItemSelected.
 */
public class SideMenuAdapter extends BaseAdapter {
    private final Context context;
    private final SparseArray<SideMenuItem> items;

    public SideMenuAdapter(Context context, SparseArray<SideMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Called with the key of the clicked item; subclasses act on it.
     */
    public void onItemSelected(int key) {
    }

    /**
     * Rebuilds the row of that key. The bases call it for an item that no longer applies (the
     * remove-ads item once bought), so the row is dropped until the menu is built again.
     */
    public void refresh(int key) {
        items.remove(key);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.applib_sidemenu_item, parent, false);
        }
        SideMenuItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.applib_sidemenu_item_img)).setImageDrawable(item.icon);
        ((TextView) row.findViewById(R.id.applib_sidemenu_item_text)).setText(item.title);
        final int key = items.keyAt(position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(key);
            }
        });
        return row;
    }
}
