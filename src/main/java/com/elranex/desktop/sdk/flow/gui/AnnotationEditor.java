package com.elranex.desktop.sdk.flow.gui;

import com.elranex.common.gui.EColorChooserControl;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * A component used by nodes within a flow graph to add annotation notes
 * on objects
 * 
 *
 */
public class AnnotationEditor extends JPanel
{
    /**
     * Used as the owner class for resource lookups of localized messages and icons in this editor.
     */
    private static final transient Class<?> CLASS = AnnotationEditor.class;

    private final Annotation annotation;
    private ETextArea textBox;
    private EColorChooserControl colourChooser;
    private JCheckBox wwChkBox;
    private JLabel wwLabel;
    private IntegerTextField wwCharCount;
    
    /**
     * Runs only for the chooser's "colorSelectionProp" change and ignores every other property.
     * The text is forced to black so it stays readable on any chosen note color.
     */
    private PropertyChangeListener colorChangeListener2 = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent pce) {
            if (pce.getPropertyName().equals("colorSelectionProp")) {
                Color newColor = colourChooser.getSelectedColor();
                textBox.setBackground(newColor);
                textBox.setForeground(Color.BLACK);
                textBox.invalidate();
                textBox.validate();
                textBox.repaint();
            }
        }
    };
    
    /**
     * Keeps the text area's wrapping, the enabled state of the per-line controls and the
     * annotation's flag in step with the checkbox. The annotation flag is written at once, not
     * deferred to apply().
     */
    private ActionListener wwActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            textBox.setLineWrap(wwChkBox.isSelected());
            wwLabel.setEnabled(wwChkBox.isSelected());
            wwCharCount.setEnabled(wwChkBox.isSelected());
            annotation.setWordWrap(wwChkBox.isSelected());
        }
    };
    
    /**
     * In word-wrap mode a note holds no newlines, so Enter is consumed on key press to keep it
     * from inserting one.
     */
    private KeyListener keyListener = new KeyListener() {
        public void keyPressed(KeyEvent evt) {
            if ((evt.getKeyChar() == '\n') && wwChkBox.isSelected())
                evt.consume();
        }

        public void keyReleased(KeyEvent evt) {
            return;
        }

        public void keyTyped(KeyEvent evt) {
            return;
        }
    };

    /**
     * Class constructor.
     * @param annotation - annotation shown or edited
     */
    public AnnotationEditor(Annotation annotation) {
        super();
        // save the annotation
        this.annotation = annotation;
        // jbInit reads the annotation, so it must run after the field is set.
        jbInit();
    } // end of Constructor

    /**
     * Update the annotation from the contents of the panel
     */
    public void apply() {

        // store the text, padding empty or very short input
        String text = textBox.getText();
        // Empty text is stored as a localized placeholder. Text of one to four characters is
        // padded with five spaces and a newline, so "ab" is stored as "ab     \n".
        if (text.length() == 0)
            annotation.setAnnotationText(ResMgr.getMessage(CLASS, 65537, "<empty>\n"));
        else if(text.length() < 5)
        	annotation.setAnnotationText(text + "     \n");
        else if (wwChkBox.isSelected()) {
            annotation.setAnnotationText(text);
            // The line width is saved as a user preference and set on the annotation only when
            // word wrap is on and the text has at least five characters.
            int cpl = wwCharCount.getValue().intValue();
            PreferencesMgr.putInt("AnnotationPrefs", "charPerLine", cpl);
            annotation.setCharsPerLine(cpl);
        }
        else
        	annotation.setAnnotationText(text);

        // set annotation background color
        annotation.setBackGroundColor(colourChooser.getSelectedColor());
    }

    /**
     * Draw the controls to edit the annotation
     */
    private void jbInit() {
        
        // sub-components that comprise the annotation editor
        textBox = new ETextArea();
        wwChkBox = new JCheckBox(ResMgr.getMessage(CLASS, 62611, "Word Wrap Note"));
        wwLabel = new JLabel(ResMgr.getMessage(CLASS, 39092, "Characters per line"));
        wwCharCount = new IntegerTextField(0);
        
        // the color chooser
        colourChooser = new EColorChooserControl(false, false, 0);
        wwChkBox.setToolTipText(ResMgr.getMessage(CLASS, 81084, "When enabled, all text will be in single line, and\nwrapped after the specified number of characters\nper displayed line."));

        // add the key listener to key presses in the text area
        textBox.addKeyListener(keyListener);

        // if the annotation is non-null, get its properties and initialize the
        // display
        boolean wordWrap = true;
        // Word wrap defaults to on when there is no annotation to read it from.
        int charsPerLine;
        if (annotation != null) {
        	String initialText = annotation.getAnnotationText();
            wordWrap = annotation.isWordWrapped();
            
            // if no text, makes sure an empty string displays
            if (initialText == null)
                initialText = "";
            
            // in word wrap mode, newlines are removed from the text
            if (wordWrap)
            	initialText = initialText.replaceAll("\n", "");

        	// Set annotation text and background color
            textBox.setText(initialText);
            // With no saved color the chooser keeps its own default, not yellow. Yellow is used
            // only when the annotation is null.
            if (annotation.getBackGroundColor() != null)
            {
                // set the current color
                colourChooser.setSelectedColor(annotation.getBackGroundColor());
            }            
        } else
        	colourChooser.setSelectedColor(Color.yellow);
        // With no annotation, the character count field keeps its initial value.
        charsPerLine = (annotation != null) ? annotation.getCharsPerLine() : wwCharCount.getValue().intValue();

        // set the word wrap label and character box information
        wwChkBox.setSelected(wordWrap);
        wwLabel.setEnabled(wordWrap);
        wwCharCount.setEnabled(wordWrap);
        wwCharCount.setValue(charsPerLine);
        
        // make the checkbox listen to action performed messages to change the
        // text area display, and disable the character count field
        wwChkBox.addActionListener(wwActionListener);
        
        // make the color selector button listen to property change events 
        // and update the object when the color is changed
        colourChooser.addPropertyChangeListener(colorChangeListener2);
        colourChooser.getButton().setIcon(IconMgr.getIcon(CLASS, "resources/postit16.gif"));
        colourChooser.getButton().setToolTipText(ResMgr.getMessage(CLASS, 56250, "Select note color"));
        // Trigger-only mode; the property listener above does the recoloring.
        colourChooser.setTriggerOnly(true);

        // set up wrapping and background of the text area
        textBox.setLineWrap(wordWrap);
        // Reads the color back from the chooser, so it covers both the saved color and the yellow
        // fallback.
        textBox.setBackground(colourChooser.getSelectedColor());
        textBox.setWrapStyleWord(true);

        // create the scroll pane and specify the text area
        JScrollPane scrollPane = new JScrollPane(textBox);
        
        // create the dialog's content panel
        JPanel mpEditor = new JPanel(new GridBagLayout());
        mpEditor.setBorder(new TitledBorder(new EtchedBorder(), ResMgr.getMessage(CLASS, 87297, "Note")));
        
        // add multiline entry text area to fill whole panel
        mpEditor.add(scrollPane,    new GridBagConstraints(0, 0, 5, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
       
        // add a single line checkbox, with associated word wrap label, character count text field
        mpEditor.add(wwChkBox,      new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0,0));
        // The count field and the spacer in column 3 share the spare width in the ratio 0.1 to
        // 0.5, and the chooser stays pinned to the right edge.
        mpEditor.add(wwCharCount,   new GridBagConstraints(1, 1, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 0), 0,0));
        mpEditor.add(wwLabel,       new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0,0));
        
        // add colour selector to remaining space to the right
        mpEditor.add(new JLabel(),  new GridBagConstraints(3, 1, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0,0));
        mpEditor.add(colourChooser, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0,0));

        // set content pane with the editor panel
        setLayout(new BorderLayout());
        add(mpEditor,BorderLayout.CENTER);
    }
}
