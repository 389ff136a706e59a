package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.desktop.sdk.gui.events.VariableChoiceEvent;
import com.elranex.desktop.sdk.gui.events.VariableChoiceListener;
import com.elranex.desktop.sdk.gui.table.renderers.AbstractRenderEditor;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.model.DtVariableImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

/**
 * This GUI component enables you to choose among a list of variables by displaying
 * a checkbox in a table column next to each variable in the table.
 * Use the <code>isVariableChosen</code> method to determine if a given variable is
 * chosen, the <code>getChosenVariable</code> method to obtain the chosen
 * variable, and the <code>setChosenVariables</code> to preselect certain
 * variables in the table.
 */
public class VariableChooserListBean extends EsiParameterTable
{


    /**
     * Listeners are notified in the order they were added; there is no remove method, so a
     * listener stays registered for the life of the bean.
     */
    private Vector<VariableChoiceListener> variableChoiceListenerList = new Vector<VariableChoiceListener>();


    /**
     * Holds the chosen references. Membership is tested with contains, so two distinct
     * VariableReference objects for the same variable count as one only if their equals says so.
     */
    private ArrayList<VariableReference> chosenVarList = new ArrayList<VariableReference>();
    private ChooserTableModel chooserTableModel = new ChooserTableModel();
    private boolean showModeColumn = false;


    /**
     * Table model for the checkbox column: every cell reads and writes membership in chosenVarList
     * rather than a value stored on the variable.
     */
    class ChooserTableModel implements EsiParameterTableModel
    {
        public int[] getColumnStructure()
        {
            // Column codes are passed through unchanged; the -997 entry is added only when
            // showModeColumn is set, so toggling it requires tableStructureChanged.
            int[] structure;
            // the third column is only present when the mode column is shown
            if (showModeColumn)
                structure = new int[]{1, -999, -997};
            else
                structure = new int[]{1, -999};
            return structure;

        }

        public String getColumnName(int whichColumn)
        {
            return "  ";
        }

        public int getColumnType(int whichColumn)
        {
            return -999;
        }

        public Object getValueAt(VariableReference theVarRef, int whichColumn)
        {
            // The column index is ignored, so every column of the row reports the same chosen
            // state.
            return chosenVarList.contains(theVarRef) ? true : false;
        }

        /**
         * When rows are selected, the checkbox value is applied to the whole selection, not just
         * the clicked row; with no selection only theVarRef is changed.
         */
        public void setValueAt(VariableReference theVarRef, int whichColumn, Object value)
        {
            // get what is selected in the table list
            VariableReference[] selectedVarRefArray = getSelectedVariableReferenceList();
            // Check if there is a selected array
            if (selectedVarRefArray != null && selectedVarRefArray.length > 0)
            {
                // Set the event type: 0 = chosen, 1 = unchosen
                int eventType;
                // Assumes the editor always supplies a Boolean; any other value type throws
                // ClassCastException.
                if (((Boolean) value).booleanValue() == true)
                    eventType = 0;
                else
                    eventType = 1;

                // for each element in the array selection list

                for (int i = 0; i < selectedVarRefArray.length; i++)
                {
                    // Chosen variables might be different from selected variables. If not selected, it doesn't generate any event
                    VariableReference candidateVarRef = selectedVarRefArray[i];

                    // Null entries and references rejected by isAllowedChoice are skipped silently
                    // and produce no event.
                    if (candidateVarRef != null && isAllowedChoice(candidateVarRef))
                    {
                        // Choosing an already chosen reference continues to the next one, so no
                        // duplicate entry and no event. Unchoosing always fires, even if the
                        // reference was not chosen.
                        if(eventType==0)
                        {
                            // If is not chosen add variable to the list
                            if (!chosenVarList.contains(candidateVarRef))
                                chosenVarList.add(candidateVarRef);
                            else continue;
                        }
                        else
                        {
                            // If is chosen remove variable from the list
                            chosenVarList.remove(candidateVarRef);
                        }
                        // Create the event
                        VariableChoiceEvent vce = new VariableChoiceEvent(eventType, candidateVarRef);
                        // Send the event
                        fireVariableChoiceEvent(vce);

                        // Only the edited row is repainted here; the single-checkbox branch below
                        // does no repaint of its own.
                        int row = getRowForVariableRef(candidateVarRef);
                        // Refresh the row so the check mark is updated
                        getTable().tableChanged(new TableModelEvent(getTable().getModel(), row));

                    }
                }
            }
            // If there are no selected cases, process selected check box
            else
            {
                // Unlike the selection branch, this path neither checks isAllowedChoice nor guards
                // against duplicates, so clicking an already chosen row adds it a second time.
                int temp;
                if (((Boolean) value).booleanValue() == true)
                {
                    // Add variable to the list
                    chosenVarList.add(theVarRef);
                    temp = 0;
                }
                else
                {
                    // Remove variable from the list
                    chosenVarList.remove(theVarRef);
                    temp = 1;

                }
                // Create the event
                VariableChoiceEvent vce = new VariableChoiceEvent(temp, theVarRef);
                // Send the event
                fireVariableChoiceEvent(vce);
            }
        }

