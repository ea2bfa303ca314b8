/*
 * Receives taps in view coordinates and notices as a drag crosses or falls back from a page-turn
 * threshold.
 */
package com.dorvedex.himageview;

public interface IViewEvent {
    public void onSingleTap(float x, float y);

    public void onDoubleTap(float x, float y);

    public void onReadyMovePrevImage();

    public void onReadyMoveNextImage();

    public void onCancelMovePrevImage();

    public void onCancelMoveNextImage();

    public void onEndMovePrevImage();

    public void onEndMoveNextImage();
}
