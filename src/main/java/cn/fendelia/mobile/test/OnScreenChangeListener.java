/*
 * Declares one callback that receives an int screen value.
 */
package cn.fendelia.mobile.test;

public interface OnScreenChangeListener {
    void onScreenChange(int screen);
}