        public Object[] getChoiceValues(int structure)
        {
            return null;
        }

        public boolean isCellEditable(VariableReference theVarRef, int whichColumn)
        {
            return true;
        }
    }


    public VariableChooserListBean()
    {
        // The model is attached after super, so the column-width setup below applies to the
        // chooser column created by setModel.
        super(null, null, false);

        setModel(chooserTableModel);
        // Column 0 is the checkbox column; fixing its width at 30 keeps the checkbox from being
        // stretched when the table resizes.
        TableColumn  col2 = getColumnForIndex(0);
        col2.setResizable(false);
        col2.setMinWidth(30);
        col2.setMaxWidth(30);
        col2.setPreferredWidth(30);

    }


    /**
     * @param bool - true: show Mode column, false: do not show
     */
    public void setShowModeColumn(boolean bool)
    {
        showModeColumn = bool;
        // The structure must be rebuilt before asking for the mode column, otherwise getModeColumn
        // would see the old column set.
        tableStructureChanged();
        setColumnEditable(getModeColumn(), true);
    }

    public boolean isVariableChosen(VariableReference theVarRef)
    {
        return chosenVarList.contains(theVarRef);
    }

    /**
     * Returns the selected variable in the table if it is chosen, null otherwise
     *
     * @return The chosen variable
     */
    public VariableReference getChosenVariable()
    {
        VariableReference selectedVarRef = getSelectedVariableReference();

        // Also returns null when nothing is selected, provided null is not in the list.
        if (!chosenVarList.contains(selectedVarRef)) return null;

        return selectedVarRef;
    }

    /**
     * Returns the list of chosen variable references.
     *
     * @return Collection<VariableReference> chosenVarList
     */
    public Collection<VariableReference> getChosenVariables()
    {
        // Returns the live list, not a copy; callers that modify it change the chosen state
        // without any event or repaint.
        return chosenVarList;
    }

    /**
     * Set the chosen variables to preselect for the table.
     *
     * @param varRefList The Collection of variable references
     */
    public void setChosenVariables(Collection<VariableReference> varRefList)
    {
        // A non-null argument replaces the list with a new one, so a list obtained earlier from
        // getChosenVariables no longer tracks the bean; null clears the existing list in place
        // instead.
        if (varRefList != null)
        {
            chosenVarList = new ArrayList<VariableReference>();
            for (VariableReference variableReference : varRefList)
            {
                // References that fail isAllowedChoice are dropped without notice.
                if (isAllowedChoice(variableReference))
                    chosenVarList.add(variableReference);
            }
            showVariables(chosenVarList);
        }
        else
            chosenVarList.clear();
    }

    /**
     * Set chosen variables by name. The chosen variable list is replaced by
     * the references looked up for the given names.
     *
     * @param varList a list of variable names
     */
    public void setChosenVariablesByName(Collection<String> varList)
    {
        // Get a iterator of String when a obj is passed
        Iterator<String> containsIT = varList.iterator();

        // Clean up the chosen variable list
        chosenVarList.clear();

        // For each variable in String containsIT;
        while (containsIT.hasNext())
        {
            // Get the variable reference that matches this name
            VariableReference varRef = getVariableByName(containsIT.next());
            // Add this variable
            chosenVarList.add(varRef);
            
        }//end while

        // No isAllowedChoice filtering is done here, and whatever getVariableByName returns,
        // including null for an unknown name, is added. A null varList throws
        // NullPointerException.
        showVariables(chosenVarList);
    }

    /**
     * Choose a variable to highlight in the table.
     *
     * @param theVarRef the Variable to mark as chosen
     */
    public void chooseVariable(VariableReference theVarRef)
    {
        // Chooses silently; use the two-argument form to notify listeners.
        chooseVariable(theVarRef, false);
    }

    public void chooseVariable(VariableReference theVarRef, boolean fireEvent)
    {
        // If the chosen variable list does not contains this pair Variable reference add it to the list
        if (!chosenVarList.contains(theVarRef))
        {
            // Add to the list
            chosenVarList.add(theVarRef);
            if (fireEvent)
            {
                VariableChoiceEvent vce = new VariableChoiceEvent(0, theVarRef);
                fireVariableChoiceEvent(vce);
            }
            // Repaints the whole table because the row for the reference is not looked up here.
            getTable().tableChanged(new TableModelEvent(getTable().getModel()));
        }
    }

