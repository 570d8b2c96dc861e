/*
 * Shows a list of DocumentNameGroup, each holding a list of DocumentChild, as a two-level
 * expandable list. Group and child views are inflated from fixed layouts, recycled through
 * convertView, and filled with names rendered by Html.fromHtml. Group and child ids are plain
 * positions.
 */
package it.evrelio.paginebianche.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.model.DocumentChild;
import it.evrelio.paginebianche.model.DocumentNameGroup;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DocumentExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * The list passed in is kept by reference, not copied here. Changes to it need
	 * notifyDataSetChanged before they show.
	 */
	private ArrayList<DocumentNameGroup> groups;
	private LayoutInflater inflater;
	
	public DocumentExpandableAdapter(Context context, ArrayList<DocumentNameGroup> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getDocs().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the index inside the group. For example, child 2 of group 0 and child 2
		// of group 1 both return 2.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DocumentChild child = (DocumentChild) getChild(groupPosition, childPosition);
		
		if(convertView == null){
			// Inflated with a null root, so no parent layout params are applied; the class-level
			// SuppressLint silences the lint warning about this.
			convertView = inflater.inflate(R.layout.document_child_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.sub_category);
		// Names are parsed as HTML, so tags and entities in them are rendered, not shown as
		// literal text.
		name.setText(Html.fromHtml(child.getName()));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getDocs() must return a non-null list for every group, or the count throws.
		return groups.get(groupPosition).getDocs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DocumentNameGroup documentGroup = (DocumentNameGroup) getGroup(groupPosition);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.document_group_item, null);
		}
		TextView label = (TextView) convertView.findViewById(R.id.category);
		label.setText(Html.fromHtml(documentGroup.getName()));
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child-click listeners receive taps on any document.
		return true;
	}
}
