// Stand-in for the Naver PLUG SDK's write Content: the content of a post (type only).
package com.naver.plug.cafe.ui.write.model;

public class Content {
}
