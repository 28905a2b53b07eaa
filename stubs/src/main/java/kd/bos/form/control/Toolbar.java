// Stand-in for the host platform's toolbar control (kd.bos.form.control): stores its item-click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class Toolbar extends Control {

    private final List<Object> itemClickListeners = new ArrayList<>();

    /** Registers a plug-in to be told (beforeItemClick/itemClick) when an item is clicked. */
    public void addItemClickListener(Object listener) {
        itemClickListeners.add(listener);
    }
}
