package com.elranex.common.gui.helpers;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * A bar that shows the runs of a component: the finished runs filled from the left, the running
 * ones after them, out of the estimated total, with "finished/total" written over it. When the job
 * is done the bar takes the colour of the worst error level met. It can paint itself into any
 * graphics without being shown, see {@link #forcePaint(Graphics2D)}.
 */
public class RunInfoStatus extends JComponent
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = RunInfoStatus.class;

    private static final Color FINISHED_COLOR = new Color(0x5DAF5D);

    private static final Color RUNNING_COLOR = new Color(0xB7E1B7);

    private static final Color WARNING_COLOR = new Color(0xE69138);

    private static final Color ERROR_COLOR = new Color(0xCC0000);

    private int estimatedTotal;

    private int runningCount;

    private int finishedCount;

    private boolean done;

    private int errorLevel;

    /**
     * @param total the number of runs expected, 0 where unknown
     */
    public void setEstimatedTotal(int total)
    {
        estimatedTotal = total;
        repaint();
    }

    public void setRunningCount(int count)
    {
        runningCount = count;
        repaint();
    }

    public void setFinishedCount(int count)
    {
        finishedCount = count;
        repaint();
    }

    /**
     * @param done       whether the job is done
     * @param errorLevel the worst error level met: 0 none, 1 information, 2 warning, 3 error,
     *                   4 system error
     */
    public void setDone(boolean done, int errorLevel)
    {
        this.done = done;
        this.errorLevel = errorLevel;
        repaint();
    }

    /**
     * @return a copy with the same state and size, for painting elsewhere
     */
    @Override
    public RunInfoStatus clone()
    {
        // Built with the constructor, so only the run state and the size are copied. Font, parent
        // and other component state are not copied.
        RunInfoStatus copy = new RunInfoStatus();
        copy.estimatedTotal = estimatedTotal;
        copy.runningCount = runningCount;
        copy.finishedCount = finishedCount;
        copy.done = done;
        copy.errorLevel = errorLevel;
        copy.setSize(getSize());
        return copy;
    }

    /**
     * Paints the bar at the origin of the graphics, in the component's current size, whether or
     * not the component is shown.
     */
    public void forcePaint(Graphics2D g)
    {
        // Paints only the component's own content, with no border or children. The graphics must
        // be a Graphics2D.
        paintComponent(g);
    }

    @Override
    public String getToolTipText()
    {
        // With no estimate (0 or less), the expected count is left out of the tooltip.
        String text = estimatedTotal > 0
            ? ResMgr.getMessage(CLASS, 18201, "Runs: {0} finished, {1} running, {2} expected",
                Integer.toString(finishedCount), Integer.toString(runningCount), Integer.toString(estimatedTotal))
            : ResMgr.getMessage(CLASS, 18202, "Runs: {0} finished, {1} running",
                Integer.toString(finishedCount), Integer.toString(runningCount));
        return done ? text + "\n" + ResMgr.getMessage(CLASS, 18203, "The job is done.") : text;
    }

    @Override
    protected void paintComponent(Graphics graphics)
    {
        // Works on a copy so colour and font changes do not reach the caller's graphics. The copy
        // is disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create();
        int w = getWidth();
        int h = getHeight();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);

        // With no estimate the bar is full once anything has finished.
        int total = Math.max(estimatedTotal, finishedCount + runningCount);
        // Widths are worked in long so that w times a large count cannot overflow int. For
        // example, w 100 and 3 finished out of 12 gives 25.
        int finishedWidth = total > 0 ? (int) ((long) w * finishedCount / total) : 0;
        int runningWidth = total > 0 ? (int) ((long) w * runningCount / total) : 0;
        // The level colours the bar only once the job is done: red at 3 or more, orange at 2.
        // Levels 0 and 1, and any level while running, stay green.
        g.setColor(done && errorLevel >= 3 ? ERROR_COLOR : done && errorLevel == 2 ? WARNING_COLOR : FINISHED_COLOR);
        g.fillRect(0, 0, finishedWidth, h);
        g.setColor(RUNNING_COLOR);
        // The running part starts where the finished part ends.
        g.fillRect(finishedWidth, 0, runningWidth, h);
        g.setColor(Color.GRAY);
        // One less than the size, so the right and bottom edges of the outline fall inside the
        // component.
        g.drawRect(0, 0, w - 1, h - 1);

        // With no estimate, only the finished count is written.
        String text = estimatedTotal > 0 ? finishedCount + "/" + estimatedTotal : Integer.toString(finishedCount);
        // Falls back to a 10-point font when the component has none.
        g.setFont(getFont() != null ? getFont() : g.getFont().deriveFont(10f));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.BLACK);
        // Centres the text horizontally by its width and vertically by the line height, then moves
        // down by the ascent to the baseline.
        g.drawString(text, (w - fm.stringWidth(text)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
    }
}
