/*
 * Stand-in for ViewBinderHelper of the SwipeRevealLayout library, which no registry serves. It
 * keeps each row's open state by the id it was bound with, so a recycled layout shows the state
 * of the row it now holds, and with setOpenOnlyOne(true) opening one row closes the others.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setOpenListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setOpenListener(new SwipeRevealLayout.OpenListener() {
            @Override
            public void onOpened(SwipeRevealLayout opened, boolean isOpen) {
                if (!isOpen) {
                    openIds.remove(id);
                    return;
                }
                if (openOnlyOne) {
                    for (String other : openIds.toArray(new String[0])) {
                        SwipeRevealLayout otherLayout = layouts.get(other);
                        openIds.remove(other);
                        if (otherLayout != null) {
                            otherLayout.close(true);
                        }
                    }
                }
                openIds.add(id);
            }
        });
    }
}

