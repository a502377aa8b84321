/*
 * Forwards a board chosen in the board picker, together with the write view, to the static
 * MootWriteFragmentView.onBoardSelected handler.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.ui.articles.BoardPicker;

final class BoardSelectListener implements BoardPicker.OnBoardSelectedListener {

    private final MootWriteFragmentView view;

    private BoardSelectListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static BoardPicker.OnBoardSelectedListener create(MootWriteFragmentView view) {
        return new BoardSelectListener(view);
    }

    @Override
    public void onBoardSelected(Board board) {
        MootWriteFragmentView.onBoardSelected(view, board);
    }

}
