package com.elranex.common.gui.helpers;

/**
 * The run state of a component in a running job: how many of its runs are running and finished,
 * whether the job is done, and the worst error level met (0 none, 1 information, 2 warning,
 * 3 error, 4 system error).
 */
public class ProcessInfo
{
    private final int running;

    private final int finished;

    private final boolean jobDone;

    private final int errorLevel;

    /**
     * Values are stored as given, without checks. The instance cannot change afterwards.
     */
    public ProcessInfo(int running, int finished, boolean jobDone, int errorLevel)
    {
        this.running = running;
        this.finished = finished;
        this.jobDone = jobDone;
        this.errorLevel = errorLevel;
    }

    public int getRunning()
    {
        return running;
    }

    public int getFinished()
    {
        return finished;
    }

    public boolean isJobDone()
    {
        return jobDone;
    }

    public int getErrorLevel()
    {
        return errorLevel;
    }
}
