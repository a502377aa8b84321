// Stand-in for the Naver PLUG SDK's lounge Board: a board of the community (type only).
package com.naver.plug.moot.model.lounge;

public class Board {
}
