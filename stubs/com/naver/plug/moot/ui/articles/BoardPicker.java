// Stand-in for the Naver PLUG SDK's BoardPicker: only the callback that hands back the picked board.
package com.naver.plug.moot.ui.articles;

import com.naver.plug.moot.model.lounge.Board;

public class BoardPicker {

    public interface OnBoardSelectedListener {
        void onBoardSelected(Board board);
    }

}
