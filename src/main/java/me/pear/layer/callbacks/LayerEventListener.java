/*
 * A single callback with no arguments, fired when a layer event occurs.
 */
package me.pear.layer.callbacks;

public interface LayerEventListener {
    void onLayerEvent();
}
