// Stand-in for the Naver PLUG SDK's DragView: the drag state event it posts on the EventBus.
package com.naver.plug.cafe.ui.widget.dragviewer;

public class DragView {

    public enum DragState {
        IDLE, DRAGGING
    }

    public static class DragStateEvent {
        public DragState state;
    }

}
