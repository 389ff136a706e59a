/*
 * Renders each tree row as a panel holding an icon label on the left and a borderless text field
 * with the name. One panel instance is reconfigured and returned for every row the tree paints, so
 * each call must reset whatever the previous row set.
 */
package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.common.gui.ELabel;
import com.elranex.common.gui.ETextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreeCellRenderer;

public class ModelBrowserTreeCell extends JPanel implements TreeCellRenderer {

	private BorderLayout borderLayout1 = new BorderLayout();

	private ELabel lblIcon = new ELabel();

	private ETextField txtName = new ETextField();

	private Border OPEN_BORDER = new LineBorder(Color.darkGray, 1, false);

	private Border NORMAL_BORDER = new EmptyBorder(1, 1, 1, 1);

	public ModelBrowserTreeCell() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(lblIcon, BorderLayout.WEST);
		this.add(txtName, BorderLayout.CENTER);
		txtName.setBorder(null);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (value != null) {
			// The icon is cleared first because the panel is shared; otherwise a node without an
			// icon would show the previous row's icon.
			lblIcon.setIcon(null);
			if (value instanceof ModelExplorerTreeNode) {
				ModelExplorerTreeNode node = (ModelExplorerTreeNode) value;
				txtName.setText(node.getText());
				Icon icon = node.getIcon();
				if (icon != null) {
					lblIcon.setIcon(icon);
				}
				// A dark one-pixel line marks an open node. Other nodes get an empty one-pixel
				// border, so the text keeps its position either way.
				if (node.getIsOpen() == true) {
					this.setBorder(OPEN_BORDER);
				} else {
					this.setBorder(NORMAL_BORDER);
				}
			} else {
				txtName.setText(value.toString());
			}

		} else {
			// A null value is drawn as the literal text Null.
			txtName.setText("Null");
		}
		// Colors come from the look and feel's Tree keys. Both the field and the panel are
		// colored, so the whole row takes the selection color.
		if (sel) {
			txtName.setBackground((Color) UIManager.get("Tree.selectionBackground"));
			txtName.setForeground((Color) UIManager.get("Tree.selectionForeground"));
			this.setBackground((Color) UIManager.get("Tree.selectionBackground"));
		} else {
			txtName.setForeground((Color) UIManager.get("Tree.foreground"));
			txtName.setBackground((Color) UIManager.get("Tree.background"));
			this.setBackground((Color) UIManager.get("Tree.background"));
		}
		return this;
	}

}
