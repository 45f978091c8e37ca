// Stand-in for androidx.constraintlayout's ConstraintSet (not served here): connections to the
// parent's edges, applied as the RelativeLayout rules that pin a child to those edges.
package androidx.constraintlayout.widget;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ConstraintSet {

    public static final int PARENT_ID = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;

    private final List<int[]> connections = new ArrayList<>();

    /** Starts a new set for the layout's children: connections made before are dropped. */
    public void clone(ConstraintLayout constraintLayout) {
        connections.clear();
    }

    public void connect(int startID, int startSide, int endID, int endSide, int margin) {
        connections.add(new int[]{startID, startSide, endID, endSide});
    }

    public void applyTo(ConstraintLayout constraintLayout) {
        for (int[] connection : connections) {
            View child = constraintLayout.findViewById(connection[0]);
            if (child == null || connection[2] != PARENT_ID || connection[1] != connection[3]) {
                continue;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            switch (connection[1]) {
                case LEFT: params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
                case RIGHT: params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
                case TOP: params.addRule(RelativeLayout.ALIGN_PARENT_TOP); break;
                case BOTTOM: params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); break;
            }
            child.setLayoutParams(params);
        }
    }
}
