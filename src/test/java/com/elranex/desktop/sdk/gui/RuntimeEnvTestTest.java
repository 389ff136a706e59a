/*
 * Builds a RuntimeEnvTest the way the script editor does, from the system log, the local temp
 * directory and a Task's metamodel and component. Through the RuntimeEnv interface it checks two
 * rules. The blackboard is one shared object, and each key can be added once and must exist before
 * it is read. The local directory cleanup option accepts some values and throws on others.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;

import com.elranex.common.io.IOUtil;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.runtime.BlackBoard;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;

/**
 * The runtime environment of the script editor's test runs, made as the editor makes it.
 */
public class RuntimeEnvTestTest
{
    private RuntimeEnv env;

    @Before
    public void setUp() throws Exception
    {
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task");
        env = new RuntimeEnvTest(SysLog.getLog(), IOUtil.getLocalTempDirectory(), task.getMetaModel(), task);
    }

    @Test
    public void sharesOneBlackboardThatKeepsEachKeyOnce() throws Exception
    {
        BlackBoard board = env.getBlackBoard();
        board.addEntry("runs", 3);

        // Each getBlackBoard call returns the same board, so the entry added above is seen through
        // a new call.
        assertSame(board, env.getBlackBoard());
        assertEquals(3, env.getBlackBoard().getEntry("runs"));
        // Adding a key that already exists, or reading one that is missing, throws RtException.
        assertThrows(RtException.class, () -> board.addEntry("runs", 4));
        assertThrows(RtException.class, () -> board.getEntry("other"));
    }

    @Test
    public void cleanupOptionFourKeepsTheOptionAndOthersOutsideTheRangeFail() throws Exception
    {
        env.setLocalDirCleanupOption(1);
        // Setting 4 is accepted but leaves the option at 1, while setting 5 throws.
        env.setLocalDirCleanupOption(4);
        assertEquals(1, env.getLocalDirCleanupOption());
        assertThrows(RtException.class, () -> env.setLocalDirCleanupOption(5));
    }
}
