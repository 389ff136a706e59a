package com.elranex.desktop.sdk.flow.layout.simflow;

import com.elranex.desktop.sdk.flow.layout.AbstractComponentLayoutInfo;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Applies positions stored in the "fiper"/"position" view data on top of the automatic layout,
 * moving contained components and hangers by the same offset.
 */
class ManualLayoutInfo extends AbstractComponentLayoutInfo
{
    private final AutoLayoutInfo masterComponentLayout;
    private final HangerLayoutInfo masterHangerLayout;

    public ManualLayoutInfo(AutoLayoutInfo masterComponentLayout, HangerLayoutInfo masterHangerLayout,
        DtModelManager modelManager, FontMetrics fontMetrics, boolean isRuntime) throws DtModelException
    {
        super(modelManager, fontMetrics, isRuntime);

        this.masterComponentLayout = masterComponentLayout;
        this.masterHangerLayout = masterHangerLayout;

        // Requires masterHangerLayout to be already built, because hangers are shifted while the
        // manual positions are applied.
        updateManualLayoutInfo();
    }

    void updateManualLayoutInfo() throws DtModelException
    {
        // LOOP: All components that were laid out through masterLayout.

        // Must update deepest items first, then items up that nesting hierarchy so that
        // upper-level components don't cause overlap of nested/contained components.
        // So we must traverse the list from the end.
        List<DtComponentPath> laidOutComponents = new ArrayList<DtComponentPath>(masterComponentLayout.getLaidOutComponents());
        // Deepest paths first, so that a container's shift is applied after its children's own
        // stored offsets.
        Collections.reverse(laidOutComponents);

        for (DtComponentPath path : laidOutComponents) {
            try {
                LayoutRectangle dtJLayout = getRectangle(path);
                LayoutRectangle masterLayout = masterComponentLayout.getLayout(path);

                // Do nothing if there is no manual position or no auto position.
                if (dtJLayout == null || masterLayout == null) continue;

                // Shift all child components of this process for the difference between stored
                // position and current layouted position.
                int sdx = dtJLayout.x - masterLayout.x;
                int sdy = dtJLayout.y - masterLayout.y;

                List<DtComponent> containedComponents = new ArrayList<DtComponent>();
                DtComponent comp = path.getLastPathComponent();
                if (comp.isInstanceOf("com.elranex.system.component.Process")) {
                    containedComponents.addAll(comp.getComponentList());
                } else if (comp.isReference()) {
                    containedComponents.add(comp.getReferenceRoot());
                }
                if (!containedComponents.isEmpty()) {
                    masterComponentLayout.adjustPositionOfChildComponents(containedComponents, sdx, sdy, path);
                }

                // The hangers move even when there are no contained components.
                masterHangerLayout.adjustPositionOfHangers(path, sdx, sdy);
            } catch (Throwable e) {
                // Parse errors in stored positions also end up here; that component is skipped and
                // the loop goes on.
                e.printStackTrace();
            }
        }
    }

    private LayoutRectangle extractStoredPosition(DtComponentPath path) throws DtModelException
    {
        DtComponentPath ppath = path.getParentPath();
        String posString = path.getLastPathComponent().getViewData("fiper", "position");
        // A root path, or one with no stored position, has nothing to extract.
        if (ppath != null && posString != null) {
            // Here we need the process size with possibly NEW settings.
            LayoutRectangle newRect = masterComponentLayout.getLayout(path);
            // If parent is a DesignPlan Analysis inside a Surrogate, position relative to the Surrogate.
            if (DtDesignPlan.isDesignPlanAnalysis(ppath.getLastPathComponent())) {
                DtComponentPath pppath = ppath.getParentPath();
                if (pppath != null) {
                    DtComponentPath ppppath = pppath.getParentPath();
                    if (ppppath != null && DtDesignPlan.getSurrogateOf(ppppath.getLastPathComponent()) != null) {
                        ppath = ppppath;
                    }
                }
            }
            // This prefers the parent's manual rectangle, which may in turn be resolved from
            // stored data.
            LayoutRectangle parentLayout = getRectangle(ppath);
            if (parentLayout == null) {
                parentLayout = masterComponentLayout.getLayout(ppath);
                if (parentLayout == null) {
                    return null;
                }
            }
            // Stored position is "x;y", relative to the parent's top center.
            String[] coords = posString.split(";");
            int stored_x = Integer.parseInt(coords[0]);
            int stored_y = Integer.parseInt(coords[1]);
            LayoutRectangle rect = new LayoutRectangle(path.toString(), stored_x, stored_y, newRect.width,
                newRect.height, newRect.beginEndY);
            rect.x += parentLayout.x + parentLayout.width / 2;
            rect.y += parentLayout.y;
            return rect;
        }
        return null;
    }

    @Override
    protected LayoutRectangle getRectangle(DtComponentPath path) throws DtModelException
    {
        LayoutRectangle rect = super.getRectangle(path);
        // Stored positions are parsed once and then cached through setRectangle.
        if ( rect == null ) {
            rect = extractStoredPosition(path);
            if ( rect != null ) {
                setRectangle(path, rect);
            }
        }
        return rect;
    }
}