    /**
     * Unchooses a variable in the table.
     *
     * @param theVarRef the Variable to mark as unchosen
     */
    public void unChooseVariable(VariableReference theVarRef)
    {
        unChooseVariable(theVarRef, false);
    }

    /**
     * Unchooses a variable in the table.
     *
     * @param theVarRef the Variable to mark as unchosen
     * @param fireEvent true if an event is to be fired, false otherwise
     */
    public void unChooseVariable(VariableReference theVarRef, boolean fireEvent)
    {
        // If the chosen variable list contains this Variable reference remove it from the list
        if (chosenVarList.contains(theVarRef))
        {
            // Remove from the list
            chosenVarList.remove(theVarRef);
            if (fireEvent)
            {
                // Create the event
                VariableChoiceEvent vce = new VariableChoiceEvent(1, theVarRef);
                // Send the event
                fireVariableChoiceEvent(vce);
            }
            // Refresh the table so the check marks are updated
            getTable().tableChanged(new TableModelEvent(getTable().getModel()));
        }
    }

    /**
     * Adds a listener to whom User interface events need to be propagated
     *
     * @param vcl VariableChoiceListener The listener to be notified of variable chosen changes
     */
    public void addVariableChoiceListener(VariableChoiceListener vcl)
    {
        variableChoiceListenerList.add(vcl);

    }

    /**
     * Notify listeners of a changed variable selection
     *
     * @param vce VariableChoiceEvent The wrapper for variable chosen events
     */
    void fireVariableChoiceEvent(VariableChoiceEvent vce)
    {
        // Indexed iteration over the Vector means a listener added during dispatch is also called
        // for the current event.
        for (int i = 0; i < variableChoiceListenerList.size(); i++)
            variableChoiceListenerList.elementAt(i).variableChoiceChanged(vce);

    }


