// Stand-in for the Naver PLUG SDK's ImageAttachment: an image attached to a post (type only).
package com.naver.plug.cafe.ui.write.model;

public class ImageAttachment {
}
