/*
 * Serves items in one-line dropdown rows, each showing the item's toString text and, when
 * showButton is set, an image button. Pressing that button marks the adapter as selected and
 * passes the row's current text to the subclass through onItemSelected. Rows are recycled through
 * a ViewHolder kept in each row's tag.
 */
package it.evrelio.core.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import it.evrelio.AppResources;

public abstract class DropdownAdapter<T> extends BaseAdapter implements View.OnClickListener, Filterable {

  private LayoutInflater inflater;
  private Filter filter;
  private ArrayList<T> items;
  @SuppressWarnings("unused")
  private boolean selected;
  private boolean showButton;

  public DropdownAdapter() {
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the dropdown shows no rows instead of failing.
    return items != null ? items.size() : 0;
  }

  @Override
  public T getItem(int position) {
    // A position past the end, or a null list, yields null rather than an exception; getView then
    // skips setting the text.
    if (items != null && items.size() > position)
      return items.get(position);
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = inflateItemView(convertView, parent);
    ViewHolder holder = (ViewHolder) row.getTag();
    T item = getItem(position);
    // When the item is null or its text is null, a recycled row keeps the text it showed before.
    if (item != null) {
      String text = item.toString();
      if (text != null) {
        holder.text.setText(text);
      }
    }
    return row;
  }

  private View inflateItemView(View convertView, ViewGroup parent) {
    // Only freshly inflated rows are set up here; a recycled convertView already carries its
    // ViewHolder, so showButton is applied only when a row is first inflated.
    if (convertView == null) {
      ViewHolder holder = new ViewHolder();
      convertView = inflater.inflate(AppResources.LayoutResources.dropdown_item_1line_with_btn, parent, false);
      holder.text = (TextView) convertView.findViewById(android.R.id.text1);
      holder.button = (ImageButton) convertView.findViewById(android.R.id.button1);
      if (showButton) {
        holder.button.setOnClickListener(this);
      }
      // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
      holder.button.setVisibility(showButton ? View.VISIBLE : View.GONE);
      convertView.setTag(holder);
    }
    return convertView;
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case android.R.id.button1:
      // Relies on the button being a direct child of the row root, whose tag holds the ViewHolder
      // set in inflateItemView.
      ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
      String selection = holder.text.getText().toString();
      // The selected flag is set before the subclass callback runs.
      select();
      onItemSelected(selection);
      break;
    }
  }

  static protected class ViewHolder {
    TextView text;
    ImageButton button;
  }

  protected abstract void onItemSelected(String item);

  public void deselect() {
    selected = false;
  }

  public void select() {
    selected = true;
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

}