    /**
     * Standalone demo: builds sample scalar, array and aggregate variables and preselects some of
     * them.
     */
    public static void main(String[] args)
    {
        try
        {
            ElranexLookAndFeel.initLookAndFeel();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        final VariableChooserListBean paramCBListBean = new VariableChooserListBean();
        JFrame frame1 = new JFrame();
        frame1.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame1.setSize(300, 400);


        frame1.getContentPane().add(paramCBListBean);
        DtScalarVariable scVar = null;
        DtScalarVariable scVar2 = null;
        DtScalarVariable scVarInAggr = null;
        DtArrayVariable arrVar = null;
        DtAggregateVariable aggrVar = null;
        try
        {
            scVar = DtModelManager.createScalarVariable("Test Scalar", "com.elranex.datatype.Integer", 1, 2, null, null);
            ((DtVariableImpl) scVar).setID("1");
            scVar2 = DtModelManager.createScalarVariable("Test Scalar2", "com.elranex.datatype.Real", 1, 2, null, null);
            ((DtVariableImpl) scVar2).setID("2");
            arrVar = DtModelManager.createArrayVariable("Test Array1", "com.elranex.datatype.Real", 1, 2, "com.elranex.unit.defaults.unitless.Unitless", new int[]{2, 2});
            ((DtVariableImpl) arrVar).setID("3");


            aggrVar = DtModelManager.createAggregateVariable("Test Aggr", 1, 2);
            ((DtVariableImpl) aggrVar).setID("4");
            scVarInAggr = scVar.clone();
            ((DtVariableImpl) scVarInAggr).setID("5");
            scVarInAggr.setName("Scalar in Aggr 1");
            aggrVar.addMember(scVarInAggr);

        }
        catch (Exception ee)
        {
            System.out.println(ee);
        }

        ArrayList<Variable> aList = new ArrayList<Variable>();
        aList.add(scVar);
        aList.add(scVar2);
        aList.add(arrVar);
        aList.add(aggrVar);

        paramCBListBean.setVariableList(aList);
        VariableReference var = new VariableReference(scVar);
        VariableReference var2 = new VariableReference(scVar);
        paramCBListBean.chooseVariable(var);
        // var2 refers to the same variable as var; whether it is added again depends on
        // VariableReference equality.
        paramCBListBean.chooseVariable(var2);

        paramCBListBean.chooseVariable(new VariableReference(scVarInAggr));
        int[] indices = {0, 1};

        paramCBListBean.chooseVariable(new VariableReference(arrVar, indices));
        frame1.setVisible(true);
    }

    
    /**
     * Second demo: restricts choices via setAllowedVariableChoices and uses a listener that, on
     * choosing an aggregate or array, also chooses every flattened member.
     */
    public static void mainAlt(String args[])
    {
        try
        {
            ElranexLookAndFeel.initLookAndFeel();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        VariableChooserListBean paramCBListBean = new VariableChooserListBean();
        JFrame frame1 = new JFrame();
        frame1.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame1.setSize(300, 400);


        frame1.getContentPane().add(paramCBListBean);
        DtScalarVariable scVar = null;
        DtScalarVariable scVar2 = null;
        DtScalarVariable scVarInAggr = null;
        DtArrayVariable arrVar = null;
        DtAggregateVariable aggrVar = null;
        DtAggregateVariable aggrVar2 = null;
        DtScalarVariable scTwoInAggr = null;

        try
        {
            scVar = DtModelManager.createScalarVariable("Test Scalar", "com.elranex.datatype.Integer", 1, 2, null, null);
            ((DtVariableImpl) scVar).setID("1");
            scVar2 = DtModelManager.createScalarVariable("Test Scalar2", "com.elranex.datatype.Real", 1, 2, null, null);
            ((DtVariableImpl) scVar2).setID("2");
            arrVar = DtModelManager.createArrayVariable("Test Array1", "com.elranex.datatype.Real", 1, 2, "com.elranex.unit.defaults.unitless.Unitless", new int[]{2, 2});
            ((DtVariableImpl) arrVar).setID("3");


            aggrVar = DtModelManager.createAggregateVariable("Test Aggr", 1, 2);
            ((DtVariableImpl) aggrVar).setID("4");
            aggrVar2 = DtModelManager.createAggregateVariable("Test Aggr2", 1, 2);
            ((DtVariableImpl) aggrVar).setID("44");
            scVarInAggr = scVar.clone();
            ((DtVariableImpl) scVarInAggr).setID("5");
            scVarInAggr.setName("Scalar in Aggr 1");
            scTwoInAggr = DtModelManager.createScalarVariable("Second Scalar in Aggr 1", "com.elranex.datatype.Integer", 1, 2, null, null);

            aggrVar.addMember(scVarInAggr);
            aggrVar.addMember(scTwoInAggr);

            DtScalarVariable scVarInAggr1_1 = DtModelManager.createScalarVariable("Scalar in Aggr 1", "com.elranex.datatype.Integer", 1, 2, null, null);

            DtScalarVariable scVarInAggr1_2 = DtModelManager.createScalarVariable("Second Scalar in Aggr 1", "com.elranex.datatype.Integer", 1, 2, null, null);

            aggrVar2.addMember(scVarInAggr1_1);
            aggrVar2.addMember(scVarInAggr1_2);


        }
        catch (Exception ee)
        {
            System.out.println(ee);
        }

        ArrayList<Variable> aList = new ArrayList<Variable>();
        aList.add(aggrVar);
        aList.add(aggrVar2);

        paramCBListBean.setVariableList(aList);

        paramCBListBean.setAllowedVariableChoices(1);

        paramCBListBean.addVariableChoiceListener(new VariableChoiceListener()
        {
            public void variableChoiceChanged(VariableChoiceEvent vce)
            {
                VariableReference theSelectedVar = vce.getVariableRef();
                Variable theVar = theSelectedVar.getVariable();

                // Structure codes as used here: 3 is an aggregate and 2 is an array.
                int struc = theSelectedVar.getStructure();

                // 0 = chosen; structure 3 = aggregate, 2 = array
                if (vce.getEventType() == 0)
                {
                    if (struc == 3)
                    {
                        List<VariableReference> refList;
                        try
                        {
                            refList = VariableUtil.flattenVariableCollectionToVariableReferenceList(((AggregateVariable) theVar).getMemberList(), true);
                        }
                        catch (VariableException e)
                        {
                            e.printStackTrace();
                            return;
                        }

                        for (int i = 0; i < refList.size(); i++)
                        {
                            VariableReference var = refList.get(i);
                            // chooseVariable without an event, so the listener is not re-entered
                            // for members.
                            paramCBListBean.chooseVariable(var);

                        }
                    }
                    else if (struc == 2)
                    {

                        Vector<ArrayVariable>aVec = new Vector<ArrayVariable>();
                        aVec.add((ArrayVariable)theVar);


                        List<VariableReference> nestedScalarRefInArray;
                        try
                        {

                            nestedScalarRefInArray = VariableUtil.flattenVariableCollectionToVariableReferenceList((Collection) aVec, true);
                        }
                        catch (VariableException e)
                        {
                            e.printStackTrace();
                            return;
                        }

                        for (int i = 0; i < nestedScalarRefInArray.size(); i++)
                        {
                            VariableReference var = nestedScalarRefInArray.get(i);
                            paramCBListBean.chooseVariable(var);
                        }
                    }
                }
            }

        });


        frame1.setVisible(true);
    }

    private boolean isAllowedChoice(VariableReference theVar)
    {
        // The rule for which references may be chosen is delegated to the renderer logic,
        // evaluated against this table.
        return AbstractRenderEditor.isApplicable(theVar, this);
    }


}
