/*
 * Callback interface that ViewPanelDraw implements to be told when the model changes.
 */
package dorrefen;

public interface ModelChangeListener {
    void modelChanged();
}
