package com.elranex.desktop.sdk.example;

import com.elranex.desktop.sdk.flow.gui.dataflow.DataflowBean;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.desktop.sdk.gui.ModelCreator;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The host application's part, in short: it builds a model in memory and shows the SDK's beans on
 * it in one frame, one tab a bean, and it is the beans' {@link ModelCreator}, showing each new
 * model in place of the old one.
 * <p>
 * Start: {@code xvfb-run -a mvn -q compile exec:java -Dexec.mainClass=com.elranex.desktop.sdk.example.SdkExample}
 * (without xvfb-run on a desktop).
 */
public class SdkExample implements ModelCreator
{
    private final SimflowBean simflowBean = new SimflowBean(this, false);
    private final DataflowBean dataflowBean = new DataflowBean(this, false);
    private final JFrame frame = new JFrame("Elranex Desktop SDK Example");

    /**
     * Builds the beans and the frame; call on the event dispatch thread.
     */
    public SdkExample()
    {
        simflowBean.getPalette().buildPalette(null, null);
        JTabbedPane views = new JTabbedPane();
        views.addTab("Workflow", simflowBean);
        views.addTab("Dataflow", dataflowBean);
        frame.add(views);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(1000, 700);
    }

    /**
     * @return a study: a Task whose workflow runs Prepare, Solve and Report, with parameters and
     *         data flows between them, one of them a file
     */
    public static DtModelManager buildModel() throws DtModelException, VariableException
    {
        DtComponent root = DtModelManager.createComponent("com.elranex.component.Task", "Study");
        DtModelManager model = DtModelManager.createModel(root);
        DtComponent prepare = child(root, "com.elranex.component.Script", "Prepare");
        DtComponent solve = child(root, "com.elranex.component.Simcode", "Solve");
        DtComponent report = child(root, "com.elranex.component.Excel", "Report");
        DtComponent[] order = { null, prepare, solve, report, null };
        for (int i = 0; i < order.length - 1; i++)
        {
            root.addControlFlow(DtModelManager.createControlFlow(order[i], order[i + 1]));
        }
        DtControlFlow retry = DtModelManager.createControlFlow(solve, prepare);
        retry.setLabel("refine");
        retry.setCondition("error > 0.01");
        root.addControlFlow(retry);
        String real = "com.elranex.datatype.Real";
        String file = "com.elranex.datatype.File";
        flow(root, parameter(root, "length", real, 1), parameter(prepare, "length", real, 1));
        flow(root, parameter(prepare, "mesh", file, 2), parameter(solve, "mesh", file, 1));
        flow(root, parameter(solve, "stress", real, 2), parameter(report, "stress", real, 1));
        flow(root, parameter(report, "maxStress", real, 2), parameter(root, "maxStress", real, 2));
        ((DtScalarVariable) root.getParameter("length")).getValueObj().setValue("2.5");
        return model;
    }

    private static DtComponent child(DtComponent parent, String type, String name) throws DtModelException
    {
        DtComponent child = DtModelManager.createComponent(type, name);
        parent.addComponent(child);
        return child;
    }

    private static DtScalarVariable parameter(DtComponent owner, String name, String type, int mode)
        throws DtModelException, VariableException
    {
        DtScalarVariable parameter = DtModelManager.createScalarVariable(name, type, 1, mode, null, null);
        owner.addParameter(parameter);
        return parameter;
    }

    private static void flow(DtComponent owner, DtScalarVariable from, DtScalarVariable to) throws DtModelException
    {
        owner.addDataFlow(DtModelManager.createDataFlow(VariableReference.create(from), VariableReference.create(to)));
    }

    /**
     * Shows the model in every bean.
     */
    public void show(DtModelManager model) throws DtModelException
    {
        DtComponentPath root = new DtComponentPath(model.getRootComponent());
        simflowBean.setModel(root);
        dataflowBean.setModel(root);
    }

    public JFrame getFrame()
    {
        return frame;
    }

    public SimflowBean getSimflowBean()
    {
        return simflowBean;
    }

    public DataflowBean getDataflowBean()
    {
        return dataflowBean;
    }

    @Override
    public void createModel(String type, Version version)
    {
        try
        {
            show(DtModelManager.createModel(type, version));
        }
        catch (DtModelException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The new model could not be created.");
        }
    }

    @Override
    public void createModel(DtComponent sourceModel, String fileName)
    {
        try
        {
            show(sourceModel.getModelManager());
        }
        catch (DtModelException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The new model could not be shown.");
        }
    }

    /**
     * Opens the first of the dropped model files.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void createModel(Transferable t, DropTargetDropEvent dtde, Component target)
    {
        boolean done = false;
        try (InputStream in = new FileInputStream(
            ((List<File>) t.getTransferData(DataFlavor.javaFileListFlavor)).get(0)))
        {
            show(DtModelManager.createModel(in));
            done = true;
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(frame, e, "The dropped file could not be opened as a model.");
        }
        dtde.dropComplete(done);
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(() ->
        {
            SdkExample example = new SdkExample();
            try
            {
                example.show(buildModel());
            }
            catch (DtModelException | VariableException e)
            {
                ExceptionHandler.showSystemError(null, e, "The example model could not be built.");
            }
            example.getFrame().setVisible(true);
        });
    }
}
