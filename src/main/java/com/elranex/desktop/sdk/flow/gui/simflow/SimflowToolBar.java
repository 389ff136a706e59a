/*
 * Toolbar for a Simflow bean that adds note buttons (add, remove, show/hide) and a Simflow link
 * toggle to the base FlowToolBar. Button clicks arrive through handleButton and are passed to the
 * bean's addNote and deleteNote, or to applyNoteState. Selection changes enable the add or remove
 * button. Note visibility is a FlowFilter that reads the show/hide toggle; handleGraphChanged
 * moves it between graphs, and it takes effect when applyNoteState refreshes the graph.
 */
package com.elranex.desktop.sdk.flow.gui.simflow;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowFilter;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowToolBar;
import com.elranex.desktop.sdk.flow.layout.simflow.SimflowLayout;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * A generic toolbar for Simflow GUI
 */
@SuppressWarnings("serial")
public class SimflowToolBar extends FlowToolBar<SimflowLayout,SimflowBean> {
    @SuppressWarnings("unused")
    private final static transient Class<?> CLASS = SimflowToolBar.class;
    
    private final static String ACTION_ADD_NOTE = "actionAddNote";
    private final static String ACTION_REMOVE_NOTE = "actionRemoveNote";
    private final static String ACTION_SHOW_HIDE_NOTE = "actionShowHideNote";
    
    private JButton addNote;
    private JButton removeNote;
    private JToggleButton showHideNotes;
    
    public SimflowToolBar(SimflowBean bean)
    {
        super(bean);
        // The buttons are used right after super(bean), so createCustomButtons must have created
        // them by this point. Notes start visible, and in runtime the add and remove buttons are
        // hidden.
        showHideNotes.setSelected(true);

        if(flowBean.isRuntime()) {
            addNote.setVisible(false);
            removeNote.setVisible(false);
        }
        // Starts with both note buttons disabled until a selection arrives.
        handleSelection(Collections.<FlowElement>emptyList());
    }

    public void setShowAllNotes(boolean value)
    {
        // Clicks the toggle only when the state differs, so the change goes through handleButton
        // and applyNoteState, which update the icon and refresh the graph. An equal value does
        // nothing.
        if(isShowAllNotes() != value) {
            showHideNotes.doClick();
        }
    }
    
    public boolean isShowAllNotes() {
        return showHideNotes.isSelected();
    }
    
    /**
     * Hides only AnnotationNodes, and only while the toggle is unselected. The toggle is read on
     * each check, so a graph refresh is needed before a change shows.
     */
    private FlowFilter annotationFilter = new FlowFilter() {
        @Override
        public boolean isFlowElementVisible(FlowElement e) {
            if(e instanceof AnnotationNode) {
                return showHideNotes.isSelected();
            }
            return true;
        }
    };
    
    @Override
    protected void handleButton(AbstractButton button, String action) {
        if(button == addNote) {
            flowBean.addNote();
        } else if(button == removeNote) {
            flowBean.deleteNote();
        } else if(button == showHideNotes) {
            applyNoteState();
        }
    }
    
    @Override
    protected void handleSelection(List<FlowElement> selectedElements) {
        // Both buttons are disabled first, and only a selection of exactly one element enables one
        // of them: remove for a note, add for a component node or control-flow edge. Empty and
        // multi-element selections leave both disabled.
        addNote.setEnabled(false);
        removeNote.setEnabled(false);
        
        if(selectedElements.size() == 1) {
            FlowElement e = selectedElements.get(0);
            if(e instanceof AnnotationNode) {
                addNote.setEnabled(false);
                removeNote.setEnabled(true);                  
            } else if(e instanceof ComponentNode || e instanceof ControlFlowEdge) {
                addNote.setEnabled(true);
                removeNote.setEnabled(false);
            }
        }
    }
    
    @Override
    protected void handleGraphChanged(FlowGraph oldGraph, FlowGraph newGraph) {
        // Moves the note filter to the new graph and reapplies the toggle state, so the new graph
        // is refreshed with the current note visibility.
        if(oldGraph != null) {
            oldGraph.removeFilter(annotationFilter);
        }
        if(newGraph != null) {
            newGraph.addFilter(annotationFilter);
        }
        applyNoteState();
    }
    
    @Override
    protected List<AbstractButton> createCustomButtons() {
        addNote = new JButton();
        addNote.setIcon(IconMgr.getIcon(CLASS, "resources/postit16.gif"));
        addNote.setToolTipText(ResMgr.getMessage(CLASS,31604,"Add Note"));
        addNote.setActionCommand(ACTION_ADD_NOTE);
        
        removeNote = new JButton();
        removeNote.setIcon(IconMgr.getIcon(CLASS, "resources/postit_delete16.gif"));
        removeNote.setToolTipText(ResMgr.getMessage(CLASS,43939,"Remove Note"));
        removeNote.setActionCommand(ACTION_REMOVE_NOTE);
        
        showHideNotes = new JToggleButton();
        showHideNotes.setIcon(IconMgr.getIcon(CLASS, "resources/postit_show16.gif"));
        showHideNotes.setToolTipText(ResMgr.getMessage(CLASS,32641,"Show/Hide the notes"));
        showHideNotes.setActionCommand(ACTION_SHOW_HIDE_NOTE);
        
        List<AbstractButton> l = new LinkedList<AbstractButton>();
        l.add(addNote);
        l.add(removeNote);
        l.add(showHideNotes);
        
        return l;
    }
    
    @Override
    protected JToggleButton createFlowLinkButton() {
        // Unlike the note buttons, this toggle gets no action command here.
        JToggleButton b = new JToggleButton();
        
        b.setIcon(IconMgr.getIcon(CLASS, "resources/wfLink.gif"));
        b.setToolTipText(ResMgr.getMessage(CLASS,70455,"Sim-flow Link"));
        
        return b;
    }
    
    private void applyNoteState() {
        // The icon shows the current visibility state, and the graph refresh afterwards makes
        // annotationFilter's result take effect. With no graph yet, only the icon changes.
        if(showHideNotes.isSelected()) {
            showHideNotes.setIcon(IconMgr.getIcon(CLASS, "resources/postit_show16.gif"));
        } else {
            showHideNotes.setIcon(IconMgr.getIcon(CLASS, "resources/postit_hide16.gif"));
        }
        
        FlowGraph g = flowBean.getGraph();
        
        if(g != null) {
            g.refresh();
        }
    }
}
