/*
 * Builds a read-only Swing panel that shows the counts held in a ContentsSummary as label and
 * number pairs, for either a whole model or a single component. The two static factories choose a
 * Mode and call the private constructor. The constructor makes one label and one text field per
 * count, makes all the fields read-only, then adds cells to a four-column grid in a fixed order,
 * using blank labels as spacers. The grid is finally pinned to the top-left of this panel.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.model.ContentsSummary;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class ContentsSummaryPanel extends JPanel {
    private static final transient Class<ContentsSummaryPanel> CLASS =
            ContentsSummaryPanel.class;

    /**
     * These strings are resolved through ResMgr once, when the class is initialised, because they
     * are static final; the third argument is the text used as the default.
     */
    public static final String TITLE =
            ResMgr.getMessage(CLASS, 23698, "Contents");

    public static final String MODEL_DESCRIPTION =
            ResMgr.getMessage(CLASS, 33499, "Number of components, parameters, and files in this model");

    public static final String COMPONENT_DESCRIPTION =
            ResMgr.getMessage(CLASS, 87875, "Number of parameters and files in this component");

    /**
     * Sets the number of grid rows for each layout: the model view adds the component and hidden
     * rows, and the component view adds the four parameter-direction rows instead.
     */
    private enum Mode {
        MODEL(10), COMPONENT(12);

        private final int rows;

        private Mode(final int rows) {
            this.rows = rows;
        }

        public int getNumRows() {
            return rows;
        }
    }

    /**
     * Private, so a panel is only made through newModelInstance or newComponentInstance, which fix
     * the mode.
     */
    private ContentsSummaryPanel(final Mode mode, final ContentsSummary summary) throws DtModelException {
        super(new GridBagLayout());

        // GridLayout with a non-zero row count works out the column count from the number of cells
        // added. The model view adds 39 cells over 10 rows and the component view adds 47 over 12,
        // so both come to 4 columns, with 5-pixel gaps.
        final JPanel panel = new JPanel(new GridLayout(mode.getNumRows(), 4, 5, 5));

        final JLabel componentsLabel = new JLabel(ResMgr.getMessage(CLASS, 21856, "Components"));
        final JLabel hiddenLabel = new JLabel(ResMgr.getMessage(CLASS, 51853, "Hidden"));
        final JLabel parametersLabel = new JLabel(ResMgr.getMessage(CLASS, 93617, "Parameters"));
        final JLabel inputLabel = new JLabel(ResMgr.getMessage(CLASS, 30289, "Input"));
        final JLabel outputLabel = new JLabel(ResMgr.getMessage(CLASS, 12063, "Output"));
        final JLabel inOutLabel = new JLabel(ResMgr.getMessage(CLASS, 41336, "Input/Output"));
        final JLabel localLabel = new JLabel(ResMgr.getMessage(CLASS, 48693, "Local"));
        final JLabel scalarLabel = new JLabel(ResMgr.getMessage(CLASS, 5517, "Scalar"));
        final JLabel arrayLabel = new JLabel(ResMgr.getMessage(CLASS, 20059, "Array"));
        final JLabel totalElementsLabel = new JLabel(ResMgr.getMessage(CLASS, 2025, "Total Elements"));
        final JLabel aggregateLabel = new JLabel(ResMgr.getMessage(CLASS, 72732, "Aggregate"));
        final JLabel filesLabel = new JLabel(ResMgr.getMessage(CLASS, 33232, "Files"));
        final JLabel internalLabel = new JLabel(ResMgr.getMessage(CLASS, 40275, "Internal"));
        final JLabel externalLabel = new JLabel(ResMgr.getMessage(CLASS, 84180, "External"));

        // Each count is read from the summary here. A DtModelException from any getter leaves the
        // constructor, so no partly filled panel is returned.
        final JTextField componentsField = new JTextField(Integer.toString(summary.getNumComponents()));
        final JTextField hiddenField = new JTextField(Integer.toString(summary.getNumHiddenComponents()));
        final JTextField parametersField = new JTextField(Integer.toString(summary.getNumParameters()));
        final JTextField inputField = new JTextField(Integer.toString(summary.getNumInputParameters()));
        final JTextField outputField = new JTextField(Integer.toString(summary.getNumOutputParameters()));
        final JTextField inOutField = new JTextField(Integer.toString(summary.getNumInOutParameters()));
        final JTextField localField = new JTextField(Integer.toString(summary.getNumLocalParameters()));
        final JTextField scalarField = new JTextField(Integer.toString(summary.getNumScalarParameters()));
        final JTextField arrayField = new JTextField(Integer.toString(summary.getNumArrayParameters()));
        final JTextField totalElementsField = new JTextField(Integer.toString(summary.getNumArrayElements()));
        final JTextField aggregateField = new JTextField(Integer.toString(summary.getNumAggregateParameters()));
        final JTextField filesField = new JTextField(Integer.toString(summary.getNumFiles()));
        final JTextField internalField = new JTextField(Integer.toString(summary.getNumInternalFiles()));
        final JTextField externalField = new JTextField(Integer.toString(summary.getNumExternalFiles()));

        // All fields are styled in one pass before being placed, so each count shows the same way
        // in both modes.
        adjustTextFields(new JTextField[] { componentsField, hiddenField, parametersField, inputField, outputField,
                                            inOutField, localField, scalarField, arrayField, totalElementsField,
                                            aggregateField, filesField, internalField, externalField });

        //
        // Add to panel row by row; empty labels indent the sub-counts.
        //

        if (mode == Mode.MODEL) {
            // Rows only in the model view. GridLayout fills cells left to right and top to bottom,
            // so the order of the add calls alone decides where each cell sits.
            panel.add(componentsLabel);
            panel.add(componentsField);
            panel.add(new JLabel());
            panel.add(new JLabel());

            panel.add(new JLabel());
            panel.add(hiddenLabel);
            panel.add(hiddenField);
            panel.add(new JLabel());
        }

        panel.add(parametersLabel);
        panel.add(parametersField);
        panel.add(new JLabel());
        panel.add(new JLabel());

        // A single blank cell, so the cells that follow start one column further along.
        panel.add(new JLabel());

        // Rows only in the component view: the split of parameters by direction.
        if (mode == Mode.COMPONENT) {
            panel.add(inputLabel);
            panel.add(inputField);
            panel.add(new JLabel());
            panel.add(new JLabel());

            panel.add(outputLabel);
            panel.add(outputField);
            panel.add(new JLabel());
            panel.add(new JLabel());

            panel.add(inOutLabel);
            panel.add(inOutField);
            panel.add(new JLabel());
            panel.add(new JLabel());

            panel.add(localLabel);
            panel.add(localField);
            panel.add(new JLabel());
            panel.add(new JLabel());
        }

        panel.add(scalarLabel);
        panel.add(scalarField);
        panel.add(new JLabel());
        panel.add(new JLabel());

        panel.add(aggregateLabel);
        panel.add(aggregateField);
        panel.add(new JLabel());
        panel.add(new JLabel());

        panel.add(arrayLabel);
        panel.add(arrayField);
        panel.add(new JLabel());
        panel.add(new JLabel());

        // The blank cell before the total elements label puts that count one column to the right,
        // under the array count.
        panel.add(new JLabel());
        panel.add(totalElementsLabel);
        panel.add(totalElementsField);

        panel.add(filesLabel);
        panel.add(filesField);
        panel.add(new JLabel());
        panel.add(new JLabel());

        panel.add(new JLabel());
        panel.add(internalLabel);
        panel.add(internalField);
        panel.add(new JLabel());
        panel.add(new JLabel());

        panel.add(externalLabel);
        panel.add(externalField);

        //
        // Add panel to this panel with label filler.
        //

        add(panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                          new Insets(5, 5, 5, 5), 0, 0));
        // The empty label in cell (1,1) has weight 1.0 in both directions and takes all the spare
        // space. Without it, the grid would float in the centre when the panel is larger than the
        // grid.
        add(new JLabel(), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                                                 GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH,
                                                 new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Makes every field read-only, gives it the look-and-feel's text field background colour, and
     * aligns its number to the trailing edge so the digits line up in a column.
     */
    private static void adjustTextFields(JTextField[] fields) {
        final Color background = UIManager.getColor("TextField.background");
        for (JTextField field : fields) {
            field.setEditable(false);
            field.setBackground(background);
            field.setOpaque(false);
            field.setHorizontalAlignment(JTextField.TRAILING);
        }
    }

    /**
     * Builds the model view, which includes the component and hidden-component counts.
     */
    public static ContentsSummaryPanel newModelInstance(final ContentsSummary summary) throws DtModelException {
        return new ContentsSummaryPanel(Mode.MODEL, summary);
    }

    /**
     * Builds the component view, which includes the input, output, input/output and local
     * parameter counts.
     */
    public static ContentsSummaryPanel newComponentInstance(final ContentsSummary summary) throws DtModelException {
        return new ContentsSummaryPanel(Mode.COMPONENT, summary);
    }
}
