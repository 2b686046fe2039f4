/*
 * Flattens a Node tree into rows by a depth-first walk that adds each node and descends only into
 * expanded ones, keeping the result in visible. Calls that change expansion rebuild visible
 * through refresh. The icon and checkbox setters only notify, since they change drawing but not
 * row order. Positions from the list index into visible, so they hold only for the current
 * flattening.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tree under root (root included) as a flat list: a node's children are listed only
 * while it is expanded. Rows are indented by level.
 */
public class TreeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Node root;
    private List<Node> visible = new ArrayList<Node>();
    private boolean hasCheckBox;
    private int expandedIcon;
    private int collapsedIcon;
    private int indent;

    public TreeAdapter(Context context, Node root) {
        inflater = LayoutInflater.from(context);
        this.root = root;
        // The indent per level is 20dp in pixels; at density 2.0 a level-3 node gets 3 × 40 =
        // 120px of left padding.
        indent = (int) (20 * context.getResources().getDisplayMetrics().density);
        refresh();
    }

    /** 是否显示选择框（节点本身也需开启） */
    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
        notifyDataSetChanged();
    }

    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
        notifyDataSetChanged();
    }

    /** Nodes above this level are expanded, the others collapsed. */
    public void setExpandLevel(int level) {
        setExpandLevel(root, level);
        refresh();
    }

    private void setExpandLevel(Node node, int level) {
        // A node opens when its level is strictly below the argument. With level 2, nodes at
        // levels 0 and 1 are expanded and all deeper ones collapsed, leaves included.
        node.setExpanded(node.getLevel() < level);
        for (Node child : node.getChildren()) {
            setExpandLevel(child, level);
        }
    }

    /** 该行节点有子节点时返回true（点击即展开/收起） */
    public boolean isExpandable(int position) {
        return !visible.get(position).isLeaf();
    }

    public void ExpandOrCollapse(int position) {
        Node node = visible.get(position);
        // Toggling a leaf also flips its flag, but addVisible has no children to add, so the rows
        // stay the same.
        node.setExpanded(!node.isExpanded());
        refresh();
    }

    private void refresh() {
        visible.clear();
        addVisible(root);
        notifyDataSetChanged();
    }

    private void addVisible(Node node) {
        visible.add(node);
        if (node.isExpanded()) {
            for (Node child : node.getChildren()) {
                addVisible(child);
            }
        }
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tree_item, parent, false);
        }
        Node node = visible.get(position);
        ImageView icon = convertView.findViewById(R.id.tree_icon);
        CheckBox checkBox = convertView.findViewById(R.id.tree_check);
        TextView text = convertView.findViewById(R.id.tree_text);
        // Only left padding carries the indent; top, right and bottom are forced to 0 on every
        // bind of a recycled row.
        convertView.setPadding(node.getLevel() * indent, 0, 0, 0);
        int iconRes = node.isExpanded() ? expandedIcon : collapsedIcon;
        // INVISIBLE rather than GONE keeps leaf text aligned with siblings that show an icon. A
        // resource of 0 means no icons were set through setExpandedCollapsedIcon.
        if (node.isLeaf() || iconRes == 0) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        checkBox.setVisibility(hasCheckBox && node.hasCheckBox() ? View.VISIBLE : View.GONE);
        text.setText(node.getText());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, node.getTextSize());
        return convertView;
    }
}
