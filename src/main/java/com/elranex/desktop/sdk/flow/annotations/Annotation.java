/*
 * Holds one annotation shown on a flow diagram element: its text, position, background colour and
 * word-wrap settings, plus the element path that owns it. store() writes the fields into one
 * string in which each value is followed by a marker, and storeList() joins those strings with a
 * separator after each. createListFromElement() reads that list back from the element's view data,
 * cuts it at each separator, and passes each piece to the current or the older-format parser. The
 * parsers fill a new instance through its setters.
 */
package com.elranex.desktop.sdk.flow.annotations;

import com.elranex.common.gui.Utility;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The following is a container for all aspects of the Annotation used in the
 * Flow diagrams. It holds the Annotation information and converts it to and
 * from its stored string form. It has also been designed to support multiple
 * Annotations.
 *
 */
public class Annotation
{
    /**
     * Preference node and key for the default characters-per-line, read when a stored annotation
     * has no per-line value.
     */
    public static final String ANNOTATION_PREFS = "AnnotationPrefs";
    public static final String KEY_CHAR_PER_LINE = "charPerLine";

    /**
     * Written after every stored annotation, including the last, so each chunk in the list ends
     * with this separator.
     */
    private static final String NEXT_ANNOTATION = "NEXT_ANNOTATION";

    /**
     * Each marker follows the value it ends rather than preceding it, so a parser reads a value as
     * the text between the end of one marker and the start of the next.
     */
    private static final String ANNOT_TXT_VALUE = "<-TXT";
    private static final String ANNOT_RELATIVE_POSITION = "<-POS";
    private static final String ANNOT_COLOR = "<-COL";
    private static final String ANNOT_WORD_WRAP = "<-WW";
    private static final String ANNOT_WORD_PERLINE = "<-PL";

    /* Legacy */
    @Deprecated
    private static final String OLD_ANNOT_TXT_VALUE = "<-TEXT";
    @Deprecated
    private static final String OLD_ANNOT_POSITION = "<-POSITION";
    @Deprecated
    private static final String OLD_ANNOT_COLOR = "<-COLOR";

    /**
     * Overwrites any random ID when annotations are loaded from an element, giving IDs like
     * Annotation_0, Annotation_1 in stored order.
     */
    private static String ID_PREFIX = "Annotation_";


    public static int X_INDEX = 0;
    public static int Y_INDEX = 1;
    @Deprecated
    private double[] legacyPos = null;
    /**
     * Filled by current-format annotations; those restored by legacyRestore keep {0, 0} here and
     * store their point in legacyPos instead.
     */
    private double[] relativePos = new double[] { 0.0, 0.0 };

    private String text = "";
    private int charPerLinr = 35;
    private Color bgColor = Color.yellow;
    private boolean wordWrapped = true;

    private String id = null;

    private final DtElementPath owner;

    public Annotation(DtElementPath owner)
    {
        this.owner = owner;
    }

    // Setters
    public void setAnnotationText(String text)
    {
        this.text = text;
    }

    /**
     * Writes into the array that getRelativePosition returns, so a caller holding that array sees
     * the change.
     */
    public void setRelativePosition(double x, double y)
    {
        relativePos[X_INDEX] = x;
        relativePos[Y_INDEX] = y;
    }

    public void setBackGroundColor(Color color)
    {
        this.bgColor = color;
    }

    public void setWordWrap(boolean wordWrapped)
    {
        this.wordWrapped = wordWrapped;
    }

    public void setCharsPerLine(int charPerLinr)
    {
        this.charPerLinr = charPerLinr;
    }

    // Getters
    public int getCharsPerLine()
    {
        return charPerLinr;
    }

    public String getAnnotationText()
    {
        return text;
    }
    
    /**
     * Wraps only when wrapping is on and the line width is positive; with a width of 0 or less the
     * raw text comes back even if wrapping is on.
     */
    public String getdisplayAnnotationText()
    {
        if (wordWrapped && charPerLinr > 0)
        {
            return Utility.wrapString(text, charPerLinr, true);
        }
        return text;
    }
    
    @Deprecated
    public double[] getLegacyPosition()
    {
        return legacyPos;
    }

    public double[] getRelativePosition()
    {
        return relativePos;
    }

    public Color getBackGroundColor()
    {
        return bgColor;
    }

    public boolean isWordWrapped()
    {
        return wordWrapped;
    }

