/*
 * Hosts a Simflow flow editor. It builds the Simflow graph, layout and panel through the FlowBean
 * factory hooks, and places the panel beside a toolbar and, outside runtime, a component palette.
 * It also manages notes (Annotation objects) attached to components and edges. Note actions start
 * at the toolbar and go through addNote or deleteNote, which change the FlowGraph and then ask the
 * SimflowLayout to store note view data for the note's owner. The manual layout lock flag is kept
 * in a field so it survives a model change: preSetModel reads it from the old layout, and
 * createLayout and postSetModel write it into the new one.
 */
package com.elranex.desktop.sdk.flow.gui.simflow;

import com.elranex.desktop.sdk.flow.GraphBuilder;
import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.AnnotationEditor;
import com.elranex.desktop.sdk.flow.gui.FlowBean;
import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.layout.simflow.SimflowLayout;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.HangerNode;
import com.elranex.desktop.sdk.gui.ComponentPaletteBean;
import com.elranex.desktop.sdk.gui.ModelCreator;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class SimflowBean extends FlowBean<SimflowLayout> {
    @SuppressWarnings("unused")
    private final static transient Class<?> CLASS = SimflowBean.class;
    
    /**
     * Created in constructBean for every bean but added to the component only in edit mode, so in
     * runtime it exists but is never shown.
     */
    private ComponentPaletteBean palette;
    /**
     * Assigned in constructBean; addNote reads it to check and change note visibility.
     */
    private SimflowToolBar toolbar;
    
    /** cached manual layout lock state, carried over when the model is set again */
    private boolean isManualLayoutLocked = true;
    
    /**
     * 
     * @param mc Model Creator
     * @param isRuntime is this simulation being run?
     */
    public SimflowBean(ModelCreator mc,boolean isRuntime)
    {
        super(mc,isRuntime);
    }

    /**
     * Brings up the note editor
     * @param annotation the annotation for the editor
     * @return the JOptionPane.showConfirmDialog return code
     */
    public int showNoteEditor(Annotation annotation)
    {
        FlowGraph g = getGraph();
        
        // Notes cannot be edited on a runtime graph. Returning CANCEL_OPTION without showing the
        // dialog also stops addNote from adding the note.
        if(g.isRuntime()) {
            return JOptionPane.CANCEL_OPTION;
        }
        
        AnnotationEditor editor = new AnnotationEditor(annotation);
        editor.setPreferredSize(new Dimension(375, 225));
        
        int dialogResultCode = JOptionPane.showConfirmDialog(this, editor, 
                ResMgr.getMessage(CLASS, 81679, "Note Editor"), 
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        
        // Only OK applies the editor's changes to the annotation; cancelling or closing the dialog
        // leaves it untouched. After applying, the layout re-stores note view data for the owner
        // and the bean repaints.
        if(dialogResultCode == JOptionPane.OK_OPTION) {
            editor.apply();
            
            SimflowLayout l = getFlowLayout();
            l.storeNotesViewData(annotation.getOwner());
            
            repaint();
        }
        // Returned so callers such as addNote can tell whether the user confirmed.
        return dialogResultCode;
    }
    
    /**
     * Responsible for adding a Note to a Component or Edge
     */
    public void addNote()
    {
        FlowElement e = null;
        if(selectedElements != null && !selectedElements.isEmpty()) {
            // Takes the first selected ComponentNode or ControlFlowEdge and stops. An edge whose
            // two ends are both HangerNodes also stops the search but leaves no target, so later
            // selected elements are not tried. Other element types are skipped.
            for(FlowElement fe : selectedElements) {
                if(fe instanceof ComponentNode) {
                    e = fe;
                    break;
                } else if(fe instanceof ControlFlowEdge) {
                    ControlFlowEdge flowEdge = (ControlFlowEdge) fe;
                    
                    if(flowEdge.getNodeA() instanceof HangerNode 
                            && flowEdge.getNodeB() instanceof HangerNode) {
                        //don't care about these hanger edges
                        e = null;
                    } else {
                        e = fe;
                    }
                    break;
                }
            }
            
            // If no target was found, the method ends here without any message.
            if(e != null) {
                //creates an empty Note
                Annotation n = new Annotation(e.getPath());
                
                // The starting offset depends on the target: Process components get (0, 50), other
                // components (-75, -75), and edges (0, -50).
                if(e instanceof ComponentNode) {
                    boolean isProcess = false;
                    DtComponent comp = e.getPath().getLastPathComponent();

                    try {
                        isProcess = comp.isInstanceOf("com.elranex.system.component.Process");
                    } catch(Throwable t) {
                        // ignored; the component is treated as a non-Process component
                    }
                    
                    if(isProcess) {
                        //this is a Process component
                        n.setRelativePosition(0.0, 50.0);
                    } else {
                        //this is a Non-Process component
                        n.setRelativePosition(-75.0, -75.0);
                    }
                    
                } else {
                    //we assume we are dealing with an Edge
                    n.setRelativePosition(0.0, -50.0);
                }
                
                // The note joins the graph only after the editor returns OK, and then the layout
                // stores its view data. A failure in either step is reported through
                // ExceptionHandler rather than thrown.
                if(showNoteEditor(n) == JOptionPane.OK_OPTION) {
                    try {
                        FlowGraph g = getGraph();
                        SimflowLayout l = getFlowLayout();
                        
                        g.addNode(e.getPath(),n);
                        
                        l.storeNotesViewData(n.getOwner());
                    } catch(Throwable t) {
                        ExceptionHandler.showError(this,t,
                                ResMgr.getMessage(CLASS, 79833, "msg"),
                                ResMgr.getMessage(CLASS, 42041, "title"));
                    }
                }

                // Asked whenever a target was found, whatever the editor result. Accepting calls
                // setShowAllNotes, which clicks the toggle so its normal action path refreshes the
                // graph.
                if(!toolbar.isShowAllNotes()) {
                    if(JOptionPane.showConfirmDialog(this, 
                            ResMgr.getMessage(CLASS, 78415,"Currently all the notes are hidden, would you like to make them visible?"), 
                            ResMgr.getMessage(CLASS, 88282,"Notes Are Hidden"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        toolbar.setShowAllNotes(true);
                    }
                }
            }
        } else {
            // Reached only when nothing is selected; a non-empty selection with no suitable
            // element gets no message.
            JOptionPane.showMessageDialog(this, 
                    "You must select either an Edge or a Component to add a Note");
        }
    }
    
    /**
     * Responsible for removing Note from a Component or Edge
     */
    public void deleteNote()
    {
        // Each selected AnnotationNode gets its own confirmation through deleteNote(Annotation).
        // Other selected elements are ignored, and an empty or null selection does nothing.
        if(selectedElements != null && !selectedElements.isEmpty()) {
            for(FlowElement fe : selectedElements) {
                if(fe instanceof AnnotationNode) {
                    Annotation n = ((AnnotationNode) fe).getAnnotation();
                    deleteNote(n);
                }
            }
        }
    }
    
    /**
     * Removes the note node from the graph after a Yes answer. It then has the layout re-store
     * note view data for the former owner, so the stored notes match the graph.
     */
    public void deleteNote(Annotation n)
    {
        if(JOptionPane.showConfirmDialog(this, 
                ResMgr.getMessage(CLASS, 99054,"Are you sure you would like to delete this note?"), 
                ResMgr.getMessage(CLASS,89724, "Confirm Delete"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            FlowGraph g = getGraph();
            SimflowLayout l = getFlowLayout();
            
            g.deleteNode(n);
            
            l.storeNotesViewData(n.getOwner());
        }
    }
    
    /**
     * @return ComponentPaletteBean associated with this Simflow GUI
     */
    public ComponentPaletteBean getPalette()
    {
        return palette;
    }
    
    /**
     * Caches the manual layout lock state of the current flow layout
     * before the model is replaced
     */
    @Override
    public void preSetModel() {
        FlowGraph g = getGraph();
        SimflowLayout l = getFlowLayout();

        // With no graph or layout yet, the cached value is kept as it is, so the first model gets
        // the default locked state.
        if(g != null && l != null) {
            // remember whether manual layout is locked so it can be restored afterwards
            isManualLayoutLocked = !l.isManualLayoutUnlocked();
        }
        
        super.preSetModel();
    }
    
    @Override
    public void postSetModel() {
        FlowGraph g = getGraph();
        SimflowLayout l = getFlowLayout();

        // Applies the cached flag to whichever layout is current after the model change.
        if(g != null && l != null) {
            // restore the cached lock state
            l.setManualLayoutLock(isManualLayoutLocked);
        }

        super.postSetModel();
    }
    
    @Override
    protected FlowPanel createPanel(Color gridColor) {
        return new SimflowPanel(gridColor);
    }
    
    @Override
    protected FlowGraph createGraph(DtComponent model) throws DtModelException {
        return GraphBuilder.createSimflowGraph(model,isRuntime());
    }

    @Override
    protected SimflowLayout createLayout() throws DtModelException {
        // Built over the current graph and panel, so both must exist when this is called. The
        // cached lock flag is applied at once, so the new layout starts in the remembered state.
        SimflowLayout layout = new SimflowLayout(getGraph(),getPanel());
        layout.setManualLayoutLock(isManualLayoutLocked);
        return layout;
    }

    @Override
    protected void constructBean(JComponent panel) 
    {
        palette = new ComponentPaletteBean();
        toolbar = new SimflowToolBar(this);
        // The panel fills the center and the toolbar sits on the west; the palette goes north only
        // in edit mode.
        setLayout(new BorderLayout());

        add(panel,BorderLayout.CENTER);
        add(toolbar,BorderLayout.WEST);

        if(!isRuntime()) {
            add(palette,BorderLayout.NORTH);
        }
    }
}
