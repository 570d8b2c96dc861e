/*
 * Base adapter for suggestion fields. Its filter hands back the whole item list whatever was
 * typed. Between beginUpdate and endUpdate, filter results are not passed on to the list, so the
 * subclass can set the field's text through onTextSet without the dropdown refreshing.
 */
package it.evrelio.core.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter per i campi con suggerimenti. Tra beginUpdate ed endUpdate il testo del campo cambia
 * senza che la lista venga filtrata di nuovo; onTextSet è dove la sottoclasse scrive il testo
 * scelto nel campo.
 */
public abstract class AdapterBase<T> extends BaseAdapter implements Filterable {

    private final List<T> items = new ArrayList<T>();
    private boolean updating = false;

    /**
     * performFiltering runs on the Filter's worker thread and ignores the constraint.
     * publishResults runs afterwards on the UI thread.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // While an update is open, the results are dropped and the dropdown keeps its current
            // contents.
            if (!updating) {
                notifyDataSetChanged();
            }
        }
    };

    protected abstract void onTextSet(String text);

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the row view when one is given. The inflated layout's root is a TextView, which
        // the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(getItem(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