    /**
     * Lazily picks a random integer from 0 to 99 as hex. For example, 0.42 becomes 42 and then
     * "2a". The value is kept for later calls unless setID replaces it.
     */
    public String getID()
    {
        if (null == id)
        {
            double doubleID = Math.random();
            doubleID *= 100;
            id = Integer.toHexString((int) doubleID);
        }

        return id;
    }

    public DtElementPath getOwner()
    {
        return owner;
    }

    public String store()
    {
        /*
         * Stored form: text<-TXT x,y<-POS rgb<-COL wordWrap<-WW
         * charsPerLine<-PL
         */
        double[] relativePos = this.getRelativePosition();

        String xPos = Double.toString(relativePos[X_INDEX]);
        String yPos = Double.toString(relativePos[Y_INDEX]);

        String annotText = this.getAnnotationText();
        String annotPosition = xPos + "," + yPos;
        String annotColor = Integer.toString(
            this.getBackGroundColor().getRGB());
        String annotWW = Integer.toString(this.getCharsPerLine());
        
        // With text "Hi", position (0.5, 1.0), yellow (RGB int -256), wrap on and 35 per line,
        // this gives "Hi<-TXT0.5,1.0<-POS-256<-COL" + "true<-WW35<-PL".
        String annotationString = annotText + ANNOT_TXT_VALUE
            + annotPosition + ANNOT_RELATIVE_POSITION + annotColor
            + ANNOT_COLOR + wordWrapped + ANNOT_WORD_WRAP
            + annotWW + ANNOT_WORD_PERLINE;
        
        return annotationString;
    }

    private void setID(String idVal)
    {
        id = idVal;
    }

    /**
     * An empty list yields an empty string. createListFromElement treats that as having no
     * annotations.
     */
    public static String storeList(List<Annotation> aList)
    {
        StringBuilder list = new StringBuilder();
        for (Annotation annotation : aList)
        {
            String aString = annotation.store();
            list.append(aString + NEXT_ANNOTATION);
        }

        return list.toString();
    }

    private static Annotation createFromViewData(DtElementPath path,
        String viewData)
    {
        Annotation restoredAnnot = new Annotation(path);

        // The current format writes "<-POS" directly followed by the colour number, so only
        // strings in the older format contain the full "<-POSITION" marker.
        if (viewData.indexOf(OLD_ANNOT_POSITION) > -1)
        {
            legacyRestore(viewData, restoredAnnot);
        }
        else
        {
            myRestore(viewData, restoredAnnot);
        }

        return restoredAnnot;
    }


    public static List<Annotation> createListFromElement(DtElementPath path)
        throws DtModelException
    {
        List<Annotation> annotationList = new ArrayList<Annotation>();

        // A null value means the element has no annotations and the list is returned empty.
        String listStr = path.getLastPathElement().getViewData(
            "fiper", "annotation list");

        if (listStr != null)
        {
            listStr = listStr.trim();
            int size = listStr.length();

            String savedView = listStr;
            int start = 0, offset = NEXT_ANNOTATION.length();
            int index = 0;
            int until;
            // Each pass reads from start up to the next separator, then moves start past that
            // separator. The loop ends once start reaches the end of the trimmed string.
            for ( ; start < size; start = until + offset)
            {
                until = savedView.indexOf(NEXT_ANNOTATION, start);

                // Should this inner data represent an old type of annotation, process
                // accordingly.
                String annotInfo = savedView.substring(start, until);
                Annotation foundAnnotation = createFromViewData(path, annotInfo);
                foundAnnotation.setID(ID_PREFIX + index++);
                annotationList.add(foundAnnotation);
            }
        }

        return annotationList;
    }

    /**
     * Locates each marker with indexOf from the start of the whole string and takes the text
     * between the previous marker's end and this one. Position and colour must be present. The
     * word-wrap and per-line values are optional.
     */
    private static void myRestore(String viewDataString, Annotation restoredAnnot)
    {
        String savedAnnotationText = null;
        String savedRelativePosition = null;
        String savedAnnotationBGRGB = null;
        String savedWordWrap = null;

        // Extract the annotation text
        int start = 0;
        // Everything before the first "<-TXT" is the annotation text; it is not trimmed, unlike
        // the later fields.
        int textEnd = viewDataString.indexOf(ANNOT_TXT_VALUE);
        savedAnnotationText = viewDataString.substring(start, textEnd);

        // Extract the position after skipping over the TXT key.
        start = textEnd + (ANNOT_TXT_VALUE).length();
        int posEnd = viewDataString.indexOf(ANNOT_RELATIVE_POSITION);
        savedRelativePosition = viewDataString.substring(start, posEnd).trim();

        // Extract the annotation color
        start = posEnd + (ANNOT_RELATIVE_POSITION).length();
        int colorEnd = viewDataString.indexOf(ANNOT_COLOR);
        savedAnnotationBGRGB = viewDataString.substring(start, colorEnd).trim();

        // Set variables needed for getting Position
        String[] xy = savedRelativePosition.split(",");
        // The position is two doubles separated by a comma, for example "0.5,1.0" gives x 0.5 and
        // y 1.0.
        double x = Double.parseDouble(xy[X_INDEX]);
        double y = Double.parseDouble(xy[Y_INDEX]);

        // Set variables needed for getting color
        int rgb = Integer.parseInt(savedAnnotationBGRGB);
        Color color = new Color(rgb);

        // Extract wordWrap
        start = colorEnd + (ANNOT_COLOR).length();
        int colWW = viewDataString.indexOf(ANNOT_WORD_WRAP);
        if (colWW > -1)
        {
            savedWordWrap = viewDataString.substring(start, colWW).trim();
        }
        // When "<-WW" is missing, savedWordWrap stays null and Boolean parsing of null gives
        // false, so wrapping is turned off.
        boolean wordWrap = new Boolean(savedWordWrap).booleanValue();

        // Extract char per word
        start = colWW + (ANNOT_WORD_WRAP).length();
        int colEnd = viewDataString.indexOf(ANNOT_WORD_PERLINE);
        // The preference default (35 if unset) is used only when the "<-PL" marker is absent;
        // otherwise the stored number replaces it.
        int savedCharPerLine =
            PreferencesMgr.getInt(Annotation.ANNOTATION_PREFS,
                Annotation.KEY_CHAR_PER_LINE, 35);
        if (colEnd > -1)
        {
            savedCharPerLine =
                Integer.parseInt(viewDataString.substring(start, colEnd).trim());
        }

        // Update the annotaion
        restoredAnnot.setAnnotationText(savedAnnotationText);
        restoredAnnot.setRelativePosition(x, y);
        restoredAnnot.setBackGroundColor(color);
        restoredAnnot.setWordWrap(wordWrap);
        restoredAnnot.setCharsPerLine(savedCharPerLine);

    }

    /**
     * Restores Annotation found in an older build version. New annotations
     * will not have a OLD_ANNOT_COLOR_VALUE.
     *
     * @param viewDataString The viewData imported from the model
     * @param restoredAnnot The new annotation
     */
    private static void legacyRestore(String viewDataString, Annotation restoredAnnot)
    {
        // The older format has only text, position and colour. Wrapping and line width keep their
        // field defaults, true and 35.
        String savedAnnotationText = null;
        String savedAnnotationPoswer = null;
        String savedAnnotationBGRGB = null;

        int start = 0;
        int textEnd = viewDataString.indexOf(OLD_ANNOT_TXT_VALUE);
        savedAnnotationText = viewDataString.substring(start, textEnd);

        // skip over the TEXT key.
        start = textEnd + (OLD_ANNOT_TXT_VALUE).length();
        int posEnd = viewDataString.indexOf(OLD_ANNOT_POSITION);
        savedAnnotationPoswer = viewDataString.substring(start, posEnd);
        // trim off any white space
        savedAnnotationPoswer = savedAnnotationPoswer.trim();

        // Splice in the savedAnnotationColer color
        int posBegEnd = posEnd + (OLD_ANNOT_POSITION).length();
        int colorEnd = viewDataString.indexOf(OLD_ANNOT_COLOR);
        savedAnnotationBGRGB = viewDataString.substring(posBegEnd, colorEnd);

        // Trim off any while space
        savedAnnotationBGRGB = savedAnnotationBGRGB.trim();

        // Set variables needed for getting Position
        String[] xy = savedAnnotationPoswer.split(",");
        double x = Double.parseDouble(xy[X_INDEX]);
        double y = Double.parseDouble(xy[Y_INDEX]);

        // Set variables needed for getting color
        int rgb = Integer.parseInt(savedAnnotationBGRGB);
        Color color = new Color(rgb);

        restoredAnnot.setAnnotationText(savedAnnotationText);
        restoredAnnot.setBackGroundColor(color);
        // The older point goes to legacyPos rather than relativePos, so callers can tell older
        // annotations apart by a non-null getLegacyPosition().
        restoredAnnot.legacyPos = new double[2];
        restoredAnnot.legacyPos[X_INDEX] = x;
        restoredAnnot.legacyPos[Y_INDEX] = y;
    }
}
